/*
 * Stand-in for AndroidX's fragment manager: it keeps the saved state of each added fragment by tag
 * and which of them are started, and saves all of their state together.
 */
package fragments;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public final class FragmentStateHolder {
  public final LinkedHashMap<String, Bundle> fragments = new LinkedHashMap<>();
  public final LinkedHashSet<String> started = new LinkedHashSet<>();

  public Bundle saveAllState() {
    Bundle state = new Bundle();
    for (Map.Entry<String, Bundle> fragment : fragments.entrySet()) {
      state.putBundle(fragment.getKey(), new Bundle(fragment.getValue()));
    }
    return state;
  }
}
