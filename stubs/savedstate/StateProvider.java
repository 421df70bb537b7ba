/*
 * Stand-in for AndroidX's saved-state provider: gives its part of the owner's state when that
 * state is saved.
 */
package savedstate;

import android.os.Bundle;

public interface StateProvider {
  Bundle saveState();
}
