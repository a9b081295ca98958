/*
 * Provides static crypto helpers built on the JDK. They cover Base64 with a uniform error,
 * byte-array concatenation, HMAC-SHA256 and SHA-256 over several chunks, and HKDF-SHA256. hkdf
 * builds on hmacSha256 for its extract step and then runs the expand loop with one reused Mac.
 * Every method is stateless, and only the shared SecureRandom is a field.
 */
package crypto;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoUtils {

    // ── Random ──

    public static final SecureRandom random = new SecureRandom();

    // ── Encoding ──

    public static byte [] decodeBase64(String str) {
        try {
            return Base64.getDecoder().decode(str);
        } catch (IllegalArgumentException e) {
            // The throw keyword only satisfies the compiler, because sneakyThrow itself throws and
            // never returns.
            throw sneakyThrow(new InvalidInputException("invalid base64"));
        }
    }

    public static String encodeBase64(byte [] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no cast check runs and the given Throwable escapes
        // unchanged.
        throw (T) thrown;
    }

    // ── Concatenation ──

    public static byte [] concat(byte [] ... arrays) {
        int total = 0;
        for (byte [] a : arrays) total += a.length;
        // Two inputs of 3 and 5 bytes give an 8-byte result, with the second array copied starting
        // at position 3.
        byte [] result = new byte [total];
        int pos = 0;
        for (byte [] a : arrays) {
            System.arraycopy(a, 0, result, pos, a.length);
            pos += a.length;
        }
        return result;
    }

    // ── HMAC-SHA256 (over multiple data chunks) ──

    public static byte [] hmacSha256(byte [] key, byte [] ... data)
        throws InvalidKeyException, NoSuchAlgorithmException
    {
        Mac mac = Mac.getInstance("HmacSHA256");
        // SecretKeySpec rejects an empty key. HMAC zero-pads keys to the block size, so one zero
        // byte gives the same MAC an empty key would.
        mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA256"));
        for (byte [] d : data) mac.update(d);
        return mac.doFinal();
    }

    // ── HKDF-SHA256 ──
    // An empty salt is replaced by 32 zero bytes.

    public static byte [] hkdf(byte [] ikm, byte [] salt, byte [] info, int length)
        throws InvalidKeyException, NoSuchAlgorithmException
    {
        int hmacLen = 32; // SHA-256
        // The block counter is written as a single byte, so at most 255 blocks of 32 bytes, or
        // 8160 bytes, can be produced.
        if (length < 1 || length > 255 * hmacLen) {
            throw new IllegalArgumentException("invalid HKDF length");
        }

        byte [] effectiveSalt = salt.length == 0 ? new byte [hmacLen] : salt;

        // PRK = HMAC-SHA256(salt, ikm)
        byte [] prk = hmacSha256(effectiveSalt, ikm);

        // Expand
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(prk, "HmacSHA256"));

        byte [] output = new byte [length];
        byte [] prev = new byte [0];
        int offset = 0;
        int counter = 1;
        // For length 40, block 1 is HMAC(prk, info || 0x01) and gives all 32 bytes. Block 2 is
        // HMAC(prk, block1 || info || 0x02), and only its first 8 bytes are copied.
        while (offset < length) {
            mac.update(prev);
            mac.update(info);
            mac.update((byte) counter);
            // doFinal also resets the Mac, so the same instance can compute the next block.
            prev = mac.doFinal();
            int copyLen = Math.min(prev.length, length - offset);
            System.arraycopy(prev, 0, output, offset, copyLen);
            offset += copyLen;
            counter++;
        }
        return output;
    }

    // ── SHA-256 ──

    public static byte [] sha256(byte [] ... data) throws NoSuchAlgorithmException {
        // Feeding the chunks one after another hashes them exactly as if they had been
        // concatenated.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (byte [] d : data) md.update(d);
        return md.digest();
    }
}
