/*
 * Tree or list node holding a value and its type tag, linked to its siblings through next and prev
 * and to a first child through child.
 */
package game;

public final class TypedValue
{
  public static int TYPE_EMPTY = 0;
  public static int TYPE_VALUE = 1;
  
  public Object value;
  public int    type;

  public TypedValue next;
  public TypedValue prev;
  public TypedValue child;

  public final String toString()
  {
    return new String("Type=" + type + " Value=" + value);
  }
}
