package vipc.observer;

/**
 * The card engine that draws a consumer's notification cards.
 */
public interface NotificationDatabase {
}
