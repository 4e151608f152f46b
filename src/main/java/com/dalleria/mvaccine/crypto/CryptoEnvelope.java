/*
 * Builds and parses PKCS #7-style ContentInfo structures in hand-assembled BER: signed data that
 * names SHA-1 and RSA and may carry the signer certificate, and enveloped data whose content is
 * CBC-encrypted under a content key that is RSA-encrypted to the recipient's certificate. Each
 * builder encodes its children first and concatenates them into a SEQUENCE or SET. Each parser
 * takes an offset and returns the number of bytes it consumed, so the caller adds that to its own
 * offset. The key, IV and decrypted output pass between steps through the contentKey, iv and
 * plainData fields, so builders must run in the order buildEnvelopedData uses, and unwrapPayload
 * needs setPrivateKey first.
 */
package com.dalleria.mvaccine.crypto;

public class CryptoEnvelope {
    /**
     * Private key used for unwrapping, set only by setPrivateKey; decryptContentKey throws while
     * it is null.
     */
    private BigIntState recipientKey;
    /**
     * contentKey and iv are written either on the encrypt path (encryptContentKey,
     * makeContentEncryptionAlgorithm) or on the parse path (decryptContentKey,
     * parseContentEncryptionAlgorithm), and are read by encryptPadded or decryptContent.
     */
    private byte[] contentKey = null;
    private byte[] iv = null;
    /**
     * Output of the last decryptContent call; unwrapPayload returns this field.
     */
    public byte[] plainData;
    /**
     * Milliseconds spent in loadPrivateKey during the last signWithKeyFile call.
     */
    public long elapsedMillis = 0;
    public BerCodec asn1Codec = new BerCodec();
    CertificateEnvelope keyInfo;
    /**
     * A nonzero value makes buildSignedData embed the signer certificate; includeCertificate and
     * excludeCertificate toggle it.
     */
    int certificateIncluded = 1;

    /**
     * Concatenates version 0, the issuer and serial, the RSA algorithm identifier and the
     * encrypted key into one SEQUENCE. As a side effect it generates a new content key through
     * encryptContentKey.
     */
    public byte[] buildRecipientInfo(byte[] certificate) throws CryptoException {
        byte[] version = makeVersionBytes(0);
        byte[] issuerAndSerial = issuerAndSerialNumber(certificate);
        byte[] algorithmId = ObjectIds.RSA_PKCS1_ALG;
        byte[] encryptedKey = encryptContentKey(certificate);
        byte[] combined = new byte[version.length + issuerAndSerial.length + algorithmId.length + encryptedKey.length];
        int offset = 0;
        System.arraycopy(version, 0, combined, 0, version.length);
        offset += version.length;
        System.arraycopy(issuerAndSerial, 0, combined, offset, issuerAndSerial.length);
        offset += issuerAndSerial.length;
        System.arraycopy(algorithmId, 0, combined, offset, algorithmId.length);
        offset += algorithmId.length;
        System.arraycopy(encryptedKey, 0, combined, offset, encryptedKey.length);
        offset += encryptedKey.length;
        return asn1Codec.encodeSequence(combined);
    }

    /**
     * Uses version 1, unlike the version 0 of a RecipientInfo; the signature arrives from
     * signContent already wrapped as an OCTET STRING.
     */
    public byte[] buildSignerInfo(byte[] content, byte[] certificate, byte[] privateKey) throws CryptoException {
        byte[] version = makeVersionHeader();
        byte[] issuerAndSerial = issuerAndSerialNumber(certificate);
        byte[] hashAlg = ObjectIds.SHA1_ALG;
        byte[] signAlg = ObjectIds.RSA_PKCS1_ALG;
        byte[] signature = signContent(content, privateKey);
        byte[] combined = new byte[version.length + issuerAndSerial.length + hashAlg.length + signAlg.length + signature.length];
        int offset = 0;
        System.arraycopy(version, 0, combined, 0, version.length);
        offset += version.length;
        System.arraycopy(issuerAndSerial, 0, combined, offset, issuerAndSerial.length);
        offset += issuerAndSerial.length;
        System.arraycopy(hashAlg, 0, combined, offset, hashAlg.length);
        offset += hashAlg.length;
        System.arraycopy(signAlg, 0, combined, offset, signAlg.length);
        offset += signAlg.length;
        System.arraycopy(signature, 0, combined, offset, signature.length);
        offset += signature.length;
        return asn1Codec.encodeSequence(combined);
    }

    /**
     * Fields go in order: version, digest algorithms, content info, the optional [0] certificate,
     * then signer infos. certificatesLength stays 0 when the certificate is excluded, so both the
     * array size and the copy skip it.
     */
    public byte[] buildSignedData(byte[] content, byte[] certificate, byte[] privateKey) throws CryptoException {
        byte[] versionHeader = makeVersionHeader();
        byte[] digestAlgorithms = makeDigestAlgorithms();
        byte[] contentInfo = encodeDataContentInfo(content);
        byte[] certificates = null;
        int certificatesLength = 0;
        if (certificateIncluded != 0) {
            certificates = asn1Codec.wrapWithTag(certificate, (byte) 0);
            certificatesLength = certificates.length;
        }
        byte[] signerInfos = buildSignerInfos(content, certificate, privateKey);
        byte[] combined = new byte[versionHeader.length + digestAlgorithms.length + contentInfo.length + certificatesLength + signerInfos.length];
        int offset = 0;
        System.arraycopy(versionHeader, 0, combined, 0, versionHeader.length);
        offset += versionHeader.length;
        System.arraycopy(digestAlgorithms, 0, combined, offset, digestAlgorithms.length);
        offset += digestAlgorithms.length;
        System.arraycopy(contentInfo, 0, combined, offset, contentInfo.length);
        offset += contentInfo.length;
        if (certificatesLength != 0) {
            System.arraycopy(certificates, 0, combined, offset, certificates.length);
            offset += certificatesLength;
        }
        System.arraycopy(signerInfos, 0, combined, offset, signerInfos.length);
        offset += signerInfos.length;
        return asn1Codec.encodeSequence(combined);
    }

    /**
     * Signs the raw content bytes through RsaPaddingCodec.signBytes with a key decoded from
     * privateKeyBytes, then wraps the result as an OCTET STRING.
     */
    public byte[] signContent(byte[] content, byte[] privateKeyBytes) throws CryptoException {
        BigIntState privateKey = new BigIntState(privateKeyBytes);
        RsaPaddingCodec rsaCodec = new RsaPaddingCodec();
        byte[] signature = rsaCodec.signBytes(privateKey, content);
        return asn1Codec.encodeOctetString(signature);
    }

    /**
     * Reads version 0 and skips the issuer-and-serial SEQUENCE without checking it. It then
     * requires the exact RSA algorithm identifier bytes and decrypts the content key, returning
     * the bytes consumed from offset.
     */
    public int parseRecipientInfo(byte[] data, int offset) throws CryptoException {
        int endOffset = offset;
        ParseState firstState = asn1Codec.decodeSequence(data, offset);
        int pos = offset + firstState.consumed;
        pos += checkVersion(data, pos, 0);
        pos += skipSequence(data, pos);
        // Matching is byte for byte, so an identifier encoded any other way is rejected.
        int algorithmMatch = asn1Codec.compareRange(data, pos,
                ObjectIds.RSA_PKCS1_ALG, 0, ObjectIds.RSA_PKCS1_ALG.length);
        if (algorithmMatch != 0) {
            throw new CryptoException(ErrorStrings.decode(""));
        }
        pos += ObjectIds.RSA_PKCS1_ALG.length;
        pos += decryptContentKey(data, pos);
        return pos - endOffset;
    }

    /**
     * Builds a three-byte INTEGER with a single content byte, and the cast keeps only the low 8
     * bits. For example, versionNumber 1 yields TAG_INTEGER, 1, 1.
     */
    public byte[] makeVersionBytes(int versionNumber) {
        byte[] encodedVersion = new byte[3];
        encodedVersion[0] = BerCodec.TAG_INTEGER; // Version Identifier: INTEGER
        encodedVersion[1] = 1; // Version Length: 1
        encodedVersion[2] = (byte) versionNumber; // Version Value
        return encodedVersion;
    }

    /**
     * Recipient infos are built before the encrypted content because that step creates contentKey,
     * which encryptPadded needs. Swapping the two would encrypt with whatever contentKey held
     * before.
     */
    public byte[] buildEnvelopedData(byte[] content, byte[] certificate) throws CryptoException {
        byte[] version = makeVersionBytes(0);
        byte[] recipientInfos = buildRecipientInfos(certificate);
        byte[] encryptedContentInfo = buildEncryptedContentInfo(content);
        byte[] combined = new byte[version.length + recipientInfos.length + encryptedContentInfo.length];
        System.arraycopy(version, 0, combined, 0, version.length);
        System.arraycopy(recipientInfos, 0, combined, 0 + version.length, recipientInfos.length);
        System.arraycopy(encryptedContentInfo, 0, combined, version.length + recipientInfos.length, encryptedContentInfo.length);
        return asn1Codec.encodeSequence(combined);
    }

    /**
     * Returns the full encoded size of the INTEGER at offset, header included, without looking at
     * its value.
     */
    public int skipInteger(byte[] data, int offset) throws CryptoException {
        int startOffset = offset;
        ParseState state = asn1Codec.decodeInteger(data, offset);
        offset += state.consumed;
        return offset - startOffset;
    }

    /**
     * Throws unless the INTEGER at offset equals expectedVersion; on success it returns the
     * encoded size so callers can advance.
     */
    public int checkVersion(byte[] data, int offset, int expectedVersion) throws CryptoException {
        int startOffset = offset;
        ParseState state = asn1Codec.decodeInteger(data, offset);
        if (state.intValue != expectedVersion) {
            throw new CryptoException(BerCodec.decode(""));
        }
        offset += state.consumed;
        return offset - startOffset;
    }

    /**
     * password must be non-null, because it is converted with the platform default charset before
     * any of the checks below.
     */
    public byte[] signWithKeyFile(byte[] content, byte[] certificate, byte[] keyFile, String password) throws CryptoException {
        byte[] passwordBytes = password.getBytes();
        if (content == null) {
            throw new CryptoException(BerCodec.decode(""));
        }
        if (certificate == null) {
            throw new CryptoException(ErrorStrings.decode(""));
        }
        if (keyFile == null) {
            throw new CryptoException(BerCodec.decode(""));
        }
        SignCertKeyManager certKeyManager = new SignCertKeyManager();
        // Only the key loading is timed, and the result goes to elapsedMillis.
        long startTime = System.currentTimeMillis();
        byte[] privateKey = certKeyManager.loadPrivateKey(keyFile, passwordBytes);
        elapsedMillis = System.currentTimeMillis() - startTime;
        // Records the loaded key's info so that getKeyInfo can return it after this call.
        keyInfo = certKeyManager.getLoadedKeyInfo();
        return buildSignedContentInfo(content, certificate, privateKey);
    }

    /**
     * Produces SEQUENCE { SIGNED_DATA_OID, [0] SignedData }.
     */
    public byte[] buildSignedContentInfo(byte[] content, byte[] certificate, byte[] privateKey) throws CryptoException {
        byte[] prefix = ObjectIds.SIGNED_DATA_OID;
        byte[] signedData = buildSignedData(content, certificate, privateKey);
        byte[] wrapped = asn1Codec.wrapWithTag(signedData, (byte) 0);
        byte[] combined = new byte[prefix.length + wrapped.length];
        System.arraycopy(prefix, 0, combined, 0, prefix.length);
        System.arraycopy(wrapped, 0, combined, prefix.length, wrapped.length);
        return asn1Codec.encodeSequence(combined);
    }

    /**
     * Expects a SEQUENCE holding the enveloped-data type identifier, a context tag numbered 0 and
     * then EnvelopedData. setPrivateKey must have been called, and the decrypted content is read
     * back from plainData.
     */
    public byte[] unwrapPayload(byte[] envelope) throws CryptoException {
        int offset = 0;
        ParseState firstState = asn1Codec.decodeSequence(envelope, offset);
        offset += firstState.consumed;
        offset += skipEnvelopedDataType(envelope, offset);
        ParseState contentState = asn1Codec.decodeContextTag(envelope, offset);
        if (contentState.tagNumber != 0) {
            throw new CryptoException(BerCodec.decode(""));
        }
        offset += contentState.consumed;
        parseEnvelopedData(envelope, offset);
        return plainData;
    }

    /**
     * Parses version 0, then the recipient infos, which recover contentKey, then the encrypted
     * content info, which reads iv and decrypts. The order is required because decryption uses
     * both fields.
     */
    public int parseEnvelopedData(byte[] data, int offset) throws CryptoException {
        int endOffset = offset;
        ParseState firstState = asn1Codec.decodeSequence(data, offset);
        offset += firstState.consumed;
        offset += checkVersion(data, offset, 0);
        offset += parseRecipientInfos(data, offset);
        offset += parseEncryptedContentInfo(data, offset);
        return offset - endOffset;
    }

    /**
     * Creates a new 16-byte content key and stores it in contentKey for encryptPadded, then
     * encrypts it with the public key read from the certificate.
     */
    public byte[] encryptContentKey(byte[] certificate) throws CryptoException {
        contentKey = new HexStreamGenerator().generate(16);
        ByteReader asn1Parser = new ByteReader(certificate);
        BigNumber publicKey = asn1Parser.toBigNumber();
        RsaPaddingCodec rsaEncoder = new RsaPaddingCodec();
        byte[] encryptedKey = rsaEncoder.publicOpPadded(publicKey, contentKey);
        return asn1Codec.encodeOctetString(encryptedKey);
    }

    /**
     * Produces SEQUENCE { DATA_OID, [0] OCTET STRING content }, the data ContentInfo placed inside
     * SignedData.
     */
    public byte[] encodeDataContentInfo(byte[] content) {
        byte[] prefix = ObjectIds.DATA_OID;
        byte[] octetString = asn1Codec.encodeOctetString(content);
        byte[] wrapped = asn1Codec.wrapWithTag(octetString, (byte) 0);
        byte[] combined = new byte[prefix.length + wrapped.length];
        System.arraycopy(prefix, 0, combined, 0, prefix.length);
        System.arraycopy(wrapped, 0, combined, prefix.length, wrapped.length);
        return asn1Codec.encodeSequence(combined);
    }

    public byte[] makeVersionHeader() {
        return makeVersionBytes(1);
    }

    /**
     * The SET length byte is fixed at 0x0B, so the encoding stays consistent only while SHA1_ALG
     * is exactly 11 bytes long.
     */
    public byte[] makeDigestAlgorithms() {
        byte[] tagValue = ObjectIds.SHA1_ALG;
        byte tagIdentifier = BerCodec.TAG_SET;
        byte tagLength = 0x0B;
        byte[] tag = new byte[2 + tagValue.length];
        tag[0] = tagIdentifier;
        tag[1] = tagLength;
        System.arraycopy(tagValue, 0, tag, 2, tagValue.length);
        return tag;
    }

    /**
     * Produces SEQUENCE { ENVELOPED_DATA_OID, [0] EnvelopedData }, the structure that
     * unwrapPayload parses.
     */
    public byte[] encryptAndWrap(byte[] content, byte[] certificate) throws CryptoException {
        if (content == null) {
            throw new CryptoException(ErrorStrings.decode(""));
        }
        if (certificate == null) {
            throw new CryptoException(BerCodec.decode(""));
        }
        byte[] contentType = ObjectIds.ENVELOPED_DATA_OID;
        byte[] envelopedData = buildEnvelopedData(content, certificate);
        byte[] wrappedPayload = asn1Codec.wrapWithTag(envelopedData, (byte) 0);
        byte[] result = new byte[contentType.length + wrappedPayload.length];
        System.arraycopy(contentType, 0, result, 0, contentType.length);
        System.arraycopy(wrappedPayload, 0, result, contentType.length, wrappedPayload.length);
        return asn1Codec.encodeSequence(result);
    }

    /**
     * Requires the enveloped-data identifier bytes at offset and returns their length.
     */
    public int skipEnvelopedDataType(byte[] data, int offset) throws CryptoException {
        int startOffset = offset;
        int matchResult = asn1Codec.compareRange(data, offset, ObjectIds.ENVELOPED_DATA_OID, 0, ObjectIds.ENVELOPED_DATA_OID.length);
        if (matchResult != 0) {
            throw new CryptoException(ErrorStrings.decode(""));
        }
        offset += ObjectIds.ENVELOPED_DATA_OID.length;
        return offset - startOffset;
    }

    /**
     * Returns the header size plus the content length, which is the full size of the SEQUENCE at
     * offset, without inspecting the content.
     */
    public int skipSequence(byte[] data, int offset) throws CryptoException {
        int endOffset = offset;
        ParseState firstState = asn1Codec.decodeSequence(data, offset);
        offset += firstState.consumed;
        offset += firstState.length;
        return offset - endOffset;
    }

    /**
     * Encodes a single recipient, so the SET holds one RecipientInfo.
     */
    public byte[] buildRecipientInfos(byte[] certificate) throws CryptoException {
        byte[] recipientInfo = buildRecipientInfo(certificate);
        return asn1Codec.encodeSet(recipientInfo);
    }

    /**
     * Decrypts the OCTET STRING at offset with recipientKey and replaces contentKey; the returned
     * size covers only the OCTET STRING.
     */
    public int decryptContentKey(byte[] data, int offset) throws CryptoException {
        int startOffset = offset;
        ParseState firstState = asn1Codec.decodeOctetString(data, offset);
        offset += firstState.consumed;
        RsaPaddingCodec rsaDecoder = new RsaPaddingCodec();
        if (recipientKey == null) {
            throw new CryptoException(BerCodec.decode(""));
        }
        byte[] decrypted = rsaDecoder.privateOpBytes(recipientKey, firstState.data);
        contentKey = decrypted;
        return offset - startOffset;
    }

    /**
     * Copies the certificate's issuer bytes and encoded serial into a new SEQUENCE, which
     * identifies the certificate in signer and recipient infos.
     */
    public byte[] issuerAndSerialNumber(byte[] certificate) throws CryptoException {
        ByteReader binaryReader = new ByteReader(certificate);
        byte[] issuer = binaryReader.getIssuerBytes();
        byte[] serial = binaryReader.getEncodedSerial();
        byte[] combined = new byte[issuer.length + serial.length];
        System.arraycopy(issuer, 0, combined, 0, issuer.length);
        System.arraycopy(serial, 0, combined, issuer.length, serial.length);
        return asn1Codec.encodeSequence(combined);
    }

    /**
     * Returns only the decoded value; unlike skipInteger, it reports no length.
     */
    public int readInteger(byte[] data, int offset) throws CryptoException {
        ParseState firstState = asn1Codec.decodeInteger(data, offset);
        return firstState.intValue;
    }

    public void setPrivateKey(byte[] privateKeyBytes) throws CryptoException {
        recipientKey = new BigIntState(privateKeyBytes);
    }

    /**
     * Parses one RecipientInfo after the SET header.
     */
    public int parseRecipientInfos(byte[] data, int offset) throws CryptoException {
        int endOffset = offset;
        ParseState firstState = asn1Codec.decodeSet(data, offset);
        offset += firstState.consumed;
        offset += parseRecipientInfo(data, offset);
        return offset - endOffset;
    }

    public byte[] buildSignerInfos(byte[] content, byte[] certificate, byte[] privateKey) throws CryptoException {
        return asn1Codec.encodeSet(buildSignerInfo(content, certificate, privateKey));
    }

    /**
     * makeContentEncryptionAlgorithm must run before encryptPadded because it sets iv, which the
     * encryption uses.
     */
    public byte[] buildEncryptedContentInfo(byte[] content) throws CryptoException {
        byte[] prefix = ObjectIds.DATA_OID;
        byte[] encryptionAlgorithm = makeContentEncryptionAlgorithm();
        byte[] encryptedData = encryptPadded(content);
        byte[] result = new byte[prefix.length + encryptionAlgorithm.length + encryptedData.length];
        int offset = 0;
        System.arraycopy(prefix, 0, result, 0, prefix.length);
        offset += prefix.length;
        System.arraycopy(encryptionAlgorithm, 0, result, offset, encryptionAlgorithm.length);
        offset += encryptionAlgorithm.length;
        System.arraycopy(encryptedData, 0, result, offset, encryptedData.length);
        offset += encryptedData.length;
        return asn1Codec.encodeSequence(result);
    }

    /**
     * Requires DATA_OID as the content type, then reads the algorithm and IV and decrypts.
     */
    public int parseEncryptedContentInfo(byte[] data, int offset) throws CryptoException {
        int endOffset = offset;
        ParseState firstState = asn1Codec.decodeSequence(data, offset);
        offset += firstState.consumed;
        int matchResult = asn1Codec.compareRange(data, offset, ObjectIds.DATA_OID, 0, ObjectIds.DATA_OID.length);
        if (matchResult != 0) {
            throw new CryptoException(ErrorStrings.decode(""));
        }
        offset += ObjectIds.DATA_OID.length;
        offset += parseContentEncryptionAlgorithm(data, offset);
        offset += decryptContent(data, offset);
        return offset - endOffset;
    }

    /**
     * Accepts only the SEED_CBC_OID bytes, then copies the following OCTET STRING into iv,
     * whatever its length.
     */
    public int parseContentEncryptionAlgorithm(byte[] data, int offset) throws CryptoException {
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

    /**
     * The length of the [0] tag gives the ciphertext size. Decryption uses contentKey and iv, so
     * decryptContentKey and parseContentEncryptionAlgorithm must already have run.
     */
    public int decryptContent(byte[] data, int offset) throws CryptoException {
        int endOffset = offset;
        ParseState firstState = asn1Codec.decodeContextTag(data, offset);
        offset += firstState.consumed;
        CbcCipher cipher = new CbcCipher();
        byte[] ciphertext = new byte[firstState.length];
        System.arraycopy(data, offset, ciphertext, 0, firstState.length);
        byte[] decrypted = cipher.decrypt(ciphertext, contentKey, iv);

        // the last byte holds the block padding length
        int lastByte = decrypted[decrypted.length - 1] & 0x00FF;
        // Pad values above one 16-byte block are rejected. For example, 32 decrypted bytes ending
        // in 12 leave 20 bytes of plainData.
        if (lastByte > 16) {
            throw new CryptoException(BerCodec.decode(""));
        }

        plainData = new byte[decrypted.length - lastByte];
        System.arraycopy(decrypted, 0, plainData, 0, decrypted.length - lastByte);
        return offset - endOffset;
    }

    /**
     * Each call draws a new 16-byte IV into iv and encodes it as the algorithm parameter, giving
     * SEQUENCE { SEED_CBC_OID, OCTET STRING iv }.
     */
    public byte[] makeContentEncryptionAlgorithm() {
        byte[] prefix = ObjectIds.SEED_CBC_OID;
        HexStreamGenerator randomGenerator = new HexStreamGenerator();
        iv = randomGenerator.generate(16);
        byte[] encodedIv = asn1Codec.encodeOctetString(iv);
        byte[] combined = new byte[prefix.length + encodedIv.length];
        int offset = 0;
        System.arraycopy(prefix, 0, combined, offset, prefix.length);
        offset += prefix.length;
        System.arraycopy(encodedIv, 0, combined, offset, encodedIv.length);
        offset += encodedIv.length;
        return asn1Codec.encodeSequence(combined);
    }

    public byte[] encryptPadded(byte[] inputData) throws CryptoException {
        // pad to a full 16-byte block, each pad byte holding the pad length
        int blockSize = 16;
        // A 20-byte input gives 16 - 4 = 12 pad bytes of value 12, for 32 bytes in total. A
        // 32-byte input gets a whole extra block of sixteen 16s, so padding is never empty and
        // decryptContent can always strip it.
        int paddingLength = blockSize - (inputData.length % blockSize);
        byte[] paddedData = new byte[inputData.length + paddingLength];
        System.arraycopy(inputData, 0, paddedData, 0, inputData.length);
        for (int i = inputData.length; i < paddedData.length; i++) {
            paddedData[i] = (byte) paddingLength;
        }
        CbcCipher cipher = new CbcCipher();
        byte[] encryptedData = cipher.encrypt(paddedData, contentKey, iv);
        return asn1Codec.wrapWithTag(encryptedData, (byte) 0);
    }

    public void excludeCertificate() {
        certificateIncluded = 0;
    }

    /**
     * Available only after signWithKeyFile has run; otherwise it throws.
     */
    public CertificateEnvelope getKeyInfo() throws CryptoException {
        if (keyInfo != null) {
            return keyInfo;
        } else {
            throw new CryptoException(ErrorStrings.decode(""));
        }
    }

    public void includeCertificate() {
        certificateIncluded = 1;
    }
}
