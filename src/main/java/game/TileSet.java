package game;

/** One tileset of a map: its image name and the global index of its first tile. */
public final class TileSet {

	public String name;
	/**
	 * Holds data only. It stays 0 and the name stays null until the map loader assigns them.
	 */
	public int firstTile;
}
