/*
 * Stand-in for the billing plugin's end of a call to the Dart side that nothing waits for: a
 * failed outcome is logged.
 */
package callbacks

import android.util.Log

class CompletionHandler(val kind: Int) : ResultCallback {
  override fun invoke(result: Any?) {
    (result as Result<*>).exceptionOrNull()?.let { Log.e("BillingCallbackApi", "The Dart side failed the call", it) }
  }
}
