/*
 * Read-only set holding exactly one element, which the constructor rejects if null.
 */
package collect;

import base.Preconditions;

/** Set containing a single element. */
 final class SingletonSet<E> extends ReadOnlySet<E> {
  final transient E element;

  SingletonSet(E element) {
    this.element = Preconditions.checkNotNull(element);
  }

  @Override
  public int size() {
    return 1;
  }

  @Override
  public ReadOnlyIterator<E> iterator() {
    return IteratorUtil.singletonIterator(element);
  }

  @Override
  public boolean contains(Object target) {
    // Membership is decided by the element's own equals, with the element as receiver.
    return element.equals(target);
  }

  @Override
  boolean isPartialView() {
    return false;
  }

  @Override
  public ReadOnlyList<E> asList() {
    return ReadOnlyList.of(element);
  }

  @Override
  public final int hashCode() {
    // Equals the element's hash, matching the Set contract's sum of element hashes for one
    // element.
    return element.hashCode();
  }

  @Override
  int copyIntoArray(Object[] dst, int offset) {
    dst[offset] = element;
    // Returns the next free index, one past the slot just written.
    return offset + 1;
  }

  @Override
  public String toString() {
    String elementToString = element.toString();
    return new StringBuilder(String.valueOf(elementToString).length() + 2)
        .append('[')
        .append(elementToString)
        .append(']')
        .toString();
  }
}
