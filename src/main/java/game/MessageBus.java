/*
 * A static message bus. post copies the listener and script lists, sends the message to the
 * listeners whose flags match its type, and then sends it to every subscribed script. All state is
 * static and shared.
 */
package game;

import java.util.Vector;

// 消息总线: 登记的 FlagSet 只收其 flags 中的类型 (handleMessage),
// 等待回复的脚本收到每条消息 (handleReply)。
public final class MessageBus
{
  private static Vector listeners = new Vector();
  private static Vector scripts = new Vector();

  public static final void register(FlagSet listener)
  {
    // Registering the same listener twice has no effect, so it is never called twice for one
    // message.
    if (!listeners.contains(listener))
    {
      listeners.addElement(listener);
    }
  }

  public static final void subscribe(ScriptRunner script)
  {
    if (!scripts.contains(script))
    {
      scripts.addElement(script);
    }
  }

  public static final void unsubscribe(ScriptRunner script)
  {
    scripts.removeElement(script);
  }

  public static final void post(ParamMap msg)
  {
    Object[] list;
    // A snapshot is taken under the lock and delivered outside it. Handlers may then register or
    // unsubscribe during delivery, and those changes apply from the next post.
    synchronized (listeners)
    {
      list = new Object[listeners.size()];
      listeners.copyInto(list);
    }
    // Listeners always see a message before the waiting scripts do.
    for (int i = 0; i < list.length; i++)
    {
      FlagSet listener = (FlagSet) list[i];
      if (listener.hasFlags(msg.type))
      {
        listener.handleMessage(msg);
      }
    }
    synchronized (scripts)
    {
      list = new Object[scripts.size()];
      scripts.copyInto(list);
    }
    for (int i = 0; i < list.length; i++)
    {
      ((ScriptRunner) list[i]).handleReply(msg);
    }
  }

  public static final void postEvent(int type)
  {
    ParamMap msg = new ParamMap();
    msg.type = type;
    post(msg);
  }

  /**
   * Drops every listener and every script.
   */
  public static final void clear()
  {
    listeners.removeAllElements();
    scripts.removeAllElements();
  }
}
