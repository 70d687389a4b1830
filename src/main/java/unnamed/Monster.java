/*
 * Runs a boss enemy whose behaviour is chosen by roleId. The constructor builds that role's pools
 * of Effect objects, setStats fills in its numbers, and update runs one frame of a per-role state
 * machine once engaged is true. After the state step, update passes a single damage roll to every
 * pooled and summoned effect, lets the hero test this monster's current attack frame, and then
 * calls takeHit with the hero's own attack. takeHit subtracts damage from attack, which setStats
 * copied from gold. On defeat it hides all effects, advances the matching task, drops loot and
 * starts the boss event script. The static defeatedFlags array is shared by all instances and
 * decides first-kill rewards.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Relies on Role for position, state, frame, facing, direction and the stat fields. Every switch
 * below branches on roleId, and the roles handled are 6 to 14.
 */
public final class Monster extends Role {
    /**
     * Holds one byte per roleId from 6 to 14, at index roleId - 6, so any other roleId would index
     * outside these 9 slots. A 0 means the first-kill loot and first-kill event list are still
     * due. dropLoot sets the slot to 1.
     */
    public static byte[] defeatedFlags = new byte[9];
    /**
     * Inside this class it is only ever cleared: on defeat in takeHit and in resetDefeatedFlags.
     */
    public static boolean bossAlive;
    private SpriteAnim anim;
    /**
     * Counts how many times the current sequence has looped. Several states wait for 2, 3 or 5
     * loops before they act, and reset this to 0 when they do.
     */
    private byte cycle;
    /**
     * Together with destY this is the movement target. A value of -1 in either one means there is
     * no target, and the moving states only step while both are set. They clear both once the
     * monster arrives.
     */
    private short destX;
    private short destY;
    /**
     * Which of the three pools exist depends on roleId. Each one is null for roles whose
     * constructor case does not fill it, so every loop over them first checks for null.
     */
    private Effect[] frontParts;
    private Effect[] bodyParts;
    private Effect[] backParts;
    /**
     * Each element is an Effect[] added on a summon tick. Entries are only appended in this class,
     * so every volley added keeps being updated and painted until release drops the whole vector.
     */
    private Vector volleys;
    /**
     * While false, update only plays the idle animation and takeHit returns at once.
     * startScriptedAttack sets it; defeat and the end of a scripted attack clear it.
     */
    public boolean engaged;
    public long timestamp;
    /**
     * Used by roles 6 and 9 while walking. It counts down one per frame, and after a close attack
     * it is set to 15, which blocks the next hero check for 15 frames.
     */
    private short cooldown;
    /**
     * The value is -1 when nothing is pending. Roles 10 and 14 roll 0 or 1 near the end of their
     * attack, and 0 selects the summon that starts when the sequence ends.
     */
    private byte pick = -1;
    /**
     * Role 8 sets this to a value from 45 to 89 before each move. Values below 67 make the attack
     * use bodyParts, and other values use backParts.
     */
    private short shotAngle = 45;
    /**
     * Sub-phase for role 11 states 3 and 4. In phase 0 frames play backwards while the monster
     * moves, phase 1 only moves, and phase 2 plays the sequence forward once and returns to idle.
     */
    private byte subState;
    /**
     * Distance covered so far in a role 11 dash. dashStep adds to it and resets it when the dash
     * ends.
     */
    private short walked;
    /**
     * Set only by startScriptedAttack. While true, role 11 skips its own target choice, and update
     * ends the engagement once no body part is visible.
     */
    private boolean scriptedAttack;
    private boolean summoning;
    /**
     * Counts frames while summoning is true. Volleys spawn on multiples of 25, and the summon
     * stops once the count passes 90.
     */
    private byte summonTimer;
    /**
     * Together with baseY this is the anchor that summoned volleys spawn from. It is captured from
     * the hero's position when the summon begins, so later volleys fall where the hero stood then
     * and do not follow the hero.
     */
    private short baseX;
    private short baseY;
    /**
     * Set when clampToMap hits a map edge or checkBlockH pushes back. Roles 6 and 9 use it up at
     * the end of their idle loops by turning to the other side.
     */
    private boolean turnPending;

    public Monster(byte major, int profileId) {
        super((byte) 3);
        this.active = true;
        this.roleId = profileId;
        // Starts with no movement target; see destX.
        this.destX = -1;
        this.destY = -1;
        this.cycle = 0;
        this.setFacing(false);
        this.anim = Role.getRoleAnim(this.roleId);
        // Allocates the effect pools for the role. Roles 6, 9, 13 and any other id get no pools,
        // and only roles 10, 12 and 14 get a volleys vector.
        switch (this.roleId) {
            case 6: {
                break;
            }
            case 7: {
                this.frontParts = new Effect[4];
                byte j = 0;
                while (j < this.frontParts.length) {
                    this.frontParts[j] = new Effect((byte) 2);
                    ++j;
                }
                break;
            }
            case 8: {
                this.frontParts = new Effect[1];
                byte j = 0;
                while (j < this.frontParts.length) {
                    this.frontParts[j] = new Effect((byte) 20);
                    ++j;
                }
                this.bodyParts = new Effect[5];
                byte j2 = 0;
                while (j2 < this.bodyParts.length) {
                    this.bodyParts[j2] = new Effect((byte) 22);
                    ++j2;
                }
                this.backParts = new Effect[1];
                byte j3 = 0;
                while (j3 < this.backParts.length) {
                    this.backParts[j3] = new Effect((byte) 21);
                    ++j3;
                }
                break;
            }
            case 9: {
                break;
            }
            case 10:
            case 14: {
                this.frontParts = new Effect[2];
                byte j = 0;
                while (j < this.frontParts.length) {
                    this.frontParts[j] = new Effect((byte) 23);
                    ++j;
                }
                this.bodyParts = new Effect[2];
                byte j4 = 0;
                while (j4 < this.bodyParts.length) {
                    this.bodyParts[j4] = new Effect((byte) 28);
                    ++j4;
                }
                this.volleys = new Vector();
                break;
            }
            case 11: {
                this.frontParts = new Effect[4];
                byte j = 0;
                while (j < this.frontParts.length) {
                    this.frontParts[j] = new Effect((byte) 25);
                    ++j;
                }
                this.bodyParts = new Effect[4];
                byte j5 = 0;
                while (j5 < this.bodyParts.length) {
                    this.bodyParts[j5] = new Effect((byte) 26);
                    ++j5;
                }
                break;
            }
            case 12: {
                this.frontParts = new Effect[3];
                byte j = 0;
                while (j < this.frontParts.length) {
                    this.frontParts[j] = new Effect((byte) 28);
                    ++j;
                }
                this.volleys = new Vector();
            }
        }
    }

    /**
     * Takes maxMp plus Draw.randomSpread(15) and floors the result at 1, so a sum of -3 becomes 1.
     * For role 6, maxMp is 49, so hits land around 49. update rolls this once for all effects in a
     * frame, and once more for the body hit check.
     */
    private int rollDamage() {
        int d;
        return (d = this.maxMp + Draw.randomSpread(15)) > 0 ? d : 1;
    }

    public final int getCritDamage() {
        return this.critDamage;
    }

    /**
     * The critical flag is sticky: once set, every call returns true without a new roll until
     * something else clears the flag. A new crit is accepted when the draw is at or below
     * critRate, so a draw equal to critRate also counts, and the screen shakes only on that first
     * success.
     */
    public final boolean rollCrit() {
        if (this.critical) {
            return true;
        }
        if (Draw.randomBelow(100) <= this.critRate) {
            this.critical = true;
            MapManager.shake(6, 5);
            return true;
        }
        return false;
    }

    /**
     * Fills level, gold, damage base, armor, HP and crit numbers for the role. The only exception
     * is role 13, which derives its figures from whatever monsterLevel already holds. Any roleId
     * without a case keeps its earlier stats but still copies gold into attack.
     */
    public final void setStats() {
        switch (this.roleId) {
            case 6: {
                this.monsterLevel = 10;
                this.gold = 4200;
                this.maxMp = 22 + 3 * (this.monsterLevel - 1);
                this.armor = 10;
                this.maxHp = 2000;
                // Since + binds tighter than <<, this is (22 + 3 * 9) << 1 = 49 * 2 = 98, which is
                // twice maxMp. The same pattern repeats in every case.
                this.critDamage = 22 + 3 * (this.monsterLevel - 1) << 1;
                this.critRate = 15;
                break;
            }
            case 7: {
                this.monsterLevel = 25;
                this.gold = 5500;
                this.maxMp = 27 + 3 * (this.monsterLevel - 1);
                this.armor = 20;
                this.maxHp = 3500;
                this.critDamage = 27 + 3 * (this.monsterLevel - 1) << 1;
                this.critRate = 20;
                break;
            }
            case 8: {
                this.monsterLevel = 30;
                this.gold = 7600;
                this.maxMp = 30 + 3 * (this.monsterLevel - 1);
                this.armor = 30;
                this.maxHp = 6000;
                this.critDamage = 30 + 3 * (this.monsterLevel - 1) << 1;
                this.critRate = 25;
                break;
            }
            case 9: {
                this.monsterLevel = 35;
                this.gold = 9200;
                this.maxMp = 33 + 3 * (this.monsterLevel - 1);
                this.armor = 35;
                this.maxHp = 8000;
                this.critDamage = 33 + 3 * (this.monsterLevel - 1) << 1;
                this.critRate = 28;
                break;
            }
            case 10:
            case 14: {
                this.monsterLevel = 40;
                this.gold = 12800;
                this.maxMp = 36 + 3 * (this.monsterLevel - 1);
                this.armor = 40;
                this.maxHp = 13265;
                this.critDamage = 36 + 3 * (this.monsterLevel - 1) << 1;
                this.critRate = 30;
                break;
            }
            case 11: {
                // On map 3, role 11 gets weaker numbers: maxMp = 8 + 27 = 35 and critDamage = 70.
                // maxHp is not assigned here, so it keeps its previous value.
                if (MapManager.mapId == 3) {
                    this.monsterLevel = 10;
                    this.gold = 2500;
                    this.maxMp = 8 + 3 * (this.monsterLevel - 1);
                    this.armor = 10;
                    this.critDamage = 8 + 3 * (this.monsterLevel - 1) << 1;
                    this.critRate = 10;
                    break;
                }
                this.monsterLevel = 45;
                this.gold = 18800;
                this.maxMp = 42 + 3 * (this.monsterLevel - 1);
                this.armor = 45;
                this.maxHp = 24000;
                this.critDamage = 42 + 3 * (this.monsterLevel - 1) << 1;
                this.critRate = 35;
                break;
            }
            case 12: {
                this.monsterLevel = 50;
                this.gold = 38800;
                this.maxMp = 47 + 3 * (this.monsterLevel - 1);
                this.armor = 50;
                this.maxHp = 36000;
                this.critDamage = 47 + 3 * (this.monsterLevel - 1) << 1;
                this.critRate = 35;
                break;
            }
            case 13: {
                // Role 13 scales from the existing monsterLevel; with level 5 it gets gold 900 and
                // maxMp 500. Its maxHp of 0 means takeHit awards no experience for it.
                this.gold = 400 + this.monsterLevel * 100;
                this.maxMp = 400 + this.monsterLevel * 20;
                this.maxHp = 0;
            }
        }
        // takeHit subtracts damage from attack and defeats the monster when it reaches 0. Copying
        // gold here therefore makes gold the amount of damage needed to win, for example 4200 for
        // role 6.
        this.attack = this.gold;
    }

    /**
     * Does nothing while inactive. Unengaged monsters only loop their idle animation and skip all
     * effect updates and hit checks.
     */
    public final void update(PlayerHero hero) {
        if (!this.active) {
            return;
        }
        if (!this.engaged) {
            // Roles 6, 9 and 12 advance a frame every frame, the others every second frame. Both
            // paths end by returning.
            switch (this.roleId) {
                case 6:
                case 9:
                case 12: {
                    this.animate(1);
                    return;
                }
                case 7:
                case 8:
                case 10:
                case 11:
                case 13:
                case 14: {
                    this.animate(2);
                    break;
                }
            }
            return;
        }
        switch (this.roleId) {
            case 6:
            case 9: {
                // Roles 6 and 9 walk along the ground. State 0 idles, state 1 walks and watches
                // the hero, and state 2 is a ground attack that goes back to walking.
                switch (this.state) {
                    case 0: {
                        if (this.frame < SpriteAnim.getSequenceLength(this.anim, this.state) - 1) {
                            this.frame++;
                            break;
                        }
                        this.frame = 0;
                        this.cycle++;
                        // After two full idle loops the monster makes any pending turn and starts
                        // walking again. dir 1 turns right and dir 2 turns left, which sends it
                        // back the way it came.
                        if (this.cycle >= 2) {
                            this.cycle = 0;
                            // turn around after hitting a map edge or being pushed back
                            if (this.turnPending) {
                                if (this.dir == 1) {
                                    this.turnRight();
                                } else if (this.dir == 2) {
                                    this.turnLeft();
                                }
                                this.turnPending = false;
                            }
                            this.setState((byte) 1);
                        }
                        break;
                    }
                    case 1: {
                        if (this.dir == 1) {
                            // dir 1 moves left and dir 2 moves right, at a third of moveSpeed.
                            this.posX -= Role.moveSpeed / 3;
                        } else if (this.dir == 2) {
                            this.posX += Role.moveSpeed / 3;
                        }
                        if (this.cooldown > 0) {
                            this.cooldown--;
                        } else {
                            Rect heroRect = hero.bodyBox;
                            Rect myRect = this.getBodyRect();
                            // The hero must overlap the monster vertically: its midpoint is at or
                            // below the monster's top, and its top is at or above the monster's
                            // bottom. It must also be at least 25 pixels away horizontally. At 40
                            // pixels the monster attacks and waits 15 frames before checking
                            // again. At 120 pixels it attacks only on frames divisible by 50.
                            if ((short) (heroRect.y + (heroRect.height >> 1)) >= myRect.y
                                    && heroRect.y <= myRect.y + myRect.height
                                    && Math.abs(this.posX - hero.posX) >= 25) {
                                if (Math.abs(this.posX - hero.posX) <= 50) {
                                    this.cooldown = 15;
                                    this.setState((byte) 2);
                                } else if (Display.frameCount % 50 == 0) {
                                    this.setState((byte) 2);
                                }
                                byte side;
                                // The monster turns toward the hero whenever the hero is level
                                // with it, whether or not it attacked this frame.
                                if ((side = Draw.sideOf(heroRect, myRect)) == 0) {
                                    this.turnLeft();
                                } else if (side == 1) {
                                    this.turnRight();
                                }
                            }
                        }
                        // At a map edge, clampToMap pins the position, drops to idle and marks a
                        // pending turn.
                        this.clampToMap();
                        // Called only for its side effect of moving bodyBox to the new position
                        // before the block test.
                        this.getBodyRect();
                        int push;
                        // A non-zero push stops the walk and schedules a turn. The push is still
                        // added to posX, which moves the monster out of whatever blocked it.
                        if ((push = this.checkBlockH()) != 0) {
                            this.setState((byte) 0);
                            this.turnPending = true;
                        }
                        this.posX += push;
                        this.animate(2);
                        break;
                    }
                    case 2: {
                        // Advances on even frames only. The shake fires on the second-to-last
                        // frame, and the attack goes straight back to walking, not to idle.
                        if (Display.frameCount % 2 == 0) {
                            if (this.frame < SpriteAnim.getSequenceLength(this.anim, this.state) - 1) {
                                this.frame++;
                                if (this.frame == SpriteAnim.getSequenceLength(this.anim, this.state) - 2) {
                                    MapManager.shake(1, 5);
                                }
                            } else {
                                this.frame = 0;
                                this.setState((byte) 1);
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 7:
            case 8: {
                switch (this.state) {
                    case 0: {
                        // Roles 7 and 8 fly. After three idle loops they pick a spot near the
                        // hero, fly there in state 1 and attack in state 2.
                        if (Display.frameCount % 2 == 0) {
                            if (this.frame < SpriteAnim.getSequenceLength(this.anim, this.state) - 1) {
                                this.frame++;
                            } else {
                                this.frame = 0;
                                this.cycle++;
                                if (this.cycle >= 3) {
                                    this.cycle = 0;
                                    switch (this.roleId) {
                                        case 7: {
                                            // Let W be (width / 3) << 1, which is 160 on a
                                            // 240-pixel screen. If the hero's state is not 2,
                                            // destX falls within W on the side of the hero
                                            // matching the monster's own direction. If the hero's
                                            // state is 2, it falls on the side given by the hero's
                                            // dir, and the monster turns to face that way if
                                            // needed.
                                            if (hero.state != 2) {
                                                if (this.dir == 1) {
                                                    this.destX = (short) (hero.posX - (Display.width / 3 << 1)
                                                            + Draw.randomBelow(Display.width / 3 << 1));
                                                } else {
                                                    this.destX = (short) (hero.posX + (Display.width / 3 << 1)
                                                            - Draw.randomBelow(Display.width / 3 << 1));
                                                }
                                            } else if (hero.dir == 1) {
                                                this.destX = (short) (hero.posX + (Display.width / 3 << 1)
                                                        - Draw.randomBelow(Display.width / 3 << 1));
                                                if (this.dir == 1) {
                                                    this.turnRight();
                                                }
                                            } else {
                                                this.destX = (short) (hero.posX - (Display.width / 3 << 1)
                                                        + Draw.randomBelow(Display.width / 3 << 1));
                                                if (this.dir == 2) {
                                                    this.turnLeft();
                                                }
                                            }
                                            // destY is drawn from a band that starts one
                                            // hero-height above the top of the hero's box and ends
                                            // at its bottom.
                                            int top = hero.bodyBox.y - hero.bodyBox.height;
                                            this.destY = (short) (top + Draw.randomBelow(hero.bodyBox.height << 1));
                                            // The target's y is never allowed below the monster's
                                            // own body height.
                                            if (this.destY < this.getBodyRect().height) {
                                                this.destY = (short) this.getBodyRect().height;
                                            }
                                            this.setState((byte) 1);
                                            break;
                                        }
                                        case 8: {
                                            // The value from 45 to 89 fits in a byte. It decides
                                            // the shot type later and sets how high the monster
                                            // hovers for this attack.
                                            this.shotAngle = (byte) (Draw.randomBelow(45) + 45);
                                            // Picks a spot between one and two thirds of the
                                            // screen width from the hero: 80 to 160 pixels on a
                                            // 240-pixel screen. The side follows the monster's
                                            // dir, or the hero's dir when the hero is in state 2.
                                            if (hero.state != 2) {
                                                if (this.dir != 1) {
                                                    this.destX = (short) (hero.posX + Display.width / 3
                                                            + Draw.randomBelow(Display.width / 3));
                                                } else {
                                                    this.destX = (short) (hero.posX - Display.width / 3
                                                            - Draw.randomBelow(Display.width / 3));
                                                }
                                            } else if (hero.dir == 1) {
                                                this.destX = (short) (hero.posX + Display.width / 3
                                                        + Draw.randomBelow(Display.width / 3));
                                            } else {
                                                this.destX = (short) (hero.posX - Display.width / 3
                                                        - Draw.randomBelow(Display.width / 3));
                                            }
                                            // height so that a shot at the chosen angle reaches the hero
                                            short rise = (short) (((short) Math.abs(this.destX - hero.posX) << 8)
                                                    / Draw.slope(this.shotAngle) >> 8 >> 1);
                                            // The horizontal distance is scaled by 256, divided by
                                            // Draw.slope of the angle, shifted back by 8 and
                                            // halved. destY is then that many pixels above the
                                            // hero's posY.
                                            this.destY = (short) (hero.posY - rise);
                                            if (this.destY < this.getBodyRect().height) {
                                                this.destY = (short) this.getBodyRect().height;
                                            }
                                            this.setState((byte) 1);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        // Each step moves at full moveSpeed horizontally and half speed
                        // vertically. The clamps stop it exactly on the target so the equality
                        // test below can succeed.
                        if (this.destX != -1 && this.destY != -1) {
                            if (this.posX != this.destX) {
                                if (this.posX < this.destX) {
                                    this.posX += Role.moveSpeed;
                                    this.posX = this.posX > this.destX ? this.destX : this.posX;
                                } else {
                                    this.posX -= Role.moveSpeed;
                                    this.posX = this.posX < this.destX ? this.destX : this.posX;
                                }
                            }
                            if (this.posY != this.destY) {
                                if (this.posY < this.destY) {
                                    this.posY += Role.moveSpeed / 2;
                                    this.posY = this.posY > this.destY ? this.destY : this.posY;
                                } else {
                                    this.posY -= Role.moveSpeed / 2;
                                    this.posY = this.posY < this.destY ? this.destY : this.posY;
                                }
                            }
                            this.clampToMap();
                            if (this.posX == this.destX && this.posY == this.destY) {
                                this.destX = -1;
                                this.destY = -1;
                                this.faceHero(hero);
                                // The monster attacks only when the hero is not in state 13, 6 or
                                // 5 and no front or body effect from an earlier attack is still
                                // visible. Otherwise it idles and picks a new spot.
                                if (hero.state != 13 && hero.state != 6 && hero.state != 5) {
                                    if (allInactive(this.frontParts) && allInactive(this.bodyParts)) {
                                        // Role 7 lays its four front effects 50 pixels apart under
                                        // the hero: at hero.posX - 100, -50, 0 and +50, at the
                                        // hero's posY.
                                        if (this.roleId == 7) {
                                            for (byte b = 0; b < this.frontParts.length; b++) {
                                                this.frontParts[b].setPos((short) (hero.posX - 100 + b * 50), hero.posY);
                                            }
                                        }
                                        this.setState((byte) 2);
                                    } else {
                                        this.setState((byte) 0);
                                    }
                                } else {
                                    this.setState((byte) 0);
                                }
                            }
                        }
                        this.animate(2);
                        break;
                    }
                    case 2: {
                        // After five loops, role 8 turns its muzzle effect into the shot itself:
                        // body parts for angles below 67, the back part otherwise. Because cycle
                        // only changes when a loop ends, the cycle == 2 branch runs exactly once
                        // per attack.
                        if (Display.frameCount % 2 == 0) {
                            if (this.frame < SpriteAnim.getSequenceLength(this.anim, this.state) - 1) {
                                this.frame++;
                            } else {
                                this.frame = 0;
                                this.cycle++;
                                if (this.cycle >= 5) {
                                    this.cycle = 0;
                                    if (this.roleId == 8) {
                                        for (byte b = 0; b < this.frontParts.length; b++) {
                                            this.frontParts[b].visible = false;
                                        }
                                        if (this.shotAngle < 67) {
                                            for (short p = 0; p < this.bodyParts.length; p++) {
                                                this.bodyParts[p].visible = true;
                                                this.bodyParts[p].mirrored = this.facingLeft;
                                            }
                                        } else {
                                            for (short p = 0; p < this.backParts.length; p++) {
                                                this.backParts[p].visible = true;
                                                this.backParts[p].mirrored = this.facingLeft;
                                            }
                                        }
                                    }
                                    this.setState((byte) 0);
                                } else if (this.cycle == 2) {
                                    if (this.roleId == 7) {
                                        for (byte b = 0; b < this.frontParts.length; b++) {
                                            this.frontParts[b].visible = true;
                                            this.frontParts[b].mirrored = this.facingLeft;
                                            // Delays are 0, 2, 4 and 6. When the monster faces
                                            // left the order is reversed, so b = 0 waits 6, and
                                            // the effects go off starting from the side the
                                            // monster faces.
                                            this.frontParts[b].delay = (short) (this.facingLeft
                                                    ? this.frontParts.length - 1 - b << 1 : b << 1);
                                        }
                                    } else if (this.roleId == 8) {
                                        for (short p = 0; p < this.frontParts.length; p++) {
                                            this.frontParts[p].visible = true;
                                            // The muzzle point is 15 pixels ahead of posX and 25
                                            // above it. All prepared shots start there, hidden
                                            // until the fifth loop shows them.
                                            this.frontParts[p].setPos(
                                                    (short) (this.facingLeft ? this.posX - 15 : this.posX + 15),
                                                    (short) (this.posY - 25));
                                        }
                                        if (this.shotAngle < 67) {
                                            for (short p = 0; p < this.bodyParts.length; p++) {
                                                this.bodyParts[p].visible = false;
                                                this.bodyParts[p].setPos(
                                                        (short) (this.facingLeft ? this.posX - 15 : this.posX + 15),
                                                        (short) (this.posY - 25));
                                                // The five body shots fan out at 25, 40, 55, 70 and
                                                // 85.
                                                this.bodyParts[p].angle = (short) (10 + 15 * (p + 1));
                                            }
                                        } else {
                                            for (short p = 0; p < this.backParts.length; p++) {
                                                this.backParts[p].visible = false;
                                                this.backParts[p].setPos(
                                                        (short) (this.facingLeft ? this.posX - 15 : this.posX + 15),
                                                        (short) (this.posY - 25));
                                                // The back shot aims at the middle of the hero's box
                                                // as measured now, starts with progress 0, and uses
                                                // the same angle that set the hover height.
                                                this.backParts[p].targetX = hero.posX;
                                                this.backParts[p].targetY = (short) (hero.bodyBox.y + (hero.bodyBox.height >> 1));
                                                this.backParts[p].progress = 0;
                                                this.backParts[p].angle = this.shotAngle;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 10:
            case 14: {
                switch (this.state) {
                    case 0: {
                        // Roles 10 and 14 move to a spot beside the hero, then attack with either
                        // front shots or a summon of falling volleys.
                        if (Display.frameCount % 2 == 0) {
                            if (this.frame < SpriteAnim.getSequenceLength(this.anim, this.state) - 1) {
                                this.frame++;
                                break;
                            }
                            this.frame = 0;
                            this.cycle++;
                            if (this.cycle >= 3) {
                                this.cycle = 0;
                                // Picks a spot one sixth to one third of the screen width beside
                                // the hero: 40 to 80 pixels on a 240-pixel screen. It is on the
                                // right when hero.dir is 1 and on the left otherwise. The monster
                                // turns toward it before moving.
                                if (hero.dir == 1) {
                                    this.destX = (short) (hero.posX + Display.width / 6
                                            + Draw.randomBelow(Display.width / 6));
                                } else {
                                    this.destX = (short) (hero.posX - Display.width / 6
                                            - Draw.randomBelow(Display.width / 6));
                                }
                                if (this.destX < this.posX) {
                                    this.turnLeft();
                                } else {
                                    this.turnRight();
                                }
                                this.destY = hero.posY;
                                if (this.destY < this.getBodyRect().height) {
                                    this.destY = (short) this.getBodyRect().height;
                                }
                                this.setState((byte) 1);
                            }
                        }
                        break;
                    }
                    case 1: {
                        if (this.destX != -1 && this.destY != -1) {
                            if (this.posX != this.destX) {
                                if (this.posX < this.destX) {
                                    // Both axes move at half moveSpeed, clamped so they land
                                    // exactly on the target.
                                    this.posX += Role.moveSpeed / 2;
                                    this.posX = this.posX > this.destX ? this.destX : this.posX;
                                } else {
                                    this.posX -= Role.moveSpeed / 2;
                                    this.posX = this.posX < this.destX ? this.destX : this.posX;
                                }
                            }
                            if (this.posY != this.destY) {
                                if (this.posY < this.destY) {
                                    this.posY += Role.moveSpeed / 2;
                                    this.posY = this.posY > this.destY ? this.destY : this.posY;
                                } else {
                                    this.posY -= Role.moveSpeed / 2;
                                    this.posY = this.posY < this.destY ? this.destY : this.posY;
                                }
                            }
                            this.clampToMap();
                            if (this.posX == this.destX && this.posY == this.destY) {
                                this.destX = -1;
                                this.destY = -1;
                                this.faceHero(hero);
                                this.setState((byte) 2);
                            }
                        }
                        this.animate(2);
                        break;
                    }
                    case 2: {
                        if (Display.frameCount % 2 == 0) {
                            if (this.frame < SpriteAnim.getSequenceLength(this.anim, this.state) - 1) {
                                this.frame++;
                                // Three frames before the end, the attack rolls pick. A 0 with all
                                // body parts hidden places two markers 60 pixels apart, starting
                                // 30 left of the hero and 90 above the hero's top. That spot is
                                // saved as the volley base.
                                if (this.frame == SpriteAnim.getSequenceLength(this.anim, this.state) - 3) {
                                    this.pick = (byte) Draw.randomBelow(2);
                                    if (this.pick == 0 && allInactive(this.bodyParts)) {
                                        this.summonTimer = 0;
                                        for (short p = 0; p < this.bodyParts.length; p++) {
                                            this.bodyParts[p].setMode((byte) 0);
                                            this.bodyParts[p].visible = true;
                                            this.bodyParts[p].setPos((short) (hero.posX - 30 + p * 60),
                                                    (short) (hero.bodyBox.y - 90));
                                        }
                                        this.baseX = (short) (hero.posX - 30);
                                        this.baseY = (short) (hero.bodyBox.y - 90);
                                        break;
                                    }
                                    // The front shots fire from 35 pixels ahead of posX and 22
                                    // above it, either because pick was 1 or because the body
                                    // parts were still busy.
                                    for (byte b = 0; b < this.frontParts.length; b++) {
                                        this.frontParts[b].visible = true;
                                        this.frontParts[b].mirrored = this.facingLeft;
                                        this.frontParts[b].setPos(
                                                (short) (this.facingLeft ? this.posX - 35 : this.posX + 35),
                                                (short) (this.posY - 22));
                                    }
                                }
                                break;
                            }
                            this.frame = 0;
                            this.setState((byte) 0);
                            // pick is checked only here, after the sequence ends. Even if the
                            // front shots fired because the body parts were busy, pick is still 0,
                            // so the summon starts from the stored base.
                            if (this.pick == 0) {
                                this.pick = -1;
                                this.summoning = true;
                                this.summonTimer = 0;
                            }
                        }
                        break;
                    }
                }
                // The count is 1 on the first summoned frame, so volleys spawn at 25, 50 and 75:
                // three volleys of two effects each, 60 pixels apart and 25 below the base. At 91
                // the summon ends and the markers are hidden. The break after a spawn skips the
                // stop test for that frame only.
                if (this.summoning) {
                    this.summonTimer++;
                    this.summonTimer = this.summonTimer > 100 ? 0 : this.summonTimer;
                    if (this.summonTimer % 25 == 0) {
                        Effect[] volley = new Effect[2];
                        for (byte b = 0; b < volley.length; b++) {
                            volley[b] = new Effect((byte) 24);
                            volley[b].power = 10;
                            volley[b].setMode((byte) 1);
                            volley[b].visible = true;
                            volley[b].setPos((short) (this.baseX + b * 60), (short) (this.baseY + 25));
                        }
                        this.volleys.addElement(volley);
                        break;
                    }
                    if (this.summonTimer > 90) {
                        this.summoning = false;
                        this.summonTimer = 0;
                        this.pick = -1;
                        deactivateAll(this.bodyParts);
                    }
                }
                break;
            }
            case 11: {
                switch (this.state) {
                    case 0: {
                        // Role 11 behaves differently from the others. Every fifth idle loop,
                        // unless a scripted attack is running, it faces the hero and chooses among
                        // a horizontal dash, a diagonal dive and a plain flight to a target.
                        if (Display.frameCount % 2 == 0) {
                            if (this.frame < SpriteAnim.getSequenceLength(this.anim, this.state) - 1) {
                                this.frame++;
                            } else {
                                this.frame = 0;
                                this.cycle++;
                                if (this.cycle >= 5) {
                                    this.cycle = 0;
                                    if (!this.scriptedAttack) {
                                        this.faceHero(hero);
                                        // Passing -1 only fills destX and destY. Every branch
                                        // below then overwrites that temporary state with 3, 1 or
                                        // 4 in the same call.
                                        this.pickDiveTarget(hero, (byte) -1);
                                        // If the hero's vertical midpoint lies between the
                                        // monster's top and its posY, the two are level. On a coin
                                        // flip the monster dashes (state 3), starting from the
                                        // last frame so the sequence plays backwards first.
                                        // Otherwise it flies to the chosen target.
                                        if (hero.posY - (hero.bodyBox.height >> 1) > this.getBodyRect().y
                                                && hero.posY - (hero.bodyBox.height >> 1) < this.posY) {
                                            if (Draw.randomBelow(2) == 0) {
                                                this.setState((byte) 3);
                                                this.subState = 0;
                                                this.walked = 0;
                                                this.frame = (short) (SpriteAnim.getSequenceLength(this.anim, 3) - 1);
                                                break;
                                            }
                                            this.pickDiveTarget(hero, (byte) 1);
                                            break;
                                        }
                                        // If the monster is above the hero and the target is at
                                        // least one body height below the hero's posY, it turns
                                        // toward destX and starts the state-4 dive. Otherwise it
                                        // flies to a new target.
                                        if (this.posY <= hero.bodyBox.y - (hero.bodyBox.height >> 2)
                                                && this.destY >= hero.posY + this.getBodyRect().height) {
                                            if (this.posX < this.destX) {
                                                this.turnRight();
                                                this.startRise();
                                            } else {
                                                this.turnLeft();
                                                this.startRise();
                                            }
                                        } else {
                                            this.pickDiveTarget(hero, (byte) 1);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        // This flight has no map clamp. Horizontal speed is full moveSpeed and
                        // vertical speed is half.
                        if (this.destX != -1 && this.destY != -1) {
                            if (this.posX != this.destX) {
                                if (this.posX < this.destX) {
                                    this.posX += Role.moveSpeed;
                                    this.posX = this.posX > this.destX ? this.destX : this.posX;
                                } else {
                                    this.posX -= Role.moveSpeed;
                                    this.posX = this.posX < this.destX ? this.destX : this.posX;
                                }
                            }
                            if (this.posY != this.destY) {
                                if (this.posY < this.destY) {
                                    this.posY += Role.moveSpeed / 2;
                                    this.posY = this.posY > this.destY ? this.destY : this.posY;
                                } else {
                                    this.posY -= Role.moveSpeed / 2;
                                    this.posY = this.posY < this.destY ? this.destY : this.posY;
                                }
                            }
                            if (this.posX == this.destX && this.posY == this.destY) {
                                this.destX = -1;
                                this.destY = -1;
                                this.faceHero(hero);
                                // On arrival it attacks only if it is at least one hero width away
                                // and not below the hero's posY. Otherwise it idles.
                                int distance = Math.abs(this.posX - hero.posX);
                                if (distance >= hero.bodyBox.width && this.posY <= hero.posY) {
                                    this.setState((byte) 2);
                                } else {
                                    this.setState((byte) 0);
                                }
                            }
                        }
                        this.animate(1);
                        break;
                    }
                    case 2: {
                        if (this.frame < SpriteAnim.getSequenceLength(this.anim, this.state) - 1) {
                            this.frame++;
                            break;
                        }
                        this.frame = 0;
                        // When the attack sequence ends, all body parts are shown at the monster's
                        // front. The same call starts a scripted attack.
                        this.launchBodyParts((byte) 0);
                        this.setState((byte) 0);
                        break;
                    }
                    case 3: {
                        switch (this.subState) {
                            case 0: {
                                // In phase 0 the sequence plays backwards while the dash already
                                // moves. When the frame goes below 0, phase 1 continues the dash
                                // without animation.
                                this.frame--;
                                if (this.frame < 0) {
                                    this.frame = 0;
                                    this.subState = 1;
                                    this.frame = 0;
                                }
                                // dashStep moves 30 pixels per frame and ends the dash after more
                                // than a screen width plus a body width. For 240 + 60 = 300 that
                                // takes 11 steps, since 10 steps cover exactly 300.
                                this.dashStep((byte) 30);
                                break;
                            }
                            case 1: {
                                this.dashStep((byte) 30);
                                break;
                            }
                            case 2: {
                                if (this.frame < SpriteAnim.getSequenceLength(this.anim, this.state) - 1) {
                                    this.frame++;
                                    break;
                                }
                                this.frame = 0;
                                this.setState((byte) 0);
                                this.faceHero(hero);
                                break;
                            }
                        }
                        break;
                    }
                    case 4: {
                        switch (this.subState) {
                            case 0: {
                                this.frame--;
                                if (this.frame < 0) {
                                    this.frame = 0;
                                    this.subState = 1;
                                    this.frame = 0;
                                }
                                // riseStep moves 30 pixels per frame on each axis toward the
                                // target and moves to phase 2 once both coordinates match.
                                this.riseStep((byte) 30);
                                break;
                            }
                            case 1: {
                                this.riseStep((byte) 30);
                                break;
                            }
                            case 2: {
                                if (this.frame < SpriteAnim.getSequenceLength(this.anim, this.state) - 1) {
                                    this.frame++;
                                    break;
                                }
                                this.frame = 0;
                                this.setState((byte) 0);
                                this.faceHero(hero);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 12: {
                switch (this.state) {
                    case 0: {
                        // Role 12 advances every frame. After three idle loops it faces the hero.
                        // On a coin flip, and only if no front effect is showing, it summons
                        // (state 3); otherwise it walks to 50 pixels left or right of the hero at
                        // the hero's posY.
                        if (this.frame < SpriteAnim.getSequenceLength(this.anim, this.state) - 1) {
                            this.frame++;
                            break;
                        }
                        this.frame = 0;
                        this.cycle++;
                        if (this.cycle >= 3) {
                            this.cycle = 0;
                            this.faceHero(hero);
                            if (Draw.randomBelow(2) == 0 && allInactive(this.frontParts)) {
                                this.setState((byte) 3);
                                break;
                            }
                            if (Draw.randomBelow(2) == 0) {
                                this.destX = (short) (hero.posX - 50);
                            } else {
                                this.destX = (short) (hero.posX + 50);
                            }
                            this.destY = hero.posY;
                            this.setState((byte) 1);
                        }
                        break;
                    }
                    case 1: {
                        if (this.destX != -1 && this.destY != -1) {
                            if (this.posX != this.destX) {
                                if (this.posX < this.destX) {
                                    // Moves at a third of moveSpeed on both axes, clamped to land
                                    // on the target.
                                    this.posX += Role.moveSpeed / 3;
                                    this.posX = this.posX > this.destX ? this.destX : this.posX;
                                } else {
                                    this.posX -= Role.moveSpeed / 3;
                                    this.posX = this.posX < this.destX ? this.destX : this.posX;
                                }
                            }
                            if (this.posY != this.destY) {
                                if (this.posY < this.destY) {
                                    this.posY += Role.moveSpeed / 3;
                                    this.posY = this.posY > this.destY ? this.destY : this.posY;
                                } else {
                                    this.posY -= Role.moveSpeed / 3;
                                    this.posY = this.posY < this.destY ? this.destY : this.posY;
                                }
                            }
                            if (this.posX == this.destX && this.posY == this.destY) {
                                this.destX = -1;
                                this.destY = -1;
                                this.faceHero(hero);
                                this.setState((byte) 2);
                            }
                        }
                        this.animate(1);
                        break;
                    }
                    case 2: {
                        // The attack plays on even frames and always returns to idle.
                        if (Display.frameCount % 2 == 0) {
                            if (this.frame < SpriteAnim.getSequenceLength(this.anim, this.state) - 1) {
                                this.frame++;
                                break;
                            }
                            this.frame = 0;
                            this.setState((byte) 0);
                        }
                        break;
                    }
                    case 3: {
                        if (this.frame < SpriteAnim.getSequenceLength(this.anim, this.state) - 1) {
                            this.frame++;
                            // Four frames before the end, three markers are placed 80 pixels
                            // apart, starting 80 left of the hero and 90 above the hero's top.
                            // That point becomes the volley base.
                            if (this.frame == SpriteAnim.getSequenceLength(this.anim, this.state) - 4) {
                                this.summonTimer = 0;
                                for (short p = 0; p < this.frontParts.length; p++) {
                                    this.frontParts[p].setMode((byte) 0);
                                    this.frontParts[p].visible = true;
                                    this.frontParts[p].setPos((short) (hero.posX - 80 + p * 80),
                                            (short) (hero.bodyBox.y - 90));
                                }
                                this.baseX = (short) (hero.posX - 80);
                                this.baseY = (short) (hero.bodyBox.y - 90);
                            }
                            break;
                        }
                        // The summon starts only once the sequence has finished. The markers stay
                        // visible until the summon ends.
                        this.frame = 0;
                        this.summoning = true;
                        this.summonTimer = 0;
                        this.setState((byte) 0);
                        break;
                    }
                }
                // As with roles 10 and 14, volleys spawn on counts 25, 50 and 75: three volleys of
                // three effects each, 80 pixels apart and 40 below the base. At 91 the summon ends
                // and the front markers are hidden.
                if (this.summoning) {
                    this.summonTimer++;
                    this.summonTimer = this.summonTimer > 100 ? 0 : this.summonTimer;
                    if (this.summonTimer % 25 == 0) {
                        Effect[] volley = new Effect[3];
                        for (byte b = 0; b < volley.length; b++) {
                            volley[b] = new Effect((byte) 27);
                            volley[b].visible = true;
                            volley[b].setMode((byte) 0);
                            volley[b].setPos((short) (this.baseX + b * 80), (short) (this.baseY + 40));
                        }
                        this.volleys.addElement(volley);
                        break;
                    }
                    if (this.summonTimer > 90) {
                        this.summoning = false;
                        this.summonTimer = 0;
                        deactivateAll(this.frontParts);
                    }
                }
                break;
            }
            case 13: {
                this.animate(2);
                break;
            }
        }
        // One damage roll per frame is shared by every effect. Each pool is updated against the
        // hero with this monster as owner.
        int damage = this.rollDamage();
        if (this.frontParts != null && this.frontParts.length > 0) {
            int length = this.frontParts.length;
            for (short p = 0; p < length; p++) {
                this.frontParts[p].update(hero, damage, (byte) 0, this);
            }
        }
        if (this.bodyParts != null && this.bodyParts.length > 0) {
            int length = this.bodyParts.length;
            for (short p = 0; p < length; p++) {
                this.bodyParts[p].update(hero, damage, (byte) 0, this);
            }
        }
        // This is checked after the body parts have had their update this frame. Once none is
        // visible, the scripted attack ends, the monster disengages and the menu returns to its
        // saved state.
        if (this.scriptedAttack && allInactive(this.bodyParts)) {
            this.scriptedAttack = false;
            this.engaged = false;
            GameMenu.instance.changeState(GameMenu.instance.returnState);
            GameMenu.instance.resume();
        }
        if (this.backParts != null && this.backParts.length > 0) {
            int length = this.backParts.length;
            for (short p = 0; p < length; p++) {
                this.backParts[p].update(hero, damage, (byte) 0, this);
            }
        }
        // size() is never negative, so every volley ever added is updated, including hidden ones.
        if (this.volleys != null && this.volleys.size() >= 0) {
            int size = this.volleys.size();
            for (short p = 0; p < size; p++) {
                Effect[] volley = (Effect[]) this.volleys.elementAt(p);
                byte count = (byte) volley.length;
                for (byte b = 0; b < count; b++) {
                    volley[b].update(hero, damage, (byte) 0, this);
                }
            }
        }
        // The hit box of the current frame is moved from sprite-local to world coordinates. The
        // hero tests it against its own body with a fresh damage roll, separate from the roll the
        // effects used.
        this.tempBox = SpriteAnim.getFrameHitBox(this.anim, this.state, this.frame, this.facingLeft);
        this.tempBox.setPos(this.posX + this.tempBox.x, this.posY + this.tempBox.y);
        hero.checkHitAttack(this, this.tempBox, this.getBodyRect(), this.rollDamage(), (byte) 10);
        // This runs every frame with stun 0, so an attack box that keeps overlapping the body can
        // land again on each frame unless another caller passes a stun count.
        this.takeHit(hero, hero.buildAttackBox(), hero.bodyBox, hero.calcAttack(), (byte) 0, false);
    }

    /**
     * Rebuilds bodyBox from the current state, frame and facing, then moves it to world
     * coordinates. Callers call this repeatedly because the box changes with every frame and move.
     */
    public final Rect getBodyRect() {
        this.bodyBox = SpriteAnim.getFrameBox(this.anim, this.state, this.frame, this.facingLeft);
        this.bodyBox.setPos(this.posX + this.bodyBox.x, this.posY + this.bodyBox.y);
        return this.bodyBox;
    }

    /**
     * Sets destX and destY for role 11 and then enters nextState. destX starts two hero widths
     * past the hero plus up to a third of the screen. The side follows the monster's dir, or the
     * hero's dir when the hero is in state 2.
     */
    private void pickDiveTarget(PlayerHero hero, byte nextState) {
        if (hero.state != 2) {
            if (this.dir != 1) {
                this.destX = (short) (hero.posX + (hero.bodyBox.width << 1) + Draw.randomBelow(Display.width / 3));
            } else {
                this.destX = (short) (hero.posX - (hero.bodyBox.width << 1) - Draw.randomBelow(Display.width / 3));
            }
        } else if (hero.dir == 1) {
            this.destX = (short) (hero.posX + (hero.bodyBox.width << 1) + Draw.randomBelow(Display.width / 3));
        } else {
            this.destX = (short) (hero.posX - (hero.bodyBox.width << 1) - Draw.randomBelow(Display.width / 3));
        }
        // (h / 3) << 1 is two thirds of the map height, 320 for a map 480 pixels high. Only heroes
        // above that line allow the diagonal dive below them.
        if (hero.posY < MapManager.mapPixelHeight / 3 << 1) {
            short drop = (short) Draw.randomBelow(hero.bodyBox.height << 1);
            if (this.posY <= hero.bodyBox.y - (hero.bodyBox.height >> 2)) {
                // From above the hero, the target sits one to two body heights below the hero's
                // posY. destX is then replaced so the path is diagonal: a drop from posY 100 to
                // 180 also moves 80 pixels in the facing direction.
                this.destY = (short) (hero.posY + this.getBodyRect().height + Draw.randomBelow(this.getBodyRect().height));
                if (this.dir == 1) {
                    this.destX = (short) (this.posX - (this.destY - this.posY));
                } else {
                    this.destX = (short) (this.posX + (this.destY - this.posY));
                }
            } else {
                // Otherwise the monster hovers above the hero, by up to two hero heights in the
                // upper part of the map and by up to one and a half in the lower third.
                this.destY = (short) (hero.posY - drop);
            }
        } else {
            short drop = (short) Draw.randomBelow(hero.bodyBox.height + (hero.bodyBox.height >> 1));
            this.destY = (short) (hero.posY - drop);
        }
        // Clamps destY into the range from one body height to the map height.
        if (this.destY < this.getBodyRect().height) {
            this.destY = (short) this.getBodyRect().height;
        }
        if (this.destY > MapManager.mapPixelHeight) {
            this.destY = MapManager.mapPixelHeight;
        }
        this.setState(nextState);
    }

    /**
     * A hero box reaching past the monster's right edge turns it right. This test wins if the hero
     * box sticks out on both sides. A hero starting left of the monster's left edge turns it left.
     * A hero box fully inside the monster's span leaves the facing unchanged.
     */
    private void faceHero(PlayerHero hero) {
        Rect heroRect = hero.bodyBox;
        Rect myRect = this.getBodyRect();
        if (heroRect.x + heroRect.width > myRect.x + myRect.width) {
            this.turnRight();
            return;
        }
        if (heroRect.x < myRect.x) {
            this.turnLeft();
        }
    }

    /**
     * Phase 2 of states 3 and 4 plays the sequence forward from frame 0 and then returns to idle.
     */
    private void finishDash() {
        this.subState = 2;
        this.frame = 0;
    }

    /**
     * Starts on the last frame of sequence 4 so phase 0 can play it backwards while moving.
     */
    private void startRise() {
        this.setState((byte) 4);
        this.subState = 0;
        this.frame = (short) (SpriteAnim.getSequenceLength(this.anim, 4) - 1);
    }

    /**
     * Moves 30 pixels per call in the facing direction: dir 1 left, dir 2 right. walked grows even
     * for any other dir value.
     */
    private void dashStep(byte step) {
        this.walked += 30;
        if (this.dir == 1) {
            this.posX -= 30;
        } else if (this.dir == 2) {
            this.posX += 30;
        }
        if (this.walked > Display.width + this.getBodyRect().width) {
            this.walked = 0;
            this.finishDash();
        }
    }

    /**
     * The x step is clamped at destX. In state 4 posY increases toward destY, and in state 5 it
     * decreases toward it. The phase ends only when both coordinates equal the target exactly,
     * which the clamps ensure.
     */
    private void riseStep(byte step) {
        if (this.dir == 1) {
            this.posX -= 30;
            this.posX = this.posX < this.destX ? this.destX : this.posX;
        } else if (this.dir == 2) {
            this.posX += 30;
            this.posX = this.posX > this.destX ? this.destX : this.posX;
        }
        switch (this.state) {
            case 4: {
                this.posY += 30;
                this.posY = this.posY > this.destY ? this.destY : this.posY;
                break;
            }
            case 5: {
                this.posY -= 30;
                this.posY = this.posY < this.destY ? this.destY : this.posY;
                break;
            }
        }
        if (this.posX == this.destX && this.posY == this.destY) {
            this.finishDash();
        }
    }

    /**
     * Requires bodyParts to be non-null, which the constructor ensures only for roles 8, 10, 11
     * and 14. The parts appear 15 pixels ahead of posX and 20 below the body's top, mirrored to
     * match the facing.
     */
    private void launchBodyParts(byte mode) {
        for (byte b = 0; b < this.bodyParts.length; b++) {
            this.bodyParts[b].visible = true;
            this.bodyParts[b].mirrored = this.facingLeft;
            this.bodyParts[b].setPos((short) (this.facingLeft ? this.posX - 15 : this.posX + 15),
                    (short) (this.getBodyRect().y + 20));
        }
    }

    /**
     * Puts the monster into combat at once with its body parts already shown. update ends this
     * when none of them is visible, and role 11 makes no moves of its own meanwhile.
     */
    public final void startScriptedAttack(PlayerHero hero) {
        this.scriptedAttack = true;
        this.engaged = true;
        this.launchBodyParts((byte) 0);
        this.setState((byte) 0);
    }

    /**
     * Pins posX to the range 0 to mapPixelWidth. Setting destX to posX cancels horizontal travel,
     * the monster drops to idle, and a turn is marked as pending.
     */
    private void clampToMap() {
        if (this.posX <= 0) {
            this.posX = 0;
            this.destX = this.posX;
            this.setState((byte) 0);
            this.turnPending = true;
        }
        if (this.posX >= MapManager.mapPixelWidth) {
            this.posX = MapManager.mapPixelWidth;
            this.destX = this.posX;
            this.setState((byte) 0);
            this.turnPending = true;
        }
    }

    /**
     * Returns true for a null or empty pool, and otherwise only when no element is visible. Pools
     * a role lacks therefore never block its attack checks.
     */
    private static boolean allInactive(Effect[] parts) {
        if (parts != null && parts.length > 0) {
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].visible) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Hides every element. A null or empty pool is ignored.
     */
    private static void deactivateAll(Effect[] parts) {
        if (parts != null && parts.length > 0) {
            for (int i = 0; i < parts.length; i++) {
                parts[i].visible = false;
            }
        }
    }

    /**
     * Role 7 maps to task 5, 8 to 7, 9 to 9, 10 to 11, 11 to 13, 12 to 15 and 14 to 10. Any other
     * role changes nothing.
     */
    private void updateBossTask() {
        switch (this.roleId) {
            case 7: {
                updateTask(TaskRegistry.find(5), 5);
                return;
            }
            case 8: {
                updateTask(TaskRegistry.find(7), 7);
                return;
            }
            case 9: {
                updateTask(TaskRegistry.find(9), 9);
                return;
            }
            case 10: {
                updateTask(TaskRegistry.find(11), 11);
                return;
            }
            case 11: {
                updateTask(TaskRegistry.find(13), 13);
                return;
            }
            case 12: {
                updateTask(TaskRegistry.find(15), 15);
                break;
            }
            case 14: {
                updateTask(TaskRegistry.find(10), 10);
                return;
            }
        }
    }

    /**
     * Marks the task as started by setting slot taskId - 4 to 1. This happens only when the task
     * exists, is enabled and not done, and the slot is still 0 or less, so repeated kills never
     * change a slot already at 1 or above. For example, role 10 uses task 11, which is slot 7.
     */
    private static void updateTask(TaskRegistry task, int taskId) {
        if (task != null && TaskRegistry.isEnabled(taskId) && !task.done && PlayerHero.taskProgress[taskId - 4] <= 0) {
            PlayerHero.taskProgress[taskId - 4] = 1;
        }
    }

    /**
     * Applies an attack to this monster if its rectangle hits the current body box. While
     * stunTimer is positive, each call only counts it down by one and ignores the hit.
     */
    public final void takeHit(PlayerHero hero, Rect attackRect, Rect heroRect, int power, byte stun, boolean indirect) {
        if (!this.active) {
            return;
        }
        if (!this.engaged) {
            return;
        }
        if (this.stunTimer > 0) {
            this.stunTimer--;
            return;
        }
        if (Draw.intersects(attackRect, this.getBodyRect())) {
            // Only direct hits let the hero regenerate and roll for a crit, which doubles power.
            if (!indirect) {
                hero.regen();
            }
            if (!indirect && hero.rollCrit()) {
                power <<= 1;
            }
            int raw;
            // Armor is subtracted with a floor of 1. Power 60 with a crit becomes 120, and against
            // armor 40 it deals 80. Power 30 against armor 40 still deals 1.
            int damage = (raw = power - this.armor) <= 0 ? 1 : raw;
            // The monster turns toward the attacker only when the two are at least 40 pixels apart
            // horizontally.
            if (Math.abs(this.posX - hero.posX) >= 40) {
                byte side;
                if ((side = Draw.sideOf(heroRect, this.getBodyRect())) == 0) {
                    this.turnLeft();
                } else if (side == 1) {
                    this.turnRight();
                }
            }
            // Impact sprites appear at the center of the overlap with vertical jitter. A crit adds
            // one more sprite and a damage number without jitter.
            int[] hit = Draw.overlapCenter(attackRect, this.getBodyRect());
            SpriteEffect.addEffect(new SpriteEffect((byte) 3, (short) hit[0], (short) (hit[1] + Draw.randomSpread(10)), false));
            SpriteEffect.addEffect(new SpriteEffect((byte) 4, (short) hit[0], (short) (hit[1] + Draw.randomSpread(10)), false));
            if (hero.critical) {
                SpriteEffect.addEffect(new SpriteEffect((byte) 5, (short) hit[0], (short) (hit[1] + Draw.randomSpread(10)), false));
            }
            SpriteEffect.addEffect(new SpriteEffect(hero.critical ? (byte) 2 : (byte) 1, (short) hit[0],
                    (short) (hit[1] + (hero.critical ? 0 : Draw.randomSpread(10))), damage, false));
            // The stun given here suppresses the next stun calls to this method.
            this.stunTimer = stun;
            this.stunLength = this.stunTimer;
            this.attack -= damage;
            // Besides running out, the monster counts as defeated on map 3 once attack falls to
            // half of gold. For role 11 there, with gold 2500, that happens at 1250.
            if (this.attack <= 0 || MapManager.mapId == 3 && this.attack <= this.gold / 2) {
                // Role 6 only unlocks enchant 0. Roles 9 and 10 also unlock enchants 4 and 5, and
                // the other listed roles only advance their task.
                if (this.roleId == 6) {
                    MapScriptLoader.unlockEnchant((byte) 0);
                } else if (this.roleId == 9) {
                    this.updateBossTask();
                    MapScriptLoader.unlockEnchant((byte) 4);
                } else if (this.roleId == 14) {
                    this.updateBossTask();
                } else if (this.roleId == 8) {
                    this.updateBossTask();
                } else if (this.roleId == 7) {
                    this.updateBossTask();
                } else if (this.roleId == 10) {
                    this.updateBossTask();
                    MapScriptLoader.unlockEnchant((byte) 5);
                } else if (this.roleId == 11) {
                    this.updateBossTask();
                } else if (this.roleId == 12) {
                    this.updateBossTask();
                }
                this.setState((byte) 0);
                this.engaged = false;
                Monster.bossAlive = false;
                // Every effect, including all volleys, is hidden so nothing keeps hurting the hero
                // after the win.
                if (this.frontParts != null && this.frontParts.length > 0) {
                    int length = this.frontParts.length;
                    for (short p = 0; p < length; p++) {
                        this.frontParts[p].visible = false;
                    }
                }
                if (this.bodyParts != null && this.bodyParts.length > 0) {
                    int length = this.bodyParts.length;
                    for (short p = 0; p < length; p++) {
                        this.bodyParts[p].visible = false;
                    }
                }
                if (this.backParts != null && this.backParts.length > 0) {
                    int length = this.backParts.length;
                    for (short p = 0; p < length; p++) {
                        this.backParts[p].visible = false;
                    }
                }
                if (this.volleys != null && this.volleys.size() > 0) {
                    int size = this.volleys.size();
                    for (short p = 0; p < size; p++) {
                        Effect[] volley = (Effect[]) this.volleys.elementAt(p);
                        byte count = (byte) volley.length;
                        for (byte b = 0; b < count; b++) {
                            volley[b].visible = false;
                        }
                    }
                }
                // Experience equals maxHp, so role 13 with maxHp 0 awards none.
                hero.addExp(this.maxHp);
                SpriteEffect.addEffect(new SpriteEffect((byte) 1, (short) hit[0], (short) (hit[1] + Draw.randomSpread(10)), damage, false));
                Vector messages = new Vector();
                Vector source;
                // The event list is chosen before dropLoot runs, because dropLoot sets the flag to
                // 1. In the reverse order a first kill would get the repeat list. The source
                // vector is emptied after its events are copied out.
                if (defeatedFlags[this.roleId - 6] == 0) {
                    source = GameMenu.findBossEvents(0);
                } else {
                    source = GameMenu.findBossEvents(1);
                }
                if (source != null) {
                    for (int i = 0; i < source.size(); i++) {
                        messages.addElement(source.elementAt(i));
                    }
                    source.removeAllElements();
                }
                this.dropLoot(hero);
                GameMenu.instance.startScript(messages, (byte) 1, false, false);
            }
        }
    }

    /**
     * Adds the monster's loot after its defeat. Every scattered drop shifts x by a random spread
     * and then applies the same clamp: an x below 20 becomes 20 plus up to 20, and an x above
     * mapPixelWidth - 20 becomes that edge minus up to 20. Drops therefore stay near the map's
     * borders but inside them.
     */
    private void dropLoot(PlayerHero hero) {
        Item item = null;
        // Role 11 on map 3 puts item 5 and 200 gold straight into the hero's inventory and
        // scatters nothing. Its flag is reset to 0, so a later fight elsewhere still counts as a
        // first kill.
        if (this.roleId == 11 && MapManager.mapId == 3) {
            for (int n = 0; n < 1; n++) {
                hero.addItem(new Item(5));
            }
            hero.addGold(200);
            defeatedFlags[this.roleId - 6] = 0;
            return;
        }
        // first-kill rewards
        if (defeatedFlags[this.roleId - 6] == 0) {
            for (int n = 0; n < 1; n++) {
                item = new Item(5);
                short rawX = (short) (this.posX + Draw.randomSpread(50));
                short clampedX = (short) (rawX < 20 ? 20 + Draw.randomBelow(20) : rawX);
                int dropX = clampedX > MapManager.mapPixelWidth - 20 ? MapManager.mapPixelWidth - 20 - Draw.randomBelow(20) : clampedX;
                GameMenu.addItem(ItemTable.get(item.id).sprite, item.id, (short) dropX, this.posY, GameMenu.items);
            }
            for (byte b = 0; b < 1; b++) {
                item = new Item(6);
                short rawX = (short) (this.posX + Draw.randomSpread(50));
                short clampedX = (short) (rawX < 20 ? 20 + Draw.randomBelow(20) : rawX);
                int dropX = clampedX > MapManager.mapPixelWidth - 20 ? MapManager.mapPixelWidth - 20 - Draw.randomBelow(20) : clampedX;
                GameMenu.addItem(ItemTable.get(item.id).sprite, item.id, (short) dropX, this.posY, GameMenu.items);
            }
            if (Draw.randomBelow(100) > 50) {
                item = new Item(7);
                GameMenu.addItem(ItemTable.get(item.id).sprite, item.id, this.posX, this.posY, GameMenu.items);
            }
            defeatedFlags[this.roleId - 6] = 1;
        }
        // Every kill scatters five item 0 within about 50 pixels and one item 4 within about 70.
        for (byte b = 0; b < 5; b++) {
            item = new Item(0);
            short rawX = (short) (this.posX + Draw.randomSpread(50));
            short clampedX = (short) (rawX < 20 ? 20 + Draw.randomBelow(20) : rawX);
            int dropX = clampedX > MapManager.mapPixelWidth - 20 ? MapManager.mapPixelWidth - 20 - Draw.randomBelow(20) : clampedX;
            GameMenu.addItem(ItemTable.get(item.id).sprite, item.id, (short) dropX, this.posY, GameMenu.items);
        }
        for (byte b = 0; b < 1; b++) {
            item = new Item(4);
            short rawX = (short) (this.posX + Draw.randomSpread(70));
            short clampedX = (short) (rawX < 20 ? 20 + Draw.randomBelow(20) : rawX);
            int dropX = clampedX > MapManager.mapPixelWidth - 20 ? MapManager.mapPixelWidth - 20 - Draw.randomBelow(20) : clampedX;
            GameMenu.addItem(ItemTable.get(item.id).sprite, item.id, (short) dropX, this.posY, GameMenu.items);
        }
        // Each visible entry in icon list 0 drops once within about 100 pixels, except id 5, which
        // is skipped.
        int length = ItemTable.getIcons(0).items.length;
        Item[] pool = ItemTable.getIcons(0).items;
        for (int n = 0; n < length; n++) {
            if (pool[n].visible) {
                if (pool[n].id == 5) {
                    continue;
                }
                item = new Item(pool[n].id);
                short rawX = (short) (this.posX + Draw.randomSpread(100));
                short clampedX = (short) (rawX < 20 ? 20 + Draw.randomBelow(20) : rawX);
                int dropX = clampedX > MapManager.mapPixelWidth - 20 ? MapManager.mapPixelWidth - 20 - Draw.randomBelow(20) : clampedX;
                GameMenu.addItem(ItemTable.get(item.id).sprite, item.id, (short) dropX, this.posY, GameMenu.items);
            }
        }
        // Ten coins are spread the widest, within about 130 pixels.
        for (byte b = 0; b < 10; b++) {
            Item coin = new Item(GameMenu.COIN);
            short rawX = (short) (this.posX + Draw.randomSpread(130));
            short clampedX = (short) (rawX < 20 ? 20 + Draw.randomBelow(20) : rawX);
            int dropX = clampedX > MapManager.mapPixelWidth - 20 ? MapManager.mapPixelWidth - 20 - Draw.randomBelow(20) : clampedX;
            GameMenu.addItem(ItemTable.get(coin.id).sprite, coin.id, (short) dropX, this.posY, GameMenu.items);
        }
    }

    /**
     * Advances one frame on frames divisible by period and wraps to 0 after the last frame. A
     * period of 1 animates every frame and 2 every second frame.
     */
    private void animate(int period) {
        if (Display.frameCount % period == 0) {
            if (this.frame < SpriteAnim.getSequenceLength(this.anim, this.state) - 1) {
                this.frame++;
                return;
            }
            this.frame = 0;
        }
    }

    public final void paint(Graphics g) {
        if (!this.active) {
            return;
        }
        // World position minus the camera offset gives the screen position.
        Draw.drawSprite(g, this.anim, this.posX - MapManager.cameraX, this.posY - MapManager.cameraY,
                this.state, this.frame, this.facingLeft);
    }

    /**
     * Draws front, body and back pools and then all volleys, so each later group is drawn over the
     * earlier ones.
     */
    public final void paintEffects(Graphics g) {
        if (this.frontParts != null && this.frontParts.length > 0) {
            int length = this.frontParts.length;
            for (short p = 0; p < length; p++) {
                this.frontParts[p].render(g);
            }
        }
        if (this.bodyParts != null && this.bodyParts.length > 0) {
            int length = this.bodyParts.length;
            for (short p = 0; p < length; p++) {
                this.bodyParts[p].render(g);
            }
        }
        if (this.backParts != null && this.backParts.length > 0) {
            int length = this.backParts.length;
            for (short p = 0; p < length; p++) {
                this.backParts[p].render(g);
            }
        }
        if (this.volleys != null && this.volleys.size() > 0) {
            int size = this.volleys.size();
            for (short p = 0; p < size; p++) {
                Effect[] volley = (Effect[]) this.volleys.elementAt(p);
                byte count = (byte) volley.length;
                for (byte b = 0; b < count; b++) {
                    volley[b].render(g);
                }
            }
        }
    }

    /**
     * Clears all nine first-kill flags, so every boss pays first-kill rewards again.
     */
    public static void resetDefeatedFlags() {
        for (byte b = 0; b < defeatedFlags.length; b++) {
            defeatedFlags[b] = 0;
        }
        Monster.bossAlive = false;
    }

    /**
     * Drops the effect pools and volleys, then looks up the role's animation entry through its
     * RoleInfo. If both lookups succeed, it releases that shared animation and nulls it on the
     * entry, so the entry no longer holds a released animation.
     */
    public final void release() {
        this.frontParts = null;
        this.bodyParts = null;
        this.backParts = null;
        this.volleys = null;
        RoleInfo role;
        RoleAni animInfo;
        if ((role = Role.findRoleInfo(this.roleId)) != null && (animInfo = Role.findRoleAni(role.roleAniId)) != null) {
            SpriteAnim.release(animInfo.anim);
            animInfo.anim = null;
        }
        this.anim = null;
    }
}
