/*
 * ZIP levels; value is the numeric level, with DEFAULT set to -1.
 */
package archive;

public enum CompressionLevel {
    NONE(0), LOW(1), GOOD(3), DEFAULT(-1), HIGH(8), ULTRA(9);

    public int value;

    private CompressionLevel(final int value) {
        this.value = value;
    }
}
