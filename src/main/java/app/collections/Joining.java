/*
 * Joins the string forms of an iterable's elements into one string.
 */
package app.collections;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public abstract class Joining {
  /**
   * Each set bit of defaults replaces one argument with its default, in order: the separator
   * (", "), the prefix and the postfix (none), the transform (each element's toString).
   */
  public static String join(Iterable<?> parts, CharSequence separator, CharSequence prefix,
      CharSequence postfix, Function1<Object, CharSequence> transform, int defaults) {
    return CollectionsKt.joinToString(parts,
        (defaults & 1) != 0 ? ", " : separator,
        (defaults & 2) != 0 ? "" : prefix,
        (defaults & 4) != 0 ? "" : postfix,
        -1, "...",
        (defaults & 8) != 0 ? null : transform);
  }
}
