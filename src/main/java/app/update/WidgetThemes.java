/*
 * A fixed list of the two theme names, light first and dark second.
 */
package app.update;

import java.util.Arrays;
import java.util.List;

public abstract class WidgetThemes {
  public static final List<String> themeNames = Arrays.asList(new String[] {
      "BaseLight",
      "BaseDark",
  });
}
