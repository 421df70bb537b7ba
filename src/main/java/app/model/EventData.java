/*
 * One event that EventEnvelope carries as its payload.
 */
package app.model;

public class EventData {
}
