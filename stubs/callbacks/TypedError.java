/*
 * Stand-in for the sign-in plugin's authorization failure that is answered as a result: its kind,
 * message and details.
 */
package callbacks;

public final class TypedError {
  public final FailureType type;
  public final String message;
  public final Object details;

  public TypedError(FailureType type, String message, Object details) {
    this.type = type;
    this.message = message;
    this.details = details;
  }
}
