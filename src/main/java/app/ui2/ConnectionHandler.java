package app.ui2;

import app.probe.DeviceStatus;
import core.VoidValue;
import functions.Lambda1;
import pcam.pairing.PairedPc;

public final class ConnectionHandler implements Lambda1 {
    public final int kind;
    public final DeviceStatus controller;

    public ConnectionHandler(DeviceStatus deviceStatus, int kind) {
        this.kind = kind;
        this.controller = deviceStatus;
    }

    @Override
    public final Object invoke(Object obj) {
        // kind 0 applies a settings update function; any other kind removes a paired PC.
        switch (this.kind) {
            case 0:
                Lambda1 update = (Lambda1) obj;
                this.controller.settings.update(update);
                return VoidValue.INSTANCE;
            default:
                PairedPc pairedPc = (PairedPc) obj;
                // Removal uses pcId alone; the other fields of the paired PC are not used.
                this.controller.storage.remove(pairedPc.pcId);
                return VoidValue.INSTANCE;
        }
    }
}
