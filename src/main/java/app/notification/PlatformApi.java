/*
 * Static one-line wrappers over platform calls: an asynchronous Handler, the app's main executor,
 * Icon field getters, the four DisplayCutout safe insets, a semantic action setter and an adaptive
 * Icon built from a content Uri. No state is kept between calls.
 */
package app.notification;

import android.app.Notification;
import android.os.Handler;
import android.os.Looper;

public abstract class PlatformApi {
    public static Handler createHandler(Looper looper) {
        // Messages from this Handler are asynchronous, so synchronization barriers on the looper
        // do not hold them back.
        return Handler.createAsync(looper);
    }

    public static java.util.concurrent.Executor getMainExecutor(android.app.Application application) {
        return application.getMainExecutor();
    }

    /**
     * The Icon getters take Object and cast it, so any argument that is not an
     * android.graphics.drawable.Icon throws ClassCastException.
     */
    public static int getIconResId(Object icon) {
        return ((android.graphics.drawable.Icon) icon).getResId();
    }

    public static String getIconResPackage(Object icon) {
        return ((android.graphics.drawable.Icon) icon).getResPackage();
    }

    public static int getSafeInsetBottom(android.view.DisplayCutout cutout) {
        return cutout.getSafeInsetBottom();
    }

    public static int getSafeInsetLeft(android.view.DisplayCutout cutout) {
        return cutout.getSafeInsetLeft();
    }

    public static int getSafeInsetRight(android.view.DisplayCutout cutout) {
        return cutout.getSafeInsetRight();
    }

    public static int getSafeInsetTop(android.view.DisplayCutout cutout) {
        return cutout.getSafeInsetTop();
    }

    public static android.net.Uri getIconUri(Object icon) {
        return ((android.graphics.drawable.Icon) icon).getUri();
    }

    public static void markSemanticNone(Notification.Action.Builder builder) {
        builder.setSemanticAction(0);
    }

    /** API 30. */
    public static android.graphics.drawable.Icon createAdaptiveIcon(android.net.Uri uri) {
        return android.graphics.drawable.Icon.createWithAdaptiveBitmapContentUri(uri);
    }
}
