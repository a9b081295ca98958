/*
 * Applies a user action to a DeviceStatus. Kind 0 passes the given update function to its
 * settings, and any other kind removes the stored pairing of the given PairedPc by its pcId.
 */
package app.ui2;

import app.probe.DeviceStatus;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import pcam.pairing.PairedPc;

public final class ConnectionHandler implements Function1 {
    public final int kind;
    public final DeviceStatus deviceStatus;

    public ConnectionHandler(DeviceStatus deviceStatus, int kind) {
        this.kind = kind;
        this.deviceStatus = deviceStatus;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Function1 update = (Function1) obj;
                this.deviceStatus.settings.update(update);
                return Unit.INSTANCE;
            default:
                // If the argument is not a PairedPc, the cast fails here.
                PairedPc pairedPc = (PairedPc) obj;
                this.deviceStatus.storage.removePairing(pairedPc.pcId);
                return Unit.INSTANCE;
        }
    }
}
