/*
 * Stand-in for the Flutter engine's method call: a method name and its arguments, which are null,
 * a single value or a map of named values.
 */
package channel;

import java.util.Map;

public final class MethodInvocation {
  public final String method;
  public final Object arguments;

  public MethodInvocation(String method, Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  @SuppressWarnings("unchecked")
  public <T> T argument(String key) {
    if (arguments == null) {
      return null;
    }
    if (arguments instanceof Map) {
      return (T) ((Map<?, ?>) arguments).get(key);
    }
    throw new ClassCastException();
  }
}
