package game;

// 站立（玩家状态0/骑宠站立11，NPC状态0）
public final class IdleBehavior2 extends ActorBehavior{
    public IdleBehavior2(MapObject owner) {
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
    }
}
