/*
 * Parses and builds a password-encrypted private-key container in DER: an outer sequence that
 * holds an algorithm identifier and then an octet string of ciphertext. Parsing goes from
 * parseAlgorithm down to the parameter parsers, which leave the cipher selector, salt, iteration
 * count and IV in this object's fields. decryptPayload then reads those fields to pick a
 * SeedCipher call. Building runs the other way: encodeAlgorithm draws a fresh salt that
 * encryptAndWrap then uses, so the header must be encoded before the payload is encrypted, which
 * is the order buildSealedEnvelope follows. Every parse method returns the number of bytes it
 * used, counted from its offset.
 */
package com.dalleria.mvaccine.crypto;

/**
 * Decoder/encoder for an encrypted DER structure together with its algorithm parameters.
 */
public class CmsEnvelope {

    /**
     * One codec instance serves every parse and encode method of this object.
     */
    public BerCodec berCodec = new BerCodec();
    public byte[] iv;
    public byte[] salt;
    /**
     * Selector that decryptPayload dispatches on; parseAlgorithm sets it to 13, 4 or 15 from the
     * outer OID, so the default 15 lasts only until a parse or setMode replaces it.
     */
    public int mode = 15;
    /**
     * Set only by parseEncryptionScheme, so it has a value only after the nested (mode 13) header;
     * decryptPayload uses it instead of mode on that path.
     */
    public int schemeMode;
    public int keyDerivation;
    /**
     * Used as the count when encoding; parsing overwrites it with the file's value, so a later
     * encode on the same object reuses the parsed count.
     */
    public int iterations = 1024;

    // ========== Structure parsing methods ==========

    public int parseAlgorithm(byte[] buf, int offset) throws CryptoException {
        // The position after the sequence header is where the first inner element starts, so the
        // OID is decoded there.
        int end = berCodec.decodeSequence(buf, offset).consumed + offset;
        ParseState oidHeader = berCodec.decodeOid(buf, end);
        byte[] oidData = oidHeader.data;
        end += oidHeader.consumed;

        int dataEnd;
        // The constants keep their two header bytes, so the comparison starts at index 2 of the
        // constant and runs over the decoded content's length; an unknown OID throws instead of
        // keeping the default mode.
        if (berCodec.compareRange(oidData, 0, ObjectIds.PBES2_OID, 2, oidData.length) == 0) {
            // This branch parses nested key-derivation and scheme structures, so it also fills
            // keyDerivation, schemeMode and iv.
            mode = 13;
            dataEnd = end + parsePbes2Parameters(buf, end);
        } else if (berCodec.compareRange(oidData, 0, ObjectIds.SEED_CBC_OID, 2, oidData.length) == 0) {
            // The two non-nested branches read only a salt and an iteration count; iv keeps
            // whatever value it had.
            mode = 4;
            dataEnd = end + parsePbeParameters(buf, end);
        } else if (berCodec.compareRange(oidData, 0, ObjectIds.PBE_SHA1_SEED_CBC_OID, 2, oidData.length) == 0) {
            mode = 15;
            dataEnd = end + parsePbeParameters(buf, end);
        } else {
            throw new CryptoException(ErrorStrings.get(""));
        }
        // Subtracting offset turns the absolute end into a length, which open adds to its own
        // cursor.
        return dataEnd - offset;
    }

    public int parseEncryptionScheme(byte[] buf, int offset) throws CryptoException {
        int end = berCodec.decodeSequence(buf, offset).consumed + offset;
        ParseState oidHeader = berCodec.decodeOid(buf, end);
        byte[] oidData = oidHeader.data;
        end += oidHeader.consumed;

        if (berCodec.compareRange(oidData, 0, ObjectIds.SEED_CBC_OID, 2, oidData.length) == 0) {
            schemeMode = 4;
        } else if (berCodec.compareRange(oidData, 0, ObjectIds.PBE_SHA1_SEED_CBC_OID, 2, oidData.length) == 0) {
            schemeMode = 15;
        } else {
            throw new CryptoException(ErrorStrings.get(""));
        }

        // The IV follows the scheme OID inside the same sequence and is kept for the mode 13 path
        // of decryptPayload.
        ParseState ivResult = berCodec.decodeOctetString(buf, end);
        iv = ivResult.data;
        end += ivResult.consumed;
        return end - offset;
    }

    /**
     * The order is fixed: key derivation comes before the encryption scheme, and each call starts
     * where the previous one ended.
     */
    public int parsePbes2Parameters(byte[] buf, int offset) throws CryptoException {
        int end = berCodec.decodeSequence(buf, offset).consumed + offset;
        end += parseKeyDerivation(buf, end);
        end += parseEncryptionScheme(buf, end);
        return end - offset;
    }

    /**
     * The salt must come before the iteration count; both overwrite their fields, so a second
     * parse replaces the first one's values.
     */
    public int parsePbeParameters(byte[] buf, int offset) throws CryptoException {
        int end = berCodec.decodeSequence(buf, offset).consumed + offset;
        ParseState saltResult = berCodec.decodeOctetString(buf, end);
        salt = saltResult.data;
        end += saltResult.consumed;
        ParseState iterationsResult = berCodec.decodeInteger(buf, end);
        iterations = iterationsResult.intValue;
        end += iterationsResult.consumed;
        return end - offset;
    }

    public int parseKeyDerivation(byte[] buf, int offset) throws CryptoException {
        int end = berCodec.decodeSequence(buf, offset).consumed + offset;
        ParseState oidHeader = berCodec.decodeOid(buf, end);
        byte[] oidData = oidHeader.data;
        end += oidHeader.consumed;

        // Only this OID is accepted. Its parameters reuse parsePbeParameters, so in the nested
        // form salt and iterations come from here.
        if (berCodec.compareRange(oidData, 0, ObjectIds.PBKDF2_OID, 2, oidData.length) == 0) {
            keyDerivation = 12;
            end += parsePbeParameters(buf, end);
            return end - offset;
        }
        throw new CryptoException(ErrorStrings.get(""));
    }

    // ========== Structure encoding methods ==========

    public byte[] encodeAlgorithm() throws CryptoException {
        // The OID constant is copied whole, header bytes included, because here it is written out
        // as an element and not compared.
        byte[] oid = ObjectIds.PBE_SHA1_SEED_CBC_OID;
        byte[] headerContent = generatePbeParameters();
        byte[] combined = new byte[oid.length + headerContent.length];
        System.arraycopy(oid, 0, combined, 0, oid.length);
        System.arraycopy(headerContent, 0, combined, oid.length, headerContent.length);
        return berCodec.encodeSequence(combined);
    }

    public byte[] generatePbeParameters() throws CryptoException {
        // Each call draws a new 8-byte salt and stores it in the field, replacing any parsed salt,
        // and encryptAndWrap then uses this new value.
        salt = new HexStreamGenerator().generate(8);
        byte[] saltBlob = berCodec.encodeOctetString(salt);
        byte[] iterationsBlob = berCodec.encodeUnsignedInt(iterations);
        byte[] combined = new byte[saltBlob.length + iterationsBlob.length];
        System.arraycopy(saltBlob, 0, combined, 0, saltBlob.length);
        System.arraycopy(iterationsBlob, 0, combined, saltBlob.length, iterationsBlob.length);
        return berCodec.encodeSequence(combined);
    }

    /**
     * The output has the same layout that open parses: outer sequence, algorithm identifier, then
     * the ciphertext octet string.
     */
    public byte[] buildSealedEnvelope(byte[] privateKey, byte[] password, byte[] randomNum)
            throws CryptoException {
        // Must run before encryptAndWrap, because this call is what sets salt.
        byte[] header = encodeAlgorithm();
        CertificateEnvelope keyInfo = new CertificateEnvelope();
        byte[] keyInfoDer = keyInfo.buildKeyInfo(privateKey, randomNum);
        byte[] sealed = encryptAndWrap(keyInfoDer, password);

        byte[] combined = new byte[header.length + sealed.length];
        System.arraycopy(header, 0, combined, 0, header.length);
        System.arraycopy(sealed, 0, combined, header.length, sealed.length);
        return berCodec.encodeSequence(combined);
    }

    public byte[] encryptAndWrap(byte[] plaintext, byte[] password) throws CryptoException {
        SeedCipher seed = new SeedCipher();
        // Takes salt and iterations from the fields, so it relies on encodeAlgorithm or a parse
        // having set them first.
        byte[] encrypted = seed.encrypt(plaintext, password, salt, iterations);
        return berCodec.encodeOctetString(encrypted);
    }

    // ========== Decryption methods ==========

    public CertificateEnvelope open(byte[] keyFile, byte[] password) throws CryptoException {
        int startOffset = 0;
        // The cursor moves only past the outer header, so parseAlgorithm reads the algorithm
        // identifier nested inside it.
        startOffset += berCodec.decodeSequence(keyFile, startOffset).consumed;
        int consumed = parseAlgorithm(keyFile, startOffset);
        startOffset += consumed;

        byte[] keyInfoDer = decryptPayload(keyFile, startOffset, password);
        // A null result from the cipher is logged and returned as null, not thrown.
        if (keyInfoDer == null) {
            LogStub.logKeyed(ErrorStrings.get(""),
                             ErrorStrings.get(""));
            return null;
        }

        return new CertificateEnvelope(keyInfoDer);
    }

    public byte[] decryptPayload(byte[] keyFile, int offset, byte[] password)
            throws CryptoException {
        ParseState encResult = berCodec.decodeOctetString(keyFile, offset);
        byte[] encryptedData = encResult.data;
        int encLength = encResult.length;

        // Modes 4 and 15 decrypt with salt and iterations and pass mode to the cipher; 13 also
        // needs iv and passes schemeMode. Any other value, which only setMode can produce, throws.
        switch (mode) {
            case 4:
            case 15:
                LogStub.logKeyed(ErrorStrings.get(""),
                                 ErrorStrings.get(""));
                SeedCipher seed = new SeedCipher();
                seed.setMode(mode);
                return seed.decrypt(encryptedData, password, salt, iterations);

            case 13:
                LogStub.logKeyed(ErrorStrings.get(""),
                                 ErrorStrings.get(""));
                SeedCipher seedCbc = new SeedCipher(iv);
                seedCbc.setMode(schemeMode);
                return seedCbc.decryptWithIv(encryptedData, password, salt, iterations);

            default:
                throw new CryptoException(ErrorStrings.get(""));
        }
    }

    /**
     * open overwrites this value in parseAlgorithm, so it matters only when decryptPayload is
     * called directly.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
