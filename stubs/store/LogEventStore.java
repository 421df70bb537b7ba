/*
 * Stand-in for the data transport runtime's SQLite event store: the scheduled events waiting for
 * upload, the counts of dropped events and the global upload state, timed by its clock.
 */
package store;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.time.ClockSource;

import events.TransportContext;
import events.TransportEvent;

/**
 * Creates its three tables on first open and seeds the last metrics upload time from the clock,
 * then inserts each persisted event as one row; onUpgrade is empty here, unlike the library's
 * store, which migrates older schemas.
 */
public class LogEventStore extends SQLiteOpenHelper {
  public final ClockSource clock;

  public LogEventStore(Context context, ClockSource clock) {
    super(context, "transport_events.db", null, 1);
    this.clock = clock;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE events (backend_name TEXT NOT NULL, name TEXT, payload BLOB,"
        + " event_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL)");
    db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL,"
        + " events_dropped_count INTEGER NOT NULL)");
    db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)");
    db.execSQL("INSERT INTO global_log_event_state VALUES (?)", new Object[] {clock.now()});
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  public SQLiteDatabase getDatabase() {
    return getWritableDatabase();
  }

  public void persist(TransportContext context, TransportEvent event) {
    ContentValues values = new ContentValues();
    values.put("backend_name", context.backendName);
    values.put("name", event.name);
    values.put("payload", event.payload);
    values.put("event_ms", event.eventMillis);
    values.put("uptime_ms", event.uptimeMillis);
    getDatabase().insertOrThrow("events", null, values);
  }
}
