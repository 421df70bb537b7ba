/*
 * Stand-in for a Firebase Authentication user: the Firebase app it signed in to and its cached ID
 * token.
 */
package com.google.firebase.auth;

import credentials.AuthResult;

public class FirebaseUser {
  public final String appName;
  public AuthResult token;

  public FirebaseUser(String appName) {
    this.appName = appName;
  }
}
