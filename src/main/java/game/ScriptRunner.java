package game;

import java.util.Vector;

// class ScriptRunner - 脚本解释器。
// 脚本按行载入 (loadScript)。runCommand() 是统一的调度表 ——
// 它通过字符串 if/else 链把指令名映射到对应的游戏操作 (播 CG、
// 换场景、放动画等)。
// 需要等待的指令通过 MessageBus 订阅回复消息,并轮询直到收到匹配的回复;
// 排队的命令由后台线程 (run) 依次执行。
public final class ScriptRunner extends ScriptRunner2 implements Runnable {

    private ScriptRunner() {
        request = new ParamMap();
        replyReceived = false;
        running = false;
        queue = new Vector();
    }

    public final Object runCommand(String cmd, Vector args) {
        cmd = cmd.toLowerCase();
        if(cmd.equals("println")) {
            String s1 = "";
            for(int i = 0; i < args.size(); i++)
                s1 += GuiUtil.getStringAt(args, i);

            return null;
        }
        if(cmd.equals("wait")) {
            int ms;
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
            showDialog(args);
            return new Integer(0);
        }
        if(cmd.equals("showmessage")) {
            showMessage(args);
            return new Integer(0);
        }
        if(cmd.equals("setactorview")) {
            if(!setActorView(args))
                return new Integer(0);
            waitType(64);
            return new Integer(0);
        }
        if(cmd.equals("setview")) {
            setView(args);
            waitType(64);
            return new Integer(0);
        }
        if(cmd.equals("playcartoon")) {
            playCartoon(args);
            waitType(8);
            return new Integer(0);
        }
        if(cmd.equals("showeffect")) {
            showEffect(args);
            return new Integer(0);
        }
        if(cmd.equals("showeffect_waitend")) {
            showEffect(args);
            String s;
            if(GuiUtil.parseIntOr(s = GuiUtil.getStringAt(args, 0), -1) >= 0)
                waitEffect(s);
            return new Integer(0);
        }
        if(cmd.equals("showactoreffect")) {
            showActorEffect(args);
            return new Integer(0);
        }
        if(cmd.equals("showactoreffect_waitend")) {
            showActorEffectAndWait(args);
            String s;
            if(GuiUtil.parseIntOr(s = GuiUtil.getStringAt(args, 0), -1) >= 0)
                waitActorEffect(s);
            return new Integer(0);
        }
        if(cmd.equals("showverse")) {
            showVerse(args);
            return new Integer(0);
        }
        if(cmd.equals("showverse_waitend")) {
            showVerse(args);
            waitType(32);
            return new Integer(0);
        }
        if(cmd.equals("playcg")) {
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
            String s;
            if(GuiUtil.parseIntOr(s = GuiUtil.getStringAt(args, 0), -1) >= 0)
                waitSource(s);
            return new Integer(0);
        }
        if(cmd.equals("openshop")) {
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
            int i = getActorCount();
            return new Integer(i);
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
                int j;
                GuiUtil.sleepMillis(j = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 0), 0));
            }
        } else
        if(cmd.equals("upgrade")) {
            int k = 1;
            if(args.size() > 0)
                k = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 0), 1);
            GameScreen.player.gainLevels(k);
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
            if(args.size() > 0)
                GameScreen.instance.bgColor = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 0), -1);
        } else
        if(cmd.equals("showhelp")) {
            GameScreen.instance.setState(7);
            waitHelp();
            return new Integer(0);
        }
        return new Integer(0);
    }

    private final void waitForReply() {
        replyReceived = false;
        while(!replyReceived)
            GuiUtil.sleepMillis(30L);
        request.type = -1;
        request.clear();
    }

    private final void waitType(int i) {
        enterWait(i);
        request.type = i;
        request.clear();
        waitForReply();
        exitWait(i);
    }

    private final void waitSource(String s) {
        enterWait(2);
        request.type = 2;
        request.clear();
        request.setParam("src", s);
        waitForReply();
        exitWait(2);
    }

    private final void waitHelp() {
        enterWait(256);
        request.type = 256;
        request.clear();
        waitForReply();
        exitWait(256);
    }

    private final void waitEffect(String s) {
        enterWait(4);
        request.type = 4;
        request.clear();
        request.setParam("idx", s);
        waitForReply();
        exitWait(4);
    }

    private final void waitActorEffect(String s) {
        enterWait(16);
        request.type = 16;
        request.clear();
        request.setParam("id", s);
        waitForReply();
        exitWait(16);
    }

    // Subscribes to the message bus when no other wait is pending.
    private final void enterWait(int i) {
        int j;
        if((j = waitFlags) == 0)
            MessageBus.subscribe(this);
        addWaitFlag(i);
    }

    // Unsubscribes once the last pending wait is cleared.
    private final void exitWait(int i) {
        removeWaitFlag(i);
        int j;
        if((j = waitFlags) == 0)
            MessageBus.unsubscribe(this);
    }

    private final boolean showDialog(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s1 = GuiUtil.getStringAt(vector, 1);
        String s3 = GuiUtil.getStringAt(vector, 2);
        int id = GuiUtil.parseIntOr(s, -2);
        int img = GuiUtil.parseIntOr(s1, -1);
        if(id == -2 || s3 == null) {
            DebugLog.log("showDlg error");
            return false;
        }
        enterWait(1);
        request.type = 1;
        request.clear();
        request.setParam("old", "4");
        replyReceived = false;
        GameScreen.instance.enterTipScreen(id, img, s3);
        while(!replyReceived)
            GuiUtil.sleepMillis(30L);
        request.type = -1;
        request.clear();
        exitWait(1);
        return true;
    }

    private final boolean showMessage(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s1 = GuiUtil.getStringAt(vector, 1);
        String s2 = GuiUtil.getStringAt(vector, 2);
        String s3 = GuiUtil.getStringAt(vector, 3);
        int img = GuiUtil.parseIntOr(s3, 0);
        int id;
        if((id = GuiUtil.parseIntOr(s, -2)) == -2 || s2 == null) {
            DebugLog.log("showMessage error");
            return false;
        }
        enterWait(1);
        request.type = 1;
        request.clear();
        request.setParam("old", "5");
        replyReceived = false;
        GameScreen.instance.enterDialog(id, s1, s2, img);
        while(!replyReceived)
            GuiUtil.sleepMillis(30L);
        request.type = -1;
        request.clear();
        exitWait(1);
        return true;
    }

    public static final void changeScene(Vector v) {
        String s = GuiUtil.getStringAt(v, 0);
        String s1 = GuiUtil.getStringAt(v, 1);
        String s2 = GuiUtil.getStringAt(v, 2);
        String s3 = GuiUtil.getStringAt(v, 3);
        String s4 = GuiUtil.getStringAt(v, 4);
        int i = GuiUtil.parseIntOr(s, 1);
        int j = GuiUtil.parseIntOr(s1, 0);
        int k = GuiUtil.parseIntOr(s2, 0);
        int l = GuiUtil.parseIntOr(s3, 3);
        int i1 = GuiUtil.parseIntOr(s4, 4);
        if(s == null)
            DebugLog.log("changeScene error");
        else
            GameScreen.instance.enterLoading(i, j, k, l, i1);
    }

    public static final void playCartoon(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        int id;
        if((id = GuiUtil.parseIntOr(s, -1)) == -1) {
            DebugLog.log("playCartoon error");
            return;
        } else {
			GameScreen.instance.tileMap.addEffect(null, id);
			return;
        }
    }

    public static final void showEffect(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        int id;
        if((id = GuiUtil.parseIntOr(s, -1)) >= 0)
            GameScreen.instance.showEffect(id);
    }

    public static final void showActorEffect(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s2 = GuiUtil.getStringAt(vector, 1);
        String s3 = GuiUtil.getStringAt(vector, 2);
        String s4 = GuiUtil.getStringAt(vector, 3);
        String s5 = GuiUtil.getStringAt(vector, 4);
        String s6 = GuiUtil.getStringAt(vector, 5);
        int i = GuiUtil.parseIntOr(s, -1);
        int j = GuiUtil.parseIntOr(s2, -1);
        int k = GuiUtil.parseIntOr(s3, -1);
        int l = GuiUtil.parseIntOr(s4, -1);
        int i1 = GuiUtil.parseIntOr(s5, -1);
        int j1 = GuiUtil.parseIntOr(s6, -1);
        GameScreen.instance.tileMap.createObject(i, j, k, l, i1, j1);
    }

    public static final void showActorEffectAndWait(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s2 = GuiUtil.getStringAt(vector, 1);
        String s3 = GuiUtil.getStringAt(vector, 2);
        String s4 = GuiUtil.getStringAt(vector, 3);
        String s5 = GuiUtil.getStringAt(vector, 4);
        String s6 = GuiUtil.getStringAt(vector, 5);
        int i = GuiUtil.parseIntOr(s, -1);
        int j = GuiUtil.parseIntOr(s2, -1);
        int k = GuiUtil.parseIntOr(s3, -1);
        int l = GuiUtil.parseIntOr(s4, -1);
        int i1 = GuiUtil.parseIntOr(s5, -1);
        int j1 = GuiUtil.parseIntOr(s6, -1);
        GameScreen.instance.tileMap.createObject(i, j, k, l, i1, j1);
    }

    public static final void showVerse(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s2 = GuiUtil.getStringAt(vector, 1);
        int id;
        if((id = GuiUtil.parseIntOr(s, -1)) == -1 || s2 == null) {
            DebugLog.log("ShowVerse error");
            return;
        } else {
            GameScreen.instance.showMessageText(id, s2);	
            return;
        }
    }

	private final void playCg(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s2 = GuiUtil.getStringAt(vector, 1);
        int id = GuiUtil.parseIntOr(s, 0);
        if(s2 == null) {
            DebugLog.log("playCg error");
            return;
        }
        enterWait(1);
        request.type = 1;
        request.clear();
        request.setParam("old", "3");
        replyReceived = false;
        GameScreen.instance.showLoading(id, s2);
        while(!replyReceived)
            GuiUtil.sleepMillis(30L);
        request.type = -1;
        request.clear();
        exitWait(1);
    }

    public static final boolean setActorView(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s2 = GuiUtil.getStringAt(vector, 1);
        int i = GuiUtil.parseIntOr(s, 0);
        int j = GuiUtil.parseIntOr(s2, 0);
        if(i == 0) {
            DebugLog.log("setActorView error");
            return false;
        }
        UiWidget actor;
        if((actor = GameScreen.instance.tileMap.findObjectById(i)) == null)
            return false;
        int w = actor.getX() - PanelBase.screenWidth / 2;
        int h = actor.getY() - PanelBase.screenHeight / 2;
        GameScreen.camera.followActor(i, w, h, j);
        return true;
    }

    public static final void setView(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s2 = GuiUtil.getStringAt(vector, 1);
        String s3 = GuiUtil.getStringAt(vector, 2);
        int w = GuiUtil.parseIntOr(s, 0) - PanelBase.screenWidth / 2;
        int h = GuiUtil.parseIntOr(s2, 0) - PanelBase.screenHeight / 2;
        int i = GuiUtil.parseIntOr(s3, 0);
        GameScreen.camera.moveCamera(w, h, i);
    }

    public static final void setAttribute(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s2 = GuiUtil.getStringAt(vector, 1);
        String s3 = GuiUtil.getStringAt(vector, 2);
        int id;
        if((id = GuiUtil.parseIntOr(s, 0)) == 0 || s2 == null || s3 == null) {
            DebugLog.log("setAttribute error");
            return;
        }
        if(id == 1) {
            GameScreen.player.setAttribute(s2, s3);
            return;
        }
        UiWidget actor;
        if((actor = GameScreen.instance.tileMap.findObjectById(id)) != null)
            actor.setAttribute(s2, s3);
    }

    public static final String getAttribute(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s2 = GuiUtil.getStringAt(vector, 1);
        int id;
        if((id = GuiUtil.parseIntOr(s, 0)) == 0 || s2 == null) {
            DebugLog.log("getAttribute error");
            return "";
        }
        if(id == 1)
            return GameScreen.player.getAttribute(s2);
        UiWidget actor;
        if((actor = GameScreen.instance.tileMap.findObjectById(id)) != null)
            return actor.getAttribute(s2);
        else
            return "";
    }

    public static final String getAttributeByName(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s2 = GuiUtil.getStringAt(vector, 1);
        if(s == null || s.equals("") || s2 == null) {
            DebugLog.log("getAttribute error");
            return "";
        }
        UiWidget actor;
        if((actor = GameScreen.instance.tileMap.findObjectByName(s)) != null)
            return actor.getAttribute(s2);
        else
            return "";
    }

    public static final void playSound(Vector vector) {
        String s;
        if((s = (String)vector.elementAt(0)) != null && !s.equals(""))
            UiLayout.bgm = s;
        int i = 1;
        if(vector.size() > 1)
            i = GuiUtil.parseIntOr(GuiUtil.getStringAt(vector, 1), -1);
        SoundManager.play(s, i);
    }

    public static final void deleteActor(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        int id;
        if((id = GuiUtil.parseIntOr(s, 0)) == 0) {
            DebugLog.log("deleteActor error");
            return;
        } else {
            GameScreen.instance.tileMap.markObject(id);
            return;
        }
    }

    public static final void moveTo(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s2 = GuiUtil.getStringAt(vector, 1);
        String s3 = GuiUtil.getStringAt(vector, 2);
        int id = GuiUtil.parseIntOr(s, -1);
        int w = GuiUtil.parseIntOr(s2, 0);
        int h = GuiUtil.parseIntOr(s3, 0);
        if(id == -1) {
            ParamMap event;
            (event = new ParamMap()).type = 2;
            event.setParam("src", s);
            MessageBus.post(event);
            DebugLog.log("moveActor error");
            return;
        }
        MapObject player;
        if((player = (MapObject)GameScreen.instance.tileMap.findObjectAndRecord(id, true)) != null) {
            player.startCharge(w, h);
        } else {
            ParamMap event;
            (event = new ParamMap()).type = 2;
            event.setParam("src", s);
            MessageBus.post(event);
        }
    }

    public static final void startTime(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s2 = GuiUtil.getStringAt(vector, 1);
        String s3 = GuiUtil.getStringAt(vector, 2);
        int id = GuiUtil.parseIntOr(s, -1);
        int i = GuiUtil.parseIntOr(s2, 0);
        int j = GuiUtil.parseIntOr(s3, 1);
        if(id < 0) {
            DebugLog.log("startTime error");
            return;
        } else {
            GameScreen.instance.tileMap.startTimer(id, i, j);
            return;
        }
    }

    public static final String getVariable(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        if(s == null) {
            DebugLog.log("getVariable error");
            return "";
        }
        try {
            return GameScreen.instance.taskData.getProperty(s);
        }
        catch(Exception exception) {
            System.out.println(exception.toString());
            return "";
        }
    }

    public static final void setVariable(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s2 = GuiUtil.getStringAt(vector, 1);
        if(s == null || s2 == null) {
            DebugLog.log("setvariable error");
            return;
        }
        if(s.equals("mapid"))
            GameScreen.instance.currentMapId = GuiUtil.parseIntOr(s2, GameScreen.instance.currentMapId);
        else
        if(s.equals("fmapid")) {
            GameScreen.instance.targetMapId = GuiUtil.parseIntOr(s2, GameScreen.instance.targetMapId);
            GameScreen.instance.tmpP = GameScreen.instance.readRecord(GameScreen.instance.currentMapId, GameScreen.instance.targetMapId);
        } else
        if(s.equals("fmapx"))
            GameScreen.instance.targetX = GuiUtil.parseIntOr(s2, GameScreen.instance.targetX);
        else
        if(s.equals("fmapy"))
            GameScreen.instance.targetY = GuiUtil.parseIntOr(s2, GameScreen.instance.targetY);
        else
        if(s.equals("drawhp"))
            GameScreen.instance.isShowHP = GuiUtil.parseIntOr(s2, 0) > 0;
        else
            GameScreen.instance.taskData.setProperty(s, s2);
    }

    public static final void setRandomVariable(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s2 = GuiUtil.getStringAt(vector, 1);
        String s3 = GuiUtil.getStringAt(vector, 2);
        if(s == null || s2 == null || s3 == null) {
            DebugLog.log("SetRandomvariable error");
            return;
        }
        int i = GuiUtil.parseIntOr(s2, -1);
        int j = GuiUtil.parseIntOr(s3, -1);
        if(i == -1 || j == -1 || i < j) {
            DebugLog.log("SetRandomvariable error");
            return;
        } else {
            int k = GuiUtil.randomRange(j, i);
            GameScreen.instance.taskData.setProperty(s, k + "");
            return;
        }
    }

    public static final int getActorCount() {
        return GameScreen.instance.tileMap.getActorCount();
    }

    public static final void continueGame() {
        GameScreen.camera.setTarget(GameScreen.player);
        GameScreen.instance.setState(1);
        Vector vector = GameScreen.instance.tileMap.getLayerObjects(3);
        for(int i = 0; i < vector.size(); i++) {
            MapObject o;
            (o = (MapObject)vector.elementAt(i)).resetToIdle();
        }

        GameScreen.player.resetToIdle();
        GameScreen.instance.setPaused(false);
    }

    public static final void breakGame() {
        Vector vector = GameScreen.instance.tileMap.getLayerObjects(3);
        for(int i = 0; i < vector.size(); i++)
            try {
                MapObject o;
                (o = (MapObject)vector.elementAt(i)).startGuard();
            }
            catch(Exception exception) {
                exception.printStackTrace();
            }

        GameScreen.camera.reset();
        GameScreen.player.startGuard();
        GameScreen.instance.setPaused(true);
    }

    public static final int strToInt(Vector vector) {
        String s;
        return GuiUtil.parseIntOr(s = GuiUtil.getStringAt(vector, 0), -1);
    }

    public static final String intToStr(Vector vector) {
        String s;
        if((s = GuiUtil.getStringAt(vector, 0)) == null) {
            return "";
        } else {
            return s;
        }
    }

    public static final String dropObject(Vector vector) {
        String itemKind = GuiUtil.getStringAt(vector, 0);
        String weaponId = GuiUtil.getStringAt(vector, 1);
        String s3 = GuiUtil.getStringAt(vector, 2);
        int quality = GuiUtil.parseIntOr(GuiUtil.getStringAt(vector, 3), 0);
        int startX = GuiUtil.parseIntOr(GuiUtil.getStringAt(vector, 4), 100);
        int startY = GuiUtil.parseIntOr(GuiUtil.getStringAt(vector, 5), 100);
        int qualityIdx = GuiUtil.parseIntOr(itemKind, -1);
        int amount = GuiUtil.parseIntOr(s3, -1);
        if(qualityIdx < 0 || amount < 0)
            return "";
        if(qualityIdx == 8) {
            dropLoot(qualityIdx, amount, null, startX, startY);
            return "";
        }

        String tableName = "";
        ItemData data = null;
        if(qualityIdx == 5) {
            tableName = Config.itemTable;
            data = new EquipItem();
        } else
        if(qualityIdx == 6) {
            tableName = Config.itemTable;
            data = new EquipItem();
        } else
        if(qualityIdx == 3 || qualityIdx == 1 || qualityIdx == 2 || qualityIdx == 4) {
            tableName = Config.equipTable;
            data = new EquipBonus();
        }
        if(data == null) {
            return "";
        }

        String filter[][] = {
            {
                "id", "1", "=", weaponId, "", ""
            }, {
                "type", "", "=", itemKind, "", ""
            }
        };
        Vector rows;
        if((rows = GuiUtil.loadFilterData(tableName, filter, 1)) != null && rows.size() > 1) {
            String fields[] = (String[])rows.elementAt(0);
            String values[] = (String[])rows.elementAt(1);
            for(int k = 0; k < values.length; k++)
                data.setAttribute(fields[k], values[k]);

            if(qualityIdx == 3 || qualityIdx == 1 || qualityIdx == 2 || qualityIdx == 4) {
                int attrMin = 0;
                int attrMax = 0;
                int q;
                for(q = 0; q < values.length; q++)
                    if(fields[q].equals("attrMin"))
                        attrMin = GuiUtil.parseIntOr(values[q], 0);
                    else
                    if(fields[q].equals("attrMax"))
                        attrMax = GuiUtil.parseIntOr(values[q], 0);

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
                int wpnIdx = baseAttr;
                ((EquipBonus)data).setAttribute("attr", wpnIdx + "");
                ((EquipBonus)data).quality = q;
                if(sockCount > 0) {
                    String sql[][] = {
                        {
                            "groupID", "", "&", ((EquipBonus)data).groupId + "", "", ""
                        }
                    };
                    Vector boostRows;
                    String boostFields[] = (String[])(boostRows = GuiUtil.loadFilterData(Config.groupTable, sql, -1)).elementAt(0);
                    for(int m = 0; m < sockCount; m++) {
                        int boostIdx = GuiUtil.randomRange(1, boostRows.size() - 1);
                        String boostValues[] = (String[])boostRows.elementAt(boostIdx);
                        boostRows.removeElementAt(boostIdx);
                        String boostAttrName = "";
                        String boostAttrVal = "";
                        boolean isRate = false;
                        int rateMin = 0;
                        int rateMax = 0;
                        for(int r = 0; r < boostValues.length; r++) {
                            if(boostFields[r].equals("name"))
                                boostAttrName = boostValues[r];
                            else
                            if(boostFields[r].equals("value"))
                                boostAttrVal = boostValues[r];
                            else
                            if(boostFields[r].equals("randomFlag"))
                                isRate = boostValues[r].equals("1");
                            else
                            if(boostFields[r].equals("randMin"))
                                rateMin = GuiUtil.parseIntOr(boostValues[r], 0);
                            else
                            if(boostFields[r].equals("randMax"))
                                rateMax = GuiUtil.parseIntOr(boostValues[r], 0);
                        }

                        if(isRate)
                            boostAttrVal = GuiUtil.randomRange(rateMin, rateMax) + "";
                        ((EquipBonus)data).setAttribute(boostAttrName, boostAttrVal);
                    }

                }
            }
            dropLoot(qualityIdx, amount, data, startX, startY);
            return "";
        } else {
            return "";
        }
    }

    public static final void dropLoot(int itemKind, int s2, ItemData extra, int startX, int startY) {
        MoveTarget itemEntry;
        (itemEntry = new MoveTarget()).type = itemKind;
        itemEntry.count = s2;
        itemEntry.item = extra;
        boolean flag = false;
        if(itemEntry.type != 8) {
            if(itemEntry.count + GameScreen.player.itemCount > 50) {
                GameScreen.instance.systemMessage.append("\u60A8\u7684\u80CC\u5305\u5DF2\u6EE1,\u8BF7\u53CA\u65F6\u6E05\u7406!");
                PetScreen.overflowLoot.addElement(itemEntry);
                flag = true;
            } else {
                GameScreen.player.collectItem(itemEntry);
            }
        } else {
            GameScreen.player.collectItem(itemEntry);
        }
        String s4 = "";
        switch(itemKind) {
        case 3:
            s4 = "wuqidiaoluo";
            break;

        case 1:
        case 2:
        case 4:
            s4 = "zhuangbeidiaoluo";
            break;

        case 8:
            s4 = "jinbidiaoluo";
            break;

        case 6:
            s4 = "juanzhoudiaoluo";
            break;

        case 5:
            s4 = "yaopingdiaoluo";
            break;

        default:
            s4 = "";
            break;
        }
        GameScreen.spawnEffect(s4, startX - GameScreen.camera.x, startY - GameScreen.camera.y, flag, itemKind);
    }

    public static final void useObject(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s2 = GuiUtil.getStringAt(vector, 1);
        String s3 = GuiUtil.getStringAt(vector, 2);
        int wpnIdx = GuiUtil.parseIntOr(s, -1);
        int equipIdx = GuiUtil.parseIntOr(s3, -1);
        GameScreen.player.addItemFromTable(wpnIdx, s2, equipIdx);
    }

    public static final void setAction(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s2 = GuiUtil.getStringAt(vector, 1);
        String s3 = GuiUtil.getStringAt(vector, 2);
        String s4 = GuiUtil.getStringAt(vector, 3);
        int id = GuiUtil.parseIntOr(s, -1);
        int act = GuiUtil.parseIntOr(s2, -1);
        int dir = GuiUtil.parseIntOr(s3, 1);
        int mode = GuiUtil.parseIntOr(s4, 0);
        if(act == -1 || id == -1)
            return;
        try {
            MapObject actor;
            (actor = (MapObject)GameScreen.instance.tileMap.findObjectById(id)).startHitStun(act, dir, mode == 1, 0);
            return;
        }
        catch(Exception exception1) {
            exception1.printStackTrace();
        }
        try {
            MapObject actor;
            (actor = (MapObject)GameScreen.instance.tileMap.findObjectById(id)).getAction(actor.actionState).startPush(act);
        }
        catch(Exception exception) {
            return;
        }
    }

    public static final void setDirection(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s2 = GuiUtil.getStringAt(vector, 1);
        int actorId = GuiUtil.parseIntOr(s, -1);
        int dir = GuiUtil.parseIntOr(s2, -1);
        if(dir == -1 || actorId == -1)
            return;
        try {
            MapObject actor;
            (actor = (MapObject)GameScreen.instance.tileMap.findObjectById(actorId)).setActionTime(dir);
            return;
        }
        catch(Exception exception) {
            return;
        }
    }

    public static final void setActorDie(Vector vector) {
        String s;
        int id = GuiUtil.parseIntOr(s = GuiUtil.getStringAt(vector, 0), -1);
        if(id == -1)
            return;
        try {
            MapObject actor;
            (actor = (MapObject)GameScreen.instance.tileMap.findObjectById(id)).onMoveBlocked();
            return;
        }
        catch(Exception exception) {
            return;
        }
    }

    public static final void setActorStateFlag(Vector vector) {
        String s = GuiUtil.getStringAt(vector, 0);
        String s2 = GuiUtil.getStringAt(vector, 1);
        String s3 = GuiUtil.getStringAt(vector, 2);
        String s4 = GuiUtil.getStringAt(vector, 3);
        int id = GuiUtil.parseIntOr(s, -1);
        if(id == -1)
            return;
        int stateType = GuiUtil.parseIntOr(s3, -1);
        boolean flag = s4.equals("1");
        try {
            MapObject actor;
            (actor = (MapObject)GameScreen.instance.tileMap.findObjectById(id)).setEffect(s2, stateType, flag);
            return;
        }
        catch(Exception exception) {
            return;
        }
    }

    public final void run() {
        while(hasQueued())
            try {
                String s = (String)queue.elementAt(0);
                Vector vector = (Vector)queue.elementAt(1);
                queue.removeElementAt(0);
                queue.removeElementAt(0);
                callFunction(s, vector);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
    }

    // Clears running, under enqueueCommand's lock, once no command is left
    private final synchronized boolean hasQueued() {
        return running = queue.size() > 0;
    }

    public static final ScriptRunner loadScript(String s) {
        return loadScript(s, false);
    }

    public static final ScriptRunner loadScript(String s, boolean flag) {
        if(flag) {
            Attachment cached;
            if((cached = (Attachment)ResourceCache.getInstance().get(s)) != null)
                return cached.target;
        }
        byte abyte0[];
        if((abyte0 = ResourceLoader.getInstance().loadBytes(4, s)) != null && abyte0.length > 0) {
            ScriptRunner scriptrunner = new ScriptRunner();
            String s2 = "";
            try {
                s2 = new String(abyte0, "utf-8");
            }
            catch(Exception someException) {
                DebugLog.log("Script:Code" + someException.getMessage());
            }
            Vector vector = GuiUtil.splitString(s2, '\n');
            for(int i = 0; i < vector.size(); i++)
                scriptrunner.parseLine((String)vector.elementAt(i));

            if(flag) {
                Attachment details = new Attachment();
                details.target = scriptrunner;
                ResourceCache.getInstance().put(s, details);
            }
            return scriptrunner;
        } else {
            return null;
        }
    }

    public final synchronized void enqueueCommand(String s, Vector vector) {
        queue.addElement(s);
        queue.addElement(vector);
        if(!running) {
            running = true;
            Thread thread = new Thread(this);
            thread.start();
        }
    }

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

    private ParamMap request;
    private volatile boolean replyReceived;
    private boolean running;
    private Vector queue;
}
