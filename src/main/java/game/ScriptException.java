package game;

// 脚本错误, 消息以 "line N: " 开头
public final class ScriptException extends Exception
{
  /**
   * Built by ScriptRunner2.error, which adds the "line N: " prefix.
   */
  public ScriptException(String message)
  {
    super(message);
  }
}
