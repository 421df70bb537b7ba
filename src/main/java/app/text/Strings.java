/*
 * Small string builders for keys and descriptions.
 */
package app.text;

public abstract class Strings {
  // For example, 7 and "color_" give "color_7".
  public static String withPrefix(int value, String prefix) {
    return prefix + value;
  }

  // Appends each part in order; a null part appends "null".
  public static StringBuilder appendAll(StringBuilder builder, String... parts) {
    for (String part : parts) {
      builder.append(part);
    }
    return builder;
  }
}
