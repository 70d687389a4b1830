/*
 * MIDlet lifecycle glue. The first startApp creates the one Display canvas, shows it and starts
 * its loop; later calls only show it again. pauseApp and destroyApp pass on to the canvas when it
 * exists. quit destroys the MIDlet, tells the platform, then clears instance, so a second call
 * does nothing.
 */
package ahu.fm.midlet;

import javax.microedition.midlet.MIDlet;

import unnamed.Display;

// 暗影神剑 的 MIDlet：创建画布，开始、暂停、继续和结束游戏
public class GameMidlet extends MIDlet {
	public static GameMidlet instance;

	public GameMidlet() {
		instance = this;
	}

	protected void startApp() {
		if (Display.canvas == null) {
			Display.canvas = new Display();
			javax.microedition.lcdui.Display.getDisplay(this).setCurrent(Display.canvas);
			Display.canvas.start();
		} else {
			javax.microedition.lcdui.Display.getDisplay(this).setCurrent(Display.canvas);
		}
	}

	protected void pauseApp() {
		if (Display.canvas != null)
			Display.canvas.pause();
	}

	protected void destroyApp(boolean unconditional) {
		if (Display.canvas != null)
			Display.canvas.exitGame();
	}

	public static void quit() {
		if (instance == null)
			return;
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}
