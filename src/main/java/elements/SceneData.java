/*
 * Reads a scene description from a resource made of tagged binary blocks and keeps what it parses.
 * This covers entrances with their mission and dialog id lists, triggers, NPC Monster objects
 * keyed by id, and LevelHeader events keyed by name. load expects a "SceneB" tag first, then
 * passes each block to its reader until "SceneE"; dialog blocks go to DialogBox.loadDialogs and
 * are not stored here. clear empties the tables so a later load starts fresh.
 */
package elements;

import java.io.DataInputStream;
import java.util.Hashtable;

import dialog.DialogBox;
import tools.DrawUtil;

public final class SceneData {
    /**
     * Five columns per entrance, but loadInterfaces fills only the first three, so columns 3 and 4
     * stay 0.
     */
    public int[][] entrances;
    /**
     * Three columns per trigger; the middle one is stored one lower than in the file.
     */
    public int[][] triggers;
    public int[][] entranceMissions;
    public int[][] entranceDialogs;
    public Hashtable npcs;
    public Hashtable events;

    public SceneData() {
        this.entrances = null;
        this.triggers = null;
        this.entranceMissions = null;
        this.entranceDialogs = null;
        this.npcs = null;
        this.events = null;
        this.npcs = new Hashtable();
        this.events = new Hashtable();
    }

    public final void clear() {
        this.npcs.clear();
        this.events.clear();
        this.entrances = null;
        this.triggers = null;
        this.entranceMissions = null;
    }

    /**
     * Resolves the path through the class of Object, so it must be absolute, starting with "/". A
     * missing resource makes getResourceAsStream return null and the first readUTF fail.
     */
    public final void load(String path) throws Exception {
        DataInputStream input = new DataInputStream(new Object().getClass().getResourceAsStream(path));

        String tag;
        // Tags are matched by prefix. For a tag not listed, only the tag string itself is read
        // before the next tag.
        if ((tag = input.readUTF()).startsWith("SceneB")) {
            while(!(tag = input.readUTF()).startsWith("SceneE")) {
                if (tag.startsWith("IInterfaceB")) {
                    this.loadInterfaces(input);
                } else if (tag.startsWith("OInterfaceB")) {
                    this.loadOutputs(input);
                } else if (tag.startsWith("NPCB")) {
                    this.loadNpcs(input);
                } else if (tag.startsWith("DialogB")) {
                    DialogBox.loadDialogs(input);
                } else if (tag.startsWith("EventB")) {
                    this.loadEvents(input);
                }
            }

            input.close();
            System.gc();
            return;
        }

        // Thrown when the first string is not a "SceneB" tag.
        throw new IllegalStateException("scene file error");
    }

    private void loadInterfaces(DataInputStream input) throws Exception {
        // readByte is signed, so a count byte above 127 reads negative and the array allocation
        // throws NegativeArraySizeException.
        byte count = input.readByte();
        this.entrances = new int[count][5];
        this.entranceMissions = new int[count][];
        this.entranceDialogs = new int[count][];

        // Per entrance the file holds three signed bytes, then a length-prefixed mission list,
        // then a length-prefixed dialog list. A zero length gives an empty array rather than null.
        for(int index = 0; index < this.entrances.length; ++index) {
            for(int column = 0; column < 3; ++column) {
                this.entrances[index][column] = input.readByte();
            }

            byte length;
            if ((length = input.readByte()) == 0) {
                this.entranceMissions[index] = new int[0];
            } else {
                this.entranceMissions[index] = new int[length];

                for(int zone = 0; zone < this.entranceMissions[index].length; ++zone) {
                    this.entranceMissions[index][zone] = input.readByte();
                }
            }

            if ((length = input.readByte()) == 0) {
                this.entranceDialogs[index] = new int[0];
            } else {
                this.entranceDialogs[index] = new int[length];

                for(int wall = 0; wall < this.entranceDialogs[index].length; ++wall) {
                    this.entranceDialogs[index][wall] = input.readByte();
                }
            }
        }

    }

    private void loadOutputs(DataInputStream input) throws Exception {
        // Each trigger is three bytes; the middle byte is reduced by one, so a stored 1 becomes 0.
        this.triggers = new int[input.readByte()][3];

        for(int index = 0; index < this.triggers.length; ++index) {
            this.triggers[index][0] = input.readByte();
            this.triggers[index][1] = input.readByte() - 1;
            this.triggers[index][2] = input.readByte();
        }

    }

    private void loadNpcs(DataInputStream input) throws Exception {
        byte count = input.readByte();
        String[] imageNames = new String[count];
        String[] ids = new String[count];

        // Per NPC the file holds an id (trimmed), an image name, x and y, then whatever
        // Monster.load reads.
        for(int index = 0; index < count; ++index) {
            ids[index] = input.readUTF().trim();
            imageNames[index] = input.readUTF();
            int posX = input.readByte();
            int posY = input.readByte();
            // Coordinates are read as unsigned bytes, e.g. -56 becomes 200, giving a 0 to 255
            // range.
            if (posX < 0) {
                posX += 256;
            }

            if (posY < 0) {
                posY += 256;
            }

            Monster npc = null;
            Monster previous;
            if (index != 0) {
                int earlier;
                // reuse the sprite sheet of an earlier NPC with the same image
                for(earlier = index - 1; earlier >= 0; --earlier) {
                    if (imageNames[earlier].equals(imageNames[index])) {
                        previous = (Monster)this.npcs.get(ids[earlier]);
                        npc = new Monster(previous.sheet, posX, posY);
                        break;
                    }

                    if (earlier == 0) {
                        npc = !imageNames[index].equals("Null") ? new Monster(DrawUtil.loadImage("/game/" + imageNames[index]), posX, posY) : new Monster(null, posX, posY);
                    }
                }
            } else {
                npc = !imageNames[index].equals("Null") ? new Monster(DrawUtil.loadImage("/game/" + imageNames[index]), posX, posY) : new Monster(null, posX, posY);
            }

            npc.load(input);
            // An id already present is replaced by the newer NPC.
            this.npcs.put(ids[index], npc);
        }

    }

    /**
     * Each event is a key string followed by a LevelHeader that reads its own data. A repeated key
     * keeps the last header read.
     */
    private void loadEvents(DataInputStream input) throws Exception {
        byte count = input.readByte();

        for(int index = 0; index < count; ++index) {
            String key = input.readUTF();
            LevelHeader header;
            (header = new LevelHeader()).readHeader(input);
            this.events.put(key, header);
        }

    }
}
