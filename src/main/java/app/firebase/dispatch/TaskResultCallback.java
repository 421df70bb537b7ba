/*
 * Answers one auth call of the Dart side: with its response, or with the error that stopped it.
 */
package app.firebase.dispatch;

public interface TaskResultCallback {
    void success(Object response);

    void error(Exception error);
}
