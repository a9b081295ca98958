/*
 * Value object for one notification action: a capped title, the PendingIntent fired on tap, and
 * flags fixed in the constructor.
 */
package app.notification;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

/**
 * Actions here always show UI and allow replies, with no icon and their own empty extras
 * Bundle.
 */
public final class NotificationAction {
    public final boolean allowGeneratedReplies;
    public final Bundle extras;
    public IconCompat icon;
    public final PendingIntent actionIntent;
    public boolean showsUserInterface;

    public final CharSequence title;

    public NotificationAction(String title, PendingIntent intent) {
        this.icon = null;
        this.showsUserInterface = true;
        CharSequence safeTitle = title;
        // A title over 5120 chars keeps only its first 5120, e.g. a 6000-char title loses its last
        // 880, while a null title stays null.
        if (safeTitle != null && safeTitle.length() > 5120) {
            safeTitle = safeTitle.subSequence(0, 5120);
        }
        this.title = safeTitle;
        this.actionIntent = intent;
        this.extras = new Bundle();
        this.showsUserInterface = true;
        this.allowGeneratedReplies = true;
    }
}
