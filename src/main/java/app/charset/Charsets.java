/*
 * The charset used where text is turned into bytes or back without naming one.
 */
package app.charset;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class Charsets {
  public static final Charset DEFAULT = StandardCharsets.UTF_8;
}
