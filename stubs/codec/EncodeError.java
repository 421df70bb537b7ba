/*
 * Stand-in for the encoders library's encoding failure: a value that no encoder can write.
 */
package codec;

public class EncodeError extends RuntimeException {
  public EncodeError(String message) {
    super(message);
  }
}
