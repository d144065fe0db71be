package game;

//角色移动
public final class PlayerMover extends ActorBehavior
{
	public int speed2;
	public int idleDirection;

	public PlayerMover(MapObject obj)
	{
		super(obj);
		super.finished = true;
		super.hasTarget = true;
		super.ready = true;
		super.enabled = false;
		super.autoTurn = true;
		super.speed = 1;
	}

	public final void run()
	{
		PetScreen Player = (PetScreen) super.owner;
		if (super.owner.direction == 2 && Player.hasFlag(8))
		{
			super.owner.moveBy(-speed2, 0);
		}
		else if (super.owner.direction == 3 && Player.hasFlag(16))
		{
			super.owner.moveBy(speed2, 0);
		}
		else if (super.owner.direction == 1 && Player.hasFlag(4))
		{
			super.owner.moveBy(0, speed2);
		}
		else
		{
			if (super.owner.direction != 0 || !Player.hasFlag(2))
			{
				if (Player.stateBits > 0)
				{
					if (Player.stateBits == 8)
					{
						super.dir = 2;
					}
					else if (Player.stateBits == 16)
					{
						super.dir = 3;
					}
					else if (Player.stateBits == 2)
					{
						super.dir = 0;
					}
					else if (Player.stateBits == 4)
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
