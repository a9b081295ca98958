/*
 * Holds every argument of one ComposeScreens.PairedDevicesScreen call so the call can be replayed
 * with a fresh Composer. Its invoke method works in three steps. It unboxes the Integer argument
 * and discards it. It derives two change-flag words from the stored ints through
 * RecomposeScopeImplKt.updateChangedFlags. It then forwards the thirteen stored arguments plus
 * those two words. Each field is final and set once in the constructor, so repeated invocations
 * pass identical arguments.
 */
package app.ui2;

import app.ui.ComposeScreens;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import java.util.List;

// Content lambda that re-invokes ComposeScreens.PairedDevicesScreen with updated change flags
public final class FieldContentLambda implements Function2 {
    /**
     * Captured arguments are replayed unchanged into ComposeScreens.PairedDevicesScreen each time
     * this lambda runs. The two int fields at the end are used only as input to
     * RecomposeScopeImplKt.updateChangedFlags, not passed through as they are.
     */
    public final List discovered;
    public final List paired;
    public final boolean scanning;
    public final String errorMessage;
    public final String connectingMessage;
    public final Function1 onConnectDiscovered;
    public final Function1 onConnectPaired;
    public final Function0 onConnectUsb;
    public final Function1 onConnectIp;
    public final Function0 onScanQr;
    public final Function0 onOpenSettings;
    public final Function0 onDismissError;
    public final Function0 onCancelConnecting;
    public final int changed;
    public final int changed1;
    /**
     * Arguments arrive in the order PairedDevicesScreen takes them, followed by the two raw flag
     * words.
     */
    public FieldContentLambda(List discovered, List paired, boolean scanning, String errorMessage, String connectingMessage, Function1 onConnectDiscovered, Function1 onConnectPaired, Function0 onConnectUsb, Function1 onConnectIp, Function0 onScanQr, Function0 onOpenSettings, Function0 onDismissError, Function0 onCancelConnecting, int changed, int changed1) {
        this.discovered = discovered;
        this.paired = paired;
        this.scanning = scanning;
        this.errorMessage = errorMessage;
        this.connectingMessage = connectingMessage;
        this.onConnectDiscovered = onConnectDiscovered;
        this.onConnectPaired = onConnectPaired;
        this.onConnectUsb = onConnectUsb;
        this.onConnectIp = onConnectIp;
        this.onScanQr = onScanQr;
        this.onOpenSettings = onOpenSettings;
        this.onDismissError = onDismissError;
        this.onCancelConnecting = onCancelConnecting;
        this.changed = changed;
        this.changed1 = changed1;
    }
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // The composer argument must be a Composer and the second argument an Integer, or the
        // casts throw ClassCastException.
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // Only the first word gets bit 0 forced on before the update; with changed = 0 the update
        // receives 1.
        int updated1 = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
        // The second word goes through updateChangedFlags without that bit.
        int updated2 = RecomposeScopeImplKt.updateChangedFlags(changed1);
        ComposeScreens.PairedDevicesScreen(discovered, paired, scanning, errorMessage, connectingMessage, onConnectDiscovered, onConnectPaired, onConnectUsb, onConnectIp, onScanQr, onOpenSettings, onDismissError, onCancelConnecting, composer, updated1, updated2);
        // Function2 must return an object, so Unit.INSTANCE stands for no value.
        return Unit.INSTANCE;
    }
}
