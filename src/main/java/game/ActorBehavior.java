package game;

public abstract class ActorBehavior {
    public int speed;
    private boolean pushing;
    public boolean finished;
    private int pushStep = 0;
    private int pushSteps = 3;
    private int pushDirection;
    private int pushDistance = 2;
    public int state;
    public int actionA;
    public int actionB;
    public int dir;
    public short[] frameData;
    public boolean autoTurn;
    public boolean stopped;
    public boolean hasTarget;
    public boolean ready;
    public boolean enabled;
    public MapObject owner;

    public ActorBehavior(MapObject owner) {
        this.owner = owner;
        this.reset();
    }

    private final void applyPending() {
        if (this.actionA >= 0) {
            this.setState(this.actionA);
        } else if (this.finished) {
            this.owner.stepAnimation();
        } else if (!this.stopped) {
            this.setState(0);
        }
    }

    public void update() {
        if (this.owner.actionState != this.speed) return;
        // a pushed move is still running
        if (this.pushing) return;
        if (this.actionB >= 0 || this.dir >= 0) {
            if (this.actionB >= 0) {
                this.setState(this.actionB);
            }
            if (this.dir >= 0) {
                this.setDirection(this.dir);
            }
        } else {
            if (this.isAtLastFrame()) {
                this.applyPending();
                return;
            }
            this.owner.stepAnimation();
        }
    }

    private void setState(int nextState) {
        if (this.owner.id == 2) {
            this.owner.actionState = nextState;
            this.owner.getAction(this.owner.actionState).reset();
            this.owner.getAction(this.owner.actionState).state = this.speed;
            this.owner.applyFrame();
        } else {
            this.owner.actionState = nextState;
            this.owner.getAction(this.owner.actionState).reset();
            this.owner.getAction(this.owner.actionState).state = this.speed;
            this.owner.applyFrame();
        }

    }

    private final void setDirection(int direction) {
        this.owner.direction = direction;
        this.owner.getAction(this.owner.actionState).dir = -1;
        this.owner.applyFrame();
    }

    public final boolean isAtLastFrame() {
        return this.owner.getCurrentFrame() == this.owner.getFrameCount() - 1;
    }

    public final void reset() {
        this.pushing = false;
        this.actionA = this.actionB = this.dir = this.state = -1;
    }

    public final void startMove(int direction) {
        if (!this.enabled)
            return;
        this.pushing = true;
        this.pushStep = 0;
        this.pushDirection = direction;
    }

    public abstract void run();

    public final void moveStep() {
        if (this.pushing) {
            ++this.pushStep;
            if (this.pushStep <= this.pushSteps)
            {
                if (this.pushDirection == 2) {
                    this.owner.moveBy(-this.pushDistance, 0);
                } else if (this.pushDirection == 3) {
                    this.owner.moveBy(this.pushDistance, 0);
                } else if (this.pushDirection == 1) {
                    this.owner.moveBy(0, this.pushDistance);
                } else if (this.pushDirection == 0) {
                    this.owner.moveBy(0, -this.pushDistance);
                }


                if (this.owner.checkBlocked() > 0) {
                    this.owner.setX(this.owner.lastX);
                    this.owner.setY(this.owner.lastY);
                    this.pushing = false;
                }
            } else {
                this.pushing = false;
            }

        } else {
            this.run();
        }
    }
}
