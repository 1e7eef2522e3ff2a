/*
 * Immutable event carrying the scale factor picked in ResizeFileListDialog.
 */
package app.filelisting;

public class FactorChangedEvent {
    public final double factor;

    FactorChangedEvent(double d) {
        this.factor = d;
    }
}
