/*
 * Runs a monster's chase action. Each run measures the player against a squared range and stops at
 * contact. Otherwise it turns toward the player or casts a skill through faceAndCast, and if
 * neither happens it steps forward. Results go back to the caller through nextAction and
 * nextDirection, and PatrolBehavior2 reuses faceAndCast.
 */
package game;

import java.util.Vector;

// 怪物追击（状态1）：走向玩家，技能冷却好就放技能
public final class AttackBehavior2 extends ActorBehavior{
    /**
     * Compared with GuiUtil.distanceSquared, so it must hold the squared distance: a reach of 80
     * pixels is a range of 6400.
     */
    public int range; // 追击范围（距离的平方）

    public AttackBehavior2(MapObject owner) {
        super(owner);
        this.loops = true;
        this.acceptsQueued = true;
        this.canTurn = true;
        this.pushable = false;
        this.controllable =true;
    }

    @Override
    public final void run() {
        PetScreen player = GameScreen.player;
        int px = player.getX();
        int py = player.getY();
        // A player in action state 4, or out of range, sends the monster back to action 0.
        if(player.actionState == 4 || GuiUtil.distanceSquared(this.owner.getX(), this.owner.getY(), px, py) > this.range){
            this.nextAction = 0;
            return;
        }
        // Once the hit boxes touch, chasing stops and action 0 takes over the close-range
        // decision.
        if(this.owner.checkHitBox(this.owner, player)){
            this.nextAction = 0;
            return;
        }
        if(faceAndCast(this, px, py)){
            return;
        }
        this.owner.moveForward(this.owner.speed);
        // A blocked step is undone by putting the owner back at lastX/lastY, and action 13 is
        // chosen instead.
        if(this.owner.checkBlocked() > 0 || this.owner.isBlockedByOthers()){
            this.owner.setX(this.owner.lastX);
            this.owner.setY(this.owner.lastY);
            this.nextAction = 13;
        }
    }

    // 转向玩家, 或施放冷却完毕的怪物技能: 做了其一返回true
    public static final boolean faceAndCast(ActorBehavior behavior, int px, int py) {
        // The owner must be a Stage, because the skill list and direction helpers come from there.
        Stage monster = (Stage) behavior.owner;
        int nextDirection = monster.getDirectionToward(px, py);
        // Turning comes first and returns at once, so a skill is only cast on a later run when the
        // monster already faces the player.
        if(monster.direction != nextDirection){
            behavior.nextDirection = nextDirection;
            return true;
        }
        Vector skills = monster.skills;
        // A monster with no skill list, or with a skill still in progress, casts nothing.
        if(skills == null || monster.currentSkill != null){
            return false;
        }
        long now = System.currentTimeMillis();
        // The first skill in list order whose cooldown has passed is used. For example,
        // lastCastTime 1000 with coolTime 3000 becomes castable from time 4000.
        for(int index = 0; index < skills.size(); ++index) {
            SkillData skill = (SkillData) skills.elementAt(index);
            if(now - skill.lastCastTime >= skill.coolTime){
                monster.useSkill(skill);
                return true;
            }
        }
        return false;
    }
}
