/*
 * Plays the in-game menu through real key presses from a running new game. play() brings the
 * shared GameScreen back to plain play, starting a new game when an earlier test left it, so tests
 * run in any order. menu() opens the left-soft-key ItemList and picks an entry by its digit.
 * slot() and savedMoney() read the results from the hero's bag and from the saved record. Because
 * the hero persists between tests, several tests first reset the fields they depend on, such as
 * learned skills or sp.
 */
package game;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

/** The in-game menu and the screens it opens (jobs J19-J26, J33), played through the keys from a new game. */
public class MenuJobsTest extends GameDriver
{
  /**
   * The key code for '5', which the screens treat as fire.
   */
  static final int FIRE = '5';

  /** In play with nothing open; a new game, its tutorial skipped, when none is running (at first, after leaving). */
  static GameScreen play()
  {
    boot();
    // The leave test returns to MainMenu, so a later test may need a fresh game.
    if (!(panel() instanceof GameScreen))
      newGame();
    // Up to six right soft presses close whatever Screens are stacked; the assertion confirms all
    // are gone.
    for (int i = 0; i < 6 && top() != null; i++)
      key(RIGHT_SOFT);
    assertNull(top());
    return inPlay();
  }

  /** Opens the menu with the left soft key and picks an entry by its key. */
  static Screen menu(char entry, Class type)
  {
    key(LEFT_SOFT);
    opened(ItemList.class);
    key(entry);
    return opened(type);
  }

  static MoveTarget slot(String name)
  {
    // First bag slot whose item has this name, or null if there is none.
    for (int i = 0; i < GameScreen.player.items.size(); i++)
    {
      MoveTarget slot = (MoveTarget) GameScreen.player.items.elementAt(i);
      if (slot.item.name.equals(name))
        return slot;
    }
    return null;
  }

  /** The money in the hero's save record (PetScreen.save: id, name, 7 ints, 2 strings, 4 ints, money). */
  static int savedMoney() throws IOException
  {
    // The store is opened only for the single load.
    RecordStoreHelper.open();
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(RecordStoreHelper.load(Config.heroSaveKey)));
    RecordStoreHelper.close();
    // Walks the record layout: an int id and a UTF name, then 28 bytes for seven ints, two UTFs,
    // and 16 bytes for four ints, ending at money.
    in.readInt();
    in.readUTF();
    in.skipBytes(28);
    in.readUTF();
    in.readUTF();
    in.skipBytes(16);
    return in.readInt();
  }

  @Test
  public void menuRunsEntriesByKey()
  {
    GameScreen game = play();
    key(LEFT_SOFT);
    ItemList menu = (ItemList) opened(ItemList.class);
    // The menu has twelve entries, and the GameScreen itself is the listener that runs them.
    assertEquals(12, menu.items.size());
    assertSame(game, menu.listener);
    key('5');
    assertEquals("游戏帮助", ((MessageDialog) opened(MessageDialog.class)).title);
    key(RIGHT_SOFT);
    // Closing the dialog returns to the menu, not to play.
    assertSame(menu, top());
    key('8');
    opened(MenuScreen.class);
    key(RIGHT_SOFT);
    assertSame(menu, top());
    // A second right soft press closes the menu itself.
    key(RIGHT_SOFT);
    assertNull(top());
  }

  @Test
  public void characterSheetOpensTheFourthTreasure()
  {
    play();
    PetScreen hero = GameScreen.player;
    TreasurePanel panel = (TreasurePanel) menu('1', TreasurePanel.class);
    int hpTotal = hero.hpTotal, dp = hero.dp;
    assertFalse(hero.isUnlocked(3));
    // Three downs from the first row reach index 3, and fire unlocks that treasure.
    keys('8', 3);
    key(FIRE);
    assertEquals(3, panel.selectedIndex);
    assertTrue(hero.isUnlocked(3));
    // Unlocking it adds 2000 to hpTotal and 100 to dp.
    assertEquals(hpTotal + 2000, hero.hpTotal);
    assertEquals(dp + 100, hero.dp);
    hero.addExp(hero.totalLevelExp); // the next level keeps the bonus
    assertEquals(2, hero.level);
    assertTrue(hero.hpTotal > hpTotal + 2000);
    assertTrue(hero.dp > dp + 100);
  }

  @Test
  public void backpackUsesSellsAndLearns()
  {
    play();
    PetScreen hero = GameScreen.player;
    // Makes the book learnable again on the shared hero.
    hero.learnedSkills.removeElement("2");
    hero.addItemFromTable(6, "2", 1);
    hero.addItemFromTable(5, "102", 2);
    // Starting from 0 sp makes the potion's effect exactly 30.
    hero.sp = 0;
    int money = hero.reserved;
    menu('2', ItemMenuScreen.class);
    key(FIRE);
    key(FIRE); // 使用: the potion, newest first
    assertEquals(30, hero.sp);
    // One of the two potions was used.
    assertEquals(1, slot("回气丹").count);
    key(RIGHT_SOFT);
    key('1'); // quick sale: 总价, 数量, 确定, 返回
    key(RIGHT_SOFT); // back to 使用, 出售, 返回
    assertEquals("使用", ((Label) ((ItemList) top()).items.elementAt(0)).text);
    key(RIGHT_SOFT);
    key('1');
    key('3');
    key(FIRE);
    assertNull(slot("回气丹"));
    // Selling the last potion adds 5 to reserved and removes its slot.
    assertEquals(money + 5, hero.reserved);
    key(RIGHT_SOFT);
    key(FIRE);
    key(FIRE); // 学习 the book, now first
    assertTrue(hero.learnedSkills.contains("2"));
    // Learning consumes the book.
    assertNull(slot("九天神雷"));
    opened(MessageDialog.class);
    key(LEFT_SOFT); // bind it now: 1键, 3键, 7键, 9键, 取消
    opened(ItemList.class);
    key('3');
    key(FIRE);
    // The chosen key's slot, skillThree, holds skill "2".
    assertEquals("2", hero.skillThree.itemId);
  }

  @Test
  public void backpackScrollArrowsKeepTheListInPlace()
  {
    play();
    // Extra items give the bag enough rows to scroll.
    GameScreen.player.addItemFromTable(5, "101", 1);
    GameScreen.player.addItemFromTable(6, "1", 1);
    ItemMenuScreen bag = (ItemMenuScreen) menu('2', ItemMenuScreen.class);
    // x is 15 px inside the panel's right edge, where the scroll arrows are; rows is the visible
    // list height in pixels.
    int x = UiLayout.panelX + UiLayout.panelWidth - 15, rows = bag.visibleRows * bag.rowHeight;
    for (int i = 0; i < 5; i++)
      tap(x, bag.listTop + rows - 4);
    assertEquals(5, bag.selectedIndex);
    // Selection at index 5 has pushed the list up by two rows.
    assertEquals(bag.listTop - 2 * bag.rowHeight, bag.listOffsetY);
    for (int i = 0; i < 6; i++)
      tap(x, bag.listTop + 4);
    // Six taps on the top arrow overshoot, and the selection stops at 0 with the list back at
    // listTop.
    assertEquals(0, bag.selectedIndex);
    assertEquals(bag.listTop, bag.listOffsetY);
  }

  @Test
  public void equipmentEquipsAndUnequipsTheHead()
  {
    play();
    PetScreen hero = GameScreen.player;
    int dp = hero.dp;
    ItemMenuScreen screen = (ItemMenuScreen) menu('3', ItemMenuScreen.class);
    key(FIRE);
    key(FIRE); // 装备: the bag shows the head pieces
    // Mode 1 is the bag filtered to head pieces.
    assertEquals(1, screen.mode);
    key(FIRE);
    key(FIRE);
    // After equipping, the screen is in mode 3.
    assertEquals(3, screen.mode);
    assertEquals("布帽", hero.headGear.name);
    assertTrue(hero.dp > dp);
    key(FIRE);
    key('2');
    key(FIRE); // 卸载
    assertNull(hero.headGear);
    assertEquals(dp, hero.dp);
    assertNotNull(slot("布帽"));
  }

  @Test
  public void skillKeysBindFromKeyZeroAndTheMenu()
  {
    play();
    PetScreen hero = GameScreen.player;
    // With no learned skills, the bind screen opens with an empty list, and fire does nothing.
    hero.learnedSkills.removeAllElements();
    key('0');
    SkillBindScreen screen = (SkillBindScreen) opened(SkillBindScreen.class);
    assertEquals(0, screen.skills.size());
    key(FIRE);
    assertSame(screen, top());
    key(RIGHT_SOFT);
    assertNull(top());
    hero.learnedSkills.addElement("1");
    menu('4', SkillBindScreen.class);
    key(FIRE);
    key('4');
    key(FIRE); // 9键
    // '4' then fire picks the fourth key slot, which is stored in skillFour.
    assertEquals("1", hero.skillFour.itemId);
  }

  @Test
  public void taskPageShowsTheTask()
  {
    GameScreen game = play();
    ItemMenuScreen screen = (ItemMenuScreen) menu('6', ItemMenuScreen.class);
    // The task page takes its title and text from the game's taskData.
    assertEquals(game.taskData.taskName, screen.title);
    assertEquals(game.taskData.taskMemo, screen.description);
    key(LEFT_SOFT);
    // The left soft key leaves the page open.
    assertSame(screen, top());
    key(RIGHT_SOFT);
    assertTrue(top() instanceof ItemList);
  }

  @Test
  public void saveWritesTheRecords() throws IOException
  {
    GameScreen game = play();
    GameScreen.player.reserved = 4321;
    key(LEFT_SOFT);
    opened(ItemList.class);
    key('9');
    // Saving runs from the menu and closes it at once.
    assertNull(top());
    assertTrue(game.systemMessage.toString().indexOf("存档成功!") >= 0);
    RecordStoreHelper.open();
    byte[] main = RecordStoreHelper.load(Config.mainSaveKey);
    RecordStoreHelper.close();
    // The main record begins with the current map id as a UTF string.
    assertEquals("" + game.currentMapId, new DataInputStream(new ByteArrayInputStream(main)).readUTF());
    assertEquals(4321, savedMoney());
  }

  @Test
  public void leaveSavesAndShowsTheMainMenu() throws IOException
  {
    GameScreen game = play();
    GameScreen.player.reserved = 777;
    key(LEFT_SOFT);
    opened(ItemList.class);
    // '*' asks for confirmation; shifted delivers it the way the emulator does.
    shifted('*');
    opened(MessageDialog.class);
    key(RIGHT_SOFT); // 否: still playing
    pause(200);
    assertSame(game, panel());
    assertTrue(top() instanceof ItemList);
    shifted('*');
    opened(MessageDialog.class);
    key(LEFT_SOFT);
    waitUntil("the main menu", new Check() { public boolean ok() { return panel() instanceof MainMenu; } });
    // Leaving saved first, so the record holds the money that was set.
    assertEquals(777, savedMoney());
  }

  @Test
  public void noManaNoticeOpensTheBackpack()
  {
    GameScreen game = play();
    PetScreen hero = GameScreen.player;
    if (!hero.learnedSkills.contains("1"))
      hero.learnedSkills.addElement("1");
    // Skill 1 bound to slot 1 with 0 sp makes key '1' fail for lack of mana.
    SkillBindScreen.bindSkill(1, (SkillData) GuiUtil.loadItem(9, "1"));
    hero.sp = 0;
    key('1');
    opened(MessageDialog.class);
    // State 5 holds while the notice is open; its left soft key opens the bag in mode 1 and play
    // resumes in state 1.
    assertEquals(5, game.state);
    key(LEFT_SOFT);
    assertEquals(1, ((ItemMenuScreen) opened(ItemMenuScreen.class)).mode);
    assertEquals(1, game.state);
  }
}
