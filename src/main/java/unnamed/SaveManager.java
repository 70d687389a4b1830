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
    public static String baseStoreName = "anyingshenjian";
    private static String actorStoreName = "actor";
    private static String smallGameStoreName = "smallgame";
    private static String smsStoreName = "mysms";

    public static void setBaseName(String base) {
        baseStoreName = base;
        actorStoreName = base + "actor";
        smallGameStoreName = base + "smallgame";
        smsStoreName = base + "mysms";
    }

    public static void ensureStores() {
        hasRecords(baseStoreName);
        hasRecords(actorStoreName);
        hasRecords(smallGameStoreName);
        hasRecords(smsStoreName);
    }

    public static boolean hasSavedData() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(baseStoreName, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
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

    public static void saveMain(PlayerHero hero) {
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            RecordStore.deleteRecordStore(baseStoreName);
            rs = RecordStore.openRecordStore(baseStoreName, true);
            byte[] data;
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            int count = TaskRegistry.mainTasks.size();
            dos.writeInt(count);
            for (int i = 0; i < count; i++) {
                TaskRegistry task = (TaskRegistry)TaskRegistry.mainTasks.elementAt(i);
                dos.writeInt(task.recordId);
                dos.writeBoolean(task.done);
            }
            count = TaskRegistry.sideTasks.size();
            dos.writeInt(count);
            for (int i = 0; i < count; i++) {
                TaskRegistry sideTask = (TaskRegistry)TaskRegistry.sideTasks.elementAt(i);
                dos.writeInt(sideTask.recordId);
                dos.writeBoolean(sideTask.done);
            }
            int arrLen = TaskRegistry.entries.length;
            dos.writeInt(TaskRegistry.entries.length);
            for (int i = 0; i < arrLen; i++) {
                dos.writeBoolean(TaskRegistry.entries[i].enabled);
            }
            count = GameCore.savedNames.size();
            dos.writeInt(count);
            for (int i = 0; i < count; i++) {
                dos.writeUTF((String)GameCore.savedNames.elementAt(i));
            }
            arrLen = MapScriptLoader.scripts.length;
            dos.writeInt(arrLen);
            for (int i = 0; i < arrLen; i++) {
                dos.writeBoolean(MapScriptLoader.scripts[i].done);
            }
            arrLen = MapScriptLoader.scriptValues.length;
            dos.writeInt(arrLen);
            for (int i = 0; i < arrLen; i++) {
                dos.writeInt(MapScriptLoader.scriptValues[i]);
            }
            arrLen = Monster.states.length;
            dos.writeInt(arrLen);
            for (int i = 0; i < arrLen; i++) {
                dos.writeByte(Monster.states[i]);
            }
            arrLen = MapData.maps.length;
            dos.writeInt(arrLen);
            for (int i = 0; i < arrLen; i++) {
                dos.writeShort(MapData.maps[i].mapId);
                int doorCount = MapData.maps[i].doors.length;
                dos.writeInt(doorCount);
                for (int j = 0; j < doorCount; j++) {
                    dos.writeBoolean(MapData.maps[i].doors[j].enabled);
                }
            }
            dos.writeUTF(GameCore.flagString);
            dos.writeShort(MapManager.currentMapId);
            dos.writeByte(MapData.currentSection);
            dos.writeBoolean(GameCore.paused);
            dos.writeBoolean(GameCore.busy);
            dos.writeBoolean(GameCore.guardFlag);
            dos.writeShort(GameCore.frameCount);
            dos.writeShort(GameCore.savedY);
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
        saveActor(hero);
    }

    public static void saveActor(PlayerHero hero) {
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            GameCore.clearPurchases();
            RecordStore.deleteRecordStore(actorStoreName);
            rs = RecordStore.openRecordStore(actorStoreName, true);
            byte[] data;
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeShort(hero.spawnX);
            dos.writeByte(hero.weaponIndex);
            int statLen = hero.stats.length;
            dos.writeInt(statLen);
            for (int i = 0; i < statLen; i++) {
                dos.writeInt(hero.stats[i]);
            }
            statLen = hero.weapons.size();
            dos.writeInt(statLen);
            for (int i = 0; i < statLen; i++) {
                Weapon weapon = (Weapon)hero.weapons.elementAt(i);
                dos.writeByte(weapon.kind);
                int slotLen = weapon.slots.length;
                dos.writeInt(slotLen);
                for (int j = 0; j < slotLen; j++) {
                    dos.writeByte(weapon.slots[j]);
                }
            }
            statLen = hero.itemLists.length;
            dos.writeInt(statLen);
            for (int i = 0; i < statLen; i++) {
                int itemCount = hero.itemLists[i].size();
                dos.writeInt(itemCount);
                for (int j = 0; j < itemCount; j++) {
                    Item item = (Item)hero.itemLists[i].elementAt(j);
                    dos.writeInt(item.id);
                    dos.writeInt(item.quantity);
                }
            }
            dos.writeInt(hero.attack);
            dos.writeInt(hero.exp);
            dos.writeInt(hero.defense);
            dos.writeInt(hero.gold2);
            dos.writeShort(hero.posX);
            dos.writeShort(hero.posY);
            dos.writeByte(hero.dir);
            dos.writeBoolean(hero.rideActive);
            dos.writeInt(PlayerHero.spawnCounter);
            dos.writeInt(PlayerHero.totalGained);
            dos.writeByte(Actor2.gravity);
            dos.writeByte(Actor2.friction);
            int skillLen = hero.skillUnlocked.length;
            dos.writeByte(skillLen);
            for (int i = 0; i < skillLen; i++) {
                dos.writeBoolean(hero.skillUnlocked[i]);
            }
            skillLen = PlayerHero.ratioTable.length;
            dos.writeInt(skillLen);
            for (int i = 0; i < skillLen; i++) {
                int innerLen = PlayerHero.ratioTable[i].length;
                dos.writeInt(innerLen);
                for (int j = 0; j < innerLen; j++) {
                    dos.writeInt(PlayerHero.ratioTable[i][j]);
                }
            }
            skillLen = PlayerHero.skillRanges.length;
            dos.writeInt(skillLen);
            for (int i = 0; i < skillLen; i++) {
                dos.writeInt(PlayerHero.skillRanges[i]);
            }
            skillLen = PlayerHero.skillCosts.length;
            dos.writeInt(skillLen);
            for (int i = 0; i < skillLen; i++) {
                dos.writeInt(PlayerHero.skillCosts[i]);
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
            int len = AnimationData.flags.length;
            dos.writeInt(len);
            for (int i = 0; i < len; i++) {
                dos.writeBoolean(AnimationData.flags[i]);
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
            int len = GameCore.allEntries.size();
            dos.writeInt(len);
            for (int i = 0; i < len; i++) {
                dos.writeInt(Integer.parseInt((String)GameCore.allEntries.elementAt(i)));
            }
            len = GameCore.autoSaveItems.size();
            dos.writeInt(len);
            for (int i = 0; i < len; i++) {
                dos.writeInt(Integer.parseInt((String)GameCore.autoSaveItems.elementAt(i)));
            }
            dos.writeInt(GameCore.pendingCountA);
            len = GameCore.allTasks.size();
            dos.writeInt(len);
            for (int i = 0; i < len; i++) {
                dos.writeInt(Integer.parseInt((String)GameCore.allTasks.elementAt(i)));
            }
            len = GameCore.bulkIds.size();
            dos.writeInt(len);
            for (int i = 0; i < len; i++) {
                dos.writeInt(Integer.parseInt((String)GameCore.bulkIds.elementAt(i)));
            }
            dos.writeInt(GameCore.bulkCounter);
            dos.writeBoolean(GameCore.active);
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

    public static void loadMain(PlayerHero hero) {
        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            rs = RecordStore.openRecordStore(baseStoreName, true);
            if (rs.getNumRecords() <= 0) {
                rs.closeRecordStore();
                // already closed, the actor data is still loaded below
                rs = null;
            } else {
                TaskRegistry task;
                int i;
                byte[] record = rs.getRecord(1);
                bais = new ByteArrayInputStream(record);
                dis = new DataInputStream(bais);
                int count = dis.readInt();
                TaskRegistry.mainTasks = new Vector<>();
                for (i = 0; i < count; i++) {
                    task = new TaskRegistry(dis.readInt());
                    task.done = dis.readBoolean();
                    TaskRegistry.mainTasks.addElement(task);
                }
                count = dis.readInt();
                TaskRegistry.sideTasks = new Vector<>();
                for (i = 0; i < count; i++) {
                    TaskRegistry sideTask = new TaskRegistry(dis.readInt());
                    sideTask.done = dis.readBoolean();
                    TaskRegistry.sideTasks.addElement(sideTask);
                }
                int arrLen = dis.readInt();
                for (i = 0; i < arrLen; i++) {
                    TaskRegistry.entries[i].enabled = dis.readBoolean();
                }
                count = dis.readInt();
                if (GameCore.savedNames == null) {
                    GameCore.savedNames = new Vector<>();
                }
                for (i = 0; i < count; i++) {
                    String sv = dis.readUTF();
                    GameCore.savedNames.addElement(sv);
                }
                arrLen = dis.readInt();
                for (i = 0; i < arrLen; i++) {
                    MapScriptLoader.scripts[i].done = dis.readBoolean();
                }
                MapScriptLoader.scriptValues = new int[arrLen = dis.readInt()];
                for (i = 0; i < arrLen; i++) {
                    MapScriptLoader.scriptValues[i] = dis.readInt();
                }
                Monster.states = new byte[arrLen = dis.readInt()];
                for (i = 0; i < arrLen; i++) {
                    Monster.states[i] = dis.readByte();
                }
                MapData.maps = new MapData[arrLen = dis.readInt()];
                for (i = 0; i < arrLen; i++) {
                    MapData.maps[i] = new MapData();
                    MapData.maps[i].mapId = dis.readShort();
                    int doorCount = dis.readInt();
                    MapData.maps[i].doors = new DoorData[doorCount];
                    for (int j = 0; j < doorCount; j++) {
                        MapData.maps[i].doors[j] = new DoorData();
                        MapData.maps[i].doors[j].enabled = dis.readBoolean();
                    }
                }
                GameCore.flagString = dis.readUTF();
                MapManager.currentMapId = dis.readShort();
                MapData.currentSection = dis.readByte();
                GameCore.paused = dis.readBoolean();
                GameCore.busy = dis.readBoolean();
                GameCore.guardFlag = dis.readBoolean();
                GameCore.frameCount = dis.readShort();
                GameCore.savedY = dis.readShort();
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
        loadActor(hero);
    }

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
            hero.spawnX = dis.readShort();
            hero.weaponIndex = dis.readByte();
            hero.stats = new int[i = dis.readInt()];
            int statLen = i;
            for (i = 0; i < statLen; i++) {
                hero.stats[i] = dis.readInt();
            }
            hero.weapons = new Vector<>();
            int weaponCount = dis.readInt();
            for (i = 0; i < weaponCount; i++) {
                Weapon weapon = new Weapon(dis.readByte());
                int slotLen = dis.readInt();
                for (int j = 0; j < slotLen; j++) {
                    weapon.slots[j] = dis.readByte();
                }
                hero.weapons.addElement(weapon);
            }
            hero.itemLists = new Vector[i = dis.readInt()];
            for (int kindIdx = 0; kindIdx < i; kindIdx++) {
                hero.itemLists[kindIdx] = new Vector();
                int itemCount = dis.readInt();
                for (int j = 0; j < itemCount; j++) {
                    int itemId = dis.readInt();
                    int qty = dis.readInt();
                    Item item = new Item(itemId);
                    item.quantity = qty;
                    hero.itemLists[kindIdx].addElement(item);
                }
            }
            hero.setSpawn(hero.spawnX, (short)0);
            hero.attack = dis.readInt();
            hero.exp = dis.readInt();
            hero.defense = dis.readInt();
            hero.gold2 = dis.readInt();
            hero.posX = dis.readShort();
            hero.posY = dis.readShort();
            hero.dir = dis.readByte();
            hero.rideActive = dis.readBoolean();
            PlayerHero.spawnCounter = dis.readInt();
            PlayerHero.totalGained = dis.readInt();
            Actor2.gravity = dis.readByte();
            Actor2.friction = dis.readByte();
            statLen = dis.readByte();
            for (i = 0; i < statLen; i++) {
                hero.skillUnlocked[i] = dis.readBoolean();
            }
            PlayerHero.ratioTable = new int[statLen = dis.readInt()][];
            for (i = 0; i < statLen; i++) {
                int innerLen = dis.readInt();
                PlayerHero.ratioTable[i] = new int[innerLen];
                for (int j = 0; j < innerLen; j++) {
                    PlayerHero.ratioTable[i][j] = dis.readInt();
                }
            }
            PlayerHero.skillRanges = new int[statLen = dis.readInt()];
            for (i = 0; i < statLen; i++) {
                PlayerHero.skillRanges[i] = dis.readInt();
            }
            PlayerHero.skillCosts = new int[statLen = dis.readInt()];
            for (i = 0; i < statLen; i++) {
                PlayerHero.skillCosts[i] = dis.readInt();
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
            AnimationData.flags = new boolean[len];
            for (int i = 0; i < len; i++) {
                AnimationData.flags[i] = dis.readBoolean();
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
            GameCore.allEntries = new Vector<>();
            for (int i = 0; i < count; i++) {
                int eid = dis.readInt();
                GameCore.allEntries.addElement(String.valueOf(eid));
                hero.addItem(new Item(eid));
            }
            count = dis.readInt();
            GameCore.autoSaveItems = new Vector<>();
            for (int i = 0; i < count; i++) {
                int eid = dis.readInt();
                GameCore.autoSaveItems.addElement(String.valueOf(eid));
                hero.addItem(new Item(eid));
            }
            GameCore.pendingCountA = dis.readInt();
            hero.addGold(GameCore.pendingCountA);
            count = dis.readInt();
            GameCore.allTasks = new Vector<>();
            for (int i = 0; i < count; i++) {
                int eid = dis.readInt();
                GameCore.allTasks.addElement(String.valueOf(eid));
                hero.addItem(new Item(eid));
            }
            count = dis.readInt();
            GameCore.bulkIds = new Vector<>();
            for (int i = 0; i < count; i++) {
                int eid = dis.readInt();
                GameCore.bulkIds.addElement(String.valueOf(eid));
                hero.addItem(new Item(eid));
            }
            GameCore.bulkCounter = dis.readInt();
            hero.addGold(GameCore.bulkCounter);
            GameCore.active = dis.readBoolean();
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
