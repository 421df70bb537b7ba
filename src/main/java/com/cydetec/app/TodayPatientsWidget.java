/*
 * Home-screen widget provider of today's patients. Updates redraw the placed widgets through
 * TodayWidgetRenderer, deleting widgets drops their per-widget preferences, and the next button's
 * broadcast moves that widget's selection to the following patient and redraws it.
 */
package com.cydetec.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import app.plugin.bridge.MessageDispatcher;
import app.update.TodayWidgetRenderer;

import java.time.LocalDate;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class TodayPatientsWidget extends AppWidgetProvider {
  @Override
  public final void onReceive(Context context, Intent intent) {
    if (!"com.cydetec.app.widget.NEXT".equals(intent.getAction())) {
      super.onReceive(context, intent);
      return;
    }
    int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
    if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      return;
    }
    try {
      MessageDispatcher dispatcher = new MessageDispatcher(context);
      String date = LocalDate.now().toString();
      ArrayList list = TodayWidgetRenderer.loadSchedule(dispatcher, date);
      if (list != null && !list.isEmpty()) {
        // After the last patient the selection wraps round to the first; it is stored as the
        // date, a slash and the id, the form findSelectedIndex matches.
        int index = TodayWidgetRenderer.findSelectedIndex(dispatcher, appWidgetId, date, list);
        JSONObject next = (JSONObject) list.get((index + 1) % list.size());
        dispatcher.preferences.edit()
            .putString("selection_" + appWidgetId, date + "/" + next.getString("id")).apply();
      }
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    TodayWidgetRenderer.updateWidget(context, appWidgetId, true);
  }

  @Override
  public final void onDeleted(Context context, int[] appWidgetIds) {
    // Both widgets keep the same per-widget keys, so the add widget's clean-up serves here too.
    new AddPatientWidget().onDeleted(context, appWidgetIds);
  }

  @Override
  public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
      int[] appWidgetIds) {
    TodayWidgetRenderer.refreshAllWidgets(context);
  }
}
