/*
 * Defines monster actors and the tables they are built from. loadMonsters and
 * loadMonsterAnimations fill two shared static tables from text resources, and the constructor
 * looks up the monster's role in the first table and its animation in the second. The constructor
 * loads each sprite once and shares it among monsters with the same animation id until
 * releaseAnimations frees it. Each game tick, update plays an intro animation, then exchanges hits
 * with the player and runs updateAI, a four-state machine with gravity. Each tick,
 * updateProjectiles and the two render methods handle the one projectile owned by roles 1, 5 and 6
 * and draw the sprite.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Monster actor definitions and drop control
public final class Minion extends Role {
	/**
	 * Task whose per-monster drop list may replace the normal drop in dropLoot.
	 */
	private int taskId;
	/**
	 * Indices into the chosen drop group's items, used only when the task drop roll in dropLoot
	 * succeeds.
	 */
	private short[] taskDrops;
	/**
	 * Set while the ground probe finds nothing below; while true, idle loops do not count toward
	 * starting a walk.
	 */
	private boolean falling;
	private boolean introducing;
	/**
	 * Attack cooldown in ticks; it counts down only while the player stands inside attack range
	 * during walking.
	 */
	private byte cooldown;
	private short speed;
	/**
	 * Extra horizontal distance added to both sides of the body box when deciding whether to
	 * attack.
	 */
	private short reach;
	/**
	 * Shared monster type table filled by loadMonsters and searched by id; it must be loaded
	 * before any monster is constructed.
	 */
	private static Route[] monsterTypes;
	/**
	 * Shared animation table filled by loadMonsterAnimations; its sprite objects are loaded lazily
	 * and reused by every monster with that animation id.
	 */
	private static NpcInfo[] monsterAnimations;
	/**
	 * Holds one Effect for roles 1, 5 and 6 and stays null for other roles, so the projectile
	 * methods touch it only for those roles.
	 */
	private Effect[] projectiles;
	private SpriteAnim animation;
	/**
	 * Recomputed on each update; render skips the sprite while it is false.
	 */
	private boolean inView;
	/**
	 * Set when a patrol leg ends or a wall stops the monster; the next switch from idle to walking
	 * turns the monster around and clears it.
	 */
	private boolean blocked;
	/**
	 * Number of completed idle animation loops since the last walk started.
	 */
	private byte stateTicks;
	/**
	 * Steps taken in the current leftward leg; moveStepsBack counts the rightward leg.
	 */
	private short moveSteps;
	private short moveStepsBack;
	/**
	 * The first leg uses a single patrol extent and later legs use both, so a monster first walks
	 * to one end and then sweeps the full width.
	 */
	private boolean firstMove;
	/**
	 * Completed attack animation loops for the projectile roles.
	 */
	private byte attackTicks;
	/**
	 * Current frame of the shared appear animation while introducing.
	 */
	private short introFrame;
	public Minion(byte shape, int roleId, short monsterLevel, int taskId, short[] taskDrops) {
		super((byte)1);
		this.active = true;
		// Starts in the intro so the first updates only play the appear animation and skip hits
		// and AI.
		this.introducing = true;
		this.roleId = roleId;
		this.taskId = taskId;
		this.taskDrops = taskDrops;
		this.firstMove = true;
this.setState((byte) 0);
		this.speed = 3;

		this.setFacing(false);
		this.setState((byte) 0);
		
		// 查找怪物类型并加载其动画
		Route meta = null;
		// Linear search of the type table by role id; the table must already hold an entry for
		// roleId.
		if (monsterTypes != null) {
			for (int i = 0; i < monsterTypes.length; i++) {
				if (monsterTypes[i].id == roleId) {
					meta = monsterTypes[i];
					break;
				}
			}
		}
		int animationId = meta.aniId;
		NpcInfo animationInfo = null;
		if (monsterAnimations != null) {
			for (int i = 0; i < monsterAnimations.length; i++) {
				if (monsterAnimations[i].id == animationId) {
					animationInfo = monsterAnimations[i];
					break;
				}
			}
		}
		// The sprite is loaded on first use and cached in the shared NpcInfo, so later monsters
		// with the same animation id reuse it.
		if (animationInfo != null) {
			if (animationInfo.anim == null) {
				animationInfo.anim = new SpriteAnim(animationInfo.path);
			}
		}
		this.animation = animationInfo == null ? null : animationInfo.anim;
		// 设置身体框并根据角色设置攻击距离
		this.bodyBox = SpriteAnim.getFrameBox(this.animation, this.state, this.frame, this.facingLeft);

		// Reach scales with body width; with a width of 40, role 0 gets 40+20=60, role 3 gets
		// 40+10=50, roles 2 and 4 get 40, and roles 1, 5 and 6 get 80 plus a projectile of kind 1,
		// 2 or 3.
		switch (this.roleId) {
			case 0: {
				this.reach = (short) (this.bodyBox.width + (this.bodyBox.width >> 1));
				break;
			}
			case 1: {
				this.reach = (short) (this.bodyBox.width << 1);
				this.projectiles = new Effect[1];
				this.projectiles[0] = new Effect((byte) (1));
				break;
			}
			case 2: {
				this.reach = (short) (this.bodyBox.width);
				break;
			}
			case 3: {
				this.reach = (short) (this.bodyBox.width + (this.bodyBox.width >> 2));
				break;
			}
			case 4: {
				this.reach = (short) (this.bodyBox.width);
				break;
			}
			case 5: {
				this.reach = (short) (this.bodyBox.width << 1);
				this.projectiles = new Effect[1];
				this.projectiles[0] = new Effect((byte) (2));
				break;
			}
			case 6: {
				this.reach = (short) (this.bodyBox.width << 1);
				this.projectiles = new Effect[1];
				this.projectiles[0] = new Effect((byte) (3));
				break;
			}
		}

		// 根据角色和等级缩放基础属性
		short scale = monsterLevel;
		this.monsterLevel = scale;

		switch (this.roleId) {
			case 0: {
				this.gold = (50 + 8 * (scale - 1));
				this.maxMp = (7 + 4 * (scale - 1));
				this.armor = (3 + 2 * (scale - 1));
				this.maxHp = (18 + 3 * (scale - 1));
				break;
			}
			case 1: {
				this.gold = (110 + 8 * (scale - 1));
				this.maxMp = (16 + 4 * (scale - 1));
				this.armor = (5 + 3 * (scale - 1));
				this.maxHp = (28 + 2 * (scale - 1));
				break;
			}
			case 2: {
				this.gold = (150 + 8 * (scale - 1));
				this.maxMp = (13 + 5 * (scale - 1));
				this.armor = (4 + 3 * (scale - 1));
				this.maxHp = (30 + 3 * (scale - 1));
				break;
			}
			case 3: {
				this.gold = (420 + 15 * (scale - 1));
				this.maxMp = (30 + 5 * (scale - 1));
				this.armor = (4 + 2 * (scale - 1));
				this.maxHp = (48 + 3 * (scale - 1));
				break;
			}
			case 4: {
				this.gold = (80 + 10 * (scale - 1));
				this.maxMp = (10 + 5 * (scale - 1));
				this.armor = (6 + 2 * (scale - 1));
				this.maxHp = (20 + 5 * (scale - 1));
				break;
			}
			case 5: {
				this.gold = (100 + 8 * (scale - 1));
				this.maxMp = (12 + 4 * (scale - 1));
				this.armor = (5 + 2 * (scale - 1));
				this.maxHp = (28 + 2 * (scale - 1));
				break;
			}
			case 6: {
				this.gold = (130 + 5 * (scale - 1));
				this.maxMp = (17 + 4 * (scale - 1));
				this.armor = (6 + 2 * (scale - 1));
				this.maxHp = (33 + 3 * (scale - 1));
				break;
			}
		}
	}
	public final void setSpeed(short speed) {
		this.speed = speed;
	}
	public final void onWake(boolean state) {
	}
	public final void syncState() {
	}
	// 计算怪物造成的伤害，最少为1
private int rollDamage() {
		// Damage is maxMp shifted by Draw.randomSpread(15), and any sum of zero or less is
		// returned as 1, so a hit always deals at least one point.
		int dmg = this.maxMp + Draw.randomSpread(15);
		return dmg <= 0 ? 1 : dmg;
	}
	// 释放已加载的所有怪物动画。
	public static void releaseAnimations() {
		// The release loop below sets anim to null, so the next constructor that needs an
		// animation reloads it from its path.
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
		// Monsters deactivated by dropLoot stop updating entirely.
		if (!this.active) return;
		int visible;
		// 先播放出场动画
		if (this.introducing) {
			// The intro advances one frame per update until the last frame of sequence 0, then
			// clears the flag; nothing else runs during the intro.
			if (this.introFrame >= SpriteAnim.getSequenceLength(ImageAssets.appearAnim, 0) - 1) {
				this.introFrame = 0;
				this.introducing = false;
				return;
			}
			this.introFrame++;
			return;
		}
		// The body box must follow the current frame and position before the visibility and hit
		// tests below use it.
		this.updateBox();
		// The monster counts as visible while its x lies within one body width of the camera's
		// horizontal span.
		if ((this.posX >= MapManager.cameraX - this.bodyBox.width) && (this.posX <= MapManager.cameraX + Display.width + this.bodyBox.width)) {
			visible = 1;
		} else {
			visible = 0;
		}
		this.inView = visible != 0;
		// 玩家攻击怪物
		takeDamage(player, player.buildAttackBox(), player.bodyBox, player.calcAttack(), (byte) (5), false);
		// The current frame's attack box is moved into world coordinates and passed to the player,
		// who can be hit for rollDamage() with stun 10.
		this.tempBox = SpriteAnim.getFrameHitBox(this.animation, this.state, this.frame, this.facingLeft);
		this.tempBox.setPos(this.posX + this.tempBox.x, this.posY + this.tempBox.y);
		// 怪物攻击玩家
		player.checkHitAttack(this, this.tempBox, this.bodyBox, rollDamage(), (byte) (10));
		// 按角色分发AI更新
		switch (this.roleId) {
			case 0: {
				this.updateAI(player);
				break;
			}
			case 1: {
				this.updateAI(player);
				break;
			}
			case 2: {
				this.updateAI(player);
				break;
			}
			case 3: {
				this.updateAI(player);
				break;
			}
			case 4: {
				this.updateAI(player);
				break;
			}
			case 5: {
				this.updateAI(player);
				break;
			}
			case 6: {
				this.updateAI(player);
				break;
			}
		}
	}
	public final void updateProjectiles(PlayerHero player) {
		// 更新投射物（角色1、5、6）
		if (!this.active) return;
		switch (this.roleId) {
			case 1:
			case 5:
			case 6: {
				// Damage is rolled on every call and handed to the projectile, which is given this
				// monster as its owner.
				this.projectiles[0].update(player, rollDamage(), (byte) (0), this);
				break;
			}
			case 0: {
				return;
			}
		}
	}
	public final void takeDamage(PlayerHero player, Rect attackBox, Rect targetBox, int rawDamage, byte stun, boolean indirect) {
		// 应用来自玩家攻击的伤害
		if (this.state == 3) return;
		// Each call while the stun timer is positive uses up one tick and ignores the hit;
		// updateAI also counts this timer down.
		if (this.stunTimer > 0) {
			this.stunTimer--;
			return;
		}
		// For a direct hit, a crit doubles damage, then armor is subtracted with a floor of 1; 20
		// raw with a crit and armor 7 gives 40-7=33. Indirect hits only double on a crit, and
		// armor does not apply to them.
		if (Draw.intersects(attackBox, this.bodyBox)) {
			int dmg = rawDamage;
			if (indirect) {
			} else {
				player.regen();
			}
			if (!indirect) {
				if (player.rollCrit()) {
					dmg <<= 1;
				}
				dmg -= this.armor;
				dmg = (dmg <= 0) ? 1 : dmg;
			} else {
				if (player.rollCrit()) {
					dmg <<= 1;
				}
			}
			// The monster turns left when Draw.sideOf returns 0 and right when it returns 1; any
			// other value keeps its facing.
			byte side = Draw.sideOf(targetBox, this.bodyBox);
			if (side == 0) {
				this.turnLeft();
			} else if (side == 1) {
				this.turnRight();
			}
			// Effects are anchored at the centre of the box overlap: kinds 3 and 4 always, kind 5
			// on a crit, and a number effect showing dmg, kind 2 without vertical jitter on a crit
			// and kind 1 otherwise.
			int[] cp = Draw.overlapCenter(attackBox, this.bodyBox);
			SpriteEffect.addEffect(new SpriteEffect((byte) (3), (short) (cp[0]), (short) (cp[1] + Draw.randomSpread(10)), false));
			SpriteEffect.addEffect(new SpriteEffect((byte) (4), (short) (cp[0]), (short) (cp[1] + Draw.randomSpread(10)), false));
			if (player.critical) {
				SpriteEffect.addEffect(new SpriteEffect((byte) (5), (short) (cp[0]), (short) (cp[1] + Draw.randomSpread(10)), false));
			}
			SpriteEffect.addEffect(new SpriteEffect(player.critical ? (byte) (2) : (byte) (1), (short) (cp[0]), (short) (cp[1] + (player.critical ? 0 : Draw.randomSpread(10))), dmg, false));
			// Damage is taken from gold, and the monster dies once gold reaches zero or less.
			this.gold -= dmg;
			if (this.gold <= 0) {
				PlayerHero.killCounts[this.roleId]++;
				// The thirtieth kill of role 5 and every later one call unlockEnchant(6).
				if (this.roleId == 5 && PlayerHero.killCounts[this.roleId] >= 30) {
					MapScriptLoader.unlockEnchant((byte) 6);
				}
				PlayerHero.killTotal++;
				TaskRegistry task = null;
				switch (this.roleId) {
					case 0: {
						task = TaskRegistry.find(4);
						updateTask(task, 4, player);
						break;
					}
					case 2: {
						task = TaskRegistry.find(8);
						updateTask(task, 8, player);
						break;
					}
				}
				// Only one unlock is called per kill: enchant 2 once the total passes 500,
				// otherwise enchant 1 once it passes 200.
				if (PlayerHero.killTotal > 500) {
					MapScriptLoader.unlockEnchant((byte) 2);
				} else if (PlayerHero.killTotal > 200) {
					MapScriptLoader.unlockEnchant((byte) 1);
				}
				this.dropLoot(player);
				SpriteEffect.addEffect(new SpriteEffect((byte) (7), this.posX, (short) (this.bodyBox.y + this.bodyBox.height), this.facingLeft));
				player.addExp(this.maxHp);
			}
			// The hurt state is entered even on a killing blow, and stunLength keeps the starting
			// stun so updateAI can time the recoil.
			this.setState((byte) (3));
			this.stunTimer = stun;
			this.stunLength = this.stunTimer;
		}
	}
	/**
	 * Task ids 4 and 8 map to progress slots 0 and 4 through taskId-4. Progress rises by one per
	 * kill up to 20, and reaching 20 shows the completion text; nothing happens unless the task
	 * exists, is enabled and is not done.
	 */
	private static void updateTask(TaskRegistry task, int taskId, PlayerHero player) {
		if (task != null && TaskRegistry.isEnabled(taskId) && !task.done) {
			if (PlayerHero.taskProgress[taskId - 4] < 20) {
				PlayerHero.taskProgress[taskId - 4] += (PlayerHero.taskProgress[taskId - 4] < 20 ? 1 : 0);
				if (PlayerHero.taskProgress[taskId - 4] >= 20) {
					String taskName = TaskRegistry.getTaskName(taskId);
					SpriteEffect.addEffect(new SpriteEffect((byte) 9, player.posX,
							(short) player.bodyBox.y, "完成：" + taskName + "任务"));
				}
			}
		}
	}
	private void dropLoot(PlayerHero player) {
		// The monster is deactivated before the movie-mode check, so it vanishes in movie mode
		// even though nothing drops.
		this.active = false;
		if (GameMenu.movieMode) {
			return;
		}
		int roleId = this.roleId;
		int[] kinds = new int[0];
		// The role's item type list picks one random drop group; an empty list leaves kinds with
		// no entries.
		for (int ii = 0, ll = Minion.monsterTypes.length; ii < ll; ii++) {
			if (Minion.monsterTypes[ii].id == roleId) {
				kinds = Minion.monsterTypes[ii].itemTypes;
				break;
			}
		}
		Icons dropGroup = ItemTable.getIcons(kinds[Draw.randomBelow(kinds.length)]);
		int rollIdx = Draw.randomBelow(dropGroup.items.length);
		// Index 2 survives only when a second roll is at least 80, otherwise it becomes 0; in a
		// four-item group, index 2 ends near 5% and index 0 near 45%.
		if (rollIdx == 2) {
			rollIdx = Draw.randomBelow(100) >= 80 ? 2 : 0;
		}
		Item selected = dropGroup.items[rollIdx];
		// Rolls continue until the item is visible and its id is not 4 to 8, so every group
		// reached here needs at least one such item.
		while (!(selected.visible && selected.id != 4 && selected.id != 5 && selected.id != 7 && selected.id != 8 && selected.id != 6)) {
			int reroll = Draw.randomBelow(dropGroup.items.length);
			if (reroll == 2) {
				reroll = Draw.randomBelow(100) >= 80 ? 2 : 0;
			}
			selected = dropGroup.items[reroll];
		}
		TaskRegistry task = TaskRegistry.find(this.taskId);
		int taskRoll = Draw.randomBelow(30);
		// A successful task roll replaces the pick with a task drop from the same group, and that
		// pick skips the filter above.
		if (task != null && taskRoll <= 25 && TaskRegistry.isEnabled(this.taskId) && !task.done && this.taskDrops != null && this.taskDrops.length > 0) {
			int choice = Draw.randomBelow(this.taskDrops.length);
			selected = dropGroup.items[this.taskDrops[choice]];
		}
		Weapon w = (Weapon) player.weapons.elementAt(player.weaponIndex);
		int goldBonus = w.sumGoldBonus();
		// Coins are 5 or 10 at random unless the current weapon's gold bonus sum matches a listed
		// value, e.g. 10 gives 15 and 25 gives 65; unlisted sums keep the random value.
		short coinValue = (short) (5 + (Draw.randomBelow(2) == 0 ? 0 : 5));
		switch (goldBonus) {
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
		// Id 8 is never dropped here, and ids 16, 17 and 18 drop only while the player holds fewer
		// than 5, 10 and 10 of them.
		if (!(selected.id == 8 || selected.id == 16 || selected.id == 17 || selected.id == 18)) {
			GameMenu.addItem(ItemTable.get(selected.id).sprite, selected.id, this.posX, this.posY, coinValue);
		}
		if (selected.id == 16 && player.countItem(selected.id) < 5) {
			GameMenu.addItem(ItemTable.get(selected.id).sprite, selected.id, this.posX, this.posY, coinValue);
		}
		if (selected.id == 17 && player.countItem(selected.id) < 10) {
			GameMenu.addItem(ItemTable.get(selected.id).sprite, selected.id, this.posX, this.posY, coinValue);
		}
		if (selected.id == 18 && player.countItem(selected.id) < 10) {
			GameMenu.addItem(ItemTable.get(selected.id).sprite, selected.id, this.posX, this.posY, coinValue);
		}
	}
	private void updateAI(PlayerHero player) {
		// States: 0 idles, 1 patrols and looks for the player, 2 plays the attack, 3 recoils after
		// a hit.
		switch (this.state) {
			case 0: {
				// Animations advance only on even frame counts, which halves their speed.
				if (Display.frameCount % 2 == 0) {
					if (this.frame < SpriteAnim.getSequenceLength(this.animation, this.state) - 1) {
						this.frame++;
						break;
					}
					this.frame = 0;
					// On the ground, after thr idle loops (2 for roles 0, 1, 5 and 6, 0 for the
					// rest) the monster starts walking unless in movie mode, turning first if
					// blocked.
					if (!this.falling) {
						this.stateTicks++;
						int thr = 0;
						switch (this.roleId) {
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
						if (this.stateTicks >= thr) {
							this.stateTicks = 0;
							if (!GameMenu.movieMode) {
								if (this.blocked) {
									if (this.blocked) {
										if (this.facingLeft) {
											this.turnRight();
										} else {
											this.turnLeft();
										}
										this.blocked = false;
									}
								}
								this.setState((byte) (1));
								this.moveSteps = 0;
								this.moveStepsBack = 0;
							}
						}
						break;
					}
					// While falling, the step counters reset so the patrol leg restarts after
					// landing.
					this.moveSteps = 0;
					this.moveStepsBack = 0;
				}
				break;
			}
			case 1: {
				int ms = this.speed;
				int maxMove = 0;
				// With patrolLeft 10, patrolRight 15 and speed 3, a first leftward leg takes 10
				// steps (30 px) and every later leg takes 25 steps (75 px).
				if (this.firstMove) {
					if (this.dir == 1) {
						maxMove = this.patrolLeft;
					} else if (this.dir == 2) {
						maxMove = this.patrolRight;
					}
				} else {
					maxMove = this.patrolLeft + this.patrolRight;
				}
				// dir 1 moves left and dir 2 moves right; the end of a leg sets blocked so the
				// next walk goes the other way.
				if (this.dir == 1) {
					if (this.moveSteps < maxMove) {
						{
							this.moveSteps++;
							this.posX -= ms;
						}
						if (this.moveSteps >= maxMove) {
							this.moveSteps = 0;
							this.blocked = true;
							this.firstMove = false;
							this.setState((byte) 0);
						}
					}
				} else if (this.dir == 2) {
					if (this.moveStepsBack < maxMove) {
						{
							this.moveStepsBack++;
							this.posX += ms;
						}
						if (this.moveStepsBack >= maxMove) {
							this.moveStepsBack = 0;
							this.blocked = true;
							this.firstMove = false;
							this.setState((byte) 0);
						}
					}
				}
				// Wall collision runs after the patrol step and can end the walk early.
				this.moveHorizontally();
				int interval = 2;
				if (Display.frameCount % interval == 0) {
					if (this.frame < SpriteAnim.getSequenceLength(this.animation, this.state) - 1) {
						this.frame++;
					} else {
						this.frame = 0;
					}
				}
				// An attack starts when the player's box overlaps the body box widened by reach on
				// both sides and the player's vertical centre lies within the body's height.
				int leftRange = this.bodyBox.x - this.reach;
				int rightRange = this.bodyBox.x + this.bodyBox.width + this.reach;
				Rect r = player.bodyBox;
				int py = r.y + (r.height >> 1);
				boolean playerInLeft = rightRange >= r.x;
				boolean playerInRight = leftRange <= r.x + r.width;
				boolean playerInRange = py >= this.bodyBox.y && py <= this.bodyBox.y + this.bodyBox.height;
				if (playerInRange && playerInRight && playerInLeft) {
					// The cooldown counts down only while the player stays in range, so a monster
					// whose cooldown is 0 attacks at once.
					if (this.cooldown > 0) {
						this.cooldown--;
						break;
					}
					if (this.posX < r.x) {
						this.turnRight();
					} else if (this.posX > r.x + r.width) {
						this.turnLeft();
					}
					this.setState((byte) (2));
					switch (this.roleId) {
						case 1:
						case 5:
						case 6: {
							// Projectile roles wait 20 ticks plus Draw.randomBelow(10), and the
							// others wait 15.
							this.cooldown = (byte) (20 + Draw.randomBelow(10));
							break;
						}
						default: {
							this.cooldown = 15;
							break;
						}
					}
					this.stateTicks = 0;
				}
				break;
			}
			case 2: {
				// Role 1 fires from its front edge on the second loop and ends after three; role 5
				// places its effect at the player's position on the second loop unless the
				// player's state is 5 or 6; role 6 fires on every loop and ends after the first.
				if (this.roleId == 1 || this.roleId == 5 || this.roleId == 6) {
					if (Display.frameCount % 2 == 0) {
						if (this.frame < SpriteAnim.getSequenceLength(this.animation, this.state) - 1) {
							this.frame++;
							break;
						}
						this.attackTicks++;
						this.frame = 0;
						int thr = 0;
						switch (this.roleId) {
							case 1: {
								thr = 3;
								if (this.attackTicks == 2) {
									this.projectiles[0].visible = true;
									this.projectiles[0].setPos(this.facingLeft ? (short) this.bodyBox.x : (short) (this.bodyBox.x + this.bodyBox.width), (short) (this.bodyBox.y + (this.bodyBox.height >> 1) + 10));
									this.projectiles[0].dirCode = (byte) (this.facingLeft ? 1 : 2);
								}
								break;
							}
							case 5: {
								thr = 3;
								if (this.attackTicks == 2) {
									if (!(player.state == 5 || player.state == 6)) {
										this.projectiles[0].visible = true;
										this.projectiles[0].setPos(player.posX, player.posY);
										this.projectiles[0].mirrored = !this.facingLeft;
									}
								}
								break;
							}
							case 6: {
								thr = 0;
								this.projectiles[0].visible = true;
								this.projectiles[0].setPos(this.facingLeft ? (short) this.bodyBox.x : (short) (this.bodyBox.x + this.bodyBox.width), (short) (this.bodyBox.y + (this.bodyBox.height >> 1) + 10));
								this.projectiles[0].mirrored = this.facingLeft;
								this.projectiles[0].dirCode = (byte) (this.facingLeft ? 1 : 2);
								break;
							}
						}
						if (this.attackTicks >= thr) {
							this.attackTicks = 0;
							this.setState((byte) (0));
						}
					}
					break;
				}
				// Melee roles play the attack once and return to idle; their damage comes from the
				// frame hit box checked in update.
				if (Display.frameCount % 2 == 0) {
					if (this.frame < SpriteAnim.getSequenceLength(this.animation, this.state) - 1) {
						this.frame++;
						break;
					}
					this.frame = 0;
					this.setState((byte) (0));
				}
				break;
			}
			case 3: {
				this.blocked = false;
				// The recoil lasts while the timer is above stunLength-5; the monster is pushed
				// one pixel away from its facing on even timer values. takeDamage also counts the
				// timer down in the same update.
				if (this.stunTimer > this.stunLength - 5) {
					this.stunTimer--;
					if (this.stunTimer % 2 == 0) {
						if (this.facingLeft) {
							this.posX++;
						} else {
							this.posX--;
						}
					}
					this.moveHorizontally();
				} else {
					this.setState((byte) (0));
				}
				break;
			}
		}
		// Gravity applies only to roles other than 1, 5 and 6: the monster drops friction*4
		// pixels, and a thin box below it is probed for ground.
		if (!(roleId == 1 || roleId == 5 || roleId == 6)) {
			{
				this.posY += (Role.friction << 2);
				this.setHitBox(this.bodyBox.x, this.posY, this.bodyBox.width, Role.friction << 2);
				int dy = this.checkBlockV(this.box);
				// No ground means falling and idle; a nonzero result lands the monster by shifting
				// posY by dy.
				if (dy == 0) {
					this.falling = true;
					this.setState((byte) (0));
					// 掉出地图底部时视为死亡
					if (this.posY - this.bodyBox.height > MapManager.mapPixelHeight) {
						this.falling = false;
						this.dropLoot(player);
					}
				} else {
					this.falling = false;
					this.posY += dy;
				}
			}
		}
	}
	private void moveHorizontally() {
		this.updateBox();
		// A nonzero correction means a wall: the monster is marked blocked and set idle unless
		// hurt, then pushed back by the correction.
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
		// The box depends on state, frame and facing, so it is rebuilt from the frame and offset
		// by the world position.
		this.bodyBox = SpriteAnim.getFrameBox(this.animation, this.state, this.frame, this.facingLeft);
		int x = this.posX + this.bodyBox.x;
		int y = this.posY + this.bodyBox.y;
		this.bodyBox.setPos(x, y);
	}
	// 怪物渲染与显示。
	public final Rect getBounds() {
		// Returns the Rect held in bodyBox, which updateBox replaces on each rebuild.
		return this.bodyBox;
	}
	public final void render(Graphics g) {
		if (!this.active) return;
		if (this.introducing) {
			// The intro is drawn without a view check; positions become screen coordinates by
			// subtracting the camera offset.
			Draw.drawSprite(g, ImageAssets.appearAnim, this.posX - MapManager.cameraX, this.posY - MapManager.cameraY, 0, this.introFrame, false);
			return;
		}
		if (this.inView) {
			Draw.drawSprite(g, this.animation, this.posX - MapManager.cameraX, this.posY - MapManager.cameraY, this.state, this.frame, this.facingLeft);
		}
	}
	public final void renderProjectiles(Graphics g) {
		// 绘制投射物
		if (!this.active) return;
		switch (this.roleId) {
			case 1:
			case 5:
			case 6: {
				// Only roles 1, 5 and 6 own a projectile to draw.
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
		// The count comes from the @count line. Each entry is a line starting "@mon|" with @mId,
		// @monAniId, @name (read and discarded) and @itemType; missing or empty ids stay -1, and a
		// missing item type list stays empty.
		String text = Draw.readText("/provide/monster.txt");
		String countText = Draw.extractValue(text, "@count", "\r\n");
		if (countText == null || countText.equals("")) return;
		int count = Integer.parseInt(countText);
		Minion.monsterTypes = new Route[count];
		int index = 0;
		int off = 0;
		while (index < count) {
			int start = text.indexOf("@mon|", off);
			int end = text.indexOf("\r\n", start);
			String line = text.substring(start, end);
			int id = -1;
			String idText = Draw.extractValue(line, "@mId", "|");
			if (idText != null) {
				if (idText.equals("")) {
				} else {
					id = Integer.parseInt(idText);
				}
			}
			int aniId = -1;
			String aniIdText = Draw.extractValue(line, "@monAniId", "|");
			if (aniIdText != null) {
				if (aniIdText.equals("")) {
				} else {
					aniId = Integer.parseInt(aniIdText);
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
					int comma = 0;
					// The item type text is split on commas, so "3,7,12" yields the ids 3, 7 and
					// 12.
					while ((comma = str.indexOf(",", offset)) != -1) {
						String item = str.substring(offset, comma);
						list.addElement(item);
						offset = comma + 1;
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
			Minion.monsterTypes[index].id = id;
			Minion.monsterTypes[index].aniId = aniId;
			Minion.monsterTypes[index].itemTypes = itemIds;
			index++;
			// The next search starts at the end of this line, so entries are read in file order.
			off = end;
		}
	}
	public static void loadMonsterAnimations() {
		// Uses the same layout as loadMonsters with "@monAni|" lines holding @id and @path;
		// sprites are not loaded here but by the constructor on first use.
		String text = Draw.readText("/provide/monsterAni.txt");
		String countText = Draw.extractValue(text, "@count", "\r\n");
		if (countText == null || countText.equals("")) return;
		int count = Integer.parseInt(countText);
		Minion.monsterAnimations = new NpcInfo[count];
		int index = 0;
		int off = 0;
		while (index < count) {
			int start = text.indexOf("@monAni|", off);
			int end = text.indexOf("\r\n", start);
			String line = text.substring(start, end);
			int id = -1;
			String idText = Draw.extractValue(line, "@id", "|");
			if (idText != null) {
				if (idText.equals("")) {
				} else {
					id = Integer.parseInt(idText);
				}
			}
			String path = Draw.extractValue(line, "@path", "|");
			Minion.monsterAnimations[index] = new NpcInfo();
			Minion.monsterAnimations[index].id = id;
			Minion.monsterAnimations[index].path = path;
			index++;
			off = end;
		}
	}
}
