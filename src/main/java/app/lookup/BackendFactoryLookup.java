/*
 * Finds the factory for a transport backend name. The CCT factory serves its own name; any other
 * name has no factory.
 */
package app.lookup;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

public final class BackendFactoryLookup {
  public BackendFactoryLookup(Context context) {
  }

  public CctBackendFactory lookup(String name) {
    return CctBackendFactory.NAME.equals(name) ? new CctBackendFactory() : null;
  }
}
