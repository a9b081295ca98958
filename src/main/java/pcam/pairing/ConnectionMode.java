/*
 * Connection modes, each carrying the lowercase string stored in wireName.
 */
package pcam.pairing;

public enum ConnectionMode {
    RECONNECT("reconnect"),
    PAIR_SAS("pair_sas"),
    PAIR_QR("pair_qr");

    public final String wireName;

    ConnectionMode(String wireName) {
        this.wireName = wireName;
    }
}
