package app.browser.dualpane;

/**
 * Posted to close the file pane that is shown.
 */
public final class FileRemovedEvent {}
