/*
 * Builds fixed-size lists from arrays.
 */
package app.collections;

import java.util.Arrays;
import java.util.List;

public abstract class ArrayLists {
  // The list is a view of the array, in the array's order.
  public static <T> List<T> of(T[] items) {
    return Arrays.asList(items);
  }
}
