/*
 * Stand-in for the JSON encoders' configuration: the encoders registered per class, the fallback
 * for classes with none, and whether null fields are left out.
 */
package json;

import java.io.IOException;
import java.util.Map;

public final class EncoderConfig {
  /** Writes a value through the context: an object encoder its fields, a value encoder one value. */
  public interface Encoder {
    void encode(Object value, JsonEncoderContext context) throws IOException;
  }

  public final Map<Class<?>, Encoder> objectEncoders;
  public final Map<Class<?>, Encoder> valueEncoders;
  public final Encoder fallbackEncoder;
  public final boolean ignoreNulls;

  public EncoderConfig(Map<Class<?>, Encoder> objectEncoders, Map<Class<?>, Encoder> valueEncoders,
      Encoder fallbackEncoder, boolean ignoreNulls) {
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
    this.ignoreNulls = ignoreNulls;
  }
}
