/*
 * Saves and restores game progress in four MIDP record stores, each holding a single record
 * written as a fixed sequence of fields through a DataOutputStream and read back in exactly the
 * same order. Every save deletes its store, recreates it and adds one record, and every load reads
 * record 1, so a write and its matching read must change together. saveMain always continues with
 * saveActor, and loadMain always continues with loadActor. Store names share a prefix that
 * setBaseName changes, so it has to run before stores are touched. Exceptions are printed and
 * swallowed, leaving partly written or partly loaded state behind.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveManager {
    /**
     * Prefix for the other store names once setBaseName runs; until then the other three names
     * below have no prefix at all.
     */
    public static String baseStoreName = "anyingshenjian";
    private static String actorStoreName = "actor";
    private static String smallGameStoreName = "smallgame";
    private static String smsStoreName = "mysms";

    /**
     * Reassigns all four names together so that the actor, small game and sms stores follow the
     * main store's prefix; stores created under earlier names are not moved or deleted.
     */
    public static void setBaseName(String base) {
        baseStoreName = base;
        actorStoreName = base + "actor";
        smallGameStoreName = base + "smallgame";
        smsStoreName = base + "mysms";
    }

    /**
     * Called for the side effect of hasRecords creating any missing store; the four booleans it
     * returns are discarded. The save methods start by deleting their store, which throws when the
     * store does not exist, so this keeps those deletes from skipping a first save.
     */
    public static void ensureStores() {
        hasRecords(baseStoreName);
        hasRecords(actorStoreName);
        hasRecords(smallGameStoreName);
        hasRecords(smsStoreName);
    }

    /**
     * Looks only at the main store, creating it empty if needed, so a fresh install gives false
     * and a store whose save failed after the delete also gives false.
     */
    public static boolean hasSavedData() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(baseStoreName, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If the open above failed, store is still null and this call throws, which the catch
            // turns into false.
            if (store.getNumRecords() <= 0) {
                store.closeRecordStore();
                return false;
            }
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens without creating first so an existing store is left as it is, and creates it only when
     * that open throws. If both opens fail, store stays null and the NullPointerException below is
     * caught, giving false.
     */
    private static boolean hasRecords(String storeName) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
        } catch (Exception e) {
            // the store does not exist yet, so create it
            try {
                store = RecordStore.openRecordStore(storeName, true);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            int count = store.getNumRecords();
            store.closeRecordStore();
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Empties the main, actor and small game stores by deleting and recreating them; the sms store
     * is not touched. One try covers all three, so a delete that throws, for example on a store
     * that does not exist, skips every step after it.
     */
    public static void resetStores() {
        try {
            RecordStore.deleteRecordStore(baseStoreName);
            RecordStore store = RecordStore.openRecordStore(baseStoreName, true);
            store.closeRecordStore();
            RecordStore.deleteRecordStore(actorStoreName);
            store = RecordStore.openRecordStore(actorStoreName, true);
            store.closeRecordStore();
            RecordStore.deleteRecordStore(smallGameStoreName);
            store = RecordStore.openRecordStore(smallGameStoreName, true);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the main record, then saves the actor record whether or not this write succeeded. The
     * field order here must match loadMain step by step, since the record carries no field tags.
     */
    public static void saveMain(PlayerHero hero) {
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            // deleteRecordStore throws when the store is missing, which lands in the catch and
            // skips the whole write, so ensureStores or an earlier save must already have created
            // it.
            RecordStore.deleteRecordStore(baseStoreName);
            rs = RecordStore.openRecordStore(baseStoreName, true);
            byte[] data;
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // Each list is written as its size followed by one (int id, boolean done) pair per
            // entry, which is how loadMain knows how many pairs to read.
            int count = TaskRegistry.lowIdRecords.size();
            dos.writeInt(count);
            for (int i = 0; i < count; i++) {
                TaskRegistry task = (TaskRegistry)TaskRegistry.lowIdRecords.elementAt(i);
                dos.writeInt(task.recordId);
                dos.writeBoolean(task.done);
            }
            count = TaskRegistry.highIdRecords.size();
            dos.writeInt(count);
            for (int i = 0; i < count; i++) {
                TaskRegistry sideTask = (TaskRegistry)TaskRegistry.highIdRecords.elementAt(i);
                dos.writeInt(sideTask.recordId);
                dos.writeBoolean(sideTask.done);
            }
            // Only the open flag of each task is written, as a count and then one boolean per
            // task.
            int arrLen = TaskRegistry.tasks.length;
            dos.writeInt(TaskRegistry.tasks.length);
            for (int i = 0; i < arrLen; i++) {
                dos.writeBoolean(TaskRegistry.tasks[i].open);
            }
            // writeUTF throws on a null element, which aborts the rest of the record and leaves
            // the store empty.
            count = GameMenu.deletedEvents.size();
            dos.writeInt(count);
            for (int i = 0; i < count; i++) {
                dos.writeUTF((String)GameMenu.deletedEvents.elementAt(i));
            }
            arrLen = MapScriptLoader.enchants.length;
            dos.writeInt(arrLen);
            for (int i = 0; i < arrLen; i++) {
                dos.writeBoolean(MapScriptLoader.enchants[i].unlocked);
            }
            arrLen = MapScriptLoader.useCounts.length;
            dos.writeInt(arrLen);
            for (int i = 0; i < arrLen; i++) {
                dos.writeInt(MapScriptLoader.useCounts[i]);
            }
            arrLen = Monster.defeatedFlags.length;
            dos.writeInt(arrLen);
            for (int i = 0; i < arrLen; i++) {
                dos.writeByte(Monster.defeatedFlags[i]);
            }
            // Nested layout: zone count, then for each zone a short id, an exit count and one
            // enabled flag per exit.
            arrLen = Portal.zones.length;
            dos.writeInt(arrLen);
            for (int i = 0; i < arrLen; i++) {
                dos.writeShort(Portal.zones[i].id);
                int exitCount = Portal.zones[i].zoneExits.length;
                dos.writeInt(exitCount);
                for (int j = 0; j < exitCount; j++) {
                    dos.writeBoolean(Portal.zones[i].zoneExits[j].enabled);
                }
            }
            dos.writeUTF(GameMenu.flagString);
            // writeShort keeps only the low 16 bits and readShort sign-extends, so a map id of
            // 40000 would load back as -25536; ids, mode and saved coordinates must fit their
            // short or byte range.
            dos.writeShort(MapManager.mapId);
            dos.writeByte(Portal.mode);
            dos.writeBoolean(GameMenu.paused);
            dos.writeBoolean(GameMenu.busy);
            dos.writeBoolean(GameMenu.guardFlag);
            dos.writeShort(GameMenu.savedX);
            dos.writeShort(GameMenu.savedY);
            // The store was just recreated empty, so this record gets ID 1, which loadMain reads.
            data = baos.toByteArray();
            rs.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike; rs is non-null only if the recreate succeeded, so
            // a failed delete leaves no handle to close.
            try {
                if (baos != null) {
                    baos.close();
                }
                if (dos != null) {
                    dos.close();
                }
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        saveActor(hero);
    }

    /**
     * Writes the hero record to the actor store; the order and widths here must mirror loadActor.
     */
    public static void saveActor(PlayerHero hero) {
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            // Runs before the delete, so it takes effect even when the rest of the save fails.
            GameMenu.clearPurchases();
            RecordStore.deleteRecordStore(actorStoreName);
            rs = RecordStore.openRecordStore(actorStoreName, true);
            byte[] data;
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // saveX is stored as a short and weaponIndex as a single byte, so each must fit that
            // width to load back unchanged.
            dos.writeShort(hero.saveX);
            dos.writeByte(hero.weaponIndex);
            int len = hero.stats.length;
            dos.writeInt(len);
            for (int i = 0; i < len; i++) {
                dos.writeInt(hero.stats[i]);
            }
            len = hero.weapons.size();
            dos.writeInt(len);
            for (int i = 0; i < len; i++) {
                Weapon weapon = (Weapon)hero.weapons.elementAt(i);
                // Each weapon is its kind byte, a slot count and one byte per slot; loadActor
                // rebuilds the weapon from the kind and fills its slots.
                dos.writeByte(weapon.kind);
                int slotLen = weapon.slots.length;
                dos.writeInt(slotLen);
                for (int j = 0; j < slotLen; j++) {
                    dos.writeByte(weapon.slots[j]);
                }
            }
            // One list per bag kind, each as an item count followed by (id, count) int pairs.
            len = hero.bagLists.length;
            dos.writeInt(len);
            for (int i = 0; i < len; i++) {
                int itemCount = hero.bagLists[i].size();
                dos.writeInt(itemCount);
                for (int j = 0; j < itemCount; j++) {
                    Item item = (Item)hero.bagLists[i].elementAt(j);
                    dos.writeInt(item.id);
                    dos.writeInt(item.count);
                }
            }
            dos.writeInt(hero.attack);
            dos.writeInt(hero.exp);
            dos.writeInt(hero.defense);
            dos.writeInt(hero.gold);
            dos.writeShort(hero.posX);
            dos.writeShort(hero.posY);
            dos.writeByte(hero.dir);
            dos.writeBoolean(hero.rideActive);
            // Static totals and movement values are written inside the per-hero record, so
            // restoring one hero also restores these shared values.
            dos.writeInt(PlayerHero.killTotal);
            dos.writeInt(PlayerHero.totalGold);
            dos.writeByte(Role.moveSpeed);
            dos.writeByte(Role.friction);
            int skillLen = hero.skillUnlocked.length;
            // The skill count is written as one byte, so 130 skills would be read back as -126 and
            // loadActor's loop would read none of them.
            dos.writeByte(skillLen);
            for (int i = 0; i < skillLen; i++) {
                dos.writeBoolean(hero.skillUnlocked[i]);
            }
            // Jagged table: the outer length, then each row's own length followed by its values.
            skillLen = PlayerHero.ratioTable.length;
            dos.writeInt(skillLen);
            for (int i = 0; i < skillLen; i++) {
                int innerLen = PlayerHero.ratioTable[i].length;
                dos.writeInt(innerLen);
                for (int j = 0; j < innerLen; j++) {
                    dos.writeInt(PlayerHero.ratioTable[i][j]);
                }
            }
            skillLen = PlayerHero.killCounts.length;
            dos.writeInt(skillLen);
            for (int i = 0; i < skillLen; i++) {
                dos.writeInt(PlayerHero.killCounts[i]);
            }
            skillLen = PlayerHero.taskProgress.length;
            dos.writeInt(skillLen);
            for (int i = 0; i < skillLen; i++) {
                dos.writeInt(PlayerHero.taskProgress[i]);
            }
            data = baos.toByteArray();
            rs.addRecord(data, 0, data.length);
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (dos != null) {
                    dos.close();
                }
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the unlock flags of GameScene as a length followed by one boolean each.
     */
    public static void saveSmallGame() {
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            RecordStore.deleteRecordStore(smallGameStoreName);
            rs = RecordStore.openRecordStore(smallGameStoreName, true);
            byte[] data;
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            int len = GameScene.unlocked.length;
            dos.writeInt(len);
            for (int i = 0; i < len; i++) {
                dos.writeBoolean(GameScene.unlocked[i]);
            }
            data = baos.toByteArray();
            rs.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (dos != null) {
                    dos.close();
                }
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each id list is kept as strings in memory but stored as ints, so every element must parse as
     * a decimal int.
     */
    public static void saveSms() {
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            RecordStore.deleteRecordStore(smsStoreName);
            rs = RecordStore.openRecordStore(smsStoreName, true);
            byte[] data;
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            int len = GameMenu.allEntries.size();
            dos.writeInt(len);
            for (int i = 0; i < len; i++) {
                // A non-numeric entry throws NumberFormatException; the catch then leaves the
                // freshly recreated store with no record, and loadSms will find nothing.
                dos.writeInt(Integer.parseInt((String)GameMenu.allEntries.elementAt(i)));
            }
            len = GameMenu.autoSaveItems.size();
            dos.writeInt(len);
            for (int i = 0; i < len; i++) {
                dos.writeInt(Integer.parseInt((String)GameMenu.autoSaveItems.elementAt(i)));
            }
            // The pending count sits between the second and third lists, and loadSms reads it at
            // the same point.
            dos.writeInt(GameMenu.pendingCountA);
            len = GameMenu.allTasks.size();
            dos.writeInt(len);
            for (int i = 0; i < len; i++) {
                dos.writeInt(Integer.parseInt((String)GameMenu.allTasks.elementAt(i)));
            }
            len = GameMenu.bulkIds.size();
            dos.writeInt(len);
            for (int i = 0; i < len; i++) {
                dos.writeInt(Integer.parseInt((String)GameMenu.bulkIds.elementAt(i)));
            }
            dos.writeInt(GameMenu.bulkCounter);
            dos.writeBoolean(GameMenu.active);
            data = baos.toByteArray();
            rs.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (dos != null) {
                    dos.close();
                }
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores the main record into the static fields it came from, then loads the actor record in
     * every case, including when the main store is empty or the read fails.
     */
    public static void loadMain(PlayerHero hero) {
        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            rs = RecordStore.openRecordStore(baseStoreName, true);
            // An empty store means nothing has been saved yet; rs is set to null so the finally
            // block does not close it a second time.
            if (rs.getNumRecords() <= 0) {
                rs.closeRecordStore();
                // already closed, the actor data is still loaded below
                rs = null;
            } else {
                TaskRegistry task;
                int i;
                // Reads ID 1, the only record any save writes into a freshly recreated store.
                byte[] record = rs.getRecord(1);
                bais = new ByteArrayInputStream(record);
                dis = new DataInputStream(bais);
                int count = dis.readInt();
                // Both task lists are replaced by fresh vectors, so entries from before the load
                // do not survive.
                TaskRegistry.lowIdRecords = new Vector<>();
                for (i = 0; i < count; i++) {
                    task = new TaskRegistry(dis.readInt());
                    task.done = dis.readBoolean();
                    TaskRegistry.lowIdRecords.addElement(task);
                }
                count = dis.readInt();
                TaskRegistry.highIdRecords = new Vector<>();
                for (i = 0; i < count; i++) {
                    TaskRegistry sideTask = new TaskRegistry(dis.readInt());
                    sideTask.done = dis.readBoolean();
                    TaskRegistry.highIdRecords.addElement(sideTask);
                }
                // Writes into the existing tasks array instead of allocating one, so a saved count
                // larger than that array throws and the fields after this point keep their
                // previous values.
                int arrLen = dis.readInt();
                for (i = 0; i < arrLen; i++) {
                    TaskRegistry.tasks[i].open = dis.readBoolean();
                }
                count = dis.readInt();
                // Saved event strings are appended to whatever the vector already holds, so
                // entries present before the load stay in it.
                if (GameMenu.deletedEvents == null) {
                    GameMenu.deletedEvents = new Vector<>();
                }
                for (i = 0; i < count; i++) {
                    GameMenu.deletedEvents.addElement(dis.readUTF());
                }
                // Like the tasks array, the existing enchants array is reused and must be at least
                // as long as the saved count.
                arrLen = dis.readInt();
                for (i = 0; i < arrLen; i++) {
                    MapScriptLoader.enchants[i].unlocked = dis.readBoolean();
                }
                // Unlike the two arrays above, this one and defeatedFlags are reallocated at the
                // saved length, so their sizes follow the record.
                MapScriptLoader.useCounts = new int[arrLen = dis.readInt()];
                for (i = 0; i < arrLen; i++) {
                    MapScriptLoader.useCounts[i] = dis.readInt();
                }
                Monster.defeatedFlags = new byte[arrLen = dis.readInt()];
                for (i = 0; i < arrLen; i++) {
                    Monster.defeatedFlags[i] = dis.readByte();
                }
                // New Portal and ExitPoint objects are built and only their id and enabled flags
                // are restored; every other field is whatever their constructors set.
                Portal.zones = new Portal[arrLen = dis.readInt()];
                for (i = 0; i < arrLen; i++) {
                    Portal.zones[i] = new Portal();
                    Portal.zones[i].id = dis.readShort();
                    int exitCount = dis.readInt();
                    Portal.zones[i].zoneExits = new ExitPoint[exitCount];
                    for (int j = 0; j < exitCount; j++) {
                        Portal.zones[i].zoneExits[j] = new ExitPoint();
                        Portal.zones[i].zoneExits[j].enabled = dis.readBoolean();
                    }
                }
                GameMenu.flagString = dis.readUTF();
                MapManager.mapId = dis.readShort();
                Portal.mode = dis.readByte();
                GameMenu.paused = dis.readBoolean();
                GameMenu.busy = dis.readBoolean();
                GameMenu.guardFlag = dis.readBoolean();
                GameMenu.savedX = dis.readShort();
                GameMenu.savedY = dis.readShort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
                if (bais != null) {
                    bais.close();
                }
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after the finally block, so the actor record is loaded even if reading the main
        // record threw.
        loadActor(hero);
    }

    /**
     * Rebuilds the hero from the actor record; an empty store returns early and leaves the hero
     * unchanged.
     */
    public static void loadActor(PlayerHero hero) {
        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            rs = RecordStore.openRecordStore(actorStoreName, true);
            if (rs.getNumRecords() <= 0) {
                rs.closeRecordStore();
                // already closed
                rs = null;
                return;
            }
            int i;
            byte[] record = rs.getRecord(1);
            bais = new ByteArrayInputStream(record);
            dis = new DataInputStream(bais);
            hero.saveX = dis.readShort();
            hero.weaponIndex = dis.readByte();
            // The stat array is reallocated at the saved length, so its size follows the record,
            // not the hero's current array.
            hero.stats = new int[i = dis.readInt()];
            int len = i;
            for (i = 0; i < len; i++) {
                hero.stats[i] = dis.readInt();
            }
            hero.weapons = new Vector<>();
            int weaponCount = dis.readInt();
            for (i = 0; i < weaponCount; i++) {
                // Slots are written into the array the Weapon constructor creates for this kind,
                // so the saved slot count must not exceed that array's length.
                Weapon weapon = new Weapon(dis.readByte());
                int slotLen = dis.readInt();
                for (int j = 0; j < slotLen; j++) {
                    weapon.slots[j] = dis.readByte();
                }
                hero.weapons.addElement(weapon);
            }
            // One new Vector per bag kind, filled with Items whose counts come from the record.
            hero.bagLists = new Vector[i = dis.readInt()];
            for (int kindIdx = 0; kindIdx < i; kindIdx++) {
                hero.bagLists[kindIdx] = new Vector();
                int itemCount = dis.readInt();
                for (int j = 0; j < itemCount; j++) {
                    int itemId = dis.readInt();
                    int qty = dis.readInt();
                    Item item = new Item(itemId);
                    item.count = qty;
                    hero.bagLists[kindIdx].addElement(item);
                }
            }
            // Called after the bags and before the fields below, so anything setSpawn changes
            // among attack, position, direction and the rest is replaced by the saved values.
            hero.setSpawn(hero.saveX, (short)0);
            hero.attack = dis.readInt();
            hero.exp = dis.readInt();
            hero.defense = dis.readInt();
            hero.gold = dis.readInt();
            hero.posX = dis.readShort();
            hero.posY = dis.readShort();
            hero.dir = dis.readByte();
            hero.rideActive = dis.readBoolean();
            PlayerHero.killTotal = dis.readInt();
            PlayerHero.totalGold = dis.readInt();
            Role.moveSpeed = dis.readByte();
            Role.friction = dis.readByte();
            // The skill count is read as a signed byte into the hero's existing skillUnlocked
            // array, which must hold that many entries.
            len = dis.readByte();
            for (i = 0; i < len; i++) {
                hero.skillUnlocked[i] = dis.readBoolean();
            }
            // The ratio table and both count arrays are replaced by new arrays sized from the
            // record.
            PlayerHero.ratioTable = new int[len = dis.readInt()][];
            for (i = 0; i < len; i++) {
                int innerLen = dis.readInt();
                PlayerHero.ratioTable[i] = new int[innerLen];
                for (int j = 0; j < innerLen; j++) {
                    PlayerHero.ratioTable[i][j] = dis.readInt();
                }
            }
            PlayerHero.killCounts = new int[len = dis.readInt()];
            for (i = 0; i < len; i++) {
                PlayerHero.killCounts[i] = dis.readInt();
            }
            PlayerHero.taskProgress = new int[len = dis.readInt()];
            for (i = 0; i < len; i++) {
                PlayerHero.taskProgress[i] = dis.readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
                if (bais != null) {
                    bais.close();
                }
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces GameScene.unlocked with an array of the saved length; an empty store leaves the
     * current flags as they are.
     */
    public static void loadSmallGame() {
        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            rs = RecordStore.openRecordStore(smallGameStoreName, true);
            if (rs.getNumRecords() <= 0) {
                rs.closeRecordStore();
                // already closed
                rs = null;
                return;
            }
            byte[] record = rs.getRecord(1);
            bais = new ByteArrayInputStream(record);
            dis = new DataInputStream(bais);
            int len = dis.readInt();
            GameScene.unlocked = new boolean[len];
            for (int i = 0; i < len; i++) {
                GameScene.unlocked[i] = dis.readBoolean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
                if (bais != null) {
                    bais.close();
                }
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores the four id lists as strings and grants the hero a new Item for each id and the two
     * saved counters as gold, so every call credits them again.
     */
    public static void loadSms(PlayerHero hero) {
        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            rs = RecordStore.openRecordStore(smsStoreName, true);
            if (rs.getNumRecords() <= 0) {
                rs.closeRecordStore();
                // already closed
                rs = null;
                return;
            }
            byte[] record = rs.getRecord(1);
            bais = new ByteArrayInputStream(record);
            dis = new DataInputStream(bais);
            int count = dis.readInt();
            GameMenu.allEntries = new Vector<>();
            for (int i = 0; i < count; i++) {
                int eid = dis.readInt();
                GameMenu.allEntries.addElement(String.valueOf(eid));
                // The same id becomes both a stored string and an item added to the hero; a list
                // of three ids adds three Items.
                hero.addItem(new Item(eid));
            }
            count = dis.readInt();
            GameMenu.autoSaveItems = new Vector<>();
            for (int i = 0; i < count; i++) {
                int eid = dis.readInt();
                GameMenu.autoSaveItems.addElement(String.valueOf(eid));
                hero.addItem(new Item(eid));
            }
            GameMenu.pendingCountA = dis.readInt();
            // The counter is stored and also credited, so a saved value of 50 adds 50 gold on each
            // load.
            hero.addGold(GameMenu.pendingCountA);
            count = dis.readInt();
            GameMenu.allTasks = new Vector<>();
            for (int i = 0; i < count; i++) {
                int eid = dis.readInt();
                GameMenu.allTasks.addElement(String.valueOf(eid));
                hero.addItem(new Item(eid));
            }
            count = dis.readInt();
            GameMenu.bulkIds = new Vector<>();
            for (int i = 0; i < count; i++) {
                int eid = dis.readInt();
                GameMenu.bulkIds.addElement(String.valueOf(eid));
                hero.addItem(new Item(eid));
            }
            GameMenu.bulkCounter = dis.readInt();
            hero.addGold(GameMenu.bulkCounter);
            // Last field of the sms record; a record cut short before it throws here and keeps the
            // items and gold already added.
            GameMenu.active = dis.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
                if (bais != null) {
                    bais.close();
                }
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
