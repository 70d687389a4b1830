/*
 * First screen: load reads /tt for the save base name and the logo list, then /provide/init.txt
 * for debug and speed, then the tips. update shows each logo for a timed span, then waits for the
 * music prompt. Answering the prompt sets BgmPlayer and moves on with Display.nextScene = 1. If
 * /tt is missing or empty, load stops early and skips the store setup, the logos, the settings and
 * the tips.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScene
        implements Screen {
    private static SplashScene instance;
    private Vector images = new Vector();
    private byte imageIndex;
    /**
     * Countdown in updates before the next logo; it starts at 20, so each logo stays on screen for
     * 21 updates.
     */
    private byte frameTimer;
    private String[] labels;

    public static SplashScene getInstance() {
        if (instance == null) {
            instance = new SplashScene();
        }
        return instance;
    }

    public final void onHide() {
    }

    public final void onShow() {
    }

    public final void load() {
        PurchaseOffers.loadConfig();
        this.labels = new String[]{"\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", "\u662f", "\u9ed8\u8ba4\u5426", "\u5426"};
        this.frameTimer = 20;
        String config = Draw.readText("/tt");
        if (config == null || config.equals("")) return;
        // Each value runs from the '=' after its key up to "\r\n". Without a CRLF after it,
        // indexOf returns -1 and substring throws.
        int valueStart = config.indexOf("=", config.indexOf("@gamename=", 0));
        String gameName = config.substring(valueStart + 1, config.indexOf("\r\n", valueStart));
        SaveManager.setBaseName(gameName);
        SaveManager.ensureStores();
        Draw.clearCache();
        valueStart = config.indexOf("=", config.indexOf("@logo=", 0));
        String logoList = config.substring(valueStart + 1, config.indexOf("\r\n", valueStart));
        int pngIndex;
        // logo names are ".png"-terminated entries separated by one character
        for (int from = 0; (pngIndex = logoList.indexOf(".png", from)) != -1; from = pngIndex + 5) {
            String logoName = logoList.substring(from, pngIndex);
            Image image = Draw.loadImage(new StringBuffer("/").append(logoName).append(".png").toString());
            this.images.addElement(image);
        }
        String debugValue = Draw.findValue("/provide/init.txt", "@isDebug");
        if (debugValue != null && !debugValue.equals("")) {
            // Only the exact strings "true" and "false" change Display.debug; any other value
            // leaves it as it was.
            if (debugValue.equals("true")) {
                Display.debug = true;
            } else if (debugValue.equals("false")) {
                Display.debug = false;
            }
        }
        String speedValue = Draw.findValue("/provide/init.txt", "@moveSpeed");
        if (speedValue != null && !speedValue.equals("")) {
            // Byte.parseByte accepts only -128 to 127 and throws on anything else.
            Role.moveSpeed = Byte.parseByte(speedValue);
        }
        String tips = Draw.readText("/provide/tips.txt");
        // The search restarts from the previous tipPos each time, so tips are read in file order,
        // up to the @count value.
        int tipPos = tips.indexOf("=", tips.indexOf("@count=", 0));
        int count = Integer.parseInt(tips.substring(tipPos + 1, tips.indexOf("\r\n", tipPos)));
        GameMenu.tips = new String[count];
        for (int i = 0; i < count; i++) {
            tipPos = tips.indexOf("=", tips.indexOf("@tips=", tipPos));
            GameMenu.tips[i] = tips.substring(tipPos + 1, tips.indexOf("\r\n", tipPos));
        }
    }

    /**
     * A logo advances when the countdown hits 0; reaching the last index returns without rearming
     * the timer, so the next update goes straight to the prompt.
     */
    public final void update() {
        if (this.frameTimer > 0) {
            this.frameTimer = (byte) (this.frameTimer - 1);
            return;
        }
        // With no logos, imageIndex 0 already equals size 0, so the prompt appears once the first
        // countdown ends.
        if (this.imageIndex < this.images.size()) {
            this.imageIndex = (byte) (this.imageIndex + 1);
            if (this.imageIndex == this.images.size()) return;
            this.frameTimer = (byte) (this.frameTimer + 20);
            return;
        } else {
            // 32768 turns music on at volume 3; 81920 turns it off at volume 0. Both lead to scene
            // 1.
            if (Display.isPressed(32768, true)) {
                BgmPlayer.enabled = true;
                BgmPlayer.volume = 3;
                Display.nextScene = 1;
                return;
            }
            if (Display.isPressed(81920, true)) {
                BgmPlayer.enabled = false;
                BgmPlayer.volume = 0;
                Display.nextScene = 1;
            }
        }
    }

    public final void render(Graphics graphics) {
        Draw.fillScreen(graphics, 0xFFFFFF);
        // Anchor 3 centres the logo; in prompt mode the labels use 36, 33 and 40 for the bottom
        // left, centre and right.
        if (this.imageIndex < this.images.size()) {
            graphics.drawImage((Image) this.images.elementAt(this.imageIndex), Display.width >> 1, Display.height >> 1, 3);
        } else {
            Draw.fillScreen(graphics, 0);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(this.labels[0], Display.width >> 1, Display.height >> 1, 17);
            graphics.drawString(this.labels[1], 2, Display.height - 1, 36);
            graphics.drawString(this.labels[2], Display.width >> 1, Display.height - 1, 33);
            graphics.drawString(this.labels[3], Display.width - 2, Display.height - 1, 40);
        }
        switch (GameMenu.state) {
            case 9: {
                GameMenu.drawLoading(graphics);
                break;
            }
        }
    }

    public final void onPause() {
    }

    /**
     * Drops the logos and the singleton, so a later getInstance creates a fresh screen.
     */
    public final void release() {
        this.labels = null;
        this.images.removeAllElements();
        instance = null;
        System.gc();
    }
}
