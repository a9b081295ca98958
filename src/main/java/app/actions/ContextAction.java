/*
 * Builds a no-argument click callback over a Context whose invoke opens the system's per-app
 * language settings screen for this app and returns Unit.
 */
package app.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Click handler over a Context; kind 5 opens the system's per-app language settings (API 33+). */
public final class ContextAction implements Function0 {
    public final int kind;
    public final Context context;

    public ContextAction(int kind, Context context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        Context context = this.context;
        // The intent action picks the settings screen, and the package: URI built from the
        // context's own package name tells it which app's language to show.
        context.startActivity(new Intent("android.settings.APP_LOCALE_SETTINGS", Uri.fromParts("package", context.getPackageName(), null)));
        return Unit.INSTANCE;
    }
}
