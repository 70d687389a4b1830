/*
 * Projectiles and skill effects. Each update counts down delay, moves the effect, steps its
 * animation frame and, until it has hit once, tests its hit box against the hero (side 0) or every
 * live monster (side 1). The animation from /effect/effect.ani is loaded on first use and shared
 * by all instances; kind selects the sequence. An effect hides itself once age passes 40 frames or
 * when it leaves the map by more than 100 pixels horizontally or below.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 技能与飞行道具：主角的技能（10-13）、小怪的飞弹（1-3）和首领的攻击（20-28）。
// 动画取自 /effect/effect.ani，序列号即 kind；攻击框为该帧的攻击框。
// update 的 side：0 伤害主角，1 伤害怪物。
public final class Effect {
	public byte kind;
	public short x;
	public short y;
	// 正在使用（飞行中、可见）
	public boolean visible;
	// 已就位、等待出现（地刺陷阱用）
	public boolean active;
	// 镜像绘制，同时表示朝 -X 方向
	public boolean mirrored;
	public short group;
	// 出现前等待的帧数
	public short delay;
	/**
	 * With no target set, a nonzero angle makes the effect fly diagonally; angle / 15 pixels
	 * upward each frame.
	 */
	public short angle;
	/**
	 * A target anywhere but (0, 0) turns on homing in move; a target at (0, 0) means no homing.
	 */
	public short targetX;
	public short targetY;
	/**
	 * When positive it replaces the damage passed to update for hits on the hero.
	 */
	public int power;
	/**
	 * Incremented each frame while homing.
	 */
	public int progress;
	// 飞行方向：1 向 -X，2 向 +X，0 不动
	public byte dirCode;
	/**
	 * Mode 1 makes the effect fall 8 pixels a frame and overrides homing and angled flight.
	 */
	private byte mode;
	private short frame;
	/**
	 * Frames since the delay ended; past 40 the effect hides.
	 */
	private short age;
	/**
	 * Limits each placement to one hit; setPos clears it.
	 */
	private boolean hitDone;

	/**
	 * Shared by every Effect and never released here.
	 */
	private static SpriteAnim anim;

	public Effect(byte kind) {
		this.kind = kind;
	}

	/**
	 * Clears frame, age and hitDone, so a reused effect animates and hits afresh.
	 */
	public final void setPos(short x, short y) {
		this.x = x;
		this.y = y;
		this.frame = 0;
		this.age = 0;
		this.hitDone = false;
	}

	public final void setMode(byte mode) {
		this.mode = mode;
	}

	private static SpriteAnim getAnim() {
		if (anim == null) {
			anim = new SpriteAnim("/effect/effect.ani");
		}
		return anim;
	}

	private int seq() {
		SpriteAnim a = getAnim();
		// A kind beyond the loaded sequence count uses sequence 0.
		if (a == null || a.sequences == null || this.kind >= a.sequences.length) {
			return 0;
		}
		return this.kind;
	}

	private Rect getBox() {
		Rect box = SpriteAnim.getFrameHitBox(getAnim(), this.seq(), this.frame, this.mirrored);
		// When the frame has no hit box, a 30 × 30 box standing on the anchor and centred on it is
		// used.
		if (box == null || box.width <= 0 || box.height <= 0) {
			box = new Rect(-15, -30, 30, 30);
		}
		// The box offsets are relative to the anchor; this shifts the box to world coordinates.
		box.setPos(this.x + box.x, this.y + box.y);
		return box;
	}

	public final void update(PlayerHero hero, int damage, byte side, Role owner) {
		if (!this.visible) {
			return;
		}
		// While delayed the effect neither moves, animates nor hits, and render skips it.
		if (this.delay > 0) {
			this.delay--;
			return;
		}
		this.age++;
		this.move(hero);
		int len = SpriteAnim.getSequenceLength(getAnim(), this.seq());
		// The frame wraps after the last one; a sequence of length 4 plays 0, 1, 2, 3, 0.
		if (this.frame < len - 1) {
			this.frame++;
		} else {
			this.frame = 0;
		}
		if (!this.hitDone) {
			Rect box = this.getBox();
			if (side == 0) {
				if (hero != null && !hero.dead && Draw.intersects(box, hero.getBox())) {
					// The hero takes power when it is set, otherwise the caller's damage; one hit
					// ends the effect's damage.
					hero.checkHitAttack(owner, box, box, this.power > 0 ? this.power : damage, (byte) 10);
					this.hitDone = true;
				}
			} else {
				this.hitMonsters(hero, box, damage);
			}
		}
		// Example: map width 800 hides it at x > 900 or x < -100; there is no check above the map.
		if (this.age > 40 || this.x < -100 || this.x > MapManager.mapPixelWidth + 100
				|| this.y > MapManager.mapPixelHeight + 100) {
			this.visible = false;
		}
	}

	// 主角的技能击中地图上的怪物（Monster 与 Minion 都在 GameMenu.monsters 里）
	private void hitMonsters(PlayerHero hero, Rect box, int damage) {
		boolean hit = false;
		// Every monster overlapping in this frame is hit, and only then is hitDone set.
		for (int i = 0; i < GameMenu.monsters.size(); i++) {
			Object o = GameMenu.monsters.elementAt(i);
			if (o instanceof Monster) {
				Monster m = (Monster) o;
				if (m.active && Draw.intersects(box, m.getBodyRect())) {
					// A Monster gets the hero's box as the attacker box; a Minion gets its own
					// bounds.
					m.takeHit(hero, box, hero.getBox(), damage, (byte) 0, true);
					hit = true;
				}
			} else if (o instanceof Minion) {
				Minion m = (Minion) o;
				if (m.active && Draw.intersects(box, m.getBounds())) {
					m.takeDamage(hero, box, m.getBounds(), damage, (byte) 5, true);
					hit = true;
				}
			}
		}
		if (hit) {
			this.hitDone = true;
		}
	}

	private void move(PlayerHero hero) {
		// Horizontal drift of 8 pixels a frame from dirCode is added on top of whichever motion
		// follows.
		if (this.dirCode == 1) {
			this.x -= 8;
		} else if (this.dirCode == 2) {
			this.x += 8;
		}
		// The branches are exclusive: falling takes priority over homing, and homing over angled
		// flight.
		if (this.mode == 1) {
			// 从空中落下
			this.y += 8;
		} else if (this.targetX != 0 || this.targetY != 0) {
			// 追向目标点
			this.progress++;
			// Closes a quarter of the gap each frame; from x 0 toward 100 it goes 25, 43, 57, …
			// and stops 3 short, since a gap below 4 divides to 0.
			this.x += (this.targetX - this.x) / 4;
			this.y += (this.targetY - this.y) / 4;
		} else if (this.angle != 0) {
			// 斜向飞出
			this.x += this.mirrored ? -6 : 6;
			// Example: angle 45 climbs 3 pixels per frame while moving 6 sideways.
			this.y -= this.angle / 15;
		}
	}

	public final void render(Graphics g) {
		// A delayed effect stays invisible until its delay runs out.
		if (!this.visible || this.delay > 0) {
			return;
		}
		Draw.drawSprite(g, getAnim(), this.x - MapManager.cameraX, this.y - MapManager.cameraY, this.seq(),
				this.frame, this.mirrored);
	}
}
