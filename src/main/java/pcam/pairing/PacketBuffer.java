/*
 * Reusable byte array with a count of used bytes and a timestamp.
 */
package pcam.pairing;

public final class PacketBuffer {
    public byte[] data;
    public int length;
    public long timestamp;
}
