/*
 * Runs the update channel's install against a local HTTPS server. serve() creates a self-signed EC
 * certificate with keytool and uses one TLS context for both the server and HttpsURLConnection's
 * default socket factory. The server answers every path with the APK bytes, except moved.apk,
 * which it redirects. Before each test the installed package is given version code 1 and SIGNER;
 * each test then registers what the downloaded archive declares through archive(), calls install,
 * and polls the main looper for the answer. The shared requests list records every path the server
 * received, so a test can tell a download that reached the server and was then refused from a call
 * that was rejected before any request.
 */
package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import channel.MethodInvocation;
import com.cydetec.app.MainActivity;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import results.MethodResult;

// acme.example is 127.0.0.1 through the hosts file that surefire hands the JVM; the server's
// self-signed certificate is trusted by this test alone. The JDK's TLS serves both ends, so
// Robolectric's Conscrypt provider stays out.
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdateInstallerTest {
  /**
   * Body served for every non-redirect path; the first test checks that the downloaded file holds
   * exactly these bytes.
   */
  private static final byte[] APK = "update archive".getBytes();
  /**
   * The installed package's signer; archive() declares either this signer or a different one for
   * the download.
   */
  private static final Signature SIGNER = new Signature("0a0b0c");
  /**
   * Static because the static server handler writes to it; cleared before each test.
   */
  private static final List<String> requests = new ArrayList<>();
  private static HttpsServer server;

  private MainActivity activity;

  @BeforeClass
  public static void serve() throws Exception {
    // A fresh temporary directory on each run. keytool must exit with 0, and its SAN entry makes
    // the certificate match the update host.
    File store = Files.createTempDirectory("update").resolve("server.p12").toFile();
    char[] secret = "secret".toCharArray();
    assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-keystore", store.getPath(), "-storepass", "secret", "-alias", "server", "-keyalg", "EC",
        "-dname", "CN=acme.example", "-ext", "san=dns:acme.example", "-validity", "2").start().waitFor());
    KeyStore keys = KeyStore.getInstance(store, secret);
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
    keyManagers.init(keys, secret);
    // The trust managers come from the same store, so the client accepts the server's self-signed
    // certificate.
    TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
    trust.init(keys);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
    // HttpsURLConnection instances created after this line use this TLS context by default.
    HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

    // The URL may carry no port, so the server takes the HTTPS port of loopback.
    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/", exchange -> {
      // The path is recorded before the response is sent, so refused downloads are still counted.
      String path = exchange.getRequestURI().getPath();
      requests.add(path);
      if (path.endsWith("/moved.apk")) {
        exchange.getResponseHeaders().add("Location", "https://acme.example/clinic/download/clinic-2.apk");
        // Length -1 sends the redirect without a body.
        exchange.sendResponseHeaders(302, -1);
      } else {
        exchange.sendResponseHeaders(200, APK.length);
        exchange.getResponseBody().write(APK);
      }
      exchange.close();
    });
    server.start();
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
  }

  @Before
  public void start() {
    requests.clear();
    // Each test gets a fresh activity whose package record is then edited in place.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Version code 1 is the baseline: a version-1 archive is not newer and is refused.
    PackageInfo installed = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
    installed.versionCode = 1;
    installed.signatures = new Signature[] {SIGNER};
  }

  @Test
  public void newerUpdateFromTheSameSignerGoesToTheInstaller() throws Exception {
    File download = archive(2, SIGNER);

    // "success null" means the call succeeded with a null result.
    assertEquals("success null", install("https://acme.example/clinic/download/clinic-2.apk"));

    assertEquals(List.of("/clinic/download/clinic-2.apk"), requests);
    assertArrayEquals(APK, Files.readAllBytes(download.toPath()));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    // The archive is handed over through a content URI with read permission granted.
    assertEquals("content://com.cydetec.clinic.updates/updates/clinic.apk", started.getDataString());
    assertEquals("application/vnd.android.package-archive", started.getType());
    assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
  }

  @Test
  public void sameVersionOtherSignerRedirectAndOtherHostAnswerErrors() throws Exception {
    archive(1, SIGNER);
    // Same version, so it is refused after the download; the request is still counted.
    assertEquals("update_failed", install("https://acme.example/clinic/download/clinic-1.apk"));
    archive(2, new Signature("0d0e0f"));
    assertEquals("update_failed", install("https://acme.example/clinic/download/clinic-2.apk"));
    archive(2, SIGNER);
    // The redirect is not followed, so the redirect target is never requested.
    assertEquals("update_failed", install("https://acme.example/clinic/download/moved.apk"));
    // One request from each of the three refused installs above.
    assertEquals(3, requests.size());

    // The count stays at 3, so a URL for another host is refused before any request reaches this
    // server.
    assertEquals("update_failed", install("https://other.example/clinic/download/clinic-2.apk"));
    assertEquals(3, requests.size());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  // Robolectric's package manager cannot read an archive's signing certificates (the v1 jar reader
  // and the v2 memory-mapped reader both fail in its sandbox), so it holds what the downloaded
  // archive declares, as it holds the installed package.
  private File archive(int versionCode, Signature signer) {
    // Must be the same path install writes to, since the archive info is keyed on this path and
    // the first test reads the file back.
    File download = new File(activity.getCacheDir(), "updates/clinic.apk");
    PackageInfo info = new PackageInfo();
    info.packageName = activity.getPackageName();
    info.versionCode = versionCode;
    info.signatures = new Signature[] {signer};
    shadowOf(activity.getPackageManager()).setPackageArchiveInfo(download.getPath(), info);
    return download;
  }

  // Plays the Dart side, then runs the main looper until the worker's answer is posted there.
  private String install(String url) throws Exception {
    // A one-element array lets the anonymous result object store the answer.
    String[] answer = new String[1];
    activity.messenger.call("com.cydetec.app/update", new MethodInvocation("install", Map.of("url", url)), new MethodResult() {
      public void success(Object result) {
        answer[0] = "success " + result;
      }

      public void error(String code, String message, Object details) {
        answer[0] = code;
      }

      public void notImplemented() {
        answer[0] = "notImplemented";
      }
    });
    // Up to 500 rounds of 20 ms, roughly 10 seconds, idling the main looper each round so an
    // answer posted there can run; returns null if nothing answered.
    for (int i = 0; answer[0] == null && i < 500; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return answer[0];
  }
}
