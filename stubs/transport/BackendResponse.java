/*
 * Stand-in for the data transport library's upload outcome: the HTTP status, the redirect URL of
 * a redirect, and the delay the server asks for before the next upload.
 */
package transport;

import java.net.URL;

public final class BackendResponse {
  public final int code;
  public final URL redirect;
  public final long nextRequestMillis;

  public BackendResponse(int code, URL redirect, long nextRequestMillis) {
    this.code = code;
    this.redirect = redirect;
    this.nextRequestMillis = nextRequestMillis;
  }
}
