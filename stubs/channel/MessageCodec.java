/*
 * Stand-in for the Flutter engine's message codec; the stand-in messenger keeps messages as
 * objects, so nothing is encoded.
 */
package channel;

public interface MessageCodec {
}
