/*
 * Base for map units that keeps combat stats, a list of action behaviours keyed by actionId, and
 * overlay effects, and drives them from the game loop. onShow steps the skill animation and the
 * current behaviour's moveStep. drawFrame paints shadow, body, effects, HP bar and the skill
 * animation in layers. onFinish advances or ends the skill before calling the behaviour's update.
 * State changes go through changeAction (immediate) or through queueAction and the nextAction
 * field (deferred), and applyFrame picks the animator frame from the current behaviour's frameData
 * indexed by direction. Damage methods roll dodge, drain, defence bypass and crits, spawn floating
 * digits and call die, which fires scripts, awards experience and posts a bus message;
 * getAttribute and setAttribute expose the stats by string key.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MapObject extends Actor {

    public int speed = 0, level = 0, reserved = 0;          // 移动速度，等级，保留
    /**
     * hpTotal is the cap for hp: drain healing and changes to hpTotal through setAttribute clamp
     * hp to it, and drawHpBar divides by it, so the bar is drawn only when it is above zero.
     */
    public int hpBase = 0, hpTotal = 0, hp = 0;             // 生命值基础，生命值总和，当前生命值
    public int spBase = 0, spTotal = 0, sp = 0;             // 魔法值基础，魔法值总和，当前魔法值
    public int dpBase = 0, dp = 0;                          // 防御基础，防御值
    public int apBase = 0, ap = 0;                          // 攻击基础，攻击值
    public int angerTime = 0;                              // 狂暴时间
    public int dodgeBase = 0, dodge = 0;                   // 闪避基础，当前闪避率
    /**
     * hit is read by critMultiplier as this unit's crit chance when it attacks, not as a chance to
     * land a blow; dodge and ignoreAttack are the defender's chances to void a hit entirely.
     */
    public int hitBase = 0, hit = 0;                       // 命中基础，当前命中率
    public int stunTime = 0;                               // 眩晕时间
    /**
     * drainChance, drainAmount and ignoreDefense are read from the attacker in takeDamage only;
     * takeSkillDamage does not use them.
     */
    public int drainChance;                   // 吸血几率
    public int drainAmount;                 // 吸血量
    public int hpRegen;
    public int spRegen;                // 魔法回复
    public int ignoreDefense;            // 无视防御（无防御伤害）
    public int ignoreAttack;           // 无视攻击几率
    public int expReward = 0;                // 经验值奖励
    public int defaultMoveDelay = 1000;                   // 移动帧延迟
    public int maxDelay = 1000 + 500;               // 最大伤害间隔/帧延迟

    public int sightRange = 800;                    // 边界范围
    public long lastTick = 0;                     // 最后心跳

    public String shadowId;                 // 影子图片ID
    public Image shadowImage;                // 影子图片

    /**
     * Holds ActorBehavior instances; getAction returns the first whose actionId matches, so each
     * id should appear once. Behaviours for move (8), guard (9), collide (14) and countdown (15)
     * are added here lazily on first use.
     */
    public Vector actions = new Vector();              // 动作集
    /**
     * Overlay widgets drawn on the unit each frame; drawEffects drops and refreshes any marked
     * removed.
     */
    public Vector effects = new Vector();              // 特效集
    /**
     * Skill animation that follows the unit; set only by a showType 2 skill and released by
     * clearSkill.
     */
    public MoveEvent animation;                // 技能动画
    /**
     * Set by useSkill and cleared by clearSkill; onFinish keeps stepping the animation only while
     * it is true.
     */
    public boolean engaged;                        // 是否正在释放技能
    /**
     * Position before the last moveBy, taken before any offset or clamping.
     */
    public int lastX, lastY;              // 上一次位置
    public SkillData currentSkill;                   // 当前技能

    /**
     * actionId of the current behaviour. 4 is the death state set by die, and damage and
     * startGuard ignore a unit in it; clearSkill moves state 6 back to 0.
     */
    public int actionState;      // 动作状态
    /**
     * 0 up, 1 down, 2 left, 3 right, as moveForward and isFacing use them; also the index into a
     * behaviour's frameData.
     */
    public int direction;          // 方向

    /**
     * Runs the parent init first, then the subclass's initAnimations so behaviours exist before
     * any frame is applied. The creation script, groupName plus "_i", has its onInit called
     * through callFunction with the unit id as the only argument; a null or empty groupName skips
     * it, and any script failure is printed and swallowed.
     */
    public void init() {
        super.init();
        initAnimations();
        if (shadowId != null)
            shadowImage = ImageLoader.load(shadowId, true);

        // 在NPC创建时触发初始化事件
        Vector args = new Vector();
        args.addElement(new Integer(id));
        if (groupName == null || groupName.equals(""))
            return;

        try {
            ScriptRunner runner = ScriptRunner.loadScript(groupName + "_i");
            runner.reset();
            runner.callFunction("onInit", args);
        } catch (Exception e) {
            System.out.println("MapObject_小怪执行脚本错误_初始化");
        }
    }

    // 检测NPC所在区域是否有碰撞
    public final int checkBlocked() {
        // Converts the padding rectangle to an inclusive tile range clamped to the map, and
        // returns 1 as soon as any covered tile has a layer-0 value other than 1, otherwise 0.
        // Example with 16-pixel tiles: x 40 and width 20 covers columns 2 to 3, because the right
        // edge 60 divides to 3.
        Rect bounds = getAbsolutePadding();
        int startCol = bounds.x / TileMap.tileWidth;
        int startRow = bounds.y / TileMap.tileHeight;
        int endCol = (bounds.x + bounds.width) / TileMap.tileWidth;
        int endRow = (bounds.y + bounds.height) / TileMap.tileHeight;

        if (startCol < 0) {
            startCol = 0;
        }
        if (startRow < 0) {
            startRow = 0;
        }
        if (endCol >= TileMap.mapCols) {
            endCol = TileMap.mapCols - 1;
        }
        if (endRow >= TileMap.mapRows) {
            endRow = TileMap.mapRows - 1;
        }

        int walkableCount = 0;
        for (int col = startCol; col <= endCol; ++col) {
            for (int row = startRow; row <= endRow; ++row) {
                if (GameScreen.instance.tileMap.tileData[row][col][0] == 1) {
                    continue;
                }
                return 1;
            }
        }
        return 0;
    }

    // 实际执行动作为准，暂存为预备动作
    public final void queueAction(int state) {
        // If the current state has no behaviour the switch happens at once. Otherwise the
        // requested state must have a behaviour too, since its controllable flag is read; a
        // non-controllable current behaviour refuses a controllable request, and the request is
        // stored in nextAction only when the current behaviour accepts queued actions, otherwise
        // it is silently dropped.
        ActorBehavior action = getAction(actionState);
        if (action == null) {
            actionState = state;
            applyFrame();
            return;
        }
        if (!action.controllable && this.getAction(state).controllable)
            return;
        if (action.acceptsQueued)
            action.nextAction = state;
    }

    // 直接执行动作
    public final void changeAction(int state) {
        // Switches immediately: the target behaviour is reset and remembers the state it replaced
        // in previousAction, then the frame is reapplied. A state without a behaviour only sets
        // actionState.
        ActorBehavior action = getAction(state);
        if (action == null) {
            actionState = state;
            applyFrame();
            return;
        }
        if (!action.controllable && this.getAction(state).controllable)
            return;

        this.getAction(state).reset();
        this.getAction(state).previousAction = actionState;
        actionState = state;
        applyFrame();
    }

    // 切换方向
    public final void setDirection(int direction) {
        // Turning is allowed only while the current behaviour exists and has canTurn set; a
        // successful turn also cancels any direction the behaviour had pending by setting
        // nextDirection to -1.
        ActorBehavior action = getAction(actionState);
        if (action == null || !action.canTurn) {
            return;
        }
        this.direction = direction;
        getAction(actionState).nextDirection = -1;
        applyFrame();
        return;
    }

    // 应用帧动画
    public final void applyFrame() {
        // The frame shown is frameData[direction] of the current behaviour, so each frameData
        // needs one entry per direction, four as in the arrays built in this class; without an
        // animator nothing happens.
        if (animator == null) {
            return;
        }
        short frame = this.getAction(actionState).frameData[direction];
        animator.selectFrame(frame);
    }

    // 移动处理
    public void onShow() {
        // Skill animation first, then the current behaviour's moveStep; an exception from the
        // behaviour is printed with the current state instead of propagating out of the frame.
        if (animation != null)
            animation.onShow();

        try {
            this.getAction(actionState).moveStep();
        } catch (Exception e) {
            System.out.println("m_ActionState=" + actionState);
            e.printStackTrace();
        }
    }

    // 绘制
    public void drawFrame(Graphics g, int x, int y) {
        // The skill animation is pinned to the unit's position and painted twice: the call with
        // true as fifth argument comes before the shadow and body, the one with false after the HP
        // bar. x and y are the view offset subtracted from world positions.
        if (animation != null) {
            animation.animator.x = getX();
            animation.animator.y = getY();
            animation.animator.paint(g, x, y, true, true,
                    animation.animator.y - y);
        }
        drawShadow(g, x, y);
        animator.paintAt(g, x, y);
        drawEffects(g, x, y);
        // hpTotal above zero guards the division in drawHpBar; only kinds 4 and 5 get a bar.
        if (hpTotal > 0 && (kind == 4 || kind == 5)) {
            drawHpBar(g, x, y);
        }
        if (animation != null)
            animation.animator.paint(g, x, y, true, false,
                    animation.animator.y - y);
    }

    // 移动刷新
    public final void onFinish() {
        if (animation != null) {
            // While engaged and not yet on the last frame the animation advances one frame;
            // reaching the last frame, or losing engaged, ends the skill through clearSkill, which
            // may drop state 6 back to 0 before the behaviour update below runs.
            if (animation.getCurrentFrame() != animation.getFrameCount() - 1
                    && engaged)
                animation.stepAnimation();
            else
                clearSkill();

        }
        this.getAction(actionState).update();
    }

    // 绘制血条
    public final void drawHpBar(Graphics g, int x, int y) {
        // The bar is 30 pixels for kind 4 and 20 otherwise, centred on the unit and placed 4
        // pixels above the top of its sprite plus foot height.
        int barWidth = 20;

        if (kind == 4)
            barWidth = 30;

        int barX = getX() - barWidth / 2 - x;
        int barY = getY() - getHeight() - getFootHeight() - 4 - y;

        g.setColor(0xFFFFFF);
        // The outline sits one pixel outside the 3-pixel fill. Fill width is proportional to hp
        // with integer division: width 20 with hp 50 of 200 gives 20*50/200 = 5 pixels.
        g.drawRect(barX - 1, barY - 1, barWidth + 1, 4);
        g.setColor(0xFF0000);
        g.fillRect(barX, barY, barWidth * hp / hpTotal, 3);
    }

    // 绘制影子
    public final void drawShadow(Graphics g, int x, int y) {
        if (shadowImage == null)
            return;
        // Centred on the unit's world position shifted by the view offset.
        g.drawImage(shadowImage, getX() - x, getY() - y, Graphics.HCENTER | Graphics.VCENTER);
    }

    // 绘制特效
    public final void drawEffects(Graphics g, int x, int y) {
        // Each effect is moved onto the unit before painting. Removed effects are taken out and
        // refreshed after their last paint, and i steps back so the element that slides into slot
        // i is not skipped.
        for (int i = 0; i < effects.size(); ++i) {
            UiWidget effect = (UiWidget) effects.elementAt(i);
            effect.setY(getY());
            effect.setX(getX());
            effect.paint(g, x, y);
            if (effect.removed) {
                effects.removeElementAt(i);
                effect.refresh();
                --i;
            }
        }
    }

    // 计算伤害倍数
    public final int critMultiplier(MapObject attacker) {
        // Returns 2 for a crit and 1 otherwise. The player always crits while chargeFull is set;
        // otherwise any attacker crits with chance equal to its hit value, and only the player's
        // crits show the crit effect.
        if ((attacker == GameScreen.instance.player && GameScreen.instance.player.chargeFull)
                || GuiUtil.randomChance(attacker.hit)) {
            if (attacker == GameScreen.instance.player) {
                GameScreen.instance.player.showCritEffect();
            }
            return 2;
        }
        return 1;
    }

    // 接受普攻
    public void takeDamage(MapObject attacker) {
        // Ignored when this unit is in the death state 4 or the attacker is of kind 2. Dodge and
        // ignoreAttack are rolled separately, and either success voids the whole hit, drain
        // included.
        if (actionState == 4)
            return;
        if (attacker.kind == 2)
            return;
        // 闪避判定
        if (GuiUtil.randomChance(dodge)
        // 无视攻击
                || GuiUtil.randomChance(ignoreAttack))
            return;
        // 吸血
        if (GuiUtil.randomChance(attacker.drainChance)) {
            // Drain heals the attacker by drainAmount, capped at its hpTotal, whether or not the
            // hit goes on to kill.
            attacker.hp += attacker.drainAmount;
            if (attacker.hp > attacker.hpTotal) {
                attacker.hp = attacker.hpTotal;
            }
        }

        // 基础伤害
        int defense = dp;
        // 无防御判定
        if (GuiUtil.randomChance(attacker.ignoreDefense)){
            // A successful ignoreDefense roll treats this unit's defence as 0 for this hit only.
            defense =0;
        }
        int damage = attacker.ap - defense;
        // Base damage never drops below 1 before the multiplier.
        if (damage <= 0)
            damage = 1;

        // hpDelta is negative: base damage times the multiplier plus a random extra from
        // GuiUtil.randomRange(0, 50). Example: ap 30, dp 10, a crit and an extra of 7 give -(20*2)
        // - 7 = -47, so hp drops by 47 and "-47" floats up.
        int multiplier = critMultiplier(attacker);
        // 浮动伤害
        int hpDelta = -damage * multiplier - GuiUtil.randomRange(0, 50);

        hp += hpDelta;

        // 显示伤害值
        if (multiplier == 1)
            showDamageNumbers(getX(), getY(),
                    getFootHeight() + getHeight() + 3, hpDelta, 0);
        else
            showDamageNumbers(getX(), getY(),
                    getFootHeight() + getHeight() + 3, hpDelta, 3);

        // Digit style 0 marks normal hits and 3 crits, as chosen above. At zero or less hp the
        // unit dies and no hurt reaction follows.
        if (hp <= 0) {
            die();
            return;
        }

        // 如果存在特定动作则优先执行
        ActorBehavior action = getAction(3);
        // A unit with a behaviour for state 3 queues it as its reaction; otherwise a copy of the
        // shared hit effect is dropped on the map in layer 2 at the unit's position, starting at
        // frame 0.
        if (action != null) {
            queueAction(3);
            return;
        }

        // 显示受击效果
        TimedSprite hitEffect = new TimedSprite();
        GameScreen.instance.hitEffect.copyTo(hitEffect);
        hitEffect.setX(getX());
        hitEffect.setY(getY());
        hitEffect.animator.setSequencePos(0);
        GameScreen.instance.tileMap.addObject(2, hitEffect);
    }

    // 接受技能（类似普攻逻辑）
    public void takeSkillDamage(MapObject attacker, SkillData skill) {
        // Same gates as takeDamage but without drain, defence bypass or the random extra: damage
        // is ap plus skill.hurtFinal minus dp, at least 1, times the multiplier. Example: ap 30,
        // hurtFinal 15, dp 10 and no crit give -35.
        if (actionState == 4)
            return;
        if (attacker.kind == 2)
            return;
        if (GuiUtil.randomChance(dodge)) {
            return;
        }
        if (GuiUtil.randomChance(ignoreAttack))
            return;
        int defense = dp;
        int damage = attacker.ap + skill.hurtFinal - defense;
        if (damage <= 0)
            damage = 1;
        int multiplier = critMultiplier(attacker);
        damage = -damage * multiplier;
        hp += damage;
        if (multiplier == 1)
            showDamageNumbers(getX(), getY(),
                    getFootHeight() + getHeight() + 3, damage, 0);
        else
            showDamageNumbers(getX(), getY(),
                    getFootHeight() + getHeight() + 3, damage, 3);
        if (hp <= 0) {
            die();
            return;
        }
        ActorBehavior action = getAction(3);
        if (action != null) {
            queueAction(3);
            return;
        }
        // Without a state 3 behaviour the current behaviour is pushed in the direction the
        // attacker faces, instead of spawning a hit effect.
        getAction(actionState).startPush(attacker.direction);
    }

    // 在游戏中死亡，触发事件
    public void die() {
        // The death script, groupName plus "_d", is queued through enqueueCommand with id, x and
        // y; only a null groupName skips it, so an empty name is still tried, and failures are
        // printed.
        if (groupName != null)
            try {
                ScriptRunner runner = ScriptRunner.loadScript(groupName + "_d");
                runner.reset();
                Vector args = new Vector();
                args.addElement(new Integer(id));
                args.addElement(new Integer(getX()));
                args.addElement(new Integer(getY()));
                // 触发事件
                runner.enqueueCommand("onDie", args);
            } catch (Exception e) {
                System.out.println("MapObject_NPC执行脚本错误");
            }

        // 击败奖励经验值
        GameScreen.instance.player.addExp(expReward);
        // 自定义死亡类型
        onDie();
        // 播放死亡动画
        changeAction(4);
        // The death effect is placed at the unit's current position before it is marked removed
        // and hidden; the experience above goes to the player whoever struck the blow.
        showEffect(getX(), getY(), getFootHeight() + 3);
        removed = true;
        setVisible(false);
        // 发消息告诉脚本该单位死亡
        ParamMap message = new ParamMap();
        // Type 4096 tells bus listeners this unit died; src, x and y travel as strings.
        message.type = 4096;
        message.setParam("src", id + "");
        message.setParam("x", getX() + "");
        message.setParam("y", getY() + "");
        MessageBus.post(message);
    }

    // 自定义死亡类型
    public void onDie() {
    }

    // 清除技能
    public final void clearSkill() {
        // Only the skill state 6 falls back to 0, so any other state active at this point is left
        // alone. The animation is marked removed and refreshed before the reference is dropped.
        if (actionState == 6)
            changeAction(0);
        engaged = false;
        if (animation != null) {
            animation.removed = true;
            animation.refresh();
            animation = null;
        }
        currentSkill = null;
    }

    // 使用技能
    public final void useSkill(SkillData skill) {
        // Cooldown, mana cost and the low-mana refill apply only to the player; other units always
        // cast. While flagG is set the player pays no mana at all.
        if (isPlayer()) {
            // Cooldown compares wall-clock milliseconds with the last cast time stored on the
            // SkillData itself, so any units holding the same SkillData object share its cooldown.
            if (System.currentTimeMillis() - skill.lastCastTime < skill.coolTime) {
                return;
            }
            if (!GameScreen.instance.player.flagG) {
                // Too little sp opens a notice dialog (state 5, type 1) and cancels the cast
                // without restarting the cooldown.
                if (sp < skill.loseMagic) {
                    GameScreen.instance.state = 5;
                    GameScreen.instance.cDialogType = 1;
                    GameScreen.instance.enterDialog(0, "提示信息", "魔法值不足,请及时补充!", 0);
                    return;
                }
                this.sp -= skill.loseMagic;
                // After paying, dropping below 30% of spTotal triggers restoreSp; with spTotal 200
                // the limit is 60, so 59 triggers it and 60 does not.
                if (sp < this.spTotal * 30 / 100) {
                    GameScreen.instance.player.restoreSp();
                }
            }
        }
        // From here the cast counts: the cooldown restarts and the skill becomes current. Each
        // showType branch asks for state 6 or 14 through queueAction, so the switch may wait on
        // the current behaviour.
        skill.lastCastTime = System.currentTimeMillis();
        engaged = true;
        currentSkill = skill;
        // Type 1 hands the skill's cartoon to the tile map as an effect bound to this unit.
        if (skill.showType == 1) {
            GameScreen.instance.tileMap.addEffect(this, skill.cartoonId);
            queueAction(6);
        } else if (skill.showType == 2) {
            // Type 2 keeps the effect as this unit's own animation, drawn and stepped with it; an
            // effect without an animator is dropped and no state is queued, while engaged stays
            // set.
            animation = createSkillEffect(skill);
            if (animation != null && animation.animator != null) {
                animation.animator.selectFrame(direction);
                queueAction(6);
            } else {
                animation = null;
            }
        } else if (skill.showType == 0) {
            // Type 0 places the effect in map layer 5 as an independent object, facing the
            // caster's direction.
            Actor effect = createSkillEffect(skill);
            if (effect != null && effect.animator != null) {
                effect.animator.selectFrame(direction);
                GameScreen.instance.tileMap.addObject(5, effect);
                queueAction(6);
            }
        } else if (skill.showType == 3) {
            // Type 3 reuses or creates the collide behaviour for state 14 and gives it four
            // consecutive frames starting at skill.actionId, one per direction, moving skill.speed
            // per step.
            CollideBehavior moveBehavior = (CollideBehavior) getAction(14);
            if (moveBehavior == null) {
                moveBehavior = new CollideBehavior(this);
                actions.addElement(moveBehavior);
            }
            moveBehavior.frameData = new short[] { (short) skill.actionId,
                    (short) (skill.actionId + 1), (short) (skill.actionId + 2),
                    (short) (skill.actionId + 3), };
            moveBehavior.stepDistance = skill.speed;
            moveBehavior.skill = skill;
            queueAction(14);
        }
    }

    private final MoveEvent createSkillEffect(SkillData skill) {
        // The effect starts at the unit's position with the skill's resource id and animation
        // file, and start binds it to this caster and skill.
        MoveEvent effect = new MoveEvent();
        effect.setAttribute("ResID", skill.resId);
        effect.setAttribute("afile", skill.aFile);
        effect.setX(getX());
        effect.setY(getY());
        effect.start(this, skill);
        return effect;
    }

    // 防御
    public final void startGuard() {
        // A unit in state 4 cannot guard. The guard behaviour (state 9) is built once and reused;
        // its frames come from entry 0 of the frame table for the unit's kind and are not set for
        // other kinds. Unlike the move and countdown helpers, guarding switches at once through
        // changeAction.
        if (actionState == 4)
            return;
        ToastPanel guard = (ToastPanel) getAction(9);
        if (guard == null) {
            guard = new ToastPanel(this);
            if (kind == 2)
                guard.frameData = NpcObject.FRAME_IDS[0];
            else if (kind == 5 || kind == 4)
                guard.frameData = Stage.FRAME_IDS[0];
            else if (this.isPlayer()) {
                guard.frameData = PetScreen.FRAME_IDS[0];
            }
            actions.addElement(guard);
        }
        changeAction(9);
    }

    // 结束防御
    public void resetToIdle() {
        // Returns to state 0 only when the current state has no behaviour or one that is not
        // controllable; a controllable behaviour keeps running.
        ActorBehavior behavior = getAction(actionState);
        if (behavior == null || !behavior.controllable)
            changeAction(0);
    }

    // 移动到指定位置的动作
    public final void startMoveTo(int toX, int toY) {
        // The move behaviour (state 8) is built once with entry 1 of the kind's frame table. The
        // target is stored on it and it is only scheduled through the current behaviour's
        // nextAction, which needs a current behaviour and bypasses the checks queueAction makes;
        // previousAction records the state active at the request.
        PathMover mover = (PathMover) getAction(8);
        if (mover == null) {
            mover = new PathMover(this);
            if (kind == 2)
                mover.frameData = NpcObject.FRAME_IDS[1];
            else if (kind == 5 || kind == 4)
                mover.frameData = Stage.FRAME_IDS[1];
            else if (this.isPlayer()) {
                mover.frameData = PetScreen.FRAME_IDS[1];
            }
            actions.addElement(mover);
        }
        mover.targetX = toX;
        mover.targetY = toY;
        mover.previousAction = actionState;
        this.getAction(actionState).nextAction = 8;
    }

    public final void playAction(int frameId, int loopLimit, boolean removeOnFinish,
            int stepDistance) {
        // Same deferred scheme for state 15: one frame id repeated for all four directions, with
        // loopLimit, removeOnFinish and stepDistance copied to the Countdown, and the current
        // behaviour's nextAction overwritten.
        Countdown countdown = (Countdown) getAction(15);
        if (countdown == null) {
            countdown = new Countdown(this);
            actions.addElement(countdown);
        }
        countdown.limit = loopLimit;
        countdown.removeOnFinish = removeOnFinish;
        countdown.stepDistance = stepDistance;
        countdown.frameData = new short[] { (short) frameId, (short) frameId,
                (short) frameId, (short) frameId };
        countdown.previousAction = actionState;
        this.getAction(actionState).nextAction = 15;
    }

    // 设置当前动作的方向
    public final void setActionDirection(int direction) {
        ActorBehavior behavior = getAction(actionState);
        // Stores a direction for the current behaviour to take later instead of turning now; the
        // current state must have a behaviour.
        behavior.nextDirection = direction;
    }

    // 移动阻挡触发事件
    public final void onMoveBlocked() {
        ActorBehavior behavior = getAction(actionState);
        // Kind 2 queues the death state 4 on the current behaviour; kinds 4 and 5 vanish at once
        // with the death effect but without die, so no script, experience or bus message. Other
        // kinds are unaffected.
        if (kind == 2) {
            behavior.nextAction = 4;
        } else if (kind == 5 || kind == 4) {
            showEffect(getX(), getY(), getFootHeight() + 3);
            removed = true;
            setVisible(false);
        }
    }

    public void refresh() {
        // Passes shadowId to ResourceCache.take, then empties and nulls the action and effect
        // lists, so methods that walk actions or effects cannot be used on the unit afterwards.
        if (shadowImage != null) {
            ResourceCache.getInstance().take(shadowId);
            shadowImage = null;
        }
        if (actions != null) {
            actions.removeAllElements();
            actions = null;
        }
        if (effects != null) {
            effects.removeAllElements();
            effects = null;
        }
        animation = null;
        super.refresh();
    }

    public final void showDamageNumbers(int px, int py, int footHeight, int amount,
            int type) {
        // Each character of the signed amount becomes its own rising digit sprite in map layer 2,
        // styled by type through the "aid" attribute. The first sprite shifts left by half the row
        // width minus half a digit so the row centres on px, and each later one moves one digit
        // right. Example: "-47" with 8-pixel digits moves px left by 12 - 4 = 8, giving 8 left of
        // centre, centre, 8 right.
        String digits = amount + "";
        for (int i = 0; i < digits.length(); ++i) {
            TimedSprite digit = new TimedSprite();
            GameScreen.instance.damageDigits.copyTo(digit);
            digit.setAttribute("aid", type + "");
            if (i == 0) {
                px -= digit.getWidth() * digits.length() / 2 - digit.getWidth() / 2;
                digit.setX(px);
            } else {
                px += digit.getWidth();
                digit.setX(px);
            }
            digit.setY(py);
            digit.setFootHeight(footHeight);
            digit.maxFrames = 3;
            digit.riseSpeed = 2;
            digit.riseAccel = 1;
            // The minus sign uses sequence position 10; other characters use their digit value,
            // falling back to 0 if unparsable.
            if (digits.charAt(i) == '-')
                digit.animator.setSequencePos(10);
            else
                digit.animator.setSequencePos(GuiUtil.parseIntOr(
                        String.valueOf(digits.charAt(i)), 0));
            GameScreen.instance.tileMap.addObject(2, digit);
        }
    }

    public final void showEffect(int px, int py, int footHeight) {
        // Copies the shared death effect with aid 0 into map layer 2 at the given point; die and
        // onMoveBlocked use it.
        TimedSprite effect = new TimedSprite();
        GameScreen.instance.deathEffect.copyTo(effect);
        effect.setAttribute("aid", "0");
        effect.setX(px);
        effect.setY(py);
        effect.setFootHeight(footHeight);
        GameScreen.instance.tileMap.addObject(2, effect);
    }

    // 游戏内取数据
    public String getAttribute(String key) {
        // Names not handled here fall through to the parent; numbers come back as decimal strings
        // and shadowID as stored, possibly null.
        if (key.equals("lv"))
            return level + "";
        else if (key.equals("speed"))
            return speed + "";
        else if (key.equals("direction"))
            return direction + "";
        else if (key.equals("exp"))
            return expReward + "";
        else if (key.equals("hp"))
            return hp + "";
        else if (key.equals("hpBase"))
            return hpBase + "";
        else if (key.equals("hpTotal"))
            return hpTotal + "";
        else if (key.equals("sp"))
            return sp + "";
        else if (key.equals("spBase"))
            return spBase + "";
        else if (key.equals("spTotal"))
            return spTotal + "";
        else if (key.equals("ap"))
            return ap + "";
        else if (key.equals("apBase"))
            return apBase + "";
        else if (key.equals("dpBase"))
            return dpBase + "";
        else if (key.equals("dp"))
            return dp + "";
        else if (key.equals("dodge"))
            return dodge + "";
        else if (key.equals("hit"))
            return hit + "";
        else if (key.equals("angerTime"))
            return angerTime + "";
        else if (key.equals("shadowID"))
            return shadowId;
        return super.getAttribute(key);
    }

    // 游戏内赋值
    public void setAttribute(String key, String value) {
        // Plain names assign, falling back to the current value when the text does not parse;
        // names ending in "+" add, with 0 as the fallback. The spBase, apBase and dpBase branches
        // compute a difference and add it back, which equals plain assignment.
        if (key.equals("lv"))
            level = GuiUtil.parseIntOr(value, level);
        else if (key.equals("speed"))
            speed = GuiUtil.parseIntOr(value, speed);
        else if (key.equals("direction")) {
            // Direction turns at once when the current behaviour is missing or controllable, and
            // otherwise is left pending on that behaviour.
            ActorBehavior behavior = getAction(actionState);
            if (behavior == null || behavior.controllable)
                setDirection(GuiUtil.parseIntOr(value, direction));
            else {
                setActionDirection(GuiUtil.parseIntOr(value, direction));
            }
        } else if (key.equals("exp"))
            expReward = GuiUtil.parseIntOr(value, expReward);
        else if (key.equals("hp")) {
            hp = GuiUtil.parseIntOr(value, hp);
            // Setting or adding hp also seeds hpTotal while it is still 0, so a unit given only hp
            // starts with a full bar; hp itself is not clamped here, but changing hpTotal clamps
            // hp down.
            if (hpTotal == 0) {
                hpTotal = hp;
            }
        } else if (key.equals("hp+")) {
            hp += GuiUtil.parseIntOr(value, 0);
            if (hpTotal == 0) {
                hpTotal = hp;
            }
        } else if (key.equals("hpTotal")) {
            hpTotal = GuiUtil.parseIntOr(value, hpTotal);
            if (hp > hpTotal)
                hp = hpTotal;
        } else if (key.equals("hpTotal+")) {
            hpTotal += GuiUtil.parseIntOr(value, 0);
            if (hp > hpTotal)
                hp = hpTotal;
        } else if (key.equals("hpBase"))
            hpBase = GuiUtil.parseIntOr(value, hpBase);
        else if (key.equals("hpBase+")) {
            int deltaHP = GuiUtil.parseIntOr(value, 0);
            hpBase += deltaHP;
        } else if (key.equals("sp"))
            sp = GuiUtil.parseIntOr(value, sp);
        else if (key.equals("sp+"))
            sp += GuiUtil.parseIntOr(value, 0);
        else if (key.equals("spTotal")) {
            // Lowering spTotal clamps sp, but setting or adding sp is never clamped to spTotal.
            spTotal = GuiUtil.parseIntOr(value, spTotal);
            if (sp > spTotal)
                sp = spTotal;
        } else if (key.equals("spTotal+")) {
            spTotal += GuiUtil.parseIntOr(value, 0);
            if (sp > spTotal)
                sp = spTotal;
        } else if (key.equals("spBase")) {
            int newV = GuiUtil.parseIntOr(value, spBase);
            int deltaSP = newV - spBase;
            spBase += deltaSP;
        } else if (key.equals("spBase+")) {
            int deltaSP = GuiUtil.parseIntOr(value, 0);
            spBase += deltaSP;
        } else if (key.equals("ap"))
            ap = GuiUtil.parseIntOr(value, ap);
        else if (key.equals("ap+"))
            ap += GuiUtil.parseIntOr(value, 0);
        else if (key.equals("apBase")) {
            int newV = GuiUtil.parseIntOr(value, apBase);
            int deltaAP = newV - apBase;
            apBase += deltaAP;
        } else if (key.equals("apBase+")) {
            int deltaAP = GuiUtil.parseIntOr(value, 0);
            apBase += deltaAP;
        } else if (key.equals("dp"))
            dp = GuiUtil.parseIntOr(value, dp);
        else if (key.equals("dp+"))
            dp += GuiUtil.parseIntOr(value, 0);
        else if (key.equals("dpBase")) {
            int newV = GuiUtil.parseIntOr(value, dpBase);
            int deltaDP = newV - dpBase;
            dpBase += deltaDP;
        } else if (key.equals("dpBase+")) {
            int deltaDP = GuiUtil.parseIntOr(value, 0);
            dpBase += deltaDP;
        } else if (key.equals("dodgeBase")) {
            int newV = GuiUtil.parseIntOr(value, dodge);
            dodgeBase = newV;
        } else if (key.equals("dodgeBase+")) {
            int deltaDodge = GuiUtil.parseIntOr(value, 0);
            dodgeBase += deltaDodge;
        } else if (key.equals("dodge"))
            dodge = GuiUtil.parseIntOr(value, dodge);
        else if (key.equals("dodge+")) {
            int deltaDodge = GuiUtil.parseIntOr(value, 0);
            dodge += deltaDodge;
        } else if (key.equals("hitBase")) {
            int newV = GuiUtil.parseIntOr(value, hit);
            hitBase = newV;
        } else if (key.equals("hitBase+")) {
            int deltaHit = GuiUtil.parseIntOr(value, 0);
            hitBase += deltaHit;
        } else if (key.equals("hit"))
            hit = GuiUtil.parseIntOr(value, hit);
        else if (key.equals("hit+")) {
            int deltaHit = GuiUtil.parseIntOr(value, 0);
            hit += deltaHit;
        } else if (key.equals("angerTime+")) {
            int deltaRageTime = GuiUtil.parseIntOr(value, 0);
            angerTime += deltaRageTime;
        } else if (key.equals("angerTime"))
            angerTime = GuiUtil.parseIntOr(value, angerTime);
        else if (key.equals("shadowID"))
            shadowId = value;
        else {
            // Any other key goes to the parent.
            super.setAttribute(key, value);
        }
    }

    public abstract void initAnimations();

    /**
     * The player is hostile to kinds 4 and 5, units of kind 4 or 5 are hostile only to the player,
     * and every other pairing is not hostile. For kinds 4 and 5 obj is cast, so it must be a
     * MapObject.
     */
    public final boolean isHostileTo(UiWidget obj) {
        if (isPlayer()) {
            if (obj.kind == 4 || obj.kind == 5) {
                return true;
            }
            return false;
        }

        if (kind == 4 || kind == 5)
            return ((MapObject) obj).isPlayer();
        return false;
    }

    // 获取动作
    public final ActorBehavior getAction(int state) {
        // Linear search returning the first behaviour whose actionId matches, or null.
        for (int i = 0; i < actions.size(); ++i) {
            ActorBehavior action = (ActorBehavior) actions.elementAt(i);
            if (action.actionId == state) {
                return action;
            }
        }
        return null;
    }

    /**
     * @param path
     *            路径
     * @param id
     *            编号
     * @param add
     *            true添加/false移除
     */
    // 设置特效
    public final void setEffect(String path, int id, boolean add) {
        // Adding builds and initialises a new Actor from the animation file and id, floating 3
        // pixels above the unit's head and starting at frame 0. Removing drops every effect with
        // the same file name and id, so duplicates go together; each entry is cast to Actor while
        // searching.
        if (add) {
            Actor actor = new Actor();
            actor.setAttribute("afile", path);
            actor.setAttribute("aid", id + "");
            actor.init();
            actor.setFootHeight(getFootHeight() + getHeight() + 3);
            actor.animator.setSequencePos(0);
            effects.addElement(actor);
            return;
        }
        for (int i = 0; i < effects.size(); ++i) {
            Actor effect = (Actor) effects.elementAt(i);
            if (effect.resName.equals(path) && effect.actorId == id) {
                effects.removeElementAt(i);
                --i;
            }
        }
    }

    // 添加特效
    public final void addEffect(UiWidget effect) {
        effects.addElement(effect);
    }

    // 当前面向
    public final boolean isFacing(int refX, int refY) {
        // Tests one axis only: facing left (2) needs refX less than x, whatever the y difference.
        // A point level with the unit on that axis is not faced, nor is any point when direction
        // is outside 0 to 3.
        int cx = getX();
        int cy = getY();
        if (direction == 2) {
            if (refX < cx)
                return true;
            return false;
        }
        if (direction == 3) {
            if (refX > cx)
                return true;
            return false;
        }
        if (direction == 0) {
            if (refY < cy)
                return true;
            return false;
        }
        if (direction == 1) {
            if (refY > cy)
                return true;
            return false;
        }
        return false;
    }

    // 面向目标
    public final int facingTowards(int refX, int refY) {
        // On a shared axis it picks the matching direction; otherwise the horizontal one wins, so
        // a target at dx 1 and dy 100 still gives left or right. For the unit's own position it
        // keeps the current direction.
        int curX = getX();
        int curY = getY();
        if (curX == refX) {
            if (refY > curY)
                return 1;
            if (refY < curY)
                return 0;
        } else if (curY == refY) {
            if (refX > curX)
                return 3;
            if (refX < curX)
                return 2;
        } else {
            if (curX < refX)
                return 3;
            if (curX > refX)
                return 2;
        }
        return direction;
    }

    public final void moveBy(int dx, int dy) {
        // Records the old position, applies the offset, then clamps each coordinate to 0 through
        // the map size in pixels.
        lastX = getX();
        lastY = getY();
        setX(lastX + dx);
        setY(lastY + dy);
        if (getX() < 0)
            setX(0);
        if (getX() > TileMap.mapCols * TileMap.tileWidth)
            setX(TileMap.mapCols * TileMap.tileWidth);
        if (getY() < 0)
            setY(0);
        if (getY() > TileMap.mapRows * TileMap.tileHeight)
            setY(TileMap.mapRows * TileMap.tileHeight);
    }

    public final void moveForward(int speed) {
        // Steps speed pixels in the facing direction through moveBy, so the map clamp applies; any
        // other direction value does not move.
        if (direction == 2) {
            moveBy(-speed, 0);
            return;
        }
        if (direction == 3) {
            moveBy(speed, 0);
            return;
        }
        if (direction == 1) {
            moveBy(0, speed);
            return;
        }
        if (direction == 0)
            moveBy(0, -speed);
    }

    public final int clampMove(int speed, int direction, int fromX, int fromY,
            int toX, int toY) {
        // Shortens a step so it stops on the target along the direction's axis. Example: speed 5
        // from x 100 to 97 heading left (2) gives 3. If the target is already behind, the result
        // is zero or negative.
        if (direction == 2) {
            if (fromX - toX < speed)
                speed = fromX - toX;
        } else if (direction == 3) {
            if (toX - fromX < speed)
                speed = toX - fromX;
        } else if (direction == 0) {
            if (fromY - toY < speed)
                speed = fromY - toY;
        } else if (direction == 1) {
            if (toY - fromY < speed)
                speed = toY - fromY;
        }
        return speed;
    }

    // 传入坐标点面对于自己的位置（用来判断位移）
    public final int getDirectionTo(int refX, int refY) {
        int curX = getX();
        int curY = getY();
        // Same-axis targets give the straight direction, and the unit's own point gives 0. For
        // diagonal targets a 50% roll picks either of the two axis directions toward it, so
        // repeated calls can alternate.
        boolean coin = GuiUtil.randomChance(50);
        if (curX == refX) {
            if (refY > curY)
                return 1;
            return 0;
        }
        if (curY == refY) {
            if (refX > curX)
                return 3;
            return 2;
        }
        if (curX < refX && curY > refY) {
            if (coin)
                return 0;
            return 3;
        }
        if (curX > refX && curY > refY) {
            if (coin)
                return 2;
            return 0;
        }
        if (curX > refX && curY < refY) {
            if (coin)
                return 1;
            return 2;
        }
        if (curX < refX && curY < refY) {
            if (coin)
                return 3;
            return 1;
        }
        return 2;
    }

    // 面向自己的位置
    public final int getDirectionToward(int atkX, int atkY) {
        // Like getDirectionTo but without randomness: a diagonal target takes the axis with the
        // larger distance, and equal distances go horizontal. Example: from (0,0) toward (3,-10)
        // gives 0, up.
        int curX = getX();
        int curY = getY();
        if (curX == atkX) {
            if (atkY > curY)
                return 1;
            return 0;
        }
        if (curY == atkY) {
            if (atkX > curX)
                return 3;
            return 2;
        }
        if (curX < atkX && curY > atkY) {
            if (Math.abs(atkX - curX) < Math.abs(atkY - curY))
                return 0;
            return 3;
        }
        if (curX > atkX && curY > atkY) {
            if (Math.abs(atkX - curX) < Math.abs(atkY - curY))
                return 0;
            return 2;
        }
        if (curX > atkX && curY < atkY) {
            if (Math.abs(atkX - curX) < Math.abs(atkY - curY))
                return 1;
            return 2;
        }
        if (curX < atkX && curY < atkY) {
            if (Math.abs(atkX - curX) < Math.abs(atkY - curY))
                return 1;
            return 3;
        }
        return 2;
    }

    // 判断是否有碰撞
    public final boolean isBlockedByOthers() {
        // Overlap is tested against every event object except this one, each cast to MapObject; a
        // non-player also counts overlap with the player.
        Vector neighbors = GameScreen.instance.tileMap.getEventObjects();
        for (int i = 0; i < neighbors.size(); ++i) {
            MapObject neighbor = (MapObject) neighbors.elementAt(i);
            if (neighbor != this && neighbor != null
                    && isOverlapping(neighbor)) {
                return true;
            }
        }
        if (!isPlayer())
            return isOverlapping(GameScreen.instance.player);
        return false;
    }

    public final boolean isPlayer() {
        // The player is identified solely by id 1.
        if (id == 1)
            return true;
        return false;
    }
}
