/*
 * Stand-in for the sign-in plugin's kinds of authorization failure.
 */
package callbacks;

public enum FailureType {
  AUTHORIZE_FAILURE
}
