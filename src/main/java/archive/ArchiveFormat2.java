/*
 * Archive formats offered by the dialog, each with its extension without the dot.
 */
package archive;

public enum ArchiveFormat2 {
    ZIP("zip"),
    TAR("tar");

    private String extension;

    private ArchiveFormat2(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
