/*
 * Stand-in for the page-indicator library's (com.romandanylyk:pageindicatorview) animation types,
 * which is not served. The stand-in indicator moves its dot without an animation.
 */
package com.rd.animation.type;

public enum AnimationType {
  /**
   * This stub has only WORM, while the library defines more animation types.
   */
  WORM
}
