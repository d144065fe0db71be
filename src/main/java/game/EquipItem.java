/*
 * Equipment record that adds a level requirement, stat bonuses, a keep time and a usable flag to
 * the base item data. Attributes arrive as key/value strings, and the base class takes the shared
 * keys first. The record goes to and from a data stream in one fixed order, right after the base
 * fields.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class EquipItem extends ItemData {
    public int useLv;
    public int hpBonus;
    public int dpBonus;
    public int spBonus;
    public int hitBonus;
    public int hpMaxBonus;
    public long keepTime;
    public boolean canUse;

    /**
     * super.setAttribute runs for every key, so shared keys such as id or prices are stored there
     * and fall through this chain.
     */
    public final void setAttribute(String key, String value) {
        super.setAttribute(key, value);
        if ("useLv".equals(key)) {
            this.useLv = GuiUtil.parseIntOr(value,0);
        } else if ("hp+".equals(key)) {
            this.hpBonus = GuiUtil.parseIntOr(value,0);
        } else if ("hpMax+".equals(key)) {
            this.hpMaxBonus = GuiUtil.parseIntOr(value,0);
        } else if ("dp+".equals(key)) {
            this.dpBonus = GuiUtil.parseIntOr(value,0);
        } else if ("sp+".equals(key)) {
            this.spBonus = GuiUtil.parseIntOr(value,0);
        } else if ("hit+".equals(key)) {
            this.hitBonus = GuiUtil.parseIntOr(value,0);
        } else if ("keepTime".equals(key)) {
            // keepTime is parsed as an int, then widened into the long field.
            this.keepTime = GuiUtil.parseIntOr(value,0);
        } else if ("canUse".equals(key)) {
            int useType = GuiUtil.parseIntOr(value,0);
            // Only a parsed value of 3 makes the item unusable; any other number, including the
            // fallback 0, sets canUse.
            if (useType == 3) {
                this.canUse = false;
            } else {
                this.canUse = true;
            }
        }

    }

    /**
     * The write order must match load exactly: base fields, six ints, a long, then a boolean. An
     * exception is printed and swallowed, so a failed write can leave a partial record in the
     * stream.
     */
    public final void save(DataOutputStream stream) {
        super.save(stream);

        try {
            stream.writeInt(this.useLv);
            stream.writeInt(this.hpBonus);
            stream.writeInt(this.dpBonus);
            stream.writeInt(this.spBonus);
            stream.writeInt(this.hitBonus);
            stream.writeInt(this.hpMaxBonus);
            stream.writeLong(this.keepTime);
            stream.writeBoolean(this.canUse);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void load(DataInputStream stream) {
        super.load(stream);

        try {
            this.useLv = stream.readInt();
            this.hpBonus = stream.readInt();
            this.dpBonus = stream.readInt();
            this.spBonus = stream.readInt();
            this.hitBonus = stream.readInt();
            this.hpMaxBonus = stream.readInt();
            this.keepTime = stream.readLong();
            this.canUse = stream.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
