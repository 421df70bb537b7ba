/*
 * Stand-in for an AndroidX listener that registers itself with its owner's saved-state registry
 * when the owner is built.
 */
package state;

public final class RegisteredListener {
}
