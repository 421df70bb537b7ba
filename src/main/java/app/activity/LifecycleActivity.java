/*
 * Activity base that runs the activity's lifecycle, result, saved-state and back-press machinery.
 * Its lifecycle tells the observers registered when it is built about start, stop and destroy; its
 * result registry's state is saved with the activity's and read back when the activity is
 * recreated; results reach the registry before the activity's own onActivityResult; and back
 * presses go through a callback dispatcher built on first use, whose fallback is the platform's
 * own back-press handling. Its view model store is handed on to the instance that a configuration
 * change recreates.
 */
package app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.Lifecycle;

import kotlin.Lazy;
import kotlin.LazyKt;

import tracking.StartedTracker;

public class LifecycleActivity extends ActivityHost implements ViewModelStoreOwner {
  /** Holds the activity as its context from create until destroy. */
  public static final class ContextHelper {
    public Context context;
  }

  private static final String RESULTS_KEY = "android:support:activity-result";

  public final ContextHelper contextHelper = new ContextHelper();
  public final ResultRegistry resultRegistry = new ResultRegistry(this);
  public final DrawExecutor drawExecutor = new DrawExecutor(this);
  public final StartedTracker startedTracker = new StartedTracker();
  private ViewModelStore viewModelStore = new ViewModelStore();
  private final Lazy callbackDispatcher = LazyKt.lazy(new Initializer(this, 1));

  public LifecycleActivity() {
    lifecycle.addObserver(new LifecycleCallbacks(this, 0));
    lifecycle.addObserver(new LifecycleCallbacks(this, 1));
    lifecycle.addObserver(new LifecycleCallbacks(startedTracker, 2));
    stateRegistry.registerProvider(RESULTS_KEY, new StateSaver(this, 0));
    new Initializer(this, 0).invoke();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    stateRegistry.performRestore(savedInstanceState);
    contextHelper.context = this;
    Object retained = getLastNonConfigurationInstance();
    if (retained != null) {
      viewModelStore = (ViewModelStore) retained;
    }
    Bundle results = stateRegistry.consumeRestoredState(RESULTS_KEY);
    if (results != null) {
      resultRegistry.restore(results);
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
  }

  @Override
  protected void onStop() {
    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    stateRegistry.performSave(outState);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (!resultRegistry.dispatchResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    ((CallbackDispatcher) callbackDispatcher.getValue()).onBackPressed();
  }

  // The fully drawn report is made at the next draw of the window.
  @Override
  public void reportFullyDrawn() {
    drawExecutor.execute(super::reportFullyDrawn);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    return viewModelStore;
  }

  @Override
  public ViewModelStore getViewModelStore() {
    return viewModelStore;
  }

  public static void handleBackPressed(LifecycleActivity activity) {
    activity.platformBackPressed();
  }

  private void platformBackPressed() {
    super.onBackPressed();
  }
}
