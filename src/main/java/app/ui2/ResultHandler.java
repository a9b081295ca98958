/*
 * Turns a chosen connection source into an action on the activity. A scanned code goes to
 * ComposeUtils.handlePairingUri. A discovered PC, a paired PC or a parsed host and port becomes a
 * StreamTarget passed to ComposeUtils.connectToHosts. Each StreamTarget uses PairMode.AUTO and
 * null as its last argument.
 */
package app.ui2;

import com.journeyapps.barcodescanner.ScanIntentResult;
import com.torbevio.app.MainActivity;

import app.compat.MapReaders;
import app.discovery.DiscoveredPc;
import app.stream2.PairMode;
import app.stream2.StreamTarget;
import app.ui.ComposeUtils;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import pcam.pairing.PairedPc;

import java.util.List;

/**
 * kind selects how obj is read: 0 a scan result, 1 a discovered PC, 2 a paired PC, and any other
 * value the host and port the IP dialog parsed.
 */
public final class ResultHandler implements Function1 {
    public final int kind;
    public final MainActivity activity;

    public ResultHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        List addressList;
        switch (this.kind) {
            case 0:
                String contents = ((ScanIntentResult) obj).getContents();
                // Null contents, such as from a scan that returned nothing, leave the activity
                // untouched.
                if (contents != null) {
                    ComposeUtils.handlePairingUri(this.activity, contents);
                }
                return Unit.INSTANCE;
            case 1:
                DiscoveredPc discoveredPc = (DiscoveredPc) obj;
                // A discovered PC has a single host, which is wrapped into a list, and it carries
                // its own port, id and name.
                addressList = MapReaders.addressListOf(discoveredPc.host);
                ComposeUtils.connectToHosts(this.activity, new StreamTarget(addressList, discoveredPc.port, discoveredPc.pcId, discoveredPc.name, PairMode.AUTO, null));
                return Unit.INSTANCE;
            case 2:
                PairedPc pairedPc = (PairedPc) obj;
                // A paired PC supplies its own address list, with the default port.
                ComposeUtils.connectToHosts(this.activity, new StreamTarget(pairedPc.lastAddresses, 47810, pairedPc.pcId, pairedPc.pcName, PairMode.AUTO, null));
                return Unit.INSTANCE;
            default:
                Pair hostPort = (Pair) obj;
                // A null pair is ignored. Otherwise first must be a String and second a Number, or
                // the casts fail.
                if (hostPort != null) {
                    // No pcId or name is known for a typed address, so both are null.
                    ComposeUtils.connectToHosts(this.activity, new StreamTarget(MapReaders.addressListOf((String) hostPort.getFirst()), ((Number) hostPort.getSecond()).intValue(), null, null, PairMode.AUTO, null));
                }
                return Unit.INSTANCE;
        }
    }
}
