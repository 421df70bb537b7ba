/*
 * Runs a test whose @Config manifest names a resource apk (target/aapt/app.ap_: the app's resources
 * with the manifest package renamed to com.cydetec.app) as the package in that apk's manifest.
 */
package app.update;

import java.nio.file.Paths;
import java.util.List;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;

public class AppPackageRunner extends RobolectricTestRunner {
  public AppPackageRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  @Override
  protected ManifestFactory getManifestFactory(Config config) {
    if (config.manifest().equals(Config.DEFAULT_MANIFEST_NAME)) {
      return super.getManifestFactory(config);
    }
    // R stays com.cydetec.clinic.R, as in the build.
    String rPackage = getBuildSystemApiProperties().getProperty("android_custom_package");
    return c -> new ManifestIdentifier(rPackage, null, null, null, List.of(), Paths.get(c.manifest()));
  }
}
