/*
 * Reads a locale resource whose header lists key and value strings, and fills a fixed array of
 * string slots with one page at a time. The constructor reads only the header. loadPage reopens
 * the resource whenever the page changes and loads the shared strings first, then the page's own
 * strings into the same slots, so a page string replaces a shared string with the same slot
 * number. Slots a page does not list keep whatever the last load put there.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A loader class for localized text data. The resource's header lists pairs of
 * keys and values; a page of strings is loaded by its index or by matching
 * the start of a given text against the values.
 */
public final class LocalizedText {
    
    public static final char[] EMPTY = {};
    
    private final String         resourcePath;
    private final char[][]              cache;
    public final int            entryCount;
    private final char[][]           keys;
    private final char[][]         values;
    
    public int               currentPage = -1;

    public LocalizedText(String filePath) throws IOException {
        resourcePath = filePath;
        final DataInputStream in = new DataInputStream(getClass().getResourceAsStream(resourcePath));
        // Skips the 16-bit value that loadPage later uses to reach the string data.
        in.skipBytes(2);
        cache      = new char[in.readUnsignedByte()][];
        entryCount = in.readUnsignedByte(); /* (1 byte) amount of data entries */
        keys       = new char[entryCount][];
        values     = new char[entryCount][];
        for (int i = 0; i < entryCount; i++) {
            keys[i]   = in.readUTF().toCharArray();
            values[i] = in.readUTF().toCharArray();
        }
        in.close();
    }

    /** Deals with negative indices. */
    public final char[] getKey(int index) {
        while (index < 0) index += entryCount;
        // Example with 4 entries: -1 becomes 3 and 6 becomes 2.
        return keys[index % entryCount];
    }

    /**
     * Returns the last entry whose value starts with the first
     * {@code targetCompareLength} characters of the content, where '_' and '-'
     * in the content match any character; -1 if there is none.
     */
    private int matchPrefix(char[] content, int targetCompareLength) {
        int record = -1;
        for (int i = 0; i < entryCount; i++) {
            int matchLength  = 0;
            if (values[i].length >= targetCompareLength && content.length >= targetCompareLength) {
                for (int j = 0; j < targetCompareLength; j++) {
                    if (values[i][j] != content[j]) {
                        // Only '_' and '-' in content act as wildcards, not in the values.
                        // Example: content "en_US" fails the 5-character compare against "en-GB"
                        // at 'U' but matches its first 2.
                        if (content[j] != '_' && content[j] != '-') break;
                    }
                    matchLength++;
                }
                // A later match overwrites an earlier one, so the last matching entry wins.
                if (matchLength == targetCompareLength) record = i;
            }
        }
        return record;
    }

    /**
     * Loads the page matching the first 5, else the first 2 characters of the content,
     * else page 0.
     */
    private int findBest(char[] content) {
        int index = matchPrefix(content, 5);
        if (index < 0 && (index = matchPrefix(content, 2)) < 0) {
            index = 0;
        }
        return loadPage(index);
    }
    
    /**
     * Loads the page matching the given text, or page 0 if the text is null.
     */
    public final int findIndex(String text) {
        if (text != null) {
            return findBest(text.toCharArray());
        } else {
            return loadPage(0);
        }
    }

    /**
     * Loads the shared strings and the strings of the given page into the cache,
     * unless that page is already loaded, and returns the page index.
     */
    public final int loadPage(int index) {
        while (index < 0) index += entryCount;

        /* Only reload when the page changes: */
        final int page = index % entryCount;
        if (currentPage != page) {
            // Set before reading, so after a failed read the same page is not read again on the
            // next call.
            currentPage = page;
            try {
                final DataInputStream in = new DataInputStream(
                        getClass().getResourceAsStream(resourcePath)
                );
                // The leading short gives how many bytes follow it before the shared strings
                // block.
                in.skipBytes(
                        in.readUnsignedShort()
                );
                // Each block is a count byte, then that many pairs of a slot byte and a UTF
                // string.
                for (int j = in.readUnsignedByte(); j > 0; j --) {
                    cache[in.readUnsignedByte()] = in.readUTF().toCharArray();
                }

                // Reads the 16-bit value at this page's place in a table of shorts, then skips
                // that many bytes plus 2 to reach the page's block.
                in.skipBytes(2 * currentPage);
                in.skipBytes(2 + in.readUnsignedShort());
                for (int k = in.readUnsignedByte(); k > 0; k --) {
                    cache[in.readUnsignedByte()] = in.readUTF().toCharArray();
                }

                in.close();
            } catch (IOException ex) {
            }
        }

        return currentPage;
    }

    public final char[] getChars(int i) {
        // Returns null for a slot that no load has filled.
        return cache[i];
    }

    public final String getString(int i) {
        return new String(getChars(i));
    }

    public final String[] splitLines(int index) {
        // A trailing newline yields an empty last line: "a\nb" gives {"a","b"} and "a\n" gives
        // {"a",""}.
        final int len = cache[index].length;
        int lines = 1;
        for (int j = 0; j < len; j ++) {
            if (cache[index][j] == '\n') {
                lines += 1;
            }
        }
        final String[] strings = new String[lines];
        for (int l = 0, p = 0; l < lines; l ++) {
            int cl = 0;
            while (p + cl < len && cache[index][p + cl] != '\n') {
                cl += 1;
            }
            strings[l] = new String(cache[index], p, cl);
            p += cl + 1;
        }
        return strings;
    }
    
}
