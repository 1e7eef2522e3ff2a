/*
 * Provides null-tolerant string helpers: case conversion fixed to Locale.ENGLISH, title casing,
 * hex encoding of byte arrays and message digests by algorithm name. toTitleCase, normalizeTitle,
 * toHexString and endsWithIgnoreCase all go through the case helpers, so their results do not
 * depend on the device locale.
 */
package app.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

@SuppressWarnings("WeakerAccess")
public class StringUtils {

    private static final Pattern whitespacePattern = Pattern.compile("(?: |\\u00A0|\\s|[\\s&&[^ ]])\\s*");

    public static String toTitleCase(String input) {
        if (isEmpty(input)) {
            return input;
        }

        // A letter is uppercased only when it is the first letter at the start or after
        // whitespace. Other characters leave the flag as they found it, so "1st place" becomes
        // "1St Place" and "o'neil" becomes "O'neil". Letters that are not first are kept as they
        // are, so "hELLO" becomes "HELLO".
        char[] chars = input.toCharArray();
        boolean found = true;

        String result = "";

        for (char c : chars) {
            if (found && Character.isLetter(c)) { // You can add other chars here
                found = false;
                result += Character.toUpperCase(c);
            } else {
                if (Character.isWhitespace(c)) { // You can add other chars here
                    found = true;
                }
                result += c;
            }
        }

        return result;
    }

    /**
     * Lowercasing first leaves only the word-initial letters capital, so "hELLO wORLD" becomes
     * "Hello World". A null input passes through as null.
     */
    public static String normalizeTitle(String input) {
        return toTitleCase(toLowerCase(input));
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Signum 1 reads the bytes as unsigned, which drops leading zero bytes; zeros are put back
        // up to two digits a byte, so {0x00, 0x0A} gives "000A". An empty array gives "00".
        BigInteger bi = new BigInteger(1, bytes);
        String hex = bi.toString(16);
        while (hex.length() < bytes.length * 2) hex = "0" + hex;
        if (hex.length() % 2 == 0) {
            return StringUtils.toUpperCase(hex);
        } else {
            return "0" + StringUtils.toUpperCase(hex);
        }
    }

    /**
     * Both sides are lowercased with Locale.ENGLISH. A null str or a null suffix throws
     * NullPointerException, because endsWith is then called on null or with null.
     */
    public static boolean endsWithIgnoreCase(String str, String suffix) {
        return StringUtils.toLowerCase(str).endsWith(StringUtils.toLowerCase(suffix));
    }

    /**
     * Gets a new MessageDigest on each call, so concurrent calls share no state. The method
     * returns null when no provider supports the algorithm, so callers must check for it.
     */
    public static byte[] digest(byte[] data, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data);
            return digest.digest();
        } catch (NoSuchAlgorithmException ignored) {
            return null;
        }
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * A fixed Locale.ENGLISH keeps locale-specific rules, such as the Turkish dotless i, from
     * changing the result.
     */
    public static String toLowerCase(String input) {
        return input == null ? null : input.toLowerCase(Locale.ENGLISH);
    }

    public static String toUpperCase(String input) {
        return input == null ? null : input.toUpperCase(Locale.ENGLISH);
    }
}
