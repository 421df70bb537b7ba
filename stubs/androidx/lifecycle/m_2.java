/*
 * Stand-in for AndroidX's lifecycle event: the events that an activity's lifecycle tells its
 * observers about.
 */
package androidx.lifecycle;

public enum m_2 {
  ON_START,
  ON_STOP,
  ON_DESTROY
}
