/*
 * Stand-in for Firebase Authentication, a sign-in service: one instance per Firebase app, holding
 * that app's signed-in user and issuing ID tokens to it. A token is a random string that stays
 * valid for an hour; no server is asked.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import credentials.AuthResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import provider.AuthInstanceProvider;

public class FirebaseAuth {
  private static final Map<AuthInstanceProvider, FirebaseAuth> instances = new HashMap<>();

  // The signed-in user, or null.
  public FirebaseUser currentUser;

  public static synchronized FirebaseAuth getInstance(AuthInstanceProvider app) {
    return instances.computeIfAbsent(app, key -> new FirebaseAuth());
  }

  /**
   * The user's ID token: the cached one while it is valid, else a new one; a user who is not
   * signed in to this instance gets none.
   */
  public synchronized Task<AuthResult> m(FirebaseUser user, boolean forceRefresh) {
    if (user != currentUser) {
      return Tasks.forException(new IllegalStateException("The user is not signed in to this app."));
    }
    long now = System.currentTimeMillis();
    if (forceRefresh || user.token == null || user.token.expirationTimestamp <= now) {
      user.token = new AuthResult(UUID.randomUUID().toString(), now, now + 3600000L);
    }
    return Tasks.forResult(user.token);
  }
}
