/*
 * A static screen fade built from one translucent black 50x50 tile. start sets the direction and
 * the starting darkness. render both steps the darkness by 2 and draws the tile that many times
 * across the screen. update only watches for the end value, then pops the GameMenu state and, when
 * chaining, enters GameMenu.instance.waitingCommand. update and render must both run each frame:
 * without render the level never moves, and update never finishes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FadeEffect {
    private static Image fadeImage;
    private static Graphics fadeGraphics;
    /**
     * Upper bound of fadeLevel; at fadeMax - 1 or above, render covers the screen with solid
     * black.
     */
    private static int fadeMax = 15;
    /**
     * Number of tile layers stacked per frame: 0 is fully clear, fadeMax is darkest.
     */
    private static int fadeLevel = 0;
    private static boolean active;
    private static boolean fadeIn;
    /**
     * When set, finishing the fade also enters the waiting stage and advances GameMenu.
     */
    private static boolean chainNext;

    /**
     * A fade-in starts dark at fadeMax and counts down; a fade-out starts clear at 0 and counts
     * up.
     */
    public static void start(boolean in, boolean chain) {
        active = true;
        fadeIn = in;
        chainNext = chain;
        if (fadeIn) {
            fadeLevel = fadeMax;
        } else {
            fadeLevel = 0;
        }
    }

    /**
     * Finishes a fade-in at level 0 and a fade-out at level fadeMax; with fadeMax 15 either
     * direction takes 8 render calls to get there.
     */
    public static void update() {
        if (!active) return;
        if (fadeIn) {
            if (fadeLevel > 0) return;
            // Only the fade-in path clears active, so after a fade-out render keeps covering the
            // screen until start is called again.
            active = false;
            GameMenu.popState();
            if (!chainNext) return;
            // The waiting stage is entered before advance is called, so advance acts on the newly
            // entered stage.
            GameMenu.instance.enterStage(GameMenu.instance.waitingCommand);
            GameMenu.instance.advance();
            return;
        }
        // A fade-out that has not reached fadeMax keeps waiting; a fade-out from 0 passes 2, 4, …
        // 14, then clamps to 15.
        if (fadeLevel < fadeMax) return;
        GameMenu.popState();
        if (!chainNext) return;
        GameMenu.instance.enterStage(GameMenu.instance.waitingCommand);
        GameMenu.instance.advance();
    }

    /**
     * Draws nothing while inactive; otherwise it also moves the fade one step, so the fade runs at
     * the render rate.
     */
    public static void render(Graphics graphics) {
        if (!active) return;
        Draw.resetClip(graphics);
        if (fadeIn) {
            // A fade-in goes 15, 13, … 1, then is clamped to 0 instead of going negative.
            fadeLevel -= 2;
            if (fadeLevel < 0) {
                fadeLevel = 0;
            }
        } else {
            fadeLevel += 2;
            if (fadeLevel > fadeMax) {
                fadeLevel = fadeMax;
            }
        }
        int width = fadeImage.getWidth();
        int height = fadeImage.getHeight();
        // One extra column and row cover the remainder; a 240-pixel width gives 240 / 50 + 1 = 5
        // columns, spanning 250 pixels.
        int columns = Display.width / width;
        int rows = Display.height / height;
        columns++;
        rows++;
        // each layer of the translucent tile darkens the screen a little more
        for (int layer = 0; layer < fadeLevel; layer++) {
            for (int column = 0; column < columns; column++) {
                for (int row = 0; row < rows; row++) {
                    graphics.drawImage(fadeImage, column * width, row * height, 20);
                }
            }
        }
        // With fadeMax 15 this triggers at 14 or 15, so the end of a fade-out is fully black and
        // no longer depends on how alpha stacks up.
        if (fadeLevel >= fadeMax - 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Display.width, Display.height);
        }
        Draw.resetClip(graphics);
    }

    static {
        // A mutable image is needed so it can be filled and then read back as ARGB pixels.
        fadeImage = Image.createImage(50, 50);
        fadeGraphics = fadeImage.getGraphics();
        fadeGraphics.setColor(0);
        fadeGraphics.fillRect(0, 0, fadeImage.getWidth(), fadeImage.getHeight());
        int width = fadeImage.getWidth();
        int height = fadeImage.getHeight();
        int[] pixels = new int[height * width];
        fadeImage.getRGB(pixels, 0, width, 0, 0, width, height);
        // black with only a faint alpha left
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= 0x30000000;
        }
        // The pixels are rebuilt into an image with alpha processing on, because only such an
        // image keeps the masked translucency when drawn.
        fadeImage = Image.createRGBImage(pixels, width, height, true);
    }
}
