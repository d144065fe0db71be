/*
 * Receives the chosen Label plus the key code and game action that chose it.
 */
package game;

public interface ItemListener
{
  
  public void onAction(Label item, int keyCode, int gameAction);
}
