/*
 * Checks record framing between FrameWriter and FrameReader over in-memory streams: a record
 * sealed with a shared 32-byte key reads back as its type and payload, one changed bit near its
 * end fails authentication, and an oversized length is refused both when read from a header and
 * when written. sealed writes one record and peerReader builds the matching reader with the
 * writer's direction.
 */
package pcam.pairing;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class FrameReaderTest {
    private static final byte[] KEY = new byte[32];

    /**
     * Writes the whole body as one record, its first byte included in the given length.
     */
    private static byte[] sealed(byte[] body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FrameWriter writer = new FrameWriter(out);
        writer.setKey(KEY);
        writer.writeRecord(body.length, body);
        return out.toByteArray();
    }

    private static FrameReader peerReader(byte[] wire) throws Exception {
        FrameReader reader = new FrameReader(new ByteArrayInputStream(wire));
        reader.setKey(KEY);
        // The peer of a FrameWriter reads the writer's direction byte.
        reader.direction = 1;
        return reader;
    }

    @Test
    public void sealedRecordReadsBackAndAlteredByteFails() throws Exception {
        // The body's first byte, 0x40 or 64, comes back as the frame type and the remaining bytes
        // as the payload.
        byte[] body = "\u0040{\"t\":1}".getBytes(StandardCharsets.UTF_8);
        Frame frame = peerReader(sealed(body)).readRecord();
        assertEquals(64, frame.type);
        assertArrayEquals(Arrays.copyOfRange(body, 1, body.length), frame.payload);

        byte[] wire = sealed(body);
        // Flips one bit of the third-last byte of the sealed record, so the contents no longer
        // match the key.
        wire[wire.length - 3] ^= 1;
        assertThrows(RecordAuthException.class, () -> peerReader(wire).readRecord());
    }

    @Test
    public void recordsPastTheLimitAreRefused() throws Exception {
        // A bare four-byte header with no key set; the reader throws on it.
        byte[] header = {0x01, 0x00, 0x00, 0x01};
        FrameReader reader = new FrameReader(new ByteArrayInputStream(header));
        assertThrows(RecordException.class, reader::readRecord);

        FrameWriter writer = new FrameWriter(new ByteArrayOutputStream());
        writer.setKey(KEY);
        // The writer too refuses a record of 16,777,216 bytes (2 to the 24th).
        assertThrows(RecordException.class, () -> writer.writeRecord(16777216, new byte[16777216]));
    }
}
