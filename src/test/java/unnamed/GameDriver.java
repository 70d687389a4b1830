package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the real GameMidlet in MicroEmulator with no window and drives it like a player:
 * keys go through the host, state is read by reflection on the running MIDlet's own classes.
 */
final class GameDriver {
	/**
	 * Negative codes for the arrow, fire and soft keys, as the host passes them to the game.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private static ClassLoader loader;

	static void start() throws Exception {
		// Set before the host starts, so no window opens.
		System.setProperty("java.awt.headless", "true");
		Thread host = new Thread(() -> org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320",
				"ahu.fm.midlet.GameMidlet" }), "microemulator");
		// Daemon, so a host thread that never returns does not keep the JVM alive.
		host.setDaemon(true);
		host.start();
		waitFor("the MIDlet to start", 20000, () -> {
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			return m != null && m.getClass().getName().equals("ahu.fm.midlet.GameMidlet");
		});
		// The game's classes live in the MIDlet's own loader; type() must use it, not this
		// class's.
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
	}

	/** Starts the game and answers the music prompt with 否, waiting for the main menu. */
	static void startToMainMenu() throws Exception {
		start();
		waitFor("the music prompt", 20000, () -> sceneIs("SplashScene") && splashAsking());
		press(RIGHT_SOFT);
		waitFor("the main menu", 20000, () -> sceneIs("MainMenuScene") && num("GameMenu", "state") == 0
				&& num("MainMenuScene", "instance.progress") >= 10);
	}

	/**
	 * The prompt is up once every splash image has shown, the frame timer is 0 and no next scene
	 * is queued.
	 */
	static boolean splashAsking() {
		Object splash = get("SplashScene", "instance");
		if (splash == null)
			return false;
		java.util.Vector images = (java.util.Vector) field(splash, "images");
		return sceneIs("SplashScene") && ((Number) field(splash, "frameTimer")).intValue() == 0
				&& ((Number) field(splash, "imageIndex")).intValue() >= images.size() && num("Display", "nextScene") == 0;
	}

	/**
	 * False while there is no canvas or scene yet, so waitFor keeps polling.
	 */
	static boolean sceneIs(String simpleName) {
		Object canvas = get("Display", "canvas");
		Object current = canvas == null ? null : field(canvas, "current");
		return current != null && current.getClass().getSimpleName().equals(simpleName);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases a key; the game sees it on its next frame. */
	static void press(int keyCode) throws InterruptedException {
		DisplayAccess display = display(); // the key may end the MIDlet: release it where it was pressed
		display.keyPressed(keyCode);
		// Held for 120 ms so a game frame sees it down, then 200 ms for the game to act on it.
		Thread.sleep(120);
		display.keyReleased(keyCode);
		Thread.sleep(200);
	}

	static void hold(int keyCode, long millis) throws InterruptedException {
		display().keyPressed(keyCode);
		Thread.sleep(millis);
		display().keyReleased(keyCode);
		Thread.sleep(100);
	}

	/** Paints one frame of the game into an image. */
	static Image frame() {
		// 240 by 320, the size the host device is started with.
		Image image = Image.createImage(240, 320);
		display().paint(image.getGraphics());
		return image;
	}

	/** The colour (0xRRGGBB) of one pixel of a painted frame. */
	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so results compare with 0xRRGGBB constants.
		return rgb[0] & 0xFFFFFF;
	}

	/** At the music prompt: answers with the key (LEFT_SOFT 是, RIGHT_SOFT 否) and waits for the main menu. */
	static void answerMusicPrompt(int key) throws Exception {
		waitFor("the music prompt", 20000, () -> sceneIs("SplashScene") && splashAsking());
		press(key);
		waitFor("the main menu", 20000, () -> sceneIs("MainMenuScene") && num("GameMenu", "state") == 0
				&& num("MainMenuScene", "instance.progress") >= 10);
	}

	/** In the main menu: moves DOWN to the entry with this name and chooses it with FIRE. */
	static void chooseMenuEntry(String entry) throws Exception {
		String[] entries = (String[]) get("MainMenuScene", "instance.menuItems");
		// At most entries.length + 1 steps; the check below catches an entry DOWN never reaches.
		for (int i = 0; i <= entries.length && !entries[num("MainMenuScene", "instance.selectedIndex")].equals(entry); i++)
			press(DOWN);
		if (!entries[num("MainMenuScene", "instance.selectedIndex")].equals(entry))
			throw new AssertionError("the menu does not reach " + entry);
		press(FIRE);
	}

	static Class<?> type(String simpleName) {
		try {
			// Simple names are looked up in package unnamed; true runs static initializers, such
			// as SpawnType's loading.
			return Class.forName(simpleName.contains(".") ? simpleName : "unnamed." + simpleName, true, loader);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads a static member path such as "MainMenuScene", "instance.progress". */
	static Object get(String className, String path) {
		String[] parts = path.split("\\.");
		Object value = staticField(type(className), parts[0]);
		// A null link stops the walk and null is returned instead of throwing.
		for (int i = 1; i < parts.length && value != null; i++)
			value = field(value, parts[i]);
		return value;
	}

	static int num(String className, String path) {
		Object value = get(className, path);
		// Booleans count as 1 or 0, so checks like done == 1 work on both; a null value throws
		// NullPointerException.
		return value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : ((Number) value).intValue();
	}

	static void set(String className, String name, Object value) {
		try {
			// Static fields only: null is passed as the target.
			findField(type(className), name).set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object call(String className, String method, Object... args) {
		try {
			for (Method m : type(className).getDeclaredMethods()) {
				// The first method with this name and argument count wins; overloads with equal
				// counts are not told apart.
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(null, args);
				}
			}
			throw new NoSuchMethodException(method);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object staticField(Class<?> c, String name) {
		try {
			return findField(c, name).get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object field(Object o, String name) {
		try {
			return findField(o.getClass(), name).get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field findField(Class<?> c, String name) throws NoSuchFieldException {
		// Walks up the superclasses so inherited fields are found too.
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(String what, long millis, Check check) throws Exception {
		long end = System.currentTimeMillis() + millis;
		Exception last = null;
		while (System.currentTimeMillis() < end) {
			try {
				if (check.ok())
					return;
			} catch (Exception | LinkageError e) {
				// Keeps the last failure, linkage errors included, and attaches it to the timeout.
				last = e instanceof Exception ? (Exception) e : new Exception(e);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what, last);
	}

	/**
	 * Starts the game (music on with 是, off with 否), chooses 开始游戏 in the main menu (confirming the
	 * overwrite of an old save), skips the story with the right soft key and waits for play on the first map.
	 */
	static void startNewGame(boolean music) throws Exception {
		start();
		waitFor("the music prompt", 20000, () -> sceneIs("SplashScene") && splashAsking());
		press(music ? LEFT_SOFT : RIGHT_SOFT);
		waitFor("the main menu", 20000, () -> sceneIs("MainMenuScene") && num("GameMenu", "state") == 0
				&& num("MainMenuScene", "instance.progress") >= 10);
		// Climbs to the first entry, 开始游戏, from whatever entry is selected.
		while (num("MainMenuScene", "instance.selectedIndex") != 0)
			press(UP);
		press(FIRE);
		// State 5 asks whether to overwrite an old save; LEFT_SOFT confirms.
		if (num("GameMenu", "state") == 5)
			press(LEFT_SOFT);
		waitFor("the story", 5000, () -> num("GameMenu", "state") == 6);
		press(RIGHT_SOFT);
		waitFor("play on the first map", 30000, () -> sceneIs("GameMenu") && num("GameMenu", "state") == 7);
	}

	/** Calls a method of a running object (or a static one when target is a class name). */
	static Object invoke(Object target, String method, Object... args) {
		try {
			// A String target is read as a class name, so a String's own methods cannot be invoked
			// this way.
			Class<?> c = target instanceof String ? type((String) target) : target.getClass();
			for (Class<?> k = c; k != null; k = k.getSuperclass()) {
				for (Method m : k.getDeclaredMethods()) {
					if (m.getName().equals(method) && m.getParameterCount() == args.length) {
						m.setAccessible(true);
						return m.invoke(target instanceof String ? null : target, args);
					}
				}
			}
			throw new NoSuchMethodException(method);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A new start of the MIDlet in this JVM, as when the phone closes the game and starts it again: the running
	 * MIDlet is destroyed, a second host loads its own fresh copy of the game's classes; its RMS starts empty, so
	 * the record stores the game wrote (the phone's storage) are copied over before the new start reads them.
	 * Returns at the music prompt.
	 */
	static void restart() throws Exception {
		// The records are read while the first MIDlet still runs, before destroyApp.
		java.util.Map<String, java.util.List<byte[]>> stores = new java.util.HashMap<>();
		for (String name : javax.microedition.rms.RecordStore.listRecordStores()) {
			javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, false);
			java.util.List<byte[]> records = new java.util.ArrayList<>();
			// Ids run from 1 to getNextRecordID() - 1; a deleted id makes getRecord throw
			// InvalidRecordIDException.
			for (int id = 1; id < store.getNextRecordID(); id++)
				records.add(store.getRecord(id));
			store.closeRecordStore();
			stores.put(name, records);
		}
		// the phone closes the game first
		MIDlet first = MIDletBridge.getCurrentMIDlet();
		MIDletBridge.getMIDletAccess().destroyApp(true);
		waitFor("the MIDlet to end", 5000, () -> MIDletBridge.getCurrentMIDlet() != first
				&& get("ahu.fm.midlet.GameMidlet", "instance") == null);
		Thread.sleep(500);
		Thread host = new Thread(() -> org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320",
				"ahu.fm.midlet.GameMidlet" }), "microemulator-restart");
		host.setDaemon(true);
		host.start();
		waitFor("the MIDlet to start again", 20000, () -> MIDletBridge.getCurrentMIDlet() != first
				&& MIDletBridge.getCurrentMIDlet().getClass().getName().equals("ahu.fm.midlet.GameMidlet"));
		// The fresh loader, so later reads see the new game, not the destroyed one.
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		waitFor("the music prompt", 20000, () -> sceneIs("SplashScene") && splashAsking());
		// Copied back only after the prompt shows and before any menu choice reads the save;
		// adding in order gives ids 1, 2, … again.
		for (java.util.Map.Entry<String, java.util.List<byte[]>> e : stores.entrySet()) {
			javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(e.getKey(), true);
			for (byte[] record : e.getValue())
				store.addRecord(record, 0, record.length);
			store.closeRecordStore();
		}
	}

	/** Sets a field of a running object. */
	static void setField(Object o, String name, Object value) {
		try {
			findField(o.getClass(), name).set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * While a map script shows a dialogue (state 11) or its black poetry (13) presses FIRE, and waits while the script
	 * runs by itself (10, camera moves 15/16, fades 20); returns the state it stops in (7 play, 12 a choice, …).
	 */
	static int talkThrough() throws Exception {
		// Gives up after 30 s so a script stuck in a waiting state fails the test.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			int s = num("GameMenu", "state");
			if (s == 11 || s == 13)
				press(FIRE);
			else if (s == 10 || s == 15 || s == 16 || s == 20)
				Thread.sleep(50);
			else
				return s;
		}
		throw new AssertionError("the script did not stop");
	}

	static int state() {
		return num("GameMenu", "state");
	}

	/** The dialogue lines on screen, joined; null when none. */
	static String talk() {
		String[] lines = (String[]) get("GameMenu", "instance.talkLines");
		return lines == null ? null : String.join("", lines);
	}

	/** The first line of the message box; null when none. */
	static String message() {
		String[] lines = (String[]) get("GameMenu", "messageLines");
		return lines == null ? null : lines[0];
	}

	/** Talks to the NPC at x up to its choice and picks option 0 or 1. */
	static void choose(int x, int option) throws Exception {
		// Puts the hero straight at x; the sleep lets a frame pass before FIRE.
		setField(get("GameMenu", "player"), "posX", (short) x);
		Thread.sleep(200);
		press(FIRE);
		// 12 is the choice state; stopping in any other state fails here.
		org.junit.Assert.assertEquals(12, talkThrough());
		if (option == 1)
			press(DOWN);
		press(FIRE);
	}
}
