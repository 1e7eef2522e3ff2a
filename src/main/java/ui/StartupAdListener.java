package ui;

/**
 * Posted on the event bus once the remote configs are applied, so startup ads may be shown.
 */
public final class StartupAdListener {
}
