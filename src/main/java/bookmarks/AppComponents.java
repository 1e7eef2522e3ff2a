/*
 * Creates one shared BookmarkStore on the application context when it is first needed and hands it
 * out until release() closes it; a later call then opens a new one.
 */
package bookmarks;

import app.core.AppContext;

/**
 * Holds the app's bookmark store, opened on first use and closed by release().
 */
public class AppComponents {

  private static BookmarkStore bookmarkStore;

  /**
   * Synchronized so that concurrent first calls build only one store.
   */
  public static synchronized BookmarkStore getInstance() {
    if (bookmarkStore == null) {
      bookmarkStore = new BookmarkStore(AppContext.getContext());
    }
    return bookmarkStore;
  }

  public static BookmarkStore getBookmarkStore() {
    return getInstance();
  }

  /**
   * Opens the store once storage may be written, so it is ready before the drawer reads it.
   */
  public static void initStorage() {
    // Creates or opens the database now instead of on the first query.
    getInstance().getWritableDatabase();
  }

  public static synchronized void release() {
    if (bookmarkStore != null) {
      bookmarkStore.close();
      bookmarkStore = null;
    }
  }
}
