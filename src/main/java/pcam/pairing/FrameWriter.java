/*
 * Writes records in the format FrameReader expects: a 4-byte big-endian body length, then the
 * body. Until setKey is called, the body is the caller's bytes unchanged. After it, the body is
 * those bytes sealed with AES-256-GCM under a nonce built from direction byte 1 and a per-record
 * sequence, with the length header as AAD. Each record is flushed on its own, and the frame buffer
 * is reused between calls, so writes must not overlap.
 */
package pcam.pairing;


import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class FrameWriter {
    public int direction;
    public SecretKeySpec key;
    public Cipher cipher;
    public long sequence;
    public final OutputStream output;
    public final byte[] nonce;
    public byte[] buffer = new byte[65536];

    public FrameWriter(OutputStream output) {
        this.output = output;
        nonce = new byte[12];
    }

    /**
     * After this call, records are sealed with nonce direction byte 1 and the sequence restarts at
     * 0.
     */
    public final void setKey(byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException {
        if (key.length != 32) {
            throw new IllegalArgumentException("AES-256 key required");
        }
        this.key = new SecretKeySpec(key, "AES");
        this.cipher = Cipher.getInstance("AES/GCM/NoPadding");
        this.direction = 1;
        this.sequence = 0;
    }

    /**
     * The first length bytes of payload form the record, and the first of those is the type byte
     * that FrameReader splits off.
     */
    public final void writeRecord(int length, byte[] payload) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        if (length < 1) {
            throw new IllegalArgumentException("record needs at least a type byte");
        }
        Cipher cipher = this.cipher;
        // GCM appends a 16-byte tag.
        int bodyLength = length + (cipher == null ? 0 : 16);
        // This is the same 16 MiB ceiling FrameReader enforces on incoming bodies.
        if (bodyLength > 16777216) {
            throw new RecordException("record too large: " + bodyLength);
        }
        int frameLength = bodyLength + 4;
        // The buffer size doubles until the frame fits. A 100004-byte frame grows the 65536-byte
        // buffer to 131072 bytes.
        if (buffer.length < frameLength) {
            int size = buffer.length;
            while (size < frameLength) {
                size <<= 1;
            }
            this.buffer = new byte[size];
        }
        byte[] frame = this.buffer;
        frame[0] = (byte) (bodyLength >>> 24);
        frame[1] = (byte) (bodyLength >>> 16);
        frame[2] = (byte) (bodyLength >>> 8);
        frame[3] = (byte) bodyLength;
        if (cipher == null) {
            // Plaintext path: the caller's bytes follow the header unchanged.
            System.arraycopy(payload, 0, frame, 4, length);
        } else {
            long sequence = this.sequence;
            // A sequence of -1 is eight 0xFF bytes in the nonce, the last unsigned 64-bit value,
            // so the writer stops instead of wrapping around to a nonce it has already used.
            if (sequence == -1) {
                throw new RecordException("nonce counter exhausted");
            }
            int direction = this.direction;
            byte[] nonce = this.nonce;
            nonce[0] = 0;
            nonce[1] = 0;
            nonce[2] = 0;
            // The nonce has the same layout as in FrameReader: three zero bytes, the direction
            // byte, then the 8-byte big-endian sequence.
            nonce[3] = (byte) direction;
            for (int index = 0; index < 8; index++) {
                nonce[index + 4] = (byte) (sequence >>> (56 - (index * 8)));
            }
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
            cipher.updateAAD(frame, 0, 4);
            // The ciphertext and tag are written straight after the header, and the result must
            // equal the input length plus 16.
            int written = cipher.doFinal(payload, 0, length, frame, 4);
            if (written != bodyLength) {
                throw new RecordException("unexpected GCM output length " + written);
            }
            // The sequence advances only once the record has been sealed.
            this.sequence++;
        }
        // The header and body go out in a single write and are flushed at once, so each record is
        // sent without waiting for the next.
        output.write(frame, 0, frameLength);
        output.flush();
    }
}
