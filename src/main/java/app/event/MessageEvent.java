package app.event;

/**
 * Event type accepted by the receiveEvent subscribers of fragments and view models.
 */
public class MessageEvent {
}
