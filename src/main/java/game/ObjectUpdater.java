package game;

import java.util.Vector;

public final class ObjectUpdater
        extends ActorBehavior {
    public int pendingAction;

    public ObjectUpdater(MapObject owner) {
        super(owner);
        this.speed = 5;
        this.autoTurn = true;
    }

    @Override
    public final void run() {
        if (owner.animator.isFlipX()) {
            GameScreen.instance.showEffect(8);
        }
        if (owner.animator.isFlipY()) {
            GameScreen.instance.showEffect(5);
        }
        owner.moveForward(pendingAction);
        boolean bl = false;
        if (owner.checkBlocked() > 0) {
            bl = true;
        }
        Vector vector = GameScreen.instance.tileMap.getEventObjects();
        for (int i = 0; !bl && i < vector.size(); ++i) {
            MapObject mapObject = (MapObject) vector.elementAt(i);
            if (owner.isOverlapping((Actor) mapObject)) {
                bl = true;
                break;
            }
            if (!owner.animator.isHitFrame() || mapObject == null) continue;
            if (mapObject.kind != 5 && mapObject.kind != 4) continue;
            if (!owner.checkHit(owner, mapObject)) continue;
            mapObject.takeDamage(owner);
        }
        // blocked: step back to the previous position
        if (bl) {
            owner.setX(owner.lastX);
            owner.setY(owner.lastY);
        }
        if (isAtLastFrame()) {
            actionB = 0;
        }
    }

}
