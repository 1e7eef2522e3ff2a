package premium;

/**
 * Posted on the event bus after the premium or ad-free state changed.
 */
public final class PremiumChangedEvent {
}
