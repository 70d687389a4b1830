/*
 * Keeps one static standing platform. load picks a base position: 80,0 by default, or GameMenu's
 * saved coordinates when guardFlag is set. It also loads the animation. updateBoxes turns the
 * current frame's boxes into world boxes. Role.checkBlockV stands characters on bodyBox while
 * guardFlag is set. checkCollision measures how far a box sinks into the map's ground bodies. load
 * must run before updateBoxes does anything, and render draws only on map 55.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Advisor - 军师装置
 * 提供碰撞框供角色站立，仅在 mapId=55 的地图中绘制。
 */
public final class Advisor
{
    /** 基准 X 坐标 */
    public static short baseX;

    /** 基准 Y 坐标 */
    public static short baseY;

    /** 当前帧 */
    public static short frame;

    /** 装置动画 */
    public static SpriteAnim anim;

    /** 通用碰撞框 */
    public static Rect box;

    /** 地形碰撞框（type=1） */
    public static Rect bodyBox;

    /**
     * 更新碰撞框
     */
    public static void updateBoxes()
    {
        // Until load has created the animation, updateBoxes returns at once and both boxes keep
        // their previous values, which may still be null.
        if (anim == null)
        {
            return;
        }
        box = SpriteAnim.getFrameHitBox(anim, 0, frame, false);
        bodyBox = SpriteAnim.getFrameBox(anim, 0, frame, false);
        // Type 1 makes calcBlockV treat this box like a flat platform top, so a character's feet
        // are pushed up onto it.
        bodyBox.type = 1;
        // Frame boxes are relative to the sprite origin. Adding the base position moves them into
        // world space, e.g. baseX 80 with box.x -10 gives 70.
        box.setPos(baseX + box.x, baseY + box.y);
        bodyBox.setPos(baseX + bodyBox.x, baseY + bodyBox.y);
    }

    /**
     * 重置装置状态
     */
    public static void reset()
    {
        // Clearing guardFlag here also stops Role.checkBlockV from using bodyBox, and makes the
        // next load use the default position.
        GameMenu.busy = false;
        GameMenu.paused = false;
        GameMenu.guardFlag = false;
    }

    /**
     * 加载装置动画和初始位置
     */
    public static void load()
    {
        if (!GameMenu.guardFlag)
        {
            // 默认位置
            baseX = 80;
            baseY = 0;
        }
        else
        {
            // 使用保存的位置
            baseX = GameMenu.savedX;
            baseY = GameMenu.savedY;
        }
        // A new animation object is built on every load.
        anim = new SpriteAnim("/gunshi.ani");
    }

    /**
     * 检测碰撞盒与地面的交叉碰撞
     * @param body 碰撞盒
     * @return Y方向碰撞偏移
     */
    public static int checkCollision(Rect body)
    {
        // The result starts at 0 and only ever takes smaller values, so it is never positive: it
        // is the largest upward push needed, or 0.
        int result = 0;
        int len = MapManager.groundBodies.length;
        for (short i = 0; i < len; i++)
        {
            Rect cb = MapManager.groundBodies[i];
            int offset = 0;
            if (Draw.intersects(body, cb))
            {
                if (cb.type == 1 || cb.type == 7)
                {
                    // For a flat block the offset is the block top minus the body bottom, e.g.
                    // cb.y 100 with a body bottom of 110 gives -10, a push of 10 px up.
                    offset = cb.y - (body.y + body.height);
                }
                else if (cb.type == 2)
                {
                    if (body.x + body.width >= cb.x && body.x <= cb.x + cb.width)
                    {
                        // The slope surface is measured under the body's centre using 8-bit fixed
                        // point. It runs from cb.y+height at the left edge to cb.y at the right
                        // edge. Example: cb x=0, y=100, w=40, h=20 and body x=10, w=20 give centre
                        // 20 and 20*20*256/40>>8 = 10, so a surface at y 110.
                        offset = cb.y - (body.y + body.height) + (cb.height - ((cb.height * (body.x + (body.width >> 1) - cb.x) << 8) / cb.width >> 8));
                    }
                    else
                    {
                        // When the body lies outside the slope's span, the block's top edge is
                        // used as for a flat block.
                        offset = cb.y - (body.y + body.height);
                    }
                }
                else if (cb.type == 6)
                {
                    if (body.x + body.width >= cb.x && body.x <= cb.x + cb.width)
                    {
                        // Mirror of type 2, measured from the right edge: the surface is cb.y at
                        // the left edge and cb.y+height at the right edge.
                        offset = cb.y - (body.y + body.height) + (cb.height - (((cb.x + cb.width - (body.x + (body.width >> 1))) * cb.height << 8) / cb.width >> 8));
                    }
                    else
                    {
                        offset = cb.y - (body.y + body.height);
                    }
                }
            }
            if (offset != 0)
            {
                // A positive offset never wins against the starting 0, so overlaps that would push
                // downward are ignored.
                result = result > offset ? offset : result;
            }
        }
        return result;
    }

    /**
     * 渲染装置动画
     * @param g 图形上下文
     */
    public static void render(Graphics g)
    {
        // Only the drawing is tied to this map. The boxes and the collision use do not check
        // mapId.
        if (MapManager.mapId != 55)
        {
            return;
        }
        // World coordinates become screen coordinates by subtracting the camera position. Sequence
        // 0 is always used, unmirrored.
        Draw.drawSprite(g, anim, baseX - MapManager.cameraX, baseY - MapManager.cameraY, 0, frame, false);
    }
}
