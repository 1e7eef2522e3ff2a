package collect;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.NavigableSet;

import base.Preconditions;

/**
 * A read-only navigable set whose elements are ordered by a comparator.
 */

public abstract class SortedSetBase<E> extends SortedSetSupport<E>
    implements NavigableSet<E>, SortedIterable<E> {
  final transient Comparator<? super E> comparator;

  SortedSetBase(Comparator<? super E> comparator) {
    this.comparator = comparator;
  }

  /**
   * Returns an empty sorted set that uses {@code comparator} to order its elements.
   */
  static <E> ArraySortedSet<E> emptySet(
      Comparator<? super E> comparator) {
    // Natural ordering shares one empty instance instead of allocating a new one.
    if (Order.natural().equals(comparator)) {
      return (ArraySortedSet<E>) ArraySortedSet.NATURAL_EMPTY_SET;
    }
    return new ArraySortedSet<E>(ReadOnlyList.empty(), comparator);
  }

  /**
   * Sorts the first {@code n} elements of {@code contents} in place, drops duplicates and returns
   * them as a sorted set.
   */
  static <E> SortedSetBase<E> construct(
      Comparator<? super E> comparator, int n, E... contents) {
    if (n == 0) {
      return emptySet(comparator);
    }
    // Nulls among the first n elements are rejected before the comparator sees them.
    ArrayUtil.checkElementsNotNull(contents, n);
    Arrays.sort(contents, 0, n, comparator);
    // This removes duplicates in place and keeps the first element of each run that compares
    // equal. For example, [b, a, b, c] sorts to [a, b, b, c] and leaves uniques = 3.
    int uniques = 1;
    for (int i = 1; i < n; i++) {
      E cur = contents[i];
      E prev = contents[uniques - 1];
      if (comparator.compare(cur, prev) != 0) {
        contents[uniques++] = cur;
      }
    }
    // The dropped slots are cleared so the array no longer refers to the discarded elements.
    Arrays.fill(contents, uniques, n, null);
    // The array is shrunk only when under half of it is used. With length 10 and 4 uniques it is
    // copied down to 4; with 5 uniques the array of 10 is kept.
    if (uniques < contents.length / 2) {
      contents = Arrays.copyOf(contents, uniques);
    }
    return new ArraySortedSet<E>(ReadOnlyList.fromArray(contents, uniques), comparator);
  }

  /**
   * Returns a sorted set containing the specified elements sorted by the specified comparator.
   * A sorted set with the same comparator that is not a partial view is returned as it is.
   */
  public static <E> SortedSetBase<E> copyOf(
      Comparator<? super E> comparator, Iterable<? extends E> elements) {
    Preconditions.checkNotNull(comparator);
    boolean hasSameComparator = SortedIterables.hasSameComparator(comparator, elements);

    // An existing set is returned as is only if its comparator matches and it is not a partial
    // view. Otherwise its elements are copied.
    if (hasSameComparator && (elements instanceof SortedSetBase)) {
      @SuppressWarnings("unchecked")
      SortedSetBase<E> original = (SortedSetBase<E>) elements;
      if (!original.isPartialView()) {
        return original;
      }
    }
    // The elements are copied to an array so that construct can sort and compact it without
    // touching the source.
    E[] array = (E[]) IterableUtil.toArray(elements);
    return construct(comparator, array.length, array);
  }

  /**
   * Returns a sorted set containing the given elements sorted by the given {@code
   * Comparator}.
   */
  public static <E> SortedSetBase<E> copyOfCollection(
      Comparator<? super E> comparator, Collection<? extends E> elements) {
    return copyOf(comparator, elements);
  }

  /** Compares two elements with a comparator whose element type is not known. */
  static int unsafeCompare(Comparator<?> comparator, Object left, Object right) {
    return ((Comparator<Object>) comparator).compare(left, right);
  }

  @Override
  public abstract ReadOnlyIterator<E> iterator();

  @Override
  public abstract ReadOnlyIterator<E> descendingIterator();

  /** The comparator that orders this sorted set. */
  @Override
  public Comparator<? super E> comparator() {
    return comparator;
  }

  @Override
  public E first() {
    return iterator().next();
  }

  @Override
  public E last() {
    return descendingIterator().next();
  }

  @Override
  public E lower(E element) {
    // Returns the last element strictly below the given one, or null if there is none.
    return IteratorUtil.getNext(headSet(element, false).descendingIterator(), null);
  }

  @Override
  public E floor(E element) {
    return IteratorUtil.getNext(headSet(element, true).descendingIterator(), null);
  }

  @Override
  public E ceiling(E element) {
    // Returns the first element at or above the given one, or null if there is none.
    return IterableUtil.getFirst(tailSet(element, true), null);
  }

  @Override
  public E higher(E element) {
    return IterableUtil.getFirst(tailSet(element, false), null);
  }

  @Override
  @Deprecated
  public final E pollFirst() {
    throw new UnsupportedOperationException();
  }

  @Override
  @Deprecated
  public final E pollLast() {
    throw new UnsupportedOperationException();
  }

  transient SortedSetBase<E> descending;

  @Override
  public SortedSetBase<E> descendingSet() {
    SortedSetBase<E> result = descending;
    if (result == null) {
      // Both directions are linked, so descendingSet().descendingSet() returns this set without
      // building a third one.
      result = descending = createDescending();
      result.descending = this;
    }
    return result;
  }

  abstract SortedSetBase<E> createDescending();

  @Override
  public SortedSetBase<E> subSet(
      E fromElement, boolean fromInclusive, E toElement, boolean toInclusive) {
    Preconditions.checkNotNull(fromElement);
    Preconditions.checkNotNull(toElement);
    // The lower bound must not come after the upper bound, but equal bounds are allowed.
    Preconditions.checkArgument(comparator.compare(fromElement, toElement) <= 0);
    return subSetImpl(fromElement, fromInclusive, toElement, toInclusive);
  }

  @Override
  public SortedSetBase<E> subSet(E fromElement, E toElement) {
    return subSet(fromElement, true, toElement, false);
  }

  @Override
  public SortedSetBase<E> headSet(E toElement) {
    return headSet(toElement, false);
  }

  @Override
  public SortedSetBase<E> headSet(E toElement, boolean inclusive) {
    return headSetImpl(Preconditions.checkNotNull(toElement), inclusive);
  }

  @Override
  public SortedSetBase<E> tailSet(E fromElement) {
    return tailSet(fromElement, true);
  }

  @Override
  public SortedSetBase<E> tailSet(E fromElement, boolean inclusive) {
    return tailSetImpl(Preconditions.checkNotNull(fromElement), inclusive);
  }

  /**
   * Returns a set of the same type and with the same comparator as this set, containing elements in
   * the given range.
   */
  abstract SortedSetBase<E> subSetImpl(
      E fromElement, boolean fromInclusive, E toElement, boolean toInclusive);

  /**
   * Returns a set of the same type and with the same comparator as this set, containing the
   * elements before a given element.
   */
  abstract SortedSetBase<E> headSetImpl(E toElement, boolean inclusive);

  /**
   * Returns a set of the same type and with the same comparator as this set, containing the
   * elements from a given element on.
   */
  abstract SortedSetBase<E> tailSetImpl(E fromElement, boolean inclusive);

  int compare(Object a, Object b) {
    return unsafeCompare(comparator, a, b);
  }
}
