/*
 * Plays action 6 through once, then returns the owner to action 0 unless the owner's current skill
 * makes it stay.
 */
package game;

public final class IdleBehavior extends ActorBehavior{
    public IdleBehavior(MapObject owner) {
        super(owner);
        this.controllable =true;
        this.actionId = 6;
    }

    public final void run() {
    }

    public final void update() {
        if(!isAtLastFrame()){
            this.owner.stepAnimation();
        }else{
            // Returning here holds the owner on its last frame. It holds always for a skill with
            // limitType 0, and for limitType 1 only when the owner's kind is 4 or 5.
            if(this.owner.currentSkill!=null&&this.owner.currentSkill.limitType==0) return;
            if(this.owner.currentSkill!=null&& this.owner.currentSkill.limitType==1&&(this.owner.kind==4||this.owner.kind==5)) return;
            this.setState(0);
        }
    }



    private final void setState(int nextState) {
        this.owner.actionState = nextState;
        this.owner.getAction(this.owner.actionState).reset();
        this.owner.getAction(this.owner.actionState).previousAction = this.actionId;
        this.owner.applyFrame();
    }
}
