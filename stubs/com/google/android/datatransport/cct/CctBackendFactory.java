/*
 * Stand-in for the data transport library's CCT backend factory: it creates the backend served
 * under the name "cct" from the creation context's clocks.
 */
package com.google.android.datatransport.cct;

import app.transport.BackendCreationContext;

import transport.TransportBackend;

public class CctBackendFactory {
  public static final String NAME = "cct";

  public TransportBackend create(BackendCreationContext context) {
    return new TransportBackend(context.wallClock, context.monotonicClock, 40000);
  }
}
