/*
 * Moves its owner step by step toward targetX and targetY as an actor behavior: each run either
 * turns the owner, moves it or ends the move. The move ends on reaching the target or on being
 * blocked, and both endings set nextAction to 0 and post a type 2 message carrying the owner's id.
 */
package game;

public final class PathMover extends ActorBehavior {
    public int targetX;
    public int targetY;
    public int arrivalDirection;

    public PathMover(MapObject owner) {
        super(owner);
        controllable = true;
        loops = true;
        actionId = 8;
    }

    public final void run() {
        int toX = targetX;
        int toY = targetY;
        int curX = owner.getX();
        int curY = owner.getY();
        int targetDirection = owner.facingTowards(toX, toY);
        int maxStep = owner.speed;
        // turn towards the target first, move on a later step
        if (owner.direction != targetDirection) {
            nextDirection = targetDirection;
            return;
        }

        if (toX == curX && toY == curY) {
            // Only a positive arrivalDirection is applied, so 0 leaves the facing unchanged.
            if (arrivalDirection > 0) {
                nextDirection = arrivalDirection;
            }

            nextAction = 0;
            postArrived();
            return;
        }

        int moveDistance = owner.clampMove(maxStep, targetDirection, curX, curY, toX, toY);
        owner.moveForward(moveDistance);
        // A blocked step is undone by restoring lastX and lastY, and the move then ends where the
        // owner stood before the step.
        if (owner.checkBlocked() > 0 || owner.isBlockedByOthers()) {
            owner.setX(owner.lastX);
            owner.setY(owner.lastY);
            nextAction = 0;
            postArrived();
        }
    }

    // tell a waiting script (moveto_waitend) that the move has ended
    private final void postArrived() {
        ParamMap message = new ParamMap();
        message.type = 2;
        message.setParam("src", owner.id + "");
        MessageBus.post(message);
    }
}
