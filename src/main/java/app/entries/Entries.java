/*
 * The entries of an enum, as a list in declaration order.
 */
package app.entries;

import java.util.List;

public interface Entries<E extends Enum<E>> extends List<E> {
}
