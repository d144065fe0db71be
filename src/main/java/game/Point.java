/*
 * A mutable pair of int coordinates with no behavior.
 */
package game;

public final class Point {

	public int x;
	public int y;
}
