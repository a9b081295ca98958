/*
 * Holds one decoded record: its unsigned type byte and the payload bytes that follow it.
 */
package pcam.pairing;

public final class Frame {
    public final int type;
    public final byte[] payload;

    public Frame(int type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }

    public final String toString() {
        // For example, a BYE record with a 12-byte payload prints as "Record(BYE, 12 B)".
        return "Record(" + MessageTypes.typeName(this.type) + ", " + this.payload.length + " B)";
    }
}
