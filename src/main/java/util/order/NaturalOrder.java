/*
 * Provides static helpers that forward comparison and comparator creation unchanged to
 * NaturalOrdering.
 */
package util.order;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NaturalOrder extends OrderingBase {

    public static int compare(@Nullable Comparable first,
                              @Nullable Comparable second) {
        return NaturalOrdering.compare(first, second);
    }

    @NotNull()
    public static Comparator comparator() {
        return NaturalOrdering.comparator();
    }
}
