/*
 * One callback a view implements to reload its content on request.
 */
package refresh;

/**
 * Implemented by a view that reloads what it shows when asked to.
 */
public interface RefreshRequestListener {

  void onRefresh();
}
