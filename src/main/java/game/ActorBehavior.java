/*
 * Drives one animation action of a MapObject. The owner keeps a table of these behaviors, reached
 * through getAction, and owner.actionState names the one that is active. update advances frames
 * and applies any queued action or direction. moveStep either plays a short push displacement or
 * hands over to the subclass run. Every state switch goes through setState, which resets the
 * target behavior and records which action it came from.
 */
package game;

public abstract class ActorBehavior {
    /**
     * Compared with owner.actionState in update; the base update does nothing unless the owner is
     * in this action.
     */
    public int actionId;
    private boolean pushing;
    public boolean loops;
    private int pushStep = 0;
    private int pushSteps = 3;
    private int pushDirection;
    private int pushDistance = 2;
    public int previousAction;
    /**
     * -1 means none; set it to an action id to switch there when the last frame is reached.
     */
    public int endAction;
    public int nextAction;
    public int nextDirection;
    public short[] frameData;
    public boolean controllable;
    public boolean holdsLastFrame;
    public boolean acceptsQueued;
    public boolean canTurn;
    public boolean pushable;
    public MapObject owner;

    public ActorBehavior(MapObject owner) {
        this.owner = owner;
        this.reset();
    }

    /**
     * Decides what happens at the last frame. A queued endAction wins; a looping action keeps
     * stepping the animation; otherwise the owner falls back to action 0 unless holdsLastFrame
     * keeps it frozen on that frame.
     */
    private final void applyPending() {
        if (this.endAction >= 0) {
            this.setState(this.endAction);
        } else if (this.loops) {
            this.owner.stepAnimation();
        } else if (!this.holdsLastFrame) {
            this.setState(0);
        }
    }

    public void update() {
        if (this.owner.actionState != this.actionId) return;
        // a pushed move is still running
        if (this.pushing) return;
        // Queued changes take priority over stepping the animation. The action switch runs first,
        // so a direction queued with it is applied while the newly entered action is current.
        if (this.nextAction >= 0 || this.nextDirection >= 0) {
            if (this.nextAction >= 0) {
                this.setState(this.nextAction);
            }
            if (this.nextDirection >= 0) {
                this.setDirection(this.nextDirection);
            }
        } else {
            if (this.isAtLastFrame()) {
                this.applyPending();
                return;
            }
            this.owner.stepAnimation();
        }
    }

    /**
     * Hands the owner to another action. It resets that action so no queued or push state carries
     * over, stores this action as its previousAction, then lets applyFrame update the shown frame.
     */
    private void setState(int nextState) {
        if (this.owner.id == 2) {
            this.owner.actionState = nextState;
            this.owner.getAction(this.owner.actionState).reset();
            this.owner.getAction(this.owner.actionState).previousAction = this.actionId;
            this.owner.applyFrame();
        } else {
            this.owner.actionState = nextState;
            this.owner.getAction(this.owner.actionState).reset();
            this.owner.getAction(this.owner.actionState).previousAction = this.actionId;
            this.owner.applyFrame();
        }

    }

    private final void setDirection(int direction) {
        this.owner.direction = direction;
        this.owner.getAction(this.owner.actionState).nextDirection = -1;
        this.owner.applyFrame();
    }

    /**
     * With a frame count of 0 this compares against -1, so it is false unless getCurrentFrame
     * returns -1.
     */
    public final boolean isAtLastFrame() {
        return this.owner.getCurrentFrame() == this.owner.getFrameCount() - 1;
    }

    public final void reset() {
        this.pushing = false;
        // -1 marks nothing queued for each of these fields; the constructor calls this, so they
        // start that way.
        this.endAction = this.nextAction = this.nextDirection = this.previousAction = -1;
    }

    /**
     * Ignored when pushable is false; otherwise it restarts the count so a new push always runs
     * its full sequence.
     */
    public final void startPush(int direction) {
        if (!this.pushable)
            return;
        this.pushing = true;
        this.pushStep = 0;
        this.pushDirection = direction;
    }

    public abstract void run();

    /**
     * Each call while pushing moves the owner pushDistance units along pushDirection for steps 1
     * to pushSteps, and the next call ends the push. With the defaults 2 and 3 that is 6 units
     * over three calls, ended on the fourth. Direction 2 moves -x, 3 moves +x, 1 moves +y and 0
     * moves -y.
     */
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


                // A blocked step is undone by restoring the owner's lastX/lastY, and the push
                // stops at once.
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
