/*
 * The list that stands for a schedule with nothing to show.
 */
package app.collections;

import java.util.Collections;
import java.util.List;

public abstract class SessionResolver {
  public static final List EMPTY = Collections.emptyList();
}
