/*
 * Declares two integer identifier constants; the private constructor blocks instantiation.
 */
package androidx.activity;

public final class R$id {

  public static final int a = 2131363346;
  public static final int b = 2131363790;

  private R$id() {
  }
}
