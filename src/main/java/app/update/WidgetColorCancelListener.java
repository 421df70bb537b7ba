/*
 * Closes the widget colour activity when its dialog is cancelled. No colour is saved and no result
 * is set, so the widget keeps its stored colour.
 */
package app.update;

import android.content.DialogInterface;

import com.cydetec.app.ClinicWidgetColorActivity;

public final class WidgetColorCancelListener implements DialogInterface.OnCancelListener {
  public final ClinicWidgetColorActivity activity;

  public WidgetColorCancelListener(ClinicWidgetColorActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    this.activity.finish();
  }
}
