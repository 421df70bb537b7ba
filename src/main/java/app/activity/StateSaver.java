/*
 * Builds the saved-state Bundle for one of four owners, chosen by kind. Kind 0 writes the activity
 * result registry's request codes, keys, launched keys and pending results. Kind 1 repeats
 * markStateCreated on the fragment manager until it returns false, moves the host lifecycle to
 * ON_STOP and returns an empty bundle. Kind 2 delegates to a FragmentStateHolder. Any other kind
 * writes current flow values and nested provider states into the owner through m, then packs the
 * owner's map e into the result. The owner is cast without a check, so it must match the kind.
 */
package app.activity;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import kotlinx.coroutines.flow.StateFlow;

import fragments.FragmentHostActivity;
import fragments.FragmentStateHolder;
import fragments.HostCallbacks;

import savedstate.StateProvider;

public final class StateSaver implements StateProvider {
  public final int kind;
  public final Object owner;

  public StateSaver(Object owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final Bundle saveState() {
    switch (this.kind) {
      case 0: {
        LifecycleActivity activity = (LifecycleActivity) this.owner;
        Bundle outState = new Bundle();
        ResultRegistry activityResultRegistry = activity.resultRegistry;
        activityResultRegistry.getClass();
        LinkedHashMap linkedHashMap = activityResultRegistry.keyToRequestCode;
        // Codes and keys come from the values and keySet of the same LinkedHashMap, so the two
        // lists share its order and entry i of one matches entry i of the other.
        outState.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS",
            new ArrayList<>(linkedHashMap.values()));
        outState.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS",
            new ArrayList<String>(linkedHashMap.keySet()));
        outState.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS",
            new ArrayList<String>(activityResultRegistry.launchedKeys));
        // The pending results are copied into a new Bundle, so later changes to the registry's
        // bundle do not alter the saved one.
        outState.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT",
            new Bundle(activityResultRegistry.pendingResults));

        return outState;
      }

      case 1: {
        FragmentHostActivity host = (FragmentHostActivity) this.owner;
        // The call is repeated until it returns false; the loop body is empty.
        while (FragmentHostActivity.markStateCreated(
            ((HostCallbacks) host.controller.callbacks).fragmentManager)) {
        }

        // ON_STOP is dispatched as part of saving, and the returned bundle is always empty.
        host.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        return new Bundle();
      }

      case 2: {
        return ((FragmentStateHolder) this.owner).saveAllState();
      }

      default: {
        com.google.android.gms.internal.firebase_auth_api.i_2 annotationMap =
            (com.google.android.gms.internal.firebase_auth_api.i_2) this.owner;

        // Snapshot each map before iterating, since writing values back may change it.
        LinkedHashMap flows = (LinkedHashMap) annotationMap.d;
        flows.getClass();
        int flowCount = flows.size();
        Map empty = MapsKt.emptyMap();
        Map flowSnapshot;
        // Zero entries reuse the shared empty map, one entry gets a singleton map, and larger maps
        // are copied in full; for example, two flows yield a new LinkedHashMap holding both.
        if (flowCount != 0) {
          if (flowCount != 1) {
            flowSnapshot = new LinkedHashMap<>(flows);
          } else {
            Map.Entry entry = (Map.Entry) flows.entrySet().iterator().next();
            flowSnapshot = Collections.singletonMap(entry.getKey(), entry.getValue());
            flowSnapshot.getClass();
          }
        } else {
          flowSnapshot = empty;
        }
        for (Map.Entry entry : (Set<Map.Entry>) flowSnapshot.entrySet()) {
          String key = (String) entry.getKey();
          // Each flow's current value is passed to m with its key, before any provider state is
          // saved.
          annotationMap.m(((StateFlow) entry.getValue()).getValue(), key);
        }

        LinkedHashMap providers = (LinkedHashMap) annotationMap.f;
        providers.getClass();
        int providerCount = providers.size();
        Map providerSnapshot = empty;
        if (providerCount != 0) {
          if (providerCount != 1) {
            providerSnapshot = new LinkedHashMap<>(providers);
          } else {
            Map.Entry entry = (Map.Entry) providers.entrySet().iterator().next();
            providerSnapshot = Collections.singletonMap(entry.getKey(), entry.getValue());
            providerSnapshot.getClass();
          }
        }
        for (Map.Entry entry : (Set<Map.Entry>) providerSnapshot.entrySet()) {
          String key = (String) entry.getKey();
          // Each nested provider is asked for its own saved state, which is passed to m under its
          // key in the same way.
          annotationMap.m(((StateProvider) entry.getValue()).saveState(), key);
        }

        // The map e is read only after the flow and provider loops, so it reflects whatever those
        // m calls wrote.
        LinkedHashMap regular = (LinkedHashMap) annotationMap.e;
        Pair[] pairs;
        // An empty map gives an empty pair array instead of building a list.
        if (regular.isEmpty()) {
          pairs = new Pair[0];
        } else {
          ArrayList list = new ArrayList<>(regular.size());
          for (Map.Entry entry : (Set<Map.Entry>) regular.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            list.add(new Pair(key, value));
          }
          pairs = (Pair[]) list.toArray(new Pair[0]);
        }

        // The pairs keep the map's insertion order; a copy of the array goes to c, and c's return
        // value is the saved state.
        return android.support.v4.media.session.a_2.c(Arrays.copyOf(pairs, pairs.length));
      }
    }
  }
}
