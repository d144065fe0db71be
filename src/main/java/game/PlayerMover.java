/*
 * Moves the owning player each tick while the held key matches the facing direction; otherwise it
 * queues a turn or the idle action, and it undoes any move that ends blocked.
 */
package game;

//角色移动
public final class PlayerMover extends ActorBehavior
{
	public int moveSpeed;
	public int idleAction;

	public PlayerMover(MapObject owner)
	{
		super(owner);
		super.loops = true;
		super.acceptsQueued = true;
		super.canTurn = true;
		super.pushable = false;
		super.controllable = true;
		super.actionId = 1;
	}

	public final void run()
	{
		PetScreen player = (PetScreen) super.owner;
		// Direction 2 pairs with key bit 8, 3 with 16, 1 with 4 and 0 with 2; a positive dy moves
		// down the screen.
		if (super.owner.direction == 2 && player.isKeyHeld(8))
		{
			super.owner.moveBy(-moveSpeed, 0);
		}
		else if (super.owner.direction == 3 && player.isKeyHeld(16))
		{
			super.owner.moveBy(moveSpeed, 0);
		}
		else if (super.owner.direction == 1 && player.isKeyHeld(4))
		{
			super.owner.moveBy(0, moveSpeed);
		}
		else
		{
			if (super.owner.direction != 0 || !player.isKeyHeld(2))
			{
				// Because these are exact comparisons, a turn is queued only when one of those
				// bits is held alone; returning here skips the block check because nothing moved.
				if (player.heldKeyBits > 0)
				{
					if (player.heldKeyBits == 8)
					{
						super.nextDirection = 2;
					}
					else if (player.heldKeyBits == 16)
					{
						super.nextDirection = 3;
					}
					else if (player.heldKeyBits == 2)
					{
						super.nextDirection = 0;
					}
					else if (player.heldKeyBits == 4)
					{
						super.nextDirection = 1;
					}
				}
				else
				{
					super.nextAction = idleAction;
				}
				return;
			}
			super.owner.moveBy(0, -moveSpeed);
		}
		// A blocked move is undone by restoring lastX and lastY.
		if (super.owner.checkBlocked() > 0 || super.owner.isBlockedByOthers())
		{
			super.owner.setX(super.owner.lastX);
			super.owner.setY(super.owner.lastY);
		}
	}
}
