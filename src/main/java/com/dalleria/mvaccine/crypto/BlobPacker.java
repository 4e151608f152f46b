/*
 * Builds a blob of three one-byte-length-prefixed fields: two byte arrays, then an optional string
 * that is cyclically XOR-masked before it is appended. The convenience overloads take the first
 * field from a ByteReader's encoded serial and the second from an envelope's random number, then
 * delegate to the array-based pack.
 */
package com.dalleria.mvaccine.crypto;

public final class BlobPacker {
    // 长度前缀拼接: [len][first][len][second][len][masked extra]
    public byte[] pack(byte[] first, byte[] second, String extra) throws CryptoException {
        int size;
        if(extra != null) {
            // Size is three prefix bytes plus the payloads: a 2-byte first, a 3-byte second and no
            // extra give 2 + 3 + 3 = 8 bytes.
            size = first.length + 3 + second.length + extra.getBytes().length;
        }
        else {
            size = first.length + 3 + second.length;
        }
        byte[] out = new byte[size];
        int pos = 0;
        out[pos] = ((byte)(first.length & 0xFF));
        int len = first.length;
        System.arraycopy(first, 0, out, pos + 1, len);
        pos += len + 1;
        out[pos] = (byte)second.length;
        ++pos;
        len = second.length;
        System.arraycopy(second, 0, out, pos, len);
        pos += len;
        if(extra != null) {
            // The masked array has the same length as the string's bytes, so the size computed
            // above still fits.
            byte[] masked = mask(extra.getBytes());
            out[pos] = ((byte)(masked.length & 0xFF));
            len = masked.length;
            System.arraycopy(masked, 0, out, pos + 1, len);
        }
        else {
            // With no extra, the third prefix is written as 0, which marks an empty trailing
            // field.
            out[pos] = 0;
        }

        return out;
    }

    // 循环异或掩码
    public byte[] mask(byte[] input) {
        // 16 字节异或密钥
        byte[] key = new byte[16];
        byte[] output = new byte[input.length];
        int keyIndex = 0;
        int i;
        for(i = 0; true; ++i) {
            if(i >= input.length) {
                break;
            }

            // Wraps the key index, so a 20-byte input uses key bytes 0–15 and then 0–3.
            if(keyIndex >= key.length) {
                keyIndex = 0;
            }

            output[i] = ((byte)(input[i] ^ key[keyIndex]));
            ++keyIndex;
        }

        return output;
    }

    public byte[] pack(byte[] data, CertificateEnvelope envelope, String extra) throws CryptoException {
        return this.pack(new ByteReader(data).getEncodedSerial(), envelope.getRandomNum(), extra);
    }

    public byte[] pack(byte[] data, CertificateEnvelope envelope) throws CryptoException {
        return this.pack(data, envelope, null);
    }

    public byte[] pack(ByteReader reader, byte[] second, String extra) throws CryptoException {
        return this.pack(reader.getEncodedSerial(), second, extra);
    }
}
