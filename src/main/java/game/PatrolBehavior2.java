/*
 * Standing behaviour for a boss. It melees through ChaseBehavior2.fight, turns or casts through
 * AttackBehavior2.faceAndCast, and otherwise hands the player's position to the owner's action 16
 * and switches to it.
 */
package game;

// 首领站立（状态0）：与ChaseBehavior2一样战斗，靠近玩家用状态16的PathMover
public final class PatrolBehavior2 extends ActorBehavior{
    public byte[][][] nearRoutes;
    public byte[][][] farRoutes;
    public byte[][][] midRoutes;
    public byte[][] selfOffsets;
    public byte[][] allyOffsets;
    public byte[][] enemyOffsets;

    public PatrolBehavior2(MapObject owner) {
        super(owner);
        this.actionId = 0;
        this.loops = true;
        this.acceptsQueued = true;
        this.canTurn = true;
        this.pushable = false;
        this.controllable =true;
    }

    @Override
    public final void run() {
        if(ChaseBehavior2.fight(this)){
            return;
        }
        PetScreen player = GameScreen.player;
        if(AttackBehavior2.faceAndCast(this, player.getX(), player.getY())){
            return;
        }
        // The owner's action 16 must be a PathMover. Its target is refreshed to the player's
        // current position on every run, before the switch.
        PathMover mover = (PathMover) this.owner.getAction(16);
        mover.targetX = player.getX();
        mover.targetY = player.getY();
        this.nextAction = 16;
    }
}
