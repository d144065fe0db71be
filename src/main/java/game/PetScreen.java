package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 玩家角色
public final class PetScreen extends MapObject {
    public Vector items = new Vector(); // 装备,道具,技能,金币
    public Random random = new Random();

    public EquipBonus pet;
    public EquipBonus petSlotTwo;
    public EquipBonus petSlotThree;
    public EquipBonus petSlotFour;
    public SkillData skillOne; // 技能栏1
    public SkillData skillTwo; // 技能栏2
    public SkillData skillThree; // 技能栏3
    public SkillData skillFour; // 技能栏4

    // 道具
    public Vector itemNames;
    // 限时加成开始时间
    public static long[] timers = { -1L, -1L, -1L, -1L };
    public int itemCount; // 拥有道具数量
    public static Vector pending = new Vector();

    private byte[] flags2; // 法宝开启状态
    private long lastHealTime; // 上次的回数回血时间
    private long healInterval; // 回数回血间隔

    private String resourceKey; // 骑宠动画资源
    private String saveKey; // 骑宠图片资源
    public boolean flagJ;
    public boolean flagG;
    public int reviveCount; // 复活次数
    public int bonusRate; // 经验加成
    public int nextLevelGain; // 下级要求经验值(当前级别)
    public int prevLevelExp; // 上级要求经验值(当前级别)
    public int totalLevelExp; // 升级要求经验值(当前级别)
    public int stateBits; // 按住按键状态
    public int pendingBits;

    public static final short[][] levelTable = { { 1, 2, 3,
        4 },
        { 11, 12, 13, 14 },
        { 21, 22, 23, 24 },
        { 31, 32, 33, 34 },
        { 41, 42, 43, 44 },
        { 51, 52, 53, 54 },
        { 61, 62, 63, 64 },
        { 71, 72, 73, 74 },
        { 11, 12, 13, 14 },
        { 141, 141, 141,
        141 } }; // 各动作的动画帧

    public int menuStep; // 连击段数
    public int menuTarget; // 下一连击段
    public boolean dead; // 连击中断
    public Sprite petImage; // 魔宠图片
    public String petImageName; // 魔宠图片ID
    public String petName; // 魔宠名称
    public int imageLevel; // 当前图片配色
    public int chargeValue; // 拟魂进度
    public boolean chargeFull;
    public long chargeFullTime;
    public int lastTapCode; // 上次点击键
    public long lastTapTime; // 上次点击时间
    // 点触屏
    public long lastTouchTime; // 上次连续触摸的时间
    public int tapCount; // 连续触摸次数
    public Image bgImage;
    // 是否骑宠
    public boolean revived;
    public int pendingAction;

    public PetScreen() {
        lastTouchTime = 0L;
        tapCount = 0;
        revived = false;
        flags2 = new byte[] { 1, 0, 0, 0 };
        resourceKey = "baihu";
        saveKey = "baihu00_";
        healInterval = 600000L; // 默认10分钟
        menuStep = 0;
        menuTarget = 0;
        imageLevel = 1;
        itemNames = new Vector();
        pendingAction = -1;
        MessageBus.register(this);
        addFlags(8192); // 周时间信息
    }

    public final void onShow() {
        updateCharge();
        updateBuffs();
        super.onShow();
    }

    public final void drawFrame(Graphics g, int x, int y) {
        if (animation != null) {
            animation.animator.x = getX();
            animation.animator.y = getY();
            animation.animator.paint(g, x, y, true, true, animation.animator.y
                    - y); // 单独画行走画
        }
        drawShadow(g, x, y);
        animator.paintAt(g, x, y);
        drawEffects(g, x, y);
        if (animation != null) {
            animation.animator.paint(g, x, y, true, false, animation.animator.y
                    - y); // 单独画行走画
        }
    }

    public final void handleKeyPressed(int action, int code) {
        int state = actionState;
        if (code == 8 && state != 4 && getAction(state).autoTurn) {
            attackNearby();
        }
        clearAllFlags();
    }

    // 移动，行走动画
    public final void handleAction(int cancelFlag, int key) {
        int state = actionState;
        if (!getAction(state).autoTurn) { // 失效
            return;
        }
        if (state == 4) { // 死亡
            return;
        }
        if (currentSkill != null && engaged && state != 6
                && currentSkill.limitType == 1) {
            engaged = false;
        }
        if (cancelFlag == 1) {
            stateBits |= 2;
            if (state == 0) {
                changeAction(1);
                setDirection(0);
            }
            else if (state == 11) {
                changeAction(12);
                setDirection(0);
            }
        }
        else if (cancelFlag == 6) {
            stateBits |= 4;
            if (state == 0) {
                changeAction(1);
                setDirection(1);
            }
            else if (state == 11) {
                changeAction(12);
                setDirection(1);
            }
        }
        else if (cancelFlag == 2) {
            stateBits |= 8;
            if (state == 0) {
                changeAction(1);
                setDirection(2);
            }
            else if (state == 11) {
                changeAction(12);
                setDirection(2);
            }
        }
        else if (cancelFlag == 5) {
            stateBits |= 16;
            if (state == 0) {
                changeAction(1);
                setDirection(3);
            }
            else if (state == 11) {
                changeAction(12);
                setDirection(3);
            }
        }
        if (key == 35) { // '#' 骑宠切换
            if (GameScreen.instance.state == 7) {
                return;
            }
            promptEnable();
        }
        if (state == 11 || state == 12) { // 骑宠中
            return;
        }
        handleDirectKey(key);
        if (cancelFlag == 8) {
            if (state == 2) {
                goBack(); // 返回移动
                return;
            }
            handleSlide();
        }
        else {
            menuTarget = -1;
            if (state == 2) {
                queueAction(0);
                return;
            }
        }
        if (stateBits == keyToFlag(cancelFlag)
                && (state == 0 || state == 1)) {
            if (lastTapCode == -1 || lastTapCode != cancelFlag) {
                lastTapTime = System.currentTimeMillis();
                lastTapCode = cancelFlag;
            }
            else {
                long timeDelta = System.currentTimeMillis()
                        - lastTapTime;
                if (timeDelta < 500L) {
                    onDoubleTap(cancelFlag); // 双击跑
                    lastTapTime = 0L;
                    lastTapCode = -1;
                    return;
                }
                lastTapTime = System.currentTimeMillis();
                lastTapCode = cancelFlag;
            }
        }
        else {
            lastTapTime = System.currentTimeMillis();
            lastTapCode = -1;
        }
    }

    public final int keyToFlag(int key) {
        if (key == 1) {
            return 2;
        }
        if (key == 6) {
            return 4;
        }
        if (key == 2) {
            return 8;
        }
        return key == 5 ? 16 : -1;
    }

    public final void clearFlags(int bits) {
        stateBits &= ~bits;
        pendingBits &= ~bits; // 清除
    }

    public final void clearAllFlags() {
        clearFlags(0xffffffff);
    }

    public final boolean hasFlag(int bits) {
        return (stateBits & bits) != 0;
    }

    public final void useSkillOne() // 使用技能[1]
    {
        if (!GameScreen.instance.tileMap.enabled) {
            return;
        }
        if (skillOne != null) {
            useSkill(skillOne);
        }
    }

    public final void useSkillTwo() // 使用技能[2]
    {
        if (!GameScreen.instance.tileMap.enabled) {
            return;
        }
        if (skillTwo != null) {
            useSkill(skillTwo);
        }
    }

    public final void useSkillThree() // 使用技能[3]
    {
        if (!GameScreen.instance.tileMap.enabled) {
            return;
        }
        if (skillThree != null) {
            useSkill(skillThree);
        }
    }

    public final void useSkillFour() // 使用技能[4]
    {
        if (!GameScreen.instance.tileMap.enabled) {
            return;
        }
        if (skillFour != null) {
            useSkill(skillFour);
        }
    }

    public final void openMenu() // '0'打开菜单
    {
        SkillBindScreen sp = new SkillBindScreen();
        sp.show();
    }

    public final boolean promptEnable() {
        if (flags2[1] != 1) {
            GameScreen.instance.state = 5;
            GameScreen.instance.cDialogType = 2;
            GameScreen.instance
                    .enterDialog(0, "提示信息", "开启白虎法宝后才可骑宠,是否立即开启?", 0);
            return false;
        }
        if (actionState == 11 || actionState == 12) { // 已经骑宠
            image = ImageLoader.load(resKey, true);
            MapData newSprite = Sprite.loadSprite(resName, true);
            int px = getX();
            int py = getY();
            animator = new Sprite(newSprite, image);
            setX(px);
            setY(py);
            revived = false;
            changeAction(0); // 恢复
        }
        else {
            image = ImageLoader.load(saveKey, false);
            MapData newSprite = Sprite.loadSprite(resourceKey,
                    false);
            int px = getX();
            int py = getY();
            animator = new Sprite(newSprite, image);
            setX(px);
            setY(py);
            revived = true;
            queueAction(11); // 骑宠
        }
        return true;
    }

    public final void handleSlide() {
        // 判断是否向宝箱
        Vector layer = GameScreen.instance.tileMap
                .getLayerObjects(2);
        for (int i = 0; layer != null && i < layer.size(); ++i) {
            UiWidget obj = (UiWidget) layer.elementAt(i);
            if (obj.kind == 3 && isOverlapping((TreasureBox) obj)
                    && isFacing(obj.getX(), obj.getY())) {
                ((TreasureBox) obj).onTrigger();
                return;
            }
        }
        if (!GameScreen.instance.tileMap.enabled) {
            return;
        }
        int state = actionState;
        if (state != 7) { // 状态不是攻击
            menuTarget = -1;
            menuStep = 0;
            dead = false;
            queueAction(7); // 开启攻击
            ((AttackBehavior) getAction(7)).frameData = ((AttackBehavior) getAction(7)).attackFrames[0];
        }
        else {
            if (dead) {
                return;
            }
            if (getCurrentFrame() > 3) { // 连击超时
                menuTarget = -1;
                dead = true;
                return;
            }
            if (menuStep < 2) { // 连击控制 --- 循环
                if (menuTarget != (menuStep + 1) % 3) {
                    menuTarget = (menuStep + 1) % 3;
                }
            }
            else {
                menuTarget = 0;
            }
        }
    }

    // 与挨着的对象说话
    public final void attackNearby() {
        NpcObject hit = null;
        Vector events = GameScreen.instance.tileMap
                .getLayerObjects(3);
        for (int i = 0; events != null && i < events.size(); ++i) {
            UiWidget obj = (UiWidget) events.elementAt(i);
            if (obj.kind == 2
                    && ((NpcObject) obj).isPlayerColliding() && isFacing(obj.getX(), obj.getY())) {
                hit = (NpcObject) obj;
                break;
            }
        }
        if (hit != null) {
            hit.triggerClick();
        }
    }

    public final void onDoubleTap(int key) // 双击奔跑
    {
        changeAction(2); // 跑
    }

    public final void goBack() {
        if (!GameScreen.instance.tileMap.enabled) {
            queueAction(0);
            return;
        }
        queueAction(5);
    }

    private EquipItem findItem(int type) {
        EquipItem result = null;
        for (int i = 0; i < items.size(); i++) {
            MoveTarget temp = (MoveTarget) items.elementAt(i);
            ItemData route = temp.route;
            if (route.type != 5) {
                continue;
            }
            EquipItem target = (EquipItem) route;
            if (!target.canUse)
            {
                continue;
            }
            if (type == 0 && target.hpBonus != 0) {
                if (result == null) {
                    result = (EquipItem) route;
                    continue;
                }
                if (((EquipItem) route).hpBonus < result.hpBonus) {
                    result = (EquipItem) route;
                }
            }
            else if (type == 1 && target.spBonus != 0) {
                if (result == null) {
                    result = (EquipItem) route;
                }
                else if (((EquipItem) route).spBonus < result.spBonus) {
                    result = (EquipItem) route;
                }
            }
        }
        return result;
    }

    // 扣除并判断回复物品
    public final boolean restoreHp() {
        EquipItem temp = findItem(1);
        if (temp == null) { // 无风露
            return false;
        }
        sp += temp.spBonus;
        if (sp > spTotal) {
            sp = spTotal;
        }
        addItem(temp, -1);
        showDamageNumbers(getX(), getY(), getFootHeight()
                + getHeight() + 10, temp.spBonus, 2);
        return true;
    }

    public final boolean restoreEnergy() {
        EquipItem temp = findItem(0);
        if (temp == null) { // 无泉液
            return false;
        }
        hp += temp.hpBonus;
        if (hp > hpTotal) {
            hp = hpTotal;
        }
        addItem(temp, -1);
        showDamageNumbers(getX(), getY(), getFootHeight()
                + getHeight() + 10, temp.hpBonus, 2);
        return true;
    }

    public final void takeDamage(MapObject other) { // 受到攻击
        int hp;
        if (flags2[2] == 1 && GuiUtil.randomChance(30)) { // 反震
            other.takeDamage(other);
            return;
        }
        addCharge(5);
        if (GuiUtil.randomChance(dodge)) { // 闪避
            return;
        }
        else if (GuiUtil.randomChance(silenced)) { // 抗禁力
            return;
        }
        else if (GuiUtil.randomChance(other.hitStunned)) {
            other.hp += other.drainAmount;
            if (other.hp > other.hpTotal) {
                other.hp = other.hpTotal;
            }
        }
        int defense = this.dp;
        if (GuiUtil.randomChance(other.ignoreDefense)) {
            defense = 0;
        }
        int damage = other.ap - defense;
        if (damage <= 0) {
            damage = 1;
        }
        hp = calcDamage(other);
        damage = -damage * hp - GuiUtil.randomRange(0, 5);
        if (hp == 1) {
            showDamageNumbers(getX(), getY(), getFootHeight()
                    + getHeight() + 3, damage,
                    1);
        }
        else {
            showDamageNumbers(getX(), getY(), getFootHeight()
                    + getHeight() + 3, damage,
                    3);
        }
        if (this.hp + damage < hpTotal * 30 / 100) {
            restoreEnergy(); // 使用泉液
        }
        hp = this.hp + damage;
        if (flags2[0] == 1
                && System.currentTimeMillis() - lastHealTime >= healInterval
                && hp < hpTotal * 10 / 100) {
            lastHealTime = System.currentTimeMillis();
            showDamageNumbers(getX(), getY(), getFootHeight()
                    + getHeight() + 10, hpTotal
                            * 30 / 100 - hp, 2);
            hp = hpTotal * 30 / 100; // 加血量
        }
        this.hp = hp;
        if (this.hp <= 0) { // 直接死亡
            die();
            return;
        }
        else if (actionState == 11 || actionState == 12) { // 骑宠状态
            return;
        }
        else if (getAction(3) != null) { // 受伤
            queueAction(3);
            return;
        }
        getAction(actionState).startMove(other.direction);
    }

    // 技能攻击
    public final void takeSkillDamage(MapObject other, SkillData skill)
    {
        if (actionState == 4) { // 目标是否死亡
            return;
        }
        else if (GuiUtil.randomChance(dodge)) { // 闪避
            return;
        }
        else if (GuiUtil.randomChance(silenced)) { // 禁力
            return;
        }
        int defense = this.dp;
        int attack = (other.ap + other.dp)
                * skill.hurtRate / 100 + skill.hurtFinal;
        int damage = attack - defense;
        if (damage <= 0) {
            damage = 1;
        }
        int hue = calcDamage(other);
        damage = -damage * hue;
        if (hue == 1) {
            showDamageNumbers(getX(), getY(), getFootHeight()
                    + getHeight() + 3, damage,
                    1);
        }
        else {
            showDamageNumbers(getX(), getY(), getFootHeight()
                    + getHeight() + 3, damage,
                    3);
        }
        if (this.hp + damage < hpTotal * 30 / 100) {
            restoreEnergy(); // 用泉液
        }
        hue = this.hp + damage;
        if (flags2[0] == 1
                && System.currentTimeMillis() - lastHealTime >= healInterval
                && hue < hpTotal * 20 / 100) {
            lastHealTime = System.currentTimeMillis();
            showDamageNumbers(getX(), getY(), getFootHeight()
                    + getHeight() + 10, hpTotal
                            * 80 / 100 - hue, 2); // 回复
            hue = hpTotal * 80 / 100;
        }
        hp = hue;
        if (hp <= 0) { // 死亡
            die();
            return;
        }
        if (getAction(3) != null) { // 受伤
            queueAction(3);
            return;
        }
        getAction(actionState).startMove(other.direction);
    }

    // 死亡相关
    public final void die() {
        if (reviveCount > 0) { // 使用复活符
            --reviveCount;
            resetHp();
            GameScreen.instance.systemMessage
                    .append("使用复活符成功！");
        }
        else {
            changeAction(4); // 死亡
        }
    }

    // 复活
    public final void revive() {
        GameScreen.instance.systemMessage.append("成功复活!");
        GameFlags.levelUpFlag = false;
        resetHp();
        changeAction(0);
    }

    public final void onBack() {
        if (actionState == 12) {
            changeAction(11);
        }
        else if (actionState != 11) { // 骑宠状态
            changeAction(0);
        }
        clearAllFlags();
    }

    public final void gainLevels(int levels) // 升级要处理多次加成内容
    {
        for (int i = 0; i < levels; ++i) {
            if (i == levels - 1) {
                levelUp(true);
            }
            else {
                levelUp(false);
            }
        }
    }

    // 升级处理
    public final void levelUp(boolean effect) {
        if (level >= 60) {
            return;
        }
        int next = level + 1;
        String[][] attr = { { "lv", "", "=", next + "", "", "" } };
        Vector items = GuiUtil
                .loadFilterData(Config.levelData, attr, 1);
        if (items == null || items.size() <= 1) {
            return;
        }
        String[] fields = ((String[]) items.elementAt(0));
        String[] values = ((String[]) items.elementAt(1));
        for (int i = 0; i < values.length; ++i) {
            setAttribute(fields[i], values[i]);
        }
        applyStats();
        resetHp();
        if (effect) {
            TimedSprite trigger;
            (trigger = new TimedSprite()).setX(getX());
            trigger.setY(getY());
            GameScreen.instance.addedRD.copyTo(trigger);
            addEffect(trigger);
        }
    }

    // 拟魂进度
    public final void addCharge(int value) {
        if (!chargeFull) {
            chargeValue += value;
        }
        if (chargeValue >= 100) {
            chargeValue = 100;
            chargeFull = true;
            chargeFullTime = System.currentTimeMillis();
        }
    }

    public final void updateCharge() {
        if (!chargeFull) {
            return;
        }
        if (System.currentTimeMillis() - chargeFullTime >= 5000L) {
            chargeValue = 0;
            chargeFull = false;
            return;
        }
        chargeValue = (int) ((5000L
                - (System.currentTimeMillis() - chargeFullTime)) * 100L
                        / 5000L);
    }

    public final void resetTimer() {
        for (int i = 0; GameScreen.instance.screenEffectList != null && i < GameScreen.instance.screenEffectList
                .size(); ++i) {
            ScreenEffect effect = (ScreenEffect) GameScreen.instance.screenEffectList
                    .elementAt(i);
            if (effect.offset == 6) {
                effect.frameCount = 0;
                return;
            }
        }
        GameScreen.instance.showEffect(6);
    }

    public final int getSpeed() {
        return reserved;
    }

    public final void resetLevel() // 重置等级为新建等级
    {
        level = 0;
        levelUp(false);
    }

    public final void loadDefaults() {
        addItem((EquipBonus)
                GuiUtil.loadItem(1,
                "25"), 1);
        addItem((EquipBonus)
                GuiUtil.loadItem(2, "49"), 1);
        addItem((EquipBonus)
                GuiUtil.loadItem(3, "1"), 1);
        addItem((EquipBonus)
                GuiUtil.loadItem(4, "73"), 1);
    }

    public final void initGame() // 初始化
    {
        super.init();
        super.name = UiLayout.appName;
        speed = 5;
        reserved = 10;
        expReward = 0;
        hpBase = 40;
        hpTotal = 100;
        spTotal = 100;
        id = 1;
        stunTime = 5000;
        resetLevel();
        loadDefaults();
        if (padding == null) {
            padding = new Rect();
        }
        padding.x = -8;
        padding.y = -8;
        padding.width = 16;
        padding.height = 16;
        setDirection(1);
        changeAction(0);
    }

    public final String getAttribute(String key) {
        if (key.equals("nextLvExp+")) {
            return nextLevelGain + "";
        }
        if (key.equals("nextLvExpTotal")) {
            return totalLevelExp + "";
        }
        return super.getAttribute(key);
    }

    public final void setAttribute(String key, String value) {
        if (key.equals("nextLvExp+")) {
            nextLevelGain = GuiUtil.parseIntOr(value, nextLevelGain);
            prevLevelExp = totalLevelExp;
            if (expReward < prevLevelExp) {
                expReward = prevLevelExp;
            }
            totalLevelExp += nextLevelGain;
        }
        else if (key.equals("nextLvExp")) {
            prevLevelExp = totalLevelExp;
            totalLevelExp = GuiUtil.parseIntOr(value, totalLevelExp);
            nextLevelGain = totalLevelExp - prevLevelExp;
        }
        else {
            super.setAttribute(key, value);
        }
    }

    // 刷新数据
    public final void refresh() {
        super.refresh();
    }

    public final void save() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(super.id);
            if (super.name == null) {
                super.name = "";
            }
            dos.writeUTF(super.name);
            dos.writeInt(getX());
            dos.writeInt(getY());
            dos.writeInt(getFootHeight());
            dos.writeInt(padding.x);
            dos.writeInt(padding.y);
            dos.writeInt(padding.width);
            dos.writeInt(padding.height);
            dos.writeUTF(getAttribute("ResID"));
            dos.writeUTF(getAttribute("afile"));
            dos.writeInt(actionState);
            dos.writeInt(direction);
            dos.writeInt(speed);
            dos.writeInt(level);
            dos.writeInt(reserved);
            dos.writeInt(hpBase);
            dos.writeInt(hpTotal);
            dos.writeInt(hp);
            dos.writeInt(spBase);
            dos.writeInt(spTotal);
            dos.writeInt(sp);
            dos.writeInt(dpBase);
            dos.writeInt(dp);
            dos.writeInt(apBase);
            dos.writeInt(ap);
            dos.writeInt(dodgeBase);
            dos.writeInt(dodge);
            dos.writeInt(hitBase);
            dos.writeInt(hit);
            dos.writeInt(stunTime);
            dos.writeInt(angerTime);
            dos.writeInt(hitStunned);
            dos.writeInt(drainAmount);
            dos.writeInt(faction);
            dos.writeInt(moveCooldown);
            dos.writeInt(ignoreDefense);
            dos.writeInt(silenced);
            dos.writeUTF(shadowId == null ? "" : shadowId);
            dos.writeInt(defaultMoveDelay);
            dos.writeInt(maxDelay);
            dos.writeInt(expReward);
            dos.writeInt(nextLevelGain);
            dos.writeInt(prevLevelExp);
            dos.writeInt(totalLevelExp);
            dos.writeInt(chargeValue);
            dos.writeBoolean(chargeFull);
            dos.writeLong(chargeFullTime);
            dos.writeInt(hue);
            if (pet != null) {
                dos.writeInt(1);
                writeEntry(pet, dos);
            }
            else {
                dos.writeInt(0);
            }
            if (petSlotTwo != null) {
                dos.writeInt(1);
                writeEntry(petSlotTwo, dos);
            }
            else {
                dos.writeInt(0);
            }
            if (petSlotThree != null) {
                dos.writeInt(1);
                writeEntry(petSlotThree, dos);
            }
            else {
                dos.writeInt(0);
            }
            if (petSlotFour != null) {
                dos.writeInt(1);
                writeEntry(petSlotFour, dos);
            }
            else {
                dos.writeInt(0);
            }
            dos.writeInt(items.size());
            for (int i = 0; i < items.size(); ++i) {
                MoveTarget temp = (MoveTarget) items.elementAt(i);
                dos.writeInt(temp.tileX);
                dos.writeInt(temp.tileY);
                writeEntry(temp.route, dos);
            }
            if (skillOne != null) {
                dos.writeInt(1);
                writeEntry(skillOne, dos);
            }
            else {
                dos.writeInt(0);
            }
            if (skillTwo != null) {
                dos.writeInt(1);
                writeEntry(skillTwo, dos);
            }
            else {
                dos.writeInt(0);
            }
            if (skillThree != null) {
                dos.writeInt(1);
                writeEntry(skillThree, dos);
            }
            else {
                dos.writeInt(0);
            }
            if (skillFour != null) {
                dos.writeInt(1);
                writeEntry(skillFour, dos);
            }
            else {
                dos.writeInt(0);
            }
            dos.writeInt(itemNames.size());
            for (int i = 0; i < itemNames.size(); ++i) {
                dos.writeUTF((String) itemNames.elementAt(i));
            }
            for (int i = 0; i < flags2.length; ++i) {
                dos.writeByte(flags2[i]);
            }
            dos.writeBoolean(flagJ);
            dos.writeBoolean(flagG);
            dos.writeInt(reviveCount);
            dos.writeInt(bonusRate);
            for (int i = 0; i < timers.length; ++i) {
                dos.writeLong(timers[i]);
                dos.writeLong(System.currentTimeMillis());
            }
            if (petImageName == null) {
                petImageName = "";
            }
            dos.writeUTF(petImageName); // 魔宠图片名称
            if (petName == null) {
                petName = "";
            }
            dos.writeUTF(petName);
            dos.writeInt(imageLevel);
            dos.writeUTF(UiLayout.saveVersion);
            if (effects != null) {
                dos.writeInt(effects.size());
                for (int i = 0; i < effects.size(); ++i) {
                    Actor temp = (Actor) effects.elementAt(i);
                    dos.writeInt(temp.kind); // 保存
                    dos.writeUTF(temp.resName);
                    dos.writeInt(temp.actorId);
                    dos.writeInt(temp.getFootHeight());
                }
            }
            else {
                dos.writeInt(0);
            }
            dos.writeInt(itemCount);
            dos.flush();
            boolean ok = RecordStoreHelper.update(Config.saveName,
                    baos.toByteArray());
            if (!ok) {
                RecordStoreHelper.save(Config.saveName,
                        baos.toByteArray());
            }
            dos.close();
            baos.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void load() throws IOException {
        byte[] data = RecordStoreHelper.load(Config.saveName);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            super.id = (short) dis.readInt();
            super.name = dis.readUTF();
            setX(dis.readInt());
            setY(dis.readInt());
            setFootHeight(dis.readInt());
            padding.x = (short) dis.readInt();
            padding.y = (short) dis.readInt();
            padding.width = (short) dis.readInt();
            padding.height = (short) dis.readInt();
            setAttribute("ResID", dis.readUTF());
            setAttribute("afile", dis.readUTF());
            super.init();
            setDirection(1);
            changeAction(0);
            dis.readInt(); // 跳过动作状态
            setDirection(dis.readInt());
            speed = dis.readInt();
            level = dis.readInt();
            reserved = dis.readInt();
            hpBase = dis.readInt();
            hpTotal = dis.readInt();
            hp = dis.readInt();
            spBase = dis.readInt();
            spTotal = dis.readInt();
            sp = dis.readInt();
            dpBase = dis.readInt();
            dp = dis.readInt();
            apBase = dis.readInt();
            ap = dis.readInt();
            dodgeBase = dis.readInt();
            dodge = dis.readInt();
            hitBase = dis.readInt();
            hit = dis.readInt();
            stunTime = dis.readInt();
            angerTime = dis.readInt();
            hitStunned = dis.readInt();
            drainAmount = dis.readInt();
            faction = dis.readInt();
            moveCooldown = dis.readInt();
            ignoreDefense = dis.readInt();
            silenced = dis.readInt();
            shadowId = dis.readUTF();
            defaultMoveDelay = dis.readInt();
            maxDelay = dis.readInt();
            expReward = dis.readInt();
            nextLevelGain = dis.readInt();
            prevLevelExp = dis.readInt();
            totalLevelExp = dis.readInt();
            chargeValue = dis.readInt();
            chargeFull = dis.readBoolean();
            chargeFullTime = dis.readLong();
            hue = dis.readInt();
            int temp = dis.readInt();
            if (temp == 1) {
                pet = (EquipBonus) readEntry(3, dis);
            }
            temp = dis.readInt();
            if (temp == 1) {
                petSlotTwo = (EquipBonus) readEntry(3, dis);
            }
            temp = dis.readInt();
            if (temp == 1) {
                petSlotThree = (EquipBonus) readEntry(3, dis);
            }
            temp = dis.readInt();
            if (temp == 1) {
                petSlotFour = (EquipBonus) readEntry(3, dis);
            }
            temp = dis.readInt();
            for (int i = 0; i < temp; ++i) {
                MoveTarget item = new MoveTarget();
                item.tileX = dis.readInt();
                item.tileY = dis.readInt();
                item.route = readEntry(item.tileY, dis);
                items.addElement(item);
            }
            temp = dis.readInt();
            if (temp == 1) {
                skillOne = (SkillData) readEntry(9, dis);
            }
            temp = dis.readInt();
            if (temp == 1) {
                skillTwo = (SkillData) readEntry(9, dis);
            }
            temp = dis.readInt();
            if (temp == 1) {
                skillThree = (SkillData) readEntry(9, dis);
            }
            temp = dis.readInt();
            if (temp == 1) {
                skillFour = (SkillData) readEntry(9, dis);
            }
            temp = dis.readInt();
            for (int i = 0; i < temp; ++i) {
                itemNames.addElement(dis.readUTF());
            }
            for (int i = 0; i < flags2.length; ++i) {
                flags2[i] = dis.readByte();
            }
            flagJ = dis.readBoolean();
            flagG = dis.readBoolean();
            reviveCount = dis.readInt();
            bonusRate = dis.readInt();
            for (int i = 0; i < timers.length; ++i) {
                long first = dis.readLong();
                long last = dis.readLong();
                if (first == -1L) { // 未设置
                    continue;
                }
                timers[i] = System.currentTimeMillis()
                        - (last - first);
            }
            petImageName = dis.readUTF();
            petName = dis.readUTF();
            imageLevel = dis.readInt();
            UiLayout.saveVersion = dis.readUTF();
            temp = dis.readInt();
            if (temp > 0) {
                if (effects == null) {
                    effects = new Vector();
                }
            }
            for (int i = 0; i < temp; ++i) {
                dis.readInt();
                Actor helper;
                (helper = new Actor())
                        .setAttribute("afile", dis.readUTF());
                helper.setAttribute("aid",
                        dis.readInt() + "");
                helper.init();
                helper.setFootHeight(dis.readInt());
                effects.addElement(helper);
            }
            itemCount = dis.readInt();
            refreshImage();
            dis.close();
            bais.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (ex instanceof IOException) { // a cut record: the save is not loaded
                throw (IOException) ex;
            }
        }
    }

    public final void writeEntry(ItemData entry, DataOutputStream stream)
            throws IOException {
        if (entry == null || stream == null) {
            return;
        }
        entry.save(stream);
    }

    public final ItemData readEntry(int type, DataInputStream stream)
            throws IOException {
        if (stream == null) {
            return null;
        }
        ItemData result;
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                result = new EquipBonus();
                break;
            case 5:
            case 6:
                result = new EquipItem();
                break;
            case 9:
                result = new SkillData();
                break;
            default:
                result = null;
                break;
        }
        if (result == null) {
            return null;
        }
        result.load(stream);
        return result;
    }

    public final void onTouch(int x, int y) {
        if (!getAction(actionState).autoTurn) { // 失效
            return;
        }
        Vector sorted = new Vector();
        Vector events = GameScreen.instance.tileMap
                .getLayerList(3);
        int i = 0;
        Vector layer;
        for (; events != null && i < events.size(); ++i) {
            insertSorted(sorted, (UiWidget) events
                    .elementAt(i));
        }
        layer = GameScreen.instance.tileMap
                .getLayerObjects(2);
        for (i = 0; layer != null && i < layer.size(); ++i) {
            if (((UiWidget) layer.elementAt(i)).kind == 3) {
                insertSorted(sorted, (UiWidget) layer
                        .elementAt(i));
            }
        }
        for (i = sorted.size() - 1; i >= 0; --i) {
            Actor obj = (Actor) sorted.elementAt(i);
            if (GuiUtil.containsPoint(x, y, obj.getX()
                    - obj.getWidth() / 2, obj.getY()
                    - obj.getHeight() - obj.getFootHeight(),
                    obj.getWidth(), obj.getHeight())) {
                if (obj.kind == 4 || obj.kind == 5) {
                    if (checkHitBox(this, obj)) {
                        setDirection(getDirectionToward(obj.getX(),
                                obj.getY()));
                        pendingAction = 8;
                        handleAction(8, 0);
                        return;
                    }
                    x = obj.getX();
                    y = obj.getY();
                    break;
                }
                else if (obj.kind == 2
                        && ((NpcObject) obj).isPlayerColliding() && isFacing(obj.getX(),
                        obj.getY())) {
                    pendingAction = 8;
                    attackNearby();
                    return;
                }
                else if (obj.kind == 3
                        && isOverlapping((TreasureBox) obj)
                        && isFacing(obj.getX(), obj.getY())) {
                    pendingAction = 8;
                    handleAction(8, 0);
                    return;
                }
            }
        }
        int dx = x - getX();
        int dy = y - getY();
        if (dx < 0 && Math.abs(dx) >= Math.abs(dy)) {
            pendingAction = 2;
        }
        else if (dy > 0 && Math.abs(dx) <= Math.abs(dy)) {
            pendingAction = 6;
        }
        else if (dx > 0 && Math.abs(dx) >= Math.abs(dy)) {
            pendingAction = 5;
        }
        else {
            if (dy >= 0 || Math.abs(dx) > Math.abs(dy)) {
                return;
            }
            pendingAction = 1;
        }
        if (actionState == 2 && isFacing(x, y)) {
            pendingAction = 8;
        }
        handleAction(pendingAction, 0);
    }

    public final void onRelease(int x, int y) {
        if (pendingAction >= 0) {
            handleKeyPressed(pendingAction, 0);
            pendingAction = -1;
        }
    }

    // 工具函数
    public final void insertSorted(Vector vec, UiWidget obj) // 按纵坐标插入
    {
        UiWidget other = null;
        int l = 0;
        int h = vec.size() - 1;
        int index = 0;
        int y = obj.getY();
        int key = 0;
        while (l <= h) {
            index = (l + h) / 2;
            other = (UiWidget) vec.elementAt(index);
            if (y == (key = other.getY())) {
                break;
            }
            if (y > key) {
                l = index + 1;
            }
            else {
                h = index - 1;
            }
        }
        if (other == null) {
            vec.insertElementAt(obj, index);
            return;
        }
        else if (y <= key) {
            vec.insertElementAt(obj, index);
            return;
        }
        else {
            if (index == vec.size() - 1) {
                vec.addElement(obj);
                return;
            }
            vec.insertElementAt(obj, index + 1);
            return;
        }
    }

    public final void refreshImage() {
        int index = 1;
        if (pet != null && pet.suitId > 0) {
            if (petSlotTwo != null && petSlotThree != null
                    && petSlotFour != null) {
                if (pet.suitId == petSlotTwo.suitId
                        && pet.suitId == petSlotThree.suitId
                        && pet.suitId == petSlotFour.suitId) {
                    index = pet.imgIndex;
                }
            }
        }
        if (petImage == null) {
            MapData data;
            if ((data = Sprite.loadSprite(petName, false)) == null) {
                return;
            }
            Image img = ImageLoader.load(petImageName, false);
            if (img == null) {
                return;
            }
            petImage = new Sprite(data, img);
        }
        if (index != imageLevel) {
            petImage.image = PngImage.loadShifted("/res/" + petImageName + ".png",
                    Config.imageNames[index]);
            imageLevel = index;
        }
        applyStats();
    }

    public final boolean isUnlocked(int index) // 是否已解锁法宝
    {
        if (flags2[index] == 1) {
            return true;
        }
        return false;
    }

    public final int unlock(int index) // 解除法宝
    {
        if (flags2[index] == 1) {
            return 0;
        }
        flags2[index] = 1; // 解除
        switch (index) { // 不同法宝的应用
            case 3:
                hpBase += 2000;
                dpBase += 100;
                hitBase += 20;
                applyStats();
                break;
        }
        return 1;
    }

    public final boolean addItemFromTable(int type, String id, int count) {
        FlagSet item = GuiUtil
                .loadItem(type, id);
        ItemData data;
        if (item instanceof EquipBonus) {
            data = (EquipBonus) item;
        }
        else if (item instanceof EquipItem) {
            data = (EquipItem) item;
        }
        else {
            data = (SkillData) item;
        }
        return addItem(data, count);
    }

    public final void collectItem(MoveTarget game) {
        if (game == null) {
            return;
        }
        boolean rvt = false;
        int type = game.tileY;
        ItemData data = game.route;
        int count = game.tileX;
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                rvt = addItem(data, count);
                break;
            case 8:
                GameScreen.player.reserved += count;
                rvt = true;
                break;
            default:
                break;
        }
        if (rvt) {
            if (type == 8) {
                GameScreen.instance.systemMessage
                        .append(" 拾取" + count + "金币");
            }
            else {
                GameScreen.instance.systemMessage
                        .append(" 拾取" + data.name);
                ParamMap p = new ParamMap(); // 任务: 获得物品
                p.type = 32768;
                p.setParam("obj", data.itemId);
                MessageBus.post(p);
            }
        }
    }

    // 增减物品数量
    public final boolean addItem(ItemData target, int count) {
        if (target == null) {
            return false;
        }
        MoveTarget temp = null;
        int idx = -1;
        for (int i = 0; i < items.size(); ++i) {
            temp = (MoveTarget) items.elementAt(i);
            ItemData entry = temp.route;
            if (entry.type == target.type
                    && entry.itemId.equals(target.itemId)) {
                if (count < 0 && temp.tileX < Math.abs(count)) {
                    return false;
                }
                if (entry.type > 4) { // 非装备
                    idx = i;
                    break;
                }
                if (((EquipBonus) entry).reserved == ((EquipBonus) target).reserved) {
                    idx = i;
                    break;
                }
            }
        }
        if (idx >= 0) { // 加物品
            temp.tileX += count;
            if (count < 0) {
                if (temp.tileX == 0) {
                    items.removeElementAt(idx);
                    --itemCount;
                }
                else {
                    items.setElementAt(temp, idx);
                }
            }
            else {
                items.setElementAt(temp, idx);
            }
            return true;
        }
        if (idx < 0 && count > 0) { // 添加物品
            temp = new MoveTarget();
            temp.tileX = count;
            temp.tileY = target.type;
            if (target.type <= 4) {
                ((EquipBonus) target).reserved = Math.abs(random.nextInt() % 100000);
                temp.route = (EquipBonus) target;
            }
            else {
                temp.route = target;
            }
            items.addElement(temp);
            ++itemCount;
            return true;
        }
        return false;
    }

    public final void applyStats() {
        hpTotal = hpBase;
        spTotal = spBase;
        dp = dpBase;
        ap = apBase;
        dodge = dodgeBase;
        hit = hitBase;
        angerTime = stunTime;
        applyBuffs();
        hitStunned = 0;
        drainAmount = 0;
        faction = 0;
        moveCooldown = 0;
        ignoreDefense = 0;
        silenced = 0;
        if (pet != null) {
            pet.applyTo(this); // 属性变化
        }
        if (petSlotTwo != null) {
            petSlotTwo.applyTo(this);
        }
        if (petSlotThree != null) {
            petSlotThree.applyTo(this);
        }
        if (petSlotFour != null) {
            petSlotFour.applyTo(this);
        }
    }

    public final void resetHp() {
        super.hp = this.hpTotal;
        super.sp = this.spTotal;
    }

    public final void addExp(int value) // 获得经验
    {
        int bonus = value + value * bonusRate / 100;
        expReward += bonus;
        if (totalLevelExp <= expReward) {
            levelUp(true); // 级别提升
        }
    }

    public final void initAnimations() {
        IdleBehavior2 idle;
        (idle = new IdleBehavior2(this)).frameData = levelTable[0];
        actions.addElement(idle);
        PlayerMover walk;
        (walk = new PlayerMover(this)).speed = 1; // 行走
        walk.idleDirection = 0;
        walk.frameData = levelTable[1];
        walk.speed2 = 5;
        actions.addElement(walk);
        PlayerMover run;
        (run = new PlayerMover(this)).speed = 2; // 跑
        run.frameData = levelTable[2];
        run.speed2 = 10;
        actions.addElement(run);
        PlayerMover rideWalk;
        (rideWalk = new PlayerMover(this)).speed = 12; // 骑宠行走
        rideWalk.frameData = levelTable[1];
        rideWalk.speed2 = 10;
        rideWalk.idleDirection = 11;
        actions.addElement(rideWalk);
        ActorBehavior rideIdle;
        (rideIdle = new IdleBehavior2(this)).frameData = levelTable[0];
        rideIdle.speed = 11; // 骑宠站立
        actions.addElement(rideIdle);
        ActorBehavior reviveAction;
        (reviveAction = new ReviveHandler(this)).frameData = levelTable[4];
        reviveAction.stopped = true;
        reviveAction.finished = false;
        actions.addElement(reviveAction);
        IdleBehavior idleOther;
        (idleOther = new IdleBehavior(this)).frameData = levelTable[6];
        actions.addElement(idleOther);
        AttackBehavior attack;
        (attack = new AttackBehavior(this)).frameData = attack.attackFrames[0];
        actions.addElement(attack);
        ObjectUpdater updater = new ObjectUpdater(this);
        updater.pendingAction = 10;
        updater.frameData = levelTable[5];
        actions.addElement(updater);
    }

    public final void handleMessage(ParamMap event) {
        if (event.type == 8192) {
            int curTime = GuiUtil.parseIntOr(
                    event.getParam("num"), 0);
            int addition;
            if (faction > 0) {
                if (curTime % 5 == 1 && hp < hpTotal) {
                    hp += faction;
                    if (hp > hpTotal) {
                        hp = hpTotal;
                    }
                    showDamageNumbers(getX(), getY(),
                            getFootHeight() + getHeight()
                                    + 10, faction, 2);
                }
            }
            if (moveCooldown > 0) {
                addition = moveCooldown;
                if (curTime % 5 == 1 && super.sp < spTotal) {
                    super.sp += addition;
                    if (super.sp > spTotal) {
                        super.sp = spTotal;
                    }
                    showDamageNumbers(getX(), getY(),
                            getFootHeight() + getHeight()
                                    + 10, addition, 2);
                }
            }
        }
    }

    public final void updateBuffs() // 限时加成到期处理
    {
        long current = System.currentTimeMillis();
        long limit = 1800000L;
        if (timers[0] != -1L && current - timers[0] > limit) {
            timers[0] = -1L;
            hit -= 20;
            return;
        }
        if (timers[1] != -1L && current - timers[1] > limit) {
            timers[1] = -1L;
            dp -= 100;
            return;
        }
        if (timers[2] != -1L && current - timers[2] > limit) {
            timers[2] = -1L;
            hpTotal -= 500;
            return;
        }
        if (timers[3] != -1L && current - timers[3] > 2L * limit) {
            timers[3] = -1L;
            bonusRate = 0;
        }
    }

    public final void applyBuffs() // BUFF应用
    {
        if (timers[0] != -1L) {
            hit += 20;
        }
        if (timers[1] != -1L) {
            dp += 100;
        }
        if (timers[2] != -1L) {
            hpTotal += 500;
        }
    }

    public final void onTap() // 触摸
    {
        ++tapCount;
        lastTouchTime = System.currentTimeMillis();
        addCharge(5);
        if (GameScreen.heartImg != null) {
            if (GameScreen.heartImg.animator == null) {
                return;
            }
            GameScreen.heartImg.animator
                    .setSequencePos(0);
            GameScreen.heartImg.setVisible(true);
        }
    }

    public final void clearTapCount() // 清数值
    {
        tapCount = 0;
        lastTouchTime = 0L;
        if (GameScreen.heartImg != null) {
            GameScreen.heartImg.setVisible(false);
        }
    }

    // 直接按键扩展
    public final void handleDirectKey(int key) {
        if (actionState == 4) { // 不可操作
            return;
        }
        if (key == 49) { // 技能1
            useSkillOne();
        }
        else if (key == 51) { // 技能2
            useSkillTwo();
        }
        else if (key == 55) { // 技能3
            useSkillThree();
        }
        else if (key == 57) { // 技能4
            useSkillFour();
        }
        else if (key == 42) { // *
        }
        else if (key == 48) {
            openMenu();
        }
    }

    // 恢复站立或骑宠站立
    public final void resetToIdle() {
        ActorBehavior action;
        if ((action = getAction(actionState)) != null
                && action.autoTurn) {
            return;
        }
        if (!this.revived) {
            changeAction(0);
            return;
        }
        changeAction(11);
    }
}
