/*
 * Runs a monster's melee action. Flip flags on the animator trigger screen effects 8 and 5, and
 * damage is applied only on the animation's hit frame.
 */
package game;

// 怪物近身攻击（状态5）：怪物伤害玩家的唯一途径
public final class Blocker extends ActorBehavior{
    public Blocker(MapObject owner) {
        super(owner);
        this.pushable = false;
        this.controllable =true;
        this.actionId = 5;
    }

    @Override
    public final void run() {
        if(this.owner.animator.isFlipX()){
            GameScreen.instance.showEffect(8);
        }
        if(this.owner.animator.isFlipY()){
            GameScreen.instance.showEffect(5);
        }
        if(!this.owner.animator.isHitFrame()) return;

        PetScreen player = GameScreen.player;
        // The player is hit only when not in action state 4 and when checkHit reports contact.
        if(player.actionState != 4 && this.owner.checkHit(this.owner, player)){
            player.takeDamage(this.owner);
        }
    }
}
