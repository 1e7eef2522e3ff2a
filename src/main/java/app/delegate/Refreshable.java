/*
 * Contract for objects that can be told to refresh.
 */
package app.delegate;

public interface Refreshable {
    void refresh();
}
