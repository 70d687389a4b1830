/*
 * Loads a binary .ani animation and answers size queries about its frames. The constructor reads a
 * 7-byte header, then image names that are resolved against the file's folder and loaded, then
 * cells cut from those images. Next come frames, each made of two rectangles and a list of placed
 * cells, and finally sequences of frame ids; from these it derives a width and height for each
 * frame. getFrameBox and getFrameHitBox map a sequence index and position to a frame's first or
 * second rectangle, mirrored on request, and release drops the arrays.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// 动画类

public final class SpriteAnim
{
    /**
     * Parallel to imageNames: entry i is the image loaded from path imageNames[i].
     */
    public Image[] images = null;
    /**
     * Replaced by the image count read from the file.
     */
    private int imageCount = 1;
    public String[] imageNames = null;

    /**
     * 图块数据
     * 0~3: x,y,width,height
     * 4:mirror
     */
    public short[][] cells = null;

    /**
     *存放超框数据(0-----4) (1----5) (2-----6) (3------7)
     */
    private short[][] rects = null;

    /**
     * 存放补偿数据  (0----- id) (1-----x) (2----y) (3----transform)
     */
    public short[][][] rectParts = null;

    /**
     * 存放序列帧数据   例： 1，2，3，4，5，4，3，2，1
     */
    public short[][] sequences = null;

    /**
     * 存放最大超框长度和宽度  (0------最大宽度) (1-----最大高度)
     */
    private int[][] bounds = null;

    /**
     * The result of load is not kept; after a failed load, the fields read before the failure are
     * set and the rest stay null.
     */
    public SpriteAnim(final String aniPath)
    {
        SpriteAnim.load(this, aniPath);
    }

    /**
     * bounds and imageCount are left as they were; after release, getSequenceLength and both
     * frame-box methods throw because sequences is null.
     */
    public static void release(SpriteAnim anim)
    {
        if (anim == null)
            return;
      
        anim.images = null;
        anim.imageNames = null;
        anim.cells = null;
        anim.rects = null;
        anim.rectParts = null;
        anim.sequences = null;
    }

    /**
     * Returns 0 for a null anim; an out-of-range sequenceId throws.
     */
    public static int getSequenceLength(SpriteAnim anim, int sequenceId)
    {
        if (anim == null)
            return 0;
        return anim.sequences[sequenceId].length;

    }

    private static boolean load(SpriteAnim anim, String path)
    {
        try
        {
        	 // Any class can resolve a path that starts with '/', because such a path is looked up
        	 // from the resource root.
        	 final Class<?> ref = "a".getClass();
            InputStream is = ref.getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            // Each image name stored in the file is appended to this folder prefix at the
            // image-loading step below.
            final String prefix = Draw.getDirectory(path);

            // 判断文件是否可用
            boolean available = true;
            final byte[] head = {'J', 'A', 'C', 'K'};
            final byte[] version =
            {'0', '1', '0'};
            // Seven bytes: four header bytes, then three version bytes; any mismatch makes load
            // return false before anything else is read.
            final byte[] buf = new byte[7];
            dis.read(buf);
            for (int i = 0; i < head.length; i++)
            {
                if (head[i] != buf[i])
                    available = false;
            }
            for (int i = 0; i < version.length; i++)
            {
                if (version[i] != buf[i + 4])
                    available = false;
            }
            if (!available)
                return false;

            // 读取图片名称
            anim.imageCount = dis.readByte();
            anim.images = new Image[anim.imageCount];
            anim.imageNames = new String[anim.imageCount];
            for (int i = 0; i < anim.imageCount; i++)
            {
                // 图片名称
            	final String name = dis.readUTF();
                anim.imageNames[i] = prefix + name;
                anim.images[i] = Draw.loadImage(anim.images[i],
                        anim.imageNames[i]);
            }

            // 读取帧数据
            anim.cells = new short[dis.read()][5];
            for (int i = 0; i < anim.cells.length; i++)
            {
                anim.cells[i][4] = dis.readByte(); // mirror
                anim.cells[i][0] = dis.readShort(); // x
                anim.cells[i][1] = dis.readShort(); // y
                anim.cells[i][2] = dis.readShort(); // width
                anim.cells[i][3] = dis.readShort(); // height
            }

            // 读取超框数据
    
            anim.rects = new short[dis.readShort()][8];
            anim.rectParts = new short[anim.rects.length][][];
            for (int i = 0; i < anim.rects.length; i++)
            {
             
			 anim.rects[i][0] = dis.readShort(); // x0 -- 超框x
			 anim.rects[i][1] = dis.readShort(); // y0 -- 超框y
			 anim.rects[i][2] = dis.readShort(); // x1
			 anim.rects[i][3] = dis.readShort(); // y1
			 anim.rects[i][4] = dis.readShort(); // x0
			 anim.rects[i][5] = dis.readShort(); // y0
			 anim.rects[i][6] = dis.readShort(); // x1
			 anim.rects[i][7] = dis.readShort(); // y1

                // Each part refers to a cell by its index, places it at an x,y offset and gives a
                // transform code; there are at most 255 parts per frame.
                anim.rectParts[i] = new short[dis.read()][4];
                for (int j = 0; j < anim.rectParts[i].length; j++)
                {
                    anim.rectParts[i][j][0] = dis.readShort(); // id
                    anim.rectParts[i][j][1] = dis.readShort(); // x
                    anim.rectParts[i][j][2] = dis.readShort(); // y
                    anim.rectParts[i][j][3] = dis.readByte(); // transform
                }

            }

            // 序列帧
            anim.sequences = new short[dis.read()][];
            for (int i = 0; i < anim.sequences.length; i++)
            {
                anim.sequences[i] = new short[dis.read()];
                for (int j = 0; j < anim.sequences[i].length; j++)
                    anim.sequences[i][j] = dis.readShort();
            }

            // computeBounds reads both cells and rectParts, so it must run after both have been
            // filled.
            SpriteAnim.computeBounds(anim);

            dis.close();
            is.close();
			System.gc();

            return true;
        }
        catch (Exception e)
        {
            // 加载失败
        }
        return false;
    }

    /**
     * For each frame, takes the smallest part offsets as the left and top edges and the largest
     * offset plus cell size, less a transform adjustment, as the right and bottom edges. Example:
     * parts at x=-10 with cell width 20 and at x=5 with cell width 30, both with transform 0, give
     * x0=-10 and x1=35, so width 45.
     */
    private static void computeBounds(SpriteAnim anim)
    {
        anim.bounds = new int[anim.rectParts.length][2];
        for (int frameId = 0; frameId < anim.bounds.length; frameId++)
        {
        	 // 999 and -999 are sentinels; a frame with no parts ends up with width and height of
        	 // -1998.
        	 short x0 = 999, y0 = 999;
             int x1 = -999, y1 = -999;

            for (int i = 0; i < anim.rectParts[frameId].length; i++)
            {
                final short[] rectPart = anim.rectParts[frameId][i];
                final short[] cell = anim.cells[rectPart[0]];

                int mirrorXOffset = 0;
                int mirrorYOffset = 0;
                // The transform code picks which cell size, width or height, is subtracted from
                // the far edge on each axis; code 0 and unlisted codes subtract nothing.
                switch (rectPart[3])
                {
                case 1:
                    mirrorXOffset = -cell[3];
                    break;
                case 2:
                    mirrorXOffset = -cell[2];
                case 6:
                    mirrorYOffset = -cell[3];
                    break;
                case 3:
                    mirrorYOffset = -cell[2];
                    break;
                case 4:
                    mirrorXOffset = -cell[2];
                    break;
                case 5:
                    mirrorXOffset = -cell[3];
                    mirrorYOffset = -cell[2];
                    break;
                }

                if (rectPart[1] < x0)
                    x0 = rectPart[1];
                if (rectPart[2] < y0)
                    y0 = rectPart[2];
                if (rectPart[1] + cell[2] > x1)
                    x1 = rectPart[1] + cell[2] + mirrorXOffset;
                if (rectPart[2] + cell[3] > y1)
                    y1 = rectPart[2] + cell[3] + mirrorYOffset;
            }

            anim.bounds[frameId][0] = x1 - x0;
            anim.bounds[frameId][1] = y1 - y0;
        }

    }

    /**
     * Returns null for a null anim, while an out-of-range sequence index or position falls back to
     * 0 instead of throwing. Mirroring flips the box across x=0: with columns 4 and 6 holding -5
     * and 15, x is -5 unmirrored and -15 mirrored, and the width is 20 in both cases.
     */
    public static Rect getFrameHitBox(SpriteAnim anim, int movementIndex, int orderNum, boolean mirror)
    {
        if (anim == null)
            return null;
        if (movementIndex >= anim.sequences.length)
        	movementIndex = 0;

        if (orderNum >= anim.sequences[movementIndex].length)
        	orderNum = 0;

        short frameId = anim.sequences[movementIndex][orderNum];
        int f_x, f_y, f_width, f_height;
        if (mirror)
        {
            f_x = -anim.rects[frameId][6];
        }
        else
        {
            f_x = anim.rects[frameId][4];
        }
        f_y = anim.rects[frameId][5];
        f_width = anim.rects[frameId][6] - anim.rects[frameId][4];
        f_height = anim.rects[frameId][7] - anim.rects[frameId][5];

        Rect frameRect = new Rect(f_x, f_y, f_width, f_height);
        frameRect.x = f_x;
        frameRect.y = f_y;
        frameRect.width = f_width;
        frameRect.height = f_height;
        return frameRect;
    }
    

    /**
     * Same lookup as getFrameHitBox but on columns 0–3; there is no null test on anim, so a null
     * anim throws.
     */
    public static Rect getFrameBox(SpriteAnim anim, int movementIndex,
                                              int orderNum, boolean mirror)
    {
     
         if (movementIndex >= anim.sequences.length)
        	movementIndex = 0;

        if (orderNum >= anim.sequences[movementIndex].length)
        	orderNum = 0;

        short frameId = anim.sequences[movementIndex][orderNum];
        int f_x, f_y, f_width, f_height;

        if (mirror)
        {
            f_x = -anim.rects[frameId][2];
        }
        else
        {
            f_x = anim.rects[frameId][0];
        }
        f_y = anim.rects[frameId][1];
        f_width = anim.rects[frameId][2] - anim.rects[frameId][0];
        f_height = anim.rects[frameId][3] - anim.rects[frameId][1];

        Rect frameRect = new Rect(f_x, f_y, f_width, f_height);
        frameRect.x = f_x;
        frameRect.y = f_y;
        frameRect.width = f_width;
        frameRect.height = f_height;

        return frameRect;
    }


}
