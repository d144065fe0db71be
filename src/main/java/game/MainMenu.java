/*
 * Runs the title menu. update() loads the images, works out the layout and the touch areas, and
 * starts on entry 1 when a save exists. Each paint then moves buttons A, B and C, and then the
 * cursor, a few pixels into place, counted by animStep, before the overlay is drawn. Keys and taps
 * cycle selectedIndex through 0..6, and activateSelected opens the chosen entry. Starting a game
 * or confirming a name calls reset(), which frees the images and clears the static instance that
 * update() set.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import m.Main;

public final class MainMenu extends PanelBase implements ItemCallback {

    private Image logoImage;

    private int logoWidth;

    private int logoHeight;

    private Image menuSheet;

    public TextFieldGroup nameDialog;

    public TextField nameField = null;


    public Image buttonImageA;
    public Image buttonImageB;
    public Image buttonImageC;
    public Image overlayImage;
    public Image cursorImage;

    public Font font;

    public int fontHeight;

    /**
     * Animation phase: 0 slides A, 1 slides B, 2 drops C and 3 moves the cursor. Phase 4 draws the
     * overlay and moves straight on to 5, and every phase above 4 draws the finished layout;
     * setting 5 before the first paint skips the intro.
     */
    public int animStep = 0;

    public int bottomY;
    public int topY;
    public int buttonStartX;

    public int buttonAX;

    public int buttonBX;

    public int buttonY;

    public int buttonCX;

    public int buttonCY;

    public int cursorX;

    public int cursorY;

    public int buttonATargetX;

    public int buttonBTargetX;

    public int buttonCTargetX;

    public int targetY;

    public int menuSheetWidth;

    /**
     * Menu entry, always kept in 0..6 by wrapping at both ends; it is also handed to drawTile when
     * the menu strip is drawn.
     */
    public int selectedIndex;

    private boolean disposed;

    /**
     * The three tap areas share top hitY and height menuHitSizes[2]: "OK" is centred, "previous"
     * starts at centre minus half of menuHitSizes[0], and "next" starts where the OK area ends.
     */
    public int okHitX;

    public int hitY;

    public MessageDialog helpDialog;

    /**
     * Set by update() and cleared by reset(), so it is null once the menu has handed over to a
     * game.
     */
    public static MainMenu instance;

    public int logoRight;

    public int prevHitX;

    public int nextHitX;

    /**
     * PanelBase initialises active to true, so this constructor always loads the images and
     * layout.
     */
    public MainMenu() {
        if (super.active) {
            this.update();
        }

    }

    /**
     * update() runs before animStep is set, which is fine because update() never reads the phase;
     * passing 5 starts with the finished layout.
     */
    public MainMenu(int step, boolean active) {
        super.active = active;
        if (super.active) {
            this.update();
        }

        this.animStep = step;
    }

    public static MainMenu getInstance() {
        return instance;
    }

    /**
     * Must run before the first paint, because drawMenu draws images and positions that only
     * loadImages sets.
     */
    public final void update() {
        instance = this;
        this.loadImages();
        if (this.hasSaveData()) {
            this.selectedIndex = 1;
        }

        // Example: with screenWidth 240 and menuHitSizes[1] 60, okHitX = 120 - 30 = 90 and
        // nextHitX = 120 + 30 = 150.
        this.okHitX = UiLayout.screenWidth / 2 - UiLayout.menuHitSizes[1] / 2;
        // The tap row sits 48 pixels above the logo's bottom edge.
        this.hitY = this.bottomY - 48;
        this.prevHitX = UiLayout.screenWidth / 2 - UiLayout.menuHitSizes[0] / 2;
        this.nextHitX = UiLayout.screenWidth / 2 + UiLayout.menuHitSizes[1] / 2;
    }

    /**
     * Each image is loaded only while its field is null, so calling this again after reset()
     * reloads only what was freed. The positions below are worked out on every call, which also
     * puts the animation back at its start points. An exception is printed and swallowed, so the
     * fields after the failing step keep their old values.
     */
    public final void loadImages() {
        try {
            if (this.buttonImageA == null) {
                this.buttonImageA = ImageLoader.load("ui_m3");
            }

            if (this.buttonImageB == null) {
                this.buttonImageB = ImageLoader.load("ui_m2");
            }

            if (this.buttonImageC == null) {
                this.buttonImageC = ImageLoader.load("ui_m7");
            }

            if (this.overlayImage == null) {
                this.overlayImage = ImageLoader.load("ui_m4");
            }

            if (this.cursorImage == null) {
                this.cursorImage = ImageLoader.load("ui_m6");
            }

            if (this.logoImage == null) {
                this.logoImage = ImageLoader.load("ui_m1");
                this.logoWidth = this.logoImage.getWidth();
                this.logoHeight = this.logoImage.getHeight();
                // logoRight is only worked out when the logo is first loaded, while buttonStartX
                // below uses the same formula on every call.
                this.logoRight = UiLayout.screenWidth / 2 + this.logoWidth / 2;
            }

            if (this.menuSheet == null) {
                this.menuSheet = ImageLoader.load("ui_m5");
                this.menuSheetWidth = this.menuSheet.getWidth();
                this.menuSheet.getHeight();
            }

            // The buttons start at the logo's right edge and slide left to line up with it.
            // Example: screen 240 wide and logo 200 wide give buttonStartX 220; a button A 60 wide
            // then targets 220 - 60 - 14 = 146.
            this.buttonStartX = UiLayout.screenWidth / 2 + this.logoWidth / 2;
            this.topY = UiLayout.screenHeight / 2 - this.logoHeight / 2;
            this.bottomY = UiLayout.screenHeight / 2 + this.logoHeight / 2;
            this.buttonAX = this.buttonStartX;
            this.buttonImageB.getHeight();
            this.buttonImageA.getHeight();
            this.buttonBX = this.buttonStartX;
            this.buttonY = this.topY;
            this.buttonCX = this.buttonStartX - 5;
            // C starts one image height above the logo's top, so it drops in from above.
            this.buttonCY = this.topY - this.buttonImageC.getHeight();
            this.buttonATargetX = this.logoRight - this.buttonImageA.getWidth() - 14;
            this.buttonBTargetX = this.logoRight - this.buttonImageB.getWidth();
            this.buttonCTargetX = this.logoRight - this.buttonImageC.getWidth() - 5;
            this.targetY = this.topY + 12;
            // The cursor starts where C ends up and moves from there in phase 3.
            this.cursorX = this.buttonCTargetX;
            this.cursorY = this.targetY;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the screen black first, so after reset() (disposed) only a black screen shows behind
     * any dialog. The font is read once from the first Graphics, and UiLayout.lineHeight is set to
     * its height plus 5 on every paint.
     */
    public final void paintContent(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (!this.disposed) {
            if (this.font == null) {
                this.font = g.getFont();
                this.fontHeight = this.font.getHeight();
            }

            UiLayout.lineHeight = this.fontHeight + 5;
            this.drawMenu(g);
        }

    }

    public final void drawMenu(Graphics g) {
        g.drawImage(this.logoImage, UiLayout.screenWidth / 2 - this.logoWidth / 2, UiLayout.screenHeight / 2 - this.logoHeight / 2, Graphics.TOP | Graphics.LEFT);
        ImageLoader.drawTile(g, this.menuSheet, UiLayout.screenWidth / 2 - this.menuSheetWidth / 2, this.bottomY - 33, 1, 7, 0, this.selectedIndex);
        // A moves 9 pixels per paint and is clamped so it lands exactly on its target. Example:
        // 220 to 146 takes 9 paints: eight moves reach 148, and the ninth gives 139, which is
        // clamped to 146.
        if (this.animStep == 0) {
            this.buttonAX -= 9;
            if (this.buttonAX < this.buttonATargetX) {
                this.buttonAX = this.buttonATargetX;
            }

            if (this.buttonAX == this.buttonATargetX) {
                ++this.animStep;
            }
        }

        // The > test means B only moves while it is right of its target; the phase advances on the
        // paint where it lands.
        if (this.animStep == 1 && this.buttonBX > this.buttonBTargetX) {
            this.buttonBX -= 9;
            if (this.buttonBX < this.buttonBTargetX) {
                this.buttonBX = this.buttonBTargetX;
            }

            if (this.buttonBX == this.buttonBTargetX) {
                ++this.animStep;
            }
        }

        // C moves 5 left and 10 down per paint; if it overshoots, both coordinates snap to the
        // final position at once.
        if (this.animStep == 2) {
            if (this.buttonCX > this.buttonCTargetX) {
                this.buttonCX -= 5;
                this.buttonCY += 10;
            }

            if (this.buttonCX < this.buttonCTargetX) {
                this.buttonCX = this.buttonCTargetX;
                this.buttonCY = this.targetY;
            }

            if (this.buttonCX == this.buttonCTargetX) {
                ++this.animStep;
            }
        }

        // The cursor moves 8 left and 16 down per paint toward the fixed end point (140, 456). The
        // sound plays only once, because animStep moves past 3 in the same paint.
        if (this.animStep == 3) {
            if (this.cursorX > 140) {
                this.cursorX -= 8;
                this.cursorY += 16;
            }

            if (this.cursorX < 140) {
                this.cursorX = 140;
                this.cursorY = 456;
            }

            if (this.cursorX == 140) {
                SoundManager.play("w_arrow", 1);
                ++this.animStep;
            }
        }

        g.drawImage(this.buttonImageA, this.buttonAX, this.buttonY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.buttonImageB, this.buttonBX, this.buttonY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.buttonImageC, this.buttonCX, this.buttonCY, Graphics.TOP | Graphics.LEFT);
        // The cursor is drawn only in phase 3. In phases above 4, B and C are drawn again at their
        // targets, and the overlay is drawn on top of them.
        if (this.animStep == 3) {
            g.drawImage(this.cursorImage, this.cursorX, this.cursorY, Graphics.TOP | Graphics.LEFT);
        } else if (this.animStep == 4) {
            ++this.animStep;
            g.drawImage(this.overlayImage, UiLayout.screenWidth / 2 - this.overlayImage.getWidth() / 2, this.bottomY - 166, Graphics.TOP | Graphics.LEFT);
        } else if (this.animStep > 4) {
            g.drawImage(this.buttonImageB, this.buttonBTargetX, this.buttonY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.buttonImageC, this.buttonCTargetX, this.targetY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.overlayImage, UiLayout.screenWidth / 2 - this.overlayImage.getWidth() / 2, this.bottomY - 166, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Up and Left step back, Right and Down step forward, and both wrap within 0..6. FIRE and
     * action 99 activate the entry, and any other action returns. Unlike taps, key presses do not
     * repaint here.
     */
    public final void onKeyPressed(int keyCode, int action) {
        switch (action) {
            case Canvas.UP:
            case Canvas.LEFT:
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 6;
                }
                break;
            case Canvas.RIGHT:
            case Canvas.DOWN:
                ++this.selectedIndex;
                if (this.selectedIndex > 6) {
                    this.selectedIndex = 0;
                }
                break;
            default:
                return;
            case Canvas.FIRE:
            case 99:
                this.activateSelected();
        }

    }

    /**
     * At most one area is acted on, checked in the order OK, previous, next. The screen is
     * repainted at once even when the tap hits no area.
     */
    public final void onPointerReleased(int x, int y) {
        if (GuiUtil.containsPoint(x, y, this.okHitX, this.hitY, UiLayout.menuHitSizes[1], UiLayout.menuHitSizes[2])) {
            this.activateSelected();
        } else if (GuiUtil.containsPoint(x, y, this.prevHitX, this.hitY, UiLayout.menuHitSizes[3], UiLayout.menuHitSizes[2])) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = 6;
            }
        } else if (GuiUtil.containsPoint(x, y, this.nextHitX, this.hitY, UiLayout.menuHitSizes[3], UiLayout.menuHitSizes[2])) {
            ++this.selectedIndex;
            if (this.selectedIndex > 6) {
                this.selectedIndex = 0;
            }
        }

        this.repaintNow();
    }

    /**
     * Entries 0 and 1 open the name dialog or continue the saved game. Entries 2 and 6 push a
     * MenuScreen with that code onto components, so it gets the later key and tap events. Entries
     * 3 and 4 show the help and about dialogs, and entry 5 opens a web page.
     */
    public final void activateSelected() {
        if (this.selectedIndex == 0) {
            this.nameDialog = new TextFieldGroup(this, "自定义名称", 0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
            this.nameField = new TextField(this.nameDialog, UiLayout.appName, "用户名称");
            this.nameField.maxLength = 10;
            this.nameDialog.addField(this.nameField);
            // With this class as the listener, the dialog's result comes back through onCallback.
            this.nameDialog.listener = this;
            this.nameDialog.setPosition(0, 1);
            this.nameDialog.show();
        } else if (this.selectedIndex == 1) {
            this.startGame(false);
        } else if (this.selectedIndex == 2) {
            this.addComponent(new MenuScreen(null, 2));
        } else if (this.selectedIndex == 3) {
            this.helpDialog = new MessageDialog(null, 2, "游戏帮助",
                    "ds:<游戏玩法>|ds:br根据主线剧情的发展进行游戏,疯狂的进行装备的收集,装备多达400种以上,根据级别选择相应的装备及时学习超强的法术技能.完成每一个任务,打遍每一张地图,得到最超强的橙色套装.|ds:br<操作方法>|ds:br键盘2/4/8/6为方向键,1/3/7/9为技能快捷键,连按两次方向键为跑动|ds:br<补血系统>|ds:br游戏采用自动补血,药品可通过打怪掉落或商店买到，放入背包系统会自动帮您补血|ds:br<法宝系统>|ds:br游戏中设计了四大法宝,体现在角色信息中,开启法宝可获得相应超强能力|ds:br<技能使用>|ds:br技能通过打怪掉落的技能书或者商城购买的技能书,使用后便可学会该技能，同时可在技能菜单中随意设定快捷键|ds:br<地图传送>|ds:br玩家可点击0键打开世界地图,选择相应的地图点并购买后可进行地图传送|");
            this.helpDialog.show();
        } else if (this.selectedIndex == 4) {
            this.helpDialog = new MessageDialog(null, 1, "关于我们", UiLayout.companyInfo);
            this.helpDialog.show();
        } else if (this.selectedIndex == 5) {
            Settings.openUrl("http://wap.portal.example/?from=game");
        } else if (this.selectedIndex == 6) {
            addComponent(new MenuScreen(null, 6));
        }

    }

    /**
     * The store is closed before the answer is returned; any non-null record counts as a save,
     * even an empty one.
     */
    public final boolean hasSaveData() {
        RecordStoreHelper.open();
        byte[] data = RecordStoreHelper.load(Config.mainSaveKey);
        RecordStoreHelper.close();
        return !(data == null);
    }

    /**
     * reset() runs first, so the menu images are freed even when there is no save and only the
     * name dialog is shown instead. With a save, a GameScreen is reset with newGame and becomes
     * the canvas screen.
     */
    public final void startGame(boolean newGame) {
        this.reset();
        GameScreen game;
        if (!this.hasSaveData()) {
            this.nameDialog = new TextFieldGroup(this, "自定义名称", 0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
            this.nameField = new TextField(this.nameDialog, UiLayout.appName, "用户名称");
            this.nameField.maxLength = 10;
            this.nameDialog.addField(this.nameField);
            this.nameDialog.listener = this;
            this.nameDialog.setPosition(0, 1);
            this.nameDialog.show();
        } else {
            (game = new GameScreen()).resetGame(newGame);
            Main.canvas.setScreen(game);
        }
    }

    /**
     * Setting disposed stops paintContent from drawing the freed images; the help dialog is closed
     * before its reference is dropped.
     */
    public final void reset() {
        this.disposed = true;
        GuiUtil.closeScreen(this.helpDialog);
        this.logoImage = null;
        this.menuSheet = null;
        this.helpDialog = null;
        this.buttonImageA = null;
        this.buttonImageB = null;
        this.buttonImageC = null;
        this.overlayImage = null;
        this.cursorImage = null;
        instance = null;
    }

    /**
     * Action 99 is the name dialog's confirm and action 98 rebuilds the menu already at phase 5;
     * any other action is ignored.
     */
    public final void onCallback(PanelBase source, int action) {
        if (action == 99) {
            // 自定义名称
            TextField field = (TextField) this.nameDialog.getField(0);
            String name = field.value;
            GuiUtil.parseIntOr(name, -1);
            name.equals("-1");

            // An empty name or the placeholder text leaves the dialog open with an error message.
            // A name made only of digits, such as "123", also stays with its own message, while a
            // name such as "abc" goes on to start a new game.
            if (!name.equals("请输入") && !name.equals("")) {
                if (GuiUtil.isNumeric(name)) {
                    this.nameDialog.message = "用户名不能是数字!";
                    return;
                }

                UiLayout.appName = name;
                GuiUtil.closeScreen(this.nameDialog);
                // getInstance() can already be null if the menu was reset earlier, hence the
                // check.
                if (getInstance() != null) {
                    getInstance().reset();
                }

                GameScreen game;
                (game = new GameScreen()).resetGame(true);
                Main.canvas.setScreen(game);
                return;
            }
            this.nameDialog.message = "请输入正确的用户名称!";
        } else if (action == 98) {
            MainMenu menu;
            (menu = new MainMenu()).animStep = 5;
            Main.canvas.setScreen(menu);
        }

    }
}
