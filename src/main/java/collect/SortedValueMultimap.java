package collect;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

import base.ObjectUtil;

/**
 * A read-only multimap whose values for each key form a set, sorted when a value comparator is
 * given.
 */
public class SortedValueMultimap<K, V> extends ReadOnlyMultimap<K, V> implements SetMultimap<K, V> {

  /**
   * Returns the empty {@code SortedValueMultimap}.
   */
  public static <K, V> SortedValueMultimap<K, V> empty() {
    // The unchecked cast is sound because the shared empty instance holds no keys or values, so no
    // value of the wrong type can be read from it.
    return (SortedValueMultimap<K, V>) EmptySortedValueMultimap.INSTANCE;
  }

  /** Returns the appropriate value collection type for a multimap. */
  private static <V> ReadOnlySet<V> valuesFor(Comparator<? super V> comparator) {
    // With no comparator the values are a plain set; with one, even the empty set keeps that
    // comparator.
    return (comparator == null) ? ReadOnlySet.empty() : SortedSetBase.emptySet(comparator);
  }

  /** Returns a value collection holding the given values. */
  private static <V> ReadOnlySet<V> valuesOf(Comparator<? super V> comparator, Collection<? extends V> v) {
    return (comparator == null)
        ? ReadOnlySet.copyOf(v)
        : SortedSetBase.copyOfCollection(comparator, v);
  }

  private final transient ReadOnlySet<V> values;

  SortedValueMultimap(ReadOnlyMap<K, ReadOnlySet<V>> m, int size, Comparator<? super V> comparator) {
    super(m, size);
    // This empty set is what get() returns for a key with no values.
    this.values = valuesFor(comparator);
  }

  /**
   * Creates a multimap from entries of keys and their value collections. Keys whose values end up
   * empty are left out.
   *
   * @param entries the keys with the values to be added
   * @param valueComparator the comparator used to sort values
   */
  static <K, V> SortedValueMultimap<K, V> fromEntries(
      Collection<? extends Map.Entry<? extends K, ? extends Collection<? extends V>>> entries,
      Comparator<? super V> valueComparator) {

    // Empty input gives the shared empty instance, so the value comparator is not kept in this
    // case.
    if (entries.isEmpty()) {
      return empty();
    }
    ReadOnlyMap.Builder<K, ReadOnlySet<V>> builder =
        new ReadOnlyMap.Builder<K, ReadOnlySet<V>>(entries.size());
    int size = 0;

    for (Map.Entry<? extends K, ? extends Collection<? extends V>> entry : entries) {
      K key = entry.getKey();
      Collection<? extends V> values = entry.getValue();
      ReadOnlySet<V> set = valuesOf(valueComparator, values);
      // Keys whose collection is empty are skipped, so no key maps to an empty set.
      if (!set.isEmpty()) {
        builder.put(key, set);
        // The size counts values after duplicates are dropped: [a, a, b] adds 2, not 3.
        size += set.size();
      }
    }

    return new SortedValueMultimap<K, V>(builder.build(), size,
        valueComparator);
  }

  /** A builder for creating {@code SortedValueMultimap} instances. */
  public static final class Builder<K, V> extends ReadOnlyMultimap.Builder<K, V> {

    /**
     * Builds the multimap, sorting its keys first when a key comparator was set.
     */
    public SortedValueMultimap<K, V> build() {
      Collection mapEntries = builderMap.entrySet();
      if (keyComparator != null) {
        // The entries are sorted here so that they reach fromEntries in key order.
        mapEntries = Order.from(keyComparator).onKeys().sortedCopy(mapEntries);
      }
      
      return SortedValueMultimap.fromEntries(mapEntries, valueComparator);
    }
  }

  /** Returns a read-only collection of all key-value pairs. */
  @Override
  public ReadOnlySet<Map.Entry<K, V>> entries() {
    ReadOnlySet<Map.Entry<K, V>> result = entryCollection;
    // The entry view is built on the first call and reused after that.
    return (result == null) ? (entryCollection = new EntryCollection<K, V>(this)) : result;
  }

  private transient ReadOnlySet<Map.Entry<K, V>> entryCollection;

  private static final class EntryCollection<K, V> extends ReadOnlySet<Map.Entry<K, V>> {
    private final transient SortedValueMultimap<K, V> multimap;

    EntryCollection(SortedValueMultimap<K, V> multimap) {
      this.multimap = multimap;
    }

    @Override
    public ReadOnlyIterator<Map.Entry<K, V>> iterator() {
      return multimap.entryIterator();
    }

    @Override
    public boolean contains(Object o) {
      if (o instanceof Map.Entry) {
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
        // Membership is answered by a lookup in the multimap, not by scanning the entries.
        return multimap.containsEntry(entry.getKey(), entry.getValue());
      }
      return false;
    }

    @Override
    public int size() {
      return multimap.size();
    }

    @Override
    boolean isPartialView() {
      return false;
    }
  }

  /**
   * Returns the values for the key, or an empty set if it has none.
   */
  @Override
  public ReadOnlySet<V> get(K key) {
    // A missing key yields the empty values set, never null.
    return (ReadOnlySet<V>) ObjectUtil.firstNonNull(map.get(key), values);
  }

}
