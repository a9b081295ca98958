package app.notification;

/**
 * The fields of androidx.core's NotificationCompatBuilder that StreamingService.buildNotification
 * fills: the platform Notification.Builder, its extras Bundle, and the NotificationBuilder it reads.
 */
public final class NotificationBuilderCompat {
    public Object builder;
    public Object extras;
    public NotificationBuilder source;
}
