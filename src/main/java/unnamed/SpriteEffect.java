/*
 * Short-lived on-screen effects: rising damage numbers, rising text, hit and appear animations,
 * and a full-screen effect built from flash images. All of them live in one shared static list.
 * updateEffects advances each active effect according to its kind and then removes the inactive
 * ones, and drawEffects renders the active ones offset by the map camera. Timing is tied to
 * Display.frameCount, so both are meant to be called once per frame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteEffect {
	/**
	 * Selects the behaviour in both switches. Kinds 1 to 13 are handled; any other kind is neither
	 * animated nor drawn and never becomes inactive.
	 */
	private byte kind;
	private boolean active = true;
	private short posX;
	private short posY;
	/**
	 * For sprite kinds this is the animation frame index; for number and text kinds it is the
	 * upward pixel offset.
	 */
	private byte frame;
	/**
	 * The offset at which a rising number or text finishes.
	 */
	private byte maxFrame;
	/**
	 * The per-step rise, which grows by one each step once the delay ends.
	 */
	private short speed;
	/**
	 * The delay before rising for kinds 1 and 8 to 10, the lifetime for kind 2, and the phase
	 * marker 100 for kind 13.
	 */
	private byte timer;
	private int value;
	/**
	 * The digit count of value, used to centre the number.
	 */
	private short digitCount;
	private static Vector list = new Vector();
	/**
	 * The animation sequence for kinds 4 and 5. It is drawn from Draw.randomBelow(4) only for type
	 * 4; otherwise it stays 0.
	 */
	private byte variant;
	private boolean mirrored;
	private String text;

	public SpriteEffect(byte type, short x, short y, boolean flip) {
		active = true;
		mirrored = flip;
		kind = type;
		posX = x;
		posY = y;
		frame = 0;
		variant = (byte)(type == 4? Draw.randomBelow(4) : variant);
	}

	/**
	 * Number effect: it waits 6 updates, then rises until the offset reaches 25. The digits
	 * collected by Draw.addDigits give its width.
	 */
	public SpriteEffect(byte type, short x, short y, int value, boolean flipH) {
		this(type, x, y, false);
		this.value = value;
		maxFrame = 25;
		timer = 6;
		speed = 0;
		Vector digits = new Vector();
		Draw.addDigits(this.value, digits);
		digitCount = (short)digits.size();
	}

	/**
	 * Text effect: it rises up to 80 pixels after a 5-update delay. It becomes active through the
	 * field initializer, and mirrored stays false.
	 */
	public SpriteEffect(byte type, short x, short y, String label) {
		kind = type;
		posX = x;
		posY = y;
		text = label;
		maxFrame = 80;
		timer = 5;
		speed = 0;
		frame = 0;
	}

	// start playing new sprite effect
	public static void addEffect(SpriteEffect eff) {
		if (list == null)
			list = new Vector();
		else
			SpriteEffect.list.addElement(eff);
	}

	// clear all sprite effects
	public static void clearEffects() {
		if (list == null || list.size() <= 0)
			return;
		else
			list.removeAllElements();
	}

	// animate onscreen effects and remove finished ones
	public static void updateEffects() {
		if (list == null || list.size() <= 0)
			return;

		int count;
		if ((count = list.size()) <= 0)
			return;

		SpriteEffect fx;
		for (int i = 0; i < count; i++) {
			fx = (SpriteEffect)list.elementAt(i);
			if (!fx.active)
				continue;
			switch(fx.kind) {
				case 1:
				if (fx.timer > 0) {
					fx.timer--;
				}
				// Speed grows 1, 2, 3 and so on, so frame goes 1, 3, 6, 10, 15, 21, 28, and the
				// number ends on the seventh rising step, when 28 reaches maxFrame 25.
				if (fx.timer <= 0 && fx.frame < fx.maxFrame) {
					fx.speed++;
					fx.frame += fx.speed;
					if (fx.frame >= fx.maxFrame)
						fx.active = false;
				}
				break;

				case 2:
				// Kind 2 never moves; it is shown until timer counts down to 0.
				if (fx.timer > 0)
					fx.timer--;
				else
					fx.active = false;
				break;

				case 3:
				// Advances every second frame and ends on the update after the sequence's last
				// frame has been shown.
				if ((Display.frameCount % 2) == 0)
					if (fx.frame < SpriteAnim.getSequenceLength(ImageAssets.hit1Anim, 0) - 1)
						fx.frame++;
					else
						fx.active = false;
				break;

				case 4:
				if ((Display.frameCount % 2) == 0)
					if (fx.frame < SpriteAnim.getSequenceLength(ImageAssets.hit2Anim, fx.variant) - 1)
						fx.frame++;
					else
						fx.active = false;
				break;

				case 5:
				if ((Display.frameCount % 2) == 0)
					if (fx.frame < SpriteAnim.getSequenceLength(ImageAssets.hit3Anim, fx.variant) - 1)
						fx.frame++;
					else
						fx.active = false;
				break;

				case 6:
				if ((Display.frameCount % 2) == 0)
					if (fx.frame < SpriteAnim.getSequenceLength(ImageAssets.hurtAnim, 0) - 1)
						fx.frame++;
					else
						fx.active = false;
				break;

				case 7:
				// Any value % 1 is 0, so this animation advances on every update.
				if ((Display.frameCount % 1) == 0)
					if (fx.frame < SpriteAnim.getSequenceLength(ImageAssets.appearAnim, 1) - 1)
						fx.frame++;
					else
						fx.active = false;
				break;

				case 8:
				if (fx.timer > 0)
					fx.timer--;
				if (fx.timer <= 0 && fx.frame < fx.maxFrame) {
					fx.speed++;
					// Capping speed at 3 gives text offsets of 1, 3, 6, 9 and so on, reaching 81
					// at the 28th step against maxFrame 80.
					fx.speed = (fx.speed > 3? 3 : fx.speed);
					fx.frame += fx.speed;
					if (fx.frame >= fx.maxFrame)
						fx.active = false;
				}
				break;

				case 9:
				if (fx.timer > 0)
					fx.timer--;
				if (fx.timer <= 0 && fx.frame < fx.maxFrame) {
					fx.speed++;
					fx.speed = (fx.speed > 3? 3 : fx.speed);
					fx.frame += fx.speed;
					if (fx.frame >= fx.maxFrame)
						fx.active = false;
				}
				break;

				case 10:
				if (fx.timer > 0)
					fx.timer--;
				if (fx.timer <= 0 && fx.frame < fx.maxFrame) {
					fx.speed++;
					fx.speed = (fx.speed > 3? 3 : fx.speed);
					fx.frame += fx.speed;
					if (fx.frame >= fx.maxFrame)
						fx.active = false;
				}
				break;

				case 11:
				case 12:
				// Kinds 11 and 12 share one animation and differ only in the sequence, 0 or 1.
				short seq = (short)(fx.kind == 11? 0 : 1);
				if ((Display.frameCount % 2) == 0)
					if (fx.frame < SpriteAnim.getSequenceLength(ImageAssets.xiaoxiOukAnim, seq) - 1)
						fx.frame++;
					else
						fx.active = false;
				break;

				case 13:
				// Phase one runs while timer is not 100: frame counts up every fourth frame to
				// twice the flash image count, then resets to 0 and sets timer to 100. Phase two
				// steps frame on every update through bolisuiImages and ends at its last image.
				if (fx.timer != 100) {
					if (fx.frame >= ImageAssets.flashImages.length << 1) {
						fx.frame = 0;
						fx.timer = 100;
					}
					if (Display.frameCount % 4 == 0)
						fx.frame++;
				}
				else if (fx.frame >= ImageAssets.bolisuiImages.length - 1)
					fx.active = false;
				else if (Display.frameCount % 1 == 0)
					fx.frame++;
				break;
			}
		}

		if (list == null || list.size() <= 0)
			return;

		// Removal runs only after all updates; i-- re-checks the element that shifts into slot i.
		for (int i = 0; i < list.size(); i++) {
			fx = (SpriteEffect)list.elementAt(i);
			if (fx.active)
				continue;
			list.removeElementAt(i);
			i--;
		}
	}

	// draw sprite effects onto the provided canvas
	public static void drawEffects(Graphics g) {
		if (list == null || list.size() <= 0)
			return;
		int count;
		if ((count = list.size()) <= 0)
			return;

		short aw, ah;
		int ax, ay;
		SpriteEffect fx;
		for (int i = 0; i < count; i++) {
			fx = (SpriteEffect)list.elementAt(i);
			if (!fx.active)
				continue;
			switch (fx.kind) {
				case 1:
				aw = 14;
				ah = 18;
				// Shifts left by half the number's width. For example, 3 digits at width 14 shift
				// by 14 + 7 = 21 pixels, and 4 digits shift by 28.
				ax = fx.posX - (fx.digitCount % 2 == 0? (fx.digitCount >> 1) * aw : (fx.digitCount >> 1) * aw + (aw >> 1)) - MapManager.cameraX;
				// Subtracting frame moves the number upward as frame grows.
				ay = fx.posY - fx.frame - MapManager.cameraY;
				Draw.drawNumber(g, ImageAssets.hurtNumberImage, fx.value, ax, ay, aw, ah);
				break;

				case 2:
				aw = 18;
				ah = 23;
				ax = fx.posX - (fx.digitCount % 2 == 0? (fx.digitCount >> 1) * aw : (fx.digitCount >> 1) * aw + (aw >> 1)) - MapManager.cameraX;
				ay = fx.posY - fx.frame - MapManager.cameraY;
				Draw.drawNumber(g, ImageAssets.critNumberImage, fx.value, ax, ay, aw, ah);
				break;

				case 3:
				Draw.drawSprite(g, ImageAssets.hit1Anim, fx.posX - MapManager.cameraX, fx.posY - MapManager.cameraY, 0, fx.frame, fx.mirrored);
				break;

				case 4:
				Draw.drawSprite(g, ImageAssets.hit2Anim, fx.posX - MapManager.cameraX, fx.posY - MapManager.cameraY, fx.variant, fx.frame, false);
				break;

				case 5:
				Draw.drawSprite(g, ImageAssets.hit3Anim, fx.posX - MapManager.cameraX, fx.posY - MapManager.cameraY, fx.variant, fx.frame, false);
				break;

				case 6:
				Draw.drawSprite(g, ImageAssets.hurtAnim, fx.posX - MapManager.cameraX, fx.posY - MapManager.cameraY, 0, fx.frame, fx.mirrored);
				break;

				case 7:
				Draw.drawSprite(g, ImageAssets.appearAnim, fx.posX - MapManager.cameraX, fx.posY - MapManager.cameraY, 1, fx.frame, false);
				break;

				case 8:
				// The text is centred on posX using the font's width for this string.
				Draw.drawText(g, fx.text, fx.posX - (Display.font.stringWidth(fx.text) >> 1) - MapManager.cameraX, fx.posY - fx.frame - MapManager.cameraY, 16777215, 997083, 0, Display.font);
				break;

				case 9:
				Draw.drawText(g, fx.text, fx.posX - (Display.font.stringWidth(fx.text) >> 1) - MapManager.cameraX, fx.posY - fx.frame - MapManager.cameraY, 16777215, 9831827, 0, Display.font);
				break;

				case 10:
				Draw.drawText(g, fx.text, fx.posX - (Display.font.stringWidth(fx.text) >> 1) - MapManager.cameraX, fx.posY - fx.frame - MapManager.cameraY, 16777215, 9831827, 0, Display.font);
				break;

				case 11:
				Draw.drawSprite(g, ImageAssets.xiaoxiOukAnim, fx.posX - MapManager.cameraX, fx.posY - MapManager.cameraY, 0, fx.frame, fx.mirrored);
				break;

				case 12:
				Draw.drawSprite(g, ImageAssets.xiaoxiOukAnim, fx.posX - MapManager.cameraX, fx.posY - MapManager.cameraY, 1, fx.frame, fx.mirrored);
				break;

				case 13:
				if (fx.timer == 100) {
					// Phase two draws the current image centred on screen, with anchor 3 (HCENTER
					// | VCENTER).
					g.drawImage(ImageAssets.bolisuiImages[fx.frame], Display.width >> 1, Display.height >> 1, 3);
					break;
				}
				g.drawImage(ImageAssets.bolisueilieImage, Display.width >> 1, Display.height >> 1, 3);
				// Phase one draws the base image centred, then the current flash image (frame % 2
				// alternates between two) at each screen corner, each with its own transform value
				// from 0 to 3.
				Draw.drawRegion(g, ImageAssets.flashImages[fx.frame % 2], 0, 0, ImageAssets.flashImages[fx.frame % 2].getWidth(), ImageAssets.flashImages[fx.frame % 2].getHeight(), 0, 0, 0, 0);
				Draw.drawRegion(g, ImageAssets.flashImages[fx.frame % 2], 0, 0, ImageAssets.flashImages[fx.frame % 2].getWidth(), ImageAssets.flashImages[fx.frame % 2].getHeight(), 2, Display.width - ImageAssets.flashImages[fx.frame % 2].getWidth(), 0, 0);
				Draw.drawRegion(g, ImageAssets.flashImages[fx.frame % 2], 0, 0, ImageAssets.flashImages[fx.frame % 2].getWidth(), ImageAssets.flashImages[fx.frame % 2].getHeight(), 1, 0, Display.height - ImageAssets.flashImages[fx.frame % 2].getHeight(), 0);
				Draw.drawRegion(g, ImageAssets.flashImages[fx.frame % 2], 0, 0, ImageAssets.flashImages[fx.frame % 2].getWidth(), ImageAssets.flashImages[fx.frame % 2].getHeight(), 3, Display.width - ImageAssets.flashImages[fx.frame % 2].getWidth(), Display.height - ImageAssets.flashImages[fx.frame % 2].getHeight(), 0);
				break;
			}
		}
	}
}
