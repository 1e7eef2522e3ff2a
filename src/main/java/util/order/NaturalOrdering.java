/*
 * Natural ordering of Comparables that accepts nulls, also offered as a raw Comparator.
 */
package util.order;

import java.util.Comparator;

/**
 * Orders Comparables by their compareTo. Nulls are accepted: null comes before any value, and two
 * nulls are equal.
 */
final class NaturalOrdering {

    private NaturalOrdering() {
    }

    @SuppressWarnings("unchecked")
    static int compare(Comparable first, Comparable second) {
        // The identity check covers two nulls and a value compared with itself. compare(null, 5)
        // is -1 and compare(5, null) is 1.
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        return first.compareTo(second);
    }

    static Comparator comparator() {
        // Elements that aren't Comparable throw ClassCastException at the cast.
        return (first, second) -> compare((Comparable) first, (Comparable) second);
    }
}
