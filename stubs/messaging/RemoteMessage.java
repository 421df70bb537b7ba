/*
 * Stand-in for Firebase Cloud Messaging's received message: the extras of the broadcast that
 * brought it, with the notification part read from their gcm.n.title and gcm.n.body keys.
 */
package messaging;

import android.os.Bundle;
import android.os.Parcel;

public class RemoteMessage {
  public static final class Notification {
    public final String title;
    public final String body;

    Notification(String title, String body) {
      this.title = title;
      this.body = body;
    }
  }

  public final Bundle bundle;

  public RemoteMessage(Bundle bundle) {
    this.bundle = bundle;
  }

  // The notification part, or null for a message that carries data only.
  public Notification getNotification() {
    String title = bundle.getString("gcm.n.title");
    String body = bundle.getString("gcm.n.body");
    return title == null && body == null ? null : new Notification(title, body);
  }

  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeBundle(bundle);
  }
}
