/*
 * Runs one step of a forward-moving action (actionId 5) for its owner: it moves the owner by
 * stepDistance and damages kind 4 or 5 event objects on hit frames. It undoes the move when
 * blocked, and sets nextAction to 0 at the last animation frame.
 */
package game;

import java.util.Vector;

public final class ObjectUpdater
        extends ActorBehavior {
    public int stepDistance;

    public ObjectUpdater(MapObject owner) {
        super(owner);
        this.actionId = 5;
        this.controllable = true;
    }

    @Override
    public final void run() {
        if (owner.animator.isFlipX()) {
            GameScreen.instance.showEffect(8);
        }
        if (owner.animator.isFlipY()) {
            GameScreen.instance.showEffect(5);
        }
        owner.moveForward(stepDistance);
        boolean blocked = false;
        if (owner.checkBlocked() > 0) {
            blocked = true;
        }
        Vector objects = GameScreen.instance.tileMap.getEventObjects();
        // When checkBlocked already reported a block, no object is examined. Otherwise the loop
        // stops at the first overlapping object, but objects checked before it may already have
        // taken damage, and that damage stands even though the move is undone.
        for (int i = 0; !blocked && i < objects.size(); ++i) {
            MapObject object = (MapObject) objects.elementAt(i);
            if (owner.isOverlapping(object)) {
                blocked = true;
                break;
            }
            if (!owner.animator.isHitFrame() || object == null) continue;
            if (object.kind != 5 && object.kind != 4) continue;
            if (!owner.checkHit(owner, object)) continue;
            object.takeDamage(owner);
        }
        // blocked: step back to the previous position
        if (blocked) {
            owner.setX(owner.lastX);
            owner.setY(owner.lastY);
        }
        if (isAtLastFrame()) {
            nextAction = 0;
        }
    }

}
