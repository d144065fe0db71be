package game;

import m.Main;

/**
 * Boots the game in MicroEmulator's headless runner (one per test JVM, saves in memory) and drives it
 * as a user does: key presses and taps through the game's own GameCanvas.
 */
public abstract class GameDriver
{
  public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

  private static boolean booted;

  public static synchronized void boot()
  {
    if (booted)
      return;
    booted = true;
    org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
        "--resizableDevice", "360", "640", "m.Main" });
    waitUntil("the first screen", new Check() { public boolean ok() { return canvas().currentScreen != null; } });
  }

  public static GameCanvas canvas()
  {
    return Main.canvas;
  }

  public static PanelBase panel()
  {
    return canvas().currentScreen;
  }

  /** The top Screen open on the current panel, or null. */
  public static Screen top()
  {
    PanelBase p = panel();
    return p.components.size() == 0 ? null : (Screen) p.components.elementAt(0);
  }

  public static void key(int keyCode)
  {
    canvas().keyPressed(keyCode);
    pause(60);
    canvas().keyReleased(keyCode);
    pause(120);
  }

  public static void keys(int keyCode, int times)
  {
    for (int i = 0; i < times; i++)
      key(keyCode);
  }

  public static void hold(int keyCode, int millis)
  {
    canvas().keyPressed(keyCode);
    pause(millis);
    canvas().keyReleased(keyCode);
    pause(120);
  }

  public static void tap(int x, int y)
  {
    canvas().pointerPressed(x, y);
    pause(60);
    canvas().pointerReleased(x, y);
    pause(120);
  }

  public static void pause(long millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (InterruptedException e)
    {
    }
  }

  public interface Check
  {
    boolean ok();
  }

  public static void waitUntil(String what, Check check)
  {
    long end = System.currentTimeMillis() + 20000;
    while (true)
    {
      try
      {
        if (check.ok())
          return;
      }
      catch (RuntimeException e)
      {
      }
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting for " + what);
      pause(50);
    }
  }

  /** Boots, answers the sound question with "no", skips the intro and waits for the main menu. */
  public static MainMenu toMainMenu()
  {
    boot();
    if (panel() instanceof IntroScreen)
    {
      waitUntil("the sound question", new Check() { public boolean ok() { return top() instanceof MenuScreen; } });
      key(RIGHT_SOFT);
      waitUntil("the intro", new Check() { public boolean ok() { return top() == null; } });
      while (panel() instanceof IntroScreen)
      {
        key(RIGHT_SOFT);
        pause(300);
      }
    }
    else if (!(panel() instanceof MainMenu))
    {
      canvas().setScreen(new MainMenu());
    }
    waitUntil("the main menu", new Check() { public boolean ok() { return panel() instanceof MainMenu && top() == null; } });
    return (MainMenu) panel();
  }

  /** From the main menu: entry 0, the default name confirmed, until the hero stands on the first map. */
  public static GameScreen newGame()
  {
    MainMenu menu = toMainMenu();
    while (menu.selectedIndex != 0)
      key(Main.canvas.KEY_NUM4);
    key(Main.canvas.KEY_NUM5);
    waitUntil("the name dialog", new Check() { public boolean ok() { return top() instanceof TextFieldGroup; } });
    key(LEFT_SOFT);
    return inPlay();
  }

  /** Waits until a GameScreen is in play (state 1) with a map loaded. */
  public static GameScreen inPlay()
  {
    waitUntil("play", new Check() { public boolean ok() {
      return panel() instanceof GameScreen && ((GameScreen) panel()).state == 1 && ((GameScreen) panel()).tileMap.loaded; } });
    return (GameScreen) panel();
  }
}
