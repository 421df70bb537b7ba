/*
 * Robolectric tests of the AndroidCompat helpers and SharedClientHolder: the instant-app answer
 * and how it is cached, file moves, tooltips and the one shared client. Tests that touch static
 * state reset it first, because that state outlives a single test.
 */
package app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import app.services.SharedClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CompatTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void instantAppAnswerIsCachedPerApplicationContext() {
    // Clears the cached context so that an answer from another test cannot leak in.
    AndroidCompat.appContext = null;
    assertFalse(AndroidCompat.isInstantApp(app));
    ReflectionHelpers.setField(shadowOf(app.getPackageManager())
        .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo, "privateFlags", 1 << 7);
    // The flag is now set, but this wrapper's application context is app, whose false answer is
    // cached, so it still reads false.
    assertFalse(AndroidCompat.isInstantApp(new ContextWrapper(app)));
    // A context that is its own application context does not match the cached one, so the answer
    // is worked out again and now sees the flag.
    Context other = new ContextWrapper(app) {
      @Override
      public Context getApplicationContext() {
        return this;
      }
    };
    assertTrue(AndroidCompat.isInstantApp(other));
  }

  @Test
  public void moveFileReplacesOrAnswersFalse() throws Exception {
    File source = folder.newFile();
    File dst = folder.newFile();
    Files.write(source.toPath(), "new".getBytes());
    assertTrue(AndroidCompat.moveFile(source, dst));
    assertEquals("new", new String(Files.readAllBytes(dst.toPath())));
    assertFalse(source.exists());
    // With the source gone, a second move answers false rather than throwing.
    assertFalse(AndroidCompat.moveFile(source, dst));
  }

  @Test
  public void setTooltipSetsAndClears() {
    ImageView view = new ImageView(app);
    AndroidCompat.setTooltip(view, "Add patient");
    assertEquals("Add patient", view.getTooltipText());
    AndroidCompat.setTooltip(view, null);
    assertNull(view.getTooltipText());
  }

  @Test
  public void sharedClientIsOneBuiltWithTheApplicationContext() {
    SharedClientHolder.instance.client = null;
    SharedClient client = SharedClientHolder.getSharedClient(new ContextWrapper(app));
    // The client is built with the application context, not the wrapper that was passed, and later
    // callers get that same instance.
    assertSame(app, client.context);
    assertSame(client, SharedClientHolder.getSharedClient(app));
  }
}
