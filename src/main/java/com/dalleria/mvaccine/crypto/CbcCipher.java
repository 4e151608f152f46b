package com.dalleria.mvaccine.crypto;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED in CBC mode with a 16-byte key and IV, no padding: the callers pad whole blocks themselves.
 */
public final class CbcCipher {

    public byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws CryptoException {
        return run(new DefaultBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine())), true, data, key, iv);
    }

    public byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws CryptoException {
        return run(new DefaultBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine())), false, data, key, iv);
    }

    static byte[] run(BufferedBlockCipher cipher, boolean encrypt, byte[] data, byte[] key, byte[] iv) throws CryptoException {
        try {
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int length = cipher.processBytes(data, 0, data.length, out, 0);
            length += cipher.doFinal(out, length);
            return Arrays.copyOf(out, length);
        } catch (InvalidCipherTextException | RuntimeException e) {
            throw new CryptoException(String.valueOf(e.getMessage()));
        }
    }
}
