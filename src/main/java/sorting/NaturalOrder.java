package sorting;

/**
 * Compares two strings, which may be mixes of text and numbers, in a way that puts the
 * numbers in numeric ordering. For example, 'foo2' comes before 'foo10'.
 */
public class NaturalOrder {

    /**
     * Returns negative, zero or positive like compareTo. Both strings are split into alternating
     * runs of digits and non-digits, and the runs are compared in pairs. A null argument throws.
     */
    public static int compare(String thiz, String that) {
        int thisLength = thiz.length();
        int thatLength = that.length();

        int thisMark = 0;
        int thatMark = 0;

        while (thisMark < thisLength && thatMark < thatLength) {
            String thisChunk = chunk(thiz, thisLength, thisMark);
            thisMark += thisChunk.length();

            String thatChunk = chunk(that, thatLength, thatMark);
            thatMark += thatChunk.length();

            // If both chunks contain numeric characters, sort them numerically
            int result;
            // chunk() keeps each run all-digit or all-non-digit, so checking the first character
            // is enough.
            if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {
                // Simple chunk comparison by length.
                int thisChunkLength = thisChunk.length();
                // Numbers are compared without parsing, so digit runs of any length cannot
                // overflow. A longer run counts as a larger number: for "2" and "10", 1 - 2 = -1.
                result = thisChunkLength - thatChunk.length();

                // If equal, the first different number counts
                if (result == 0) {
                    for (int i = 0; i < thisChunkLength; i++) {
                        result = thisChunk.charAt(i) - thatChunk.charAt(i);
                        if (result != 0) {
                            return result;
                        }
                    }
                }
            } else {
                result = thisChunk.compareToIgnoreCase(thatChunk);
            }

            if (result != 0) {
                return result;
            }
        }

        // If every paired chunk was equal, the shorter string comes first, so "foo" sorts before
        // "foo2".
        return thisLength - thatLength;
    }

    /**
     * Needs marker < length. Returns the longest run of one kind starting at marker. It is never
     * empty, so the caller's marks always advance.
     */
    private static String chunk(String string, int length, int marker) {
        StringBuilder chunk = new StringBuilder();
        char c = string.charAt(marker);
        chunk.append(c);
        marker++;
        if (isDigit(c)) {
            while (marker < length) {
                c = string.charAt(marker);
                if (!isDigit(c)) {
                    break;
                }
                chunk.append(c);
                marker++;
            }
        } else {
            while (marker < length) {
                c = string.charAt(marker);
                if (isDigit(c)) {
                    break;
                }
                chunk.append(c);
                marker++;
            }
        }
        return chunk.toString();
    }

    private static boolean isDigit(char ch) {
        // Only ASCII '0' to '9' count as digits. Other Unicode digits are treated as text.
        return ch >= 48 && ch <= 57;
    }
}
