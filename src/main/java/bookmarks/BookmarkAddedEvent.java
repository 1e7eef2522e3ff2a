/*
 * An immutable message whose only field is the bookmark that was added.
 */
package bookmarks;

import com.jrummyapps.rootbrowser.bookmarks.Bookmark;

/**
 * Posted after a bookmark was stored, so the drawer shows it.
 */
public class BookmarkAddedEvent {

  public final Bookmark bookmark;

  public BookmarkAddedEvent(Bookmark bookmark) {
    this.bookmark = bookmark;
  }
}
