package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import m.Main;

public final class GameScreen
extends PanelBase
implements ItemListener {
	public static GameScreen instance;
	public Image footerTile;
	public int spriteWidth;
	public int picHeight;
	public int state;
	private int leftSoftKeyIcon = 7;
	private int rightSoftKeyIcon = 8;
	public int charWidth;
	public int tipTextWidth;
	public int hudPanelHeight;
	public int tipScroll = 0;
	public int dialogTipFlag;
	public int cDialogType;
	public static Actor heartImg;
	public Image bubblePointer;
	public Image bubbleBackground;
	public Random random = new Random();
	public MessageDialog messageDialog;
	public MessageDialog exitDialog;
	public MessageDialog npcDialog;
	public static Vector screenEffects = new Vector();
	public Image cooldownMask;
	public Graphics lastGraphics;
	public int textWidth;
	public Image picLeft;
	public ItemList menu;
	public int loadingTipIndex;
	public String speakerName;
	public StringBuffer tipText;
	public Font cFont;
	public int cFontHeight;
	public int slotBarX;
	public int slotBarWidth;
	public int slotBarHeight;
	public int slotBarY;
	public int arrowBaseY;
	public int tipPage = 0;
	public boolean tipReady = false;
	public int pageCount;
	public Actor tipTarget;
	public Image iconSheet;
	public StringBuffer systemMessage = new StringBuffer("");
	public int tipTargetX = 0;
	public int tipTargetY;
	public String dialogTitle;
	public String dialogText;
	public int dialogPosition;
	public boolean tipLayoutPending;
	public StatusTicker ticker = StatusTicker.getInstance();
	public static PetScreen player;
	public TileMap tileMap = new TileMap();
	public TaskData taskData = new TaskData();
	public MessageBus messageBus = new MessageBus();
	public static Camera camera;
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
	public int ctrlBtnHeight;
	public int levelPanelWidth;
	private int talkBoxType;
	private String cDialogMessage;
	private boolean cDialogMessageIsPlaying;
	private int creditsY;
	private int creditsHeight = 0;
	private int scrollSpeed = 3;
	private int textX = 0;
	private int textY = 0;
	private int visibleChars = 0;
	private int[] clearRowColNum;
	private Image bannerImage;
	private int bannerMode;
	private int tileOffset;
	private boolean tileStarted = false;
	public int lPercent = 0;
	public Vector screenEffectList;
	public int tipBoxX;
	public int tipBoxY;
	public Point tmpP;
	public int targetMapId;
	public int targetX;
	public int targetY;
	public Image markerArrow;
	public int overlayColor = -1;
	public int bgColor = -1;
	public int showEndSpriteIndex = -1;
	public boolean isShowHP = true;
	public Image endImage;
	public TimedSprite addedAtt;
	public TimedSprite addedDef;
	public TimedSprite addedRD;
	public TimedSprite levelUpMp;
	public boolean dimActive = false;
	public boolean dimDone = false;
	public int flashTimer = 0;
	public int nextMapId;
	public int nextHeroX;
	public int nextHeroY;
	public int nextHeroDir;
	public boolean finishLoad = false;
	public int loadingTimer = 0;
	public int storyStep = -1;
	public int storyIdx = 0;
	public PetScreen storyHero;
	public NpcObject storyNpc;
	public int animationDuration = 0;
	public Image fadeStrip;
	public int fadeAlpha = 0;
	public int cutsceneTimer = 1000;
	public Actor skillEffect;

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
		this.creditsY = screenHeight - 40;
		this.readCoreImage();
	}

	public final void readCoreImage() {
		if (this.slotFrame != null) {
			return;
		}
		this.footerTile = ImageLoader.load("ui_m9");
		this.spriteWidth = this.footerTile.getWidth();
		this.picHeight = this.footerTile.getHeight();
		this.slotFrame = ImageLoader.load("ui1005");
		this.slotKeys = ImageLoader.load("ui1001");
		this.softKeyFrame = ImageLoader.load("ui2014");
		this.controlBtnWidth = this.softKeyFrame.getWidth();
		this.ctrlBtnHeight = this.softKeyFrame.getHeight();
		this.slotWidth = this.slotFrame.getWidth();
		this.slotHeight = this.slotFrame.getHeight();
		this.keyLabelWidth = this.slotKeys.getWidth() / 4;
		this.keyLabelHeight = this.slotKeys.getHeight();
		this.arrowBaseY = UiLayout.screenHeight - this.slotHeight - this.keyLabelHeight - 25 - 10 - this.footerHeight;
		this.cooldownMask = ImageLoader.createTranslucent(this.slotWidth, this.slotHeight, -1728053248);
	}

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
		this.lastGraphics = graphics;
		if (this.cFont == null) {
			this.cFont = graphics.getFont();
			this.cFontHeight = this.cFont.getHeight();
			if (this.charWidth == 0) {
				this.charWidth = this.cFont.stringWidth("\u5bbd");
			}
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
		if (this.textWidth == 0) {
			this.textWidth = this.cFontHeight * 2 + 10;
		}
		if (this.state == 2) {
			if (!this.finishLoad) {
				if (this.loadingTimer == 0) {
					this.startLoadingGame();
				} else if (this.loadingTimer == 1) {
					this.startLoadingMap();
				} else if (this.loadingTimer == 2) {
					this.startLoadingTargetMap();
				}
				this.finishLoad = true;
			}
			this.drawLoading(graphics, this.lPercent);
			if (this.lPercent == 100) {
				camera.setMap(this.tileMap);
				camera.setTarget(player);
				this.changeState(1, 2);
				this.lPercent = 0;
				this.picLeft = null;
				this.loadingTipIndex = Math.abs(this.random.nextInt() % UiLayout.itemDescriptions.length);
				return;
			}
			synchronized (this) { // the loader's 100 may have come since the check above
				if (this.lPercent != 100) {
					this.lPercent += 5;
					if (this.lPercent >= 100) {
						this.lPercent = 0;
					}
				}
			}
		} else if (this.state == 6) {
			this.drawEndScreen(graphics);
		} else if (this.state == 7) {
			this.drawSkipScene(graphics);
		} else {
			this.tileMap.paint(graphics, screenWidth, screenHeight);
			drawSpecialEffects(graphics);
			int nn = 0;
			while (this.screenEffectList != null && nn < this.screenEffectList.size()) {
				ScreenEffect sE = (ScreenEffect)this.screenEffectList.elementAt(nn);
				if (sE.offset != 3 && sE.offset != 4 && sE.offset != 8 && sE.offset != 6) {
					this.drawScreenEffect(graphics, sE);
				}
				if (this.screenEffectList.contains(sE)) { // a finished effect leaves the list
					++nn;
				}
			}
			this.drawKillCount(graphics);
			this.drawOffscreenMarker(graphics);
			if (this.isShowHP && !this.dimActive) {
				this.drawHud(graphics);
				this.drawFooter(graphics);
			}
			if (this.overlayColor >= 0) {
				graphics.setColor(this.overlayColor);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
			}
			if (GuiUtil.drawScrollingText(graphics, this.systemMessage, this.arrowBaseY)) {
				this.systemMessage = new StringBuffer("");
			}
			if (this.dimActive) {
				graphics.setColor(0);
				if (this.dimDone) {
					graphics.fillRect(0, 0, screenWidth, 50);
					graphics.fillRect(0, screenHeight - 50, screenWidth, 50);
				} else {
					if (this.flashTimer >= 50) {
						this.dimDone = true;
					}
					graphics.fillRect(0, 0, screenWidth, this.flashTimer);
					graphics.fillRect(0, screenHeight - this.flashTimer, screenWidth, this.flashTimer);
					this.flashTimer += 5;
				}
			}
			if (this.state == 4) {
				this.drawTipPanel(graphics);
			} else if (this.state == 5) {
				this.drawDialogPanel(graphics);
			} else if (this.state == 3) {
				this.drawTiled(graphics, this.bannerImage, - this.bannerImage.getWidth(), screenHeight / 2 - this.bannerImage.getHeight() / 2, this.bannerMode);
			}
			if (this.cDialogMessageIsPlaying) {
				this.drawMessageOverlay(graphics);
			}
			int nn2 = 0;
			while (this.screenEffectList != null && nn2 < this.screenEffectList.size()) {
				ScreenEffect sE = (ScreenEffect)this.screenEffectList.elementAt(nn2);
				if (sE.offset == 3 || sE.offset == 8 || sE.offset == 4 || sE.offset == 6) {
					this.drawScreenEffect(graphics, sE);
				}
				if (this.screenEffectList.contains(sE)) { // a finished effect leaves the list
					++nn2;
				}
			}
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

	public final void setPaused(boolean bl) {
		this.dimActive = bl;
		this.dimDone = false;
		this.flashTimer = 0;
	}

	public final void onShow() {
		if (this.state == 2) {
			return;
		}
		if (this.state == 7) {
			if (this.storyHero == null) {
				this.storyHero = new PetScreen();
				((Actor) this.storyHero).resName = "hero";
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
		camera.update();
		this.tileMap.updateView(camera.x, camera.y, screenWidth, screenHeight);
	}

	public final void onPointerPressed(int nX, int nY) {
		if (this.state != 1) {
			return;
		}
		player.handleAction(nY, nX);
	}

	public final void onPointerReleased(int nX, int nY) {
		if (this.cDialogMessageIsPlaying) {
			this.handleMessageKey(nX, nY);
			return;
		}
		if (this.state == 7) {
			this.handleStoryKey(nX, nY);
			return;
		}
		if (this.state == 1) {
			player.handleKeyPressed(nX, nY);
			if (nY == 99) {
				this.openMainMenu();
				return;
			}
			if (nY == 98) {
				ShopScreen shopScreen = new ShopScreen(null, 0);
				shopScreen.show();
				return;
			}
		} else if (this.state == 5) {
			this.handleDialogKey(nX, nY);
			return;
		} else if (this.state == 6) {
			this.saveGame();
			MainMenu mainMenu = new MainMenu();
			this.getCanvas().setScreen(mainMenu);
			return;
		} else if (this.state == 4) {
			this.handleTipKey(nX, nY);
			return;
		} else if (this.state == 7) {
			this.forwardKey(nX, nY);
		}
	}

	public final void onKeyPressed(int n, int n2) {
		if (this.cDialogMessageIsPlaying) {
			++this.scrollSpeed;
		}
	}

	public final void handleMessageKey(int n, int n2) {
		switch (n2) {
			case 8: {
				this.cDialogMessageIsPlaying = false;
				MessageBus.postEvent(32);
				this.setState(1);
				this.visibleChars = 0;
				return;
			}
		}
	}

	public final void onPointerMoved(int n, int n2) {
		if (this.state == 4) {
			this.handleTipKey(0, 8);
		}
		if (this.state != 1) {
			return;
		}
		if (GuiUtil.containsPoint(n, n2, 0, 0, UiLayout.screenWidth, UiLayout.screenHeight - this.slotHeight - this.footerHeight)) {
			player.onTouch(n + camera.x, n2 + camera.y);
		}
	}

	public final void onPointerClick(int n, int n2) {
		if (this.state == 6) {
			this.saveGame();
			MainMenu mainMenu = new MainMenu();
			this.getCanvas().setScreen(mainMenu);
			return;
		}
		if (this.state == 5) {
			if (this.dialogTipFlag == 1) {
				this.handleDialogKey(0, 8);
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
			this.handleSkipTap(n, n2);
		}
		if (GuiUtil.containsPoint(n, n2, this.slotBarX, this.slotBarY, this.slotBarWidth, this.slotBarHeight)) {
			int nn = 0;
			int nn2 = 0;
			while (nn2 < 5) {
				if (GuiUtil.containsPoint(n, n2, this.slotBarX + 1 + nn2 * (this.slotWidth + 2), this.slotBarY, this.slotWidth, this.slotHeight)) {
					switch (nn2) {
						case 0: {
							nn = 49;
							break;
						}
						case 1: {
							nn = 51;
							break;
						}
						case 2: {
							nn = 55;
							break;
						}
						case 3: {
							nn = 57;
							break;
						}
						case 4: {
							nn = 48;
							break;
						}
					}
					if (this.state == 7 && nn != 0 && this.storyStep == 5) {
						this.showAutoSkip();
					} else if (this.state == 1) {
						player.handleDirectKey(nn);
					}
				}
				++nn2;
			}
			return;
		}
		player.onRelease(n, n2);
		if (this.state != 1) {
			return;
		}
		if (GuiUtil.containsPoint(n, n2, 0, UiLayout.screenHeight - this.footerHeight - this.ctrlBtnHeight, this.controlBtnWidth, this.ctrlBtnHeight)) {
			if (Settings.swapSoftKeys) {
				this.onPointerReleased(0, 98);
				return;
			}
			this.onPointerReleased(0, 99);
			return;
		}
		if (GuiUtil.containsPoint(n, n2, UiLayout.screenWidth - this.controlBtnWidth, UiLayout.screenHeight - this.footerHeight - this.ctrlBtnHeight, this.controlBtnWidth, this.ctrlBtnHeight)) {
			if (Settings.swapSoftKeys) {
				this.onPointerReleased(0, 99);
				return;
			}
			this.onPointerReleased(0, 98);
		}
	}

	public final void resetGame(boolean bl) {
		if (!bl) {
			if (this.loadGame()) {
				return;
			}
		}
		this.lPercent = 0;
		this.setState(2);
	}

	public final boolean loadGame() {
		try {
			RecordStoreHelper.open();
			byte[] arrby = RecordStoreHelper.load(Config.sf_HERO_FILENAME);
			if (arrby == null) {
				RecordStoreHelper.close();
				return false;
			}
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(arrby);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			this.currentMapId = GuiUtil.parseIntOr(dataInputStream.readUTF(), 1);
			this.targetMapId = GuiUtil.parseIntOr(dataInputStream.readUTF(), 1);
			this.targetX = dataInputStream.readInt();
			this.targetY = dataInputStream.readInt();
			int n = dataInputStream.readInt();
			int n2 = dataInputStream.readInt();
			if (n != -1 && n2 != -1) {
				this.tmpP = new Point();
				this.tmpP.x = n;
				this.tmpP.y = n2;
			}
			dataInputStream.close();
			byteArrayInputStream.close();
			player.load();
			this.taskData.load();
			this.lPercent = 0;
			this.loadingTimer = 1;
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

	public final void writeSaveData() throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		dataOutputStream.writeUTF("" + this.currentMapId);
		dataOutputStream.writeUTF("" + this.targetMapId);
		dataOutputStream.writeInt(this.targetX);
		dataOutputStream.writeInt(this.targetY);
		if (this.tmpP != null) {
			dataOutputStream.writeInt(this.tmpP.x);
			dataOutputStream.writeInt(this.tmpP.y);
		} else {
			dataOutputStream.writeInt(-1);
			dataOutputStream.writeInt(-1);
		}
		dataOutputStream.flush();
		boolean bl = RecordStoreHelper.update(Config.sf_HERO_FILENAME, byteArrayOutputStream.toByteArray());
		if (!bl) {
			RecordStoreHelper.save(Config.sf_HERO_FILENAME, byteArrayOutputStream.toByteArray());
		}
		dataOutputStream.close();
		byteArrayOutputStream.close();
	}

	public final void drawHud(Graphics graphics) {
		if (this.hudPanel == null) {
			this.hudPanel = ImageLoader.load("ui1006");
			this.hudPanel.getWidth();
			this.hudPanelHeight = this.hudPanel.getHeight();
			this.digitSheet = ImageLoader.load("ui1007");
			this.expBar = ImageLoader.load("ui2012");
			this.expBarCapWidth = this.expBar.getWidth() / 3;
			this.footerHeight = this.expBar.getHeight();
			this.levelPanel = ImageLoader.load("ui2016");
			this.levelPanelWidth = this.levelPanel.getWidth();
			this.levelPanel.getHeight();
		}
		graphics.setColor(15599881);
		graphics.drawString(this.tileMap.title, UiLayout.screenWidth - this.cFont.stringWidth(this.tileMap.title), 0, 20);
		graphics.drawImage(this.levelPanel, 0, this.hudPanelHeight, 20);
		char[] arrc = (player.reviveCount + "").toCharArray();
		int nn = 0;
		while (nn < arrc.length) {
			int n = GuiUtil.parseIntOr(String.valueOf(arrc[nn]), -1);
			this.drawDigit(graphics, this.digitSheet, this.levelPanelWidth + 1 + nn * this.digitSheet.getWidth() / 10, this.hudPanelHeight + 4, 10, 1, n);
			++nn;
		}
		graphics.drawImage(this.hudPanel, 0, 0, 20);
		char[] arrc2 = (player.reserved + "").toCharArray();
		int n2 = 0;
		while (n2 < arrc2.length) {
			int n = GuiUtil.parseIntOr(String.valueOf(arrc2[n2]), -1);
			this.drawDigit(graphics, this.digitSheet, 43 + n2 * this.digitSheet.getWidth() / 10, 2, 10, 1, n);
			++n2;
		}
		int n3 = 0;
		if (player.level < 10) {
			n3 += 2;
		}
		char[] arrc3 = (player.level + "").toCharArray();
		int n4 = 0;
		while (n4 < arrc3.length) {
			int n = GuiUtil.parseIntOr(String.valueOf(arrc3[n4]), -1);
			this.drawDigit(graphics, this.digitSheet, n3 + 25 + n4 * this.digitSheet.getWidth() / 10, 24, 10, 1, n);
			++n4;
		}
		if (player.hp > player.hpTotal) {
			player.hp = player.hpTotal;
		}
		int n5 = 56 * player.hp / player.hpTotal;
		graphics.setColor(16711680);
		graphics.fillRect(24, 14, n5, 5);
		if (player.flagG) {
			((MapObject) player).sp = player.spTotal;
		}
		int n6 = 42 * ((MapObject) player).sp / player.spTotal;
		graphics.setColor(255);
		graphics.fillRect(37, 22, n6, 5);
		int n7 = 42 * player.chargeValue / 100;
		graphics.setColor(16750866);
		graphics.fillRect(39, 30, n7, 5);
		int n8 = UiLayout.screenWidth - 2 * this.expBarCapWidth;
		int n9 = this.footerHeight - 3;
		graphics.setColor(41770);
		int n10 = n8 * (player.expReward - player.prevLevelExp) / player.nextLevelGain;
		GuiUtil.drawHorizontalBar(graphics, this.expBar, 0, UiLayout.screenHeight - this.footerHeight, UiLayout.screenWidth);
		graphics.fillRect(this.expBarCapWidth, UiLayout.screenHeight - this.footerHeight + 1, n10, n9);
	}

	public final void drawFooter(Graphics graphics) {
		this.slotBarWidth = this.slotWidth * 5 + 8;
		this.slotBarX = screenWidth / 2 - this.slotBarWidth / 2;
		this.slotBarHeight = this.slotHeight + 4;
		this.slotBarY = screenHeight - this.slotHeight - this.footerHeight;
		int n2 = UiLayout.screenWidth - 2 * this.controlBtnWidth;
		int n3 = n2 % this.spriteWidth == 0 ? n2 / this.spriteWidth : n2 / this.spriteWidth + 1;
		int nn = 0;
		while (nn < n3) {
			if ((nn + 1) * this.spriteWidth > UiLayout.screenWidth - this.controlBtnWidth - this.spriteWidth) {
				graphics.drawImage(this.footerTile, this.controlBtnWidth + nn * this.spriteWidth, UiLayout.screenHeight - this.footerHeight - this.picHeight, 20);
			} else {
				graphics.drawImage(this.footerTile, this.controlBtnWidth + nn * this.spriteWidth, UiLayout.screenHeight - this.footerHeight - this.picHeight, 20);
			}
			++nn;
		}
		int n4 = UiLayout.screenHeight - this.footerHeight - this.ctrlBtnHeight;
		graphics.drawImage(this.softKeyFrame, 0, n4, 20);
		ImageLoader.drawRegion(graphics, this.softKeyFrame, 0, 0, this.controlBtnWidth, this.ctrlBtnHeight, 2, UiLayout.screenWidth - this.controlBtnWidth, n4, 20);
		if (Settings.swapSoftKeys) {
			this.leftSoftKeyIcon = 8;
			this.rightSoftKeyIcon = 7;
		} else {
			this.leftSoftKeyIcon = 7;
			this.rightSoftKeyIcon = 8;
		}
		ImageLoader.drawTile(graphics, this.iconSheet, UiLayout.slotBounds[0], UiLayout.slotBounds[1], 11, 2, this.leftSoftKeyIcon, 1);
		ImageLoader.drawTile(graphics, this.iconSheet, UiLayout.cancelBounds[0], UiLayout.cancelBounds[1], 11, 2, this.rightSoftKeyIcon, 1);
		Object object = null;
		int nn2 = 0;
		while (nn2 < 5) {
			ItemData item = null;
			int n5 = this.slotBarX + nn2 * (this.slotWidth + 2);
			graphics.drawImage(this.slotFrame, n5, this.slotBarY, 20);
			if (nn2 == 0 && player.skillOne != null) {
				item = player.skillOne;
			} else if (nn2 == 1 && player.skillTwo != null) {
				item = player.skillTwo;
			} else if (nn2 == 2 && player.skillThree != null) {
				item = player.skillThree;
			} else if (nn2 == 3 && player.skillFour != null) {
				item = player.skillFour;
			}
			if (item != null) {
				int n6 = item.imgIndex % 11;
				int n7 = item.imgIndex / 11;
				ImageLoader.drawTile(graphics, this.iconSheet, n5 + 2, this.slotBarY + 2, 11, 2, n6, n7);
			}
			if (nn2 == 4) {
				ImageLoader.drawTile(graphics, this.iconSheet, n5 + 2, this.slotBarY + 2, 11, 2, 9, 1);
			}
			ImageLoader.drawTile(graphics, this.slotKeys, n5 + (this.slotWidth / 2 - this.keyLabelWidth / 2) + 1, this.slotBarY - this.keyLabelHeight + 1, 5, 1, nn2, 0);
			++nn2;
		}
		this.drawBuffs(graphics);
	}

	// Draws an arrow at the screen edge pointing to the quest target when it is off screen.
	public final void drawOffscreenMarker(Graphics graphics) {
		int n = 0;
		int n2 = 0;
		if (this.currentMapId == this.targetMapId) {
			if (this.targetX <= 0 || this.targetY <= 0) {
				return;
			}
			n = this.targetX;
			n2 = this.targetY;
		} else {
			if (this.tmpP == null) {
				return;
			}
			n = this.tmpP.x;
			n2 = this.tmpP.y;
		}
		if (GuiUtil.containsPoint(n - camera.x, n2 - camera.y, 0, 0, screenWidth, screenHeight)) {
			return;
		}
		if (!GuiUtil.containsPoint(player.getX() - camera.x, player.getY() - camera.y, UiLayout.barSizes[0], UiLayout.barSizes[1], UiLayout.barSizes[2], UiLayout.barSizes[3])) {
			return;
		}
		int n3 = n - player.getX();
		int n4 = n2 - player.getY();
		int n5 = player.getX() - camera.x;
		int n6 = player.getY() - camera.y;
		int n9 = 0;
		int n10 = 0;
		int n8 = 0;
		boolean bl = false;
		if (n3 < 0) {
			n9 = 2;
			n10 = UiLayout.barSizes[0] - n5;
			n8 = n10 * n4 / n3;
			if (n8 + n6 >= UiLayout.barSizes[1] && n8 + n6 <= UiLayout.barSizes[1] + UiLayout.barSizes[3]) {
				bl = true;
			}
		}
		if (n4 < 0 && !bl) {
			n9 = 0;
			n8 = UiLayout.barSizes[1] - n6;
			n10 = n3 * n8 / n4;
			if (n10 + n5 >= UiLayout.barSizes[0] && n10 + n5 <= UiLayout.barSizes[0] + UiLayout.barSizes[2]) {
				bl = true;
			}
		}
		if (n3 > 0 && !bl) {
			n9 = 3;
			n10 = UiLayout.barSizes[0] + UiLayout.barSizes[2] - n5;
			n8 = n10 * n4 / n3;
			if (n8 + n6 >= UiLayout.barSizes[1] && n8 + n6 <= UiLayout.barSizes[1] + UiLayout.barSizes[3]) {
				bl = true;
			}
		}
		if (n4 > 0 && !bl) {
			n9 = 1;
			n8 = UiLayout.barSizes[1] + UiLayout.barSizes[3] - n6;
			n10 = n3 * n8 / n4;
			if (n10 + n5 >= UiLayout.barSizes[0] && n10 + n5 <= UiLayout.barSizes[0] + UiLayout.barSizes[2]) {
				bl = true;
			}
		}
		if (!bl) {
			return;
		}
		int n11 = n10 + n5;
		int n7 = n8 + n6;
		if (this.markerArrow == null) {
			this.markerArrow = ImageLoader.load("uarrow");
		}
		if (n9 == 2) {
			ImageLoader.drawTile(graphics, this.markerArrow, n11, n7 - this.markerArrow.getHeight() / 2, 4, 1, 2, 0);
		} else if (n9 == 0) {
			ImageLoader.drawTile(graphics, this.markerArrow, n11 - this.markerArrow.getWidth() / 8, n7, 4, 1, 1, 0);
		} else if (n9 == 3) {
			ImageLoader.drawTile(graphics, this.markerArrow, n11 - this.markerArrow.getWidth() / 4, n7 - this.markerArrow.getHeight() / 2, 4, 1, 3, 0);
		} else if (n9 == 1) {
			ImageLoader.drawTile(graphics, this.markerArrow, n11 - this.markerArrow.getWidth() / 8, n7 - this.markerArrow.getHeight(), 4, 1, 0, 0);
		}
	}

	public final void openMainMenu() {
		String[] arrstring = new String[]{"1\u4eba\u7269", "2\u80cc\u5305", "3\u88c5\u5907", "4\u6280\u80fd", "5\u5e2e\u52a9", "6\u4efb\u52a1", "7\u53d8\u8eab", "8\u8bbe\u7f6e", "9\u4fdd\u5b58", "*\u79bb\u5f00", "0\u5730\u56fe", "#\u5546\u5e97"};
		this.menu = new ItemList(null, arrstring, 3);
		this.menu.mode = 1;
		this.menu.hint = "\u83dc\u5355\u9009\u9879";
		this.menu.listener = this;
		this.menu.show();
	}

	public final void drawDigit(Graphics graphics, Image image, int n, int n2, int n3, int n4, int n5) {
		if (n5 < 0) {
			return;
		}
		int n6 = 0;
		n6 = n5 == 0 ? 9 : n5 - 1;
		ImageLoader.drawTile(graphics, this.digitSheet, n, n2, n3, n4, n6, 0);
	}

	public final void drawTipPanel(Graphics graphics) {
		try {
			if (this.pageCount > 0 && this.tipPage > this.pageCount - 1) {
				return;
			}
			if (this.cFont == null) {
				this.cFont = graphics.getFont();
				this.cFontHeight = this.cFont.getHeight();
			}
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
			int n = StringSplitter.countLines(graphics, new StringBuffer(this.tipText.toString()), this.tipTextWidth);
			int n2 = n * this.cFontHeight + 10;
			if (n2 > this.textWidth) {
				n2 = this.textWidth;
			}
			int n3 = n2 - 10;
			if (this.tipLayoutPending) {
				this.tipTargetX = this.tipTarget.getX() - camera.x;
				this.tipTargetY = this.tipTarget.getY() - camera.y - this.tipTarget.getFootHeight() - this.tipTarget.getHeight();
				if (this.tipTargetX > UiLayout.screenWidth / 2) {
					this.tipBoxX = UiLayout.screenWidth - UiLayout.listWidth - 2;
				} else {
					this.tipBoxX = 2;
				}
				int n4 = this.tipTargetY;
				if (this.dimActive) {
					n4 -= 50;
				}
				if (15 + n2 <= n4) {
					this.tipBoxY = this.tipTargetY - 15 - n2 + 5;
				} else {
					this.tipBoxY = this.tipTargetY + this.tipTarget.getHeight() / 2 + 15;
				}
				this.tipLayoutPending = false;
			}
			if (this.tipBoxY < this.tipTargetY) {
				this.drawTipBox(graphics, this.tipBoxX, this.tipBoxY, UiLayout.listWidth, n2, this.tipTargetX, true);
			} else {
				this.drawTipBox(graphics, this.tipBoxX, this.tipBoxY, UiLayout.listWidth, n2, this.tipTargetX - 6, false);
			}
			graphics.setClip(this.tipBoxX + 7, this.tipBoxY + 5, UiLayout.listWidth, n3);
			int n5 = this.tipBoxY + 5 - this.tipPage * n3;
			StringSplitter.drawWrappedText(graphics, this.tipText, this.tipBoxX + 7, n5, this.tipTextWidth);
			int n6 = n * this.cFontHeight;
			int n7 = n6 / n3;
			this.pageCount = n6 % n3 == 0 ? n7 : n7 + 1;
			graphics.setClip(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
			return;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return;
		}
	}

	public final void openNpcDialog() {
		int n = 50 + StringSplitter.countLines(this.lastGraphics, new StringBuffer("ds:" + this.dialogText + "|"), UiLayout.listWidth) * this.cFontHeight;
		this.lastGraphics.setColor(0);
		this.npcDialog = new MessageDialog(null, 7, this.dialogTitle, "ds:" + this.dialogText + "|", 0, UiLayout.screenHeight / 2 - n / 2, UiLayout.screenWidth, n);
		if (this.cDialogType == 1 || this.cDialogType == 2) {
			this.npcDialog.setPosition(0, 1);
		}
		if (this.dialogTipFlag == 1) {
			this.npcDialog.closable = true;
		}
		this.npcDialog.show();
	}

	public final void drawDialogPanel(Graphics graphics) {
		if (this.dialogTipFlag != 1) {
			return;
		}
		int nn = StringSplitter.countLines(graphics, new StringBuffer("ds:" + this.dialogText + "|"), UiLayout.listWidth);
		int n = 10 + nn * this.cFontHeight;
		int n2 = this.cFont.stringWidth(this.dialogText) + 14;
		if (nn > 1) {
			n2 += this.charWidth;
		}
		if (n2 > UiLayout.listWidth) {
			n2 = UiLayout.listWidth;
		}
		int n3 = UiLayout.screenWidth / 2 - n2 / 2;
		int n4 = screenHeight / 2 - n / 2;
		if (this.dialogPosition == 1) {
			n4 = this.textWidth;
		} else if (this.dialogPosition == 2) {
			n4 = screenHeight - this.textWidth;
		}
		graphics.setColor(5188112);
		GuiUtil.drawDimmedBox(graphics, n3, n4, n2, n);
		graphics.setColor(255, 255, 255);
		StringBuffer stringBuffer = new StringBuffer("c:0xFFFFFF|ds:");
		stringBuffer.append(this.dialogText);
		stringBuffer.append('|');
		int n5 = n - 10;
		graphics.setClip(n3, n4 + 5, n2, n5);
		StringSplitter.drawWrappedText(graphics, stringBuffer, n3 + 2, n4 + 5 - this.tipScroll * n5, n2);
		int n6 = nn * this.cFontHeight;
		this.pageCount = n6 % n5 == 0 ? n6 / n5 : n6 / n5 + 1;
		graphics.setClip(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
	}

	public final void handleTipKey(int n, int n2) {
		try {
			switch (n2) {
				case 8: {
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
			this.messageDialog = new MessageDialog(null, 3, "messageBug", exception.getMessage());
			this.messageDialog.show();
			return;
		}
	}

	public final void handleDialogKey(int n, int n2) {
		if (this.dialogTipFlag == 1) {
			switch (n2) {
				case 8: {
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
		if (this.npcDialog.state != 5 && !(this.dialogTipFlag == 1 && n2 == 8)) {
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

	public final void enterTipScreen(int n, int n2, String string) {
		try {
			this.tipReady = true;
			this.tipLayoutPending = true;
			this.tipTarget = (Actor)this.tileMap.findObjectById(n);
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return;
		}
		this.dialogText = string;
		this.setState(4);
	}

	public final void enterDialog(int position, String string, String string2, int puDialogTipFlag) {
		this.dialogPosition = position;
		this.dialogTitle = string;
		this.dialogText = string2;
		this.dialogTipFlag = puDialogTipFlag;
		this.setState(5);
		if (this.dialogTipFlag != 1) {
			this.openNpcDialog();
		}
	}

	public final void enterLoading(int n, int n2, int n3, int n4, int n5) {
		this.lPercent = 0;
		this.setState(2);
		this.nextMapId = n;
		this.nextHeroX = n2;
		this.nextHeroY = n3;
		this.nextHeroDir = n4;
		this.finishLoad = false;
		this.loadingTimer = 2;
	}

	public final void startLoadingTargetMap() {
		final String string = "m" + this.nextMapId;
		final int n = this.nextHeroX;
		final int n2 = this.nextHeroY;
		final int n3 = this.nextHeroDir;
		final int n4 = this.targetMapId;
		new Thread(new Runnable(){

			public final void run() {
				if (screenEffects.size() > 0) {
					screenEffects.removeAllElements();
					PetScreen.pending.removeAllElements();
				}
				player.setX(n);
				player.setY(n2);
				player.setDirection(n3);
				player.onBack();
				tileMap.clear();
				System.gc();
				byte[] arrby = ResourceLoader.getInstance().loadBytes(5, string);
				try {
					tileMap.loadMap(arrby);
				}
				catch (Exception exception) {
					exception.printStackTrace();
				}
				System.gc();
				lPercent = 99;
				tmpP = readRecord(currentMapId, n4);
				synchronized (GameScreen.this) {
					lPercent = 100;
				}
			}
		}).start();
		this.currentMapId = this.nextMapId;
	}

	public final void startLoadingGame() {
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
					byte[] arrby = ResourceLoader.getInstance().loadBytes(5, "m" + currentMapId);
					tileMap.loadMap(arrby);
				}
				catch (Exception exception) {
					exception.printStackTrace();
				}
				System.gc();
				lPercent = 99;
				player.setDirection(1);
				synchronized (GameScreen.this) {
					lPercent = 100;
				}
			}
		}).start();
		this.ticker.start();
	}

	public final void startLoadingMap() {
		final String string = "m" + this.currentMapId;
		new Thread(new Runnable(){

			public final void run() {
				byte[] arrby;
				loadEffects();
				if ((arrby = ResourceLoader.getInstance().loadBytes(5, string)) != null && arrby.length > 0) {
					tileMap.clear();
					try {
						tileMap.loadMap(arrby);
						tileMap.loadObjects();
					}
					catch (Exception exception) {
						exception.printStackTrace();
					}
					synchronized (GameScreen.this) {
						lPercent = 100;
					}
					RecordStoreHelper.close();
				}
			}
		}).start();
		this.ticker.start();
	}

	public final void showLoading(int n, String string) {
		this.bannerImage = ImageLoader.load("ui1023");
		this.setState(3);
		this.bannerMode = n;
	}

	public final void showMessageText(int n, String string) {
		this.talkBoxType = n;
		this.cDialogMessage = string;
		this.cDialogMessageIsPlaying = true;
		this.visibleChars = 0;
		this.clearRowColNum = null;
	}

	public final void drawMessageOverlay(Graphics graphics) {
		int paramGraphics = graphics.getColor();
		Font graphicsFont;
		int fontHeight = (graphicsFont = graphics.getFont()).getHeight();
		if (this.visibleChars < this.cDialogMessage.length()) {
			this.visibleChars++;
		}
		String tmpS = this.cDialogMessage.substring(0, this.visibleChars);
		if (this.clearRowColNum == null) {
			this.clearRowColNum = this.measureText(this.cDialogMessage, 0);
		}
		if (this.talkBoxType == 0) {
			//垂直弹窗
			this.drawText(graphics, tmpS, 0);
			return;
		}
		if (this.talkBoxType == 1) {
			int n = graphics.getClipX();
			int n2 = graphics.getClipY();
			int n3 = graphics.getClipWidth();
			int n4 = graphics.getClipHeight();
			graphics.setColor(10048339);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			this.creditsY -= this.scrollSpeed;
			graphics.setColor(255, 255, 255);

			//多行滚动
			Vector vector = GuiUtil.splitString(this.cDialogMessage, '|');
			int lineX = 0;
			if (vector != null) {
				this.creditsHeight = fontHeight * vector.size();
				int n5 = GuiUtil.maxStringWidth(graphics, vector);
				lineX = screenWidth / 2 - n5 / 2;
			}
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, screenWidth, 40);
			graphics.fillRect(0, screenHeight - 40, screenWidth, 40);
			graphics.setClip(0, 40, screenWidth, screenHeight - 80);
			graphics.setColor(255, 255, 255);

			for (int n6 = 0; n6 < vector.size(); ++n6) {
				int n7 = this.creditsY + n6 * fontHeight;
				String s = (String)vector.elementAt(n6);
				if (screenHeight - 40 - n7 < fontHeight || n7 < 40) {
					graphics.setColor(14537426);
				}
				graphics.drawString(s, lineX, n7, 20);
				graphics.setColor(255, 255, 255);
			}

			if (this.creditsY < 40 - this.creditsHeight) {
				this.creditsY = screenHeight - 40;
				this.cDialogMessageIsPlaying = false;
				MessageBus.postEvent(32);
				this.scrollSpeed = 3;
			}

			graphics.setClip(n, n2, n3, n4);
			graphics.setColor(paramGraphics);
		}
	}

	public final void drawText(Graphics graphics, String string, int n) {
		if (string == null || string.equals("")) {
			DebugLog.log("\u5b57\u7b26\u4e32\u4e3a\u7a7a:" + string);
			return;
		}
		Font font = graphics.getFont();
		int fontHeight = font.getHeight();
		int cL = this.clearRowColNum[1] * this.charWidth + 10 * (this.clearRowColNum[1] - 1);
		int cHeight = this.clearRowColNum[0] * fontHeight + 10 * (this.clearRowColNum[0] - 1);
		if (n == 0) {
			this.textX = screenWidth / 2 + cL / 2 - this.charWidth;
			this.textY = screenHeight / 2 - cHeight / 2;
		} else if (n == 1) {
			this.textX = screenWidth / 2 - cL / 2;
			this.textY = screenHeight / 2 - cHeight / 2;
		}
		int piX = this.textX;
		int piY = this.textY;
		StringBuffer stringBuffer = new StringBuffer(string);
		String string2 = null;
		if (n == 0) {
			int n2 = 0;
			while (stringBuffer.length() > 0) {
				string2 = stringBuffer.toString();
				if (string2.indexOf(124) == 0) {
					piY = this.textY;
					piX = piX - 10 - this.charWidth;
					stringBuffer.delete(0, 1);
					continue;
				}
				string2 = string2.substring(0, 1);
				if (n2 % this.clearRowColNum[0] != 0) {
					piY += 10 + fontHeight;
				}
				stringBuffer.delete(0, 1);
				graphics.drawString(string2, piX, piY, 20);
				++n2;
			}
		} else if (n == 1) {
			int n3 = 0;
			while (stringBuffer.length() > 0) {
				string2 = stringBuffer.toString();
				if (string2.indexOf(124) == 0) {
					piY += 10 + fontHeight;
					piX = this.textX;
					stringBuffer.delete(0, 1);
					continue;
				}
				string2 = string2.substring(0, 1);
				if (n3 % this.clearRowColNum[1] != 0) {
					piX += 10 + this.charWidth;
				}
				stringBuffer.delete(0, 1);
				graphics.drawString(string2, piX, piY, 20);
				++n3;
			}
		}
	}

	public final void drawTiled(Graphics graphics, Image image, int n, int n2, int pPercent) {
		if (image == null) {
			return;
		}
		int imageWidth = image.getWidth();
		int nn4 = 0;
		int nn5 = 0;
		if (pPercent == 0) {
			int count = this.tileOffset % imageWidth == 0 ? this.tileOffset / imageWidth : this.tileOffset / imageWidth + 1;
			if (!this.tileStarted) {
				count = screenWidth % imageWidth == 0 ? screenWidth / imageWidth : screenWidth / imageWidth + 1;
				this.tileOffset = screenWidth - imageWidth;
			}
			int nn = 0;
			while (nn < count) {
				graphics.drawImage(image, this.tileOffset - (nn + 1) * imageWidth, n2, 20);
				++nn;
			}
			graphics.drawImage(image, this.tileOffset, n2, 20);
			this.tileOffset += 8;
			if (this.tileOffset > 2 * screenWidth) {
				this.tileOffset = screenWidth;
			}
		}
		this.tileStarted = true;
	}

	public final int[] measureText(String string, int n) {
		StringBuffer stringBuffer = new StringBuffer(string);
		String string2 = null;
		int[] arrn = new int[2];
		int p = 0;
		int q = 0;
		if (n == 0) {
			p = 0;
			q = 1;
			while (stringBuffer.length() > 0) {
				string2 = stringBuffer.toString();
				if (string2.indexOf(124) == 0) {
					stringBuffer.delete(0, 1);
					++q;
					p = 0;
					continue;
				}
				++p;
				stringBuffer.delete(0, 1);
			}
		} else if (n == 1) {
			p = 1;
			q = 0;
			while (stringBuffer.length() > 0) {
				string2 = stringBuffer.toString();
				if (string2.indexOf(124) == 0) {
					++p;
					q = 0;
					stringBuffer.delete(0, 1);
					continue;
				}
				++q;
				stringBuffer.delete(0, 1);
			}
		}
		arrn[0] = p;
		arrn[1] = q;
		return arrn;
	}

	public final void showEffect(int n) {
		if (n == -1) {
			DebugLog.log("ShowEffect error");
			return;
		}
		if (n == 1) {
			return;
		}
		if (n == 8) {
			this.addScreenEffect(new ScreenEffect(8));
			return;
		}
		if (n == 3) {
			ScreenEffect screenEffect = new ScreenEffect(3);
			ScreenEffect.fadingOut = false;
			this.addScreenEffect(screenEffect);
			return;
		}
		if (n == 4) {
			ScreenEffect screenEffect = new ScreenEffect(4);
			ScreenEffect.fadingOut = true;
			this.addScreenEffect(screenEffect);
			return;
		}
		if (n == 2) {
			return;
		}
		if (n == 5) {
			this.addScreenEffect(new ScreenEffect(5));
			return;
		}
		if (n == 6) {
			this.addScreenEffect(new ScreenEffect(6));
		}
	}

	public final void drawScreenEffect(Graphics graphics, ScreenEffect screenEffect) {
		if (screenEffect.offset != 1 && screenEffect.offset != 2) {
			if (screenEffect.offset == 8) {
				if (!screenEffect.finished && ScreenEffect.drawFlash(graphics)) {
					screenEffect.finished = true;
				}
			} else if (screenEffect.offset == 3) {
				if (!screenEffect.finished) {
					ScreenEffect.drawFade(graphics, 1);
					if (ScreenEffect.fadingOut) {
						screenEffect.finished = true;
					}
				}
			} else if (screenEffect.offset == 4) {
				if (!screenEffect.finished) {
					ScreenEffect.drawFade(graphics, 2);
					if (!ScreenEffect.fadingOut) {
						screenEffect.finished = true;
					}
				}
			} else if (screenEffect.offset == 5) {
				if (!screenEffect.finished && ScreenEffect.advance()) {
					screenEffect.finished = true;
				}
			} else if (screenEffect.offset == 6) {
				screenEffect.paint(graphics);
			}
		}
		if (screenEffect.finished) {
			ParamMap paramMap = new ParamMap();
			paramMap.type = 4;
			paramMap.setParam("idx", screenEffect.offset + "");
			MessageBus.post(paramMap);
			this.removeScreenEffect(screenEffect);
		}
	}

	public final void addScreenEffect(ScreenEffect screenEffect) {
		if (this.screenEffectList == null) {
			this.screenEffectList = new Vector();
		}
		this.screenEffectList.addElement(screenEffect);
	}

	public final void removeScreenEffect(ScreenEffect screenEffect) {
		this.screenEffectList.removeElement(screenEffect);
	}

	// Places a single map object (an NPC or a monster with random drops) at the given position.
	public static final void distributeMonsters(Vector vector) {
		String string = GuiUtil.getStringAt(vector, 0);
		String string2 = GuiUtil.getStringAt(vector, 1);
		String string3 = GuiUtil.getStringAt(vector, 2);
		String string4 = GuiUtil.getStringAt(vector, 3);
		int n = GuiUtil.parseIntOr(GuiUtil.getStringAt(vector, 4), -1);
		int n2 = GuiUtil.parseIntOr(GuiUtil.getStringAt(vector, 5), -1);
		int n3 = GuiUtil.parseIntOr(string, -1);
		int n4 = GuiUtil.parseIntOr(string2, -1);
		if (n4 == -1) {
			DebugLog.log("monsterDistribute error");
			return;
		}
		String string5 = string4;
		int objX = n;
		int objY = n2;
		if (objX <= 0 || objY <= 0) {
			DebugLog.log("monsterDistribute  error objX=" + objX + " objY=" + objY);
			return;
		}
		if (n4 == 2) {
			String[][] arrarrstring = new String[][]{{"mid", "", "=", string3, "", ""}};
			Vector vector2 = GuiUtil.loadFilterData(Config.monsterTable, arrarrstring, 1);
			UiWidget stage = UiWidget.createByType(2);
			String[] arrstring = (String[])vector2.elementAt(0);
			String[] arrstring2 = (String[])vector2.elementAt(1);
			int nn = 0;
			while (arrstring2 != null && nn < arrstring2.length) {
				stage.setAttribute(arrstring[nn], arrstring2[nn]);
				++nn;
			}
			stage.setX(objX);
			stage.setY(objY);
			stage.id = (short)n3;
			stage.groupName = string5;
			stage.kind = (byte)n4;
			stage.init();
			instance.tileMap.addObject(3, stage);
			return;
		}
		if (n4 == 5 || n4 == 4) {
			String[][] arrarrstring = new String[][]{{"mid", "1", "=", string3, "", ""}};
			Vector vector1 = GuiUtil.loadFilterData(Config.monsterTable, arrarrstring, 1);
			int minLevel = player.level - 4;
			if (minLevel < 1) {
				minLevel = 1;
			}
			int maxLevel = player.level + (player.level - minLevel);
			if (maxLevel > 70) {
				maxLevel = 70;
			}
			arrarrstring = new String[][]{{"lv", "", ">=", minLevel + "", "", ""}, {"lv", "", "<=", maxLevel + "", "", ""}};
			Vector vector2 = GuiUtil.loadFilterData(Config.levelTable, arrarrstring, -1);
			arrarrstring = new String[][]{{"type", "", "=", "5", "", ""}, {"takeWay", "", "&", "4", "", ""}};
			Vector vector3 = GuiUtil.loadFilterData(Config.itemTable, arrarrstring, -1);
			arrarrstring = new String[][]{{"monsterMin", "", "<=", minLevel + "", "", ""}, {"monsterMax", "", ">=", minLevel + "", "", ""}};
			Vector vector4 = GuiUtil.loadFilterData(Config.equipTable, arrarrstring, -1);
			arrarrstring = new String[][]{{"monsterMin", "", "<=", maxLevel + "", "", ""}, {"monsterMax", "", ">=", maxLevel + "", "", ""}};
			Vector vector5 = GuiUtil.loadFilterData(Config.equipTable, arrarrstring, -1);
			for (int i = 0; i < vector5.size(); i++) {
				vector4.addElement(vector5.elementAt(i));
			}
			arrarrstring = new String[][]{{"id", "", ">=", "0", "", ""}};
			Vector vector6 = GuiUtil.loadFilterData(Config.affixTable, arrarrstring, -1);
			Stage monster = (Stage)Stage.createByType(5);
			int dropType = 2;
			int colorType = 0;
			int coinMax = 1;
			int coinMin = 10;
			int level = GuiUtil.randomRange(minLevel, maxLevel);
			String[] levelKeys = (String[])vector2.elementAt(0);
			int row = 1;
			while (row < vector2.size()) {
				String[] levelValues;
				if (vector2.elementAt(row) == null || !(levelValues = (String[])vector2.elementAt(row))[0].equals(level + "")) {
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
			String[] monsterKeys = (String[])vector1.elementAt(0);
			String[] monsterValues = (String[])vector1.elementAt(1);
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
			((UiWidget)monster).id = (short)n3;
			monster.groupName = string5;
			monster.kind = (byte)n4;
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
						monster.dropItem = new EquipItem();
						for (int i = 0; i < values.length; i++) {
							monster.dropItem.setAttribute(keys[i], values[i]);
						}
					}
				}
				if (GuiUtil.randomChance(30)) {
					String[] keys = (String[])vector3.elementAt(0);
					String[] values = (String[])vector3.elementAt(GuiUtil.randomRange(1, vector3.size() - 1));
					monster.reward = new EquipItem();
					for (int i = 0; i < values.length; i++) {
						monster.reward.setAttribute(keys[i], values[i]);
					}
				}
				if (GuiUtil.randomChance(20)) {
					String[] keys = (String[])vector4.elementAt(0);
					String[] values = (String[])vector4.elementAt(GuiUtil.randomRange(1, vector4.size() - 1));
					int attrMin = 0;
					int attrMax = 0;
					monster.target = new EquipBonus();
					for (int i = 0; i < values.length; i++) {
						if (keys[i].equals("attrMin")) {
							attrMin = GuiUtil.parseIntOr(values[i], 0);
						} else if (keys[i].equals("attrMax")) {
							attrMax = GuiUtil.parseIntOr(values[i], 0);
						} else {
							monster.target.setAttribute(keys[i], values[i]);
						}
					}
					if (monster.target.suitId > 0) {
						String[][] uniqueFilter = {{"id", "", "=", ((ItemData)monster.target).itemId + "", "", ""}};
						Vector uniqueRows;
						if ((uniqueRows = GuiUtil.loadFilterData(Config.uniqueEquipTable, uniqueFilter, 1)) != null && uniqueRows.size() > 1) {
							String[] uniqueKeys = (String[])uniqueRows.elementAt(0);
							String[] uniqueValues = (String[])uniqueRows.elementAt(1);
							for (int i = 0; i < uniqueValues.length; i++) {
								monster.target.setAttribute(uniqueKeys[i], uniqueValues[i]);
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
						monster.target.setAttribute("attr", finalAttr + "");
						monster.target.quality = quality;
						if (affixCount > 0) {
							String[][] affixFilter = {{"groupID", "", "&", monster.target.groupId + "", "", ""}};
							String[] affixKeys = (String[])vector6.elementAt(0);
							Vector affixRows = GuiUtil.filterItems(affixKeys, affixFilter, vector6);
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
								monster.target.setAttribute(name, value);
							}
						}
					}
				}
			}
			if (vector1 != null) {
				vector1.removeAllElements();
			}
			if (vector2 != null) {
				vector2.removeAllElements();
			}
			if (vector3 != null) {
				vector3.removeAllElements();
			}
			if (vector4 != null) {
				vector4.removeAllElements();
			}
			System.gc();
			monster.init();
			instance.tileMap.addObject(3, monster);
		}
	}

	// Spawns a group of monsters at free random positions inside the given rectangle.
	public static final void distributeMonsterGroup(Vector vector) {
		String string = GuiUtil.getStringAt(vector, 0);
		int n = GuiUtil.parseIntOr(GuiUtil.getStringAt(vector, 1), -1);
		int n2 = GuiUtil.parseIntOr(GuiUtil.getStringAt(vector, 2), -1);
		int n3 = GuiUtil.parseIntOr(GuiUtil.getStringAt(vector, 3), -1);
		int n4 = GuiUtil.parseIntOr(GuiUtil.getStringAt(vector, 4), -1);
		int n5 = GuiUtil.parseIntOr(GuiUtil.getStringAt(vector, 5), -1);
		String[][] arrarrstring = new String[][]{{"mid", "1", "=", string, "", ""}};
		Vector vector1 = GuiUtil.loadFilterData(Config.monsterTable, arrarrstring, 1);
		int minLevel = player.level - 4;
		if (minLevel < 1) {
			minLevel = 1;
		}
		int maxLevel = player.level + (player.level - minLevel);
		if (maxLevel > 70) {
			maxLevel = 70;
		}
		arrarrstring = new String[][]{{"lv", "", ">=", minLevel + "", "", ""}, {"lv", "", "<=", maxLevel + "", "", ""}};
		Vector vector2 = GuiUtil.loadFilterData(Config.levelTable, arrarrstring, -1);
		Vector vector3 = null;
		Vector vector4 = new Vector();
		arrarrstring = new String[][]{{"type", "", "=", "5", "", ""}, {"takeWay", "", "&", "4", "", ""}};
		Vector vector5 = GuiUtil.loadFilterData(Config.itemTable, arrarrstring, -1);
		arrarrstring = new String[][]{{"monsterMin", "", "<=", minLevel + "", "", ""}, {"monsterMax", "", ">=", minLevel + "", "", ""}};
		Vector vector6 = GuiUtil.loadFilterData(Config.equipTable, arrarrstring, -1);
		arrarrstring = new String[][]{{"monsterMin", "", "<=", maxLevel + "", "", ""}, {"monsterMax", "", ">=", maxLevel + "", "", ""}};
		Vector vector7 = GuiUtil.loadFilterData(Config.equipTable, arrarrstring, -1);
		for (int i = 0; i < vector7.size(); i++) {
			vector6.addElement(vector7.elementAt(i));
		}
		arrarrstring = new String[][]{{"id", "", ">=", "0", "", ""}};
		Vector vector8 = GuiUtil.loadFilterData(Config.affixTable, arrarrstring, -1);
		for (int n17 = 0; n17 < n; n17++) {
			Stage monster = (Stage)Stage.createByType(5);
			int dropType = 2;
			int colorType = 0;
			int coinMax = 1;
			int coinMin = 10;
			int level = GuiUtil.randomRange(minLevel, maxLevel);
			String[] levelKeys = (String[])vector2.elementAt(0);
			int row = 1;
			while (row < vector2.size()) {
				String[] levelValues;
				if (vector2.elementAt(row) == null || !(levelValues = (String[])vector2.elementAt(row))[0].equals(level + "")) {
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
			String[] monsterKeys = (String[])vector1.elementAt(0);
			String[] monsterValues = (String[])vector1.elementAt(1);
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
			Rect box = monster.getAbsolutePadding();
			if (vector3 == null) {
				vector3 = instance.tileMap.findAreaObjects(n2 - box.width, n3 - box.height, n4 + box.width * 2, n5 + box.height * 2);
			}
			int n16;
			for (n16 = 0; n16 < 10; n16++) {
				box.x = (short)GuiUtil.randomRange(n2, n2 + n4);
				box.y = (short)GuiUtil.randomRange(n3, n3 + n5);
				boolean bl = false;
				for (int n18 = 0; n18 < vector3.size(); n18++) {
					if (GuiUtil.boxesOverlap(box, ((Actor)vector3.elementAt(n18)).getAbsolutePadding())) {
						bl = true;
						break;
					}
				}
				if (!bl && !GuiUtil.boxesOverlap(box, player.getAbsolutePadding())) {
					monster.setX(box.x + box.width / 2);
					monster.setY(box.y + box.height / 2);
					vector3.addElement(monster);
					break;
				}
			}
			if (n16 < 10) {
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
							monster.dropItem = new EquipItem();
							for (int i = 0; i < values.length; i++) {
								monster.dropItem.setAttribute(keys[i], values[i]);
							}
						}
					}
					if (GuiUtil.randomChance(30)) {
						String[] keys = (String[])vector5.elementAt(0);
						String[] values = (String[])vector5.elementAt(GuiUtil.randomRange(1, vector5.size() - 1));
						monster.reward = new EquipItem();
						for (int i = 0; i < values.length; i++) {
							monster.reward.setAttribute(keys[i], values[i]);
						}
					}
					if (GuiUtil.randomChance(20)) {
						String[] keys = (String[])vector6.elementAt(0);
						String[] values = (String[])vector6.elementAt(GuiUtil.randomRange(1, vector6.size() - 1));
						int attrMin = 0;
						int attrMax = 0;
						monster.target = new EquipBonus();
						for (int i = 0; i < values.length; i++) {
							if (keys[i].equals("attrMin")) {
								attrMin = GuiUtil.parseIntOr(values[i], 0);
							} else if (keys[i].equals("attrMax")) {
								attrMax = GuiUtil.parseIntOr(values[i], 0);
							} else {
								monster.target.setAttribute(keys[i], values[i]);
							}
						}
						if (monster.target.suitId > 0) {
							String[][] uniqueFilter = {{"id", "", "=", ((ItemData)monster.target).itemId + "", "", ""}};
							Vector uniqueRows;
							if ((uniqueRows = GuiUtil.loadFilterData(Config.uniqueEquipTable, uniqueFilter, 1)) != null && uniqueRows.size() > 1) {
								String[] uniqueKeys = (String[])uniqueRows.elementAt(0);
								String[] uniqueValues = (String[])uniqueRows.elementAt(1);
								for (int i = 0; i < uniqueValues.length; i++) {
									monster.target.setAttribute(uniqueKeys[i], uniqueValues[i]);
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
							monster.target.setAttribute("attr", finalAttr + "");
							monster.target.quality = quality;
							if (affixCount > 0) {
								String[][] affixFilter = {{"groupID", "", "&", monster.target.groupId + "", "", ""}};
								String[] affixKeys = (String[])vector8.elementAt(0);
								Vector affixRows = GuiUtil.filterItems(affixKeys, affixFilter, vector8);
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
									monster.target.setAttribute(name, value);
								}
							}
						}
					}
				}
				vector4.addElement(monster);
			}
		}
		if (vector1 != null) {
			vector1.removeAllElements();
		}
		if (vector2 != null) {
			vector2.removeAllElements();
		}
		if (vector3 != null) {
			vector3.removeAllElements();
		}
		if (vector5 != null) {
			vector5.removeAllElements();
		}
		if (vector6 != null) {
			vector6.removeAllElements();
		}
		int n24 = 0;
		while (n24 < vector4.size()) {
			Stage stage = (Stage)vector4.elementAt(n24);
			stage.init();
			instance.tileMap.addObject(3, stage);
			++n24;
		}
		vector4.removeAllElements();
	}

	public final void onAction(Label label, int n, int n2) {
		if (label == null) {
			return;
		}
		String text = label.text;
		if (text == null || text.equals("")) {
			return;
		}
		switch (n) {
			case 35: 
			case 42: 
			case 48: 
			case 49: 
			case 50: 
			case 51: 
			case 52: 
			case 53: 
			case 54: 
			case 55: 
			case 56: 
			case 57: {
				this.handleMenuItem(label);
				return;
			}
		}
		if (n2 == 8 || n == 53 || n2 == 99) {
			this.handleMenuItem(label);
		}
	}

	public final void handleMenuItem(Label label) {
		String string = label.text;
		if (string.equals("1\u4eba\u7269")) {
			TreasurePanel treasurePanel = new TreasurePanel(this.menu);
			treasurePanel.show();
		} else if (string.equals("2\u80cc\u5305")) {
			ItemMenuScreen itemMenuScreen = new ItemMenuScreen(this.menu, 1);
			itemMenuScreen.show();
		} else if (string.equals("3\u88c5\u5907")) {
			ItemMenuScreen itemMenuScreen = new ItemMenuScreen(this.menu, 3);
			itemMenuScreen.show();
		} else if (string.equals("4\u6280\u80fd")) {
			SkillBindScreen skillBindScreen = new SkillBindScreen(this.menu);
			skillBindScreen.show();
		} else if (string.equals("5\u5e2e\u52a9")) {
			if (this.state == 7) {
				return;
			}
			MessageDialog helpDialog = new MessageDialog(this.menu, 2, "\u6e38\u620f\u5e2e\u52a9", "ds:<\u6e38\u620f\u73a9\u6cd5>|ds:br\u6839\u636e\u4e3b\u7ebf\u5267\u60c5\u7684\u53d1\u5c55\u8fdb\u884c\u6e38\u620f,\u75af\u72c2\u7684\u8fdb\u884c\u88c5\u5907\u7684\u6536\u96c6,\u88c5\u5907\u591a\u8fbe400\u79cd\u4ee5\u4e0a,\u6839\u636e\u7ea7\u522b\u9009\u62e9\u76f8\u5e94\u7684\u88c5\u5907\u53ca\u65f6\u5b66\u4e60\u8d85\u5f3a\u7684\u6cd5\u672f\u6280\u80fd.\u5b8c\u6210\u6bcf\u4e00\u4e2a\u4efb\u52a1,\u6253\u904d\u6bcf\u4e00\u5f20\u5730\u56fe,\u5f97\u5230\u6700\u8d85\u5f3a\u7684\u6a59\u8272\u5957\u88c5.|ds:br<\u64cd\u4f5c\u65b9\u6cd5>|ds:br\u952e\u76d82/4/8/6\u4e3a\u65b9\u5411\u952e,1/3/7/9\u4e3a\u6280\u80fd\u5feb\u6377\u952e,\u8fde\u6309\u4e24\u6b21\u65b9\u5411\u952e\u4e3a\u8dd1\u52a8|ds:br<\u8865\u8840\u7cfb\u7edf>|ds:br\u6e38\u620f\u91c7\u7528\u81ea\u52a8\u8865\u8840,\u836f\u54c1\u53ef\u901a\u8fc7\u6253\u602a\u6389\u843d\u6216\u5546\u5e97\u4e70\u5230\uff0c\u653e\u5165\u80cc\u5305\u7cfb\u7edf\u4f1a\u81ea\u52a8\u5e2e\u60a8\u8865\u8840|ds:br<\u6cd5\u5b9d\u7cfb\u7edf>|ds:br\u6e38\u620f\u4e2d\u8bbe\u8ba1\u4e86\u56db\u5927\u6cd5\u5b9d,\u4f53\u73b0\u5728\u89d2\u8272\u4fe1\u606f\u4e2d,\u5f00\u542f\u6cd5\u5b9d\u53ef\u83b7\u5f97\u76f8\u5e94\u8d85\u5f3a\u80fd\u529b|ds:br<\u6280\u80fd\u4f7f\u7528>|ds:br\u6280\u80fd\u901a\u8fc7\u6253\u602a\u6389\u843d\u7684\u6280\u80fd\u4e66\u6216\u8005\u5546\u57ce\u8d2d\u4e70\u7684\u6280\u80fd\u4e66,\u4f7f\u7528\u540e\u4fbf\u53ef\u5b66\u4f1a\u8be5\u6280\u80fd\uff0c\u540c\u65f6\u53ef\u5728\u6280\u80fd\u83dc\u5355\u4e2d\u968f\u610f\u8bbe\u5b9a\u5feb\u6377\u952e|ds:br<\u5730\u56fe\u4f20\u9001>|ds:br\u73a9\u5bb6\u53ef\u70b9\u51fb0\u952e\u6253\u5f00\u4e16\u754c\u5730\u56fe,\u9009\u62e9\u76f8\u5e94\u7684\u5730\u56fe\u70b9\u5e76\u8d2d\u4e70\u540e\u53ef\u8fdb\u884c\u5730\u56fe\u4f20\u9001|");
			helpDialog.show();
		} else if (string.equals("6\u4efb\u52a1")) {
			Screen screen = new ItemMenuScreen(this.menu, 2);
			screen.setPosition(-1, 1);
			screen.show();
		} else if (string.equals("7\u53d8\u8eab")) {
			if (this.state == 7) {
				return;
			}
			if (player.promptEnable()) {
				this.systemMessage.append("\u53d8\u8eab\u6210\u529f!");
			}
			GuiUtil.closeScreen(this.menu);
		} else if (string.equals("8\u8bbe\u7f6e")) {
			MenuScreen settingsScreen = new MenuScreen(this.menu, 2);
			settingsScreen.show();
		} else if (string.equals("9\u4fdd\u5b58")) {
			this.saveGame();
			this.systemMessage.append("\u5b58\u6863\u6210\u529f!");
			GuiUtil.closeScreen(this.menu);
		} else if (string.equals("*\u79bb\u5f00")) {
			this.exitDialog = new MessageDialog(null, 3, "\u8fd4\u56de\u4e3b\u83dc\u5355", "ds:\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355?|");
			this.exitDialog.setPosition(0, 1);
			this.exitDialog.show();
		} else if (string.equals("0\u5730\u56fe")) {
			if (this.state == 7) {
				return;
			}
			TeleportScreen mapScreen = new TeleportScreen(this.menu);
			mapScreen.show();
		} else if (string.equals("#\u5546\u5e97")) {
			if (this.state == 7) {
				return;
			}
			ShopScreen shopScreen = new ShopScreen(this.menu, 0);
			shopScreen.show();
		}
	}

	public final void dispose() {
		if (this.addedAtt != null) {
			this.addedAtt.refresh();
		}
		if (this.addedDef != null) {
			this.addedDef.refresh();
		}
		if (this.addedRD != null) {
			this.addedRD.refresh();
		}
		if (heartImg != null) {
			heartImg.refresh();
		}
		player.bgImage = null;
		this.bubblePointer = null;
		this.bubbleBackground = null;
		this.random = null;
		this.exitDialog = null;
		this.picLeft = null;
		this.menu = null;
		this.cFont = null;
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

	public final Point readRecord(int puMapId, int teleporterTag) {
		String[][] arrarrstring = new String[][]{{"id", "", "=", puMapId + "", "", ""}};
		Vector vector = GuiUtil.loadFilterData(Config.mapTable, arrarrstring, 1);
		if (vector == null || vector.size() <= 1) {
			return null;
		}
		String[] arrstring = (String[])vector.elementAt(1);
		if (teleporterTag < 0 || arrstring.length <= teleporterTag) {
			return null;
		}
		String string = arrstring[teleporterTag];
		String[] arrstring2 = StringSplitter.split(string, '|');
		if (arrstring2.length != 2) {
			return null;
		}
		Point point = new Point();
		point.x = GuiUtil.parseIntOr(arrstring2[0], 0);
		point.y = GuiUtil.parseIntOr(arrstring2[1], 0);
		return point;
	}

	public final void drawKillCount(Graphics graphics) {
		if (player.tapCount <= 0) {
			return;
		}
		if (System.currentTimeMillis() - player.lastTouchTime > 2000L) {
			player.clearTapCount();
		}
		int n = UiLayout.rightMargin;
		if (player.bgImage == null) {
			heartImg = new Actor();
			heartImg.setAttribute("afile", "zhan");
			heartImg.setX(n);
			heartImg.setY(70);
			heartImg.active = false;
			heartImg.init();
			player.bgImage = ImageLoader.load("uikillNum");
		}
		heartImg.paint(graphics, 0, 0);
		if (heartImg.getCurrentFrame() < heartImg.getFrameCount() - 1) {
			heartImg.stepAnimation();
		}
		this.tipTargetX = n - player.bgImage.getWidth() / 10 - 30;
		String string = player.tapCount + "";
		int n2 = string.length() - 1;
		while (n2 >= 0) {
			char c = string.charAt(n2);
			ImageLoader.drawRegion(graphics, player.bgImage, player.bgImage.getWidth() / 10 * GuiUtil.parseIntOr(String.valueOf(c), 0), 0, player.bgImage.getWidth() / 10, player.bgImage.getHeight(), 0, this.tipTargetX, 20, 20);
			this.tipTargetX -= player.bgImage.getWidth() / 10;
			--n2;
		}
	}

	public final void drawEndScreen(Graphics graphics) {
		UiLayout.bgm = "w_over";
		if (this.endImage == null) {
			this.endImage = ImageLoader.load("end");
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(this.endImage, screenWidth / 2 - this.endImage.getWidth() / 2, screenHeight / 2 - this.endImage.getHeight() / 2, 20);
		this.cFont = Font.getFont(0, 0, 16);
		graphics.setFont(this.cFont);
		graphics.setColor(16777215);
		graphics.drawString("\u5267\u7ec8", screenWidth / 2 - this.cFont.stringWidth("\u5267\u7ec8") / 2, 0, 20);
	}

	public final void drawLoading(Graphics graphics, int n) {
		int n2 = graphics.getColor();
		int n3 = UiLayout.panelWidth;
		int n4 = UiLayout.screenWidth / 2 - n3 / 2;
		if (this.picLeft == null) {
			this.picLeft = ImageLoader.load("ui_load");
		}
		int n5 = UiLayout.screenHeight / 2 - this.picLeft.getHeight() / 2;
		graphics.setColor(0);
		graphics.fillRect(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
		graphics.setColor(16641163);
		graphics.fillRect(n4 + 10, UiLayout.screenHeight / 2 - this.cFontHeight / 2, n3 - 20, this.cFontHeight);
		graphics.setColor(10341673);
		graphics.fillRect(n4 + 10, UiLayout.screenHeight / 2 - this.cFontHeight / 2, (n3 - 20) * n / 100, this.cFontHeight);
		GuiUtil.drawHorizontalBar(graphics, this.picLeft, n4, n5, n3);
		graphics.setColor(16777215);
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("ds:");
		stringBuffer.append(UiLayout.itemDescriptions[this.loadingTipIndex]);
		stringBuffer.append("|");
		StringSplitter.drawWrappedText(graphics, stringBuffer, 26, UiLayout.screenHeight / 2 + this.picLeft.getHeight() / 2, UiLayout.textWidth);
		graphics.setColor(n2);
	}

	public final void drawTipBox(Graphics graphics, int n, int n2, int pW1, int pH1, int pointerX, boolean bl) {
		int color = -1728053248;
		int n7 = 0;
		int n8 = 0;
		graphics.setStrokeStyle(0);
		if (this.bubbleBackground == null) {
			this.bubbleBackground = ImageLoader.createTranslucent(pW1, pH1, color);
		}
		graphics.drawImage(this.bubbleBackground, n, n2, 20);
		graphics.setColor(16777215);
		if (bl) {
			graphics.drawLine(n, n2, n + pW1, n2);
			graphics.drawLine(n, n2, n, n2 + pH1);
			graphics.drawLine(n + pW1, n2, n + pW1, n2 + pH1);
			graphics.drawLine(n, n2 + pH1, pointerX, n2 + pH1);
			graphics.drawLine(pointerX + 10, n2 + pH1, n + pW1, n2 + pH1);
			ImageLoader.drawTile(graphics, this.bubblePointer, pointerX, n2 + pH1, 2, 1, 0, 0);
			graphics.drawLine(pointerX, n2 + pH1, pointerX, n2 + pH1 + 15);
			graphics.drawLine(pointerX + 10, n2 + pH1, pointerX, n2 + pH1 + 15);
			return;
		}
		graphics.drawLine(n, n2, pointerX, n2);
		graphics.drawLine(pointerX + 10, n2, n + pW1, n2);
		graphics.drawLine(n, n2, n, n2 + pH1);
		graphics.drawLine(n, n2 + pH1, n + pW1, n2 + pH1);
		graphics.drawLine(n + pW1, n2, n + pW1, n2 + pH1);
		ImageLoader.drawTile(graphics, this.bubblePointer, pointerX, n2 - 15, 2, 1, 1, 0);
		graphics.drawLine(pointerX, n2, pointerX + 10, n2 - 15);
		graphics.drawLine(pointerX + 10, n2, pointerX + 10, n2 - 15);
	}

	public final void loadEffects() {
		this.addedAtt = new TimedSprite();
		this.addedAtt.type = 2;
		this.addedAtt.setAttribute("afile", "anum");
		this.addedAtt.setAttribute("aid", "-1");
		this.addedAtt.init();
		this.addedDef = new TimedSprite();
		this.addedDef.type = 0;
		this.addedDef.setAttribute("afile", "dajiguangxiao");
		this.addedDef.setAttribute("aid", "0");
		this.addedDef.init();
		this.addedRD = new TimedSprite();
		this.addedRD.type = 0;
		this.addedRD.setAttribute("afile", "shengjiguangxiao");
		this.addedRD.setAttribute("aid", "0");
		this.addedRD.init();
		this.levelUpMp = new TimedSprite();
		this.levelUpMp.type = 0;
		this.levelUpMp.setAttribute("afile", "adie");
		this.levelUpMp.setAttribute("aid", "0");
		this.levelUpMp.init();
	}

	public final void addComponent(Screen puComponent) {
		if (this.components == null || this.components.size() == 0) {
			this.tileMap.disableObjects();
		}
		player.active = false;
		super.addComponent(puComponent);
	}

	public final void removeComponent(Screen puComponent) {
		super.removeComponent(puComponent);
		if (this.components == null || this.components.size() == 0) {
			this.tileMap.enableObjects();
		}
		player.active = true;
	}

	public final void onVisibilityChanged(boolean bl) {
		if (bl) {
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

	public final void drawBuffs(Graphics graphics) {
		graphics.setColor(0);
		if (player.skillOne != null && System.currentTimeMillis() - player.skillOne.reservedLong < player.skillOne.coolTime) {
			int n2 = this.slotBarX + 0 * (this.slotWidth + 2);
			graphics.drawImage(this.cooldownMask, n2, this.slotBarY, 20);
		}
		if (player.skillTwo != null && System.currentTimeMillis() - player.skillTwo.reservedLong < player.skillTwo.coolTime) {
			int n3 = this.slotBarX + 1 * (this.slotWidth + 2);
			graphics.drawImage(this.cooldownMask, n3, this.slotBarY, 20);
		}
		if (player.skillThree != null && System.currentTimeMillis() - player.skillThree.reservedLong < player.skillThree.coolTime) {
			int n4 = this.slotBarX + 2 * (this.slotWidth + 2);
			graphics.drawImage(this.cooldownMask, n4, this.slotBarY, 20);
		}
		if (player.skillFour != null && System.currentTimeMillis() - player.skillFour.reservedLong < player.skillFour.coolTime) {
			int n5 = this.slotBarX + 3 * (this.slotWidth + 2);
			graphics.drawImage(this.cooldownMask, n5, this.slotBarY, 20);
		}
	}

	public static final void spawnEffect(String string, int n, int n2, boolean bl, int n3) {
		Actor actor = new Actor();
		actor.setAttribute("afile", string);
		actor.setX(n);
		actor.setY(n2);
		actor.init();
		ScreenEffect screenEffect = new ScreenEffect();
		screenEffect.waiting = bl;
		screenEffect.itemId = n3;
		screenEffect.actor = actor;
		screenEffects.addElement(screenEffect);
	}

	public static final void drawSpecialEffects(Graphics graphics) {
		if (screenEffects.size() == 0) {
			return;
		}
		int n7 = player.getHeight() / 2;
		boolean bl = false;
		int n8 = 0;
		while (n8 < screenEffects.size()) {
			ScreenEffect screenEffect = (ScreenEffect)screenEffects.elementAt(n8);
			Actor actor = screenEffect.actor;
			if (PetScreen.pending.size() > 0) {
				bl = true;
				if (player.itemCount < 50) {
					int n5 = 0;
					while (n5 < PetScreen.pending.size()) {
						MoveTarget moveTarget = (MoveTarget)PetScreen.pending.elementAt(n5);
						ItemData itemData = moveTarget.route;
						if (screenEffect.itemId == itemData.type) {
							screenEffect.waiting = false;
							player.collectItem(moveTarget);
							PetScreen.pending.removeElementAt(n5);
							break;
						}
						++n5;
					}
				}
			}
			if (bl) {
				if (n8 == 0) {
					actor.paint(graphics, 0, 0);
				}
			} else {
				actor.paint(graphics, 0, 0);
			}
			if (!screenEffect.waiting) {
				if (screenEffect.delay < 5) {
					screenEffect.delay++;
				} else {
					int n4 = player.getX() - camera.x;
					int n3 = player.getY() - camera.y - player.getFootHeight() - n7;
					int n5 = n4 - actor.getX();
					int n6 = n3 - actor.getY();
					if (n5 != 0) {
						actor.setX(n5 < 0 ? actor.getX() - 7 : actor.getX() + 7);
					}
					if ((actor.getY() < n3 - n7 || actor.getY() > n3 + n7) && n6 != 0) {
						actor.setY(n6 < 0 ? actor.getY() - 7 : actor.getY() + 7);
					}
					if (Math.abs(n5) <= 4 && actor.getY() >= n3 - n7 && actor.getY() <= n3 + n7) {
						screenEffects.removeElementAt(n8--);
						actor.refresh();
					}
				}
			}
			++n8;
		}
	}

	// Tutorial scene: storyStep selects the current lesson, storyIdx the tip text.
	private final void drawSkipScene(Graphics graphics) {
		if (Settings.swapSoftKeys) {
			UiLayout.tutorialTips[10] = "\u70b9\u51fb|c:0xff0000|ds:\u53f3\u8f6f\u529f\u80fd\u952e|ds:,\u8fdb\u5165|c:0xff0000|ds:[\u80cc\u5305]|ds:,\u9009\u4e2d\u4f60\u7684\u88c5\u5907\u6309|c:0xff0000|ds:\u786e\u5b9a|ds:\u7a7f\u4e0a";
			UiLayout.tutorialTips[13] = "\u70b9\u51fb|c:0xff0000|ds:\u53f3\u8f6f\u529f\u80fd\u952e|ds:,\u8fdb\u5165|c:0xff0000|ds:[\u6280\u80fd]|ds:,\u8bbe\u7f6e\u56db\u4e2a\u5feb\u6377\u952e";
		}
		instance.tileMap.storyMode = true;
		if (this.storyHero == null) {
			this.storyHero = new PetScreen();
			((Actor) this.storyHero).resName = "hero";
			this.storyHero.initGame();
			this.storyHero.hp = 1000;
			this.storyHero.sp = 1000;
		}

		if (this.storyStep == -1) {
			this.tileMap.paint(graphics, screenWidth, screenHeight);
			int i = this.fadeAlpha;
			this.fadeStrip = ImageLoader.createTranslucent(10, screenHeight, i << 24 & ~0xffffff);
			this.fadeAlpha += 10;
			int count = screenWidth / 10 + 1;
			for (int i1 = 0; i1 < count; i1++) {
				graphics.drawImage(this.fadeStrip, i1 * 10, 0, 20);
			}
			if (this.fadeAlpha >= 256) {
				this.storyStep = 0;
				this.fadeStrip = null;
				this.fadeAlpha = 0;
			}
		} else {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			this.drawHud(graphics);
			this.drawFooter(graphics);
			this.storyHero.setX(screenWidth / 2);
			this.storyHero.setY(screenHeight / 2);
			this.storyHero.paint(graphics, 0, 0);
		}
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
			if (player.pet != null && player.petSlotTwo != null && player.petSlotThree != null && player.petSlotFour != null) {
				this.storyStep = 0;
				this.storyIdx = 12;
			} else {
				String string = "";
				if (player.pet == null) {
					string = "[\u5934\u90e8]";
				}
				if (player.petSlotTwo == null) {
					string += "[\u80f8\u90e8]";
				}
				if (player.petSlotThree == null) {
					string += "[\u6b66\u5668]";
				}
				if (player.petSlotFour == null) {
					string += "[\u8db3\u90e8]";
				}
				string += "\u5c1a\u672a\u88c5\u5907";
				this.dialogText = UiLayout.tutorialTips[10] + "|ds:br|ds:" + string;
				this.drawDialogPanel(graphics);
			}
		} else if (this.storyStep == 4) {
			if (player.skillOne != null && player.skillTwo != null && player.skillThree != null && player.skillFour != null) {
				this.storyStep = 0;
				this.storyIdx = 15;
			} else {
				String string = "";
				if (player.skillOne == null) {
					string = "[1\u952e]";
				}
				if (player.skillTwo == null) {
					string += "[3\u952e]";
				}
				if (player.skillThree == null) {
					string += "[7\u952e]";
				}
				if (player.skillFour == null) {
					string += "[9\u952e]";
				}
				string += "\u5c1a\u672a\u8bbe\u7f6e";
				this.dialogText = UiLayout.tutorialTips[13] + "|ds:br|ds:" + string;
				this.drawDialogPanel(graphics);
			}
		} else if (this.storyStep == 5) {
			this.dialogText = UiLayout.tutorialTips[15];
			this.drawDialogPanel(graphics);
		} else if (this.storyStep == 6) {
			if (this.skillEffect != null && this.skillEffect.animator.loopCount >= 1) {
				this.cutsceneTimer = 0;
				this.storyStep = 0;
				this.storyIdx = 17;
				this.skillEffect.selectable = true;
			} else {
				this.skillEffect.paint(graphics, 0, 0);
			}
		}
		graphics.setColor(15459079);
		if (Settings.swapSoftKeys) {
			graphics.drawString("\u8df3\u8fc7", 7, UiLayout.screenHeight - this.slotHeight - 2 * this.cFontHeight, 20);
		} else {
			graphics.drawString("\u8df3\u8fc7", UiLayout.screenWidth - this.cFont.stringWidth("\u8df3\u8fc7"), UiLayout.screenHeight - this.slotHeight - 2 * this.cFontHeight, 20);
		}
		graphics.setColor(0);
	}

	private final void handleSkipTap(int x, int y) {
		if (this.storyIdx == 4 && this.storyStep == 1) {
			if (y >= UiLayout.screenHeight / 2) {
				handleStoryKey(-1, 6);
			} else if (y < UiLayout.screenHeight / 2 - this.storyHero.getHeight()) {
				handleStoryKey(-1, 1);
			} else if (x >= UiLayout.screenWidth / 2) {
				handleStoryKey(-1, 5);
			} else if (x < UiLayout.screenWidth / 2) {
				handleStoryKey(-1, 2);
			}
		}
		if (this.storyIdx == 8 && this.storyStep == 2) {
			handleStoryKey(-1, 8);
		}
		if (this.storyStep == 0) {
			handleStoryKey(53, 8);
		} else if (this.storyStep == 3 || this.storyStep == 4) {
			if (Settings.swapSoftKeys) {
				if (GuiUtil.containsPoint(x, y, UiLayout.cancelBounds[0], UiLayout.cancelBounds[1], UiLayout.cancelBounds[2], UiLayout.cancelBounds[3])) {
					handleStoryKey(0, 99);
				}
			} else if (GuiUtil.containsPoint(x, y, UiLayout.slotBounds[0], UiLayout.slotBounds[1], UiLayout.slotBounds[2], UiLayout.slotBounds[3])) {
				handleStoryKey(0, 99);
			}
		}
		int j;
		if (Settings.swapSoftKeys) {
			j = 7;
		} else {
			j = UiLayout.screenWidth - this.cFont.stringWidth("\u8df3\u8fc7");
		}
		if (GuiUtil.containsPoint(x, y, j, UiLayout.screenHeight - this.slotHeight - 2 * this.cFontHeight, this.charWidth * 2, this.cFontHeight)) {
			skipCutscene();
			return;
		}
	}

	private final void handleStoryKey(int code, int puAction) {
		if (puAction == 98) {
			skipCutscene();
			return;
		}
		if (this.storyStep == 0) {
			switch (puAction) {
				case 8:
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
				Vector vector = new Vector();
				String[] arrstring = {"1", "2", "12", "14"};
				int i = arrstring.length;
				for (int j = 0; j < i; j++) {
					vector.addElement(arrstring[j]);
				}
				player.itemNames = vector;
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
			this.storyHero.handleAction(puAction, code);
			if (puAction == 1 || puAction == 6 || puAction == 2 || puAction == 5) {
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
			this.storyHero.handleAction(puAction, code);
			if (puAction == 8) {
				this.animationDuration++;
			}
			if (this.animationDuration == 5) {
				this.cutsceneTimer = 0;
				this.storyNpc.selectable = true;
				this.storyNpc.refresh();
				this.storyStep = 0;
				this.storyIdx = 9;
				return;
			}
		} else if (this.storyStep != 3 && this.storyStep != 4) {
			if (this.storyStep == 5 && (code == 49 || code == 51 || code == 55 || code == 57)) {
				this.showAutoSkip();
			}
		} else {
			this.storyHero.handleAction(puAction, code);
			if (puAction == 99) {
				this.openMainMenu();
				return;
			}
		}
	}

	private final void forwardKey(int z, int puAction) {
		if (this.storyHero == null) {
			return;
		}
		this.storyHero.handleKeyPressed(z, puAction);
	}

	public final void skipCutscene() {
		player.itemNames.removeAllElements();
		player.itemNames.addElement("1");
		player.itemNames.addElement("2");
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
		this.storyHero.selectable = true;
	}

	public final void showAutoSkip() {
		this.skillEffect = new Actor();
		this.skillEffect.setAttribute("afile", "fengwujiutian");
		this.skillEffect.init();
		this.skillEffect.animator.selectFrame(0);
		this.skillEffect.setX(this.storyHero.getX());
		this.skillEffect.setY(this.storyHero.getY());
		this.storyStep = 6;
	}

}
