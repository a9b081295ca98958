package com.torbevio.app;

import app.probe.DeviceStatus;
import app.probe.UiContent;

import androidx.core.content.ContextCompat;
import kotlin.text.StringsKt;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlin.coroutines.EmptyCoroutineContext;

import monitor.MonitorLoop;
import app.discovery.AdbWifiChecker;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;

import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.ComposeView;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public final class MainActivity extends ComponentActivity {
    /**
     * Both permission flows start as false and are set to their real values by refreshPermissions
     * inside onCreate.
     */
    public final MutableStateFlow cameraPermission;
    public final MutableStateFlow audioPermission;
    /**
     * Stays null until an intent brings a matching link; a later link replaces the earlier one.
     */
    public final MutableStateFlow pendingDeepLink;

    public MainActivity() {
        this.cameraPermission = StateFlowKt.MutableStateFlow(Boolean.FALSE);
        this.audioPermission = StateFlowKt.MutableStateFlow(Boolean.FALSE);
        this.pendingDeepLink = StateFlowKt.MutableStateFlow(null);
    }

    /**
     * Each flow becomes true only when the permission is granted. Calling this again on resume
     * picks up grants or revocations made while the activity was in the background.
     */
    public final void refreshPermissions() {
        this.cameraPermission.setValue(Boolean.valueOf(ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED));
        this.audioPermission.setValue(Boolean.valueOf(ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED));
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        EdgeToEdge.enable(this);
        super.onCreate(bundle);
        refreshPermissions();
        // The launch intent is read only on a fresh start; after recreation the bundle is non-null
        // and the same link is not delivered again.
        if (bundle == null) {
            Intent intent = getIntent();
            String dataString = intent != null ? intent.getDataString() : null;
            if (dataString != null && StringsKt.startsWith(dataString, "torbevio://", true)) {
                this.pendingDeepLink.setValue(dataString);
            }
        }
        Function2 composableLambda = ComposableLambdaKt.composableLambdaInstance(-1786579738, true, new UiContent(0, this));
        View childAt = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        // reuse the host view if the content view already is one
        ComposeView composeView = childAt instanceof ComposeView ? (ComposeView) childAt : null;
        // When the content view is already a ComposeView, only its content is swapped, and the
        // owner setup below is skipped.
        if (composeView != null) {
            composeView.setParentCompositionContext(null);
            composeView.setContent(composableLambda);
            return;
        }
        ComposeView newView = new ComposeView(this);
        newView.setParentCompositionContext(null);
        newView.setContent(composableLambda);
        View decorView = getWindow().getDecorView();
        // Each of the three owners is set to this activity only when the decor view has none, so
        // existing owners are kept.
        if (ViewTreeLifecycleOwner.get(decorView) == null) {
            ViewTreeLifecycleOwner.set(decorView, this);
        }
        if (ViewTreeViewModelStoreOwner.get(decorView) == null) {
            decorView.setTag(androidx.lifecycle.viewmodel.R.id.view_tree_view_model_store_owner, this);
        }
        if (ViewTreeSavedStateRegistryOwner.get(decorView) == null) {
            decorView.setTag(androidx.savedstate.R.id.view_tree_saved_state_registry_owner, this);
        }
        setContentView(newView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override // android.app.Activity
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike the launch intent in onCreate, this intent is used without a null check.
        String dataString = intent.getDataString();
        if (dataString == null || !StringsKt.startsWith(dataString, "torbevio://", true)) {
            return;
        }
        this.pendingDeepLink.setValue(dataString);
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        refreshPermissions();
    }

    @Override // android.app.Activity
    public final void onStart() {
        super.onStart();
        DeviceStatus components = PhoneCamApp.from(this);
        components.discovery.start();
        AdbWifiChecker checker = components.adbWifiChecker;
        // startCount is read and changed only under the checker's lock. Going from 0 to 1 launches
        // the MonitorLoop; going from 1 to 2 launches nothing.
        synchronized (checker) {
            // only the first active user starts the shared loop
            if (checker.startCount++ <= 0) {
                checker.monitorJob = BuildersKt.launch(checker.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MonitorLoop(checker));
            }
        }
        components.batteryTracker.start();
    }

    @Override // android.app.Activity
    public final void onStop() {
        DeviceStatus components = PhoneCamApp.from(this);
        components.discovery.stop();
        AdbWifiChecker checker = components.adbWifiChecker;
        synchronized (checker) {
            int count = checker.startCount;
            // A stop at count 0 is ignored, so the count never goes below zero. Going from 1 to 0
            // cancels the job and clears it, so the next onStart launches a fresh loop.
            if (count != 0) {
                count--;
                checker.startCount = count;
                // the last user leaving cancels the shared loop
                if (count <= 0) {
                    Job job = checker.monitorJob;
                    if (job != null) {
                        job.cancel(null);
                    }
                    checker.monitorJob = null;
                }
            }
        }
        // The tracker is stopped before super.onStop, in the reverse of the order used in onStart.
        components.batteryTracker.stop();
        super.onStop();
    }
}
