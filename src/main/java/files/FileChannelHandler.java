/*
 * The file picker behind the com.cydetec.app/file_picker channel. PluginHandler kind 10 serves its
 * calls: pick stores the pending result and opens the system chooser, and close releases the
 * descriptors that MainActivity handed out. MainActivity answers the pending result when the
 * chooser returns and detaches the picker in onDestroy.
 */
package files;

import android.app.Activity;
import android.os.ParcelFileDescriptor;

import app.plugin.bridge.PluginHandler;

import channel.Messenger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import platform.MethodChannel;

import results.MethodResult;

public final class FileChannelHandler {
  public final MethodChannel channel;
  // Raw descriptors handed to the caller as /proc/self/fd paths, open until close releases them.
  public final LinkedHashSet<Integer> openFds = new LinkedHashSet<>();
  public MethodResult pendingResult;
  public Activity activity;

  public FileChannelHandler(Messenger messenger) {
    this.channel = new MethodChannel(messenger, "com.cydetec.app/file_picker");
    this.channel.setMethodCallHandler(new PluginHandler(this, 10));
  }

  public void setHost(Activity activity) {
    this.activity = activity;
  }

  // Closes the given descriptors, or every open one when fds is null; unknown descriptors are left
  // alone.
  public void closeDescriptors(Set fds) {
    List<Integer> closing = new ArrayList<>();
    synchronized (openFds) {
      for (Integer fd : new ArrayList<>(openFds)) {
        if (fds == null || fds.contains(fd)) {
          openFds.remove(fd);
          closing.add(fd);
        }
      }
    }
    for (int fd : closing) {
      try {
        ParcelFileDescriptor.adoptFd(fd).close();
      } catch (Exception ignored) {
      }
    }
  }
}
