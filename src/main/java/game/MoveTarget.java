package game;

/** A bag slot: tileX = count, tileY = item type, route = the item. */
public final class MoveTarget {

	public int tileX;
	public int tileY;
	public ItemData route;
}
