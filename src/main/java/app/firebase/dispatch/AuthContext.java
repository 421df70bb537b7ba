/*
 * The Firebase app that an auth call from the Dart side is made for, named as Firebase names it.
 */
package app.firebase.dispatch;

public final class AuthContext {
    public final String appName;

    public AuthContext(String appName) {
        this.appName = appName;
    }
}
