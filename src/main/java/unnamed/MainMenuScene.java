/*
 * Singleton main-menu screen. load fetches images, the menu labels and the word-wrapped story,
 * starts track 0 and sets GameMenu.state to 0. After that, update and render both branch on
 * GameMenu.state. In state 0 the title fades in, then the menu takes navigation and confirm keys.
 * State 5 confirms before SaveManager.resetStores, state 6 scrolls the story, and state 100 is the
 * exit confirmation. States 1 to 4 pass to GameMenu and GameScene. Before handing over with
 * Display.nextScene = 2, the code sets newGameChosen and continueStarted to tell the new game
 * apart from a continued one.
 */
package unnamed;

import ahu.fm.midlet.GameMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MainMenuScene
        implements Screen {
    public static boolean continueStarted = false;
    /**
     * Once set, it blocks every menu key in state 0, and nothing in this class clears it.
     */
    public static boolean continueBlocked = false;
    public static boolean newGameChosen;
    private static MainMenuScene instance;
    /**
     * Counts updates between fade-in steps; it rolls over after reaching 2, so each progress step
     * takes three updates.
     */
    private byte tickCounter = 0;
    /**
     * Title fade-in step from 0 to 10; menu input is ignored until it reaches 10, which takes 30
     * updates.
     */
    private byte progress = 0;
    /**
     * Y position of the first story line; render lowers it by 2 each frame in state 6.
     */
    private short scrollOffset;
    private boolean hasSave;
    private String[] storyLines;
    private byte dialogIndex;
    private String[] menuItems;
    private String[] dialogLines;
    /**
     * Index into menuItems; it also picks the cell of menuWordsImage that render shows.
     */
    private byte selectedIndex;

    public static MainMenuScene getInstance() {
        if (instance == null) {
            instance = new MainMenuScene();
        }
        return instance;
    }

    /**
     * Stops the music when the screen is hidden; onShow restarts it.
     */
    public final void onHide() {
        BgmPlayer.getInstance().stop();
    }

    public final byte getSelectedIndex() {
        return this.selectedIndex;
    }

    public final String[] getMenuItems() {
        return this.menuItems;
    }

    public final void onShow() {
        // No restart during the dialog states 100 and 101, where each key handler decides itself
        // whether to play again.
        if (GameMenu.state == 100 || GameMenu.state == 101) return;
        BgmPlayer.getInstance().play(BgmPlayer.currentTrack, true);
    }

    /**
     * Must run before update or render, because both read menuItems, storyLines and the images
     * loaded here.
     */
    public final void load() {
        newGameChosen = false;
        this.selectedIndex = 0;
        this.scrollOffset = 0;
        this.progress = 0;
        continueStarted = true;
        GameMenu.loadTables();
        ImageAssets.titleImage = Draw.loadImage("/mainMenu/gamename.png");
        ImageAssets.titleImageFull = Draw.loadImage("/mainMenu/gamename1.png");
        ImageAssets.menuBackground = Draw.loadImage("/mainMenu/bg.png");
        GameMenu.showLoading(1, false);
        ImageAssets.menuWordsImage = Draw.loadImage("/mainMenu/menuword.png");
        GameMenu.showLoading(1, false);
        ImageAssets.menuBaseImage = Draw.loadImage("/mainMenu/base.png");
        GameMenu.showLoading(1, false);
        ImageAssets.cornerImage = Draw.loadImage(ImageAssets.cornerImage, "/must/uicorner.png");
        GameMenu.showLoading(1, false);
        ImageAssets.borderImage = Draw.loadImage(ImageAssets.borderImage, "/must/uitiao.png");
        GameMenu.showLoading(1, false);
        ImageAssets.buttonImage = Draw.loadImage(ImageAssets.buttonImage, "/must/uibutton.png");
        GameMenu.showLoading(1, false);
        ImageAssets.buttonLabelsImage = Draw.loadImage(ImageAssets.buttonLabelsImage, "/must/uibuttonwords.png");
        ImageAssets.cardLabelImage = Draw.loadImage(ImageAssets.cardLabelImage, "/must/tsdi.png");
        GameMenu.showLoading(1, false);
        ImageAssets.gameNamesImage = Draw.loadImage(ImageAssets.gameNamesImage, "/smallgame/sgname.png");
        ImageAssets.menuCardImage = Draw.loadImage(ImageAssets.menuCardImage, "/smallgame/jianli.png");
        ImageAssets.cardLabelImage = Draw.loadImage(ImageAssets.cardLabelImage, "/must/tsdi.png");
        ImageAssets.menuBackgroundImage = Draw.loadImage(ImageAssets.menuBackgroundImage, "/smallgame/di.png");
        ImageAssets.menuTitleImage = Draw.loadImage(ImageAssets.menuTitleImage, "/smallgame/gamename.png");
        ImageAssets.cardCursorAnim = new SpriteAnim("/smallgame/xuankuang.ani");
        ImageAssets.loadSmallGameImages();
        ImageAssets.loadManImages();
        ImageAssets.loadMonsterImages();
        GameMenu.showLoading(2, false);
        this.hasSave = SaveManager.hasSavedData();
        // With a save present the cursor starts on the second entry instead of the first.
        this.selectedIndex = this.hasSave ? (byte) 1 : (byte) 0;
        GameMenu.showLoading(2, false);
        this.menuItems = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u5c0f\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
        GameMenu.showLoading(2, false);
        String story = "    \u5728\u5f88\u4e45\u5f88\u4e45\u4ee5\u524d,\u6709\u7740\u8fd9\u6837\u4e00\u4e2a\u53e4\u8001\u7684\u795e\u8bdd.&&    \u4e00\u4f4d\u5e74\u8f7b\u7684\u6218\u795e\u7528\u81ea\u5df1\u7684\u8eab\u4f53\u5c06\u6697\u5f71\u4e4b\u738b-\u9aa8\u9f99\u6c38\u4e45\u5c01\u5370\u5728\u4e86\u9b54\u754c,\u4f7f\u5b83\u4e0d\u80fd\u5728\u4e3a\u7978\u4eba\u95f4.\u7136\u800c,\u968f\u7740\u65f6\u95f4\u7684\u6d88\u901d,\u5c01\u5370\u7684\u529b\u91cf\u4e5f\u9010\u6e10\u5728\u524a\u5f31.\u5f53\u5c01\u5370\u89e3\u9664\u65f6,\u9b54\u754c\u6700\u5f3a\u7684\u519b\u56e2\u5c06\u518d\u6b21\u4e3a\u7978\u4eba\u95f4. &&    \u4efb\u4f55\u4eba\u90fd\u65e0\u6cd5\u963b\u6b62\u8fd9\u573a\u6d69\u52ab,\u53ea\u6709\u62e5\u6709\u6218\u795e\u4e4b\u9b42\u7684\u4eba,\u53ef\u518d\u6b21\u62ef\u6551\u4eba\u7c7b,\u6253\u5012\u9aa8\u9f99.";
        // Wraps with 16 pixels less than the screen width to leave a margin around the text.
        this.storyLines = Draw.wrapText(story, Display.font, Display.width - 16);
        GameMenu.showLoading(2, false);
        // The story starts on the bottom line of the screen and scrolls upward from there.
        this.scrollOffset = (short) (Display.height - Display.lineHeight);
        BgmPlayer.getInstance().play((byte) 0, true);
        GameMenu.showLoading(2, true);
        // State 0 is set last, after the final loading call, so the menu only starts once every
        // resource is in place.
        GameMenu.state = 0;
    }

    public final void update() {
        switch (GameMenu.state) {
            case 0: {
                // Advances progress every third update, for example tickCounter 0 → 1 → 2, then
                // progress + 1 and tickCounter back to 0; the clamp keeps it at 10 or below.
                if (this.progress < 10 && GameMenu.state == 0) {
                    if (this.tickCounter >= 2) {
                        this.progress = (byte) (this.progress + 1);
                        this.progress = this.progress >= 10 ? 10 : this.progress;
                        this.tickCounter = 0;
                    } else {
                        this.tickCounter = (byte) (this.tickCounter + 1);
                    }
                }
                if (this.progress < 10) return;
                // Moves up one entry per press, with no effect while continueBlocked is set.
                if (Display.isPressed(5120, true) && !continueBlocked) {
                    this.selectedIndex = (byte) (this.selectedIndex - 1);
                    // The entry at index 2 is skipped when Display.moreGamesVisible is false; from
                    // index 3, up goes to 2 and then straight on to 1.
                    if (this.selectedIndex >= 0 && this.selectedIndex <= this.menuItems.length - 1 && this.menuItems[this.selectedIndex].equals("\u66f4\u591a\u6e38\u620f") && !Display.moreGamesVisible) {
                        this.selectedIndex = (byte) (this.selectedIndex - 1);
                    }
                    // Wraps from the top: index 0 minus one becomes -1, which becomes 7 for the
                    // eight menu entries.
                    this.selectedIndex = this.selectedIndex < 0 ? (byte) (this.menuItems.length - 1) : this.selectedIndex;
                    return;
                }
                if (Display.isPressed(10240, true) && !continueBlocked) {
                    this.selectedIndex = (byte) (this.selectedIndex + 1);
                    if (this.selectedIndex >= 0 && this.selectedIndex <= this.menuItems.length - 1 && this.menuItems[this.selectedIndex].equals("\u66f4\u591a\u6e38\u620f") && !Display.moreGamesVisible) {
                        this.selectedIndex = (byte) (this.selectedIndex + 1);
                    }
                    // Wraps from the bottom: index 7 plus one becomes 8, which becomes 0; the skip
                    // above runs first, so a hidden entry is never landed on.
                    this.selectedIndex = this.selectedIndex > this.menuItems.length - 1 ? 0 : this.selectedIndex;
                    return;
                }
                // Only the confirm mask acts from here; any other key ends this update.
                if (!Display.isPressed(49184, true) || continueBlocked) return;
                // The panel size is set before any action, so every dialog opened from the menu
                // uses 151x185.
                GameMenu.panelWidth = 151;
                GameMenu.panelHeight = 185;
                // With a save, the first entry asks for confirmation in state 5; without one, it
                // goes straight to the story in state 6.
                if (this.menuItems[this.selectedIndex].equals("\u5f00\u59cb\u6e38\u620f")) {
                    if (this.hasSave) {
                        GameMenu.state = 5;
                        return;
                    }
                    GameMenu.state = 6;
                    return;
                }
                // With a save, this entry starts the game scene with newGameChosen false; without
                // one, it shows a message and blocks further menu input.
                if (this.menuItems[this.selectedIndex].equals("\u7ee7\u7eed\u6e38\u620f")) {
                    if (this.hasSave) {
                        newGameChosen = false;
                        continueStarted = false;
                        Display.nextScene = 2;
                        return;
                    }
                    continueBlocked = true;
                    GameMenu.showMessage("\u6ca1\u6709\u6e38\u620f\u5b58\u6863", false, true, (byte) 0);
                    return;
                }
                if (this.menuItems[this.selectedIndex].equals("\u5c0f\u6e38\u620f")) {
                    GameScene.enterMenu(true);
                    return;
                }
                if (this.menuItems[this.selectedIndex].equals("\u6e38\u620f\u8bbe\u7f6e")) {
                    GameMenu.openSettings();
                    return;
                }
                if (this.menuItems[this.selectedIndex].equals("\u6e38\u620f\u5e2e\u52a9")) {
                    GameMenu.loadHelp();
                    return;
                }
                if (this.menuItems[this.selectedIndex].equals("\u6e38\u620f\u5173\u4e8e")) {
                    GameMenu.loadAbout();
                    return;
                }
                if (this.menuItems[this.selectedIndex].equals("\u66f4\u591a\u6e38\u620f")) {
                    MainMenuScene.openUpdateUrl();
                    return;
                }
                if (!this.menuItems[this.selectedIndex].equals("\u9000\u51fa\u6e38\u620f")) return;
                // Clears recorded presses so the key that chose this entry is not read again by
                // state 100.
                Display.clearPressedKeys();
                BgmPlayer.getInstance().stop();
                this.dialogIndex = 0;
                this.dialogLines = new String[1];
                this.dialogLines[0] = "\u786e\u8ba4\u9000\u51fa";
                // Pushes state 0 so that popState in state 100 returns to the menu.
                GameMenu.pushState(GameMenu.state);
                GameMenu.state = 100;
                return;
            }
            case 1: {
                GameMenu.adjustMusicVolume();
                return;
            }
            case 2: 
            case 3: {
                GameMenu.scrollList();
                return;
            }
            case 4: {
                GameScene.update();
                return;
            }
            case 5: {
                // Confirming wipes the stores and moves on to the story; the other key goes back
                // to the menu without changing the save.
                if (Display.isPressed(32768, true)) {
                    SaveManager.resetStores();
                    GameMenu.state = 6;
                    return;
                }
                if (!Display.isPressed(65536, true)) return;
                GameMenu.state = 0;
                return;
            }
            case 6: {
                // Waits until the last line has scrolled above the top band, or until skip is
                // pressed. Example: with 10 lines and lineHeight 16, it ends once scrollOffset +
                // 160 < 16, that is when scrollOffset is below -144.
                if (this.scrollOffset + this.storyLines.length * Display.lineHeight >= Display.lineHeight && !Display.isPressed(65536, true)) return;
                newGameChosen = true;
                continueStarted = false;
                Display.nextScene = 2;
                return;
            }
            case 100: {
                // Confirming exits the game; declining restarts track 0, which was stopped on
                // entry, and pops back to the menu.
                if (Display.isPressed(32768, false)) {
                    Display.canvas.exitGame();
                    return;
                }
                if (!Display.isPressed(65536, false)) return;
                BgmPlayer.getInstance().play((byte) 0, true);
                GameMenu.popState();
                return;
            }
            case 101: {
                // The key roles are swapped from state 100: 65536 opens the purchase URL and 32768
                // goes back.
                if (Display.isPressed(65536, false)) {
                    MainMenuScene.openUpdateUrl();
                    return;
                }
                if (!Display.isPressed(32768, false)) return;
                BgmPlayer.getInstance().play((byte) 0, true);
                GameMenu.popState();
                return;
            }
        }
    }

    /**
     * Does nothing when PurchaseOffers.purchaseUrl is null; otherwise hands the URL to the
     * platform through the MIDlet.
     */
    private static void openUpdateUrl() {
        String url = PurchaseOffers.purchaseUrl;
        if (url == null) {
            return;
        }
        try {
            // Set before the request; while state is 100, render sees this flag and exits the
            // game.
            Display.exiting = true;
            ((MIDlet) GameMidlet.instance).platformRequest(url);
        }
        catch (ConnectionNotFoundException connectionNotFoundException) {
            ((Canvas) Display.canvas).repaint();
        }
    }

    /**
     * Cases that break fall through to the drawMessage call at the end, and the default branch
     * calls drawMessage itself before returning, so the message layer is drawn once per frame on
     * top.
     */
    public final void render(Graphics graphics) {
        switch (GameMenu.state) {
            case 5: {
                Draw.fillScreen(graphics, 0);
                graphics.setColor(0xFFFFFF);
                // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, which places the two key
                // labels in the lower corners.
                graphics.drawString("\u786e\u5b9a", 3, Display.height - 5, 36);
                graphics.drawString("\u8fd4\u56de", Display.width - 3, Display.height - 5, 40);
                String[] lines = {"\u4ee5\u524d\u5b58\u6863\u5c06\u4f1a\u88ab\u6e05\u9664", "\u662f\u5426\u786e\u5b9a\uff1f"};
                for (byte line = 0; line < lines.length; line++) {
                    // Centres the block of lines vertically: with height 320 and a 16-pixel font,
                    // the two lines land at y 144 and 160.
                    graphics.drawString(lines[line], Display.width >> 1, (Display.height - Display.font.getHeight() * lines.length) / 2 + line * Display.font.getHeight(), 17);
                }
                break;
            }
            case 6: {
                Draw.fillScreen(graphics, 0);
                graphics.setColor(0xFFFFFF);
                // Clips out the top and bottom line bands, so scrolled text disappears under them
                // and the skip label stays clear.
                graphics.setClip(0, Display.lineHeight, Display.width, Display.height - 2 * Display.lineHeight);
                for (int line = 0; line < this.storyLines.length; line++) {
                    graphics.drawString(this.storyLines[line], Display.charWidth, this.scrollOffset + line * Display.lineHeight, 0);
                }
                Draw.resetClip(graphics);
                graphics.drawString("\u8df3\u8fc7", Display.width - (Display.charWidth << 1), Display.height - Display.lineHeight, 0);
                // Scrolling happens in render, so the story speed follows the frame rate, and
                // state 6 in update only checks for the end.
                this.scrollOffset = (short) (this.scrollOffset - 2);
                break;
            }
            case 9: {
                GameMenu.drawLoading(graphics);
                break;
            }
            case 100: {
                if (Display.exiting) {
                    Display.canvas.exitGame();
                    GameMidlet.quit();
                    return;
                }
                Draw.fillScreen(graphics, 0);
                graphics.setColor(0xFFFFFF);
                graphics.drawString(this.dialogLines[0], Display.width >> 1, Display.height >> 1, 17);
                graphics.drawString("\u662f", 2, Display.height - Display.lineHeight - 2, 0);
                graphics.drawString("\u5426", Display.width - Display.charWidth - 2, Display.height - Display.lineHeight - 2, 0);
                break;
            }
            case 101: {
                Draw.fillScreen(graphics, 0);
                graphics.setColor(0xFFFFFF);
                graphics.drawString(this.dialogLines[0], Display.width >> 1, (Display.height >> 1) - Display.lineHeight, 17);
                graphics.drawString(this.dialogLines[1], Display.width >> 1, Display.height >> 1, 17);
                break;
            }
            default: {
                Draw.fillScreen(graphics, 0);
                // Subtraction binds tighter than the shift, so this is (width - imageWidth) / 2,
                // which centres the background.
                int backgroundX = Display.width - ImageAssets.menuBackground.getWidth() >> 1;
                int backgroundY = Display.height - ImageAssets.menuBackground.getHeight() >> 1;
                graphics.drawImage(ImageAssets.menuBackground, backgroundX, backgroundY, 20);
                if (GameMenu.state != 4) {
                    // Until progress reaches 10, the translucent title is drawn progress times;
                    // after that, titleImageFull is drawn once instead.
                    if (this.progress < 10) {
                        // the translucent title is stacked once per step to fade it in
                        for (byte step = 0; step < this.progress; step++) {
                            graphics.drawImage(ImageAssets.titleImage, 0, 0, 0);
                        }
                    } else {
                        graphics.drawImage(ImageAssets.titleImageFull, 0, 0, 0);
                        int baseY = Display.height - 20 - ImageAssets.menuBaseImage.getHeight();
                        // Centres a base twice its image width: with screen width 240 and a
                        // 100-pixel base, baseX is 20 and the pair spans 20 to 220.
                        int baseX = Display.width - (ImageAssets.menuBaseImage.getWidth() << 1) >> 1;
                        graphics.drawImage(ImageAssets.menuBaseImage, baseX, baseY, 0);
                        // right half of the base is the same image mirrored
                        Draw.drawRegion(graphics, ImageAssets.menuBaseImage, 0, 0, ImageAssets.menuBaseImage.getWidth(), ImageAssets.menuBaseImage.getHeight(), 2, baseX + ImageAssets.menuBaseImage.getWidth(), baseY, 0);
                        // Picks the 68x18 cell selectedIndex from menuWordsImage and centres it
                        // vertically on the base, at baseY + (baseHeight - 18) / 2.
                        Draw.drawCell(graphics, ImageAssets.menuWordsImage, Display.width - ImageAssets.menuWordsImage.getWidth() >> 1, baseY + (ImageAssets.menuBaseImage.getHeight() - 18 >> 1), 68, 18, this.selectedIndex);
                    }
                }
                // The inner cases draw their overlay above the menu and return, so they never
                // reach the drawMessage at the end.
                switch (GameMenu.state) {
                    case 1: {
                        GameMenu.drawLevelBars(graphics);
                        GameMenu.drawMessage(graphics);
                        return;
                    }
                    case 2: 
                    case 3: {
                        GameMenu.drawTextLines(graphics);
                        GameMenu.drawMessage(graphics);
                        return;
                    }
                    case 4: {
                        GameScene.paint(graphics);
                        GameMenu.drawMessage(graphics);
                        return;
                    }
                    default: {
                        GameMenu.drawMessage(graphics);
                        return;
                    }
                }
            }
        }
        // Reached by states 5, 6, 9 and 101, and by state 100 while not exiting.
        GameMenu.drawMessage(graphics);
    }

    /**
     * Drops the loaded images and the singleton, so the next getInstance builds a new screen that
     * must be loaded again.
     */
    public final void release() {
        this.menuItems = null;
        this.storyLines = null;
        MainMenuScene.instance = null;
        ImageAssets.titleImage = null;
        ImageAssets.menuBackground = null;
        ImageAssets.menuWordsImage = null;
        ImageAssets.menuBaseImage = null;
        ImageAssets.cornerImage = null;
        ImageAssets.borderImage = null;
        ImageAssets.buttonImage = null;
        ImageAssets.buttonLabelsImage = null;
        ImageAssets.cardLabelImage = null;
        ImageAssets.gameNamesImage = null;
        ImageAssets.menuCardImage = null;
        ImageAssets.cardLabelImage = null;
        ImageAssets.menuBackgroundImage = null;
        ImageAssets.menuTitleImage = null;
        // The card cursor animation is released through SpriteAnim before its reference is
        // dropped; the other assets are only set to null.
        SpriteAnim.release(ImageAssets.cardCursorAnim);
        ImageAssets.cardCursorAnim = null;
        ImageAssets.releaseSmallGameImages();
        ImageAssets.releaseManImages();
        ImageAssets.releaseMonsterImages();
        System.gc();
    }

    public final void onPause() {
    }
}
