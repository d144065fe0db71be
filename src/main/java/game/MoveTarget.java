package game;

/** A bag slot: a count of one item of one item type. */
public final class MoveTarget {

	/**
	 * count is how many of item the slot holds.
	 */
	public int count;
	public int type;
	public ItemData item;
}
