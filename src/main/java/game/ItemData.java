/*
 * Base item record holding id, name, description, type, image index and prices. Values arrive as
 * key/value strings through setAttribute and persist through save/load on a data stream. A
 * subclass extends both by calling super first, so its own fields follow these in the stream.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

public class ItemData extends FlagSet {
    public String itemId;
    public String name;
    public String desc;
    public int type;
    /**
     * Stays -1 when the data gives no imgIndex key.
     */
    public int imgIndex = -1;
    public int buyPrice;
    public int sellPrice;

    public ItemData(){
        new Hashtable();
    }

    /**
     * Unknown keys are ignored here, which lets a subclass handle its own keys after calling this.
     */
    public void setAttribute(String key, String value) {
        if ("id".equals(key)) {
            this.itemId = value;
        } else if ("name".equals(key)) {
            this.name = value;
        } else if ("type".equals(key)) {
            this.type = GuiUtil.parseIntOr(value,0);
        } else if ("buyPrice".equals(key)) {
            this.buyPrice = GuiUtil.parseIntOr(value,0);
        } else if ("sellPrice".equals(key)) {
            this.sellPrice = GuiUtil.parseIntOr(value,0);
        } else if ("imgIndex".equals(key)) {
            this.imgIndex = GuiUtil.parseIntOr(value,0);
        } else if ("desc".equals(key)) {
            this.desc = value;
        }

    }



    /**
     * Null strings become "" before writing because DataOutputStream.writeUTF throws on null. This
     * changes the fields themselves, so after a save they read as empty rather than null.
     */
    public void save(DataOutputStream stream) {
        if (this.itemId == null) {
            this.itemId = "";
        }

        if (this.name == null) {
            this.name = "";
        }

        if (this.desc == null) {
            this.desc = "";
        }

        try {
            stream.writeUTF(this.itemId);
            stream.writeUTF(this.name);
            stream.writeUTF(this.desc);
            stream.writeInt(this.type);
            stream.writeInt(this.imgIndex);
            stream.writeInt(this.buyPrice);
            stream.writeInt(this.sellPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads must follow the exact order save writes. On an exception it is printed, and fields not
     * yet read keep their old values.
     */
    public void load(DataInputStream stream) {
        try {
            this.itemId = stream.readUTF();
            this.name = stream.readUTF();
            this.desc = stream.readUTF();
            this.type = stream.readInt();
            this.imgIndex = stream.readInt();
            this.buyPrice = stream.readInt();
            this.sellPrice = stream.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns an empty string here; nothing in this class fills it.
     */
    public String getStatsText() {
        return "";
    }
}
