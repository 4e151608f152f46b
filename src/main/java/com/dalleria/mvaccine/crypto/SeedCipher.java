package com.dalleria.mvaccine.crypto;

import java.util.Arrays;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Password-based SEED-CBC with PKCS#5 padding for private-key files. Modes are the last arc of their OIDs:
 * 15 = pbeWithSHA1AndSEED-CBC (PBKDF1-SHA1: key = DK[0..16], IV = SHA1(DK[16..20])[0..16]),
 * 4 = seedCBC (same key, fixed IV "0123456789012345"); decryptWithIv is PBES2 (PBKDF2-HMAC-SHA1, IV given).
 */
public final class SeedCipher {
    private int mode = 15;
    private byte[] iv;

    public SeedCipher() {
    }

    public SeedCipher(byte[] iv) {
        this.iv = iv;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public byte[] encrypt(byte[] plain, byte[] password, byte[] salt, int iterations) throws CryptoException {
        byte[] dk = pbkdf1(password, salt, iterations);
        return CbcCipher.run(padded(), true, plain, Arrays.copyOf(dk, 16), ivOf(dk));
    }

    // null when the password is wrong (the padding does not check out)
    public byte[] decrypt(byte[] data, byte[] password, byte[] salt, int iterations) {
        byte[] dk = pbkdf1(password, salt, iterations);
        return decryptOrNull(data, Arrays.copyOf(dk, 16), ivOf(dk));
    }

    public byte[] decryptWithIv(byte[] data, byte[] password, byte[] salt, int iterations) {
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA1Digest());
        generator.init(password, salt, iterations);
        byte[] key = ((KeyParameter) generator.generateDerivedParameters(128)).getKey();
        return decryptOrNull(data, key, iv);
    }

    private static byte[] decryptOrNull(byte[] data, byte[] key, byte[] iv) {
        try {
            return CbcCipher.run(padded(), false, data, key, iv);
        } catch (CryptoException e) {
            return null;
        }
    }

    private static PaddedBufferedBlockCipher padded() {
        return new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
    }

    private byte[] ivOf(byte[] dk) {
        if (mode == 4) {
            return "0123456789012345".getBytes();
        }
        return Arrays.copyOf(new Sha1Digest().digest(Arrays.copyOfRange(dk, 16, 20)), 16);
    }

    private static byte[] pbkdf1(byte[] password, byte[] salt, int iterations) {
        byte[] dk = new byte[password.length + salt.length];
        System.arraycopy(password, 0, dk, 0, password.length);
        System.arraycopy(salt, 0, dk, password.length, salt.length);
        for (int i = 0; i < iterations; i++) {
            dk = new Sha1Digest().digest(dk);
        }
        return dk;
    }
}
