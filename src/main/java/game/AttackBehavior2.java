package game;

import java.util.Vector;

// 怪物追击（状态1）：走向玩家，技能冷却好就放技能
public final class AttackBehavior2 extends ActorBehavior{
    public int range; // 追击范围（距离的平方）

    public AttackBehavior2(MapObject owner) {
        super(owner);
        this.finished = true;
        this.hasTarget = true;
        this.ready = true;
        this.enabled = false;
        this.autoTurn =true;
    }

    @Override
    public final void run() {
        PetScreen player = GameScreen.hero;
        int px = player.getX();
        int py = player.getY();
        if(player.actionState == 4 || GuiUtil.distanceSquared(this.owner.getX(), this.owner.getY(), px, py) > this.range){
            this.actionB = 0;
            return;
        }
        if(this.owner.checkHitBox(this.owner, player)){
            this.actionB = 0;
            return;
        }
        int nextDirection = this.owner.getDirectionToward(px, py);
        if(this.owner.direction != nextDirection){
            this.dir = nextDirection;
            return;
        }
        SkillData skill = readySkill((Stage) this.owner);
        if(skill != null){
            this.owner.useSkill(skill);
            return;
        }
        this.owner.moveForward(this.owner.speed);
        if(this.owner.checkBlocked() > 0 || this.owner.isBlockedByOthers()){
            this.owner.setX(this.owner.lastX);
            this.owner.setY(this.owner.lastY);
            this.actionB = 13;
        }
    }

    // 冷却完毕的怪物技能
    public static final SkillData readySkill(Stage monster) {
        Vector rows = monster.rows;
        if(rows == null || monster.currentSkill != null){
            return null;
        }
        long now = System.currentTimeMillis();
        for(int index = 0; index < rows.size(); ++index) {
            SkillData skill = (SkillData) rows.elementAt(index);
            if(now - skill.reservedLong >= skill.coolTime){
                return skill;
            }
        }
        return null;
    }
}
