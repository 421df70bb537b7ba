/*
 * Stand-in for the encoders library's data encoder: it holds the configuration that each JSON
 * encoding context is built from.
 */
package encoders;

import json.EncoderConfig;

public final class DataEncoder {
  public final EncoderConfig config;

  public DataEncoder(EncoderConfig config) {
    this.config = config;
  }
}
