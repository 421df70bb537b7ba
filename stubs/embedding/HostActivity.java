/*
 * Stand-in for the Flutter activity: it creates the engine's messenger when the activity is
 * created and hands it to configureFlutterEngine, where the app registers its channels.
 */
package embedding;

import android.app.Activity;
import android.os.Bundle;

import channel.Messenger;

public class HostActivity extends Activity {
  public Messenger messenger;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    messenger = new Messenger();
    configureFlutterEngine(messenger);
  }

  public void configureFlutterEngine(Messenger messenger) {
  }
}
