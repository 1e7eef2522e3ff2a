/*
 * Chooses whether HintView clears a circle or a rounded rectangle around its target.
 */
package showcase;

/**
 * The shape of the hole a HintView cuts around its target.
 */
public enum HintShape {
  CIRCLE,
  ROUNDED_RECTANGLE
}
