package com.dalleria.mvaccine.crypto;

public class CryptoEnvelope {
    private BigIntState cachedKey;
    private byte[] key = null;
    private byte[] iv = null;
    public byte[] plainData;
    public long elapsedMillis = 0;
    public BerCodec asn1Codec = new BerCodec();
    CertificateEnvelope cipherParams;
    int headerEnabled = 1;

    public byte[] buildEnvelope(byte[] inputData) throws CryptoException {
        byte[] version = makeVersionBytes(0);
        byte[] payload = joinParts(inputData);
        byte[] algorithmId = ObjectIds.RSA_PKCS1_ALG;
        byte[] encryptedKey = wrapSessionKey(inputData);
        byte[] combined = new byte[version.length + payload.length + algorithmId.length + encryptedKey.length];
        int offset = 0;
        System.arraycopy(version, 0, combined, 0, version.length);
        offset += version.length;
        System.arraycopy(payload, 0, combined, offset, payload.length);
        offset += payload.length;
        System.arraycopy(algorithmId, 0, combined, offset, algorithmId.length);
        offset += algorithmId.length;
        System.arraycopy(encryptedKey, 0, combined, offset, encryptedKey.length);
        offset += encryptedKey.length;
        return asn1Codec.encodeSequence(combined);
    }

    public byte[] buildSignedEnvelope(byte[] privateKeyBytes, byte[] inputData, byte[] outputData) throws CryptoException {
        byte[] version = makeVersionHeader();
        byte[] payload = joinParts(inputData);
        byte[] hashAlg = ObjectIds.SHA1_ALG;
        byte[] signAlg = ObjectIds.RSA_PKCS1_ALG;
        byte[] signature = encryptWithKey(privateKeyBytes, outputData);
        byte[] combined = new byte[version.length + payload.length + hashAlg.length + signAlg.length + signature.length];
        int offset = 0;
        System.arraycopy(version, 0, combined, 0, version.length);
        offset += version.length;
        System.arraycopy(payload, 0, combined, offset, payload.length);
        offset += payload.length;
        System.arraycopy(hashAlg, 0, combined, offset, hashAlg.length);
        offset += hashAlg.length;
        System.arraycopy(signAlg, 0, combined, offset, signAlg.length);
        offset += signAlg.length;
        System.arraycopy(signature, 0, combined, offset, signature.length);
        offset += signature.length;
        return asn1Codec.encodeSequence(combined);
    }

    public byte[] buildFullEnvelope(byte[] privateKeyBytes, byte[] inputData, byte[] outputData) throws CryptoException {
        byte[] versionHeader = makeVersionHeader();
        byte[] tag = makeTagHeader();
        byte[] prefixed = encodeWithPrefix(privateKeyBytes);
        byte[] signedData = null;
        int signedLen = 0;
        if (headerEnabled != 0) {
            signedData = asn1Codec.wrapWithTag(inputData, (byte) 0);
            signedLen = signedData.length;
        }
        byte[] envelope = encryptAndEncode(privateKeyBytes, inputData, outputData);
        byte[] combined = new byte[versionHeader.length + tag.length + prefixed.length + signedLen + envelope.length];
        int offset = 0;
        System.arraycopy(versionHeader, 0, combined, 0, versionHeader.length);
        offset += versionHeader.length;
        System.arraycopy(tag, 0, combined, offset, tag.length);
        offset += tag.length;
        System.arraycopy(prefixed, 0, combined, offset, prefixed.length);
        offset += prefixed.length;
        if (signedLen != 0) {
            System.arraycopy(signedData, 0, combined, offset, signedData.length);
            offset += signedLen;
        }
        System.arraycopy(envelope, 0, combined, offset, envelope.length);
        offset += envelope.length;
        return asn1Codec.encodeSequence(combined);
    }

    public byte[] encryptWithKey(byte[] inputData, byte[] privateKeyBytes) throws CryptoException {
        BigIntState privateKey = new BigIntState(privateKeyBytes);
        RsaPaddingCodec rsaCodec = new RsaPaddingCodec();
        byte[] paddedData = rsaCodec.signBytes(privateKey, inputData);
        return asn1Codec.encodeOctetString(paddedData);
    }

    public int measureEnvelope(byte[] certBytes, int offset) throws CryptoException {
        int endOffset = offset;
        ParseState firstState = asn1Codec.decodeSequence(certBytes, offset);
        int pos = offset + firstState.consumed;
        pos += readTagChecked(certBytes, pos, 0);
        pos += readTlvLength(certBytes, pos);
        int versionBytesMatch = asn1Codec.compareRange(certBytes, pos,
                ObjectIds.RSA_PKCS1_ALG, 0, ObjectIds.RSA_PKCS1_ALG.length);
        if (versionBytesMatch != 0) {
            throw new CryptoException(ErrorStrings.decode(""));
        }
        pos += ObjectIds.RSA_PKCS1_ALG.length;
        pos += unwrapKeyAt(certBytes, pos);
        return pos - endOffset;
    }

    public byte[] makeVersionBytes(int versionNumber) {
        byte[] encoded_version = new byte[3];
        encoded_version[0] = 2; // Version Identifier: INTEGER
        encoded_version[1] = 1; // Version Length: 1
        encoded_version[2] = (byte) versionNumber; // Version Value
        return encoded_version;
    }

    public byte[] buildKeyPacket(byte[] PrivateKey, byte[] inputData) throws CryptoException {
        byte[] tag = makeVersionBytes(0);
        byte[] payload = wrapPayload(inputData);
        byte[] key = buildEncryptedPacket(PrivateKey);
        byte[] combined = new byte[tag.length + payload.length + key.length];
        System.arraycopy(tag, 0, combined, 0, tag.length);
        System.arraycopy(payload, 0, combined, 0 + tag.length, payload.length);
        System.arraycopy(key, 0, combined, tag.length + payload.length, key.length);
        return asn1Codec.encodeSequence(combined);
    }

    public int readBlockLength(byte[] data, int offset) throws CryptoException {
        int startOffset = offset;
        ParseState state = asn1Codec.decodeInteger(data, offset);
        offset += state.consumed;
        return offset - startOffset;
    }

    public int readTagChecked(byte[] data, int offset, int expectedTag) throws CryptoException {
        int startOffset = offset;
        ParseState state = asn1Codec.decodeInteger(data, offset);
        if (state.offset != expectedTag) {
            throw new CryptoException(BerCodec.decode(""));
        }
        offset += state.consumed;
        return offset - startOffset;
    }

    public byte[] sealForRecipient(byte[] targetCert, byte[] inputData, byte[] privateKeyBytes, String signPassword) throws CryptoException {
        byte[] signPwBytes = signPassword.getBytes();
        if (targetCert == null) {
            throw new CryptoException(BerCodec.decode(""));
        }
        if (inputData == null) {
            throw new CryptoException(ErrorStrings.decode(""));
        }
        if (privateKeyBytes == null) {
            throw new CryptoException(BerCodec.decode(""));
        }
        SignCertKeyManager certKeyManager = new SignCertKeyManager();
        long startTime = System.currentTimeMillis();
        byte[] envelope = certKeyManager.loadPrivateKey(privateKeyBytes, signPwBytes);
        elapsedMillis = System.currentTimeMillis() - startTime;
        cipherParams = certKeyManager.getLoadedKeyInfo();
        envelope = buildPrefixedPacket(targetCert, inputData, envelope);
        return envelope;
    }

    public byte[] buildPrefixedPacket(byte[] target, byte[] inputData, byte[] dataToEncrypt) throws CryptoException {
        byte[] prefix = ObjectIds.SIGNED_DATA_OID;
        byte[] fullEnvelope = buildFullEnvelope(target, inputData, dataToEncrypt);
        byte[] wrapped = asn1Codec.wrapWithTag(fullEnvelope, (byte) 0);
        byte[] combined = new byte[prefix.length + wrapped.length];
        System.arraycopy(prefix, 0, combined, 0, prefix.length);
        System.arraycopy(wrapped, 0, combined, prefix.length, wrapped.length);
        return asn1Codec.encodeSequence(combined);
    }

    public byte[] unwrapPayload(byte[] certBytes) throws CryptoException {
        int offset = 0;
        ParseState firstState = asn1Codec.decodeSequence(certBytes, offset);
        offset += firstState.consumed;
        offset += skipPrefix(certBytes, offset);
        ParseState contentState = asn1Codec.decodeContextTag(certBytes, offset);
        if (contentState.mode != 0) {
            throw new CryptoException(BerCodec.decode(""));
        }
        offset += contentState.consumed;
        measurePayload(certBytes, offset);
        return plainData;
    }

    public int measurePayload(byte[] certBytes, int offset) throws CryptoException {
        int endOffset = offset;
        ParseState firstState = asn1Codec.decodeSequence(certBytes, offset);
        offset += firstState.consumed;
        offset += readTagChecked(certBytes, offset, 0);
        offset += skipHeader(certBytes, offset);
        offset += skipVersionTag(certBytes, offset);
        return offset - endOffset;
    }

    public byte[] wrapSessionKey(byte[] encodedPublicKey) throws CryptoException {
        key = new HexStreamGenerator().generate(16);
        ByteReader asn1Parser = new ByteReader(encodedPublicKey);
        BigNumber publicKey = asn1Parser.toBigNumber();
        RsaPaddingCodec rsaEncoder = new RsaPaddingCodec();
        byte[] paddedKey = rsaEncoder.publicOpPadded(publicKey, key);
        return asn1Codec.encodeOctetString(paddedKey);
    }

    public byte[] encodeWithPrefix(byte[] targetPublicKey) {
        byte[] prefix = ObjectIds.DATA_OID;
        byte[] octetString = asn1Codec.encodeOctetString(targetPublicKey);
        byte[] wrapped = asn1Codec.wrapWithTag(octetString, (byte) 0);
        byte[] combined = new byte[prefix.length + wrapped.length];
        System.arraycopy(prefix, 0, combined, 0, prefix.length);
        System.arraycopy(wrapped, 0, combined, prefix.length, wrapped.length);
        return asn1Codec.encodeSequence(combined);
    }

    public byte[] makeVersionHeader() {
        return makeVersionBytes(1);
    }

    public byte[] makeTagHeader() {
        byte[] tagValue = ObjectIds.SHA1_ALG;
        byte tagIdentifier = 0x31;
        byte tagLength = 0x0B;
        byte[] tag = new byte[2 + tagValue.length];
        tag[0] = tagIdentifier;
        tag[1] = tagLength;
        System.arraycopy(tagValue, 0, tag, 2, tagValue.length);
        return tag;
    }

    public byte[] encryptAndWrap(byte[] privateKey, byte[] outputData) throws CryptoException {
        if (privateKey == null) {
            throw new CryptoException(ErrorStrings.decode(""));
        }
        if (outputData == null) {
            throw new CryptoException(BerCodec.decode(""));
        }
        byte[] algorithmIdentifier = ObjectIds.ENVELOPED_DATA_OID;
        byte[] encodedPayload = buildKeyPacket(privateKey, outputData);
        byte[] wrappedPayload = asn1Codec.wrapWithTag(encodedPayload, (byte) 0);
        byte[] result = new byte[algorithmIdentifier.length + wrappedPayload.length];
        System.arraycopy(algorithmIdentifier, 0, result, 0, algorithmIdentifier.length);
        System.arraycopy(wrappedPayload, 0, result, algorithmIdentifier.length, wrappedPayload.length);
        return asn1Codec.encodeSequence(result);
    }

    public int skipPrefix(byte[] data, int offset) throws CryptoException {
        int startOffset = offset;
        int matchResult = asn1Codec.compareRange(data, offset, ObjectIds.ENVELOPED_DATA_OID, 0, ObjectIds.ENVELOPED_DATA_OID.length);
        if (matchResult != 0) {
            throw new CryptoException(ErrorStrings.decode(""));
        }
        offset += ObjectIds.ENVELOPED_DATA_OID.length;
        return offset - startOffset;
    }

    public int readTlvLength(byte[] data, int offset) throws CryptoException {
        int endOffset = offset;
        ParseState firstState = asn1Codec.decodeSequence(data, offset);
        offset += firstState.consumed;
        offset += firstState.length;
        return offset - endOffset;
    }

    public byte[] wrapPayload(byte[] inputData) throws CryptoException {
        byte[] encrypted = buildEnvelope(inputData);
        return asn1Codec.encodeSet(encrypted);
    }

    public int unwrapKeyAt(byte[] certBytes, int offset) throws CryptoException {
        int startOffset = offset;
        ParseState firstState = asn1Codec.decodeOctetString(certBytes, offset);
        offset += firstState.consumed;
        RsaPaddingCodec rsaDecoder = new RsaPaddingCodec();
        if (cachedKey == null) {
            throw new CryptoException(BerCodec.decode(""));
        }
        byte[] decrypted = rsaDecoder.privateOpBytes(cachedKey, firstState.data);
        key = decrypted;
        return offset - startOffset;
    }

    public byte[] joinParts(byte[] privateKeyBytes) throws CryptoException {
        ByteReader binaryReader = new ByteReader(privateKeyBytes);
        byte[] firstPart = binaryReader.getIssuerBytes();
        byte[] secondPart = binaryReader.getEncodedSerial();
        byte[] combined = new byte[firstPart.length + secondPart.length];
        System.arraycopy(firstPart, 0, combined, 0, firstPart.length);
        System.arraycopy(secondPart, 0, combined, firstPart.length, secondPart.length);
        return asn1Codec.encodeSequence(combined);
    }

    public int readTagValue(byte[] data, int offset) throws CryptoException {
        ParseState firstState = asn1Codec.decodeInteger(data, offset);
        return firstState.offset;
    }

    public void setPrivateKey(byte[] privateKeyBytes) throws CryptoException {
        cachedKey = new BigIntState(privateKeyBytes);
    }

    public int skipHeader(byte[] data, int offset) throws CryptoException {
        int endOffset = offset;
        ParseState firstState = asn1Codec.decodeSet(data, offset);
        offset += firstState.consumed;
        offset += measureEnvelope(data, offset);
        return offset - endOffset;
    }

    public byte[] encryptAndEncode(byte[] privateKey, byte[] outputData, byte[] signData) throws CryptoException {
        return asn1Codec.encodeSet(buildSignedEnvelope(privateKey, outputData, signData));
    }

    public byte[] buildEncryptedPacket(byte[] data) throws CryptoException {
        byte[] prefix = ObjectIds.DATA_OID;
        byte[] sessionKeyBlock = makeSessionKeyBlock();
        byte[] encryptedData = encryptPadded(data);
        byte[] result = new byte[prefix.length + sessionKeyBlock.length + encryptedData.length];
        int offset = 0;
        System.arraycopy(prefix, 0, result, 0, prefix.length);
        offset += prefix.length;
        System.arraycopy(sessionKeyBlock, 0, result, offset, sessionKeyBlock.length);
        offset += sessionKeyBlock.length;
        System.arraycopy(encryptedData, 0, result, offset, encryptedData.length);
        offset += encryptedData.length;
        return asn1Codec.encodeSequence(result);
    }

    public int skipVersionTag(byte[] data, int offset) throws CryptoException {
        int endOffset = offset;
        ParseState firstState = asn1Codec.decodeSequence(data, offset);
        offset += firstState.consumed;
        int matchResult = asn1Codec.compareRange(data, offset, ObjectIds.DATA_OID, 0, ObjectIds.DATA_OID.length);
        if (matchResult != 0) {
            throw new CryptoException(ErrorStrings.decode(""));
        }
        offset += ObjectIds.DATA_OID.length;
        offset += readKeyField(data, offset);
        offset += decryptPayloadAt(data, offset);
        return offset - endOffset;
    }

    public int readKeyField(byte[] data, int offset) throws CryptoException {
        int endOffset = offset;
        ParseState firstState = asn1Codec.decodeSequence(data, offset);
        offset += firstState.consumed;
        int matchResult = asn1Codec.compareRange(data, offset, ObjectIds.SEED_CBC_OID, 0, ObjectIds.SEED_CBC_OID.length);
        if (matchResult != 0) {
            throw new CryptoException(ErrorStrings.decode(""));
        }
        offset += ObjectIds.SEED_CBC_OID.length;
        ParseState octetState = asn1Codec.decodeOctetString(data, offset);
        offset += octetState.consumed;
        iv = new byte[octetState.length];
        System.arraycopy(octetState.data, 0, iv, 0, octetState.length);
        return offset - endOffset;
    }

    public int decryptPayloadAt(byte[] data, int offset) throws CryptoException {
        int endOffset = offset;
        ParseState firstState = asn1Codec.decodeContextTag(data, offset);
        offset += firstState.consumed;
        CbcCipher emsaEncoder = new CbcCipher();
        byte[] ciphertext = new byte[firstState.length];
        System.arraycopy(data, offset, ciphertext, 0, firstState.length);
        byte[] decrypted = emsaEncoder.decrypt(ciphertext, key, iv);

        // the last byte holds the block padding length
        int lastByte = decrypted[decrypted.length - 1] & 0x00FF;
        if (lastByte > 16) {
            throw new CryptoException(BerCodec.decode(""));
        }

        plainData = new byte[decrypted.length - lastByte];
        System.arraycopy(decrypted, 0, plainData, 0, decrypted.length - lastByte);
        return offset - endOffset;
    }

    public byte[] makeSessionKeyBlock() {
        byte[] prefix = ObjectIds.SEED_CBC_OID;
        HexStreamGenerator randomGenerator = new HexStreamGenerator();
        iv = randomGenerator.generate(16);
        byte[] sessionKey = asn1Codec.encodeOctetString(iv);
        byte[] combined = new byte[prefix.length + sessionKey.length];
        int offset = 0;
        System.arraycopy(prefix, 0, combined, offset, prefix.length);
        offset += prefix.length;
        System.arraycopy(sessionKey, 0, combined, offset, sessionKey.length);
        offset += sessionKey.length;
        return asn1Codec.encodeSequence(combined);
    }

    public byte[] encryptPadded(byte[] inputData) throws CryptoException {
        // pad to a full 16-byte block, each pad byte holding the pad length
        int blockSize = 16;
        int paddingLength = blockSize - (inputData.length % blockSize);
        byte[] paddedData = new byte[inputData.length + paddingLength];
        System.arraycopy(inputData, 0, paddedData, 0, inputData.length);
        for (int i = inputData.length; i < paddedData.length; i++) {
            paddedData[i] = (byte) paddingLength;
        }
        CbcCipher rsaCodec = new CbcCipher();
        byte[] encryptedData = rsaCodec.encrypt(paddedData, key, iv);
        return asn1Codec.wrapWithTag(encryptedData, (byte) 0);
    }

    public void disableHeader() {
        headerEnabled = 0;
    }

    public CertificateEnvelope getCipherParams() throws CryptoException {
        if (cipherParams != null) {
            return cipherParams;
        } else {
            throw new CryptoException(ErrorStrings.decode(""));
        }
    }

    public void enableHeader() {
        headerEnabled = 1;
    }
}
