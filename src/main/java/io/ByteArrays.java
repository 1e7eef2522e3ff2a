/*
 * Byte-array comparisons: an all-zero check, a region match that can treat zero padding as equal,
 * and an ASCII string match built on top of it.
 */
package io;

import java.io.UnsupportedEncodingException;

public class ByteArrays {

    /**
     * Only the first length bytes are checked, so a length of 0 returns true.
     */
    public static boolean isZeroed(byte[] bytes, int length) {
        for (int i = 0; i < length; i++) {
            if (bytes[i] != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * The shared prefix must match. Equal lengths then mean true. Unequal lengths match only with
     * assumeZeroed and all-zero surplus bytes, so "ab" against "ab" plus two zero bytes matches
     * only when assumeZeroed is true.
     */
    public static boolean regionMatches(byte[] data, int offset, int length,
                                        byte[] other, int otherOffset, int otherLength, boolean assumeZeroed) {
        int minLength = length < otherLength ? length : otherLength;

        for (int pos = 0; pos < minLength; pos++) {
            if (data[offset + pos] != other[otherOffset + pos]) {
                return false;
            }
        }

        if (length == otherLength) {
            return true;
        }

        if (assumeZeroed) {
            if (length > otherLength) {
                for (int pos = otherLength; pos < length; pos++) {
                    if (data[offset + pos] != 0) {
                        return false;
                    }
                }
            } else {
                for (int pos = length; pos < otherLength; pos++) {
                    if (other[otherOffset + pos] != 0) {
                        return false;
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * assumeZeroed is false here, so the ASCII bytes must fill the region exactly; every JVM
     * supports US-ASCII, so the catch only wraps the checked exception.
     */
    public static boolean asciiMatches(String data, byte[] other, int otherOffset, int otherLength) {
        final byte[] bytes;
        try {
            bytes = data.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return regionMatches(bytes, 0, bytes.length, other, otherOffset, otherLength, false);
    }
}
