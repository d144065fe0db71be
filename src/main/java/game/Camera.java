package game;

/**
 * The view onto the map: x, y is the world position of the screen's top-left corner.
 * Follows its target; scripts pan it, and a finished pan posts message 64.
 */
public final class Camera {

	public int x;
	public int y;
	/** true when the map is not wider (taller) than the screen: TileMap then draws it whole. */
	public boolean fitWidth;
	public boolean fitHeight;

	private TileMap map;
	private UiWidget target;
	private boolean moving;
	private int destX;
	private int destY;
	private int speed;

	public final void setMap(TileMap map) {
		this.map = map;
		// Uses the static TileMap sizes, so the map must be loaded before setMap.
		this.fitWidth = TileMap.mapCols * TileMap.tileWidth <= PanelBase.screenWidth;
		this.fitHeight = TileMap.mapRows * TileMap.tileHeight <= PanelBase.screenHeight;
	}

	public final void setTarget(UiWidget target) {
		this.target = target;
	}

	public final void update() {
		// While panning the target is not followed; following resumes the frame after the pan
		// ends.
		if (this.moving) {
			this.x = step(this.x, this.destX);
			this.y = step(this.y, this.destY);
			if (this.x == this.destX && this.y == this.destY) {
				this.moving = false;
				// Posted once, on the frame the pan reaches its destination.
				MessageBus.postEvent(64);
			}
			return;
		}
		if (this.target != null) {
			this.x = clamp(this.target.getX() - PanelBase.screenWidth / 2, TileMap.mapCols * TileMap.tileWidth, PanelBase.screenWidth);
			this.y = clamp(this.target.getY() - PanelBase.screenHeight / 2, TileMap.mapRows * TileMap.tileHeight, PanelBase.screenHeight);
		}
	}

	/** Pans to the top-left corner x, y by speed pixels a frame (speed <= 0: at once). */
	public final void moveCamera(int x, int y, int speed) {
		this.destX = clamp(x, TileMap.mapCols * TileMap.tileWidth, PanelBase.screenWidth);
		this.destY = clamp(y, TileMap.mapRows * TileMap.tileHeight, PanelBase.screenHeight);
		this.speed = speed;
		this.moving = true;
	}

	/** Pans to x, y, then follows the map object id. */
	public final void followActor(int id, int x, int y, int speed) {
		if (this.map != null) {
			// With no map the old target is kept.
			this.target = this.map.findObjectById(id);
		}
		moveCamera(x, y, speed);
	}

	public final void reset() {
		this.target = null;
		this.moving = false;
	}

	private final int step(int from, int to) {
		// The last step snaps to the destination, so a pan never overshoots.
		if (this.speed <= 0 || Math.abs(to - from) <= this.speed) {
			return to;
		}
		return from < to ? from + this.speed : from - this.speed;
	}

	private final int clamp(int value, int mapSize, int screenSize) {
		// Example: a 320-pixel map on a 240-pixel screen allows 0..80, so 100 gives 80 and -10
		// gives 0. A map smaller than the screen always gives 0.
		if (value > mapSize - screenSize) {
			value = mapSize - screenSize;
		}
		if (value < 0) {
			value = 0;
		}
		return value;
	}
}
