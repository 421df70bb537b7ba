/*
 * Stand-in for the data transport library's upload request: where the batch goes, the API key
 * that goes with it (or null) and the batch itself.
 */
package request;

import java.net.URL;

import proto.LogBatch;

public final class BackendRequest {
  public final URL url;
  public final String apiKey;
  public final LogBatch body;

  public BackendRequest(URL url, String apiKey, LogBatch body) {
    this.url = url;
    this.apiKey = apiKey;
    this.body = body;
  }
}
