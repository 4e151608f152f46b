/*
 * Holds an RSA public key as two word arrays, modulus and exponent, decoded from a BER SEQUENCE of
 * two INTEGERs. parse checks the SEQUENCE header and then calls parseWords twice. parseWords
 * leaves the wordCount and encodedLength fields set, and parse reads them right after each call,
 * so the exponent can only be located once the modulus's encoded size is known.
 */
package com.dalleria.mvaccine.crypto;

public final class BigNumber {
    /**
     * Upper limit of 64 words, that is 256 bytes of magnitude once leading zeros are dropped;
     * parseWords rejects anything longer.
     */
    public static final int MAX_WORDS = 64;
    public int[] modulus;
    public int[] exponent;
    public int exponentWords;
    public int modulusWords;
    int encodedLength;
    int wordCount;

    /**
     * Sizes the buffers to 65 and 33 words; parse replaces both arrays with newly decoded ones.
     */
    public BigNumber() {
        modulus = new int[MAX_WORDS + 1];
        exponent = new int[MAX_WORDS / 2 + 1];
    }

    public BigNumber(byte[] encodedPublicKey) throws CryptoException {
        parse(encodedPublicKey);
    }

    public void parse(byte[] encodedPublicKey) throws CryptoException {
        BerCodec decoder = new BerCodec();
        int offset = 0;

        if (encodedPublicKey == null) {
            throw new CryptoException(CertificateEnvelope.decode(""));
        }
        ParseState sequence = decoder.decodeSequence(encodedPublicKey, offset);
        offset += sequence.consumed;

        // The SEQUENCE must end exactly at the end of the input, so trailing bytes or a short
        // buffer are rejected.
        if (sequence.length + offset != encodedPublicKey.length) {
            throw new CryptoException(MultiPrecisionInt.decode(""));
        }

        modulus = parseWords(encodedPublicKey, offset);
        modulusWords = wordCount;

        // encodedLength still holds the full encoded size of the modulus INTEGER from the previous
        // call, which is where the exponent begins.
        exponent = parseWords(encodedPublicKey, offset + encodedLength);
        exponentWords = wordCount;
    }

    public int[] parseWords(byte[] encodedPublicKey, int offset) throws CryptoException {
        BerCodec decoder = new BerCodec();
        ParseState integerField = decoder.decodeInteger(encodedPublicKey, offset);
        int zeros = 0;

        while (integerField.data[zeros] == 0) {
            zeros++;
        }

        // Rounds the magnitude up to whole 32-bit words: a 129-byte field with one leading zero
        // gives (129 - 1 + 3) / 4 = 32 words.
        wordCount = (integerField.length - zeros + 3) / 4;

        if (wordCount > MAX_WORDS) {
            throw new CryptoException(MultiPrecisionInt.decode("") + wordCount);
        }

        encodedLength = integerField.consumed;
        return RsaPaddingCodec.toIntArrayFrom(integerField.data, zeros);
    }

    public static String decode(String encoded) {
    	int n = encoded.length();
    	char[] ca = new char[n];
    	// XOR from the end, alternating 0x5d and 0x61
    	for (int i = n-1, c = 0x5d; i >= 0;i--,c=c==0x5d?0x61:0x5d)ca[i] = (char)(encoded.charAt(i) ^ c);

    	return new String(ca);
    }

    public static String decodeString(String encoded) {
        return encoded;
    }
}
