/*
 * Stand-in for the data transport runtime's unit of work that runs inside the event store's
 * guarded section.
 */
package sync;

public interface CriticalTask {
  Object run();
}
