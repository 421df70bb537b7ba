/*
 * Back-press dispatcher of a LifecycleActivity. No callbacks of its own are registered, so each
 * back press goes to the fallback that it was built with.
 */
package app.activity;

public final class CallbackDispatcher {
  public final Runnable fallback;

  public CallbackDispatcher(Runnable fallback) {
    this.fallback = fallback;
  }

  public void onBackPressed() {
    fallback.run();
  }
}
