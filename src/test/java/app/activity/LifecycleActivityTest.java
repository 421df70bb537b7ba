/*
 * Robolectric tests drive MainActivity through its lifecycle and check what each stage does to the
 * parts it holds: view models, the started tracker, the draw executor, the result registry, saved
 * fragment state and the options menu. Tests call idle so that work posted to the main looper runs
 * before they assert. The last test checks StateSaver and ResultTask without an activity.
 */
package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Lifecycle.Event;

import com.cydetec.app.MainActivity;
import com.google.android.gms.internal.firebase_auth_api.i_2;

import contract.ImmediateResult;
import fragments.FragmentStateHolder;
import fragments.HostCallbacks;
import handlers.DispatchHost;
import handlers.ResultHandler;
import kotlinx.coroutines.flow.StateFlowKt;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleActivityTest {
  /**
   * Counts onCleared calls, so a test can tell whether the view model store survived a recreate
   * (count stays 0) or was cleared on destroy (count becomes 1).
   */
  public static final class Model extends ViewModel {
    int cleared;

    @Override
    protected void onCleared() {
      cleared++;
    }
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void lifecycleEventsReachTheActivityParts() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    // The model comes from the first instance; the recreated activity returns the same object, so
    // the store is carried across recreate without being cleared.
    Model model = new ViewModelProvider(controller.setup().get()).get(Model.class);
    MainActivity activity = controller.recreate().get();
    assertSame(model, new ViewModelProvider(activity).get(Model.class));
    assertEquals(0, model.cleared);
    boolean[] seen = new boolean[2];
    // Stopping cancels pending input events on the window's views, so this added view records the
    // call in seen[0].
    activity.addContentView(new View(activity) {
      @Override
      public void onCancelPendingInputEvents() {
        super.onCancelPendingInputEvents();
        seen[0] = true;
      }
    }, new LayoutParams(1, 1));
    assertTrue(activity.startedTracker.started);
    assertEquals(1, activity.getStateOwner().getRegistry().listeners.size());

    controller.pause().stop();
    assertTrue(seen[0]);
    assertFalse(activity.startedTracker.started);

    // This task would run on the next draw, but destroying the activity drops it: the draw
    // dispatched afterwards, through the observer taken before destroy, leaves seen[1] false.
    activity.drawExecutor.execute(() -> seen[1] = true);
    ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
    controller.destroy();
    observer.dispatchOnDraw();
    assertFalse(seen[1]);
    assertNull(activity.contextHelper.context);
    assertEquals(1, model.cleared);
  }

  @Test
  public void launchedResultsReachTheirCallbackOnce() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ResultRegistry registry = activity.resultRegistry;
    List<Object> results = new ArrayList<>();
    int requestCode = registry.register("pick", results::add);

    Intent pick = new Intent(Intent.ACTION_PICK);
    registry.launch("pick", pick);
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent("picked"));
    assertEquals("picked", ((ActivityResult) results.get(0)).getResultData().getAction());

    // An ImmediateResult is delivered by a posted task rather than at once, so it lands only after
    // idle.
    registry.launch("pick", new ImmediateResult("now"));
    idle();
    // A second result for a request code that was just answered is not passed on: results keeps
    // "now" at index 1, and the failure below lands at index 2 instead of "again".
    new ResultTask(registry, requestCode, 0, new ImmediateResult("again")).run();
    assertEquals("now", results.get(1));

    // When sending the intent sender throws, the launch still reaches the callback, as a cancelled
    // result whose data carries the exception under the extra checked below.
    shadowOf(activity).setThrowIntentSenderException(true);
    registry.launch("pick", PendingIntent.getActivity(activity, 0, new Intent("x"),
        PendingIntent.FLAG_IMMUTABLE).getIntentSender());
    idle();
    ActivityResult failed = (ActivityResult) results.get(2);
    assertEquals(Activity.RESULT_CANCELED, failed.getResultCode());
    assertTrue(failed.getResultData().getSerializableExtra(
        "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION")
        instanceof IntentSender.SendIntentException);
  }

  @Test
  public void savedStateIsReadBackAndBackPressFinishes() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    // get() before setup returns an activity that is not yet created, so fragment state and the
    // observer are in place before onCreate.
    MainActivity activity = controller.get();
    FragmentStateHolder fragments = ((HostCallbacks) activity.controller.callbacks).fragmentManager;
    Bundle rows = new Bundle();
    rows.putInt("rows", 3);
    fragments.fragments.put("list", rows);
    List<Event> fragmentEvents = new ArrayList<>();
    activity.lifecycleRegistry.addObserver((source, event) -> fragmentEvents.add(event));
    controller.setup();
    int requestCode = activity.resultRegistry.register("pick", result -> { });
    activity.resultRegistry.launch("pick", new Intent(Intent.ACTION_PICK));

    Bundle saved = new Bundle();
    // Saving state moves the observed registry from started to stopped and leaves no fragment
    // marked started.
    controller.saveInstanceState(saved);
    assertEquals(List.of(Event.ON_START, Event.ON_STOP), fragmentEvents);
    assertTrue(fragments.started.isEmpty());

    MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
    assertEquals(3, recreated.stateRegistry.consumeRestoredState("android:support:fragments")
        .getBundle("list").getInt("rows"));
    ResultRegistry registry = recreated.resultRegistry;
    assertEquals(List.of("pick"), registry.launchedKeys);
    // A result that arrives before any callback is registered is held; registering "pick" again
    // returns the same request code and hands over the held value at once.
    registry.launch("pick", new ImmediateResult("parked"));
    idle();
    List<Object> results = new ArrayList<>();
    assertEquals(requestCode, registry.register("pick", results::add));
    assertEquals(List.of("parked"), results);

    recreated.openOptionsMenu();
    shadowOf(recreated).getOptionsMenu().add("stale");
    // After this runnable and idle, the options menu comes back empty, so the item added to the
    // old menu is gone.
    new ActivityRunnable(recreated, 0).run();
    idle();
    assertEquals(0, shadowOf(recreated).getOptionsMenu().size());
    recreated.onBackPressed();
    assertTrue(recreated.isFinishing());
  }

  @Test
  public void otherOwnersSaveAndDispatchTheirState() {
    i_2 handle = new i_2();
    handle.e.put("name", "Ana");
    handle.d.put("count", StateFlowKt.MutableStateFlow(2));
    handle.f.put("nested", (savedstate.StateProvider) Bundle::new);
    Bundle saved = new StateSaver(handle, 3).saveState();
    assertEquals("Ana", saved.getString("name"));
    assertEquals(2, saved.getInt("count"));
    assertTrue(saved.getBundle("nested").isEmpty());

    List<Object> handled = new ArrayList<>();
    // With 2 as its third argument, the task gives the host's handler the code and payload, which
    // the handler joins as "7:granted".
    new ResultTask(new DispatchHost((ResultHandler) (code, payload) -> handled.add(code + ":" + payload)),
        7, 2, "granted").run();
    assertEquals(List.of("7:granted"), handled);
  }
}
