package game;

public final class PathMover extends ActorBehavior {
    public int targetX;
    public int targetY;
    public int cooldown;

    public PathMover(MapObject owner) {
        super(owner);
        autoTurn = true;
        finished = true;
        speed = 8;
    }

    public final void run() {
        int toX = targetX;
        int toY = targetY;
        int curX = owner.getX();
        int curY = owner.getY();
        int nextDirection = owner.facingTowards(toX, toY);
        int maxStep = owner.speed;
        // turn towards the target first, move on a later step
        if (owner.direction != nextDirection) {
            dir = nextDirection;
            return;
        }

        if (toX == curX && toY == curY) {
            if (cooldown > 0) {
                dir = cooldown;
            }

            actionB = 0;
            postArrived();
            return;
        }

        int moveDistance = owner.clampMove(maxStep, nextDirection, curX, curY, toX, toY);
        owner.moveForward(moveDistance);
        if (owner.checkBlocked() > 0 || owner.isBlockedByOthers()) {
            owner.setX(owner.lastX);
            owner.setY(owner.lastY);
            actionB = 0;
            postArrived();
        }
    }

    // tell a waiting script (moveto_waitend) that the move has ended
    private final void postArrived() {
        ParamMap p = new ParamMap();
        p.type = 2;
        p.setParam("src", owner.id + "");
        MessageBus.post(p);
    }
}
