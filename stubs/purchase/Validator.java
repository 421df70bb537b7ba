/*
 * Stand-in for the Play billing library's billing result: the response code of a billing call and
 * its debug message.
 */
package purchase;

public final class Validator {
  public final int responseCode;
  public final String debugMessage;

  public Validator(int responseCode, String debugMessage) {
    this.responseCode = responseCode;
    this.debugMessage = debugMessage;
  }
}
