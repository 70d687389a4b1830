/*
 * Reads exit records from a text resource and groups them by their map into portals, which hold
 * each exit's full data. zones is a parallel array holding only each exit's open flag. load
 * chooses the active map and loads the portal animation, and it must run before checkTrigger or
 * render. Each tick, checkTrigger finds the exit the player overlaps and shows its label. On the
 * entry key it either copies the exit's destination into the static dest fields and opens a
 * confirm dialog (state 29), or reports that the exit is closed. enableExit and disableExit change
 * only the flags in zones.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Portal - 传送门类
 * 管理传送门的位置、动画和触发检测。
 */
public final class Portal
{
    /** 显示模式 */
    public static byte mode;

    /** 传送门ID */
    public short id;

    /** 当前传送门ID */
    private static short activeId;

    /** 传送门动画 */
    private static SpriteAnim anim;

    /** 所有传送门数组 */
    public static Portal[] portals;

    /** 出口数组 */
    public ExitPoint[] exits;

    /**
     * Same order and the same exit counts as portals. checkTrigger and render use one index i for
     * both arrays, so they must stay in step.
     */
    public static Portal[] zones;

    /** 传送区域出口数组（与 exits 一一对应） */
    public ExitPoint[] zoneExits;

    /** 当前触发的传送门名称 */
    private static String pendingName;

    /** 名字X坐标 */
    private static short nameX;

    /** 名字Y坐标 */
    private static short nameY;

    /** 对话框宽度 */
    private static short dialogW;

    /** 对话框高度 */
    private static short dialogH;

    /** 对话框文字行 */
    private static String[] dialogLines;

    static
    {
        // Runs on first use of the class, so portals and zones exist before load or checkTrigger.
        loadPortals();
    }

    /**
     * 载入 /provide/portal.txt：@count=N，然后 N 行
     * @exit|@map=<所在地图>|@x=|@y=|@label=<名称>|@open=true/false|@kind=|@destMap=|@destX=|@destY=|@destDir=|
     * 同一地图的出口组成一个 Portal（portals），zones 与之一一对应，保存各出口的开启状态。
     */
    public static void loadPortals()
    {
        String[] lines = Draw.readRecords(Draw.readText("/provide/portal.txt"), "@count", "@exit");
        int len = lines.length;
        // Sized for the worst case of every record being on a different map; only the first
        // mapCount entries of ids are used.
        short[] mapIds = new short[len];
        int mapCount = 0;
        short[] ids = new short[len];
        for (int i = 0; i < len; i++)
        {
            // First pass: map ids are collected, and distinct ones are recorded in first-seen
            // order. Example: records on maps 5, 7, 5 give ids [5, 7] and mapCount 2.
            mapIds[i] = Short.parseShort(Draw.extractValue(lines[i], "@map", "|"));
            boolean known = false;
            for (int k = 0; k < mapCount; k++)
            {
                if (ids[k] == mapIds[i])
                {
                    known = true;
                }
            }
            // A map already recorded is not added again, so each map gets exactly one group.
            if (!known)
            {
                ids[mapCount++] = mapIds[i];
            }
        }
        portals = new Portal[mapCount];
        zones = new Portal[mapCount];
        for (int k = 0; k < mapCount; k++)
        {
            // Second pass counts this map's records to size both exit arrays exactly.
            int n = 0;
            for (int i = 0; i < len; i++)
            {
                if (mapIds[i] == ids[k])
                {
                    n++;
                }
            }
            portals[k] = new Portal();
            portals[k].id = ids[k];
            portals[k].exits = new ExitPoint[n];
            zones[k] = new Portal();
            zones[k].id = ids[k];
            zones[k].zoneExits = new ExitPoint[n];
            // Third pass fills the arrays in file order, so exit index j is the j-th record for
            // that map.
            n = 0;
            for (int i = 0; i < len; i++)
            {
                if (mapIds[i] != ids[k])
                {
                    continue;
                }
                String line = lines[i];
                ExitPoint e = new ExitPoint();
                e.x = Short.parseShort(Draw.extractValue(line, "@x", "|"));
                e.y = Short.parseShort(Draw.extractValue(line, "@y", "|"));
                e.label = Draw.extractValue(line, "@label", "|");
                e.enabled = Draw.extractValue(line, "@open", "|").equals("true");
                e.kind = Byte.parseByte(Draw.extractValue(line, "@kind", "|"));
                e.destMap = Short.parseShort(Draw.extractValue(line, "@destMap", "|"));
                e.destX = Short.parseShort(Draw.extractValue(line, "@destX", "|"));
                e.destY = Short.parseShort(Draw.extractValue(line, "@destY", "|"));
                e.destDir = Byte.parseByte(Draw.extractValue(line, "@destDir", "|"));
                portals[k].exits[n] = e;
                // The zone entry copies only the open flag. Its other fields stay at defaults, and
                // its box is never set.
                zones[k].zoneExits[n] = new ExitPoint();
                zones[k].zoneExits[n].enabled = e.enabled;
                n++;
            }
        }
    }

    /**
     * 设置当前传送门组并加载传送门动画
     * @param mapId 地图ID
     */
    public static void load(short mapId)
    {
        // The animation is built again on every load. unload releases it.
        activeId = mapId;
        anim = new SpriteAnim("/chuansongmen.ani");
    }

    /**
     * 卸载传送门
     */
    public static void unload()
    {
        // Clearing pendingName stops render from drawing a stale label.
        SpriteAnim.release(anim);
        anim = null;
        pendingName = null;
    }

    /**
     * 检测角色是否在传送区域内，如果是显示交互提示
     * @param player 玩家角色
     */
    public static void checkTrigger(PlayerHero player)
    {
        if (portals == null || portals.length <= 0)
        {
            return;
        }
        // Finds the index of the active map's group. If that group has no exits, the method
        // returns here.
        short i = 0;
        for (short len = (short) portals.length; i < len; i++)
        {
            if (portals[i].id != activeId)
            {
                continue;
            }
            if (portals[i].exits == null || portals[i].exits.length <= 0)
            {
                return;
            }
            break;
        }
        // No group matches activeId, so there is nothing to test.
        if (i >= portals.length)
        {
            return;
        }
        for (short j = 0, len = (short) portals[i].exits.length; j < len; j++)
        {
            // Each exit's box is rebuilt every call from frame 0 of sequence 0 of the portal
            // animation, then moved to the exit's position. anim must therefore be loaded.
            portals[i].exits[j].box = SpriteAnim.getFrameBox(anim, 0, 0, false);
            portals[i].exits[j].box.setPos(portals[i].exits[j].x + portals[i].exits[j].box.x,
                                           portals[i].exits[j].y + portals[i].exits[j].box.y);
            // The first exit the player overlaps wins. The method returns after handling it, so
            // later exits are not tested that tick.
            if (Draw.intersects(player.getBox(), portals[i].exits[j].box))
            {
                pendingName = portals[i].exits[j].label;
                // The label is centred on the player's x and placed 50 px above the top of the
                // exit's box.
                nameX = (short) (player.posX - (Display.font.stringWidth(pendingName) >> 1));
                nameY = (short) (portals[i].exits[j].box.y - 50);
                // The entry key is tested without blocking, and the result is acted on only while
                // the player overlaps this exit.
                if (Display.isPressed(16384, false)) // 进入
                {
                    // Entering needs the exit's flag in zones to be open and Settings.locked to be
                    // false. The flag in portals is not consulted here.
                    if (zones[i].zoneExits[j].enabled && !Settings.locked)
                    {
                        // The player is set to state 1 in both the open and the closed case.
                        player.setState((byte) 1);
                        // 已开，可传送
                        destType = portals[i].exits[j].kind;
                        // The chosen exit's destination is kept in statics so it can be used after
                        // the dialog closes.
                        destX = portals[i].exits[j].destX;
                        destDir = portals[i].exits[j].destDir;
                        destY = portals[i].exits[j].destY;
                        destMap = portals[i].exits[j].destMap;
                        // Map 1001 uses one prompt and clears the label; any other map uses a
                        // different prompt and keeps the label.
                        if (MapManager.mapId == 1001)
                        {
                            showDialog(new StringBuffer("是否进入 ").append(pendingName).append("？").toString());
                            pendingName = null;
                        }
                        else
                        {
                            showDialog(new StringBuffer("是否返回村庄 ").append(pendingName).append("？").toString());
                        }
                    }
                    else if (!Settings.locked && !zones[i].zoneExits[j].enabled)
                    {
                        // 未开，不可传送
                        player.setState((byte) 1);
                        // Closed exits show a message and set no destination.
                        GameMenu.showMessage("关卡未开启", false, false, (byte) 1);
                    }
                }
                // onPortal is set whenever the player stands in an open exit while unlocked,
                // pressed or not.
                if (zones[i].zoneExits[j].enabled && !Settings.locked)
                {
                    GameMenu.instance.onPortal = true;
                }
                return;
            }
            // Cleared for each non-overlapping exit tested before a match, so the label disappears
            // once the player leaves every exit.
            pendingName = null;
        }
    }

    /**
     * This and the next dest fields keep the last chosen exit's values until another open exit is
     * entered.
     */
    public static byte destType;

    public static short destX;

    public static short destY;

    public static byte destDir;

    public static short destMap;

    private static void showDialog(String content)
    {
        // The current state is pushed before switching to 29, so the earlier state can be restored
        // when the dialog ends.
        GameMenu.pushState(GameMenu.state);
        GameMenu.state = 29;
        // Text is wrapped to the dialog width minus two corner widths. The height is the lines
        // times lineHeight, plus two corner heights, plus a button height. Example: 3 lines at 16
        // px, 8 px corners and a 20 px button give 48 + 16 + 20 = 84.
        dialogW = (short) (Display.width - 80);
        dialogLines = Draw.wrapText(content, Display.font, dialogW - (ImageAssets.cornerImage.getWidth() << 1));
        dialogH = (short) (dialogLines.length * Display.lineHeight + (ImageAssets.cornerImage.getHeight() << 1) + ImageAssets.buttonImage.getHeight());
    }

    /**
     * 渲染传送门动画和名称提示
     * @param g 图形上下文
     */
    public static void render(Graphics g)
    {
        if (portals == null || portals.length <= 0)
        {
            return;
        }
        short i = 0;
        for (short len = (short) portals.length; i < len; i++)
        {
            if (portals[i].id != activeId)
            {
                continue;
            }
            if (portals[i].exits == null || portals[i].exits.length <= 0)
            {
                break;
            }
            for (short j = 0, len1 = (short) portals[i].exits.length; j < len1; j++)
            {
                // Open exits use sequence 0 and closed ones sequence 1.
                int ani = zones[i].zoneExits[j].enabled ? 0 : 1;
                // The frame steps every 2 display frames, offset by the group index. It wraps at
                // the length of sequence 0 even when sequence 1 is drawn.
                int frame = (Display.frameCount + i) / 2 % SpriteAnim.getSequenceLength(anim, 0);
                Draw.drawSprite(g, anim, portals[i].exits[j].x - MapManager.cameraX, portals[i].exits[j].y - MapManager.cameraY, ani, frame, false);
            }
            break;
        }
        // The underline runs 5 px past each end of the text, 5 px below the line height.
        if (pendingName != null && !pendingName.equals(""))
        {
            Draw.drawText(g, pendingName, nameX - MapManager.cameraX, nameY - MapManager.cameraY, 0xFFFFFF, 0x1D612E, 0);
            g.setColor(0xFFFFFF);
            g.drawLine(nameX - 5 - MapManager.cameraX, nameY + Display.lineHeight + 5 - MapManager.cameraY, nameX + Display.font.stringWidth(pendingName) + 5 - MapManager.cameraX, nameY + Display.lineHeight + 5 - MapManager.cameraY);
        }
    }

    public static void renderBackground(Graphics g)
    {
        // The extra column and row cover screens whose size is not a whole number of tiles.
        // Example: a 240 px width with 50 px tiles gives 5 columns, 250 px.
        short cols = (short) (Display.width / ImageAssets.shadeTileImage.getWidth() + 1);
        short rows = (short) (Display.height / ImageAssets.shadeTileImage.getHeight() + 1);
        for (short i = 0; i < cols; i++)
        {
            for (short j = 0; j < rows; j++)
            {
                g.drawImage(ImageAssets.shadeTileImage, i * ImageAssets.shadeTileImage.getWidth(), j * ImageAssets.shadeTileImage.getHeight(), 0);
            }
        }
        // Subtraction binds tighter than the shift, so this is half the free space, which centres
        // the dialog.
        short dialogX = (short) (Display.width - dialogW >> 1);
        short dialogY = (short) (Display.height - dialogH >> 1);
        GameMenu.drawFrame(g, dialogX, dialogY, dialogW, dialogH, true, true);
        g.setColor(0x000000);
        for (short i = 0, len = (short) dialogLines.length; i < len; i++)
        {
            // Each line is centred on the screen and stacked one lineHeight apart, starting below
            // the top corner.
            g.drawString(dialogLines[i], Display.width >> 1, dialogY + ImageAssets.cornerImage.getHeight() + i * Display.lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * 启用指定传送门的指定出口
     */
    public static void enableExit(short portalId, short exitIndex)
    {
        // Only the first group with this map id is changed. An index out of range, or an id with
        // no group, does nothing.
        for (short i = 0; i < zones.length; i++)
        {
            if (zones[i].id != portalId)
            {
                continue;
            }
            if (exitIndex >= zones[i].zoneExits.length || exitIndex < 0)
            {
                return;
            }
            zones[i].zoneExits[exitIndex].enabled = true;
            return;
        }
    }

    /**
     * 禁用指定传送门的指定出口
     */
    public static void disableExit(short portalId, short exitIndex)
    {
        // Mirrors enableExit. checkTrigger and render see the change on their next call.
        for (short i = 0; i < zones.length; i++)
        {
            if (zones[i].id != portalId)
            {
                continue;
            }
            if (exitIndex >= zones[i].zoneExits.length || exitIndex < 0)
            {
                return;
            }
            zones[i].zoneExits[exitIndex].enabled = false;
            return;
        }
    }
}
