/*
 * Stand-in for AndroidX's saved-state handle as compiled into the app: its values (e), the state
 * flows of its keys (d) and the nested state providers of its keys (f). m(value, key) sets a value.
 */
package com.google.android.gms.internal.firebase_auth_api;

import java.util.LinkedHashMap;

public final class i_2 {
  public final LinkedHashMap<String, Object> d = new LinkedHashMap<>();
  public final LinkedHashMap<String, Object> e = new LinkedHashMap<>();
  public final LinkedHashMap<String, Object> f = new LinkedHashMap<>();

  public void m(Object value, String key) {
    e.put(key, value);
  }
}
