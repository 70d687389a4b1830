package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteEffect {
	private byte kind;
	private boolean active = true;
	private short posX;
	private short posY;
	private byte frame;
	private byte maxFrame;
	private short speed;
	private byte timer;
	private int groupId;
	private short count;
	private static Vector list = new Vector();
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

	public SpriteEffect(byte id, short x, short y, int slot, boolean flipH) {
		this(id, x, y, false);
		groupId = slot;
		maxFrame = 25;
		timer = 6;
		speed = 0;
		Vector slots = new Vector();
		Draw.addDigits(groupId, slots);
		count = (short)slots.size();
	}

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
			SpriteEffect f = fx;
			SpriteEffect me = fx;
			if (!fx.active)
				continue;
			switch(me.kind) {
				case 1:
				if (me.timer > 0) {
					me.timer--;
				}
				if (me.timer <= 0 && me.frame < me.maxFrame) {
					me.speed++;
					me.frame += me.speed;
					if (me.frame >= me.maxFrame)
						me.active = false;
				}
				break;

				case 2:
				if (me.timer > 0)
					me.timer--;
				else
					me.active = false;
				break;

				case 3:
				if ((Display.frameCount % 2) == 0)
					if (me.frame < SpriteAnim.getSequenceLength(ImageAssets.hit1Anim, 0) - 1)
						me.frame++;
					else
						me.active = false;
				break;

				case 4:
				if ((Display.frameCount % 2) == 0)
					if (me.frame < SpriteAnim.getSequenceLength(ImageAssets.hit2Anim, me.variant) - 1)
						me.frame++;
					else
						me.active = false;
				break;

				case 5:
				if ((Display.frameCount % 2) == 0)
					if (me.frame < SpriteAnim.getSequenceLength(ImageAssets.hit3Anim, me.variant) - 1)
						me.frame++;
					else
						me.active = false;
				break;

				case 6:
				if ((Display.frameCount % 2) == 0)
					if (me.frame < SpriteAnim.getSequenceLength(ImageAssets.hurtAnim, 0) - 1)
						me.frame++;
					else
						me.active = false;
				break;

				case 7:
				if ((Display.frameCount % 1) == 0)
					if (me.frame < SpriteAnim.getSequenceLength(ImageAssets.appearAnim, 1) - 1)
						me.frame++;
					else
						me.active = false;
				break;

				case 8:
				if (me.timer > 0)
					me.timer--;
				if (me.timer <= 0 && me.frame < me.maxFrame) {
					me.speed++;
					me.speed = (me.speed > 3? (short)3 : me.speed);
					me.frame += me.speed;
					if (me.frame >= me.maxFrame)
						me.active = false;
				}
				break;

				case 9:
				if (me.timer > 0)
					me.timer--;
				if (me.timer <= 0 && me.frame < me.maxFrame) {
					me.speed++;
					me.speed = (me.speed > 3? (short)3 : me.speed);
					me.frame += me.speed;
					if (me.frame >= me.maxFrame)
						me.active = false;
				}
				break;

				case 10:
				if (me.timer > 0)
					me.timer--;
				if (me.timer <= 0 && me.frame < me.maxFrame) {
					me.speed++;
					me.speed = (me.speed > 3? (short)3 : me.speed);
					me.frame += me.speed;
					if (me.frame >= me.maxFrame)
						me.active = false;
				}
				break;

				case 11:
				case 12:
				short slot = (short)(me.kind == 11? 0 : 1);
				if ((Display.frameCount % 2) == 0)
					if (me.frame < SpriteAnim.getSequenceLength(ImageAssets.xiaoxiOukAnim, slot) - 1)
						me.frame++;
					else
						me.active = false;
				break;

				case 13:
				if (me.timer != 100) {
					if (me.frame >= ImageAssets.flashImages.length << 1) {
						me.frame = 0;
						me.timer = 100;
					}
					if (Display.frameCount % 4 == 0)
						me.frame++;
				}
				else if (me.frame >= ImageAssets.bolisuiImages.length - 1)
					me.active = false;
				else if (Display.frameCount % 1 == 0)
					me.frame++;
				break;
			}
		}

		if (list == null || list.size() <= 0)
			return;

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
			SpriteEffect f = fx;
			Graphics gfx = g;
			SpriteEffect me = fx;
			if (!f.active)
				continue;
			switch (me.kind) {
				case 1:
				aw = 14;
				ah = 18;
				ax = me.posX - (me.count % 2 == 0? (me.count >> 1) * aw : (me.count >> 1) * aw + (aw >> 1)) - MapManager.cameraX;
				ay = me.posY - me.frame - MapManager.cameraY;
				Draw.drawNumber(gfx, ImageAssets.hurtNumberImage, me.groupId, ax, ay, aw, ah);
				break;

				case 2:
				aw = 18;
				ah = 23;
				ax = me.posX - (me.count % 2 == 0? (me.count >> 1) * aw : (me.count >> 1) * aw + (aw >> 1)) - MapManager.cameraX;
				ay = me.posY - me.frame - MapManager.cameraY;
				Draw.drawNumber(gfx, ImageAssets.critNumberImage, me.groupId, ax, ay, aw, ah);
				break;

				case 3:
				Draw.drawSprite(gfx, ImageAssets.hit1Anim, me.posX - MapManager.cameraX, me.posY - MapManager.cameraY, 0, me.frame, me.mirrored);
				break;

				case 4:
				Draw.drawSprite(gfx, ImageAssets.hit2Anim, me.posX - MapManager.cameraX, me.posY - MapManager.cameraY, me.variant, me.frame, false);
				break;

				case 5:
				Draw.drawSprite(gfx, ImageAssets.hit3Anim, me.posX - MapManager.cameraX, me.posY - MapManager.cameraY, me.variant, me.frame, false);
				break;

				case 6:
				Draw.drawSprite(gfx, ImageAssets.hurtAnim, me.posX - MapManager.cameraX, me.posY - MapManager.cameraY, 0, me.frame, me.mirrored);
				break;

				case 7:
				Draw.drawSprite(gfx, ImageAssets.appearAnim, me.posX - MapManager.cameraX, me.posY - MapManager.cameraY, 1, me.frame, false);
				break;

				case 8:
				Draw.drawText(gfx, me.text, me.posX - (Display.font.stringWidth(me.text) >> 1) - MapManager.cameraX, me.posY - me.frame - MapManager.cameraY, 16777215, 997083, (byte)0, Display.font);
				break;

				case 9:
				Draw.drawText(gfx, me.text, me.posX - (Display.font.stringWidth(me.text) >> 1) - MapManager.cameraX, me.posY - me.frame - MapManager.cameraY, 16777215, 9831827, (byte)0, Display.font);
				break;

				case 10:
				Draw.drawText(gfx, me.text, me.posX - (Display.font.stringWidth(me.text) >> 1) - MapManager.cameraX, me.posY - me.frame - MapManager.cameraY, 16777215, 9831827, (byte)0, Display.font);
				break;

				case 11:
				Draw.drawSprite(gfx, ImageAssets.xiaoxiOukAnim, me.posX - MapManager.cameraX, me.posY - MapManager.cameraY, 0, me.frame, me.mirrored);
				break;

				case 12:
				Draw.drawSprite(gfx, ImageAssets.xiaoxiOukAnim, me.posX - MapManager.cameraX, me.posY - MapManager.cameraY, 1, me.frame, me.mirrored);
				break;

				case 13:
				if (me.timer == 100) {
					gfx.drawImage(ImageAssets.bolisuiImages[me.frame], Display.width >> 1, Display.height >> 1, 3);
					break;
				}
				gfx.drawImage(ImageAssets.bolisueilieImage, Display.width >> 1, Display.height >> 1, 3);
				Draw.drawRegion(gfx, ImageAssets.flashImages[me.frame % 2], 0, 0, ImageAssets.flashImages[me.frame % 2].getWidth(), ImageAssets.flashImages[me.frame % 2].getHeight(), 0, 0, 0, 0);
				Draw.drawRegion(gfx, ImageAssets.flashImages[me.frame % 2], 0, 0, ImageAssets.flashImages[me.frame % 2].getWidth(), ImageAssets.flashImages[me.frame % 2].getHeight(), 2, Display.width - ImageAssets.flashImages[me.frame % 2].getWidth(), 0, 0);
				Draw.drawRegion(gfx, ImageAssets.flashImages[me.frame % 2], 0, 0, ImageAssets.flashImages[me.frame % 2].getWidth(), ImageAssets.flashImages[me.frame % 2].getHeight(), 1, 0, Display.height - ImageAssets.flashImages[me.frame % 2].getHeight(), 0);
				Draw.drawRegion(gfx, ImageAssets.flashImages[me.frame % 2], 0, 0, ImageAssets.flashImages[me.frame % 2].getWidth(), ImageAssets.flashImages[me.frame % 2].getHeight(), 3, Display.width - ImageAssets.flashImages[me.frame % 2].getWidth(), Display.height - ImageAssets.flashImages[me.frame % 2].getHeight(), 0);
				break;
			}
		}
	}
}
