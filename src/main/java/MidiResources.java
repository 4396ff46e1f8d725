/*
 * Loads packed binary resources by id and builds display strings. init reads a 92-entry offset
 * table from the resource r0 and a 153-entry value table from the locale file chosen by register
 * 2. readResource returns an entry's bytes, taken either from the archive named by the id's upper
 * bits or, when bit 31 is set, from a file of its own. One archive stream stays open with its
 * position kept in streamEnd, so reads at rising offsets in the same archive skip forward instead
 * of reopening.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class MidiResources {
    /**
     * Length of the offset table at the head of r0; getResourceSize reads archive end offsets from
     * the entry at 91 plus the archive number.
     */
    private static final int RESOURCE_COUNT = 92;
    /**
     * Bit 31 of an id marks a resource stored in its own file named by its low 15 bits; for
     * example, id 0x80000007 reads the file "7".
     */
    private static final int STANDALONE_FLAG = Integer.MIN_VALUE;
    private static final int STREAM_CLOSED = -2;
    /**
     * Byte position of currentStream within the archive named by currentResource, or STREAM_CLOSED
     * when currentStream cannot be reused. After init it is 92 * 4 = 368, just past the offset
     * table.
     */
    private static int streamEnd = -2;

    private static final char[] LOCALE_NUMBER_FORMATS = new char[]{'#', 8722, '-'};
    /**
     * Filled by loadLocaleTable; it stays all zeros if the locale file is missing.
     */
    private static int[] valueTable;
    /**
     * Non-negative entries are byte offsets from the start of an archive file. Negative entries
     * hold the negated size of a standalone resource and are skipped when sizing archive entries.
     */
    private static int[] offsets;
    private static MidiResources instance;
    private static DataInputStream localeStream;
    private static DataInputStream currentStream;
    private static String currentResource;

    private MidiResources() {
    }

    public static void init() {
        if (instance == null) {
            instance = new MidiResources();
        }
        try {
            int i;
            // The table is read from the head of r0, which leaves currentStream open there for
            // later reads from archive 0.
            currentResource = "r0";
            InputStream is = instance.getClass().getResourceAsStream(currentResource);
            currentStream = new DataInputStream(is);
            offsets = new int[RESOURCE_COUNT];
            for (i = 0; i < offsets.length; i++) {
                offsets[i] = currentStream.readInt();
            }
            streamEnd = offsets.length << 2;
            valueTable = new int[153];
            // Register 2 selects the locale file "l" followed by its number.
            loadLocaleTable(RecordStorage.getRegister(2));
            if (getString(152).compareTo("0") == 0) {
                RecordStorage.setRegister(4, 1);
            } else {
                RecordStorage.setRegister(4, 0);
            }
        } catch (Exception e) {
        }
    }

    public static byte[] readResource(int id) {
        byte[] data = null;
        try {
            if (id != -1) {
                // Bits 16 to 30 give the archive number, so id 0x00010005 reads entry 5 from
                // archive r1.
                int archiveIndex = (id & 0x7FFFFFFF) >> 16;
                DataInputStream is;
                // The open stream is reused only if it is live, belongs to the same archive and
                // the entry is not standalone. The entry's offset must also not lie behind the
                // current position, because the stream can only skip forward. Otherwise the stream
                // is closed and a fresh one is opened at the entry.
                if (streamEnd == STREAM_CLOSED || offsets[id & 0x7FFF] < streamEnd || !currentResource.equals("r" + archiveIndex) || (id & STANDALONE_FLAG) != 0) {
                    if (currentStream != null) {
                        currentStream.close();
                        currentStream = null;
                    }
                    currentResource = "r" + archiveIndex;
                    is = openStream(id);
                } else {
                    // For example, after reading up to byte 1000, an entry at offset 1200 is
                    // reached by skipping 200 bytes.
                    currentStream.skipBytes(offsets[id & 0x7FFF] - streamEnd);
                    is = currentStream;
                }
                data = new byte[getResourceSize(id)];
                is.readFully(data);
                // An archive stream stays open with its position advanced past the data; a
                // standalone file is closed and the cache is marked unusable.
                if ((id & STANDALONE_FLAG) == 0) {
                    streamEnd = offsets[id & 0x7FFF] + data.length;
                    currentStream = is;
                } else {
                    streamEnd = STREAM_CLOSED;
                    is.close();
                }
            }
        } catch (Exception e) {
        }
        return data;
    }

    public static DataInputStream openStream(int id) {
        DataInputStream is = null;
        try {
            if (id != -1) {
                String name;
                if ((id & STANDALONE_FLAG) != 0) {
                    // Standalone file names are the decimal index alone, so index 7 opens "7".
                    name = "" + (id & 0x7FFF);
                } else {
                    name = "r" + ((id & 0x7FFFFFFF) >> 16);
                }
                InputStream in = instance.getClass().getResourceAsStream(name);
                is = new DataInputStream(in);
                if ((id & STANDALONE_FLAG) == 0) {
                    // Archive offsets count from the start of the file, so a fresh stream skips
                    // straight to the entry.
                    is.skipBytes(offsets[id & 0x7FFF]);
                }
            }
        } catch (Exception e) {
        }
        // The returned stream is separate from the cached one. Invalidating the position makes the
        // next readResource reopen its archive instead of skipping on currentStream.
        streamEnd = STREAM_CLOSED;
        return is;
    }

    public static Image loadImage(int id) {
        Image img = null;
        try {
            if (id != -1) {
                byte[] data = readResource(id);
                // Decodes the bytes as an image file; an id of -1 or a failed read or decode
                // returns null.
                img = Image.createImage(data, 0, data.length);
            }
        } catch (Exception e) {
        }
        return img;
    }

    private static int getResourceSize(int id) {
        int size = 0;
        if (id != -1) {
            // Archive entries store no length. The size is the gap to the next non-negative
            // offset, so offsets 400 and 650 give 250.
            int index = id & 0x7FFF;
            if ((id & STANDALONE_FLAG) == 0) {
                int nextIndex = index + 1;
                while (offsets[nextIndex] < 0) {
                    nextIndex++;
                }
                // When no later entry follows in this archive, because the index reaches 91 or the
                // next offset does not increase, the end comes from the entry at 91 plus the
                // archive number.
                if (nextIndex >= 91 || offsets[nextIndex] <= offsets[index]) {
                    size = offsets[91 + ((id & 0x7FFFFFFF) >> 16)] - offsets[index];
                } else {
                    size = offsets[nextIndex] - offsets[index];
                }
            } else {
                // Standalone sizes are stored negated, so an entry of -512 gives 512.
                size = -offsets[index];
            }
        }
        return size;
    }

    public static void close() {
        try {
            if (currentStream != null) {
                // Marking the position closed makes the next readResource reopen its archive
                // rather than use the closed stream.
                streamEnd = STREAM_CLOSED;
                currentStream.close();
                currentStream = null;
            }
            if (localeStream != null) {
                localeStream.close();
                localeStream = null;
            }
        } catch (Exception e) {
        }
    }

    private static void loadLocaleTable(int localeId) {
        try {
            InputStream raw = instance.getClass().getResourceAsStream("l" + localeId);
            // A missing locale file leaves valueTable as it was.
            if (raw == null) {
                return;
            }
            localeStream = new DataInputStream(raw);
            // The first seven bytes and one UTF string are passed over unread before the 153
            // integers.
            localeStream.skipBytes(7);
            localeStream.readUTF();
            for (int i = 0; i < valueTable.length; i++) {
                valueTable[i] = localeStream.readInt();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same as getFormattedString with null args, so ids that fill in key names by themselves still
     * get them.
     */
    public static synchronized String getString(int id) {
        return getFormattedString(id, null);
    }

    /**
     * Maps a text id to an entry index and an argument list for KeyTextTable.format. Ids missing
     * from the switch keep index -1 and null params. Key names are read from the MIDlet's canvas,
     * so the GameMIDlet constructor must have run first. Any exception makes the result null.
     */
    public static synchronized String getFormattedString(int id, String[] args) {
        String result = null;
        try {
            int index = -1;
            String[] params = null;
            switch (id) {
                case 0:
                    index = 30;
                    break;
                case 54:
                    index = 3;
                    // Pass-through ids hand the caller's array on as is; with null args the entry
                    // gets null params.
                    if (args != null) {
                        params = args;
                    }
                    break;
                case 55:
                    index = 21;
                    if (args != null) {
                        params = new String[2];
                        // Ids 55 and 34 put the name of key 5 first and the caller's first
                        // argument second, so args {"3"} becomes {name of key 5, "3"}. Without
                        // args they get null params.
                        params[0] = GameMIDlet.getInstance().canvas.getKeyName(Canvas.KEY_NUM5);
                        params[1] = args[0];
                    }
                    break;
                case 56:
                    index = 70;
                    break;
                case 57:
                    index = 22;
                    break;
                case 58:
                    index = 10;
                    if (args != null) {
                        params = args;
                    }
                    break;
                case 59:
                    index = 11;
                    if (args != null) {
                        params = args;
                    }
                    break;
                case 60:
                    index = 12;
                    break;
                case 62:
                    index = 54;
                    if (args != null) {
                        params = args;
                    }
                    break;
                case 63:
                    index = 55;
                    if (args != null) {
                        params = args;
                    }
                    break;
                case 64:
                    index = 50;
                    // Here key names are supplied only when args is null, and any args the caller
                    // gives are dropped. So getString(64) yields index 50 with {name of key 5},
                    // and the same holds for 65, 2, 3, 38, 39 and 47 with their own keys.
                    if (args == null) {
                        params = new String[1];
                        params[0] = GameMIDlet.getInstance().canvas.getKeyName(Canvas.KEY_NUM5);
                    }
                    break;
                case 65:
                    index = 51;
                    if (args == null) {
                        params = new String[1];
                        params[0] = GameMIDlet.getInstance().canvas.getKeyName(Canvas.KEY_NUM5);
                    }
                    break;
                case 66:
                    index = 52;
                    break;
                case 67:
                    index = 59;
                    if (args != null) {
                        params = args;
                    }
                    break;
                case 68:
                    index = 60;
                    break;
                case 69:
                    index = 58;
                    if (args != null) {
                        params = args;
                    }
                    break;
                case 70:
                    index = 56;
                    break;
                case 71:
                    index = 71;
                    break;
                case 72:
                    index = 72;
                    break;
                case 73:
                    index = 73;
                    break;
                case 74:
                    index = 74;
                    break;
                case 75:
                    index = 75;
                    break;
                case 76:
                    index = 76;
                    break;
                case 77:
                    index = 77;
                    break;
                case 78:
                    index = 78;
                    break;
                case 79:
                    index = 79;
                    break;
                case 80:
                    index = 45;
                    break;
                case 81:
                    index = 28;
                    break;
                case 82:
                    index = 65;
                    break;
                case 83:
                    index = 91;
                    break;
                case 84:
                    index = 85;
                    break;
                case 85:
                    index = 87;
                    break;
                case 86:
                    index = 89;
                    break;
                case 87:
                    index = 92;
                    break;
                case 88:
                    index = 86;
                    break;
                case 89:
                    index = 88;
                    break;
                case 90:
                    index = 90;
                    break;
                case 91:
                    index = 64;
                    break;
                case 92:
                    index = 63;
                    break;
                case 93:
                    index = 83;
                    if (args != null) {
                        params = args;
                    }
                    break;
                case 94:
                    index = 81;
                    if (args != null) {
                        params = args;
                    }
                    break;
                case 95:
                    index = 80;
                    if (args != null) {
                        params = args;
                    }
                    break;
                case 96:
                    index = 82;
                    break;
                case 98:
                    index = 25;
                    break;
                case 99:
                    index = 53;
                    break;
                case 100:
                    index = 61;
                    break;
                case 101:
                    index = 57;
                    break;
                case 102:
                    index = 62;
                    break;
                case 118:
                    index = 2;
                    break;
                case 146:
                    index = 84;
                    break;
                case 150:
                    index = 33;
                    break;
                case 151:
                    index = 35;
                    break;
                case 152:
                    // Id 152 is the string whose value sets register 4 in init and on every
                    // GameMIDlet game tick.
                    index = 93;
                    break;
                case 153:
                    index = 42;
                    break;
                case 154:
                    index = 46;
                    break;
                case 155:
                    index = 47;
                    break;
                case 156:
                    index = 48;
                    break;
                case 157:
                    index = 49;
                    break;
                case 158:
                    index = 27;
                    break;
                case 159:
                    index = 26;
                    break;
                case 160:
                    index = 29;
                    break;
                case 2:
                    index = 1;
                    if (args == null) {
                        params = new String[1];
                        params[0] = GameMIDlet.getInstance().canvas.getKeyName(Canvas.KEY_NUM5);
                    }
                    break;
                case 3:
                    index = 0;
                    if (args == null) {
                        params = new String[1];
                        params[0] = GameMIDlet.getInstance().canvas.getKeyName(Canvas.KEY_NUM5);
                    }
                    break;
                case 4:
                    index = 43;
                    break;
                case 5:
                    index = 39;
                    break;
                case 7:
                    index = 31;
                    break;
                case 8:
                    index = 32;
                    break;
                case 9:
                    index = 44;
                    break;
                case 10:
                    index = 38;
                    break;
                case 15:
                    index = 41;
                    break;
                case 17:
                    index = 40;
                    break;
                case 19:
                    index = 36;
                    break;
                case 22:
                    index = 34;
                    break;
                case 34:
                    index = 23;
                    if (args != null) {
                        params = new String[2];
                        params[0] = GameMIDlet.getInstance().canvas.getKeyName(Canvas.KEY_NUM5);
                        params[1] = args[0];
                    }
                    break;
                case 35:
                    index = 24;
                    break;
                case 36:
                    index = 4;
                    break;
                case 37:
                    index = 5;
                    break;
                case 38:
                    index = 7;
                    if (args == null) {
                        params = new String[1];
                        params[0] = GameMIDlet.getInstance().canvas.getKeyName(Canvas.KEY_NUM5);
                    }
                    break;
                case 39:
                    index = 19;
                    if (args == null) {
                        params = new String[5];
                        params[0] = GameMIDlet.getInstance().canvas.getKeyName(Canvas.KEY_NUM4);
                        params[1] = GameMIDlet.getInstance().canvas.getKeyName(Canvas.KEY_NUM6);
                        params[2] = GameMIDlet.getInstance().canvas.getKeyName(Canvas.KEY_NUM2);
                        params[3] = GameMIDlet.getInstance().canvas.getKeyName(Canvas.KEY_NUM8);
                        params[4] = GameMIDlet.getInstance().canvas.getKeyName(Canvas.KEY_NUM5);
                    }
                    break;
                case 6:
                    index = 37;
                    break;
                case 40:
                    index = 18;
                    break;
                case 41:
                    index = 8;
                    if (args != null) {
                        params = args;
                    }
                    break;
                case 42:
                    index = 9;
                    break;
                case 43:
                    index = 67;
                    if (args != null) {
                        params = args;
                    }
                    break;
                case 44:
                    index = 68;
                    if (args != null) {
                        params = args;
                    }
                    break;
                case 45:
                    index = 69;
                    break;
                case 46:
                    index = 6;
                    break;
                case 47:
                    index = 14;
                    if (args == null) {
                        params = new String[2];
                        params[0] = GameMIDlet.getInstance().canvas.getKeyName(Canvas.KEY_NUM2);
                        params[1] = GameMIDlet.getInstance().canvas.getKeyName(Canvas.KEY_NUM8);
                    }
                    break;
                case 48:
                    index = 15;
                    break;
                case 49:
                    index = 16;
                    break;
                case 50:
                    index = 17;
                    break;
                case 51:
                    index = 20;
                    if (args != null) {
                        params = args;
                    }
                    break;
                case 52:
                    index = 13;
                    break;
                case 53:
                    index = 66;
                    if (args != null) {
                        params = args;
                    }
                    break;
            }
            // For any id not listed above, index -1 and null params reach format.
            result = KeyTextTable.format(index, params);
        } catch (Exception e) {
        }
        return result;
    }
}
