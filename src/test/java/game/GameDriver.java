package game;

import m.Main;

/**
 * Boots the game in MicroEmulator's headless runner (one per test JVM, saves in memory) and drives it
 * as a user does: key presses and taps through the game's own GameCanvas.
 */
public abstract class GameDriver
{
  public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

  /**
   * One boot per JVM. Every test class shares this running game and its state.
   */
  private static boolean booted;

  public static synchronized void boot()
  {
    if (booted)
      return;
    booted = true;
    // "--rms memory" keeps saves only for the life of the JVM, so each run starts from a fresh
    // game.
    org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
        "--resizableDevice", "360", "640", "m.Main" });
    // No test drives the game until the canvas holds a screen.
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
    // The panel's element 0 is taken as the topmost Screen.
    return p.components.size() == 0 ? null : (Screen) p.components.elementAt(0);
  }

  /** Runs an input event on the emulator's event thread, as a device delivers it: never in the middle of a paint. */
  private static void deliver(final int kind, final int a, final int b)
  {
    // A one-element array so the Runnable can flag completion. After 5 s the wait gives up
    // silently and the next asserts show the result.
    final boolean[] done = new boolean[1];
    Main.display.callSerially(new Runnable() { public void run() {
      if (kind == 0) canvas().keyPressed(a);
      else if (kind == 1) canvas().keyReleased(a);
      else if (kind == 2) canvas().pointerPressed(a, b);
      else if (kind == 3) canvas().pointerReleased(a, b);
      else if (kind == 5) canvas().keyRepeated(a);
      else canvas().pointerDragged(a, b);
      synchronized (done) { done[0] = true; done.notifyAll(); }
    } });
    synchronized (done)
    {
      long end = System.currentTimeMillis() + 5000;
      while (!done[0] && System.currentTimeMillis() < end)
      {
        // The timed wait rechecks the flag every 100 ms, so a notify that arrives before the wait
        // starts costs at most that long.
        try { done.wait(100); } catch (InterruptedException e) { }
      }
    }
  }

  public static void press(int keyCode)
  {
    deliver(0, keyCode, 0);
  }

  public static void release(int keyCode)
  {
    deliver(1, keyCode, 0);
  }

  public static void drag(int x, int y)
  {
    deliver(4, x, y);
  }

  public static void key(int keyCode)
  {
    press(keyCode);
    // The pauses let the game's tick see the key held and then settle before the next event.
    pause(60);
    release(keyCode);
    pause(120);
  }

  private static String shiftedHeld = "";

  /** '#' or '*' typed in MicroEmulator's window: pressed as itself, released as the digit under it ('3', '8'), so the
   * emulator still counts it as held and delivers every later press as a repeat. */
  public static void shifted(char symbol)
  {
    // Only the first press of each symbol is a press. Later ones go out as repeats, because the
    // emulator still counts the key as held.
    deliver(shiftedHeld.indexOf(symbol) < 0 ? 0 : 5, symbol, 0);
    shiftedHeld += symbol;
    pause(60);
    release(symbol == '#' ? '3' : '8');
    pause(120);
  }

  public static void keys(int keyCode, int times)
  {
    for (int i = 0; i < times; i++)
      key(keyCode);
  }

  public static void hold(int keyCode, int millis)
  {
    press(keyCode);
    pause(millis);
    release(keyCode);
    pause(120);
  }

  public static void tap(int x, int y)
  {
    deliver(2, x, y);
    pause(60);
    deliver(3, x, y);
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

  /**
   * An exception from the check counts as "not yet", for example a null while screens are
   * changing. The wait gives up after 20 s.
   */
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
      // The intro can need several skips, with a pause after each.
      while (panel() instanceof IntroScreen)
      {
        key(RIGHT_SOFT);
        pause(300);
      }
    }
    else if (!(panel() instanceof MainMenu))
    {
      // From any other panel, the driver sets a new main menu directly instead of playing its way
      // there.
      canvas().setScreen(new MainMenu());
    }
    waitUntil("the main menu", new Check() { public boolean ok() { return panel() instanceof MainMenu && top() == null; } });
    return (MainMenu) panel();
  }

  /** From the main menu: entry 0, the default name confirmed, until the hero stands on the first map. */
  public static GameScreen newGame()
  {
    MainMenu menu = toMainMenu();
    // KEY_NUM4 steps the selection until it reaches entry 0.
    while (menu.selectedIndex != 0)
      key(Main.canvas.KEY_NUM4);
    key(Main.canvas.KEY_NUM5);
    waitUntil("the name dialog", new Check() { public boolean ok() { return top() instanceof TextFieldGroup; } });
    key(LEFT_SOFT);
    return skipTutorial();
  }

  /** After a new game's name: waits for the tutorial that the first map starts, skips it, and waits for play. */
  public static GameScreen skipTutorial()
  {
    waitUntil("the tutorial", new Check() { public boolean ok() {
      return panel() instanceof GameScreen && ((GameScreen) panel()).state == 7 && ((GameScreen) panel()).storyHero != null; } });
    key(RIGHT_SOFT);
    return inPlay();
  }

  /** Waits until a screen of the given class is on top and has been painted once. */
  public static Screen opened(final Class type)
  {
    waitUntil(type.getName(), new Check() { public boolean ok() { return type.isInstance(top()); } });
    // Gives the screen time to paint once before the caller acts on it.
    pause(150);
    return top();
  }

  /** Holds a direction key until the check holds. */
  public static void walk(int keyCode, Check until)
  {
    press(keyCode);
    try
    {
      waitUntil("the walk", until);
    }
    finally
    {
      // Released in finally so a timed-out walk never leaves the key held for the next test.
      release(keyCode);
      pause(150);
    }
  }

  /** Waits until a GameScreen is in play (state 1) with a map loaded. */
  public static GameScreen inPlay()
  {
    waitUntil("play", new Check() { public boolean ok() {
      return panel() instanceof GameScreen && ((GameScreen) panel()).state == 1 && ((GameScreen) panel()).tileMap.loaded; } });
    return (GameScreen) panel();
  }
}
