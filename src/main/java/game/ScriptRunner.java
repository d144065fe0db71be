/*
 * Turns script text into game actions: loadScript decodes a UTF-8 resource line by line through
 * parseLine and can cache the result by path. Queued commands are stored as name/argument pairs
 * and drained by at most one worker thread per instance. The static helpers read positional string
 * arguments with GuiUtil, substitute fixed defaults for unparsable values, and act on GameScreen,
 * its tile map, camera and player. Blocking commands share one request object that holds the reply
 * type and one matching parameter. They poll replyReceived every 30 ms until handleReply accepts a
 * matching event, then reset the request to type -1.
 */
package game;

import java.util.Vector;

// class ScriptRunner - 脚本解释器。
// 脚本按行载入 (loadScript)。runCommand() 是统一的调度表 ——
// 它通过字符串 if/else 链把指令名映射到对应的游戏操作 (播 CG、
// 换场景、放动画等)。
// 需要等待的指令通过 MessageBus 订阅回复消息,并轮询直到收到匹配的回复;
// 排队的命令由后台线程 (run) 依次执行。
public final class ScriptRunner extends ScriptRunner2 implements Runnable {

    /**
     * Private, so instances come only from loadScript. The queue starts empty and running false,
     * so the first enqueueCommand call starts the worker thread.
     */
    private ScriptRunner() {
        request = new ParamMap();
        replyReceived = false;
        running = false;
        queue = new Vector();
    }

    /**
     * Matching ignores case because cmd is lower-cased first. Unknown commands and most known ones
     * return Integer 0; the getter commands return their value as an Integer or String. Some
     * branches are else-chains that fall through to later tests before the final return, but
     * command names are distinct, so only one branch acts.
     */
    public final Object runCommand(String cmd, Vector args) {
        cmd = cmd.toLowerCase();
        // println is the only command that returns null instead of a number or string.
        if(cmd.equals("println")) {
            String line = "";
            for(int i = 0; i < args.size(); i++)
                line += GuiUtil.getStringAt(args, i);

            return null;
        }
        if(cmd.equals("wait")) {
            int ms;
            // A negative or unparsable first argument (parseIntOr falls back to -1) skips the wait
            // entirely, and the command returns 0 at the end.
            if((ms = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 0), -1)) >= 0)
                waitType(ms);
        } else
        if(cmd.equals("continuegame"))
            continueGame();
        else
        if(cmd.equals("breakgame"))
            breakGame();
        else
        if(cmd.equals("showdlg")) {
            // showDialog blocks until the dialog's reply arrives; 0 is returned even when the
            // arguments were rejected and nothing was shown.
            showDialog(args);
            return new Integer(0);
        }
        if(cmd.equals("showmessage")) {
            showMessage(args);
            return new Integer(0);
        }
        if(cmd.equals("setactorview")) {
            // If the actor id is missing or no such actor is on the map, the type-64 wait is
            // skipped, so the script does not wait on a camera move that never started.
            if(!setActorView(args))
                return new Integer(0);
            waitType(64);
            return new Integer(0);
        }
        if(cmd.equals("setview")) {
            // Unlike setactorview, the type-64 wait here is unconditional, because setView has no
            // failure result.
            setView(args);
            waitType(64);
            return new Integer(0);
        }
        if(cmd.equals("playcartoon")) {
            playCartoon(args);
            // After the cartoon is queued on the tile map, the script blocks until any event of
            // type 8 arrives.
            waitType(8);
            return new Integer(0);
        }
        if(cmd.equals("showeffect")) {
            showEffect(args);
            return new Integer(0);
        }
        if(cmd.equals("showeffect_waitend")) {
            showEffect(args);
            String effectId;
            // The wait needs the first argument to parse as non-negative; otherwise the effect is
            // shown and the script goes on at once. Example: "showEffect_WaitEnd 3" shows effect
            // 3, then waits for a type-4 reply whose "idx" is the text "3".
            if(GuiUtil.parseIntOr(effectId = GuiUtil.getStringAt(args, 0), -1) >= 0)
                waitEffect(effectId);
            return new Integer(0);
        }
        if(cmd.equals("showactoreffect")) {
            showActorEffect(args);
            return new Integer(0);
        }
        if(cmd.equals("showactoreffect_waitend")) {
            showActorEffectAndWait(args);
            String effectId;
            // Waits for a type-16 reply whose "id" equals the raw first argument text, which is
            // also the id passed to createObject.
            if(GuiUtil.parseIntOr(effectId = GuiUtil.getStringAt(args, 0), -1) >= 0)
                waitActorEffect(effectId);
            return new Integer(0);
        }
        if(cmd.equals("showverse")) {
            showVerse(args);
            return new Integer(0);
        }
        if(cmd.equals("showverse_waitend")) {
            showVerse(args);
            // Type 32 has no parameter check, so any type-32 event ends this wait.
            waitType(32);
            return new Integer(0);
        }
        if(cmd.equals("playcg")) {
            // playCg already blocks until its own type-1 reply, so playcg and playcg_waitend
            // behave the same.
            playCg(args);
            return new Integer(0);
        }
        if(cmd.equals("playcg_waitend")) {
            playCg(args);
            return new Integer(0);
        }
        if(cmd.equals("moveto")) {
            moveTo(args);
            return new Integer(0);
        }
        if(cmd.equals("moveto_waitend")) {
            moveTo(args);
            String actorId;
            // waitSource matches the reply's "src" against the raw argument text, not the parsed
            // number, so the moveTo reply for this actor must carry the same text.
            if(GuiUtil.parseIntOr(actorId = GuiUtil.getStringAt(args, 0), -1) >= 0)
                waitSource(actorId);
            return new Integer(0);
        }
        if(cmd.equals("openshop")) {
            // Opens the shop screen directly; this command does not wait for a reply.
            new ShopScreen(null, 1).show();
            return new Integer(0);
        }
        if(cmd.equals("playsound")) {
            playSound(args);
            return new Integer(0);
        }
        if(cmd.equals("starttime")) {
            startTime(args);
            return new Integer(0);
        }
        if(cmd.equals("changescene")) {
            changeScene(args);
            return new Integer(0);
        }
        if(cmd.equals("getactorcount")) {
            return new Integer(getActorCount());
        }
        if(cmd.equals("deleteactor")) {
            deleteActor(args);
            return new Integer(0);
        }
        if(cmd.equals("getvariable"))
            return new String(getVariable(args));
        if(cmd.equals("setvariable")) {
            setVariable(args);
            return new Integer(0);
        }
        if(cmd.equals("setrandomvariable")) {
            setRandomVariable(args);
            return new Integer(0);
        }
        if(cmd.equals("setattribute")) {
            setAttribute(args);
            return new Integer(0);
        }
        if(cmd.equals("getattribute"))
            return new String(getAttribute(args));
        if(cmd.equals("monsterdistribute"))
            GameScreen.distributeMonsters(args);
        else
        if(cmd.equals("monsterdistributeex"))
            GameScreen.distributeMonsterGroup(args);
        else
        if(cmd.equals("strtoint"))
            return new Integer(strToInt(args));
        if(cmd.equals("inttostr"))
            return new String(intToStr(args));
        if(cmd.equals("waittime")) {
            if(args != null && args.size() > 0) {
                // Sleeps the running thread with no message-bus involvement. With no argument
                // there is no sleep; an unparsable argument sleeps 0 ms.
                GuiUtil.sleepMillis(GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 0), 0));
            }
        } else
        if(cmd.equals("upgrade")) {
            // One level is gained when the argument is absent or unparsable.
            int levels = 1;
            if(args.size() > 0)
                levels = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 0), 1);
            GameScreen.player.gainLevels(levels);
        } else
        if(cmd.equals("getattributebyname"))
            return new String(getAttributeByName(args));
        if(cmd.equals("dropobject"))
            dropObject(args);
        else
        if(cmd.equals("useobject"))
            useObject(args);
        else
        if(cmd.equals("setaction"))
            setAction(args);
        else
        if(cmd.equals("setdirection"))
            setDirection(args);
        else
        if(cmd.equals("setactordie"))
            setActorDie(args);
        else
        if(cmd.equals("setactorstateflag"))
            setActorStateFlag(args);
        else
        if(cmd.equals("end"))
            GameScreen.instance.setState(6);
        else
        if(cmd.equals("fillcolor")) {
            // An unparsable colour stores -1; an empty argument list leaves the colour unchanged.
            if(args.size() > 0)
                GameScreen.instance.bgColor = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 0), -1);
        } else
        if(cmd.equals("showhelp")) {
            // The help state is entered before waiting, so the type-256 reply that ends the wait
            // can only come after the help screen is up.
            GameScreen.instance.setState(7);
            waitHelp();
            return new Integer(0);
        }
        return new Integer(0);
    }

    /**
     * Callers must set request.type and its parameters before calling. The flag is cleared, then
     * polled every 30 ms until handleReply sets it. Afterwards, type -1 and an empty request make
     * handleReply ignore late or duplicate events until the next wait.
     */
    private final void waitForReply() {
        replyReceived = false;
        while(!replyReceived)
            GuiUtil.sleepMillis(30L);
        request.type = -1;
        request.clear();
    }

    /**
     * No parameter is set, so for types other than 1, 2, 4 and 16, handleReply accepts the first
     * event whose type alone matches.
     */
    private final void waitType(int type) {
        enterWait(type);
        request.type = type;
        request.clear();
        waitForReply();
        exitWait(type);
    }

    /**
     * Only a type-2 event whose "src" equals src ends this wait.
     */
    private final void waitSource(String src) {
        enterWait(2);
        request.type = 2;
        request.clear();
        request.setParam("src", src);
        waitForReply();
        exitWait(2);
    }

    /**
     * Used only by showhelp; any type-256 event ends it.
     */
    private final void waitHelp() {
        enterWait(256);
        request.type = 256;
        request.clear();
        waitForReply();
        exitWait(256);
    }

    /**
     * Only a type-4 event whose "idx" equals index ends this wait.
     */
    private final void waitEffect(String index) {
        enterWait(4);
        request.type = 4;
        request.clear();
        request.setParam("idx", index);
        waitForReply();
        exitWait(4);
    }

    /**
     * Only a type-16 event whose "id" equals id ends this wait.
     */
    private final void waitActorEffect(String id) {
        enterWait(16);
        request.type = 16;
        request.clear();
        request.setParam("id", id);
        waitForReply();
        exitWait(16);
    }

    // Subscribes to the message bus when no other wait is pending.
    private final void enterWait(int flag) {
        if(waitFlags == 0)
            MessageBus.subscribe(this);
        addWaitFlag(flag);
    }

    // Unsubscribes once the last pending wait is cleared.
    private final void exitWait(int flag) {
        removeWaitFlag(flag);
        if(waitFlags == 0)
            MessageBus.unsubscribe(this);
    }

    /**
     * Arguments are id, image and text. Only an unparsable id (fallback -2) or missing text is
     * rejected; an unparsable image is passed on as -1.
     */
    private final boolean showDialog(Vector args) {
        String idArg = GuiUtil.getStringAt(args, 0);
        String imgArg = GuiUtil.getStringAt(args, 1);
        String text = GuiUtil.getStringAt(args, 2);
        int id = GuiUtil.parseIntOr(idArg, -2);
        int img = GuiUtil.parseIntOr(imgArg, -1);
        if(id == -2 || text == null) {
            DebugLog.log("showDlg error");
            return false;
        }
        enterWait(1);
        request.type = 1;
        request.clear();
        // Among type-1 replies, "old" tells the waits apart: "3" for playCg, "4" here, "5" for
        // showMessage.
        request.setParam("old", "4");
        // The flag is cleared before the tip screen opens, not inside waitForReply, so a reply
        // delivered while enterTipScreen is still running is kept.
        replyReceived = false;
        GameScreen.instance.enterTipScreen(id, img, text);
        while(!replyReceived)
            GuiUtil.sleepMillis(30L);
        request.type = -1;
        request.clear();
        exitWait(1);
        return true;
    }

    /**
     * Arguments are position, title, text and tip flag. The tip flag defaults to 0; the title may
     * be null. Only an unparsable position or missing text is rejected.
     */
    private final boolean showMessage(Vector args) {
        String positionArg = GuiUtil.getStringAt(args, 0);
        String title = GuiUtil.getStringAt(args, 1);
        String text = GuiUtil.getStringAt(args, 2);
        String tipFlagArg = GuiUtil.getStringAt(args, 3);
        int tipFlag = GuiUtil.parseIntOr(tipFlagArg, 0);
        int position;
        if((position = GuiUtil.parseIntOr(positionArg, -2)) == -2 || text == null) {
            DebugLog.log("showMessage error");
            return false;
        }
        enterWait(1);
        request.type = 1;
        request.clear();
        request.setParam("old", "5");
        // Cleared before enterDialog for the same reason as in showDialog: a reply posted while
        // the dialog opens still ends the wait.
        replyReceived = false;
        GameScreen.instance.enterDialog(position, title, text, tipFlag);
        while(!replyReceived)
            GuiUtil.sleepMillis(30L);
        request.type = -1;
        request.clear();
        exitWait(1);
        return true;
    }

    /**
     * Arguments are map id, x, y, direction and change type, with defaults 1, 0, 0, 3 and 4.
     * Example: "5 10 20" loads map 5 with the hero at (10, 20), direction 3 and change type 4.
     */
    public static final void changeScene(Vector args) {
        String mapIdArg = GuiUtil.getStringAt(args, 0);
        String xArg = GuiUtil.getStringAt(args, 1);
        String yArg = GuiUtil.getStringAt(args, 2);
        String dirArg = GuiUtil.getStringAt(args, 3);
        String changeTypeArg = GuiUtil.getStringAt(args, 4);
        int mapId = GuiUtil.parseIntOr(mapIdArg, 1);
        int heroX = GuiUtil.parseIntOr(xArg, 0);
        int heroY = GuiUtil.parseIntOr(yArg, 0);
        int heroDir = GuiUtil.parseIntOr(dirArg, 3);
        int changeType = GuiUtil.parseIntOr(changeTypeArg, 4);
        // Only an absent map id is rejected; a present but unparsable one such as "abc" loads map
        // 1.
        if(mapIdArg == null)
            DebugLog.log("changeScene error");
        else
            GameScreen.instance.enterLoading(mapId, heroX, heroY, heroDir, changeType);
    }

    /**
     * An unparsable id (-1) is logged and ignored; any other value is added to the tile map with
     * no owner object.
     */
    public static final void playCartoon(Vector args) {
        String idArg = GuiUtil.getStringAt(args, 0);
        int id;
        if((id = GuiUtil.parseIntOr(idArg, -1)) == -1) {
            DebugLog.log("playCartoon error");
            return;
        } else {
			GameScreen.instance.tileMap.addEffect(null, id);
			return;
        }
    }

    /**
     * Negative or unparsable ids are ignored without logging.
     */
    public static final void showEffect(Vector args) {
        String idArg = GuiUtil.getStringAt(args, 0);
        int id;
        if((id = GuiUtil.parseIntOr(idArg, -1)) >= 0)
            GameScreen.instance.showEffect(id);
    }

    /**
     * Arguments are id, resource id, x, y, foot height and value, each -1 when absent or
     * unparsable. No validation is done, so the tile map receives them as they are.
     */
    public static final void showActorEffect(Vector args) {
        String idArg = GuiUtil.getStringAt(args, 0);
        String resourceIdArg = GuiUtil.getStringAt(args, 1);
        String xArg = GuiUtil.getStringAt(args, 2);
        String yArg = GuiUtil.getStringAt(args, 3);
        String footHeightArg = GuiUtil.getStringAt(args, 4);
        String valueArg = GuiUtil.getStringAt(args, 5);
        int id = GuiUtil.parseIntOr(idArg, -1);
        int resourceId = GuiUtil.parseIntOr(resourceIdArg, -1);
        int x = GuiUtil.parseIntOr(xArg, -1);
        int y = GuiUtil.parseIntOr(yArg, -1);
        int footHeight = GuiUtil.parseIntOr(footHeightArg, -1);
        int value = GuiUtil.parseIntOr(valueArg, -1);
        GameScreen.instance.tileMap.createObject(id, resourceId, x, y, footHeight, value);
    }

    /**
     * Creates the object exactly as showActorEffect does; the waiting is done by runCommand
     * afterwards through waitActorEffect on the first argument.
     */
    public static final void showActorEffectAndWait(Vector args) {
        String idArg = GuiUtil.getStringAt(args, 0);
        String resourceIdArg = GuiUtil.getStringAt(args, 1);
        String xArg = GuiUtil.getStringAt(args, 2);
        String yArg = GuiUtil.getStringAt(args, 3);
        String footHeightArg = GuiUtil.getStringAt(args, 4);
        String valueArg = GuiUtil.getStringAt(args, 5);
        int id = GuiUtil.parseIntOr(idArg, -1);
        int resourceId = GuiUtil.parseIntOr(resourceIdArg, -1);
        int x = GuiUtil.parseIntOr(xArg, -1);
        int y = GuiUtil.parseIntOr(yArg, -1);
        int footHeight = GuiUtil.parseIntOr(footHeightArg, -1);
        int value = GuiUtil.parseIntOr(valueArg, -1);
        GameScreen.instance.tileMap.createObject(id, resourceId, x, y, footHeight, value);
    }

    /**
     * Arguments are box type and text. A box type of -1 (also the unparsable fallback) or missing
     * text is logged and ignored.
     */
    public static final void showVerse(Vector args) {
        String boxTypeArg = GuiUtil.getStringAt(args, 0);
        String verse = GuiUtil.getStringAt(args, 1);
        int boxType;
        if((boxType = GuiUtil.parseIntOr(boxTypeArg, -1)) == -1 || verse == null) {
            DebugLog.log("ShowVerse error");
            return;
        } else {
            GameScreen.instance.showMessageText(boxType, verse);	
            return;
        }
    }

	/**
	 * Arguments are mode (default 0) and CG name; only a missing name is rejected. Type-1 waits
	 * share the replyReceived flag, so the request is set and the flag cleared before showCartoon
	 * starts.
	 */
	private final void playCg(Vector args) {
        String modeArg = GuiUtil.getStringAt(args, 0);
        String cgName = GuiUtil.getStringAt(args, 1);
        int mode = GuiUtil.parseIntOr(modeArg, 0);
        if(cgName == null) {
            DebugLog.log("playCg error");
            return;
        }
        enterWait(1);
        request.type = 1;
        request.clear();
        request.setParam("old", "3");
        replyReceived = false;
        GameScreen.instance.showCartoon(mode, cgName);
        while(!replyReceived)
            GuiUtil.sleepMillis(30L);
        request.type = -1;
        request.clear();
        exitWait(1);
    }

    /**
     * Actor id 0, which is also the fallback for bad text, is an error. A missing actor returns
     * false without logging. Speed defaults to 0.
     */
    public static final boolean setActorView(Vector args) {
        String idArg = GuiUtil.getStringAt(args, 0);
        String speedArg = GuiUtil.getStringAt(args, 1);
        int actorId = GuiUtil.parseIntOr(idArg, 0);
        int speed = GuiUtil.parseIntOr(speedArg, 0);
        if(actorId == 0) {
            DebugLog.log("setActorView error");
            return false;
        }
        UiWidget actor;
        if((actor = GameScreen.instance.tileMap.findObjectById(actorId)) == null)
            return false;
        // Centres the actor on screen. Example: an actor at (500, 300) on a 240x320 screen gives a
        // view origin of (380, 140).
        int viewX = actor.getX() - PanelBase.screenWidth / 2;
        int viewY = actor.getY() - PanelBase.screenHeight / 2;
        GameScreen.camera.followActor(actorId, viewX, viewY, speed);
        return true;
    }

    /**
     * Centres the given point like setActorView. Missing coordinates default to 0, giving a view
     * origin of (-screenWidth/2, -screenHeight/2).
     */
    public static final void setView(Vector args) {
        String xArg = GuiUtil.getStringAt(args, 0);
        String yArg = GuiUtil.getStringAt(args, 1);
        String speedArg = GuiUtil.getStringAt(args, 2);
        int viewX = GuiUtil.parseIntOr(xArg, 0) - PanelBase.screenWidth / 2;
        int viewY = GuiUtil.parseIntOr(yArg, 0) - PanelBase.screenHeight / 2;
        int speed = GuiUtil.parseIntOr(speedArg, 0);
        GameScreen.camera.moveCamera(viewX, viewY, speed);
    }

    /**
     * Id 1 addresses the player; any other non-zero id is looked up on the tile map, and an id
     * with no object is silently ignored. Id 0 or a missing name or value is logged.
     */
    public static final void setAttribute(Vector args) {
        String idArg = GuiUtil.getStringAt(args, 0);
        String attrName = GuiUtil.getStringAt(args, 1);
        String value = GuiUtil.getStringAt(args, 2);
        int id;
        if((id = GuiUtil.parseIntOr(idArg, 0)) == 0 || attrName == null || value == null) {
            DebugLog.log("setAttribute error");
            return;
        }
        if(id == 1) {
            GameScreen.player.setAttribute(attrName, value);
            return;
        }
        UiWidget actor;
        if((actor = GameScreen.instance.tileMap.findObjectById(id)) != null)
            actor.setAttribute(attrName, value);
    }

    /**
     * Uses the same id rule as setAttribute: 1 is the player, other ids come from the tile map.
     * Any failure returns "" instead of null.
     */
    public static final String getAttribute(Vector args) {
        String idArg = GuiUtil.getStringAt(args, 0);
        String attrName = GuiUtil.getStringAt(args, 1);
        int id;
        if((id = GuiUtil.parseIntOr(idArg, 0)) == 0 || attrName == null) {
            DebugLog.log("getAttribute error");
            return "";
        }
        if(id == 1)
            return GameScreen.player.getAttribute(attrName);
        UiWidget actor;
        if((actor = GameScreen.instance.tileMap.findObjectById(id)) != null)
            return actor.getAttribute(attrName);
        else
            return "";
    }

    /**
     * Looks the object up by name instead of id. An empty or missing name is rejected and logged
     * with the same message as getAttribute; an unknown name returns "".
     */
    public static final String getAttributeByName(Vector args) {
        String actorName = GuiUtil.getStringAt(args, 0);
        String attrName = GuiUtil.getStringAt(args, 1);
        if(actorName == null || actorName.equals("") || attrName == null) {
            DebugLog.log("getAttribute error");
            return "";
        }
        UiWidget actor;
        if((actor = GameScreen.instance.tileMap.findObjectByName(actorName)) != null)
            return actor.getAttribute(attrName);
        else
            return "";
    }

    /**
     * Reads element 0 directly instead of through getStringAt, so args must hold at least one
     * element. The background-music name is recorded only when it is non-empty, but play is still
     * called with it.
     */
    public static final void playSound(Vector args) {
        String name;
        if((name = (String)args.elementAt(0)) != null && !name.equals(""))
            UiLayout.bgm = name;
        int loopCount = 1;
        // With a single argument the loop count is 1; a second argument that does not parse gives
        // -1.
        if(args.size() > 1)
            loopCount = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 1), -1);
        SoundManager.play(name, loopCount);
    }

    /**
     * Id 0 or unparsable text is logged; otherwise the object is marked on the tile map rather
     * than removed here.
     */
    public static final void deleteActor(Vector args) {
        String idArg = GuiUtil.getStringAt(args, 0);
        int id;
        if((id = GuiUtil.parseIntOr(idArg, 0)) == 0) {
            DebugLog.log("deleteActor error");
            return;
        } else {
            GameScreen.instance.tileMap.markObject(id);
            return;
        }
    }

    /**
     * Arguments are actor id, x and y; the target coordinates default to 0.
     */
    public static final void moveTo(Vector args) {
        String idArg = GuiUtil.getStringAt(args, 0);
        String xArg = GuiUtil.getStringAt(args, 1);
        String yArg = GuiUtil.getStringAt(args, 2);
        int id = GuiUtil.parseIntOr(idArg, -1);
        int toX = GuiUtil.parseIntOr(xArg, 0);
        int toY = GuiUtil.parseIntOr(yArg, 0);
        if(id == -1) {
            ParamMap event;
            (event = new ParamMap()).type = 2;
            // A bad id still posts a type-2 event carrying the raw id text. The moveto_waitend
            // wait matches on that "src" value.
            event.setParam("src", idArg);
            MessageBus.post(event);
            DebugLog.log("moveActor error");
            return;
        }
        MapObject actor;
        // If no MapObject with this id is found, the type-2 event is posted right away instead of
        // starting a move.
        if((actor = (MapObject)GameScreen.instance.tileMap.findObjectAndRecord(id, true)) != null) {
            actor.startMoveTo(toX, toY);
        } else {
            ParamMap event;
            (event = new ParamMap()).type = 2;
            event.setParam("src", idArg);
            MessageBus.post(event);
        }
    }

    /**
     * Arguments are event type, delay and repeat, with defaults -1, 0 and 1. A negative or absent
     * event type is logged and no timer starts.
     */
    public static final void startTime(Vector args) {
        String eventTypeArg = GuiUtil.getStringAt(args, 0);
        String delayArg = GuiUtil.getStringAt(args, 1);
        String repeatArg = GuiUtil.getStringAt(args, 2);
        int eventType = GuiUtil.parseIntOr(eventTypeArg, -1);
        int delay = GuiUtil.parseIntOr(delayArg, 0);
        int repeat = GuiUtil.parseIntOr(repeatArg, 1);
        if(eventType < 0) {
            DebugLog.log("startTime error");
            return;
        } else {
            GameScreen.instance.tileMap.startTimer(eventType, delay, repeat);
            return;
        }
    }

    /**
     * Any exception from the property lookup is printed and turned into "". A missing name is
     * logged and also gives "".
     */
    public static final String getVariable(Vector args) {
        String name = GuiUtil.getStringAt(args, 0);
        if(name == null) {
            DebugLog.log("getVariable error");
            return "";
        }
        try {
            return GameScreen.instance.taskData.getProperty(name);
        }
        catch(Exception exception) {
            System.out.println(exception.toString());
            return "";
        }
    }

    /**
     * A few names write GameScreen fields instead of task data. For those, an unparsable value
     * keeps the field's current value.
     */
    public static final void setVariable(Vector args) {
        String name = GuiUtil.getStringAt(args, 0);
        String value = GuiUtil.getStringAt(args, 1);
        if(name == null || value == null) {
            DebugLog.log("setvariable error");
            return;
        }
        if(name.equals("mapid"))
            GameScreen.instance.currentMapId = GuiUtil.parseIntOr(value, GameScreen.instance.currentMapId);
        else
        if(name.equals("fmapid")) {
            GameScreen.instance.targetMapId = GuiUtil.parseIntOr(value, GameScreen.instance.targetMapId);
            // The exit point is computed from currentMapId as it is at this moment, so a script
            // that changes both must set mapid before fmapid.
            GameScreen.instance.targetExitPoint = GameScreen.instance.findExitPoint(GameScreen.instance.currentMapId, GameScreen.instance.targetMapId);
        } else
        if(name.equals("fmapx"))
            GameScreen.instance.targetX = GuiUtil.parseIntOr(value, GameScreen.instance.targetX);
        else
        if(name.equals("fmapy"))
            GameScreen.instance.targetY = GuiUtil.parseIntOr(value, GameScreen.instance.targetY);
        else
        if(name.equals("drawhp"))
            GameScreen.instance.hudVisible = GuiUtil.parseIntOr(value, 0) > 0;
        else
            GameScreen.instance.taskData.setProperty(name, value);
    }

    /**
     * The argument order is name, then max, then min. Example: "gold 10 5" stores randomRange(5,
     * 10), as a string, under "gold".
     */
    public static final void setRandomVariable(Vector args) {
        String name = GuiUtil.getStringAt(args, 0);
        String maxArg = GuiUtil.getStringAt(args, 1);
        String minArg = GuiUtil.getStringAt(args, 2);
        if(name == null || maxArg == null || minArg == null) {
            DebugLog.log("SetRandomvariable error");
            return;
        }
        int max = GuiUtil.parseIntOr(maxArg, -1);
        int min = GuiUtil.parseIntOr(minArg, -1);
        // -1 is also the unparsable fallback, so -1 cannot be used as a bound. max < min is
        // rejected, while max == min is allowed.
        if(max == -1 || min == -1 || max < min) {
            DebugLog.log("SetRandomvariable error");
            return;
        } else {
            int value = GuiUtil.randomRange(min, max);
            GameScreen.instance.taskData.setProperty(name, value + "");
            return;
        }
    }

    public static final int getActorCount() {
        return GameScreen.instance.tileMap.getActorCount();
    }

    /**
     * Resumes play: the camera follows the player again, the state becomes 1, and every object on
     * layer 3 and the player go back to idle before the game is unpaused. Each layer-3 object is
     * cast to MapObject.
     */
    public static final void continueGame() {
        GameScreen.camera.setTarget(GameScreen.player);
        GameScreen.instance.setState(1);
        Vector actors = GameScreen.instance.tileMap.getLayerObjects(3);
        for(int i = 0; i < actors.size(); i++) {
            ((MapObject)actors.elementAt(i)).resetToIdle();
        }

        GameScreen.player.resetToIdle();
        GameScreen.instance.setPaused(false);
    }

    /**
     * Pauses play. Each layer-3 object is put on guard inside its own try, so one failing object
     * does not stop the others. Then the camera is reset, the player is put on guard and the game
     * is paused.
     */
    public static final void breakGame() {
        Vector actors = GameScreen.instance.tileMap.getLayerObjects(3);
        for(int i = 0; i < actors.size(); i++)
            try {
                ((MapObject)actors.elementAt(i)).startGuard();
            }
            catch(Exception exception) {
                exception.printStackTrace();
            }

        GameScreen.camera.reset();
        GameScreen.player.startGuard();
        GameScreen.instance.setPaused(true);
    }

    /**
     * Returns -1 for missing or unparsable text, so a real -1 cannot be told apart from failure.
     */
    public static final int strToInt(Vector args) {
        return GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 0), -1);
    }

    /**
     * Returns the first argument's text unchanged, with no numeric conversion; a missing argument
     * gives "".
     */
    public static final String intToStr(Vector args) {
        String value;
        if((value = GuiUtil.getStringAt(args, 0)) == null) {
            return "";
        } else {
            return value;
        }
    }

    /**
     * Arguments are kind, item id, amount, quality, x and y. Quality defaults to 0 and the drop
     * position to (100, 100). Every path returns "".
     */
    public static final String dropObject(Vector args) {
        String kindArg = GuiUtil.getStringAt(args, 0);
        String itemId = GuiUtil.getStringAt(args, 1);
        String amountArg = GuiUtil.getStringAt(args, 2);
        int quality = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 3), 0);
        int startX = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 4), 100);
        int startY = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 5), 100);
        int itemKind = GuiUtil.parseIntOr(kindArg, -1);
        int amount = GuiUtil.parseIntOr(amountArg, -1);
        if(itemKind < 0 || amount < 0)
            return "";
        // Kind 8 drops without a table lookup, so dropLoot gets a null item.
        if(itemKind == 8) {
            dropLoot(itemKind, amount, null, startX, startY);
            return "";
        }

        String tableName = "";
        ItemData data = null;
        // Kinds 5 and 6 read the item table into an EquipItem, and kinds 1 to 4 read the equipment
        // table into an EquipBonus. Any other kind builds nothing and returns.
        if(itemKind == 5) {
            tableName = Config.itemTable;
            data = new EquipItem();
        } else
        if(itemKind == 6) {
            tableName = Config.itemTable;
            data = new EquipItem();
        } else
        if(itemKind == 3 || itemKind == 1 || itemKind == 2 || itemKind == 4) {
            tableName = Config.equipTable;
            data = new EquipBonus();
        }
        if(data == null) {
            return "";
        }

        // Selects rows whose id equals the item id and whose type equals the raw kind text.
        String filter[][] = {
            {
                "id", "1", "=", itemId, "", ""
            }, {
                "type", "", "=", kindArg, "", ""
            }
        };
        Vector rows;
        // Row 0 holds field names and row 1 the first matching record, so fewer than two rows
        // means no match and nothing drops. Fields and values are paired by index.
        if((rows = GuiUtil.loadFilterData(tableName, filter, 1)) != null && rows.size() > 1) {
            String fields[] = (String[])rows.elementAt(0);
            String values[] = (String[])rows.elementAt(1);
            for(int k = 0; k < values.length; k++)
                data.setAttribute(fields[k], values[k]);

            if(itemKind == 3 || itemKind == 1 || itemKind == 2 || itemKind == 4) {
                int attrMin = 0;
                int attrMax = 0;
                int q;
                for(q = 0; q < values.length; q++)
                    if(fields[q].equals("attrMin"))
                        attrMin = GuiUtil.parseIntOr(values[q], 0);
                    else
                    if(fields[q].equals("attrMax"))
                        attrMax = GuiUtil.parseIntOr(values[q], 0);

                // The base value is drawn between the record's attrMin and attrMax, then raised by
                // quality with integer division. Example: base 50 at quality 3 gets +30, giving
                // 80. Base 7 at quality 1 gets 7*20/100 = 1, giving 8.
                int baseAttr = GuiUtil.randomRange(attrMin, attrMax);
                q = quality;
                int boost;
                int sockCount;
                if(q == 4) {
                    sockCount = GuiUtil.randomRange(2, 4);
                    boost = baseAttr * 100 / 100;
                    baseAttr += boost;
                } else
                if(q == 3) {
                    sockCount = GuiUtil.randomRange(1, 3);
                    boost = baseAttr * 60 / 100;
                    baseAttr += boost;
                } else
                if(q == 2) {
                    sockCount = GuiUtil.randomRange(0, 2);
                    boost = baseAttr * 40 / 100;
                    baseAttr += boost;
                } else
                if(q == 1) {
                    sockCount = GuiUtil.randomRange(0, 1);
                    boost = baseAttr * 20 / 100;
                    baseAttr += boost;
                } else {
                    sockCount = GuiUtil.randomRange(0, 0);
                    boost = baseAttr * 0 / 100;
                    baseAttr += boost;
                }
                ((EquipBonus)data).setAttribute("attr", baseAttr + "");
                ((EquipBonus)data).quality = q;
                // Extra bonuses come from rows of the group table chosen by the item's groupId.
                // The header row 0 supplies the field names.
                if(sockCount > 0) {
                    String groupFilter[][] = {
                        {
                            "groupID", "", "&", ((EquipBonus)data).groupId + "", "", ""
                        }
                    };
                    Vector boostRows;
                    String boostFields[] = (String[])(boostRows = GuiUtil.loadFilterData(Config.groupTable, groupFilter, -1)).elementAt(0);
                    for(int m = 0; m < sockCount; m++) {
                        // Index 0 is the header, so picks start at 1. Each picked row is removed,
                        // so no bonus is chosen twice, and the table needs at least sockCount data
                        // rows.
                        int boostIdx = GuiUtil.randomRange(1, boostRows.size() - 1);
                        String boostValues[] = (String[])boostRows.elementAt(boostIdx);
                        boostRows.removeElementAt(boostIdx);
                        String boostAttrName = "";
                        String boostAttrVal = "";
                        boolean isRandom = false;
                        int randMin = 0;
                        int randMax = 0;
                        for(int r = 0; r < boostValues.length; r++) {
                            if(boostFields[r].equals("name"))
                                boostAttrName = boostValues[r];
                            else
                            if(boostFields[r].equals("value"))
                                boostAttrVal = boostValues[r];
                            else
                            if(boostFields[r].equals("randomFlag"))
                                isRandom = boostValues[r].equals("1");
                            else
                            if(boostFields[r].equals("randMin"))
                                randMin = GuiUtil.parseIntOr(boostValues[r], 0);
                            else
                            if(boostFields[r].equals("randMax"))
                                randMax = GuiUtil.parseIntOr(boostValues[r], 0);
                        }

                        // When randomFlag is "1", the fixed value is replaced by a draw between
                        // randMin and randMax.
                        if(isRandom)
                            boostAttrVal = GuiUtil.randomRange(randMin, randMax) + "";
                        ((EquipBonus)data).setAttribute(boostAttrName, boostAttrVal);
                    }

                }
            }
            dropLoot(itemKind, amount, data, startX, startY);
            return "";
        } else {
            return "";
        }
    }

    /**
     * Every kind except gold (8) counts against a bag limit of 50. Gold is always collected.
     */
    public static final void dropLoot(int itemKind, int amount, ItemData item, int startX, int startY) {
        MoveTarget itemEntry;
        (itemEntry = new MoveTarget()).type = itemKind;
        itemEntry.count = amount;
        itemEntry.item = item;
        boolean bagFull = false;
        if(itemEntry.type != 8) {
            // Example: 48 items held and 3 dropped gives 51 > 50. The entry goes to the overflow
            // list instead of the bag, and bagFull is passed to the effect.
            if(itemEntry.count + GameScreen.player.itemCount > 50) {
                GameScreen.instance.systemMessage.append("\u60A8\u7684\u80CC\u5305\u5DF2\u6EE1,\u8BF7\u53CA\u65F6\u6E05\u7406!");
                PetScreen.overflowLoot.addElement(itemEntry);
                bagFull = true;
            } else {
                GameScreen.player.collectItem(itemEntry);
            }
        } else {
            GameScreen.player.collectItem(itemEntry);
        }
        String effectName = "";
        // Picks the drop effect by kind; unknown kinds get an empty name.
        switch(itemKind) {
        case 3:
            effectName = "wuqidiaoluo";
            break;

        case 1:
        case 2:
        case 4:
            effectName = "zhuangbeidiaoluo";
            break;

        case 8:
            effectName = "jinbidiaoluo";
            break;

        case 6:
            effectName = "juanzhoudiaoluo";
            break;

        case 5:
            effectName = "yaopingdiaoluo";
            break;

        default:
            effectName = "";
            break;
        }
        // Subtracts the camera position to turn map coordinates into screen coordinates.
        GameScreen.spawnEffect(effectName, startX - GameScreen.camera.x, startY - GameScreen.camera.y, bagFull, itemKind);
    }

    /**
     * Arguments are kind, item id and count. Unparsable numbers go to the player as -1 without
     * checks.
     */
    public static final void useObject(Vector args) {
        String kindArg = GuiUtil.getStringAt(args, 0);
        String itemId = GuiUtil.getStringAt(args, 1);
        String countArg = GuiUtil.getStringAt(args, 2);
        int itemKind = GuiUtil.parseIntOr(kindArg, -1);
        int count = GuiUtil.parseIntOr(countArg, -1);
        GameScreen.player.addItemFromTable(itemKind, itemId, count);
    }

    /**
     * Arguments are actor id, action, loop count (default 1) and mode (default 0). Only mode 1
     * passes true to playAction.
     */
    public static final void setAction(Vector args) {
        String idArg = GuiUtil.getStringAt(args, 0);
        String actionArg = GuiUtil.getStringAt(args, 1);
        String loopsArg = GuiUtil.getStringAt(args, 2);
        String modeArg = GuiUtil.getStringAt(args, 3);
        int actorId = GuiUtil.parseIntOr(idArg, -1);
        int action = GuiUtil.parseIntOr(actionArg, -1);
        int loops = GuiUtil.parseIntOr(loopsArg, 1);
        int mode = GuiUtil.parseIntOr(modeArg, 0);
        if(action == -1 || actorId == -1)
            return;
        try {
            ((MapObject)GameScreen.instance.tileMap.findObjectById(actorId)).playAction(action, loops, mode == 1, 0);
            return;
        }
        catch(Exception exception1) {
            exception1.printStackTrace();
        }
        // Runs only when playAction threw, because the first try returns on success. Any failure
        // in this fallback ends the method quietly.
        try {
            MapObject actor;
            (actor = (MapObject)GameScreen.instance.tileMap.findObjectById(actorId)).getAction(actor.actionState).startPush(action);
        }
        catch(Exception exception) {
            return;
        }
    }

    /**
     * Any exception from the lookup or cast, such as a missing actor, is swallowed.
     */
    public static final void setDirection(Vector args) {
        String idArg = GuiUtil.getStringAt(args, 0);
        String dirArg = GuiUtil.getStringAt(args, 1);
        int actorId = GuiUtil.parseIntOr(idArg, -1);
        int dir = GuiUtil.parseIntOr(dirArg, -1);
        if(dir == -1 || actorId == -1)
            return;
        try {
            ((MapObject)GameScreen.instance.tileMap.findObjectById(actorId)).setActionDirection(dir);
            return;
        }
        catch(Exception exception) {
            return;
        }
    }

    /**
     * Triggers the actor's onMoveBlocked handling; an unknown id or an object that is not a
     * MapObject is ignored.
     */
    public static final void setActorDie(Vector args) {
        int actorId = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 0), -1);
        if(actorId == -1)
            return;
        try {
            ((MapObject)GameScreen.instance.tileMap.findObjectById(actorId)).onMoveBlocked();
            return;
        }
        catch(Exception exception) {
            return;
        }
    }

    public static final void setActorStateFlag(Vector args) {
        String idArg = GuiUtil.getStringAt(args, 0);
        String path = GuiUtil.getStringAt(args, 1);
        String stateTypeArg = GuiUtil.getStringAt(args, 2);
        String addArg = GuiUtil.getStringAt(args, 3);
        int actorId = GuiUtil.parseIntOr(idArg, -1);
        if(actorId == -1)
            return;
        int stateType = GuiUtil.parseIntOr(stateTypeArg, -1);
        // Only the exact text "1" adds the state; anything else removes it.
        boolean add = addArg.equals("1");
        try {
            ((MapObject)GameScreen.instance.tileMap.findObjectById(actorId)).setEffect(path, stateType, add);
            return;
        }
        catch(Exception exception) {
            return;
        }
    }

    /**
     * Entries are taken in FIFO pairs until hasQueued reports the queue empty. An exception in one
     * command is printed and the loop moves to the next pair.
     */
    public final void run() {
        while(hasQueued())
            try {
                String name = (String)queue.elementAt(0);
                Vector args = (Vector)queue.elementAt(1);
                // Removing index 0 twice drops the name and then its arguments, which keeps the
                // queue in name/args pairs.
                queue.removeElementAt(0);
                queue.removeElementAt(0);
                callFunction(name, args);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
    }

    // Clears running, under enqueueCommand's lock, once no command is left
    private final synchronized boolean hasQueued() {
        return running = queue.size() > 0;
    }

    /**
     * Always parses the file again instead of using the cache.
     */
    public static final ScriptRunner loadScript(String path) {
        return loadScript(path, false);
    }

    /**
     * With cache set, an earlier parse of the same path is returned, so callers share one instance
     * along with its queue and request state.
     */
    public static final ScriptRunner loadScript(String path, boolean cache) {
        if(cache) {
            Attachment cached;
            if((cached = (Attachment)ResourceCache.getInstance().get(path)) != null)
                return cached.script;
        }
        byte bytes[];
        // Resource category 4 is passed to the loader; a missing or empty resource returns null
        // and caches nothing.
        if((bytes = ResourceLoader.getInstance().loadBytes(4, path)) != null && bytes.length > 0) {
            ScriptRunner script = new ScriptRunner();
            String text = "";
            try {
                // A decoding failure is logged and leaves text empty, so the result has no parsed
                // lines.
                text = new String(bytes, "utf-8");
            }
            catch(Exception e) {
                DebugLog.log("Script:Code" + e.getMessage());
            }
            // Each line, split on '\n', is passed to parseLine in file order.
            Vector lines = GuiUtil.splitString(text, '\n');
            for(int i = 0; i < lines.size(); i++)
                script.parseLine((String)lines.elementAt(i));

            if(cache) {
                Attachment entry = new Attachment();
                entry.script = script;
                ResourceCache.getInstance().put(path, entry);
            }
            return script;
        } else {
            return null;
        }
    }

    /**
     * Appends the name, then its arguments. Both this method and hasQueued hold the instance lock,
     * so a call racing with the worker's last check is either drained by that worker or starts a
     * new thread; only one worker runs at a time.
     */
    public final synchronized void enqueueCommand(String name, Vector args) {
        queue.addElement(name);
        queue.addElement(args);
        if(!running) {
            running = true;
            new Thread(this).start();
        }
    }

    /**
     * Events of another type are ignored. Types 1, 2, 16 and 4 must also match the "old", "src",
     * "id" or "idx" parameter of the pending request; other types match on type alone. Example:
     * while playCg waits, a type-1 event with "old" "4" is ignored.
     */
    public final void handleReply(ParamMap event) {
        if(request.type != event.type)
            return;
        if(event.type == 1) {
            if(event.getParam("old").equals(request.getParam("old")))
                replyReceived = true;
            return;
        }
        if(event.type == 2) {
            if(event.getParam("src").equals(request.getParam("src")))
                replyReceived = true;
            return;
        }
        if(event.type == 16) {
            if(event.getParam("id").equals(request.getParam("id")))
                replyReceived = true;
            return;
        }
        if(event.type == 4) {
            if(event.getParam("idx").equals(request.getParam("idx")))
                replyReceived = true;
            return;
        }
        if(event.type == request.type)
            replyReceived = true;
    }

    public final String toString() {
        return "script";
    }

    /**
     * The reply being waited for. Type -1 with no parameters after each wait means nothing is
     * pending.
     */
    private ParamMap request;
    /**
     * Volatile so the 30 ms polling loops see a value set by handleReply on another thread.
     */
    private volatile boolean replyReceived;
    /**
     * True while a worker thread is draining the queue; read and written under the instance lock
     * in hasQueued and enqueueCommand.
     */
    private boolean running;
    /**
     * Holds alternating entries: a command name string followed by its argument Vector.
     */
    private Vector queue;
}
