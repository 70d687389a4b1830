/*
 * Runs a menu of three mini games plus the per-frame logic and drawing of each game, all through
 * static state. The state byte picks the screen: 0 is the card menu, 1 the pick game, 2 the
 * falling-object run, 3 the paddle-and-ball game. Both update and paint switch on it, so after
 * enterMenu or startLevel a caller drives the scene by calling update and then paint each frame.
 * When opened through enterMenu, inGame is false and a finished or abandoned game goes back to the
 * card menu; startLevel sets inGame and leaves through exitToMenu once the result is confirmed.
 * Shared arrays such as matchCounts, levelDone and scores carry a round's outcome from update to
 * paint, and resetRun clears them between rounds.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScene {

    /**
     * Screen selector read by update, paint and paintScene. The initial -1 matches no case, so
     * until enterMenu or a mode entry sets it, update does nothing and paint only draws the
     * message.
     */
    public static byte state = -1;
    /**
     * Highlighted menu card, clamped to 0..2 without wrapping; it indexes unlocked and picks which
     * mode a confirm press enters.
     */
    private static byte menuIndex;
    /**
     * Drawn centred near the bottom of the menu panel. It is set to null when leaving the menu
     * through popState.
     */
    private static String promptText;
    /**
     * A card can only be entered when its flag is true. enterMenu sets all three to true when
     * Settings.flags[5] is non-zero.
     */
    public static boolean[] unlocked = new boolean[3];
    /**
     * True only when a game was entered through startLevel. It decides whether a result exits to
     * the caller or waits on the card screen, and whether rewards are saved at once.
     */
    private static boolean inGame;
    /**
     * Player's current pick in the pick game, kept in 0..2 by clamping. It also positions the
     * arrow drawn by paintScene.
     */
    private static byte slotIndex;
    // player's pick and opponent's pick in the rock-paper-scissors game
    private static byte[] playerPick = new byte[3];
    /**
     * After each round both arrays hold exactly one 1, because clearSlots zeroes them before the
     * new picks are written.
     */
    private static byte[] opponentPick = new byte[3];
    /**
     * Round tallies shared by the pick game and the ball game. Three in either slot ends that
     * game, and resetRun zeroes both.
     */
    private static byte[] matchCounts = new byte[2];
    /**
     * Index 0 is set on a win (or when the run's minute is up) and index 1 on a loss. While either
     * is set, game input and motion are frozen and only confirm or leave presses act.
     */
    private static boolean[] levelDone = new boolean[2];
    // reward item ids of the first and the third mini game
    private static int[][] rewardIds = new int[][]{{0, 1, 2}, {3, 4}};
    /**
     * Built only on a win in the pick or ball game, and drawn by paintScene only while
     * levelDone[0] is set in those states.
     */
    private static Item rewardItem;
    /**
     * Multipliers for scores: the first three are added to the run bonus and the fourth is
     * subtracted. Example: scores {2,1,0,1} give 16+5+0-6 = 15.
     */
    private static byte[] weights = new byte[]{8, 5, 1, 6};
    /**
     * Zeroed by resetRun. Here it is read only for the run bonus and the run HUD.
     */
    public static short[] scores = new short[4];
    /**
     * Gold paid when the run ends, clamped at zero. paintScene shows it over the finished run.
     */
    private static short bonus;
    /**
     * Start of the current timed minute; it is moved forward each time seconds rolls past 59.
     */
    private static long startMillis;
    private static byte minutes;
    private static byte seconds;
    /**
     * Bullets of the run game. enterRunMode creates it and resetRun empties it and sets it to
     * null; every reader checks for null first.
     */
    private static Vector sprites;
    /**
     * Counts up to 10 frames after each resetBall. Until it reaches 10, the ball, both paddles and
     * all ball-game input stay frozen.
     */
    private static byte warmup;
    /**
     * Frames since the last speed step in the ball game; it is reset to 0 at each step of 100.
     */
    private static byte moveTicks;
    /**
     * Ball speed magnitude, 5 after resetBall and capped at 120. velX and velY copy it with their
     * own signs.
     */
    private static byte speed = 5;
    private static short bottomBarX;
    private static short bottomBarY;
    private static short topBarX;
    private static short topBarY;
    private static short ballX;
    private static short ballY;
    /**
     * Direction value passed with velX and velY to Draw.cosScaled and Draw.sinScaled. resetBall
     * sets it to 10 plus Draw.randomBelow(36).
     */
    private static short angle;
    /**
     * The signs of velX and velY give the ball's direction and their magnitude is speed. Paddles
     * and walls flip the signs.
     */
    private static byte velX;
    private static byte velY;
    /**
     * Collision rectangles of the paddles, twice the paddle image width wide. resetBall rebuilds
     * them, and the paddle moves keep them in step with bottomBarX/topBarX.
     */
    private static Rect bottomBar;
    private static Rect topBar;
    private static Rect ballBox;
    /**
     * Wall-clock time of the latest run-mode tick, written only while GameMenu.state is 4.
     */
    public static long lastTickMillis;

    /**
     * Opens the card menu: saves the caller's menu state so leaving the menu can pop it, switches
     * to looping track 4, loads the small-game save and resets the prompt and cursor. The force
     * parameter is not read.
     */
    public static void enterMenu(boolean force) {
        GameMenu.pushState(GameMenu.state);
        BgmPlayer.getInstance().stop();
        BgmPlayer.getInstance().play((byte) 4, true);
        SaveManager.loadSmallGame();
        state = 0;
        promptText = "按5键开始游戏";
        inGame = false;
        menuIndex = 0;
        if (Settings.flags[5] != 0) {
            for (int i = 0; i < unlocked.length; i = (byte) (i + 1)) {
                unlocked[i] = true;
            }
        }
        // Run-mode spawn positions and the player's movement limits are measured from the camera,
        // so zeroing it makes them match the screen.
        MapManager.cameraX = 0;
        MapManager.cameraY = 0;
        // The player is created only once. It is placed centred horizontally and just above two
        // border widths plus the head image height from the bottom; for example, with height 320,
        // border 8 and head 40 it sits at y = 264.
        if (GameMenu.player == null) {
            GameMenu.player = PlayerHero.create();
            SaveManager.loadActor(GameMenu.player);
            // no actor saved yet: saveActor needs the table a new game allocates
            if (PlayerHero.ratioTable == null) {
                PlayerHero.ratioTable = new int[1][11];
            }
            GameMenu.player.setPos((short) (Display.width >> 1), (short) (Display.height - (ImageAssets.borderImage.getWidth() << 1) - ImageAssets.manHeadImage.getHeight()));
            GameMenu.player.updateBox();
        }
        // Set after the game is set up. Run mode counts its timer only while GameMenu.state is 4.
        GameMenu.state = 4;
    }

    /**
     * Enters one game directly, with inGame set, after loading that game's images. Levels 1, 2 and
     * 3 map to the pick, run and ball games; any other value only pushes the state and sets
     * inGame, leaving state unchanged.
     */
    public static void startLevel(byte level) {
        GameMenu.pushState(GameMenu.state);
        inGame = true;
        switch (level) {
            case 1:
                ImageAssets.loadSmallGameImages();
                enterSlotMode();
                break;
            case 2:
                ImageAssets.loadManImages();
                enterRunMode();
                break;
            case 3:
                ImageAssets.loadMonsterImages();
                enterBreakoutMode();
                break;
            default:
                break;
        }
        GameMenu.state = 4;
    }

    /**
     * Advances the current screen by one frame. In each game state at most one input branch runs
     * per frame, because each branch returns.
     */
    public static void update() {
        switch (state) {
            case 0:
                // Cursor moves clamp at the ends rather than wrapping, so pressing past card 2
                // stays on card 2.
                if (Display.isPressed(4096, false)) {
                    menuIndex = (byte) (menuIndex - 1);
                    menuIndex = menuIndex < 0 ? 0 : menuIndex;
                } else if (Display.isPressed(8192, false)) {
                    menuIndex = (byte) (menuIndex + 1);
                    menuIndex = menuIndex > 2 ? 2 : menuIndex;
                } else if (Display.isPressed(49152, true)) {
                    if (!unlocked[menuIndex]) {
                        GameMenu.showMessage("游戏尚未开启", false, true, (byte) 0);
                        return;
                    }
                    switch (menuIndex) {
                        case 0:
                            enterSlotMode();
                            return;
                        case 1:
                            enterRunMode();
                            return;
                        case 2:
                            enterBreakoutMode();
                            return;
                        default:
                            return;
                    }
                } else if (Display.isPressed(65536, false)) {
                    promptText = null;
                    GameMenu.popState();
                    BgmPlayer.getInstance().play((byte) 0, true);
                }
                return;
            case 1:
                // Picks can only move while no result is shown. clearSlots runs first so the
                // previous round's hands are no longer drawn.
                if (Display.isPressed(4096, true)) {
                    if (!levelDone[0] && !levelDone[1]) {
                        clearSlots();
                        slotIndex = (byte) (slotIndex - 1);
                        slotIndex = slotIndex < 0 ? 0 : slotIndex;
                    }
                    return;
                } else if (Display.isPressed(8192, true)) {
                    if (!levelDone[0] && !levelDone[1]) {
                        clearSlots();
                        slotIndex = (byte) (slotIndex + 1);
                        slotIndex = slotIndex > 2 ? 2 : slotIndex;
                    }
                    return;
                } else if (Display.isPressed(49152, true)) {
                    // One round: the player's pick is marked, the opponent's index comes from
                    // Draw.randomBelow(3), and the loop below finds that marked index again. Equal
                    // picks change no counter.
                    if (!levelDone[0] && !levelDone[1]) {
                        clearSlots();
                        playerPick[slotIndex] = 1;
                        opponentPick[Draw.randomBelow(opponentPick.length)] = 1;
                        byte picked = -1;
                        byte i = 0;
                        while (true) {
                            if (i >= opponentPick.length) {
                                break;
                            } else if (opponentPick[i] == 1) {
                                picked = i;
                                break;
                            } else {
                                i++;
                            }
                        }
                        // the first counter is a round won by the player, the second one a round lost
                        switch (slotIndex) {
                            case 0:
                                if (picked == 1) {
                                    matchCounts[0] = (byte) (matchCounts[0] + 1);
                                } else if (picked == 2) {
                                    matchCounts[1] = (byte) (matchCounts[1] + 1);
                                }
                                break;
                            case 1:
                                if (picked == 0) {
                                    matchCounts[1] = (byte) (matchCounts[1] + 1);
                                } else if (picked == 2) {
                                    matchCounts[0] = (byte) (matchCounts[0] + 1);
                                }
                                break;
                            case 2:
                                if (picked == 0) {
                                    matchCounts[0] = (byte) (matchCounts[0] + 1);
                                } else if (picked == 1) {
                                    matchCounts[1] = (byte) (matchCounts[1] + 1);
                                }
                                break;
                            default:
                                break;
                        }
                        // The third win gives a random item from rewardIds[0] to the player. The
                        // save is written at once only when the game was opened from the menu.
                        if (matchCounts[0] >= 3) {
                            levelDone[0] = true;
                            rewardItem = new Item(rewardIds[0][Draw.randomBelow(rewardIds[0].length)]);
                            Draw.resetView();
                            GameMenu.player.addItem(rewardItem);
                            if (!inGame) {
                                SaveManager.saveActor(GameMenu.player);
                            }
                        } else if (matchCounts[1] >= 3) {
                            levelDone[1] = true;
                        }
                        return;
                    }
                    // After a result, confirm acts only under startLevel: a loss resets and
                    // restarts the pick game, and a win returns to the caller through exitToMenu.
                    if (inGame && levelDone[1]) {
                        resetRun();
                        enterSlotMode();
                    } else if (inGame && levelDone[0]) {
                        exitToMenu();
                    }
                    return;
                } else if (Display.isPressed(65536, true) && !inGame) {
                    resetRun();
                    state = 0;
                }
                return;
            case 2:
                if (!levelDone[0]) {
                    // The spawn interval shrinks as Bullet.speed rises, with a floor of one frame.
                    // Example: speed 5 spawns every 10th frame, and speed 14 or more spawns every
                    // frame.
                    byte spawnRate = (byte) (15 - Bullet.speed);
                    if (spawnRate <= 0) {
                        spawnRate = 1;
                    }
                    if (Display.frameCount % spawnRate == 0) {
                        Bullet bullet = new Bullet(Bullet.kinds[Draw.randomBelow(Bullet.kinds.length)]);
                        // The x position is random within the area between the side borders, minus
                        // a 20-pixel margin, offset by the camera; bullets start at the camera's
                        // top edge. Dead bullets are pruned before each add so the vector does not
                        // keep growing.
                        bullet.setPos((short) (Draw.randomBelow(Display.width - (ImageAssets.borderImage.getWidth() << 1) - 20) + ImageAssets.borderImage.getWidth() + MapManager.cameraX), MapManager.cameraY);
                        removeDeadSprites();
                        sprites.addElement(bullet);
                    }
                    updateSprites();
                    Bullet.accelerate();
                    SpriteEffect.updateEffects();
                    // The timer only advances while GameMenu.state is 4. Display.pausedMillis is
                    // subtracted so paused time is not counted.
                    if (GameMenu.state == 4) {
                        lastTickMillis = System.currentTimeMillis();
                        long elapsed = System.currentTimeMillis() - startMillis - Display.pausedMillis;
                        seconds = (byte) (elapsed / 1000L);
                        // At 60 seconds the second count restarts from a new startMillis and
                        // minutes goes up by one.
                        if (seconds >= 60) {
                            seconds = 0;
                            startMillis = System.currentTimeMillis();
                            minutes = (byte) (minutes + 1);
                        }
                        // Once a minute has passed, the weighted bonus is paid once as gold.
                        // Setting levelDone[0] then stops spawning, the timer and movement for the
                        // rest of this run.
                        if (minutes > 0) {
                            bonus = (short) (((scores[0] * weights[0]) + (scores[1] * weights[1]) + (scores[2] * weights[2])) - (scores[3] * weights[3]));
                            bonus = bonus < 0 ? 0 : bonus;
                            GameMenu.player.addGold(bonus);
                            if (!inGame) {
                                SaveManager.saveActor(GameMenu.player);
                            }
                            levelDone[0] = true;
                        }
                    }
                    GameMenu.player.tickAnim(2);
                }
                // Horizontal moves are limited to the inner area between the borders, relative to
                // cameraX. The player is turned to face the move and its box is refreshed for
                // collisions.
                if (Display.keyHeld(4096, true)) {
                    if (!levelDone[0]) {
                        GameMenu.player.posX -= Role.moveSpeed;
                        GameMenu.player.posX = (short) (GameMenu.player.posX < MapManager.cameraX + ImageAssets.borderImage.getWidth() ? MapManager.cameraX + ImageAssets.borderImage.getWidth() : GameMenu.player.posX);
                        GameMenu.player.flipToLeft();
                        GameMenu.player.updateBox();
                    }
                    return;
                } else if (Display.keyHeld(8192, true)) {
                    if (!levelDone[0]) {
                        GameMenu.player.posX += Role.moveSpeed;
                        GameMenu.player.posX = (short) (GameMenu.player.posX > MapManager.cameraX + Display.width - ImageAssets.borderImage.getWidth() ? MapManager.cameraX + Display.width - ImageAssets.borderImage.getWidth() : GameMenu.player.posX);
                        GameMenu.player.flipToRight();
                        GameMenu.player.updateBox();
                    }
                    return;
                } else if (Display.isPressed(49152, true) && inGame) {
                    GameMenu.player.setState((byte) 0);
                    if (levelDone[0]) {
                        state = 0;
                        exitToMenu();
                    }
                    return;
                } else if (Display.isPressed(65536, true)) {
                    GameMenu.player.setState((byte) 0);
                    if (!inGame) {
                        resetRun();
                        state = 0;
                    }
                    return;
                } else {
                    // With no held move key the player is put back to state 0, as the other
                    // non-move branches do.
                    GameMenu.player.setState((byte) 0);
                    return;
                }
            case 3:
                // The counter saturates at 10, so once the warmup is over the block below runs
                // every frame until the next resetBall.
                warmup = (byte) (warmup + 1);
                warmup = warmup > 10 ? 10 : warmup;
                if (warmup >= 10) {
                    if (!levelDone[0] && !levelDone[1]) {
                        moveTicks = (byte) (moveTicks + 1);
                        // the ball speeds up every 100 ticks
                        if (moveTicks >= 100) {
                            moveTicks = 0;
                            speed = (byte) (speed + 1);
                            speed = speed > 120 ? 120 : speed;
                            // A speed step keeps each axis's direction and only changes its
                            // magnitude; for example, velX -5 becomes -6.
                            if (velX < 0) {
                                velX = (byte) (-speed);
                            } else {
                                velX = speed;
                            }
                            if (velY < 0) {
                                velY = (byte) (-speed);
                            } else {
                                velY = speed;
                            }
                        }
                        // velX and velY go with angle through Draw.cosScaled and Draw.sinScaled.
                        // The >> 8 drops eight low bits, rounding toward negative infinity, to
                        // give the pixel step.
                        ballX = (short) (ballX + (Draw.cosScaled(velX, angle) >> 8));
                        ballY = (short) (ballY + (Draw.sinScaled(velY, angle) >> 8));
                        ballBox = makeBallBox();
                        // A ball more than 10 pixels past the top paddle scores for the player,
                        // and past the bottom paddle for the opponent. resetBall then recentres
                        // the ball, rebuilds both paddles, and resets speed and warmup.
                        if (ballY < topBar.y - 10) {
                            matchCounts[0] = (byte) (matchCounts[0] + 1);
                            resetBall();
                        } else if (ballY > bottomBar.y + bottomBar.height + 10) {
                            matchCounts[1] = (byte) (matchCounts[1] + 1);
                            resetBall();
                        }
                        // Same three-point rule as the pick game, but the reward is drawn from
                        // rewardIds[1].
                        if (matchCounts[0] >= 3) {
                            levelDone[0] = true;
                            rewardItem = new Item(rewardIds[1][Draw.randomBelow(rewardIds[1].length)]);
                            GameMenu.player.addItem(rewardItem);
                            if (!inGame) {
                                SaveManager.saveActor(GameMenu.player);
                            }
                        } else if (matchCounts[1] >= 3) {
                            levelDone[1] = true;
                        }
                        // the opponent's paddle follows the ball while the ball moves up
                        short topBarMidX = (short) (topBarX + (topBar.width >> 1));
                        if (topBarMidX != ballX) {
                            int speedx = 0;
                            // The chase speed is tiered by distance: more than 30 px moves 3 per
                            // frame, more than 15 moves 2, more than 4 moves 1, and otherwise 0.
                            // Example: 20 px away gives 2.
                            if (Math.abs(ballX - topBarMidX) > 30) {
                                speedx = 3;
                            } else if (Math.abs(ballX - topBarMidX) > 15) {
                                speedx = 2;
                            } else if (Math.abs(ballX - topBarMidX) > 4) {
                                speedx = 1;
                            }
                            if (ballX - topBarMidX > 0) {
                                if (velY < 0) {
                                    topBarX = (short) (topBarX + speedx);
                                    // The right limit keeps the whole double-width paddle inside
                                    // the right border.
                                    topBarX = (short) (topBarX > Display.width - ImageAssets.borderImage.getWidth() - (ImageAssets.dangbanImage.getWidth() << 1) ? Display.width - ImageAssets.borderImage.getWidth() - (ImageAssets.dangbanImage.getWidth() << 1) : topBarX);
                                    topBar.setPos(topBarX, topBarY);
                                }
                            } else if (velY < 0) {
                                topBarX = (short) (topBarX - speedx);
                                topBarX = (short) (topBarX < ImageAssets.borderImage.getWidth() ? ImageAssets.borderImage.getWidth() : topBarX);
                                topBar.setPos(topBarX, topBarY);
                            }
                        }
                        // a paddle is split into five zones; the outer ones send the ball sideways
                        short barW = (short) (ImageAssets.dangbanImage.getWidth() << 1);
                        // partW uses integer division, so any remainder pixels fall into the right
                        // zone, which runs up to x + barW. Example: barW 62 gives partW 12, a left
                        // zone [x, x+12) and a right zone [x+48, x+62).
                        short partW = (short) (barW / 5);
                        if (Draw.intersects(topBar, ballBox)) {
                            // The ball is moved below the top paddle by its box height so it
                            // cannot hit again next frame. The return also skips the bottom
                            // paddle, the walls and the player's input for this frame.
                            ballY = (short) (topBar.y + topBar.height + ballBox.height);
                            ballBox = makeBallBox();
                            velY = (byte) (-velY);
                            if (ballX >= topBarX && ballX < topBarX + partW) {
                                velX = velX > 0 ? (byte) (-velX) : velX;
                                return;
                            }
                            // The chained tests reduce to ballX lying in [topBarX + 4*partW,
                            // topBarX + barW), the rightmost zone.
                            if ((ballX < topBarX + partW || ballX >= topBarX + (partW << 1)) && (ballX < topBarX + (partW << 1) || ballX >= topBarX + partW * 3) && (ballX < topBarX + partW * 3 || ballX >= topBarX + (partW << 2)) && ballX >= topBarX + (partW << 2) && ballX < topBarX + barW) {
                                velX = velX < 0 ? (byte) (-velX) : velX;
                            }
                            return;
                        }
                        if (Draw.intersects(bottomBar, ballBox)) {
                            // Unlike the top paddle, this branch does not return, so the player's
                            // paddle input still runs this frame.
                            ballY = (short) bottomBar.y;
                            ballBox = makeBallBox();
                            velY = (byte) (-velY);
                            if (ballX >= bottomBarX && ballX < bottomBarX + partW) {
                                velX = velX > 0 ? (byte) (-velX) : velX;
                            } else if ((ballX < bottomBarX + partW || ballX >= bottomBarX + (partW << 1)) && (ballX < bottomBarX + (partW << 1) || ballX >= bottomBarX + partW * 3) && (ballX < bottomBarX + partW * 3 || ballX >= bottomBarX + (partW << 2)) && ballX >= bottomBarX + (partW << 2) && ballX < bottomBarX + barW) {
                                velX = velX < 0 ? (byte) (-velX) : velX;
                            }
                        } else if (ballBox.x + ballBox.width >= Display.width - ImageAssets.borderImage.getWidth()) {
                            ballX = (short) (Display.width - ImageAssets.borderImage.getWidth() - ballBox.width + (ballBox.width >> 1));
                            velX = (byte) (-velX);
                        } else if (ballBox.x <= ImageAssets.borderImage.getWidth()) {
                            ballX = (short) (ImageAssets.borderImage.getWidth() + (ballBox.width >> 1));
                            velX = (byte) (0 - velX);
                        }
                    }
                    // The player's paddle moves 18 px per held frame, kept between the borders,
                    // and stops moving once a result is shown.
                    if (Display.keyHeld(4096, true)) {
                        if (!levelDone[0] && !levelDone[1]) {
                            bottomBarX = (short) (bottomBarX - 18);
                            bottomBarX = (short) (bottomBarX < ImageAssets.borderImage.getWidth() ? ImageAssets.borderImage.getWidth() : bottomBarX);
                            bottomBar.setPos(bottomBarX, bottomBarY);
                        }
                        return;
                    }
                    if (Display.keyHeld(8192, true)) {
                        if (!levelDone[0] && !levelDone[1]) {
                            bottomBarX = (short) (bottomBarX + 18);
                            bottomBarX = (short) (bottomBarX > Display.width - ImageAssets.borderImage.getWidth() - (ImageAssets.dangbanImage.getWidth() << 1) ? Display.width - ImageAssets.borderImage.getWidth() - (ImageAssets.dangbanImage.getWidth() << 1) : bottomBarX);
                            bottomBar.setPos(bottomBarX, bottomBarY);
                        }
                        return;
                    }
                    // Confirm does nothing during play. After a result, under startLevel, a loss
                    // restarts the ball game and a win exits to the caller.
                    if (Display.isPressed(49152, true)) {
                        if (!levelDone[0] && !levelDone[1]) {
                            return;
                        }
                        if (inGame && levelDone[1]) {
                            resetRun();
                            enterBreakoutMode();
                            return;
                        }
                        if (inGame && levelDone[0]) {
                            exitToMenu();
                        }
                        return;
                    }
                    if (Display.isPressed(65536, true) && !inGame) {
                        resetRun();
                        state = 0;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * matchCounts and the picks are not cleared here. Every path back to a fresh entry passes
     * through resetRun, which clears them.
     */
    private static void enterSlotMode() {
        clearLevelDone();
        rewardItem = null;
        slotIndex = 0;
        state = 1;
    }

    /**
     * Starts a fresh one-minute run: timer and bonus at zero, bullet speed reset, and a new empty
     * bullet list.
     */
    private static void enterRunMode() {
        clearLevelDone();
        startMillis = System.currentTimeMillis();
        minutes = 0;
        seconds = 0;
        bonus = 0;
        Bullet.resetSpeed();
        sprites = new Vector();
        state = 2;
        Draw.resetView();
    }

    private static void removeDeadSprites() {
        if (sprites != null && sprites.size() > 0) {
            for (int i = 0; i < sprites.size(); i++) {
                if (!((Bullet) sprites.elementAt(i)).alive) {
                    // Stepping i back after a removal makes the loop check the element that
                    // shifted down into slot i.
                    sprites.removeElementAt(i);
                    i--;
                }
            }
        }
    }

    /**
     * resetBall must run before state becomes 3, because update and paintScene read the paddle and
     * ball rectangles it creates.
     */
    private static void enterBreakoutMode() {
        clearLevelDone();
        resetBall();
        state = 3;
    }

    private static void resetBall() {
        // Both paddles start centred; for example, screen 240 and paddle image 30 give x =
        // (240-60)/2 = 90. The top paddle sits at y 43 and the bottom one 70 px above the screen
        // bottom.
        bottomBarX = topBarX = (short) ((Display.width - (ImageAssets.dangbanImage.getWidth() << 1)) >> 1);
        bottomBarY = (short) (Display.height - 70);
        topBarY = 43;
        bottomBar = new Rect();
        bottomBar.set(bottomBarX, bottomBarY, ImageAssets.dangbanImage.getWidth() << 1, ImageAssets.dangbanImage.getHeight());
        topBar = new Rect();
        topBar.set(topBarX, topBarY, ImageAssets.dangbanImage.getWidth() << 1, ImageAssets.dangbanImage.getHeight());
        ballX = (short) (Display.width >> 1);
        ballY = (short) (Display.height >> 1);
        ballBox = makeBallBox();
        speed = 5;
        moveTicks = 0;
        warmup = 0;
        // Each axis direction is chosen independently from Draw.randomBelow(2).
        velX = (byte) (Draw.randomBelow(2) == 0 ? -speed : speed);
        velY = (byte) (Draw.randomBelow(2) == 0 ? -speed : speed);
        angle = (short) (Draw.randomBelow(36) + 10);
    }

    private static Rect makeBallBox() {
        // The hit box of frame 0 of the ball animation is shifted to the ball position and shrunk
        // by 4 px on each side. Example: box (-10,-10,20,20) at ball (120,160) gives
        // (114,154,12,12).
        Rect box = SpriteAnim.getFrameHitBox(ImageAssets.xiuluoAttackAnim, 0, 0, false);
        box.set(ballX + box.x + 4, ballY + box.y + 4, box.width - 8, box.height - 8);
        return box;
    }

    /**
     * Zeroing both arrays removes the hand icons drawn by paintScene, because only non-zero
     * entries are drawn.
     */
    private static void clearSlots() {
        if (playerPick != null && opponentPick != null) {
            for (byte i = 0; i < playerPick.length; i = (byte) (i + 1)) {
                playerPick[i] = 0;
                opponentPick[i] = 0;
            }
        }
    }

    private static void clearLevelDone() {
        for (int i = 0; i < levelDone.length; i++) {
            levelDone[i] = false;
        }
    }

    /**
     * Returns control to the caller of startLevel: the game state is cleared, all three mini-game
     * image sets are released, and the pushed menu state is popped before GameMenu.instance is
     * told to release its waiting command and advance.
     */
    private static void exitToMenu() {
        inGame = false;
        resetRun();
        ImageAssets.releaseSmallGameImages();
        ImageAssets.releaseManImages();
        ImageAssets.releaseMonsterImages();
        GameMenu.popState();
        GameMenu.instance.release(GameMenu.instance.waitingCommand);
        GameMenu.instance.advance();
    }

    /**
     * Clears all per-round data. The bullet speed is reset only when a bullet list existed;
     * unlocked, rewardItem and the run timer are left alone.
     */
    private static void resetRun() {
        if (sprites != null) {
            sprites.removeAllElements();
            sprites = null;
            Bullet.resetSpeed();
        }
        clearSlots();
        for (int i = 0; i < matchCounts.length; i++) {
            matchCounts[i] = 0;
        }
        clearLevelDone();
        for (int i = 0; i < scores.length; i++) {
            scores[i] = 0;
        }
        bonus = 0;
    }

    private static void updateSprites() {
        if (sprites != null && sprites.size() > 0) {
            // The size is read once, and each bullet's update is called in list order.
            int size = sprites.size();
            for (int i = 0; i < size; i++) {
                ((Bullet) sprites.elementAt(i)).update();
            }
        }
    }

    /**
     * Draws the current screen, then GameMenu's message on top in every state, including the
     * initial -1.
     */
    public static void paint(Graphics g) {
        switch (state) {
            case 0:
                Draw.fillScreen(g, 0);
                int backgroundX = (Display.width - ImageAssets.menuBackgroundImage.getWidth()) >> 1;
                int backgroundY = (Display.height - ImageAssets.menuBackgroundImage.getHeight()) >> 1;
                // The menu background is centred; anchor 20 is TOP|LEFT in the MIDP Graphics
                // constants.
                g.drawImage(ImageAssets.menuBackgroundImage, backgroundX, backgroundY, 20);
                // One extra column and row of shade tiles cover the part-tile left at the right
                // and bottom edges. Example: width 240 and tile 16 give 16 columns.
                short tileCols = (short) ((Display.width / ImageAssets.shadeTileImage.getWidth()) + 1);
                short tileRows = (short) ((Display.height / ImageAssets.shadeTileImage.getHeight()) + 1);
                for (short c = 0; c < tileCols; c = (short) (c + 1)) {
                    for (short r = 0; r < tileRows; r = (short) (r + 1)) {
                        g.drawImage(ImageAssets.shadeTileImage, c * ImageAssets.shadeTileImage.getWidth(), r * ImageAssets.shadeTileImage.getHeight(), 0);
                    }
                }
                short panelWidth = (short) Display.width;
                // The panel is three card heights tall, spans the screen width, and is centred
                // vertically. The prompt is drawn near its bottom with anchor 17 (TOP|HCENTER).
                short panelHeight = (short) (ImageAssets.menuCardImage.getHeight() * 3);
                short panelTop = (short) ((Display.height - panelHeight) >> 1);
                GameMenu.drawFrame(g, 0, panelTop, panelWidth, panelHeight, true, true);
                g.setColor(10897966);
                g.drawString(promptText, Display.width >> 1, ((panelTop + panelHeight) - 10) - Display.lineHeight, 17);
                short headerTop = (short) (panelTop + 15);
                g.drawImage(ImageAssets.menuTitleImage, Display.width >> 1, headerTop, 17);
                // Three cards with 14-px gaps are centred. Example: card width 60 gives 208 px in
                // total and a left edge of 16 on a 240 screen.
                short cardsTotalWidth = (short) ((ImageAssets.menuCardImage.getWidth() * 3) + 28);
                short cardsLeft = (short) ((Display.width - cardsTotalWidth) >> 1);
                short cardsTop = (short) (headerTop + (ImageAssets.menuTitleImage.getHeight() + 10));
                for (byte card = 0; card < 3; card = (byte) (card + 1)) {
                    short cardLeft = (short) (cardsLeft + (card * (ImageAssets.menuCardImage.getWidth() + 14)));
                    g.drawImage(ImageAssets.menuCardImage, cardLeft, cardsTop, 0);
                    switch (card) {
                        case 0:
                            // Each card shows its rewards as 16-px icons centred in a row: three
                            // for the pick game, the coin for the run, and two for the ball game.
                            // Icons.iconSheet picks the sheet by the hundreds of the item id.
                            short iconsLeft0 = (short) (cardLeft + ((ImageAssets.menuCardImage.getWidth() - 48) >> 1));
                            short iconsTop0 = (short) (cardsTop + 40);
                            for (byte icon0 = 0; icon0 < 3; icon0 = (byte) (icon0 + 1)) {
                                Draw.drawCell(g, Icons.iconSheet(rewardIds[0][icon0] / 100), iconsLeft0 + (icon0 << 4), iconsTop0, 16, 16, ItemTable.get(rewardIds[0][icon0]).icon);
                            }
                            break;
                        case 1:
                            short iconsLeft1 = (short) (cardLeft + ((ImageAssets.menuCardImage.getWidth() - 16) >> 1));
                            short iconsTop1 = (short) (cardsTop + 40);
                            Draw.drawCell(g, Icons.iconSheet(GameMenu.COIN / 100), iconsLeft1, iconsTop1, 16, 16, ItemTable.get(GameMenu.COIN).icon);
                            break;
                        case 2:
                            short iconsLeft2 = (short) (cardLeft + ((ImageAssets.menuCardImage.getWidth() - 32) >> 1));
                            short iconsTop2 = (short) (cardsTop + 40);
                            for (byte icon2 = 0; icon2 < 2; icon2 = (byte) (icon2 + 1)) {
                                Draw.drawCell(g, Icons.iconSheet(rewardIds[1][icon2] / 100), iconsLeft2 + (icon2 << 4), iconsTop2, 16, 16, ItemTable.get(rewardIds[1][icon2]).icon);
                            }
                            break;
                        default:
                            break;
                    }
                    // The label image is drawn, then again to its right through Draw.drawRegion
                    // with transform 2, making it twice as wide. The 47x11 game-name cell with
                    // index card is centred on it.
                    g.drawImage(ImageAssets.cardLabelImage, cardLeft, cardsTop + ImageAssets.menuCardImage.getHeight() + 2, 0);
                    Draw.drawRegion(g, ImageAssets.cardLabelImage, 0, 0, ImageAssets.cardLabelImage.getWidth(), ImageAssets.cardLabelImage.getHeight(), 2, cardLeft + ImageAssets.cardLabelImage.getWidth(), cardsTop + ImageAssets.menuCardImage.getHeight() + 2, 0);
                    Draw.drawCell(g, ImageAssets.gameNamesImage, cardLeft + (((ImageAssets.cardLabelImage.getWidth() << 1) - 47) >> 1), cardsTop + ImageAssets.menuCardImage.getHeight() + 2 + ((ImageAssets.cardLabelImage.getHeight() - 11) >> 1), 47, 11, card);
                    if (card == menuIndex) {
                        // The cursor animation shows one frame per 4 display frames, wrapping by
                        // the sequence length.
                        Draw.drawSprite(g, ImageAssets.cardCursorAnim, (cardsLeft + (card * (ImageAssets.menuCardImage.getWidth() + 14))) - 3, cardsTop - 3, 0, (Display.frameCount / 4) % SpriteAnim.getSequenceLength(ImageAssets.cardCursorAnim, 0), false);
                    }
                    // a locked game's card is shaded over
                    if (!unlocked[card]) {
                        short lockWidth = (short) ImageAssets.menuCardImage.getWidth();
                        short lockHeight = (short) ImageAssets.menuCardImage.getHeight();
                        short lockLeft = cardLeft;
                        short lockTop = cardsTop;
                        // Drawing is clipped to the card so the shading tiles do not spill, and
                        // the clip is reset afterwards so later drawing is not cut.
                        Draw.resetClip(g);
                        g.setClip(lockLeft, lockTop, lockWidth, lockHeight);
                        short tileColsL = (short) ((lockWidth / ImageAssets.shadeTileImage.getWidth()) + 1);
                        short tileRowsL = (short) ((lockHeight / ImageAssets.shadeTileImage.getHeight()) + 1);
                        for (byte tx = 0; tx < tileColsL; tx = (byte) (tx + 1)) {
                            for (byte ty = 0; ty < tileRowsL; ty = (byte) (ty + 1)) {
                                g.drawImage(ImageAssets.shadeTileImage, lockLeft + (tx * ImageAssets.shadeTileImage.getWidth()), lockTop + (ty * ImageAssets.shadeTileImage.getHeight()), 0);
                            }
                        }
                        Draw.resetClip(g);
                    }
                }
                break;
            case 1:
                paintScene(g);
                break;
            case 2:
                paintScene(g);
                SpriteEffect.drawEffects(g);
                break;
            case 3:
                paintScene(g);
                break;
            default:
                break;
        }
        GameMenu.drawMessage(g);
    }

    private static void paintSprites(Graphics g) {
        if (sprites != null && sprites.size() > 0) {
            int size = sprites.size();
            for (int i = 0; i < size; i++) {
                ((Bullet) sprites.elementAt(i)).render(g);
            }
        }
    }

    /**
     * Draws a game screen in layers: the play area, the top strip, the bottom strip with the HUD,
     * then any result overlay. headerHeight first sizes the top strip and is then reused for the
     * bottom strip.
     */
    private static void paintScene(Graphics g) {
        short width = (short) Display.width;
        short headerHeight = (short) (ImageAssets.blackNumberImage.getHeight() + 6 + (ImageAssets.borderImage.getWidth() << 1));
        switch (state) {
            case 1:
            case 3:
                // In the pick and ball games the background starts below the top strip, and 5-px
                // side bars frame the play area.
                g.drawImage(ImageAssets.gameBgImage, (Display.width - ImageAssets.gameBgImage.getWidth()) >> 1, headerHeight + 0, 0);
                if (state == 3) {
                    Draw.drawSprite(g, ImageAssets.xiuluoAttackAnim, ballX, ballY, 0, Display.frameCount % SpriteAnim.getSequenceLength(ImageAssets.xiuluoAttackAnim, 0), false);
                    Draw.drawDebugRect(g, 65280, ballBox, 0, 0);
                }
                g.setColor(8402486);
                g.fillRect(0, 0, 5, Display.height);
                g.fillRect(Display.width - 5, 0, 5, Display.height);
                g.setColor(6557712);
                g.drawRect(0, 0, 4, Display.height);
                g.drawRect(Display.width - 5, 0, 4, Display.height);
                break;
            case 2:
                // Under startLevel the run draws only its bullets here, without the background,
                // the player or the side bars.
                if (!inGame) {
                    g.drawImage(ImageAssets.gameBgImage, (Display.width - ImageAssets.gameBgImage.getWidth()) >> 1, headerHeight + 0, 0);
                    paintSprites(g);
                    GameMenu.player.drawOnGround(g);
                    g.setColor(8402486);
                    g.fillRect(0, 0, 5, Display.height);
                    g.fillRect(Display.width - 5, 0, 5, Display.height);
                    g.setColor(6557712);
                    g.drawRect(0, 0, 4, Display.height);
                    g.drawRect(Display.width - 5, 0, 4, Display.height);
                    break;
                }
                paintSprites(g);
                break;
            default:
                break;
        }
        paintStrip(g, (byte) 0, (short) 0, (short) 0, width, headerHeight);
        switch (state) {
            case 1:
                // The bottom strip is sized to the hand cells in the pick game and to the head
                // image in the run and ball games. Other states keep the top strip's height.
                headerHeight = (short) (ImageAssets.selectedHandImage.getHeight() + (ImageAssets.borderImage.getWidth() << 1));
                break;
            case 2:
            case 3:
                headerHeight = (short) (ImageAssets.manHeadImage.getHeight() + (ImageAssets.borderImage.getWidth() << 1));
                // The timer is five 18-px cells, 90 px wide and centred. Cell 10 of the number
                // image is the separator, and a single digit is padded with a leading 0 cell; the
                // break after the padded seconds skips the two-digit draw.
                short timerLeft = (short) ((Display.width - 90) >> 1);
                short timerTop = (short) (0 + ImageAssets.borderImage.getWidth() + 3);
                // elapsed time as mm:ss
                if (state == 2) {
                    if (minutes < 10) {
                        Draw.drawNumber(g, ImageAssets.blackNumberImage, 0, timerLeft, timerTop, 18, 18);
                        Draw.drawNumber(g, ImageAssets.blackNumberImage, minutes, timerLeft + 18, timerTop, 18, 18);
                    } else {
                        Draw.drawNumber(g, ImageAssets.blackNumberImage, minutes, timerLeft, timerTop, 18, 18);
                    }
                    Draw.drawCell(g, ImageAssets.blackNumberImage, timerLeft + 36, timerTop, 18, 18, 10);
                    if (seconds < 10) {
                        Draw.drawNumber(g, ImageAssets.blackNumberImage, 0, timerLeft + 54, timerTop, 18, 18);
                        Draw.drawNumber(g, ImageAssets.blackNumberImage, seconds, timerLeft + 72, timerTop, 18, 18);
                        break;
                    }
                    Draw.drawNumber(g, ImageAssets.blackNumberImage, seconds, timerLeft + 54, timerTop, 18, 18);
                }
                break;
            default:
                break;
        }
        short bottomY = (short) (Display.height - headerHeight);
        paintStrip(g, (byte) 1, (short) 0, bottomY, width, headerHeight);
        // The button and its label are drawn only outside startLevel, where the leave press works.
        if (!inGame) {
            Draw.drawRegion(g, ImageAssets.buttonImage, 0, 0, ImageAssets.buttonImage.getWidth(), ImageAssets.buttonImage.getHeight(), 2, width + 0 - ImageAssets.borderImage.getWidth(), bottomY + headerHeight - ImageAssets.borderImage.getWidth(), 0);
            Draw.drawRegion(g, ImageAssets.buttonImage, 0, 0, ImageAssets.buttonImage.getWidth(), ImageAssets.buttonImage.getHeight(), 2, width + 0 - ImageAssets.borderImage.getWidth() - ImageAssets.buttonImage.getWidth(), bottomY + headerHeight - ImageAssets.borderImage.getWidth() - ImageAssets.buttonImage.getHeight(), 0);
            Draw.drawCell(g, ImageAssets.buttonLabelsImage, width + 0 - ImageAssets.borderImage.getWidth() - 13 - 23, bottomY + headerHeight - ImageAssets.borderImage.getWidth() - ImageAssets.buttonImage.getHeight() + 4, 23, 11, 1);
        }
        switch (state) {
            case 1:
                g.drawImage(ImageAssets.optionHeadImage, 6, bottomY - ImageAssets.optionHeadImage.getHeight(), 0);
                short slotsLeft = (short) (width + 0 - ImageAssets.borderImage.getWidth() - ImageAssets.buttonImage.getWidth() - 4 - ImageAssets.selectedHandImage.getWidth() - 8);
                short slotsTop = (short) (bottomY + ImageAssets.borderImage.getWidth());
                // The player's tally is centred in the bottom strip left of the hand cells, while
                // the opponent's is drawn at a fixed spot near the top-right.
                Draw.drawCell(g, ImageAssets.blackNumberImage, ImageAssets.borderImage.getWidth() + ((slotsLeft - ImageAssets.borderImage.getWidth() - 18) >> 1), slotsTop + ((ImageAssets.selectedHandImage.getHeight() - 18) >> 1), 18, 18, matchCounts[0]);
                Draw.drawCell(g, ImageAssets.blackNumberImage, Display.width - 40, 9, 18, 18, matchCounts[1]);
                for (byte slot = 0; slot < 3; slot = (byte) (slot + 1)) {
                    // Hand cells are 42x43 and spaced 46 px apart. The arrow over the current pick
                    // bobs by one pixel, changing every two frames.
                    Draw.drawCell(g, ImageAssets.selectedHandImage, slotsLeft + slot * 46, slotsTop, 42, 43, slot);
                    if (slot == slotIndex) {
                        Draw.drawRegion(g, ImageAssets.selectArrowImage, 0, 0, ImageAssets.selectArrowImage.getWidth(), ImageAssets.selectArrowImage.getHeight(), 5, slotsLeft + slot * 46 + ((42 - ImageAssets.selectArrowImage.getHeight()) >> 1), slotsTop - ImageAssets.selectArrowImage.getWidth() + 5 + Display.frameCount / 2 % 2, 0);
                    }
                }
                for (byte mark = 0; mark < playerPick.length; mark = (byte) (mark + 1)) {
                    if (playerPick[mark] != 0) {
                        // The player's hand is drawn at one fifth of the width. The opponent's is
                        // flipped and ends at four fifths, both centred on the screen's middle
                        // line.
                        paintIcon(g, (short) (Display.width / 5), (short) (Display.height >> 1), mark, false);
                    }
                    if (opponentPick[mark] != 0) {
                        paintIcon(g, (short) (Display.width - Display.width / 5), (short) (Display.height >> 1), mark, true);
                    }
                }
                break;
            case 2:
                // A 2x2 grid of goods icons with their weighted scores: scores[0] and scores[3] in
                // the top row, scores[1] and scores[2] 20 px lower, with columns 45 px apart.
                short x = (short) ImageAssets.cornerImage.getWidth();
                short y = (short) (bottomY + ImageAssets.borderImage.getWidth());
                g.drawImage(ImageAssets.manHeadImage, x, y, 0);
                short goodsY = (short) (y - 10);
                short goodsX1 = (short) (x + (5 + ImageAssets.manHeadImage.getWidth()));
                Draw.drawCell(g, ImageAssets.goodsIconImage, goodsX1, goodsY, 20, 31, 0);
                Draw.drawCell(g, ImageAssets.goodsIconImage, (short) (goodsX1 + 45), goodsY, 20, 31, 3);
                short goodsX2 = (short) (ImageAssets.cornerImage.getWidth() + 5 + ImageAssets.manHeadImage.getWidth());
                short goodsY2 = (short) (goodsY + 20);
                Draw.drawCell(g, ImageAssets.goodsIconImage, goodsX2, goodsY2, 20, 31, 1);
                Draw.drawCell(g, ImageAssets.goodsIconImage, (short) (goodsX2 + 45), goodsY2, 20, 31, 2);
                short digitX1 = (short) (ImageAssets.cornerImage.getWidth() + 5 + ImageAssets.manHeadImage.getWidth() + 20 + 2);
                short digitY1 = (short) (Display.height - headerHeight + ImageAssets.borderImage.getWidth() + 1 + 6);
                Draw.drawNumber(g, ImageAssets.redNumberImage, scores[0] * weights[0], digitX1, digitY1, 7, 8);
                Draw.drawNumber(g, ImageAssets.redNumberImage, scores[3] * weights[3], (short) (digitX1 + 45), digitY1, 7, 8);
                short digitX2 = (short) (ImageAssets.cornerImage.getWidth() + 5 + ImageAssets.manHeadImage.getWidth() + 20 + 2);
                short digitY2 = (short) (Display.height - headerHeight + ImageAssets.borderImage.getWidth() + 1 + 20 + 6);
                Draw.drawNumber(g, ImageAssets.redNumberImage, scores[1] * weights[1], digitX2, digitY2, 7, 8);
                Draw.drawNumber(g, ImageAssets.redNumberImage, scores[2] * weights[2], (short) (digitX2 + 45), digitY2, 7, 8);
                break;
            case 3:
                short x2 = (short) ImageAssets.cornerImage.getWidth();
                short y2 = (short) (bottomY + ImageAssets.borderImage.getWidth());
                g.drawImage(ImageAssets.manHeadImage, x2, y2, 0);
                Draw.drawNumber(g, ImageAssets.blackNumberImage, matchCounts[0], (Display.width >> 1) - 18, y2 + ((ImageAssets.manHeadImage.getHeight() - 18) >> 1), 18, 18);
                Draw.drawNumber(g, ImageAssets.blackNumberImage, matchCounts[1], (Display.width >> 1) + 18, ImageAssets.borderImage.getWidth() + 3, 18, 18);
                // Each paddle is drawn as the image plus a copy through Draw.drawRegion with
                // transform 2 to its right, matching the double-width Rect used for collisions.
                g.drawImage(ImageAssets.dangbanImage, topBarX, topBarY, 0);
                Draw.drawRegion(g, ImageAssets.dangbanImage, 0, 0, ImageAssets.dangbanImage.getWidth(), ImageAssets.dangbanImage.getHeight(), 2, topBarX + ImageAssets.dangbanImage.getWidth(), topBarY, 0);
                g.drawImage(ImageAssets.dangbanImage, bottomBarX, bottomBarY, 0);
                Draw.drawRegion(g, ImageAssets.dangbanImage, 0, 0, ImageAssets.dangbanImage.getWidth(), ImageAssets.dangbanImage.getHeight(), 2, bottomBarX + ImageAssets.dangbanImage.getWidth(), bottomBarY, 0);
                Draw.drawDebugRect(g, 65280, bottomBar, 0, 0);
                Draw.drawDebugRect(g, 65280, topBar, 0, 0);
                break;
            default:
                break;
        }
        switch (state) {
            case 1:
            case 3:
                // rewardItem is set whenever levelDone[0] is set in these two states, so the
                // reward icon always has an item to draw.
                if (levelDone[0]) {
                    g.drawImage(ImageAssets.winImage, (Display.width >> 1) - (ImageAssets.winImage.getWidth() >> 1), ((Display.height >> 1) - ImageAssets.winImage.getHeight()) - 20, 20);
                    g.drawImage(ImageAssets.jiangliWordImage, (Display.width >> 1) - (ImageAssets.winImage.getWidth() >> 1), (Display.height >> 1) + 20, 20);
                    Draw.drawCell(g, Icons.iconSheet(rewardItem.id / 100), ((Display.width >> 1) - (ImageAssets.winImage.getWidth() >> 1)) + ImageAssets.jiangliWordImage.getWidth() + 10, (Display.height >> 1) + 10 + ((ImageAssets.jiangliWordImage.getHeight() - 16) >> 1) + 10, 16, 16, ItemTable.get(rewardItem.id).icon);
                    return;
                } else if (levelDone[1]) {
                    g.drawImage(ImageAssets.failImage, (Display.width >> 1) - (ImageAssets.winImage.getWidth() >> 1), ((Display.height >> 1) - ImageAssets.winImage.getHeight()) - 20, 20);
                    return;
                }
                return;
            case 2:
                if (levelDone[0]) {
                    // The paid bonus is drawn to the right of its label at the screen centre once
                    // the run has ended.
                    g.drawImage(ImageAssets.jiangliMoneyImage, (Display.width >> 1) - ImageAssets.jiangliMoneyImage.getWidth(), Display.height >> 1, 20);
                    Draw.drawNumber(g, ImageAssets.blackNumberImage, bonus, (Display.width >> 1) + 5, (Display.height >> 1) + ((ImageAssets.jiangliMoneyImage.getHeight() - 18) >> 1), 18, 18);
                }
                return;
            default:
                return;
        }
    }

    /**
     * kind is a pick index from 0 to 2. Unflipped, x is the icon's left edge; flipped, the icon is
     * drawn through Draw.drawRegion with transform 2 so that it ends at x. Either way it is
     * centred vertically on y.
     */
    private static void paintIcon(Graphics g, short x, short y, byte kind, boolean flip) {
        if (!flip) {
            switch (kind) {
                case 0:
                    g.drawImage(ImageAssets.quantouIcon, x, y - (ImageAssets.quantouIcon.getHeight() >> 1), 20);
                    return;
                case 1:
                    g.drawImage(ImageAssets.jiandaoIcon, x, y - (ImageAssets.jiandaoIcon.getHeight() >> 1), 20);
                    return;
                case 2:
                    g.drawImage(ImageAssets.buIcon, x, y - (ImageAssets.buIcon.getHeight() >> 1), 20);
                    return;
                default:
                    return;
            }
        } else {
            switch (kind) {
                case 0:
                    Draw.drawRegion(g, ImageAssets.quantouIcon, 0, 0, ImageAssets.quantouIcon.getWidth(), ImageAssets.quantouIcon.getHeight(), 2, x - ImageAssets.quantouIcon.getWidth(), y - (ImageAssets.quantouIcon.getHeight() >> 1), 0);
                    return;
                case 1:
                    Draw.drawRegion(g, ImageAssets.jiandaoIcon, 0, 0, ImageAssets.jiandaoIcon.getWidth(), ImageAssets.jiandaoIcon.getHeight(), 2, x - ImageAssets.jiandaoIcon.getWidth(), y - (ImageAssets.jiandaoIcon.getHeight() >> 1), 0);
                    return;
                case 2:
                    Draw.drawRegion(g, ImageAssets.buIcon, 0, 0, ImageAssets.buIcon.getWidth(), ImageAssets.buIcon.getHeight(), 2, x - ImageAssets.buIcon.getWidth(), y - (ImageAssets.buIcon.getHeight() >> 1), 0);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Fills a strip with a solid colour and the frame tiles, then adds corner images on its top
     * edge for variant 0 or its bottom edge for variant 1. Drawing always starts at x 0.
     */
    private static void paintStrip(Graphics g, byte variant, short x, short y, short width, short height) {
        g.setColor(16237739);
        g.fillRect(0, y, width, height);
        GameMenu.drawFrameTiles(g, (short) 0, y, width, height);
        switch (variant) {
            case 0:
                g.drawImage(ImageAssets.cornerImage, 0, y, 0);
                g.drawImage(ImageAssets.cornerImage, width + 0 - ImageAssets.cornerImage.getWidth(), y, 0);
                return;
            case 1:
                g.drawImage(ImageAssets.cornerImage, 0, y + height - ImageAssets.cornerImage.getHeight(), 0);
                g.drawImage(ImageAssets.cornerImage, width + 0 - ImageAssets.cornerImage.getWidth(), y + height - ImageAssets.cornerImage.getHeight(), 0);
                return;
            default:
                return;
        }
    }
}
