/*
 * Carries one immutable flag as an event payload.
 */
package premium;

/**
 * Posted on the event bus by the upgrade dialog: true asks to buy ad removal, false premium.
 */
public final class BooleanHolder {

  public final boolean value;

  public BooleanHolder(boolean value) {
    this.value = value;
  }
}
