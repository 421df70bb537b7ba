/*
 * Stand-in for the shortened helper class q1 that the Play billing library carries compiled in.
 * Only the members that the project calls are here.
 */
package com.google.android.gms.internal.play_billing;

import app.ranges.IndexRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import purchase.Validator;

public final class q1 {
  // The ints from start up to, but not including, end.
  public static IndexRange K(int start, int end) {
    return new IndexRange(start, end);
  }

  // A billing result as the Dart side reads it: its response code and debug message.
  public static Map<String, Object> m(Validator validator) {
    Map<String, Object> result = new HashMap<>();
    result.put("responseCode", validator.responseCode);
    result.put("debugMessage", validator.debugMessage);
    return result;
  }

  // The purchases as the Dart side reads them; the billing client may hand over none.
  public static List<Object> n(List<?> purchases) {
    return purchases == null ? new ArrayList<>() : new ArrayList<>(purchases);
  }

  // The error of an auth call made while no user is signed in.
  public static Exception z() {
    return new IllegalStateException("No user currently signed in.");
  }

  // The error of a failed auth call: the failed task's own exception, else the one given.
  public static Exception B(Exception e) {
    return e instanceof java.util.concurrent.ExecutionException && e.getCause() instanceof Exception
        ? (Exception) e.getCause() : e;
  }
}
