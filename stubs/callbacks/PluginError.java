/*
 * Stand-in for the Flutter plugins' error: a code and a message, handed back as a failure.
 */
package callbacks;

public class PluginError extends RuntimeException {
  public final String code;

  public PluginError(String code, String message) {
    super(message);
    this.code = code;
  }
}
