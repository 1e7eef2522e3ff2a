/*
 * Exposes one int constant a, set in a static initializer; the class cannot be instantiated.
 */
package coil.base;

public final class R$id {
  public static final int a;

  static {
    a = 2131362274;
  }

  private R$id() {
  }
}
