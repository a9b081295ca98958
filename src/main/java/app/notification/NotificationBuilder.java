/*
 * Plain mutable holder for notification settings (content text, intent, extras, action lists,
 * channel and the built Notification) with no logic of its own. Every field is public and starts
 * at its Java default of null, false or 0.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Bundle;

import com.torbevio.app.service.StreamingService;

import java.util.ArrayList;

public final class NotificationBuilder {
    public ArrayList actions;
    public boolean showWhen;
    public StreamingService service;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public Bundle extras;
    public int foregroundBehavior;
    public boolean contextualActionsAllowed;
    public ArrayList invisibleActions;
    public boolean silent;
    public ArrayList people;
    public String category;
    public ArrayList persons;

    public String channelId;
    public Notification notification;
}
