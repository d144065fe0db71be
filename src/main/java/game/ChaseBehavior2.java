package game;

// 怪物站立（状态0）：够得着就攻击，看见玩家就追，否则闲逛
public final class ChaseBehavior2 extends ActorBehavior{
    public int range; // 追击范围（距离的平方）

    public ChaseBehavior2(MapObject owner) {
        super(owner);
        this.speed = 0;
        this.finished = true;
        this.hasTarget = true;
        this.ready = true;
        this.enabled = false;
        this.autoTurn =true;
    }

    @Override
    public final void run() {
        PetScreen player = GameScreen.hero;
        if(player.actionState == 4){
            return;
        }
        if(this.owner.checkHitBox(this.owner, player)){
            long now = System.currentTimeMillis();
            if(now - this.owner.lastTick >= this.owner.maxDelay){ // 伤害间隔
                this.owner.lastTick = now;
                this.actionB = 5;
            }
            return;
        }
        if(GuiUtil.distanceSquared(this.owner.getX(), this.owner.getY(), player.getX(), player.getY()) <= this.range){
            this.actionB = 1;
            return;
        }
        if(GuiUtil.randomChance(15)){
            this.actionB = 13;
        }
    }
}
