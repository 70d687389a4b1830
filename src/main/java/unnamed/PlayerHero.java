/*
 * Runs the player character: each frame, update() reads the keys and drives a state machine over
 * numbered states. These cover standing, walking, knockback, jumping and falling, the air jump,
 * the attack chain, and skill casts. It moves the hero against map collision, ticks the hero's
 * skill effects, steers the mount and drinks potions when hp or mp runs low. The same object holds
 * the inventory (two bag lists), the weapons, gold and the stats derived from level, which combat
 * code reads through calcAttack, calcSkillDamage and checkHitAttack. Call update() before draw()
 * each frame, because update() refreshes bodyBox, mountBox and the effect positions that draw()
 * and hit tests read.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 玩家角色实现。
 */
public final class PlayerHero extends Role {

    // 坐骑的碰撞盒。
    public Rect mountBox;

    /**
     * Frame of mountAnim sequence 0. Each update recomputes it from Display.frameCount / 2 modulo
     * the sequence length, so the mount animates at half the frame rate.
     */
    private short mountFrame;

    /**
     * When true, update moves the mount and draw draws it. The constructor clears it and
     * enableMount sets it.
     */
    public boolean rideActive;

    // 从地面起跳后可再跳一次。
    private boolean canAirJump;

    // 侧跳中，空中保持水平移动。
    public boolean sideJump;

    /**
     * Set to 3, together with ignoreWall, when key 2048 is pressed during state 1. State 5 counts
     * it down once per frame and clears ignoreWall only after it reaches zero, or at once on
     * landing.
     */
    private byte dropThroughTimer;

    /**
     * Hero animation indexed by state and frame. It also supplies bodyBox (getFrameBox) and the
     * attack box (getFrameHitBox).
     */
    private SpriteAnim mainAnim;

    /**
     * Only sequence 0 of this animation is used, both for drawing and for mountBox.
     */
    private SpriteAnim mountAnim;

    /**
     * Pixels added to posY per movement step; negative means rising. State 5 adds 5 per frame up
     * to 14, and state 6 adds 2.
     */
    private byte verticalSpeed;

    // 攻击动画中已按下下一段攻击。
    private boolean comboQueued;

    // [0] 每件单独一项的物品，[1] 可叠加的物品。
    public Vector[] bagLists;

    /**
     * The constructor fills it with kinds 0, 1 and 2. update, addExp, calcAttack and regen all
     * read elementAt(weaponIndex), so the list must not be empty while the hero is updated.
     */
    public Vector weapons = new Vector();

    /**
     * Index into weapons. The weapon-switch key advances it and wraps past the last element to 0,
     * and addWeapon points it at the weapon just added.
     */
    public byte weaponIndex;

    /**
     * addGold caps it at 9999999 and spendGold floors it at 0.
     */
    public int gold = 2000;

    // 当前体力。
    public int hp;

    // 升到下一级所需的经验。
    public int nextExp;

    /**
     * maxHp as it was just before the latest recalcStats call; prevAttack, prevDefense and
     * prevMaxMp hold the matching snapshots.
     */
    public int prevMaxHp;

    public int prevAttack;

    public int prevDefense;

    public int prevMaxMp;

    /**
     * Set once deathTimer runs out, cleared by respawn, and reported by isDead.
     */
    public boolean dead;

    /**
     * Counts completed loops of the state 14 animation while the wind skill is active. On the
     * second loop it resets and wind effects are spawned.
     */
    private byte windCastCount;

    /**
     * Counts frames with the ice key held in state 14. A volley is fired on even values, and the
     * count wraps to 0 after 1000 so the short never overflows.
     */
    private short iceCastTick;

    /**
     * respawn sets it to 60. While it is positive, checkHitAttack ignores hits and draw blinks the
     * sprite.
     */
    private short invincibleTimer;

    /**
     * Set to 3 when hp reaches 0 and no revive happens. update counts it down and, on reaching 0,
     * sets dead and restores the normal frame time from the 240 set at death.
     */
    private short deathTimer;

    public long timer;

    /**
     * When true, consumeMagic succeeds without spending and useManaPotion skips item 4.
     */
    public boolean godMode;

    /**
     * Respawn point stored by setSpawn. respawn moves the hero here, together with saveY, only
     * when respawnPending is set.
     */
    public short saveX;

    private short saveY;

    /**
     * When true, respawn recenters the camera and moves the hero to saveX/saveY and direction 2;
     * otherwise the hero revives where it stands.
     */
    private boolean respawnPending;

    // 各技能解锁状态：风、冰、必杀。
    public boolean[] skillUnlocked = {
            true, true, true
    };

    /**
     * Bonus points added by recalcStats: index 0 raises maxHp and index 1 raises maxMp.
     */
    public int[] stats = new int[2];

    /**
     * Read only by getWeaponDamage.
     */
    public static int[][] ratioTable;

    /**
     * Static, yet the constructor replaces it with a new 7-entry array, so each create() zeroes
     * it.
     */
    public static int[] killCounts;

    /**
     * Static 12-entry array, recreated by each constructor call like killCounts.
     */
    public static int[] taskProgress;

    public static int killTotal;

    // 累计获得的金币。
    public static int totalGold;

    /**
     * Four effects created at frame 7 of state 11 outside the finisher. Once created they are
     * updated and drawn every frame.
     */
    private Effect[] bladeEffects;

    /**
     * -1 means none, 0 wind, 1 ice, 2 finisher, as set by the skill keys. It picks what states 14
     * and 11 do.
     */
    private byte activeSkill = -1;

    /**
     * Turned on at frame 7 of the finisher. drawFlash turns it off after its image cycle, with
     * flashFrame as the counter.
     */
    private boolean flashActive;

    /**
     * Advanced on every other update frame. drawFlash chooses the image with flashFrame % 2.
     */
    private short flashFrame;

    /**
     * Eight effects created by the finisher. A new finisher can only start once fireEffectsDone
     * reports all of them invisible.
     */
    private Effect[] fireEffects;

    /**
     * Holds Effect[2] groups. findFreeBlock reuses a group once all its effects are invisible, so
     * the vector grows only when every group is still showing.
     */
    private Vector windEffects = new Vector();

    /**
     * Holds Effect[3] groups, reused through findFreeBlock in the same way as windEffects.
     */
    private Vector iceEffects = new Vector();

    /**
     * Set by startAirAttack and cleared on landing. It changes the chain's final stage to state 9,
     * with no weapon finisher.
     */
    private boolean airAttack;

    /**
     * Counts idle frames on landing frame 2. Once it exceeds 3 the hero drops to state 1.
     */
    private int landTimer;

    /**
     * The only way to build a hero; the constructor is private and never reads its byte argument.
     */
    public static PlayerHero create() {
        return new PlayerHero((byte) 0);
    }

    /**
     * Fills both bags empty, gives the three starting weapons without a message and loads both
     * animations. The static kill and task arrays are reset here too.
     */
    private PlayerHero(byte tag) {
        super((byte) 0);
        active = true;
        roleId = 0;
        // Direction code is 1 when facing left and 2 otherwise; flipToLeft and flipToRight use the
        // same mapping.
        dir = facingLeft ? (byte) 1 : (byte) 2;
        bagLists = new Vector[2];
        for (byte i = 0; i < bagLists.length; i++) {
            bagLists[i] = new Vector();
        }
        weaponIndex = 0;
        // addWeapon points weaponIndex at each new weapon, so after these three calls weaponIndex
        // is 2 (kind 2), not the 0 set above.
        addWeapon((byte) 0, false);
        addWeapon((byte) 1, false);
        addWeapon((byte) 2, false);
        rideActive = false;

        mountMirrored = facingLeft;
        mainAnim = new SpriteAnim("/main/zhujue.ani");
        mountAnim = new SpriteAnim("/monster/bb.ani");
        killCounts = new int[7];
        taskProgress = new int[12];
    }

    public final void setSpawn(short x, short y) {
        saveX = x;
        saveY = y;
    }

    /**
     * Puts the mount 35 px on the side opposite to the facing and 40 px above posY, the same spot
     * update aims for when there are no pickups.
     */
    public final void enableMount() {
        rideActive = true;
        mountX = (short) (facingLeft ? posX + 35 : posX - 35);
        mountY = (short) (posY - 40);
    }

    /**
     * A kind already held, or one outside 0..2, changes nothing. A new weapon is appended and made
     * current, since weaponIndex is set to the old size, which is the index it lands at.
     */
    public final void addWeapon(byte kind, boolean notify) {
        for (byte i = 0; i < weapons.size(); i++) {
            Weapon weapon = (Weapon) weapons.elementAt(i);
            if (weapon.kind == kind)
                return;
        }
        if (kind >= 0 && kind <= 2) {
            weaponIndex = (byte) weapons.size();
            Weapon weapon = new Weapon(kind);
            weapons.addElement(weapon);
            if (notify)
                GameMenu.showMessage("获得武器 " + weapon.getItemName(), false, false, (byte) 1);
            return;
        }
    }

    /**
     * Removes only the first weapon of that kind. weaponIndex goes to 0 only if weapons remain;
     * with an empty list it keeps its old value.
     */
    public final void removeWeapon(byte kind) {
        for (byte i = 0; i < weapons.size(); i++) {
            Weapon weapon = (Weapon) weapons.elementAt(i);
            if (weapon.kind == kind) {
                weapons.removeElementAt(i);
                if (weapons.size() > 0) {
                    weaponIndex = 0;
                }
                return;
            }
        }
    }

    /**
     * index must be 0 (hp bonus) or 1 (mp bonus). The maxima are recomputed at once, but hp and mp
     * are not refilled.
     */
    public final void addStat(byte index, int amount) {
        if (stats == null)
            stats = new int[2];
        stats[index] += amount;
        recalcStats();
    }

    /**
     * The bonus is floored at 0. After the recompute, hp and mp are refilled to the new maxima.
     */
    public final void subtractStat(byte index, int amount) {
        if (stats == null)
            return;
        stats[index] -= amount;
        if (stats[index] <= 0)
            stats[index] = 0;
        recalcStats();
        hp = maxHp;
        mp = maxMp;
    }

    /**
     * Kinds follow the skillUnlocked order: 0 wind, 1 ice, 2 finisher. An out-of-range kind
     * returns silently and shows no message.
     */
    public final void unlockSkill(byte kind) {
        if (kind >= 0 && kind < skillUnlocked.length) {
            skillUnlocked[kind] = true;

            String msg = "";
            switch (kind) {
                case 0:
                    msg = "风技能已开启";
                    break;
                case 1:
                    msg = "冰技能已开启";
                    break;
                case 2:
                    msg = "必杀技能已开启";
                    break;
                default:
                    break;
            }
            GameMenu.showMessage(msg, false, false, (byte) 1);
        } else {
            return;
        }
    }

    /**
     * Out-of-range kinds are ignored. A locked skill makes its key show a message instead of
     * casting.
     */
    public final void lockSkill(byte kind) {
        if (kind >= 0 && kind < skillUnlocked.length) {
            skillUnlocked[kind] = false;
        } else {
            return;
        }
    }

    // 自动走向目标横坐标。
    public final void walkTo(byte action, short value) {
        // moving makes moveHorizontal clamp to targetX and call stopAutoWalk on arrival. It also
        // lets state 2 keep walking with no key held. Action 1 faces left, 2 faces right, and any
        // other value keeps the current facing.
        moving = true;
        if (action == 1)
            flipToLeft();
        else if (action == 2)
            flipToRight();
        targetX = value;
    }

    /**
     * Returns the item's value, or 0 for an unknown id. The row index 10 / 100 is 0 in integer
     * arithmetic. When that table entry is positive the value drops to 70%: 50 becomes (3500 << 8)
     * / 100 >> 8 = 8960 >> 8 = 35.
     */
    public static int getWeaponDamage(int id) {
        Item it = ItemTable.get(id);
        int value = 0;
        if (it != null) {
            value = it.value;
            if (ratioTable[10 / 100][10] > 0)
                value = (value * 70 << 8) / 100 >> 8;
        }
        return value;
    }

    /**
     * Ends auto walking, then releases the command the menu was waiting on before advancing the
     * menu. Both happen inside moveHorizontal when targetX is reached.
     */
    private void stopAutoWalk() {
        moving = false;
        targetX = 0;
        GameMenu.instance.release(GameMenu.instance.waitingCommand);
        GameMenu.instance.advance();
    }

    /**
     * Takes the attack rectangle for the current state and frame from the animation, then shifts
     * it from sprite-relative to world coordinates by posX/posY.
     */
    public final Rect buildAttackBox() {
        tempBox = SpriteAnim.getFrameHitBox(mainAnim, state, frame, facingLeft);
        tempBox.setPos(posX + tempBox.x, posY + tempBox.y);
        return tempBox;
    }

    /**
     * bodyBox as last computed by updateBox, which update calls every frame.
     */
    public final Rect getBox() {
        return bodyBox;
    }

    /**
     * totalGold grows without a cap, while gold is capped: 9999990 + 100 gives 9999999. Enchant 7
     * unlocks at 20000 and enchant 8 at 40000, by either the lifetime or the current amount, and
     * the check runs on every call past the threshold.
     */
    public final void addGold(int amount) {
        totalGold += amount;
        if (gold < 9999999)
            gold = Math.min(gold + amount, 9999999);
        else
            gold = 9999999;
        if (totalGold >= 20000 || gold >= 20000) {
            MapScriptLoader.unlockEnchant((byte) 7);
        }
        if (totalGold >= 40000 || gold >= 40000) {
            MapScriptLoader.unlockEnchant((byte) 8);
        }
    }

    /**
     * The balance is not checked against amount; an overspend leaves gold at 0.
     */
    public final void spendGold(int amount) {
        gold -= amount;
        if (gold <= 0)
            gold = 0;
    }

    public final int getGold() {
        return gold;
    }

    // 增加经验，够数则连续升级。
    public final void addExp(int amount) {
        // Loops so that a large gain can raise several levels. The weapon's exp bonus applies only
        // on the first pass, because amount is zeroed after a level-up. A level is gained only
        // when exp is strictly above nextExp, and the rest carries over. Example: level 1 (nextExp
        // 100) with exp 90 plus 30 gives 120, so level 2 with exp 20. Level 2 needs 112, so the
        // loop stops.
        while (true) {
            Weapon weapon = (Weapon) this.weapons.elementAt(weaponIndex);
            int extra = amount > 0 ? weapon.sumExpBonus() : 0;
            exp += amount + extra;
            if (exp <= nextExp) {
                return;
            }
            setLevel(level + 1, (short) (exp - nextExp));
            GameMenu.openPopup();
            amount = 0;
        }
    }

    /**
     * Looks only in the bag for the id's category. Per-entry items are counted one per entry. For
     * stackable items the first matching stack's count is returned at once. No entries gives 0.
     */
    public final int countItem(int id) {
        Vector list = getItemList(id);
        if (list == null || list.size() <= 0) {
            return 0;
        } else {
            int result = 0;
            int listSize = list.size();
            for (int i = 0; i < listSize; i++) {
                Item it = (Item) list.elementAt(i);
                if (id == it.id) {
                    if (!ItemTable.categories[it.id / 100].perEntry) {
                        return it.count;
                    }
                    result++;
                }
            }
            return result;
        }
    }

    /**
     * Per-entry items: true as soon as need matching entries are seen. Stackable items: decided by
     * the first matching stack's count alone. No match at all, even with need 0, gives false.
     */
    public final boolean hasItem(int id, int need) {
        Vector chest;
        if ((chest = getItemList(id)) == null) {
            return false;
        }

        int listSize = chest.size();
        int count = 0;
        for (int i = 0; i < listSize; i++) {
            Item it = (Item) chest.elementAt(i);
            if (id == it.id) {
                if (!ItemTable.categories[it.id / 100].perEntry) {
                    if (it.count >= need)
                        return true;
                    return false;
                }
                count++;
                if (count >= need)
                    return true;
            }
        }
        return false;
    }

    /**
     * Per-entry items: deletes up to amount matching entries, and i-- rechecks the slot the
     * removal shifted into. With three entries and amount 2, two are removed and the third stops
     * the loop. Stackable items: subtracts from the first matching stack and drops it once the
     * count is 0 or below.
     */
    public final void removeItem(int id, int amount) {
        if (amount <= 0)
            return;

        boolean perEntry = ItemTable.categories[ItemTable.get(id).category].perEntry;
        Vector chest;
        if (perEntry == true) {
            chest = this.bagLists[0];
            int count = 0;
            for (int i = 0; i < chest.size(); i++) {
                Item it = (Item) chest.elementAt(i);
                if (it.id == id) {
                    if (count >= amount) {
                        return;
                    }
                    count++;
                    chest.removeElementAt(i);
                    i--;
                }
            }
            return;
        }
        chest = this.bagLists[1];
        for (int i = 0; i < chest.size(); i++) {
            Item it = (Item) chest.elementAt(i);
            if (it.id == id) {
                it.count -= amount;
                if (it.count <= 0) {
                    chest.removeElementAt(i);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Bag 0 holds per-entry categories and bag 1 stackable ones. ItemTable.get(id) must find the
     * id, or the category lookup fails.
     */
    public final Vector getItemList(int id) {
        if (ItemTable.categories[ItemTable.get(id).category].perEntry == true)
            return this.bagLists[0];
        else
            return this.bagLists[1];
    }

    /**
     * Returns the first match only, which for per-entry items is one of possibly several entries.
     */
    public final Item findItem(int id) {
        Vector chest = getItemList(id);
        int listSize = chest.size();
        for (int i = 0; i < listSize; i++) {
            Item it = (Item) chest.elementAt(i);
            if (it.id == id) {
                return it;
            }
        }
        return null;
    }

    /**
     * Also purges every entry whose count is 0 or below from both bags; j-- rechecks the shifted
     * slot. Visible items are returned with bag 0 first, each bag in stored order.
     */
    public final Vector getUsableItems() {
        int length = this.bagLists.length;
        Vector result = new Vector();
        for (int i = 0; i < length; i++) {
            for (int j = 0; j < this.bagLists[i].size(); j++) {
                Item it = (Item) this.bagLists[i].elementAt(j);
                if (it.count <= 0) {
                    this.bagLists[i].removeElementAt(j);
                    j--;
                } else if (ItemTable.get(it.id).visible)
                    result.addElement(it);
            }
        }
        return result;
    }

    /**
     * A stackable item merges into an existing stack by adding its count, and the passed object is
     * then not stored. Per-entry items, and the first stack of an id, are appended as they are.
     */
    public final void addItem(Item item) {
        if (item == null)
            return;

        Vector chest;
        if (ItemTable.categories[ItemTable.get(item.id).category].perEntry) {
            chest = this.bagLists[0];
        } else {
            chest = this.bagLists[1];
            for (int i = 0; i < chest.size(); i++) {
                Item it = (Item) chest.elementAt(i);
                if (it.id == item.id) {
                    it.count += item.count;
                    return;
                }
            }
        }
        chest.addElement(item);
    }

    // 必杀需要满魔法并一次耗尽；风、冰各扣固定值。
    private boolean consumeMagic(byte id) {
        // Id 0 is the finisher, 1 costs 10 (wind) and 2 costs 15 (ice). useManaPotion runs after
        // the deduction, so a potion can cover a shortfall. If mp is still negative the cost is
        // refunded and the call fails: mp 8 with cost 10 gives -2, and with no potion mp returns
        // to 8 and the call returns false.
        if (godMode)
            return true;
        switch (id) {
            case 0:
                // The finisher needs exactly full mp. Draining to 0 then lets useManaPotion refill
                // at once if a potion is held.
                if (mp != maxMp)
                    return false;
                mp = 0;
                useManaPotion();
                return true;
            case 1:
                mp -= 10;
                break;
            case 2:
                mp -= 15;
                break;
            default:
                break;
        }
        useManaPotion();
        if (mp < 0) {
            mp += id == 1 ? 10 : 15;
            return false;
        }
        return true;
    }

    /**
     * Id 0 (wind): 18 + 4 per level above 1. Id 1 (ice): 24 + 4 per level. Id 2 (finisher): 520 +
     * 5 per level. Each adds the current weapon's skill bonus and a random spread. Level 5 ice,
     * for example, gives 40 + bonus + spread. Other ids give just the spread.
     */
    private int calcSkillDamage(byte id) {
        int damage = 0;
        Weapon weapon = (Weapon) this.weapons.elementAt(weaponIndex);
        int skillBonus = weapon.sumSkillBonus();
        switch (id) {
            case 0:
                damage = 18 + 4 * (level - 1) + skillBonus;
                break;
            case 1:
                damage = 24 + 4 * (level - 1) + skillBonus;
                break;
            case 2:
                damage = 20 + 5 * (level - 1) + 500 + skillBonus;
                break;
            default:
                break;
        }

        return damage + Draw.randomSpread(10);
    }

    /**
     * Sticky: once critical is set, later calls return true without rolling until checkHitAttack
     * clears the flag on the attacker. A new crit is rolled as randomBelow(100) <= critRate (25
     * from recalcStats) and shakes the screen.
     */
    public final boolean rollCrit() {
        if (critical) {
            return true;
        }
        if (Draw.randomBelow(100) <= critRate) {
            critical = true;
            MapManager.shake(1, 5);
            return true;
        }
        return false;
    }

    /**
     * In the finisher states 10, 11 and 12 the finisher value replaces the plain attack. The
     * current weapon's attack bonus and a random spread are added on top, so each call can differ.
     */
    public final int calcAttack() {
        int base = this.attack;
        switch (state) {
            case 10:
                base = getFinisherAttack((byte) 0);
                break;
            case 11:
                base = getFinisherAttack((byte) 1);
                break;
            case 12:
                base = getFinisherAttack((byte) 2);
                break;
            default:
                break;
        }
        Weapon weapon = (Weapon) this.weapons.elementAt(weaponIndex);
        int extra = weapon.sumAttackBonus();
        return base + extra + Draw.randomSpread(10);
    }

    /**
     * The level attack formula from recalcStats plus a flat 40, 60 or 95 for ids 0, 1 and 2. At
     * level 3, id 1 gives 20 + 10 + 60 = 90. Unknown ids give 0.
     */
    public final int getFinisherAttack(byte id) {
        int cost = 0;
        switch (id) {
            case 0:
                cost = 20 + 5 * (level - 1) + 40;
                break;
            case 1:
                cost = 20 + 5 * (level - 1) + 60;
                break;
            case 2:
                cost = 20 + 5 * (level - 1) + 95;
                break;
            default:
                break;
        }
        return cost;
    }

    public final void setLevel(int newLevel, short newExp) {
        // recalcStats must run before the refill so hp and mp fill to the new maxima. exp is then
        // set to the carried-over amount passed in.
        level = (short) newLevel;
        recalcStats();
        mp = maxMp;
        hp = maxHp;
        exp = newExp;
        // Level 1 unlocks enchants 9 and 12, level 20 enchant 10 and level 50 enchant 11. Other
        // levels unlock nothing here.
        if (newLevel == 1) {
            MapScriptLoader.unlockEnchant((byte) 9);
            MapScriptLoader.unlockEnchant((byte) 12);
            return;
        }
        if (newLevel == 20) {
            MapScriptLoader.unlockEnchant((byte) 10);
            return;
        }
        if (newLevel == 50) {
            MapScriptLoader.unlockEnchant((byte) 11);
        }
    }

    private void recalcStats() {
        // The old values are saved first, because the lines below overwrite them.
        prevMaxHp = maxHp;
        prevAttack = attack;
        prevDefense = defense;
        prevMaxMp = maxMp;
        // Example for level 10 with no bonuses: maxHp 520, maxMp 235, nextExp 12 * 9 * 3 + 100 =
        // 424, defense 39 and attack 65, which passes 50 and unlocks enchant 13. Weapon bonuses
        // are not included here; calcAttack adds them. hp and mp are not clamped to the new
        // maxima.
        maxHp = 250 + 30 * (level - 1);
        maxHp += this.stats[0];
        maxMp = 100 + 15 * (level - 1);
        maxMp += this.stats[1];
        nextExp = (level + 2) * (level - 1) * 3 + 100;
        defense = 12 + 3 * (level - 1);
        critRate = 25;
        attack = 20 + 5 * (level - 1);
        if (maxMp >= 300) {
            MapScriptLoader.unlockEnchant((byte) 3);
        }
        if (attack >= 50) {
            MapScriptLoader.unlockEnchant((byte) 13);
        }
        if (attack >= 120) {
            MapScriptLoader.unlockEnchant((byte) 14);
        }
    }

    /**
     * Adds the same weapon regen bonus to both hp and mp, then clamps each to its maximum.
     */
    public final void regen() {
        Weapon weapon = (Weapon) this.weapons.elementAt(weaponIndex);
        int bonus = weapon.sumRegenBonus();
        hp += bonus;
        hp = hp >= maxHp ? maxHp : hp;
        mp += bonus;
        mp = mp >= maxMp ? maxMp : mp;
    }

    /**
     * Order within a frame: timers, skill and weapon keys, a bodyBox refresh, the state handler,
     * skill effects, the mount, auto potions, the fell-off-map check, and finally the stun
     * countdown. Effects keep ticking whatever the hero's state.
     */
    public final void update() {
        if (!active)
            return;

        // Death plays out over three frames. The 240 ms frame time set when hp reached 0 is
        // replaced by the normal one once dead is set.
        if (deathTimer > 0) {
            deathTimer--;
            if (deathTimer <= 0) {
                dead = true;
                Display.frameMillis = Display.normalFrameMillis;
            }
        }
        if (invincibleTimer > 0)
            invincibleTimer--;

        // flashFrame only advances on even frame counts, so each corner image shows for two
        // frames.
        if (flashActive && Display.frameCount % 2 == 0) {
            flashFrame++;
        }

        // 技能键：风、冰、切换武器、必杀
        if (Display.isPressed(128, false)) {
            // These keys are tested in an if/else chain, so at most one acts per frame. The wind
            // and ice casts start only from state 0, and consumeMagic runs before the state
            // change, so a failed charge leaves the hero as it was.
            if (state == 0) {
                if (this.skillUnlocked[0] == false) {
                    GameMenu.showMessage("技能未开启", false, false, (byte) 1);
                } else if (this.consumeMagic((byte) 1) == false) {
                    GameMenu.instance.setTitle("魔法不足");
                } else {
                    setState((byte) 14);
                    this.activeSkill = 0;
                }
            }
        } else if (Display.isPressed(512, false)) {
            if (state == 0) {
                if (this.skillUnlocked[1] == false) {
                    GameMenu.showMessage("技能未开启", false, false, (byte) 1);
                } else if (this.consumeMagic((byte) 2) == false) {
                    GameMenu.instance.setTitle("魔法不足");
                } else {
                    setState((byte) 14);
                    this.activeSkill = 1;
                }
            }
        } else if (Display.isPressed(131072, false)) {
            // Works in any state. With three weapons, index 2 becomes 3 and wraps to 0.
            this.weaponIndex++;
            this.weaponIndex = this.weaponIndex > this.weapons.size() - 1 ? 0 : this.weaponIndex;
        } else if (Display.isPressed(262144, false) && state == 0 && this.fireEffectsDone()) {
            if (this.skillUnlocked[2] == false) {
                GameMenu.showMessage("技能未开启", false, false, (byte) 1);
            } else if (this.consumeMagic((byte) 0) == false) {
                GameMenu.instance.setTitle("魔法不足");
            } else {
                setState((byte) 15);
                this.activeSkill = 2;
            }
        }
        // bodyBox must match the current state and frame before the handlers below use it for
        // collision.
        updateBox();

        switch (state) {

            case 0:
                // While input is locked none of these checks run, and the hero only animates and
                // keeps ground contact. Otherwise the checks run in priority order (attack, jump,
                // left, right, key 2048 held, side jump), and the first that acts ends the frame's
                // handling.
                if (Display.inputLocked(false) == false) {
                    if (this.checkAttackInput(false) || this.checkJumpInput()
                            || this.checkLeftInput() || this.checkRightInput()) {
                        break;
                    }
                    boolean skip = false;
                    if (Display.keyHeld(2048, false)) {
                        setState((byte) 1);
                        skip = true;
                    }
                    if (skip || this.checkSideJumpInput()) {
                        break;
                    }
                }
                // Idle frames advance every fourth frame. moveStep switches to falling if there is
                // no ground underfoot.
                tickAnim(4);
                moveStep();
                break;

            case 1:
                // Any of these inputs interrupts state 1. Without input the sequence plays once,
                // one frame per update, then returns to state 0.
                if (Display.inputLocked(false) == false
                        && (this.checkAttackInput(false) || this.checkJumpInput()
                                || this.checkLeftInput() || this.checkRightInput() || this.checkSideJumpInput())) {
                    break;
                }
                if (frame < SpriteAnim.getSequenceLength(mainAnim, state) - 1) {
                    frame++;
                    if (Display.isPressed(2048, false)) {
                        dropThroughTimer = 3;
                        ignoreWall = true;
                    }
                    moveStep();
                    break;
                }
                setState((byte) 0);
                break;

            case 2:
                // Walking continues while the key for the current facing is pressed or held. The
                // opposite key turns, a press matching 1034 jumps, and the side-jump keys jump
                // sideways.
                if (facingLeft && (Display.isPressed(4096, false) || Display.keyHeld(4096, false))
                        || !facingLeft && (Display.isPressed(8192, false) || Display.keyHeld(8192, false))) {
                    boolean skip = false;
                    if (Display.isPressed(1034, false)) {
                        startJump((byte) -25);
                        skip = true;
                    }
                    if (skip || facingLeft && this.checkRightInput() || !facingLeft && this.checkLeftInput()
                            || this.checkSideJumpInput()) {
                        break;
                    }
                    moveHorizontal(moveSpeed);
                } else if (moving)
                    moveHorizontal(moveSpeed);
                else
                    setState((byte) 1);

                tickAnim(2);
                moveStep();
                break;

            // 受击后退
            case 3:
                // checkHitAttack sets stunTimer equal to stunLength. This branch and the end of
                // update both count it down, so the push of twice moveSpeed runs once per hit. The
                // hero is pushed opposite to its facing and kept 15 px inside the map edges.
                if (stunTimer > stunLength - 1) {
                    stunTimer--;
                    if (facingLeft) {
                        posX += moveSpeed << 1;
                        if (posX > MapManager.mapPixelWidth - 15)
                            posX = (short) (MapManager.mapPixelWidth - 15);
                        if (posX < 15)
                            posX = 15;

                    } else {
                        posX -= moveSpeed << 1;
                        if (posX < 15)
                            posX = 15;
                        if (posX > MapManager.mapPixelWidth - 15)
                            posX = (short) (MapManager.mapPixelWidth - 15);
                    }
                    resolveHorizontal();
                    moveStep();
                    break;
                }
                setState((byte) 0);
                break;

            // 跳起和下落
            case 5:
                // A normal jump takes air input freely. A side jump drifts at half speed unless
                // the player steers or attacks, and not on landing frame 2.
                if (this.sideJump == false)
                    this.handleAirInput();
                else if (this.handleAirInput() == false && frame != 2) {
                    moveHorizontal(moveSpeed / 2);
                }
                // Frame 2 is the landing frame. Each check call starts its own action when its key
                // is down. The hero drops to state 1 only after more than 3 consecutive frames
                // with none of them acting, which is the fourth idle frame.
                if (frame == 2) {
                    if (!this.checkLeftInput() && !this.checkRightInput()
                            && !this.checkJumpInput() && !this.checkSideJumpInput()) {
                        this.landTimer++;
                        if (this.landTimer > 3) {
                            this.landTimer = 0;
                            if (!this.checkLeftInput() && !this.checkRightInput()
                                    && !this.checkJumpInput() && !this.checkSideJumpInput()) {
                                setState((byte) 1);
                                this.sideJump = false;
                                this.canAirJump = false;
                            }
                        }
                    }
                    break;
                }
                // One air jump per ground jump: startJump arms canAirJump, and the air jump and
                // landing clear it. checkCeiling both blocks the jump under a ceiling and pushes
                // the hero back below it.
                if (canAirJump && !this.checkCeiling()) {
                    boolean jumped = false;
                    if (Display.isPressed(1024, false)) {
                        this.sideJump = false;
                        startAirJump((byte) -15);
                        jumped = true;
                    } else if (Display.isPressed(2, false)) {
                        this.sideJump = true;
                        turnLeft();
                        startAirJump((byte) -15);
                        jumped = true;
                    } else if (Display.isPressed(8, false)) {
                        this.sideJump = true;
                        turnRight();
                        startAirJump((byte) -15);
                        jumped = true;
                    }
                    if (jumped)
                        break;
                }
                // ignoreWall stays set only while the drop-through countdown from state 1 lasts.
                if (dropThroughTimer > 0)
                    dropThroughTimer--;
                else
                    ignoreWall = false;
                boolean landed = false;
                int steps;

                // While falling, posY advances twice per frame with a collision probe after each
                // step. While rising it moves once, with no vertical probe.
                if (verticalSpeed >= 0 && state != 13)
                    steps = 2;
                else
                    steps = 1;

                for (byte step = 0; step < steps; step++) {
                    posY += verticalSpeed;
                    if (verticalSpeed >= 0) {
                        setHitBox(bodyBox.x, posY, bodyBox.width, moveSpeed);
                        // The probe is a moveSpeed-tall box at posY. A negative adjustment means
                        // ground was found and lifts the hero onto it. A positive one pushes the
                        // hero down and stops the vertical speed.
                        int adjust = checkBlockV(box);
                        posY += adjust;
                        if (adjust > 0) {
                            verticalSpeed = 0;
                        } else if (adjust < 0) {
                            verticalSpeed = 0;
                            landed = true;
                            break;
                        }
                    }
                }
                if (landed) {
                    ignoreWall = false;
                    frame = 2;
                    airAttack = false;
                    this.sideJump = false;
                    canAirJump = false;
                    this.landTimer = 0;
                    break;
                }

                // Frame 0 is the rising pose and frame 1 the falling pose.
                if (verticalSpeed < 0)
                    frame = 0;
                else if (verticalSpeed >= 0)
                    frame = 1;
                // From a jump speed of -25, the hero rises 25, 20, 15, 10 and 5 px over five
                // frames, 75 px in all. Speed then runs 0, 5, 10, 14 and stays capped at 14,
                // applied twice per frame.
                verticalSpeed += 5;
                if (verticalSpeed > 14)
                    verticalSpeed = 14;
                break;

            // 空中二段跳
            case 6:
                // Air-jump steering: the side-jump keys only turn, attack starts an air attack,
                // and the direction keys move at full speed and cancel side drift.
                if (Display.isPressed(2, false))
                    turnLeft();
                else if (Display.isPressed(8, false))
                    turnRight();
                else if (Display.isPressed(16384, false))
                    startAirAttack();
                else if (Display.keyHeld(4096, false) || Display.isPressed(4096, false)) {
                    turnLeft();
                    this.sideJump = false;
                    moveHorizontal(moveSpeed);
                } else if (Display.keyHeld(8192, false) || Display.isPressed(8192, false)) {
                    turnRight();
                    this.sideJump = false;
                    moveHorizontal(moveSpeed);
                } else if (this.sideJump)
                    moveHorizontal(moveSpeed / 2);
                tickAnim(1);
                posY += verticalSpeed;
                // From -15 with +2 per frame the hero rises 15, 13, ... 1 px, 64 px over eight
                // frames. Once the speed reaches 0 or more it hands over to state 5 as a fall
                // starting from speed 0.
                if (verticalSpeed < 0)
                    checkCeiling();
                else if (verticalSpeed >= 0) {
                    state = 5;
                    frame = 1;
                    verticalSpeed = 0;
                    break;
                }

                verticalSpeed += 2;
                if (verticalSpeed > 16)
                    verticalSpeed = 16;
                break;

            // 攻击连段
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                // The finisher runs state 11 without input. At frame 7 it shakes the screen,
                // starts the flash and spawns eight fire effects in pairs. Even entries go left of
                // the body and odd entries right, each pair 50 px further out, with groups 0, 0,
                // 2, 2, 4, 4, 6, 6. activeSkill is cleared at that point, so the later frames of
                // state 11 run through the ordinary chain code below.
                if (state == 11 && this.activeSkill == 2) {
                    // 必杀动画自动播放，过程中不处理输入
                    if (frame < SpriteAnim.getSequenceLength(mainAnim, state) - 1) {
                        frame++;
                        if (frame == 7) {
                            MapManager.shake(3, 6);
                            this.flashActive = true;
                            this.flashFrame = 0;
                            this.activeSkill = -1;
                            this.fireEffects = new Effect[8];
                            for (byte i = 0; i < this.fireEffects.length; i++) {
                                this.fireEffects[i] = new Effect((byte) 13);
                                this.fireEffects[i].visible = true;
                                this.fireEffects[i].mirrored = true;
                                this.fireEffects[i].group = (short) ((i >> 1) << 1);
                                if (i % 2 == 0)
                                    this.fireEffects[i].setPos((short) ((this.facingLeft ? this.bodyBox.x - 30
                                                    : this.bodyBox.x - 25) - (i >> 1) * 50),
                                            this.posY);
                                else
                                    this.fireEffects[i].setPos(
                                            (short) ((this.facingLeft ? this.bodyBox.x + this.bodyBox.width + 25
                                                            : this.bodyBox.x + this.bodyBox.width + 30)
                                                    + (i >> 1) * 50),
                                            this.posY);
                            }
                        }
                    }
                    break;
                }
                // State 10 lunges 8 px forward per frame while keeping ground contact.
                if (state == 10) {
                    moveHorizontal(8);
                    moveStep();
                }
                if (frame < SpriteAnim.getSequenceLength(mainAnim, state) - 1) {
                    frame++;
                    // Outside the finisher, frame 7 of state 11 spawns four blade effects at 90
                    // and 40 px left (mirrored) and 40 and 90 px right of posX.
                    if (state == 11 && frame == 7) {
                        MapManager.shake(3, 8);
                        this.bladeEffects = new Effect[4];
                        byte len = (byte) this.bladeEffects.length;
                        for (byte i = 0; i < len; i++) {
                            this.bladeEffects[i] = new Effect((byte) 10);
                            this.bladeEffects[i].visible = true;
                            switch (i) {
                                case 0:
                                    this.bladeEffects[i].mirrored = true;
                                    this.bladeEffects[i].setPos((short) (this.posX - 40 - 50), this.posY);
                                    break;
                                case 1:
                                    this.bladeEffects[i].mirrored = true;
                                    this.bladeEffects[i].setPos((short) (this.posX - 40), this.posY);
                                    break;
                                case 2:
                                    this.bladeEffects[i].mirrored = false;
                                    this.bladeEffects[i].setPos((short) (this.posX + 40), this.posY);
                                    break;
                                case 3:
                                    this.bladeEffects[i].mirrored = false;
                                    this.bladeEffects[i].setPos((short) (this.posX + 40 + 50), this.posY);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Before the chain's final stage (states 7 to 9 on the ground, any state
                    // except 9 in the air), an attack press only queues the next stage.
                    if (!this.comboQueued && (this.airAttack == false ?
                            (state != 10 && state != 11 && state != 12) :
                            state != 9)) {
                        this.checkAttackInput(true);
                        break;
                    }
                    // In a final stage, an attack press on the very last frame restarts the chain
                    // at state 7 with the next stage already queued.
                    if (!this.comboQueued && (this.airAttack == false ?
                            (state == 10 || state == 11 || state == 12) :
                            state == 9)
                            && (frame == SpriteAnim.getSequenceLength(mainAnim, state) - 1
                                    && Display.isPressed(16384, false))) {
                        setState((byte) 7);
                        this.comboQueued = true;
                    }
                    break;
                }
                // At the end of a stage, a queued press advances the chain. On the ground, stage 9
                // becomes the current weapon's finisher: kind 0 goes to 10, 1 to 11 and 2 to 12.
                // In the air, and for earlier ground stages, the state just steps up by one. With
                // nothing queued the chain ends in state 1.
                if (this.comboQueued) {
                    if (!this.airAttack) {
                        if (state == 9) {
                            // 第三段按当前武器换成对应的终结技
                            switch (((Weapon) this.weapons.elementAt(this.weaponIndex)).kind) {
                                case 0:
                                    state = 10;
                                    break;
                                case 1:
                                    state = 11;
                                    break;
                                case 2:
                                    state = 12;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            state++;
                        }
                    } else {
                        state++;
                    }
                    frame = 0;
                    this.comboQueued = false;
                    break;
                }
                setState((byte) 1);
                break;

            case 13:
                // Plays through, then becomes a fall from rest (state 5, frame 1, speed 0).
                if (frame < SpriteAnim.getSequenceLength(mainAnim, state) - 1) {
                    frame++;
                    break;
                }
                frame = 0;
                state = 5;
                frame = 1;
                verticalSpeed = 0;
                break;

            // 风、冰技能施放
            case 14:
                // Wind: each completed loop of the cast animation counts toward windCastCount.
                // Every second loop spawns a volley, which charges magic again. If the wind key is
                // still held the cast continues; otherwise the hero returns to state 1.
                if (frame < SpriteAnim.getSequenceLength(mainAnim, state) - 1)
                    frame++;
                else {
                    frame = 0;
                    switch (this.activeSkill) {
                        case 0:
                            this.windCastCount++;
                            if (this.windCastCount >= 2) {
                                this.windCastCount = 0;
                                if (Display.keyHeld(128, false)) {
                                    spawnWindEffects();
                                    break;
                                }
                                setState((byte) 1);
                                spawnWindEffects();
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Ice: while its key is held, every second tick charges 15 mp and places a
                // three-effect volley at staggered heights in front of the hero. Running out of
                // magic ends the cast. This branch leaves case 14 for wind as well, without firing
                // anything.
                if (Display.keyHeld(512, false)) {
                    iceCastTick++;
                    iceCastTick = iceCastTick > 1000 ? 0 : iceCastTick;
                    if (iceCastTick % 2 == 0) {
                        switch (this.activeSkill) {
                            case 1:
                                if (this.consumeMagic((byte) 2) == false) {
                                    setState((byte) 1);
                                    break;
                                }
                                boolean created = false;
                                Effect[] volley = null;
                                // A finished group is reused and repositioned; a new one is
                                // allocated and stored only when none is free.
                                if ((volley = findFreeBlock(this.iceEffects)) == null) {
                                    created = true;
                                    volley = new Effect[3];
                                    for (byte i = 0; i < volley.length; i++) {
                                        volley[i] = new Effect((byte) 12);
                                    }
                                }
                                for (byte i = 0; i < volley.length; i++) {
                                    volley[i].visible = true;
                                    volley[i].mirrored = this.facingLeft;
                                    switch (i) {
                                        case 0:
                                            volley[i].setPos(
                                                    (short) (this.facingLeft ? this.posX - 15 : this.posX + 15),
                                                    (short) (this.posY - 40));
                                            break;
                                        case 1:
                                            volley[i].setPos(
                                                    (short) (this.facingLeft ? this.posX - 25 : this.posX + 25),
                                                    (short) (this.posY - 20));
                                            break;
                                        case 2:
                                            volley[i].setPos(
                                                    (short) (this.facingLeft ? this.posX - 15 : this.posX + 15),
                                                    this.posY);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                if (created) {
                                    this.iceEffects.addElement(volley);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                // Releasing the key ends an ice cast and resets its tick. A wind cast is not ended
                // here.
                switch (this.activeSkill) {
                    case 1:
                        iceCastTick = 0;
                        setState((byte) 1);
                        break;
                    default:
                        break;
                }
                break;

            // 必杀起手
            case 15:
                // After the wind-up plays out, state 11 runs with activeSkill 2, which selects the
                // finisher playback above.
                if (frame < SpriteAnim.getSequenceLength(mainAnim, state) - 1) {
                    frame++;
                    break;
                }
                frame = 0;
                setState((byte) 11);
                break;

            default:
                break;
        }
        // Damage is recomputed for every effect on every frame, so each gets its own random
        // spread. Blade damage comes from calcAttack and therefore depends on the hero's current
        // state.
        Effect[] volley = null;
        if (this.bladeEffects != null && this.bladeEffects.length > 0) {
            int len = this.bladeEffects.length;
            for (int i = 0; i < len; i++) {
                this.bladeEffects[i].update(this, this.calcAttack(), (byte) 1, this);
            }
        }
        if (this.windEffects != null && this.windEffects.size() > 0) {
            int len = this.windEffects.size();
            for (short i = 0; i < len; i++) {
                volley = (Effect[]) this.windEffects.elementAt(i);
                int length = volley.length;
                for (short k = 0; k < length; k++) {
                    if (volley[k] != null) {
                        volley[k].update(this, this.calcSkillDamage((byte) 0), (byte) 1, this);
                    }
                }
            }
        }
        if (this.iceEffects != null && this.iceEffects.size() > 0) {
            int len = this.iceEffects.size();
            for (short i = 0; i < len; i++) {
                volley = (Effect[]) this.iceEffects.elementAt(i);
                int length = volley.length;
                for (short k = 0; k < length; k++) {
                    if (volley[k] != null) {
                        volley[k].update(this, this.calcSkillDamage((byte) 1), (byte) 1, this);
                    }
                }
            }
        }
        if (this.fireEffects != null && this.fireEffects.length > 0) {
            int len = this.fireEffects.length;
            for (short i = 0; i < len; i++) {
                this.fireEffects[i].update(this, this.calcSkillDamage((byte) 2), (byte) 1, this);
            }
            // Ends the skill tutorial once all fire effects are invisible.
            if (this.fireEffectsDone() && GameMenu.instance.skillTutorial) {
                GameMenu.instance.endSkillTutorial();
            }
        }

        // 坐骑跟随最近的目标，没有目标时跟在角色身旁
        if (rideActive) {
            // The mount is frozen while a menu is shown.
            mountFrame = (short) (Display.frameCount / 2
                    % SpriteAnim.getSequenceLength(mountAnim, 0));

            if (GameMenu.menuShown == false) {
                int count = GameMenu.items == null ? 0 : GameMenu.items.size();
                short nextX = 0;
                short nextY = 0;
                // Picks the active entry nearest to the mount by horizontal distance to its
                // centre, then aims for that centre.
                if (count > 0) {
                    int distance = -1;
                    for (int i = 0; i < count; i++) {
                        Building drop = (Building) GameMenu.items.elementAt(i);
                        if (drop.active) {
                            int nowDis = Math.abs(mountX - (drop.x + drop.bounds.width / 2));
                            if (distance < 0) {
                                distance = nowDis;
                                nextX = (short) (drop.x + (drop.bounds.width >> 1));
                                nextY = (short) (drop.y + (drop.bounds.height >> 1));
                            } else if (distance > nowDis) {
                                distance = nowDis;
                                nextX = (short) (drop.x + (drop.bounds.width >> 1));
                                nextY = (short) (drop.y + (drop.bounds.height >> 1));
                            }
                        }
                    }
                } else {
                    if (this.facingLeft) {
                        nextX = (short) (posX + 35);
                        nextY = (short) (posY - 40);
                    } else {
                        nextX = (short) (posX - 35);
                        nextY = (short) (posY - 40);
                    }
                }
                // The target is kept at non-negative coordinates.
                if (nextX < 0)
                    nextX = 0;
                if (nextY < 0)
                    nextY = 0;
                // Within 3 px the mount snaps onto the target, so the stepping below cannot
                // overshoot back and forth.
                if (Math.abs(mountX - nextX) < 3)
                    mountX = nextX;
                if (Math.abs(mountY - nextY) < 3)
                    mountY = nextY;
                // Horizontal speed depends on distance: over 30 px it moves 8, over 15 it moves 4,
                // over 4 it moves 2, and otherwise 1. A target 40 px away takes 8 px steps until
                // it is within 30.
                if (mountX != nextX) {
                    int step;
                    if (Math.abs(mountX - nextX) > 30)
                        step = 8;
                    else if (Math.abs(mountX - nextX) > 15)
                        step = 4;
                    else if (Math.abs(mountX - nextX) > 4)
                        step = 2;
                    else
                        step = 1;
                    if (mountX - nextX > 0)
                        mountX -= step;
                    else
                        mountX += step;
                }
                // Vertical steps use wider thresholds (90, 10 and 4 px) for the same speeds.
                if (mountY != nextY) {
                    int step;
                    if (Math.abs(mountY - nextY) > 90)
                        step = 8;
                    else if (Math.abs(mountY - nextY) > 10)
                        step = 4;
                    else if (Math.abs(mountY - nextY) > 4)
                        step = 2;
                    else
                        step = 1;
                    if (mountY - nextY > 0)
                        mountY -= step;
                    else
                        mountY += step;
                }
                // The mount faces its direction of travel, and the hero's facing once it has
                // arrived.
                if (mountX < nextX)
                    mountMirrored = false;
                else if (mountX > nextX)
                    mountMirrored = true;
                else
                    mountMirrored = facingLeft;

                mountBox = SpriteAnim.getFrameBox(mountAnim, 0, mountFrame, mountMirrored);
                mountBox.setPos(mountX + mountBox.x, mountY + mountBox.y);
            }
        }

        // 生命低于三成时自动使用回血药
        if (hp < maxHp * 30 / 100 && hp > 0) {
            // Potions 0, 1 and 2 are tried in that order, and only the first with a count above 0
            // is used, one per frame. With maxHp 250 this triggers below 75 hp, but not at 0.
            Item t = findItem(0);
            if (t != null && t.count > 0) {
                Item.applyEffect(t, this);
                Item.consume(this, t);
                GameMenu.instance.setTitle("使用 " + ItemTable.get(0).name);
                GameMenu.instance.enqueueItemNotice(0, (byte) 0);
            } else {
                t = findItem(1);
                if (t != null && t.count > 0) {
                    Item.applyEffect(t, this);
                    Item.consume(this, t);
                    GameMenu.instance.setTitle("使用 " + ItemTable.get(1).name);
                    GameMenu.instance.enqueueItemNotice(1, (byte) 0);
                } else {
                    t = findItem(2);
                    if (t != null && t.count > 0) {
                        Item.applyEffect(t, this);
                        Item.consume(this, t);
                        GameMenu.instance.setTitle("使用 " + ItemTable.get(2).name);
                        GameMenu.instance.enqueueItemNotice(2, (byte) 0);
                    }
                }
            }
        }

        // Mana potions are checked every frame, as well as after spending in consumeMagic.
        useManaPotion();

        // Falling more than a body height below the map counts as a death. respawnPending is set
        // here, so a later respawn returns the hero to the save point; checkHitAttack sets it
        // false in the same case.
        if (posY > MapManager.mapPixelHeight + bodyBox.height) {
            posY = 0;
            hp = 0;
            if (this.checkRevive() == false) {
                respawnPending = true;
                deathTimer = 3;
                Display.frameMillis = 240;
            } else
                this.respawn();
        }
        // This countdown also shields the hero: checkHitAttack ignores hits while stunTimer is
        // above 0.
        stunTimer = stunTimer > 0 ? (byte) (stunTimer - 1) : stunTimer;
    }

    public final void checkHitAttack(Role attacker, Rect hitBox, Rect sourceBox, int damage, byte stun) {
        // Hits are ignored during knockback (state 3), the finisher wind-up (state 15), stun,
        // invincibility and the death countdown.
        if (state != 3 && state != 15) {
            if (this.stunTimer > 0) {
                return;
            }
            if (invincibleTimer <= 0 && deathTimer <= 0) {
                if (Draw.intersects(hitBox, bodyBox)) {
                    boolean strong = false;
                    Monster monster;
                    // Only an attacker of kind 3 is cast to Monster and can land a crit, which
                    // replaces the passed damage.
                    if (attacker != null && attacker.kind == 3 && (monster = (Monster) attacker).rollCrit()) {
                        strong = true;
                        damage = monster.getCritDamage();
                    }

                    // Turns the hero according to the side the source box is on; any result other
                    // than 0 or 1 keeps the facing.
                    byte hitDir = Draw.sideOf(sourceBox, bodyBox);
                    if (hitDir == 0) {
                        this.turnLeft();
                    } else if (hitDir == 1) {
                        this.turnRight();
                    }

                    // Defense subtracts flat, with at least 1 damage taken: damage 30 against
                    // defense 39 still costs 1 hp.
                    int loss = damage - this.defense;
                    if (loss <= 0)
                        loss = 1;
                    this.hp -= loss;
                    if (hp <= 0) {
                        hp = 0;
                        if (this.checkRevive() == false) {
                            respawnPending = false;
                            deathTimer = 3;
                            Display.frameMillis = 240;
                        } else
                            this.respawn();
                    }
                    // The hit spark and the damage number appear at the overlap of the two boxes.
                    // A crit uses number style 2, lifted by a random offset, plus an extra effect
                    // 13.
                    int[] center = Draw.overlapCenter(hitBox, bodyBox);
                    SpriteEffect.addEffect(new SpriteEffect((byte) 6,
                            (short) center[0], (short) center[1], false));

                    SpriteEffect.addEffect(new SpriteEffect(
                            strong ? (byte) 2 : (byte) 1,
                            (short) center[0],
                            (short) (center[1] + (strong ? 0 - Draw.randomBelow(8) : 0)),
                            loss, false));
                    if (strong) {
                        SpriteEffect.addEffect(new SpriteEffect((byte) 13, (short) 0, (short) 0, false));
                    }
                    if (attacker != null) {
                        // Clearing the attacker's flag makes its next rollCrit roll again instead
                        // of repeating the crit.
                        attacker.critical = false;
                    }

                    this.stunTimer = stun;
                    this.stunLength = this.stunTimer;
                    this.setState((byte) 3);
                }
            }
        }
    }

    // 魔法不足时自动使用回魔药。
    private boolean useManaPotion() {
        // Triggers when mp is below 30% of maxMp or below 14 + level. With maxMp 100 at level 1,
        // that is below 30 mp. Item 3 is used first, then item 4 unless godMode is on. Returns
        // true when a potion was used.
        if (mp >= maxMp * 30 / 100 && mp >= 14 + level) {
            return false;
        }
        Item t = findItem(3);
        if (t != null && t.count > 0) {
            Item.applyEffect(t, this);
            Item.consume(this, t);
            GameMenu.instance.setTitle("使用 " + ItemTable.get(3).name);
            GameMenu.instance.enqueueItemNotice(3, (byte) 0);
            return true;
        }
        t = this.findItem(4);
        if (t != null && t.count > 0 && godMode == false) {
            Item.applyEffect(t, this);
            Item.consume(this, t);
            GameMenu.instance.setTitle("使用 " + ItemTable.get(4).name);
            GameMenu.instance.enqueueItemNotice(4, (byte) 0);
            return true;
        }
        return false;
    }

    /**
     * On maps with id above 3 a revive needs item 7. On maps 3 and below it is free every time.
     * respawn runs before respawnPending is set, so this respawn uses the flag's earlier value,
     * and the flag stays true afterwards.
     */
    public final boolean checkRevive() {
        Item t = findItem(7);
        if (t != null && t.count > 0 && MapManager.mapId > 3) {
            Item.applyEffect(t, this);
            Item.consume(this, t);
            GameMenu.instance.setTitle("使用 " + ItemTable.get(7).name);
            GameMenu.instance.enqueueItemNotice(7, (byte) 2);
            this.respawn();
            this.respawnPending = true;
            return true;
        }
        if (MapManager.mapId <= 3) {
            this.respawn();
            this.respawnPending = true;
            return true;
        }
        return false;
    }

    public final boolean isDead() {
        return dead;
    }

    /**
     * Restores hp but not mp and grants 60 frames of invincibility. The hero always resumes in
     * state 1.
     */
    public final void respawn() {
        hp = maxHp;
        this.dead = false;
        this.invincibleTimer = 60;

        if (this.respawnPending == true) {
            MapManager.centerCamera();
            setPos(this.saveX, this.saveY);
            setDir((byte) 2);
        }
        setState((byte) 1);
    }

    /**
     * Rebuilds bodyBox from the current animation frame in world coordinates. Call it after posX,
     * posY, state or frame change and before collision or hit tests.
     */
    public final void updateBox() {
        bodyBox = SpriteAnim.getFrameBox(mainAnim, state, frame, facingLeft);
        bodyBox.setPos(posX + bodyBox.x, posY + bodyBox.y);
    }

    // 下落一步；脚下无地面时转入下落状态。
    private void moveStep() {
        // Probes moveSpeed px below the feet. An adjustment of 0 means no ground, and the hero
        // starts falling, except in states 13 and 10, which keep their state. Either way the
        // downward move is kept. Any other adjustment snaps posY onto the ground.
        posY += moveSpeed;
        this.setHitBox(bodyBox.x, posY, bodyBox.width, moveSpeed);
        int adjust = checkBlockV(this.box);
        if (adjust == 0) {
            if (state != 13 && state != 10) {
                state = 5;
                frame = 1;
                verticalSpeed = 0;
            }
            return;
        }
        posY += adjust;
    }

    public final void setActiveSkill(byte id) {
        activeSkill = id;
    }

    /**
     * True when no finisher effects exist or all are invisible; this gates the next finisher.
     */
    private boolean fireEffectsDone() {
        if (this.fireEffects != null && this.fireEffects.length > 0) {
            boolean result = true;
            int len = this.fireEffects.length;
            for (int i = 0; i < len; i++) {
                if (fireEffects[i].visible) {
                    result = false;
                    break;
                }
            }
            return result;
        }
        return true;
    }

    private void spawnWindEffects() {
        // Each wind volley charges its own 10 mp, and a failed charge ends the cast in state 1.
        if (this.consumeMagic((byte) 1) == false) {
            this.setState((byte) 1);
            return;
        }
        boolean created = false;
        Effect[] volley = null;
        if ((volley = findFreeBlock(this.windEffects)) == null) {
            created = true;
            volley = new Effect[2];
            for (byte i = 0; i < volley.length; i++) {
                volley[i] = new Effect((byte) 11);
            }
        }

        // The two wind effects start at the hero's position, one mirrored and one not.
        for (byte i = 0; i < volley.length; i++) {
            volley[i].visible = true;

            switch (i) {
                case 0:
                    volley[i].mirrored = true;
                    volley[i].setPos(this.posX, this.posY);
                    break;
                case 1:
                    volley[i].mirrored = false;
                    volley[i].setPos(this.posX, this.posY);
                    break;
                default:
                    break;
            }
        }

        if (created) {
            this.windEffects.addElement(volley);
        }
    }

    // 找出一组已全部结束、可以复用的特效。
    private static Effect[] findFreeBlock(Vector groups) {
        // Returns the first group whose effects are all invisible, or null for a missing or empty
        // vector or when every group is busy. Group entries must be non-null.
        if (groups != null && groups.size() > 0) {
            int len = groups.size();

            Effect[] volley = null;
            for (short i = 0; i < len; i++) {
                boolean free = true;
                volley = (Effect[]) groups.elementAt(i);
                int length = volley.length;
                for (short k = 0; k < length; k++) {
                    if (volley[k].visible) {
                        free = false;
                        volley = null;
                        break;
                    }
                }
                if (free)
                    return volley;
            }
            return null;
        }
        return null;
    }

    private boolean handleAirInput() {
        // An attack press starts an air attack. Left, checked before right, then right turn the
        // hero and cancel side drift, drifting at half speed except on landing frame 2. Returns
        // false only when none of these keys is down.
        if (Display.isPressed(16384, false)) {
            startAirAttack();
            return true;
        }
        if (!Display.keyHeld(4096, false) && !Display.isPressed(4096, false)) {
            if (!Display.keyHeld(8192, false) && !Display.isPressed(8192, false)) {
                return false;
            }
            this.turnRight();
            if (this.frame != 2)
                this.moveHorizontal(moveSpeed / 2);
            this.sideJump = false;
            return true;
        }
        this.turnLeft();
        if (this.frame != 2)
            this.moveHorizontal(moveSpeed / 2);
        this.sideJump = false;
        return true;
    }

    private void startAirAttack() {
        // Not allowed on the landing frame. The state is set directly to 7, and the global
        // Display.frameCount is reset to 0, which also shifts the phase of tickAnim and of the
        // flash counter.
        if (frame == 2)
            return;

        this.airAttack = true;
        this.sideJump = false;
        state = 7;
        frame = 0;
        Display.frameCount = 0;
    }

    /**
     * With queue true the press only marks the next chain stage. Otherwise it starts the chain at
     * state 7 with nothing queued.
     */
    private boolean checkAttackInput(boolean queue) {
        if (Display.isPressed(16384, false)) {
            if (queue) {
                this.comboQueued = true;
                return true;
            }
            this.setState((byte) 7);
            this.comboQueued = false;
            return true;
        }
        return false;
    }

    private boolean checkLeftInput() {
        // In state 2 the left key must be both pressed and held this frame; in other states either
        // is enough. flipToLeft then faces left and starts walking.
        if (state == 2) {
            if (!Display.isPressed(4096, false) || !Display.keyHeld(4096, false))
                return false;
        } else if (!Display.isPressed(4096, false) && !Display.keyHeld(4096, false)) {
            return false;
        }
        this.flipToLeft();
        return true;
    }

    private boolean checkRightInput() {
        // Mirror of checkLeftInput for the right key, using flipToRight.
        if (state == 2) {
            if (!Display.isPressed(8192, false) || !Display.keyHeld(8192, false))
                return false;
        } else if (!Display.isPressed(8192, false) && !Display.keyHeld(8192, false)) {
            return false;
        }
        this.flipToRight();
        return true;
    }

    private boolean checkSideJumpInput() {
        // sideJump is set after startJump, which clears it, so this order keeps the side drift on.
        if (Display.isPressed(2, false)) {
            turnLeft();
            startJump((byte) -25);
            this.sideJump = true;
            return true;
        }
        if (Display.isPressed(8, false)) {
            turnRight();
            startJump((byte) -25);
            this.sideJump = true;
            return true;
        }
        return false;
    }

    private boolean checkJumpInput() {
        if (Display.isPressed(1024, false)) {
            startJump((byte) -25);
            return true;
        }
        return false;
    }

    /**
     * A ground jump always arms the single air jump and clears side drift and the landing wait.
     */
    private void startJump(byte speed) {
        frame = 0;
        setState((byte) 5);
        verticalSpeed = speed;
        canAirJump = true;
        this.sideJump = false;
        this.landTimer = 0;
    }

    /**
     * Disarms the air jump, so only one is possible before landing.
     */
    private void startAirJump(byte speed) {
        setState((byte) 6);
        verticalSpeed = speed;
        this.landTimer = 0;
        canAirJump = false;
    }

    // 头顶撞到障碍时把角色压回障碍下方。
    private boolean checkCeiling() {
        // posY is the feet, so placing it at the ceiling's bottom plus the body height puts the
        // head just under the first overlapping ceiling body. When the camera is at the top, the
        // body is also kept from rising above y 0.
        int len = MapManager.ceilingBodies.length;
        for (short i = 0; i < len; i++) {
            if (Draw.intersects(bodyBox, MapManager.ceilingBodies[i])) {
                this.posY = (short) (MapManager.ceilingBodies[i].y
                        + MapManager.ceilingBodies[i].height + this.bodyBox.height);
                this.updateBox();
                return true;
            }
        }
        if (MapManager.cameraY <= 0 && this.bodyBox.y <= 0) {
            bodyBox.y = 0;
            this.posY = (short) (bodyBox.y + bodyBox.height);
            this.updateBox();
        }
        return false;
    }

    /**
     * Always ends facing right (facingLeft false) in walking state 2.
     */
    public final void flipToRight() {
        setState((byte) 2);
        facingLeft = facingLeft ? !facingLeft : facingLeft;
        dir = facingLeft ? (byte) 1 : (byte) 2;
    }

    /**
     * Always ends facing left (facingLeft true) in walking state 2.
     */
    public final void flipToLeft() {
        setState((byte) 2);
        facingLeft = facingLeft ? facingLeft : !facingLeft;
        dir = facingLeft ? (byte) 1 : (byte) 2;
    }

    private void moveHorizontal(int delta) {
        // During an auto walk the position is clamped to targetX instead of to the map edges, and
        // stopAutoWalk fires on arrival. Otherwise the hero stays 15 px inside the map.
        if (this.facingLeft == true) {
            posX -= delta;
            if (GameMenu.instance.walkTutorial)
                GameMenu.instance.walkDistance[0] += delta;
            if (moving) {
                if (posX < targetX) {
                    posX = targetX;
                    if (posX == targetX)
                        stopAutoWalk();
                }
            } else {
                if (posX < 15)
                    posX = 15;
                if (posX > MapManager.mapPixelWidth - 15)
                    posX = (short) (MapManager.mapPixelWidth - 15);
            }
        } else {
            posX += delta;
            if (GameMenu.instance.walkTutorial)
                GameMenu.instance.walkDistance[1] += delta;
            if (moving) {
                if (posX > targetX) {
                    posX = targetX;
                    if (posX == targetX)
                        stopAutoWalk();
                }
            } else {
                if (posX > MapManager.mapPixelWidth - 15)
                    posX = (short) (MapManager.mapPixelWidth - 15);
                if (posX < 15)
                    posX = 15;
            }
        }
        // The walk tutorial ends once at least 50 px have been walked in each direction.
        if (GameMenu.instance.walkTutorial
                && GameMenu.instance.walkDistance[0] >= 50 && GameMenu.instance.walkDistance[1] >= 50) {
            GameMenu.instance.endWalkTutorial();
        }
        resolveHorizontal();
    }

    private void resolveHorizontal() {
        // The box is refreshed first so checkBlockH tests the new position before pushing the hero
        // out of walls.
        this.updateBox();
        int adjust = checkBlockH();
        this.posX += adjust;
    }

    /**
     * Advances one frame every period frames of the global counter and loops to 0 after the last.
     */
    public final void tickAnim(int period) {
        if (Display.frameCount % period == 0) {
            if (frame < SpriteAnim.getSequenceLength(mainAnim, state) - 1) {
                frame++;
                return;
            }
            frame = 0;
        }
    }

    public final void draw(Graphics g) {
        if (!active)
            return;

        // 无敌时间内闪烁
        if (this.invincibleTimer % 3 <= 1)
            Draw.drawSprite(g, mainAnim, posX - MapManager.cameraX,
                    posY - MapManager.cameraY, state, frame, facingLeft);
        // The mount is hidden only when the scene state is 2 and the camera is at x 0.
        if (GameScene.state != 2 || MapManager.cameraX != 0) {
            if (this.rideActive) {
                Draw.drawSprite(g, mountAnim, mountX - MapManager.cameraX, mountY - MapManager.cameraY, 0,
                        mountFrame, mountMirrored);
                if (Display.debug) {
                    Draw.drawDebugRect(g, 16776960, mountBox, MapManager.cameraX, MapManager.cameraY);
                }
            }
        }

        Effect[] volley = null;
        if (this.bladeEffects != null && this.bladeEffects.length > 0) {
            short len = (short) this.bladeEffects.length;
            for (int i = 0; i < len; i++) {
                this.bladeEffects[i].render(g);
            }
        }

        if (this.windEffects != null && this.windEffects.size() > 0) {
            int len = this.windEffects.size();
            for (short i = 0; i < len; i++) {
                volley = (Effect[]) this.windEffects.elementAt(i);
                int length = volley.length;
                for (short k = 0; k < length; k++) {
                    if (volley[k] != null) {
                        volley[k].render(g);
                    }
                }
            }
        }
        if (this.iceEffects != null && this.iceEffects.size() > 0) {
            int len = this.iceEffects.size();
            for (short i = 0; i < len; i++) {
                volley = (Effect[]) this.iceEffects.elementAt(i);
                int length = volley.length;
                for (short k = 0; k < length; k++) {
                    if (volley[k] != null) {
                        volley[k].render(g);
                    }
                }
            }
        }
        if (this.fireEffects != null && this.fireEffects.length > 0) {
            int len = this.fireEffects.length;
            for (short i = 0; i < len; i++) {
                this.fireEffects[i].render(g);
            }
        }
        if (Display.debug) {
            g.setColor(16776960);
            g.drawRect(box.x - MapManager.cameraX,
                    box.y - MapManager.cameraY, box.width, box.height);
        }
    }

    public final void drawOnGround(Graphics g) {
        if (this.invincibleTimer % 3 <= 1) {
            // Drawn at a fixed y of 269 and with no camera offset, unlike draw.
            Draw.drawSprite(g, mainAnim, posX, 269, state, frame, facingLeft);
        }
    }

    // 必杀时在屏幕四角绘制闪光。
    public final void drawFlash(Graphics g) {
        // The same image is drawn in all four corners, each with a different transform code. The
        // flash stops once flashFrame reaches twice the image count: with two images, at 4, which
        // takes about eight update frames.
        if (flashActive) {
            Draw.drawRegion(g, ImageAssets.flashImages[flashFrame % 2], 0, 0,
                    ImageAssets.flashImages[flashFrame % 2].getWidth(),
                    ImageAssets.flashImages[flashFrame % 2].getHeight(), 0,
                    0, 0, 0);
            Draw.drawRegion(g, ImageAssets.flashImages[flashFrame % 2], 0, 0,
                    ImageAssets.flashImages[flashFrame % 2].getWidth(),
                    ImageAssets.flashImages[flashFrame % 2].getHeight(), 2,
                    Display.width - ImageAssets.flashImages[flashFrame % 2].getWidth(), 0, 0);
            Draw.drawRegion(g, ImageAssets.flashImages[flashFrame % 2], 0, 0,
                    ImageAssets.flashImages[flashFrame % 2].getWidth(),
                    ImageAssets.flashImages[flashFrame % 2].getHeight(), 1,
                    0, Display.height - ImageAssets.flashImages[flashFrame % 2].getHeight(), 0);
            Draw.drawRegion(g, ImageAssets.flashImages[flashFrame % 2], 0, 0,
                    ImageAssets.flashImages[flashFrame % 2].getWidth(),
                    ImageAssets.flashImages[flashFrame % 2].getHeight(), 3,
                    Display.width - ImageAssets.flashImages[flashFrame % 2].getWidth(),
                    Display.height - ImageAssets.flashImages[flashFrame % 2].getHeight(), 0);
            if (flashFrame >= ImageAssets.flashImages.length << 1) {
                flashFrame = 0;
                flashActive = false;
            }
        }
    }

    // 重新载入地图脚本时复位：停止自动行走，清掉旧脚本挂上的行为组。
    public final void reset() {
        // Clearing moving stops moveHorizontal from clamping to an old targetX.
        moving = false;
        clearBehaviours();
    }

    public final void clearEffects() {
        // Dropping fireEffects makes fireEffectsDone true again, so a finisher can start.
        fireEffects = null;
        iceEffects.removeAllElements();
        windEffects.removeAllElements();
    }

    public final void destroy() {
        // Releases both animations and empties the lists; bagLists becomes null, so the inventory
        // methods cannot be used on this object afterwards.
        SpriteAnim.release(mainAnim);
        mainAnim = null;
        SpriteAnim.release(mountAnim);
        mountAnim = null;
        iceEffects.removeAllElements();
        windEffects.removeAllElements();
        weapons.removeAllElements();
        bagLists = null;
        System.gc();
    }

}
