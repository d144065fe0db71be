/*
 * Walks the owner forward each step until its hit box touches the player, then queues action 0.
 * Only other objects, tested by isBlockedByOthers, stop it; checkBlocked is not called, so map
 * blocking does not turn it. A blocked move is undone and the reverse direction queued, with
 * random rolls that may queue action 1.
 */
package game;

public final class PatrolBehavior extends ActorBehavior{
    public PatrolBehavior(MapObject owner) {
        super(owner);
        this.actionId = 13;
        this.loops = true;
        this.acceptsQueued = true;
        this.canTurn = true;
        this.pushable = false;
        this.controllable =true;
    }

    @Override
    public final void run() {
        PetScreen player = GameScreen.player;
        if(this.owner.checkHitBox(this.owner, player)){
            this.nextAction = 0;
            return;
        }
        int oldDirection = this.owner.direction;
        this.owner.moveForward(this.owner.speed);
        if(this.owner.isBlockedByOthers()){
            this.owner.setX(this.owner.lastX);
            this.owner.setY(this.owner.lastY);
            // turn back the way it came
            if (oldDirection == 2) {
                this.nextDirection = 3;
            } else if (oldDirection == 3) {
                this.nextDirection = 2;
            } else if (oldDirection == 1) {
                this.nextDirection = 0;
            } else if (oldDirection == 0) {
                this.nextDirection = 1;
            }
            if(GuiUtil.randomChance(50)){
                this.nextAction = 1;
            }
            return;
        }
        if(GuiUtil.randomChance(15)){
            this.nextAction = 1;
        }
    }
}
