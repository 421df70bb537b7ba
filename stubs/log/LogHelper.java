/*
 * Stand-in for the data transport library's logging helper: Android log calls under a tag made
 * from the component's name.
 */
package log;

import android.util.Log;

public final class LogHelper {
  public static String tag(String name) {
    return "Transport." + name;
  }

  public static void debug(String name, String format, Object argument) {
    String tag = tag(name);
    if (Log.isLoggable(tag, Log.DEBUG)) {
      Log.d(tag, String.format(format, argument));
    }
  }

  public static void error(Throwable error, String name, String message) {
    String tag = tag(name);
    if (Log.isLoggable(tag, Log.ERROR)) {
      Log.e(tag, message, error);
    }
  }
}
