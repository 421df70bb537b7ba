/*
 * Stand-in for the library's failure report posted to the UI thread: it answers a method call with
 * the error that ended the work. Kind 5 is the update download, the only report the app posts.
 */
package dispatch;

import results.MethodResult;

public final class ReportRunnable implements Runnable {
  public final int kind;
  public final MethodResult callback;
  public final Exception error;

  public ReportRunnable(int kind, MethodResult callback, Exception error) {
    this.kind = kind;
    this.callback = callback;
    this.error = error;
  }

  @Override
  public final void run() {
    this.callback.error("update_failed", this.error.getMessage(), null);
  }
}
