/*
 * Stand-in for the Flutter fragment activity, a fragment host: it creates the engine's messenger
 * when the activity is created and hands it to configureFlutterEngine, where the app registers its
 * channels.
 */
package embedding;

import android.os.Bundle;

import channel.Messenger;

import fragments.FragmentHostActivity;

public class HostActivity extends FragmentHostActivity {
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
