package game;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The script language the story, NPCs and tasks are written in, and the message bus their waits and tasks rest on. */
public class ScriptRulesTest extends GameDriver
{
  @BeforeClass
  public static void midp()
  {
    // Boots the MIDlet once for every test in this class; no test here starts a game.
    boot();
  }

  /**
   * Builds the two-argument list callFunction takes; a null element stays in the list as an
   * argument.
   */
  static Vector args(Object a, Object b)
  {
    Vector v = new Vector();
    v.addElement(a);
    v.addElement(b);
    return v;
  }

  /** test resource rules_ok: diff(a, b) is a - b + base when a > b, else intToStr(b - a) + base (a string). */
  @Test
  public void aFunctionTakesArgumentsBranchesCallsABuiltInAndReturnsAValue() throws ScriptException
  {
    ScriptRunner script = ScriptRunner.loadScript("rules_ok");
    script.start();
    // 7 > 3, so the result is 7 - 3 + base = 14, which puts base in rules_ok at 10.
    assertEquals(new Integer(14), script.callFunction("diff", args(new Integer(7), new Integer(3))));
    // the built-in intToStr gives "2", so + joins strings; a String argument that holds a number compares as one
    assertEquals("210", script.callFunction("DIFF", args("3", new Integer(5))));
    // A function the script does not define gives null, not an exception.
    assertNull(script.callFunction("undefined", new Vector()));
  }

  @Test
  public void aMalformedScriptThrowsWithItsLine()
  {
    ScriptRunner script = ScriptRunner.loadScript("rules_bad");
    // loadScript above did not throw, so rules_bad fails only when the broken function runs.
    try
    {
      script.callFunction("broken", args(new Integer(1), null));
      fail("no ScriptException");
    }
    catch (ScriptException e)
    {
      assertTrue(e.getMessage(), e.getMessage().startsWith("line 3: "));
    }
    try
    {
      script.callFunction("open", args("0", null));
      fail("no ScriptException");
    }
    catch (ScriptException e)
    {
      assertTrue(e.getMessage(), e.getMessage().startsWith("line 6: "));
    }
  }

  @Test
  public void aMessageReachesAHandlerOnlyForTheTypesItRegistered()
  {
    final Vector got = new Vector();
    FlagSet handler = new FlagSet()
    {
      public void handleMessage(ParamMap msg)
      {
        got.addElement(msg.type + ":" + msg.getParam("src"));
      }
    };
    handler.addFlags(4096);
    handler.addFlags(32768);
    MessageBus.register(handler);
    int[] types = { 4096, 2, 8192, 32768 };
    for (int i = 0; i < types.length; i++)
    {
      ParamMap msg = new ParamMap();
      msg.type = types[i];
      msg.setParam("src", "" + i);
      MessageBus.post(msg);
    }
    // Types 2 and 8192 were never registered, so only messages 0 and 3 arrive, in posting order;
    // post delivers before it returns, so the list can be checked at once.
    assertEquals("[4096:0, 32768:3]", got.toString());
  }

  @Test
  public void aTaskVariableReadsBackWhatWasSet()
  {
    TaskData task = new TaskData();
    task.setProperty("taskMemo", "消灭妖怪(1/3)");
    task.setProperty("taskMemoId", "7");
    assertEquals("消灭妖怪(1/3)", task.getProperty("taskMemo"));
    assertEquals("7", task.getProperty("taskMemoId"));
  }
}
