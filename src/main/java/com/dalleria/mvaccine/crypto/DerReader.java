/*
 * Parses a DER-encoded certificate policies structure: a sequence of policy information entries,
 * each an OID that may be followed by a sequence of qualifiers. Each read method takes a byte
 * array and an offset and returns the number of bytes it consumed, and callers move their position
 * on by that count. BerCodec decodes tags and lengths. The reader copies the policy OID, qualifier
 * OID and CPS URI bytes into fields, overwriting them for each entry, so after construction they
 * hold the values from the last entry parsed.
 */
package com.dalleria.mvaccine.crypto;

public final class DerReader {

    /**
     * Set only when a qualifier is an IA5 string, and stays null if none appears.
     */
    byte[] cpsUri = null;
    byte[] qualifierId = null;
    /**
     * Bytes consumed by the whole policies sequence, header included.
     */
    int totalLength;

    byte[] policyOid = null;
    public BerCodec berCodec = new BerCodec();

    public int readQualifierInfo(byte[] bytes, int offset) throws CryptoException {

        // Only the header length of the qualifier sequence is used here, and its content length is
        // not checked against what the two reads consume.
        ParseState state = berCodec.decodeSequence(bytes, offset);

        int position = offset + state.consumed;

        position += this.readQualifierId(bytes, position);

        position += this.readQualifier(bytes, position);

        return position - offset;
    }

    public int readPolicies(byte[] bytes, int offset) throws CryptoException {
        ParseState state = berCodec.decodeSequence(bytes, offset);
        int length = state.length;
        int headerLength = state.consumed;

        int ret;
        int i = offset + headerLength;

        // Reads entries until the consumed count reaches the outer header plus content length;
        // with a 2-byte header and 10 bytes of content, the loop stops once 12 or more bytes are
        // consumed.
        while (true) {

            i += this.readPolicyInformation(bytes, i);

            if ( i < 0 ) {
                throw new CryptoException(MultiPrecisionInt.errorMessage(""));
            }

            ret = i - offset;

            if (ret >= length + headerLength) {
                break;
            }
        }

        return ret;
    }

    public DerReader(byte[] policies) throws CryptoException {
        this.totalLength = this.readPolicies(policies, 0);
    }

    public int readQualifier(byte[] bytes, int offset) throws CryptoException {

        int tag = 0;
        int ret = 0;

        // The first byte is the tag, read as unsigned so that values above 0x7F compare correctly.
        tag = berCodec.toUnsigned(bytes[offset]);

        if (tag == BerCodec.TAG_IA5_STRING) {
            ParseState state = berCodec.decodeIa5String(bytes, offset);
            cpsUri = new byte[state.length];
            System.arraycopy(state.data, 0, cpsUri, 0, state.length);
            // Once offset is subtracted below, this counts the whole IA5 element, header and
            // content.
            ret = offset + state.consumed;

        } else {
            if (tag != BerCodec.TAG_SEQUENCE ) {
                throw new CryptoException(CertificateEnvelope.errorMessage(""));
            }

            // A sequence qualifier is skipped without being parsed, and its size is its header
            // plus content length.
            ParseState state = berCodec.decodeSequence(bytes, offset);
            int i = offset + state.consumed;
            ret = i + state.length;
        }

        return ret - offset;
    }

    public int readPolicyInformation(byte[] bytes, int offset) throws CryptoException {

        int ret = 0;
        ParseState state = berCodec.decodeSequence(bytes, offset);
        int length = state.length;
        int headerLength = state.consumed;
        int afterOid = offset + headerLength + this.readPolicyOid(bytes, offset + headerLength);

        ret = afterOid - offset;

        // The qualifiers sequence is optional; when the OID fills the entry, only the entry header
        // and the OID are counted.
        if (ret < length + headerLength) {
            state = berCodec.decodeSequence(bytes, afterOid);
            int qualifiersHeaderLength = state.consumed;

            int position = afterOid + qualifiersHeaderLength;

            // the loop bound combines the inner header length with the outer element length
            while (true) {
                position += this.readQualifierInfo(bytes, position);

                if (position < 0 ) {
                    throw new CryptoException(CertificateEnvelope.errorMessage(""));
                }

                ret = position - offset;

                if (ret >= qualifiersHeaderLength + length) {
                    break;
                }
            }
        }

        return ret;
    }

    public int readQualifierId(byte[] bytes, int offset) throws CryptoException {

        ParseState state = berCodec.decodeOid(bytes, offset);
        // Each qualifier overwrites this, so only the last qualifier ID remains.
        this.qualifierId = new byte[state.length];
        System.arraycopy(state.data, 0, this.qualifierId, 0, state.length);

        return state.consumed;
    }

    public int readPolicyOid(byte[] bytes, int offset) throws CryptoException {

        ParseState state = berCodec.decodeOid(bytes, offset);
        policyOid = new byte[state.length];
        System.arraycopy(state.data, 0, policyOid, 0, state.length);

        return state.consumed;
    }
}
