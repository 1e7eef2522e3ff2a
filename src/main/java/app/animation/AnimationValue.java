package app.animation;

/**
 * Marks a value that an animation produces, such as {@link app.layout.PaddingBox}.
 */
public interface AnimationValue {
}
