/*
 * Holds only constants: resource paths of the data tables, effect records, suit hue shifts and
 * record store keys.
 */
package game;

public final class Config {

    // data tables
    public static final String equipTable = "/res/equip.dat";
    /**
     * An alias: equipDataFile and equipBonusTable both read the same resource as equipTable.
     */
    public static final String equipDataFile = equipTable;
    public static final String equipBonusTable = equipTable;
    public static final String itemTable = "/res/item.dat";
    /**
     * equipItemDataFile and equipItemTable both point at the item table file.
     */
    public static final String equipItemDataFile = itemTable;
    public static final String equipItemTable = itemTable;
    public static final String skillDataFile = "/res/skill.dat";
    /**
     * skillTable is the same path as skillDataFile.
     */
    public static final String skillTable = skillDataFile;
    public static final String heroLevelTable = "/res/herolv.dat";
    public static final String monsterLevelTable = "/res/monlv.dat";
    public static final String monsterTable = "/res/monster.dat";
    public static final String affixTable = "/res/affix.dat";
    /**
     * groupTable reads the affix table file.
     */
    public static final String groupTable = affixTable;
    public static final String uniqueEquipTable = "/res/unique.dat";
    public static final String suitDataFile = "/res/suit.dat";
    public static final String mapTable = "/res/mapexit.dat";

    // effect records {resourceId, ResID, afile, aid, type, layerId}
    public static final String[][] effectRecords = {
        {"1", "shengjiguangxiao", "shengjiguangxiao", "0", "0", "5"},
        {"2", "dajiguangxiao", "dajiguangxiao", "0", "1", "2"}
    };

    // hue per suit image index (PngImage.loadShifted degrees); index 1 is the own colours
    public static final int[] suitHues = {0, 0, 60, 120, 180, 240, 300};

    // record store keys, distinct within 15 bytes
    public static final String mainSaveKey = "save_main";
    /**
     * These keys follow the same "save_" prefix, so any new key must stay different from the
     * others within the length limit.
     */
    public static final String heroSaveKey = "save_hero";
    public static final String mapSaveKey = "save_map";
    public static final String taskStore = "save_task";
}
