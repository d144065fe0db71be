/*
 * A standing action whose run does nothing. It only sets the ActorBehavior flags: looping,
 * queue-accepting, turnable, controllable and not pushable.
 */
package game;

// 站立（玩家状态0/骑宠站立11，NPC状态0）
public final class IdleBehavior2 extends ActorBehavior{
    public IdleBehavior2(MapObject owner) {
        super(owner);
        this.actionId = 0;
        this.loops = true;
        this.acceptsQueued = true;
        this.canTurn = true;
        this.pushable = false;
        this.controllable =true;
    }

    /**
     * Nothing happens here, so the actor stays put until another action replaces this one.
     */
    @Override
    public final void run() {
    }
}
