/*
 * Serves the Dart side's calls on a Firebase auth user.
 */
package app.firebase.dispatch;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import provider.AuthInstanceProvider;

public final class AuthMethodCallHandler {
    // The user signed in to the call's Firebase app, or null when there is none.
    public static FirebaseUser getUser(AuthContext authContext) {
        return FirebaseAuth.getInstance(AuthInstanceProvider.forName(authContext.appName)).currentUser;
    }
}
