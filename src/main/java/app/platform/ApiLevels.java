/*
 * Checks of the platform's API level.
 */
package app.platform;

import android.os.Build;

public final class ApiLevels {
  private ApiLevels() {}

  public static boolean atLeastOreo() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }
}
