/*
 * Handles a colour choice in the widget colour dialog. It stores the chosen colour's ordinal in
 * the widget preferences and redraws that widget with the new colour. It then returns the result
 * intent as the activity result, dismisses the dialog and finishes the activity.
 */
package app.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import app.entries.Entries;
import app.entries.EntryList;
import app.text.Strings;

import com.cydetec.app.ClinicWidgetColorActivity;

public final class WidgetColorClickListener implements DialogInterface.OnClickListener {
  public final ClinicWidgetColorActivity activity;
  public final int widgetId;
  public final Entries colors;
  public final boolean today;
  public final Intent resultIntent;

  public WidgetColorClickListener(ClinicWidgetColorActivity activity, int widgetId,
      Entries colors, boolean today, Intent resultIntent) {
    this.activity = activity;
    this.widgetId = widgetId;
    this.colors = colors;
    this.today = today;
    this.resultIntent = resultIntent;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // which is the index of the clicked item and is used directly as an index into the colour
    // entries, so the dialog items must list the colours in the same order.
    WidgetColor color = (WidgetColor) ((EntryList) this.colors).get(which);
    color.getClass();

    ClinicWidgetColorActivity activity = this.activity;
    SharedPreferences prefs = activity.getSharedPreferences("clinic_home_widgets", 0);
    // TodayWidgetRenderer.updateWidget reads this ordinal back from the same preferences file.
    // apply updates the in-memory preferences at once, so the redraw below already sees the new
    // value.
    prefs.edit().putInt(Strings.withPrefix(this.widgetId, "color_"), color.ordinal()).apply();

    TodayWidgetRenderer.updateWidget(activity, this.widgetId, this.today);
    activity.setResult(-1, this.resultIntent);

    dialog.dismiss();
    activity.finish();
  }
}
