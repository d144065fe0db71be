/*
 * Drives a map NPC through scripts named after its groupName. A click runs the "_f" script and
 * queues onClick with the NPC id, at most once per triggerIntervalMs. Each onShow grows a hit box
 * around the NPC and compares it with the player's box; the "_c" script gets onCollide with both
 * ids and 1 or 0 only when the player enters or leaves. init() must run before onShow, since it
 * creates hitBox.
 */
package game;

import java.util.Vector;

public final class NpcObject extends MapObject {

    /**
     * Rows of frame ids: row 0 serves the idle and guard actions, row 1 the walk action and row 2
     * the fourth action.
     */
    public static final short[][] FRAME_IDS = {{501, 502, 503, 504}, {511, 512, 513, 514}, {0, 0, 0, 0}};

    public Vector collidingObjects = new Vector(2, 1);

    public Rect hitBox;

    public long lastTriggerTime = 0L;

    public long triggerIntervalMs = 500L;

    public final void init() {
        super.init();
        this.hitBox = new Rect();
        this.changeAction(0);
    }

    /**
     * Example: with a 500 ms interval, clicks at 1000 and 1300 ms run the script once, and a click
     * at 1500 ms runs it again. Nothing runs while groupName is null or empty, and script errors
     * are logged and swallowed.
     */
    public final void triggerClick() {
        if (System.currentTimeMillis() - this.lastTriggerTime >= this.triggerIntervalMs) {
            this.lastTriggerTime = System.currentTimeMillis();
            if (this.groupName != null && !this.groupName.equals("")) {
                try {
                    ScriptRunner script;
                    (script = ScriptRunner.loadScript(this.groupName + "_f")).run();
                    Vector args;
                    (args = new Vector()).addElement(new Integer(this.id));
                    script.enqueueCommand("onClick", args);
                } catch (Exception e) {
                    System.out.println("MapObject_NPC执行脚本错误");
                }
            }
        }
    }

    /**
     * The list is updated even when there is no script to call. removeElement drops only the first
     * matching entry.
     */
    public final void updateCollision(MapObject other, boolean colliding) {
        if (colliding) {
            this.collidingObjects.addElement(other);
        } else {
            this.collidingObjects.removeElement(other);
        }
        Vector args = new Vector();
        args.addElement(new Integer(this.id));
        args.addElement(new Integer(other.id));
        if (colliding) {
            args.addElement(new Integer(1));
        } else {
            args.addElement(new Integer(0));
        }
        if (this.groupName != null && !this.groupName.equals("")) {
            try {
                ScriptRunner script;
                (script = ScriptRunner.loadScript(this.groupName + "_c")).run();
                script.enqueueCommand("onCollide", args);
            } catch (Exception e) {
                System.out.println("MapObject_NPC执行脚本错误");
            }
        }
    }

    /**
     * The list is emptied and dropped before the superclass refresh runs.
     */
    public final void refresh() {
        if (this.collidingObjects != null) {
            this.collidingObjects.removeAllElements();
            this.collidingObjects = null;
        }
        super.refresh();
    }

    public final void onShow() {
        PetScreen player = GameScreen.player;
        // trigger area: the object's bounds grown by 25 on every side
        this.hitBox.x = (short) (this.padding.x - 25 + this.getX());
        this.hitBox.y = (short) (this.padding.y - 25 + this.getY());
        this.hitBox.width = (short) (this.padding.width + 50);
        this.hitBox.height = (short) (this.padding.height + 50);
        // Example: padding (10, 10, 20, 30) with the NPC at (100, 200) gives a hit box of 85, 185,
        // 70, 80. Comparing list emptiness with overlap fires updateCollision once per enter or
        // leave, not once per frame.
        boolean overlapping = GuiUtil.boxesOverlap(player.getAbsolutePadding(), this.hitBox);
        if (this.collidingObjects.size() > 0 && !overlapping) {
            this.updateCollision(player, false);
        } else if (this.collidingObjects.size() <= 0 && overlapping) {
            this.updateCollision(player, true);
        }

        super.onShow();
    }

    /**
     * The order of addElement sets the action indices 0 to 3, and changeAction(0) starts the idle
     * action.
     */
    public final void initAnimations() {
        IdleBehavior2 idle = new IdleBehavior2(this);
        idle.frameData = FRAME_IDS[0];
        this.actions.addElement(idle);
        ToastPanel guard;
        (guard = new ToastPanel(this)).frameData = FRAME_IDS[0];
        this.actions.addElement(guard);
        PathMover walkTo;
        (walkTo = new PathMover(this)).frameData = FRAME_IDS[1];
        this.actions.addElement(walkTo);
        ReviveHandler death;
        (death = new ReviveHandler(this)).frameData = FRAME_IDS[2];
        this.actions.addElement(death);
        this.changeAction(0);
    }

    /**
     * Uses the hit box from the last onShow, and reports no collision while actionState is 4.
     */
    public final boolean isPlayerColliding() {
        PetScreen player = GameScreen.player;
        return GuiUtil.boxesOverlap(player.getAbsolutePadding(), this.hitBox) && this.actionState != 4;
    }
}
