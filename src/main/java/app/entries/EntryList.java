/*
 * Entries backed by the array of an enum's constants.
 */
package app.entries;

import java.util.AbstractList;

/**
 * Lists the given enum constants without copying the array: get indexes it directly, size and
 * count both return its length, and AbstractList's default add and set reject changes.
 */
public final class EntryList<E extends Enum<E>> extends AbstractList<E> implements Entries<E> {
  private final E[] values;

  public EntryList(E[] values) {
    this.values = values;
  }

  @Override
  public E get(int index) {
    return this.values[index];
  }

  @Override
  public int size() {
    return this.values.length;
  }

  public int count() {
    return this.values.length;
  }
}
