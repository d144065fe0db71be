/*
 * Shows the world map with one marker per spawn point, a title naming the selected place, and a
 * purchase prompt. Teleporting needs GameScreen.player.flagJ. Without it, purchase opens a dialog,
 * and paint spends moveCost and sets the flag once the dialog's open field is true. With it,
 * purchase closes this screen and the menu and loads the chosen map region.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//大地图显示&瞬间移动
public final class TeleportScreen extends Screen
{
	public int clickedIndex;//鼠标点下的城点索引
	public int selectedIndex;//当前选择的城点索引

	public Image slotBackground;//城点背景 map_empty
	public Image selectedMarker;//选中的城点图标 map_fill

	public Image mapImage;//地图 uimap
	public int mapX;
	public int mapY;
	public int mapHeight;
	public int mapWidth;//大地图 宽
	public int markerHeight;
	public int markerWidth;//标记图标 宽

	public int buttonBarWidth;//按钮栏宽度
	public int backY;//取消按钮&描述栏位置
	public int moveCost = 20000;//移动消耗金币
	public String notice;//提示栏内容
	public Font textFont;
	public MessageDialog purchaseDialog;

	public TeleportScreen()
	{
		super();
		init();
	}

	public TeleportScreen(Screen parent)
	{
		super();
		super.parent = parent;
		init();
	}

	public final void init()
	{
		setPosition(0, 1);
		if (mapImage == null)
		{
			mapImage = ImageLoader.load("uimap");
			mapWidth = mapImage.getWidth();
			mapHeight = mapImage.getHeight();
		}
		if (slotBackground == null)
		{
			slotBackground = ImageLoader.load("map_empty");
		}
		if (selectedMarker == null)
		{
			selectedMarker = ImageLoader.load("map_fill");
			markerWidth = selectedMarker.getWidth();
			markerHeight = selectedMarker.getHeight();
		}
		// The map is centred; e.g. a screen width of 240 and a map width of 200 give mapX 20.
		mapX = UiLayout.screenWidth / 2 - mapWidth / 2;
		mapY = UiLayout.screenHeight / 2 - mapHeight / 2;
		backY = UiLayout.screenHeight - 5 - 21;
		buttonBarWidth = UiLayout.screenWidth - 14;
	}

	public final void paint(Graphics g)
	{
		if (textFont == null)
		{
			textFont = g.getFont();
		}
		GuiUtil.drawRoundFrame(g, 0, 0, UiLayout.screenWidth, UiLayout.screenHeight, 0xffffff, 1);
		g.drawImage(mapImage, mapX, mapY, Graphics.TOP | Graphics.LEFT);
		GuiUtil.drawIconPair(g, 7, backY, buttonBarWidth, posX, posY);//取消 消耗
		// Markers are placed at spawnPoints offsets from the map's corner, and the selected one
		// gets the filled marker drawn on top.
		for (int i = 0; i < UiLayout.spawnPoints.length; i++)
		{
			g.drawImage(slotBackground, mapX + UiLayout.spawnPoints[i][0], mapY + UiLayout.spawnPoints[i][1], Graphics.TOP | Graphics.LEFT);
			if (selectedIndex == i)
			{
				g.drawImage(selectedMarker, mapX + UiLayout.spawnPoints[i][0], mapY + UiLayout.spawnPoints[i][1], Graphics.TOP | Graphics.LEFT);
			}
		}
		// This is checked on every paint, so the dialog is dropped only after GuiUtil.spendMoney
		// reports success; the notice then stays until a tap or purchase clears it.
		if (purchaseDialog != null && purchaseDialog.open && GuiUtil.spendMoney(moveCost))
		{
			GameScreen.player.flagJ = true;
			notice = "购买成功,请注意及时存盘!";
			purchaseDialog = null;
		}
		if (notice != null)
		{
			GuiUtil.drawMessageBox(g, notice);
		}
		// mapNames is indexed by selectedIndex, so it must have an entry for every index the keys
		// can reach.
		GuiUtil.drawTitleBar(g, 5, textFont.stringWidth(UiLayout.mapNames[selectedIndex]) + 52, UiLayout.mapNames[selectedIndex]);
	}

	public final void onKeyPressed(int keyCode, int gameAction)
	{
		if (gameAction == 99)
		{
			purchase();
			return;
		}
		if (gameAction == 98)
		{
			GuiUtil.closeScreen(this);
			return;
		}
		switch (gameAction)
		{
			case Canvas.UP:
			case Canvas.LEFT:
				// Moving back from 0 wraps to index 14, and moving forward past the last
				// mapRegions row wraps to 0.
				if (selectedIndex > 0)
				{
					selectedIndex--;
				}
				else
				{
					selectedIndex = 14;
				}
				break;
			case Canvas.RIGHT:
			case Canvas.DOWN:
				if (selectedIndex < UiLayout.mapRegions.length - 1)
				{
					selectedIndex++;
				}
				else
				{
					selectedIndex = 0;
				}
				break;
			case Canvas.FIRE:
				purchase();
				break;
			case 0:
			case 3:
			case 4:
			case 7:
			default:
				break;
		}
	}

	public final void onPointerReleased(int x, int y)
	{
		if (notice != null)
		{
			notice = null;
			return;
		}
		// These are the same soft-button areas as the bottom bar, and swapSoftKeys swaps close and
		// purchase; the tap still goes on to the marker test below.
		if (posX != -1 && GuiUtil.containsPoint(x, y, 7, UiLayout.screenHeight - 5 - 21, 43, 21))
		{
			if (Settings.swapSoftKeys)
			{
				GuiUtil.closeScreen(this);
			}
			else
			{
				purchase();
			}
		}
		else if (posY != -1 && GuiUtil.containsPoint(x, y, UiLayout.screenWidth - 7 - 43, UiLayout.screenHeight - 5 - 21, 43, 21))
		{
			if (Settings.swapSoftKeys)
			{
				purchase();
			}
			else
			{
				GuiUtil.closeScreen(this);
			}
		}
		//每个城点横竖坐标
		for (int i = 0; i < UiLayout.spawnPoints.length; i++)
		{
			if (GuiUtil.containsPoint(x, y, mapX + UiLayout.spawnPoints[i][0], mapY + UiLayout.spawnPoints[i][1], markerWidth, markerHeight))
			{
				clickedIndex = i;
				// The first tap on a marker selects it, and a second tap on the same marker calls
				// purchase.
				if (selectedIndex == clickedIndex)
				{
					purchase();
				}
				selectedIndex = i;
				return;
			}
		}
	}

	public final void purchase()
	{
		if (GameScreen.player.flagJ)
		{
			// With the flag held, an open notice is dismissed first, and teleporting needs another
			// confirm.
			if (notice != null)
			{
				notice = null;
				return;
			}
			// The screen is closed before enterLoading, which gets the region's columns in the
			// order 0, 2, 3, 1 and then 0; the game menu is closed last.
			GuiUtil.closeScreen(this);
			//传送执行
			GameScreen.instance.enterLoading
			(
				UiLayout.mapRegions[selectedIndex][0],
				UiLayout.mapRegions[selectedIndex][2],
				UiLayout.mapRegions[selectedIndex][3]
				, UiLayout.mapRegions[selectedIndex][1]
				, 0
			);
			GuiUtil.closeScreen(GameScreen.instance.menu);
			return;
		}
		purchaseDialog = new MessageDialog(this, 3, "瞬间移动", buildPurchaseText());
		purchaseDialog.setPosition(0, 1);
		purchaseDialog.show();
	}

	public final String buildPurchaseText()
	{
		// Built in the same "ds:"…'|' segment form as the skill descriptions, with moveCost
		// inserted as the price.
		return "ds:功能：一次性购买,以后在大地图上的移动永久免费.|ds:br"
				+ moveCost
				+ "金币/次,是否购买?|ds:br客服电话:|ds:br400-555-0100|";
	}

	public final void reset()
	{
		slotBackground = null;
		selectedMarker = null;
		mapImage = null;
		textFont = null;
		notice = null;
		purchaseDialog = null;
	}
}
