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
	private static byte[] stateStack = new byte[16];
	private static int stateDepth;

	public static GameMenu instance;

	// ---- 世界数据（MapScriptLoader 填写） ----
	public static PlayerHero player;
	// 镜头跟随的角色
	public static Actor2 camera;
	// 地图道具（Trap）
	public static Vector particles;
	// 地图陷阱（Actor）
	public static Vector menuItems2;
	// 触发区域（ItemEntity）
	public static Vector areas = new Vector();
	// 地图上的 NPC（Player2）
	public static Vector actionQueue = new Vector();
	// Boss 战后事件：[String 编号, Vector 一行事件, ...]
	public static Vector dialogs = new Vector();
	// 进入地图时必须执行的事件：[Vector 一行事件, ...]
	public static Vector backlog;
	// 已开启的剧情编号（String）
	public static Vector dramaIds = new Vector();
	// 地上的掉落物（Building）
	public static Vector items = new Vector();
	// 读取画面的提示语（SplashScene 从 /provide/tips.txt 读入）
	public static String[] names;
	// 本地图有 Boss
	public static boolean busy2;
	// 剧情模式：怪物不行动、不掉落
	public static boolean active2;
	// 有菜单或剧情覆盖在画面上
	public static boolean menuShown;

	// ---- 军师机关（Advisor）的状态，随存档保存 ----
	public static boolean guardFlag;
	public static boolean busy;
	public static boolean paused;
	public static short frameCount;
	public static short savedY;

	// ---- 镜头移动（状态 15/16，MapManager 读取） ----
	public static short panelX = -1;
	public static short menuX = -1;
	public static short gridX = 4;
	public static short gridY = 4;

	// 居中面板的尺寸（设置、帮助、关于）
	public static short panelWidth = 151;
	public static short panelHeight = 185;

	// ---- 存档数据（SaveManager 读写） ----
	// 已删除的事件编号（String）
	public static Vector savedNames = new Vector();
	public static String flagString = "";
	// 付费购买、尚未写入人物存档的物品编号与金钱
	public static Vector allEntries = new Vector();
	public static Vector autoSaveItems = new Vector();
	public static Vector allTasks = new Vector();
	public static Vector bulkIds = new Vector();
	public static int pendingCountA;
	public static int bulkCounter;
	public static boolean active;

	// ---- 读取进度 ----
	private static final int LOAD_MAX = 20;
	private static int loadProgress;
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
	public Command activeEffect;
	// 镜头或 Boss 动作结束后回到的状态
	public byte returnState = 7;
	// 教学：左右走动的距离
	public boolean keepPosition;
	public int[] levels = new int[2];
	// 教学：等待必杀
	public boolean dirty;
	// 人物站在可进入的传送门上（每帧重置）
	public boolean dirty3;
	// 顶部的短提示
	private String title;
	private short titleTimer;
	// 使用物品的提示（物品编号与种类）
	private Vector effectQueue = new Vector();

	public static GameMenu getInstance() {
		if (instance == null) {
			instance = new GameMenu();
		}
		return instance;
	}

	// ================= 状态栈 =================

	public static void pushState(byte s) {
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
		state = Display.nextScene == 2 ? (byte) 7 : (byte) 0;
	}

	// ================= 读取画面 =================

	// 在场景的 load() 中调用：进入状态 9，推进进度，并立即重画（由当前显示的场景画进度条）
	public static void showLoading(int step, boolean last) {
		if (loadDone) {
			loadDone = false;
			loadProgress = 0;
			pickTip();
		}
		state = 9;
		loadProgress += step;
		if (last || loadProgress > LOAD_MAX) {
			loadProgress = LOAD_MAX;
		}
		if (last) {
			loadDone = true;
		}
		if (Display.canvas != null) {
			Display.canvas.repaint();
			Display.canvas.serviceRepaints();
		}
	}

	private static void pickTip() {
		tipLines = null;
		if (names == null || names.length == 0 || Display.font == null) {
			return;
		}
		String tip = names[(random.nextInt() & 0x7FFFFFFF) % names.length];
		if (tip != null && !tip.equals("")) {
			tipLines = Draw.wrapText(tip, Display.font, Display.width - 40);
		}
	}

	public static void drawLoading(Graphics g) {
		Draw.fillScreen(g, 0);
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
		int maxWidth = Display.width - 40;
		messageLines = Draw.wrapText(text, Display.font, maxWidth);
		messageModal = modal;
		messageType = type;
		messageTimer = modal ? (short) 40 : (short) 25;
	}

	// 每帧画一次，同时计时；关闭时解除主菜单的“继续游戏”锁
	public static void drawMessage(Graphics g) {
		if (messageLines == null) {
			return;
		}
		if (messageModal && Display.isPressed(BACK_KEYS, true)) {
			messageTimer = 0;
		}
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
		if (ImageAssets.cornerImage != null && ImageAssets.cornerImage.getWidth() + 2 > pad) {
			pad = ImageAssets.cornerImage.getWidth() + 2;
		}
		int boxW = textW + 2 * pad;
		int boxH = messageLines.length * Display.lineHeight + 16;
		int boxX = (Display.width - boxW) >> 1;
		int boxY = messageType == 0 ? (Display.height - boxH) >> 1 : Display.height / 5;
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
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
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

	public static void loadSoundSettings() {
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
		volume = volume < 0 ? 0 : (volume > 5 ? 5 : volume);
		if (volume == BgmPlayer.volume) {
			return;
		}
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
		int px = panelLeft();
		int py = panelTop();
		int rowY = py + 20 + Display.lineHeight;
		g.setColor(TEXT_COLOR);
		g.drawString("\u97f3\u4e50\u97f3\u91cf", Display.width >> 1, rowY, Graphics.TOP | Graphics.HCENTER);
		// 五格音量，逐格加高
		int barW = 12;
		int gap = 6;
		int totalW = 5 * barW + 4 * gap;
		int baseX = (Display.width - totalW) >> 1;
		int baseY = rowY + Display.lineHeight + 50;
		for (int i = 0; i < 5; i++) {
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
		String text = Draw.extractValue(Draw.readText(path), key, "\r\n");
		if (text == null) {
			text = "";
		}
		textLines = Draw.wrapText(text, Display.font, panelWidth - 24);
		if (textLines == null) {
			textLines = new String[0];
		}
	}

	// 可见的行数
	private static int visibleLines() {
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
		Actor2.loadRoleInfos();
		Actor2.loadRoleAnis();
		Monster2.loadMonsters();
		Monster2.loadMonsterAnimations();
		TaskRegistry.loadTasks();
	}

	// ================= 存档辅助 =================

	// 人物存档写好后，清空付费购买的待领取记录
	public static void clearPurchases() {
		allEntries.removeAllElements();
		autoSaveItems.removeAllElements();
		allTasks.removeAllElements();
		bulkIds.removeAllElements();
		pendingCountA = 0;
		bulkCounter = 0;
	}

	// 事件已被删除（DELETE_EVENT_EVENT）
	public static boolean isMarked(String behaviourId) {
		return savedNames != null && savedNames.contains(behaviourId);
	}

	// ================= 世界数据查找 =================

	// 编号为 roleId 的 NPC；0 为主角
	public static Actor2 findGroup(int roleId) {
		for (int i = 0; i < actionQueue.size(); i++) {
			Actor2 actor = (Actor2) actionQueue.elementAt(i);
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
			if (area.index == id) {
				return area;
			}
		}
		return null;
	}

	// 事件类型 3 的对象（现有脚本不会用到）
	public static Actor2 findActor(int id) {
		return null;
	}

	// Boss 战后事件：编号为 n 的一组（0 首次击败，1 再次击败）
	public static Vector dialogLines(int n) {
		String id = String.valueOf(n);
		for (int i = 0; i < dialogs.size(); i++) {
			Vector list = (Vector) dialogs.elementAt(i);
			if (list.size() > 0 && id.equals(list.elementAt(0))) {
				return list;
			}
		}
		return null;
	}

	// 怪物掉落物（待游戏场景实现）
	public static void addItem(int visual, int id, short x, short y, short value) {
	}

	public static void addItem(int visual, int id, short x, short y, Vector layer) {
	}

	// 升级提示（待游戏场景实现）
	public static void openPopup() {
	}

	// ================= 脚本执行器（待游戏场景实现） =================

	// 开始执行一组事件（跳过非 Vector 的表头）
	public void startDialog(Vector events, byte source, boolean a, boolean b) {
	}

	// 继续执行脚本，直到遇到需要等待的事件
	public void advance() {
		activeEffect = null;
	}

	// 等待中的事件 c 完成
	public void enterStage(Command c) {
		if (c == activeEffect) {
			activeEffect = null;
		}
	}

	public void release(Command c) {
		if (c == activeEffect) {
			activeEffect = null;
		}
	}

	// 镜头移动到位：结束状态 15/16，继续脚本
	public void refresh() {
		state = returnState;
		enterStage(activeEffect);
		advance();
	}

	// 教学：左右走动完成
	public void unlock() {
		keepPosition = false;
		enterStage(activeEffect);
		advance();
	}

	// 教学：必杀完成
	public void flushSave() {
		dirty = false;
		enterStage(activeEffect);
		advance();
	}

	public void changeState(byte s) {
		state = s;
	}

	// Boss 动作结束，继续脚本
	public void resume() {
		enterStage(activeEffect);
		advance();
	}

	public void setTitle(String s) {
		title = s;
		titleTimer = 20;
	}

	// 使用物品的提示
	public void enqueueEffect(int itemId, byte kind) {
		effectQueue.addElement(new int[]{itemId, kind});
	}

	// ================= 场景 =================

	public void onEnter() {
		BgmPlayer.getInstance().stop();
	}

	public void onExit() {
		BgmPlayer.getInstance().play(BgmPlayer.currentTrack, true);
	}

	public void load() {
		instance = this;
		if (areas == null) {
			areas = new Vector();
		}
		if (actionQueue == null) {
			actionQueue = new Vector();
		}
		if (dialogs == null) {
			dialogs = new Vector();
		}
		if (items == null) {
			items = new Vector();
		}
		if (dramaIds == null) {
			dramaIds = new Vector();
		}
		stateDepth = 0;
		showLoading(LOAD_MAX, true);
		state = 7;
	}

	public void update() {
		if (titleTimer > 0) {
			titleTimer--;
		}
		switch (state) {
		case 4:
			GameScene.update();
			return;
		}
	}

	public void render(Graphics g) {
		Draw.fillScreen(g, 0);
		switch (state) {
		case 4:
			GameScene.paint(g);
			break;
		case 9:
			drawLoading(g);
			break;
		}
		if (titleTimer > 0 && title != null) {
			g.setColor(0xFFFFFF);
			g.drawString(title, Display.width >> 1, Display.lineHeight, Graphics.TOP | Graphics.HCENTER);
		}
		drawMessage(g);
	}

	public void onPause() {
	}

	public void release() {
		instance = null;
		activeEffect = null;
		effectQueue.removeAllElements();
		System.gc();
	}
}
