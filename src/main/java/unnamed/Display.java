/*
 * Runs the game on its own thread. Each frame copies the keys gathered by the key callbacks into
 * the pressed set, switches scene when nextScene differs from the loaded one, updates the current
 * Screen unless paused, repaints synchronously, then sleeps out the rest of frameMillis. Key codes
 * become bit masks: pressedBits holds this frame's new presses and heldBits the keys still down.
 * Static fields give every other class the screen size, font metrics and frame counter. Setting
 * exiting ends the loop, which then calls GameMidlet.quit.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ahu.fm.midlet.GameMidlet;

// 全屏画布：游戏主循环、按键状态、场景切换，以及各处共用的屏幕参数
public class Display extends Canvas implements Runnable {
	public static Display canvas;
	public static int width;
	public static int height;
	public static Font font;
	public static int lineHeight;
	public static int charWidth;
	public static int frameCount;
	public static boolean debug;
	public static boolean moreGamesVisible;
	public static String appId = "anyingshenjian";
	// 0 闪屏，1 主菜单，2 游戏
	public static int nextScene;
	// 每帧的毫秒数：normalFrameMillis 为正常值，frameMillis 为当前值（人物死亡时放慢）
	public static int normalFrameMillis = 80;
	public static int frameMillis = normalFrameMillis;
	/**
	 * Total milliseconds spent hidden: showNotify adds each span measured from pauseStart.
	 */
	public static long pausedMillis;
	public static boolean exiting;

	// 按键位：0~9 为数字键，1024 上，2048 下，4096 左，8192 右，16384 确定，32768 左软键，65536 右软键，131072 *，262144 #
	private static int pressedBits;
	/**
	 * Set on press and repeat, cleared on release; unlike pressedBits it is never reset once per
	 * frame.
	 */
	private static int heldBits;
	/**
	 * Filled by keyPressed between frames; run moves it into pressedBits and clears it, so each
	 * press shows up in exactly one frame.
	 */
	private static int incomingBits;

	public boolean paused;
	private long pauseStart;
	private Screen current;
	/**
	 * -1 differs from the initial nextScene of 0, so the first frame always loads a scene.
	 */
	private int sceneId = -1;
	private Thread loop;

	public Display() {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		lineHeight = font.getHeight();
		// Width of a full-width CJK character, used where text is laid out by character count.
		charWidth = font.charWidth('\u4e2d');
	}

	public final void start() {
		// Sets the pending payment flag and schedules AdLoadTask every second before the frame
		// thread starts.
		PaymentService.pending = true;
		new Timer().schedule(new AdLoadTask(), 0, 1000);
		loop = new Thread(this);
		loop.start();
	}

	public final void run() {
		while (!exiting) {
			long begin = System.currentTimeMillis();
			// Same lock as the synchronized keyPressed, so a press arriving between the copy and
			// the clear cannot be lost.
			synchronized (this) {
				pressedBits = incomingBits;
				incomingBits = 0;
			}
			if (nextScene != sceneId)
				switchScene();
			if (!paused && current != null) {
				current.update();
				frameCount++;
			}
			repaint();
			serviceRepaints();
			// Example: frameMillis 80 and a frame that took 75 ms leaves rest 5, so the thread
			// sleeps the 10 ms minimum and still yields to other threads.
			long rest = frameMillis - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(rest > 10 ? rest : 10);
			} catch (InterruptedException e) {
			}
		}
		// Runs only after exiting is set, on the game thread.
		GameMidlet.quit();
	}

	// 旧场景先画出加载画面并释放，新场景再加载；第一个场景加载完才开始绘制
	private void switchScene() {
		// current is null only before the first scene has loaded.
		boolean first = current == null;
		if (!first) {
			// State 9 is the loading state; the outgoing scene repaints once in it before release
			// frees its resources.
			GameMenu.state = 9;
			repaint();
			serviceRepaints();
			current.release();
		}
		sceneId = nextScene;
		Screen scene;
		if (sceneId == 0)
			scene = SplashScene.getInstance();
		else if (sceneId == 1)
			scene = MainMenuScene.getInstance();
		else
			scene = GameMenu.getInstance();
		// For later scenes the new scene becomes current before load, so the repaints inside
		// showLoading draw it. The first scene stays undrawn (current null) until its load
		// returns.
		if (!first)
			current = scene;
		scene.load();
		current = scene;
	}

	protected final void paint(Graphics g) {
		if (current != null)
			current.render(g);
	}

	protected final void hideNotify() {
		// Guard makes repeated hide calls harmless: pauseStart and onHide run once per pause.
		if (paused)
			return;
		paused = true;
		pauseStart = System.currentTimeMillis();
		if (current != null)
			current.onHide();
	}

	protected final void showNotify() {
		if (!paused)
			return;
		paused = false;
		// Adds the hidden time so code reading pausedMillis can leave it out of its timing.
		pausedMillis += System.currentTimeMillis() - pauseStart;
		if (current != null)
			current.onShow();
	}

	/**
	 * onHide runs only if the canvas was not already paused; onPause runs on every call.
	 */
	public final void pause() {
		hideNotify();
		if (current != null)
			current.onPause();
	}

	public final void exitGame() {
		exiting = true;
		BgmPlayer.getInstance().stop();
	}

	// 退出确认框出现之前调用，可以取消，所以只清除按键
	public static void clearPressedKeys() {
		// heldBits is left alone, so keys physically held stay held.
		pressedBits = 0;
		incomingBits = 0;
	}

	// 弹出付费提示前：清除按键，立即重画
	public static void reset() {
		// Also clears heldBits, so nothing counts as held while the prompt is up.
		pressedBits = 0;
		incomingBits = 0;
		heldBits = 0;
		if (canvas != null) {
			canvas.repaint();
			canvas.serviceRepaints();
		}
	}

	public static boolean isPressed(int mask, boolean consume) {
		// Example: isPressed(1024 | 4096, true) is true if up or left was pressed, and with
		// consume it clears both bits, so later checks in the same frame see neither.
		boolean hit = (pressedBits & mask) != 0;
		if (hit && consume)
			pressedBits &= ~mask;
		return hit;
	}

	public static boolean keyHeld(int mask, boolean consume) {
		return (heldBits & mask) != 0;
	}

	// 输入锁：为 true 时人物不接受操作（剧情进行中与剧情中的镜头移动）
	public static boolean inputLocked(boolean consume) {
		return GameMenu.state == GameMenu.STATE_SCRIPT || GameMenu.state == 15 || GameMenu.state == 16;
	}

	/**
	 * Digit keys keep their own bit 1 << (code - 48) and 2, 4, 5, 6, 8 also add a direction or
	 * confirm; e.g. '5' (53) gives 32 | 16384. Star, pound and the soft keys (-6, -7) map
	 * directly; anything else goes through the game action, and unknown keys give 0.
	 */
	private int keyBits(int keyCode) {
		if (keyCode >= 48 && keyCode <= 57) {
			int bit = 1 << (keyCode - 48);
			switch (keyCode) {
			case 50:
				return bit | 1024;
			case 52:
				return bit | 4096;
			case 53:
				return bit | 16384;
			case 54:
				return bit | 8192;
			case 56:
				return bit | 2048;
			}
			return bit;
		}
		switch (keyCode) {
		case 42:
			return 131072;
		case 35:
			return 262144;
		case -6:
			return 32768;
		case -7:
			return 65536;
		}
		int action = 0;
		// getGameAction throws IllegalArgumentException for invalid codes; action then stays 0 and
		// the method returns 0.
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
		}
		switch (action) {
		case UP:
			return 1024;
		case DOWN:
			return 2048;
		case LEFT:
			return 4096;
		case RIGHT:
			return 8192;
		case FIRE:
			return 16384;
		}
		return 0;
	}

	/**
	 * Synchronized with the copy in run so incomingBits is updated atomically.
	 */
	protected final synchronized void keyPressed(int keyCode) {
		int bits = keyBits(keyCode);
		incomingBits |= bits;
		heldBits |= bits;
	}

	/**
	 * A repeat only keeps the key held; it never counts as a new press.
	 */
	protected final void keyRepeated(int keyCode) {
		heldBits |= keyBits(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		// Clears just this key's bits; other held keys stay set.
		heldBits &= ~keyBits(keyCode);
	}
}
