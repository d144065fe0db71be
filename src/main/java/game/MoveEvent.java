/*
 * Short-lived effect actor started for a skill; it checks for hits on its own hit frames and
 * credits damage to the caster. A caster other than the player can only hurt the player. The
 * player's effects hit map objects of kind 4 or 5. onFinish removes the effect and clears the
 * caster's skill once the last frame is reached or the caster stops being engaged.
 */
package game;

import java.util.Vector;

public final class MoveEvent extends Actor {
    public SkillData skill;
    public MapObject caster;

    /**
     * init runs first, so earlier state is cleared before the caster and skill are stored.
     */
    public final void start(MapObject source, SkillData skill){
        super.init();
        this.caster = source;
        this.skill = skill;
    }

    public final void onShow(){
        if(this.animator.isFlipX()){
            GameScreen.instance.showEffect(8);
        }
        if(this.animator.isFlipY()){
            GameScreen.instance.showEffect(5);
        }
        if(!this.animator.isHitFrame()) return;//如果有条件状态没有触发攻击就不进行攻击了。

        /** 发起者不是玩家时只判定玩家，否则判定地图上的敌人 **/
        if(!this.caster.isPlayer()){
            if(checkHit(this,GameScreen.player)){
                GameScreen.player.takeSkillDamage(caster,skill);
            }
        }else{
            Vector objects = GameScreen.instance.tileMap.getEventObjects();
            for(int index = 0; index < objects.size(); ++index) {
                MapObject object;
                if((object = (MapObject)objects.elementAt(index)) != null) {
                    if (object.kind == 5 || object.kind == 4) {
                        if(checkHit(this,object)){
                            object.takeSkillDamage(caster,skill);
                        }
                    }
                }
            }
        }
    }

    public final void refresh() {
        this.caster = null;
        this.skill = null;
        super.refresh();
    }

    public final void onFinish() {
        // The negated test finishes on either the last frame or a disengaged caster; otherwise the
        // animation advances. caster must be non-null here, so start must have run and refresh
        // must not have.
        if(!(getCurrentFrame() != getFrameCount() - 1 && this.caster.engaged)){
            this.caster.clearSkill();
            this.removed = true;
        }else {
            this.stepAnimation();
        }
    }
}
