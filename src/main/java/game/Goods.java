/*
 * Holds an item name and a count, where the count starts at 1.
 */
package game;

public final class Goods {
   public String name = "";
   public int count = 1;
}
