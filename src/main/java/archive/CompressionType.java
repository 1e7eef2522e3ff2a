/*
 * Compressors that can wrap a TAR archive, in spinner order.
 */
package archive;

public enum CompressionType {
    NONE,
    GZIP,
    BZIP2,
    XZ
}
