package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Bundle;

import com.torbevio.app.service.StreamingService;

import java.util.ArrayList;

/**
 * This is a plain field holder with no constructor logic. Every list, string and the notification
 * stay null until a caller assigns them.
 */
public final class NotificationBuilder {
    public ArrayList actions;
    public boolean ongoing;
    public StreamingService service;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public Bundle extras;
    public int priority;
    public boolean showWhen;
    public ArrayList people;
    public boolean localOnly;
    public ArrayList messages;
    public String groupKey;
    public ArrayList secondaryActions;

    public String channelId;
    public Notification notification;
}
