/*
 * Configure activity of both home-screen widgets: a dialog lists the widget colours. Choosing
 * one stores and draws it and finishes with RESULT_OK and the widget id; cancelling finishes
 * without saving. A widget placed by TodayPatientsWidget is drawn with the schedule, any other
 * with the add layout.
 */
package com.cydetec.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;

import app.update.WidgetColor;
import app.update.WidgetColorCancelListener;
import app.update.WidgetColorClickListener;

import com.cydetec.clinic.R;

public final class ClinicWidgetColorActivity extends Activity {
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
        AppWidgetManager.INVALID_APPWIDGET_ID);
    if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      finish();
      return;
    }
    AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
    boolean today = info != null
        && info.provider.getClassName().equals(TodayPatientsWidget.class.getName());
    Intent resultIntent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

    CharSequence[] labels = new CharSequence[WidgetColor.entries.count()];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = getString(WidgetColor.entries.get(i).label);
    }
    new AlertDialog.Builder(this)
        .setTitle(R.string.clinic_widget_color)
        .setItems(labels, new WidgetColorClickListener(this, appWidgetId, WidgetColor.entries,
            today, resultIntent))
        .setOnCancelListener(new WidgetColorCancelListener(this))
        .show();
  }
}
