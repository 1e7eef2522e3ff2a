package app.browser.dualpane;

/**
 * Posted to open one more file pane.
 */
public final class StorageAddedEvent {}
