/*
 * Models a falling pickup. setPos places it and its 20×20 box; update drops it by the shared
 * static speed each tick and tests the box against the player's box. A hit adds one to
 * GameScene.scores[kind], spawns an effect and kills the pickup. It also dies once below the
 * visible area. accelerate and resetSpeed raise or reset the fall speed for all pickups together,
 * and setPos must run before update so the box exists at a real position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Bullet - 下落物品类
 * 匀速下落，被玩家拾取时计分，绘制使用 goodsIconImage 物品图标图。
 */
public final class Bullet
{
    /** 构造方法
     * @param bulletKind 物品种类（0-3） */
    public Bullet(byte bulletKind)
    {
        // kind is used both as an index into GameScene.scores and as the icon cell number.
        this.kind = bulletKind;
        this.alive = true;
        this.box = new Rect();
    }

    /**
     * Holds a value from kinds, 0 to 3.
     */
    private byte kind;

    /** X坐标 */
    private short posX;

    /** Y坐标 */
    private short posY;

    /** 是否存活 */
    public boolean alive;

    /**
     * The box sits 11 px below posY and is 20×20, so it covers the lower part of the 20×31 icon.
     */
    private Rect box;

    public static final byte [] kinds = new byte[]{0, 1, 2, 3};

    /**
     * Counts accelerate calls since the last speed step. It is shared, so calling accelerate once
     * per pickup instead of once per frame would speed the ramp up.
     */
    private static short tickCounter;

    public static byte speed = 7;

    /**
     * 设置物品位置
     * @param x X坐标
     * @param y Y坐标
     */
    public final void setPos(short x, short y)
    {
        posX = x;
        posY = y;
        // The same 11 px offset is reapplied in update, so the box follows the icon.
        box.set(x, y + 11, 20, 20);
    }

    /**
     * 重置物品移动速度为初始值
     */
    public static void resetSpeed()
    {
        speed = 7;
        tickCounter = 0;
    }

    /**
     * 物品加速（每帧调用，每 130 帧速度加 1，上限 120）
     */
    public static void accelerate()
    {
        tickCounter++;
        if (tickCounter >= 130)
        {
            tickCounter = 0;
            speed++;
            // Every 130 calls the speed rises by 1, e.g. 7 becomes 8. Reaching the cap of 120
            // takes 113 × 130 = 14690 calls, and the cap keeps the byte positive.
            speed = speed > 120 ? 120 : speed;
        }
    }

    /**
     * 主更新循环 - 匀速下落，拾取时计分
     */
    public final void update()
    {
        if (!alive)
        {
            return;
        }

        // 匀速向下移动
        posY += speed;
        // The box is moved after every step; the pickup test uses this new position.
        box.setPos(posX, posY + 11);

        // 角色拾取检测
        if (Draw.intersects(GameMenu.player.getBox(), box))
        {
            // 更新得分
            GameScene.scores[kind]++;
            // 拾取特效（种类3额外震屏）
            if (kind == 3)
            {
                // Kind 3 also shakes the map and uses effect 12; the other kinds use effect 11.
                // Both effects appear at the player's x, 20 px below the top of the player's box.
                MapManager.shake(2, 5);
                SpriteEffect.addEffect(new SpriteEffect((byte) 12, GameMenu.player.posX, (short) (GameMenu.player.getBox().y + 20), false));
            }
            else
            {
                SpriteEffect.addEffect(new SpriteEffect((byte) 11, GameMenu.player.posX, (short) (GameMenu.player.getBox().y + 20), false));
            }

            // Dead pickups are skipped by update and render; returning here also skips the
            // off-screen test.
            alive = false;
            return;
        }

        // 离屏检测
        if (posY > MapManager.cameraY + Display.height)
        {
            // The pickup dies once its top passes the bottom of the view, cameraY +
            // Display.height.
            alive = false;
        }
    }

    /**
     * 渲染物品图标及其碰撞框
     * @param g 图形上下文
     */
    public final void render(Graphics g)
    {
        if (!alive)
        {
            return;
        }
        // 每个物品图标 20×31px，帧号为物品种类
        Draw.drawCell(g, ImageAssets.goodsIconImage, posX - MapManager.cameraX, posY - MapManager.cameraY, 20, 31, kind);
        // The collision box is outlined in red at its camera-relative position on every draw.
        Draw.drawDebugRect(g, 0xFF0000, box, MapManager.cameraX, MapManager.cameraY);
    }
}
