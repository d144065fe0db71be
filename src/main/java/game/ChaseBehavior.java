package game;

public final class ChaseBehavior extends ActorBehavior{
    public ChaseBehavior(MapObject owner) {
        super(owner);
        this.speed = 13;
        this.finished = true;
        this.hasTarget = true;
        this.ready = true;
        this.enabled = false;
        this.autoTurn =true;
    }

    @Override
    public final void run() {

        PetScreen player = GameScreen.player;
        if(this.owner.checkHitBox(this.owner, player)){
            this.actionB = 0;
            return;
        }
        int oldDirection = this.owner.direction;
        this.owner.moveForward(this.owner.speed);

        if(this.owner.checkBlocked() > 0 || this.owner.isBlockedByOthers()){
            this.owner.setX(this.owner.lastX);
            this.owner.setY(this.owner.lastY);
            // turn back the way it came
            if (oldDirection == 2) {
                this.dir = 3;
            } else if (oldDirection == 3) {
                this.dir = 2;
            } else if (oldDirection == 1) {
                this.dir = 0;
            } else if (oldDirection == 0) {
                this.dir = 1;
            }
            if(GuiUtil.randomChance(50)){
                this.actionB = 1;
            }
            return;
        }
        if(GuiUtil.randomChance(15)){
            this.actionB = 1;
        }
    }
}
