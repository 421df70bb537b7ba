/*
 * Runs one of two cleanups for a DocumentPicker, chosen by kind. Kind 0 closes and discards the
 * current session; any other value deletes stale partial files from the staging directory.
 */
package app.update;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CleanupTask implements Runnable {
  public final int kind;
  public final DocumentPicker owner;

  public CleanupTask(DocumentPicker owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        Session session = this.owner.session;
        // The cache is deleted even if closing the archive throws. If close throws, the exception
        // propagates after the delete, so session is not set to null.
        if (session != null) {
          try {
            session.archive.close();
          } finally {
            session.cache.delete();
          }
        }
        this.owner.session = null;
        return;
      default:
        File scratch = this.owner.stagingDir;
        // mkdirs runs first so the staging directory exists. A null listing skips the cleanup
        // entirely.
        scratch.mkdirs();
        // partial files older than one day are removed
        long cutoff = System.currentTimeMillis() - 86400000L;
        File[] leftovers = scratch.listFiles();
        if (leftovers != null) {
          List stale = new ArrayList();
          for (File file : leftovers) {
            String name = file.getName();
            name.getClass();
            // Example: a ".partial" file last changed 25 hours ago is older than the cutoff and is
            // deleted. One from an hour ago, or any file without that suffix, is kept.
            if (name.endsWith(".partial") && file.lastModified() < cutoff) {
              stale.add(file);
            }
          }
          // Files are deleted only after the scan is complete. A failed delete is ignored.
          Iterator iterator = stale.iterator();
          while (iterator.hasNext()) {
            File file = (File) iterator.next();
            file.delete();
          }
          return;
        }
    }
  }
}
