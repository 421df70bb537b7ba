/*
 * Stand-in for a compiled Kotlin lambda of the billing and sign-in plugins: hands what it is
 * invoked with to the callback that it wraps.
 */
package functions;

import callbacks.ResultCallback;

public final class ResultLambda implements ResultCallback {
  public final ResultCallback target;
  public final int kind;

  public ResultLambda(ResultCallback target, int kind) {
    this.target = target;
    this.kind = kind;
  }

  @Override
  public void invoke(Object result) {
    target.invoke(result);
  }
}
