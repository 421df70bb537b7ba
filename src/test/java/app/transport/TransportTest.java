/*
 * Robolectric tests of the transport runtime: the backend registry, scheduling events into the
 * event store, sending a batch over HTTP and mapping each outcome, and a PluginHandler run over
 * the log store's dropped rows. A local HttpServer on a free port answers by path, and a
 * LogEventStore with a settable clock makes stored times predictable.
 */
package app.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.firebase.dispatch.TaskRunnable;
import app.plugin.bridge.PluginHandler;

import com.google.android.gms.internal.firebase_auth_api.z1_2;
import com.sun.net.httpserver.HttpServer;

import events.TransportContext;
import events.TransportEvent;
import proto.LogBatch;
import request.BackendRequest;
import runtime.TransportRuntime;
import scheduling.SchedulerTask;
import store.LogEventStore;
import transport.BackendResponse;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {
  private final TransportRuntime runtime = new TransportRuntime(RuntimeEnvironment.getApplication());
  private final LogBatch batch = new LogBatch(Arrays.asList(
      new TransportEvent("visit", new byte[] {1, 2}, 0, 0), new TransportEvent("exit", null, 0, 0)));

  @Test
  public void registryCreatesEachBackendOnceAndCachesNoUnknownName() {
    BackendRegistry registry = runtime.backendRegistry;
    // "cct" is a known backend, built on the first get and returned as the same instance
    // afterwards.
    assertNotNull(registry.get("cct"));
    assertSame(registry.get("cct"), registry.get("cct"));
    assertNull(registry.get("missing"));
    // An unknown name gives null and leaves no entry behind in the backends map.
    assertFalse(registry.backends.containsKey("missing"));
  }

  @Test
  public void scheduledEventsAreStampedAndStoredAndUnknownBackendOnlyLogs() throws Exception {
    List<String> warnings = new ArrayList<>();
    TransportRuntime.logger.addHandler(new Handler() {
      @Override public void publish(LogRecord record) { warnings.add(record.getMessage()); }
      @Override public void flush() {}
      @Override public void close() {}
    });
    for (String backendName : new String[] {"cct", "cct", "missing"}) {
      new TaskRunnable(runtime, new TransportContext(backendName), new SchedulerTask() {},
          new TransportEvent("visit", new byte[] {7}, 0, 0)).run();
    }
    // Shutting the executor down and waiting lets the queued store writes finish before the
    // database is read.
    runtime.executor.shutdown();
    runtime.executor.awaitTermination(5, TimeUnit.SECONDS);
    SQLiteDatabase db = runtime.eventStore.getDatabase();
    // Both "cct" events were stored with event_ms above 0; the event for "missing" was not stored
    // and only logged this warning.
    assertEquals(2, DatabaseUtils.queryNumEntries(db, "events", "backend_name = ? AND event_ms > 0", new String[] {"cct"}));
    assertEquals(2, DatabaseUtils.queryNumEntries(db, "events"));
    assertEquals(Arrays.asList("Transport backend 'missing' is not registered"), warnings);
  }

  @Test
  public void sendPostsGzipJsonAndMapsEachOutcome() throws Exception {
    // Port 0 makes the server bind any free port, which is read back from getAddress below.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    List<String> received = new ArrayList<>();
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      // Each request is recorded as its API key header, a space, then its gunzipped body, so
      // reading it also checks the gzip encoding.
      received.add(exchange.getRequestHeaders().getFirst("X-Goog-Api-Key") + " "
          + new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes()));
      byte[] reply = "{\"nextRequestMillis\": 60000}".getBytes();
      exchange.getResponseHeaders().add("Location", "http://127.0.0.1/next");
      // The status depends only on the path: 200 for /ok, 302 for /moved and 404 for anything
      // else; the Location header is sent every time.
      exchange.sendResponseHeaders(path.equals("/ok") ? 200 : path.equals("/moved") ? 302 : 404, reply.length);
      exchange.getResponseBody().write(reply);
      exchange.close();
    });
    server.start();
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    try {
      BackendResponse ok = send(base + "/ok", batch);
      assertEquals(200, ok.code);
      assertEquals(60000, ok.nextRequestMillis);
      String[] keyAndBody = received.get(0).split(" ", 2);
      assertEquals("key", keyAndBody[0]);
      JSONArray events = new JSONObject(keyAndBody[1]).getJSONArray("logEvent");
      assertEquals(2, events.length());
      assertEquals("AQI=", events.getJSONObject(0).getString("payload"));
      // The event built with a null payload has no payload field in the JSON.
      assertFalse(events.getJSONObject(1).has("payload"));

      BackendResponse moved = send(base + "/moved", batch);
      assertEquals(302, moved.code);
      assertEquals(new URL("http://127.0.0.1/next"), moved.redirect);
      BackendResponse missing = send(base + "/gone", batch);
      assertEquals(404, missing.code);
      // The 404 reply also carried a Location header, yet redirect stays null, while the 302 reply
      // sets it.
      assertNull(missing.redirect);

      // A batch holding a plain Object instead of an event answers 400.
      assertEquals(400, send(base + "/ok", new LogBatch(Arrays.asList(new Object()))).code);
    } finally {
      server.stop(0);
    }
    int closedPort;
    // The socket is closed when the block ends, so nothing listens on that port and the send
    // answers 500.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    assertEquals(500, send("http://127.0.0.1:" + closedPort + "/", batch).code);
  }

  @Test
  public void runClearsDroppedRowsAndStampsUploadTimeInOneTransaction() {
    long[] now = {1000};
    LogEventStore store = new LogEventStore(RuntimeEnvironment.getApplication(), () -> now[0]);
    SQLiteDatabase db = store.getDatabase();
    for (String source : new String[] {"a", "b"}) {
      db.execSQL("INSERT INTO log_event_dropped VALUES (?, ?)", new Object[] {source, 3});
    }
    // Moving the clock after the inserts shows that the upload time is read when run executes:
    // 5000, not 1000.
    now[0] = 5000;
    PluginHandler handler = new PluginHandler(new z1_2(store), 0);
    handler.run();
    assertEquals(0, DatabaseUtils.queryNumEntries(db, "log_event_dropped"));
    assertEquals(5000, DatabaseUtils.longForQuery(db, "SELECT last_metrics_upload_ms FROM global_log_event_state", null));

    db.execSQL("INSERT INTO log_event_dropped VALUES (?, ?)", new Object[] {"a", 1});
    db.execSQL("DROP TABLE global_log_event_state");
    // With the state table gone, run throws and the row inserted just before is still there, so
    // clearing and stamping commit together or not at all.
    assertThrows(SQLiteException.class, handler::run);
    assertEquals(1, DatabaseUtils.queryNumEntries(db, "log_event_dropped"));
  }

  private BackendResponse send(String url, LogBatch body) throws Exception {
    // Each send goes through the "cct" backend with "key" as the API key, which the server
    // records.
    return new PluginHandler(runtime.backendRegistry.get("cct"), 0).send(new BackendRequest(new URL(url), "key", body));
  }
}
