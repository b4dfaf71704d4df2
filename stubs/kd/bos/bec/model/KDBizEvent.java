/*
 * Stand-in for the platform's event centre: an event handed to a subscriber.
 */
package kd.bos.bec.model;

public class KDBizEvent {
}
