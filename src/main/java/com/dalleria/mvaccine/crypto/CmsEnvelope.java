package com.dalleria.mvaccine.crypto;

/**
 * Decoder/encoder for an encrypted DER structure together with its algorithm parameters.
 */
public class CmsEnvelope {

    public BerCodec berCodec = new BerCodec();
    public byte[] iv;
    public byte[] sessionKey;
    public int mode = 15;
    public int keyType;
    public int version;
    public int keyLength = 1024;

    // ========== Structure parsing methods ==========

    public int parseAlgorithm(byte[] buf, int offset) throws CryptoException {
        int end = berCodec.decodeSequence(buf, offset).consumed + offset;
        ParseState oidHeader = berCodec.decodeOid(buf, end);
        byte[] oidData = oidHeader.data;
        end += oidHeader.consumed;

        int dataEnd;
        if (berCodec.compareRange(oidData, 0, ObjectIds.PBES2_OID, 2, oidData.length) == 0) {
            mode = 13;
            dataEnd = end + parseEnvelope(buf, end);
        } else if (berCodec.compareRange(oidData, 0, ObjectIds.SEED_CBC_OID, 2, oidData.length) == 0) {
            mode = 4;
            dataEnd = end + parseSessionKey(buf, end);
        } else if (berCodec.compareRange(oidData, 0, ObjectIds.PBE_SHA1_SEED_CBC_OID, 2, oidData.length) == 0) {
            mode = 15;
            dataEnd = end + parseSessionKey(buf, end);
        } else {
            throw new CryptoException(ErrorStrings.get(""));
        }
        return dataEnd - offset;
    }

    public int parseCipherParams(byte[] buf, int offset) throws CryptoException {
        int end = berCodec.decodeSequence(buf, offset).consumed + offset;
        ParseState oidHeader = berCodec.decodeOid(buf, end);
        byte[] oidData = oidHeader.data;
        end += oidHeader.consumed;

        if (berCodec.compareRange(oidData, 0, ObjectIds.SEED_CBC_OID, 2, oidData.length) == 0) {
            keyType = 4;
        } else if (berCodec.compareRange(oidData, 0, ObjectIds.PBE_SHA1_SEED_CBC_OID, 2, oidData.length) == 0) {
            keyType = 15;
        } else {
            throw new CryptoException(ErrorStrings.get(""));
        }

        ParseState ivResult = berCodec.decodeOctetString(buf, end);
        iv = ivResult.data;
        end += ivResult.consumed;
        return end - offset;
    }

    public int parseEnvelope(byte[] buf, int offset) throws CryptoException {
        int end = berCodec.decodeSequence(buf, offset).consumed + offset;
        end += parseVersion(buf, end);
        end += parseCipherParams(buf, end);
        return end - offset;
    }

    public int parseSessionKey(byte[] buf, int offset) throws CryptoException {
        int end = berCodec.decodeSequence(buf, offset).consumed + offset;
        ParseState keyResult = berCodec.decodeOctetString(buf, end);
        sessionKey = keyResult.data;
        end += keyResult.consumed;
        ParseState lengthResult = berCodec.decodeInteger(buf, end);
        keyLength = lengthResult.offset;
        end += lengthResult.consumed;
        return end - offset;
    }

    public int parseVersion(byte[] buf, int offset) throws CryptoException {
        int end = berCodec.decodeSequence(buf, offset).consumed + offset;
        ParseState oidHeader = berCodec.decodeOid(buf, end);
        byte[] oidData = oidHeader.data;
        end += oidHeader.consumed;

        if (berCodec.compareRange(oidData, 0, ObjectIds.PBKDF2_OID, 2, oidData.length) == 0) {
            version = 12;
            end += parseSessionKey(buf, end);
            return end - offset;
        }
        throw new CryptoException(ErrorStrings.get(""));
    }

    // ========== Structure encoding methods ==========

    public byte[] encodeHeader() throws CryptoException {
        byte[] oid = ObjectIds.PBE_SHA1_SEED_CBC_OID;
        byte[] headerContent = generateHeader();
        byte[] combined = new byte[oid.length + headerContent.length];
        System.arraycopy(oid, 0, combined, 0, oid.length);
        System.arraycopy(headerContent, 0, combined, oid.length, headerContent.length);
        return berCodec.encodeSequence(combined);
    }

    public byte[] generateHeader() throws CryptoException {
        sessionKey = new HexStreamGenerator().generate(8);
        byte[] keyBlob = berCodec.encodeOctetString(sessionKey);
        byte[] lenBlob = berCodec.encodeUnsignedInt(keyLength);
        byte[] combined = new byte[keyBlob.length + lenBlob.length];
        System.arraycopy(keyBlob, 0, combined, 0, keyBlob.length);
        System.arraycopy(lenBlob, 0, combined, keyBlob.length, lenBlob.length);
        return berCodec.encodeSequence(combined);
    }

    public byte[] buildSealedEnvelope(byte[] plaintext, byte[] recipientPubKeyDer, byte[] bodyData)
            throws CryptoException {
        byte[] header = encodeHeader();
        CertificateEnvelope ciEnvelope = new CertificateEnvelope();
        byte[] ciDer = ciEnvelope.buildSignedAttrs(plaintext, bodyData);
        byte[] sealed = encryptAndWrap(ciDer, recipientPubKeyDer);

        byte[] combined = new byte[header.length + sealed.length];
        System.arraycopy(header, 0, combined, 0, header.length);
        System.arraycopy(sealed, 0, combined, header.length, sealed.length);
        return berCodec.encodeSequence(combined);
    }

    public byte[] encryptAndWrap(byte[] plaintext, byte[] pubKeyDer) throws CryptoException {
        SeedCipher seed = new SeedCipher();
        byte[] encrypted = seed.encrypt(plaintext, pubKeyDer, sessionKey, keyLength);
        return berCodec.encodeOctetString(encrypted);
    }

    // ========== Decryption methods ==========

    public CertificateEnvelope open(byte[] envelopeDer, byte[] privKeyDer) throws CryptoException {
        int startOffset = 0;
        startOffset += berCodec.decodeSequence(envelopeDer, startOffset).consumed;
        int consumed = parseAlgorithm(envelopeDer, startOffset);
        startOffset += consumed;

        byte[] ciDer = decryptPayload(envelopeDer, startOffset, privKeyDer);
        if (ciDer == null) {
            LogStub.logKeyed(ErrorStrings.get(""),
                             ErrorStrings.get(""));
            return null;
        }

        return new CertificateEnvelope(ciDer);
    }

    public byte[] decryptPayload(byte[] envelopeDer, int offset, byte[] privKeyDer)
            throws CryptoException {
        ParseState encResult = berCodec.decodeOctetString(envelopeDer, offset);
        byte[] encryptedData = encResult.data;
        int encLength = encResult.length;

        switch (mode) {
            case 4:
            case 15:
                LogStub.logKeyed(ErrorStrings.get(""),
                                 ErrorStrings.get(""));
                SeedCipher seed = new SeedCipher();
                seed.setMode(mode);
                return seed.decrypt(encryptedData, privKeyDer, sessionKey, keyLength);

            case 13:
                LogStub.logKeyed(ErrorStrings.get(""),
                                 ErrorStrings.get(""));
                SeedCipher seedCbc = new SeedCipher(iv);
                seedCbc.setMode(keyType);
                return seedCbc.decryptWithIv(encryptedData, privKeyDer, sessionKey, keyLength);

            default:
                throw new CryptoException(ErrorStrings.get(""));
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
