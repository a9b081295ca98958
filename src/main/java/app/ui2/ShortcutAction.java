/*
 * Runs one activity-level command chosen by kind. Kind 0 opens this app's details page in system
 * settings, and kind 2 connects to a PC over the loopback address through
 * ComposeUtils.connectToHosts. Kind 1 and any other kind stop streaming.
 */
package app.ui2;

import android.content.Intent;
import android.net.Uri;

import com.torbevio.app.MainActivity;

import app.compat.MapReaders;
import app.stream2.StreamTarget;
import app.ui.ComposeScreens;
import app.ui.ComposeUtils;
import app.stream2.PairMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ShortcutAction implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public ShortcutAction(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                // Uri.fromParts builds a package URI naming this app, which the details settings
                // screen uses to find it.
                mainActivity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", mainActivity.getPackageName(), null)));
                break;
            case 1: {
                ComposeScreens.stopStreaming(mainActivity);
                break;
            }
            case 2:
                // Connects to the loopback address under the label "PC (USB)", with the default port as
                // for paired PCs.
                ComposeUtils.connectToHosts(mainActivity, new StreamTarget(MapReaders.addressListOf("127.0.0.1"), 47810, null, "PC (USB)", PairMode.AUTO, null));
                break;
            default: {
                ComposeScreens.stopStreaming(mainActivity);
                break;
            }
        }
        return unit;
    }
}
