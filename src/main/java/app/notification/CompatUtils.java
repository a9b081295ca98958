/*
 * Static wrappers around Android notification and service calls, each forwarding its arguments to
 * one platform method. The two startForeground helpers always post under notification id 42 and
 * differ only in how they mask the service type before passing it on.
 */
package app.notification;

import com.torbevio.app.service.StreamingService;

public abstract class CompatUtils {
    public static String getOpPackageName(android.app.Application application) {
        return application.getOpPackageName();
    }

    public static android.graphics.Insets createInsets(int left, int top, int right, int bottom) {
        return android.graphics.Insets.of(left, top, right, bottom);
    }

    public static void setContextualActionsAllowed(android.app.Notification.Builder builder, boolean value) {
        builder.setAllowSystemGeneratedContextualActions(value);
    }

    public static void clearBubbleMetadata(android.app.Notification.Builder builder) {
        builder.setBubbleMetadata(null);
    }

    public static void disableContextual(android.app.Notification.Action.Builder builder) {
        builder.setContextual(false);
    }

    /** API 31. */
    public static void disableAuthentication(android.app.Notification.Action.Builder builder) {
        builder.setAuthenticationRequired(false);
    }

    /** API 31. */
    public static void setForegroundBehavior(android.app.Notification.Builder builder, int behavior) {
        builder.setForegroundServiceBehavior(behavior);
    }

    public static void startForegroundCompat(StreamingService service, android.app.Notification notification, int serviceType) {
        // Zero and -1 pass through unchanged, because masking -1 with 0xFF would turn it into 255.
        if (serviceType == 0 || serviceType == -1) {
            service.startForeground(42, notification, serviceType);
            return;
        }
        // Other values keep only their low eight bits, e.g. 0x140 & 0xFF gives 0x40.
        service.startForeground(42, notification, serviceType & 0xFF);
    }

    public static void startForegroundCompatMasked(StreamingService service, android.app.Notification notification, int serviceType) {
        if (serviceType == 0 || serviceType == -1) {
            service.startForeground(42, notification, serviceType);
            return;
        }
        // This mask keeps bit 30 and the low twelve bits, e.g. 0x80001001 & 0x40000FFF gives 0x1.
        service.startForeground(42, notification, serviceType & 0x40000FFF);
    }
}
