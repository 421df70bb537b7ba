/*
 * Activity result registry of a LifecycleActivity. Each key registered with a callback gets a
 * request code; launching the key starts an activity for a result, or an intent sender, or hands
 * on a result that is known at launch. A result reaches the key's callback once when the key was
 * launched; otherwise it is kept until a callback is registered. StateSaver kind 0 saves the
 * codes, keys, launched keys and pending results, and restore reads them back.
 */
package app.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import contract.ImmediateResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import results.CallbackEntry;
import results.ResultCallback;

public final class ResultRegistry {
  public final Activity activity;
  public final LinkedHashMap<Integer, String> requestCodeToKey = new LinkedHashMap<>();
  public final LinkedHashMap<String, Integer> keyToRequestCode = new LinkedHashMap<>();
  public final LinkedHashMap<String, CallbackEntry> keyToCallback = new LinkedHashMap<>();
  public final ArrayList<String> launchedKeys = new ArrayList<>();
  public final LinkedHashMap<String, Object> parsedPendingResults = new LinkedHashMap<>();
  public final Bundle pendingResults = new Bundle();

  public ResultRegistry(Activity activity) {
    this.activity = activity;
  }

  // Gives the key a request code above those that the activity uses itself, and hands the
  // callback any result that arrived for the key before it.
  public int register(String key, ResultCallback callback) {
    Integer requestCode = keyToRequestCode.get(key);
    if (requestCode == null) {
      requestCode = 0x10000;
      while (requestCodeToKey.containsKey(requestCode)) {
        requestCode++;
      }
      requestCodeToKey.put(requestCode, key);
      keyToRequestCode.put(key, requestCode);
    }
    keyToCallback.put(key, new CallbackEntry(callback));
    if (parsedPendingResults.containsKey(key)) {
      callback.onResult(parsedPendingResults.remove(key));
    }
    Bundle pending = pendingResults.getBundle(key);
    if (pending != null) {
      pendingResults.remove(key);
      callback.onResult(new Instrumentation.ActivityResult(
          pending.getInt("resultCode"), (Intent) pending.getParcelable("data")));
    }
    return requestCode;
  }

  // input is an ImmediateResult, an IntentSender or an Intent.
  public void launch(String key, Object input) {
    int requestCode = keyToRequestCode.get(key);
    launchedKeys.add(key);
    Handler handler = new Handler(Looper.getMainLooper());
    if (input instanceof ImmediateResult) {
      handler.post(new ResultTask(this, requestCode, 0, input));
    } else if (input instanceof IntentSender) {
      try {
        activity.startIntentSenderForResult((IntentSender) input, requestCode, null, 0, 0, 0);
      } catch (IntentSender.SendIntentException e) {
        handler.post(new ResultTask(this, requestCode, 1, e));
      }
    } else {
      activity.startActivityForResult((Intent) input, requestCode);
    }
  }

  // Returns false for a request code that no key holds, so the activity handles it itself.
  public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
    String key = requestCodeToKey.get(requestCode);
    if (key == null) {
      return false;
    }
    CallbackEntry entry = keyToCallback.get(key);
    if (entry != null && launchedKeys.contains(key)) {
      launchedKeys.remove(key);
      entry.callback.onResult(new Instrumentation.ActivityResult(resultCode, data));
    } else {
      parsedPendingResults.remove(key);
      Bundle result = new Bundle();
      result.putInt("resultCode", resultCode);
      result.putParcelable("data", data);
      pendingResults.putBundle(key, result);
    }
    return true;
  }

  public void restore(Bundle state) {
    ArrayList<Integer> requestCodes =
        state.getIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS");
    ArrayList<String> keys = state.getStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS");
    launchedKeys.addAll(state.getStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS"));
    pendingResults.putAll(state.getBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT"));
    for (int i = 0; i < keys.size(); i++) {
      requestCodeToKey.put(requestCodes.get(i), keys.get(i));
      keyToRequestCode.put(keys.get(i), requestCodes.get(i));
    }
  }
}
