/*
 * Builds one of two objects for an ActivityHost when invoked. Kind 0 creates a RegisteredListener
 * and registers it with the host's state registry before returning it. Any other kind returns a
 * new CallbackDispatcher built from an e0_2 wrapping the host.
 */
package app.activity;

import androidx.lifecycle.e0_2;

import kotlin.jvm.functions.Function0;

import state.RegisteredListener;

public final class Initializer implements Function0 {
  public final int kind;
  public final ActivityHost host;

  public Initializer(ActivityHost host, int kind) {
    this.kind = kind;
    this.host = host;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0: {
        RegisteredListener listener = new RegisteredListener();
        ActivityHost source = this.host;
        source.getStateOwner().getRegistry().listeners.register(listener);
        return listener;
      }

      default:
        return new CallbackDispatcher(new e0_2(this.host, 2));
    }
  }
}
