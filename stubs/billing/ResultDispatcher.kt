/*
 * Stand-in for the billing and sign-in plugins' answer helper: hands a value to a callback as a
 * Kotlin Result, which Java code cannot build itself.
 */
package billing

import callbacks.ResultCallback

object ResultDispatcher {
  // The value is a Result's inner form: a plain value succeeds, while a failure made by
  // kotlin.ResultKt.createFailure stays a failure.
  @JvmStatic
  fun dispatch(value: Any?, callback: ResultCallback) {
    callback.invoke(Result.success(value))
  }
}
