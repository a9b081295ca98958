package app.ui2;

import android.content.Intent;
import android.net.Uri;

import com.torbevio.app.MainActivity;
import com.torbevio.app.service.StreamingService;

import app.compat.MapReaders;
import app.stream2.StreamTarget;
import app.ui.ComposeScreens;
import app.ui.ComposeUtils;
import core.VoidValue;
import functions.Lambda0;

public final class ShortcutAction implements Lambda0 {
    public final int kind;
    public final MainActivity activity;

    public ShortcutAction(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        VoidValue unit = VoidValue.INSTANCE;
        MainActivity mainActivity = this.activity;
        // kind 0 opens settings, 2 connects over loopback, and 1 and every other value stop
        // streaming.
        switch (this.kind) {
            case 0:
                // Opens the system details page for this app's package.
                mainActivity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", mainActivity.getPackageName(), null)));
                break;
            case 1: {
                // Makes sure StreamingService is initialised before it is stopped.
                int marker = StreamingService.initMarker;
                ComposeScreens.stopStreamingService(mainActivity);
                break;
            }
            case 2:
                // Connects to the loopback address under the label "PC (USB)", with port 0 as for
                // paired PCs.
                ComposeUtils.connectToHosts(mainActivity, new StreamTarget(MapReaders.addressListOf("127.0.0.1"), 0, null, "PC (USB)", 38));
                break;
            default: {
                int marker = StreamingService.initMarker;
                ComposeScreens.stopStreamingService(mainActivity);
                break;
            }
        }
        return unit;
    }
}
