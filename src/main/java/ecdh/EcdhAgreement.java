/*
 * Wraps one local key pair for P-256 ECDH and converts between Java EC keys and the 65-byte
 * uncompressed form. The constructor encodes the local public key once into publicKey. decodePoint
 * rebuilds a peer key from those bytes, and derive runs the key agreement against it. Malformed
 * input and provider failures in decoding or agreement surface as InvalidInputException.
 */
package ecdh;

import crypto.InvalidInputException;
import crypto.KeyNormalizer;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

/**
 * P-256 ECDH with one local key pair. Public keys travel as uncompressed points:
 * 0x04, then X and Y as 32-byte big-endian values (65 bytes).
 */
public final class EcdhAgreement {
    public final KeyPair keyPair;
    public final byte[] publicKey;

    public EcdhAgreement(KeyPair keyPair) throws InvalidInputException {
        this.keyPair = keyPair;
        // The cast needs an EC key pair; any other kind of key fails here with ClassCastException.
        this.publicKey = encodePoint(((ECPublicKey) keyPair.getPublic()).getW());
    }

    public static byte[] encodePoint(ECPoint point) throws InvalidInputException {
        byte[] encoded = new byte[65];
        encoded[0] = 4;
        // BigInteger.toByteArray is two's complement, so a coordinate can come back as 33 bytes
        // with a leading zero, or shorter than 32. The 32-byte arraycopy needs padTo32 to return
        // at least 32 bytes.
        System.arraycopy(KeyNormalizer.padTo32(point.getAffineX().toByteArray()), 0, encoded, 1, 32);
        System.arraycopy(KeyNormalizer.padTo32(point.getAffineY().toByteArray()), 0, encoded, 33, 32);
        return encoded;
    }

    /** Rebuilds a peer's key from its 65-byte uncompressed point. */
    public static PublicKey decodePoint(byte[] encoded) throws InvalidInputException {
        if (encoded.length != 65 || encoded[0] != 4) {
            throw new InvalidInputException("public key must be a 65-byte uncompressed P-256 point");
        }
        // Signum 1 reads each 32-byte coordinate as unsigned, so a set top bit does not make it
        // negative.
        BigInteger x = new BigInteger(1, Arrays.copyOfRange(encoded, 1, 33));
        BigInteger y = new BigInteger(1, Arrays.copyOfRange(encoded, 33, 65));
        try {
            ECParameterSpec curve = KeyNormalizer.p256Params.getValue();
            return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(x, y), curve));
        } catch (GeneralSecurityException e) {
            throw new InvalidInputException("invalid public key: " + e.getMessage());
        }
    }

    /** The 32-byte shared secret (the X coordinate of the shared point) with the peer's public key. */
    public byte[] derive(byte[] peerPublicKey) throws InvalidInputException {
        // Decoding first rejects a malformed peer key before any agreement state is built.
        PublicKey peer = decodePoint(peerPublicKey);
        try {
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(keyPair.getPrivate());
            agreement.doPhase(peer, true);
            return KeyNormalizer.padTo32(agreement.generateSecret());
        } catch (GeneralSecurityException e) {
            throw new InvalidInputException("key agreement failed: " + e.getMessage());
        }
    }
}
