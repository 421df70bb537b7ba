/*
 * Stand-in for the library's task type: a piece of work that runs once when invoked.
 */
package tasks;

public interface Task {
  void invoke();
}
