/*
 * Drives the start-up screens through key presses and taps on the game canvas and checks which
 * panel is shown and which dialog sits on top of it. Tests run in name order and share the game's
 * static state, such as the sound setting, the typed name and the saved game, so that order is
 * part of what each test starts from. Most tests reach the main menu through select, which moves
 * the highlight with key 6. The name dialog is fed through typeName, which fills the phone's text
 * box and hands its text back as the OK command would.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import m.Main;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start (J1-J9, J11): sound question, intro, main menu and its entries, new game, continue, loading. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartJobsTest extends GameDriver
{
  /**
   * Key 6 steps forward one entry; j03 shows the menu wrapping between entry 0 and entry 6, so the
   * loop ends for any entry from 0 to 6.
   */
  static MainMenu select(int entry)
  {
    MainMenu menu = toMainMenu();
    while (menu.selectedIndex != entry)
      key(Main.canvas.KEY_NUM6);
    return menu;
  }

  /** Types a name the way the phone's text box does: FIRE opens it, its OK command hands the text back. */
  static void typeName(MainMenu menu, String name)
  {
    key(Main.canvas.KEY_NUM5);
    // Polls until the text box is the current displayable before casting it, so the cast cannot
    // meet the canvas.
    waitUntil("the text box", () -> Main.display.getCurrent() instanceof TextBox);
    TextBox box = (TextBox) Main.display.getCurrent();
    box.setString(name);
    // Stands in for the user pressing the box's OK soft key: the field's command handler receives
    // an OK command and the box, and reads the text set just above.
    menu.nameField.commandAction(new Command("确认", Command.OK, 1), box);
    // Later key presses must reach the canvas, not the text box, so this waits for the canvas to
    // be current again.
    waitUntil("the canvas again", () -> Main.display.getCurrent() == Main.canvas);
  }

  @Test
  public void j01_soundQuestionThenSplash()
  {
    boot();
    waitUntil("the sound question", () -> panel() instanceof IntroScreen && top() instanceof MenuScreen);
    assertTrue(UiLayout.splashPending);
    // The bottom-left corner is where the yes answer sits; tapping it switches sound on and leaves
    // the splash on top.
    tap(10, UiLayout.screenHeight - 10); // "是"
    assertTrue(SoundManager.isEnabled());
    assertTrue("the splash", top() instanceof MenuScreen);
    // The splash closes by itself after a time, and splashPending is cleared when it does.
    waitUntil("the end of the splash", () -> top() == null);
    assertFalse(UiLayout.splashPending);
    assertTrue(panel() instanceof IntroScreen);
  }

  @Test
  public void j02_introSkippedByTappingSkip()
  {
    boot();
    // If the sound question is still up, the right soft key answers it so the intro can start.
    if (top() instanceof MenuScreen)
      key(RIGHT_SOFT);
    waitUntil("the intro", () -> top() == null);
    assertTrue(panel() instanceof IntroScreen);
    // Lets the intro run briefly before the skip button in the bottom-right corner is tapped.
    pause(150);
    tap(UiLayout.screenWidth - 12, UiLayout.screenHeight - 14); // "跳过"
    assertTrue(panel() instanceof MainMenu);
  }

  @Test
  public void j03_mainMenuMovesAndOpens()
  {
    MainMenu menu = select(0);
    // From entry 0, key 2 wraps to the last entry, 6, and key 8 wraps back to 0.
    key(Main.canvas.KEY_NUM2);
    assertEquals(6, menu.selectedIndex);
    key(Main.canvas.KEY_NUM8);
    assertEquals(0, menu.selectedIndex);
    // Arrow down moves to 1 and the tap on the next arrow to 2; the tap on the previous arrow
    // gives 1, key 6 gives 2 and key 4 gives 1 again.
    key(-2); // arrow down
    tap(menu.nextHitX + 5, menu.hitY + 10);
    assertEquals(2, menu.selectedIndex);
    tap(menu.prevHitX + 5, menu.hitY + 10);
    key(Main.canvas.KEY_NUM6);
    key(Main.canvas.KEY_NUM4);
    assertEquals(1, menu.selectedIndex);
    key(RIGHT_SOFT);
    assertNull(top());
    // Two steps from 1 reach entry 3, the help page; one more after closing it reaches 4, opened
    // this time by the left soft key.
    key(Main.canvas.KEY_NUM6);
    key(Main.canvas.KEY_NUM6);
    key(Main.canvas.KEY_NUM5);
    assertEquals("游戏帮助", ((MessageDialog) top()).title);
    key(RIGHT_SOFT);
    key(Main.canvas.KEY_NUM6);
    key(LEFT_SOFT);
    assertEquals("关于我们", ((MessageDialog) top()).title);
    key(RIGHT_SOFT);
    key(Main.canvas.KEY_NUM4);
    key(Main.canvas.KEY_NUM4);
    // From 4, two presses of key 4 reach entry 2, and a tap in the middle of the menu row opens
    // that entry, the sound question.
    tap(UiLayout.screenWidth / 2, menu.hitY + 10);
    assertTrue(top() instanceof MenuScreen);
    key(RIGHT_SOFT);
    assertNull(top());
  }

  @Test
  public void j04_newGameTakesTheName()
  {
    MainMenu menu = select(1); // 继续 with no save asks for the name too, up to 10 characters
    key(Main.canvas.KEY_NUM5);
    typeName(menu, "Alexandra");
    key(LEFT_SOFT);
    skipTutorial();
    menu = select(0);
    key(Main.canvas.KEY_NUM5);
    TextFieldGroup dialog = (TextFieldGroup) top();
    assertEquals("Alexandra", menu.nameField.value);
    // Each refused name leaves the dialog open with its message: an empty name gives one message
    // and an all-digit name another, and the main menu stays the panel.
    typeName(menu, ""); // its editor opens on that name
    key(LEFT_SOFT);
    assertEquals("请输入正确的用户名称!", dialog.message);
    key(Main.canvas.KEY_NUM5); // any key takes the message away
    typeName(menu, "123");
    key(LEFT_SOFT);
    assertEquals("用户名不能是数字!", dialog.message);
    assertSame(menu, panel());
    key(Main.canvas.KEY_NUM5);
    typeName(menu, "阿飞");
    key(LEFT_SOFT);
    GameScreen game = skipTutorial();
    assertEquals("阿飞", GameScreen.player.name);
    assertEquals(1, game.currentMapId);
  }

  @Test
  public void j05_continueRestoresTheSavedGame()
  {
    GameScreen game = newGame();
    // Id 2 is the village head on map 1; the hero walks up to its height, then right until
    // touching it, so the saved spot is beside it.
    NpcObject head = (NpcObject) game.tileMap.findObjectById(2);
    walk(Main.canvas.KEY_NUM2, () -> GameScreen.player.getY() <= head.getY());
    walk(Main.canvas.KEY_NUM6, () -> head.isPlayerColliding()); // saved facing the village head
    // 777 gold marks this hero, so the restored value proves the money came from the save and not
    // from a new game.
    GameScreen.player.reserved = 777;
    PetScreen saved = GameScreen.player;
    int x = saved.getX(), y = saved.getY();
    key(LEFT_SOFT);
    waitUntil("the game menu", () -> top() instanceof ItemList);
    key(Main.canvas.KEY_NUM9); // "9保存"
    // The record store must be opened around load and closed after it; a non-null result shows the
    // save was written under the main save key.
    RecordStoreHelper.open();
    assertNotNull(RecordStoreHelper.load(Config.mainSaveKey));
    RecordStoreHelper.close();
    key(LEFT_SOFT);
    waitUntil("the game menu", () -> top() instanceof ItemList);
    key(Main.canvas.KEY_STAR); // "*离开"
    key(LEFT_SOFT);
    waitUntil("the main menu", () -> panel() instanceof MainMenu);
    // With a save present the main menu comes back with entry 1 highlighted.
    assertEquals("continue is chosen", 1, ((MainMenu) panel()).selectedIndex);
    press(Main.canvas.KEY_NUM5);
    GameScreen again = inPlay();
    waitUntil("beside the village head", () -> ((NpcObject) again.tileMap.findObjectById(2)).isPlayerColliding());
    release(Main.canvas.KEY_NUM5); // the menu's key: no talk in the loaded game
    pause(300);
    assertEquals(1, again.state);
    // The loaded game and its hero are new objects, so every value checked below was read back
    // from the save.
    assertNotSame(game, again);
    assertNotSame(saved, GameScreen.player);
    assertEquals(game.currentMapId, again.currentMapId);
    assertEquals(x, GameScreen.player.getX());
    assertEquals(y, GameScreen.player.getY());
    assertEquals(777, GameScreen.player.reserved);
    assertEquals(saved.name, GameScreen.player.name);
  }

  @Test
  public void j06_soundOnOff()
  {
    select(2);
    key(Main.canvas.KEY_NUM5);
    assertTrue(top() instanceof MenuScreen);
    key(LEFT_SOFT);
    assertTrue(SoundManager.isEnabled());
    assertNull(top());
    key(Main.canvas.KEY_NUM5);
    // The bottom-right corner holds the no answer; tapping it switches sound off and closes the
    // question.
    tap(UiLayout.screenWidth - 10, UiLayout.screenHeight - 10); // "否"
    assertFalse(SoundManager.isEnabled());
    assertNull(top());
  }

  @Test
  public void j07_helpClosesWithTheRightSoftKey()
  {
    select(3);
    key(Main.canvas.KEY_NUM5);
    MessageDialog help = (MessageDialog) top();
    assertTrue(help.lines.size() > 10);
    key(LEFT_SOFT); // no confirm on this page
    // Key 8 does not close the help page; the right soft key is what closes it.
    key(Main.canvas.KEY_NUM8);
    assertSame(help, top());
    key(RIGHT_SOFT);
    assertNull(top());
    assertTrue(panel() instanceof MainMenu);
  }

  @Test
  public void j08_aboutShowsTheCompanyText()
  {
    select(4);
    key(Main.canvas.KEY_NUM5);
    MessageDialog about = (MessageDialog) top();
    assertEquals(UiLayout.companyInfo, about.content);
    assertTrue("text left after the sound was switched on", about.lines.size() > 5);
    // A tap near the bottom-right of the dialog's box closes it.
    tap(about.x + about.boxWidth - 30, about.y + about.boxHeight - 15);
    assertNull(top());
  }

  @Test
  public void j09_moreGamesAsksThePlatformAndCarriesOn()
  {
    final StringBuffer asked = new StringBuffer();
    // Records every message the platform shows, so the request to open the more-games page can be
    // found in its title and text.
    org.microemu.app.ui.Message.addListener((level, title, text, e) -> asked.append(title).append(text));
    MainMenu menu = select(5);
    key(Main.canvas.KEY_NUM5);
    assertTrue(asked.toString(), asked.toString().indexOf("http://wap.portal.example/?from=game") >= 0);
    assertSame(menu, panel());
    assertNull(top());
    // The menu still works afterwards: key 6 moves from entry 5 to 6.
    key(Main.canvas.KEY_NUM6);
    assertEquals(6, menu.selectedIndex);
  }

  @Test
  public void j11_loadingScreenThenTheMap()
  {
    select(0);
    key(Main.canvas.KEY_NUM5);
    // The left soft key is held, not released, so the game panel can be caught in state 2 while
    // its map loads.
    press(LEFT_SOFT);
    GameScreen game = (GameScreen) panel();
    assertEquals("loading", 2, game.state);
    release(LEFT_SOFT);
    skipTutorial();
    // After loading ends, loadPercent is back at 0.
    assertEquals(0, game.loadPercent);
    assertEquals(1, game.currentMapId);
    pause(200);
    // The hero's x minus the camera's x is its place on screen, which must lie within the screen
    // width.
    int x = GameScreen.player.getX() - GameScreen.camera.x;
    assertTrue("hero on screen: " + x, x >= 0 && x < UiLayout.screenWidth);
  }
}
