/*
 * Stand-in for AndroidX's lifecycle event observer: told each event of the lifecycle it observes,
 * with the owner of that lifecycle.
 */
package androidx.lifecycle;

public interface r_2 {
  void d(t_2 source, m_2 event);
}
