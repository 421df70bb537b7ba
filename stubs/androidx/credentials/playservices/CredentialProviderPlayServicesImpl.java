/*
 * Stand-in for the credentials library's Play services provider: only its compiled task listeners
 * that the project calls, each handing a task's result to its handler.
 */
package androidx.credentials.playservices;

import credentials.ResponseHandler;
import credentials.StateHandler;
import credentials.SuccessHandler;

public final class CredentialProviderPlayServicesImpl {
  public static void $r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc(SuccessHandler handler, Object result) {
    handler.invoke(result);
  }

  public static void $r8$lambda$wBiSTxUbOhG0ep8ucfM6ivfiSz8(ResponseHandler handler, Object result) {
    handler.invoke(result);
  }

  public static void $r8$lambda$NQbSk4pvJcM237tlhW3qXRMIF0Y(StateHandler handler, Object result) {
    handler.invoke(result);
  }
}
