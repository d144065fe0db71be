/*
 * Rectangular map area, anchored at its bottom-centre point, that reacts when objects enter or
 * leave it. init loads a script named after the group and sends it onInit. Each onShow then
 * compares the area with the player, or with every event object when forHero is false. It sends
 * onCollide to the script on each entry and exit. collidingObjects remembers who is inside, so
 * events fire only on changes. A hero trigger with teleports set starts loading the destination
 * map instead.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MapTrigger
extends UiWidget
{
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * Null when no group is set or loading failed; onShow then skips all collision events, though
     * teleporting still works.
     */
    private ScriptRunner script;
    /**
     * Objects currently inside the area, added and removed only through setCollided.
     */
    public Vector collidingObjects;
    public boolean forHero;
    public boolean teleports;
    public int destMapId;
    public int heroX;
    public int heroY;
    public int heroDirection;
    public int ctype;

    public MapTrigger() {
        this.forHero = true;
        this.collidingObjects = new Vector();
    }

    public final void init() {
        Vector args;
        (args = new Vector()).addElement(new Integer(super.id));
        // Without a groupName no script is loaded. The script name is the group name with "_c"
        // appended, so group "door" loads "door_c".
        if (this.groupName != null) {
            try {
                this.script = ScriptRunner.loadScript(this.groupName + "_c");
                this.script.start();
                this.script.enqueueCommand("onInit", args);
                return;
            } catch (Exception e) {
                System.out.println(e.toString());
                System.out.println("MapObject_EventRect执行脚本错误_碰撞");
                return;
            }
        }
    }

    public final void refresh() {
        this.script = null;
        this.collidingObjects.removeAllElements();
        this.collidingObjects = null;
    }

    public final void onShow() {
        PetScreen player = GameScreen.player;
        if(this.forHero) {
            boolean overlapping;
            // The assignment runs before the && test, so overlapping is set even when teleports is
            // false, and it is reused below.
            if ((overlapping = GuiUtil.boxesOverlap(player.getAbsolutePadding(), this.getAbsolutePadding())) && teleports) {
                GameScreen.instance.enterLoading(destMapId, heroX, heroY, heroDirection, ctype);
                return;
            }

            if (script == null) return;
            // With only the player tracked, a non-empty list means the player was inside last
            // time. A non-empty list with no overlap is the exit edge; an empty list with overlap
            // is the entry edge.
            if (this.collidingObjects.size() > 0 && !overlapping) {
                this.setCollided(player, false);
            } else if (this.collidingObjects.size() <= 0 && overlapping) {
                this.setCollided(player, true);
            }
        }else{
            if (this.script == null) return;
            Vector objects = GameScreen.instance.tileMap.getEventObjects();
            boolean overlapping = false;
            MapObject object;

            for (int index = 0; index < objects.size(); ++index) {
                // Each object is checked against its own membership, so several objects can be
                // inside at once and each gets its own onCollide events.
                overlapping = GuiUtil.boxesOverlap((object = (MapObject) objects.elementAt(index)).getAbsolutePadding(), this.getAbsolutePadding());
                if (this.isColliding(object) && !overlapping) {
                    this.setCollided(object, false);
                } else if (!this.isColliding(object) && overlapping) {
                    this.setCollided(object, true);
                }
            }

        }

    }

    /**
     * x is the horizontal centre and y the bottom edge: for x 100, y 80, width 20 and height 30
     * the box starts at (90, 50). Values are cast to short, so coordinates outside the short range
     * wrap.
     */
    public final Rect getAbsolutePadding() {
        Rect bounds;
        (bounds = new Rect()).x = (short)(this.x - this.width / 2);
        bounds.y = (short)(this.y - this.height);
        bounds.width = (short)this.width;
        bounds.height = (short)this.height;
        return bounds;
    }

    public final boolean isColliding(MapObject target) {
        for(int index = 0; index < this.collidingObjects.size(); ++index) {
            if (this.collidingObjects.elementAt(index) == target) {
                return true;
            }
        }

        return false;
    }

    /**
     * The list is updated before the event is queued. The script receives the target id followed
     * by 1 for entering or 0 for leaving. A loaded script is required.
     */
    public final void setCollided(MapObject target, boolean colliding) {
        if (colliding) {
            this.collidingObjects.addElement(target);
        } else {
            this.collidingObjects.removeElement(target);
        }

        Vector args;
        (args = new Vector()).addElement(new Integer(target.id));
        if (colliding) {
            args.addElement(new Integer(1));
        } else {
            args.addElement(new Integer(0));
        }

        this.script.enqueueCommand("onCollide", args);
    }

    public final void setAttribute(String key, String value) {
        // Only the exact string "1" turns a flag on; any other value turns it off.
        if (key.equals("forHero")) {
            if (value.equals("1")) {
                this.forHero = true;
            } else {
                this.forHero = false;
            }
        } else if (key.equals("cFlag")) {
            if (value.equals("1")) {
                this.teleports = true;
            } else {
                this.teleports = false;
            }
        } else if (key.equals("hx")) {
            this.heroX = GuiUtil.parseIntOr(value,0);
        } else if (key.equals("hy")) {
            this.heroY = GuiUtil.parseIntOr(value,0);
        } else if (key.equals("hway")) {
            this.heroDirection = GuiUtil.parseIntOr(value,0);
        } else if (key.equals("dmapID")) {
            this.destMapId = GuiUtil.parseIntOr(value,0);
        } else if (key.equals("ctype")) {
            this.ctype = GuiUtil.parseIntOr(value,0);
        } else {
            super.setAttribute(key, value);
        }
    }

    /**
     * Mirrors setAttribute, giving "1"/"0" for the flags and decimal text for the numbers, so
     * values round-trip; other keys go to the superclass.
     */
    public final String getAttribute(String key) {
        if (key.equals("forHero")) {
            if (this.forHero) {
                return "1";
            } else {
                return "0";
            }
        } else if (key.equals("cFlag")) {
            if (this.teleports) {
                return "1";
            } else {
                return "0";
            }
        } else if (key.equals("hx")) {
            return this.heroX + "";
        } else if (key.equals("hy")) {
            return this.heroY + "";
        } else if (key.equals("hway")) {
            return this.heroDirection + "";
        } else if (key.equals("dmapID")) {
            return this.destMapId + "";
        } else {
            return key.equals("ctype") ? this.ctype + "" : super.getAttribute(key);
        }
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * The setter ignores its value and the getter returns 0, so a trigger has no foot height.
     */
    public final void setFootHeight(int footHeight) {
    }

    public final int getFootHeight() {
        return 0;
    }

    /**
     * Draws the outline at the same box as getAbsolutePadding, shifted by the view offset.
     */
    public final void paint(Graphics g, int offsetX, int offsetY) {
        g.setColor(16711680);
        g.drawRect(this.x - this.width / 2 - offsetX, this.y - this.height - offsetY, this.width, this.height);
    }
}
