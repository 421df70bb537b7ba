/*
 * Lazily creates one process-wide SharedClient and returns the same instance to every caller. It
 * uses the application context when that is non-null and the given context otherwise.
 */
package app.compat;

import android.content.Context;

import app.services.SharedClient;

public final class SharedClientHolder {
  public static final SharedClientHolder instance = new SharedClientHolder();

  public SharedClient client = null;

  public static SharedClient getSharedClient(Context context) {
    SharedClient client;
    synchronized (instance) {
      if (instance.client == null) {
        instance.client = new SharedClient(context.getApplicationContext() != null ?
            context.getApplicationContext() : context, 2);
      }
      client = instance.client;
    }
    return client;
  }
}
