/*
 * Size hints for lists built from an iterable.
 */
package app.collections;

import java.util.Collection;

public abstract class Collections2 {
  // A collection gives its size; any other iterable gives 10, the usual starting capacity.
  public static int sizeOrDefault(Iterable<?> iterable) {
    return iterable instanceof Collection ? ((Collection<?>) iterable).size() : 10;
  }
}
