/*
 * Reports a function's modifier flags on top of its callable-member and function contracts.
 */
package app.function;

import core.Function;

public interface FunctionModifiers extends CallableMember, Function {
  boolean isExternal();

  boolean isInfix();

  boolean isInline();

  boolean isOperator();

  boolean isSuspend();
}
