package game;

import java.util.Vector;

public final class Stage extends MapObject {
    public int logicId;
    public int distance = 80;
    public String skill1Id;
    public String skill2Id;
    public String skill3Id;
    public Vector rows;
    public int coins;
    public EquipItem dropItem;
    public EquipBonus target;
    public EquipItem reward;

    public static final short[][] FRAME_IDS = new short[][]{
        {501, 502, 503, 504}, {511, 512, 513, 514}, {521, 522, 523, 524}, {531, 532, 533, 534}, {541,542, 543, 544}, {511, 512, 513, 514}
    };
    public static final byte[][][] HEAD_SEGMENTS = new byte[][][]{
        new byte[][]{{0, 90}}, new byte[][]{{1, 10, -1}}};
    public static final byte[][][] SPAWN_TABLE = new byte[][][]{
        new byte[][]{{0, 77}}, {{1, 3, 4}, {2, 100}, {1, 50, 1}}, {{1, 6, 5}, {3, 100, 0}}, {{1, 6, 5}, {3, 100, 1}}, {{1, 2, 2}, {1, 50, 0}},
         {{1, 2, 3}, {1, 50, 0}}, {{1, 2, 2}, {1, 50, 2}}, {{1, 2, 3}, {1, 50, 3}}};
    public static final byte[][][] WAVE_TABLE = new byte[][][]{{{2, 5}, {2, 50}, {3, 100, 0}}, {{2, 5}, {1, 100, 1}, {3, 100, 1}}, {{2, 10}}, {{0, 80}}};
    public static final byte[][] DIRECTIONS_A = new byte[][]{{-60, 0, 3}, {0, -60, 1}, {60, 0, 2}, {0, 60, 0}};
    public static final byte[][] DIRECTIONS_B = new byte[][]{{-65, -40, 3}, {65, -40, 1}};
    public static final byte[][] DIRECTIONS_C = new byte[][]{{-65, 0, 3}, {0, -65, 1}, {65, 0, 2}, {0, 65, 0}};
    public static final byte[][][] HEAD_SEGMENTS_ALT = new byte[][][]{new byte[][]{{0, 90}}, new byte[][]{{1, 10, -1}}};
    public static final byte[][][] SPAWN_TABLE_ALT = new byte[][][]{new byte[][]{{0, 77}}, {{1, 3, 4}, {2, 100}, {1, 50, 1}}, {{1, 6, 5}, {3, 100, 0}},  {{1, 6, 5}, {3, 100, 1}},
         {{1, 2, 2}, {1, 50, 0}}, {{1, 2, 3}, {1, 50, 0}}, {{1, 2, 2}, {1, 50, 2}}, {{1, 2, 3}, {1, 50, 3}}};
    public static final byte[][][] WAVE_TABLE_ALT = new byte[][][]{{{2, 5}, {2, 50}, {3, 100, 0}}, {{2, 5}, {1, 100, 1}, {3, 100, 1}}, {{2, 10}}, {{0, 80}}};
    public static final byte[][] DIRECTIONS_D = new byte[][]{{-40, 0, 3}, {0, -40, 1}, {40, 0, 2}, {0, 40, 0}};
    public static final byte[][] DIRECTIONS_E = new byte[][]{{-60, 0, 3}, {0, -60, 1}, {60, 0, 2}, {0, 60, 0}};
    public static final byte[][] DIRECTIONS_F = new byte[][]{{-60, 0, 3}, {0, -60, 1}, {60, 0, 2}, {0, 60, 0}};


    public final void init() {
        loadRows();
        super.init();
    }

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

    public final void buildBasicStage() {
        ChaseBehavior2 chaseAction = new ChaseBehavior2(this);
        chaseAction.frameData = FRAME_IDS[0];
        chaseAction.range = distance * distance;
        actions.addElement(chaseAction);
        AttackBehavior2 skillAction = new AttackBehavior2(this);
        skillAction.actionId = 1;
        skillAction.frameData = FRAME_IDS[1];
        skillAction.range = distance * distance;
        actions.addElement(skillAction);
        ToastPanel toastAction = new ToastPanel(this);
        toastAction.frameData = FRAME_IDS[0];
        actions.addElement(toastAction);
        ReviveHandler reviveAction = new ReviveHandler(this);
        reviveAction.frameData = FRAME_IDS[3];
        actions.addElement(reviveAction);
        IdleBehavior idleAction = new IdleBehavior(this);
        idleAction.frameData = FRAME_IDS[5];
        actions.addElement(idleAction);
        Blocker collisionAction = new Blocker(this);
        collisionAction.frameData = FRAME_IDS[4];
        actions.addElement(collisionAction);
        PathMover pathAction = new PathMover(this);
        pathAction.frameData = FRAME_IDS[1];
        actions.addElement(pathAction);
        ChaseBehavior chaseAction2 = new ChaseBehavior(this);
        chaseAction2.frameData = FRAME_IDS[1];
        actions.addElement(chaseAction2);
    }

    public final void buildAdvancedStage() {
        ChaseBehavior2 chaseAction = new ChaseBehavior2(this);
        chaseAction.frameData = FRAME_IDS[0];
        chaseAction.range = distance * distance;
        actions.addElement(chaseAction);
        AttackBehavior2 attackAction = new AttackBehavior2(this);
        attackAction.actionId = 1;
        attackAction.frameData = FRAME_IDS[1];
        attackAction.range = distance * distance;
        actions.addElement(attackAction);
        ToastPanel toastAction = new ToastPanel(this);
        toastAction.frameData = FRAME_IDS[0];
        actions.addElement(toastAction);
        ReviveHandler reviveAction = new ReviveHandler(this);
        reviveAction.frameData = FRAME_IDS[3];
        actions.addElement(reviveAction);
        IdleBehavior idleAction = new IdleBehavior(this);
        idleAction.frameData = FRAME_IDS[5];
        actions.addElement(idleAction);
        Blocker collisionAction = new Blocker(this);
        collisionAction.frameData = FRAME_IDS[4];
        actions.addElement(collisionAction);
        PathMover pathAction = new PathMover(this);
        pathAction.frameData = FRAME_IDS[1];
        actions.addElement(pathAction);
        PatrolBehavior patrolAction = new PatrolBehavior(this);
        patrolAction.frameData = FRAME_IDS[1];
        actions.addElement(patrolAction);
    }

    public final void buildWaveStage() {
        PatrolBehavior2 patrolAction = new PatrolBehavior2(this);
        patrolAction.frameData = FRAME_IDS[0];
        patrolAction.nearRoutes = HEAD_SEGMENTS;
        patrolAction.farRoutes = SPAWN_TABLE;
        patrolAction.midRoutes = WAVE_TABLE;
        patrolAction.selfOffsets = DIRECTIONS_A;
        patrolAction.allyOffsets = DIRECTIONS_B;
        patrolAction.enemyOffsets = DIRECTIONS_C;
        actions.addElement(patrolAction);
        actions.addElement(patrolAction);
        ActorBehavior pathAction = new PathMover(this);
        pathAction.actionId = 16;
        pathAction.frameData = FRAME_IDS[1];
        actions.addElement(pathAction);
        ToastPanel toastAction = new ToastPanel(this);
        toastAction.frameData = FRAME_IDS[0];
        actions.addElement(toastAction);
        ReviveHandler reviveAction = new ReviveHandler(this);
        reviveAction.frameData = FRAME_IDS[3];
        actions.addElement(reviveAction);
        IdleBehavior idleAction = new IdleBehavior(this);
        idleAction.frameData = FRAME_IDS[5];
        actions.addElement(idleAction);
        Blocker collisionAction = new Blocker(this);
        collisionAction.frameData = FRAME_IDS[4];
        actions.addElement(collisionAction);
        PathMover pathAction2 = new PathMover(this);
        pathAction2.frameData = FRAME_IDS[1];
        actions.addElement(pathAction2);
    }

    public final void buildBossStage() {
        PatrolBehavior2 patrolAction = new PatrolBehavior2(this);
        patrolAction.frameData = FRAME_IDS[0];
        patrolAction.nearRoutes = HEAD_SEGMENTS_ALT;
        patrolAction.farRoutes = SPAWN_TABLE_ALT;
        patrolAction.midRoutes = WAVE_TABLE_ALT;
        patrolAction.selfOffsets = DIRECTIONS_D;
        patrolAction.allyOffsets = DIRECTIONS_E;
        patrolAction.enemyOffsets = DIRECTIONS_F;
        actions.addElement(patrolAction);
        ActorBehavior pathAction = new PathMover(this);
        pathAction.actionId = 16;
        pathAction.frameData = FRAME_IDS[1];
        actions.addElement(pathAction);
        ToastPanel toastAction = new ToastPanel(this);
        toastAction.frameData = FRAME_IDS[0];
        actions.addElement(toastAction);
        ReviveHandler reviveAction = new ReviveHandler(this);
        reviveAction.frameData = FRAME_IDS[3];
        actions.addElement(reviveAction);
        IdleBehavior idleAction = new IdleBehavior(this);
        idleAction.frameData = FRAME_IDS[5];
        actions.addElement(idleAction);
        Blocker collisionAction = new Blocker(this);
        collisionAction.frameData = FRAME_IDS[4];
        actions.addElement(collisionAction);
        PathMover pathAction2 = new PathMover(this);
        pathAction2.frameData = FRAME_IDS[1];
        actions.addElement(pathAction2);
    }

    public final void buildEndStage() {
        PatrolBehavior2 patrolAction = new PatrolBehavior2(this);
        patrolAction.frameData = FRAME_IDS[0];
        patrolAction.nearRoutes = HEAD_SEGMENTS_ALT;
        patrolAction.farRoutes = SPAWN_TABLE_ALT;
        patrolAction.midRoutes = WAVE_TABLE_ALT;
        patrolAction.selfOffsets = DIRECTIONS_D;
        patrolAction.allyOffsets = DIRECTIONS_E;
        patrolAction.enemyOffsets = DIRECTIONS_F;
        actions.addElement(patrolAction);
        ActorBehavior pathAction = new PathMover(this);
        pathAction.actionId = 16;
        pathAction.frameData = FRAME_IDS[1];
        actions.addElement(pathAction);
        ToastPanel toastAction = new ToastPanel(this);
        toastAction.frameData = FRAME_IDS[0];
        actions.addElement(toastAction);
        ReviveHandler reviveAction = new ReviveHandler(this);
        reviveAction.frameData = FRAME_IDS[3];
        actions.addElement(reviveAction);
        IdleBehavior idleAction = new IdleBehavior(this);
        idleAction.frameData = FRAME_IDS[5];
        actions.addElement(idleAction);
        Blocker collisionAction = new Blocker(this);
        collisionAction.frameData = FRAME_IDS[4];
        actions.addElement(collisionAction);
        PathMover pathAction2 = new PathMover(this);
        pathAction2.frameData = FRAME_IDS[1];
        actions.addElement(pathAction2);
    }

    public final void onDie() {
        if (coins > 0) {
            ScriptRunner.dropLoot(8, coins, null, getX(), getY());
        }
        if (dropItem != null) {
            ScriptRunner.dropLoot(6, 1, dropItem, getX(), getY());
        }
        if (target != null) {
            ScriptRunner.dropLoot(((ItemData) target).type, 1, target, getX(), getY());
        }
        if (reward != null) {
            ScriptRunner.dropLoot(5, 1, reward, getX(), getY());
        }
    }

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

    public final String getAttribute(String attrName) {
        if (attrName.equals("skill1ID")) {
            return skill1Id;
        } else if (attrName.equals("skill2ID")) {
            return skill2Id;
        } else if (attrName.equals("skill3ID")) {
            return skill3Id;
        } else if (attrName.equals("distance")) {
            return distance + "";
        } else if (attrName.equals("logicID")) {
            return logicId + "";
        } else {
            return super.getAttribute(attrName);
        }
    }

    public final void loadRows() {
        rows = new Vector();
        skill1Id = skill1Id != null ? skill1Id : "";
        skill2Id = skill2Id != null ? skill2Id : "";
        skill3Id = skill3Id != null ? skill3Id : "";
        String[][] filters = {
                {"id", "", "=", skill1Id, "", "1"},
                {"id", "", "=", skill2Id, "", "1"},
                {"id", "", "=", skill3Id, "", "1"}
        };
        Vector rawData;
        if ((rawData = GuiUtil.loadFilterData(Config.filterFile, filters, 3)) == null || rawData.size() <= 1) {
            return;
        }
        // first row holds the column names, the rest hold the values
        String[] headerRow = (String[]) rawData.elementAt(0);
        for (int i = 1; i < rawData.size(); i++) {
            SkillData skill = new SkillData();
            String[] dataRow = (String[]) rawData.elementAt(i);
            for (int j = 0; j < dataRow.length; j++) {
                skill.setAttribute(headerRow[j], dataRow[j]);
            }
            rows.addElement(skill);
        }
    }
}
