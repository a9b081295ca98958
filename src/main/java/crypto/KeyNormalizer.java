package crypto;

import init.LazyInitializer;

public abstract class KeyNormalizer {
    public static final i2.m_2 defaultPool =
        i2.a_2.d(
            new LazyInitializer(12)
        );

    /**
     * Leading zero bytes are dropped only while more than 32 bytes remain, and the result is
     * left-padded with zeros. Example: 20 bytes become 12 zeros followed by those 20 bytes. More
     * than 32 bytes left after dropping zeros throws.
     */
    public static byte[] padTo32(byte[] value) throws InvalidInputException {
        int start = 0;
        while (value.length - start > 32 && value[start] == 0x00)
            start++;

        int len = value.length - start;
        if (len > 32)
            throw new InvalidInputException("value too large");

        byte[] result = new byte[32];

        System.arraycopy(value, start, result, 32 - len, len);

        return result;
    }
}
