/*
 * Parses a packed binary map into a tile grid and layers of scripted objects, then draws and
 * updates that map each frame. loadMap reads everything through one cursor, readPos, checked
 * against dataLength: first the header, then two passes over the tile cells, then one object
 * record after another for each layer. buildTiles then cuts only the tiles the map uses out of the
 * tileset images and rewrites tileData to point at those slots. updateView must run before paint,
 * because it fixes the visible tile window and the pixel offsets and rebuilds the y-ordered object
 * list that paint draws. The class also runs script timers through handleMessage and writes or
 * restores object state in a record store.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图类；包括一切层次、加载、显示、保存等操作；
 */
public final class TileMap extends ResourceHandle {
	/**
	 * Set from the third header byte; true only when that byte is exactly 1.
	 */
	public boolean enabled = true;
	public String title;
	/**
	 * These four are static and overwritten by every loadMap, so all instances share the size of
	 * the map loaded last; each is read from one unsigned byte, so 255 is the most.
	 */
	public static int mapCols = 0;
	public static int mapRows = 0;
	public static int tileWidth = 0;
	public static int tileHeight = 0;

	/**
	 * Indexed [row][col]: slot 0 is a flag (1 when the nibble is above 7), slot 1 a transform 0..7
	 * and slot 2 the tile index, which buildTiles rewrites to a tileImages slot.
	 */
	public byte[][][] tileData;
	public Image[] tileImages;

	/**
	 * TileSet entries parsed from the header; buildTiles empties this once the images are cut.
	 */
	public Vector tileSets = new Vector();
	public String scriptName;
	public ScriptRunner script;

	/**
	 * One SpriteManager per layer in file order, followed by an extra empty layer with id 5.
	 */
	public Vector layers = new Vector();
	/**
	 * The visible tile window as inclusive bounds, set by updateView and walked by paint;
	 * offsetX/offsetY give the screen position of the top-left tile in that window.
	 */
	public int leftCol = 0;
	public int rightCol = 0;
	public int topRow = 0;
	public int bottomRow = 0;
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * Added to the camera by updateView; when shakeX is nonzero, shakeY is not applied.
	 */
	public int shakeX = 0;
	public int shakeY = 0;
	public int cameraX;
	public int cameraY;

	/**
	 * Read cursor and array length shared by every read helper; each read moves readPos forward.
	 */
	private int dataLength;
	private int readPos;
	public boolean loaded = false;
	/**
	 * Set again by loadMap so that the first paint after a load queues the script's onShow.
	 */
	private boolean firstShow = true;

	public Vector timers = new Vector();
	/**
	 * Rebuilt by each updateView and kept sorted by y, so objects lower on screen are drawn later.
	 */
	public Vector visibleObjects = new Vector();

	/**
	 * Static area, twice the screen size, used by addObject to decide whether a new object goes
	 * straight into its layer's sortedSprites; updateView moves it when the camera leaves it.
	 */
	public static Rect viewport;
	/**
	 * StoryDirector effects, updated in updateView and dropped once finished.
	 */
	public Vector effects = new Vector();

	/**
	 * Working copies of the timer that handleMessage is checking at the moment, overwritten for
	 * each timer in turn.
	 */
	public long timerStart;
	public int timerDelay;
	public int timerRepeat;
	public int timerRuns;
	public int timerEventType;
	public boolean storyMode;

	/**
	 * Maps -128..-1 to 128..255 and leaves other values as they are; for example -1 gives 255 and
	 * 100 stays 100.
	 */
	public final short unsignedByte(byte value) {
		if (value < 0) {
			return (short) (256 + value);
		}
		return (short) value;
	}

	/**
	 * Returns 0 without moving the cursor once the data is used up.
	 */
	public final short readUnsignedByte(byte[] data) {
		if (isOutOfData()) {
			System.err.println("字节超过长度限制,readUnsignByteFromMapData！dataIndex=" + readPos);
			return 0;
		}
		short value = unsignedByte(data[readPos]);
		this.readPos += 1;
		return value;
	}

	/**
	 * The length prefix is one unsigned byte when byteLength is true, otherwise a big-endian
	 * short; that many bytes are then decoded as UTF-8. Returns "" if the cursor hits the end
	 * while copying or if decoding throws.
	 */
	public final String readString(byte[] data, boolean byteLength) {
		int size;
		if (byteLength) {
			size = readUnsignedByte(data);
		} else {
			size = readShort(data);
		}
		// A length above 127 is only logged as a likely format error; reading goes on.
		if (size > 127) {
			System.out
					.println("map 格式可能错误，字符串长度大于127=" + size + ",isByte=" + byteLength + ",dataIndex=" + this.readPos + ",byte=" + data[(this.readPos - 1)]);
		}
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = data[this.readPos];
			this.readPos += 1;
			if (isOutOfData()) {
				System.err.println("字节超过长度限制！dataIndex=" + this.readPos + ",strsize=" + size);
				return "";
			}
		}
		try {
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Big-endian, high byte first: 0x01, 0x2C gives 300. makeShort truncates to short, so 0xFF,
	 * 0xFF comes back as -1.
	 */
	public final int readShort(byte[] data) {
		if (isOutOfData()) {
			System.err.println("字节超过长度限制,readShortFromMapData！dataIndex=" + this.readPos);
			return 0;
		}
		byte high = data[this.readPos];
		this.readPos += 1;
		byte low = data[this.readPos];
		this.readPos += 1;
		return makeShort(high, low);
	}

	/**
	 * Header order: five skipped bytes, two ignored bytes, the enabled byte, the title, cols,
	 * rows, tile width, tile height, the script name, the layer count, one ignored byte, then the
	 * tileset list with a short length prefix. Every early return leaves loaded false, so paint
	 * then draws nothing.
	 */
	public final void loadMap(byte[] data) {
		addFlags(8192);
		this.firstShow = true;
		this.dataLength = data.length;
		// The first five bytes are never read.
		this.readPos = 5;
		if (isOutOfData()) {
			return;
		}
		readUnsignedByte(data);
		if (isOutOfData()) {
			return;
		}
		readUnsignedByte(data);
		if (isOutOfData()) {
			return;
		}
		this.enabled = (readUnsignedByte(data) == 1);
		if (isOutOfData()) {
			return;
		}
		this.title = readString(data, true);

		mapCols = readUnsignedByte(data);
		if (isOutOfData()) {
			return;
		}
		mapRows = readUnsignedByte(data);
		if (isOutOfData()) {
			return;
		}
		tileWidth = readUnsignedByte(data);
		if (isOutOfData()) {
			return;
		}
		tileHeight = readUnsignedByte(data);
		if (isOutOfData()) {
			return;
		}
		this.scriptName = readString(data, true);
		// The byte after the layer count is read and discarded.
		short layerCount = readUnsignedByte(data);

		readUnsignedByte(data);

		if (isOutOfData()) {
			return;
		}
		String tileSetList = readString(data, false);

		if (isOutOfData()) {
			return;
		}

		// Entries are comma-separated "name|firstTile", e.g. "a|0,b|40" gives two sets starting at
		// tiles 0 and 40; a firstTile that won't parse becomes 0, and entries with fewer than two
		// parts are logged and skipped.
		if (tileSetList.length() > 0) {
			Vector entries = GuiUtil.splitString(tileSetList, ',');
			for (int i = 0; i < entries.size(); i++) {
				Vector parts = GuiUtil.splitString((String) entries.elementAt(i), '|');
				if (parts.size() < 2) {
					DebugLog.log("map tile image size error,size=" + parts.size());
				} else {
					TileSet tileSet = new TileSet();
					tileSet.name = ((String) parts.elementAt(0));
					tileSet.firstTile = GuiUtil.parseIntOr((String) parts.elementAt(1), 0);
					this.tileSets.addElement(tileSet);
				}
				parts.removeAllElements();
			}
			entries.removeAllElements();
		}
		// Both tile passes fill cells row by row, left to right.
		this.tileData = new byte[mapRows][mapCols][3];
		int col = 0;
		int row = 0;
		// each byte holds two tiles: bit 3 is a flag, bits 0-2 the transform
		for (int more = 1; more != 0;) {
			byte packed = data[this.readPos];
			this.readPos += 1;

			// The shift sign-extends negative bytes and & 0xF cuts the result back to 0..15. For
			// example 0xA3 gives nibbles 10 and 3: the first cell gets flag 1 and transform 2, the
			// second gets flag 0 and transform 3.
			byte[] nibbles = { (byte) (packed >> 4 & 0xF), (byte) (packed & 0xF) };

			for (int i = 0; i < nibbles.length; i++) {
				if (unsignedByte(nibbles[i]) > 7) {
					this.tileData[row][col][0] = 1;
				} else {
					this.tileData[row][col][0] = 0;
				}
				this.tileData[row][col][1] = ((byte) (nibbles[i] & 0x7));
				col++;
				if (col >= mapCols) {
					col = 0;
					row++;
				}
				// The loop stops as soon as the last cell is filled, so with an odd cell count the
				// low nibble of the last byte is not used.
				if (row >= mapRows) {
					more = 0;
					break;
				}
			}
			if (isOutOfData()) {
				return;
			}
		}
		// Second pass: one byte per cell with the raw tile index, kept as a signed byte; paint
		// turns negative values back into 128..255.
		int tileCount = mapCols * mapRows;
		col = 0;
		row = 0;
		for (int cell = 0; cell < tileCount; cell++) {
			this.tileData[row][col][2] = data[this.readPos];
			this.readPos += 1;
			if (isOutOfData()) {
				return;
			}
			col++;
			if (col >= mapCols) {
				col = 0;
				row++;
			}
		}
		// Each layer is an id byte, an object count as a short, then that many object records.
		for (int i = 0; i < layerCount; i++) {
			byte layerId = data[this.readPos];
			this.readPos += 1;
			if ((layerId == 4) && (isOutOfData())) {
				return;
			}
			int objectCount = readShort(data);

			SpriteManager layer = new SpriteManager();
			layer.layerId = layerId;

			for (int j = 0; j < objectCount; j++) {
				if (isOutOfData()) {
					return;
				}

				// Record start: id (unsigned byte), then a flags byte where bit 7 means a name
				// follows, bit 6 means a group name follows and the low four bits are the type;
				// types 0..5 also carry a resource string.
				short id = readUnsignedByte(data);
				int flags = data[this.readPos];
				boolean hasName = (flags & 0x80) != 0;
				boolean hasGroup = (flags & 0x40) != 0;
				int type = flags & 0xF;
				this.readPos += 1;
				String name = "";
				if (hasName) {
					name = readString(data, true);
				}
				String resId = "";
				if ((type >= 0) && (type < 6)) {
					resId = readString(data, true);
				}
				int x = readShort(data);
				int y = readShort(data);
				int width = readShort(data);
				int height = readShort(data);
				String groupName = "";
				if (hasGroup) {
					groupName = readString(data, true);
				}
				// Options byte: bit 7 means properties follow, bit 6 a foot height, bit 5 a paint
				// rectangle, bit 4 sets visible and the low nibble is the mirror value; the
				// optional fields below are read in exactly this fixed order.
				int options = data[this.readPos];
				boolean hasProperties = (options & 0x80) != 0;
				boolean hasFootHeight = (options & 0x40) != 0;
				boolean hasPaintArea = (options & 0x20) != 0;
				boolean visible = (options & 0x10) != 0;
				int mirror = options & 0xF;
				this.readPos += 1;
				int aid = 0;
				String animFile = "";
				// Type 0 carries a resource id but no aid short, so it gets no aid or afile
				// attribute.
				if ((type > 0) && (type < 6)) {
					aid = readShort(data);
					animFile = resId;
				}
				int paintLeft = 0;
				int paintTop = 0;
				int paintWidth = 0;
				int paintHeight = 0;
				if (hasPaintArea) {
					paintLeft = readShort(data);
					paintTop = readShort(data);
					paintWidth = readShort(data);
					paintHeight = readShort(data);
				}
				int footHeight = 0;
				if (hasFootHeight) {
					footHeight = readShort(data);
				}
				String properties = "";
				if (hasProperties) {
					properties = readString(data, false);
				}
				// Everything read is stored on the widget as string attributes; the reads above
				// must stay in step with the byte layout or every later record is misread.
				UiWidget object = UiWidget.createByType(type);
				object.id = id;
				object.name = name;
				object.kind = (byte) type;
				if ((resId != null) && (!resId.equals(""))) {
					object.setAttribute("ResID", resId);
				}
				object.setX(x);
				object.setY(y);
				object.setWidth(width);
				object.setHeight(height);
				object.groupName = groupName;
				object.setAttribute("mirror", String.valueOf(mirror));
				object.setAttribute("visible", visible ? "1" : "0");

				if ((animFile != null) && (!animFile.equals(""))) {
					object.setAttribute("aid", String.valueOf(aid));
					object.setAttribute("afile", animFile);
				}
				object.setAttribute("pleft", String.valueOf(paintLeft));
				object.setAttribute("ptop", String.valueOf(paintTop));
				object.setAttribute("pwidth", String.valueOf(paintWidth));
				object.setAttribute("pheight", String.valueOf(paintHeight));
				object.setAttribute("footheight", String.valueOf(footHeight));
				// Format "key=value|key=value"; pairs without '=' are skipped. Because these are
				// set last, a property can override earlier attributes such as mirror or visible.
				if ((properties != null) && (!properties.equals(""))) {
					String[] pairs = StringSplitter.split(properties, '|');
					for (int k = 0; (pairs != null) && (k < pairs.length); k++) {
						String[] pair = StringSplitter.split(pairs[k], '=');
						if ((pair == null) || (pair.length < 2)) {
							continue;
						}
						object.setAttribute(pair[0], pair[1]);
					}
				}
				layer.sprites.addElement(object);
			}
			this.layers.addElement(layer);
		}
		// Layer 5 is never in the file; it exists so objects can be added to it later, and paint
		// draws it after the background fill.
		SpriteManager topLayer;
		(topLayer = new SpriteManager()).layerId = 5;
		this.layers.addElement(topLayer);
		if (isOutOfData()) {
			DebugLog.log("map end error end out");
		} else {
			// The byte after the last record should be 0; any other value is only logged.
			byte endFlag = data[this.readPos];
			if (endFlag != 0) {
				DebugLog.log("map end error end flag=" + endFlag);
			}
		}
		// Tiles are built before loaded is set, so paint never runs on indices that have not been
		// remapped.
		buildTiles();
		setLoaded();
		// The shared viewport starts at -1000,-1000 with twice the screen's size; updateView moves
		// it when the camera leaves it.
		viewport = new Rect();
		viewport.y = -1000;
		viewport.x = -1000;
		viewport.width = ((short) (PanelBase.screenWidth * 2));
		viewport.height = ((short) (PanelBase.screenHeight * 2));
		// The script is loaded, started and then sent onInit directly; any exception is only
		// printed, so the map load still completes.
		if ((this.scriptName != null) && (!this.scriptName.equals(""))) {
			try {
				this.script = ScriptRunner.loadScript(this.scriptName);
				this.script.start();
				if (this.script != null) {
					this.script.callFunction("onInit", new Vector());
				}
			} catch (Exception e) {
				System.out.println("地图初始化脚本：=" + e.toString());
			}
		}
		System.gc();
		System.out.println();
	}

	private final void setLoaded() {
		this.loaded = true;
	}

	private final boolean isOutOfData() {
		if (this.readPos >= this.dataLength) {
			return true;
		}
		return false;
	}

	/**
	 * Negative bytes are first made unsigned; high 0xFF and low 0 give 65280, which the short cast
	 * turns into -256.
	 */
	private final short makeShort(int high, int low) {
		if (high < 0) {
			high = 256 + high;
		}
		if (low < 0) {
			low = 256 + low;
		}
		return (short) ((high << 8) + low);
	}

	/**
	 * Each tileset covers either every tile its image holds or, for all but the last set, the gap
	 * up to the next set's firstTile. Tile t sits at column t % perRow and row t / perRow; with a
	 * 64-wide image and 16-pixel tiles, perRow is 4 and tile 5 is drawn at offset (-16, -16).
	 */
	private final void buildTiles() {
		this.tileImages = new Image[255];
		int slot = 0;
		for (int k = 0; k < this.tileSets.size(); k++) {
			TileSet tileSet = (TileSet) this.tileSets.elementAt(k);
			Image image = ImageLoader.load(tileSet.name);
			int perRow = image.getWidth() / tileWidth;
			int count = perRow * (image.getHeight() / tileHeight);
			if (k < this.tileSets.size() - 1) {
				count = ((TileSet) this.tileSets.elementAt(k + 1)).firstTile - tileSet.firstTile;
			}

			for (int tile = 0; tile < count; tile++) {
				// only tiles used by the map get an image slot; the map is remapped to it
				if (replaceTile((byte) (tileSet.firstTile + tile), (byte) slot)) {
					this.tileImages[slot] = Image.createImage(tileWidth, tileHeight);
					this.tileImages[slot].getGraphics().drawImage(image, -tile % perRow * tileWidth, -tile / perRow * tileHeight,
							Graphics.LEFT | Graphics.TOP);
					slot++;
				}
			}
		}
		// Once the tiles exist, every object in every layer gets its init call.
		this.tileSets.removeAllElements();

		for (int k = 0; k < this.layers.size(); k++) {
			SpriteManager layer = (SpriteManager) this.layers.elementAt(k);
			for (int j = 0; j < layer.sprites.size(); j++) {
				UiWidget object = (UiWidget) layer.sprites.elementAt(j);
				object.init();
			}
		}
	}

	/**
	 * Compares slot 2 of every cell as signed bytes and returns whether any cell matched; an
	 * exception in a cell is swallowed and the scan goes on.
	 */
	public final boolean replaceTile(int oldIndex, byte newIndex) {
		boolean replaced = false;
		for (int j = 0; j < this.tileData.length; j++) {
			for (int k = 0; k < this.tileData[j].length; k++) {
				try {
					if (this.tileData[j][k][2] == oldIndex) {
						this.tileData[j][k][2] = newIndex;
						replaced = true;
					}
				} catch (Exception e) {
				}
			}
		}
		return replaced;
	}

	/**
	 * Draws each tile in the window; transform 0 is a plain drawImage, any other value is passed
	 * to drawRegion as the transform.
	 */
	public final void paint(Graphics g, int x, int y) {
		if (!this.loaded) {
			return;
		}

		for (int row = this.topRow; row <= this.bottomRow; row++) {
			int drawY = this.offsetY + (row - this.topRow) * tileHeight;
			for (int col = this.leftCol; col <= this.rightCol; col++) {
				int drawX = this.offsetX + (col - this.leftCol) * tileWidth;
				try {
					// Tile indices 128..255 come back as negative bytes and are made unsigned
					// before use as an array index.
					short tileIndex = (short) this.tileData[row][col][2];
					if (tileIndex < 0) {
						tileIndex = unsignedByte(this.tileData[row][col][2]);
					}
					if (this.tileData[row][col][1] == 0) {
						g.drawImage(this.tileImages[tileIndex], drawX, drawY, Graphics.LEFT | Graphics.TOP);
					} else {
						ImageLoader.drawRegion(g, this.tileImages[tileIndex], 0, 0, tileWidth, tileHeight, this.tileData[row][col][1], drawX, drawY, Graphics.LEFT | Graphics.TOP);
					}
				} catch (Exception e) {
				}
			}
		}
		// Draw order: layer 1's sorted objects, then the y-sorted visible list (layer 2 objects in
		// view, the player, layer 3), then an optional full-screen fill over all of that, then
		// layer 5, then a black band below the map when the height fits the screen.
		Vector objects = getLayerObjects(1);
		for (int j = 0; (objects != null) && (j < objects.size()); j++) {
			((UiWidget) objects.elementAt(j)).paint(g, this.cameraX, this.cameraY);
		}
		for (int j = 0; j < this.visibleObjects.size(); j++) {
			UiWidget object = (UiWidget) this.visibleObjects.elementAt(j);
			object.paint(g, this.cameraX, this.cameraY);
		}

		if (GameScreen.instance.bgColor > -1) {
			g.setColor(GameScreen.instance.bgColor);
			g.fillRect(0, 0, PanelBase.screenWidth, PanelBase.screenHeight);
		}
		objects = getLayerObjects(5);
		for (int j = 0; (objects != null) && (j < objects.size()); j++) {
			((UiWidget) objects.elementAt(j)).paint(g, this.cameraX, this.cameraY);
		}

		if (GameScreen.camera.fitHeight) {
			g.setColor(0);
			g.fillRect(this.offsetX, this.offsetY + mapRows * tileHeight, mapCols * tileWidth, PanelBase.screenHeight);
		}
		// onShow is queued, not called, and only on the first paint after each load.
		if ((this.firstShow) && (this.script != null)) {
			this.script.enqueueCommand("onShow", new Vector());
			this.firstShow = false;
		}
	}

	/**
	 * x and y are the camera's top-left in map pixels. With 16-pixel tiles, x 40 and width 176:
	 * leftCol 2, rightCol 2+11+1=14 (clamped to mapCols-1), offsetX 32-40=-8.
	 */
	public final void updateView(int x, int y, int width, int height) {
		this.cameraX = x;
		this.cameraY = y;
		if (this.shakeX != 0) {
			this.cameraX += this.shakeX;
		} else if (this.shakeY != 0) {
			this.cameraY += this.shakeY;
		}
		// In fit mode the whole map width is drawn, shifted left by x.
		if (GameScreen.camera.fitWidth) {
			this.offsetX = (-x);
			this.leftCol = 0;
			this.rightCol = (mapCols - 1);
		} else {
			this.leftCol = (x / tileWidth);
			this.rightCol = (this.leftCol + width / tileWidth + 1);
			if (this.rightCol > mapCols - 1) {
				this.rightCol = (mapCols - 1);
			}
			this.offsetX = (this.leftCol * tileWidth - x);
		}
		if (GameScreen.camera.fitHeight) {
			this.offsetY = (-y);
			this.topRow = 0;
			this.bottomRow = (mapRows - 1);
		} else {
			this.topRow = (y / tileHeight);
			this.bottomRow = (this.topRow + height / tileHeight + 1);
			if (this.bottomRow > mapRows - 1) {
				this.bottomRow = (mapRows - 1);
			}
			this.offsetY = (this.topRow * tileHeight - y);
		}
		boolean viewportMoved = false;
		// The viewport moves when the camera corner leaves a width-by-height area starting at the
		// viewport's origin; it is then placed half a view up and left of the camera, and each
		// layer's update is told of the move.
		if ((x - viewport.x < 0) || (x - viewport.x > width) || (y - viewport.y < 0) || (y - viewport.y > height)) {
			viewportMoved = true;
		}
		if (viewportMoved) {
			viewport.x = ((short) (x - width / 2));
			viewport.y = ((short) (y - height / 2));
		}
		// Walking backwards lets finished effects be removed without skipping the next one.
		for (int j = this.effects.size() - 1; j >= 0; j--) {
			StoryDirector effect;
			(effect = (StoryDirector) this.effects.elementAt(j)).update();
			if (effect.finished) {
				this.effects.removeElementAt(j);
			}
		}
		for (int j = 0; j < this.layers.size(); j++) {
			SpriteManager layer = (SpriteManager) this.layers.elementAt(j);
			layer.update(viewportMoved);
		}
		this.visibleObjects.removeAllElements();
		Vector objects = getLayerObjects(2);
		for (int j = 0; (objects != null) && (j < objects.size()); j++) {
			UiWidget object = (UiWidget) objects.elementAt(j);
			// An object's box is centred on x, with its bottom edge raised by its foot height
			// above y; only layer 2 objects whose box overlaps the camera rectangle are kept.
			if (GuiUtil.rectsOverlap(object.getX() - object.getWidth() / 2, object.getY() - object.getHeight() - object.getFootHeight(),
					object.getWidth(), object.getHeight(), x, y, width, height)) {
				this.visibleObjects.addElement(object);
			}
		}
		// The player and every layer 3 sorted object are added without any overlap test.
		insertSorted(GameScreen.player);
		Vector events = getLayerObjects(3);
		for (int j = 0; (events != null) && (j < events.size()); j++) {
			insertSorted((UiWidget) events.elementAt(j));
		}
	}

	/** Inserts the object into the visible list, kept ordered by y. */
	public final void insertSorted(UiWidget object) {
		// Binary search by y. An equal y inserts before the match: for ys [10,20,30], inserting 25
		// stops on 30 and goes in at index 2; inserting 35 stops on the last item and is appended;
		// with an empty list it goes in at 0.
		int low = 0;
		int high = this.visibleObjects.size() - 1;
		int mid = 0;
		UiWidget current = null;
		int currentY = 0;
		int objectY = object.getY();
		while (low <= high) {
			mid = (low + high) / 2;
			current = (UiWidget) this.visibleObjects.elementAt(mid);
			currentY = current.getY();
			if (objectY == currentY) {
				break;
			} else if (objectY > currentY) {
				low = mid + 1;
			} else {
				high = mid - 1;
			}
		}
		if (current == null) {
			this.visibleObjects.insertElementAt(object, mid);
		} else if (objectY <= currentY) {
			this.visibleObjects.insertElementAt(object, mid);
		} else if (mid == this.visibleObjects.size() - 1) {
			this.visibleObjects.addElement(object);
		} else {
			this.visibleObjects.insertElementAt(object, mid + 1);
		}
	}

	/**
	 * Id 1 always means the player. Layers are searched from last to first, so with a duplicate id
	 * the later layer wins; returns null when nothing matches.
	 */
	public final UiWidget findObjectById(int id) {
		if (id == 1) {
			return GameScreen.player;
		}
		for (int i = this.layers.size() - 1; i >= 0; i--) {
			SpriteManager layer = (SpriteManager) this.layers.elementAt(i);
			for (int j = 0; j < layer.sprites.size(); j++) {
				UiWidget object = (UiWidget) layer.sprites.elementAt(j);
				if (object.id == id) {
					return object;
				}
			}
		}
		return null;
	}

	public final UiWidget findObjectAndRecord(int id, boolean record) {
		if (id == 1) {
			return GameScreen.player;
		}
		for (int i = this.layers.size() - 1; i >= 0; i--) {
			SpriteManager layer = (SpriteManager) this.layers.elementAt(i);
			for (int j = 0; j < layer.sprites.size(); j++) {
				UiWidget object = (UiWidget) layer.sprites.elementAt(j);
				if (object.id == id) {
					// When record is set, the found object is added to its layer's sortedSprites
					// unless it is already there; the player case returns before this.
					if ((record) && (layer.sortedSprites.indexOf(object) < 0)) {
						layer.sortedSprites.addElement(object);
					}
					return object;
				}
			}
		}
		return null;
	}

	public final UiWidget findObjectByName(String name) {
		// The player is checked first, by name.
		if (name.equals(GameScreen.player.name)) {
			return GameScreen.player;
		}
		for (int i = this.layers.size() - 1; i >= 0; i--) {
			SpriteManager layer = (SpriteManager) this.layers.elementAt(i);
			for (int j = 0; j < layer.sprites.size(); j++) {
				UiWidget object = (UiWidget) layer.sprites.elementAt(j);
				if (object.name.equals(name)) {
					return object;
				}
			}
		}
		return null;
	}

	/**
	 * Only flags the first match as removed; the object stays in its layer.
	 */
	public final void markObject(int id) {
		for (int i = this.layers.size() - 1; i >= 0; i--) {
			SpriteManager layer = (SpriteManager) this.layers.elementAt(i);
			for (int j = 0; j < layer.sprites.size(); j++) {
				UiWidget object = (UiWidget) layer.sprites.elementAt(j);
				if (object.id == id) {
					object.removed = true;
					return;
				}
			}
		}
	}

	public final int getMapType() {
		return 1;
	}

	/** The live monsters (kind 4 and 5) on the map. */
	public final int getActorCount() {
		int count = 0;
		// Counts over the full layer 3 list, not only the objects in view.
		Vector objects = getLayerList(3);
		for (int i = 0; (objects != null) && (i < objects.size()); i++) {
			UiWidget object = (UiWidget) objects.elementAt(i);
			if (((object.kind == 4) || (object.kind == 5)) && (!object.removed)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Timers are kept as string parameters; the keys written here, spellings included, must match
	 * the ones handleMessage reads. Registering with MessageBus is what routes timer messages back
	 * to handleMessage.
	 */
	public final void startTimer(int eventType, int delay, int repeat) {
		addFlags(8192);
		MessageBus.register(this);
		ParamMap timer = new ParamMap();
		timer.type = 8192;
		timer.setParam("start", "" + System.currentTimeMillis());
		timer.setParam("daley", "" + delay);
		timer.setParam("whileNum", "" + repeat);
		timer.setParam("runNum", "0");
		timer.setParam("eventType", "" + eventType);
		this.timers.addElement(timer);
	}

	public final void removeTimer(ParamMap timer) {
		this.timers.removeElement(timer);
	}

	/**
	 * Does nothing without a script. For each timer, elapsed/delay gives the ticks due; when that
	 * exceeds runNum, one onTime is queued and runNum jumps to the current tick count, so missed
	 * ticks merge. With delay 1000 and repeat 3: at 2500 ms there is one fire and runNum becomes
	 * 2; at 3000 ms it fires again, reaches 3 and the timer is removed.
	 */
	public final void handleMessage(ParamMap message) {
		if (this.script == null) {
			return;
		}
		if (message.type == 8192) {
			// Walking backwards keeps removeTimer from skipping entries.
			for (int i = this.timers.size() - 1; i >= 0; i--) {
				ParamMap timer = (ParamMap) this.timers.elementAt(i);
				this.timerStart = GuiUtil.parseLongOr(timer.getParam("start"), 0L);
				this.timerDelay = GuiUtil.parseIntOr(timer.getParam("daley"), 1000);
				this.timerRepeat = GuiUtil.parseIntOr(timer.getParam("whileNum"), 1);
				this.timerRuns = GuiUtil.parseIntOr(timer.getParam("runNum"), 0);
				if ((int) ((System.currentTimeMillis() - this.timerStart) / this.timerDelay) > this.timerRuns) {
					this.timerEventType = GuiUtil.parseIntOr(timer.getParam("eventType"), 0);
					Vector args = new Vector();
					args.addElement("" + this.timerEventType);
					this.script.enqueueCommand("onTime", args);
					this.timerRuns = (int) ((System.currentTimeMillis() - this.timerStart) / this.timerDelay);
					if (this.timerRuns >= this.timerRepeat) {
						removeTimer(timer);
					} else {
						timer.setParam("runNum", "" + this.timerRuns);
					}
				}
			}
		}
	}

	/**
	 * Returns the layer's sortedSprites (the working subset used for drawing), while getLayerList
	 * returns its full sprites list; in both the first layer with a matching id wins, and null
	 * means there is none.
	 */
	public final Vector getLayerObjects(int layerId) {
		for (int i = 0; i < this.layers.size(); i++) {
			if (((SpriteManager) this.layers.elementAt(i)).layerId == layerId) {
				SpriteManager layer = (SpriteManager) this.layers.elementAt(i);
				return layer.sortedSprites;
			}
		}
		return null;
	}

	public final Vector getLayerList(int layerId) {
		for (int i = 0; i < this.layers.size(); i++) {
			if (((SpriteManager) this.layers.elementAt(i)).layerId == layerId) {
				SpriteManager layer = (SpriteManager) this.layers.elementAt(i);
				return layer.sprites;
			}
		}
		return null;
	}

	public final Vector getEventObjects() {
		return getLayerObjects(3);
	}

	public final Vector findAreaObjects(int x, int y, int width, int height) {
		Vector result = new Vector();
		Vector events = getEventObjects();
		// Every layer 3 sorted object is cast to Actor and kept when its absolute padding box
		// overlaps the given rectangle.
		for (int i = 0; i < events.size(); i++) {
			Actor npc = (Actor) events.elementAt(i);
			if (GuiUtil.boxOverlapsRect(npc.getAbsolutePadding(), x, y, width, height)) {
				result.addElement(npc);
			}
		}
		return result;
	}

	/**
	 * The object always joins the layer's full list, but joins sortedSprites only if its point
	 * lies inside the current viewport; with no layer of that id nothing happens.
	 */
	public final void addObject(int layerId, UiWidget object) {
		for (int i = 0; i < this.layers.size(); i++) {
			if (((SpriteManager) this.layers.elementAt(i)).layerId == layerId) {
				SpriteManager layer = (SpriteManager) this.layers.elementAt(i);
				layer.sprites.addElement(object);
				if (GuiUtil.containsPoint(object.getX(), object.getY(), viewport.x, viewport.y, viewport.width, viewport.height)) {
					layer.sortedSprites.addElement(object);
				}
				return;
			}
		}
	}

	/**
	 * Returns the Config row whose first column is the id as a decimal string, or null.
	 */
	private final String[] lookupResource(int resourceId) {
		for (int i = 0; i < Config.effectRecords.length; i++) {
			if (Config.effectRecords[i][0].equals(resourceId + "")) {
				return Config.effectRecords[i];
			}
		}
		return null;
	}

	/**
	 * Record columns: 1 ResID, 2 afile, 3 aid, 4 type, 5 target layer. An existing object with
	 * this id is reused; if it is not a TimedSprite the cast fails and a new one is made. value
	 * becomes duration for type 1 and times for type 0. Only new sprites are added to a layer.
	 */
	public final TimedSprite createObject(int id, int resourceId, int x, int y, int footHeight, int value) {
		TimedSprite sprite = null;
		String[] record = null;
		if ((record = lookupResource(resourceId)) == null) {
			return null;
		}
		try {
			sprite = (TimedSprite) findObjectById(id);
		} catch (Exception e) {
			sprite = null;
		}
		boolean created = sprite == null;
		if (created) {
			sprite = new TimedSprite();
			sprite.setAttribute("ResID", record[1]);
			sprite.setAttribute("afile", record[2]);
			sprite.setAttribute("aid", record[3]);
			sprite.init();
			sprite.id = ((short) id);
		}
		sprite.setX(x);
		sprite.setY(y);
		sprite.setFootHeight(footHeight);
		sprite.type = GuiUtil.parseIntOr(record[4], -1);

		if (sprite.type == 1) {
			sprite.duration = value;
		} else if (sprite.type == 0) {
			sprite.times = value;
		}
		if (created) {
			addObject(GuiUtil.parseIntOr(record[5], -1), sprite);
		}
		return sprite;
	}

	public final void addEffect(MapObject owner, int stage) {
		StoryDirector effect = new StoryDirector(owner, stage);
		this.effects.addElement(effect);
	}

	/**
	 * Saves kinds 2, 3 and 4 from layer 3, then from layer 2, in this layout: count, then kind and
	 * id as ints, then kind-specific fields. The existing record is updated, or a new one is saved
	 * if the update fails.
	 */
	public final void saveObjects() throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteStream);
		Vector objects = getLayerList(3);
		UiWidget object = null;
		Vector saved = new Vector();
		byte kind;
		for (int i = 0; (objects != null) && (i < objects.size()); i++) {
			object = (UiWidget) objects.elementAt(i);
			kind = object.kind;
			if ((kind == 3) || (kind == 4) || (kind == 2)) {
				saved.addElement(object);
			}
		}
		objects = getLayerList(2);
		for (int i = 0; (objects != null) && (i < objects.size()); i++) {
			object = (UiWidget) objects.elementAt(i);
			kind = object.kind;
			if ((kind == 3) || (kind == 4) || (kind == 2)) {
				saved.addElement(object);
			}
		}
		out.writeInt(saved.size());
		for (int i = 0; i < saved.size(); i++) {
			object = (UiWidget) saved.elementAt(i);
			kind = object.kind;
			out.writeInt(kind);
			out.writeInt(object.id);
			if (kind == 3) {
				out.writeUTF(object.getAttribute("aid"));
				out.writeUTF(object.getAttribute("isOpen"));
			} else if (kind == 2) {
				out.writeInt(object.visible ? 1 : 0);
			} else if (kind == 4) {
				out.writeUTF(((Actor) object).resKey);
				out.writeUTF(((Actor) object).resName);
				out.writeInt(object.getX());
				out.writeInt(object.getY());
				out.writeInt(object.getFootHeight());
				out.writeInt(object.visible ? 1 : 0);
				out.writeUTF(object.getAttribute("direction"));
				out.writeUTF(object.getAttribute("hp"));
				out.writeUTF(object.getAttribute("sp"));
			}
		}
		out.flush();
		if (!RecordStoreHelper.update(Config.mapSaveKey, byteStream.toByteArray())) {
			RecordStoreHelper.save(Config.mapSaveKey, byteStream.toByteArray());
		}
		out.close();
		byteStream.close();
	}

	/**
	 * Must read the same fields in the same order that saveObjects writes, even when no object has
	 * the id, so the stream stays aligned. Run it after loadMap so that ids resolve to the map's
	 * objects.
	 */
	public final void loadObjects() throws IOException {
		byte[] bytes = RecordStoreHelper.load(Config.mapSaveKey);
		ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
		DataInputStream in = new DataInputStream(byteStream);
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			int kind = in.readInt();
			int id = in.readInt();
			UiWidget object = findObjectById(id);
			if (kind == 3) {
				if (object != null) {
					object.setAttribute("aid", in.readUTF());
					((Actor) object).animator.selectFrame(((Actor) object).actorId);
					object.setAttribute("isOpen", in.readUTF());
				} else {
					in.readUTF();
					in.readUTF();
				}
			} else if (kind == 2) {
				int visible = in.readInt();
				if (object != null) {
					if (visible == 1) {
						object.visible = true;
					} else {
						object.visible = false;
					}
				}
			} else if (kind == 4) {
				String resKey = in.readUTF();
				String resName = in.readUTF();
				// A saved kind 4 object missing from the map is recreated as a Stage in layer 3
				// before its position and state are applied.
				if (object == null) {
					object = new Stage();
					object.id = (short) id;
					object.kind = (byte) kind;
					((Actor) object).resKey = resKey;
					((Actor) object).resName = resName;
					object.init();
					addObject(3, object);
				}
				int x = in.readInt();
				if (object != null) {
					object.setX(x);
				}
				int y = in.readInt();
				if (object != null) {
					object.setY(y);
				}
				int footHeight = in.readInt();
				if (object != null) {
					object.setFootHeight(footHeight);
				}
				int visible = in.readInt();
				if (object != null) {
					object.visible = (visible == 1);
				}
				if (object != null) {
					object.setAttribute("direction", in.readUTF());
					object.setAttribute("hp", in.readUTF());
					object.setAttribute("sp", in.readUTF());
				} else {
					in.readUTF();
					in.readUTF();
					in.readUTF();
				}
			}
		}
		in.close();
		byteStream.close();
	}

	/**
	 * Drops tile data, images, timers and layers, calling refresh on every object first. It also
	 * nulls the static viewport, so updateView and addObject need a new loadMap before they are
	 * used again.
	 */
	public final void clear() {
		this.scriptName = null;
		this.script = null;
		this.tileData = null;
		for (int i = 0; (this.tileImages != null) && (i < this.tileImages.length); i++) {
			this.tileImages[i] = null;
		}
		this.tileImages = null;
		this.leftCol = 0;
		this.rightCol = 0;
		this.topRow = 0;
		this.bottomRow = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		if (this.timers != null) {
			this.timers.removeAllElements();
		}
		if (this.visibleObjects != null) {
			this.visibleObjects.removeAllElements();
		}
		for (int i = 0; (this.layers != null) && (i < this.layers.size()); i++) {
			SpriteManager layer = (SpriteManager) this.layers.elementAt(i);
			for (int j = 0; j < layer.sprites.size(); j++) {
				UiWidget object = (UiWidget) layer.sprites.elementAt(j);
				object.refresh();
			}
			layer.sprites.removeAllElements();
		}
		if (this.layers != null) {
			this.layers.removeAllElements();
		}
		viewport = null;
	}

	/**
	 * Sets active on every object in every layer; enableObjects reverses it. The player is reached
	 * only if it is in a layer.
	 */
	public final void disableObjects() {
		for (int i = 0; (this.layers != null) && (i < this.layers.size()); i++) {
			SpriteManager layer = (SpriteManager) this.layers.elementAt(i);
			for (int j = 0; j < layer.sprites.size(); j++) {
				UiWidget object = (UiWidget) layer.sprites.elementAt(j);
				object.active = false;
			}
		}
	}

	public final void enableObjects() {
		for (int i = 0; (this.layers != null) && (i < this.layers.size()); i++) {
			SpriteManager layer = (SpriteManager) this.layers.elementAt(i);
			for (int j = 0; j < layer.sprites.size(); j++) {
				UiWidget object = (UiWidget) layer.sprites.elementAt(j);
				object.active = true;
			}
		}
	}
}
