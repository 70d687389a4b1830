/*
 * A named character of kind 2 whose animation and name come from Role's tables by roleId.
 * setAction turns it, marks it moving and stores targetX. Because turning resets the state to 0,
 * the caller must then switch it to state 1 before update walks it toward the target. Arriving
 * calls onReachTarget, which clears movement and tells GameMenu to enter the waiting stage and
 * advance. render draws the sprite and centres the name above the current frame's body box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Npc - 武将角色类
 * Role 子类，移动到目标X坐标后进入关卡。
 */
public final class Npc extends Role
{
    /** 构造方法
     * @param kind 武将种类
     * @param roleId 角色ID（通过 Role.getRoleAnim 加载动画和显示名字）
     * @param x 初始X坐标
     * @param y 初始Y坐标 */
    public Npc(byte kind, int roleId, short x, short y)
    {
        // Kind 2 is not 0, so setPos skips resetMount and the one-way wall rules in calcBlockH do
        // not apply.
        super((byte) 2);
        active = true;
        this.roleId = roleId;
        // Returns null when roleId has no role record or no matching animation record.
        anim = getRoleAnim(roleId);
        setPos(x, y);
        setFacing(true);
        setState((byte) 0);
    }

    /** 动画实例 */
    private SpriteAnim anim;

    // ========================================
    // 位移控制
    // ========================================

    /**
     * 设置移动动作
     * @param direction 朝向：1=左, 2=右
     * @param targetPos 目标X坐标
     */
    public final void setAction(byte direction, short targetPos)
    {
        // moving stays true until onReachTarget clears it, but update walks only while the state
        // is 1.
        moving = true;
        if (direction == 1)
        {
            // Values other than 1 and 2 leave the facing as it was, but still set the target.
            faceLeft();
        }
        else if (direction == 2)
        {
            faceRight();
        }
        targetX = targetPos;
    }

    /**
     * 移动到达目标后的回调：结束移动，进入关卡
     */
    private void onReachTarget()
    {
        // Clearing moving first stops further steps even if the state stays 1.
        moving = false;
        targetX = 0;
        // The stage is entered with GameMenu's waitingCommand before advance is called; this
        // happens once per arrival.
        GameMenu.instance.enterStage(GameMenu.instance.waitingCommand);
        GameMenu.instance.advance();
    }

    // ========================================
    // 朝向控制
    // ========================================

    /**
     * 面向右方（重置状态并设置朝向）
     */
    public final void faceRight()
    {
        setState((byte) 0);
        // Always ends with facingLeft false and dir 2.
        facingLeft = facingLeft ? !facingLeft : facingLeft;
        dir = facingLeft ? (byte) 1 : (byte) 2;
    }

    /**
     * 面向左方（重置状态并设置朝向）
     */
    public final void faceLeft()
    {
        setState((byte) 0);
        // Always ends with facingLeft true and dir 1.
        facingLeft = facingLeft ? facingLeft : !facingLeft;
        dir = facingLeft ? (byte) 1 : (byte) 2;
    }

    // ========================================
    // 更新循环
    // ========================================

    /**
     * 主更新循环
     */
    public final void update()
    {
        if (!active)
        {
            return;
        }
        // The frame advances on every 4th display frame and wraps to 0 after the last frame of the
        // current state's sequence. With 6 frames, one full cycle takes 24 display frames.
        if (Display.frameCount % 4 == 0)
        {
            if (frame < SpriteAnim.getSequenceLength(anim, state) - 1)
            {
                frame++;
            }
            else
            {
                frame = 0;
            }
        }
        switch (state)
        {
        case 0:
            break;
        case 1:
        	// moveSpeed is a static shared by every Role, 9 by default.
        	byte speed = moveSpeed;
        	if(moving)
        	{
	            if (facingLeft)
	            {
	            	// A step is caught only when it passes the target. Example: from 105 toward
	            	// 100, one step of 9 gives 96, which is snapped to 100, and onReachTarget
	            	// runs. Landing exactly on the target, e.g. from 109, triggers nothing until
	            	// the next step passes it and snaps back.
	            	posX -= speed;
	                if (posX < targetX)
	                {
	                	posX = targetX;
	                	if (posX == targetX)
	                	{
	                		onReachTarget();
	                	}
	                }
	            }
	            else
	            {
	            	// The same snapping happens moving right, caught only when posX goes past
	            	// targetX.
	            	posX += speed;
	                if (posX > targetX)
	                {
	                	posX = targetX;
	                	if (posX == targetX)
	                	{
	                		onReachTarget();
	                	}
	                }
	            }
        	}
            break;
        }
    }

    // ========================================
    // 碰撞 / 渲染
    // ========================================

    /**
     * 获取碰撞盒
     * @return 碰撞盒
     */
    public final Rect getBounds()
    {
        // Rebuilt from the current state, frame and facing on every call. It overwrites the shared
        // bodyBox field that Role's collision code reads.
        bodyBox = SpriteAnim.getFrameBox(anim, state, frame, facingLeft);
        bodyBox.setPos(posX + bodyBox.x, posY + bodyBox.y);
        return bodyBox;
    }

    /**
     * 渲染武将精灵
     * @param g 图形上下文
     */
    public final void render(Graphics g)
    {
        if (!active)
        {
            return;
        }
        Draw.drawSprite(g, anim, posX - MapManager.cameraX, posY - MapManager.cameraY, state, frame, facingLeft);

        // 绘制角色名称文字（居中，在角色头顶）
        String name = "";
        RoleInfo info;
        if ((info = findRoleInfo(roleId)) != null)
        {
            // Without a role record the name stays empty, and an empty string is still drawn.
            name = info.name;
        }
        // The text is centred on posX by subtracting half its width. It sits one line height plus
        // 3 px above a point found by subtracting the body box height from posY.
        Draw.drawText(g, name, posX - MapManager.cameraX - (Display.font.stringWidth(name) >> 1), posY - MapManager.cameraY - getBounds().height - Display.lineHeight - 3, 0xFFFFFF, 0x0F36DB, 0, Display.font);
    }
}
