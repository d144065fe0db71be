/*
 * Carries the owner forward by stepDistance each step as a skill move. On hit frames it deals the
 * skill's damage to each hostile object it strikes, and to the player when the owner is someone
 * else. Blocking by the map, by another event object or by the player undoes that step's move. The
 * damage checks run before the position is restored, so a blocked step can still hit. Action 0 is
 * queued once the owner is no longer engaged or the last frame is reached.
 */
package game;

import java.util.Vector;

public final class CollideBehavior extends ActorBehavior{
    /**
     * Set from outside before this action runs and passed on to takeSkillDamage; stepDistance is
     * supplied the same way.
     */
    public SkillData skill;
    public int stepDistance;

    public CollideBehavior(MapObject owner) {
        super(owner);
        this.controllable = true;
        this.actionId = 14;
    }

    public final void run() {
        if(this.owner.animator.isFlipX()){
            GameScreen.instance.showEffect(8);
        }
        if(this.owner.animator.isFlipY()){
            GameScreen.instance.showEffect(5);
        }
        this.owner.moveForward(this.stepDistance);
        boolean blocked = false;
        if(this.owner.checkBlocked()>0)
            blocked = true;


        Vector objects = GameScreen.instance.tileMap.getEventObjects();

        for(int index = 0; index < objects.size(); ++index) {
            MapObject object;
            if( (object = (MapObject)objects.elementAt(index)) != this.owner){
                if(this.owner.isOverlapping(object)){
                    blocked = true;
                }
                if(this.owner.animator.isHitFrame()){
                    if (this.owner.isHostileTo(object) && this.owner.checkHit(this.owner, object)) {
                        object.takeSkillDamage(this.owner,this.skill);
                    }
                }

            }
        }
        // The player is tested here on its own, and skipped when it is the owner.
        if (this.owner != GameScreen.player){
            if(this.owner.isOverlapping(GameScreen.player)){
                blocked = true;
            }
            if(this.owner.animator.isHitFrame()){
                if (this.owner.isHostileTo(GameScreen.player)&&this.owner.checkHit(this.owner, GameScreen.player)) {
                    GameScreen.player.takeSkillDamage(this.owner,this.skill);
                }
            }

        }
        if (blocked){
            this.owner.setX(this.owner.lastX);
            this.owner.setY(this.owner.lastY);
        }
        if(!this.owner.engaged || this.isAtLastFrame()){
            this.nextAction = 0;
        }
    }
}
