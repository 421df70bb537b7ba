/*
 * Stand-in for the Flutter Firebase messaging plugin's live values (LiveData): l holds the latest
 * message received while the app is in the foreground, tokens the latest messaging token. h posts a
 * value from any thread; observers get it on the main thread.
 */
package androidx.lifecycle;

public class b0_2 extends LiveData<Object> {
  public static b0_2 l;
  public static b0_2 tokens = new b0_2();

  public void h(Object value) {
    postValue(value);
  }
}
