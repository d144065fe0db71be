/*
 * A rectangle held in short fields, so each value must fit within -32768..32767.
 */
package game;

public final class Rect {

	public short x;
	public short y;
	public short width;
	public short height;
}
