/*
 * Stand-in for AndroidX's lifecycle owner: the object whose lifecycle events observers are told.
 */
package androidx.lifecycle;

public interface t_2 {
}
