/*
 * Normalizes big-endian integers to the fixed 32-byte width used for P-256 coordinates and
 * scalars. It also holds the curve's parameters, computed lazily on first access.
 */
package crypto;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class KeyNormalizer {
    /** The P-256 curve parameters, looked up once, for rebuilding a peer's raw public key. */
    public static final Lazy<ECParameterSpec> p256Params =
        LazyKt.lazy(
            () -> {
                try {
                    AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
                    parameters.init(new ECGenParameterSpec("secp256r1"));
                    return parameters.getParameterSpec(ECParameterSpec.class);
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException("P-256 unavailable", e);
                }
            }
        );

    public static byte[] padTo32(byte[] value) throws InvalidInputException {
        int start = 0;
        // Leading zero bytes are dropped only while more than 32 bytes remain. A 33-byte value
        // with a 0x00 sign byte becomes 32 bytes, while 32 or fewer bytes are kept as they are.
        while (value.length - start > 32 && value[start] == 0x00)
            start++;

        int len = value.length - start;
        if (len > 32)
            throw new InvalidInputException("value too large");

        byte[] result = new byte[32];

        // The value is right-aligned, so a 31-byte input lands at positions 1 to 31 with result[0]
        // equal to 0, and an empty input gives 32 zero bytes.
        System.arraycopy(value, start, result, 32 - len, len);

        return result;
    }
}
