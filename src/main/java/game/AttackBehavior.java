/*
 * Runs the player's melee combo. On hit frames it damages each map object of kind 4 or 5 that the
 * owner's attack reaches, then tells the player whether anything was hit. update replaces the base
 * version, so it ignores queued actions and pushes. It either chains into the next combo step
 * stored on the player or returns to action 0.
 */
package game;

import java.util.Vector;

public final class AttackBehavior extends ActorBehavior{
    /**
     * One row per combo step and one frame id per direction index 0–3; comboStep picks the row and
     * owner.direction the column.
     */
    public final short[][] attackFrames = new short[][]{{71, 72, 73, 74},{81, 82, 83, 84},{91, 92, 93, 94}};

    public AttackBehavior(MapObject owner) {
        super(owner);
        this.pushable = false;
        this.controllable =true;
        this.actionId = 7;
    }

    @Override
    public final void run() {
        if(this.owner.animator.isFlipX()){
            GameScreen.instance.showEffect(8);
        }
        if(this.owner.animator.isFlipY()){
            GameScreen.instance.showEffect(5);
        }
        if(!this.owner.animator.isHitFrame()) return;//如果有条件状态没有触发攻击就不进行攻击了。

        // The cast requires the owner to be a PetScreen; any other owner throws ClassCastException
        // here and in update.
        PetScreen player = (PetScreen)this.owner;

        Vector objects = GameScreen.instance.tileMap.getEventObjects();
        boolean hit = false;

        for(int index = 0; index < objects.size(); ++index) {
            MapObject object;
            if((object = (MapObject)objects.elementAt(index)) != null) {
                if (object.kind == 5 || object.kind == 4) {
                    if (this.owner.checkHit(this.owner, object)) {
                        object.takeDamage(this.owner);
                        hit = true;
                    }
                }
            }
        }

        // A swing that connects with nothing calls clearHitCount. Any hit calls onHit once,
        // however many targets took damage.
        if(!hit) {
            player.clearHitCount();
        }else{
            player.onHit();
        }
    }

    public final void update() {
        if(!isAtLastFrame()){
            this.owner.stepAnimation();
        }else{
            PetScreen player = (PetScreen)this.owner;
            // nextComboStep of -1 means no follow-up. For example, comboStep 1 with direction 2
            // selects frame 83, and reset clears queued state so the new step starts fresh.
            if(player.nextComboStep>=0) {
                player.comboStep = player.nextComboStep;
                this.frameData = this.attackFrames[player.comboStep];
                player.nextComboStep =-1;
                this.owner.animator.selectFrame(this.frameData[this.owner.direction]);
                this.reset();
            }else{
                this.setState(0);
            }
        }
    }



    private final void setState(int nextState) {
        this.owner.actionState = nextState;
        this.owner.getAction(this.owner.actionState).reset();
        this.owner.getAction(this.owner.actionState).previousAction = this.actionId;
        this.owner.applyFrame();
    }
}
