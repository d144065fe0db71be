/*
 * Chooses a standing monster's next action. fight decides melee first, a player within the squared
 * range starts action 1, and otherwise there is a random chance of action 13. PatrolBehavior2 also
 * uses fight.
 */
package game;

// 怪物站立（状态0）：够得着就攻击，看见玩家就追，否则闲逛
public final class ChaseBehavior2 extends ActorBehavior{
    public int range; // 追击范围（距离的平方）

    public ChaseBehavior2(MapObject owner) {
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
        if(fight(this)){
            return;
        }
        PetScreen player = GameScreen.player;
        if(GuiUtil.distanceSquared(this.owner.getX(), this.owner.getY(), player.getX(), player.getY()) <= this.range){
            this.nextAction = 1;
            return;
        }
        // This draws a 15 chance through GuiUtil.randomChance on each run, so wandering starts
        // only now and then.
        if(GuiUtil.randomChance(15)){
            this.nextAction = 13;
        }
    }

    // 玩家已死，或够得着就按伤害间隔近战（状态5）：返回true
    public static final boolean fight(ActorBehavior behavior) {
        PetScreen player = GameScreen.player;
        if(player.actionState == 4){
            // Returning true makes the caller do nothing further this run.
            return true;
        }
        MapObject owner = behavior.owner;
        if(owner.checkHitBox(owner, player)){
            long now = System.currentTimeMillis();
            // With maxDelay 800 and lastTick 1000, the next melee starts at 1800. Between hits the
            // method still returns true, so the monster stands still instead of chasing.
            if(now - owner.lastTick >= owner.maxDelay){ // 伤害间隔
                owner.lastTick = now;
                behavior.nextAction = 5;
            }
            return true;
        }
        return false;
    }
}
