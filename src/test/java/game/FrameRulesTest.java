/*
 * Checks the frame's rules by driving the booted game through GameDriver's key and tap helpers.
 * onOwnPanel installs a recording Panel as the canvas's current screen, and the Top Screen can be
 * opened over it. Both append tagged entries to the one static log, and taken() drains it, so each
 * assertion compares exactly the events since the last drain. The tests cover which of Panel or
 * Top receives a key or pointer event, ItemList grid taps, TextFieldGroup editing through a native
 * TextBox, StringSplitter wrapping drawn on an offscreen image, and resource lookup by type.
 * Because the log and the panel are shared, each test starts by draining the log and closes any
 * Screen it opened.
 */
package game;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules every job rests on: key translation and routing, rich-text wrapping, resource paths. */
public class FrameRulesTest extends GameDriver
{
  /**
   * Lowercase tags come from the panel's hooks and uppercase tags from Top's, so one string shows
   * both who got an event and in what order.
   */
  static final StringBuffer log = new StringBuffer();

  /** Records what reaches the panel's own hooks; key '0' opens a Screen, as GameScreen's does (hero.handleDirectKey). */
  static class Panel extends PanelBase
  {
    public void paintContent(Graphics g) {}
    /**
     * The tags are d for press, p for action and r for release; pressed() expects them in that
     * order for one key.
     */
    public void onKeyPressed(int keyCode, int action) { log.append("d" + keyCode + "," + action + ";"); }
    /**
     * Code 48 is '0'. Top opens inside the press handler, before the release arrives, which is the
     * case aScreenOpenAtThePressOwnsTheWholeKey checks.
     */
    public void onKeyAction(int keyCode, int action) { log.append("p" + keyCode + "," + action + ";"); if (keyCode == 48) new Top().show(); }
    public void onKeyReleased(int keyCode, int action) { log.append("r" + keyCode + "," + action + ";"); }
    public void onPointerPressed(int x, int y) { log.append("m" + x + "," + y + ";"); }
    public void onPointerReleased(int x, int y) { log.append("c" + x + "," + y + ";"); }
  }

  /** Records what reaches the top Screen; the right soft key closes it on the press. */
  static class Top extends Screen
  {
    /**
     * Action 98 is what the right soft key translates to (see pressed(RIGHT_SOFT, 98)). Closing on
     * the press leaves the matching release with no Screen to go to.
     */
    public void onKeyPressed(int keyCode, int action) { log.append("K" + keyCode + "," + action + ";"); if (action == 98) GuiUtil.closeScreen(this); }
    public void onPointerReleased(int x, int y) { log.append("C" + x + "," + y + ";"); }
    public void onPointerDragged(int x, int y) { log.append("H" + x + "," + y + ";"); }
  }

  /**
   * Returns the log and clears it, so the next assertion sees only later events.
   */
  static String taken()
  {
    String s = log.toString();
    log.setLength(0);
    return s;
  }

  /**
   * Runs once per class; toMainMenu boots the game if needed, then the recording Panel replaces
   * the menu as the current screen.
   */
  @BeforeClass
  public static void onOwnPanel()
  {
    toMainMenu();
    canvas().setScreen(new Panel());
  }

  /**
   * One full key must reach the panel as three calls with the same code and translated action; for
   * example pressed(LEFT_SOFT, 99) expects "d-6,99;p-6,99;r-6,99;".
   */
  static void pressed(int keyCode, int action)
  {
    key(keyCode);
    String k = keyCode + "," + action + ";";
    assertEquals("d" + k + "p" + k + "r" + k, taken());
  }

  @Test
  public void keysAreTranslatedAndTheKeyCodePassedOn()
  {
    // Drops anything logged by earlier tests.
    taken();
    pressed(LEFT_SOFT, 99);
    pressed(RIGHT_SOFT, 98);
    pressed('2', GameCanvas.UP);
    pressed('4', GameCanvas.LEFT);
    pressed('6', GameCanvas.RIGHT);
    pressed('8', GameCanvas.DOWN);
    pressed('5', GameCanvas.FIRE);
    // For these codes the expected action is whatever the canvas's getGameAction returns, so only
    // the passing-on is checked, not a fixed value.
    pressed(-5, canvas().getGameAction(-5));
    pressed(-1, canvas().getGameAction(-1));
    pressed('1', canvas().getGameAction('1'));
    // The flag is static, so finally restores it even when an assertion fails; with it on, the two
    // soft keys exchange actions 99 and 98.
    Settings.swapSoftKeys = true;
    try
    {
      pressed(LEFT_SOFT, 98);
      pressed(RIGHT_SOFT, 99);
    }
    finally
    {
      Settings.swapSoftKeys = false;
    }
  }

  @Test
  public void aScreenOpenAtThePressOwnsTheWholeKey()
  {
    taken();
    new Top().show();
    key('6');
    // Only Top's press hook logged; the panel saw neither the press nor the release of '6' (code
    // 54, action 5).
    assertEquals("K54,5;", taken());
    key(RIGHT_SOFT); // closes the Screen on the press: its release must not reach the panel
    assertEquals("K-7,98;", taken());
    // top() reads the panel's components, so null means the close left none open.
    assertNull(top());
    key('6');
    // With no Screen open, the panel again gets all three calls.
    assertEquals("d54,5;p54,5;r54,5;", taken());
    key('0'); // the panel opens a Screen on this press: neither that press nor its release reaches the Screen
    assertTrue(top() instanceof Top);
    // No K entry shows Top never heard this press, and the missing r entry shows the release did
    // not reach the panel either.
    assertEquals("d48,0;p48,0;", taken());
    // Leaves no Screen open for the following tests.
    GuiUtil.closeScreen(top());
  }

  @Test
  public void pointerPressReleaseAndDrag()
  {
    taken();
    tap(10, 20);
    drag(11, 21);
    // The drag leaves no entry because Panel defines no drag hook; the press and release are
    // logged as m and c.
    assertEquals("m10,20;c10,20;", taken());
    new Top().show();
    tap(30, 40);
    drag(31, 41);
    // Top logs no press, so only its release and drag appear.
    assertEquals("C30,40;H31,41;", taken());
    GuiUtil.closeScreen(top());
  }

  @Test
  public void aGridTapPicksItsCellAndAnEmptyListTakesKeys()
  {
    taken();
    java.util.Vector cells = new java.util.Vector();
    for (int i = 0; i < 4; i++)
      cells.addElement(new Label("c" + i));
    // The grid holds four Labels in two columns; the empty list is built from no strings with one
    // column.
    ItemList grid = new ItemList(null, cells, 2), empty = new ItemList(null, new String[0], 1);
    grid.listener = empty.listener = (l, k, a) -> log.append(l.text + ";");
    grid.show();
    opened(ItemList.class);
    // x is one pixel into column 0, and y is one pixel past the first row plus the gap, which is
    // row 1. In a two-column grid that is cell 1 * 2 + 0 = 2, hence "c2".
    tap(grid.itemsX + 1, grid.itemsY + grid.cellHeight + grid.gap + 1); // row 2, column 1
    assertEquals("c2;", taken());
    GuiUtil.closeScreen(grid);
    // The overlay only records onLeave, so the assertion below detects whether the empty list
    // passed the key on to it.
    empty.overlay = new Screen() { public void onLeave() { log.append("L;"); } };
    empty.show();
    key('6');
    assertEquals("L;", taken()); // handled to the end: the overlay hears of it
    GuiUtil.closeScreen(empty);
  }

  @Test
  public void aFieldGroupFocusesAndEditsOneField()
  {
    TextFieldGroup group = new TextFieldGroup(panel(), "", 0, 0, 200, 200);
    TextField a = new TextField(group, "a", ""), b = new TextField(group, "b", "");
    group.addField(a);
    group.addField(b);
    // Adding fields does not focus them; the key below shows the first field, a, is the one
    // edited.
    assertFalse(b.focused);
    group.show();
    key('5');
    // The display switch happens asynchronously, so the test polls rather than checking at once.
    waitUntil("the text box", () -> m.Main.display.getCurrent() instanceof javax.microedition.lcdui.TextBox);
    assertEquals("a", ((javax.microedition.lcdui.TextBox) m.Main.display.getCurrent()).getString());
    // Command type 2 is MIDP's BACK; the listener is called directly with a null Displayable, and
    // the canvas must come back.
    a.commandAction(new javax.microedition.lcdui.Command("", 2, 0), null); // back
    waitUntil("the canvas", () -> m.Main.display.getCurrent() == canvas());
    GuiUtil.closeScreen(group);
  }

  @Test
  public void richTextWrapsColoursAndBreaks()
  {
    Image image = Image.createImage(200, 100);
    Graphics g = image.getGraphics();
    Font font = g.getFont();
    // Widths are multiples of one 'W', so every wrap limit falls exactly on a character boundary.
    int w = font.charWidth('W');
    // Two W then one W is three widths, which fits in 3w, so there is one line.
    assertEquals(1, StringSplitter.countLines(g, new StringBuffer("ds:WW|ds:W|"), 3 * w));
    // br inside a segment forces a second line even though the width would fit.
    assertEquals(2, StringSplitter.countLines(g, new StringBuffer("ds:WW|ds:brW|"), 3 * w));
    // Four W in a 3w width wrap to two lines.
    assertEquals(2, StringSplitter.countLines(g, new StringBuffer("ds:WW|ds:WW|"), 3 * w));
    // Seven W in 3w split as 3 + 3 + 1, giving three lines.
    assertEquals(3, StringSplitter.countLines(g, new StringBuffer("ds:WWWWWWW|"), 3 * w));
    // A c: colour segment takes no width, so the two W still fit in 2w.
    assertEquals(1, StringSplitter.countLines(g, new StringBuffer("c:0xff0000|ds:WW|"), 2 * w));

    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, 200, 100);
    g.setColor(0x0000FF);
    // W and W share line one, and br sends the last W to line two, so the call returns 2.
    assertEquals(2, StringSplitter.drawWrappedText(g, new StringBuffer("c:0xff0000|ds:W|ds:W|ds:brW|"), 0, 0, 200));
    // drawWrappedText puts back the colour the caller had set.
    assertEquals(0x0000FF, g.getColor());
    int h = font.getHeight();
    assertEquals("first segment red", "red", inkIn(image, 0, 0, w, h));
    assertEquals("the colour holds for one segment", "blue", inkIn(image, w, 0, w, h));
    assertEquals("br starts a new line", "blue", inkIn(image, 0, h, w, h));
    // The box starts two pixels past the second character, where nothing should be drawn.
    assertEquals("nothing after the second char", "none", inkIn(image, 2 * w + 2, 0, 50, h));
  }

  /** The colour of the most inked pixel in the box: red, blue, other or none. */
  static String inkIn(Image image, int x, int y, int w, int h)
  {
    int[] px = new int[w * h];
    // The scan length w fills px row by row for the w by h box.
    image.getRGB(px, 0, w, x, y, w, h);
    int best = 0xFFFFFF;
    for (int i = 0; i < px.length; i++)
      if (sum(px[i]) < sum(best))
        best = px[i];
    int r = best >> 16 & 255, b = best & 255;
    return sum(best) == sum(0xFFFFFF) ? "none" : r > 200 && b < 100 ? "red" : b > 200 && r < 100 ? "blue" : "other";
  }

  static int sum(int p)
  {
    // Channel sum from 0 to 765, used only to order pixels by darkness.
    return (p >> 16 & 255) + (p >> 8 & 255) + (p & 255);
  }

  @Test
  public void resourcesComeFromResByTypeAndMissingOnesAreNull() throws Exception
  {
    // Each row holds a resource type, the name passed to the loader, and the file under res that
    // it must match.
    String[][] files = { { "2", "w_field", "w_field.mid" }, { "3", "hero", "hero.acf" }, { "4", "game", "game.txt" },
        { "5", "m1", "m1.map" } };
    for (int i = 0; i < files.length; i++)
      assertArrayEquals(files[i][2], Files.readAllBytes(new File("src/main/resources/res/" + files[i][2]).toPath()),
          ResourceLoader.getInstance().loadBytes(Integer.parseInt(files[i][0]), files[i][1]));
    // A missing name yields null rather than an exception.
    assertNull(ResourceLoader.getInstance().loadBytes(5, "m99"));
    assertNull(ResourceLoader.getInstance().openStream(4, "nosuch"));

    Image logo = ImageLoader.load("logo");
    assertNotNull(logo);
    Image expected = Image.createImage("/res/logo.png");
    assertEquals(expected.getWidth(), logo.getWidth());
    assertEquals(expected.getHeight(), logo.getHeight());
    // load takes the bare name; given "logo.png" it returns null.
    assertNull(ImageLoader.load("logo.png"));
    // The two-argument form also returns null for a name that does not exist.
    assertNull(ImageLoader.load("nosuch", true));
  }
}
