package game;

import static org.junit.Assert.*;

import m.Main;

import org.junit.Test;

/** J10 in its own JVM: the MIDlet ends there. */
public class StartExitTest extends GameDriver
{
  @Test
  public void exitAsksThenEndsTheMidlet()
  {
    MainMenu menu = toMainMenu();
    // Steps with NUM4 until entry 6 is selected.
    while (menu.selectedIndex != 6)
      key(Main.canvas.KEY_NUM4);
    key(Main.canvas.KEY_NUM5);
    assertEquals("确定退出游戏?", ((MenuScreen) top()).exitMessage);
    key(Main.canvas.KEY_NUM2); // any other key keeps the game
    assertNull(top());
    key(Main.canvas.KEY_NUM5);
    key(Main.canvas.KEY_NUM5); // the "more games" page
    assertTrue(top() instanceof MenuScreen);
    assertNotNull(Main.getInstance());
    key(LEFT_SOFT); // "退出"
    // getInstance is null only after notifyDestroyed, which is why this test needs its own JVM.
    assertNull("notifyDestroyed", Main.getInstance());
  }
}
