/*
 * Drives the home-screen widgets through Robolectric's ShadowAppWidgetManager. setUp installs the
 * keystore provider and stores today's patient list, sealed with AES-GCM, in the same preferences
 * MessageDispatcher uses. Tests then create widgets, edit those preferences, call update or delete
 * as the home screen would, and read the rendered views. color() reads text colours from TextViews
 * and background colours from other views, and the colour activity is driven through its
 * AlertDialog.
 */
package com.cydetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import app.plugin.bridge.MessageDispatcher;
import app.update.WidgetColor;

import com.cydetec.clinic.R;

import java.nio.ByteBuffer;
import java.time.LocalDate;

import javax.crypto.Cipher;

import keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
  /**
   * All fields share the one application context, so the widgets, the dispatcher and the dialog
   * see the same preferences.
   */
  final Application context = RuntimeEnvironment.getApplication();
  final AppWidgetManager manager = AppWidgetManager.getInstance(context);
  final ShadowAppWidgetManager home = shadowOf(manager);
  SharedPreferences prefs;

  @Before
  public void setUp() throws Exception {
    // Must run before MessageDispatcher.secretKey() is used in store().
    AndroidKeyStoreProvider.install();
    prefs = new MessageDispatcher(context).preferences;
    // Ann is closed and Ben has arrived, so Ben is selected first; the others have no time.
    store("[{id:a,name:Ann,type:Exam,minute:570},{id:b,name:Ben,type:Scan,open:true,arrived:true},"
        + "{id:c,name:Cy,type:''},{id:d,name:Di,type:X},{id:e,name:Ed,type:Y}]");
  }

  void store(String today) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, MessageDispatcher.secretKey());
    // The day list is keyed by today's date, so it matches whatever day the test runs on.
    byte[] sealed = cipher.doFinal(("{'" + LocalDate.now() + "':" + today + "}").getBytes("UTF-8"));
    // The layout is a 12-byte IV followed by the ciphertext with its GCM tag; this assumes a
    // 12-byte IV, which is the JDK's default for GCM.
    byte[] data = ByteBuffer.allocate(12 + sealed.length).put(cipher.getIV()).put(sealed).array();
    // commit() writes synchronously, so the next widget update reads the new values.
    prefs.edit().putString("owner", "dr").putBoolean("hidden", false)
        .putString("encrypted_days", Base64.encodeToString(data, Base64.NO_WRAP)).commit();
  }

  // The home screen hands updates and deletions to the widget's provider.
  void update(int id) {
    home.getAppWidgetProviderFor(id).onUpdate(context, manager, new int[] {id});
  }

  void delete(int id) {
    // The provider receives the same broadcast the system sends when a widget is removed.
    home.getAppWidgetProviderFor(id).onReceive(context, new Intent(
        AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
  }

  View view(int id, int view) {
    return home.getViewFor(id).findViewById(view);
  }

  String text(int id, int view) {
    return ((TextView) view(id, view)).getText().toString();
  }

  int color(int id, int view) {
    View found = view(id, view);
    // A view whose background is not a ColorDrawable would throw ClassCastException here.
    return found instanceof TextView ? ((TextView) found).getCurrentTextColor()
        : ((ColorDrawable) found.getBackground()).getColor();
  }

  @Test
  public void todayWidgetShowsTheDayOrWhyNot() throws Exception {
    int id = home.createWidget(TodayPatientsWidget.class, R.layout.clinic_widget_today);
    // All five stored patients are counted, including those with no time.
    assertEquals("5 booked", text(id, R.id.widget_count));
    assertEquals("Ann", text(id, R.id.widget_name_one));
    // Ben has arrived, so his row, row two, carries the highlight, while Ann's row has a colour of
    // 0.
    assertEquals(WidgetColor.BLACK.highlightColor, color(id, R.id.widget_row_two));
    assertEquals(0, color(id, R.id.widget_row_one));
    assertEquals(View.VISIBLE, view(id, R.id.widget_more).getVisibility());

    // With the schedule hidden, the rows disappear and the count is blank.
    prefs.edit().putBoolean("hidden", true).commit();
    update(id);
    assertEquals("Schedule hidden", text(id, R.id.widget_empty));
    assertEquals(View.GONE, view(id, R.id.widget_rows).getVisibility());
    assertEquals("", text(id, R.id.widget_count));

    // A stored value the widget cannot read makes it ask for a refresh instead of failing.
    prefs.edit().putBoolean("hidden", false).putString("encrypted_days", "AAAAAAAAAAAAAAAAAAAA").commit();
    update(id);
    assertEquals("Open the app to refresh", text(id, R.id.widget_empty));

    store("[]");
    update(id);
    assertEquals("No patients today", text(id, R.id.widget_empty));

    // Without an owner, the setup message takes precedence.
    prefs.edit().remove("owner").commit();
    update(id);
    assertEquals("Open the app to set up the clinic", text(id, R.id.widget_empty));
  }

  @Test
  public void nextMovesTheSelectionAndDeleteDropsIt() {
    int id = home.createWidget(TodayPatientsWidget.class, R.layout.clinic_widget_today);
    // The click's work is posted, so the main looper is idled before the result is read.
    view(id, R.id.widget_next).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The selection moves from Ben to Cy and is stored as the date plus a slash and the patient
    // id, for example "2024-05-01/c", under "selection_" plus the widget id.
    assertEquals(LocalDate.now() + "/c", prefs.getString("selection_" + id, null));
    assertEquals(WidgetColor.BLACK.highlightColor, color(id, R.id.widget_row_three));
    // Cy has no minute, so his content description reads "No time".
    assertEquals("Selected: No time, Cy", view(id, R.id.widget_row_three).getContentDescription());

    delete(id);
    // Deleting the widget removes its selection key.
    assertFalse(prefs.contains("selection_" + id));
  }

  @Test
  public void addWidgetDrawsItsColourOpensAddAndForgetsIt() {
    int id = home.createWidget(AddPatientWidget.class, R.layout.clinic_widget_add);
    // The colour is stored as the WidgetColor ordinal under "color_" plus the widget id.
    prefs.edit().putInt("color_" + id, WidgetColor.WHITE.ordinal()).commit();
    update(id);
    View root = view(id, R.id.clinic_widget_root);
    assertEquals(R.drawable.clinic_widget_bg_white, shadowOf(root.getBackground()).getCreatedFromResId());
    assertEquals(WidgetColor.WHITE.textColor, color(id, R.id.widget_add_label));

    root.performClick();
    Intent started = shadowOf(context).getNextStartedActivity();
    // Tapping the widget opens MainActivity with the ADD widget action.
    assertEquals("com.cydetec.app.widget.ADD", started.getAction());
    assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

    delete(id);
    assertFalse(prefs.contains("color_" + id));
  }

  ClinicWidgetColorActivity openDialog(int id) {
    AppWidgetProviderInfo info = new AppWidgetProviderInfo();
    // The widget id is bound to TodayPatientsWidget so the colour activity has a provider to
    // redraw.
    info.provider = new ComponentName(context, TodayPatientsWidget.class);
    home.addBoundWidget(id, info);
    return Robolectric.buildActivity(ClinicWidgetColorActivity.class,
        new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
  }

  @Test
  public void colourDialogStoresTheChoiceOrNothing() {
    ClinicWidgetColorActivity activity = openDialog(7);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Blue", shadowOf(dialog).getItems()[2].toString());
    shadowOf(dialog).clickOnItem(2);
    // Choosing item 2 stores 2, and the widget redraws with the blue text colour.
    assertEquals(2, prefs.getInt("color_7", -1));
    assertEquals(WidgetColor.BLUE.textColor, color(7, R.id.widget_title));
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    // The activity finishes with RESULT_OK and returns the widget id.
    assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

    activity = openDialog(8);
    // Cancelling finishes the activity without storing a colour.
    ShadowAlertDialog.getLatestAlertDialog().cancel();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
    assertFalse(prefs.contains("color_8"));
  }
}
