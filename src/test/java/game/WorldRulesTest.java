/*
 * Writes a small map in memory in the byte layout TileMap.loadMap reads, loads it into the map of
 * a GameScreen that is never shown, and checks the tiles, layers and objects it yields. Other
 * tests carry object state through saveObjects, a reload and loadObjects, draw the message
 * overlay, and make a timed effect twice. str8 and object write to the static stream out, which
 * mapBytes replaces on each call, so they are only meaningful while mapBytes runs.
 */
package game;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** A small map read from bytes by TileMap: its tiles, layers and objects, and its objects saved and restored. */
public class WorldRulesTest extends GameDriver
{
  /**
   * Shared by all tests; loaded clears and reloads its map each time, so no test sees another's
   * changes to the objects.
   */
  static GameScreen game;

  /** A GameScreen that is built (hero, camera, GameScreen.instance) but never shown, so no frame touches its map. */
  @BeforeClass
  public static void aGameOffScreen()
  {
    toMainMenu();
    game = new GameScreen();
  }

  static DataOutputStream out;

  /**
   * A one-byte length, then the UTF-8 bytes: "试验" is six bytes. writeByte keeps only the low 8
   * bits, so a string must fit in 255 bytes.
   */
  static void str8(String s) throws IOException
  {
    byte[] b = s.getBytes("UTF-8");
    out.writeByte(b.length);
    out.write(b);
  }

  /** One map object as TileMap.loadMap reads it; padding (-12,-8,24,16); 0x10 in the options = visible. */
  static void object(int id, int type, String name, String res, int x, int y, int aid, String props) throws IOException
  {
    out.writeByte(id);
    out.writeByte(type | 0x80);
    str8(name);
    // Only types below 6 carry a resource name; the exit, type 6, has none and passes null, which
    // is never read.
    if (type < 6)
      str8(res);
    out.writeShort(x);
    out.writeShort(y);
    out.writeShort(32);
    out.writeShort(32);
    // 0x80 is set exactly when a property string follows, matching the write at the end; the 0x10
    // within 0x30 makes the object visible.
    out.writeByte((props != null ? 0x80 : 0) | 0x30);
    // Only types 1 to 5 carry an actor id, so the chest (type 3) writes 0 and the exit (type 6)
    // writes none.
    if (type > 0 && type < 6)
      out.writeShort(aid);
    out.writeShort(-12);
    out.writeShort(-8);
    out.writeShort(24);
    out.writeShort(16);
    if (props != null)
    {
      // The length is counted in chars and the body written in UTF-8; the two agree only for ASCII
      // text, as in these property strings.
      out.writeShort(props.length());
      out.write(props.getBytes("UTF-8"));
    }
  }

  /**
   * 4 x 3 tiles of 32 px; column 2 of rows 0-1 blocked, cell (2,1) drawn with transform 1 (nibble 9);
   * layer 2 a chest, layer 3 an NPC and a monster, layer 4 a map exit.
   */
  static byte[] mapBytes() throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    out = new DataOutputStream(bytes);
    out.write(new byte[] { 0, 0, 0, 0, 0, 0, 0, 1 });
    str8("试验");
    // 4 columns by 3 rows of 32 by 32 pixel tiles.
    out.write(new byte[] { 4, 3, 32, 32 });
    str8("");
    out.write(new byte[] { 3, 0, 0, 0 }); // 3 layers, an ignored byte, no tileset
    // One nibble per cell, high nibble first, two cells per byte: row 0 is 0x88,0x08, so column 2
    // gets 0 (blocked); row 2 is 0x89,0x88, so column 1 gets 9, walkable with transform 1.
    out.write(new byte[] { (byte) 0x88, 0x08, (byte) 0x88, 0x08, (byte) 0x89, (byte) 0x88 });
    out.write(new byte[12]);
    // Layer 2 header, then an object count of 1; the same form is used for layers 3 (two objects)
    // and 4.
    out.write(new byte[] { 2, 0, 1 });
    object(6, 3, "box", "xiangzi", 112, 80, 0, null);
    out.write(new byte[] { 3, 0, 2 });
    object(2, 2, "chief", "npc1", 48, 48, 502, null);
    object(3, 4, "yao", "yao", 80, 90, 501, "hp=30|hpTotal=30|logicID=0");
    out.write(new byte[] { 4, 0, 1 });
    object(7, 6, "exit", null, 120, 96, 0, "cFlag=1|dmapID=2");
    out.writeByte(0);
    return bytes.toByteArray();
  }

  static TileMap loaded() throws IOException
  {
    TileMap map = game.tileMap;
    // Clearing first keeps objects from an earlier load out of the new map.
    map.clear();
    map.loadMap(mapBytes());
    return map;
  }

  @Test
  public void tilesLayersAndObjectsComeFromTheBytes() throws IOException
  {
    TileMap map = loaded();
    assertTrue(map.loaded);
    assertTrue(map.enabled);
    assertEquals("试验", map.title);
    assertEquals(4, TileMap.mapCols);
    assertEquals(3, TileMap.mapRows);
    assertEquals(32, TileMap.tileWidth);
    for (int r = 0; r < 3; r++)
      for (int c = 0; c < 4; c++)
        assertEquals("walkable " + c + "," + r, c == 2 && r < 2 ? 0 : 1, map.tileData[r][c][0]);
    // Cell (column 1, row 2) got nibble 9, so its transform is 1; its neighbour at column 0 got 8
    // and has transform 0.
    assertEquals(1, map.tileData[2][1][1]);
    assertEquals(0, map.tileData[2][0][1]);

    int[] ids = { 2, 3, 4, 5 };
    // The bytes name three layers, yet the map holds four with ids 2 to 5, the last one empty.
    assertEquals(4, map.layers.size());
    for (int i = 0; i < 4; i++)
      assertEquals(ids[i], ((SpriteManager) map.layers.elementAt(i)).layerId);
    Vector npcs = map.getLayerList(3);
    assertEquals(2, npcs.size());
    assertTrue(map.getLayerList(2).elementAt(0) instanceof TreasureBox);
    assertTrue(map.getLayerList(4).elementAt(0) instanceof MapTrigger);
    assertEquals(0, map.getLayerList(5).size());

    NpcObject chief = (NpcObject) npcs.elementAt(0);
    Stage yao = (Stage) npcs.elementAt(1);
    assertEquals(48, chief.getX());
    assertEquals(502, chief.actorId);
    assertNotNull("its sprite is loaded", chief.animator);
    assertEquals(-12, chief.padding.x);
    assertEquals(30, yao.hp);
    assertEquals(4, yao.kind);
    assertEquals(2, ((MapTrigger) map.findObjectById(7)).destMapId);

    assertSame(chief, map.findObjectById(2));
    // Id 1 finds the hero, which the map holds though the bytes never name it.
    assertSame(GameScreen.player, map.findObjectById(1));
    assertNull(map.findObjectById(99));
    assertSame(yao, map.findObjectByName("yao"));
    assertNull(map.findObjectByName("nobody"));

    // Column 2 (x 64 to 95) is blocked only in rows 0 and 1: with x 80 and y 48 the chief stands
    // on a blocked tile, and y 80 lies in row 2, which is open.
    assertEquals("chief stands on open ground", 0, chief.checkBlocked());
    chief.setX(80);
    assertEquals("a blocked tile under its feet", 1, chief.checkBlocked());
    chief.setY(80);
    assertEquals("the row below is open", 0, chief.checkBlocked());
  }

  @Test
  public void objectsAreSavedAndRestored() throws IOException
  {
    // Hides the chief, opens the chest and moves and wounds the monster, all of which must survive
    // saving and reloading.
    TileMap map = loaded();
    ((UiWidget) map.findObjectById(2)).visible = false;
    TreasureBox box = (TreasureBox) map.findObjectById(6);
    box.onTrigger();
    Stage yao = (Stage) map.findObjectById(3);
    yao.setX(60);
    yao.setY(70);
    yao.setAttribute("hp", "12");
    // saveObjects and loadObjects need the record store open, so it is closed in finally even if
    // an assert fails.
    RecordStoreHelper.open();
    try
    {
      map.saveObjects();
      map = loaded();
      // The bytes alone make the chief visible again; only loadObjects brings back the hidden
      // state.
      assertTrue(map.findObjectById(2).visible);
      map.loadObjects();
    }
    finally
    {
      RecordStoreHelper.close();
    }
    assertFalse(map.findObjectById(2).visible);
    box = (TreasureBox) map.findObjectById(6);
    assertTrue(box.isOpen);
    // The opened chest comes back open with actor id 1.
    assertEquals(1, box.actorId);
    yao = (Stage) map.findObjectById(3);
    assertEquals(60, yao.getX());
    assertEquals(70, yao.getY());
    assertEquals(12, yao.hp);
  }

  /** The off-screen GameScreen shows showVerse's credits until they end on their own, then a shorter vertical verse. */
  @Test
  public void aShorterVerseAfterCreditsThatEndedOnTheirOwnIsDrawn()
  {
    Graphics g = Image.createImage(360, 640).getGraphics();
    final Vector ended = new Vector();
    FlagSet end = new FlagSet() { public void handleMessage(ParamMap msg) { ended.addElement(msg); } };
    // Only type-32 messages reach this handler, so ended collects the end-of-credits message.
    end.addFlags(32);
    MessageBus.register(end);
    game.showMessageText(1, "古战场一役|群妖尽灭|||剧终");
    // Draws up to 1000 frames until the credits announce their end; exactly one end message must
    // arrive.
    for (int i = 0; i < 1000 && ended.isEmpty(); i++)
      game.drawMessageOverlay(g);
    assertEquals(1, ended.size());
    // A one-line verse in mode 0 is then drawn over the same overlay without throwing.
    game.showMessageText(0, "九天神雷落");
    game.drawMessageOverlay(g);
  }

  @Test
  public void aSavedMonsterGoneFromTheMapIsPutBackAndAnEffectMadeTwiceIsOneObject() throws IOException
  {
    TileMap map = loaded();
    ((Stage) map.findObjectById(3)).setX(60);
    RecordStoreHelper.open();
    try
    {
      map.saveObjects();
      map = loaded();
      // The monster is taken off its layer before loadObjects, which puts it back as kind 4 at its
      // saved x of 60.
      map.getLayerList(3).removeElement(map.findObjectById(3));
      map.loadObjects();
    }
    finally
    {
      RecordStoreHelper.close();
    }
    Stage yao = (Stage) map.findObjectById(3);
    assertTrue(map.getLayerList(3).contains(yao));
    assertEquals(4, yao.kind);
    assertEquals(60, yao.getX());
    // effect record 2 (layer 2), its id made again while it still runs: moved, not added twice
    TimedSprite t = map.createObject(50, 2, 10, 10, 0, 1000);
    // Making id 50 again returns the same running effect, moved to (20, 20); equal first and last
    // indexes show it occurs once in layer 2.
    assertSame(t, map.createObject(50, 2, 20, 20, 0, 1000));
    assertEquals(20, t.getX());
    assertEquals(map.getLayerList(2).indexOf(t), map.getLayerList(2).lastIndexOf(t));
  }
}
