/*
 * Reads length-prefixed records from a stream. Records are plaintext until setKey is called; after
 * that, every record must be AES-256-GCM sealed. Each frame is a 4-byte big-endian body length
 * followed by the body. Once decrypted or read as plaintext, the body's first byte is the type and
 * the rest is the payload, returned as a Frame. The buffers, nonce and sequence are shared across
 * calls, so one thread must do all the reading.
 */
package pcam.pairing;


import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.collections.ArraysKt;

public final class FrameReader {
    public int direction;
    public SecretKeySpec key;
    public Cipher cipher;
    public long sequence;
    public final DataInputStream input;
    public final byte[] nonce;
    public final byte[] header;
    public byte[] buffer = new byte[16384];
    public byte[] outBuffer = new byte[16384];

    public FrameReader(InputStream stream) {
        // The stream is wrapped in a 64 KiB buffer unless it is already a BufferedInputStream,
        // which keeps the many small readFully calls cheap.
        input = new DataInputStream(stream instanceof BufferedInputStream ? (BufferedInputStream) stream
                : new BufferedInputStream(stream, 65536));
        nonce = new byte[12];
        header = new byte[4];
    }

    /**
     * Every record read after this call must be encrypted. The nonce direction byte is 2, the
     * sequence restarts at 0, and a key that is not 32 bytes is rejected before any state changes.
     */
    public final void setKey(byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException {
        if (key.length != 32) {
            throw new IllegalArgumentException("AES-256 key required");
        }
        this.key = new SecretKeySpec(key, "AES");
        this.cipher = Cipher.getInstance("AES/GCM/NoPadding");
        this.direction = 2;
        this.sequence = 0;
    }

    public final Frame readRecord() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        input.readFully(header);
        // Combines the four header bytes as an unsigned big-endian value. The bytes 00 00 01 00,
        // for example, give a length of 256.
        int length = ((this.header[0] & 0xff) << 24) | ((this.header[1] & 0xff) << 16) | ((this.header[2] & 0xff) << 8) | (this.header[3] & 0xff);
        if (length < 1 || length > 16777216) {
            throw new RecordException("invalid record length " + length);
        }
        Cipher cipher = this.cipher;
        // An encrypted body needs the 16-byte GCM tag plus at least the one type byte, so anything
        // under 17 cannot be valid.
        if (cipher != null && length < 17) {
            throw new RecordException("encrypted record too short");
        }
        // The buffer grows to whichever is larger, the length or double the current size. A
        // 20000-byte record read into a 16384-byte buffer gets a 32768-byte buffer.
        if (buffer.length < length) {
            this.buffer = new byte[Math.max(length, buffer.length * 2)];
        }
        input.readFully(buffer, 0, length);
        // Plaintext path: the first body byte is the type and the rest is copied out, so the
        // returned Frame does not share the reused buffer.
        if (cipher == null) {
            byte[] data = this.buffer;
            return new Frame(data[0] & 0xff, ArraysKt.copyOfRange(data, 1, length));
        }
        int direction = this.direction;
        long sequence = this.sequence;
        byte[] nonce = this.nonce;
        // The nonce is three zero bytes, then the direction byte, then the 8-byte big-endian
        // sequence. With sequence 5 and direction 2, the nonce ends in 02 00 00 00 00 00 00 00 05.
        nonce[0] = 0;
        nonce[1] = 0;
        nonce[2] = 0;
        nonce[3] = (byte) direction;
        for (int index = 0; index < 8; index++) {
            nonce[index + 4] = (byte) (sequence >>> (56 - (index * 8)));
        }
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, nonce));
        // The length header is authenticated as AAD, so a changed length fails the tag check
        // instead of being trusted.
        cipher.updateAAD(header, 0, 4);
        if (outBuffer.length < length) {
            this.outBuffer = new byte[Math.max(length, outBuffer.length * 2)];
        }
        try {
            int plainLength = cipher.doFinal(this.buffer, 0, length, this.outBuffer, 0);
            // The sequence advances only after the tag verifies, so a record that fails leaves the
            // counter where it was.
            this.sequence++;
            if (plainLength < 1) {
                throw new RecordException("empty encrypted record");
            }
            byte[] plain = this.outBuffer;
            return new Frame(plain[0] & 0xff, ArraysKt.copyOfRange(plain, 1, plainLength));
        } catch (AEADBadTagException badTag) {
            throw new RecordAuthException("record authentication failed (bad GCM tag)");
        }
    }
}
