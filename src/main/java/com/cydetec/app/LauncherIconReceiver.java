package com.cydetec.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.update.LauncherAliasSwitcher;

/**
 * Receives any broadcast and asks LauncherAliasSwitcher to refresh the launcher entry without
 * checking the action; any exception from the refresh is discarded so it does not escape
 * onReceive.
 */
public final class LauncherIconReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
    context.getClass();
    intent.getClass();
    try {
      LauncherAliasSwitcher.INSTANCE.refreshLauncher(context);
    } catch (Exception ignored) {
    }
  }
}
