/*
 * A message: an int type plus string parameters stored in a Hashtable.
 */
package game;

import java.util.Hashtable;

// 消息: 类型 (每种一位, -1 = 无) 与字符串参数。
public final class ParamMap
{
  public int type = -1;
  private Hashtable params = new Hashtable();

  public final void setParam(String key, String value)
  {
    // A null value removes the key, so getParam returns null both for a key never set and for a
    // cleared one.
    if (value == null)
    {
      params.remove(key);
      return;
    }
    params.put(key, value);
  }

  public final String getParam(String key)
  {
    return (String) params.get(key);
  }

  // 只清参数, 不动 type
  public final void clear()
  {
    params.clear();
  }
}
