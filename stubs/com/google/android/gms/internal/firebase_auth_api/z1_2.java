/*
 * Stand-in for a Play services internal holder whose field s holds the transport event store.
 */
package com.google.android.gms.internal.firebase_auth_api;

public final class z1_2 {
  public final Object s;

  public z1_2(Object s) {
    this.s = s;
  }
}
