/*
 * Home-screen widget provider that draws every updated widget through TodayWidgetRenderer and,
 * when widgets are deleted, drops the per-widget preferences kept for them.
 */
package com.cydetec.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;

import app.update.TodayWidgetRenderer;

public final class AddPatientWidget extends AppWidgetProvider {
  @Override
  public final void onDeleted(Context context, int[] appWidgetIds) {
    // Each getClass() call throws NullPointerException at once if the system passes a null
    // argument.
    context.getClass();
    appWidgetIds.getClass();
    SharedPreferences.Editor editor =
        context.getSharedPreferences("clinic_home_widgets", 0).edit();
    for (int id : appWidgetIds) {
      // Keys are built from the widget id; for example, id 7 stores color_7 and selection_7, and
      // both are removed together.
      editor.remove("color_" + id).remove("selection_" + id);
    }
    editor.apply();
  }

  @Override
  public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
      int[] appWidgetIds) {
    context.getClass();
    appWidgetManager.getClass();
    appWidgetIds.getClass();
    for (int id : appWidgetIds) {
      TodayWidgetRenderer.updateWidget(context, id, false);
    }
  }
}
