package com.torbevio.app;

import app.probe.DeviceStatus;
import app.probe.UiContent;

import util.Points;
import text.StringPrefixUtils;

import state.StateValue;
import state.StateValues;

import coroutines.CoroutineLauncher;
import coroutines.RunningJob;

import monitor.MonitorLoop;
import monitor.SharedMonitor;

import core.AppComponents;

import app.ui.ComposeScreens;

import compose.ComposeActivityKt;
import compat.BarStyle;
import compat.BaseActivity;
import compat.EdgeToEdgeDefaults;
import compat.EdgeToEdgeImplApi28;
import compat.EdgeToEdgeImplApi29;
import compat.EdgeToEdgeImplApi30;
import compat.EdgeToEdgeImplBase;

import composition.ComposableBlock;
import platform.ComposeHostView;
import androidx.lifecycle.L_2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public final class MainActivity extends BaseActivity {
    public final StateValue cameraPermission;
    public final StateValue audioPermission;
    public final StateValue pendingDeepLink;

    public MainActivity() {
        this.cameraPermission = StateValues.create(Boolean.FALSE);
        this.audioPermission = StateValues.create(Boolean.FALSE);
        this.pendingDeepLink = StateValues.create(null);
    }

    /**
     * Called from onCreate and onResume, so a permission granted elsewhere shows up on return. A
     * result of 0 counts as granted.
     */
    public final void refreshPermissions() {
        this.cameraPermission.updateState(null, Boolean.valueOf(Points.checkPermission(this, "android.permission.CAMERA") == 0));
        this.audioPermission.updateState(null, Boolean.valueOf(Points.checkPermission(this, "android.permission.RECORD_AUDIO") == 0));
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        BarStyle systemBarStyle = new BarStyle();
        BarStyle systemBarStyle2 = new BarStyle();
        int i = EdgeToEdgeDefaults.defaultScrim;
        View decorView = getWindow().getDecorView();
        // The newest matching implementation wins: API 30 and up, then 29, then 28, else the base
        // one.
        EdgeToEdgeImplBase init = Build.VERSION.SDK_INT >= 30 ? new EdgeToEdgeImplApi30() : Build.VERSION.SDK_INT >= 29 ? new EdgeToEdgeImplApi29() : Build.VERSION.SDK_INT >= 28 ? new EdgeToEdgeImplApi28() : new EdgeToEdgeImplBase();
        Window window = getWindow();
        init.setUp(systemBarStyle, systemBarStyle2, window, decorView, true, true);
        Window window2 = getWindow();
        init.adjustCutoutMode(window2);
        super.onCreate(bundle);
        refreshPermissions();
        // Only a fresh start reads the launch intent, so a recreated activity does not queue the
        // same link again.
        if (bundle == null) {
            Intent intent = getIntent();
            String dataString = intent != null ? intent.getDataString() : null;
            if (dataString != null && StringPrefixUtils.startsWith(dataString, "torbevio://", true)) {
                StateValue deepLink = this.pendingDeepLink;
                deepLink.updateState(null, dataString);
            }
        }
        ComposableBlock composableLambda = new ComposableBlock(-1786579738, new UiContent(0, this), true);
        ViewGroup.LayoutParams layoutParams = ComposeActivityKt.defaultLayoutParams;
        // Only the first child of the content frame is checked for an existing host view.
        View childAt = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        // reuse the host view if the content view already is one
        ComposeHostView composeView = childAt instanceof ComposeHostView ? (ComposeHostView) childAt : null;
        if (composeView != null) {
            composeView.setParentCompositionContext(null);
            composeView.setContent(composableLambda);
            return;
        }
        ComposeHostView composeView2 = new ComposeHostView(this);
        composeView2.setParentCompositionContext(null);
        composeView2.setContent(composableLambda);
        View decorView2 = getWindow().getDecorView();
        // Each owner is set only when none is found on the decor view, so existing owners are
        // kept.
        if (L_2.b(decorView2) == null) {
            L_2.d(decorView2, this);
        }
        if (L_2.c(decorView2) == null) {
            decorView2.setTag(R.id.view_tree_view_model_store_owner, this);
        }
        if (ComposeScreens.findViewTreeOwner(decorView2) == null) {
            decorView2.setTag(R.id.view_tree_saved_state_registry_owner, this);
        }
        // The owners are attached before the view goes in as content.
        setContentView(composeView2, ComposeActivityKt.defaultLayoutParams);
    }

    @Override // android.app.Activity
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String dataString = intent.getDataString();
        // Links without the app scheme are ignored. A matching link replaces any link still
        // pending.
        if (dataString == null || !StringPrefixUtils.startsWith(dataString, "torbevio://", true)) {
            return;
        }
        StateValue deepLink = this.pendingDeepLink;
        deepLink.updateState(null, dataString);
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        refreshPermissions();
    }

    @Override // android.app.Activity
    public final void onStart() {
        super.onStart();
        int stable = PhoneCamApp.$stable;
        // The shared monitor is reference counted across every component that starts it.
        DeviceStatus from = AppComponents.from(this);
        from.reporter.start();
        SharedMonitor sensor = from.sensor;
        // The lock keeps the count and the job consistent with each other.
        synchronized (sensor) {
            // only the first active user starts the shared loop
            if (sensor.activeCount++ <= 0) {
                sensor.job = CoroutineLauncher.launch(sensor.scope, null, null, new MonitorLoop(sensor, null), 3);
            }
        }
        from.connectivity.register();
    }

    @Override // android.app.Activity
    public final void onStop() {
        int stable = PhoneCamApp.$stable;
        DeviceStatus from = AppComponents.from(this);
        from.reporter.stop();
        SharedMonitor sensor = from.sensor;
        synchronized (sensor) {
            int count = sensor.activeCount;
            // A zero count is left alone, so a stop without a matching start never drives it
            // negative.
            if (count != 0) {
                count--;
                sensor.activeCount = count;
                // the last user leaving cancels the shared loop
                if (count <= 0) {
                    RunningJob job = sensor.job;
                    if (job != null) {
                        job.cancel(null);
                    }
                    // Clearing the job lets the next first start launch a fresh loop.
                    sensor.job = null;
                }
            }
        }
        from.connectivity.unregister();
        super.onStop();
    }
}
