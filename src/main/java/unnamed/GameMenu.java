/*
 * Serves as both the in-game Screen and the holder of interface state shared by every scene. The
 * static state byte selects what update and render do each frame; overlays push the old state and
 * popState restores it. Entering a map loads the map and its script into the static world vectors,
 * and updateWorld steps hero, NPCs, monsters, traps, pickups and effects. A script runner executes
 * event rows one Command at a time, stops on commands that must wait, and resumes when the
 * matching end method clears waitingCommand and calls advance.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏场景（场景 2）以及所有场景共用的界面状态：
// 全局状态 state 与状态栈、读取进度条、提示框、设置/帮助/关于面板、边框，
// 地图脚本载入的世界数据（NPC、区域、机关、事件），以及脚本执行器
public class GameMenu implements Screen {
	// 全局界面状态：0 主菜单，1 设置，2 帮助，3 关于，4 小游戏，5 覆盖存档确认，6 故事，
	// 7 游戏中，8 付费请求中，9 读取中，15/16 镜头移动，29 传送门确认，100 退出确认，101 更新提示
	public static byte state;
	/**
	 * stateDepth counts the valid entries; pushState drops the oldest once all 16 are used.
	 */
	private static byte[] stateStack = new byte[16];
	private static int stateDepth;

	/**
	 * Set by getInstance and load, cleared by release, so each later entry into the game scene
	 * builds a fresh instance.
	 */
	public static GameMenu instance;

	// ---- 世界数据（MapScriptLoader 填写） ----
	public static PlayerHero player;
	// 镜头跟随的角色
	public static Role camera;
	// 地图道具（Trap）
	public static Vector props;
	// 地图陷阱（Actor）
	public static Vector pitfalls;
	// 触发区域（ItemEntity）
	public static Vector areas = new Vector();
	// 地图上的 NPC
	public static Vector npcs = new Vector();
	// Boss 战后事件：[String 编号, Vector 一行事件, ...]
	public static Vector bossEvents = new Vector();
	// 进入地图时必须执行的事件：[Vector 一行事件, ...]
	public static Vector mustEvents;
	// 已开启的剧情编号（String）
	public static Vector dramaIds = new Vector();
	// 地上的掉落物（Building）
	public static Vector items = new Vector();
	// 读取画面的提示语（SplashScene 从 /provide/tips.txt 读入）
	public static String[] tips;
	// 本地图有 Boss
	public static boolean hasBoss;
	// 剧情模式：怪物不行动、不掉落
	public static boolean movieMode;
	// 有菜单或剧情覆盖在画面上
	public static boolean menuShown;

	// ---- 军师机关（Advisor）的状态，随存档保存 ----
	public static boolean guardFlag;
	public static boolean busy;
	public static boolean paused;
	public static short savedX;
	public static short savedY;

	// ---- 镜头移动（状态 15/16，MapManager 读取） ----
	public static short focusX = -1;
	public static short focusY = -1;
	public static short focusSpeed = 4;
	public static short actorFocusSpeed = 4;

	// 居中面板的尺寸（设置、帮助、关于）
	public static short panelWidth = 151;
	public static short panelHeight = 185;

	// ---- 存档数据（SaveManager 读写） ----
	// 已删除的事件编号（String）
	public static Vector deletedEvents = new Vector();
	public static String flagString = "";
	// 付费购买、尚未写入人物存档的物品编号与金钱
	public static Vector allEntries = new Vector();
	public static Vector autoSaveItems = new Vector();
	public static Vector allTasks = new Vector();
	public static Vector bulkIds = new Vector();
	public static int pendingCountA;
	public static int bulkCounter;
	/**
	 * When true, event 50 skips the paid prompt and runs its "yes" branch at once.
	 */
	public static boolean active;

	// ---- 读取进度 ----
	private static final int LOAD_MAX = 20;
	/**
	 * Added to by each showLoading step and capped at LOAD_MAX; game load adds 2, 4 and 4, then
	 * the last call fills the bar to 20.
	 */
	private static int loadProgress;
	/**
	 * Starts true so the first showLoading of a load begins a fresh bar and picks a tip.
	 */
	private static boolean loadDone = true;
	private static String[] tipLines;
	private static final Random random = new Random();

	// ---- 提示框 ----
	private static String[] messageLines;
	private static short messageTimer;
	private static boolean messageModal;
	private static byte messageType;

	// ---- 帮助 / 关于 ----
	private static String[] textLines;
	private static short textTop;
	private static String textTitle;

	// 面板颜色
	private static final int PANEL_COLOR = 0xF7C7AB;
	private static final int BORDER_COLOR = 0x8B4513;
	private static final int TEXT_COLOR = 0xA64A2E;

	// 返回键：右软键、左软键、确定键
	private static final int BACK_KEYS = 65536 | 32768 | 16384;

	// ---- 脚本执行器（实例） ----
	// 正在等待完成的事件
	public Command waitingCommand;
	// 镜头或 Boss 动作结束后回到的状态
	public byte returnState = 7;
	// 教学：左右走动的距离
	public boolean walkTutorial;
	/**
	 * Both entries are zeroed when event 200 starts the walk tutorial.
	 */
	public int[] walkDistance = new int[2];
	// 教学：等待必杀
	public boolean skillTutorial;
	// 人物站在可进入的传送门上（每帧重置）
	public boolean onPortal;
	// 顶部的短提示
	private String title;
	/**
	 * Counts down once per update; the title is drawn while it is above 0.
	 */
	private short titleTimer;
	// 使用物品的提示（物品编号与种类）
	private Vector itemNotices = new Vector();

	// ---- 世界（游戏场景） ----
	// 游戏中的其它状态：20 淡入淡出（传送），21 人物死亡、复活提示，22 游戏结束
	public static final byte STATE_FADE = 20;
	public static final byte STATE_REVIVE = 21;
	public static final byte STATE_OVER = 22;
	// 新游戏的第一张地图与它的背景
	public static final short FIRST_MAP = 1;
	private static final byte FIRST_MODE = 1;
	// 金币的物品编号
	public static final int COIN = 11;
	// 地图上的怪物（Minion）与首领（Monster）
	public static Vector monsters = new Vector();
	// 地图已载入，可以绘制
	private boolean worldReady;
	// 进入地图后把必须执行的事件交给脚本执行器
	private boolean mustEventsPending;
	// 传送：渐黑之后换地图
	private boolean travelPending;
	// 游戏结束画面的剩余帧数
	private short overTimer;
	// 物品提示的剩余帧数
	private short itemNoticeTimer;
	// 升级提示：剩余帧数，以及等级和（旧、新）生命、攻击、防御、法力
	private static short popupTimer;
	/**
	 * Layout: level, then old and new HP, attack, defence and MP in pairs; drawHud reads it while
	 * popupTimer runs.
	 */
	private static int[] popupValues;

	/**
	 * Lazily creates the instance; since release nulls it, each later entry into the scene starts
	 * with fresh instance fields.
	 */
	public static GameMenu getInstance() {
		if (instance == null) {
			instance = new GameMenu();
		}
		return instance;
	}

	// ================= 状态栈 =================

	public static void pushState(byte s) {
		// When the stack is full the oldest entry is shifted out, so the newest 16 survive instead
		// of overflowing.
		if (stateDepth == stateStack.length) {
			System.arraycopy(stateStack, 1, stateStack, 0, stateStack.length - 1);
			stateDepth--;
		}
		stateStack[stateDepth++] = s;
	}

	// 栈空时回到当前场景的常态（游戏中 7，其余 0）
	public static void popState() {
		if (stateDepth > 0) {
			state = stateStack[--stateDepth];
			return;
		}
		// An empty stack falls back to 7 in the game scene (nextScene 2) and to 0 elsewhere.
		state = Display.nextScene == 2 ? (byte) 7 : (byte) 0;
	}

	// ================= 读取画面 =================

	// 在场景的 load() 中调用：进入状态 9，推进进度，并立即重画（由当前显示的场景画进度条）
	public static void showLoading(int step, boolean last) {
		// The first call of a load resets the bar and picks a tip; a call with last set closes the
		// load so the next call starts over.
		if (loadDone) {
			loadDone = false;
			loadProgress = 0;
			pickTip();
		}
		state = 9;
		// Example: steps 2, 4, 4 give 2, 6, 10; then last forces 20.
		loadProgress += step;
		if (last || loadProgress > LOAD_MAX) {
			loadProgress = LOAD_MAX;
		}
		if (last) {
			loadDone = true;
		}
		// Repaints synchronously because load runs inside a single frame, so no ordinary frame is
		// drawn until it returns.
		if (Display.canvas != null) {
			Display.canvas.repaint();
			Display.canvas.serviceRepaints();
		}
	}

	private static void pickTip() {
		tipLines = null;
		if (tips == null || tips.length == 0 || Display.font == null) {
			return;
		}
		// Masking the sign bit keeps the index non-negative; nextInt() % length alone can be
		// negative.
		String tip = tips[(random.nextInt() & 0x7FFFFFFF) % tips.length];
		if (tip != null && !tip.equals("")) {
			tipLines = Draw.wrapText(tip, Display.font, Display.width - 40);
		}
	}

	public static void drawLoading(Graphics g) {
		Draw.fillScreen(g, 0);
		// Example: a 240-px screen gives a 160-px bar, and progress 10 of 20 fills 80 px.
		int barW = Display.width * 2 / 3;
		int barH = 8;
		int barX = (Display.width - barW) >> 1;
		int barY = Display.height * 2 / 3;
		g.setColor(0xFFFFFF);
		g.drawString("\u6b63\u5728\u52a0\u8f7d...", Display.width >> 1, barY - 6, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawRect(barX - 2, barY - 2, barW + 3, barH + 3);
		g.setColor(0xE0A030);
		g.fillRect(barX, barY, barW * loadProgress / LOAD_MAX, barH);
		if (tipLines != null) {
			int tipY = Display.height / 4;
			g.setColor(0xFFFFFF);
			g.drawString("\u63d0\u793a\uff1a", 20, tipY - Display.lineHeight, 0);
			for (int i = 0; i < tipLines.length; i++) {
				g.drawString(tipLines[i], 20, tipY + i * Display.lineHeight, 0);
			}
		}
	}

	// ================= 提示框 =================

	// text 提示内容；append 未使用；modal 为真时可按键关闭（菜单中），否则只等时间到（游戏中）；
	// type 0 画在屏幕中央，1 画在屏幕上方
	public static void showMessage(String text, boolean append, boolean modal, byte type) {
		if (text == null) {
			return;
		}
		messageLines = Draw.wrapText(text, Display.font, Display.width - 40);
		messageModal = modal;
		messageType = type;
		// Modal boxes last 40 frames and others 25; at 80 ms a frame that is about 3.2 s and 2 s.
		messageTimer = modal ? (short) 40 : (short) 25;
	}

	// 每帧画一次，同时计时；关闭时解除主菜单的“继续游戏”锁
	public static void drawMessage(Graphics g) {
		if (messageLines == null) {
			return;
		}
		// A back key closes a modal box at once and is consumed, so the screen beneath does not
		// also react.
		if (messageModal && Display.isPressed(BACK_KEYS, true)) {
			messageTimer = 0;
		}
		// The countdown runs in render, so the box closes on the draw after the timer reaches 0.
		if (messageTimer <= 0) {
			closeMessage();
			return;
		}
		messageTimer--;
		int textW = 0;
		for (int i = 0; i < messageLines.length; i++) {
			int w = Display.font.stringWidth(messageLines[i]);
			if (w > textW) {
				textW = w;
			}
		}
		// 四角图片不压住文字
		int pad = 8;
		// The padding grows to the corner width plus 2 when the corner image is wider than the
		// default.
		if (ImageAssets.cornerImage != null && ImageAssets.cornerImage.getWidth() + 2 > pad) {
			pad = ImageAssets.cornerImage.getWidth() + 2;
		}
		int boxW = textW + 2 * pad;
		int boxH = messageLines.length * Display.lineHeight + 16;
		int boxX = (Display.width - boxW) >> 1;
		int boxY = messageType == 0 ? (Display.height - boxH) >> 1 : Display.height / 5;
		// Resets the clip, because a caller may have left it narrowed.
		g.setClip(0, 0, Display.width, Display.height);
		drawFrame(g, boxX, boxY, boxW, boxH, true, true);
		g.setColor(TEXT_COLOR);
		for (int i = 0; i < messageLines.length; i++) {
			g.drawString(messageLines[i], Display.width >> 1, boxY + 8 + i * Display.lineHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private static void closeMessage() {
		messageLines = null;
		messageTimer = 0;
		MainMenuScene.continueBlocked = false;
	}

	// ================= 边框 =================

	// 带边框的面板：fill 填充底色，corners 画四角
	public static void drawFrame(Graphics g, int x, int y, int w, int h, boolean fill, boolean corners) {
		if (fill) {
			g.setColor(PANEL_COLOR);
			g.fillRect(x, y, w, h);
		}
		drawFrameTiles(g, x, y, w, h);
		Image corner = ImageAssets.cornerImage;
		if (!corners || corner == null) {
			return;
		}
		int cw = corner.getWidth();
		int ch = corner.getHeight();
		// Uses the Sprite transform codes: none at top-left, TRANS_MIRROR (2) at top-right,
		// TRANS_MIRROR_ROT180 (1) at bottom-left and TRANS_ROT180 (3) at bottom-right.
		Draw.drawRegion(g, corner, 0, 0, cw, ch, 0, x, y, 0);
		Draw.drawRegion(g, corner, 0, 0, cw, ch, 2, x + w - cw, y, 0);
		Draw.drawRegion(g, corner, 0, 0, cw, ch, 1, x, y + h - ch, 0);
		Draw.drawRegion(g, corner, 0, 0, cw, ch, 3, x + w - cw, y + h - ch, 0);
	}

	// 用 /must/uitiao.png 沿四边平铺成边框；没有图片时画两道线
	public static void drawFrameTiles(Graphics g, int x, int y, int w, int h) {
		Image bar = ImageAssets.borderImage;
		if (bar == null) {
			g.setColor(BORDER_COLOR);
			g.drawRect(x, y, w - 1, h - 1);
			g.drawRect(x + 1, y + 1, w - 3, h - 3);
			return;
		}
		int bw = bar.getWidth();
		int bh = bar.getHeight();
		// The clip is saved and restored because clipRect can only narrow it.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		// Tiles step by the image size; a last tile that overhangs the frame is cut off by the
		// clip.
		for (int i = x; i < x + w; i += bw) {
			g.drawImage(bar, i, y, 0);
			g.drawImage(bar, i, y + h - bh, 0);
		}
		for (int j = y; j < y + h; j += bh) {
			g.drawImage(bar, x, j, 0);
			g.drawImage(bar, x + w - bw, j, 0);
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	// 居中面板的位置
	private static int panelLeft() {
		// Example: a 240-px screen gives (240 - 151) / 2 = 44.
		return (Display.width - panelWidth) >> 1;
	}

	private static int panelTop() {
		return (Display.height - panelHeight) >> 1;
	}

	// 面板、标题和“返回”
	private static void drawPanel(Graphics g, String heading) {
		int px = panelLeft();
		int py = panelTop();
		drawFrame(g, px, py, panelWidth, panelHeight, true, true);
		g.setColor(TEXT_COLOR);
		g.drawString(heading, Display.width >> 1, py + 10, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.drawString("\u8fd4\u56de", Display.width - 3, Display.height - 3, Graphics.BOTTOM | Graphics.RIGHT);
	}

	// ================= 设置 / 帮助 / 关于（主菜单状态 1、2、3） =================

	public static void openSettings() {
		// Pushes the current state so closing settings returns to whatever screen opened them.
		pushState(state);
		state = 1;
	}

	// 左右键调节音乐音量（0~5），返回键退出
	public static void adjustMusicVolume() {
		int volume = BgmPlayer.volume;
		if (Display.isPressed(4096, true)) {
			volume--;
		} else if (Display.isPressed(8192, true)) {
			volume++;
		} else if (Display.isPressed(BACK_KEYS, true)) {
			popState();
			return;
		}
		// The volume is clamped to 0..5; a press past either end changes nothing and returns
		// below.
		volume = volume < 0 ? 0 : (volume > 5 ? 5 : volume);
		if (volume == BgmPlayer.volume) {
			return;
		}
		// Raising the volume from 0 starts the current track, lowering it to 0 applies the volume
		// then stops playback, and any other change only applies the volume.
		boolean wasEnabled = BgmPlayer.enabled;
		BgmPlayer.volume = (byte) volume;
		BgmPlayer.enabled = volume > 0;
		if (BgmPlayer.enabled && !wasEnabled) {
			BgmPlayer.getInstance().play(BgmPlayer.currentTrack, true);
		} else if (!BgmPlayer.enabled && wasEnabled) {
			BgmPlayer.getInstance().applyVolume();
			BgmPlayer.getInstance().stop();
		} else {
			BgmPlayer.getInstance().applyVolume();
		}
	}

	public static void drawLevelBars(Graphics g) {
		drawPanel(g, "\u6e38\u620f\u8bbe\u7f6e");
		int py = panelTop();
		int rowY = py + 20 + Display.lineHeight;
		g.setColor(TEXT_COLOR);
		g.drawString("\u97f3\u4e50\u97f3\u91cf", Display.width >> 1, rowY, Graphics.TOP | Graphics.HCENTER);
		// 五格音量，逐格加高
		int barW = 12;
		int gap = 6;
		// 5 × 12 + 4 × 6 = 84 px, centred on the screen.
		int totalW = 5 * barW + 4 * gap;
		int baseX = (Display.width - totalW) >> 1;
		int baseY = rowY + Display.lineHeight + 50;
		for (int i = 0; i < 5; i++) {
			// Bars rise 8 px each, from 10 to 42; as many as the volume are filled, e.g. volume 3
			// fills the first three.
			int barH = 10 + i * 8;
			int bx = baseX + i * (barW + gap);
			if (i < BgmPlayer.volume) {
				g.setColor(0xE0A030);
				g.fillRect(bx, baseY - barH, barW, barH);
			}
			g.setColor(BORDER_COLOR);
			g.drawRect(bx, baseY - barH, barW - 1, barH - 1);
		}
		// 左右箭头
		int midY = baseY - 20;
		g.setColor(TEXT_COLOR);
		g.fillTriangle(baseX - 14, midY, baseX - 6, midY - 6, baseX - 6, midY + 6);
		g.fillTriangle(baseX + totalW + 14, midY, baseX + totalW + 6, midY - 6, baseX + totalW + 6, midY + 6);
		String level = BgmPlayer.volume == 0 ? "\u5173" : String.valueOf(BgmPlayer.volume);
		g.drawString(level, Display.width >> 1, baseY + 6, Graphics.TOP | Graphics.HCENTER);
		g.drawString("\u5de6\u53f3\u952e\u8c03\u8282", Display.width >> 1, py + panelHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
	}

	public static void loadHelp() {
		loadText("/provide/help.txt", "@help", "\u6e38\u620f\u5e2e\u52a9");
		pushState(state);
		state = 2;
	}

	public static void loadAbout() {
		loadText("/provide/about.txt", "@about", "\u6e38\u620f\u5173\u4e8e");
		pushState(state);
		state = 3;
	}

	// 读出文本（@key=值，&& 换段），按面板宽度折行
	private static void loadText(String path, String key, String heading) {
		textTitle = heading;
		textTop = 0;
		// A missing file gives null, extractValue turns it into "" and wrapText into an empty
		// array.
		textLines = Draw.wrapText(Draw.extractValue(Draw.readText(path), key, "\r\n"), Display.font, panelWidth - 24);
	}

	// 可见的行数
	private static int visibleLines() {
		// Example: line height 16 gives (185 - 24 - 32) / 16 = 8 lines.
		int n = (panelHeight - 24 - 2 * Display.lineHeight) / Display.lineHeight;
		return n < 1 ? 1 : n;
	}

	// 上下键滚动，返回键退出
	public static void scrollList() {
		if (Display.isPressed(BACK_KEYS, true)) {
			textLines = null;
			popState();
			return;
		}
		if (textLines == null) {
			return;
		}
		// Example: 20 lines with 8 visible let the top line reach 12.
		int maxTop = textLines.length - visibleLines();
		maxTop = maxTop < 0 ? 0 : maxTop;
		if (Display.isPressed(1024, true)) {
			textTop = (short) (textTop > 0 ? textTop - 1 : 0);
		} else if (Display.isPressed(2048, true)) {
			textTop = (short) (textTop < maxTop ? textTop + 1 : maxTop);
		}
	}

	public static void drawTextLines(Graphics g) {
		if (textLines == null) {
			return;
		}
		drawPanel(g, textTitle == null ? "" : textTitle);
		int px = panelLeft();
		int py = panelTop();
		int top = py + 16 + Display.lineHeight;
		int visible = visibleLines();
		g.setColor(0x000000);
		for (int i = 0; i < visible && textTop + i < textLines.length; i++) {
			g.drawString(textLines[textTop + i], px + 12, top + i * Display.lineHeight, 0);
		}
		// 上下箭头
		int cx = Display.width >> 1;
		g.setColor(TEXT_COLOR);
		if (textTop > 0) {
			g.fillTriangle(cx, top - 7, cx - 5, top - 2, cx + 5, top - 2);
		}
		if (textTop + visible < textLines.length) {
			int by = py + panelHeight - 8 - Display.lineHeight;
			g.fillTriangle(cx, by + 7, cx - 5, by + 2, cx + 5, by + 2);
		}
	}

	// ================= 数据表 =================

	// 主菜单载入时调用：读出所有 /provide/ 下的数据表
	public static void loadTables() {
		Role.loadRoleInfos();
		Role.loadRoleAnis();
		Minion.loadMonsters();
		Minion.loadMonsterAnimations();
		TaskRegistry.loadTasks();
	}

	// ================= 存档辅助 =================

	// 人物存档写好后，清空付费购买的待领取记录
	public static void clearPurchases() {
		// Clears every pending purchase record, then saveSms writes the cleared state.
		allEntries.removeAllElements();
		autoSaveItems.removeAllElements();
		allTasks.removeAllElements();
		bulkIds.removeAllElements();
		pendingCountA = 0;
		bulkCounter = 0;
		SaveManager.saveSms();
	}

	// 事件已被删除（DELETE_EVENT_EVENT）
	public static boolean isDeleted(String behaviourId) {
		return deletedEvents.contains(behaviourId);
	}

	// ================= 继续游戏、商店（状态 25）、附魔（状态 26） =================

	// 商店里的付费礼包：欢乐大礼包一、二，20000金钱（PurchaseOffers 的第 0、1、3 项）
	private static final int[] PACK_OFFERS = {0, 1, 3};
	// 光标：商店的货物；附魔的行（0 武器，1~3 三个孔）、武器与候选的附魔
	private static int shopIndex;
	private static int enchantRow;
	private static int enchantWeapon;
	private static int enchantPick;

	// 继续游戏：读出存档（任务、已删除的事件、附魔、首领、传送门、地图、军师装置、人物）、付费购买与小游戏，
	// 人物回到存档时的地图、位置和朝向。人物存档没有等级：由存下的攻击力（20 + 5 × (等级 - 1)）推出
	private void loadSavedGame() {
		deletedEvents.removeAllElements();
		dramaIds.removeAllElements();
		SaveManager.loadMain(player);
		// Example: a saved attack of 45 gives level (45 - 20) / 5 + 1 = 6; exp is narrowed to
		// short.
		player.setLevel((player.attack - 20) / 5 + 1, (short) player.exp);
		SaveManager.loadSms(player);
		SaveManager.loadSmallGame();
		// Position and facing come from the save just loaded.
		enterMap(player.posX, player.posY, player.dir);
	}

	// 脚本 SHOP_EVENT 打开商店
	public static void openShop() {
		pushState(state);
		state = 25;
		shopIndex = 0;
	}

	// 商店的货物：物品表中有价格的物品，其后是付费礼包
	private static Vector shopItems() {
		// Rebuilt on every update and draw; the order follows ItemTable and only priced items
		// appear.
		Vector goods = new Vector();
		for (int i = 0; i < ItemTable.items.length; i++) {
			if (ItemTable.items[i].price > 0) {
				goods.addElement(ItemTable.items[i]);
			}
		}
		return goods;
	}

	// 上下左右选货物，确定键或左软键买下（物品用金钱买，礼包付费），右软键离开
	private static void updateShop() {
		Vector goods = shopItems();
		// The cursor wraps over the items plus the three packs; with n 5, pressing up at 0 goes to
		// 4.
		int n = goods.size() + PACK_OFFERS.length;
		// Up and left share one mask, so either moves back.
		if (Display.isPressed(1024 | 4096, true)) {
			shopIndex = (shopIndex + n - 1) % n;
		} else if (Display.isPressed(2048 | 8192, true)) {
			shopIndex = (shopIndex + 1) % n;
		} else if (Display.isPressed(65536, true)) {
			popState();
		} else if (Display.isPressed(32768 | 16384, true)) {
			boolean done;
			if (shopIndex < goods.size()) {
				Item item = (Item) goods.elementAt(shopIndex);
				// The item is bought only when gold covers the price; either way the short message
				// appears at the top.
				done = player.getGold() >= item.price;
				if (done) {
					player.spendGold(item.price);
					player.addItem(new Item(item.id));
				}
				showMessage(done ? "\u8d2d\u4e70\u6210\u529f" : "\u91d1\u94b1\u4e0d\u8db3", false, false, (byte) 1);
				return;
			}
			// k is 0, 1 or 2 and PACK_OFFERS maps it to offers 0, 1 and 3.
			int k = shopIndex - goods.size();
			int price = PurchaseOffers.purchasePrices[PACK_OFFERS[k]];
			done = k == 0 ? PurchaseOffers.canBuyGiftPackOne(price)
					: k == 1 ? PurchaseOffers.canBuyGiftPackTwo(price) : PurchaseOffers.canBuyGoldPack(price);
			showMessage(done ? "\u8d2d\u4e70\u6210\u529f" : "\u8d2d\u4e70\u5931\u8d25", false, false, (byte) 1);
		}
	}

	private static void drawShop(Graphics g) {
		Vector goods = shopItems();
		// The extra last row shows the gold; the cursor never reaches it because it wraps at n.
		String[] rows = new String[goods.size() + PACK_OFFERS.length + 1];
		for (int i = 0; i < goods.size(); i++) {
			Item item = (Item) goods.elementAt(i);
			rows[i] = item.name + "  " + item.price + "\u91d1";
		}
		for (int k = 0; k < PACK_OFFERS.length; k++) {
			rows[goods.size() + k] = PurchaseOffers.productNames[PACK_OFFERS[k]] + "  " + PurchaseOffers.purchasePrices[PACK_OFFERS[k]] + "\u5143";
		}
		rows[rows.length - 1] = "\u91d1\u94b1 " + player.getGold();
		drawListPanel(g, "\u5546\u5e97", rows, shopIndex);
	}

	// 脚本 GOTO_FUMO_EVENT 打开附魔
	public static void openEnchant() {
		pushState(state);
		state = 26;
		enchantRow = 0;
		// Starts on the equipped weapon; from -1 with step 1, the first candidate checked is
		// enchant 0.
		enchantWeapon = player.weaponIndex;
		// nextEnchant returns -1 when no enchant is unlocked, and the OK branch then refuses to
		// apply anything.
		enchantPick = nextEnchant(-1, 1);
	}

	// 从 from 向 step 方向的下一个已开启的附魔；都未开启时为 -1
	private static int nextEnchant(int from, int step) {
		int n = MapScriptLoader.enchants.length;
		for (int i = 1; i <= n; i++) {
			// The double modulo keeps the index non-negative going backwards; n 5, from 0, step -1
			// gives ((-1 % 5) + 5) % 5 = 4.
			int k = ((from + step * i) % n + n) % n;
			if (MapScriptLoader.enchants[k].unlocked) {
				return k;
			}
		}
		return -1;
	}

	// 上下选武器或它的三个孔；左右在武器一行换武器，在孔上换要附上的附魔；确定键或左软键附上；右软键离开
	private static void updateEnchant() {
		// Left is tested and consumed first, so pressing both in one frame counts as left.
		int step = Display.isPressed(4096, true) ? -1 : Display.isPressed(8192, true) ? 1 : 0;
		if (step != 0 && enchantRow == 0) {
			enchantWeapon = (enchantWeapon + player.weapons.size() + step) % player.weapons.size();
		} else if (step != 0) {
			enchantPick = nextEnchant(enchantPick, step);
		} else if (Display.isPressed(1024, true)) {
			// Rows cycle 0..3: the weapon row and the three slots.
			enchantRow = (enchantRow + 3) % 4;
		} else if (Display.isPressed(2048, true)) {
			enchantRow = (enchantRow + 1) % 4;
		} else if (Display.isPressed(65536, true)) {
			popState();
		} else if (Display.isPressed(OK_KEYS, true) && enchantRow > 0 && enchantPick >= 0) {
			((Weapon) player.weapons.elementAt(enchantWeapon)).setSlot((byte) (enchantRow - 1), (byte) enchantPick);
		}
	}

	private static void drawEnchant(Graphics g) {
		Weapon w = (Weapon) player.weapons.elementAt(enchantWeapon);
		// pick -1 means nothing is unlocked; it selects the fallback line below.
		byte pick = (byte) enchantPick;
		// Rows 4-6 are an empty spacer and the candidate's name, value and description; the cursor
		// only moves over rows 0-3.
		String[] rows = {"< " + w.getItemName() + " >", "1 " + w.getEnchantName((byte) 0), "2 " + w.getEnchantName((byte) 1),
				"3 " + w.getEnchantName((byte) 2), "",
				pick < 0 ? "\u6ca1\u6709\u53ef\u7528\u7684\u9644\u9b54" : "< " + MapScriptLoader.getName(pick) + " +" + MapScriptLoader.getValue(pick) + " >",
				MapScriptLoader.getDescription(pick)};
		int top = drawListPanel(g, "\u9644\u9b54", rows, enchantRow);
		Image icon = MapScriptLoader.getFumoIcon();
		if (pick >= 0 && icon != null) {
			// top + 8 + 6 × lineHeight is row 5's line, so the icon sits beside the candidate's
			// name.
			g.drawImage(icon, Display.width - 44, top + 8 + 6 * Display.lineHeight, 0);
		}
	}

	// 商店与附魔的面板：标题，各行（选中的一行加底色），软键；返回面板的上沿
	private static int drawListPanel(Graphics g, String heading, String[] rows, int selected) {
		int lh = Display.lineHeight;
		// Height is the rows plus a title line and 16 px of padding, centred vertically.
		int y = (Display.height - (rows.length + 1) * lh - 16) >> 1;
		drawFrame(g, 16, y, Display.width - 32, (rows.length + 1) * lh + 16, true, true);
		g.setFont(Display.font);
		g.setColor(TEXT_COLOR);
		g.drawString(heading, Display.width >> 1, y + 8, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < rows.length; i++) {
			int rowY = y + 8 + (i + 1) * lh;
			if (i == selected) {
				g.setColor(0xE0A030);
				g.fillRect(24, rowY, Display.width - 48, lh);
			}
			g.setColor(0x000000);
			g.drawString(rows[i], 28, rowY, 0);
		}
		drawSoftKeys(g, "\u786e\u5b9a", "\u8fd4\u56de");
		return y;
	}

	// ================= 世界数据查找 =================

	// 编号为 roleId 的 NPC；0 为主角
	public static Role findRole(int roleId) {
		// NPCs are searched first, so an NPC with role id 0 would be returned instead of the hero.
		for (int i = 0; i < npcs.size(); i++) {
			Role actor = (Role) npcs.elementAt(i);
			if (actor.roleId == roleId) {
				return actor;
			}
		}
		if (roleId == 0 && player != null) {
			return player;
		}
		return null;
	}

	public static ItemEntity findArea(int id) {
		for (int i = 0; i < areas.size(); i++) {
			ItemEntity area = (ItemEntity) areas.elementAt(i);
			if (area.id == id) {
				return area;
			}
		}
		return null;
	}

	// 事件类型 3 的对象（现有脚本不会用到）
	public static Role findActor(int id) {
		return null;
	}

	// Boss 战后事件：编号为 n 的一组（0 首次击败，1 再次击败）
	public static Vector findBossEvents(int n) {
		String id = String.valueOf(n);
		for (int i = 0; i < bossEvents.size(); i++) {
			Vector list = (Vector) bossEvents.elementAt(i);
			// The first element of each group is its id as a String and is compared to
			// String.valueOf(n).
			if (list.size() > 0 && id.equals(list.elementAt(0))) {
				return list;
			}
		}
		return null;
	}

	// 小怪的掉落：一件物品，value 大于 0 时旁边再掉一枚值 value 的金币
	public static void addItem(int visual, int id, short x, short y, short value) {
		// The item itself carries value 0; only the coin carries the value.
		dropItem(items, visual, id, x, y, 0);
		if (value > 0) {
			Item coin = ItemTable.get(COIN);
			// The coin lands 16 px right of the item, with the coin's icon cell from the item
			// table, or 0 when the coin is not in the table.
			dropItem(items, coin == null ? 0 : coin.sprite, COIN, (short) (x + 16), y, value);
		}
	}

	// 首领的掉落：金币的面值取物品表
	public static void addItem(int visual, int id, short x, short y, Vector layer) {
		Item def = ItemTable.get(id);
		// Only coins take the table value; any other drop has value 0.
		dropItem(layer, visual, id, x, y, id == COIN && def != null ? def.value : 0);
	}

	// 地上放一个掉落物：(x, y) 为脚下，图标 16×16 画在其上方
	private static void dropItem(Vector layer, int visual, int id, short x, short y, int value) {
		Building drop = new Building();
		drop.active = true;
		drop.id = id;
		drop.sprite = visual;
		drop.value = value;
		// (x - 8, y - 16) centres the 16 × 16 icon over the feet; bounds are relative to this
		// corner.
		drop.x = (short) (x - 8);
		drop.y = (short) (y - 16);
		drop.bounds = new Rect(0, 0, 16, 16);
		layer.addElement(drop);
	}

	// 升级提示：新等级，生命、攻击、防御、法力的旧值与新值
	public static void openPopup() {
		PlayerHero p = player;
		// The previous values must already be recorded on the player before this is called.
		popupValues = new int[] {p.level, p.prevMaxHp, p.maxHp, p.prevAttack, p.attack, p.prevDefense, p.defense,
				p.prevMaxMp, p.maxMp};
		popupTimer = 40;
	}

	// ================= 脚本执行器 =================
	// 一次只有一组事件在执行：script 为行为（[编号, 是否自动, 提示, 行, 行, ...]）、Boss 战后事件（[编号, 行, ...]）
	// 或进入地图的事件（[行, ...]），每行是一组 Command。advance() 依次执行，遇到要等待的事件记入 waitingCommand 后返回；
	// 等待结束时由 enterStage/release（或 endCameraMove、endWalkTutorial、endSkillTutorial、resume）清掉 waitingCommand 再 advance()。
	// 分支（doYes、doNo、doEvent …）改为执行该编号的行为，当前这组余下的事件不再执行。

	// 脚本的界面状态：10 剧情进行中（世界照常运行，人物不受操作），11 对话，12 二选一（也用于付费开启剧情），
	// 13 黑屏诗句，14 游戏结束的文字，17 大地图
	public static final byte STATE_SCRIPT = 10;
	public static final byte STATE_TALK = 11;
	public static final byte STATE_SELECT = 12;
	public static final byte STATE_POETRY = 13;
	public static final byte STATE_END = 14;
	public static final byte STATE_BIG_MAP = 17;
	// 确定：确定键、左软键
	private static final int OK_KEYS = 16384 | 32768;

	// 正在执行的一组事件，下一行的位置；当前行与其中下一个事件的位置
	private Vector script;
	private int scriptLine;
	private Vector scriptCommands;
	private int scriptIndex;
	// 换地图、读取进度：已黑屏并换好，正在淡入
	private boolean stageEntered;
	// 镜头停在 FOCUS_MOVE 的目标上，不跟随
	private boolean cameraHeld;
	// 剧情等待的帧数（GAME_STANDBY_TIME、ANI_PLAY）
	private int waitFrames;
	// ANI_PLAY 播放的动画、动作、位置和帧
	private SpriteAnim movieAnim;
	private int movieSeq;
	private int movieX;
	private int movieY;
	private int movieFrame;
	// BLACK_SCREEN_EVENT 的黑屏
	private boolean blackScreen;
	// 对话、选择、诗句、结束画面的文字：说话人的名字与头像，折好的行，第一行的位置
	private String talkName;
	private Image talkHead;
	private String[] talkLines;
	private int talkTop;
	private String[] selectOptions;
	private int selectIndex;
	// 小游戏之前人物的位置
	private short gameX;
	private short gameY;
	// 上一帧人物踏入的区域和站在旁边的 NPC（地图编号 + a/r + 编号）
	private Vector touching = new Vector();
	// 大地图：可去的地点（村庄的出口）与村庄本身
	private Vector places;

	// 开始执行一组事件（跳过非 Vector 的表头）：进入地图的事件、行为、Boss 战后事件
	public void startScript(Vector events, byte source, boolean a, boolean b) {
		// Only state 7 switches to STATE_SCRIPT; when called from another state, that state is
		// kept.
		script = events;
		scriptLine = 0;
		scriptCommands = null;
		waitingCommand = null;
		if (state == 7) {
			state = STATE_SCRIPT;
		}
		advance();
	}

	// 继续执行脚本，直到遇到需要等待的事件；整组执行完回到正常游戏
	public void advance() {
		// Runs commands until one returns true (and is parked in waitingCommand) or the script
		// ends. Header elements that are not Vectors are skipped; e.g. [id, auto, hint, row1,
		// row2] runs row1 then row2.
		while (waitingCommand == null) {
			if (script == null) {
				endScript();
				return;
			}
			if (scriptCommands != null && scriptIndex < scriptCommands.size()) {
				Command c = (Command) scriptCommands.elementAt(scriptIndex++);
				// run may call branch, which swaps script and nulls scriptCommands; continue then
				// picks up the new script's first row.
				if (run(c)) {
					waitingCommand = c;
				}
				continue;
			}
			scriptCommands = null;
			while (scriptLine < script.size() && !(script.elementAt(scriptLine) instanceof Vector)) {
				scriptLine++;
			}
			if (scriptLine >= script.size()) {
				// Nulling the script makes the next pass call endScript.
				script = null;
				continue;
			}
			scriptCommands = (Vector) script.elementAt(scriptLine++);
			scriptIndex = 0;
		}
	}

	// 剧情结束：关闭电影模式，镜头回到人物，回到正常游戏
	private void endScript() {
		script = null;
		scriptCommands = null;
		movie(false);
		cameraHeld = false;
		camera = player;
		// Only STATE_SCRIPT returns to 7; states set by the last command (such as the big map) are
		// kept.
		if (state == STATE_SCRIPT) {
			state = 7;
		}
	}

	// 电影模式：怪物不行动、不掉落，坐骑停下，画面上下加黑边
	private static void movie(boolean on) {
		movieMode = on;
		menuShown = on;
	}

	// 执行一个事件；要等待时返回 true
	private boolean run(Command c) {
		Message m = c instanceof Message ? (Message) c : null;
		// A role is looked up only for events 19-26, whose value is a role id.
		Role role = m != null && (c.type == 19 || c.type >= 20 && c.type <= 26) ? findRole(m.value) : null;
		switch (c.type) {
		case 0:
			startTalk((DialogEntry) c);
			// A talk always waits; endWait releases it after the last page.
			return true;
		case 2:
			movie(m.flag);
			return false;
		case 3:
		case 40:
			// 先渐黑，黑了以后在 enterStage 中换地图（或读取进度），再淡入
			if (c.type == 40 && !SaveManager.hasSavedData()) {
				// Without a save, event 40 only shows a message and the script goes on without
				// waiting.
				showMessage("\u6ca1\u6709\u6e38\u620f\u5b58\u6863", false, false, (byte) 1);
				return false;
			}
			// The command waits while the screen fades out; enterStage acts only when passed this
			// same waiting command.
			stageEntered = false;
			fade(false, true);
			return true;
		case 4:
			StatEvent focus = (StatEvent) c;
			focusX = focus.destX;
			focusY = focus.destY;
			focusSpeed = focus.speed;
			// Saves the state to return to before switching to the camera-move state 15.
			returnState = state;
			state = 15;
			return true;
		case 5:
			MenuEvent menu = (MenuEvent) c;
			startSelect(menu.hint, menu.options);
			return true;
		case 6:
			camera = player;
			cameraHeld = false;
			MapManager.centerCamera();
			return false;
		case 8:
			// Starts just below the screen (talkTop = height) and scrolls up in updatePoetry.
			talkLines = Draw.wrapText(m.text == null ? "" : m.text, Display.font, Display.width - 16);
			talkTop = Display.height;
			state = STATE_POETRY;
			return true;
		case 9:
			MapManager.shaking = false;
			// Short.MAX_VALUE frames makes the shake last until event 10 stops it.
			MapManager.shake(m.value, Short.MAX_VALUE);
			return false;
		case 10:
			MapManager.shaking = false;
			MapManager.shakeFrames = 0;
			MapManager.shakeOffset = 0;
			return false;
		case 11:
			// 接受任务，显示任务的引子
			if (!TaskRegistry.contains(m.value)) {
				TaskRegistry.register(m.value);
			}
			// The task is registered once; a missing or empty intro means no talk box and no wait.
			String intro = TaskRegistry.getIntro(m.value);
			if (intro == null || intro.equals("")) {
				return false;
			}
			openTalk("\u63a5\u53d7\u4efb\u52a1", null, intro);
			return true;
		case 12:
			TaskRegistry.markDone(m.value);
			showMessage("\u5b8c\u6210\u4efb\u52a1\uff1a" + TaskRegistry.getTaskName(m.value), false, false, (byte) 1);
			return false;
		case 13:
			MapScriptLoader.loadMapScript();
			return false;
		case 14:
			if (!isDeleted(String.valueOf(m.value))) {
				deletedEvents.addElement(String.valueOf(m.value));
			}
			return false;
		case 15:
			deletedEvents.removeElement(String.valueOf(m.value));
			return false;
		case 16:
			// 商店关上时（回到状态 10）由 updateScript 结束等待
			openShop();
			return true;
		case 17:
			// Runs behaviour tertiary if the hero has the item (secondary passed as the count),
			// otherwise modifier.
			branch(player.hasItem(m.value, m.secondary) ? m.tertiary : m.modifier);
			return false;
		case 18:
			// 大地图：这一组事件到此为止
			endScript();
			// endScript nulls the script, so advance stops right after this command; state 17
			// survives because endScript only resets STATE_SCRIPT.
			openBigMap();
			return false;
		case 19:
			if (role != null) {
				camera = role;
				cameraHeld = false;
			}
			return false;
		case 20:
			// 走动的距离：1 向左（X 变小），2 向右；到达后 Npc/PlayerHero 结束等待
			if (role == null) {
				return false;
			}
			// Example: posX 200 and distance 50 give 250 when moving right (2) and 150 otherwise.
			short target = (short) (m.secondary == 2 ? role.posX + m.tertiary : role.posX - m.tertiary);
			if (role == player) {
				player.walkTo((byte) m.secondary, target);
			} else {
				((Npc) role).setAction((byte) m.secondary, target);
				// State 1 starts the NPC moving; enterStage sets it back to 0 when the walk ends.
				role.setState((byte) 1);
			}
			return true;
		case 21:
			if (role != null) {
				role.setPos((short) m.tertiary, (short) m.modifier);
				face(role, m.secondary);
			}
			return false;
		case 23:
			Role.moveSpeed = (byte) m.value;
			return false;
		case 24:
		case 25:
			if (role != null) {
				role.setActive(c.type == 25);
			}
			return false;
		case 26:
			if (role != null) {
				face(role, m.secondary);
			}
			return false;
		case 27:
			// Example: value 2 gives 2000 / 80 = 25 frames; value 0 does not wait at all.
			waitFrames = m.value * 1000 / Display.normalFrameMillis;
			return waitFrames > 0;
		case 28:
		case 29:
			// A count of 0 or less is treated as 1.
			int count = m.secondary > 0 ? m.secondary : 1;
			Item def = ItemTable.get(m.value);
			if (c.type == 28) {
				Item gift = new Item(m.value);
				gift.count = count;
				player.addItem(gift);
			} else {
				player.removeItem(m.value, count);
			}
			showMessage((c.type == 28 ? "\u83b7\u5f97 " : "\u5931\u53bb ") + (def == null ? "" : def.name) + " \u00d7" + count,
					false, false, (byte) 1);
			return false;
		case 30:
			if (!dramaIds.contains(String.valueOf(m.value))) {
				dramaIds.addElement(String.valueOf(m.value));
			}
			return false;
		case 31:
			dramaIds.removeElement(String.valueOf(m.value));
			return false;
		case 32:
			TaskRegistry.enable(m.value);
			return false;
		case 33:
			TaskRegistry.disable(m.value);
			return false;
		case 34:
			addBoss(m.value, m.secondary, (short) m.tertiary, (short) m.modifier, (short) m.slot);
			return false;
		case 35:
			Monster boss = findBoss(m.value);
			if (boss != null) {
				boss.engaged = true;
				BgmPlayer.getInstance().play((byte) 3, true);
			}
			return false;
		case 36:
			// Defeat flags start at boss id 6: value 6 reads index 0; branch secondary while
			// undefeated, tertiary after.
			branch(Monster.defeatedFlags[m.value - 6] == 0 ? m.secondary : m.tertiary);
			return false;
		case 37:
			Portal.enableExit((short) m.value, (short) m.secondary);
			return false;
		case 38:
			Portal.disableExit((short) m.value, (short) m.secondary);
			return false;
		case 39:
			// 附魔关上时（回到状态 10）由 updateScript 结束等待
			openEnchant();
			return true;
		case 41:
			// 渐黑（停在黑屏）或从黑屏淡入
			fade(!m.flag, true);
			return true;
		case 42:
			player.setActive(true);
			player.setPos((short) m.secondary, (short) m.tertiary);
			face(player, m.value);
			player.updateBox();
			return false;
		case 43:
			player.setActive(false);
			return false;
		case 44:
			// A new animation is loaded from the path in text each time; updateScript releases it
			// when the wait ends.
			movieAnim = new SpriteAnim(m.text);
			movieSeq = m.value;
			movieX = m.secondary;
			movieY = m.tertiary;
			movieFrame = 0;
			// Two game frames per animation frame, matching updateScript, which advances
			// movieFrame on every other frame.
			waitFrames = SpriteAnim.getSequenceLength(movieAnim, movieSeq) * 2;
			return true;
		case 45:
			blackScreen = m.flag;
			return false;
		case 46:
			// Branches to modifier once the kill count for value reaches tertiary, otherwise to
			// slot.
			branch(PlayerHero.killCounts[m.value] >= m.tertiary ? m.modifier : m.slot);
			return false;
		case 47:
			camera = player;
			cameraHeld = false;
			// Unlike event 4, the camera stays on the hero and is not held when the move ends.
			actorFocusSpeed = (short) m.value;
			returnState = state;
			state = 16;
			return true;
		case 48:
			SaveManager.saveMain(player);
			showMessage("\u6e38\u620f\u5df2\u4fdd\u5b58", false, false, (byte) 1);
			return false;
		case 49:
			talkLines = Draw.wrapText(m.text == null ? "" : m.text, Display.font, Display.width - 32);
			state = STATE_END;
			return true;
		case 50:
			// 剧情已付费开启过就直接执行“是”
			if (active) {
				// Skips the prompt and goes straight to the "yes" behaviour.
				branch(m.tertiary);
				return false;
			}
			startSelect(m.text, new String[] {"\u662f", "\u5426"});
			return true;
		case 61:
			// 任务的首领已被击败（任务进度记为完成，同 Monster.updateTask）
			if (TaskRegistry.contains(m.value) && TaskRegistry.isEnabled(m.value) && !TaskRegistry.find(m.value).done) {
				// Task progress slots start at task 4.
				PlayerHero.taskProgress[m.value - 4] = 1;
				SpriteEffect.addEffect(new SpriteEffect((byte) 9, player.posX, (short) player.bodyBox.y,
						"\u5b8c\u6210\uff1a" + TaskRegistry.getTaskName(m.value) + "\u4efb\u52a1"));
			}
			return false;
		case 100:
			// 骨龙（首领 11）的招式；招式结束时 Monster 调用 changeState(returnState) 与 resume()
			Monster dragon = findBoss(11);
			if (dragon == null) {
				return false;
			}
			returnState = state;
			// Saves the state to return to before the boss takes over.
			dragon.startScriptedAttack(player);
			return true;
		case 101:
			Portal.mode = (byte) m.value;
			return false;
		case 102:
			// 教学：施展必杀（法力加满），人物可以操作
			skillTutorial = true;
			player.clearEffects();
			player.mp = player.maxMp;
			// State 7 lets the hero act while the command waits; drawScript shows the hint.
			state = 7;
			return true;
		case 103:
			addMonster(m.value, m.secondary, (short) m.tertiary, (short) m.modifier, (short) m.slot);
			return false;
		case 104:
			// 小怪消失：MONSTER_APPEAR_EVENT 放下的这种小怪离开地图
			for (int i = 0; i < monsters.size(); i++) {
				Object o = monsters.elementAt(i);
				if (o instanceof Minion && ((Minion) o).roleId == m.value) {
					((Minion) o).active = false;
				}
			}
			return false;
		case 105:
			// 剧情小游戏：赢了以后 GameScene.exitToMenu 结束等待；同时在小游戏中开启它
			gameX = player.posX;
			gameY = player.posY;
			// Mini-game slots start at 1, and the unlock is saved at once.
			GameScene.startLevel((byte) m.value);
			GameScene.unlocked[m.value - 1] = true;
			SaveManager.saveSmallGame();
			return true;
		case 106:
			player.addWeapon((byte) m.value, true);
			return false;
		case 107:
			player.removeWeapon((byte) m.value);
			return false;
		case 108:
			player.unlockSkill((byte) m.value);
			return false;
		case 109:
			player.lockSkill((byte) m.value);
			return false;
		case 200:
			// 教学：左右各走 50 像素，人物可以操作
			walkDistance[0] = 0;
			walkDistance[1] = 0;
			walkTutorial = true;
			state = 7;
			return true;
		}
		// Unknown event types are ignored and do not wait.
		return false;
	}

	// 朝向：1 向左，2 向右（与 MapScriptLoader 摆放 NPC 时相同）
	private static void face(Role actor, int dir) {
		if (dir == 1) {
			actor.turnLeft();
		} else if (dir == 2) {
			actor.turnRight();
		}
	}

	// 地图上编号为 id 的首领
	private static Monster findBoss(int id) {
		for (int i = 0; i < monsters.size(); i++) {
			Object o = monsters.elementAt(i);
			if (o instanceof Monster && ((Monster) o).roleId == id) {
				return (Monster) o;
			}
		}
		return null;
	}

	// 分支：改为执行编号为 bid 的行为（-1、找不到或已删除则结束）
	private void branch(int bid) {
		// -1, an unknown id or a deleted behaviour leaves script null, so advance ends the script.
		script = bid < 0 ? null : findBehaviour(String.valueOf(bid));
		scriptLine = 0;
		scriptCommands = null;
	}

	// NPC（含人物）与区域挂着的、编号为 bid 且未删除的行为
	private static Vector findBehaviour(String bid) {
		if (isDeleted(bid)) {
			return null;
		}
		// Search order is hero, NPCs, then areas; the first match wins.
		Vector found = findBehaviour(player.behaviours, bid);
		for (int i = 0; found == null && i < npcs.size(); i++) {
			found = findBehaviour(((Role) npcs.elementAt(i)).behaviours, bid);
		}
		for (int i = 0; found == null && i < areas.size(); i++) {
			found = findBehaviour(((ItemEntity) areas.elementAt(i)).eventGroups, bid);
		}
		return found;
	}

	private static Vector findBehaviour(Vector groups, String bid) {
		for (int i = 0; groups != null && i < groups.size(); i++) {
			Vector group = (Vector) groups.elementAt(i);
			if (bid.equals(group.elementAt(0))) {
				return group;
			}
		}
		return null;
	}

	// 第一个未删除的行为：auto 为 true 时找自动的，false 时找按键触发的，null 时不论
	private static Vector pickBehaviour(Vector groups, Boolean auto) {
		for (int i = 0; groups != null && i < groups.size(); i++) {
			Vector group = (Vector) groups.elementAt(i);
			// Element 1 holds the Boolean auto flag, so equals compares it with TRUE or FALSE.
			if (!isDeleted((String) group.elementAt(0)) && (auto == null || auto.equals(group.elementAt(1)))) {
				return group;
			}
		}
		return null;
	}

	// 正常游戏中：人物踏入区域、走到自动的 NPC 旁边，或站在 NPC 旁边按确定键，就执行它的行为
	private void checkTriggers() {
		// Keys such as mapId + "r" + roleId are rebuilt each frame; automatic behaviours fire only
		// on the frame a key first appears, so standing inside does not repeat them.
		Vector now = new Vector();
		Vector run = null;
		boolean fire = false;
		Rect box = player.getBox();
		for (int i = 0; i < npcs.size(); i++) {
			Npc npc = (Npc) npcs.elementAt(i);
			if (!npc.active || !Draw.intersects(box, npc.getBounds())) {
				continue;
			}
			String key = MapManager.mapId + "r" + npc.roleId;
			now.addElement(key);
			if (run == null && !touching.contains(key)) {
				run = pickBehaviour(npc.behaviours, Boolean.TRUE);
			}
			// Not consumed here, so the confirm key stays available when nothing fires; it is
			// consumed below only when it started a behaviour.
			if (run == null && Display.isPressed(16384, false)) {
				run = pickBehaviour(npc.behaviours, Boolean.FALSE);
				fire = run != null;
			}
		}
		for (int i = 0; i < areas.size(); i++) {
			ItemEntity area = (ItemEntity) areas.elementAt(i);
			if (!Draw.intersects(box, area.bounds)) {
				continue;
			}
			String key = MapManager.mapId + "a" + area.id;
			now.addElement(key);
			if (run == null && !touching.contains(key)) {
				run = pickBehaviour(area.eventGroups, null);
			}
		}
		// Replaced rather than merged, so leaving and re-entering fires automatic behaviours
		// again.
		touching = now;
		if (run != null) {
			if (fire) {
				Display.isPressed(16384, true);
			}
			startScript(run, (byte) 0, false, false);
		}
	}

	// 剧情进行中的一帧：等待计时、动画，商店或附魔已关上；人物不受操作，镜头跟随（FOCUS_MOVE 之后停住）
	private void updateScript() {
		// Shop and enchant close with popState back to state 10, so the first scripted frame
		// afterwards ends the wait.
		if (waitingCommand != null && (waitingCommand.type == 16 || waitingCommand.type == 39)) {
			release(waitingCommand);
			advance();
		} else if (waitingCommand != null && (waitingCommand.type == 27 || waitingCommand.type == 44)) {
			// The animation advances every other frame.
			if (Display.frameCount % 2 == 0) {
				movieFrame++;
			}
			if (--waitFrames <= 0) {
				SpriteAnim.release(movieAnim);
				movieAnim = null;
				release(waitingCommand);
				advance();
			}
		}
		// Consumes every pending key so player input has no effect during the script.
		Display.isPressed(0x7FFFFFFF, true);
		// Ending a wait may have opened a talk or another screen, so the world steps only if still
		// in STATE_SCRIPT.
		if (state != STATE_SCRIPT) {
			return;
		}
		updateWorld();
		if (!cameraHeld && state == STATE_SCRIPT) {
			MapManager.smoothCamera();
		}
	}

	// ---- 对话（状态 11） ----

	// 说话的角色：名字和头像取自 /provide/role.txt；@isTurn 时转身面向人物
	private void startTalk(DialogEntry d) {
		// A negative speaker id gives no name, head or turning.
		Role speaker = d.speakerId < 0 ? null : findRole(d.speakerId);
		if (d.turnToHero && speaker != null && speaker != player) {
			face(speaker, player.posX < speaker.posX ? 1 : 2);
		}
		RoleInfo info = d.speakerId < 0 ? null : Role.findRoleInfo(d.speakerId);
		openTalk(info == null ? null : info.name, info == null ? null : Draw.loadImage(info.headPath), d.text);
	}

	private void openTalk(String name, Image head, String text) {
		talkName = name;
		talkHead = head;
		// Text is 44 px narrower when a head image is shown beside it.
		talkLines = Draw.wrapText(text == null ? "" : text, Display.font, Display.width - 28 - (head == null ? 0 : 44));
		talkTop = 0;
		state = STATE_TALK;
	}

	// 确定键翻页，最后一页时结束
	private void updateTalk() {
		if (!Display.isPressed(OK_KEYS, true)) {
			return;
		}
		// Pages of three lines; seven lines show 0, 3, 6, and the next press ends the talk.
		if (talkTop + 3 < talkLines.length) {
			talkTop += 3;
			return;
		}
		endWait();
	}

	// 对话、选择或诗句结束：回到剧情，结束等待，继续脚本
	private void endWait() {
		talkLines = null;
		talkHead = null;
		// Returns to STATE_SCRIPT before release and advance so a script that ends here falls back
		// to 7.
		state = STATE_SCRIPT;
		release(waitingCommand);
		advance();
	}

	private void drawTalk(Graphics g) {
		int lh = Display.lineHeight;
		// Four lines tall: the name line plus three lines of text.
		int h = 4 * lh + 16;
		int y = Display.height - h - 4;
		drawFrame(g, 4, y, Display.width - 8, h, true, true);
		int x = 14;
		if (talkHead != null) {
			g.drawImage(talkHead, 12, y + 10, 0);
			x += 44;
		}
		g.setFont(Display.font);
		if (talkName != null) {
			g.setColor(TEXT_COLOR);
			g.drawString(talkName + "\uff1a", x, y + 8, 0);
		}
		g.setColor(0x000000);
		for (int i = 0; i < 3 && talkTop + i < talkLines.length; i++) {
			g.drawString(talkLines[talkTop + i], x, y + 8 + (i + 1) * lh, 0);
		}
		// The arrow blinks, shown 5 of every 8 frames.
		if (Display.frameCount % 8 < 5) {
			g.setColor(TEXT_COLOR);
			int ax = Display.width - 18;
			int ay = y + h - 10;
			g.fillTriangle(ax, ay, ax + 8, ay, ax + 4, ay + 5);
		}
	}

	// ---- 二选一（状态 12）：SELECT_OPERATE 与付费开启剧情 ----

	private void startSelect(String hint, String[] options) {
		talkName = null;
		talkHead = null;
		talkLines = Draw.wrapText(hint == null ? "" : hint, Display.font, Display.width - 40);
		selectOptions = options;
		selectIndex = 0;
		state = STATE_SELECT;
	}

	// 上下选，确定键或左软键选定，执行选项的行为
	private void updateSelect() {
		if (Display.isPressed(1024 | 2048, true)) {
			// Exactly two options, so up or down toggles between 0 and 1.
			selectIndex = 1 - selectIndex;
			return;
		}
		if (!Display.isPressed(OK_KEYS, true)) {
			return;
		}
		Command c = waitingCommand;
		// A MenuEvent branches through its own option ids; a paid prompt (event 50) branches to
		// modifier for "no" and to tertiary only after the purchase succeeds.
		if (c instanceof MenuEvent) {
			branch(((MenuEvent) c).optionEvents[selectIndex]);
		} else if (selectIndex == 1) {
			branch(((Message) c).modifier);
		} else if (PurchaseOffers.canOpenStory(((Message) c).value)) {
			branch(((Message) c).tertiary);
		} else {
			showMessage("\u8d2d\u4e70\u5931\u8d25", false, false, (byte) 1);
			branch(((Message) c).modifier);
		}
		// Called after branch so release and advance run the chosen behaviour.
		endWait();
	}

	private void drawSelect(Graphics g) {
		int lh = Display.lineHeight;
		int h = (talkLines.length + 2) * lh + 24;
		int y = (Display.height - h) >> 1;
		drawFrame(g, 16, y, Display.width - 32, h, true, true);
		g.setFont(Display.font);
		g.setColor(0x000000);
		for (int i = 0; i < talkLines.length; i++) {
			g.drawString(talkLines[i], Display.width >> 1, y + 10 + i * lh, Graphics.TOP | Graphics.HCENTER);
		}
		for (int i = 0; i < 2; i++) {
			int rowY = y + 14 + (talkLines.length + i) * lh;
			if (i == selectIndex) {
				g.setColor(0xE0A030);
				g.fillRect(40, rowY, Display.width - 80, lh);
			}
			g.setColor(0x000000);
			g.drawString(selectOptions[i], Display.width >> 1, rowY, Graphics.TOP | Graphics.HCENTER);
		}
		drawSoftKeys(g, "\u786e\u5b9a", "");
	}

	// ---- 黑屏诗句（状态 13）与游戏结束（状态 14） ----

	// 诗句自下而上滚过黑屏，滚完或按键结束
	private void updatePoetry() {
		int speed = ((Message) waitingCommand).value;
		// Speed defaults to 1 px a frame; it ends when the last line has passed the top or on a
		// key press.
		talkTop -= speed > 0 ? speed : 1;
		if (talkTop + talkLines.length * Display.lineHeight < 0 || Display.isPressed(OK_KEYS | 65536, true)) {
			endWait();
		}
	}

	// 结束画面：按确定键回到主菜单
	private void updateEnd() {
		if (Display.isPressed(OK_KEYS, true)) {
			movie(false);
			// Going back to the main menu releases this scene through the scene switch.
			Display.nextScene = 1;
		}
	}

	private void drawBlackText(Graphics g, int top) {
		Draw.fillScreen(g, 0);
		g.setFont(Display.font);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < talkLines.length; i++) {
			g.drawString(talkLines[i], Display.width >> 1, top + i * Display.lineHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}

	// ---- 大地图（状态 17）：村庄和它的出口，选一处前往 ----

	private void openBigMap() {
		places = new Vector();
		for (int i = 0; i < Portal.portals.length; i++) {
			// Only the portal with id 1001 supplies places; zones is read in parallel with portals
			// for the enabled flag.
			if (Portal.portals[i].id != 1001) {
				continue;
			}
			for (int j = 0; j < Portal.portals[i].exits.length; j++) {
				if (Portal.zones[i].zoneExits[j].enabled) {
					places.addElement(Portal.portals[i].exits[j]);
				}
			}
		}
		selectIndex = 0;
		state = STATE_BIG_MAP;
	}

	// 上下选地点，确定键前往（与传送门相同：渐黑后换地图），右软键离开
	private void updateBigMap() {
		// Row 0 is the village itself, so there is one more row than places.
		int n = places.size() + 1;
		if (Display.isPressed(1024, true)) {
			selectIndex = (selectIndex + n - 1) % n;
		} else if (Display.isPressed(2048, true)) {
			selectIndex = (selectIndex + 1) % n;
		} else if (Display.isPressed(65536, true)) {
			state = 7;
		} else if (Display.isPressed(OK_KEYS, true)) {
			if (selectIndex == 0) {
				// destX -1 makes enterMap use the map's spawn point.
				Portal.destMap = 1001;
				Portal.destType = 0;
				Portal.destX = -1;
				Portal.destY = 0;
				Portal.destDir = 2;
			} else {
				ExitPoint e = (ExitPoint) places.elementAt(selectIndex - 1);
				Portal.destMap = e.destMap;
				Portal.destType = e.kind;
				Portal.destX = e.destX;
				Portal.destY = e.destY;
				Portal.destDir = e.destDir;
			}
			// State 7 is set first so the fade pushes 7 and returns there after travel.
			state = 7;
			startTravel();
		}
	}

	private void drawBigMap(Graphics g) {
		String[] rows = new String[places.size() + 1];
		rows[0] = "\u9752\u77f3\u6751";
		for (int i = 1; i < rows.length; i++) {
			rows[i] = ((ExitPoint) places.elementAt(i - 1)).label;
		}
		drawListPanel(g, "\u5927\u5730\u56fe", rows, selectIndex);
	}

	// 剧情画面：电影模式的黑边、黑屏、动画，以及对话、选择、诗句、结束、大地图与教学提示
	private void drawScript(Graphics g) {
		if (movieMode) {
			g.setColor(0x000000);
			g.fillRect(0, 0, Display.width, 32);
			g.fillRect(0, Display.height - 32, Display.width, 32);
		}
		if (blackScreen) {
			Draw.fillScreen(g, 0);
		}
		if (movieAnim != null) {
			Draw.drawSprite(g, movieAnim, movieX - MapManager.cameraX, movieY - MapManager.cameraY, movieSeq, movieFrame, false);
		}
		switch (state) {
		case STATE_TALK:
			drawTalk(g);
			break;
		case STATE_SELECT:
			drawSelect(g);
			break;
		case STATE_POETRY:
			drawBlackText(g, talkTop);
			break;
		case STATE_END:
			// The ending text is centred vertically.
			drawBlackText(g, (Display.height - talkLines.length * Display.lineHeight) >> 1);
			break;
		case STATE_BIG_MAP:
			drawBigMap(g);
			break;
		case 7:
			// The tutorial hint shows only while the game is back in state 7 waiting on event 200
			// or 102.
			if (waitingCommand != null && (waitingCommand.type == 200 || waitingCommand.type == 102)) {
				Draw.drawText(g, waitingCommand.type == 200 ? "\u6309\u5de6\u53f3\u952e\u8d70\u52a8" : "\u6309#\u952e\u65bd\u5c55\u5fc5\u6740",
						Display.width >> 1, Display.height / 3, 0xFFFF00, 0x000000, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		}
	}

	// 等待中的事件 c 完成：换地图的第一段（已黑屏）在这里换地图或读取进度，再淡入
	public void enterStage(Command c) {
		// Calls for a command that is not the one waiting are ignored.
		if (c == null || c != waitingCommand) {
			return;
		}
		// The first call, after the fade out, swaps the map or save and starts the fade in,
		// keeping the wait; the next call falls through and clears it.
		if ((c.type == 3 || c.type == 40) && !stageEntered) {
			stageEntered = true;
			leaveMap();
			if (c.type == 3) {
				MoveEvent move = (MoveEvent) c;
				MapManager.mapId = move.stageId;
				// Direction 0 keeps the hero's current facing.
				enterMap(move.x, move.y, move.dir == 0 ? player.dir : move.dir);
			} else {
				// 读取进度：之后的事件不再执行
				script = null;
				// The hero is rebuilt from scratch before the save is loaded into it.
				player.destroy();
				player = PlayerHero.create();
				loadSavedGame();
			}
			cameraHeld = false;
			fade(true, true);
			return;
		}
		// Value 0 is the hero, which needs no state reset here.
		if (c.type == 20 && ((Message) c).value != 0) {
			Role npc = findRole(((Message) c).value);
			if (npc != null) {
				npc.setState((byte) 0);
			}
		} else if (c.type == 105) {
			// Puts the hero back where it stood before the mini-game.
			player.setPos(gameX, gameY);
			player.setState((byte) 0);
			player.updateBox();
		}
		waitingCommand = null;
	}

	public void release(Command c) {
		enterStage(c);
	}

	// 镜头移动到位：回到原来的状态（FOCUS_MOVE 之后镜头停住），继续脚本
	public void endCameraMove() {
		state = returnState;
		// The camera stays held only after event 4, not after event 47.
		cameraHeld = waitingCommand != null && waitingCommand.type == 4;
		enterStage(waitingCommand);
		advance();
	}

	// 教学：左右走动完成
	public void endWalkTutorial() {
		walkTutorial = false;
		state = STATE_SCRIPT;
		enterStage(waitingCommand);
		advance();
	}

	// 教学：必杀完成
	public void endSkillTutorial() {
		skillTutorial = false;
		state = STATE_SCRIPT;
		enterStage(waitingCommand);
		advance();
	}

	public void changeState(byte s) {
		state = s;
	}

	// Boss 动作结束，继续脚本
	public void resume() {
		enterStage(waitingCommand);
		advance();
	}

	public void setTitle(String s) {
		title = s;
		titleTimer = 20;
	}

	// 使用物品的提示
	public void enqueueItemNotice(int itemId, byte kind) {
		// Entries are [id, kind]; drawHud shows the head of the queue for 20 frames, then removes
		// it.
		itemNotices.addElement(new int[]{itemId, kind});
	}

	// ================= 场景 =================

	public void onHide() {
		BgmPlayer.getInstance().stop();
	}

	public void onShow() {
		BgmPlayer.getInstance().play(BgmPlayer.currentTrack, true);
	}

	public void load() {
		// Set again here because release nulls it.
		instance = this;
		// Every entry into the game scene starts with an empty state stack.
		stateDepth = 0;
		worldReady = false;
		// Load progress steps are 2, 4 and 4; the last call fills the bar.
		showLoading(2, false);
		ImageAssets.loadMenuImages();
		TaskRegistry.loadIntros();
		showLoading(4, false);
		player = PlayerHero.create();
		// newGame resets progress before enterMap, which is given -1 so the hero starts at the
		// map's spawn.
		if (MainMenuScene.newGameChosen) {
			newGame();
		}
		showLoading(4, false);
		if (MainMenuScene.newGameChosen) {
			enterMap((short) -1, (short) 0, (byte) 2);
		} else {
			loadSavedGame();
		}
		showLoading(LOAD_MAX, true);
		state = 7;
	}

	// 新游戏：1 级的人物和坐骑，任务、已删除的事件、剧情、附魔、首领、传送门、军师装置都回到初始
	private void newGame() {
		// Replaced by a 1 × 11 table of zeros.
		PlayerHero.ratioTable = new int[1][11];
		PlayerHero.totalGold = 0;
		PlayerHero.killTotal = 0;
		Monster.resetDefeatedFlags();
		Advisor.reset();
		TaskRegistry.lowIdRecords.removeAllElements();
		TaskRegistry.highIdRecords.removeAllElements();
		TaskRegistry.loadTasks();
		MapScriptLoader.loadEnchants();
		Portal.loadPortals();
		deletedEvents.removeAllElements();
		dramaIds.removeAllElements();
		player.setLevel(1, (short) 0);
		player.enableMount();
		MapManager.mapId = FIRST_MAP;
		Portal.mode = FIRST_MODE;
	}

	// 进入 MapManager.mapId 的地图：地图、脚本、人物站到 (x, y)（x 为负时用地图表的起点）、镜头、音乐
	private void enterMap(short x, short y, byte dir) {
		camera = player;
		MapManager.getInstance().load();
		if (x < 0) {
			x = MapInfo.spawnX;
			y = MapInfo.spawnY;
		}
		MapScriptLoader.loadMapScript();
		// Must-run events are started by update on the first state-7 frame with no script running.
		mustEventsPending = mustEvents != null;
		player.setPos(x, y);
		player.setSpawn(x, y);
		player.setDir(dir);
		player.updateBox();
		MapManager.centerCamera();
		if (Advisor.anim != null) {
			dropAdvisor();
		}
		// Track 3 with a boss, track 1 on map 1001, otherwise track 2.
		BgmPlayer.getInstance().play(hasBoss ? (byte) 3 : MapManager.mapId == 1001 ? (byte) 1 : (byte) 2, true);
		// render draws nothing but messages until this is set.
		worldReady = true;
	}

	// 离开地图：地图、怪物、掉落物、特效与它们的动画
	private void leaveMap() {
		MapManager.getInstance().unload();
		// Only bosses are released one by one; minion animations are released all together below.
		for (int i = 0; i < monsters.size(); i++) {
			if (monsters.elementAt(i) instanceof Monster) {
				((Monster) monsters.elementAt(i)).release();
			}
		}
		monsters.removeAllElements();
		items.removeAllElements();
		SpriteEffect.clearEffects();
		player.clearEffects();
		Minion.releaseAnimations();
		Role.freeRoleAnims();
	}

	// 传送门“是”之后、画面已黑：换到 Portal.dest* 指定的地图和位置，再淡入
	private void travel() {
		travelPending = false;
		leaveMap();
		MapManager.mapId = Portal.destMap;
		Portal.mode = Portal.destType;
		enterMap(Portal.destX, Portal.destY, Portal.destDir);
		// chain false, so the fade ends by returning to the pushed state.
		fade(true, false);
	}

	// 进入淡入淡出（状态 20）：FadeEffect.start(in, chain)，结束后回到原来的状态
	private static void fade(boolean in, boolean chain) {
		pushState(state);
		state = STATE_FADE;
		FadeEffect.start(in, chain);
	}

	// 传送：渐黑之后由 update 换地图
	private void startTravel() {
		travelPending = true;
		fade(false, false);
	}

	// 出现一只怪物（脚本 MONSTER_APPEAR_EVENT）：dir 1 向左，2 向右；level 为属性等级
	public static Minion addMonster(int id, int dir, short x, short y, short level) {
		Minion monster = new Minion((byte) 0, id, level, -1, null);
		monster.setPos(x, y);
		if (dir == 2) {
			monster.turnRight();
		} else {
			monster.turnLeft();
		}
		// 来回巡逻的步数
		monster.setPatrolRange((short) 20, (short) 20);
		// Every added monster joins the same list that updateWorld and drawWorld walk.
		monsters.addElement(monster);
		return monster;
	}

	// 出现首领（脚本 BOSS_APPEAR_EVENT）；engaged 之后（BOSS_AI_START_EVENT）才开始战斗
	public static Monster addBoss(int id, int dir, short x, short y, short level) {
		Monster boss = new Monster((byte) 0, id);
		boss.monsterLevel = level;
		boss.setStats();
		boss.setPos(x, y);
		if (dir == 2) {
			boss.turnRight();
		} else if (dir == 1) {
			boss.turnLeft();
		}
		// Set for every boss added.
		Monster.bossAlive = true;
		monsters.addElement(boss);
		return boss;
	}

	// 游戏中的一帧：人物、NPC、怪物、陷阱、拾取、特效、军师装置，最后地图与镜头（传送门在其中检测）
	public void updateWorld() {
		player.update();
		// Death moves to the revive prompt, clears the level-up popup and skips the rest of the
		// frame.
		if (player.isDead()) {
			popupTimer = 0;
			state = STATE_REVIVE;
			return;
		}
		for (int i = 0; i < npcs.size(); i++) {
			((Npc) npcs.elementAt(i)).update();
		}
		// The list holds Minion and Monster; anything that is not a Minion is cast to Monster.
		for (int i = 0; i < monsters.size(); i++) {
			Object o = monsters.elementAt(i);
			if (o instanceof Minion) {
				((Minion) o).update(player);
				((Minion) o).updateProjectiles(player);
			} else {
				((Monster) o).update(player);
			}
		}
		if (pitfalls != null) {
			for (int i = 0; i < pitfalls.size(); i++) {
				((Actor) pitfalls.elementAt(i)).update(player);
			}
		}
		pickUp();
		SpriteEffect.updateEffects();
		// Reset before the map update, which is where the portal check runs.
		onPortal = false;
		MapManager.getInstance().update(player);
	}

	// 人物或坐骑碰到掉落物：金币加钱，物品放进背包
	private void pickUp() {
		// Walks backwards because picked drops are removed during the loop.
		for (int i = items.size() - 1; i >= 0; i--) {
			Building drop = (Building) items.elementAt(i);
			// Converts the relative bounds to world coordinates.
			Rect r = new Rect(drop.x + drop.bounds.x, drop.y + drop.bounds.y, drop.bounds.width, drop.bounds.height);
			// While riding, the mount's box picks up drops as well.
			if (!Draw.intersects(r, player.getBox())
					&& !(player.rideActive && player.mountBox != null && Draw.intersects(r, player.mountBox))) {
				continue;
			}
			drop.active = false;
			items.removeElementAt(i);
			if (drop.id == COIN) {
				player.addGold(drop.value);
				SpriteEffect.addEffect(new SpriteEffect((byte) 8, player.posX, (short) player.bodyBox.y, "+" + drop.value));
			} else {
				player.addItem(new Item(drop.id));
				enqueueItemNotice(drop.id, (byte) 1);
			}
		}
	}

	// 军师装置（地图 55）从它的位置落到地面上
	private static void dropAdvisor() {
		// Moves down 8 px at a time until a collision returns a correction; e.g. a 480-px-high map
		// allows at most 60 steps.
		for (int i = 0; i < MapManager.mapPixelHeight; i += 8) {
			Advisor.updateBoxes();
			int dy = Advisor.checkCollision(Advisor.bodyBox);
			if (dy != 0) {
				Advisor.baseY += dy;
				Advisor.updateBoxes();
				return;
			}
			Advisor.baseY += 8;
		}
	}

	// 传送门确认：左软键或确定键“是”，渐黑后换地图；右软键“否”
	private void updatePortalDialog() {
		// The state is popped first so the fade pushes the restored state and returns there.
		if (Display.isPressed(OK_KEYS, true)) {
			popState();
			startTravel();
		} else if (Display.isPressed(65536, true)) {
			popState();
		}
	}

	// 复活提示：“是”购买复活药水（成功则复活，赠品由 /tt 的 @noID 给出），失败或“否”则游戏结束
	private void updateRevive() {
		if (Display.isPressed(32768 | 16384, true)) {
			// Offer 2 is the revive; success respawns the hero and goes back to state 7.
			if (PurchaseOffers.canBuyRevive(PurchaseOffers.purchasePrices[2])) {
				player.respawn();
				state = 7;
				return;
			}
			showMessage("\u8d2d\u4e70\u5931\u8d25", false, false, (byte) 1);
			// A failed purchase shows the game-over screen for 40 frames; refusing shows it for
			// 20.
			overTimer = 40;
			state = STATE_OVER;
		} else if (Display.isPressed(65536, true)) {
			overTimer = 20;
			state = STATE_OVER;
		}
	}

	public void update() {
		// These timers count down in every state, the mini-game included.
		if (titleTimer > 0) {
			titleTimer--;
		}
		if (popupTimer > 0) {
			popupTimer--;
		}
		switch (state) {
		case 4:
			GameScene.update();
			return;
		case 7:
			// startTravel sets this before fading out; the fade then returns to 7 with the screen
			// black, and travel swaps the map here.
			if (travelPending) {
				travel();
				return;
			}
			// Must-run events wait until no other script is running.
			if (mustEventsPending && script == null) {
				mustEventsPending = false;
				startScript(mustEvents, (byte) 0, false, false);
			}
			// Triggers are skipped when startScript has just left state 7.
			if (script == null && state == 7) {
				checkTriggers();
			}
			updateWorld();
			return;
		// The world keeps running during camera moves; MapManager moves the camera.
		case 15:
		case 16:
			updateWorld();
			return;
		case STATE_SCRIPT:
			updateScript();
			return;
		case STATE_TALK:
			updateTalk();
			return;
		case STATE_SELECT:
			updateSelect();
			return;
		case STATE_POETRY:
			updatePoetry();
			return;
		case STATE_END:
			updateEnd();
			return;
		case STATE_BIG_MAP:
			updateBigMap();
			return;
		case 29:
			updatePortalDialog();
			return;
		case 25:
			updateShop();
			return;
		case 26:
			updateEnchant();
			return;
		case STATE_FADE:
			FadeEffect.update();
			return;
		case STATE_REVIVE:
			updateRevive();
			return;
		case STATE_OVER:
			// Counts down, then returns to the main menu.
			if (--overTimer <= 0) {
				Display.nextScene = 1;
			}
			return;
		}
	}

	public void render(Graphics g) {
		// Clears to black every frame before drawing.
		Draw.fillScreen(g, 0);
		switch (state) {
		case 4:
			GameScene.paint(g);
			break;
		case 9:
			drawLoading(g);
			break;
		default:
			// Until a map is loaded only messages are drawn.
			if (!worldReady) {
				break;
			}
			drawWorld(g);
			drawScript(g);
			if (state == 25) {
				drawShop(g);
			} else if (state == 26) {
				drawEnchant(g);
			}
			if (state == 29) {
				Portal.renderBackground(g);
				drawSoftKeys(g, "\u662f", "\u5426");
			} else if (state == STATE_REVIVE) {
				drawQuestion(g, PurchaseOffers.purchasePrompts[2]);
				drawSoftKeys(g, "\u662f", "\u5426");
			} else if (state == STATE_OVER) {
				Draw.drawText(g, "\u6e38\u620f\u7ed3\u675f", Display.width >> 1, Display.height >> 1, 0xFFFFFF, 0x000000,
						Graphics.BASELINE | Graphics.HCENTER);
			}
			break;
		}
		// Drawn last, so messages sit on top in every state.
		drawMessage(g);
	}

	// 游戏画面：地图、军师装置、道具、陷阱、NPC、怪物、掉落物、人物、特效、状态栏，最后淡入淡出
	public void drawWorld(Graphics g) {
		MapManager.getInstance().paint(g);
		Advisor.render(g);
		int cx = MapManager.cameraX;
		int cy = MapManager.cameraY;
		if (props != null) {
			for (int i = 0; i < props.size(); i++) {
				Trap prop = (Trap) props.elementAt(i);
				Draw.drawSprite(g, prop.sprite, prop.x - cx, prop.y - cy, prop.seq, prop.frame, false);
			}
		}
		if (pitfalls != null) {
			for (int i = 0; i < pitfalls.size(); i++) {
				((Actor) pitfalls.elementAt(i)).render(g);
			}
		}
		for (int i = 0; i < npcs.size(); i++) {
			((Npc) npcs.elementAt(i)).render(g);
		}
		for (int i = 0; i < monsters.size(); i++) {
			Object o = monsters.elementAt(i);
			if (o instanceof Minion) {
				((Minion) o).render(g);
				((Minion) o).renderProjectiles(g);
			} else {
				((Monster) o).paint(g);
				((Monster) o).paintEffects(g);
			}
		}
		for (int i = 0; i < items.size(); i++) {
			Building drop = (Building) items.elementAt(i);
			// The icon sheet is chosen by id / 100 and the cell by drop.sprite.
			Draw.drawCell(g, Icons.iconSheet(drop.id / 100), drop.x - cx, drop.y - cy, 16, 16, drop.sprite);
		}
		player.draw(g);
		SpriteEffect.drawEffects(g);
		player.drawFlash(g);
		drawHud(g);
		FadeEffect.render(g);
	}

	// 状态栏：等级、生命、法力、经验，金钱、武器；下面是短提示、物品提示和升级提示
	private void drawHud(Graphics g) {
		PlayerHero p = player;
		int lh = Display.lineHeight;
		Draw.drawText(g, "Lv" + p.level, 2, 2, 0xFFFFFF, 0x000000, 0);
		drawBar(g, 40, 3, 80, 6, p.hp, p.maxHp, 0xE02020);
		drawBar(g, 40, 11, 80, 6, p.mp, p.maxMp, 0x2060E0);
		drawBar(g, 40, 19, 80, 3, p.exp, p.nextExp, 0xE0C020);
		Draw.drawText(g, "\u91d1 " + p.gold, Display.width - 2, 2, 0xFFE000, 0x000000, Graphics.TOP | Graphics.RIGHT);
		Draw.drawText(g, ((Weapon) p.weapons.elementAt(p.weaponIndex)).getItemName(), Display.width - 2, 2 + lh,
				0xFFFFFF, 0x000000, Graphics.TOP | Graphics.RIGHT);
		if (titleTimer > 0 && title != null) {
			Draw.drawText(g, title, Display.width >> 1, 4 + 2 * lh, 0xFFFFFF, 0x000000, Graphics.TOP | Graphics.HCENTER);
		}
		// Starts the next notice's timer whenever the queue is not empty.
		if (itemNoticeTimer <= 0 && itemNotices.size() > 0) {
			itemNoticeTimer = 20;
		}
		if (itemNoticeTimer > 0) {
			int[] shown = (int[]) itemNotices.elementAt(0);
			Item def = ItemTable.get(shown[0]);
			int y = 6 + 3 * lh;
			Draw.drawCell(g, Icons.iconSheet(shown[0] / 100), Display.width - 20, y, 16, 16, def == null ? 0 : def.icon);
			Draw.drawText(g, def == null ? "" : def.name, Display.width - 24, y, 0xFFFFFF, 0x000000,
					Graphics.TOP | Graphics.RIGHT);
			if (--itemNoticeTimer <= 0) {
				itemNotices.removeElementAt(0);
			}
		}
		if (popupTimer > 0 && popupValues != null) {
			String[] lines = {"\u5347\u7ea7\uff01 \u7b49\u7ea7 " + popupValues[0],
					"\u751f\u547d " + popupValues[1] + " -> " + popupValues[2],
					"\u653b\u51fb " + popupValues[3] + " -> " + popupValues[4],
					"\u9632\u5fa1 " + popupValues[5] + " -> " + popupValues[6],
					"\u9b54\u6cd5 " + popupValues[7] + " -> " + popupValues[8]};
			int w = 150;
			int h = lines.length * lh + 16;
			int x = (Display.width - w) >> 1;
			int y = Display.height / 4;
			drawFrame(g, x, y, w, h, true, true);
			g.setColor(TEXT_COLOR);
			for (int i = 0; i < lines.length; i++) {
				g.drawString(lines[i], Display.width >> 1, y + 8 + i * lh, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	private static void drawBar(Graphics g, int x, int y, int w, int h, int value, int max, int rgb) {
		g.setColor(0x202020);
		g.fillRect(x, y, w, h);
		g.setColor(rgb);
		// Example: HP 30 of 120 on an 80-px bar fills 20 px; the value is clamped to 0..max, and
		// max 0 draws nothing.
		g.fillRect(x, y, max <= 0 ? 0 : w * (value < 0 ? 0 : value > max ? max : value) / max, h);
		g.setColor(0xFFFFFF);
		g.drawRect(x - 1, y - 1, w + 1, h + 1);
	}

	// 压暗画面，中间一个面板写出问题
	private static void drawQuestion(Graphics g, String text) {
		String[] lines = Draw.wrapText(text, Display.font, Display.width - 60);
		int w = Display.width - 40;
		int h = lines.length * Display.lineHeight + 20;
		int y = (Display.height - h) >> 1;
		g.setColor(0x000000);
		// Black lines on every other row dim the scene behind the panel.
		for (int i = 0; i < Display.height; i += 2) {
			g.drawLine(0, i, Display.width, i);
		}
		drawFrame(g, 20, y, w, h, true, true);
		g.setColor(0x000000);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], Display.width >> 1, y + 10 + i * Display.lineHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}

	// 左右软键的文字
	private static void drawSoftKeys(Graphics g, String left, String right) {
		Draw.drawText(g, left, 3, Display.height - 3, 0xFFFFFF, 0x000000, Graphics.BOTTOM | Graphics.LEFT);
		Draw.drawText(g, right, Display.width - 3, Display.height - 3, 0xFFFFFF, 0x000000, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public void onPause() {
	}

	public void release() {
		movie(false);
		// The map is left only if one was entered.
		if (worldReady) {
			leaveMap();
			worldReady = false;
		}
		if (player != null) {
			player.destroy();
			player = null;
		}
		camera = null;
		ImageAssets.releaseBattleImages();
		// The next getInstance creates a new GameMenu with fresh instance fields.
		instance = null;
		waitingCommand = null;
		itemNotices.removeAllElements();
		System.gc();
	}
}
