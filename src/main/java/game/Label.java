/*
 * Holds a text string, set by the one-argument constructor and left null by the default one.
 */
package game;

import java.util.Vector;

public final class Label
{
  public String text;

  public Label()
  {
    new Vector();
  }

  public Label(String text)
  {
    new Vector();
    this.text = text;
  }
}
