/*
 * Bit-flag set with empty hooks for subclasses. hasFlags is true only when every bit of the
 * argument is set, for example flags 0b0110 passes 0b0100 but not 0b0101.
 */
package game;

public class FlagSet
{
  public int flags = 0;

  public void reset()
  {
  }

  public void handleMessage(ParamMap msg)
  {
  }

  public final void addFlags(int flag)
  {
    flags |= flag;
  }

  public final void removeFlags(int flag)
  {
    flags &= ~flag;
  }

  public final boolean hasFlags(int flag)
  {
    if ((flags & flag) == flag)
    {
      return true;
    }

    return false;
  }

  public void setAttribute(String name, String value)
  {
  }
}
