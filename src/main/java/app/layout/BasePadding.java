package app.layout;

/**
 * Base of the paddings that carry extra values ({@link ExtendedPadding}, {@link StartEndPadding}).
 * It holds no values of its own.
 */
public class BasePadding {
}
