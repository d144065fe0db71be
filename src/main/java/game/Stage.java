/*
 * Defines a map object that reads its settings from string attributes, loads up to three skill
 * records from the skill table, fills its actions list with behaviors according to logicId, and
 * drops loot when it dies. Attributes take effect only if set before loadSkills and the builders
 * run, because those methods read the skill ids, distance and logicId when they build their data.
 * Each builder appends behaviors in a fixed order, and initAnimations then calls changeAction(0),
 * so the first behavior added is the one started. Ids 0 and 1 share one layout, and 2 to 4 share
 * another built around PatrolBehavior2 and its route and offset tables.
 */
package game;

import java.util.Vector;

public final class Stage extends MapObject {
    public int logicId;
    /**
     * Default 80; buildBasicStage and buildAdvancedStage give its square, 6400 for the default, to
     * two behaviors as their range.
     */
    public int distance = 80;
    public String skill1Id;
    public String skill2Id;
    public String skill3Id;
    /**
     * Filled by loadSkills with one SkillData per row returned from the skill table; it stays an
     * empty Vector when nothing comes back.
     */
    public Vector skills;
    /**
     * Coins dropped on death; zero or less drops none.
     */
    public int coins;
    public EquipItem dropBook;
    public EquipBonus dropEquip;
    public EquipItem dropConsumable;

    /**
     * Rows of frame ids handed to the behaviors' frameData; row 5 holds the same ids as row 1.
     */
    public static final short[][] FRAME_IDS = new short[][]{
        {501, 502, 503, 504}, {511, 512, 513, 514}, {521, 522, 523, 524}, {531, 532, 533, 534}, {541,542, 543, 544}, {511, 512, 513, 514}
    };
    /**
     * Route and offset tables handed unchanged to PatrolBehavior2 by buildWaveStage.
     */
    public static final byte[][][] NEAR_ROUTES = new byte[][][]{
        new byte[][]{{0, 90}}, new byte[][]{{1, 10, -1}}};
    public static final byte[][][] FAR_ROUTES = new byte[][][]{
        new byte[][]{{0, 77}}, {{1, 3, 4}, {2, 100}, {1, 50, 1}}, {{1, 6, 5}, {3, 100, 0}}, {{1, 6, 5}, {3, 100, 1}}, {{1, 2, 2}, {1, 50, 0}},
         {{1, 2, 3}, {1, 50, 0}}, {{1, 2, 2}, {1, 50, 2}}, {{1, 2, 3}, {1, 50, 3}}};
    public static final byte[][][] MID_ROUTES = new byte[][][]{{{2, 5}, {2, 50}, {3, 100, 0}}, {{2, 5}, {1, 100, 1}, {3, 100, 1}}, {{2, 10}}, {{0, 80}}};
    public static final byte[][] SELF_OFFSETS = new byte[][]{{-60, 0, 3}, {0, -60, 1}, {60, 0, 2}, {0, 60, 0}};
    public static final byte[][] ALLY_OFFSETS = new byte[][]{{-65, -40, 3}, {65, -40, 1}};
    public static final byte[][] ENEMY_OFFSETS = new byte[][]{{-65, 0, 3}, {0, -65, 1}, {65, 0, 2}, {0, 65, 0}};
    /**
     * Tables used by buildBossStage and buildEndStage; the route tables repeat the values above,
     * while the offset tables hold different values.
     */
    public static final byte[][][] NEAR_ROUTES_ALT = new byte[][][]{new byte[][]{{0, 90}}, new byte[][]{{1, 10, -1}}};
    public static final byte[][][] FAR_ROUTES_ALT = new byte[][][]{new byte[][]{{0, 77}}, {{1, 3, 4}, {2, 100}, {1, 50, 1}}, {{1, 6, 5}, {3, 100, 0}},  {{1, 6, 5}, {3, 100, 1}},
         {{1, 2, 2}, {1, 50, 0}}, {{1, 2, 3}, {1, 50, 0}}, {{1, 2, 2}, {1, 50, 2}}, {{1, 2, 3}, {1, 50, 3}}};
    public static final byte[][][] MID_ROUTES_ALT = new byte[][][]{{{2, 5}, {2, 50}, {3, 100, 0}}, {{2, 5}, {1, 100, 1}, {3, 100, 1}}, {{2, 10}}, {{0, 80}}};
    public static final byte[][] SELF_OFFSETS_ALT = new byte[][]{{-40, 0, 3}, {0, -40, 1}, {40, 0, 2}, {0, 40, 0}};
    public static final byte[][] ALLY_OFFSETS_ALT = new byte[][]{{-60, 0, 3}, {0, -60, 1}, {60, 0, 2}, {0, 60, 0}};
    public static final byte[][] ENEMY_OFFSETS_ALT = new byte[][]{{-60, 0, 3}, {0, -60, 1}, {60, 0, 2}, {0, 60, 0}};


    /**
     * loadSkills always assigns a new Vector, so skills is non-null by the time the inherited init
     * runs, even when no skill rows are found.
     */
    public final void init() {
        loadSkills();
        super.init();
    }

    /**
     * Ids outside 0 to 4 add no behaviors before changeAction(0) runs.
     */
    public final void initAnimations() {
        switch (logicId) {
            case 0:
                buildBasicStage();
                break;
            case 1:
                buildAdvancedStage();
                break;
            case 2:
                buildWaveStage();
                break;
            case 3:
                buildBossStage();
                break;
            case 4:
                buildEndStage();
                break;
        }
        changeAction(0);
    }

    /**
     * Builds eight behaviors. The range values are squared from distance once, here, so later
     * changes to distance do not reach the behaviors already built.
     */
    public final void buildBasicStage() {
        ChaseBehavior2 standAction = new ChaseBehavior2(this);
        standAction.frameData = FRAME_IDS[0];
        standAction.range = distance * distance;
        actions.addElement(standAction);
        AttackBehavior2 chaseAction = new AttackBehavior2(this);
        // actionId is set to 1 here; the other behaviors keep whatever id their constructors give,
        // such as 8 for PathMover.
        chaseAction.actionId = 1;
        chaseAction.frameData = FRAME_IDS[1];
        chaseAction.range = distance * distance;
        actions.addElement(chaseAction);
        ToastPanel guardAction = new ToastPanel(this);
        guardAction.frameData = FRAME_IDS[0];
        actions.addElement(guardAction);
        ReviveHandler deathAction = new ReviveHandler(this);
        deathAction.frameData = FRAME_IDS[3];
        actions.addElement(deathAction);
        IdleBehavior castAction = new IdleBehavior(this);
        castAction.frameData = FRAME_IDS[5];
        actions.addElement(castAction);
        Blocker meleeAction = new Blocker(this);
        meleeAction.frameData = FRAME_IDS[4];
        actions.addElement(meleeAction);
        PathMover pathAction = new PathMover(this);
        pathAction.frameData = FRAME_IDS[1];
        actions.addElement(pathAction);
        ChaseBehavior wanderAction = new ChaseBehavior(this);
        wanderAction.frameData = FRAME_IDS[1];
        actions.addElement(wanderAction);
    }

    /**
     * Same list as buildBasicStage except for the last entry, which is a PatrolBehavior instead of
     * a ChaseBehavior.
     */
    public final void buildAdvancedStage() {
        ChaseBehavior2 standAction = new ChaseBehavior2(this);
        standAction.frameData = FRAME_IDS[0];
        standAction.range = distance * distance;
        actions.addElement(standAction);
        AttackBehavior2 chaseAction = new AttackBehavior2(this);
        chaseAction.actionId = 1;
        chaseAction.frameData = FRAME_IDS[1];
        chaseAction.range = distance * distance;
        actions.addElement(chaseAction);
        ToastPanel guardAction = new ToastPanel(this);
        guardAction.frameData = FRAME_IDS[0];
        actions.addElement(guardAction);
        ReviveHandler deathAction = new ReviveHandler(this);
        deathAction.frameData = FRAME_IDS[3];
        actions.addElement(deathAction);
        IdleBehavior castAction = new IdleBehavior(this);
        castAction.frameData = FRAME_IDS[5];
        actions.addElement(castAction);
        Blocker meleeAction = new Blocker(this);
        meleeAction.frameData = FRAME_IDS[4];
        actions.addElement(meleeAction);
        PathMover pathAction = new PathMover(this);
        pathAction.frameData = FRAME_IDS[1];
        actions.addElement(pathAction);
        PatrolBehavior wanderAction = new PatrolBehavior(this);
        wanderAction.frameData = FRAME_IDS[1];
        actions.addElement(wanderAction);
    }

    /**
     * The PatrolBehavior2 comes first so that changeAction(0) starts it; it is wired to the
     * primary route and offset tables.
     */
    public final void buildWaveStage() {
        PatrolBehavior2 standAction = new PatrolBehavior2(this);
        standAction.frameData = FRAME_IDS[0];
        standAction.nearRoutes = NEAR_ROUTES;
        standAction.farRoutes = FAR_ROUTES;
        standAction.midRoutes = MID_ROUTES;
        standAction.selfOffsets = SELF_OFFSETS;
        standAction.allyOffsets = ALLY_OFFSETS;
        standAction.enemyOffsets = ENEMY_OFFSETS;
        actions.addElement(standAction);
        actions.addElement(standAction);
        // A PathMover given actionId 16 comes before the usual PathMover, which keeps the id 8 its
        // constructor sets.
        ActorBehavior approachAction = new PathMover(this);
        approachAction.actionId = 16;
        approachAction.frameData = FRAME_IDS[1];
        actions.addElement(approachAction);
        ToastPanel guardAction = new ToastPanel(this);
        guardAction.frameData = FRAME_IDS[0];
        actions.addElement(guardAction);
        ReviveHandler deathAction = new ReviveHandler(this);
        deathAction.frameData = FRAME_IDS[3];
        actions.addElement(deathAction);
        IdleBehavior castAction = new IdleBehavior(this);
        castAction.frameData = FRAME_IDS[5];
        actions.addElement(castAction);
        Blocker meleeAction = new Blocker(this);
        meleeAction.frameData = FRAME_IDS[4];
        actions.addElement(meleeAction);
        PathMover pathAction = new PathMover(this);
        pathAction.frameData = FRAME_IDS[1];
        actions.addElement(pathAction);
    }

    /**
     * Builds seven behaviors: a PatrolBehavior2 on the ALT tables, a PathMover with actionId 16,
     * then the shared tail from ToastPanel to the plain PathMover.
     */
    public final void buildBossStage() {
        PatrolBehavior2 standAction = new PatrolBehavior2(this);
        standAction.frameData = FRAME_IDS[0];
        standAction.nearRoutes = NEAR_ROUTES_ALT;
        standAction.farRoutes = FAR_ROUTES_ALT;
        standAction.midRoutes = MID_ROUTES_ALT;
        standAction.selfOffsets = SELF_OFFSETS_ALT;
        standAction.allyOffsets = ALLY_OFFSETS_ALT;
        standAction.enemyOffsets = ENEMY_OFFSETS_ALT;
        actions.addElement(standAction);
        ActorBehavior approachAction = new PathMover(this);
        approachAction.actionId = 16;
        approachAction.frameData = FRAME_IDS[1];
        actions.addElement(approachAction);
        ToastPanel guardAction = new ToastPanel(this);
        guardAction.frameData = FRAME_IDS[0];
        actions.addElement(guardAction);
        ReviveHandler deathAction = new ReviveHandler(this);
        deathAction.frameData = FRAME_IDS[3];
        actions.addElement(deathAction);
        IdleBehavior castAction = new IdleBehavior(this);
        castAction.frameData = FRAME_IDS[5];
        actions.addElement(castAction);
        Blocker meleeAction = new Blocker(this);
        meleeAction.frameData = FRAME_IDS[4];
        actions.addElement(meleeAction);
        PathMover pathAction = new PathMover(this);
        pathAction.frameData = FRAME_IDS[1];
        actions.addElement(pathAction);
    }

    /**
     * Identical to buildBossStage, so logic ids 3 and 4 produce the same behavior list.
     */
    public final void buildEndStage() {
        PatrolBehavior2 standAction = new PatrolBehavior2(this);
        standAction.frameData = FRAME_IDS[0];
        standAction.nearRoutes = NEAR_ROUTES_ALT;
        standAction.farRoutes = FAR_ROUTES_ALT;
        standAction.midRoutes = MID_ROUTES_ALT;
        standAction.selfOffsets = SELF_OFFSETS_ALT;
        standAction.allyOffsets = ALLY_OFFSETS_ALT;
        standAction.enemyOffsets = ENEMY_OFFSETS_ALT;
        actions.addElement(standAction);
        ActorBehavior approachAction = new PathMover(this);
        approachAction.actionId = 16;
        approachAction.frameData = FRAME_IDS[1];
        actions.addElement(approachAction);
        ToastPanel guardAction = new ToastPanel(this);
        guardAction.frameData = FRAME_IDS[0];
        actions.addElement(guardAction);
        ReviveHandler deathAction = new ReviveHandler(this);
        deathAction.frameData = FRAME_IDS[3];
        actions.addElement(deathAction);
        IdleBehavior castAction = new IdleBehavior(this);
        castAction.frameData = FRAME_IDS[5];
        actions.addElement(castAction);
        Blocker meleeAction = new Blocker(this);
        meleeAction.frameData = FRAME_IDS[4];
        actions.addElement(meleeAction);
        PathMover pathAction = new PathMover(this);
        pathAction.frameData = FRAME_IDS[1];
        actions.addElement(pathAction);
    }

    /**
     * Drops each loot kind in turn at the stage's position: coins as type 8 with the coin count,
     * the book as type 6, the equipment under its own type and the consumable as type 5, each of
     * the last three as a single item.
     */
    public final void onDie() {
        if (coins > 0) {
            ScriptRunner.dropLoot(8, coins, null, getX(), getY());
        }
        if (dropBook != null) {
            ScriptRunner.dropLoot(6, 1, dropBook, getX(), getY());
        }
        if (dropEquip != null) {
            ScriptRunner.dropLoot(dropEquip.type, 1, dropEquip, getX(), getY());
        }
        if (dropConsumable != null) {
            ScriptRunner.dropLoot(5, 1, dropConsumable, getX(), getY());
        }
    }

    /**
     * Keys are matched case-sensitively with String.equals, and anything else is passed to
     * MapObject. parseIntOr is given the current distance, 80 by default, and 0 as the fallbacks,
     * so logicID falls back to the basic stage.
     */
    public final void setAttribute(String name, String value) {
        if (name.equals("skill1ID")) {
            skill1Id = value;
        } else if (name.equals("skill2ID")) {
            skill2Id = value;
        } else if (name.equals("skill3ID")) {
            skill3Id = value;
        } else if (name.equals("distance")) {
            distance = GuiUtil.parseIntOr(value, distance);
        } else if (name.equals("logicID")) {
            logicId = GuiUtil.parseIntOr(value, 0);
        } else {
            super.setAttribute(name, value);
        }
    }

    /**
     * Mirrors setAttribute and turns the numeric fields into decimal strings; skill ids can be
     * null before loadSkills runs and are empty strings after it when unset.
     */
    public final String getAttribute(String name) {
        if (name.equals("skill1ID")) {
            return skill1Id;
        } else if (name.equals("skill2ID")) {
            return skill2Id;
        } else if (name.equals("skill3ID")) {
            return skill3Id;
        } else if (name.equals("distance")) {
            return distance + "";
        } else if (name.equals("logicID")) {
            return logicId + "";
        } else {
            return super.getAttribute(name);
        }
    }

    /**
     * Null skill ids become empty strings first, so each filter row has a value and getAttribute
     * later returns an empty string rather than null.
     */
    public final void loadSkills() {
        skills = new Vector();
        skill1Id = skill1Id != null ? skill1Id : "";
        skill2Id = skill2Id != null ? skill2Id : "";
        skill3Id = skill3Id != null ? skill3Id : "";
        String[][] filters = {
                {"id", "", "=", skill1Id, "", "1"},
                {"id", "", "=", skill2Id, "", "1"},
                {"id", "", "=", skill3Id, "", "1"}
        };
        Vector rawData;
        // A null result, or one holding only the header row, leaves skills as the empty Vector
        // just created.
        if ((rawData = GuiUtil.loadFilterData(Config.skillTable, filters, 3)) == null || rawData.size() <= 1) {
            return;
        }
        // first row holds the column names, the rest hold the values
        String[] headerRow = (String[]) rawData.elementAt(0);
        for (int i = 1; i < rawData.size(); i++) {
            SkillData skill = new SkillData();
            String[] dataRow = (String[]) rawData.elementAt(i);
            // Each cell is stored under the column name at the same index, so the values are
            // paired with the headers by position.
            for (int j = 0; j < dataRow.length; j++) {
                skill.setAttribute(headerRow[j], dataRow[j]);
            }
            skills.addElement(skill);
        }
    }
}
