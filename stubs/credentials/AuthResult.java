/*
 * Stand-in for Firebase Authentication's ID token result: the token and when it was issued and
 * expires, in milliseconds.
 */
package credentials;

public final class AuthResult {
  public final String token;
  public final long issuedAtTimestamp;
  public final long expirationTimestamp;

  public AuthResult(String token, long issuedAtTimestamp, long expirationTimestamp) {
    this.token = token;
    this.issuedAtTimestamp = issuedAtTimestamp;
    this.expirationTimestamp = expirationTimestamp;
  }
}
