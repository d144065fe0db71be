/*
 * Models the player character on the map: it turns key presses and screen touches into
 * action-state changes (walk, run, ride, attack combo, dash), resolves incoming normal and skill
 * hits against its stats, and keeps inventory, equipment, skill slots, experience and timed
 * bonuses. Input mostly enters through handleAction and onTouch, which call changeAction or
 * queueAction with state codes such as 0 idle, 1 walk, 2 run, 4 dead, 7 attack and 11/12 mounted
 * idle and walk. Derived stats are rebuilt by applyStats in a fixed order: the *Base fields, then
 * applyBuffs, then each equipped piece. save and load share one record layout that must be read in
 * exactly the order it is written. The constructor registers with MessageBus, so handleMessage
 * receives the type 8192 tick events that drive regeneration.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 玩家角色
public final class PetScreen extends MapObject {
    /**
     * Holds MoveTarget slots, each with a count, a type and an ItemData; addItem merges into or
     * creates slots, findItem scans them for potions, and save and load write and read them in
     * vector order.
     */
    public Vector items = new Vector(); // 装备,道具,技能,金币
    /**
     * Used only by addItem to give each newly stored equipment piece an instanceId from 0 to
     * 99999, which later tells apart pieces with the same itemId.
     */
    public Random random = new Random();

    /**
     * The four equipped pieces; each non-null one adds its bonuses in applyStats, is saved behind
     * a presence flag, and takes part in the matching-suit check in refreshImage.
     */
    public EquipBonus headGear;
    public EquipBonus bodyGear;
    public EquipBonus weapon;
    public EquipBonus footGear;
    /**
     * Skill slots fired by keys 1, 3, 7 and 9 through handleDirectKey; an empty slot makes its key
     * do nothing.
     */
    public SkillData skillOne; // 技能栏1
    public SkillData skillTwo; // 技能栏2
    public SkillData skillThree; // 技能栏3
    public SkillData skillFour; // 技能栏4

    // 已学技能
    public Vector learnedSkills;
    // 限时加成开始时间
    public static long[] buffStartTimes = { -1L, -1L, -1L, -1L };
    /**
     * Counts slots created minus slots removed by addItem; load reads it back from the record
     * rather than taking items.size().
     */
    public int itemCount; // 拥有道具数量
    public static Vector overflowLoot = new Vector();

    /**
     * Per-index switches read elsewhere: index 0 enables the emergency heal in both damage
     * methods, index 1 gates mounting in promptEnable, index 2 allows the 30% hit reflection in
     * takeDamage, and index 3 grants stats when unlock sets it. Starts with only index 0 on.
     */
    private byte[] flags2; // 法宝开启状态
    /**
     * Together with healInterval this limits the emergency heal to at most once per interval; the
     * default 600000 ms is ten minutes.
     */
    private long lastHealTime; // 上次的回数回血时间
    private long healInterval; // 回数回血间隔

    /**
     * Resource names swapped in by promptEnable when mounting; dismounting goes back to the
     * inherited resName and resKey.
     */
    private String mountResName; // 骑宠动画资源
    private String mountResKey; // 骑宠图片资源
    public boolean flagJ;
    public boolean flagG;
    public int reviveCount; // 复活次数
    public int bonusRate; // 经验加成
    /**
     * These three hold the experience thresholds of the current level: totalLevelExp is the
     * cumulative experience at which addExp levels up, prevLevelExp the previous threshold, and
     * nextLevelGain their difference, all kept in step by setAttribute.
     */
    public int nextLevelGain; // 下级要求经验值(当前级别)
    public int prevLevelExp; // 上级要求经验值(当前级别)
    public int totalLevelExp; // 升级要求经验值(当前级别)
    /**
     * Bit set of held direction keys, using 2 up, 4 down, 8 left and 16 right as returned by
     * actionToKeyBit.
     */
    public int heldKeyBits; // 按住按键状态
    public int pendingBits;

    /**
     * One row of four frame ids per action; initAnimations takes rows 0, 1, 2, 4, 5 and 6, and the
     * mounted actions reuse rows 0 and 1.
     */
    public static final short[][] FRAME_IDS = { { 1, 2, 3,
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

    /**
     * comboStep cycles through 0, 1 and 2; nextComboStep is the queued follow-up step, with -1
     * meaning none is queued.
     */
    public int comboStep; // 连击段数
    public int nextComboStep; // 下一连击段
    public boolean comboBroken; // 连击中断
    public Sprite petImage; // 魔宠图片
    public String petImageName; // 魔宠图片ID
    public String petName; // 魔宠名称
    public int petImageColor; // 当前图片配色
    /**
     * Charge runs from 0 to 100; addCharge fills it, and once full updateCharge drains it back to
     * 0 over five seconds measured from chargeFullTime.
     */
    public int chargeValue; // 拟魂进度
    public boolean chargeFull;
    public long chargeFullTime;
    /**
     * Double-tap state: a second press of the same direction within 500 ms of lastTapTime starts
     * running; -1 means no tap is pending.
     */
    public int lastTapAction; // 上次点击键
    public long lastTapTime; // 上次点击时间
    // 连击
    public long lastHitTime; // 上次连续命中的时间
    /**
     * hitCount grows in onHit and is zeroed by clearHitCount, which also hides the kill-count
     * display.
     */
    public int hitCount; // 连续命中次数
    public Image killNumImage;
    // 是否骑宠
    public boolean mounted;
    /**
     * Canvas game action started by the last touch, or -1; onRelease sends its release and clears
     * it.
     */
    public int pendingAction;

    public PetScreen() {
        lastHitTime = 0L;
        hitCount = 0;
        mounted = false;
        // Only index 0 starts switched on, so the emergency heal works from the start while
        // mounting, reflection and the index 3 bonus wait for unlock.
        flags2 = new byte[] { 1, 0, 0, 0 };
        mountResName = "baihu";
        mountResKey = "baihu00_";
        healInterval = 600000L; // 默认10分钟
        comboStep = 0;
        nextComboStep = 0;
        petImageColor = 1;
        learnedSkills = new Vector();
        pendingAction = -1;
        // Registering here is what routes the tick events handled in handleMessage to this object.
        MessageBus.register(this);
        addFlags(8192); // 周时间信息
    }

    public final void onShow() {
        // Charge countdown and buff expiry are brought up to date before the superclass shows the
        // object.
        updateCharge();
        updateBuffs();
        super.onShow();
    }

    public final void drawFrame(Graphics g, int x, int y) {
        // The ridden animation is moved to the player's position and painted in two passes, before
        // and after the shadow, body and effects; the two calls differ only in the fifth argument.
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

    public final void handleKeyReleased(int keyCode, int action) {
        int state = actionState;
        // Releasing FIRE talks to a faced NPC unless the player is dead or the current action is
        // not controllable; every held key is then cleared, whichever key was released.
        if (action == Canvas.FIRE && state != 4 && getAction(state).controllable) {
            talkToFacing();
        }
        releaseAllKeys();
    }

    // 移动，行走动画
    public final void handleAction(int action, int keyCode) {
        // Handles a pressed key in stages: direction keys set held bits and start walking, '#'
        // toggles the mount, number keys fire skills, FIRE attacks or dashes, and finally the same
        // direction pressed twice quickly starts a run. Uncontrollable and dead states ignore all
        // input.
        int state = actionState;
        if (!getAction(state).controllable) { // 失效
            return;
        }
        if (state == 4) { // 死亡
            return;
        }
        // Any key press ends engagement with a skill whose limitType is 1, unless the player is in
        // state 6.
        if (currentSkill != null && engaged && state != 6
                && currentSkill.limitType == 1) {
            engaged = false;
        }
        // A direction from idle (0) starts walking and from mounted idle (11) starts mounted
        // walking; directions map to 0 up, 1 down, 2 left, 3 right. In other states only the held
        // bit changes.
        if (action == Canvas.UP) {
            heldKeyBits |= 2;
            if (state == 0) {
                changeAction(1);
                setDirection(0);
            }
            else if (state == 11) {
                changeAction(12);
                setDirection(0);
            }
        }
        else if (action == Canvas.DOWN) {
            heldKeyBits |= 4;
            if (state == 0) {
                changeAction(1);
                setDirection(1);
            }
            else if (state == 11) {
                changeAction(12);
                setDirection(1);
            }
        }
        else if (action == Canvas.LEFT) {
            heldKeyBits |= 8;
            if (state == 0) {
                changeAction(1);
                setDirection(2);
            }
            else if (state == 11) {
                changeAction(12);
                setDirection(2);
            }
        }
        else if (action == Canvas.RIGHT) {
            heldKeyBits |= 16;
            if (state == 0) {
                changeAction(1);
                setDirection(3);
            }
            else if (state == 11) {
                changeAction(12);
                setDirection(3);
            }
        }
        // '#' toggles the mount in every state except while GameScreen is in state 7; with the
        // mount still locked it opens the unlock prompt instead.
        if (keyCode == Canvas.KEY_POUND) { // '#' 骑宠切换
            if (GameScreen.instance.state == 7) {
                return;
            }
            promptEnable();
        }
        // While mounted, skills, attacks, dashes and the double-tap run are all skipped.
        if (state == 11 || state == 12) { // 骑宠中
            return;
        }
        handleDirectKey(keyCode);
        // FIRE while running becomes a dash; otherwise handleFire opens a faced chest or advances
        // the attack combo.
        if (action == Canvas.FIRE) {
            if (state == 2) {
                startDash(); // 冲刺
                return;
            }
            handleFire();
        }
        else {
            // Any non-FIRE key cancels the queued combo step, and while running it queues a return
            // to idle.
            nextComboStep = -1;
            if (state == 2) {
                queueAction(0);
                return;
            }
        }
        // A double tap counts only when the pressed direction is the only held one and the player
        // is idle or walking. Example: LEFT at 1000 ms, release, LEFT again at 1300 ms gives a 300
        // ms gap under 500, so onDoubleTap runs and the tap state is cleared.
        if (heldKeyBits == actionToKeyBit(action)
                && (state == 0 || state == 1)) {
            if (lastTapAction == -1 || lastTapAction != action) {
                lastTapTime = System.currentTimeMillis();
                lastTapAction = action;
            }
            else {
                long timeDelta = System.currentTimeMillis()
                        - lastTapTime;
                if (timeDelta < 500L) {
                    onDoubleTap(action); // 双击跑
                    lastTapTime = 0L;
                    lastTapAction = -1;
                    return;
                }
                lastTapTime = System.currentTimeMillis();
                lastTapAction = action;
            }
        }
        else {
            // Any other press, including FIRE or several held directions, clears the pending tap
            // so the next press starts a fresh count.
            lastTapTime = System.currentTimeMillis();
            lastTapAction = -1;
        }
    }

    public final int actionToKeyBit(int action) {
        // Returns -1 for non-direction actions; since heldKeyBits is built here only from the four
        // direction bits, the double-tap comparison fails for them.
        if (action == Canvas.UP) {
            return 2;
        }
        if (action == Canvas.DOWN) {
            return 4;
        }
        if (action == Canvas.LEFT) {
            return 8;
        }
        return action == Canvas.RIGHT ? 16 : -1;
    }

    public final void releaseKeys(int bits) {
        // The same mask clears both held and pending bits, so a released direction stops counting
        // in both.
        heldKeyBits &= ~bits;
        pendingBits &= ~bits; // 清除
    }

    public final void releaseAllKeys() {
        // An all-ones mask clears every bit in both sets.
        releaseKeys(0xffffffff);
    }

    public final boolean isKeyHeld(int bits) {
        return (heldKeyBits & bits) != 0;
    }

    public final void useSkillOne() // 使用技能[1]
    {
        // All four skill methods do nothing while the tile map is disabled or their slot is empty;
        // otherwise the slot's SkillData goes to useSkill.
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
        new SkillBindScreen().show();
    }

    public final boolean promptEnable() {
        // Without flags2[1] no mount change happens: GameScreen is put into dialog state 5 with a
        // confirm prompt offering to unlock, and false is returned.
        if (flags2[1] != 1) {
            GameScreen.instance.state = 5;
            GameScreen.instance.cDialogType = 2;
            GameScreen.instance
                    .enterDialog(0, "提示信息", "开启白虎法宝后才可骑宠,是否立即开启?", 0);
            return false;
        }
        if (actionState == 11 || actionState == 12) { // 已经骑宠
            // Dismounting reloads the normal resources and rebuilds the animator; X and Y are read
            // before the swap and written back after, so the new sprite keeps the player's place.
            image = ImageLoader.load(resKey, true);
            MapData spriteData = Sprite.loadSprite(resName, true);
            int px = getX();
            int py = getY();
            animator = new Sprite(spriteData, image);
            setX(px);
            setY(py);
            mounted = false;
            changeAction(0); // 恢复
        }
        else {
            // Mounting does the same swap with the mount resources and then queues mounted idle
            // (11).
            image = ImageLoader.load(mountResKey, false);
            MapData spriteData = Sprite.loadSprite(mountResName,
                    false);
            int px = getX();
            int py = getY();
            animator = new Sprite(spriteData, image);
            setX(px);
            setY(py);
            mounted = true;
            queueAction(11); // 骑宠
        }
        return true;
    }

    public final void handleFire() {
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
        // From any non-attack state a fresh combo starts at step 0 with the first set of attack
        // frames.
        if (state != 7) { // 状态不是攻击
            nextComboStep = -1;
            comboStep = 0;
            comboBroken = false;
            queueAction(7); // 开启攻击
            ((AttackBehavior) getAction(7)).frameData = ((AttackBehavior) getAction(7)).attackFrames[0];
        }
        else {
            if (comboBroken) {
                return;
            }
            // A press after frame 3 of the current attack breaks the combo; later presses are
            // ignored until a new attack starts from another state.
            if (getCurrentFrame() > 3) { // 连击超时
                nextComboStep = -1;
                comboBroken = true;
                return;
            }
            // Queues the next step in a 0, 1, 2 cycle: step 0 queues 1, step 1 queues 2, and step
            // 2 wraps to 0.
            if (comboStep < 2) { // 连击控制 --- 循环
                if (nextComboStep != (comboStep + 1) % 3) {
                    nextComboStep = (comboStep + 1) % 3;
                }
            }
            else {
                nextComboStep = 0;
            }
        }
    }

    // 与挨着的对象说话
    public final void talkToFacing() {
        // Only the first kind 2 object in layer 3 that collides with the player and lies in the
        // facing direction is clicked; later matches are ignored.
        NpcObject npc = null;
        Vector events = GameScreen.instance.tileMap
                .getLayerObjects(3);
        for (int i = 0; events != null && i < events.size(); ++i) {
            UiWidget obj = (UiWidget) events.elementAt(i);
            if (obj.kind == 2
                    && ((NpcObject) obj).isPlayerColliding() && isFacing(obj.getX(), obj.getY())) {
                npc = (NpcObject) obj;
                break;
            }
        }
        if (npc != null) {
            npc.triggerClick();
        }
    }

    public final void onDoubleTap(int action) // 双击奔跑
    {
        // The tapped direction is not used; running keeps the direction set by the preceding
        // press.
        changeAction(2); // 跑
    }

    public final void startDash() {
        // With the tile map disabled a dash request only ends the run by queueing idle; otherwise
        // it queues state 5.
        if (!GameScreen.instance.tileMap.enabled) {
            queueAction(0);
            return;
        }
        queueAction(5);
    }

    private EquipItem findItem(int type) {
        // Type 0 looks for HP potions and type 1 for SP potions among usable type 5 items, keeping
        // the one with the smallest nonzero bonus so weaker potions are spent first. Example:
        // usable HP potions of 50 and 200 give the 50 one; none found gives null.
        EquipItem result = null;
        for (int i = 0; i < items.size(); i++) {
            MoveTarget slot = (MoveTarget) items.elementAt(i);
            ItemData item = slot.item;
            if (item.type != 5) {
                continue;
            }
            EquipItem potion = (EquipItem) item;
            if (!potion.canUse)
            {
                continue;
            }
            if (type == 0 && potion.hpBonus != 0) {
                if (result == null) {
                    result = (EquipItem) item;
                    continue;
                }
                if (((EquipItem) item).hpBonus < result.hpBonus) {
                    result = (EquipItem) item;
                }
            }
            else if (type == 1 && potion.spBonus != 0) {
                if (result == null) {
                    result = (EquipItem) item;
                }
                else if (((EquipItem) item).spBonus < result.spBonus) {
                    result = (EquipItem) item;
                }
            }
        }
        return result;
    }

    // 扣除并判断回复物品
    public final boolean restoreSp() {
        // Adds the potion's SP clamped to spTotal, takes one of it out of the inventory and shows
        // the restored amount with style 2; returns false and changes nothing when no SP potion is
        // usable.
        EquipItem potion = findItem(1);
        if (potion == null) { // 无风露
            return false;
        }
        sp += potion.spBonus;
        if (sp > spTotal) {
            sp = spTotal;
        }
        addItem(potion, -1);
        showDamageNumbers(getX(), getY(), getFootHeight()
                + getHeight() + 10, potion.spBonus, 2);
        return true;
    }

    public final boolean restoreHp() {
        // Same flow for HP: the smallest usable HP potion is applied, clamped to hpTotal, and one
        // is removed from the inventory.
        EquipItem potion = findItem(0);
        if (potion == null) { // 无泉液
            return false;
        }
        hp += potion.hpBonus;
        if (hp > hpTotal) {
            hp = hpTotal;
        }
        addItem(potion, -1);
        showDamageNumbers(getX(), getY(), getFootHeight()
                + getHeight() + 10, potion.hpBonus, 2);
        return true;
    }

    public final void takeDamage(MapObject other) { // 受到攻击
        // Resolves a normal hit in order: possible reflection, charge gain, dodge and resist
        // rolls, drain, defence, crit multiplier, automatic potion, emergency heal, then death, a
        // mounted no-reaction, hurt action or push.
        int hp;
        // With flags2[2] set, 30% of hits are handed back to the attacker and the player takes
        // nothing, not even charge.
        if (flags2[2] == 1 && GuiUtil.randomChance(30)) { // 反震
            other.takeDamage(other);
            return;
        }
        // Charge is added before the dodge and resist rolls, so avoided hits still fill it.
        addCharge(5);
        if (GuiUtil.randomChance(dodge)) { // 闪避
            return;
        }
        else if (GuiUtil.randomChance(ignoreAttack)) { // 抗禁力
            return;
        }
        else if (GuiUtil.randomChance(other.drainChance)) {
            other.hp += other.drainAmount;
            if (other.hp > other.hpTotal) {
                other.hp = other.hpTotal;
            }
        }
        int defense = this.dp;
        if (GuiUtil.randomChance(other.ignoreDefense)) {
            defense = 0;
        }
        // Damage is at least 1 even when defence exceeds attack.
        int damage = other.ap - defense;
        if (damage <= 0) {
            damage = 1;
        }
        // The local hp is reused for the crit multiplier; damage becomes negative and a random 0
        // to 5 is taken off as well. Example: ap 30, dp 10, multiplier 1 gives -20 minus the
        // random part, shown with style 1; any other multiplier shows style 3.
        hp = critMultiplier(other);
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
        // If the hit would leave less than 30% of hpTotal, a potion is drunk first, and because
        // restoreHp raises this.hp before the next line, the potion counts against this hit.
        // Example: hpTotal 100, hp 40, damage -15 gives 25, under 30.
        if (this.hp + damage < hpTotal * 30 / 100) {
            restoreHp(); // 使用泉液
        }
        hp = this.hp + damage;
        // Emergency heal: when enabled, the interval has passed and the result is below 10% of
        // hpTotal, HP is set to 30% instead. Example: hpTotal 200, result 15 is under 20, so HP
        // becomes 60 and 45 is shown as healed.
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
        getAction(actionState).startPush(other.direction);
    }

    // 技能攻击
    public final void takeSkillDamage(MapObject other, SkillData skill)
    {
        // Skill hits differ from normal ones: no reflection, charge, drain, defence-ignore roll or
        // random part, and no mounted check; a dead player takes nothing.
        if (actionState == 4) { // 目标是否死亡
            return;
        }
        else if (GuiUtil.randomChance(dodge)) { // 闪避
            return;
        }
        else if (GuiUtil.randomChance(ignoreAttack)) { // 禁力
            return;
        }
        int defense = this.dp;
        // Attack comes from the attacker's ap plus dp scaled by hurtRate percent plus hurtFinal.
        // Example: ap 50, dp 30, hurtRate 150, hurtFinal 10 gives 80*150/100+10 = 130, and against
        // dp 40 the damage is 90.
        int attack = (other.ap + other.dp)
                * skill.hurtRate / 100 + skill.hurtFinal;
        int damage = attack - defense;
        if (damage <= 0) {
            damage = 1;
        }
        int hue = critMultiplier(other);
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
            restoreHp(); // 用泉液
        }
        hue = this.hp + damage;
        // The emergency heal here triggers below 20% of hpTotal and restores to 80%, higher in
        // both cases than in takeDamage.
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
        getAction(actionState).startPush(other.direction);
    }

    // 死亡相关
    public final void die() {
        // A revive token, if any, is spent to restore full HP and SP at once instead of entering
        // the death state.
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
        // GameFlags.levelUpFlag is cleared, then HP and SP are filled and the player returns to
        // idle.
        GameFlags.levelUpFlag = false;
        resetHp();
        changeAction(0);
    }

    public final void onBack() {
        // Mounted walking falls back to mounted idle, mounted idle stays as it is, and every other
        // state returns to idle; held keys are always cleared.
        if (actionState == 12) {
            changeAction(11);
        }
        else if (actionState != 11) { // 骑宠状态
            changeAction(0);
        }
        releaseAllKeys();
    }

    public final void gainLevels(int levels) // 升级要处理多次加成内容
    {
        // Levels are applied one at a time so each table row's bonuses are stacked; only the last
        // shows the level-up effect, and a count of zero or less does nothing.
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
    public final void levelUp(boolean withEffect) {
        // Levels stop at 60. The row for level+1 is loaded from the hero level table, with row 0
        // holding the field names and row 1 the values; without a value row nothing changes.
        if (level >= 60) {
            return;
        }
        int nextLevel = level + 1;
        String[][] filter = { { "lv", "", "=", nextLevel + "", "", "" } };
        Vector rows = GuiUtil
                .loadFilterData(Config.heroLevelTable, filter, 1);
        if (rows == null || rows.size() <= 1) {
            return;
        }
        String[] fields = ((String[]) rows.elementAt(0));
        String[] values = ((String[]) rows.elementAt(1));
        // Each field goes through setAttribute, so experience keys update the thresholds and other
        // keys go to the superclass; stats are then rebuilt and HP and SP filled.
        for (int i = 0; i < values.length; ++i) {
            setAttribute(fields[i], values[i]);
        }
        applyStats();
        resetHp();
        if (withEffect) {
            // The effect is a copy of GameScreen's shared level-up effect placed at the player's
            // position.
            TimedSprite levelUpEffect;
            (levelUpEffect = new TimedSprite()).setX(getX());
            levelUpEffect.setY(getY());
            GameScreen.instance.levelUpEffect.copyTo(levelUpEffect);
            addEffect(levelUpEffect);
        }
    }

    // 拟魂进度
    public final void addCharge(int value) {
        // Once the meter is full, further additions are ignored until updateCharge empties it;
        // reaching 100 clamps the value and records the time it filled.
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
        // A full meter drains linearly over 5000 ms. Example: 2000 ms after filling the value is
        // (5000-2000)*100/5000 = 60; from 5000 ms on it resets to 0 and can fill again.
        if (System.currentTimeMillis() - chargeFullTime >= 5000L) {
            chargeValue = 0;
            chargeFull = false;
            return;
        }
        chargeValue = (int) ((5000L
                - (System.currentTimeMillis() - chargeFullTime)) * 100L
                        / 5000L);
    }

    public final void showCritEffect() {
        // A screen effect of kind 6 already running is restarted by zeroing its frame count, so
        // repeated crits never stack copies.
        for (int i = 0; GameScreen.instance.screenEffectList != null && i < GameScreen.instance.screenEffectList
                .size(); ++i) {
            ScreenEffect effect = (ScreenEffect) GameScreen.instance.screenEffectList
                    .elementAt(i);
            if (effect.kind == 6) {
                effect.frameCount = 0;
                return;
            }
        }
        GameScreen.instance.showEffect(6);
    }

    public final int getMoney() {
        // Money lives in the inherited reserved field; collectItem adds picked-up gold to it and
        // initGame starts it at 10.
        return reserved;
    }

    public final void resetLevel() // 重置等级为新建等级
    {
        // Setting level 0 and running levelUp loads the level 1 row without the effect, also
        // resetting the experience thresholds.
        level = 0;
        levelUp(false);
    }

    public final void loadDefaults() {
        // Adds one item each of types 1 to 4 from the item table to the inventory; they are not
        // equipped here.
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
        // super.init runs first; the base stats set next are then partly overwritten by the level
        // 1 row that resetLevel loads.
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
        // The collision padding is a 16 by 16 box centred on the player's position.
        padding.x = -8;
        padding.y = -8;
        padding.width = 16;
        padding.height = 16;
        setDirection(1);
        changeAction(0);
    }

    public final String getAttribute(String key) {
        // The two experience keys are computed from the level thresholds; all other keys go to the
        // superclass.
        if (key.equals("nextLvExp+")) {
            return nextLevelGain + "";
        }
        if (key.equals("nextLvExpTotal")) {
            return totalLevelExp + "";
        }
        return super.getAttribute(key);
    }

    public final void setAttribute(String key, String value) {
        // "nextLvExp+" adds a gain to the running total and raises expReward to at least the old
        // threshold. Example: total 100 and value "50" give prev 100 and total 150; an unparsable
        // value reuses the current nextLevelGain.
        if (key.equals("nextLvExp+")) {
            nextLevelGain = GuiUtil.parseIntOr(value, nextLevelGain);
            prevLevelExp = totalLevelExp;
            if (expReward < prevLevelExp) {
                expReward = prevLevelExp;
            }
            totalLevelExp += nextLevelGain;
        }
        else if (key.equals("nextLvExp")) {
            // "nextLvExp" sets the total directly. Example: total 150 and value "300" give prev
            // 150, total 300 and gain 150.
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
        // Writes every field into one in-memory buffer and stores it under Config.heroSaveKey; any
        // exception is printed and swallowed, and one thrown before the store call leaves the
        // stored record as it was.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(super.id);
            // writeUTF cannot take null, so a missing name is stored as an empty string.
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
            dos.writeInt(drainChance);
            dos.writeInt(drainAmount);
            dos.writeInt(hpRegen);
            dos.writeInt(spRegen);
            dos.writeInt(ignoreDefense);
            dos.writeInt(ignoreAttack);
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
            // Each optional entry is preceded by 1 or 0 so load knows whether an entry follows;
            // writeEntry writes nothing for null.
            if (headGear != null) {
                dos.writeInt(1);
                writeEntry(headGear, dos);
            }
            else {
                dos.writeInt(0);
            }
            if (bodyGear != null) {
                dos.writeInt(1);
                writeEntry(bodyGear, dos);
            }
            else {
                dos.writeInt(0);
            }
            if (weapon != null) {
                dos.writeInt(1);
                writeEntry(weapon, dos);
            }
            else {
                dos.writeInt(0);
            }
            if (footGear != null) {
                dos.writeInt(1);
                writeEntry(footGear, dos);
            }
            else {
                dos.writeInt(0);
            }
            // Each slot is stored as count, type and then the item's own data; load uses the type
            // to pick the class to rebuild.
            dos.writeInt(items.size());
            for (int i = 0; i < items.size(); ++i) {
                MoveTarget slot = (MoveTarget) items.elementAt(i);
                dos.writeInt(slot.count);
                dos.writeInt(slot.type);
                writeEntry(slot.item, dos);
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
            dos.writeInt(learnedSkills.size());
            for (int i = 0; i < learnedSkills.size(); ++i) {
                dos.writeUTF((String) learnedSkills.elementAt(i));
            }
            for (int i = 0; i < flags2.length; ++i) {
                dos.writeByte(flags2[i]);
            }
            dos.writeBoolean(flagJ);
            dos.writeBoolean(flagG);
            dos.writeInt(reviveCount);
            dos.writeInt(bonusRate);
            // Each buff saves its start time together with the current time, so load can carry
            // over the elapsed time instead of the absolute start.
            for (int i = 0; i < buffStartTimes.length; ++i) {
                dos.writeLong(buffStartTimes[i]);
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
            dos.writeInt(petImageColor);
            dos.writeUTF(UiLayout.saveVersion);
            // For each effect only kind, resource name, actor id and foot height are kept; load
            // discards the kind and rebuilds the effect from the rest.
            if (effects != null) {
                dos.writeInt(effects.size());
                for (int i = 0; i < effects.size(); ++i) {
                    Actor effect = (Actor) effects.elementAt(i);
                    dos.writeInt(effect.kind); // 保存
                    dos.writeUTF(effect.resName);
                    dos.writeInt(effect.actorId);
                    dos.writeInt(effect.getFootHeight());
                }
            }
            else {
                dos.writeInt(0);
            }
            dos.writeInt(itemCount);
            dos.flush();
            // Tries to overwrite an existing record first and creates a new one when update
            // reports failure.
            boolean ok = RecordStoreHelper.update(Config.heroSaveKey,
                    baos.toByteArray());
            if (!ok) {
                RecordStoreHelper.save(Config.heroSaveKey,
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
        // Reads the record in exactly the order save writes it; slots, learned skills and effects
        // are appended to the existing collections, so the player is expected to be freshly built.
        byte[] data = RecordStoreHelper.load(Config.heroSaveKey);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // The id is saved as an int but narrowed to short here, as are the padding values.
            super.id = (short) dis.readInt();
            super.name = dis.readUTF();
            setX(dis.readInt());
            setY(dis.readInt());
            setFootHeight(dis.readInt());
            padding.x = (short) dis.readInt();
            padding.y = (short) dis.readInt();
            padding.width = (short) dis.readInt();
            padding.height = (short) dis.readInt();
            // Resource keys are set before super.init() runs, then the player is put facing down
            // in idle.
            setAttribute("ResID", dis.readUTF());
            setAttribute("afile", dis.readUTF());
            super.init();
            setDirection(1);
            changeAction(0);
            // The saved action state is read and dropped, so a loaded player always starts idle.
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
            drainChance = dis.readInt();
            drainAmount = dis.readInt();
            hpRegen = dis.readInt();
            spRegen = dis.readInt();
            ignoreDefense = dis.readInt();
            ignoreAttack = dis.readInt();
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
            // Only a presence flag of exactly 1 reads an entry; all four equipment slots use type
            // 3, which readEntry maps to EquipBonus just as types 1 to 4.
            int count = dis.readInt();
            if (count == 1) {
                headGear = (EquipBonus) readEntry(3, dis);
            }
            count = dis.readInt();
            if (count == 1) {
                bodyGear = (EquipBonus) readEntry(3, dis);
            }
            count = dis.readInt();
            if (count == 1) {
                weapon = (EquipBonus) readEntry(3, dis);
            }
            count = dis.readInt();
            if (count == 1) {
                footGear = (EquipBonus) readEntry(3, dis);
            }
            count = dis.readInt();
            for (int i = 0; i < count; ++i) {
                MoveTarget slot = new MoveTarget();
                slot.count = dis.readInt();
                slot.type = dis.readInt();
                slot.item = readEntry(slot.type, dis);
                items.addElement(slot);
            }
            count = dis.readInt();
            if (count == 1) {
                skillOne = (SkillData) readEntry(9, dis);
            }
            count = dis.readInt();
            if (count == 1) {
                skillTwo = (SkillData) readEntry(9, dis);
            }
            count = dis.readInt();
            if (count == 1) {
                skillThree = (SkillData) readEntry(9, dis);
            }
            count = dis.readInt();
            if (count == 1) {
                skillFour = (SkillData) readEntry(9, dis);
            }
            count = dis.readInt();
            for (int i = 0; i < count; ++i) {
                learnedSkills.addElement(dis.readUTF());
            }
            for (int i = 0; i < flags2.length; ++i) {
                flags2[i] = dis.readByte();
            }
            flagJ = dis.readBoolean();
            flagG = dis.readBoolean();
            reviveCount = dis.readInt();
            bonusRate = dis.readInt();
            // Start times are shifted to keep the elapsed time. Example: start 1000 and saved 4000
            // mean 3000 ms had passed, so at now 10000 the start becomes 7000; -1 entries leave
            // the slot as it is.
            for (int i = 0; i < buffStartTimes.length; ++i) {
                long startTime = dis.readLong();
                long savedTime = dis.readLong();
                if (startTime == -1L) { // 未设置
                    continue;
                }
                buffStartTimes[i] = System.currentTimeMillis()
                        - (savedTime - startTime);
            }
            petImageName = dis.readUTF();
            petName = dis.readUTF();
            petImageColor = dis.readInt();
            UiLayout.saveVersion = dis.readUTF();
            count = dis.readInt();
            // The effects vector is created only when at least one effect was saved.
            if (count > 0) {
                if (effects == null) {
                    effects = new Vector();
                }
            }
            for (int i = 0; i < count; ++i) {
                dis.readInt();
                Actor effect;
                (effect = new Actor())
                        .setAttribute("afile", dis.readUTF());
                effect.setAttribute("aid",
                        dis.readInt() + "");
                effect.init();
                effect.setFootHeight(dis.readInt());
                effects.addElement(effect);
            }
            itemCount = dis.readInt();
            // Rebuilding the image also recomputes stats through applyStats, once the equipment is
            // back in place.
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
        // A null entry writes nothing, which is why save puts a presence flag in front of optional
        // entries.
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
        // Types 1 to 4 build EquipBonus, 5 and 6 EquipItem, and 9 SkillData; any other type
        // returns null without reading from the stream.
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
        // Turns a touch into a key action: objects under the point are checked front to back, and
        // otherwise the touch becomes a direction press toward the point.
        if (!getAction(actionState).controllable) { // 失效
            return;
        }
        Vector sorted = new Vector();
        Vector events = GameScreen.instance.tileMap
                .getLayerList(3);
        int i = 0;
        Vector layer;
        // Layer 3 objects and the kind 3 objects of layer 2 are merged into one list sorted by
        // ascending Y.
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
        // Walking from the largest Y down checks the front-most object first; the hit rectangle is
        // centred on the object's X with its top at Y minus height minus foot height.
        for (i = sorted.size() - 1; i >= 0; --i) {
            Actor obj = (Actor) sorted.elementAt(i);
            if (GuiUtil.containsPoint(x, y, obj.getX()
                    - obj.getWidth() / 2, obj.getY()
                    - obj.getHeight() - obj.getFootHeight(),
                    obj.getWidth(), obj.getHeight())) {
                // For kinds 4 and 5, a touch inside the player's hit box turns the player toward
                // the object and attacks; otherwise the object's position becomes the walk target.
                if (obj.kind == 4 || obj.kind == 5) {
                    if (checkHitBox(this, obj)) {
                        setDirection(getDirectionToward(obj.getX(),
                                obj.getY()));
                        pendingAction = Canvas.FIRE;
                        handleAction(Canvas.FIRE, 0);
                        return;
                    }
                    x = obj.getX();
                    y = obj.getY();
                    break;
                }
                else if (obj.kind == 2
                        && ((NpcObject) obj).isPlayerColliding() && isFacing(obj.getX(),
                        obj.getY())) {
                    pendingAction = Canvas.FIRE;
                    talkToFacing();
                    return;
                }
                else if (obj.kind == 3
                        && isOverlapping((TreasureBox) obj)
                        && isFacing(obj.getX(), obj.getY())) {
                    pendingAction = Canvas.FIRE;
                    handleAction(Canvas.FIRE, 0);
                    return;
                }
            }
        }
        // Picks the dominant axis toward the point. Example: dx -30, dy 10 gives LEFT; on a tie
        // with dx > 0 and dy > 0 DOWN wins because it is tested first; a touch exactly on the
        // player gives no action.
        int dx = x - getX();
        int dy = y - getY();
        if (dx < 0 && Math.abs(dx) >= Math.abs(dy)) {
            pendingAction = Canvas.LEFT;
        }
        else if (dy > 0 && Math.abs(dx) <= Math.abs(dy)) {
            pendingAction = Canvas.DOWN;
        }
        else if (dx > 0 && Math.abs(dx) >= Math.abs(dy)) {
            pendingAction = Canvas.RIGHT;
        }
        else {
            if (dy >= 0 || Math.abs(dx) > Math.abs(dy)) {
                return;
            }
            pendingAction = Canvas.UP;
        }
        // While running, touching in the facing direction becomes FIRE, which handleAction turns
        // into a dash.
        if (actionState == 2 && isFacing(x, y)) {
            pendingAction = Canvas.FIRE;
        }
        handleAction(pendingAction, 0);
    }

    public final void onRelease(int x, int y) {
        // Only a touch that started an action sends a release, and pendingAction is reset so the
        // next release does nothing.
        if (pendingAction >= 0) {
            handleKeyReleased(pendingAction, 0);
            pendingAction = -1;
        }
    }

    // 工具函数
    public final void insertSorted(Vector vec, UiWidget obj) // 按纵坐标插入
    {
        // Binary search on getY keeps the vector in ascending Y. Example: Ys 10, 20, 30 and a new
        // 25 end on index 2 (30), so 25 goes in before it; a new 35 ends on the last element and
        // is appended; an empty vector takes it at index 0.
        UiWidget other = null;
        int low = 0;
        int high = vec.size() - 1;
        int index = 0;
        int y = obj.getY();
        int otherY = 0;
        while (low <= high) {
            index = (low + high) / 2;
            other = (UiWidget) vec.elementAt(index);
            if (y == (otherY = other.getY())) {
                break;
            }
            if (y > otherY) {
                low = index + 1;
            }
            else {
                high = index - 1;
            }
        }
        if (other == null) {
            vec.insertElementAt(obj, index);
            return;
        }
        else if (y <= otherY) {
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
        // Colour 1 is the default; a matching suit colour is used only when all four pieces are
        // equipped and share the head piece's positive suitId.
        int colorIndex = 1;
        if (headGear != null && headGear.suitId > 0) {
            if (bodyGear != null && weapon != null
                    && footGear != null) {
                if (headGear.suitId == bodyGear.suitId
                        && headGear.suitId == weapon.suitId
                        && headGear.suitId == footGear.suitId) {
                    colorIndex = headGear.imgIndex;
                }
            }
        }
        // The pet sprite is built once; if its data or image cannot be loaded the method returns
        // early, skipping applyStats as well.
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
        // The image is recoloured only when the colour index changes, with Config.suitHues indexed
        // by it.
        if (colorIndex != petImageColor) {
            petImage.image = PngImage.loadShifted("/res/" + petImageName + ".png",
                    Config.suitHues[colorIndex]);
            petImageColor = colorIndex;
        }
        applyStats();
    }

    public final boolean isUnlocked(int index) // 是否已解锁法宝
    {
        // Returns whether flags2 at this index is 1; any other stored value counts as locked.
        if (flags2[index] == 1) {
            return true;
        }
        return false;
    }

    public final int unlock(int index) // 解除法宝
    {
        // Returns 0 when already unlocked and 1 when newly unlocked; of the indexes, only 3
        // changes stats here, adding HP, defence and hit bases before rebuilding.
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
        // The loaded entry is treated as EquipBonus or EquipItem when it is one, and as SkillData
        // otherwise, before going to addItem.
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

    public final void collectItem(MoveTarget slot) {
        // Types 1 to 6 go to the inventory, type 8 adds gold to GameScreen.player's money, and
        // other types are dropped without a message.
        if (slot == null) {
            return;
        }
        boolean collected = false;
        int type = slot.type;
        ItemData data = slot.item;
        int count = slot.count;
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                collected = addItem(data, count);
                break;
            case 8:
                GameScreen.player.reserved += count;
                collected = true;
                break;
            default:
                break;
        }
        if (collected) {
            if (type == 8) {
                GameScreen.instance.systemMessage
                        .append(" 拾取" + count + "金币");
            }
            else {
                GameScreen.instance.systemMessage
                        .append(" 拾取" + data.name);
                // Only item pickups, not gold, post a message of type 32768 carrying the item id
                // under "obj".
                ParamMap message = new ParamMap(); // 任务: 获得物品
                message.type = 32768;
                message.setParam("obj", data.itemId);
                MessageBus.post(message);
            }
        }
    }

    // 增减物品数量
    public final boolean addItem(ItemData target, int count) {
        // A positive count adds to a matching slot or creates one; a negative count takes from a
        // matching slot and fails when it holds too few. Returns false for null, for removal with
        // no match and for a zero count with no match.
        if (target == null) {
            return false;
        }
        MoveTarget slot = null;
        int slotIndex = -1;
        for (int i = 0; i < items.size(); ++i) {
            slot = (MoveTarget) items.elementAt(i);
            ItemData entry = slot.item;
            // Slots match by type and itemId, and equipment (type 4 or lower) must also share
            // instanceId; the shortage check runs on any type and itemId match before the instance
            // check.
            if (entry.type == target.type
                    && entry.itemId.equals(target.itemId)) {
                if (count < 0 && slot.count < Math.abs(count)) {
                    return false;
                }
                if (entry.type > 4) { // 非装备
                    slotIndex = i;
                    break;
                }
                if (((EquipBonus) entry).instanceId == ((EquipBonus) target).instanceId) {
                    slotIndex = i;
                    break;
                }
            }
        }
        // When a slot reaches zero it is removed and itemCount goes down. Example: slot count 1
        // and count -1 leave 0, so the slot disappears.
        if (slotIndex >= 0) { // 加物品
            slot.count += count;
            if (count < 0) {
                if (slot.count == 0) {
                    items.removeElementAt(slotIndex);
                    --itemCount;
                }
                else {
                    items.setElementAt(slot, slotIndex);
                }
            }
            else {
                items.setElementAt(slot, slotIndex);
            }
            return true;
        }
        if (slotIndex < 0 && count > 0) { // 添加物品
            slot = new MoveTarget();
            slot.count = count;
            slot.type = target.type;
            // New equipment gets a fresh random instanceId before being stored, so the target
            // object itself is changed.
            if (target.type <= 4) {
                ((EquipBonus) target).instanceId = Math.abs(random.nextInt() % 100000);
                slot.item = target;
            }
            else {
                slot.item = target;
            }
            items.addElement(slot);
            ++itemCount;
            return true;
        }
        return false;
    }

    public final void applyStats() {
        // Every derived stat is rebuilt from its base each call, so calling this again never
        // stacks bonuses; buffs come before equipment, and the secondary stats start at zero so
        // only equipment sets them.
        hpTotal = hpBase;
        spTotal = spBase;
        dp = dpBase;
        ap = apBase;
        dodge = dodgeBase;
        hit = hitBase;
        angerTime = stunTime;
        applyBuffs();
        drainChance = 0;
        drainAmount = 0;
        hpRegen = 0;
        spRegen = 0;
        ignoreDefense = 0;
        ignoreAttack = 0;
        if (headGear != null) {
            headGear.applyTo(this); // 属性变化
        }
        if (bodyGear != null) {
            bodyGear.applyTo(this);
        }
        if (weapon != null) {
            weapon.applyTo(this);
        }
        if (footGear != null) {
            footGear.applyTo(this);
        }
    }

    public final void resetHp() {
        // Fills HP and SP to their current totals, so it should follow applyStats when totals
        // change.
        super.hp = this.hpTotal;
        super.sp = this.spTotal;
    }

    public final void addExp(int exp) // 获得经验
    {
        // The bonus percentage scales the gain. Example: 100 experience at bonusRate 50 gives 150;
        // only one levelUp happens per call, even if several thresholds are passed.
        int gained = exp + exp * bonusRate / 100;
        expReward += gained;
        if (totalLevelExp <= expReward) {
            levelUp(true); // 级别提升
        }
    }

    public final void initAnimations() {
        // Actions are appended in a fixed order; walk returns to idle (0) and mounted walk to
        // mounted idle (11), and run and mounted walk move twice as fast as walk.
        IdleBehavior2 idle;
        (idle = new IdleBehavior2(this)).frameData = FRAME_IDS[0];
        actions.addElement(idle);
        PlayerMover walk;
        (walk = new PlayerMover(this)).actionId = 1; // 行走
        walk.idleAction = 0;
        walk.frameData = FRAME_IDS[1];
        walk.moveSpeed = 5;
        actions.addElement(walk);
        PlayerMover run;
        (run = new PlayerMover(this)).actionId = 2; // 跑
        run.frameData = FRAME_IDS[2];
        run.moveSpeed = 10;
        actions.addElement(run);
        PlayerMover rideWalk;
        (rideWalk = new PlayerMover(this)).actionId = 12; // 骑宠行走
        rideWalk.frameData = FRAME_IDS[1];
        rideWalk.moveSpeed = 10;
        rideWalk.idleAction = 11;
        actions.addElement(rideWalk);
        ActorBehavior rideIdle;
        (rideIdle = new IdleBehavior2(this)).frameData = FRAME_IDS[0];
        rideIdle.actionId = 11; // 骑宠站立
        actions.addElement(rideIdle);
        ActorBehavior death;
        (death = new ReviveHandler(this)).frameData = FRAME_IDS[4];
        // The death action plays once and stays on its last frame.
        death.holdsLastFrame = true;
        death.loops = false;
        actions.addElement(death);
        IdleBehavior castSkill;
        (castSkill = new IdleBehavior(this)).frameData = FRAME_IDS[6];
        actions.addElement(castSkill);
        AttackBehavior attack;
        (attack = new AttackBehavior(this)).frameData = attack.attackFrames[0];
        actions.addElement(attack);
        ObjectUpdater dash = new ObjectUpdater(this);
        dash.stepDistance = 10;
        dash.frameData = FRAME_IDS[5];
        actions.addElement(dash);
    }

    public final void handleMessage(ParamMap event) {
        // Regeneration applies on ticks whose "num" leaves 1 when divided by 5 (1, 6, 11 and so
        // on), only below the total, clamps to it and shows the full regen amount.
        if (event.type == 8192) {
            int tickCount = GuiUtil.parseIntOr(
                    event.getParam("num"), 0);
            int addition;
            if (hpRegen > 0) {
                if (tickCount % 5 == 1 && hp < hpTotal) {
                    hp += hpRegen;
                    if (hp > hpTotal) {
                        hp = hpTotal;
                    }
                    showDamageNumbers(getX(), getY(),
                            getFootHeight() + getHeight()
                                    + 10, hpRegen, 2);
                }
            }
            if (spRegen > 0) {
                addition = spRegen;
                if (tickCount % 5 == 1 && super.sp < spTotal) {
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
        // Buffs 0 to 2 last 1800000 ms (30 minutes) and buff 3 twice that. The first expired buff
        // among 0 to 2 is removed and the method returns, so at most one of them expires per call,
        // by taking its bonus straight off the derived stat.
        long now = System.currentTimeMillis();
        long buffDuration = 1800000L;
        if (buffStartTimes[0] != -1L && now - buffStartTimes[0] > buffDuration) {
            buffStartTimes[0] = -1L;
            hit -= 20;
            return;
        }
        if (buffStartTimes[1] != -1L && now - buffStartTimes[1] > buffDuration) {
            buffStartTimes[1] = -1L;
            dp -= 100;
            return;
        }
        if (buffStartTimes[2] != -1L && now - buffStartTimes[2] > buffDuration) {
            buffStartTimes[2] = -1L;
            hpTotal -= 500;
            return;
        }
        if (buffStartTimes[3] != -1L && now - buffStartTimes[3] > 2L * buffDuration) {
            buffStartTimes[3] = -1L;
            bonusRate = 0;
        }
    }

    public final void applyBuffs() // BUFF应用
    {
        // Called by applyStats after the base values are copied and before equipment, so active
        // buffs are counted once per rebuild.
        if (buffStartTimes[0] != -1L) {
            hit += 20;
        }
        if (buffStartTimes[1] != -1L) {
            dp += 100;
        }
        if (buffStartTimes[2] != -1L) {
            hpTotal += 500;
        }
    }

    public final void onHit() // 命中
    {
        // Each hit raises the count, adds 5 charge and restarts the kill-count display from its
        // first frame.
        ++hitCount;
        lastHitTime = System.currentTimeMillis();
        addCharge(5);
        if (GameScreen.killCountActor != null) {
            if (GameScreen.killCountActor.animator == null) {
                return;
            }
            GameScreen.killCountActor.animator
                    .setSequencePos(0);
            GameScreen.killCountActor.setVisible(true);
        }
    }

    public final void clearHitCount() // 清数值
    {
        // Zeroes the count and hides the kill-count display if one exists.
        hitCount = 0;
        lastHitTime = 0L;
        if (GameScreen.killCountActor != null) {
            GameScreen.killCountActor.setVisible(false);
        }
    }

    // 直接按键扩展
    public final void handleDirectKey(int keyCode) {
        // Keys 1, 3, 7 and 9 fire skill slots one to four and 0 opens the skill binding screen;
        // '*' does nothing, and a dead player is ignored.
        if (actionState == 4) { // 不可操作
            return;
        }
        if (keyCode == Canvas.KEY_NUM1) { // 技能1
            useSkillOne();
        }
        else if (keyCode == Canvas.KEY_NUM3) { // 技能2
            useSkillTwo();
        }
        else if (keyCode == Canvas.KEY_NUM7) { // 技能3
            useSkillThree();
        }
        else if (keyCode == Canvas.KEY_NUM9) { // 技能4
            useSkillFour();
        }
        else if (keyCode == Canvas.KEY_STAR) { // *
        }
        else if (keyCode == Canvas.KEY_NUM0) {
            openMenu();
        }
    }

    // 恢复站立或骑宠站立
    public final void resetToIdle() {
        // A controllable current action is left alone; otherwise the player falls back to mounted
        // idle when mounted and to plain idle when not.
        ActorBehavior action;
        if ((action = getAction(actionState)) != null
                && action.controllable) {
            return;
        }
        if (!this.mounted) {
            changeAction(0);
            return;
        }
        changeAction(11);
    }
}
