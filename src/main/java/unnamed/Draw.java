/*
 * Stateless static helpers shared by the whole game: text resource parsing and wrapping, image
 * loading that turns failure into null, clipped region and sprite drawing with mirroring, outlined
 * text, rectangle collision, fixed-point trigonometry and random numbers. The drawing helpers skip
 * null images or empty regions, so callers can pass assets that failed to load. drawSprite reads
 * SpriteAnim's sequences, rectParts, cells and images tables and draws each part through
 * drawRegion.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 公用工具：读取资源、画图、碰撞、随机数
public final class Draw {
	private static final Random random = new Random();

	// 翻转后的变换：镜像再叠加原变换（Sprite.TRANS_*）
	private static final int[] MIRRORED = {2, 3, 0, 1, 5, 4, 7, 6};

	// ---------------- 文本资源 ----------------

	// 取 key 之后第一个 "=" 到 end 之间的文本；没有 end 时取到结尾，没有 key 时返回 ""
	public static String extractValue(String text, String key, String end) {
		if (text == null)
			return "";
		int keyPos = text.indexOf(key);
		if (keyPos < 0)
			return "";
		// The key matches its first occurrence, even inside a longer key; with
		// "@hpMax=9\r\n@hp=3", key "@hp" gives "9". Example: extractValue("@a=5\r\n@b=6", "@b",
		// "\r\n") gives "6".
		int valueStart = text.indexOf('=', keyPos);
		if (valueStart < 0)
			return "";
		// The search for end starts after '=', so an end string that is empty or missing still
		// yields the rest of the text.
		int valueEnd = text.indexOf(end, valueStart + 1);
		if (valueEnd < 0)
			valueEnd = text.length();
		return text.substring(valueStart + 1, valueEnd);
	}

	public static String findValue(String path, String key) {
		// Reads the resource again on every call; a missing file gives "" through extractValue's
		// null check.
		return extractValue(readText(path), key, "\r\n");
	}

	// 表格的记录行：countKey=N 之后的 N 行 tag|…（去掉开头的 @）；没有计数时为空数组
	public static String[] readRecords(String text, String countKey, String tag) {
		String count = extractValue(text, countKey, "\r\n");
		// A count that is not a number throws NumberFormatException here.
		String[] lines = new String[count.equals("") ? 0 : Integer.parseInt(count)];
		for (int i = 0, last = 0, cur = 0; i < lines.length; i++) {
			// Each record is found after the end of the previous one, so records must appear in
			// order after one another.
			cur = text.indexOf(tag + "|", last);
			last = text.indexOf("\r\n", cur);
			// cur + 1 drops the first character of the match; e.g. tag "@r" and line "@r|1|2" give
			// "r|1|2".
			lines[i] = text.substring(cur + 1, last);
		}
		return lines;
	}

	// 读取整个文本资源（UTF-8，去掉 BOM），没有时返回 null
	public static String readText(String path) {
		InputStream is = Draw.class.getResourceAsStream(path);
		if (is == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// Reads until read returns 0 or -1, then closes the stream before decoding.
			while ((n = is.read(buf)) > 0)
				out.write(buf, 0, n);
			is.close();
			String text = new String(out.toByteArray(), "UTF-8");
			if (text.length() > 0 && text.charAt(0) == '\ufeff')
				text = text.substring(1);
			return text;
		} catch (Exception e) {
			return null;
		}
	}

	// 路径所在的目录，以 "/" 结尾
	public static String getDirectory(String path) {
		// Example: "/map/a.png" gives "/map/"; a path without '/' gives "".
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	// 按字宽逐字换行，"&&" 强制换行
	public static String[] wrapText(String text, Font font, int maxWidth) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			// "&&" always ends the line, even an empty one, so "&&&&" produces an empty line; i++
			// plus the loop step skip both characters.
			if (text.startsWith("&&", i)) {
				lines.addElement(line.toString());
				line = new StringBuffer();
				lineWidth = 0;
				i++;
				continue;
			}
			char c = text.charAt(i);
			int w = font.charWidth(c);
			// The line.length() check puts a single character wider than maxWidth on its own line
			// instead of looping forever.
			if (lineWidth + w > maxWidth && line.length() > 0) {
				lines.addElement(line.toString());
				line = new StringBuffer();
				lineWidth = 0;
			}
			line.append(c);
			lineWidth += w;
		}
		// Empty text returns an empty array; a trailing empty line is not added.
		if (line.length() > 0)
			lines.addElement(line.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// ---------------- 图片 ----------------

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	// 已加载时直接返回
	public static Image loadImage(Image image, String path) {
		if (image != null)
			return image;
		return loadImage(path);
	}

	// ---------------- 绘制 ----------------

	public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int dx, int dy, int anchor) {
		if (image == null)
			return;
		// Clips the source rectangle to the image because Graphics.drawRegion throws when the
		// region leaves the image; e.g. sx -4, w 20 becomes sx 0, w 16, drawn at the same dx.
		if (sx < 0) {
			w += sx;
			sx = 0;
		}
		if (sy < 0) {
			h += sy;
			sy = 0;
		}
		if (sx + w > image.getWidth())
			w = image.getWidth() - sx;
		if (sy + h > image.getHeight())
			h = image.getHeight() - sy;
		if (w <= 0 || h <= 0)
			return;
		// Anchor 0 is treated as top-left.
		g.drawRegion(image, sx, sy, w, h, transform, dx, dy, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	// 画网格图中第 index 格（左上角对齐）
	public static void drawCell(Graphics g, Image image, int x, int y, int cellW, int cellH, int index) {
		if (image == null || cellW <= 0 || cellH <= 0 || index < 0)
			return;
		// Example: a 64-px-wide sheet with cellW 16 has 4 columns, so index 5 reads the cell at
		// (16, 16).
		int cols = image.getWidth() / cellW;
		if (cols < 1)
			cols = 1;
		drawRegion(g, image, index % cols * cellW, index / cols * cellH, cellW, cellH, 0, x, y, 0);
	}

	// 从 x 起向右画数字，数字 d 为第 d 格
	public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int cellW, int cellH) {
		// Negative values are drawn as their absolute value, with no minus sign.
		String text = String.valueOf(value < 0 ? -value : value);
		for (int i = 0; i < text.length(); i++)
			drawCell(g, digits, x + i * cellW, y, cellW, cellH, text.charAt(i) - '0');
	}

	// 画动画第 seq 个序列的第 frame 帧，(x, y) 为锚点
	public static void drawSprite(Graphics g, SpriteAnim anim, int x, int y, int seq, int frame, boolean mirror) {
		if (anim == null || anim.sequences == null || anim.sequences.length == 0)
			return;
		// An out-of-range sequence or frame falls back to 0 instead of throwing; an empty sequence
		// draws nothing.
		if (seq < 0 || seq >= anim.sequences.length)
			seq = 0;
		if (anim.sequences[seq].length == 0)
			return;
		if (frame < 0 || frame >= anim.sequences[seq].length)
			frame = 0;
		short[][] parts = anim.rectParts[anim.sequences[seq][frame]];
		for (int i = 0; i < parts.length; i++) {
			short[] part = parts[i];
			short[] cell = anim.cells[part[0]];
			// A cell's image index outside images falls back to image 0.
			int imageId = cell[4] >= 0 && cell[4] < anim.images.length ? cell[4] : 0;
			int transform = part[3] & 7;
			int drawX = x + part[1];
			if (mirror) {
				// Mirroring reflects the part about the anchor: left edge = x - (offset + drawn
				// width), the width being the cell height for transforms 4-7, which rotate 90
				// degrees. Example: x 100, offset 10, width 20 gives 70.
				drawX = x - (part[1] + (transform >= 4 ? cell[3] : cell[2]));
				transform = MIRRORED[transform];
			}
			drawRegion(g, anim.images[imageId], cell[0], cell[1], cell[2], cell[3], transform, drawX, y + part[2], 0);
		}
	}

	// 调试框：只在调试模式下画
	public static void drawDebugRect(Graphics g, int rgb, Rect r, int offX, int offY) {
		if (!Display.debug || r == null)
			return;
		g.setColor(rgb);
		g.drawRect(r.x - offX, r.y - offY, r.width, r.height);
	}

	public static void fillScreen(Graphics g, int rgb) {
		g.setColor(rgb);
		g.fillRect(0, 0, Display.width, Display.height);
	}

	public static void resetClip(Graphics g) {
		g.setClip(0, 0, Display.width, Display.height);
	}

	// 描边文字
	public static void drawText(Graphics g, String s, int x, int y, int rgb, int outlineRgb, int anchor, Font font) {
		if (s == null)
			return;
		if (anchor == 0)
			anchor = Graphics.TOP | Graphics.LEFT;
		g.setFont(font);
		g.setColor(outlineRgb);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(rgb);
		g.drawString(s, x, y, anchor);
	}

	public static void drawText(Graphics g, String s, int x, int y, int rgb, int outlineRgb, int anchor) {
		drawText(g, s, x, y, rgb, outlineRgb, anchor, Display.font);
	}

	// ---------------- 碰撞 ----------------

	// 没有面积的框（不攻击的帧）不与任何框相交
	public static boolean intersects(Rect a, Rect b) {
		// A box with zero or negative size never intersects, even if it lies inside the other box.
		if (a.width <= 0 || a.height <= 0 || b.width <= 0 || b.height <= 0)
			return false;
		// Strict comparisons mean boxes that only touch at an edge do not intersect.
		return a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height && b.y < a.y + a.height;
	}

	// 0：a 的中心在 b 的左边，1：在右边
	public static byte sideOf(Rect a, Rect b) {
		// Compares doubled centres (2x + width) to avoid halving; equal centres give 1.
		return (byte) ((a.x << 1) + a.width < (b.x << 1) + b.width ? 0 : 1);
	}

	// 两框相交部分的中心
	public static int[] overlapCenter(Rect a, Rect b) {
		int left = Math.max(a.x, b.x);
		int top = Math.max(a.y, b.y);
		int right = Math.min(a.x + a.width, b.x + b.width);
		int bottom = Math.min(a.y + a.height, b.y + b.height);
		// No overlap test is made: for boxes that do not overlap the result is a point between
		// them.
		return new int[]{(left + right) >> 1, (top + bottom) >> 1};
	}

	// v·cos(deg)，放大 256 倍
	public static int cosScaled(int v, int deg) {
		// Example: v 4, deg 60 gives 4 × 0.5 × 256 = 512; the cast truncates toward zero.
		return (int) (v * Math.cos(Math.toRadians(deg)) * 256);
	}

	// v·sin(deg)，放大 256 倍
	public static int sinScaled(int v, int deg) {
		return (int) (v * Math.sin(Math.toRadians(deg)) * 256);
	}

	// tan(deg)，至少为 1
	public static int slope(int deg) {
		// Example: tan(45°) evaluates to just under 1 in floating point, truncates to 0 and is
		// raised to 1; negative results also become 1.
		int t = (int) Math.tan(Math.toRadians(deg));
		return t < 1 ? 1 : t;
	}

	// ---------------- 随机数 ----------------

	// 0 ~ n-1
	public static int randomBelow(int n) {
		// Random.nextInt(n) throws for n <= 0, so 0 is returned instead.
		if (n <= 0)
			return 0;
		return random.nextInt(n);
	}

	// -(n-1) ~ n-1
	public static int randomSpread(int n) {
		if (n <= 0)
			return 0;
		// The remainder takes the sign of nextInt(); e.g. n 5 gives -4..4.
		return random.nextInt() % n;
	}

	// ---------------- 其它 ----------------

	// 把 value 的每一位数字放进 out
	public static void addDigits(int value, Vector out) {
		// Digits are added most significant first; the sign is dropped.
		String text = String.valueOf(value < 0 ? -value : value);
		for (int i = 0; i < text.length(); i++)
			out.addElement(new Integer(text.charAt(i) - '0'));
	}

	public static void resetView() {
		MapManager.cameraX = 0;
		MapManager.cameraY = 0;
	}

	public static void clearCache() {
		// Only asks the VM to collect garbage; callers must drop their own references first.
		System.gc();
	}
}
