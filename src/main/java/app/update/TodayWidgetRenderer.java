/*
 * Draws the home-screen widget that shows today's patient schedule. updateWidget reads the
 * widget's colour, then either draws the add-patient layout or draws the schedule. For the
 * schedule it loads today's list through loadSchedule, picks a highlighted row with
 * findSelectedIndex, fills up to four rows and sets the click intents. refreshAllWidgets runs
 * updateWidget for every placed widget, and any exception leaves unchecked through sneakyThrow.
 */
package app.update;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.util.Base64;
import android.view.View;
import android.widget.RemoteViews;

import app.charset.Charsets;
import app.collections.Collections2;
import app.collections.Joining;
import app.entries.EntryList;
import app.plugin.bridge.MessageDispatcher;
import app.ranges.IndexIterator;
import app.ranges.IndexRange;

import com.google.android.gms.internal.play_billing.q1;
import com.cydetec.app.MainActivity;
import com.cydetec.app.TodayPatientsWidget;
import com.cydetec.clinic.R;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TodayWidgetRenderer {
  /**
   * View ids for each row slot. The four arrays are indexed together, with slot 0 as the top row.
   */
  public static final int[] timeViewIds = new int[] {
      R.id.widget_time_one,
      R.id.widget_time_two,
      R.id.widget_time_three,
      R.id.widget_time_four
  };

  public static final int[] nameViewIds = new int[] {
      R.id.widget_name_one,
      R.id.widget_name_two,
      R.id.widget_name_three,
      R.id.widget_name_four
  };

  public static final int[] typeViewIds = new int[] {
      R.id.widget_type_one,
      R.id.widget_type_two,
      R.id.widget_type_three,
      R.id.widget_type_four
  };

  public static final int[] rowViewIds = new int[] {
      R.id.widget_row_one,
      R.id.widget_row_two,
      R.id.widget_row_three,
      R.id.widget_row_four
  };

  // The launch intents bring the running activity to the front; the pending intents are updatable
  // and immutable.
  private static final int ACTIVITY_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK
      | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
  private static final int PENDING_FLAGS =
      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

  /**
   * Returns the day's entries as JSONObjects. It returns null when the schedule is hidden, nothing
   * is stored, decryption or parsing fails, or the day is absent; callers treat null differently
   * from an empty list.
   */
  public static ArrayList loadSchedule(MessageDispatcher dispatcher, String day) throws JSONException {
    JSONArray encryptedDays;
    SharedPreferences prefs = dispatcher.preferences;

    JSONArray array = null;
    // A missing "hidden" flag counts as hidden, so nothing is decrypted until false has been
    // stored.
    boolean hidden = prefs.getBoolean("hidden", true);
    if (!hidden) {
      String encoded = prefs.getString("encrypted_days", null);
      if (encoded != null) {
        try {
          byte[] value = Base64.decode(encoded, Base64.NO_WRAP);
          Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
          // the first 12 bytes are the IV, the rest is ciphertext plus tag
          cipher.init(Cipher.DECRYPT_MODE, MessageDispatcher.secretKey(),
              new GCMParameterSpec(128, value, 0, 12));

          JSONObject decrypted = new JSONObject(new String(
              cipher.doFinal(value, 12, value.length - 12), Charsets.DEFAULT));
          // optJSONArray gives null for a missing day, which leads to the same null result as a
          // failure.
          encryptedDays = decrypted.optJSONArray(day);
        } catch (Throwable th) {
          // Any failure, such as a wrong key, altered data or bad JSON, becomes null instead of an
          // exception.
          encryptedDays = null;
        }
        array = encryptedDays;
      }
    }

    if (array != null) {
      IndexRange range = q1.K(0, array.length());
      ArrayList items = new ArrayList(Collections2.sizeOrDefault(range));

      IndexIterator iterator = (IndexIterator) range.iterator();
      while (iterator.hasMore) {
        // getJSONObject throws if an entry is not an object. Unlike decryption failures, that
        // exception leaves loadSchedule.
        items.add(array.getJSONObject(iterator.nextInt()));
      }
      return items;
    }

    return null;
  }

  public static void refreshAllWidgets(Context context) {
    context.getClass();
    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
    ComponentName componentName = new ComponentName(context, TodayPatientsWidget.class);
    int[] widgetIds = widgetManager.getAppWidgetIds(componentName);
    widgetIds.getClass();

    for (int widgetId : widgetIds) {
      // visible is always true here, so every widget is redrawn with the schedule layout.
      updateWidget(context, widgetId, true);
    }
  }

  /**
   * visible chooses between the schedule layout and the add-patient layout; both use the stored
   * colour's background.
   */
  public static void updateWidget(Context context, int appWidgetId, boolean visible) {
    try {
      WidgetColor widgetColor;
      context.getClass();

      SharedPreferences prefs = context.getSharedPreferences("clinic_home_widgets", Context.MODE_PRIVATE);
      int colorIndex = prefs.getInt("color_" + appWidgetId, 0);
      // A stored ordinal outside the colour entries, whether negative or past the end, falls back
      // to BLACK. With nothing stored, entry 0 is used.
      if (colorIndex >= 0) {
        EntryList colors = WidgetColor.entries;
        if (colorIndex < colors.count()) {
          Object color = colors.get(colorIndex);
          widgetColor = (WidgetColor) color;
        } else {
          widgetColor = WidgetColor.BLACK;
        }
      } else {
        widgetColor = WidgetColor.BLACK;
      }

      RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
          visible ? R.layout.clinic_widget_today : R.layout.clinic_widget_add);

      int textColor = widgetColor.textColor;
      remoteViews.setInt(R.id.clinic_widget_root, "setBackgroundResource",
          widgetColor.backgroundResource);

      if (visible) {
        MessageDispatcher dispatcher = new MessageDispatcher(context);
        prefs = dispatcher.preferences;
        String date = LocalDate.now().toString();

        List list;
        // A null from loadSchedule becomes the empty list for layout. arrayList keeps the null so
        // the count and the empty message can tell "no data" apart from "no patients".
        ArrayList arrayList = loadSchedule(dispatcher, date);
        if (arrayList == null) {
          list = Collections.emptyList();
        } else {
          list = arrayList;
        }

        int findSelectedIndex = findSelectedIndex(dispatcher, appWidgetId, date, list);

        // show up to four rows, keeping the selected one near the bottom
        int firstChild = findSelectedIndex - 3;
        // Example: selected index 5 gives firstChild 2, so entries 2 to 5 show with the selection
        // in the last row. Index 1 gives -2, which is clamped to 0, so entries 0 to 3 show.
        if (firstChild < 0) {
          firstChild = 0;
        }

        // The widget id is used as the request code, so each widget gets its own pending intents
        // instead of sharing one.
        PendingIntent launchPendingIntent = PendingIntent.getActivity(
            context, appWidgetId, new Intent(context, MainActivity.class).setAction(
            "com.cydetec.app.widget.TODAY").addFlags(ACTIVITY_FLAGS), PENDING_FLAGS);
        // A tap on next sends a broadcast to the widget provider that carries this widget's id in
        // the appWidgetId extra.
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, appWidgetId,
            new Intent(context, TodayPatientsWidget.class).setAction(
                "com.cydetec.app.widget.NEXT").putExtra("appWidgetId", appWidgetId), PENDING_FLAGS);

        int secondaryTextColor = widgetColor.secondaryTextColor;
        remoteViews.setTextColor(R.id.widget_title, textColor);
        remoteViews.setTextColor(R.id.widget_count, secondaryTextColor);
        remoteViews.setTextColor(R.id.widget_empty, secondaryTextColor);
        remoteViews.setTextColor(R.id.widget_next, textColor);
        remoteViews.setTextColor(R.id.widget_more, textColor);

        // The booked count is shown only when data was loaded; a hidden or missing schedule leaves
        // it blank.
        String string = arrayList != null ? context.getString(R.string.clinic_widget_booked,
            Integer.valueOf(arrayList.size())) : null;
        remoteViews.setTextViewText(R.id.widget_count, string == null ? "" : string);

        int resId;
        // The empty message is chosen in priority order: no owner, then a hidden schedule, then no
        // loaded data, and only then an actually empty day.
        String ownerKey = prefs.getString("owner", null);
        if (ownerKey == null) {
          resId = R.string.clinic_widget_open;
        } else if (prefs.getBoolean("hidden", true)) {
          resId = R.string.clinic_widget_private;
        } else if (arrayList == null) {
          resId = R.string.clinic_widget_refresh;
        } else {
          resId = R.string.clinic_widget_empty;
        }

        remoteViews.setTextViewText(R.id.widget_empty, context.getString(resId));
        // The empty message and the rows area depend on the same emptiness test, so exactly one of
        // them shows. Next and the action bar need at least two entries. More needs at least five,
        // which is more than the four rows can hold.
        remoteViews.setViewVisibility(R.id.widget_empty, list.isEmpty() ? View.VISIBLE : View.GONE);
        remoteViews.setViewVisibility(R.id.widget_rows, list.isEmpty() ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_next, list.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.widget_more, list.size() > 4 ? View.VISIBLE : View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.widget_actions, list.size() > 1 ? View.VISIBLE : View.GONE);

        remoteViews.setOnClickPendingIntent(R.id.widget_header, launchPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.widget_empty, launchPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.widget_more, launchPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.widget_next, nextPendingIntent);

        // For slots past the end of the list only the visibility is set; none of their content is
        // filled.
        for (int slot = 0; slot < 4; slot++) {
          int patientIndex = firstChild + slot;
          JSONObject patient = patientIndex >= 0 && patientIndex < list.size() ? (JSONObject) list.get(patientIndex) : null;

          remoteViews.setViewVisibility(rowViewIds[slot], patient == null ? View.INVISIBLE : View.VISIBLE);
          if (patient != null) {
            // minute counts minutes since midnight; a missing or negative value shows the no-time
            // string. For 570, the calendar gets hour 9 and minute 30, formatted in the device's
            // time style.
            int minute = patient.optInt("minute", -1);
            String formattedTime;

            if (minute < 0) {
              formattedTime = context.getString(R.string.clinic_widget_no_time);
            } else {
              Calendar calendar = Calendar.getInstance();
              calendar.set(Calendar.HOUR_OF_DAY, minute / 60);
              calendar.set(Calendar.MINUTE, minute % 60);

              java.text.DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
              formattedTime = format.format(calendar.getTime());
            }

            // getString throws if name or type is missing, which ends the whole update through
            // sneakyThrow.
            String name = patient.getString("name");
            String type = patient.getString("type");
            // Only the selected row gets the colour's highlight; the other rows get 0, a
            // transparent background.
            remoteViews.setInt(rowViewIds[slot], "setBackgroundColor",
                findSelectedIndex == patientIndex ? widgetColor.highlightColor : 0);
            remoteViews.setTextViewText(timeViewIds[slot], formattedTime);
            remoteViews.setTextViewText(nameViewIds[slot], name);
            remoteViews.setTextViewText(typeViewIds[slot], type);
            remoteViews.setTextColor(timeViewIds[slot], secondaryTextColor);
            remoteViews.setTextColor(nameViewIds[slot], textColor);
            remoteViews.setTextColor(typeViewIds[slot], secondaryTextColor);

            // The row's content description joins the non-empty parts with commas, so an empty
            // type is skipped instead of leaving a trailing separator. The selected row gets the
            // selected-string wrapper around that text.
            String[] items = new String[]{formattedTime, name, type};
            Iterable parts = Arrays.asList(items);

            ArrayList filtered = new ArrayList();
            Iterator iterator3 = parts.iterator();
            while (iterator3.hasNext()) {
              String s = (String) iterator3.next();
              boolean nonEmpty = s.length() > 0;
              if (nonEmpty) {
                filtered.add(s);
              }
            }

            String joined = Joining.join(filtered, ", ", null, null, null, 62);
            String description = joined;
            if (findSelectedIndex == patientIndex) {
              description = context.getString(R.string.clinic_widget_selected, joined);
            }

            remoteViews.setContentDescription(rowViewIds[slot], description);
            remoteViews.setOnClickPendingIntent(rowViewIds[slot], launchPendingIntent);
          }
        }
      } else {
        // The add layout tints the person icon with the colour's text colour, and a tap anywhere
        // on the widget root opens the add action.
        Icon personIcon = Icon.createWithResource(context, R.drawable.clinic_widget_person_add).setTint(textColor);

        remoteViews.setImageViewIcon(R.id.widget_add_icon, personIcon);
        remoteViews.setTextColor(R.id.widget_add_label, textColor);
        remoteViews.setOnClickPendingIntent(R.id.clinic_widget_root,
            PendingIntent.getActivity(context, appWidgetId,
                new Intent(context, MainActivity.class).setAction(
                "com.cydetec.app.widget.ADD").addFlags(ACTIVITY_FLAGS), PENDING_FLAGS));
      }

      AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
      widgetManager.updateAppWidget(appWidgetId, remoteViews);
    } catch (Throwable throwable) {
      // sneakyThrow rethrows the original throwable unchanged, checked or not, so a JSONException
      // reaches the caller unwrapped.
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Returns the list index to highlight. It uses this widget's stored selection if that entry is
   * in the list. Otherwise it takes the first open patient who has arrived or whose time is not
   * yet past, and otherwise 0, which also covers an empty list.
   */
  public static int findSelectedIndex(MessageDispatcher dispatcher, int appWidgetId, String date, List list)
      throws JSONException {
    SharedPreferences prefs = dispatcher.preferences;
    String selectedId = prefs.getString("selection_" + appWidgetId, null);

    Iterator iterator = list.iterator();
    int selectedIndex = 0;
    while (true) {
      if (!iterator.hasNext()) {
        selectedIndex = -1;
        break;
      }
      JSONObject patient = (JSONObject) iterator.next();
      // Selections are stored as the date, a slash and the id, so a selection saved on another day
      // never matches and falls through to the time-based choice.
      if ((date + "/" + patient.getString("id")).equals(selectedId)) {
        break;
      }
      selectedIndex++;
    }

    if (selectedIndex >= 0) {
      return selectedIndex;
    }

    // no stored selection: pick the first open patient who has arrived or is still due
    LocalTime now = LocalTime.now();
    int nowMinutes = now.getHour() * 60 + now.getMinute();
    int nextIndex = 0;
    Iterator iterator2 = list.iterator();
    while (true) {
      if (iterator2.hasNext()) {
        JSONObject patient = (JSONObject) iterator2.next();
        // A missing minute counts as 1440, the end of the day, so an open patient without a time
        // always qualifies. Example: at 10:15 nowMinutes is 615, so an open patient at 600 who has
        // not arrived is skipped and one at 630 is chosen.
        if (patient.optBoolean("open") && (patient.optBoolean("arrived") || patient.optInt("minute", 1440) >= nowMinutes)) {
          break;
        }
        nextIndex++;
      } else {
        nextIndex = -1;
        break;
      }
    }

    if (nextIndex >= 0) {
      return nextIndex;
    }
    return 0;
  }

  /**
   * The cast to an unchecked type parameter lets any throwable be thrown without a throws clause.
   * The return type lets callers write throw, though the method never returns.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
