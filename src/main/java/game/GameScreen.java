/*
 * Runs the in-game screen: it owns the tile map, the task data and the static hero, camera and
 * singleton instance, and repaints everything each frame in paintContent according to an int
 * state. State 2 shows a loading bar while a background thread fills the map and then sets
 * loadPercent to 100 under this object's lock; the paint loop sees that value, binds the camera
 * and switches to state 1, where the map, HUD, skill slots and effects are drawn and the hero
 * takes input. States 3, 4, 5, 6 and 7 add a scrolling banner, a speech bubble, a dialog, the end
 * picture and a scripted tutorial, and the key and touch handlers branch on the same state. Every
 * change made through setState or changeState posts a type-1 MessageBus event carrying the old and
 * new values. The file also saves and restores progress through RecordStoreHelper and has static
 * helpers that build monsters with rolled levels and drops from data tables.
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
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import m.Main;

/**
 * Implements ItemListener so that the main menu built in openMainMenu reports key presses on its
 * entries back to onAction.
 */
public final class GameScreen
extends PanelBase
implements ItemListener {
	/**
	 * Set by the constructor and cleared by dispose. The static monster helpers and the tutorial
	 * code reach the tile map through it, so they must not run once dispose has finished.
	 */
	public static GameScreen instance;
	public Image footerTile;
	public int footerTileWidth;
	public int footerTileHeight;
	/**
	 * Selects what paintContent draws and which input handlers respond: 1 play, 2 loading, 3
	 * banner, 4 tip bubble, 5 dialog, 6 end screen, 7 tutorial. Change it through setState or
	 * changeState so that listeners get the type-1 event; only skipCutscene writes it directly.
	 */
	public int state;
	/**
	 * Column indexes in the 11-by-2 icon sheet for the two soft-key icons. drawFooter swaps them
	 * each frame when Settings.swapSoftKeys is set.
	 */
	private int leftSoftKeyIcon = 7;
	private int rightSoftKeyIcon = 8;
	public int charWidth;
	public int tipTextWidth;
	public int hudPanelHeight;
	/**
	 * Page index of the plain dialog panel (dialogTipFlag 1). It shifts the text up by whole page
	 * heights and is reset to 0 when that panel closes.
	 */
	public int tipScroll = 0;
	/**
	 * When 1, a dialog is drawn inline by drawDialogPanel and paged with FIRE; any other value
	 * routes dialogs through the modal npcDialog.
	 */
	public int dialogTipFlag;
	/**
	 * Decides what follows an accepted npcDialog: 1 opens the item screen in mode 1, 2 opens the
	 * treasure panel, and -1 means nothing follows.
	 */
	public int cDialogType;
	public static Actor killCountActor;
	public Image bubblePointer;
	public Image bubbleBackground;
	public Random random = new Random();
	public MessageDialog messageDialog;
	public MessageDialog exitDialog;
	public MessageDialog npcDialog;
	/**
	 * Static queue of ScreenEffect wrappers for actors that fly from a loot spot to the hero.
	 * spawnEffect fills it, drawSpecialEffects moves and removes the entries, and a map change
	 * empties it.
	 */
	public static Vector lootEffects = new Vector();
	public Image cooldownMask;
	/**
	 * Graphics from the most recent paint, kept so that openNpcDialog can measure text outside a
	 * paint call.
	 */
	public Graphics lastGraphics;
	public int tipMaxHeight;
	public Image loadingFrame;
	public ItemList menu;
	public int loadingTipIndex;
	public String speakerName;
	public StringBuffer tipText;
	public Font font;
	public int fontHeight;
	public int slotBarX;
	public int slotBarWidth;
	public int slotBarHeight;
	public int slotBarY;
	public int systemMessageY;
	/**
	 * Current page of the tip bubble; handleTipKey advances it and drawTipPanel scrolls the text
	 * by it.
	 */
	public int tipPage = 0;
	/**
	 * When false, the next FIRE in the tip bubble only arms paging instead of turning the page.
	 * enterTipScreen sets it to true and closing the bubble sets it back to false.
	 */
	public boolean tipReady = false;
	/**
	 * Shared by the tip bubble and the plain dialog panel. It is recomputed after each draw, so it
	 * holds 0 or a stale count until the panel has been drawn once.
	 */
	public int pageCount;
	public Actor tipTarget;
	public Image iconSheet;
	/**
	 * Text shown by GuiUtil.drawScrollingText above the slot bar. Menu actions append to it, and
	 * it is replaced with an empty buffer once the scroll reports that it has finished.
	 */
	public StringBuffer systemMessage = new StringBuffer("");
	public int tipTargetX = 0;
	public int tipTargetY;
	public String dialogTitle;
	public String dialogText;
	public int dialogPosition;
	/**
	 * True from enterTipScreen until the first drawTipPanel call has fixed the bubble position, so
	 * the bubble stays where it opened even if its target moves.
	 */
	public boolean tipLayoutPending;
	public StatusTicker ticker = StatusTicker.getInstance();
	public static PetScreen player;
	public TileMap tileMap = new TileMap();
	public TaskData taskData = new TaskData();
	public MessageBus messageBus = new MessageBus();
	public static Camera camera;
	/**
	 * Map number used to build the map resource name "m" + id. It is saved as decimal text and
	 * defaults to 1 when missing or unparsable.
	 */
	public int currentMapId = 1;
	private Image hudPanel;
	private Image slotFrame;
	private Image slotKeys;
	private Image digitSheet;
	private Image expBar;
	private Image softKeyFrame;
	private Image levelPanel;
	public int slotWidth;
	public int slotHeight;
	public int keyLabelWidth;
	public int keyLabelHeight;
	public int expBarCapWidth;
	public int footerHeight;
	public int controlBtnWidth;
	public int controlBtnHeight;
	public int levelPanelWidth;
	private int talkBoxType;
	private String messageText;
	private boolean messagePlaying;
	/**
	 * Baseline y of the first credits line in message mode 1. It moves up by scrollSpeed each
	 * frame and returns to 40 pixels above the bottom when the credits end.
	 */
	private int creditsY;
	private int creditsHeight = 0;
	/**
	 * Credits scroll step in pixels per frame. Each key press during a message adds 1, and it goes
	 * back to 3 when the credits finish.
	 */
	private int scrollSpeed = 3;
	private int textX = 0;
	private int textY = 0;
	/**
	 * Number of characters of messageText shown so far; it grows by one per frame, which produces
	 * the typewriter effect.
	 */
	private int visibleChars = 0;
	/**
	 * Rows and columns of the message text as returned by measureText, cached until
	 * showMessageText clears it.
	 */
	private int[] messageRowsCols;
	private Image bannerImage;
	private int cartoonMode;
	/**
	 * Current x of the rightmost banner copy in drawTiled, advanced 8 pixels per frame.
	 */
	private int tileOffset;
	private boolean tileStarted = false;
	/**
	 * Written by the loader threads and read by the paint thread. Only the final 100 is written
	 * under the lock, and 100 is the one value that ends loading.
	 */
	public int loadPercent = 0;
	public Vector screenEffectList;
	public int tipBoxX;
	public int tipBoxY;
	/**
	 * Map position that leads toward targetMapId when the target lies on another map; null means
	 * there is none and is saved as the pair -1, -1.
	 */
	public Point targetExitPoint;
	public int targetMapId;
	public int targetX;
	public int targetY;
	public Image markerArrow;
	/**
	 * Colour filled over the whole scene after the HUD when it is not negative; -1 turns the
	 * overlay off.
	 */
	public int overlayColor = -1;
	public int bgColor = -1;
	public int showEndSpriteIndex = -1;
	public boolean hudVisible = true;
	public Image endImage;
	public TimedSprite damageDigits;
	public TimedSprite hitEffect;
	public TimedSprite levelUpEffect;
	public TimedSprite deathEffect;
	/**
	 * Cinematic bars: while active they hide the HUD and footer and make tip bubbles keep 50
	 * pixels clear at the top. letterboxHeight grows until letterboxDone fixes the bars at 50
	 * pixels.
	 */
	public boolean letterboxActive = false;
	public boolean letterboxDone = false;
	public int letterboxHeight = 0;
	public int nextMapId;
	public int nextHeroX;
	public int nextHeroY;
	public int nextHeroDir;
	/**
	 * Guards the loader start so that only the first loading frame launches a thread. enterLoading
	 * resets it for a map change.
	 */
	public boolean loadStarted = false;
	/**
	 * Which loader the loading state starts: 0 new game, 1 restore from a save, 2 change to
	 * another map.
	 */
	public int loadMode = 0;
	/**
	 * Tutorial phase: -1 is the opening fade, 0 shows tips from the tutorial list, and 1 to 6 wait
	 * for particular player actions (see drawStoryScene).
	 */
	public int storyStep = -1;
	public int storyIdx = 0;
	public PetScreen storyHero;
	public NpcObject storyNpc;
	public int storyFireCount = 0;
	public Image fadeStrip;
	public int fadeAlpha = 0;
	/**
	 * Delay counter for the tutorial tip panel. At 1000 the tip shows after one frame; reset to 0
	 * it needs 13 frames of +80 (reaching 1040) before the panel appears again.
	 */
	public int cutsceneTimer = 1000;
	public Actor skillEffect;

	/**
	 * Loads the shared icon sheet and bubble pointer, creates the hero and the camera, publishes
	 * this instance, and registers the task data and tile map as bus listeners before
	 * readCoreImage lays out the slot bar.
	 */
	public GameScreen() {
		if (this.iconSheet == null) {
			this.iconSheet = ImageLoader.load("ui1", false);
		}
		if (this.bubblePointer == null) {
			this.bubblePointer = ImageLoader.load("ui1028", false);
		}
		player = new PetScreen();
		camera = new Camera();
		instance = this;
		MessageBus.register(this.taskData);
		MessageBus.register(this.tileMap);
		// Credits start just above the 40-pixel black band that drawMessageOverlay paints along
		// the bottom.
		this.creditsY = screenHeight - 40;
		this.readCoreImage();
	}

	public final void readCoreImage() {
		// slotFrame doubles as the loaded flag, so repeated calls do nothing.
		if (this.slotFrame != null) {
			return;
		}
		this.footerTile = ImageLoader.load("ui_m9");
		this.footerTileWidth = this.footerTile.getWidth();
		this.footerTileHeight = this.footerTile.getHeight();
		this.slotFrame = ImageLoader.load("ui1005");
		this.slotKeys = ImageLoader.load("ui1001");
		this.softKeyFrame = ImageLoader.load("ui2014");
		this.controlBtnWidth = this.softKeyFrame.getWidth();
		this.controlBtnHeight = this.softKeyFrame.getHeight();
		this.slotWidth = this.slotFrame.getWidth();
		this.slotHeight = this.slotFrame.getHeight();
		this.keyLabelWidth = this.slotKeys.getWidth() / 4;
		this.keyLabelHeight = this.slotKeys.getHeight();
		// Places the system message above the slot bar and its key labels with 35 pixels to spare.
		// footerHeight is only set once drawHud has run, so on the first call it adds nothing.
		this.systemMessageY = UiLayout.screenHeight - this.slotHeight - this.keyLabelHeight - 25 - 10 - this.footerHeight;
		// A translucent slot-sized image that drawCooldowns lays over any slot whose skill is
		// still cooling down.
		this.cooldownMask = ImageLoader.createTranslucent(this.slotWidth, this.slotHeight, -1728053248);
	}

	/**
	 * Unlike setState, the caller supplies the previous state, and that value is what listeners
	 * receive. Entering state 1 also queues screen effect 4, the fade used when gameplay resumes.
	 */
	public final void changeState(int newState, int oldState) {
		if (newState == 1) {
			this.showEffect(4);
		}
		this.state = newState;
		ParamMap event = new ParamMap();
		event.type = 1;
		event.setParam("old", "" + oldState);
		event.setParam("new", "" + newState);
		MessageBus.post(event);
	}

	/**
	 * Same as changeState but reads the previous value from the field. Both "old" and "new" are
	 * sent as decimal strings in a type-1 event.
	 */
	public final void setState(int newState) {
		if (newState == 1) {
			this.showEffect(4);
		}
		int oldState = this.state;
		this.state = newState;
		ParamMap event = new ParamMap();
		event.type = 1;
		event.setParam("old", "" + oldState);
		event.setParam("new", "" + newState);
		MessageBus.post(event);
	}

	public final void paintContent(Graphics graphics) {
		// Font metrics are taken from the first Graphics seen; charWidth, measured from one fixed
		// glyph, is the per-character advance used by drawText and the dialog width.
		this.lastGraphics = graphics;
		if (this.font == null) {
			this.font = graphics.getFont();
			this.fontHeight = this.font.getHeight();
			if (this.charWidth == 0) {
				this.charWidth = this.font.stringWidth("\u5bbd");
			}
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
		// Two text lines plus 10 pixels of padding; with a 16-pixel font this gives 42, the
		// largest tip bubble and the offset of a top-placed dialog.
		if (this.tipMaxHeight == 0) {
			this.tipMaxHeight = this.fontHeight * 2 + 10;
		}
		// Loading: the first frame starts the loader chosen by loadMode, then every frame draws
		// the bar until the loader thread posts 100.
		if (this.state == 2) {
			if (!this.loadStarted) {
				if (this.loadMode == 0) {
					this.startLoadingGame();
				} else if (this.loadMode == 1) {
					this.startLoadingMap();
				} else if (this.loadMode == 2) {
					this.startLoadingTargetMap();
				}
				this.loadStarted = true;
			}
			this.drawLoading(graphics, this.loadPercent);
			// On completion the camera is bound to the new map and the hero, the state moves from
			// 2 to 1 (which starts the fade-in), the loading frame image is released, and a new
			// loading tip index from 0 to length-1 is chosen for the next load.
			if (this.loadPercent == 100) {
				camera.setMap(this.tileMap);
				camera.setTarget(player);
				this.changeState(1, 2);
				this.loadPercent = 0;
				this.loadingFrame = null;
				this.loadingTipIndex = Math.abs(this.random.nextInt() % UiLayout.itemDescriptions.length);
				return;
			}
			synchronized (this) { // the loader's 100 may have come since the check above
				if (this.loadPercent != 100) {
					// Fake progress cycles 0, 5, ..., 95 and then wraps: 95 + 5 gives 100, which
					// is reset to 0 because 100 is reserved as the done signal. A loader's 99
					// likewise becomes 104 and wraps.
					this.loadPercent += 5;
					if (this.loadPercent >= 100) {
						this.loadPercent = 0;
					}
				}
			}
		} else if (this.state == 6) {
			this.drawEndScreen(graphics);
		} else if (this.state == 7) {
			this.drawStoryScene(graphics);
		} else {
			// Gameplay and overlay states draw in a fixed order: map, loot flights, lower screen
			// effects, combo counter, target marker, HUD, overlay colour, system message,
			// cinematic bars, state panel, message overlay, then fades, flash and kind-6 effects
			// on top.
			this.tileMap.paint(graphics, screenWidth, screenHeight);
			drawSpecialEffects(graphics);
			int i = 0;
			while (this.screenEffectList != null && i < this.screenEffectList.size()) {
				ScreenEffect effect = (ScreenEffect)this.screenEffectList.elementAt(i);
				if (effect.kind != 3 && effect.kind != 4 && effect.kind != 8 && effect.kind != 6) {
					this.drawScreenEffect(graphics, effect);
				}
				if (this.screenEffectList.contains(effect)) { // a finished effect leaves the list
					++i;
				}
			}
			this.drawKillCount(graphics);
			this.drawOffscreenMarker(graphics);
			if (this.hudVisible && !this.letterboxActive) {
				this.drawHud(graphics);
				this.drawFooter(graphics);
			}
			if (this.overlayColor >= 0) {
				graphics.setColor(this.overlayColor);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
			}
			if (GuiUtil.drawScrollingText(graphics, this.systemMessage, this.systemMessageY)) {
				this.systemMessage = new StringBuffer("");
			}
			// Bars grow 5 pixels per frame from 0; the frame that finds 50 draws at 50 and sets
			// letterboxDone, so later frames draw fixed 50-pixel bars.
			if (this.letterboxActive) {
				graphics.setColor(0);
				if (this.letterboxDone) {
					graphics.fillRect(0, 0, screenWidth, 50);
					graphics.fillRect(0, screenHeight - 50, screenWidth, 50);
				} else {
					if (this.letterboxHeight >= 50) {
						this.letterboxDone = true;
					}
					graphics.fillRect(0, 0, screenWidth, this.letterboxHeight);
					graphics.fillRect(0, screenHeight - this.letterboxHeight, screenWidth, this.letterboxHeight);
					this.letterboxHeight += 5;
				}
			}
			if (this.state == 4) {
				this.drawTipPanel(graphics);
			} else if (this.state == 5) {
				this.drawDialogPanel(graphics);
			} else if (this.state == 3) {
				// The x argument is not read by drawTiled, which keeps its own scroll offset in
				// tileOffset.
				this.drawTiled(graphics, this.bannerImage, - this.bannerImage.getWidth(), screenHeight / 2 - this.bannerImage.getHeight() / 2, this.cartoonMode);
			}
			// The message overlay draws after the state panels, and key releases go to it first
			// while it plays.
			if (this.messagePlaying) {
				this.drawMessageOverlay(graphics);
			}
			int j = 0;
			while (this.screenEffectList != null && j < this.screenEffectList.size()) {
				ScreenEffect effect = (ScreenEffect)this.screenEffectList.elementAt(j);
				if (effect.kind == 3 || effect.kind == 8 || effect.kind == 4 || effect.kind == 6) {
					this.drawScreenEffect(graphics, effect);
				}
				if (this.screenEffectList.contains(effect)) { // a finished effect leaves the list
					++j;
				}
			}
			// The exit confirmation is polled here: dialog state 5 saves, replaces this screen
			// with the main menu and stops painting this frame; any other non-zero state just
			// closes the dialog.
			if (this.exitDialog != null && this.exitDialog.state != 0) {
				if (this.exitDialog.state == 5) {
					this.saveGame();
					this.exitDialog = null;
					MainMenu mainMenu = new MainMenu(5, false);
					Main.canvas.setScreen(mainMenu);
					return;
				}
				GuiUtil.closeScreen(this.exitDialog);
				this.exitDialog = null;
			}
		}
	}

	/**
	 * Turns the cinematic bars on or off and restarts their slide-in from zero height.
	 */
	public final void setPaused(boolean paused) {
		this.letterboxActive = paused;
		this.letterboxDone = false;
		this.letterboxHeight = 0;
	}

	public final void onShow() {
		// Nothing is refreshed while loading, because the hero and map may still be filling on the
		// loader thread.
		if (this.state == 2) {
			return;
		}
		if (this.state == 7) {
			// The tutorial hero is created lazily with 1000 hp and sp, the same way drawStoryScene
			// creates it, so whichever runs first builds it.
			if (this.storyHero == null) {
				this.storyHero = new PetScreen();
				this.storyHero.resName = "hero";
				this.storyHero.initGame();
				this.storyHero.hp = 1000;
				this.storyHero.sp = 1000;
			}
			this.storyHero.onShow();
		}
		if (player == null) {
			return;
		}
		player.onShow();
		// Updating the camera and map view here gives the first frame after showing the correct
		// viewport.
		camera.update();
		this.tileMap.updateView(camera.x, camera.y, screenWidth, screenHeight);
	}

	public final void onKeyAction(int keyCode, int action) {
		// Held or repeated key actions reach the hero only during play.
		if (this.state != 1) {
			return;
		}
		player.handleAction(action, keyCode);
	}

	public final void onKeyReleased(int keyCode, int action) {
		// A playing message takes every key release, whatever the state.
		if (this.messagePlaying) {
			this.handleMessageKey(keyCode, action);
			return;
		}
		if (this.state == 7) {
			this.handleStoryKey(keyCode, action);
			return;
		}
		if (this.state == 1) {
			player.handleKeyReleased(keyCode, action);
			// Action 99 opens the main menu and 98 opens the shop; the touch soft-key buttons in
			// onPointerReleased produce the same two codes.
			if (action == 99) {
				this.openMainMenu();
				return;
			}
			if (action == 98) {
				ShopScreen shopScreen = new ShopScreen(null, 0);
				shopScreen.show();
				return;
			}
		} else if (this.state == 5) {
			this.handleDialogKey(keyCode, action);
			return;
		} else if (this.state == 6) {
			this.saveGame();
			MainMenu mainMenu = new MainMenu();
			this.getCanvas().setScreen(mainMenu);
			return;
		} else if (this.state == 4) {
			this.handleTipKey(keyCode, action);
			return;
		} else if (this.state == 7) {
			this.forwardKey(keyCode, action);
		}
	}

	public final void onKeyPressed(int keyCode, int action) {
		// Each key press during a message makes the credits scroll one pixel per frame faster
		// until they end.
		if (this.messagePlaying) {
			++this.scrollSpeed;
		}
	}

	/**
	 * FIRE ends a typewriter or credits message, posts bus event 32 (also posted when the credits
	 * finish on their own), returns to state 1 and rewinds the typewriter.
	 */
	public final void handleMessageKey(int keyCode, int action) {
		switch (action) {
			case Canvas.FIRE: {
				this.messagePlaying = false;
				MessageBus.postEvent(32);
				this.setState(1);
				this.visibleChars = 0;
				return;
			}
		}
	}

	public final void onPointerPressed(int x, int y) {
		// A tap in the tip state acts as FIRE. If that closes the bubble, the state is 1 again and
		// the same tap also goes on to the hero.
		if (this.state == 4) {
			this.handleTipKey(0, Canvas.FIRE);
		}
		if (this.state != 1) {
			return;
		}
		// Only taps above the slot bar and footer count as map taps; adding the camera offset
		// turns screen coordinates into world coordinates.
		if (GuiUtil.containsPoint(x, y, 0, 0, UiLayout.screenWidth, UiLayout.screenHeight - this.slotHeight - this.footerHeight)) {
			player.onTouch(x + camera.x, y + camera.y);
		}
	}

	public final void onPointerReleased(int x, int y) {
		if (this.state == 6) {
			this.saveGame();
			MainMenu mainMenu = new MainMenu();
			this.getCanvas().setScreen(mainMenu);
			return;
		}
		if (this.state == 5) {
			// The plain panel pages on each tap. For the modal npcDialog its state decides: 5
			// opens the follow-up screen chosen by cDialogType, 6 returns to play, and any other
			// state keeps the dialog open.
			if (this.dialogTipFlag == 1) {
				this.handleDialogKey(0, Canvas.FIRE);
			} else if (this.npcDialog.state != 5 && this.dialogTipFlag != 1) {
				if (this.npcDialog.state == 6) {
					this.cDialogType = -1;
					this.dialogTipFlag = 0;
					this.changeState(1, 5);
				}
			} else {
				if (this.cDialogType == 1) {
					ItemMenuScreen itemMenuScreen = new ItemMenuScreen(null, 1);
					itemMenuScreen.show();
				} else if (this.cDialogType == 2) {
					TreasurePanel treasurePanel = new TreasurePanel(null);
					treasurePanel.show();
				}
				this.cDialogType = -1;
				this.dialogTipFlag = 0;
				this.changeState(1, 5);
			}
		} else if (this.state == 7) {
			this.handleStoryTap(x, y);
		}
		// Slot hit boxes are slotWidth wide and slotWidth + 2 apart, starting one pixel in. For
		// example, with slotWidth 30 a tap at slotBarX + 40 falls in slot 1, which acts as keypad
		// 3; slots 0 to 4 map to keys 1, 3, 7, 9 and 0.
		if (GuiUtil.containsPoint(x, y, this.slotBarX, this.slotBarY, this.slotBarWidth, this.slotBarHeight)) {
			int skillKey = 0;
			int slot = 0;
			while (slot < 5) {
				if (GuiUtil.containsPoint(x, y, this.slotBarX + 1 + slot * (this.slotWidth + 2), this.slotBarY, this.slotWidth, this.slotHeight)) {
					switch (slot) {
						case 0: {
							skillKey = Canvas.KEY_NUM1;
							break;
						}
						case 1: {
							skillKey = Canvas.KEY_NUM3;
							break;
						}
						case 2: {
							skillKey = Canvas.KEY_NUM7;
							break;
						}
						case 3: {
							skillKey = Canvas.KEY_NUM9;
							break;
						}
						case 4: {
							skillKey = Canvas.KEY_NUM0;
							break;
						}
					}
					// In tutorial step 5 a tap on any slot plays the skill demo; during play the
					// slot's key goes to the hero. A slot-bar tap never reaches the hero's release
					// handler.
					if (this.state == 7 && skillKey != 0 && this.storyStep == 5) {
						this.showSkillDemo();
					} else if (this.state == 1) {
						player.handleDirectKey(skillKey);
					}
				}
				++slot;
			}
			return;
		}
		// The release reaches the hero in every state that gets this far, before the play-only
		// soft-key checks.
		player.onRelease(x, y);
		if (this.state != 1) {
			return;
		}
		// Left soft-key button in the lower-left corner above the footer. It sends 99 (menu)
		// unless the soft keys are swapped, in which case it sends 98 (shop); the right button
		// does the reverse.
		if (GuiUtil.containsPoint(x, y, 0, UiLayout.screenHeight - this.footerHeight - this.controlBtnHeight, this.controlBtnWidth, this.controlBtnHeight)) {
			if (Settings.swapSoftKeys) {
				this.onKeyReleased(0, 98);
				return;
			}
			this.onKeyReleased(0, 99);
			return;
		}
		if (GuiUtil.containsPoint(x, y, UiLayout.screenWidth - this.controlBtnWidth, UiLayout.screenHeight - this.footerHeight - this.controlBtnHeight, this.controlBtnWidth, this.controlBtnHeight)) {
			if (Settings.swapSoftKeys) {
				this.onKeyReleased(0, 99);
				return;
			}
			this.onKeyReleased(0, 98);
		}
	}

	/**
	 * Continuing tries the save first. With no save, or a failed load, the current loadMode (0
	 * unless something set it) starts a fresh load.
	 */
	public final void resetGame(boolean newGame) {
		if (!newGame) {
			if (this.loadGame()) {
				return;
			}
		}
		this.loadPercent = 0;
		this.setState(2);
	}

	/**
	 * The main save record holds two UTF strings (current and target map ids as decimal text)
	 * followed by four ints: target x, target y, exit x, exit y. It must match writeSaveData field
	 * for field.
	 */
	public final boolean loadGame() {
		try {
			RecordStoreHelper.open();
			byte[] saveData = RecordStoreHelper.load(Config.mainSaveKey);
			if (saveData == null) {
				RecordStoreHelper.close();
				return false;
			}
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(saveData);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			this.currentMapId = GuiUtil.parseIntOr(dataInputStream.readUTF(), 1);
			this.targetMapId = GuiUtil.parseIntOr(dataInputStream.readUTF(), 1);
			this.targetX = dataInputStream.readInt();
			this.targetY = dataInputStream.readInt();
			int exitX = dataInputStream.readInt();
			int exitY = dataInputStream.readInt();
			// The pair -1, -1 stands for no exit point; in that case the field keeps whatever
			// value it had.
			if (exitX != -1 && exitY != -1) {
				this.targetExitPoint = new Point();
				this.targetExitPoint.x = exitX;
				this.targetExitPoint.y = exitY;
			}
			dataInputStream.close();
			byteArrayInputStream.close();
			// The hero and task data read their own records while the store is still open. On
			// success the store stays open until the startLoadingMap thread has loaded the map
			// objects and closes it.
			player.load();
			this.taskData.load();
			this.loadPercent = 0;
			this.loadMode = 1;
			// Mode 1 makes the loading state run startLoadingMap, which restores the saved map and
			// its objects.
			this.setState(2);
			return true;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			RecordStoreHelper.close();
			player = new PetScreen(); // no half-loaded hero
			return false;
		}
	}

	/**
	 * Writes the header record, then the hero, map objects and tasks while the store is open.
	 * Failures are only printed, and the finally block closes the store in every case.
	 */
	public final void saveGame() {
		try {
			RecordStoreHelper.open();
			this.writeSaveData();
			player.save();
			this.tileMap.saveObjects();
			this.taskData.save();
			return;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return;
		}
		finally {
			RecordStoreHelper.close();
		}
	}

	/**
	 * Example record: map 3 heading to map 5 with no exit point is written as "3", "5", targetX,
	 * targetY, -1, -1. The record is updated in place, and if the update reports failure it is
	 * saved as new.
	 */
	public final void writeSaveData() throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		dataOutputStream.writeUTF("" + this.currentMapId);
		dataOutputStream.writeUTF("" + this.targetMapId);
		dataOutputStream.writeInt(this.targetX);
		dataOutputStream.writeInt(this.targetY);
		if (this.targetExitPoint != null) {
			dataOutputStream.writeInt(this.targetExitPoint.x);
			dataOutputStream.writeInt(this.targetExitPoint.y);
		} else {
			dataOutputStream.writeInt(-1);
			dataOutputStream.writeInt(-1);
		}
		dataOutputStream.flush();
		boolean updated = RecordStoreHelper.update(Config.mainSaveKey, byteArrayOutputStream.toByteArray());
		if (!updated) {
			RecordStoreHelper.save(Config.mainSaveKey, byteArrayOutputStream.toByteArray());
		}
		dataOutputStream.close();
		byteArrayOutputStream.close();
	}

	public final void drawHud(Graphics graphics) {
		// HUD images load on the first draw. footerHeight comes from the exp-bar image height, so
		// the slot bar position and the touch areas that depend on it are only right after this
		// first call.
		if (this.hudPanel == null) {
			this.hudPanel = ImageLoader.load("ui1006");
			this.hudPanel.getWidth();
			this.hudPanelHeight = this.hudPanel.getHeight();
			this.digitSheet = ImageLoader.load("ui1007");
			this.expBar = ImageLoader.load("ui2012");
			// The exp-bar image is treated as three equal parts, and the end cap is one third of
			// its width.
			this.expBarCapWidth = this.expBar.getWidth() / 3;
			this.footerHeight = this.expBar.getHeight();
			this.levelPanel = ImageLoader.load("ui2016");
			this.levelPanelWidth = this.levelPanel.getWidth();
			this.levelPanel.getHeight();
		}
		graphics.setColor(15599881);
		graphics.drawString(this.tileMap.title, UiLayout.screenWidth - this.font.stringWidth(this.tileMap.title), 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(this.levelPanel, 0, this.hudPanelHeight, Graphics.TOP | Graphics.LEFT);
		// The hero's revive count is drawn digit by digit to the right of the level panel, each
		// digit one tenth of the digit sheet wide.
		char[] reviveDigits = (player.reviveCount + "").toCharArray();
		int i = 0;
		while (i < reviveDigits.length) {
			// Characters that are not digits, such as a minus sign, parse as -1 and drawDigit
			// skips them.
			int digit = GuiUtil.parseIntOr(String.valueOf(reviveDigits[i]), -1);
			this.drawDigit(graphics, this.digitSheet, this.levelPanelWidth + 1 + i * this.digitSheet.getWidth() / 10, this.hudPanelHeight + 4, 10, 1, digit);
			++i;
		}
		graphics.drawImage(this.hudPanel, 0, 0, Graphics.TOP | Graphics.LEFT);
		char[] moneyDigits = (player.reserved + "").toCharArray();
		int j = 0;
		while (j < moneyDigits.length) {
			int digit = GuiUtil.parseIntOr(String.valueOf(moneyDigits[j]), -1);
			this.drawDigit(graphics, this.digitSheet, 43 + j * this.digitSheet.getWidth() / 10, 2, 10, 1, digit);
			++j;
		}
		int levelShift = 0;
		// One-digit levels move 2 pixels right so they sit centred in the level box.
		if (player.level < 10) {
			levelShift += 2;
		}
		char[] levelDigits = (player.level + "").toCharArray();
		int k = 0;
		while (k < levelDigits.length) {
			int digit = GuiUtil.parseIntOr(String.valueOf(levelDigits[k]), -1);
			this.drawDigit(graphics, this.digitSheet, levelShift + 25 + k * this.digitSheet.getWidth() / 10, 24, 10, 1, digit);
			++k;
		}
		// Hp is clamped to its maximum before scaling to the 56-pixel bar: 30 of 120 hp gives 14
		// pixels. hpTotal and spTotal must not be zero.
		if (player.hp > player.hpTotal) {
			player.hp = player.hpTotal;
		}
		int hpBarWidth = 56 * player.hp / player.hpTotal;
		graphics.setColor(16711680);
		graphics.fillRect(24, 14, hpBarWidth, 5);
		// With flagG set the hero's sp is held full on every HUD draw.
		if (player.flagG) {
			player.sp = player.spTotal;
		}
		int spBarWidth = 42 * player.sp / player.spTotal;
		graphics.setColor(255);
		graphics.fillRect(37, 22, spBarWidth, 5);
		// The charge value is a percentage of a 42-pixel bar, so 50 fills 21 pixels.
		int chargeBarWidth = 42 * player.chargeValue / 100;
		graphics.setColor(16750866);
		graphics.fillRect(39, 30, chargeBarWidth, 5);
		int expBarMaxWidth = UiLayout.screenWidth - 2 * this.expBarCapWidth;
		int expBarHeight = this.footerHeight - 3;
		graphics.setColor(41770);
		// The fill shows progress within the current level: on a 240-pixel screen with 8-pixel
		// caps the bar is 224 wide, and 150 of a 600 gain fills 56 pixels.
		int expBarWidth = expBarMaxWidth * (player.expReward - player.prevLevelExp) / player.nextLevelGain;
		GuiUtil.drawHorizontalBar(graphics, this.expBar, 0, UiLayout.screenHeight - this.footerHeight, UiLayout.screenWidth);
		graphics.fillRect(this.expBarCapWidth, UiLayout.screenHeight - this.footerHeight + 1, expBarWidth, expBarHeight);
	}

	public final void drawFooter(Graphics graphics) {
		// Slot bar geometry is recomputed on every draw and read by the touch handlers. Five slots
		// plus four 2-pixel gaps give slotWidth * 5 + 8, centred horizontally.
		this.slotBarWidth = this.slotWidth * 5 + 8;
		this.slotBarX = screenWidth / 2 - this.slotBarWidth / 2;
		this.slotBarHeight = this.slotHeight + 4;
		this.slotBarY = screenHeight - this.slotHeight - this.footerHeight;
		int tileAreaWidth = UiLayout.screenWidth - 2 * this.controlBtnWidth;
		// Tiles needed to fill the space between the soft-key buttons, rounded up: a 180-pixel gap
		// with 40-pixel tiles needs 5.
		int tileCount = tileAreaWidth % this.footerTileWidth == 0 ? tileAreaWidth / this.footerTileWidth : tileAreaWidth / this.footerTileWidth + 1;
		int i = 0;
		while (i < tileCount) {
			if ((i + 1) * this.footerTileWidth > UiLayout.screenWidth - this.controlBtnWidth - this.footerTileWidth) {
				graphics.drawImage(this.footerTile, this.controlBtnWidth + i * this.footerTileWidth, UiLayout.screenHeight - this.footerHeight - this.footerTileHeight, Graphics.TOP | Graphics.LEFT);
			} else {
				graphics.drawImage(this.footerTile, this.controlBtnWidth + i * this.footerTileWidth, UiLayout.screenHeight - this.footerHeight - this.footerTileHeight, Graphics.TOP | Graphics.LEFT);
			}
			++i;
		}
		int softKeyY = UiLayout.screenHeight - this.footerHeight - this.controlBtnHeight;
		graphics.drawImage(this.softKeyFrame, 0, softKeyY, Graphics.TOP | Graphics.LEFT);
		ImageLoader.drawRegion(graphics, this.softKeyFrame, 0, 0, this.controlBtnWidth, this.controlBtnHeight, 2, UiLayout.screenWidth - this.controlBtnWidth, softKeyY, Graphics.TOP | Graphics.LEFT);
		if (Settings.swapSoftKeys) {
			this.leftSoftKeyIcon = 8;
			this.rightSoftKeyIcon = 7;
		} else {
			this.leftSoftKeyIcon = 7;
			this.rightSoftKeyIcon = 8;
		}
		ImageLoader.drawTile(graphics, this.iconSheet, UiLayout.leftSoftKeyBounds[0], UiLayout.leftSoftKeyBounds[1], 11, 2, this.leftSoftKeyIcon, 1);
		ImageLoader.drawTile(graphics, this.iconSheet, UiLayout.rightSoftKeyBounds[0], UiLayout.rightSoftKeyBounds[1], 11, 2, this.rightSoftKeyIcon, 1);
		int slot = 0;
		while (slot < 5) {
			ItemData item = null;
			int slotX = this.slotBarX + slot * (this.slotWidth + 2);
			graphics.drawImage(this.slotFrame, slotX, this.slotBarY, Graphics.TOP | Graphics.LEFT);
			// Slots 0 to 3 show the icons of the four bound skills; slot 4 always shows a fixed
			// icon. An icon index is split into column and row of the 11-column sheet, so index 15
			// is column 4, row 1.
			if (slot == 0 && player.skillOne != null) {
				item = player.skillOne;
			} else if (slot == 1 && player.skillTwo != null) {
				item = player.skillTwo;
			} else if (slot == 2 && player.skillThree != null) {
				item = player.skillThree;
			} else if (slot == 3 && player.skillFour != null) {
				item = player.skillFour;
			}
			if (item != null) {
				int iconCol = item.imgIndex % 11;
				int iconRow = item.imgIndex / 11;
				ImageLoader.drawTile(graphics, this.iconSheet, slotX + 2, this.slotBarY + 2, 11, 2, iconCol, iconRow);
			}
			if (slot == 4) {
				ImageLoader.drawTile(graphics, this.iconSheet, slotX + 2, this.slotBarY + 2, 11, 2, 9, 1);
			}
			// Key labels come from a 5-column strip, with the frame equal to the slot index, and
			// are centred above each slot.
			ImageLoader.drawTile(graphics, this.slotKeys, slotX + (this.slotWidth / 2 - this.keyLabelWidth / 2) + 1, this.slotBarY - this.keyLabelHeight + 1, 5, 1, slot, 0);
			++slot;
		}
		this.drawCooldowns(graphics);
	}

	// Draws an arrow at the screen edge pointing to the quest target when it is off screen.
	public final void drawOffscreenMarker(Graphics graphics) {
		// The marker point is the quest target itself on the target map (ignored if either
		// coordinate is not positive), otherwise the stored exit toward that map.
		int markX = 0;
		int markY = 0;
		if (this.currentMapId == this.targetMapId) {
			if (this.targetX <= 0 || this.targetY <= 0) {
				return;
			}
			markX = this.targetX;
			markY = this.targetY;
		} else {
			if (this.targetExitPoint == null) {
				return;
			}
			markX = this.targetExitPoint.x;
			markY = this.targetExitPoint.y;
		}
		// No arrow is drawn when the point is already on screen or when the hero is outside the
		// hero area rectangle.
		if (GuiUtil.containsPoint(markX - camera.x, markY - camera.y, 0, 0, screenWidth, screenHeight)) {
			return;
		}
		if (!GuiUtil.containsPoint(player.getX() - camera.x, player.getY() - camera.y, UiLayout.heroAreaBounds[0], UiLayout.heroAreaBounds[1], UiLayout.heroAreaBounds[2], UiLayout.heroAreaBounds[3])) {
			return;
		}
		int dx = markX - player.getX();
		int dy = markY - player.getY();
		int heroScreenX = player.getX() - camera.x;
		int heroScreenY = player.getY() - camera.y;
		int side = 0;
		int edgeDx = 0;
		int edgeDy = 0;
		boolean onEdge = false;
		// Finds where the line from the hero to the point leaves the hero area, trying the left,
		// top, right and bottom edges in turn and keeping the first crossing that lies within that
		// edge. Example: area (10, 10, 220, 300), hero at screen (120, 160), dx -200, dy -100
		// gives a left-edge crossing at y 160 - 55 = 105, so side 2 and the arrow is at (10, 105).
		if (dx < 0) {
			side = 2;
			edgeDx = UiLayout.heroAreaBounds[0] - heroScreenX;
			// Integer division truncates toward zero, so the crossing can be a pixel short of the
			// exact line.
			edgeDy = edgeDx * dy / dx;
			if (edgeDy + heroScreenY >= UiLayout.heroAreaBounds[1] && edgeDy + heroScreenY <= UiLayout.heroAreaBounds[1] + UiLayout.heroAreaBounds[3]) {
				onEdge = true;
			}
		}
		if (dy < 0 && !onEdge) {
			side = 0;
			edgeDy = UiLayout.heroAreaBounds[1] - heroScreenY;
			edgeDx = dx * edgeDy / dy;
			if (edgeDx + heroScreenX >= UiLayout.heroAreaBounds[0] && edgeDx + heroScreenX <= UiLayout.heroAreaBounds[0] + UiLayout.heroAreaBounds[2]) {
				onEdge = true;
			}
		}
		if (dx > 0 && !onEdge) {
			side = 3;
			edgeDx = UiLayout.heroAreaBounds[0] + UiLayout.heroAreaBounds[2] - heroScreenX;
			edgeDy = edgeDx * dy / dx;
			if (edgeDy + heroScreenY >= UiLayout.heroAreaBounds[1] && edgeDy + heroScreenY <= UiLayout.heroAreaBounds[1] + UiLayout.heroAreaBounds[3]) {
				onEdge = true;
			}
		}
		if (dy > 0 && !onEdge) {
			side = 1;
			edgeDy = UiLayout.heroAreaBounds[1] + UiLayout.heroAreaBounds[3] - heroScreenY;
			edgeDx = dx * edgeDy / dy;
			if (edgeDx + heroScreenX >= UiLayout.heroAreaBounds[0] && edgeDx + heroScreenX <= UiLayout.heroAreaBounds[0] + UiLayout.heroAreaBounds[2]) {
				onEdge = true;
			}
		}
		if (!onEdge) {
			return;
		}
		int arrowX = edgeDx + heroScreenX;
		int arrowY = edgeDy + heroScreenY;
		if (this.markerArrow == null) {
			this.markerArrow = ImageLoader.load("uarrow");
		}
		// The arrow image holds four frames side by side: frame 2 points left, 1 up, 3 right and 0
		// down. The offsets of a quarter or an eighth of the width, or half the height, keep the
		// frame inside the edge and centred on the crossing.
		if (side == 2) {
			ImageLoader.drawTile(graphics, this.markerArrow, arrowX, arrowY - this.markerArrow.getHeight() / 2, 4, 1, 2, 0);
		} else if (side == 0) {
			ImageLoader.drawTile(graphics, this.markerArrow, arrowX - this.markerArrow.getWidth() / 8, arrowY, 4, 1, 1, 0);
		} else if (side == 3) {
			ImageLoader.drawTile(graphics, this.markerArrow, arrowX - this.markerArrow.getWidth() / 4, arrowY - this.markerArrow.getHeight() / 2, 4, 1, 3, 0);
		} else if (side == 1) {
			ImageLoader.drawTile(graphics, this.markerArrow, arrowX - this.markerArrow.getWidth() / 8, arrowY - this.markerArrow.getHeight(), 4, 1, 0, 0);
		}
	}

	public final void openMainMenu() {
		// Twelve entries in three columns. Each label starts with the key that picks it, and
		// handleMenuItem compares whole labels, so the strings here and there must stay identical.
		String[] items = new String[]{"1\u4eba\u7269", "2\u80cc\u5305", "3\u88c5\u5907", "4\u6280\u80fd", "5\u5e2e\u52a9", "6\u4efb\u52a1", "7\u53d8\u8eab", "8\u8bbe\u7f6e", "9\u4fdd\u5b58", "*\u79bb\u5f00", "0\u5730\u56fe", "#\u5546\u5e97"};
		this.menu = new ItemList(null, items, 3);
		this.menu.mode = 1;
		this.menu.title = "\u83dc\u5355\u9009\u9879";
		this.menu.listener = this;
		this.menu.show();
	}

	public final void drawDigit(Graphics graphics, Image image, int x, int y, int cols, int rows, int digit) {
		// Frames run 1 to 9 and then 0, so digit d uses frame d - 1 and 0 uses frame 9: "305"
		// draws frames 2, 9, 4.
		if (digit < 0) {
			return;
		}
		int frame = 0;
		frame = digit == 0 ? 9 : digit - 1;
		ImageLoader.drawTile(graphics, this.digitSheet, x, y, cols, rows, frame, 0);
	}

	public final void drawTipPanel(Graphics graphics) {
		try {
			// Once the page index has passed the last page nothing is drawn; handleTipKey closes
			// the bubble before that normally happens.
			if (this.pageCount > 0 && this.tipPage > this.pageCount - 1) {
				return;
			}
			if (this.font == null) {
				this.font = graphics.getFont();
				this.fontHeight = this.font.getHeight();
			}
			// The bubble text is built in StringSplitter markup: '|' ends a segment, "c:" segments
			// set a colour and "ds:" segments carry text. The speaker's name comes first in its
			// own colour; body text that already contains markup is added as it is, and plain text
			// is wrapped in one text segment.
			this.speakerName = this.tipTarget.getAttribute("name");
			if (this.speakerName == null) {
				this.speakerName = "\u65e0\u540d";
			}
			this.tipText = new StringBuffer("c:0xE5A10F|ds:");
			this.tipText.append(this.speakerName);
			this.tipText.append(":|");
			this.tipText.append("c:0xFFFFFF|");
			if (this.dialogText.indexOf("ds:") >= 0) {
				this.tipText.append(this.dialogText);
			} else {
				this.tipText.append("ds:");
				this.tipText.append(this.dialogText);
				this.tipText.append("|");
			}
			if (this.tipTextWidth == 0) {
				this.tipTextWidth = UiLayout.listWidth - 14;
			}
			// The box holds at most two lines. With 5 lines of 16 pixels, 90 is capped to 42, so a
			// page is 32 pixels tall and the 80 pixels of text make 3 pages.
			int lineCount = StringSplitter.countLines(graphics, new StringBuffer(this.tipText.toString()), this.tipTextWidth);
			int boxHeight = lineCount * this.fontHeight + 10;
			if (boxHeight > this.tipMaxHeight) {
				boxHeight = this.tipMaxHeight;
			}
			int pageHeight = boxHeight - 10;
			// The bubble is placed once per tip: it sits on the side of the screen opposite the
			// target's half, above the target's head if the box plus the 15-pixel pointer fit
			// (minus the 50-pixel bar when the letterbox is on), otherwise below its middle.
			if (this.tipLayoutPending) {
				this.tipTargetX = this.tipTarget.getX() - camera.x;
				this.tipTargetY = this.tipTarget.getY() - camera.y - this.tipTarget.getFootHeight() - this.tipTarget.getHeight();
				if (this.tipTargetX > UiLayout.screenWidth / 2) {
					this.tipBoxX = UiLayout.screenWidth - UiLayout.listWidth - 2;
				} else {
					this.tipBoxX = 2;
				}
				int spaceAbove = this.tipTargetY;
				if (this.letterboxActive) {
					spaceAbove -= 50;
				}
				if (15 + boxHeight <= spaceAbove) {
					this.tipBoxY = this.tipTargetY - 15 - boxHeight + 5;
				} else {
					this.tipBoxY = this.tipTargetY + this.tipTarget.getHeight() / 2 + 15;
				}
				this.tipLayoutPending = false;
			}
			// A box above the target gets its pointer on the bottom edge; a box below gets it on
			// the top edge, moved 6 pixels left.
			if (this.tipBoxY < this.tipTargetY) {
				this.drawTipBox(graphics, this.tipBoxX, this.tipBoxY, UiLayout.listWidth, boxHeight, this.tipTargetX, true);
			} else {
				this.drawTipBox(graphics, this.tipBoxX, this.tipBoxY, UiLayout.listWidth, boxHeight, this.tipTargetX - 6, false);
			}
			// Clipping to one page and moving the text up by tipPage page heights shows exactly
			// the current page; the full-screen clip is restored afterwards.
			graphics.setClip(this.tipBoxX + 7, this.tipBoxY + 5, UiLayout.listWidth, pageHeight);
			int tipTextY = this.tipBoxY + 5 - this.tipPage * pageHeight;
			StringSplitter.drawWrappedText(graphics, this.tipText, this.tipBoxX + 7, tipTextY, this.tipTextWidth);
			int textHeight = lineCount * this.fontHeight;
			int fullPages = textHeight / pageHeight;
			// The page count is computed after drawing, so handleTipKey only sees the real count
			// once the bubble has been drawn once.
			this.pageCount = textHeight % pageHeight == 0 ? fullPages : fullPages + 1;
			graphics.setClip(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
			return;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return;
		}
	}

	public final void openNpcDialog() {
		// Needs lastGraphics and fontHeight from an earlier paint. The dialog spans the full width
		// and is centred vertically, with 50 pixels added for its frame to the wrapped text
		// height.
		int dialogHeight = 50 + StringSplitter.countLines(this.lastGraphics, new StringBuffer("ds:" + this.dialogText + "|"), UiLayout.listWidth) * this.fontHeight;
		this.lastGraphics.setColor(0);
		this.npcDialog = new MessageDialog(null, 7, this.dialogTitle, "ds:" + this.dialogText + "|", 0, UiLayout.screenHeight / 2 - dialogHeight / 2, UiLayout.screenWidth, dialogHeight);
		// Dialogs that lead to the item or treasure screens are repositioned with setPosition(0,
		// 1), and plain-panel dialogs are marked closable.
		if (this.cDialogType == 1 || this.cDialogType == 2) {
			this.npcDialog.setPosition(0, 1);
		}
		if (this.dialogTipFlag == 1) {
			this.npcDialog.closable = true;
		}
		this.npcDialog.show();
	}

	public final void drawDialogPanel(Graphics graphics) {
		// Draws only the inline panel used when dialogTipFlag is 1; other dialogs are separate
		// MessageDialog screens.
		if (this.dialogTipFlag != 1) {
			return;
		}
		int lineCount = StringSplitter.countLines(graphics, new StringBuffer("ds:" + this.dialogText + "|"), UiLayout.listWidth);
		int boxHeight = 10 + lineCount * this.fontHeight;
		// Width is the one-line text width plus 14 pixels of padding, one more character when the
		// text wraps, and capped at the list width: 300 pixels of text on a 220-pixel list gives
		// 220.
		int boxWidth = this.font.stringWidth(this.dialogText) + 14;
		if (lineCount > 1) {
			boxWidth += this.charWidth;
		}
		if (boxWidth > UiLayout.listWidth) {
			boxWidth = UiLayout.listWidth;
		}
		int boxX = UiLayout.screenWidth / 2 - boxWidth / 2;
		int boxY = screenHeight / 2 - boxHeight / 2;
		// Position 0 centres the panel, 1 places it tipMaxHeight from the top, and 2 places it
		// tipMaxHeight from the bottom.
		if (this.dialogPosition == 1) {
			boxY = this.tipMaxHeight;
		} else if (this.dialogPosition == 2) {
			boxY = screenHeight - this.tipMaxHeight;
		}
		graphics.setColor(5188112);
		GuiUtil.drawDimmedBox(graphics, boxX, boxY, boxWidth, boxHeight);
		graphics.setColor(255, 255, 255);
		StringBuffer stringBuffer = new StringBuffer("c:0xFFFFFF|ds:");
		stringBuffer.append(this.dialogText);
		stringBuffer.append('|');
		int pageHeight = boxHeight - 10;
		graphics.setClip(boxX, boxY + 5, boxWidth, pageHeight);
		// Paged like the tip bubble but by tipScroll; it writes the same shared pageCount.
		StringSplitter.drawWrappedText(graphics, stringBuffer, boxX + 2, boxY + 5 - this.tipScroll * pageHeight, boxWidth);
		int textHeight = lineCount * this.fontHeight;
		this.pageCount = textHeight % pageHeight == 0 ? textHeight / pageHeight : textHeight / pageHeight + 1;
		graphics.setClip(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
	}

	public final void handleTipKey(int keyCode, int action) {
		try {
			switch (action) {
				case Canvas.FIRE: {
					// FIRE turns a page while pages remain (only once tipReady is set). On the
					// last page it returns to state 1, rewinds, and drops the cached bubble
					// background so the next tip builds one at its own size.
					if (this.tipPage < this.pageCount - 1) {
						if (this.tipReady) {
							++this.tipPage;
						}
						this.tipReady = true;
						break;
					}
					this.changeState(1, 4);
					this.tipReady = false;
					this.tipPage = 0;
					this.bubbleBackground = null;
					break;
				}
			}
			return;
		}
		catch (Exception exception) {
			// Any failure while paging is shown in a message dialog instead of being thrown to the
			// caller.
			this.messageDialog = new MessageDialog(null, 3, "messageBug", exception.getMessage());
			this.messageDialog.show();
			return;
		}
	}

	public final void handleDialogKey(int keyCode, int action) {
		// The inline panel pages with FIRE and returns to play after its last page, ignoring other
		// keys.
		if (this.dialogTipFlag == 1) {
			switch (action) {
				case Canvas.FIRE: {
					if (this.tipScroll < this.pageCount - 1) {
						++this.tipScroll;
						return;
					}
					this.changeState(1, 5);
					this.dialogTipFlag = 0;
					this.tipScroll = 0;
					return;
				}
				default: {
					return;
				}
			}
		}
		// For the modal dialog the result is read from its state: 6 closes to play, 5 opens the
		// follow-up screen for cDialogType, and other states leave it open.
		if (this.npcDialog.state != 5 && !(this.dialogTipFlag == 1 && action == Canvas.FIRE)) {
			if (this.npcDialog.state == 6) {
				this.cDialogType = -1;
				this.dialogTipFlag = 0;
				this.changeState(1, 5);
			}
			return;
		}
		if (this.cDialogType == 1) {
			ItemMenuScreen itemMenuScreen = new ItemMenuScreen(null, 1);
			itemMenuScreen.show();
		} else if (this.cDialogType == 2) {
			TreasurePanel treasurePanel = new TreasurePanel(null);
			treasurePanel.show();
		}
		this.cDialogType = -1;
		this.dialogTipFlag = 0;
		this.changeState(1, 5);
	}

	public final void enterTipScreen(int objectId, int imageId, String text) {
		// If looking up the target object throws, the method returns with the state unchanged and
		// no text set. The object found must be an Actor.
		try {
			this.tipReady = true;
			this.tipLayoutPending = true;
			this.tipTarget = (Actor)this.tileMap.findObjectById(objectId);
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return;
		}
		this.dialogText = text;
		this.setState(4);
	}

	public final void enterDialog(int position, String title, String text, int tipFlag) {
		// The state becomes 5 before the modal dialog opens. With tipFlag 1 nothing opens, because
		// paintContent draws the inline panel.
		this.dialogPosition = position;
		this.dialogTitle = title;
		this.dialogText = text;
		this.dialogTipFlag = tipFlag;
		this.setState(5);
		if (this.dialogTipFlag != 1) {
			this.openNpcDialog();
		}
	}

	public final void enterLoading(int mapId, int heroX, int heroY, int heroDir, int changeType) {
		// Records the destination and sets loadMode 2 with loadStarted cleared, so the next
		// loading frame starts startLoadingTargetMap.
		this.loadPercent = 0;
		this.setState(2);
		this.nextMapId = mapId;
		this.nextHeroX = heroX;
		this.nextHeroY = heroY;
		this.nextHeroDir = heroDir;
		this.loadStarted = false;
		this.loadMode = 2;
	}

	public final void startLoadingTargetMap() {
		// The target values are copied into finals so the thread works on a fixed snapshot even if
		// the fields change. currentMapId moves to the new map right after the thread starts.
		final String mapName = "m" + this.nextMapId;
		final int heroX = this.nextHeroX;
		final int heroY = this.nextHeroY;
		final int heroDir = this.nextHeroDir;
		final int targetMapId = this.targetMapId;
		new Thread(new Runnable(){

			public final void run() {
				// Loot still flying to the hero and the overflow loot queue are dropped, so none
				// carries over to the new map.
				if (lootEffects.size() > 0) {
					lootEffects.removeAllElements();
					PetScreen.overflowLoot.removeAllElements();
				}
				player.setX(heroX);
				player.setY(heroY);
				player.setDirection(heroDir);
				player.onBack();
				tileMap.clear();
				// Collecting after clearing the old map frees its memory before the new map data
				// is read.
				System.gc();
				byte[] mapData = ResourceLoader.getInstance().loadBytes(5, mapName);
				try {
					tileMap.loadMap(mapData);
				}
				catch (Exception exception) {
					exception.printStackTrace();
				}
				System.gc();
				// 99 shows nearly full progress while the exit point toward the target map is
				// looked up from the map table; 100 is then posted under the same lock the paint
				// loop uses.
				loadPercent = 99;
				targetExitPoint = findExitPoint(currentMapId, targetMapId);
				synchronized (GameScreen.this) {
					loadPercent = 100;
				}
			}
		}).start();
		this.currentMapId = this.nextMapId;
	}

	public final void startLoadingGame() {
		// Builds the effect sprites, runs the "game" script's initGame, sets up the hero and loads
		// the current map. Failures are only printed, and 100 is still posted, so play begins with
		// whatever loaded.
		new Thread(new Runnable(){

			public final void run() {
				try {
					loadEffects();
					ScriptRunner script = ScriptRunner.loadScript("game", true);
					if (script != null) {
						script.reset();
						script.callFunction("initGame", new Vector());
					}
					player.initGame();
					byte[] mapData = ResourceLoader.getInstance().loadBytes(5, "m" + currentMapId);
					tileMap.loadMap(mapData);
				}
				catch (Exception exception) {
					exception.printStackTrace();
				}
				System.gc();
				loadPercent = 99;
				player.setDirection(1);
				synchronized (GameScreen.this) {
					loadPercent = 100;
				}
			}
		}).start();
		// The status ticker starts on the calling thread while the loader runs.
		this.ticker.start();
	}

	public final void startLoadingMap() {
		// Used after loadGame. The map and its saved objects load only if map data came back
		// non-empty; otherwise 100 is never posted and the loading bar keeps cycling.
		final String mapName = "m" + this.currentMapId;
		new Thread(new Runnable(){

			public final void run() {
				byte[] mapData;
				loadEffects();
				if ((mapData = ResourceLoader.getInstance().loadBytes(5, mapName)) != null && mapData.length > 0) {
					tileMap.clear();
					try {
						tileMap.loadMap(mapData);
						tileMap.loadObjects();
					}
					catch (Exception exception) {
						exception.printStackTrace();
					}
					synchronized (GameScreen.this) {
						loadPercent = 100;
					}
					// Closes the record store that loadGame left open for the object load.
					RecordStoreHelper.close();
				}
			}
		}).start();
		this.ticker.start();
	}

	public final void showCartoon(int cartoonMode, String cartoonName) {
		// Loads the banner image and shows it in state 3; drawTiled scrolls it according to
		// cartoonMode.
		this.bannerImage = ImageLoader.load("ui1023");
		this.setState(3);
		this.cartoonMode = cartoonMode;
	}

	public final void showMessageText(int boxType, String message) {
		// Box type 0 types the text out in vertical columns; box type 1 scrolls it as credits.
		// Clearing messageRowsCols forces a new measurement.
		this.talkBoxType = boxType;
		this.messageText = message;
		this.messagePlaying = true;
		this.visibleChars = 0;
		this.messageRowsCols = null;
	}

	public final void drawMessageOverlay(Graphics graphics) {
		int oldColor = graphics.getColor();
		Font graphicsFont;
		int lineHeight = (graphicsFont = graphics.getFont()).getHeight();
		// One more character is revealed each frame until the whole text shows.
		if (this.visibleChars < this.messageText.length()) {
			this.visibleChars++;
		}
		String shownText = this.messageText.substring(0, this.visibleChars);
		if (this.messageRowsCols == null) {
			// The full text, not the visible part, is measured so the layout stays fixed while
			// characters appear.
			this.messageRowsCols = this.measureText(this.messageText, 0);
		}
		if (this.talkBoxType == 0) {
			//垂直弹窗
			this.drawText(graphics, shownText, 0);
			return;
		}
		if (this.talkBoxType == 1) {
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			graphics.setColor(10048339);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			// The credits move up by scrollSpeed pixels per frame, centred on the widest
			// '|'-separated line, and are clipped between the 40-pixel bands at the top and
			// bottom.
			this.creditsY -= this.scrollSpeed;
			graphics.setColor(255, 255, 255);

			//多行滚动
			Vector lines = GuiUtil.splitString(this.messageText, '|');
			int lineX = 0;
			if (lines != null) {
				this.creditsHeight = lineHeight * lines.size();
				int maxLineWidth = GuiUtil.maxStringWidth(graphics, lines);
				lineX = screenWidth / 2 - maxLineWidth / 2;
			}
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, screenWidth, 40);
			graphics.fillRect(0, screenHeight - 40, screenWidth, 40);
			graphics.setClip(0, 40, screenWidth, screenHeight - 80);
			graphics.setColor(255, 255, 255);

			for (int i = 0; i < lines.size(); ++i) {
				int lineY = this.creditsY + i * lineHeight;
				String line = (String)lines.elementAt(i);
				// Lines touching either band are drawn in a second colour, then the colour is set
				// back to white.
				if (screenHeight - 40 - lineY < lineHeight || lineY < 40) {
					graphics.setColor(14537426);
				}
				graphics.drawString(line, lineX, lineY, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(255, 255, 255);
			}

			// The credits end when the last line is above the top band: with 10 lines of 16
			// pixels, once creditsY drops below -120. The scroll position and speed are reset and
			// event 32 is posted, while the state is left unchanged.
			if (this.creditsY < 40 - this.creditsHeight) {
				this.creditsY = screenHeight - 40;
				this.messagePlaying = false;
				MessageBus.postEvent(32);
				this.scrollSpeed = 3;
			}

			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			graphics.setColor(oldColor);
		}
	}

	/**
	 * Draws the typewriter text one character at a time. Layout 0 places columns from right to
	 * left and starts a new column at each '|'; layout 1 places rows from top to bottom. Glyphs
	 * are charWidth wide with 10-pixel gaps.
	 */
	public final void drawText(Graphics graphics, String text, int layout) {
		if (text == null || text.equals("")) {
			DebugLog.log("\u5b57\u7b26\u4e32\u4e3a\u7a7a:" + text);
			return;
		}
		Font textFont = graphics.getFont();
		int lineHeight = textFont.getHeight();
		// The block is sized from the cached counts, with a 10-pixel gap between columns and
		// between rows, and centred on the screen. In layout 0 the first column starts one
		// character in from the block's right edge.
		int blockWidth = this.messageRowsCols[1] * this.charWidth + 10 * (this.messageRowsCols[1] - 1);
		int blockHeight = this.messageRowsCols[0] * lineHeight + 10 * (this.messageRowsCols[0] - 1);
		if (layout == 0) {
			this.textX = screenWidth / 2 + blockWidth / 2 - this.charWidth;
			this.textY = screenHeight / 2 - blockHeight / 2;
		} else if (layout == 1) {
			this.textX = screenWidth / 2 - blockWidth / 2;
			this.textY = screenHeight / 2 - blockHeight / 2;
		}
		int x = this.textX;
		int y = this.textY;
		StringBuffer stringBuffer = new StringBuffer(text);
		String piece = null;
		if (layout == 0) {
			int count = 0;
			while (stringBuffer.length() > 0) {
				piece = stringBuffer.toString();
				if (piece.indexOf(124) == 0) {
					y = this.textY;
					x = x - 10 - this.charWidth;
					stringBuffer.delete(0, 1);
					continue;
				}
				piece = piece.substring(0, 1);
				if (count % this.messageRowsCols[0] != 0) {
					y += 10 + lineHeight;
				}
				stringBuffer.delete(0, 1);
				graphics.drawString(piece, x, y, Graphics.TOP | Graphics.LEFT);
				++count;
			}
		} else if (layout == 1) {
			int count = 0;
			while (stringBuffer.length() > 0) {
				piece = stringBuffer.toString();
				if (piece.indexOf(124) == 0) {
					y += 10 + lineHeight;
					x = this.textX;
					stringBuffer.delete(0, 1);
					continue;
				}
				piece = piece.substring(0, 1);
				if (count % this.messageRowsCols[1] != 0) {
					x += 10 + this.charWidth;
				}
				stringBuffer.delete(0, 1);
				graphics.drawString(piece, x, y, Graphics.TOP | Graphics.LEFT);
				++count;
			}
		}
	}

	public final void drawTiled(Graphics graphics, Image image, int x, int y, int cartoonMode) {
		if (image == null) {
			return;
		}
		int imageWidth = image.getWidth();
		// Only mode 0 draws. The first frame starts the right copy at screenWidth - imageWidth and
		// fills leftward: with a 240-pixel screen and a 100-pixel image, copies at 140, 40, -60
		// and -160. Each frame then moves 8 pixels right, wrapping to screenWidth after passing
		// twice the width.
		if (cartoonMode == 0) {
			int count = this.tileOffset % imageWidth == 0 ? this.tileOffset / imageWidth : this.tileOffset / imageWidth + 1;
			if (!this.tileStarted) {
				count = screenWidth % imageWidth == 0 ? screenWidth / imageWidth : screenWidth / imageWidth + 1;
				this.tileOffset = screenWidth - imageWidth;
			}
			int i = 0;
			while (i < count) {
				graphics.drawImage(image, this.tileOffset - (i + 1) * imageWidth, y, Graphics.TOP | Graphics.LEFT);
				++i;
			}
			graphics.drawImage(image, this.tileOffset, y, Graphics.TOP | Graphics.LEFT);
			this.tileOffset += 8;
			if (this.tileOffset > 2 * screenWidth) {
				this.tileOffset = screenWidth;
			}
		}
		this.tileStarted = true;
	}

	/**
	 * Counts characters between '|' separators (char 124). Layout 0 gives [characters in the last
	 * column, number of columns], so "ab|cde" gives [3, 2]; layout 1 gives [rows, characters in
	 * the last row], so the same text gives [2, 3].
	 */
	public final int[] measureText(String text, int layout) {
		StringBuffer rest = new StringBuffer(text);
		int[] rowsCols = new int[2];
		int rows = 0;
		int cols = 0;
		if (layout == 0) {
			rows = 0;
			cols = 1;
			while (rest.length() > 0) {
				if (rest.toString().indexOf(124) == 0) {
					rest.delete(0, 1);
					++cols;
					rows = 0;
					continue;
				}
				++rows;
				rest.delete(0, 1);
			}
		} else if (layout == 1) {
			rows = 1;
			cols = 0;
			while (rest.length() > 0) {
				if (rest.toString().indexOf(124) == 0) {
					++rows;
					cols = 0;
					rest.delete(0, 1);
					continue;
				}
				++cols;
				rest.delete(0, 1);
			}
		}
		rowsCols[0] = rows;
		rowsCols[1] = cols;
		return rowsCols;
	}

	public final void showEffect(int effectId) {
		// Ids 1 and 2 do nothing and -1 is logged. Fades 3 and 4 set the static
		// ScreenEffect.fadingOut flag that all fades share.
		if (effectId == -1) {
			DebugLog.log("ShowEffect error");
			return;
		}
		if (effectId == 1) {
			return;
		}
		if (effectId == 8) {
			this.addScreenEffect(new ScreenEffect(8));
			return;
		}
		if (effectId == 3) {
			ScreenEffect screenEffect = new ScreenEffect(3);
			ScreenEffect.fadingOut = false;
			this.addScreenEffect(screenEffect);
			return;
		}
		if (effectId == 4) {
			ScreenEffect screenEffect = new ScreenEffect(4);
			ScreenEffect.fadingOut = true;
			this.addScreenEffect(screenEffect);
			return;
		}
		if (effectId == 2) {
			return;
		}
		if (effectId == 5) {
			this.addScreenEffect(new ScreenEffect(5));
			return;
		}
		if (effectId == 6) {
			this.addScreenEffect(new ScreenEffect(6));
		}
	}

	public final void drawScreenEffect(Graphics graphics, ScreenEffect screenEffect) {
		// Kinds 1 and 2 are never drawn, only removed if already finished. Kind 3 finishes on the
		// first draw after which fadingOut reads true, kind 4 on one after which it reads false.
		// Kind 6 paints itself and is not marked finished here.
		if (screenEffect.kind != 1 && screenEffect.kind != 2) {
			if (screenEffect.kind == 8) {
				if (!screenEffect.finished && ScreenEffect.drawFlash(graphics)) {
					screenEffect.finished = true;
				}
			} else if (screenEffect.kind == 3) {
				if (!screenEffect.finished) {
					ScreenEffect.drawFade(graphics, 1);
					if (ScreenEffect.fadingOut) {
						screenEffect.finished = true;
					}
				}
			} else if (screenEffect.kind == 4) {
				if (!screenEffect.finished) {
					ScreenEffect.drawFade(graphics, 2);
					if (!ScreenEffect.fadingOut) {
						screenEffect.finished = true;
					}
				}
			} else if (screenEffect.kind == 5) {
				if (!screenEffect.finished && ScreenEffect.advanceShake()) {
					screenEffect.finished = true;
				}
			} else if (screenEffect.kind == 6) {
				screenEffect.paint(graphics);
			}
		}
		// Finishing posts a type-4 event with the kind as "idx" and removes the effect.
		// paintContent's loops therefore only step their index forward while the effect is still
		// in the list.
		if (screenEffect.finished) {
			ParamMap paramMap = new ParamMap();
			paramMap.type = 4;
			paramMap.setParam("idx", screenEffect.kind + "");
			MessageBus.post(paramMap);
			this.removeScreenEffect(screenEffect);
		}
	}

	public final void addScreenEffect(ScreenEffect screenEffect) {
		// The effect list is created on first use; until then paintContent's loops skip it.
		if (this.screenEffectList == null) {
			this.screenEffectList = new Vector();
		}
		this.screenEffectList.addElement(screenEffect);
	}

	public final void removeScreenEffect(ScreenEffect screenEffect) {
		this.screenEffectList.removeElement(screenEffect);
	}

	// Places a single map object (an NPC or a monster with random drops) at the given position.
	public static final void distributeMonsters(Vector args) {
		// Script arguments by position: id, kind, monster id, group name, x, y. Kind 2 builds a
		// stage widget from the monster row; kinds 4 and 5 build a monster with a rolled level and
		// drops; any other kind is silently ignored.
		String idText = GuiUtil.getStringAt(args, 0);
		String kindText = GuiUtil.getStringAt(args, 1);
		String monsterId = GuiUtil.getStringAt(args, 2);
		String groupName = GuiUtil.getStringAt(args, 3);
		int objX = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 4), -1);
		int objY = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 5), -1);
		int id = GuiUtil.parseIntOr(idText, -1);
		int kind = GuiUtil.parseIntOr(kindText, -1);
		if (kind == -1) {
			DebugLog.log("monsterDistribute error");
			return;
		}
		if (objX <= 0 || objY <= 0) {
			DebugLog.log("monsterDistribute  error objX=" + objX + " objY=" + objY);
			return;
		}
		if (kind == 2) {
			String[][] filter = new String[][]{{"mid", "", "=", monsterId, "", ""}};
			Vector npcRows = GuiUtil.loadFilterData(Config.monsterTable, filter, 1);
			UiWidget stage = UiWidget.createByType(2);
			// loadFilterData rows: element 0 is the column-name header and the data rows follow,
			// so elementAt(1) is the first match.
			String[] keys = (String[])npcRows.elementAt(0);
			String[] values = (String[])npcRows.elementAt(1);
			int i = 0;
			while (values != null && i < values.length) {
				stage.setAttribute(keys[i], values[i]);
				++i;
			}
			stage.setX(objX);
			stage.setY(objY);
			stage.id = (short)id;
			stage.groupName = groupName;
			stage.kind = (byte)kind;
			stage.init();
			instance.tileMap.addObject(3, stage);
			return;
		}
		if (kind == 5 || kind == 4) {
			String[][] filter = new String[][]{{"mid", "1", "=", monsterId, "", ""}};
			Vector monsterRows = GuiUtil.loadFilterData(Config.monsterTable, filter, 1);
			// Levels span up to four below and the same distance above the hero's level, with a
			// floor of 1 and a cap of 70: level 10 gives 6 to 14, level 2 gives 1 to 3.
			int minLevel = player.level - 4;
			if (minLevel < 1) {
				minLevel = 1;
			}
			int maxLevel = player.level + (player.level - minLevel);
			if (maxLevel > 70) {
				maxLevel = 70;
			}
			filter = new String[][]{{"lv", "", ">=", minLevel + "", "", ""}, {"lv", "", "<=", maxLevel + "", "", ""}};
			Vector levelRows = GuiUtil.loadFilterData(Config.monsterLevelTable, filter, -1);
			filter = new String[][]{{"type", "", "=", "5", "", ""}, {"takeWay", "", "&", "4", "", ""}};
			Vector consumableRows = GuiUtil.loadFilterData(Config.itemTable, filter, -1);
			// Equipment candidates are the rows whose monster level range covers the minimum
			// level, with the rows covering the maximum level appended after them.
			filter = new String[][]{{"monsterMin", "", "<=", minLevel + "", "", ""}, {"monsterMax", "", ">=", minLevel + "", "", ""}};
			Vector equipRows = GuiUtil.loadFilterData(Config.equipTable, filter, -1);
			filter = new String[][]{{"monsterMin", "", "<=", maxLevel + "", "", ""}, {"monsterMax", "", ">=", maxLevel + "", "", ""}};
			Vector upperEquipRows = GuiUtil.loadFilterData(Config.equipTable, filter, -1);
			for (int i = 0; i < upperEquipRows.size(); i++) {
				equipRows.addElement(upperEquipRows.elementAt(i));
			}
			filter = new String[][]{{"id", "", ">=", "0", "", ""}};
			Vector affixData = GuiUtil.loadFilterData(Config.affixTable, filter, -1);
			Stage monster = (Stage)Stage.createByType(5);
			int dropType = 2;
			int colorType = 0;
			int coinMax = 1;
			int coinMin = 10;
			// After the level is rolled, the first level-table row whose first column equals it
			// supplies colour type and coin bounds, and its other columns become monster
			// attributes.
			int level = GuiUtil.randomRange(minLevel, maxLevel);
			String[] levelKeys = (String[])levelRows.elementAt(0);
			int row = 1;
			while (row < levelRows.size()) {
				String[] levelValues;
				if (levelRows.elementAt(row) == null || !(levelValues = (String[])levelRows.elementAt(row))[0].equals(level + "")) {
					row++;
					continue;
				}
				for (int i = 0; i < levelValues.length; i++) {
					if (levelKeys[i].equals("colorType")) {
						colorType = GuiUtil.parseIntOr(levelValues[i], 0);
					} else if (levelKeys[i].equals("coinMin")) {
						coinMin = GuiUtil.parseIntOr(levelValues[i], 0);
					} else if (levelKeys[i].equals("coinMax")) {
						coinMax = GuiUtil.parseIntOr(levelValues[i], 0);
					} else {
						monster.setAttribute(levelKeys[i], levelValues[i]);
					}
				}
				break;
			}
			// The monster row sets the drop type and the attributes. Only the hue column matching
			// colorType is stored as "hue"; the other hue columns are kept under their own names.
			String[] monsterKeys = (String[])monsterRows.elementAt(0);
			String[] monsterValues = (String[])monsterRows.elementAt(1);
			for (int i = 0; i < monsterValues.length; i++) {
				if (monsterKeys[i].equals("dropType")) {
					dropType = GuiUtil.parseIntOr(monsterValues[i], 2);
				} else if (monsterKeys[i].equals("hue1") && colorType == 1) {
					monster.setAttribute("hue", monsterValues[i]);
				} else if (monsterKeys[i].equals("hue2") && colorType == 2) {
					monster.setAttribute("hue", monsterValues[i]);
				} else if (monsterKeys[i].equals("hue3") && colorType == 3) {
					monster.setAttribute("hue", monsterValues[i]);
				} else if (monsterKeys[i].equals("hue4") && colorType == 4) {
					monster.setAttribute("hue", monsterValues[i]);
				} else {
					monster.setAttribute(monsterKeys[i], monsterValues[i]);
				}
			}
			monster.setX(objX);
			monster.setY(objY);
			monster.id = (short)id;
			monster.groupName = groupName;
			monster.kind = (byte)kind;
			// Only drop type 2 rolls loot: coins, a book, a consumable and an equipment piece each
			// get an independent randomChance roll with 50, 3, 30 and 20.
			if (dropType == 2) {
				if (GuiUtil.randomChance(50)) {
					monster.coins = GuiUtil.randomRange(coinMin, coinMax);
				}
				if (GuiUtil.randomChance(3)) {
					String[][] bookFilter = {{"type", "", "=", "6", "", ""}, {"takeWay", "", "&", "4", "", ""}};
					Vector bookRows;
					if ((bookRows = GuiUtil.loadFilterData(Config.itemTable, bookFilter, -1)).size() > 1) {
						// Picks start at 1 so the header row is never chosen.
						int pick = GuiUtil.randomRange(1, bookRows.size() - 1);
						String[] keys = (String[])bookRows.elementAt(0);
						String[] values = (String[])bookRows.elementAt(pick);
						monster.dropBook = new EquipItem();
						for (int i = 0; i < values.length; i++) {
							monster.dropBook.setAttribute(keys[i], values[i]);
						}
					}
				}
				if (GuiUtil.randomChance(30)) {
					String[] keys = (String[])consumableRows.elementAt(0);
					String[] values = (String[])consumableRows.elementAt(GuiUtil.randomRange(1, consumableRows.size() - 1));
					monster.dropConsumable = new EquipItem();
					for (int i = 0; i < values.length; i++) {
						monster.dropConsumable.setAttribute(keys[i], values[i]);
					}
				}
				if (GuiUtil.randomChance(20)) {
					String[] keys = (String[])equipRows.elementAt(0);
					String[] values = (String[])equipRows.elementAt(GuiUtil.randomRange(1, equipRows.size() - 1));
					int attrMin = 0;
					int attrMax = 0;
					monster.dropEquip = new EquipBonus();
					for (int i = 0; i < values.length; i++) {
						if (keys[i].equals("attrMin")) {
							attrMin = GuiUtil.parseIntOr(values[i], 0);
						} else if (keys[i].equals("attrMax")) {
							attrMax = GuiUtil.parseIntOr(values[i], 0);
						} else {
							monster.dropEquip.setAttribute(keys[i], values[i]);
						}
					}
					// Set pieces (suitId above 0) take fixed values from the unique table. Others
					// roll attr in [attrMin, attrMax] and a quality from 1 to 100: up to 2 gives
					// quality 4, +100% and 2 to 4 affixes; 3 to 7 gives 3, +60% and 1 to 3; 8 to
					// 25 gives 2, +40% and 0 to 2; 26 to 50 gives 1, +20% and 0 to 1; above that,
					// no bonus. For example, attr 37 at quality 3 becomes 37 + 22 = 59.
					if (monster.dropEquip.suitId > 0) {
						String[][] uniqueFilter = {{"id", "", "=", monster.dropEquip.itemId + "", "", ""}};
						Vector uniqueRows;
						if ((uniqueRows = GuiUtil.loadFilterData(Config.uniqueEquipTable, uniqueFilter, 1)) != null && uniqueRows.size() > 1) {
							String[] uniqueKeys = (String[])uniqueRows.elementAt(0);
							String[] uniqueValues = (String[])uniqueRows.elementAt(1);
							for (int i = 0; i < uniqueValues.length; i++) {
								monster.dropEquip.setAttribute(uniqueKeys[i], uniqueValues[i]);
							}
						}
					} else {
						int attr = GuiUtil.randomRange(attrMin, attrMax);
						int roll;
						int quality;
						int affixCount;
						int finalAttr;
						if ((roll = GuiUtil.randomRange(1, 100)) <= 2) {
							quality = 4;
							affixCount = GuiUtil.randomRange(2, 4);
							finalAttr = attr * 100 / 100 + attr;
						} else if (roll <= 7) {
							quality = 3;
							affixCount = GuiUtil.randomRange(1, 3);
							finalAttr = attr * 60 / 100 + attr;
						} else if (roll <= 25) {
							quality = 2;
							affixCount = GuiUtil.randomRange(0, 2);
							finalAttr = attr * 40 / 100 + attr;
						} else if (roll <= 50) {
							quality = 1;
							affixCount = GuiUtil.randomRange(0, 1);
							finalAttr = attr * 20 / 100 + attr;
						} else {
							quality = 0;
							affixCount = GuiUtil.randomRange(0, 0);
							finalAttr = attr * 0 / 100 + attr;
						}
						monster.dropEquip.setAttribute("attr", finalAttr + "");
						monster.dropEquip.quality = quality;
						if (affixCount > 0) {
							// Affixes come from rows whose group mask matches the item's group.
							// Each pick is removed from the candidates so none repeats, and an
							// affix with randomFlag 1 rolls its value between randMin and randMax.
							String[][] affixFilter = {{"groupID", "", "&", monster.dropEquip.groupId + "", "", ""}};
							String[] affixKeys = (String[])affixData.elementAt(0);
							Vector affixRows = GuiUtil.filterItems(affixKeys, affixFilter, affixData);
							for (int j = 0; j < affixCount; j++) {
								int index = GuiUtil.randomRange(0, affixRows.size() - 1);
								String[] affix = (String[])affixRows.elementAt(index);
								affixRows.removeElementAt(index);
								String name = "";
								String value = "";
								boolean randomFlag = false;
								int randMin = 0;
								int randMax = 0;
								for (int i = 0; i < affix.length; i++) {
									if (affixKeys[i].equals("name")) {
										name = affix[i];
									} else if (affixKeys[i].equals("value")) {
										value = affix[i];
									} else if (affixKeys[i].equals("randomFlag")) {
										randomFlag = affix[i].equals("1");
									} else if (affixKeys[i].equals("randMin")) {
										randMin = GuiUtil.parseIntOr(affix[i], 0);
									} else if (affixKeys[i].equals("randMax")) {
										randMax = GuiUtil.parseIntOr(affix[i], 0);
									}
								}
								if (randomFlag) {
									value = GuiUtil.randomRange(randMin, randMax) + "";
								}
								monster.dropEquip.setAttribute(name, value);
							}
						}
					}
				}
			}
			// The temporary tables are emptied and collected before the monster is initialised and
			// added to map layer 3.
			if (monsterRows != null) {
				monsterRows.removeAllElements();
			}
			if (levelRows != null) {
				levelRows.removeAllElements();
			}
			if (consumableRows != null) {
				consumableRows.removeAllElements();
			}
			if (equipRows != null) {
				equipRows.removeAllElements();
			}
			System.gc();
			monster.init();
			instance.tileMap.addObject(3, monster);
		}
	}

	// Spawns a group of monsters at free random positions inside the given rectangle.
	public static final void distributeMonsterGroup(Vector args) {
		// Script arguments by position: monster id, count, and the area x, y, width, height. The
		// monster, level, item, equipment and affix tables are loaded once and shared by every
		// monster in the group.
		String monsterId = GuiUtil.getStringAt(args, 0);
		int count = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 1), -1);
		int areaX = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 2), -1);
		int areaY = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 3), -1);
		int areaWidth = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 4), -1);
		int areaHeight = GuiUtil.parseIntOr(GuiUtil.getStringAt(args, 5), -1);
		String[][] filter = new String[][]{{"mid", "1", "=", monsterId, "", ""}};
		Vector monsterRows = GuiUtil.loadFilterData(Config.monsterTable, filter, 1);
		int minLevel = player.level - 4;
		if (minLevel < 1) {
			minLevel = 1;
		}
		int maxLevel = player.level + (player.level - minLevel);
		if (maxLevel > 70) {
			maxLevel = 70;
		}
		filter = new String[][]{{"lv", "", ">=", minLevel + "", "", ""}, {"lv", "", "<=", maxLevel + "", "", ""}};
		Vector levelRows = GuiUtil.loadFilterData(Config.monsterLevelTable, filter, -1);
		Vector occupants = null;
		Vector spawned = new Vector();
		filter = new String[][]{{"type", "", "=", "5", "", ""}, {"takeWay", "", "&", "4", "", ""}};
		Vector consumableRows = GuiUtil.loadFilterData(Config.itemTable, filter, -1);
		filter = new String[][]{{"monsterMin", "", "<=", minLevel + "", "", ""}, {"monsterMax", "", ">=", minLevel + "", "", ""}};
		Vector equipRows = GuiUtil.loadFilterData(Config.equipTable, filter, -1);
		filter = new String[][]{{"monsterMin", "", "<=", maxLevel + "", "", ""}, {"monsterMax", "", ">=", maxLevel + "", "", ""}};
		Vector upperEquipRows = GuiUtil.loadFilterData(Config.equipTable, filter, -1);
		for (int i = 0; i < upperEquipRows.size(); i++) {
			equipRows.addElement(upperEquipRows.elementAt(i));
		}
		filter = new String[][]{{"id", "", ">=", "0", "", ""}};
		Vector affixData = GuiUtil.loadFilterData(Config.affixTable, filter, -1);
		for (int monsterIndex = 0; monsterIndex < count; monsterIndex++) {
			Stage monster = (Stage)Stage.createByType(5);
			int dropType = 2;
			int colorType = 0;
			int coinMax = 1;
			int coinMin = 10;
			int level = GuiUtil.randomRange(minLevel, maxLevel);
			String[] levelKeys = (String[])levelRows.elementAt(0);
			int row = 1;
			while (row < levelRows.size()) {
				String[] levelValues;
				if (levelRows.elementAt(row) == null || !(levelValues = (String[])levelRows.elementAt(row))[0].equals(level + "")) {
					row++;
					continue;
				}
				for (int i = 0; i < levelValues.length; i++) {
					if (levelKeys[i].equals("colorType")) {
						colorType = GuiUtil.parseIntOr(levelValues[i], 0);
					} else if (levelKeys[i].equals("coinMin")) {
						coinMin = GuiUtil.parseIntOr(levelValues[i], 0);
					} else if (levelKeys[i].equals("coinMax")) {
						coinMax = GuiUtil.parseIntOr(levelValues[i], 0);
					} else {
						monster.setAttribute(levelKeys[i], levelValues[i]);
					}
				}
				break;
			}
			String[] monsterKeys = (String[])monsterRows.elementAt(0);
			String[] monsterValues = (String[])monsterRows.elementAt(1);
			for (int i = 0; i < monsterValues.length; i++) {
				if (monsterKeys[i].equals("dropType")) {
					dropType = GuiUtil.parseIntOr(monsterValues[i], 2);
				} else if (monsterKeys[i].equals("hue1") && colorType == 1) {
					monster.setAttribute("hue", monsterValues[i]);
				} else if (monsterKeys[i].equals("hue2") && colorType == 2) {
					monster.setAttribute("hue", monsterValues[i]);
				} else if (monsterKeys[i].equals("hue3") && colorType == 3) {
					monster.setAttribute("hue", monsterValues[i]);
				} else if (monsterKeys[i].equals("hue4") && colorType == 4) {
					monster.setAttribute("hue", monsterValues[i]);
				} else {
					monster.setAttribute(monsterKeys[i], monsterValues[i]);
				}
			}
			// Placement uses the monster's absolute padding box. The map objects in the area,
			// widened by one box size on each side, are fetched once using the first monster's box
			// size.
			Rect box = monster.getAbsolutePadding();
			if (occupants == null) {
				occupants = instance.tileMap.findAreaObjects(areaX - box.width, areaY - box.height, areaWidth + box.width * 2, areaHeight + box.height * 2);
			}
			int attempt;
			// Up to ten random top-left positions inside the area are tried. A box that overlaps
			// no known object and not the hero is accepted, and the monster is centred in it (a
			// 20-by-30 box at (100, 200) gives (110, 215)). The monster is then added to the
			// occupants so later monsters avoid it.
			for (attempt = 0; attempt < 10; attempt++) {
				box.x = (short)GuiUtil.randomRange(areaX, areaX + areaWidth);
				box.y = (short)GuiUtil.randomRange(areaY, areaY + areaHeight);
				boolean blocked = false;
				for (int k = 0; k < occupants.size(); k++) {
					if (GuiUtil.boxesOverlap(box, ((Actor)occupants.elementAt(k)).getAbsolutePadding())) {
						blocked = true;
						break;
					}
				}
				if (!blocked && !GuiUtil.boxesOverlap(box, player.getAbsolutePadding())) {
					monster.setX(box.x + box.width / 2);
					monster.setY(box.y + box.height / 2);
					occupants.addElement(monster);
					break;
				}
			}
			// A monster that found no free spot in ten tries is dropped without rolling loot.
			if (attempt < 10) {
				if (dropType == 2) {
					if (GuiUtil.randomChance(50)) {
						monster.coins = GuiUtil.randomRange(coinMin, coinMax);
					}
					if (GuiUtil.randomChance(3)) {
						String[][] bookFilter = {{"type", "", "=", "6", "", ""}, {"takeWay", "", "&", "4", "", ""}};
						Vector bookRows;
						if ((bookRows = GuiUtil.loadFilterData(Config.itemTable, bookFilter, -1)).size() > 1) {
							int pick = GuiUtil.randomRange(1, bookRows.size() - 1);
							String[] keys = (String[])bookRows.elementAt(0);
							String[] values = (String[])bookRows.elementAt(pick);
							monster.dropBook = new EquipItem();
							for (int i = 0; i < values.length; i++) {
								monster.dropBook.setAttribute(keys[i], values[i]);
							}
						}
					}
					if (GuiUtil.randomChance(30)) {
						String[] keys = (String[])consumableRows.elementAt(0);
						String[] values = (String[])consumableRows.elementAt(GuiUtil.randomRange(1, consumableRows.size() - 1));
						monster.dropConsumable = new EquipItem();
						for (int i = 0; i < values.length; i++) {
							monster.dropConsumable.setAttribute(keys[i], values[i]);
						}
					}
					if (GuiUtil.randomChance(20)) {
						String[] keys = (String[])equipRows.elementAt(0);
						String[] values = (String[])equipRows.elementAt(GuiUtil.randomRange(1, equipRows.size() - 1));
						int attrMin = 0;
						int attrMax = 0;
						monster.dropEquip = new EquipBonus();
						for (int i = 0; i < values.length; i++) {
							if (keys[i].equals("attrMin")) {
								attrMin = GuiUtil.parseIntOr(values[i], 0);
							} else if (keys[i].equals("attrMax")) {
								attrMax = GuiUtil.parseIntOr(values[i], 0);
							} else {
								monster.dropEquip.setAttribute(keys[i], values[i]);
							}
						}
						if (monster.dropEquip.suitId > 0) {
							String[][] uniqueFilter = {{"id", "", "=", monster.dropEquip.itemId + "", "", ""}};
							Vector uniqueRows;
							if ((uniqueRows = GuiUtil.loadFilterData(Config.uniqueEquipTable, uniqueFilter, 1)) != null && uniqueRows.size() > 1) {
								String[] uniqueKeys = (String[])uniqueRows.elementAt(0);
								String[] uniqueValues = (String[])uniqueRows.elementAt(1);
								for (int i = 0; i < uniqueValues.length; i++) {
									monster.dropEquip.setAttribute(uniqueKeys[i], uniqueValues[i]);
								}
							}
						} else {
							int attr = GuiUtil.randomRange(attrMin, attrMax);
							int roll;
							int quality;
							int affixCount;
							int finalAttr;
							if ((roll = GuiUtil.randomRange(1, 100)) <= 2) {
								quality = 4;
								affixCount = GuiUtil.randomRange(2, 4);
								finalAttr = attr * 100 / 100 + attr;
							} else if (roll <= 7) {
								quality = 3;
								affixCount = GuiUtil.randomRange(1, 3);
								finalAttr = attr * 60 / 100 + attr;
							} else if (roll <= 25) {
								quality = 2;
								affixCount = GuiUtil.randomRange(0, 2);
								finalAttr = attr * 40 / 100 + attr;
							} else if (roll <= 50) {
								quality = 1;
								affixCount = GuiUtil.randomRange(0, 1);
								finalAttr = attr * 20 / 100 + attr;
							} else {
								quality = 0;
								affixCount = GuiUtil.randomRange(0, 0);
								finalAttr = attr * 0 / 100 + attr;
							}
							monster.dropEquip.setAttribute("attr", finalAttr + "");
							monster.dropEquip.quality = quality;
							if (affixCount > 0) {
								String[][] affixFilter = {{"groupID", "", "&", monster.dropEquip.groupId + "", "", ""}};
								String[] affixKeys = (String[])affixData.elementAt(0);
								Vector affixRows = GuiUtil.filterItems(affixKeys, affixFilter, affixData);
								for (int j = 0; j < affixCount; j++) {
									int index = GuiUtil.randomRange(0, affixRows.size() - 1);
									String[] affix = (String[])affixRows.elementAt(index);
									affixRows.removeElementAt(index);
									String name = "";
									String value = "";
									boolean randomFlag = false;
									int randMin = 0;
									int randMax = 0;
									for (int i = 0; i < affix.length; i++) {
										if (affixKeys[i].equals("name")) {
											name = affix[i];
										} else if (affixKeys[i].equals("value")) {
											value = affix[i];
										} else if (affixKeys[i].equals("randomFlag")) {
											randomFlag = affix[i].equals("1");
										} else if (affixKeys[i].equals("randMin")) {
											randMin = GuiUtil.parseIntOr(affix[i], 0);
										} else if (affixKeys[i].equals("randMax")) {
											randMax = GuiUtil.parseIntOr(affix[i], 0);
										}
									}
									if (randomFlag) {
										value = GuiUtil.randomRange(randMin, randMax) + "";
									}
									monster.dropEquip.setAttribute(name, value);
								}
							}
						}
					}
				}
				spawned.addElement(monster);
			}
		}
		if (monsterRows != null) {
			monsterRows.removeAllElements();
		}
		if (levelRows != null) {
			levelRows.removeAllElements();
		}
		if (occupants != null) {
			occupants.removeAllElements();
		}
		if (consumableRows != null) {
			consumableRows.removeAllElements();
		}
		if (equipRows != null) {
			equipRows.removeAllElements();
		}
		// All placed monsters are initialised and added to layer 3 only after the whole group is
		// built.
		int i = 0;
		while (i < spawned.size()) {
			Stage stage = (Stage)spawned.elementAt(i);
			stage.init();
			instance.tileMap.addObject(3, stage);
			++i;
		}
		spawned.removeAllElements();
	}

	public final void onAction(Label label, int keyCode, int action) {
		// Empty or missing labels are ignored.
		if (label == null) {
			return;
		}
		String text = label.text;
		if (text == null || text.equals("")) {
			return;
		}
		// Any keypad digit, star or pound key picks the focused entry at once; otherwise FIRE,
		// keypad 5 or action 99 picks it.
		switch (keyCode) {
			case Canvas.KEY_POUND: 
			case Canvas.KEY_STAR: 
			case Canvas.KEY_NUM0: 
			case Canvas.KEY_NUM1: 
			case Canvas.KEY_NUM2: 
			case Canvas.KEY_NUM3: 
			case Canvas.KEY_NUM4: 
			case Canvas.KEY_NUM5: 
			case Canvas.KEY_NUM6: 
			case Canvas.KEY_NUM7: 
			case Canvas.KEY_NUM8: 
			case Canvas.KEY_NUM9: {
				this.handleMenuItem(label);
				return;
			}
		}
		if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || action == 99) {
			this.handleMenuItem(label);
		}
	}

	public final void handleMenuItem(Label label) {
		// Dispatches on the full label text set in openMainMenu. The entries starting with 5, 7, 0
		// and # do nothing during the tutorial (state 7).
		String text = label.text;
		if (text.equals("1\u4eba\u7269")) {
			TreasurePanel treasurePanel = new TreasurePanel(this.menu);
			treasurePanel.show();
		} else if (text.equals("2\u80cc\u5305")) {
			ItemMenuScreen itemMenuScreen = new ItemMenuScreen(this.menu, 1);
			itemMenuScreen.show();
		} else if (text.equals("3\u88c5\u5907")) {
			ItemMenuScreen itemMenuScreen = new ItemMenuScreen(this.menu, 3);
			itemMenuScreen.show();
		} else if (text.equals("4\u6280\u80fd")) {
			SkillBindScreen skillBindScreen = new SkillBindScreen(this.menu);
			skillBindScreen.show();
		} else if (text.equals("5\u5e2e\u52a9")) {
			if (this.state == 7) {
				return;
			}
			MessageDialog helpDialog = new MessageDialog(this.menu, 2, "\u6e38\u620f\u5e2e\u52a9", "ds:<\u6e38\u620f\u73a9\u6cd5>|ds:br\u6839\u636e\u4e3b\u7ebf\u5267\u60c5\u7684\u53d1\u5c55\u8fdb\u884c\u6e38\u620f,\u75af\u72c2\u7684\u8fdb\u884c\u88c5\u5907\u7684\u6536\u96c6,\u88c5\u5907\u591a\u8fbe400\u79cd\u4ee5\u4e0a,\u6839\u636e\u7ea7\u522b\u9009\u62e9\u76f8\u5e94\u7684\u88c5\u5907\u53ca\u65f6\u5b66\u4e60\u8d85\u5f3a\u7684\u6cd5\u672f\u6280\u80fd.\u5b8c\u6210\u6bcf\u4e00\u4e2a\u4efb\u52a1,\u6253\u904d\u6bcf\u4e00\u5f20\u5730\u56fe,\u5f97\u5230\u6700\u8d85\u5f3a\u7684\u6a59\u8272\u5957\u88c5.|ds:br<\u64cd\u4f5c\u65b9\u6cd5>|ds:br\u952e\u76d82/4/8/6\u4e3a\u65b9\u5411\u952e,1/3/7/9\u4e3a\u6280\u80fd\u5feb\u6377\u952e,\u8fde\u6309\u4e24\u6b21\u65b9\u5411\u952e\u4e3a\u8dd1\u52a8|ds:br<\u8865\u8840\u7cfb\u7edf>|ds:br\u6e38\u620f\u91c7\u7528\u81ea\u52a8\u8865\u8840,\u836f\u54c1\u53ef\u901a\u8fc7\u6253\u602a\u6389\u843d\u6216\u5546\u5e97\u4e70\u5230\uff0c\u653e\u5165\u80cc\u5305\u7cfb\u7edf\u4f1a\u81ea\u52a8\u5e2e\u60a8\u8865\u8840|ds:br<\u6cd5\u5b9d\u7cfb\u7edf>|ds:br\u6e38\u620f\u4e2d\u8bbe\u8ba1\u4e86\u56db\u5927\u6cd5\u5b9d,\u4f53\u73b0\u5728\u89d2\u8272\u4fe1\u606f\u4e2d,\u5f00\u542f\u6cd5\u5b9d\u53ef\u83b7\u5f97\u76f8\u5e94\u8d85\u5f3a\u80fd\u529b|ds:br<\u6280\u80fd\u4f7f\u7528>|ds:br\u6280\u80fd\u901a\u8fc7\u6253\u602a\u6389\u843d\u7684\u6280\u80fd\u4e66\u6216\u8005\u5546\u57ce\u8d2d\u4e70\u7684\u6280\u80fd\u4e66,\u4f7f\u7528\u540e\u4fbf\u53ef\u5b66\u4f1a\u8be5\u6280\u80fd\uff0c\u540c\u65f6\u53ef\u5728\u6280\u80fd\u83dc\u5355\u4e2d\u968f\u610f\u8bbe\u5b9a\u5feb\u6377\u952e|ds:br<\u5730\u56fe\u4f20\u9001>|ds:br\u73a9\u5bb6\u53ef\u70b9\u51fb0\u952e\u6253\u5f00\u4e16\u754c\u5730\u56fe,\u9009\u62e9\u76f8\u5e94\u7684\u5730\u56fe\u70b9\u5e76\u8d2d\u4e70\u540e\u53ef\u8fdb\u884c\u5730\u56fe\u4f20\u9001|");
			helpDialog.show();
		} else if (text.equals("6\u4efb\u52a1")) {
			Screen screen = new ItemMenuScreen(this.menu, 2);
			screen.setPosition(-1, 1);
			screen.show();
		} else if (text.equals("7\u53d8\u8eab")) {
			if (this.state == 7) {
				return;
			}
			// A system message is appended only when promptEnable returns true; the menu closes
			// either way.
			if (player.promptEnable()) {
				this.systemMessage.append("\u53d8\u8eab\u6210\u529f!");
			}
			GuiUtil.closeScreen(this.menu);
		} else if (text.equals("8\u8bbe\u7f6e")) {
			MenuScreen settingsScreen = new MenuScreen(this.menu, 2);
			settingsScreen.show();
		} else if (text.equals("9\u4fdd\u5b58")) {
			// Saves immediately and reports it through the system message line before closing the
			// menu.
			this.saveGame();
			this.systemMessage.append("\u5b58\u6863\u6210\u529f!");
			GuiUtil.closeScreen(this.menu);
		} else if (text.equals("*\u79bb\u5f00")) {
			// The exit dialog is only created here; paintContent polls its state and performs the
			// save and return.
			this.exitDialog = new MessageDialog(null, 3, "\u8fd4\u56de\u4e3b\u83dc\u5355", "ds:\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355?|");
			this.exitDialog.setPosition(0, 1);
			this.exitDialog.show();
		} else if (text.equals("0\u5730\u56fe")) {
			if (this.state == 7) {
				return;
			}
			TeleportScreen mapScreen = new TeleportScreen(this.menu);
			mapScreen.show();
		} else if (text.equals("#\u5546\u5e97")) {
			if (this.state == 7) {
				return;
			}
			ShopScreen shopScreen = new ShopScreen(this.menu, 0);
			shopScreen.show();
		}
	}

	public final void dispose() {
		// Releases sprites, images and dialogs, clears every MessageBus registration, stops the
		// ticker and nulls the static instance, hero and camera. Nothing on this screen may run
		// afterwards.
		if (this.damageDigits != null) {
			this.damageDigits.refresh();
		}
		if (this.hitEffect != null) {
			this.hitEffect.refresh();
		}
		if (this.levelUpEffect != null) {
			this.levelUpEffect.refresh();
		}
		if (killCountActor != null) {
			killCountActor.refresh();
		}
		player.killNumImage = null;
		this.bubblePointer = null;
		this.bubbleBackground = null;
		this.random = null;
		this.exitDialog = null;
		this.loadingFrame = null;
		this.menu = null;
		this.font = null;
		this.tipTarget = null;
		this.iconSheet = null;
		this.messageBus = null;
		MessageBus.clear();
		this.ticker.running = false;
		this.tileMap.clear();
		this.tileMap = null;
		this.taskData.release();
		this.taskData = null;
		player.refresh();
		player = null;
		camera = null;
		instance.hudPanel = null;
		instance = null;
	}

	public final Point findExitPoint(int mapId, int targetMapId) {
		// Looks up the current map's row; the column indexed by the target map id holds "x|y", so
		// "320|144" gives (320, 144). A missing row, an out-of-range column or a value without
		// exactly two parts returns null.
		String[][] filter = new String[][]{{"id", "", "=", mapId + "", "", ""}};
		Vector rows = GuiUtil.loadFilterData(Config.mapTable, filter, 1);
		if (rows == null || rows.size() <= 1) {
			return null;
		}
		String[] row = (String[])rows.elementAt(1);
		if (targetMapId < 0 || row.length <= targetMapId) {
			return null;
		}
		String[] xy = StringSplitter.split(row[targetMapId], '|');
		if (xy.length != 2) {
			return null;
		}
		Point point = new Point();
		point.x = GuiUtil.parseIntOr(xy[0], 0);
		point.y = GuiUtil.parseIntOr(xy[1], 0);
		return point;
	}

	public final void drawKillCount(Graphics graphics) {
		// Shown only while the hero has a hit count; it is cleared once 2 seconds pass after the
		// last hit.
		if (player.hitCount <= 0) {
			return;
		}
		if (System.currentTimeMillis() - player.lastHitTime > 2000L) {
			player.clearHitCount();
		}
		int rightX = UiLayout.rightMargin;
		// The counter's animation actor and digit image are created on first use. The image is
		// stored on the hero, so dispose clears it there.
		if (player.killNumImage == null) {
			killCountActor = new Actor();
			killCountActor.setAttribute("afile", "zhan");
			killCountActor.setX(rightX);
			killCountActor.setY(70);
			killCountActor.active = false;
			killCountActor.init();
			player.killNumImage = ImageLoader.load("uikillNum");
		}
		killCountActor.paint(graphics, 0, 0);
		// The animation advances until its last frame and then holds it.
		if (killCountActor.getCurrentFrame() < killCountActor.getFrameCount() - 1) {
			killCountActor.stepAnimation();
		}
		this.tipTargetX = rightX - player.killNumImage.getWidth() / 10 - 30;
		String countText = player.hitCount + "";
		// Digits are drawn from right to left, each one tenth of the image wide; digit d starts at
		// d tenths, so 0 is the first frame.
		int i = countText.length() - 1;
		while (i >= 0) {
			char digit = countText.charAt(i);
			ImageLoader.drawRegion(graphics, player.killNumImage, player.killNumImage.getWidth() / 10 * GuiUtil.parseIntOr(String.valueOf(digit), 0), 0, player.killNumImage.getWidth() / 10, player.killNumImage.getHeight(), 0, this.tipTargetX, 20, Graphics.TOP | Graphics.LEFT);
			this.tipTargetX -= player.killNumImage.getWidth() / 10;
			--i;
		}
	}

	public final void drawEndScreen(Graphics graphics) {
		// Also sets the background music name and replaces the screen's font with the large system
		// font, which later text measurements then use.
		UiLayout.bgm = "w_over";
		if (this.endImage == null) {
			this.endImage = ImageLoader.load("end");
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(this.endImage, screenWidth / 2 - this.endImage.getWidth() / 2, screenHeight / 2 - this.endImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		graphics.setFont(this.font);
		graphics.setColor(16777215);
		graphics.drawString("\u5267\u7ec8", screenWidth / 2 - this.font.stringWidth("\u5267\u7ec8") / 2, 0, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawLoading(Graphics graphics, int percent) {
		int oldColor = graphics.getColor();
		int panelWidth = UiLayout.panelWidth;
		int panelX = UiLayout.screenWidth / 2 - panelWidth / 2;
		if (this.loadingFrame == null) {
			this.loadingFrame = ImageLoader.load("ui_load");
		}
		int panelY = UiLayout.screenHeight / 2 - this.loadingFrame.getHeight() / 2;
		graphics.setColor(0);
		graphics.fillRect(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
		graphics.setColor(16641163);
		// The fill is the inner bar width times the percentage: a 200-pixel panel at 50% fills 90
		// pixels.
		graphics.fillRect(panelX + 10, UiLayout.screenHeight / 2 - this.fontHeight / 2, panelWidth - 20, this.fontHeight);
		graphics.setColor(10341673);
		graphics.fillRect(panelX + 10, UiLayout.screenHeight / 2 - this.fontHeight / 2, (panelWidth - 20) * percent / 100, this.fontHeight);
		GuiUtil.drawHorizontalBar(graphics, this.loadingFrame, panelX, panelY, panelWidth);
		graphics.setColor(16777215);
		StringBuffer tip = new StringBuffer();
		tip.append("ds:");
		// Shows one of the item descriptions as a tip; the index is rerolled each time a load
		// completes.
		tip.append(UiLayout.itemDescriptions[this.loadingTipIndex]);
		tip.append("|");
		StringSplitter.drawWrappedText(graphics, tip, 26, UiLayout.screenHeight / 2 + this.loadingFrame.getHeight() / 2, UiLayout.textWidth);
		graphics.setColor(oldColor);
	}

	public final void drawTipBox(Graphics graphics, int x, int y, int width, int height, int pointerX, boolean pointerBelow) {
		int color = -1728053248;
		graphics.setStrokeStyle(Graphics.SOLID);
		// The translucent background is created at the first size requested and reused until
		// handleTipKey drops it.
		if (this.bubbleBackground == null) {
			this.bubbleBackground = ImageLoader.createTranslucent(width, height, color);
		}
		graphics.drawImage(this.bubbleBackground, x, y, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(16777215);
		// The border leaves a 10-pixel gap where the 15-pixel pointer image attaches, below the
		// box or above it.
		if (pointerBelow) {
			graphics.drawLine(x, y, x + width, y);
			graphics.drawLine(x, y, x, y + height);
			graphics.drawLine(x + width, y, x + width, y + height);
			graphics.drawLine(x, y + height, pointerX, y + height);
			graphics.drawLine(pointerX + 10, y + height, x + width, y + height);
			ImageLoader.drawTile(graphics, this.bubblePointer, pointerX, y + height, 2, 1, 0, 0);
			graphics.drawLine(pointerX, y + height, pointerX, y + height + 15);
			graphics.drawLine(pointerX + 10, y + height, pointerX, y + height + 15);
			return;
		}
		graphics.drawLine(x, y, pointerX, y);
		graphics.drawLine(pointerX + 10, y, x + width, y);
		graphics.drawLine(x, y, x, y + height);
		graphics.drawLine(x, y + height, x + width, y + height);
		graphics.drawLine(x + width, y, x + width, y + height);
		ImageLoader.drawTile(graphics, this.bubblePointer, pointerX, y - 15, 2, 1, 1, 0);
		graphics.drawLine(pointerX, y, pointerX + 10, y - 15);
		graphics.drawLine(pointerX + 10, y, pointerX + 10, y - 15);
	}

	public final void loadEffects() {
		// Builds the damage digits, hit, level-up and death sprites. Both game-start and save
		// loads call this; a map change keeps the existing ones.
		this.damageDigits = new TimedSprite();
		this.damageDigits.type = 2;
		this.damageDigits.setAttribute("afile", "anum");
		this.damageDigits.setAttribute("aid", "-1");
		this.damageDigits.init();
		this.hitEffect = new TimedSprite();
		this.hitEffect.type = 0;
		this.hitEffect.setAttribute("afile", "dajiguangxiao");
		this.hitEffect.setAttribute("aid", "0");
		this.hitEffect.init();
		this.levelUpEffect = new TimedSprite();
		this.levelUpEffect.type = 0;
		this.levelUpEffect.setAttribute("afile", "shengjiguangxiao");
		this.levelUpEffect.setAttribute("aid", "0");
		this.levelUpEffect.init();
		this.deathEffect = new TimedSprite();
		this.deathEffect.type = 0;
		this.deathEffect.setAttribute("afile", "adie");
		this.deathEffect.setAttribute("aid", "0");
		this.deathEffect.init();
	}

	public final void addComponent(Screen component) {
		// Opening the first overlay freezes map objects, and any overlay freezes the hero.
		if (this.components == null || this.components.size() == 0) {
			this.tileMap.disableObjects();
		}
		player.active = false;
		super.addComponent(component);
	}

	public final void removeComponent(Screen component) {
		super.removeComponent(component);
		// Map objects resume only when the last overlay closes, while the hero resumes on every
		// removal.
		if (this.components == null || this.components.size() == 0) {
			this.tileMap.enableObjects();
		}
		player.active = true;
	}

	public final void onVisibilityChanged(boolean hidden) {
		// When the screen is hidden, objects and the hero freeze, sound pauses, and a pause notice
		// opens unless another overlay is already showing.
		if (hidden) {
			this.tileMap.disableObjects();
			player.active = false;
			if (this.components.size() <= 0) {
				Screen pauseDialog = new MessageDialog(null, 3, "\u63d0\u793a", "ds:\u6e38\u620f\u5904\u4e8e\u6682\u505c\u72b6\u6001\uff0c\u6309\u5de6\u53f3\u952e\u7ee7\u7eed\u6e38\u620f|");
				pauseDialog.setPosition(0, 1);
				pauseDialog.show();
			}
			SoundManager.pause();
		}
	}

	public final void drawCooldowns(Graphics graphics) {
		graphics.setColor(0);
		// A slot is masked while fewer than coolTime milliseconds have passed since the last cast:
		// cast 1200 ms ago with a 3000 ms cool time means masked. Slot 4 is never masked.
		if (player.skillOne != null && System.currentTimeMillis() - player.skillOne.lastCastTime < player.skillOne.coolTime) {
			int slotX = this.slotBarX + 0 * (this.slotWidth + 2);
			graphics.drawImage(this.cooldownMask, slotX, this.slotBarY, Graphics.TOP | Graphics.LEFT);
		}
		if (player.skillTwo != null && System.currentTimeMillis() - player.skillTwo.lastCastTime < player.skillTwo.coolTime) {
			int slotX = this.slotBarX + 1 * (this.slotWidth + 2);
			graphics.drawImage(this.cooldownMask, slotX, this.slotBarY, Graphics.TOP | Graphics.LEFT);
		}
		if (player.skillThree != null && System.currentTimeMillis() - player.skillThree.lastCastTime < player.skillThree.coolTime) {
			int slotX = this.slotBarX + 2 * (this.slotWidth + 2);
			graphics.drawImage(this.cooldownMask, slotX, this.slotBarY, Graphics.TOP | Graphics.LEFT);
		}
		if (player.skillFour != null && System.currentTimeMillis() - player.skillFour.lastCastTime < player.skillFour.coolTime) {
			int slotX = this.slotBarX + 3 * (this.slotWidth + 2);
			graphics.drawImage(this.cooldownMask, slotX, this.slotBarY, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static final void spawnEffect(String animFile, int x, int y, boolean waiting, int itemType) {
		// Queues a loot flight at (x, y). A waiting flight stays put until an overflow item of the
		// same type is collected, and any flight later moves to the hero.
		Actor actor = new Actor();
		actor.setAttribute("afile", animFile);
		actor.setX(x);
		actor.setY(y);
		actor.init();
		ScreenEffect screenEffect = new ScreenEffect();
		screenEffect.waiting = waiting;
		screenEffect.itemType = itemType;
		screenEffect.actor = actor;
		lootEffects.addElement(screenEffect);
	}

	public static final void drawSpecialEffects(Graphics graphics) {
		if (lootEffects.size() == 0) {
			return;
		}
		// Each pass collects at most one overflow item per effect, only while the hero holds fewer
		// than 50 items, and releases that effect. Once any overflow item is pending, only the
		// first effect is painted.
		int halfHeight = player.getHeight() / 2;
		boolean itemsPending = false;
		int i = 0;
		while (i < lootEffects.size()) {
			ScreenEffect screenEffect = (ScreenEffect)lootEffects.elementAt(i);
			Actor actor = screenEffect.actor;
			if (PetScreen.overflowLoot.size() > 0) {
				itemsPending = true;
				if (player.itemCount < 50) {
					int j = 0;
					while (j < PetScreen.overflowLoot.size()) {
						MoveTarget moveTarget = (MoveTarget)PetScreen.overflowLoot.elementAt(j);
						ItemData itemData = moveTarget.item;
						if (screenEffect.itemType == itemData.type) {
							screenEffect.waiting = false;
							player.collectItem(moveTarget);
							PetScreen.overflowLoot.removeElementAt(j);
							break;
						}
						++j;
					}
				}
			}
			if (itemsPending) {
				if (i == 0) {
					actor.paint(graphics, 0, 0);
				}
			} else {
				actor.paint(graphics, 0, 0);
			}
			// A released flight waits 5 frames, then moves 7 pixels per frame toward the hero's
			// middle in screen coordinates, moving vertically only while outside half the hero's
			// height.
			if (!screenEffect.waiting) {
				if (screenEffect.delay < 5) {
					screenEffect.delay++;
				} else {
					int targetX = player.getX() - camera.x;
					int targetY = player.getY() - camera.y - player.getFootHeight() - halfHeight;
					int dx = targetX - actor.getX();
					int dy = targetY - actor.getY();
					if (dx != 0) {
						actor.setX(dx < 0 ? actor.getX() - 7 : actor.getX() + 7);
					}
					if ((actor.getY() < targetY - halfHeight || actor.getY() > targetY + halfHeight) && dy != 0) {
						actor.setY(dy < 0 ? actor.getY() - 7 : actor.getY() + 7);
					}
					// Removal uses dx from before the move: from x 100 to a target at 130 the
					// actor goes 107, 114, 121, 128, and at dx 2 it is removed once inside the
					// vertical band. The i-- keeps the loop on the next element.
					if (Math.abs(dx) <= 4 && actor.getY() >= targetY - halfHeight && actor.getY() <= targetY + halfHeight) {
						lootEffects.removeElementAt(i--);
						actor.refresh();
					}
				}
			}
			++i;
		}
	}

	// Tutorial scene: storyStep selects the current lesson, storyIdx the tip text.
	private final void drawStoryScene(Graphics graphics) {
		// With swapped soft keys, tutorial tips 10 and 13 are rewritten in place so they name the
		// other soft key.
		if (Settings.swapSoftKeys) {
			UiLayout.tutorialTips[10] = "\u70b9\u51fb|c:0xff0000|ds:\u53f3\u8f6f\u529f\u80fd\u952e|ds:,\u8fdb\u5165|c:0xff0000|ds:[\u80cc\u5305]|ds:,\u9009\u4e2d\u4f60\u7684\u88c5\u5907\u6309|c:0xff0000|ds:\u786e\u5b9a|ds:\u7a7f\u4e0a";
			UiLayout.tutorialTips[13] = "\u70b9\u51fb|c:0xff0000|ds:\u53f3\u8f6f\u529f\u80fd\u952e|ds:,\u8fdb\u5165|c:0xff0000|ds:[\u6280\u80fd]|ds:,\u8bbe\u7f6e\u56db\u4e2a\u5feb\u6377\u952e";
		}
		instance.tileMap.storyMode = true;
		if (this.storyHero == null) {
			this.storyHero = new PetScreen();
			this.storyHero.resName = "hero";
			this.storyHero.initGame();
			this.storyHero.hp = 1000;
			this.storyHero.sp = 1000;
		}

		// The opening fade lays 10-pixel translucent black strips over the map with alpha growing
		// by 10 per frame (128 becomes 0x80000000). After 26 frames alpha reaches 260 and tip mode
		// starts.
		if (this.storyStep == -1) {
			this.tileMap.paint(graphics, screenWidth, screenHeight);
			this.fadeStrip = ImageLoader.createTranslucent(10, screenHeight, this.fadeAlpha << 24 & ~0xffffff);
			this.fadeAlpha += 10;
			int count = screenWidth / 10 + 1;
			for (int i = 0; i < count; i++) {
				graphics.drawImage(this.fadeStrip, i * 10, 0, Graphics.TOP | Graphics.LEFT);
			}
			if (this.fadeAlpha >= 256) {
				this.storyStep = 0;
				this.fadeStrip = null;
				this.fadeAlpha = 0;
			}
		} else {
			// After the fade, the tutorial draws on black: the HUD, the footer and the tutorial
			// hero fixed at the screen centre.
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			this.drawHud(graphics);
			this.drawFooter(graphics);
			this.storyHero.setX(screenWidth / 2);
			this.storyHero.setY(screenHeight / 2);
			this.storyHero.paint(graphics, 0, 0);
		}
		// Step 0 shows tutorialTips[storyIdx] after the cutsceneTimer delay. Steps 1, 2 and 5 show
		// fixed tips, and step 2 also shows the NPC.
		if (this.storyStep == 0) {
			if (this.cutsceneTimer <= 1000) {
				this.cutsceneTimer += 80;
			} else {
				this.dialogPosition = 0;
				this.dialogText = UiLayout.tutorialTips[this.storyIdx];
				this.dialogTipFlag = 1;
				this.drawDialogPanel(graphics);
			}
		} else if (this.storyStep == 1) {
			this.dialogText = UiLayout.tutorialTips[3];
			this.drawDialogPanel(graphics);
		} else if (this.storyStep == 2) {
			this.storyNpc.paint(graphics, 0, 0);
			this.dialogText = UiLayout.tutorialTips[7];
			this.drawDialogPanel(graphics);
		} else if (this.storyStep == 3) {
			// Step 3 returns to tips at index 12 once head, body, weapon and foot gear are all
			// equipped, and otherwise lists the missing slots under tip 10.
			if (player.headGear != null && player.bodyGear != null && player.weapon != null && player.footGear != null) {
				this.storyStep = 0;
				this.storyIdx = 12;
			} else {
				String missing = "";
				if (player.headGear == null) {
					missing = "[\u5934\u90e8]";
				}
				if (player.bodyGear == null) {
					missing += "[\u80f8\u90e8]";
				}
				if (player.weapon == null) {
					missing += "[\u6b66\u5668]";
				}
				if (player.footGear == null) {
					missing += "[\u8db3\u90e8]";
				}
				missing += "\u5c1a\u672a\u88c5\u5907";
				this.dialogText = UiLayout.tutorialTips[10] + "|ds:br|ds:" + missing;
				this.drawDialogPanel(graphics);
			}
		} else if (this.storyStep == 4) {
			// Step 4 returns to tips at index 15 once all four skill slots are bound, and
			// otherwise lists the missing keys under tip 13.
			if (player.skillOne != null && player.skillTwo != null && player.skillThree != null && player.skillFour != null) {
				this.storyStep = 0;
				this.storyIdx = 15;
			} else {
				String missing = "";
				if (player.skillOne == null) {
					missing = "[1\u952e]";
				}
				if (player.skillTwo == null) {
					missing += "[3\u952e]";
				}
				if (player.skillThree == null) {
					missing += "[7\u952e]";
				}
				if (player.skillFour == null) {
					missing += "[9\u952e]";
				}
				missing += "\u5c1a\u672a\u8bbe\u7f6e";
				this.dialogText = UiLayout.tutorialTips[13] + "|ds:br|ds:" + missing;
				this.drawDialogPanel(graphics);
			}
		} else if (this.storyStep == 5) {
			this.dialogText = UiLayout.tutorialTips[15];
			this.drawDialogPanel(graphics);
		} else if (this.storyStep == 6) {
			// Step 6 plays the skill demo until its animation has looped once, then returns to
			// tips at index 17 after a fresh delay.
			if (this.skillEffect != null && this.skillEffect.animator.loopCount >= 1) {
				this.cutsceneTimer = 0;
				this.storyStep = 0;
				this.storyIdx = 17;
				this.skillEffect.removed = true;
			} else {
				this.skillEffect.paint(graphics, 0, 0);
			}
		}
		graphics.setColor(15459079);
		// The skip label sits in the corner opposite the menu key; handleStoryTap tests the same
		// rectangle, two characters wide.
		if (Settings.swapSoftKeys) {
			graphics.drawString("\u8df3\u8fc7", 7, UiLayout.screenHeight - this.slotHeight - 2 * this.fontHeight, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawString("\u8df3\u8fc7", UiLayout.screenWidth - this.font.stringWidth("\u8df3\u8fc7"), UiLayout.screenHeight - this.slotHeight - 2 * this.fontHeight, Graphics.TOP | Graphics.LEFT);
		}
		graphics.setColor(0);
	}

	private final void handleStoryTap(int x, int y) {
		// At the movement lesson a tap becomes a direction: the lower half is down, above the
		// hero's top is up, otherwise the right or left half of the screen.
		if (this.storyIdx == 4 && this.storyStep == 1) {
			if (y >= UiLayout.screenHeight / 2) {
				handleStoryKey(-1, Canvas.DOWN);
			} else if (y < UiLayout.screenHeight / 2 - this.storyHero.getHeight()) {
				handleStoryKey(-1, Canvas.UP);
			} else if (x >= UiLayout.screenWidth / 2) {
				handleStoryKey(-1, Canvas.RIGHT);
			} else if (x < UiLayout.screenWidth / 2) {
				handleStoryKey(-1, Canvas.LEFT);
			}
		}
		if (this.storyIdx == 8 && this.storyStep == 2) {
			handleStoryKey(-1, Canvas.FIRE);
		}
		// In tip mode any tap advances the tip. In the gear and skill steps only the menu soft-key
		// area counts, and it sends action 99 to open the menu.
		if (this.storyStep == 0) {
			handleStoryKey(Canvas.KEY_NUM5, Canvas.FIRE);
		} else if (this.storyStep == 3 || this.storyStep == 4) {
			if (Settings.swapSoftKeys) {
				if (GuiUtil.containsPoint(x, y, UiLayout.rightSoftKeyBounds[0], UiLayout.rightSoftKeyBounds[1], UiLayout.rightSoftKeyBounds[2], UiLayout.rightSoftKeyBounds[3])) {
					handleStoryKey(0, 99);
				}
			} else if (GuiUtil.containsPoint(x, y, UiLayout.leftSoftKeyBounds[0], UiLayout.leftSoftKeyBounds[1], UiLayout.leftSoftKeyBounds[2], UiLayout.leftSoftKeyBounds[3])) {
				handleStoryKey(0, 99);
			}
		}
		int skipX;
		if (Settings.swapSoftKeys) {
			skipX = 7;
		} else {
			skipX = UiLayout.screenWidth - this.font.stringWidth("\u8df3\u8fc7");
		}
		// The skip label is still checked after the other handling for the same tap.
		if (GuiUtil.containsPoint(x, y, skipX, UiLayout.screenHeight - this.slotHeight - 2 * this.fontHeight, this.charWidth * 2, this.fontHeight)) {
			skipCutscene();
			return;
		}
	}

	private final void handleStoryKey(int keyCode, int action) {
		// Action 98 skips the tutorial from any step.
		if (action == 98) {
			skipCutscene();
			return;
		}
		if (this.storyStep == 0) {
			// FIRE or 99 moves to the next tip, and some indexes start a lesson: 4 movement, 8
			// attacking (granting skills 1, 2, 12 and 14), 11 equipping, 14 skill binding
			// (clearing slots one and two), 16 the skill demo, and 19 ends the tutorial.
			switch (action) {
				case Canvas.FIRE:
				case 99:
					this.storyIdx++;
					break;
			}
			if (this.storyIdx == 4) {
				this.storyStep = 1;
				return;
			}
			if (this.storyIdx == 8) {
				this.storyStep = 2;
				Vector skillIds = new Vector();
				String[] ids = {"1", "2", "12", "14"};
				for (int i = 0; i < ids.length; i++) {
					skillIds.addElement(ids[i]);
				}
				player.learnedSkills = skillIds;
				return;
			}
			if (this.storyIdx == 11) {
				this.storyStep = 3;
				return;
			}
			if (this.storyIdx == 14) {
				player.skillOne = null;
				player.skillTwo = null;
				this.storyStep = 4;
				return;
			}
			if (this.storyIdx == 16) {
				this.storyStep = 5;
				return;
			}
			if (this.storyIdx == 19) {
				this.skipCutscene();
				return;
			}
		} else if (this.storyStep == 1) {
			// Any direction finishes the movement lesson and places the NPC 50 pixels left of
			// centre, facing the hero, for the attack lesson.
			this.storyHero.handleAction(action, keyCode);
			if (action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT || action == Canvas.RIGHT) {
				this.storyStep = 0;
				this.storyIdx = 5;
				this.storyNpc = new NpcObject();
				this.storyNpc.setAttribute("afile", "yelu");
				this.storyNpc.init();
				this.storyNpc.setX(screenWidth / 2 - 50);
				this.storyNpc.setY(screenHeight / 2);
				this.storyNpc.setDirection(3);
				this.cutsceneTimer = 0;
				return;
			}
		} else if (this.storyStep == 2) {
			this.storyHero.handleAction(action, keyCode);
			// Every FIRE counts as a hit, and the fifth removes the NPC and moves to tip 9.
			if (action == Canvas.FIRE) {
				this.storyFireCount++;
			}
			if (this.storyFireCount == 5) {
				this.cutsceneTimer = 0;
				this.storyNpc.removed = true;
				this.storyNpc.refresh();
				this.storyStep = 0;
				this.storyIdx = 9;
				return;
			}
		} else if (this.storyStep != 3 && this.storyStep != 4) {
			if (this.storyStep == 5 && (keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM9)) {
				this.showSkillDemo();
			}
		} else {
			// In the gear and skill steps the real main menu opens so the player can equip items
			// and bind keys.
			this.storyHero.handleAction(action, keyCode);
			if (action == 99) {
				this.openMainMenu();
				return;
			}
		}
	}

	/**
	 * Key releases in the tutorial go to the tutorial hero once it exists.
	 */
	private final void forwardKey(int keyCode, int action) {
		if (this.storyHero == null) {
			return;
		}
		this.storyHero.handleKeyReleased(keyCode, action);
	}

	public final void skipCutscene() {
		// Leaves the hero knowing skills 1 and 2, bound to the first two slots. The state is
		// written directly, so no type-1 change event is posted and no fade starts; bus event 256
		// is posted instead, and the map leaves story mode.
		player.learnedSkills.removeAllElements();
		player.learnedSkills.addElement("1");
		player.learnedSkills.addElement("2");
		player.skillOne = (SkillData)GuiUtil.loadItem(9, "1");
		player.skillTwo = (SkillData)GuiUtil.loadItem(9, "2");
		player.skillThree = null;
		player.skillFour = null;
		this.storyStep = 6;
		this.state = 1;
		if (this.skillEffect != null) {
			this.skillEffect.refresh();
		}
		if (this.storyNpc != null) {
			this.storyNpc.refresh();
		}
		MessageBus.postEvent(256);
		instance.tileMap.storyMode = false;
		this.storyHero.removed = true;
	}

	public final void showSkillDemo() {
		// Starts the demo animation at the tutorial hero from frame 0 and enters step 6, where
		// drawStoryScene plays it once through.
		this.skillEffect = new Actor();
		this.skillEffect.setAttribute("afile", "fengwujiutian");
		this.skillEffect.init();
		this.skillEffect.animator.selectFrame(0);
		this.skillEffect.setX(this.storyHero.getX());
		this.skillEffect.setY(this.storyHero.getY());
		this.storyStep = 6;
	}

}
