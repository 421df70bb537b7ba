/*
 * Stand-in for AndroidX's saved-state registry: each provider registered under a key gives its
 * state when the owner's state is saved, and what was saved under a key is handed back once after
 * the owner is recreated. The listeners that register with it are kept in listeners.
 */
package savedstate;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import state.RegisteredListener;

public final class StateRegistry {
  private static final String KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key";

  public final LinkedHashMap<String, StateProvider> providers = new LinkedHashMap<>();
  public final Listeners listeners = new Listeners();
  private Bundle restored;

  public void registerProvider(String key, StateProvider provider) {
    providers.put(key, provider);
  }

  public void performRestore(Bundle savedState) {
    restored = savedState != null ? savedState.getBundle(KEY) : null;
  }

  public Bundle consumeRestoredState(String key) {
    Bundle state = restored != null ? restored.getBundle(key) : null;
    if (state != null) {
      restored.remove(key);
    }
    return state;
  }

  public void performSave(Bundle outState) {
    Bundle components = new Bundle();
    // State restored but not yet consumed is kept for the next owner.
    if (restored != null) {
      components.putAll(restored);
    }
    for (Map.Entry<String, StateProvider> entry : providers.entrySet()) {
      components.putBundle(entry.getKey(), entry.getValue().saveState());
    }
    outState.putBundle(KEY, components);
  }

  public static final class Listeners extends ArrayList<RegisteredListener> {
    public void register(RegisteredListener listener) {
      add(listener);
    }
  }
}
