/*
 * Global static state with no logic: a single level-up flag shared across the game.
 */
package game;

public final class GameFlags
{
  public static boolean levelUpFlag;
}
