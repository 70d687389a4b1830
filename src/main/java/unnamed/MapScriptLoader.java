/*
 * Loads two kinds of game data from text resources. The first is an enchant table, read once into
 * static parallel arrays when the class initializes. The second is a per-map script that rebuilds
 * GameMenu's NPC, area, prop, pitfall and event lists. loadMapScript clears that shared state,
 * reads "/maps/<mapId>.ar" and feeds the main section to parseScript and parseBossEvents, then
 * passes drama and task subsections back into parseScript, so later sections append to what
 * earlier ones built. parseScript, parseBossEvents and parseEventBlock hand each "@eid" line to
 * parseEventList, which turns typed events into Command objects, with createEvent building a
 * further set of types, and collects them into Vector groups. Parsing is positional: markers are
 * found with indexOf, and values run from an "=" to the next "\r\n" or "|".
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class MapScriptLoader {
    public static String[] names;
    public static String[] descriptions;
    public static String[] labels;
    public static String[] notes;
    /**
     * One instance per enchant id, each created locked; unlockEnchant and isUnlocked work on these
     * shared instances rather than on copies.
     */
    public static MapScriptLoader[] enchants;
    /**
     * Bonus that getValue returns while useCounts for that id is zero; once the count is positive,
     * the matching altValues entry is returned instead.
     */
    public static short[] baseValues;
    public static short[] altValues;
    /**
     * Allocated as zeros by loadEnchants, so every enchant starts on its base value; getValue
     * switches an id to altValues as soon as its count is above zero.
     */
    public static int[] useCounts;
    public static short[] extras;

    /**
     * Cache slot for the icon; getFumoIcon passes it to Draw.loadImage on every call and keeps
     * whatever comes back.
     */
    private static Image fumoIcon;
    /**
     * False on creation; only unlockEnchant sets it, and nothing in this class sets it back to
     * false.
     */
    public boolean unlocked;
    public byte index;
    public byte category;

    /**
     * Derives the group from the id by integer division, three ids per group: ids 0, 1 and 2 give
     * category 0, and id 7 gives 7 / 3 = 2.
     */
    public MapScriptLoader(byte index) {
        this.index = index;
        this.category = (byte) (index / 3);
        this.unlocked = false;
    }

    static {
        // Runs on first use of the class, so the enchant arrays exist before any static getter
        // below reads them. An exception thrown while loading surfaces as a class-initialization
        // error at that first use.
        loadEnchants();
    }

    /**
     * 载入附魔表 /provide/enchant.txt：@count=N，然后 N 行
     * @fumo|@id=<0..N-1>|@name=|@desc=|@value=<基础加成>|@altValue=<已附魔过时的加成>|
     * 每 3 项一组（category = id / 3），对应武器的 5 组加成。
     */
    public static void loadEnchants() {
        // readRecords receives the file text plus the count key and the per-record key. Each
        // returned string is one record, whose fields are pulled out by key below.
        String[] lines = Draw.readRecords(Draw.readText("/provide/enchant.txt"), "@count", "@fumo");
        // Every array is sized to the record count, so ids must run from 0 to len-1. An @id at or
        // beyond len throws ArrayIndexOutOfBoundsException. A repeated id overwrites the earlier
        // record and leaves some other slot null.
        int len = lines.length;
        names = new String[len];
        descriptions = new String[len];
        baseValues = new short[len];
        altValues = new short[len];
        useCounts = new int[len];
        enchants = new MapScriptLoader[len];
        for (int i = 0; i < len; i++) {
            String line = lines[i];
            // Records are stored by their @id, not by their position in the file. A missing or
            // non-numeric id, @value or @altValue makes parseInt or parseShort throw
            // NumberFormatException and stops the load.
            int id = Integer.parseInt(Draw.extractValue(line, "@id", "|"));
            names[id] = Draw.extractValue(line, "@name", "|");
            descriptions[id] = Draw.extractValue(line, "@desc", "|");
            baseValues[id] = Short.parseShort(Draw.extractValue(line, "@value", "|"));
            altValues[id] = Short.parseShort(Draw.extractValue(line, "@altValue", "|"));
            // The instance's category is computed from this id in the constructor, so grouping
            // follows the @id and not the order of lines in the file.
            enchants[id] = new MapScriptLoader((byte) id);
        }
    }

    /**
     * Loads lazily through Draw.loadImage, handing it the current cached value and storing the
     * result, so callers should use the returned image rather than read the field.
     */
    public static Image getFumoIcon() {
        fumoIcon = Draw.loadImage(fumoIcon, "/ui/fumoicon.png");
        return fumoIcon;
    }
    /**
     * Repeated calls are harmless: an entry that is already unlocked returns at once, and a locked
     * one is set to true. The id indexes enchants directly, so it must be a loaded id; a negative
     * byte throws ArrayIndexOutOfBoundsException.
     */
    public static void unlockEnchant(byte id) {
        if (enchants[id].unlocked) {
            return;
        }
        enchants[id].unlocked = true;
    }

    public final boolean isUnlocked() {
        return this.unlocked;
    }

    /**
     * Bounds-checked lookup: any id outside 0..names.length-1, including every negative byte,
     * yields null instead of throwing.
     */
    public static String getName(byte id) {
        if (id >= 0 && id <= names.length - 1) {
            return names[id];
        }
        return null;
    }

    /**
     * Only negative ids are caught here, and they return an empty string rather than null; a
     * non-negative id indexes descriptions directly.
     */
    public static String getDescription(byte id) {
        if (id < 0) {
            return "";
        }
        return descriptions[id];
    }

    /**
     * Returns 0 for any id outside the loaded range. For a valid id, the result depends on
     * useCounts: with a base of 5 and an alt of 3, a count of 0 gives 5, and a count of 1 or more
     * gives 3.
     */
    public static short getValue(byte id) {
        if (id < 0 || id > altValues.length - 1) {
            return 0;
        }

        if (useCounts[id] > 0) {
            return altValues[id];
        }
        return baseValues[id];
    }

    /**
     * Leaves index, category and unlocked at their defaults (0, 0, false); unlike the byte
     * constructor, it derives no category.
     */
    public MapScriptLoader() {}

    /**
     * Loads the script for the current map.
     */
    public static void loadMapScript() {
        // Resets every collection the parsers append to before the new map is read, so entities
        // from the previous map are dropped. props, pitfalls and mustEvents are set to null rather
        // than emptied, because their parsers start a fresh Vector only when the GameMenu field is
        // null.
        GameMenu.areas.removeAllElements();
        GameMenu.npcs.removeAllElements();
        GameMenu.props = null;
        GameMenu.pitfalls = null;
        GameMenu.mustEvents = null;
        GameMenu.bossEvents.removeAllElements();
        // The player object is kept across maps and only reset; when no player exists yet, the
        // reset is skipped.
        if (GameMenu.player != null) {
            GameMenu.player.reset();
        }
        GameMenu.hasBoss = false;

        // The map id becomes the file name, so mapId 12 reads /maps/12.ar. A missing or empty file
        // returns early and leaves the map with the cleared, empty state set above.
        var content = Draw.readText("/maps/" + MapManager.mapId + ".ar");
        if (content == null || content.equals("")) {
            System.gc();
            return;
        }

        var startIdx = -1;
        var endIdx = -1;
        // Everything depends on the @phaseAllStart section. A file without it loads no entities,
        // and the drama section is consulted only when this section exists.
        startIdx = content.indexOf("@phaseAllStart", 0);
        if (startIdx != -1) {
            // startIdx lands on the CR of the marker line's ending, so substring(startIdx + 1)
            // starts at the LF and drops the marker line. The end marker must follow; otherwise
            // substring receives -1 and throws.
            startIdx = content.indexOf("\r\n", startIdx);
            endIdx = content.indexOf("@phaseAllEnd", startIdx);
            var mainSection = content.substring(startIdx + 1, endIdx);
            // parseScript fills npcs, areas, mustEvents, pitfalls and props from this text.
            // parseBossEvents then fills GameMenu.bossEvents, which only this main section
            // contributes to.
            parseScript(mainSection);
            parseBossEvents(mainSection);
            startIdx = -1;
            // Drama and task subsections sit inside a second @phaseDramaAll section. Both parsers
            // below search that same extracted text and run pieces of it through parseScript,
            // appending to the lists the main section has just filled.
            startIdx = content.indexOf("@phaseDramaAllStart", 0);
            if (startIdx == -1) {
                System.gc();
            } else {
                startIdx = content.indexOf("\r\n", startIdx);
                endIdx = content.indexOf("@phaseDramaAllEnd", startIdx);
                var dramaSection = content.substring(startIdx + 1, endIdx);
                parsePhaseDrama(dramaSection);
                parsePhaseTasks(dramaSection);
            }
        }

        // As on the early-return paths, the normal path ends with a garbage-collection request
        // once the large script strings are no longer referenced.
        System.gc();
    }

    /**
     * Parses major components of script content and calls other parsers
     * @param scriptContent The script content to parse
     */
    public static void parseScript(String scriptContent) {
        // Runs three independent scans over the same text, resetting the cursor between them: role
        // blocks, area blocks, then the must-event block. It then hands the text to the event,
        // pitfall and prop parsers. Because the drama and task parsers call this on nested pieces,
        // every scan appends to GameMenu's collections rather than replacing them.
        var content = scriptContent;
        var startIdx = 0;
        var endIdx = 0;
        String segment = null;
        startIdx = 0;
        // Each role block spans from one character past "@roleStart" to the next "@roleEnd". The
        // next search starts at blockEnd, so blocks are visited once each, in file order.
        startIdx = content.indexOf("@roleStart", 0);
        while (startIdx != -1) {
            int blockEnd = content.indexOf("@roleEnd", startIdx);
            String roleBlock = content.substring(startIdx + 1, blockEnd);
            // Values are read as the text between the key's '=' and the next "\r\n", so every key
            // line needs a CRLF ending. @x, @y and @dir are optional. A block without @id leaves
            // startIdx at -1, which ends the role scan and skips any later role blocks.
            startIdx = roleBlock.indexOf("@id", 0);
            short roleX = 0;
            short roleY = 0;
            // Stays -1 when @dir is missing or holds an unrecognised word; the NPC then keeps
            // whatever facing the Npc constructor gives it.
            byte roleDir = -1;
            if (startIdx != -1) {
                startIdx = roleBlock.indexOf("=", startIdx);
                endIdx = roleBlock.indexOf("\r\n", startIdx);
                var roleId = Integer.parseInt(roleBlock.substring(startIdx + 1, endIdx));
                startIdx = 0;
                startIdx = roleBlock.indexOf("@x", 0);
                if (startIdx != -1) {
                    startIdx = roleBlock.indexOf("=", startIdx);
                    endIdx = roleBlock.indexOf("\r\n", startIdx);
                    roleX = Short.parseShort(roleBlock.substring(startIdx + 1, endIdx));
                }
                startIdx = 0;
                startIdx = roleBlock.indexOf("@y", 0);
                if (startIdx != -1) {
                    startIdx = roleBlock.indexOf("=", startIdx);
                    endIdx = roleBlock.indexOf("\r\n", startIdx);
                    roleY = Short.parseShort(roleBlock.substring(startIdx + 1, endIdx));
                }
                startIdx = 0;
                startIdx = roleBlock.indexOf("@dir", 0);
                if (startIdx != -1) {
                    startIdx = roleBlock.indexOf("=", startIdx);
                    endIdx = roleBlock.indexOf("\r\n", startIdx);
                    segment = roleBlock.substring(startIdx + 1, endIdx);
                    // Only the exact strings left and right are recognised: "@dir=left" becomes 1
                    // and triggers turnLeft below, "@dir=right" becomes 2, and anything else is
                    // ignored.
                    if (segment.equals("left")) {
                        roleDir = 1;
                    } else if (segment.equals("right")) {
                        roleDir = 2;
                    }
                }
                // Every script role is built with the first constructor argument fixed at 2 and
                // the parsed id and position, then turned according to roleDir.
                var npc = new Npc((byte) 2, roleId, roleX, roleY);
                if (roleDir == 1) {
                    npc.turnLeft();
                } else if (roleDir == 2) {
                    npc.turnRight();
                }
                GameMenu.npcs.addElement(npc);
                segment = null;
                // The search resumes in the full content after this block's end marker, because
                // startIdx was reused for offsets inside roleBlock and no longer points into
                // content.
                startIdx = content.indexOf("@roleStart", blockEnd);
            }
        }

        content = scriptContent;
        startIdx = 0;
        endIdx = 0;
        segment = null;
        startIdx = content.indexOf("@areaStart", 0);
        // These are declared outside the loop, so the per-block reset below keeps one area's size
        // or direction from leaking into the next when a key is missing. areaId needs no reset
        // because every area that gets built has parsed its own id.
        var areaId = 0;
        var areaX = 0;
        var areaY = 0;
        var areaWidth = 0;
        var areaHeight = 0;
        byte areaDir = 0;
        while (startIdx != -1) {
            int blockEnd = content.indexOf("@areaEnd", startIdx);
            // Unlike role blocks, the area block keeps its "@areaStart" marker; the key searches
            // below are unaffected by it. As with roles, a block without @id ends the area scan.
            String areaBlock = content.substring(startIdx, blockEnd);
            startIdx = areaBlock.indexOf("@id", 0);
            if (startIdx != -1) {
                areaX = 0;
                areaY = 0;
                areaWidth = 0;
                areaHeight = 0;
                areaDir = 0;
                startIdx = areaBlock.indexOf("=", startIdx);
                endIdx = areaBlock.indexOf("\r\n", startIdx);
                areaId = Integer.parseInt(areaBlock.substring(startIdx + 1, endIdx));
                startIdx = 0;
                startIdx = areaBlock.indexOf("@x", 0);
                if (startIdx != -1) {
                    startIdx = areaBlock.indexOf("=", startIdx);
                    endIdx = areaBlock.indexOf("\r\n", startIdx);
                    areaX = Short.parseShort(areaBlock.substring(startIdx + 1, endIdx));
                }
                startIdx = 0;
                startIdx = areaBlock.indexOf("@y", 0);
                if (startIdx != -1) {
                    startIdx = areaBlock.indexOf("=", startIdx);
                    endIdx = areaBlock.indexOf("\r\n", startIdx);
                    areaY = Short.parseShort(areaBlock.substring(startIdx + 1, endIdx));
                }
                startIdx = 0;
                startIdx = areaBlock.indexOf("@width", 0);
                if (startIdx != -1) {
                    startIdx = areaBlock.indexOf("=", startIdx);
                    endIdx = areaBlock.indexOf("\r\n", startIdx);
                    areaWidth = Short.parseShort(areaBlock.substring(startIdx + 1, endIdx));
                }
                startIdx = 0;
                startIdx = areaBlock.indexOf("@height", 0);
                if (startIdx != -1) {
                    startIdx = areaBlock.indexOf("=", startIdx);
                    endIdx = areaBlock.indexOf("\r\n", startIdx);
                    areaHeight = Short.parseShort(areaBlock.substring(startIdx + 1, endIdx));
                }
                startIdx = 0;
                startIdx = areaBlock.indexOf("@dir", 0);
                if (startIdx != -1) {
                    startIdx = areaBlock.indexOf("=", startIdx);
                    endIdx = areaBlock.indexOf("\r\n", startIdx);
                    segment = areaBlock.substring(startIdx + 1, endIdx);
                    // Four words map to two codes, and any other value maps to 3: left and up give
                    // 1, right and down give 2, "@dir=north" gives 3, and a missing @dir keeps 0.
                    if (!segment.equals("left") && !segment.equals("up")) {
                        if (!segment.equals("right") && !segment.equals("down")) {
                            areaDir = 3;
                        } else {
                            areaDir = 2;
                        }
                    } else {
                        areaDir = 1;
                    }
                }
                // Coordinates and sizes were parsed with parseShort into int locals, so the casts
                // back to short lose nothing. The first argument is always 1 for script areas.
                var area = new ItemEntity((short) 1, areaId, (short) areaX, (short) areaY, (short) areaWidth, (short) areaHeight, areaDir);
                GameMenu.areas.addElement(area);
                segment = null;
                startIdx = content.indexOf("@areaStart", blockEnd);
            }
        }

        content = scriptContent;
        startIdx = 0;
        endIdx = 0;
        Vector eventVector = null;
        segment = null;
        // Only the first @mustEventStart block, and only the first @beS…@beE entry inside it, are
        // read; later ones in the same text are not scanned.
        startIdx = content.indexOf("@mustEventStart", 0);
        if (startIdx != -1) {
            endIdx = content.indexOf("@mustEventEnd", startIdx);
            var eventBlock = content.substring(startIdx + 1, endIdx);
            startIdx = 0;
            startIdx = eventBlock.indexOf("@beS", 0);
            if (startIdx != -1) {
                endIdx = eventBlock.indexOf("@beE", startIdx);
                var eventEntry = eventBlock.substring(startIdx + 1, endIdx);
                segment = null;
                // Reusing an existing GameMenu.mustEvents lets drama and task sections add to the
                // main section's must-events. loadMapScript sets it to null first, so each new map
                // starts empty.
                eventVector = GameMenu.mustEvents == null ? new Vector() : GameMenu.mustEvents;
                // The loop starts at offset 0, so its first pass hands over the text up to the
                // first line break (the rest of the "@beS" line), which yields nothing unless it
                // holds an @eid. Each later pass takes one line, from an "@eid" to its CRLF, and
                // parseEventList splits any several events on that line.
                for (startIdx = 0; startIdx != -1; startIdx = eventEntry.indexOf("@eid", endIdx)) {
                    endIdx = eventEntry.indexOf("\r\n", startIdx);
                    String eventLine = eventEntry.substring(startIdx, endIdx);
                    parseEventList(eventLine, eventVector);
                }

                GameMenu.mustEvents = eventVector;
                eventVector = null;
                eventEntry = null;
            }
        }

        // Runs after the role and area scans, so parseEventBlock's GameMenu.findRole and findArea
        // lookups happen once this section's NPCs and areas are registered.
        parseRoleAndAreaEvents(scriptContent);
        parsePitfalls(scriptContent);
        parseProps(scriptContent);
        return;
    }
    /**
     * Parses prop information from script content
     * @param scriptContent The script content containing prop information
     */
    public static void parseProps(String scriptContent) {
        // Reads the @propAll section one @propStart…@propEnd definition at a time into Trap
        // objects appended to GameMenu.props. Every field is optional; a missing or empty value
        // keeps its default: id -1, type -1, money 0, no items, position 0,0.
        int startIdx = 0;
        startIdx = scriptContent.indexOf("@propAllStart", 0);
        if (startIdx == -1) {
            return;
        }

        // Skips to the line break after the marker line, as loadMapScript does. A later
        // @propAllEnd is required, or substring throws.
        startIdx = scriptContent.indexOf("\r\n", startIdx);
        int endIdx = scriptContent.indexOf("@propAllEnd", startIdx);
        String propBlock = scriptContent.substring(startIdx + 1, endIdx);
        // The existing list is reused when non-null, so nested drama and task sections keep adding
        // props; loadMapScript sets it to null when a new map starts.
        Vector propVector = GameMenu.props == null ? new Vector() : GameMenu.props;
        startIdx = propBlock.indexOf("@propStart", 0);

        while (startIdx != -1) {
            endIdx = propBlock.indexOf("@propEnd", startIdx);
            String propDef = propBlock.substring(startIdx, endIdx);

            // Extract property ID
            String property = Draw.extractValue(propDef, "@id", "\r\n");
            int id = -1;
            if (property != null && !property.equals("")) {
                id = Integer.parseInt(property);
            }

            // Extract property type
            property = Draw.extractValue(propDef, "@type", "\r\n");
            byte type = -1;
            if (property != null && !property.equals("")) {
                type = Byte.parseByte(property);
            }

            // Extract monetary value
            property = Draw.extractValue(propDef, "@money", "\r\n");
            int money = 0;
            if (property != null && !property.equals("")) {
                money = Integer.parseInt(property);
            }

            // Extract item information
            property = Draw.extractValue(propDef, "@item", "\r\n");
            Vector itemVector = new Vector();
            if (property != null && !property.equals("")) {
                int commaPos = 0;
                int itemStart = 0;
                // Splits the comma list by hand: "3,7,12" adds "3" and "7" inside the loop and
                // "12" after it, and a value without commas yields a single element. An empty
                // piece, as in "3,,7" or a trailing comma, later makes parseInt throw.
                commaPos = property.indexOf(",", itemStart);

                while (commaPos != -1) {
                    itemVector.addElement(property.substring(itemStart, commaPos));
                    itemStart = commaPos + 1;
                    commaPos = property.indexOf(",", itemStart);
                }

                itemVector.addElement(property.substring(itemStart, property.length()));
            }

            // Extract X coordinate
            property = Draw.extractValue(propDef, "@x", "\r\n");
            short x = 0;
            if (property != null && !property.equals("")) {
                x = Short.parseShort(property);
            }

            // Extract Y coordinate
            property = Draw.extractValue(propDef, "@y", "\r\n");
            short y = 0;
            if (property != null && !property.equals("")) {
                y = Short.parseShort(property);
            }

            // Converts the collected strings to ints in order; the array has length zero when
            // @item was absent or empty.
            int[] items = new int[itemVector.size()];
            for (int i = 0; i < items.length; ++i) {
                items[i] = Integer.parseInt((String) itemVector.elementAt(i));
            }
            itemVector.removeAllElements();
            // Trap takes money before type, the reverse of the order in which they are read above.
            propVector.addElement(new Trap(id, money, type, x, y, items));
            // The next search starts at this definition's end marker, so each definition is read
            // exactly once.
            startIdx = propBlock.indexOf("@propStart", endIdx);
        }

        GameMenu.props = propVector;
    }
    /**
     * Parses pitfall information from script content
     * @param scriptContent The script content containing pitfall information
     */
    public static void parsePitfalls(String scriptContent) {
        // Handles the @pitfallAll section the same way parseProps handles props. Each
        // @pitfallStart…@pitfallEnd definition becomes an Actor built from id and type, with x and
        // y assigned to its fields afterwards. Missing values default to id -1, type -1 and
        // position 0,0.
        int startIdx = 0;
        startIdx = scriptContent.indexOf("@pitfallAllStart", 0);
        if (startIdx == -1) {
            return;
        }

        startIdx = scriptContent.indexOf("\r\n", startIdx);
        int endIdx = scriptContent.indexOf("@pitfallAllEnd", startIdx);
        String pitfallBlock = scriptContent.substring(startIdx + 1, endIdx);
        // The existing list is reused when non-null, so pitfalls from drama and task sections join
        // those of the main section.
        Vector pitfallVector = GameMenu.pitfalls == null ? new Vector() : GameMenu.pitfalls;
        startIdx = pitfallBlock.indexOf("@pitfallStart", 0);

        while (startIdx != -1) {
            endIdx = pitfallBlock.indexOf("@pitfallEnd", startIdx);
            String pitfallDef = pitfallBlock.substring(startIdx, endIdx);

            // Extract pitfall ID
            String property = Draw.extractValue(pitfallDef, "@id", "\r\n");
            int id = -1;
            if (property != null && !property.equals("")) {
                id = Integer.parseInt(property);
            }

            // Extract pitfall type
            property = Draw.extractValue(pitfallDef, "@type", "\r\n");
            byte type = -1;
            if (property != null && !property.equals("")) {
                type = Byte.parseByte(property);
            }

            // Extract X coordinate
            property = Draw.extractValue(pitfallDef, "@x", "\r\n");
            short x = 0;
            if (property != null && !property.equals("")) {
                x = Short.parseShort(property);
            }

            // Extract Y coordinate
            property = Draw.extractValue(pitfallDef, "@y", "\r\n");
            short y = 0;
            if (property != null && !property.equals("")) {
                y = Short.parseShort(property);
            }

            var pitfall = new Actor(id, type);
            pitfall.x = x;
            pitfall.y = y;
            pitfallVector.addElement(pitfall);
            startIdx = pitfallBlock.indexOf("@pitfallStart", endIdx);
        }

        GameMenu.pitfalls = pitfallVector;
    }

    /**
     * Parses phase drama content from script
     * @param scriptContent The script content containing drama information
     */
    public static void parsePhaseDrama(String scriptContent) {
        // Does nothing unless GameMenu.dramaIds holds entries. Each entry is a numeric string
        // whose "@phaseDrama<id>Start" … "@phaseDrama<id>End" section is cut out and run through
        // parseScript, so its entities and events join the main section's. An id with no section
        // in the script is skipped.
        if (GameMenu.dramaIds != null && GameMenu.dramaIds.size() > 0) {
            int dramaCount = GameMenu.dramaIds.size();
            int startIdx = 0;
            int endIdx = 0;

            for (int i = 0; i < dramaCount; ++i) {
                // A non-numeric entry makes parseInt throw. Id 1 searches for "@phaseDrama1Start",
                // which cannot match inside "@phaseDrama12Start" because the character after the
                // digits must be 'S'.
                int dramaId = Integer.parseInt((String) GameMenu.dramaIds.elementAt(i));
                String tagStart = "@phaseDrama" + dramaId + "Start";
                startIdx = scriptContent.indexOf(tagStart, 0);
                if (startIdx != -1) {
                    startIdx = scriptContent.indexOf("\r\n", startIdx);
                    endIdx = scriptContent.indexOf("@phaseDrama" + dramaId + "End", 0);
                    String dramaContent = scriptContent.substring(startIdx + 1, endIdx);
                    parseScript(dramaContent);
                }
            }
        }
    }

    /**
     * Parses phase task content from script
     * @param scriptContent The script content containing task information
     */
    public static void parsePhaseTasks(String scriptContent) {
        // Chooses task sections by state in three passes. First come ids from getEnabledIds that
        // TaskRegistry.contains reports absent, which use their UnAccept section. Then the enabled
        // records of lowIdRecords and of highIdRecords use AllFinish or UnFinish, depending on
        // done. Each chosen section goes through parseScript and appends to GameMenu.
        int[] taskIds = TaskRegistry.getEnabledIds();
        int startIdx = 0;
        int endIdx = 0;

        // Process tasks not yet accepted
        for (int i = 0; i < taskIds.length; ++i) {
            if (!TaskRegistry.contains(taskIds[i])) {
                // For id 5, the section runs from "@phaseTask5UnAcceptStart" to
                // "@phaseTask5UnAcceptEnd"; when the start marker is missing, that id is simply
                // skipped.
                String unacceptedTag = "@phaseTask" + taskIds[i] + "UnAcceptStart";
                startIdx = scriptContent.indexOf(unacceptedTag, 0);
                if (startIdx != -1) {
                    startIdx = scriptContent.indexOf("\r\n", startIdx);
                    endIdx = scriptContent.indexOf("@phaseTask" + taskIds[i] + "UnAcceptEnd", startIdx);
                    String taskContent = scriptContent.substring(startIdx + 1, endIdx);
                    parseScript(taskContent);
                }
            }
        }

        // Process tasks from quest records
        int recordCount = TaskRegistry.lowIdRecords.size();
        if (recordCount > 0) {
            for (int i = 0; i < recordCount; ++i) {
                var record = (TaskRegistry)TaskRegistry.lowIdRecords.elementAt(i);
                if (TaskRegistry.isEnabled(record.recordId)) {
                    // A done record with id 5 selects "@phaseTask5AllFinishStart", and a pending
                    // one selects "@phaseTask5UnFinishStart"; the matching End marker is searched
                    // after the start.
                    String completionTag = record.done ? "AllFinish" : "UnFinish";
                    String startTag = "@phaseTask" + record.recordId + completionTag + "Start";
                    startIdx = scriptContent.indexOf(startTag, 0);
                    if (startIdx != -1) {
                        startIdx = scriptContent.indexOf("\r\n", startIdx);
                        endIdx = scriptContent.indexOf("@phaseTask" + record.recordId + completionTag + "End", startIdx);
                        // This substring begins at the CR of the marker line instead of one past
                        // it. parseScript only locates markers with indexOf, so the leading line
                        // break does not change what it finds.
                        String recordContent = scriptContent.substring(startIdx, endIdx);
                        parseScript(recordContent);
                    }
                }
            }
        }

        // Handled exactly like the low-id list; since the low-id records are processed first,
        // their entities and events are appended before these.
        recordCount = TaskRegistry.highIdRecords.size();
        if (recordCount > 0) {
            for (int i = 0; i < recordCount; ++i) {
                var record = (TaskRegistry)TaskRegistry.highIdRecords.elementAt(i);
                if (TaskRegistry.isEnabled(record.recordId)) {
                    String completionTag = record.done ? "AllFinish" : "UnFinish";
                    String startTag = "@phaseTask" + record.recordId + completionTag + "Start";
                    startIdx = scriptContent.indexOf(startTag, 0);
                    if (startIdx != -1) {
                        startIdx = scriptContent.indexOf("\r\n", startIdx);
                        endIdx = scriptContent.indexOf("@phaseTask" + record.recordId + completionTag + "End", startIdx);
                        String recordContent = scriptContent.substring(startIdx, endIdx);
                        parseScript(recordContent);
                    }
                }
            }
        }
    }
    /**
     * Parses boss event information from script content
     * @param scriptContent The script content containing boss events
     */
    public static void parseBossEvents(String scriptContent) {
        // Reads the @afterBattleBossAll block of the main section. Each
        // @bossEventStart…@bossEventEnd definition with an @id and a @beS entry becomes one Vector
        // in GameMenu.bossEvents. It holds the boss id as a String first, then the groups
        // parseEventList appends, for example ["12", [movie off], [commands], [movie on]].
        int startIdx = 0;
        int endIdx = 0;
        Vector bossVector = null;
        startIdx = scriptContent.indexOf("@afterBattleBossAllStart", 0);
        if (startIdx == -1) {
            return;
        }

        endIdx = scriptContent.indexOf("@afterBattleBossAllEnd", startIdx);
        String bossBlock = scriptContent.substring(startIdx, endIdx);
        startIdx = 0;
        startIdx = bossBlock.indexOf("@bossEventStart", 0);

        // Parse individual boss events
        while (startIdx != -1) {
            // A definition without @id is skipped rather than ending the scan, because startIdx is
            // recomputed from blockEnd at the end of every pass.
            int blockEnd = bossBlock.indexOf("@bossEventEnd", startIdx);
            String bossDef = bossBlock.substring(startIdx + 1, blockEnd);
            startIdx = bossDef.indexOf("@id", 0);

            if (startIdx != -1) {
                startIdx = bossDef.indexOf("=", startIdx);
                endIdx = bossDef.indexOf("\r\n", startIdx);
                int bossId = Integer.parseInt(bossDef.substring(startIdx + 1, endIdx));

                // Parse boss event actions
                bossVector = new Vector();
                startIdx = 0;
                // Only the first @beS…@beE entry of each definition is read; a definition without
                // one adds nothing to bossEvents.
                startIdx = bossDef.indexOf("@beS", startIdx);
                if (startIdx != -1) {
                    endIdx = bossDef.indexOf("@beE", startIdx);
                    String actionBlock = bossDef.substring(startIdx + 1, endIdx);
                    startIdx = 0;
                    startIdx = actionBlock.indexOf("@eid", startIdx);
                    // The id is added before any commands, so consumers find it at index 0, and a
                    // vector holding only the id is still stored when no @eid line follows.
                    bossVector.addElement(String.valueOf(bossId));

                    while (startIdx != -1) {
                        // Each @eid line must end in CRLF before @beE; the next search begins at
                        // that line end, so each line is parsed once.
                        endIdx = actionBlock.indexOf("\r\n", startIdx);
                        String eventEntry = actionBlock.substring(startIdx, endIdx);
                        parseEventList(eventEntry, bossVector);
                        startIdx = actionBlock.indexOf("@eid", endIdx);
                    }

                    // Store boss event data
                    GameMenu.bossEvents.addElement(bossVector);
                    actionBlock = null;
                }
            }

            bossDef = null;
            startIdx = bossBlock.indexOf("@bossEventStart", blockEnd);
        }

        bossBlock = null;
        return;
    }
    /**
     * Parses role and area event information from script content
     * @param scriptContent The script content containing role and area events
     */
    public static void parseRoleAndAreaEvents(String scriptContent) {
        // Passes every role-event block to parseEventBlock with kind 1, then every area-event
        // block with kind 2. Each block starts one character past its start marker and ends at its
        // end marker, and the next search resumes there.
        int startIdx = 0;
        int endIdx = 0;
        String eventData = null;

        // Parse role events
        startIdx = scriptContent.indexOf("@roleEventStart", 0);

        while (startIdx != -1) {
            endIdx = scriptContent.indexOf("@roleEventEnd", startIdx);
            eventData = scriptContent.substring(startIdx + 1, endIdx);
            // All role behaviours are attached before any area behaviour, and within each kind the
            // blocks are handled in file order.
            parseEventBlock(eventData, (byte) 1);
            eventData = null;
            startIdx = scriptContent.indexOf("@roleEventStart", endIdx);
        }

        // Parse area events
        startIdx = scriptContent.indexOf("@areaEventStart", 0);

        while (startIdx != -1) {
            endIdx = scriptContent.indexOf("@areaEventEnd", startIdx);
            eventData = scriptContent.substring(startIdx + 1, endIdx);
            parseEventBlock(eventData, (byte) 2);
            eventData = null;
            startIdx = scriptContent.indexOf("@areaEventStart", endIdx);
        }

        return;
    }

    /**
     * Parses event block data and processes it according to entity type
     * @param eventBlock The event block string containing event data
     * @param entityType The type of entity (1=role, 2=area, 3=actor)
     */
    public static void parseEventBlock(String eventBlock, byte entityType) {
        // Builds one behaviour vector for the entity named by @id: behaviour id as a String, the
        // auto flag as a Boolean, hint id as a String, then the command groups from each @eid
        // line, e.g. ["7", TRUE, "3", [commands]]. Kind 1 adds it to a role's behaviours and kind
        // 2 to an area's eventGroups; when the lookup returns null, the vector is dropped. A block
        // without @id produces nothing.
        int startIdx = 0;
        int endIdx = 0;

        startIdx = eventBlock.indexOf("@id", 0);
        if (startIdx != -1) {
            startIdx = eventBlock.indexOf("=", startIdx);
            endIdx = eventBlock.indexOf("\r\n", startIdx);
            int entityId = Integer.parseInt(eventBlock.substring(startIdx + 1, endIdx));

            Vector actionVector = new Vector();
            // The @beS search continues from the '=' of @id, so the @beS entry must come after the
            // id line; only the first entry per block is read.
            startIdx = eventBlock.indexOf("@beS", startIdx);
            if (startIdx != -1) {
                endIdx = eventBlock.indexOf("@beE", startIdx);
                String beEvent = eventBlock.substring(startIdx + 1, endIdx);
                startIdx = 0;
                // @bid and @hintId have no defaults and are expected in every @beS entry.
                startIdx = beEvent.indexOf("@bid", 0);

                // Parse behavior event ID
                endIdx = beEvent.indexOf("=", startIdx);
                int behaviorId = Integer.parseInt(beEvent.substring(endIdx + 1, beEvent.indexOf("\r\n", endIdx)));

                // Skip if we've already marked this behavior
                if (GameMenu.isDeleted(String.valueOf(behaviorId))) {
                    return;
                }

                // Parse event attributes
                startIdx = beEvent.indexOf("@auto", 0);
                // Only the presence of the @auto key matters; its value, if any, is never read.
                boolean isAuto = startIdx != -1 ? true : false;

                startIdx = beEvent.indexOf("@hintId", 0);
                endIdx = beEvent.indexOf("=", startIdx);
                int hintId = Integer.parseInt(beEvent.substring(endIdx + 1, beEvent.indexOf("\r\n", endIdx)));

                // Command lines are searched from the '=' after @hintId, so @eid lines are
                // expected after the hint line.
                startIdx = beEvent.indexOf("@eid", endIdx);
                actionVector.addElement(String.valueOf(behaviorId));
                actionVector.addElement(new Boolean(isAuto));
                actionVector.addElement(String.valueOf(hintId));

                while (startIdx != -1) {
                    endIdx = beEvent.indexOf("\r\n", startIdx);
                    String eventEntry = beEvent.substring(startIdx, endIdx);
                    parseEventList(eventEntry, actionVector);
                    startIdx = beEvent.indexOf("@eid", endIdx);
                }

                beEvent = null;

                if (actionVector.size() > 0) {
                    if (entityType == 1) {
                        Role actor = GameMenu.findRole(entityId);
                        if (actor != null) {
                            actor.addBehaviour(actionVector);
                        }
                    } else if (entityType == 2) {
                        ItemEntity area = GameMenu.findArea(entityId);
                        if (area != null) {
                            // The area's eventGroups list is created here when still null, and
                            // each behaviour is appended as one element.
                            if (area.eventGroups == null) {
                                area.eventGroups = new Vector();
                            }
                            area.eventGroups.addElement(actionVector);
                        }
                    } else if (entityType == 3) {
                        Role actor = GameMenu.findActor(entityId);
                        if (actor != null) {
                            actor.addBehaviour(actionVector);
                        }
                    }
                }
            }
        }
    }
    /**
     * Parses event list strings into Command objects
     * @param eventList The event list string to parse
     * @param outputVector The vector to store parsed commands
     */
    public static void parseEventList(String eventList, Vector outputVector) {
        int startIdx = 0;
        int endIdx = 0;
        int nextIdx = 0;
        String tagString = null;
        Vector eventVector = new Vector();
        // Splits one line into events at each "@eid". An event's data runs from the '=' after its
        // @eid to the next @eid or the end of the line, and its type is the text before the first
        // '|'. Recognised types become Commands, while unrecognised types, AUTO_HINT_EVENT and
        // SMITHING_EVENT add nothing. The commands form one group Vector appended to outputVector,
        // possibly between movie-off and movie-on groups.
        startIdx = eventList.indexOf("@eid", 0);

        // Process each event in the list
        while (startIdx != -1) {
            int valueIdx = eventList.indexOf("=", startIdx);
            nextIdx = eventList.indexOf("@eid", valueIdx);
            // For "@eid=MOVIE_EVENT|@isOnOff=true|@eid=SHOP_EVENT", the first pass takes
            // "MOVIE_EVENT|@isOnOff=true|" and the second takes "SHOP_EVENT", whose type runs to
            // the end of the data because it has no '|'.
            String eventData = eventList.substring(valueIdx + 1, nextIdx == -1 ? eventList.length() : nextIdx);
            Command event = null;
            Role actor = null;
            int actorId = 0;
            int typeEnd = eventData.indexOf("|", 0);
            if (typeEnd == -1) {
                typeEnd = eventData.length();
            }

            tagString = eventData.substring(0, typeEnd);

            // Parse event based on type
            if (tagString.equals("SPEAK_EVENT")) {
                // Speech event
                tagString = Draw.extractValue(eventData, "@rid", "|");
                // A blank @rid keeps actor null and actorId -1. Otherwise the role is looked up
                // now, at parse time, and its id is passed along with it.
                actorId = -1;
                if (!tagString.trim().equals("")) {
                    actor = GameMenu.findRole(actorId = Integer.parseInt(tagString));
                }

                tagString = Draw.extractValue(eventData, "@isTurn", "|");
                // Only "T" makes the speaker turn; "F", any other text or a missing @isTurn leaves
                // it false.
                boolean shouldTurn = false;
                if (tagString != null && !tagString.equals("")) {
                    if (tagString.equals("F")) {
                        shouldTurn = false;
                    } else if (tagString.equals("T")) {
                        shouldTurn = true;
                    }
                }

                tagString = Draw.extractValue(eventData, "@talk", "|");
                event = new DialogEntry((short) 0, tagString, actor, actorId, shouldTurn);
            } else if (tagString.equals("STAGE_CHANGE_EVENT")) {
                // Stage change event
                tagString = Draw.extractValue(eventData, "@stage", "|");
                // @stage, @x and @y have no defaults here: an empty or missing value makes
                // parseShort throw NumberFormatException, unlike the optional fields of most other
                // events.
                short stageId = Short.parseShort(tagString);
                tagString = Draw.extractValue(eventData, "@dir", "|");
                byte direction = 0;
                if (tagString != null && !tagString.equals("")) {
                    // up and left give 1, right and down give 2, and anything else gives 0. The
                    // area scan uses the same grouping, except that there an unknown word gives 3.
                    if (tagString.equals("up") || tagString.equals("left")) {
                        direction = 1;
                    } else if (tagString.equals("right") || tagString.equals("down")) {
                        direction = 2;
                    }
                }

                tagString = Draw.extractValue(eventData, "@x", "|");
                short xPos = Short.parseShort(tagString);
                tagString = Draw.extractValue(eventData, "@y", "|");
                short yPos = Short.parseShort(tagString);
                event = new MoveEvent((short) 3, stageId, direction, xPos, yPos);
            } else if (tagString.equals("FOCUS_MOVE_EVENT")) {
                // Focus movement event
                tagString = Draw.extractValue(eventData, "@speed", "|");
                short speed = 0;
                if (tagString != null && !tagString.equals("")) {
                    speed = Short.parseShort(tagString);
                }

                tagString = Draw.extractValue(eventData, "@destX", "|");
                short destX = 0;
                if (tagString != null && !tagString.equals("")) {
                    destX = Short.parseShort(tagString);
                }

                tagString = Draw.extractValue(eventData, "@destY", "|");
                short destY = 0;
                if (tagString != null && !tagString.equals("")) {
                    destY = Short.parseShort(tagString);
                }

                event = new StatEvent((short) 4, speed, destX, destY);
            } else if (tagString.equals("MOVIE_EVENT")) {
                // Movie event
                tagString = Draw.extractValue(eventData, "@isOnOff", "|");
                boolean state = false;
                if (tagString != null && !tagString.equals("")) {
                    // Only the exact string "true" turns the mode on. This is the same code-2
                    // command that the movie wrapping at the end of this method builds.
                    if (tagString.equals("true")) {
                        state = true;
                    } else {
                        state = false;
                    }
                }

                event = new Message((short) 2, state);
            } else if (tagString.equals("FOCUS_COMEBACKTO_ACTOR_EVENT")) {
                // Focus return to actor event
                event = new Message((short) 6);
            } else if (tagString.equals("SELECT_OPERATE_EVENT")) {
                // Selection operation event
                tagString = Draw.extractValue(eventData, "@id", "|");
                int selectId = -1;
                if (tagString != null && !tagString.equals("")) {
                    selectId = Integer.parseInt(tagString);
                }

                tagString = Draw.extractValue(eventData, "@hint", "|");
                // Options and their event ids are read positionally. For
                // "@hint=Go?|@sel=Yes|@sel=No|@doEvent=5|@doEvent=6", the options become [Yes, No]
                // and the events [5, 6]. Each later search starts from the previous '=', and the
                // final value may run to the end of the data when no '|' follows.
                endIdx = eventData.indexOf("=", eventData.indexOf("@sel", 0));
                String option1 = eventData.substring(endIdx + 1, eventData.indexOf("|", endIdx));
                endIdx = eventData.indexOf("=", eventData.indexOf("@sel", endIdx));
                String option2 = eventData.substring(endIdx + 1, eventData.indexOf("|", endIdx));
                endIdx = eventData.indexOf("=", eventData.indexOf("@doEvent", endIdx));
                int option1Event = Integer.parseInt(eventData.substring(endIdx + 1, eventData.indexOf("|", endIdx)));
                endIdx = eventData.indexOf("=", eventData.indexOf("@doEvent", endIdx));
                int valueEnd = eventData.indexOf("|", endIdx);
                int option2Event = Integer.parseInt(eventData.substring(endIdx + 1, valueEnd == -1 ? eventData.length() : valueEnd));
                String[] options = new String[]{option1, option2};
                int[] optionEvents = new int[]{option1Event, option2Event};
                event = new MenuEvent((short) 5, selectId, tagString, options, optionEvents);
            } else if (tagString.equals("AUTO_HINT_EVENT")) {
                // Auto hint event: ignored
            } else if (tagString.equals("BLACK_POETRY_EVENT")) {
                // Black poetry event
                tagString = Draw.extractValue(eventData, "@speed", "|");
                int speed = 0;
                if (tagString != null && !tagString.equals("")) {
                    speed = Integer.parseInt(tagString);
                }

                String text = Draw.extractValue(eventData, "@str", "|");
                event = new Message((short) 8, text, speed);
            } else if (tagString.equals("START_QUAKE_EVENT")) {
                // Start quake event
                tagString = Draw.extractValue(eventData, "@qa", "|");
                int quakeAmount = 0;
                if (tagString != null && !tagString.equals("")) {
                    quakeAmount = Integer.parseInt(tagString);
                }

                event = new Message((short) 9, quakeAmount);
            } else if (tagString.equals("STOP_QUAKE_EVENT")) {
                // Stop quake event
                event = new Message((short) 10);
            } else if (tagString.equals("GET_TASK_EVENT")) {
                // Get task event
                tagString = Draw.extractValue(eventData, "@taskId", "|");
                int taskId = -1;
                if (tagString != null && !tagString.equals("")) {
                    taskId = Integer.parseInt(tagString);
                }

                event = new Message((short) 11, taskId);
            } else if (tagString.equals("TASK_ALLFINISH_EVENT")) {
                // Task all finish event
                tagString = Draw.extractValue(eventData, "@taskId", "|");
                int taskId = -1;
                if (tagString != null && !tagString.equals("")) {
                    taskId = Integer.parseInt(tagString);
                }

                event = new Message((short) 12, taskId);
            } else if (tagString.equals("REFRESH_SCRIPT_EVENT")) {
                // Refresh script event
                event = new Message((short) 13);
            } else if (tagString.equals("DELETE_EVENT_EVENT")) {
                // Delete event event
                tagString = Draw.extractValue(eventData, "@eId", "|");
                int eventId = -1;
                if (tagString != null && !tagString.equals("")) {
                    eventId = Integer.parseInt(tagString);
                }

                event = new Message((short) 14, eventId);
            } else if (tagString.equals("REVERT_EVENT_EVENT")) {
                // Revert event event
                tagString = Draw.extractValue(eventData, "@eId", "|");
                int eventId = -1;
                if (tagString != null && !tagString.equals("")) {
                    eventId = Integer.parseInt(tagString);
                }

                event = new Message((short) 15, eventId);
            } else if (tagString.equals("SHOP_EVENT")) {
                // Shop event
                event = new Message((short) 16);
            } else if (tagString.equals("IS_HAVE_ITEM")) {
                // Check if have item event
                tagString = Draw.extractValue(eventData, "@itemId", "|");
                int itemId = -1;
                if (tagString != null && !tagString.equals("")) {
                    itemId = Integer.parseInt(tagString);
                }

                tagString = Draw.extractValue(eventData, "@count", "|");
                int count = 0;
                if (tagString != null && !tagString.equals("")) {
                    count = Integer.parseInt(tagString);
                }

                tagString = Draw.extractValue(eventData, "@doYes", "|");
                int doYes = -1;
                if (tagString != null && !tagString.equals("")) {
                    doYes = Integer.parseInt(tagString);
                }

                tagString = Draw.extractValue(eventData, "@doNo", "|");
                int doNo = -1;
                if (tagString != null && !tagString.equals("")) {
                    doNo = Integer.parseInt(tagString);
                }

                event = new Message((short) 17, itemId, count, doYes, doNo);
            } else if (tagString.equals("GOTO_BIG_MAP")) {
                // Goto big map event
                event = new Message((short) 18);
            } else if (tagString.equals("SET_FOCUS_EVENT")) {
                // Set focus event
                tagString = Draw.extractValue(eventData, "@rid", "|");
                int targetId = -1;
                if (tagString != null && !tagString.equals("")) {
                    targetId = Integer.parseInt(tagString);
                }

                event = new Message((short) 19, targetId);
            } else if (tagString.equals("ROLE_MOVE_EVENT")) {
                // Role movement event
                tagString = Draw.extractValue(eventData, "@rid", "|");
                int roleId = -1;
                if (tagString != null && !tagString.equals("")) {
                    roleId = Integer.parseInt(tagString);
                }

                tagString = Draw.extractValue(eventData, "@dir", "|");
                // Direction defaults to 1, and only "right" changes it to 2; an unrecognised word
                // keeps 1.
                int direction = 1;
                if (tagString != null && !tagString.equals("")) {
                    if (tagString.equals("right")) {
                        direction = 2;
                    } else if (tagString.equals("left")) {
                        direction = 1;
                    }
                }

                tagString = Draw.extractValue(eventData, "@dis", "|");
                short distance = 0;
                if (tagString != null && !tagString.equals("")) {
                    distance = Short.parseShort(tagString);
                }

                event = new Message((short) 20, roleId, direction, distance);
            } else if (tagString.equals("ROLE_SPEED_EVENT")) {
                // Role speed event
                tagString = Draw.extractValue(eventData, "@speed", "|");
                int speed = 0;
                if (tagString != null && !tagString.equals("")) {
                    speed = Integer.parseInt(tagString);
                }

                event = new Message((short) 23, speed);
            } else if (tagString.equals("ROLE_POSITION_EVENT")) {
                // Role position event
                tagString = Draw.extractValue(eventData, "@rid", "|");
                int roleId = -1;
                if (tagString != null && !tagString.equals("")) {
                    roleId = Integer.parseInt(tagString);
                }

                tagString = Draw.extractValue(eventData, "@dir", "|");
                int direction = 1;
                if (tagString != null && !tagString.equals("")) {
                    if (tagString.equals("right")) {
                        direction = 2;
                    } else if (tagString.equals("left")) {
                        direction = 1;
                    }
                }

                tagString = Draw.extractValue(eventData, "@x", "|");
                short xPos = 0;
                if (tagString != null && !tagString.equals("")) {
                    xPos = Short.parseShort(tagString);
                }

                tagString = Draw.extractValue(eventData, "@y", "|");
                short yPos = 0;
                if (tagString != null && !tagString.equals("")) {
                    yPos = Short.parseShort(tagString);
                }

                event = new Message((short) 21, roleId, direction, xPos, yPos);
            } else if (tagString.equals("ROLE_DISAPPEAR_EVENT")) {
                // Role disappear event
                tagString = Draw.extractValue(eventData, "@rid", "|");
                int roleId = -1;
                if (tagString != null && !tagString.equals("")) {
                    roleId = Integer.parseInt(tagString);
                }

                event = new Message((short) 24, roleId);
            } else if (tagString.equals("ROLE_APPEAR_EVENT")) {
                // Role appear event
                tagString = Draw.extractValue(eventData, "@rid", "|");
                int roleId = -1;
                if (tagString != null && !tagString.equals("")) {
                    roleId = Integer.parseInt(tagString);
                }

                event = new Message((short) 25, roleId);
            } else if (tagString.equals("ROLE_TURNAROUND_EVENT")) {
                // Role turn around event
                tagString = Draw.extractValue(eventData, "@rid", "|");
                int roleId = -1;
                if (tagString != null && !tagString.equals("")) {
                    roleId = Integer.parseInt(tagString);
                }

                tagString = Draw.extractValue(eventData, "@dir", "|");
                int direction = 1;
                if (tagString != null && !tagString.equals("")) {
                    if (tagString.equals("left")) {
                        direction = 1;
                    } else if (tagString.equals("right")) {
                        direction = 2;
                    }
                }

                event = new Message((short) 26, roleId, direction);
            } else if (tagString.equals("GAME_STANDBY_TIME_EVENT")) {
                // Game wait time event
                tagString = Draw.extractValue(eventData, "@second", "|");
                int second = 0;
                if (tagString != null && !tagString.equals("")) {
                    second = Integer.parseInt(tagString);
                }

                event = new Message((short) 27, second);
            } else if (tagString.equals("GET_ITEM_EVENT")) {
                // Get item event
                tagString = Draw.extractValue(eventData, "@itemId", "|");
                int itemId = -1;
                if (tagString != null && !tagString.equals("")) {
                    itemId = Integer.parseInt(tagString);
                }

                tagString = Draw.extractValue(eventData, "@count", "|");
                int count = 0;
                if (tagString != null && !tagString.equals("")) {
                    count = Integer.parseInt(tagString);
                }

                event = new Message((short) 28, itemId, count);
            } else if (tagString.equals("DELETE_ITEM_EVENT")) {
                // Delete item event
                tagString = Draw.extractValue(eventData, "@itemId", "|");
                int itemId = -1;
                if (tagString != null && !tagString.equals("")) {
                    itemId = Integer.parseInt(tagString);
                }

                tagString = Draw.extractValue(eventData, "@count", "|");
                int count = 0;
                if (tagString != null && !tagString.equals("")) {
                    count = Integer.parseInt(tagString);
                }

                event = new Message((short) 29, itemId, count);
            } else if (tagString.equals("OPEN_DRAMA_EVENT")) {
                // Open drama event
                tagString = Draw.extractValue(eventData, "@id", "|");
                int dramaId = -1;
                if (tagString != null && !tagString.equals("")) {
                    dramaId = Integer.parseInt(tagString);
                }

                event = new Message((short) 30, dramaId);
            } else if (tagString.equals("CLOSE_DRAMA_EVENT")) {
                // Close drama event
                tagString = Draw.extractValue(eventData, "@id", "|");
                int dramaId = -1;
                if (tagString != null && !tagString.equals("")) {
                    dramaId = Integer.parseInt(tagString);
                }

                event = new Message((short) 31, dramaId);
            } else if (tagString.equals("OPEN_TASK_EVENT")) {
                // Open task event
                tagString = Draw.extractValue(eventData, "@id", "|");
                int taskId = -1;
                if (tagString != null && !tagString.equals("")) {
                    taskId = Integer.parseInt(tagString);
                }

                event = new Message((short) 32, taskId);
            } else if (tagString.equals("CLOSE_TASK_EVENT")) {
                // Close task event
                tagString = Draw.extractValue(eventData, "@id", "|");
                int taskId = -1;
                if (tagString != null && !tagString.equals("")) {
                    taskId = Integer.parseInt(tagString);
                }

                event = new Message((short) 33, taskId);
            } else if (tagString.equals("BOSS_APPEAR_EVENT")) {
                // Boss appear event
                tagString = Draw.extractValue(eventData, "@id", "|");
                int bossId = -1;
                if (tagString != null && !tagString.equals("")) {
                    bossId = Integer.parseInt(tagString);
                }

                tagString = Draw.extractValue(eventData, "@dir", "|");
                int direction = -1;
                if (tagString != null && !tagString.equals("")) {
                    if (tagString.equals("left")) {
                        direction = 1;
                    } else if (tagString.equals("right")) {
                        direction = 2;
                    }
                }

                tagString = Draw.extractValue(eventData, "@x", "|");
                short xPos = 0;
                if (tagString != null && !tagString.equals("")) {
                    xPos = Short.parseShort(tagString);
                }

                tagString = Draw.extractValue(eventData, "@y", "|");
                short yPos = 0;
                if (tagString != null && !tagString.equals("")) {
                    yPos = Short.parseShort(tagString);
                }

                tagString = Draw.extractValue(eventData, "@level", "|");
                short level = 0;
                if (tagString != null && !tagString.equals("")) {
                    level = Short.parseShort(tagString);
                }

                // hasBoss is set while parsing whenever any parsed section holds a
                // BOSS_APPEAR_EVENT, and loadMapScript clears it for each new map. Unlike the role
                // events, a missing or unknown @dir here stays -1.
                GameMenu.hasBoss = true;
                event = new Message((short) 34, bossId, direction, xPos, yPos, level);
            } else if (tagString.equals("SMITHING_EVENT")) {
                // Smithing event: ignored
            } else if (tagString.equals("BOSS_AI_START_EVENT")) {
                // Boss AI start event
                tagString = Draw.extractValue(eventData, "@id", "|");
                int bossId = -1;
                if (tagString != null && !tagString.equals("")) {
                    bossId = Integer.parseInt(tagString);
                }

                event = new Message((short) 35, bossId);
            } else if (tagString.equals("CHECK_BOSS_THE_FIRST_BATTLE_EVENT")) {
                // Check first battle with boss event
                tagString = Draw.extractValue(eventData, "@id", "|");
                int bossId = -1;
                if (tagString != null && !tagString.equals("")) {
                    bossId = Integer.parseInt(tagString);
                }

                // Read positionally, as in SELECT_OPERATE_EVENT: the first @doEvent is the yes
                // branch and must be followed by '|', and the second is the no branch and may run
                // to the end of the data.
                endIdx = eventData.indexOf("=", eventData.indexOf("@doEvent", 0));
                int doYes = Integer.parseInt(eventData.substring(endIdx + 1, eventData.indexOf("|", endIdx)));
                endIdx = eventData.indexOf("=", eventData.indexOf("@doEvent", endIdx));
                int valueEnd = eventData.indexOf("|", endIdx);
                int doNo = Integer.parseInt(eventData.substring(endIdx + 1, valueEnd == -1 ? eventData.length() : valueEnd));
                event = new Message((short) 36, bossId, doYes, doNo);
            } else if (tagString.equals("OPEN_STAGE_EVENT")) {
                // Open stage event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("CLOSE_STAGE_EVENT")) {
                // Close stage event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("GOTO_FUMO_EVENT")) {
                // Goto fumo event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("LOAD_GAME_EVENT")) {
                // Load game event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("SCENE_PLOT_BLACK_SCREEN_EVENT")) {
                // Scene plot black screen event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("ACTOR_SPRITE_APPEAR")) {
                // Actor sprite visible event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("ACTOR_SPRITE_DISAPPEAR")) {
                // Actor sprite invisible event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("ANI_PLAY_EVENT")) {
                // Animation play event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("GULONG_SKILLATTACK_EVENT")) {
                // Skill attack event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("BLACK_SCREEN_EVENT")) {
                // Black screen event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("SET_SCENEID_EVENT")) {
                // Set scene ID event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("CHECK_KILL_MONSTER_COUNT_EVENT")) {
                // Check monster kill count event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("FOCUS_MOVETO_ACTOR_EVENT")) {
                // Focus move to actor event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("STUDY_LEFTRIGHT_MOVE_EVENT")) {
                // Tutorial left-right move event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("SAVE_GAME_EVENT")) {
                // Save game event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("SKILL_BISHA_EVENT")) {
                // Skill bisha event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("MONSTER_APPEAR_EVENT")) {
                // Monster appear event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("MONSTER_DISAPPEAR_EVENT")) {
                // Monster disappear event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("OPEN_SMALLGAME_EVENT")) {
                // Open small game event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("OPEN_WEAPON_EVENT")) {
                // Open weapon event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("OVER_TASK_BOSS")) {
                // Over task boss event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("CLOSE_WEAPON_EVENT")) {
                // Close weapon event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("OPEN_SKILL_EVENT")) {
                // Open skill event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("CLOSE_SKILL_EVENT")) {
                // Close skill event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("GAME_OVER_EVENT")) {
                // Game over event
                event = createEvent(tagString, eventData);
            } else if (tagString.equals("SMS_SEND_EVENT")) {
                // SMS send event
                event = createEvent(tagString, eventData);
            }

            // createEvent returns null for names it does not handle, so this check also drops
            // those; ignored types such as AUTO_HINT_EVENT arrive here with event still null.
            if (event != null) {
                eventVector.addElement(event);
            }
            tagString = null;
            event = null;
            actor = null;
            actorId = 0;
            // The last event on the line has no following @eid, so the loop stops here. Otherwise
            // the search restarts at nextIdx, which is that next @eid itself, so it is found at
            // once.
            if (nextIdx == -1) {
                break;
            }
            startIdx = eventList.indexOf("@eid", nextIdx);
        }
        // With both flags false, a list containing none of the wrapped types is passed through as
        // a single group.
        boolean needsMovieOff = false;
        boolean needsMovieOn = false;
        int commandIndex = 0;

        // Stage change, poetry and big map commands are wrapped in movie mode
        while (true) {
            // Only the first command of type 3, 8 or 18 counts; these are the codes given above
            // for STAGE_CHANGE_EVENT, BLACK_POETRY_EVENT and GOTO_BIG_MAP. Types 3 and 8 request a
            // movie-off group before and a movie-on group after; 18 requests only the movie-off
            // group. For example, [speech, stage change] produces three groups: off, the two
            // commands, on.
            if (commandIndex < eventVector.size()) {
                var command = (Command)eventVector.elementAt(commandIndex);
                if (command.type == 3 || command.type == 8 || command.type == 18) {
                    needsMovieOff = true;
                    needsMovieOn = true;
                    if (command.type == 18) {
                        needsMovieOn = false;
                    }
                    break;
                }

                ++commandIndex;
            } else break;
        }

        // Add control flags if needed
        if (needsMovieOff) {
            // Control commands go into their own one-element Vectors, so outputVector stays a list
            // of groups; the off group is added before the commands and the on group after them.
            Vector controlVector = new Vector();
            controlVector.addElement(new Message((short) 2, false));
            outputVector.addElement(controlVector);
        }

        // A line with no recognised events adds nothing at all, since the wrapping flags can only
        // be set by a command in this vector.
        if (eventVector.size() > 0) {
            outputVector.addElement(eventVector);
        }

        if (needsMovieOn) {
            Vector controlVector = new Vector();
            controlVector.addElement(new Message((short) 2, true));
            outputVector.addElement(controlVector);
        }

        eventVector = null;
    }

    /**
     * Creates an event command based on event type and data
     * @param eventName The type of event to create
     * @param eventData The data string containing event parameters
     * @return Command object representing the created event
     */
    public static Command createEvent(String eventName, String eventData) {
        // Builds a Message for each remaining event name and returns null for any name not listed.
        // Optional fields fall back to defaults when missing or empty, -1 for most ids and 0 for
        // counts, positions and amounts, with the exceptions noted below.
        Message command = null;

        if (eventName.equals("OPEN_STAGE_EVENT")) {
            // Open stage event
            String data = Draw.extractValue(eventData, "@whichMapId", "|");
            // Map id and @seq fall back to -1 when absent; present values must fit a short
            // (-32768..32767), or parseShort throws.
            short mapId = -1;
            if (data != null && !data.equals("")) {
                mapId = Short.parseShort(data);
            }

            data = Draw.extractValue(eventData, "@seq", "|");
            short sequence = -1;
            if (data != null && !data.equals("")) {
                sequence = Short.parseShort(data);
            }

            command = new Message((short) 37, mapId, sequence);
        } else if (eventName.equals("CLOSE_STAGE_EVENT")) {
            // Close stage event
            String data = Draw.extractValue(eventData, "@whichMapId", "|");
            int mapId = -1;
            if (data != null && !data.equals("")) {
                mapId = Integer.parseInt(data);
            }

            data = Draw.extractValue(eventData, "@seq", "|");
            short sequence = -1;
            if (data != null && !data.equals("")) {
                sequence = Short.parseShort(data);
            }

            command = new Message((short) 38, mapId, sequence);
        } else if (eventName.equals("GOTO_FUMO_EVENT")) {
            // Goto fumo event
            command = new Message((short) 39);
        } else if (eventName.equals("LOAD_GAME_EVENT")) {
            // Load game event
            String data = Draw.extractValue(eventData, "@gameId", "|");
            byte gameId = 0;
            if (data != null && !data.equals("")) {
                // gameId defaults to 0 and must fit a byte (-128..127); "200", for example, makes
                // parseByte throw NumberFormatException.
                gameId = Byte.parseByte(data);
            }

            command = new Message((short) 40, gameId);
        } else if (eventName.equals("SCENE_PLOT_BLACK_SCREEN_EVENT")) {
            // Scene plot black screen event
            String data = Draw.extractValue(eventData, "@isOnOff", "|");
            boolean isOn = false;
            if (data != null && !data.equals("")) {
                // Only "true" turns it on; "false", any other text or a missing value leaves it
                // off.
                if (data.equals("true")) {
                    isOn = true;
                } else if (data.equals("false")) {
                    isOn = false;
                }
            }

            command = new Message((short) 41, isOn);
        } else if (eventName.equals("ACTOR_SPRITE_APPEAR")) {
            // Actor sprite visible event
            String data = Draw.extractValue(eventData, "@dir", "|");
            int direction = 1;
            if (data != null && !data.equals("")) {
                if (data.equals("left")) {
                    direction = 1;
                } else if (data.equals("right")) {
                    direction = 2;
                }
            }

            data = Draw.extractValue(eventData, "@x", "|");
            short xPos = 0;
            if (data != null && !data.equals("")) {
                xPos = Short.parseShort(data);
            }

            data = Draw.extractValue(eventData, "@y", "|");
            short yPos = 0;
            if (data != null && !data.equals("")) {
                yPos = Short.parseShort(data);
            }

            command = new Message((short) 42, direction, xPos, yPos);
        } else if (eventName.equals("ACTOR_SPRITE_DISAPPEAR")) {
            // Actor sprite invisible event
            command = new Message((short) 43);
        } else if (eventName.equals("ANI_PLAY_EVENT")) {
            // Animation play event
            String aniPath = Draw.extractValue(eventData, "@aniPath", "|");
            // aniPath is passed on exactly as extracted, with no default, while the action and
            // position fall back to 0.
            String data = Draw.extractValue(eventData, "@action", "|");
            short action = 0;
            if (data != null && !data.equals("")) {
                action = Short.parseShort(data);
            }

            data = Draw.extractValue(eventData, "@x", "|");
            short xPos = 0;
            if (data != null && !data.equals("")) {
                xPos = Short.parseShort(data);
            }

            data = Draw.extractValue(eventData, "@y", "|");
            short yPos = 0;
            if (data != null && !data.equals("")) {
                yPos = Short.parseShort(data);
            }

            command = new Message((short) 44, aniPath, action, xPos, yPos);
        } else if (eventName.equals("GULONG_SKILLATTACK_EVENT")) {
            // Skill attack event
            command = new Message((short) 100);
        } else if (eventName.equals("BLACK_SCREEN_EVENT")) {
            // Black screen event
            String data = Draw.extractValue(eventData, "@isOnOff", "|");
            boolean isOn = false;
            if (data != null && !data.equals("")) {
                if (data.equals("true")) {
                    isOn = true;
                } else if (data.equals("false")) {
                    isOn = false;
                }
            }

            command = new Message((short) 45, isOn);
        } else if (eventName.equals("SET_SCENEID_EVENT")) {
            // Set scene ID event
            String data = Draw.extractValue(eventData, "@id", "|");
            int sceneId = 0;
            if (data != null && !data.equals("")) {
                sceneId = Integer.parseInt(data);
            }

            command = new Message((short) 101, sceneId);
        } else if (eventName.equals("CHECK_KILL_MONSTER_COUNT_EVENT")) {
            // Check monster kill count event
            String data = Draw.extractValue(eventData, "@id", "|");
            // Five fields, each with its own default: id, checkId and both branch event ids fall
            // back to -1 and count to 0. The branch keys here are the distinct @doYesEvent and
            // @doNoEvent, so extractValue can read them by name.
            int id = -1;
            if (data != null && !data.equals("")) {
                id = Integer.parseInt(data);
            }

            data = Draw.extractValue(eventData, "@checkId", "|");
            int checkId = -1;
            if (data != null && !data.equals("")) {
                checkId = Integer.parseInt(data);
            }

            data = Draw.extractValue(eventData, "@count", "|");
            int count = 0;
            if (data != null && !data.equals("")) {
                count = Integer.parseInt(data);
            }

            data = Draw.extractValue(eventData, "@doYesEvent", "|");
            int doYesEvent = -1;
            if (data != null && !data.equals("")) {
                doYesEvent = Integer.parseInt(data);
            }

            data = Draw.extractValue(eventData, "@doNoEvent", "|");
            int doNoEvent = -1;
            if (data != null && !data.equals("")) {
                doNoEvent = Integer.parseInt(data);
            }

            command = new Message((short) 46, id, checkId, count, doYesEvent, doNoEvent);
        } else if (eventName.equals("FOCUS_MOVETO_ACTOR_EVENT")) {
            // Focus move to actor event
            String data = Draw.extractValue(eventData, "@speed", "|");
            short speed = 0;
            if (data != null && !data.equals("")) {
                speed = Short.parseShort(data);
            }

            command = new Message((short) 47, speed);
        } else if (eventName.equals("STUDY_LEFTRIGHT_MOVE_EVENT")) {
            // Tutorial left-right move event
            command = new Message((short) 200);
        } else if (eventName.equals("SAVE_GAME_EVENT")) {
            // Save game event
            command = new Message((short) 48);
        } else if (eventName.equals("SKILL_BISHA_EVENT")) {
            // Skill bisha event
            command = new Message((short) 102);
        } else if (eventName.equals("MONSTER_APPEAR_EVENT")) {
            // Monster appear event
            String data = Draw.extractValue(eventData, "@mId", "|");
            // A missing @mId gives 0 here, whereas MONSTER_DISAPPEAR_EVENT falls back to -1;
            // direction defaults to 1 and level to 0.
            int monsterId = 0;
            if (data != null && !data.equals("")) {
                monsterId = Integer.parseInt(data);
            }

            data = Draw.extractValue(eventData, "@dir", "|");
            int direction = 1;
            if (data != null && !data.equals("")) {
                if (data.equals("left")) {
                    direction = 1;
                } else if (data.equals("right")) {
                    direction = 2;
                }
            }

            data = Draw.extractValue(eventData, "@x", "|");
            short xPos = 0;
            if (data != null && !data.equals("")) {
                xPos = Short.parseShort(data);
            }

            data = Draw.extractValue(eventData, "@y", "|");
            short yPos = 0;
            if (data != null && !data.equals("")) {
                yPos = Short.parseShort(data);
            }

            data = Draw.extractValue(eventData, "@level", "|");
            short level = 0;
            if (data != null && !data.equals("")) {
                level = Short.parseShort(data);
            }

            command = new Message((short) 103, monsterId, direction, xPos, yPos, level);
        } else if (eventName.equals("MONSTER_DISAPPEAR_EVENT")) {
            // Monster disappear event
            String data = Draw.extractValue(eventData, "@mId", "|");
            int monsterId = -1;
            if (data != null && !data.equals("")) {
                monsterId = Integer.parseInt(data);
            }

            command = new Message((short) 104, monsterId);
        } else if (eventName.equals("OPEN_SMALLGAME_EVENT")) {
            // Open small game event
            String data = Draw.extractValue(eventData, "@sId", "|");
            byte smallGameId = 0;
            if (data != null && !data.equals("")) {
                smallGameId = Byte.parseByte(data);
            }

            command = new Message((short) 105, smallGameId);
        } else if (eventName.equals("OPEN_WEAPON_EVENT")) {
            // Open weapon event
            String data = Draw.extractValue(eventData, "@wid", "|");
            // Weapon, task and skill ids in the branches below are parsed as bytes with a default
            // of -1, so present values must lie in -128..127.
            byte weaponId = -1;
            if (data != null && !data.equals("")) {
                weaponId = Byte.parseByte(data);
            }

            command = new Message((short) 106, weaponId);
        } else if (eventName.equals("OVER_TASK_BOSS")) {
            // Over task boss event
            String data = Draw.extractValue(eventData, "@iId", "|");
            byte taskId = -1;
            if (data != null && !data.equals("")) {
                taskId = Byte.parseByte(data);
            }

            command = new Message((short) 61, taskId);
        } else if (eventName.equals("CLOSE_WEAPON_EVENT")) {
            // Close weapon event
            String data = Draw.extractValue(eventData, "@wid", "|");
            byte weaponId = -1;
            if (data != null && !data.equals("")) {
                weaponId = Byte.parseByte(data);
            }

            command = new Message((short) 107, weaponId);
        } else if (eventName.equals("OPEN_SKILL_EVENT")) {
            // Open skill event
            String data = Draw.extractValue(eventData, "@sid", "|");
            byte skillId = -1;
            if (data != null && !data.equals("")) {
                skillId = Byte.parseByte(data);
            }

            command = new Message((short) 108, skillId);
        } else if (eventName.equals("CLOSE_SKILL_EVENT")) {
            // Close skill event
            String data = Draw.extractValue(eventData, "@sid", "|");
            byte skillId = -1;
            if (data != null && !data.equals("")) {
                skillId = Byte.parseByte(data);
            }

            command = new Message((short) 109, skillId);
        } else if (eventName.equals("GAME_OVER_EVENT")) {
            // Game over event
            String data = Draw.extractValue(eventData, "@str", "|");
            // The @str text is passed on as extracted, with no default.
            command = new Message((short) 49, data);
        } else if (eventName.equals("SMS_SEND_EVENT")) {
            // SMS send event
            String data = Draw.extractValue(eventData, "@price", "|");
            // Price and the three ids default to 0 rather than -1; the @str text that follows is
            // passed on without a default.
            int price = 0;
            if (data != null && !data.equals("")) {
                price = Integer.parseInt(data);
            }

            data = Draw.extractValue(eventData, "@aId", "|");
            int aId = 0;
            if (data != null && !data.equals("")) {
                aId = Integer.parseInt(data);
            }

            data = Draw.extractValue(eventData, "@yesId", "|");
            int yesId = 0;
            if (data != null && !data.equals("")) {
                yesId = Integer.parseInt(data);
            }

            data = Draw.extractValue(eventData, "@noId", "|");
            int noId = 0;
            if (data != null && !data.equals("")) {
                noId = Integer.parseInt(data);
            }

            data = Draw.extractValue(eventData, "@str", "|");
            command = new Message((short) 50, price, aId, yesId, noId, data);
        }

        // Null when eventName matched none of the branches above; parseEventList then adds nothing
        // for it.
        return command;
    }

}
