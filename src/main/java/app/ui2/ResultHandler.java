package app.ui2;

import com.journeyapps.barcodescanner.ScanIntentResult;
import com.torbevio.app.MainActivity;

import app.compat.MapReaders;
import app.discovery.DiscoveredPc;
import app.stream2.StreamTarget;
import app.ui.ComposeScreens;
import app.ui.ComposeUtils;
import core.VoidValue;
import core.WhiteBalanceOption;
import functions.Lambda1;
import pcam.pairing.PairedPc;

import java.util.List;

/**
 * kind selects how obj is read: 0 a scan result, 1 a discovered PC, 2 a paired PC, and any other
 * value a typed address string.
 */
public final class ResultHandler implements Lambda1 {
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
                // A scan with no contents, such as a cancelled one, is ignored.
                if (contents != null) {
                    ComposeUtils.handlePairingUri(this.activity, contents);
                }
                return VoidValue.INSTANCE;
            case 1:
                DiscoveredPc discoveredPc = (DiscoveredPc) obj;
                addressList = MapReaders.addressListOf(discoveredPc.host);
                // A discovered PC gives a single host together with its port.
                ComposeUtils.connectToHosts(this.activity, new StreamTarget(addressList, discoveredPc.port, discoveredPc.pcId, discoveredPc.name, 32));
                return VoidValue.INSTANCE;
            case 2:
                PairedPc pairedPc = (PairedPc) obj;
                // A paired PC supplies its own address list, and port 0 is passed.
                ComposeUtils.connectToHosts(this.activity, new StreamTarget(pairedPc.addresses, 0, pairedPc.pcId, pairedPc.pcName, 34));
                return VoidValue.INSTANCE;
            default:
                String str = (String) obj;
                WhiteBalanceOption hostPort = ComposeScreens.parseHostPort(str);
                // Text that does not parse gives null, and nothing is connected.
                if (hostPort != null) {
                    ComposeUtils.connectToHosts(this.activity, new StreamTarget(MapReaders.addressListOf((String) hostPort.first), ((Number) hostPort.second).intValue(), null, null, 44));
                }
                return VoidValue.INSTANCE;
        }
    }
}
