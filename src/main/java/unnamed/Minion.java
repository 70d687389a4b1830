package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Monster actor definitions and drop control
public final class Minion extends Role {
	private int kind2;
	private short[] attackChoices;
	private boolean falling;
	private boolean introducing;
	private byte cooldown;
	private short speed2;
	private short reach;
	private static Route[] monsterTypes;
	private static NpcInfo[] monsterAnimations;
	private Effect[] projectiles;
	private SpriteAnim animation;
	private boolean inView;
	private boolean blocked;
	private byte stateTicks;
	private short moveSteps;
	private short moveStepsBack;
	private boolean firstMove;
	private byte attackTicks;
	private short introFrame;
	public Minion(byte shape, int roleId, short monsterLevel, int kind2, short[] attackChoices) {
		super((byte)1);
		this.active = true;
		this.introducing = true;
		this.roleId = roleId;
		this.kind2 = kind2;
		this.attackChoices = attackChoices;
		this.firstMove = true;
this.setState((byte) 0);
		this.speed2 = 3;

		Minion actor = this;

		actor.setFacing(false);
		actor.setState((byte) 0);
		
		// 查找怪物类型并加载其动画
		roleId = actor.roleId;
		Route meta = null;
		if (monsterTypes != null) {
			for (int i = 0; i < monsterTypes.length; i++) {
				if (monsterTypes[i].start == roleId) {
					meta = monsterTypes[i];
					break;
				}
			}
		}
		int animationId = meta.end;
		NpcInfo animationInfo = null;
		if (monsterAnimations != null) {
			for (int i = 0; i < monsterAnimations.length; i++) {
				if (monsterAnimations[i].id == animationId) {
					animationInfo = monsterAnimations[i];
					break;
				}
			}
		}
		if (animationInfo != null) {
			if (animationInfo.anim == null) {
				animationInfo.anim = new SpriteAnim(animationInfo.name);
			}
		}
		actor.animation = animationInfo == null ? null : animationInfo.anim;
		// 设置身体框并根据角色设置攻击距离
		actor.bodyBox = SpriteAnim.getFrameBox(actor.animation, actor.state, actor.frame, actor.facingLeft);

		switch (actor.roleId) {
			case 0: {
				actor.reach = (short) (actor.bodyBox.width + (actor.bodyBox.width >> 1));
				break;
			}
			case 1: {
				actor.reach = (short) (actor.bodyBox.width << 1);
				actor.projectiles = new Effect[1];
				actor.projectiles[0] = new Effect((byte) (1));
				break;
			}
			case 2: {
				actor.reach = (short) (actor.bodyBox.width);
				break;
			}
			case 3: {
				actor.reach = (short) (actor.bodyBox.width + (actor.bodyBox.width >> 2));
				break;
			}
			case 4: {
				actor.reach = (short) (actor.bodyBox.width);
				break;
			}
			case 5: {
				actor.reach = (short) (actor.bodyBox.width << 1);
				actor.projectiles = new Effect[1];
				actor.projectiles[0] = new Effect((byte) (2));
				break;
			}
			case 6: {
				actor.reach = (short) (actor.bodyBox.width << 1);
				actor.projectiles = new Effect[1];
				actor.projectiles[0] = new Effect((byte) (3));
				break;
			}
		}

		// 根据角色和等级缩放基础属性
		short scale = monsterLevel;
		Role actor2 = this;
		actor2.monsterLevel = scale;

		switch (actor2.roleId) {
			case 0: {
				actor2.gold = (50 + 8 * (scale - 1));
				actor2.maxMp = (7 + 4 * (scale - 1));
				actor2.armor = (3 + 2 * (scale - 1));
				actor2.maxHp = (18 + 3 * (scale - 1));
				break;
			}
			case 1: {
				actor2.gold = (110 + 8 * (scale - 1));
				actor2.maxMp = (16 + 4 * (scale - 1));
				actor2.armor = (5 + 3 * (scale - 1));
				actor2.maxHp = (28 + 2 * (scale - 1));
				break;
			}
			case 2: {
				actor2.gold = (150 + 8 * (scale - 1));
				actor2.maxMp = (13 + 5 * (scale - 1));
				actor2.armor = (4 + 3 * (scale - 1));
				actor2.maxHp = (30 + 3 * (scale - 1));
				break;
			}
			case 3: {
				actor2.gold = (420 + 15 * (scale - 1));
				actor2.maxMp = (30 + 5 * (scale - 1));
				actor2.armor = (4 + 2 * (scale - 1));
				actor2.maxHp = (48 + 3 * (scale - 1));
				break;
			}
			case 4: {
				actor2.gold = (80 + 10 * (scale - 1));
				actor2.maxMp = (10 + 5 * (scale - 1));
				actor2.armor = (6 + 2 * (scale - 1));
				actor2.maxHp = (20 + 5 * (scale - 1));
				break;
			}
			case 5: {
				actor2.gold = (100 + 8 * (scale - 1));
				actor2.maxMp = (12 + 4 * (scale - 1));
				actor2.armor = (5 + 2 * (scale - 1));
				actor2.maxHp = (28 + 2 * (scale - 1));
				break;
			}
			case 6: {
				actor2.gold = (130 + 5 * (scale - 1));
				actor2.maxMp = (17 + 4 * (scale - 1));
				actor2.armor = (6 + 2 * (scale - 1));
				actor2.maxHp = (33 + 3 * (scale - 1));
				break;
			}
		}
	}
	public final void setSpeed(short speed) {
		this.speed2 = speed;
	}
	public final void onWake(boolean state) {
	}
	public final void syncState() {
			short sx = this.posX;
			short sy = this.posY;
			boolean fr = this.facingLeft;
			short w = this.patrolLeft;
			short sr = this.patrolRight;
	}
	// 计算怪物造成的伤害，最少为1
private int rollDamage() {
		int dmg = this.maxMp + Draw.randomSpread(15);
		return dmg <= 0 ? 1 : dmg;
	}
	// 释放已加载的所有怪物动画。
	public static void releaseAnimations() {
		if (monsterAnimations == null) {
			return;
		}
		for (int i = 0; i < monsterAnimations.length; i++) {
			NpcInfo info = monsterAnimations[i];
			if (info != null && info.anim != null) {
				SpriteAnim.release(info.anim);
				info.anim = null;
			}
		}
	}
	// 怪物生命周期与行为
	// 更新怪物AI逻辑。
	public final void update(PlayerHero player) {
		if (!this.active) return;
		int visible;
		// 先播放出场动画
		if (this.introducing) {
			if (this.introFrame >= SpriteAnim.getSequenceLength(ImageAssets.animSlotAx, 0) - 1) {
				this.introFrame = 0;
				this.introducing = false;
				return;
			}
			this.introFrame++;
			return;
		}
		this.updateBox();
		if ((this.posX >= MapManager.cameraX - this.bodyBox.width) && (this.posX <= MapManager.cameraX + Display.width + this.bodyBox.width)) {
			visible = 1;
		} else {
			visible = 0;
		}
		this.inView = visible != 0;
		Rect playerBox = player.buildAttackBox();
		// 玩家攻击怪物
		PlayerHero p2 = player;
		{
			PlayerHero player2 = player;
			Rect hit = playerBox;
			Rect bx = player2.bodyBox;
			int dmg = player2.calcAttack();
			takeDamage(player, hit, bx, dmg, (byte) (5), false);
		}
		this.tempBox = SpriteAnim.getFrameHitBox(this.animation, this.state, this.frame, this.facingLeft);
		this.tempBox.setPos(this.posX + this.tempBox.x, this.posY + this.tempBox.y);
		{
			// 怪物攻击玩家
			PlayerHero player2 = player;
			Rect hit2 = this.tempBox;
			Rect bx2 = this.bodyBox;
			int dmg2 = rollDamage();
			player2.checkHitAttack(this, hit2, bx2, dmg2, (byte) (10));
		}
		// 按角色分发AI更新
		PlayerHero player2 = p2;
		Minion self = this;
		switch (self.roleId) {
			case 0: {
				self.updateAI(player2);
				break;
			}
			case 1: {
				self.updateAI(player2);
				break;
			}
			case 2: {
				self.updateAI(player2);
				break;
			}
			case 3: {
				self.updateAI(player2);
				break;
			}
			case 4: {
				self.updateAI(player2);
				break;
			}
			case 5: {
				self.updateAI(player2);
				break;
			}
			case 6: {
				self.updateAI(player2);
				break;
			}
		}
	}
	public final void fireWeapon(PlayerHero player) {
		// 更新投射物（角色1、5、6）
		if (!this.active) return;
		switch (this.roleId) {
			case 1:
			case 5:
			case 6: {
				this.projectiles[0].update(player, rollDamage(), (byte) (0), this);
				break;
			}
			case 0: {
				return;
			}
		}
	}
	public final void takeDamage(PlayerHero player, Rect attackBox, Rect targetBox, int rawDamage, byte hitType, boolean ignoreLuck) {
		// 应用来自玩家攻击的伤害
		if (this.state == 3) return;
		if (this.stunTimer > 0) {
			this.stunTimer--;
			return;
		}
		if (Draw.intersects(attackBox, this.bodyBox)) {
			int dmg = rawDamage;
			PlayerHero hp = player;
			if (ignoreLuck) {
			} else {
				hp.regen();
			}
			if (!ignoreLuck) {
				if (hp.rollProc()) {
					dmg <<= 1;
				}
				dmg -= this.armor;
				dmg = (dmg <= 0) ? 1 : dmg;
			} else {
				if (hp.rollProc()) {
					dmg <<= 1;
				}
			}
			byte side = Draw.sideOf(targetBox, this.bodyBox);
			if (side == 0) {
				this.turnLeft();
			} else if (side == 1) {
				this.turnRight();
			}
			int[] cp = Draw.overlapCenter(attackBox, this.bodyBox);
			SpriteEffect.addEffect(new SpriteEffect((byte) (3), (short) (cp[0]), (short) (cp[1] + Draw.randomSpread(10)), false));
			SpriteEffect.addEffect(new SpriteEffect((byte) (4), (short) (cp[0]), (short) (cp[1] + Draw.randomSpread(10)), false));
			if (hp.critical) {
				SpriteEffect.addEffect(new SpriteEffect((byte) (5), (short) (cp[0]), (short) (cp[1] + Draw.randomSpread(10)), false));
			}
			SpriteEffect.addEffect(new SpriteEffect(hp.critical ? (byte) (2) : (byte) (1), (short) (cp[0]), (short) (cp[1] + (hp.critical ? 0 : Draw.randomSpread(10))), dmg, false));
			this.gold -= dmg;
			if (this.gold <= 0) {
				PlayerHero.skillRanges[this.roleId]++;
				if (this.roleId == 5 && PlayerHero.skillRanges[this.roleId] >= 30) {
					MapScriptLoader.markEntryDone((byte) 6);
				}
				PlayerHero.spawnCounter++;
				PlayerHero p = player;
				Role dead = this;
				TaskRegistry task = null;
				switch (dead.roleId) {
					case 0: {
						task = TaskRegistry.find(4);
						updateTask(task, 4, p);
						break;
					}
					case 2: {
						task = TaskRegistry.find(8);
						updateTask(task, 8, p);
						break;
					}
				}
				if (PlayerHero.spawnCounter > 500) {
					MapScriptLoader.markEntryDone((byte) 2);
				} else if (PlayerHero.spawnCounter > 200) {
					MapScriptLoader.markEntryDone((byte) 1);
				}
				this.dropLoot(player);
				SpriteEffect.addEffect(new SpriteEffect((byte) (7), this.posX, (short) (this.bodyBox.y + this.bodyBox.height), this.facingLeft));
				hp.consumeEnergy(this.maxHp);
			}
			this.setState((byte) (3));
			this.stunTimer = hitType;
			this.stunLength = this.stunTimer;
		}
	}
	private static void updateTask(TaskRegistry task, int taskId, PlayerHero player) {
		if (task != null && TaskRegistry.isEnabled(taskId) && !task.done) {
			if (PlayerHero.skillCosts[taskId - 4] < 20) {
				PlayerHero.skillCosts[taskId - 4] += (PlayerHero.skillCosts[taskId - 4] < 20 ? 1 : 0);
				if (PlayerHero.skillCosts[taskId - 4] >= 20) {
					String taskName = TaskRegistry.getTaskName(taskId);
					SpriteEffect.addEffect(new SpriteEffect((byte) 9, player.posX,
							(short) player.bodyBox.y, "完成：" + taskName + "任务"));
				}
			}
		}
	}
	private void dropLoot(PlayerHero player) {
		this.active = false;
		PlayerHero hero = player;
		Minion p = this;
		if (GameMenu.active2) {
			return;
		}
		int roleId = p.roleId;
		int[] kinds = new int[0];
		for (int ii = 0, ll = Minion.monsterTypes.length; ii < ll; ii++) {
			if (Minion.monsterTypes[ii].start == roleId) {
				kinds = Minion.monsterTypes[ii].points;
				break;
			}
		}
		Icons dropGroup = ItemTable.getIcons(kinds[Draw.randomBelow(kinds.length)]);
		int rollIdx = Draw.randomBelow(dropGroup.items.length);
		if (rollIdx == 2) {
			rollIdx = Draw.randomBelow(100) >= 80 ? 2 : 0;
		}
		Item selected = dropGroup.items[rollIdx];
		while (!(selected.visible && selected.id != 4 && selected.id != 5 && selected.id != 7 && selected.id != 8 && selected.id != 6)) {
			int tries = Draw.randomBelow(dropGroup.items.length);
			if (tries == 2) {
				tries = Draw.randomBelow(100) >= 80 ? 2 : 0;
			}
			selected = dropGroup.items[tries];
		}
		TaskRegistry task = TaskRegistry.find(p.kind2);
		int taskRoll = Draw.randomBelow(30);
		if (task != null && taskRoll <= 25 && TaskRegistry.isEnabled(p.kind2) && !task.done && p.attackChoices != null && p.attackChoices.length > 0) {
			int choice = Draw.randomBelow(p.attackChoices.length);
			selected = dropGroup.items[p.attackChoices[choice]];
		}
		Weapon w = (Weapon) hero.weapons.elementAt(hero.weaponCount);
		int bonus2 = w.sumGroup2Bonus();
		short coinValue = (short) (5 + (Draw.randomBelow(2) == 0 ? 0 : 5));
		switch (bonus2) {
			case 10: {
				coinValue = 15;
				break;
			}
			case 25: {
				coinValue = 75 - 10;
				break;
			}
			case 35: {
				coinValue = 85 - 10;
				break;
			}
			case 50: {
				coinValue = 125 - 10;
				break;
			}
			case 60: {
				coinValue = 135 - 10;
				break;
			}
			case 75: {
				coinValue = 175 - 10;
				break;
			}
			case 85: {
				coinValue = 185 - 10;
				break;
			}
		}
		if (!(selected.id == 8 || selected.id == 16 || selected.id == 17 || selected.id == 18)) {
			GameMenu.addItem(ItemTable.get(selected.id).sprite, selected.id, p.posX, p.posY, coinValue);
		}
		if (selected.id == 16 && hero.countItem(selected.id) < 5) {
			GameMenu.addItem(ItemTable.get(selected.id).sprite, selected.id, p.posX, p.posY, coinValue);
		}
		if (selected.id == 17 && hero.countItem(selected.id) < 10) {
			GameMenu.addItem(ItemTable.get(selected.id).sprite, selected.id, p.posX, p.posY, coinValue);
		}
		if (selected.id == 18 && hero.countItem(selected.id) < 10) {
			GameMenu.addItem(ItemTable.get(selected.id).sprite, selected.id, p.posX, p.posY, coinValue);
		}
	}
	private void updateAI(PlayerHero player) {
		switch (this.state) {
			case (byte) 0: {
				Minion self = this;
				if (Display.frameCount % 2 == 0) {
					if (self.frame < SpriteAnim.getSequenceLength(self.animation, self.state) - 1) {
						self.frame++;
						break;
					}
					self.frame = 0;
					if (!self.falling) {
						self.stateTicks++;
						int thr = 0;
						switch (self.roleId) {
							case 0: {
								thr = 2;
								break;
							}
							case 1:
							case 5:
							case 6: {
								thr = 2;
								break;
							}
							default:
								break;
						}
						if (self.stateTicks >= thr) {
							self.stateTicks = 0;
							if (!GameMenu.active2) {
								if (self.blocked) {
									Minion s2 = self;
									if (self.blocked) {
										if (s2.facingLeft) {
											s2.turnRight();
										} else {
											s2.turnLeft();
										}
										s2.blocked = false;
									}
								}
								self.setState((byte) (1));
								self.moveSteps = 0;
								self.moveStepsBack = 0;
							}
						}
						break;
					}
					self.moveSteps = 0;
					self.moveStepsBack = 0;
				}
				break;
			}
			case (byte) 1: {
				Role target = player;
				Minion p = this;
				int ms = p.speed2;
				int maxMove = 0;
				if (p.firstMove) {
					if (p.dir == (byte) 1) {
						maxMove = p.patrolLeft;
					} else if (p.dir == (byte) 2) {
						maxMove = p.patrolRight;
					}
				} else {
					maxMove = p.patrolLeft + p.patrolRight;
				}
				if (p.dir == (byte) 1) {
					if (p.moveSteps < maxMove) {
						{
							p.moveSteps++;
							p.posX -= ms;
						}
						if (p.moveSteps >= maxMove) {
							p.moveSteps = 0;
							p.blocked = true;
							p.firstMove = false;
							p.setState((byte) 0);
						}
					}
				} else if (p.dir == (byte) 2) {
					if (p.moveStepsBack < maxMove) {
						{
							p.moveStepsBack++;
							p.posX += ms;
						}
						if (p.moveStepsBack >= maxMove) {
							p.moveStepsBack = 0;
							p.blocked = true;
							p.firstMove = false;
							p.setState((byte) 0);
						}
					}
				}
				p.moveHorizontally();
				int interval = 2;
				Minion self = p;
				if (Display.frameCount % interval == 0) {
					if (self.frame < SpriteAnim.getSequenceLength(self.animation, self.state) - 1) {
						self.frame++;
					} else {
						self.frame = 0;
					}
				}
				int leftRange = p.bodyBox.x - p.reach;
				int rightRange = p.bodyBox.x + p.bodyBox.width + p.reach;
				Rect r = target.bodyBox;
				int py = r.y + (r.height >> 1);
				boolean playerInLeft = rightRange >= r.x;
				boolean playerInRight = leftRange <= r.x + r.width;
				boolean playerInRange = py >= p.bodyBox.y && py <= p.bodyBox.y + p.bodyBox.height;
				if (playerInRange && playerInRight && playerInLeft) {
					if (p.cooldown > 0) {
						p.cooldown--;
						break;
					}
					if (p.posX < r.x) {
						p.turnRight();
					} else if (p.posX > r.x + r.width) {
						p.turnLeft();
					}
					p.setState((byte) (2));
					switch (p.roleId) {
						case 1:
						case 5:
						case 6: {
							p.cooldown = (byte) (20 + Draw.randomBelow(10));
							break;
						}
						default: {
							p.cooldown = (byte) (15);
							break;
						}
					}
					p.stateTicks = 0;
				}
				break;
			}
			case (byte) 2: {
				Role target = player;
				Minion self = this;
				if (this.roleId == 1 || self.roleId == 5 || self.roleId == 6) {
					if (Display.frameCount % 2 == 0) {
						if (self.frame < SpriteAnim.getSequenceLength(self.animation, self.state) - 1) {
							self.frame++;
							break;
						}
						self.attackTicks++;
						self.frame = 0;
						int thr = 0;
						switch (self.roleId) {
							case 1: {
								thr = 3;
								if (self.attackTicks == 2) {
									Minion s2 = self;
									s2.projectiles[0].visible = true;
									Effect pp = s2.projectiles[0];
									pp.setPos(s2.facingLeft ? (short) s2.bodyBox.x : (short) (s2.bodyBox.x + s2.bodyBox.width), (short) (s2.bodyBox.y + (s2.bodyBox.height >> 1) + 10));
									s2.projectiles[0].dirCode = (byte) (s2.facingLeft ? 1 : 2);
								}
								break;
							}
							case 5: {
								thr = 3;
								if (self.attackTicks == 2) {
									Role pa = target;
									Minion s2 = self;
									if (!(pa.state == 5 || pa.state == 6)) {
										s2.projectiles[0].visible = true;
										s2.projectiles[0].setPos(pa.posX, pa.posY);
										s2.projectiles[0].mirrored = !s2.facingLeft;
									}
								}
								break;
							}
							case 6: {
								thr = 0;
								Minion s2 = self;
								s2.projectiles[0].visible = true;
								Effect fp = s2.projectiles[0];
								fp.setPos(s2.facingLeft ? (short) s2.bodyBox.x : (short) (s2.bodyBox.x + s2.bodyBox.width), (short) (s2.bodyBox.y + (s2.bodyBox.height >> 1) + 10));
								s2.projectiles[0].mirrored = s2.facingLeft;
								s2.projectiles[0].dirCode = (byte) (s2.facingLeft ? 1 : 2);
								break;
							}
						}
						if (self.attackTicks >= thr) {
							self.attackTicks = 0;
							self.setState((byte) (0));
						}
					}
					break;
				}
				if (Display.frameCount % 2 == 0) {
					if (self.frame < SpriteAnim.getSequenceLength(self.animation, self.state) - 1) {
						self.frame++;
						break;
					}
					self.frame = 0;
					self.setState((byte) (0));
				}
				break;
			}
			case (byte) 3: {
				Minion p = this;
				p.blocked = false;
				if (p.stunTimer > p.stunLength - 5) {
					p.stunTimer--;
					if (p.stunTimer % 2 == 0) {
						if (p.facingLeft) {
							p.posX++;
						} else {
							p.posX--;
						}
					}
					p.moveHorizontally();
				} else {
					p.setState((byte) (0));
				}
				break;
			}
		}
		if (!(roleId == 1 || roleId == 5 || roleId == 6)) {
			PlayerHero hero = player;
			Minion p = this;
			{
				p.posY += (Role.friction << 2);
				p.setHitBox(p.bodyBox.x, p.posY, p.bodyBox.width, Role.friction << 2);
				int dy = p.checkBlockV(p.box);
				if (dy == 0) {
					p.falling = true;
					p.setState((byte) (0));
					// 掉出地图底部时视为死亡
					if (p.posY - p.bodyBox.height > MapManager.mapPixelHeight) {
						p.falling = false;
						p.dropLoot(hero);
					}
				} else {
					p.falling = false;
					p.posY += dy;
				}
			}
		}
	}
	private void moveHorizontally() {
		this.updateBox();
		int dx = this.checkBlockH();
		if (dx != 0) {
			this.blocked = true;
			if (this.state != 3) {
				this.setState((byte) (0));
			}
		}
		this.posX += dx;
	}
	private void updateBox() {
		this.bodyBox = SpriteAnim.getFrameBox(this.animation, this.state, this.frame, this.facingLeft);
		int x = this.posX + this.bodyBox.x;
		int y = this.posY + this.bodyBox.y;
		this.bodyBox.setPos(x, y);
	}
	// 怪物渲染与显示。
	public final Rect getBounds() {
		return this.bodyBox;
	}
	public final void render(Graphics g) {
		if (!this.active) return;
		if (this.introducing) {
			Draw.drawSprite(g, ImageAssets.animSlotAx, this.posX - MapManager.cameraX, this.posY - MapManager.cameraY, 0, this.introFrame, false);
			return;
		}
		if (this.inView) {
			Draw.drawSprite(g, this.animation, this.posX - MapManager.cameraX, this.posY - MapManager.cameraY, this.state, this.frame, this.facingLeft);
		}
	}
	public final void renderWeapons(Graphics g) {
		// 绘制投射物
		if (!this.active) return;
		switch (this.roleId) {
			case 1:
			case 5:
			case 6: {
				this.projectiles[0].render(g);
				break;
			}
			case 0: {
				break;
			}
		}
	}
	// 从txt文件加载怪物模板与动画
	public static void loadMonsters() {
		String text = Draw.readText("/provide/monster.txt");
		String monster = Draw.extractValue(text, "@count", "\r\n");
		if (monster == null || monster.equals("")) return;
		int count = Integer.parseInt(monster);
		Minion.monsterTypes = new Route[count];
		int index = 0;
		int off = 0;
		while (index < count) {
			int start = text.indexOf("@mon|", off);
			int end = text.indexOf("\r\n", start);
			String line = text.substring(start, end);
			int id = -1;
			String v1 = Draw.extractValue(line, "@mId", "|");
			if (v1 != null) {
				if (v1.equals("")) {
				} else {
					id = Integer.parseInt(v1);
				}
			}
			int anischemaId = -1;
			String v2 = Draw.extractValue(line, "@monAniId", "|");
			if (v2 != null) {
				if (v2.equals("")) {
				} else {
					anischemaId = Integer.parseInt(v2);
				}
			}
			Draw.extractValue(line, "@name", "|");
			String str = Draw.extractValue(line, "@itemType", "|");
			int[] itemIds = new int[0];
			if (str != null) {
				if (str.equals("")) {
				} else {
					int offset = 0;
					Vector list = new Vector();
					int start2 = 0;
					while ((start2 = str.indexOf(",", offset)) != -1) {
						String item = str.substring(offset, start2);
						list.addElement(item);
						offset = start2 + 1;
					}
					String item = str.substring(offset, str.length());
					list.addElement(item);
					itemIds = new int[list.size()];
					for (int i = 0; i < list.size(); i++) {
						itemIds[i] = Integer.parseInt((String) list.elementAt(i));
					}
				}
			}
			Minion.monsterTypes[index] = new Route();
			Minion.monsterTypes[index].start = id;
			Minion.monsterTypes[index].end = anischemaId;
			Minion.monsterTypes[index].points = itemIds;
			index++;
			off = end;
		}
	}
	public static void loadMonsterAnimations() {
		String text = Draw.readText("/provide/monsterAni.txt");
		String monster = Draw.extractValue(text, "@count", "\r\n");
		if (monster == null || monster.equals("")) return;
		int count = Integer.parseInt(monster);
		Minion.monsterAnimations = new NpcInfo[count];
		int index = 0;
		int off = 0;
		while (index < count) {
			int start = text.indexOf("@monAni|", off);
			int end = text.indexOf("\r\n", start);
			String line = text.substring(start, end);
			int id = -1;
			String v1 = Draw.extractValue(line, "@id", "|");
			if (v1 != null) {
				if (v1.equals("")) {
				} else {
					id = Integer.parseInt(v1);
				}
			}
			String path = Draw.extractValue(line, "@path", "|");
			Minion.monsterAnimations[index] = new NpcInfo();
			Minion.monsterAnimations[index].id = id;
			Minion.monsterAnimations[index].name = path;
			index++;
			off = end;
		}
	}
}
