/*
 * Keeps the objects of one layer and, when the view has moved, rebuilds sortedSprites with those
 * that touch TileMap.viewport, ordered by ascending Y. update picks UiWidget handling for layers
 * 1, 2, 4 and 5, and MapObject handling for layer 3. Both paths drop objects marked removed and
 * call onShow on active ones in sorted order, except that layer 1 only culls.
 */
package game;

import java.util.Vector;

public final class SpriteManager {

	public int layerId = 1;
	public Vector sprites = new Vector();
	public Vector sortedSprites = new Vector();

	public final void update(boolean viewMoved) {
		switch (this.layerId) {
			case 1:
			case 2:
			case 4:
			case 5:
				updateSprites(viewMoved);
				return;
			case 3:
				updateActors(viewMoved);
				return;
			default:
				return;
		}
	}

	public final void updateSprites(boolean viewMoved) {
		if (viewMoved) {
			this.sortedSprites.removeAllElements();
			for (int i = 0; i < this.sprites.size(); i++) {
				UiWidget sprite;
				if ((sprite = (UiWidget) this.sprites.elementAt(i)).removed) {
					this.sprites.removeElement(sprite);
					sprite.refresh();
					// Stepping back keeps the index on the element that shifted into this slot
					// after the removal.
					i--;
				} else if (GuiUtil.boxesOverlap(sprite.getAbsolutePadding(), TileMap.viewport) || GuiUtil.rectOverlapsBox(sprite.getX() - (sprite.getWidth() / 2), (sprite.getY() - sprite.getHeight()) - sprite.getFootHeight(), sprite.getWidth(), sprite.getHeight(), TileMap.viewport)) {
					insertSorted(sprite);
					sprite.setInView(true);
				} else {
					sprite.setInView(false);
				}
			}
		}
		// Layer 1 stops after culling, so its objects never receive onShow here.
		if (this.layerId == 2 || this.layerId == 4 || this.layerId == 5) {
			for (int i = 0; i < this.sortedSprites.size(); i++) {
				UiWidget sprite;
				if ((sprite = (UiWidget) this.sortedSprites.elementAt(i)).removed) {
					this.sortedSprites.removeElementAt(i);
					this.sprites.removeElement(sprite);
					sprite.refresh();
					i--;
				} else if (sprite.active) {
					sprite.onShow();
				}
			}
		}
	}

	public final void updateActors(boolean viewMoved) {
		if (viewMoved) {
			this.sortedSprites.removeAllElements();
			for (int i = 0; i < this.sprites.size(); i++) {
				try {
					MapObject actor;
					if ((actor = (MapObject) this.sprites.elementAt(i)).removed) {
						this.sprites.removeElement(actor);
						actor.refresh();
						i--;
					} else if (GuiUtil.boxesOverlap(actor.getAbsolutePadding(), TileMap.viewport) || GuiUtil.rectOverlapsBox(actor.getX() - (actor.getWidth() / 2), (actor.getY() - actor.getHeight()) - actor.getFootHeight(), actor.getWidth(), actor.getHeight(), TileMap.viewport)) {
						insertSorted(actor);
						actor.setInView(true);
					} else {
						actor.setInView(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		MapObject actor = null;
		// Unlike updateSprites, this pass runs for layer 3 on every call, and exceptions inside it
		// are dropped silently.
		for (int i = 0; i < this.sortedSprites.size(); i++) {
			try {
				if ((actor = (MapObject) this.sortedSprites.elementAt(i)).removed) {
					this.sortedSprites.removeElementAt(i);
					this.sprites.removeElement(actor);
					actor.refresh();
					i--;
				} else if (actor.active) {
					actor.onShow();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Binary search on getY. With Ys 10, 20, 30, inserting 25 ends with middle 2 at Y 30 and
	 * inserts before it, giving 10, 20, 25, 30; inserting 35 ends at the last slot and is
	 * appended. An equal Y is inserted before the match, and an empty list inserts at 0.
	 */
	public final void insertSorted(UiWidget sprite) {
		int low = 0;
		int high = this.sortedSprites.size() - 1;
		int middle = 0;
		UiWidget middleSprite = null;
		int baseLevel = sprite.getY();
		int middleLevel = 0;
		while (low <= high) {
			middle = (low + high) / 2;
			middleLevel = (middleSprite = (UiWidget) this.sortedSprites.elementAt(middle)).getY();
			if (baseLevel == middleLevel) {
				break;
			} else if (baseLevel > middleLevel) {
				low = middle + 1;
			} else {
				high = middle - 1;
			}
		}
		if (middleSprite == null) {
			this.sortedSprites.insertElementAt(sprite, middle);
			return;
		}
		if (baseLevel <= middleLevel) {
			this.sortedSprites.insertElementAt(sprite, middle);
		} else if (middle == this.sortedSprites.size() - 1) {
			this.sortedSprites.addElement(sprite);
		} else {
			this.sortedSprites.insertElementAt(sprite, middle + 1);
		}
	}
}
