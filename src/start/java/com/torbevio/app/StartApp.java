package com.torbevio.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Launches the app under Robolectric (the host): PhoneCamApp and MainActivity from the manifest, optionally with a
 * torbevio:// link, lets the main looper settle, prints the text on screen and saves a PNG of the window.
 * A launcher, not a test: it asserts nothing. Arguments: [torbevio://link] [--png file] [--seconds n]
 * [--grant: camera and microphone granted, so the PC list shows] [--locale es: the device language, e.g. Spanish]
 * [--connect host:port: connects as "Connect by IP"
 * does (ComposeUtils.connectToHosts) and confirms a pairing code it shows]
 * [--click label (label#n: its nth button), --type text, --wait text, --tap n, --scan text: steps in order, each
 * waiting up to the given seconds for its label, text field or text; --tap taps the middle of the screen n times,
 * so 2 is a double tap; --scan answers the QR scanner that the app started with the text read; --nsd
 * pcId@host:port announces that PC's _torbevio._tcp service, named "PC stand-in", to the app's NSD discovery].
 * The StreamingService that the app starts runs throughout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35)
public class StartApp {
    public static void main(String[] arguments) {
        // Robolectric loads this class again in its sandbox, where a static field set here would read empty.
        System.setProperty("startapp.args", String.join("\n", arguments));
        org.junit.runner.Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String link = null;
        String png = "target/screen.png";
        int seconds = 3;
        boolean grant = false;
        String connect = null;
        List<String[]> steps = new ArrayList<>();
        String[] args = System.getProperty("startapp.args", "").split("\n");
        for (int i = 0; i < args.length; i++) {
            if (args[i].isEmpty()) continue;
            if (args[i].equals("--png")) png = args[++i];
            else if (args[i].equals("--seconds")) seconds = Integer.parseInt(args[++i]);
            else if (args[i].equals("--grant")) grant = true;
            else if (args[i].equals("--locale")) {
                java.util.Locale.setDefault(java.util.Locale.forLanguageTag(args[++i]));
                org.robolectric.RuntimeEnvironment.setQualifiers("+" + args[i]);
            }
            else if (args[i].equals("--connect")) connect = args[++i];
            else if (args[i].equals("--click") || args[i].equals("--type") || args[i].equals("--wait") || args[i].equals("--tap") || args[i].equals("--scan")
                    || args[i].equals("--nsd")) steps.add(new String[] {args[i], args[++i]});
            else link = args[i];
        }
        devices.PhoneDevices.install(org.robolectric.RuntimeEnvironment.getApplication());
        if (grant) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
            .grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        // Frames only as settle advances the clock: an endless spinner (the PC list's search) would otherwise
        // keep the looper's idle drawing frames forever.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (link != null) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClassName("com.torbevio.app", MainActivity.class.getName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        if (connect != null) {
            int colon = connect.lastIndexOf(':');
            app.ui.ComposeUtils.connectToHosts(activity, new app.stream2.StreamTarget(java.util.List.of(connect.substring(0, colon)),
                    Integer.parseInt(connect.substring(colon + 1)), null, null, app.stream2.PairMode.AUTO, null));
        }
        for (String[] step : steps) {
            long end = System.currentTimeMillis() + seconds * 1000L;
            boolean done = false;
            while (!done && System.currentTimeMillis() < end) {
                String[] label = step[1].split("#(?=[0-9]+$)");
                if (step[0].equals("--click")) done = click(activity, label[0], label.length > 1 ? Integer.parseInt(label[1]) : 1);
                else if (step[0].equals("--type")) done = type(activity, step[1]);
                else if (step[0].equals("--tap")) done = tap(activity, Integer.parseInt(step[1]));
                else if (step[0].equals("--scan")) done = scan(activity, step[1]);
                else if (step[0].equals("--nsd")) {
                    String[] pc = step[1].split("@|:(?=[0-9]+$)");
                    done = announce(activity, "PC stand-in", pc[1], Integer.parseInt(pc[2]), "id", pc[0], "v", "1", "name", "PC stand-in");
                }
                else done = texts(activity).stream().anyMatch(text -> text.contains(step[1]));
                runServices(activity, 100, false);
            }
            System.out.println("--- " + step[0].substring(2) + " " + step[1] + (done ? "" : ": not on screen") + " ---");
        }
        runServices(activity, seconds * 1000L, connect != null);
        System.out.println("--- screen ---");
        for (String text : texts(activity)) System.out.println(text);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- saved " + png + " ---");
    }

    /** Settles for the given time, running the services the app starts and, if asked, confirming a pairing code on screen. */
    private static void runServices(Activity activity, long millis, boolean confirm) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        boolean confirmed = !confirm;
        do {
            runStartedServices(activity.getApplication());
            if (!confirmed && texts(activity).contains(app.localization.Localizer.translate("Emparejar con"))) {
                System.out.println("--- pairing code confirmed: " + texts(activity) + " ---");
                confirmed = click(activity, app.localization.Localizer.translate("Conectar"));
            }
            settle(50);
        } while (System.currentTimeMillis() < end);
    }

    /** The StreamingService that the app started, kept as Android keeps it until it stops itself. */
    private static org.robolectric.android.controller.ServiceController<com.torbevio.app.service.StreamingService> service;

    /** Hands the intents that the app started to StreamingService: a new instance once the last one stopped itself. */
    public static void runStartedServices(android.app.Application app) {
        for (Intent started; (started = org.robolectric.Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (service != null && org.robolectric.Shadows.shadowOf(service.get()).isStoppedBySelf()) stopService();
            if (service == null) service = Robolectric.buildService(com.torbevio.app.service.StreamingService.class, started).create();
            service.withIntent(started).startCommand(0, 1);
        }
    }

    /** Destroys the running StreamingService, as the end of the process would. */
    public static void stopService() {
        if (service != null) service.destroy();
        service = null;
    }

    /**
     * Compose's main dispatcher lives on from the first activity in this sandbox: it would keep that run's
     * Choreographer and a dispatch flag whose message Robolectric's looper reset dropped, and run nothing.
     */
    public static void resetComposeDispatcher() {
        androidx.compose.ui.platform.AndroidUiDispatcher dispatcher = (androidx.compose.ui.platform.AndroidUiDispatcher)
                androidx.compose.ui.platform.AndroidUiDispatcher.Companion.getMain().get(kotlin.coroutines.ContinuationInterceptor.Key);
        org.robolectric.util.ReflectionHelpers.setField(dispatcher, "choreographer", android.view.Choreographer.getInstance());
        org.robolectric.util.ReflectionHelpers.setField(dispatcher.getFrameClock(), "choreographer", android.view.Choreographer.getInstance());
        org.robolectric.util.ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false);
        org.robolectric.util.ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false);
    }

    /** Taps the middle of the activity's window the given number of times, each tap 20 ms long and 50 ms after the last. */
    public static boolean tap(Activity activity, int times) {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < times; i++) {
            long down = android.os.SystemClock.uptimeMillis();
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, root.getWidth() / 2f, root.getHeight() / 2f, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 20, android.view.MotionEvent.ACTION_UP, root.getWidth() / 2f, root.getHeight() / 2f, 0));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return true;
    }

    /** Answers the QR scanner that the activity started, if it started one, as if it read the given text. */
    public static boolean scan(Activity activity, String contents) {
        org.robolectric.shadows.ShadowActivity.IntentForResult scanner = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        if (scanner == null) return false;
        org.robolectric.Shadows.shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        return true;
    }

    /**
     * The network's part of NSD, a stand-in for a PC's mDNS announcement: tells the discovery listeners that the app
     * registered for _torbevio._tcp of one service, then answers the service info callbacks that the app registered
     * for it with the service resolved: the host's address, the port and the TXT records (key, value, ...).
     * False while the app has no discovery listener.
     */
    public static boolean announce(android.content.Context context, String serviceName, String host, int port, String... txt)
            throws java.net.UnknownHostException {
        org.robolectric.shadows.ShadowNsdManager nsd = org.robolectric.shadow.api.Shadow.extract(
                context.getSystemService(android.net.nsd.NsdManager.class));
        List<android.net.nsd.NsdManager.DiscoveryListener> listeners = nsd.getDiscoveryListeners("_torbevio._tcp");
        if (listeners.isEmpty()) return false;
        android.net.nsd.NsdServiceInfo found = new android.net.nsd.NsdServiceInfo();
        found.setServiceName(serviceName);
        found.setServiceType("_torbevio._tcp");
        listeners.forEach(listener -> listener.onServiceFound(found));
        android.net.nsd.NsdServiceInfo resolved = new android.net.nsd.NsdServiceInfo();
        resolved.setServiceName(serviceName);
        resolved.setServiceType("_torbevio._tcp");
        resolved.setHostAddresses(List.of(java.net.InetAddress.getByName(host)));
        resolved.setPort(port);
        for (int i = 0; i < txt.length; i += 2) resolved.setAttribute(txt[i], txt[i + 1]);
        nsd.getServiceInfoCallbacks(found).forEach(callback -> callback.onServiceUpdated(resolved));
        return true;
    }

    /** Types into the first text field on screen (the topmost window's) through its SetText action. */
    @SuppressWarnings("unchecked")
    public static boolean type(Activity activity, String value) {
        for (SemanticsNode node : nodes(activity)) {
            AccessibilityAction<kotlin.jvm.functions.Function1<androidx.compose.ui.text.AnnotatedString, Boolean>> action =
                    (AccessibilityAction<kotlin.jvm.functions.Function1<androidx.compose.ui.text.AnnotatedString, Boolean>>)
                    node.getConfig().getOrElseNullable(SemanticsActions.INSTANCE.getSetText(), () -> null);
            if (action != null && action.getAction() != null && node.getConfig().contains(SemanticsProperties.INSTANCE.getEditableText())) {
                action.getAction().invoke(new androidx.compose.ui.text.AnnotatedString(value, List.of(), List.of()));
                ShadowLooper.idleMainLooper();
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper for the given time, letting background threads post their results. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // Compose's global snapshot observer is bound to the first test's main looper, so state written
            // outside composition (clicks, flows) is announced to the recomposer here.
            androidx.compose.runtime.snapshots.Snapshot.Companion.sendApplyNotifications();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The semantics nodes of every Compose root in the activity's window and the windows over it (dialogs), topmost first. */
    public static List<SemanticsNode> nodes(Activity activity) {
        List<SemanticsNode> nodes = new ArrayList<>();
        List<View> views = new ArrayList<>(org.robolectric.util.ReflectionHelpers.<List<View>>getField(
                org.robolectric.util.ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance"), "mViews"));
        // Windows of activities that an earlier run in this sandbox left behind are no longer shown.
        views.removeIf(view -> !view.isShown());
        if (!views.contains(activity.getWindow().getDecorView())) views.add(0, activity.getWindow().getDecorView());
        // The topmost window (a dialog) comes first, as only it takes a person's clicks.
        java.util.Collections.reverse(views);
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof RootForTest) {
                collect(((RootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), nodes);
            } else if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        return nodes;
    }

    private static void collect(SemanticsNode node, List<SemanticsNode> into) {
        into.add(node);
        for (SemanticsNode child : node.getChildren()) collect(child, into);
    }

    /** The text of a node: its text, editable text and content description. */
    public static String text(SemanticsNode node) {
        SemanticsConfiguration config = node.getConfig();
        StringBuilder text = new StringBuilder();
        Object texts = config.getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        if (texts != null) for (Object t : (List<?>) texts) text.append(t);
        Object editable = config.getOrElseNullable(SemanticsProperties.INSTANCE.getEditableText(), () -> null);
        if (editable != null) text.append(editable);
        Object description = config.getOrElseNullable(SemanticsProperties.INSTANCE.getContentDescription(), () -> null);
        if (description != null) for (Object d : (List<?>) description) text.append(text.length() > 0 ? " " : "").append(d);
        return text.toString();
    }

    /** Every non-empty text on screen, in tree order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (SemanticsNode node : nodes(activity)) {
            String text = text(node);
            if (!text.isEmpty()) texts.add(text);
        }
        return texts;
    }

    /** Clicks the first clickable node holding exactly the text (else containing it), or holding a child with it. */
    public static boolean click(Activity activity, String label) {
        return click(activity, label, 1);
    }

    /** Clicks the nth of the clickable nodes that {@link #click(Activity, String)} would take, counting from 1. */
    @SuppressWarnings("unchecked")
    public static boolean click(Activity activity, String label, int nth) {
        List<SemanticsNode> nodes = nodes(activity);
        boolean exact = nodes.stream().anyMatch(n -> text(n).equals(label));
        for (SemanticsNode node : nodes) {
            if (exact ? !text(node).equals(label) : !text(node).contains(label)) continue;
            for (SemanticsNode at = node; at != null; at = at.getParent()) {
                AccessibilityAction<kotlin.jvm.functions.Function0<Boolean>> action = (AccessibilityAction<kotlin.jvm.functions.Function0<Boolean>>)
                        at.getConfig().getOrElseNullable(SemanticsActions.INSTANCE.getOnClick(), () -> null);
                if (action != null && action.getAction() != null) {
                    if (--nth > 0) break;
                    action.getAction().invoke();
                    ShadowLooper.idleMainLooper();
                    return true;
                }
            }
        }
        return false;
    }
}
