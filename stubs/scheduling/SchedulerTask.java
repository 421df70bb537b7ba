/*
 * Stand-in for the data transport library's scheduling callback, handed to the scheduling task.
 */
package scheduling;

public interface SchedulerTask {
}
