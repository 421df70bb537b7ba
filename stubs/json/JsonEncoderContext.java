/*
 * Stand-in for the JSON encoders' writing context: it writes strings, numbers and lists itself,
 * and any other value through the encoder registered for its class, or the fallback.
 */
package json;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public final class JsonEncoderContext {
  public final JsonWriter jsonWriter;
  private final Map<Class<?>, EncoderConfig.Encoder> objectEncoders;
  private final Map<Class<?>, EncoderConfig.Encoder> valueEncoders;
  private final EncoderConfig.Encoder fallbackEncoder;
  private final boolean ignoreNulls;
  // Objects begun and not yet ended.
  private int open;

  public JsonEncoderContext(Writer writer, Map<Class<?>, EncoderConfig.Encoder> objectEncoders,
      Map<Class<?>, EncoderConfig.Encoder> valueEncoders, EncoderConfig.Encoder fallbackEncoder,
      boolean ignoreNulls) {
    this.jsonWriter = new JsonWriter(writer);
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
    this.ignoreNulls = ignoreNulls;
  }

  /** Writes one value; an object stays open for more fields until unnest or its parent ends it. */
  public JsonEncoderContext add(Object value) throws IOException {
    if (value == null) {
      jsonWriter.nullValue();
    } else if (value instanceof String) {
      jsonWriter.value((String) value);
    } else if (value instanceof Number) {
      jsonWriter.value((Number) value);
    } else if (value instanceof Iterable) {
      jsonWriter.beginArray();
      for (Object item : (Iterable<?>) value) {
        nested(item);
      }
      jsonWriter.endArray();
    } else if (valueEncoders.containsKey(value.getClass())) {
      valueEncoders.get(value.getClass()).encode(value, this);
    } else {
      jsonWriter.beginObject();
      open++;
      objectEncoders.getOrDefault(value.getClass(), fallbackEncoder).encode(value, this);
    }
    return this;
  }

  /** Writes one field of the open object; a null is left out when nulls are ignored. */
  public JsonEncoderContext add(String name, Object value) throws IOException {
    if (value == null && ignoreNulls) {
      return this;
    }
    jsonWriter.name(name);
    return nested(value);
  }

  public void unnest() throws IOException {
    close(0);
  }

  private JsonEncoderContext nested(Object value) throws IOException {
    int depth = open;
    add(value);
    close(depth);
    return this;
  }

  private void close(int depth) throws IOException {
    for (; open > depth; open--) {
      jsonWriter.endObject();
    }
  }
}
