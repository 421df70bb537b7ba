/*
 * Runnable posted for activity results, doing one of three jobs chosen by kind. Kind 0 delivers an
 * immediately available result for a request code to its registered callback, or parks it until a
 * callback exists. Kind 1 turns a failed intent-sender launch into a cancelled result whose intent
 * carries the exception. Any other kind forwards the request code and payload to a DispatchHost's
 * target handler.
 */
package app.activity;

import android.content.Intent;
import android.content.IntentSender;

import contract.ImmediateResult;

import handlers.DispatchHost;
import handlers.ResultHandler;

import results.CallbackEntry;
import results.ResultCallback;

public final class ResultTask implements Runnable {
  public final int kind;
  public final int requestCode;
  public final Object owner;
  public final Object payload;

  public ResultTask(Object owner, int requestCode, int kind, Object payload) {
    this.kind = kind;
    this.owner = owner;
    this.requestCode = requestCode;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0: {
        ResultRegistry registry = (ResultRegistry) this.owner;
        Object value = ((ImmediateResult) this.payload).value;
        // A request code with no registered key is dropped with no effect.
        String key = (String) registry.requestCodeToKey.get(this.requestCode);
        if (key != null) {
          CallbackEntry entry = registry.keyToCallback.get(key);
          ResultCallback callback = entry != null ? entry.callback : null;
          if (callback == null) {
            // No callback registered yet: keep the result until one is.
            registry.pendingResults.remove(key);
            registry.parsedPendingResults.put(key, value);
          } else {
            // The callback fires only when the key was marked launched; removing the key means a
            // second delivery for the same launch is ignored.
            if (registry.launchedKeys.remove(key)) {
              callback.onResult(value);
            }
          }
        }
        return;
      }

      case 1: {
        ResultRegistry registry = (ResultRegistry) this.owner;
        IntentSender.SendIntentException ex = (IntentSender.SendIntentException) this.payload;
        Intent resultData = new Intent()
            .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
            .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", ex);

        // Result code 0 is Activity.RESULT_CANCELED; the intent's action and extra mark it as a
        // failed intent-sender request.
        registry.dispatchResult(this.requestCode, 0, resultData);
        return;
      }

      default: {
        DispatchHost dispatcher = (DispatchHost) this.owner;
        ((ResultHandler) dispatcher.target).handle(this.requestCode, this.payload);
        return;
      }
    }
  }
}
