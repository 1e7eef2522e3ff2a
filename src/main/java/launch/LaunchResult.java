/*
 * A marker type with a private constructor, so no instance can ever be made.
 */
package launch;

/**
 * The result of the launch tasks that run after the main screen is created. They hand nothing
 * back, so there is no value yet.
 */
public final class LaunchResult {

  private LaunchResult() {
  }
}
