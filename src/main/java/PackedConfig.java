/*
 * Pulls text fields out of a byte blob by searching it for tag byte sequences. load stores the
 * blob and the tag strings and joins the tags' encoded bytes into one array; offsetOf and
 * copyRange cut a single tag back out of it. readRecords finds each record between an opening and
 * a closing tag, and parseRecord splits it into fields. GameConfig.uploadMode sends those fields
 * either into three parallel vectors or into label and count. The getters parse them as ints and
 * fall back to 0.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class PackedConfig {

    public String label;
    private byte[] data;
    /**
     * Every tag's encoded bytes placed back to back with no separators; offsetOf(i) gives where
     * tag i starts.
     */
    private byte[] offsets;
    private String count;
    private String[] strings;
    /**
     * In upload mode 0, entries, names and scores each gain one element per record, so equal
     * indexes belong to the same record.
     */
    private Vector entries = new Vector();
    public Vector names = new Vector();
    private Vector scores = new Vector();

    public final void load(byte[] raw, String[] keys) {
        // Store the binary configuration blob and the tag strings used to parse it.
        data = raw;
        strings = keys;
        // Precompute the encoded bytes of all tag strings, concatenated.
        offsets = encodeStrings(strings);
    }

    private byte[] encodeStrings(String[] ss) {
        // Serialize each string with a length prefix (modified UTF-8).
        ByteArrayOutputStream buf = null;
        DataOutputStream out = null;
        byte[] result = null;
        try {
            buf = new ByteArrayOutputStream();
            out = new DataOutputStream(buf);
            for (int i = 0; i < ss.length; ++i) {
                out.writeUTF(ss[i]);
            }
            // The two length-prefix bytes of each entry are discarded.
            byte[] written = buf.toByteArray();
            result = new byte[written.length - 2 * ss.length];
            int pos = 0;
            int outPos = 0;
            // writeUTF writes a two-byte length and then the bytes, so pos skips each prefix;
            // stepping by ss[i].length() assumes one byte per char, which holds for chars 1 to
            // 127. Example: tags "<a>" and "</a>" are written as 11 bytes, pos is 2 then 7, and
            // result is the 7 bytes of "<a></a>".
            for (int i = 0; i < ss.length; ++i) {
                if (i > 0) {
                    pos = pos + ss[i - 1].length() + 2;
                } else {
                    pos = 2;
                }
                byte[] piece = copyRange(written, pos, ss[i].length());
                for (int k = 0; k < piece.length; ++k) {
                    result[k + outPos] = piece[k];
                }
                outPos += piece.length;
            }
        } catch (Exception e) {
            // Fall through: result may be null or incomplete on error.
        } finally {
            TileMap.closeOutput(buf);
            TileMap.closeOutput(out);
        }
        return result;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException if start + len passes the end of src.
     */
    private static byte[] copyRange(byte[] src, int start, int len) {
        byte[] dst = new byte[len];
        for (int i = 0; i < dst.length; ++i) {
            dst[i] = src[i + start];
        }
        return dst;
    }

    /**
     * Plain forward search starting at from; returns -11011 when from is past the end or no full
     * match exists. The inner loop stops at the end of the haystack, so a needle cut off there
     * leaves k below its length and is not reported. Example: needle "ab" in "xab" from 0 matches
     * at i 1 with k reaching 2. The needle must hold at least one byte.
     */
    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        if (from > haystack.length - 1) {
            return -11011;
        }

        for (int i = from; i < haystack.length; ++i) {
            if (haystack[i] == needle[0]) {
                int k;
                for (k = 1; i + k <= haystack.length - 1 && k <= needle.length - 1 && haystack[i + k] == needle[k]; ++k) {
                }
                if (k == needle.length) {
                    return i;
                }
            }
        }
        return -11011;
    }

    /**
     * Sums the lengths of the tags before index, e.g. with "<a>" and "</a>" offsetOf(1) is 3; this
     * is right only under the one-byte-per-char rule of encodeStrings.
     */
    private int offsetOf(byte index) {
        int offset = 0;
        for (int i = 0; i < index; ++i) {
            offset += strings[i].length();
        }
        return offset;
    }

    /**
     * Reads at most max records, none when max <= 0; each record lies between an opening and a
     * closing tag chosen by GameConfig.uploadMode.
     */
    public final void readRecords(int max) {
        int pos = 0;
        int read = 0;
        // Mode 0 marks records with tags 2 and 9 and reads fields up to tag 8, so it needs ten
        // tags; other modes use tags 0 to 7.
        if (GameConfig.uploadMode == 0) {
            while (true) {
                byte[] key = copyRange(offsets, offsetOf((byte) 2), strings[2].length());
                int found = indexOf(data, key, pos);
                // The limit is checked after the search, so the loop stops at the first missing
                // opening tag or once max records have been read.
                if (-11011 == found || read >= max) {
                    break;
                }
                int start = found + key.length;
                byte[] endKey = copyRange(offsets, offsetOf((byte) 9), strings[9].length());
                int end = indexOf(data, endKey, start);
                // If the closing tag is missing, end is -11011 and this allocation throws
                // NegativeArraySizeException out of readRecords.
                byte[] value = new byte[end - start];
                System.arraycopy(data, start, value, 0, value.length);
                try {
                    // An UnsupportedEncodingException is ignored, and the record still counts
                    // toward max.
                    parseRecord(value);
                } catch (UnsupportedEncodingException e) {
                }
                // The next search starts after this record's closing tag.
                pos = end + endKey.length;
                read++;
            }

        } else {
            while (true) {
                byte[] key = copyRange(offsets, offsetOf((byte) 0), strings[0].length());
                int found = indexOf(data, key, pos);
                if (-11011 != found && read < max) {
                    int start = found + key.length;
                    byte[] endKey = copyRange(offsets, offsetOf((byte) 7), strings[7].length());
                    int end = indexOf(data, endKey, start);
                    byte[] value = new byte[end - start];
                    System.arraycopy(data, start, value, 0, value.length);
                    try {
                        parseRecord(value);
                    } catch (UnsupportedEncodingException e) {
                    }
                    pos = end + endKey.length;
                    read++;
                } else {
                    break;
                }
            }
        }
    }

    private void parseRecord(byte[] record) throws UnsupportedEncodingException {
        if (GameConfig.uploadMode == 0) {
            // Leitura campo 1
            byte[] key = copyRange(offsets, offsetOf((byte) 3), strings[3].length());
            int start = indexOf(record, key, 0);
            start += key.length;
            key = copyRange(offsets, offsetOf((byte) 4), strings[4].length());
            int end = indexOf(record, key, start);
            String value = new String(record, start, end - start,"utf-8");
            entries.addElement(value);
            // Leitura campo 2
            int pos = end + key.length;
            key = copyRange(offsets, offsetOf((byte) 5), strings[5].length());
            start = indexOf(record, key, pos);
            start += key.length;
            key = copyRange(offsets, offsetOf((byte) 6), strings[6].length());
            end = indexOf(record, key, start);
            value = new String(record, start, end - start,"utf-8");
            names.addElement(value);
            // Leitura campo 3
            pos = end + key.length;
            key = copyRange(offsets, offsetOf((byte) 7), strings[7].length());
            start = indexOf(record, key, pos);
            start += key.length;
            key = copyRange(offsets, offsetOf((byte) 8), strings[8].length());
            end = indexOf(record, key, start);
            value = new String(record, start, end - start,"utf-8");
            scores.addElement(value);

        } else {
            // Leitura campo 1
            byte[] key = copyRange(offsets, offsetOf((byte) 1), strings[1].length());
            int start = indexOf(record, key, 0);
            start += key.length;
            key = copyRange(offsets, offsetOf((byte) 2), strings[2].length());
            int end = indexOf(record, key, start);
            // Outside mode 0 each record overwrites label and count, so after readRecords they
            // hold the last record's values.
            label = new String(record, start, end - start, "utf-8");
            // Leitura campo 2
            int pos = end + key.length;
            key = copyRange(offsets, offsetOf((byte) 5), strings[5].length());
            start = indexOf(record, key, pos);
            start += key.length;
            key = copyRange(offsets, offsetOf((byte) 6), strings[6].length());
            end = indexOf(record, key, start);
            count = new String(record, start, end - start, "utf-8");
        }
    }

    public final int getLastEntryValue() {
        int value;
        try {
            // An empty vector or a non-numeric field gives 0, since elementAt(-1) and parseInt
            // both throw into the catch.
            value = Integer.parseInt((String) entries.elementAt(entries.size() - 1));
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    public final int getCount() {
        int value;
        try {
            // count is null until a record is parsed outside mode 0; parseInt then throws and 0 is
            // returned.
            value = Integer.parseInt(count);
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    public final int getLastScore() {
        int value;
        try {
            value = Integer.parseInt((String) scores.elementAt(scores.size() - 1));
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    public final int[] getScores() {
        // Leaves out the last score: scores "10", "20", "30" give [10, 20]. With no scores the
        // size is -1 and the allocation throws; a non-numeric score becomes 0.
        int[] values = new int[scores.size() - 1];
        for (int i = 0; i < values.length; ++i) {
            if (scores.elementAt(i) != null) {
                try {
                    values[i] = Integer.parseInt((String) scores.elementAt(i));
                } catch (Exception e) {
                    values[i] = 0;
                }
            }
        }

        return values;
    }
}
