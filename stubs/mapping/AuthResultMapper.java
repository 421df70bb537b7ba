/*
 * Stand-in for the Flutter Firebase auth plugin's parser: an ID token result as the Dart side
 * reads it.
 */
package mapping;

import credentials.AuthResult;

import java.util.HashMap;
import java.util.Map;

public final class AuthResultMapper {
  public static Map<String, Object> toResponse(AuthResult result) {
    Map<String, Object> response = new HashMap<>();
    response.put("token", result.token);
    response.put("issuedAtTimestamp", result.issuedAtTimestamp);
    response.put("expirationTimestamp", result.expirationTimestamp);
    return response;
  }
}
