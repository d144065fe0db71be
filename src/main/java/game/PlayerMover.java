package game;

//角色移动
public final class PlayerMover extends ActorBehavior
{
	public int speed2;
	public int idleDirection;

	public PlayerMover(MapObject owner)
	{
		super(owner);
		super.finished = true;
		super.hasTarget = true;
		super.ready = true;
		super.enabled = false;
		super.autoTurn = true;
		super.speed = 1;
	}

	public final void run()
	{
		PetScreen player = (PetScreen) super.owner;
		if (super.owner.direction == 2 && player.hasFlag(8))
		{
			super.owner.moveBy(-speed2, 0);
		}
		else if (super.owner.direction == 3 && player.hasFlag(16))
		{
			super.owner.moveBy(speed2, 0);
		}
		else if (super.owner.direction == 1 && player.hasFlag(4))
		{
			super.owner.moveBy(0, speed2);
		}
		else
		{
			if (super.owner.direction != 0 || !player.hasFlag(2))
			{
				if (player.stateBits > 0)
				{
					if (player.stateBits == 8)
					{
						super.dir = 2;
					}
					else if (player.stateBits == 16)
					{
						super.dir = 3;
					}
					else if (player.stateBits == 2)
					{
						super.dir = 0;
					}
					else if (player.stateBits == 4)
					{
						super.dir = 1;
					}
				}
				else
				{
					super.actionB = idleDirection;
				}
				return;
			}
			super.owner.moveBy(0, -speed2);
		}
		if (super.owner.checkBlocked() > 0 || super.owner.isBlockedByOthers())
		{
			super.owner.setX(super.owner.lastX);
			super.owner.setY(super.owner.lastY);
		}
	}
}
