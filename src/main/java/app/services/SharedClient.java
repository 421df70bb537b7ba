/*
 * The process-wide client that SharedClientHolder hands out: the context it was built with and its
 * kind.
 */
package app.services;

import android.content.Context;

public final class SharedClient {
  public final Context context;
  public final int kind;

  public SharedClient(Context context, int kind) {
    this.context = context;
    this.kind = kind;
  }
}
