package util.order;

/**
 * Base of the ordering entry points such as {@link NaturalOrder}.
 */
public class OrderingBase {
}
