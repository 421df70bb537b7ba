/*
 * Stand-in for FirebaseApp's lookup by name: one app object per name, made on first use.
 */
package provider;

import java.util.HashMap;
import java.util.Map;

public final class AuthInstanceProvider {
  private static final Map<String, AuthInstanceProvider> apps = new HashMap<>();

  public static synchronized AuthInstanceProvider forName(String name) {
    return apps.computeIfAbsent(name, key -> new AuthInstanceProvider());
  }
}
