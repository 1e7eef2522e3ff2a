/*
 * Holds no dimension constants, and its private constructor blocks instantiation.
 */
package com.jrummyapps.android.widget.tbv;

public final class R$dimen {
  private R$dimen() {
  }
}
