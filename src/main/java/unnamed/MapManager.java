/*
 * Loads a numbered map and its tiles, collision rectangles, portals and background images, then
 * each frame moves the camera, scrolls the background and draws the visible part of the map.
 * load() must run after mapId is set and before update() or paint(), because both read the grids,
 * sheets and map size that load() fills. update() works out the camera position and the visible
 * tile window (firstTileCol/Row, offsets, visible counts) that paint() then uses. Most camera,
 * shake and collision state is static, so other classes read cameraX/cameraY and the body arrays
 * directly, while the tile data stays on the single instance.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MapManager {
	/**
	 * Created on the first getInstance() call and reused afterwards; the constructor is private,
	 * so this is the only way to get a MapManager.
	 */
	private static MapManager instance;

	public static MapManager getInstance() {
		if (instance == null)
			instance = new MapManager();
		return instance;
	}

	/**
	 * Must be set before load(), which builds the resource path from it, for example 12 gives
	 * "/maps/12.map"; it also picks the map-specific Advisor loading.
	 */
	public static short mapId;

	/**
	 * World pixel at the left edge of the screen; paint() and the debug rectangles subtract it
	 * from world coordinates to get screen coordinates.
	 */
	public static short cameraX;
	public static short cameraY;

	/**
	 * Camera goal shared by smoothCamera() and the scripted moves in update(); in state 15 an axis
	 * whose focus is -1 keeps the goal left over from an earlier call.
	 */
	private static short targetCameraX;
	private static short targetCameraY;
	/**
	 * cameraX as it was at the previous update(), compared against the current value to pick the
	 * direction of background scrolling.
	 */
	private static short lastCameraX;

	/**
	 * First map row and column drawn, together with the screen pixel offset of that tile; all four
	 * are recomputed at the end of every update().
	 */
	private short firstTileRow;

	private short firstTileCol;

	private short offsetX;

	private short offsetY;

	public static short mapPixelWidth;
	public static short mapPixelHeight;

	/**
	 * Vertical screen shift added to every drawn layer; update() flips its sign each frame while
	 * shaking.
	 */
	public static int shakeOffset;
	public static int shakeFrames;
	public static boolean shaking;

	private short mapOriginX;
	private short mapOriginY;

	private short mapTilesWide;

	private short mapTilesHigh;

	/**
	 * Map pixel sizes are divided by these to get the grid size, so a partial tile at the right or
	 * bottom edge gets no grid slot (1000 / 32 gives 31 columns).
	 */
	private byte tileWidth = 32;
	private byte tileHeight = 32;
	private short visibleTilesWide;

	private short visibleTilesHigh;

	/**
	 * Indexed [layer][column][row] and holding tile ids; 0 marks an empty cell, which is also the
	 * value for any cell the map file does not set.
	 */
	private short[][][] tileGrid;

	/**
	 * Per layer kind: paint() draws 1 as a tile layer and 2 as spawn entries, and skips any other
	 * value.
	 */
	private byte[] layerTypes;

	private TileSheet[] tileSheets;

	private TileFrame[] tileFrames;

	private TileCell[][] tileCells;

	private SpawnEntry[][] spawnEntries;

	public static Rect[] groundBodies;
	public static Rect[] wallBodies;
	public static Rect[] ceilingBodies;

	/**
	 * Index into tileGrid that paint() advances each time it draws a type-1 layer, wrapping at
	 * tileGrid.length; spawnAnimFrame does the same over spawnEntries for type-2 layers.
	 */
	private byte tileAnimFrame;
	private byte spawnAnimFrame;
	private static short bgTileWidth;
	private static short bgTileHeight;
	/**
	 * Derived each update(): how many whole scroll images fit after the left strip and how wide
	 * the trailing partial strip is.
	 */
	private static short bgRepeatCount;
	private static short bgLeftWidth;
	/**
	 * Horizontal position inside the scroll image where the screen starts, kept between 0 and
	 * bgTileWidth by the wrap in update().
	 */
	private static short bgScrollOffset;
	private static short bgRightWidth;

	private MapManager() {
	}

	/**
	 * Drops references to every per-map array and background image and resets the scroll widths so
	 * the next load() starts from empty state; update() and paint() must not run again until
	 * load() has.
	 */
	public final void unload() {
		tileGrid = null;
		layerTypes = null;
		tileSheets = null;
		tileFrames = null;
		tileCells = null;
		spawnEntries = null;
		groundBodies = null;
		wallBodies = null;
		ceilingBodies = null;
		ImageAssets.backgroundImage = null;
		ImageAssets.scrollLayerImage = null;
		bgScrollOffset = 0;
		bgLeftWidth = 0;
		bgRightWidth = 0;
		bgTileWidth = 0;
		bgTileHeight = 0;
		Portal.unload();
		System.gc();
	}

	/**
	 *  加载地图，同时加载了npc传送门及物理碰撞
	 */
	public final void load() {
		// Both animation cursors restart at zero because the new map's layer and entry counts may
		// differ from the previous map's.
		tileAnimFrame = 0;
		spawnAnimFrame = 0;

		String path = new StringBuffer("/maps/").append(mapId).append(".map")
				.toString();

		MapInfo.loadMap(mapId);

		// Portal data has to be loaded here because Portal.mode, read further down, selects which
		// background images this map uses.
		Portal.load(mapId);

		switch (mapId) {
			case 55:
				Advisor.load();
				break;
			default:
				// On any map other than 55 the advisor animation is released and its boxes
				// cleared, so the advisor is not carried into other maps.
				SpriteAnim.release(Advisor.anim);
				Advisor.anim = null;
				Advisor.box = null;
				Advisor.bodyBox = null;
		}
		SpriteEffect.clearEffects();
		MapLoader loader = new MapLoader();
		loader.load(path);
		loader.parse();

		mapPixelWidth = loader.width;
		mapPixelHeight = loader.height;
		mapOriginX = loader.originX();
		mapOriginY = loader.originY();

		layerTypes = loader.layerTypes;
		tileSheets = loader.tileSheets;
		tileFrames = loader.tileFrames;
		tileCells = loader.tileCells;
		spawnEntries = loader.spawnEntries;

		Vector ground = new Vector();
		Vector walls = new Vector();
		Vector ceilings = new Vector();

		//使用了 碰撞层
		for (int i = 0; i < loader.entries[0].length; i++) {
			// Only the first entry group holds collision shapes: types 1, 2, 6 and 7 become
			// ground, 4 and 5 walls, 3 ceilings, and every other type is dropped.
			if (loader.entries[0][i].type == 1 || loader.entries[0][i].type == 7 || loader.entries[0][i].type == 2 || loader.entries[0][i].type == 6) {
				ground.addElement(loader.entries[0][i]);
			} else if (loader.entries[0][i].type == 4
					|| loader.entries[0][i].type == 5) {
				walls.addElement(loader.entries[0][i]);
			} else if (loader.entries[0][i].type == 3)
				ceilings.addElement(loader.entries[0][i]);
		}

		// Arrays are sized exactly from the vectors so the collision code can loop on length
		// without null checks.
		groundBodies = new Rect[ground.size()];
		wallBodies = new Rect[walls.size()];
		ceilingBodies = new Rect[ceilings.size()];

		ground.copyInto(groundBodies);
		walls.copyInto(wallBodies);
		ceilings.copyInto(ceilingBodies);
		ground.removeAllElements();
		walls.removeAllElements();
		// Tile sheet images are loaded while the loader is still open; loader.finish() is called
		// only afterwards.
		loadTileImages();

		loader.finish();

		// Integer division truncates: a 1000 px wide map gives 31 columns, so a cell whose column
		// is 31 is skipped below.
		mapTilesWide = (short) (mapPixelWidth / tileWidth);// 地图的宽
		mapTilesHigh = (short) (mapPixelHeight / tileHeight);// 地图的高

		// 按图层建立图块网格
		tileGrid = new short[tileCells.length][mapTilesWide][mapTilesHigh];
		for (int layer = 0; layer < tileCells.length; layer++) {
			for (int cell = 0; cell < tileCells[layer].length; cell++) {
				// Null cells and cells outside the grid are skipped; if two cells share a
				// position, the later one overwrites the earlier.
				if (tileCells[layer][cell] == null)
					continue;
				if (tileCells[layer][cell].col < 0
						|| tileCells[layer][cell].col >= mapTilesWide
						|| tileCells[layer][cell].row < 0
						|| tileCells[layer][cell].row >= mapTilesHigh)
					continue;
				tileGrid[layer][tileCells[layer][cell].col][tileCells[layer][cell].row] = tileCells[layer][cell].tile;
			}
		}

		// Runs after mapPixelWidth and mapPixelHeight are set, since it clamps the camera against
		// them.
		centerCamera();

		switch (Portal.mode) {
			case 0:
				ImageAssets.backgroundImage = Draw.loadImage("/maps/bg_0.png");
				break;
			case 1:
				ImageAssets.backgroundImage = Draw.loadImage("/maps/bg_1.png");
				ImageAssets.scrollLayerImage = Draw.loadImage("/maps/bg_11.png");
				break;
			case 2:
				ImageAssets.backgroundImage = Draw.loadImage("/maps/bg_2.png");
				ImageAssets.scrollLayerImage = Draw.loadImage("/maps/bg_22.png");
				break;
			case 3:
				ImageAssets.backgroundImage = Draw.loadImage("/maps/bg_3.png");
				ImageAssets.scrollLayerImage = Draw.loadImage("/maps/bg_33.png");
				break;
			case 4:
				ImageAssets.backgroundImage = Draw.loadImage("/maps/bg_4.png");
				ImageAssets.scrollLayerImage = Draw.loadImage("/maps/bg_44.png");
				break;
			default:
				break;
		}
		// Modes 1 to 4 load a scroll image in the switch above, so its size can be read here; mode
		// 2 doubles the width because drawBackgroundTiles places two copies side by side.
		switch (Portal.mode) {
			case 0:
				break;
			case 1:
			case 3:
			case 4:
				bgTileWidth = (short) ImageAssets.scrollLayerImage.getWidth();
				bgTileHeight = (short) ImageAssets.scrollLayerImage.getHeight();
				break;
			case 2:
				bgTileWidth = (short) (ImageAssets.scrollLayerImage.getWidth() << 1);
				bgTileHeight = (short) ImageAssets.scrollLayerImage.getHeight();
				break;
		}
	}

	/**
	 * Snaps the camera straight to the followed actor with no easing. Facing right, the actor sits
	 * a third of the screen from the left (width 240 gives cameraX = posX - 80); facing left, two
	 * thirds (posX - 160). Vertically the actor sits at (height/3)<<1, so height 320 gives posY -
	 * 212.
	 */
	public static void centerCamera() {
		cameraX = (short) (GameMenu.camera.posX - (GameMenu.camera
				.isFacingLeft() ? (2 * Display.width / 3) : Display.width / 3));
		cameraY = (short) (GameMenu.camera.posY - (Display.height / 3 << 1));

		if (cameraX < 0)
			cameraX = 0;
		else if (cameraX > mapPixelWidth - Display.width)
			cameraX = (short) (mapPixelWidth - Display.width);

		// Comes after the clamp so that on a map narrower than the screen it overrides the
		// negative value the clamp would give and pins the camera to 0.
		if (mapPixelWidth < Display.width)
			cameraX = 0;

		if (cameraY < 0)
			cameraY = 0;
		else if (cameraY > mapPixelHeight - Display.height)
			cameraY = (short) (mapPixelHeight - Display.height);

		if (mapPixelHeight < Display.height)
			cameraY = 0;
	}

	// 镜头跟随
	public static void smoothCamera() {
		// Same goal as centerCamera(), but the camera only steps toward it, so each call moves it
		// part of the way.
		targetCameraX = (short) (GameMenu.camera.posX - (GameMenu.camera
				.isFacingLeft() ? (2 * Display.width / 3) : Display.width / 3));
		targetCameraY = (short) (GameMenu.camera.posY - (Display.height / 3 << 1));

		if (targetCameraX < 0)
			targetCameraX = 0;
		if (targetCameraX > mapPixelWidth - Display.width)
			targetCameraX = (short) (mapPixelWidth - Display.width);

		if (mapPixelWidth < Display.width)
			targetCameraX = 0;

		if (targetCameraY < 0)
			targetCameraY = 0;

		if (targetCameraY > mapPixelHeight - Display.height)
			targetCameraY = (short) (mapPixelHeight - Display.height);

		if (mapPixelHeight < Display.height)
			targetCameraY = 0;

		// 离目标很近时直接对齐
		if (Math.abs(targetCameraX - cameraX) < 3)
			cameraX = targetCameraX;

		// Gaps under 3 px snap straight to the goal, so the stepping below never oscillates around
		// it.
		if (Math.abs(targetCameraY - cameraY) < 3)
			cameraY = targetCameraY;

		if (cameraX != targetCameraX) {
			// 按距离决定步长
			byte speed;
			// Horizontal step shrinks with distance: over 30 px it moves Role.moveSpeed, 16 to 30
			// moves 4, 5 to 15 moves 2, and 3 or 4 moves 1.
			if (Math.abs(targetCameraX - cameraX) > 30)
				speed = Role.moveSpeed;
			else if (Math.abs(targetCameraX - cameraX) > 15)
				speed = 4;
			else if (Math.abs(targetCameraX - cameraX) > 4)
				speed = 2;
			else
				speed = 1;
			// 方向变动
			if (targetCameraX - cameraX > 0)
				cameraX += speed;
			else
				cameraX -= speed;
		}

		if (cameraY != targetCameraY) {
			byte speed;
			// Vertical uses fewer tiers: over 10 px steps Role.friction, 5 to 10 steps 3,
			// otherwise 1.
			if (Math.abs(targetCameraY - cameraY) > 10)
				speed = Role.friction;
			else if (Math.abs(targetCameraY - cameraY) > 4)
				speed = 3;
			else
				speed = 1;
			if (targetCameraY - cameraY > 0)
				cameraY += speed;
			else
				cameraY -= speed;
		}
	}

	public static void shake(int offset, int frameCount) {
		// A shake that is already running is not restarted or extended; new requests are ignored
		// until it ends.
		if (shaking)
			return;

		shaking = true;
		shakeOffset = offset;
		shakeFrames = frameCount;
	}

	public final void update(PlayerHero player) {
		// shake(3, 4) gives offsets -3, 3, -3, 3 over four updates, and the fifth update sets the
		// offset to 0 and ends the shake.
		if (shaking)
			if (shakeFrames > 0) {
				shakeFrames--;
				shakeOffset = -shakeOffset;
			} else {
				shaking = false;
				shakeOffset = 0;
			}

		switch (Portal.mode) {
			case 0:
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				// 镜头每移动一像素，背景层滚动一像素，到边缘时循环
				byte pixelsPerUpdate = 1;
				// Compares with cameraX as it was at the end of the previous update, before this
				// update moves the camera, so the background follows one update behind and moves
				// one pixel per update whatever the camera's speed.
				if (lastCameraX < cameraX) {
					bgScrollOffset = (short) ((bgScrollOffset += pixelsPerUpdate) >= bgTileWidth ? 0
							: bgScrollOffset);
				} else if (lastCameraX > cameraX) {
					bgScrollOffset = (short) ((bgScrollOffset -= pixelsPerUpdate) <= 0 ? bgTileWidth
							: bgScrollOffset);
				}
				// Splits the screen into a tail strip of the scroll image, whole copies and a head
				// strip: width 240, image 100, offset 30 gives a left strip of 70, one whole copy
				// and a right strip of 70.
				bgLeftWidth = (short) (bgTileWidth - bgScrollOffset);
				bgRepeatCount = (short) ((Display.width - bgLeftWidth) / bgTileWidth);
				bgRightWidth = (short) ((Display.width - bgLeftWidth) % bgTileWidth);
				break;
		}

		lastCameraX = cameraX;

		// State 7 follows the player character with easing; states 15 and 16 below run scripted
		// camera moves.
		if (GameMenu.state == 7)
			smoothCamera();

		if (GameMenu.state == 15 || GameMenu.state == 16) {
			short speed;
			// State 16 aims at the player with the same thirds framing as centerCamera(); state 15
			// aims at GameMenu.focusX/focusY, centered horizontally.
			if (GameMenu.state == 16) {
				if (player.isFacingLeft())
					targetCameraX = (short) (player.posX - (Display.width / 3 << 1));
				else
					targetCameraX = (short) (player.posX - Display.width / 3);
				targetCameraY = (short) (player.posY - (Display.height / 3 << 1));

				speed = GameMenu.actorFocusSpeed;
			} else {
				if (GameMenu.focusX != -1)
					targetCameraX = (short) (GameMenu.focusX - Display.width / 2);
				if (GameMenu.focusY != -1)
					targetCameraY = (short) (GameMenu.focusY - (Display.height / 3 << 1));
				speed = GameMenu.focusSpeed;
			}

			if (targetCameraX < 0)
				targetCameraX = 0;

			if (targetCameraX > mapPixelWidth - Display.width)
				targetCameraX = (short) (mapPixelWidth - Display.width);

			if (mapPixelWidth < Display.width)
				targetCameraX = 0;

			if (targetCameraY < 0)
				targetCameraY = 0;

			if (targetCameraY > mapPixelHeight - Display.height)
				targetCameraY = (short) (mapPixelHeight - Display.height);

			if (mapPixelHeight < Display.height)
				targetCameraY = 0;

			if (Math.abs(targetCameraX - cameraX) < 3)
				cameraX = targetCameraX;

			if (Math.abs(targetCameraY - cameraY) < 3)
				cameraY = targetCameraY;

			if (cameraX != targetCameraX) {
				short step;
				if (Math.abs(targetCameraX - cameraX) > 30)
					step = speed;
				else if (Math.abs(targetCameraX - cameraX) > 15)
					step = 4;
				else if (Math.abs(targetCameraX - cameraX) > 4)
					step = 2;
				else
					step = 1;

				if (targetCameraX - cameraX > 0)
					cameraX += step;
				else
					cameraX -= step;
			}

			if (cameraY != targetCameraY) {
				short step;
				if (Math.abs(targetCameraY - cameraY) > 10)
					step = speed;
				else if (Math.abs(targetCameraY - cameraY) > 4)
					step = 3;
				else
					step = 1;

				if (targetCameraY - cameraY > 0)
					cameraY += step;
				else
					cameraY -= step;
			}
			// The move counts as finished once each axis has reached its goal or is at a map edge,
			// since a goal beyond the edge is clamped and the camera can reach nothing further.
			if ((cameraX == targetCameraX || cameraX == 0 || cameraX == mapPixelWidth
					- Display.width)
					&& (cameraY == targetCameraY || cameraY == 0 || cameraY == mapPixelHeight
					- Display.height))
				GameMenu.instance.endCameraMove();
		}

		// Column 0 when the camera is left of the map origin, else one past the column under the
		// camera: cameraX 70 with origin 0 gives 70/32+1 = 3.
		firstTileCol = (short) (cameraX < mapOriginX ? 0
				: (cameraX - mapOriginX) / tileWidth + 1);
		firstTileRow = (short) (cameraY < mapOriginY ? 0
				: (cameraY - mapOriginY) / tileHeight + 1);

		// Continuing that example, offsetX = 3*32 - 70 = 26, the screen x of column 3.
		offsetX = (short) (firstTileCol * tileWidth - cameraX);

		offsetY = (short) (firstTileRow * tileHeight - cameraY);
		// Ceiling of the remaining width over tile width: (240 - 26) = 214 gives 214/32 + 1 = 7
		// columns.
		visibleTilesWide = (short) ((Display.width - offsetX) % tileWidth == 0 ? (Display.width - offsetX)
				/ tileWidth
				: (Display.width - offsetX) / tileWidth + 1);
		visibleTilesHigh = (short) ((Display.height - offsetY) % tileHeight == 0 ? (Display.height - offsetY)
				/ tileHeight
				: (Display.height - offsetY) / tileHeight + 1);

		// Portal triggers are checked last, after the camera and tile window for this frame are
		// final.
		Portal.checkTrigger(player);
	}

	// 背景图片的绘制
	private static void drawBackgroundLayer(Graphics graphic, short baseY) {
		// Draws the head of the image starting at bgScrollOffset, then whole copies, then the
		// start of the image again, so the three pieces meet without a gap.
		if (bgLeftWidth > 0)
			Draw.drawRegion(graphic, ImageAssets.scrollLayerImage, bgScrollOffset,
					0, bgLeftWidth, bgTileHeight,
					0, 0, baseY + shakeOffset,
					0);
		int i = 0;
		// 确定是整重复几次
		while (i < bgRepeatCount) {
			graphic.drawImage(ImageAssets.scrollLayerImage, i * bgTileWidth
					+ bgLeftWidth, baseY + shakeOffset, 0);
			i++;
		}
		if (bgRightWidth > 0)
			Draw.drawRegion(graphic, ImageAssets.scrollLayerImage, 0, 0,
					bgRightWidth, bgTileHeight, 0,
					bgLeftWidth + bgRepeatCount * bgTileWidth,
					baseY + shakeOffset, 0);
	}

	// 以四种翻转方式拼出 2x2 的背景块
	private static void drawBackgroundTiles(Graphics graphic, short x, short y) {
		// Draws a block two image widths wide and two bgTileHeight tall, using transform codes 1,
		// 0, 3 and 2 for the four quarters so they mirror each other.
		Draw.drawRegion(graphic, ImageAssets.scrollLayerImage, 0, 0,
				ImageAssets.scrollLayerImage.getWidth(), bgTileHeight,
				1, x, y, 0);
		Draw.drawRegion(graphic, ImageAssets.scrollLayerImage, 0, 0,
				ImageAssets.scrollLayerImage.getWidth(), bgTileHeight,
				0, x, y + bgTileHeight, 0);
		Draw.drawRegion(graphic, ImageAssets.scrollLayerImage, 0, 0,
				ImageAssets.scrollLayerImage.getWidth(), bgTileHeight,
				3, x + ImageAssets.scrollLayerImage.getWidth(),
				y, 0);
		Draw.drawRegion(graphic, ImageAssets.scrollLayerImage, 0, 0,
				ImageAssets.scrollLayerImage.getWidth(), bgTileHeight,
				2, x + ImageAssets.scrollLayerImage.getWidth(),
				y + bgTileHeight, 0);

	}

	public final void paint(Graphics graphic) {
		// 用黑色占满整个屏幕
		Draw.fillScreen(graphic, 0);
		// 第一层背景
		graphic.drawImage(ImageAssets.backgroundImage, 0, 0, 0);

		// Mode 1 and mode 4 put the scroll layer at the top, mode 3 anchors it to the bottom of
		// the screen, and mode 2 draws the mirrored blocks.
		switch (Portal.mode) {
			case 0:
				break;
			case 1:
				drawBackgroundLayer(graphic, (short) (0));
				break;
			case 2:
				if (bgLeftWidth > 0)
					drawBackgroundTiles(graphic,
							(short) (0 - bgScrollOffset), (short) (0 + shakeOffset));

				for (byte i = 0; i < bgRepeatCount; i++) {
					drawBackgroundTiles(graphic,
							(short) (bgLeftWidth + i * bgTileWidth),
							(short) (0 + shakeOffset));
				}

				if (bgRightWidth > 0)
					drawBackgroundTiles(graphic, (short) (Display.width
							- bgRightWidth), (short) (0 + shakeOffset));
				break;
			case 3:
				drawBackgroundLayer(graphic,
						(short) (Display.height - bgTileHeight));
				break;
			case 4:
				drawBackgroundLayer(graphic, (short) (0));
				break;
		}

		// 地图层的绘制
		byte layerCount = (byte) layerTypes.length;
		// Layers draw in array order, so later layers cover earlier ones.
		for (byte layer = 0; layer < layerCount; layer++) {
			switch (layerTypes[layer]) {
				case 1:
					// Tilemap
					// 按照屏幕盛的有多少个块，写了一张纹理
					for (int tx = 0; tx < visibleTilesWide; tx++) {
						for (int ty = 0; ty < visibleTilesHigh; ty++) {

							// 跳过超出地图范围的块
							if (tx + firstTileCol < 0
									|| tx + firstTileCol >= mapTilesWide
									|| ty + firstTileRow < 0
									|| ty + firstTileRow >= mapTilesHigh)
								continue;
							// 确定绘图位置
							int drawX = tx * tileWidth + offsetX;
							// Tiles are placed from the offsets computed in update(); only the
							// shake is added here.
							int drawY = ty * tileHeight + offsetY + shakeOffset;

							//取动态图片中tile的标号
							short tile = tileGrid[tileAnimFrame][tx + firstTileCol][ty + firstTileRow];
							//去掉空的tile
							if (tile != 0) {

								TileFrame frame = null;
								//遍历tileFrames，找到匹配的tile编号，找到具体坐标和大小
								//这里里面有srcX srcY width height sheet
								int frameIdx = tileFrames.length - 1;

								// Searches from the end, so when ids repeat the last matching
								// frame is used.
								while (true) {
									if (frameIdx < 0)
										break;
									if (tileFrames[frameIdx].id == tile) {
										frame = tileFrames[frameIdx];
										break;
									}
									frameIdx--;
								}

								// 确定是在哪张纹理图上
								byte sheetIndex = frame.sheet;
								TileSheet sheet = null;
								int sheetIdx = tileSheets.length - 1;
								while (true) {
									if (sheetIdx < 0)
										break;
									if (tileSheets[sheetIdx].index == sheetIndex) {
										sheet = tileSheets[sheetIdx];
										break;
									}
									sheetIdx--;
								}
								// Sheets whose image failed to load or was never set are skipped
								// without drawing.
								if (sheet.image != null) {
									//绘制纹理图片
									byte flipX = frame.flipX;
									byte flipY = frame.flipY;
									// 用XY 去确定是否需要变换，三个变换，四个位置，
									int transform = 0;
									// Maps the two flip flags to transform codes: horizontal only
									// gives 2, vertical only 1, both 3, neither 0.
									if (flipX == 0 && flipY == 0)
										transform = 0;
									else if (flipX == 1 && flipY == 0)
										transform = 2;
									else if (flipX == 0 && flipY == 1)
										transform = 1;
									else if (flipX == 1 && flipY == 1)
										transform = 3;
									//这里既确定了纹理图片，也确定了取这张图片的哪一块
									Draw.drawRegion(graphic, sheet.image, frame.srcX, frame.srcY, frame.width, frame.height, transform, drawX, drawY, 0);

								}
							}
						}
					}
					tileAnimFrame++;
					// The grid index advances after every tile layer, so successive tile layers
					// and frames read successive grid slices.
					if (tileAnimFrame >= tileGrid.length)
						tileAnimFrame = 0;
					break;
				case 2:
					// EventArea
					for (int entryIdx = 0; entryIdx < spawnEntries[spawnAnimFrame].length; entryIdx++) {
						// Entry positions are world pixels; only the shake is added here, and the
						// camera is subtracted when drawing.
						short entryX = spawnEntries[spawnAnimFrame][entryIdx].x;
						short entryY = (short) (spawnEntries[spawnAnimFrame][entryIdx].y + shakeOffset);
						short entryType = spawnEntries[spawnAnimFrame][entryIdx].type;
						SpawnType spawnType = null;
						// First SpawnType with a matching id wins; entries with no matching type
						// are not drawn.
						if (SpawnType.types != null && SpawnType.types.length > 0) {
							int typeCount = SpawnType.types.length;
							int typeIdx = 0;
							while (true) {
								if (typeIdx >= typeCount)
									break;
								if (entryType == SpawnType.types[typeIdx].id) {
									spawnType = SpawnType.types[typeIdx];
									break;
								}
								typeIdx++;
							}
						}

						if (spawnType != null) {
							int animId = spawnType.animId;
							SpriteAnim anim = null;
							if (AnimSlot.slots != null
									&& AnimSlot.slots.length > 0) {
								int slotCount = AnimSlot.slots.length;
								int slotIdx = 0;
								while (true) {
									if (slotIdx >= slotCount)
										break;
									if (animId == AnimSlot.slots[slotIdx].id) {
										// The animation is built on first use and cached in its
										// slot, so later frames and other entries with the same
										// animId reuse it.
										if (AnimSlot.slots[slotIdx].anim == null)
											AnimSlot.slots[slotIdx].anim = new SpriteAnim(
													AnimSlot.slots[slotIdx].path);

										anim = AnimSlot.slots[slotIdx].anim;
										break;
									}
									slotIdx++;
								}
							}

							if (anim != null)
								Draw.drawSprite(graphic, anim, (entryX - cameraX), (entryY - cameraY), spawnType.seq, spawnType.frame,
										false);

						}
					}

					spawnAnimFrame++;
					if (spawnAnimFrame >= spawnEntries.length)
						spawnAnimFrame = 0;
					break;
			}
		}

		// Portals are drawn after the map layers, so they appear over the tiles.
		Portal.render(graphic);
		// 调试模式下绘制各类区域的边框
		if (Display.debug) {
			// Each collision kind is outlined in its own color value, shifted by the camera.
			for(int i=0;i<groundBodies.length;i++){
				Draw.drawDebugRect(graphic, 65535, groundBodies[i], cameraX, cameraY);
			}
			for(int i=0;i<wallBodies.length;i++){
				Draw.drawDebugRect(graphic, 16711935, wallBodies[i], cameraX, cameraY);
			}
			for(int i=0;i<ceilingBodies.length;i++){
				Draw.drawDebugRect(graphic, 16776960, ceilingBodies[i], cameraX, cameraY);
			}
		}
	}

	/**
	 * Only sheets with no image yet are loaded, so sheets that already have one are not reloaded.
	 */
	private void loadTileImages() {
		if (tileSheets != null && tileSheets.length > 0) {
			for (int i = 0; i < tileSheets.length; i++)
				if (tileSheets[i].image == null)
					tileSheets[i].image = Draw.loadImage(tileSheets[i].path);

		}
	}
}
