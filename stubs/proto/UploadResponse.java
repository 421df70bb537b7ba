/*
 * Stand-in for the transport protocol's upload reply: the JSON body's nextRequestMillis, the
 * delay before the next upload (0 when absent).
 */
package proto;

import java.io.BufferedReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadResponse {
  public final long nextRequestMillis;

  public UploadResponse(long nextRequestMillis) {
    this.nextRequestMillis = nextRequestMillis;
  }

  public static UploadResponse parse(BufferedReader reader) throws IOException {
    StringBuilder body = new StringBuilder();
    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
      body.append(line);
    }
    try {
      return new UploadResponse(new JSONObject(body.toString()).optLong("nextRequestMillis"));
    } catch (JSONException e) {
      throw new IOException(e);
    }
  }
}
