/*
 * Runs streaming as a foreground service. A CONNECT intent carrying hosts, port, PC identity,
 * token and pairing mode becomes a StreamTarget. The service then moves to the foreground with a
 * notification from buildNotification, takes a partial wake lock, and launches a SwitchCoordinator
 * on the shared StreamEngine's coroutine scope. A STOP intent marks the engine stopped, completes
 * any pending handshake future with false and launches a UserDisconnect. The engine sits in the
 * static StreamStateHolder.engine, so all intents share it until onDestroy clears it, stops it,
 * hands it to a release thread and drops the wake and Wi-Fi locks.
 */
package com.torbevio.app.service;

import app.notification.NotificationBuilderCompat;

import kotlin.text.StringsKt;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import app.notification.CompatUtils;
import app.notification.NotificationAction;
import app.notification.NotificationBuilder;
import app.notification.PlatformApi;

import kotlinx.coroutines.CoroutineStart;

import app.stream2.SwitchCoordinator;
import app.stream2.StatusState;
import app.stream2.ConnectingState;
import app.stream2.StreamState;
import app.stream2.UserDisconnect;
import app.stream2.StreamEngine;
import app.stream2.PairMode;
import app.stream2.StreamStateHolder;
import app.stream2.StreamTarget;

import app.localization.Localizer;

import app.probe.DeviceStatus;

import app.task.NotifyRunnable;

import androidx.collection.ArraySet;

import com.torbevio.app.PhoneCamApp;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.IconCompat;

import com.torbevio.app.MainActivity;
import com.torbevio.app.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Foreground service that owns the {@link StreamEngine}'s lifecycle.
 *
 * The service:
 *
 *   • Holds the WakeLock / WifiLock.
 *   • Hosts the StreamStateHolder engine.
 *   • Forwards CONNECT / STOP intents to the engine.
 */
public final class StreamingService extends Service {

    /**
     * Foreground service type passed to startForeground paths on devices below Android 11, where
     * no camera or microphone type is requested.
     */
    public static final int NO_FLAGS = 0;
    /**
     * With acquire true it creates and holds a new Wi-Fi lock unless one is already held. With
     * false it releases any held lock and clears the field, so the next acquire builds a fresh
     * lock. Apart from that, onDestroy calls it with false.
     */
    public final void updateWifiLock(boolean acquire) {
        if (acquire) {
            WifiManager.WifiLock existing = wifiLock;
            if (existing != null && existing.isHeld()) return;
            // Android 10 and later get the low-latency Wi-Fi mode. Older releases fall back to the
            // high-performance mode.
            int mode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    ? WifiManager.WIFI_MODE_FULL_LOW_LATENCY
                    : WifiManager.WIFI_MODE_FULL_HIGH_PERF;
            WifiManager wifiManager = getApplicationContext()
                    .getSystemService(WifiManager.class);
            // Without a WifiManager the method returns quietly and no lock is recorded, so
            // wifiLock keeps its previous value.
            if (wifiManager == null) return;
            WifiManager.WifiLock newLock =
                    wifiManager.createWifiLock(mode, "TorbeVio:streaming");
            // The lock is not reference counted, so the single release in the else branch frees it
            // however many times acquire ran.
            newLock.setReferenceCounted(false);
            newLock.acquire();
            wifiLock = newLock;
        } else {
            WifiManager.WifiLock lock = wifiLock;
            if (lock != null) {
                if (lock.isHeld()) lock.release();
                // The field is cleared even when the lock was no longer held, so a later acquire
                // never reuses a stale lock object.
                wifiLock = null;
            }
        }
    }

    /**
     * A null intent, an unknown action, or a CONNECT that handleConnect rejects (no usable host,
     * or the foreground start failed) all fall through to the engine check. So a start that leads
     * to no work ends with stopSelf when no engine exists yet.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "com.torbevio.app.CONNECT":
                    // Only a CONNECT that reached the engine returns early. A rejected one goes on
                    // to the check below, which may stop the service.
                    if (handleConnect(intent)) return START_NOT_STICKY;
                    break;
                case "com.torbevio.app.STOP":
                    handleStop();
                    return START_NOT_STICKY;
            }
        }
        if (StreamStateHolder.engine == null) {
            // No engine → no work to do; stop ourselves so notification doesn't
            // linger when there's nothing to stream.
            stopSelf();
        }
        // Every path returns START_NOT_STICKY, so the system does not recreate the service with a
        // null intent after killing it.
        return START_NOT_STICKY;
    }

    /** Returns true once a connect attempt has been handed to the engine. */
    private boolean handleConnect(Intent intent) {
        final String[] hostArray = intent.getStringArrayExtra("hosts");
        final List<String> hosts;
        if (hostArray != null) {
            java.util.ArrayList<String> nonBlank = new java.util.ArrayList<>();
            for (String host : hostArray) if (!StringsKt.isBlank(host)) nonBlank.add(host);
            hosts = nonBlank;
        } else {
            hosts = java.util.Collections.emptyList();
        }
        if (hosts.isEmpty()) {
            return false;
        }
        // Without a "port" extra the target uses 47810.
        int port = intent.getIntExtra("port", 47810);
        String pcId = intent.getStringExtra("pcId");
        String pcName = intent.getStringExtra("pcName");
        // The token can be null when the extra is absent; it is passed to StreamTarget unchanged.
        byte[] token = intent.getByteArrayExtra("token");
        PairMode mode;
        // A missing mode becomes AUTO by name. An unrecognised name makes valueOf throw, and the
        // catch also falls back to AUTO.
        try {
            String modeStr = intent.getStringExtra("mode");
            mode = PairMode.valueOf(modeStr != null ? modeStr : PairMode.AUTO.name());
        } catch (Throwable ignored) {
            mode = PairMode.AUTO;
        }
        StreamTarget target = new StreamTarget(hosts, port, pcId, pcName, mode, token);

        // Foreground promotion runs at most once per service instance. The flag is set only after
        // a successful start, so a failed attempt is tried again on the next CONNECT.
        if (!foregroundStarted) {
            // On Android 11+ the service runs with the camera FGS type, plus
            // the microphone type when the device status allows it.
            int fgsTypes;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                fgsTypes = ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA;
                DeviceStatus status = PhoneCamApp.from(this);
                if (status.hasMicrophone()) {
                    fgsTypes |= ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
                }
            } else {
                fgsTypes = NO_FLAGS;
            }
            try {
                Notification n = buildNotification((StreamState) StreamStateHolder.state.getValue());
                // Android 14 (API 34) and later use the masked compat helper, Android 10 through
                // 13 pass the computed types through startForegroundCompat, and older releases
                // call startForeground with notification id 42 and no type.
                if (Build.VERSION.SDK_INT >= 34) {
                    CompatUtils.startForegroundCompatMasked(this, n, fgsTypes);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    CompatUtils.startForegroundCompat(this, n, fgsTypes);
                } else {
                    startForeground(
                            42,
                            n
                    );
                }
                foregroundStarted = true;
            } catch (Exception e) {
                // Surface a user-friendly message and abort the connect attempt.
                Log.e("StreamingService", "startForeground failed", e);
                // On failure the localized message is published through StreamStateHolder.error
                // and the connect is abandoned. onStartCommand then stops the service if no engine
                // exists.
                StreamStateHolder.error.setValue(
                        Localizer.translate("Android no permitió iniciar la transmisión en segundo plano. Abre la app e inténtalo de nuevo."));
                return false;
            }
        }

        // The partial wake lock is taken only once per service instance and is not reference
        // counted. Its timeout of 12 × 60 × 60 × 1000 = 43,200,000 ms lets the system release it
        // even if onDestroy never runs.
        if (wakeLock == null) {
            PowerManager powerManager = getSystemService(PowerManager.class);
            PowerManager.WakeLock lock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "TorbeVio:streaming");
            lock.setReferenceCounted(false);
            lock.acquire(12 * 60 * 60 * 1000L /* 12 h safety cap */);
            wakeLock = lock;
        }

        // The engine lives in StreamStateHolder and is reused across CONNECT intents; only onDestroy
        // clears it.
        StreamEngine current = StreamStateHolder.engine;
        // The engine is created lazily with the application context, the DeviceStatus from
        // PhoneCamApp and this service, then published so later CONNECTs and onDestroy find it.
        if (current == null) {
            current = new StreamEngine(getApplicationContext(),
                    PhoneCamApp.from(this),
                    this);
            StreamStateHolder.engine = current;
        }
        final StreamEngine engine = current;
        // Every accepted CONNECT launches a new SwitchCoordinator coroutine on the engine's scope
        // with the fresh target. The method returns true at once, without waiting for the
        // connection.
        BuildersKt.launch(engine.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new SwitchCoordinator(engine, target).run(continuation));
        return true;
    }

    /**
     * With an engine, the stopped flag is set and any pending handshake future is completed with
     * FALSE, so code waiting on it resumes with a negative result. Then a UserDisconnect runs on
     * the engine scope. The service itself is stopped here only when no engine exists.
     */
    private void handleStop() {
        StreamEngine engine = StreamStateHolder.engine;
        if (engine != null) {
            engine.stopped = true;
            CompletableFuture pending = engine.handshakeFuture;
            if (pending != null) {
                pending.complete(Boolean.FALSE);
            }
            BuildersKt.launch(engine.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new UserDisconnect(engine).run(continuation));
        } else {
            stopSelf();
        }
    }

    /**
     * Becomes true after the first successful foreground start; nothing in this class resets it.
     */
    public boolean foregroundStarted;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Nullable
    public StreamState postedState;

    /**
     * Picks the title from the state's type. A StatusState with a non-null status gives the
     * streaming text and one with a null status gives the connected text, each formatted with the
     * host. A ConnectingState gives the connecting text, and any other value, including null,
     * gives the idle text. It then copies the NotificationBuilder fields into a platform
     * Notification.Builder, adds the stop action and returns the built notification.
     */
    public final Notification buildNotification(StreamState status) {
        String text;
        if (status instanceof StatusState) {
            var state = (StatusState) status;
            var streamStatus = state.status;
            var host = state.host;
            if (streamStatus != null) {
                text = getString(R.string.notification_streaming_format, host);
            } else {
                text = getString(R.string.notification_connected_format, host);
            }
        } else if (status instanceof ConnectingState) {
            var state = (ConnectingState) status;
            var host = state.host;
            text = getString(R.string.notification_connecting_format, host);
        } else {
            text = getString(R.string.notification_idle);
        }

        // The content intent brings MainActivity to the front as single-top. Request codes 0 and 1
        // keep it distinct from the stop PendingIntent, and both are immutable.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this, 0,
                new Intent(this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PendingIntent stopIntent = PendingIntent.getService(
                this, 1,
                new Intent(this, StreamingService.class).setAction("com.torbevio.app.STOP"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The lists are created empty here. Later blocks that iterate persons, people and
        // invisibleActions therefore see empty collections for this notification.
        NotificationBuilder nBuilder = new NotificationBuilder();
        nBuilder.actions = new ArrayList<>();
        nBuilder.persons = new ArrayList<>();
        nBuilder.invisibleActions = new ArrayList<>();
        nBuilder.showWhen = true;
        nBuilder.foregroundBehavior = 0;
        Notification notification = new Notification();
        nBuilder.notification = notification;
        nBuilder.service = this;
        nBuilder.channelId = "streaming";
        // Stamped with the current time; showWhen, set above, makes the time visible.
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = -1;
        nBuilder.people = new ArrayList<>();
        nBuilder.contextualActionsAllowed = true;
        notification.icon = R.drawable.ic_notification;
        // Titles longer than 5120 characters are cut to their first 5120. A 6000-character host
        // text keeps characters 0 to 5119.
        nBuilder.contentTitle = text.length() > 5120 ? text.subSequence(0, 5120) : text;

        String streamingLabel = this.getString(R.string.streaming);

        nBuilder.contentText = streamingLabel != null && streamingLabel.length() > 5120
                ? streamingLabel.subSequence(0, 5120)
                : streamingLabel;

        nBuilder.contentIntent = contentIntent;
        int currentFlags = nBuilder.notification.flags;
        // The ongoing and only-alert-once bits set here are read back when the platform builder's
        // setOngoing and setOnlyAlertOnce values are derived.
        nBuilder.notification.flags = currentFlags | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
        nBuilder.silent = true;
        nBuilder.category = "service";
        // Overrides the 0 set at the start; this value is what reaches setForegroundBehavior on
        // Android 12 and later.
        nBuilder.foregroundBehavior = 1;
        String stopLabel = this.getString(R.string.tile_stop);

        // The stop action is the only entry in actions. It fires the STOP intent handled by
        // onStartCommand.
        nBuilder.actions.add(new NotificationAction(stopLabel, stopIntent));

        NotificationBuilderCompat compat = new NotificationBuilderCompat();
        compat.extras = new Bundle();
        compat.source = nBuilder;
        // The platform builder is bound to the "streaming" channel id, which also drives the
        // channel check that clears per-notification sound and lights further down.
        compat.builder = new Notification.Builder(nBuilder.service, nBuilder.channelId);
        Notification n = nBuilder.notification;

        ((Notification.Builder) compat.builder)
            .setWhen(nBuilder.notification.when)
            .setSmallIcon(nBuilder.notification.icon, nBuilder.notification.iconLevel)
            .setContent(nBuilder.notification.contentView)
            .setTicker(nBuilder.notification.tickerText, (RemoteViews) null)
            .setVibrate(nBuilder.notification.vibrate)
            .setLights(nBuilder.notification.ledARGB, nBuilder.notification.ledOnMS, nBuilder.notification.ledOffMS)
                .setOngoing((nBuilder.notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
            .setOnlyAlertOnce((nBuilder.notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
            .setAutoCancel((nBuilder.notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
            .setDefaults(nBuilder.notification.defaults)
            .setContentTitle(nBuilder.contentTitle)
            .setContentText(nBuilder.contentText)
            .setContentInfo(null)
            .setContentIntent(nBuilder.contentIntent)
            .setDeleteIntent(nBuilder.notification.deleteIntent)
                .setFullScreenIntent((PendingIntent)null, (nBuilder.notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
            .setNumber(0)
            .setProgress(0, 0, false)
                .setLargeIcon((Icon) null)
            .setSubText(null)
            .setUsesChronometer(false)
            .setPriority(0);

        // Each NotificationAction becomes a platform Notification.Action: icon converted, extras
        // copied, semantic, contextual and authentication flags applied, and the result added to
        // the builder.
        Iterator<NotificationAction> actionIterator = nBuilder.actions.iterator();

        while (actionIterator.hasNext()) {
            NotificationAction action = actionIterator.next();
            IconCompat iconCompat = action.icon;
            android.graphics.drawable.Icon icon =  null;
            // The labeled block lets the type -1 case leave early and skip tinting. Every other
            // handled type builds an Icon and then gets the tint list if one is set. Type 6 below
            // API 30 and any unknown type throw.
            iconBlock:
            if (iconCompat != null) {
                switch (iconCompat.mType) {
                    case -1:
                        // Platform icons are used as they are, without tint.
                        icon = iconCompat.toIcon();
                        break iconBlock;
                    case 1:
                        icon = Icon.createWithBitmap(iconCompat.getBitmap());
                        break;
                    case 2:
                        // The resource package comes from mString1 when it is non-empty. Otherwise
                        // it is the text before the first colon of getResPackage(); with no colon,
                        // split returns the whole string as element 0.
                        String resPackage = null;

                        if (iconCompat.mType == -1) {
                            Object res = iconCompat.toIcon();
                            if (Build.VERSION.SDK_INT >= 28) {
                                resPackage = PlatformApi.getIconResPackage(res);
                            } else {
                                try {
                                    Method getResPackage = res.getClass().getMethod("getResPackage");
                                    resPackage = (String) getResPackage.invoke(res);
                                } catch (IllegalAccessException e) {
                                    Log.e("IconCompat", "Unable to get icon package", e);
                                    resPackage = null;
                                } catch (InvocationTargetException e) {
                                    Log.e("IconCompat", "Unable to get icon package", e);
                                    resPackage = null;
                                } catch (NoSuchMethodException e) {
                                    Log.e("IconCompat", "Unable to get icon package", e);
                                    resPackage = null;
                                }
                            }
                        } else {
                            if (iconCompat.mType != 2) {
                                throw new IllegalStateException("called getResPackage() on " + iconCompat);
                            }

                            if (iconCompat.mString1 != null && !TextUtils.isEmpty(iconCompat.mString1)) {
                                resPackage = iconCompat.mString1;
                            } else {
                                String resName = iconCompat.getResPackage();
                                final String[] splitResName = resName.split(":", -1);

                                resPackage = splitResName[0];
                            }
                        }

                        // The platform icon is resolved from that package and the resource id in
                        // mInt1.
                        icon = Icon.createWithResource(resPackage, iconCompat.mInt1);
                        break;
                    case 3:
                        // Raw image bytes are decoded from offset mInt1 with length mInt2.
                        icon = Icon.createWithData((byte[]) iconCompat.mData, iconCompat.mInt1, iconCompat.mInt2);
                        break;
                    case 4:
                        icon = Icon.createWithContentUri(iconCompat.getUri());
                        break;
                    case 5:
                        icon = Icon.createWithAdaptiveBitmap(iconCompat.getBitmap());
                        break;
                    case 6:
                        if (Build.VERSION.SDK_INT >= 30) {
                            icon = PlatformApi.createAdaptiveIcon(iconCompat.getUri());
                            break;
                        } else {
                            throw new IllegalArgumentException("Context is required to resolve the file uri of the icon: " + iconCompat.getUri());
                        }
                    default:
                        throw new IllegalArgumentException("Unknown type");
                }

                if (iconCompat.mTintList != null) {
                    icon.setTintList(iconCompat.mTintList);
                }
            }

            Notification.Action.Builder actionBuilder = new Notification.Action.Builder(icon, action.title, action.actionIntent);
            // The action's extras are copied into a new Bundle, so the support keys written below
            // never change the action's own bundle.
            Bundle actionExtras = (action.extras != null) ? new Bundle(action.extras) : new Bundle();
            final boolean allowGeneratedReplies = action.allowGeneratedReplies;
            actionExtras.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies);
            actionBuilder.setAllowGeneratedReplies(allowGeneratedReplies);
            actionExtras.putInt("android.support.action.semanticAction", 0);
            // Semantic action 0 is written into the extras and, on API 28 and later, marked on the
            // builder as well. API 29 and later also disable contextual use, and API 31 and later
            // disable authentication.
            if (Build.VERSION.SDK_INT >= 28) {
                PlatformApi.markSemanticNone(actionBuilder);
            }
            if (Build.VERSION.SDK_INT >= 29) {
                CompatUtils.disableContextual(actionBuilder);
            }
            if (Build.VERSION.SDK_INT >= 31) {
                CompatUtils.disableAuthentication(actionBuilder);
            }
            actionExtras.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface);
            actionBuilder.addExtras(actionExtras);
            Notification.Action platformAction = actionBuilder.build();

            ((Notification.Builder)compat.builder).addAction(platformAction);
        }

        // Builder-level extras, if any, are merged into the compat extras bundle before the
        // remaining platform settings are applied.
        Bundle builderExtras = nBuilder.extras;
        if (builderExtras != null) {
            ((Bundle) compat.extras).putAll(builderExtras);
        }

        // The SDK level is read once and reused by the person, contextual and foreground-behavior
        // branches below.
        int apiLevel = Build.VERSION.SDK_INT;

        ((Notification.Builder)compat.builder).setShowWhen(nBuilder.showWhen);
        ((Notification.Builder)compat.builder).setLocalOnly(false);
        ((Notification.Builder)compat.builder).setGroup(null);
        ((Notification.Builder)compat.builder).setSortKey(null);
        ((Notification.Builder)compat.builder).setGroupSummary(false);
        ((Notification.Builder)compat.builder).setCategory(nBuilder.category);
        ((Notification.Builder)compat.builder).setColor(0);
        ((Notification.Builder)compat.builder).setVisibility(0);
        ((Notification.Builder)compat.builder).setPublicVersion(null);
        ((Notification.Builder)compat.builder).setSound(notification.sound, notification.audioAttributes);

        var personList = nBuilder.persons;
        List<String> people = nBuilder.people;
        // Below API 28, persons would be converted to strings and merged into people. Because
        // persons was created empty, converted ends up as an empty list.
        if (apiLevel < 28) {
            List<String> converted;
            if (personList == null) {
                converted = null;
            } else {
                converted = new ArrayList<>(personList.size());
                Iterator<?> personIterator = personList.iterator();
                if (personIterator.hasNext()) {
                    // Entries of this list cannot be turned into person strings.
                    personIterator.next().getClass();
                    throw new ClassCastException();
                }
            }

            if (converted != null) {
                if (people == null) {
                    people = converted;
                } else {
                    // The merged list holds the converted entries first, followed by the existing
                    // people.
                    ArraySet merged = new ArraySet(converted.size() + people.size());
                    merged.addAll(converted);
                    merged.addAll(people);
                    people = new ArrayList<>(merged);
                }
            }
        }

        // Each remaining string goes to addPerson; a null or empty list adds nothing.
        if (people != null && !people.isEmpty()) {
            for (String person : people) {
                ((Notification.Builder)compat.builder).addPerson(person);
            }
        }

        // Invisible actions are written into the "android.car.EXTENSIONS" bundle under
        // "invisible_actions", keyed by index ("0", "1", ...). The list is empty here, so this
        // block is skipped for this notification.
        List<NotificationAction> invisibleActions = nBuilder.invisibleActions;
        if (invisibleActions.size() > 0) {
            if (nBuilder.extras == null) {
                nBuilder.extras = new Bundle();
            }

            Bundle carExtensions = nBuilder.extras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }

            // carExtras is copied before either bundle is changed, so compat.extras receives its
            // own copy of the extension bundle. Both copies then get the same actionsBundle.
            Bundle carExtras = new Bundle(carExtensions);
            Bundle actionsBundle = new Bundle();

            for(int i = 0; i < invisibleActions.size(); ++i) {
                String key = Integer.toString(i);
                NotificationAction invisibleAction = invisibleActions.get(i);
                Bundle actionBundle = new Bundle();
                IconCompat icon = invisibleAction.icon;
                int iconId;
                if (icon != null) {
                    // The icon's resource id is stored; an action without an icon records 0.
                    iconId = invisibleAction.icon.getResId();
                } else {
                    iconId = 0;
                }

                actionBundle.putInt("icon", iconId);
                actionBundle.putCharSequence("title", invisibleAction.title);
                actionBundle.putParcelable("actionIntent", invisibleAction.actionIntent);
                Bundle bundle = invisibleAction.extras != null ? new Bundle(invisibleAction.extras) : new Bundle();
                bundle.putBoolean("android.support.allowGeneratedReplies", invisibleAction.allowGeneratedReplies);
                actionBundle.putBundle("extras", bundle);
                actionBundle.putParcelableArray("remoteInputs", null);
                actionBundle.putBoolean("showsUserInterface", invisibleAction.showsUserInterface);
                actionBundle.putInt("semanticAction", 0);
                actionsBundle.putBundle(key, actionBundle);
            }

            carExtensions.putBundle("invisible_actions", actionsBundle);
            carExtras.putBundle("invisible_actions", actionsBundle);
            if (nBuilder.extras == null) {
                nBuilder.extras = new Bundle();
            }

            nBuilder.extras.putBundle("android.car.EXTENSIONS", carExtensions);
            ((Bundle) compat.extras).putBundle("android.car.EXTENSIONS", carExtras);
        }

        ((Notification.Builder)compat.builder).setExtras(nBuilder.extras);
        ((Notification.Builder)compat.builder).setRemoteInputHistory((CharSequence[])null);
        ((Notification.Builder)compat.builder).setBadgeIconType(0);
        ((Notification.Builder)compat.builder).setSettingsText(null);
        ((Notification.Builder)compat.builder).setShortcutId(null);
        ((Notification.Builder)compat.builder).setTimeoutAfter(0L);
        ((Notification.Builder)compat.builder).setGroupAlertBehavior(0);
        // With a non-empty channel id, per-notification sound, defaults, lights and vibration are
        // cleared, which leaves those settings to the channel on Android 8 and later.
        if (!TextUtils.isEmpty(nBuilder.channelId)) {
            ((Notification.Builder)compat.builder).setSound((Uri)null)
                    .setDefaults(0)
                    .setLights(0, 0, 0)
                    .setVibrate((long[])null);
        }

        // On API 28 and later persons is iterated again. Being empty, it adds nothing and the
        // throw is not reached.
        if (apiLevel >= 28) {
            Iterator<?> personIterator = personList.iterator();
            if (personIterator.hasNext()) {
                personIterator.next().getClass();
                throw new ClassCastException();
            }
        }

        // Android 10 and later pass the contextual-actions flag (true, from above) and clear any
        // bubble metadata through CompatUtils.
        if (apiLevel >= 29) {
            CompatUtils.setContextualActionsAllowed((Notification.Builder)compat.builder, nBuilder.contextualActionsAllowed);
            CompatUtils.clearBubbleMetadata((Notification.Builder)compat.builder);
        }

        // foregroundBehavior is 1 at this point, so on Android 12 and later setForegroundBehavior
        // is always called with 1.
        if (apiLevel >= 31) {
            int foregroundBehavior = nBuilder.foregroundBehavior;
            if (foregroundBehavior != 0) {
                CompatUtils.setForegroundBehavior((Notification.Builder)compat.builder, foregroundBehavior);
            }
        }

        // silent is always true here, so this silencing block always runs and overrides the
        // earlier sound and vibrate settings.
        if (nBuilder.silent) {
            ((Notification.Builder)compat.builder).setVibrate((long[])null);
            ((Notification.Builder)compat.builder).setSound((Uri)null);
            // ~3 clears DEFAULT_SOUND (1) and DEFAULT_VIBRATE (2) and keeps other default bits.
            // Lights (4) survive, so defaults 7 becomes 4. The result is written back into n as
            // well.
            int defaults = (n.defaults &= ~3);
            ((Notification.Builder)compat.builder).setDefaults(defaults);
            // No group key is set, so the notification goes into the "silent" group.
            if (TextUtils.isEmpty(null)) {
                ((Notification.Builder)compat.builder).setGroup("silent");
            }

            ((Notification.Builder)compat.builder).setGroupAlertBehavior(1);
        }

        // The platform builder's output replaces n; the Notification object filled in above is
        // used only as a source of field values.
        n = ((Notification.Builder)compat.builder).build();
        return n;
    }

    /**
     * The engine is removed from StreamStateHolder first, so a CONNECT arriving during teardown
     * creates a fresh engine instead of reusing the one being stopped.
     */
    @Override
    public final void onDestroy() {
        // After the engine is detached, the same stop steps as handleStop run: flag set, handshake
        // future completed with FALSE, UserDisconnect launched. Then a NotifyRunnable for the
        // engine runs on its own thread, so onDestroy returns without waiting for that work.
        StreamEngine engine = StreamStateHolder.engine;

        if (engine != null) {
            StreamStateHolder.engine = null;

            engine.stopped = true;
            CompletableFuture pending = engine.handshakeFuture;
            if (pending != null) {
                pending.complete(Boolean.FALSE);
            }
            BuildersKt.launch(engine.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new UserDisconnect(engine).run(continuation));

            final Runnable runnable = new NotifyRunnable(engine, 0);
            (new Thread(runnable, "pcam-engine-release")).start();
        }

        // The wake lock may have timed out after its 12-hour cap, so release is attempted only if
        // it is still held. The field is cleared either way, and the Wi-Fi lock is released
        // through updateWifiLock(false).
        PowerManager.WakeLock lock = wakeLock;
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
        wakeLock = null;
        updateWifiLock(false);
        super.onDestroy();
    }

    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    /**
     * Null until the first accepted CONNECT takes the wake lock, and null again after onDestroy.
     */
    @Nullable public PowerManager.WakeLock wakeLock;
    /**
     * Set only by updateWifiLock(true) and cleared by updateWifiLock(false).
     */
    @Nullable public WifiManager.WifiLock wifiLock;
}
