/*
 * A fixed list of the two theme names, light first and dark second.
 */
package app.update;

import java.util.List;

import app.collections.ArrayLists;

public abstract class WidgetThemes {
  public static final List<String> themeNames = ArrayLists.of(new String[] {
      "BaseLight",
      "BaseDark",
  });
}
