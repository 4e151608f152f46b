/*
 * Parses a DER sequence of certificate extensions, each an OID, an optional BOOLEAN flag and a
 * value, into separate public fields. The constructor clears every field and calls parseAll.
 * parseAll reads the outer sequence header, then calls parseField until the sequence's bytes are
 * covered. Each parseField call reads one inner sequence and matches the bytes after its header
 * against a fixed set of OID arrays from ObjectIds. On a match it copies the value into the field
 * for that OID, and it returns how many bytes it advanced. Extensions with any other OID are
 * skipped whole by their header length.
 */
package com.dalleria.mvaccine.crypto;

public final class TlvParser {
    /**
     * The certificate-policies value is kept wrapped in a DerReader, while the other extensions
     * are stored as copied byte arrays.
     */
    DerReader policies;
    public byte[] subjectKeyId;
    boolean keyUsageCritical;
    boolean policiesCritical;
    public byte[] subjectAltName;
    public byte[] authorityInfoAccess;
    public byte[] authorityKeyId;
    /**
     * Bytes consumed by parseAll from the constructor's offset, including the outer header.
     */
    int parsedLength;
    public BerCodec reader;
    public byte[] basicConstraints;
    public byte[] keyUsage;
    public byte[] crlDistributionPoints;

    public TlvParser(byte[] data, int offset) throws CryptoException {
        super();
        this.reader = new BerCodec();
        this.policies = null;
        this.authorityKeyId = null;
        this.subjectKeyId = null;
        this.keyUsage = null;
        this.subjectAltName = null;
        this.crlDistributionPoints = null;
        this.authorityInfoAccess = null;
        this.basicConstraints = null;
        this.keyUsageCritical = false;
        this.policiesCritical = false;
        this.parsedLength = this.parseAll(data, offset);
    }

    // 逐项读取分析
    public int parseField(byte[] data, int offset) throws CryptoException {
        // header.length is used only by the fall-through branch, to skip an extension whose OID is
        // not recognised.
        ParseState header = this.reader.decodeSequence(data, offset);
        int pos = offset + header.consumed;
        // Branches are tried in this order, and the first OID array whose bytes equal the data at
        // pos selects the branch.
        if(this.reader.compare(ObjectIds.AUTHORITY_KEY_ID_OID, 0, data, pos, ObjectIds.AUTHORITY_KEY_ID_OID.length) == 0) {
            pos += ObjectIds.AUTHORITY_KEY_ID_OID.length;
            ParseState field = this.reader.getObjectData(data, pos);
            pos += field.consumed;
            // field.data is copied into a fresh array of the same length, and the other byte-array
            // branches do the same.
            this.authorityKeyId = new byte[field.data.length];
            System.arraycopy(field.data, 0, this.authorityKeyId, 0, field.data.length);
        }
        else if(this.reader.compare(ObjectIds.SUBJECT_KEY_ID_OID, 0, data, pos, ObjectIds.SUBJECT_KEY_ID_OID.length) == 0) {
            pos += ObjectIds.SUBJECT_KEY_ID_OID.length;
            ParseState field = this.reader.getObjectData(data, pos);
            pos += field.consumed;
            this.subjectKeyId = new byte[field.data.length];
            System.arraycopy(field.data, 0, this.subjectKeyId, 0, field.data.length);
        }
        else if(this.reader.compare(ObjectIds.KEY_USAGE_OID, 0, data, pos, ObjectIds.KEY_USAGE_OID.length) == 0) {
            pos += ObjectIds.KEY_USAGE_OID.length;
            // 解析标志
            if(data[pos] == BerCodec.TAG_BOOLEAN) {
                ParseState flag = this.reader.innerParse(data, pos);
                // Only key usage and certificate policies record the BOOLEAN flag; the later
                // branches consume it and discard its value.
                this.keyUsageCritical = flag.booleanValue;
                pos += flag.consumed;
            }

            ParseState field = this.reader.getObjectData(data, pos);
            pos += field.consumed;
            this.keyUsage = new byte[field.data.length];
            System.arraycopy(field.data, 0, this.keyUsage, 0, field.data.length);
        }
        else if(this.reader.compare(ObjectIds.CERTIFICATE_POLICIES_OID, 0, data, pos, ObjectIds.CERTIFICATE_POLICIES_OID.length) == 0) {
            pos += ObjectIds.CERTIFICATE_POLICIES_OID.length;
            // 解析标志
            if(data[pos] == BerCodec.TAG_BOOLEAN) {
                ParseState flag = this.reader.innerParse(data, pos);
                this.policiesCritical = flag.booleanValue;
                pos += flag.consumed;
            }

            ParseState field = this.reader.getObjectData(data, pos);
            pos += field.consumed;
            // A second extension with this OID replaces the earlier reader, just as the byte-array
            // fields are overwritten.
            this.policies = new DerReader(field.data);
        }
        else if(this.reader.compare(ObjectIds.SUBJECT_ALT_NAME_OID, 0, data, pos, ObjectIds.SUBJECT_ALT_NAME_OID.length) == 0) {
            pos += ObjectIds.SUBJECT_ALT_NAME_OID.length;
            if(data[pos] == BerCodec.TAG_BOOLEAN) {
                ParseState flag = this.reader.innerParse(data, pos);
                pos += flag.consumed;
            }

            ParseState field = this.reader.getObjectData(data, pos);
            pos += field.consumed;
            this.subjectAltName = new byte[field.data.length];
            System.arraycopy(field.data, 0, this.subjectAltName, 0, field.data.length);
        }
        else if(this.reader.compare(ObjectIds.CRL_DISTRIBUTION_POINTS_OID, 0, data, pos, ObjectIds.CRL_DISTRIBUTION_POINTS_OID.length) == 0) {
            pos += ObjectIds.CRL_DISTRIBUTION_POINTS_OID.length;
            if(data[pos] == BerCodec.TAG_BOOLEAN) {
                ParseState flag = this.reader.innerParse(data, pos);
                pos += flag.consumed;
            }

            ParseState field = this.reader.getObjectData(data, pos);
            pos += field.consumed;
            this.crlDistributionPoints = new byte[field.data.length];
            System.arraycopy(field.data, 0, this.crlDistributionPoints, 0, field.data.length);
        }
        else if(this.reader.compare(ObjectIds.AUTHORITY_INFO_ACCESS_OID, 0, data, pos, ObjectIds.AUTHORITY_INFO_ACCESS_OID.length) == 0) {
            pos += ObjectIds.AUTHORITY_INFO_ACCESS_OID.length;
            if(data[pos] == BerCodec.TAG_BOOLEAN) {
                ParseState flag = this.reader.innerParse(data, pos);
                pos += flag.consumed;
            }

            ParseState field = this.reader.getObjectData(data, pos);
            pos += field.consumed;
            this.authorityInfoAccess = new byte[field.data.length];
            System.arraycopy(field.data, 0, this.authorityInfoAccess, 0, field.data.length);
        }
        else if(this.reader.compare(ObjectIds.BASIC_CONSTRAINTS_OID, 0, data, pos, ObjectIds.BASIC_CONSTRAINTS_OID.length) == 0) {
            pos += ObjectIds.BASIC_CONSTRAINTS_OID.length;
            if(data[pos] == BerCodec.TAG_BOOLEAN) {
                ParseState flag = this.reader.innerParse(data, pos);
                pos += flag.consumed;
            }

            ParseState field = this.reader.getObjectData(data, pos);
            pos += field.consumed;
            this.basicConstraints = new byte[field.data.length];
            System.arraycopy(field.data, 0, this.basicConstraints, 0, field.data.length);
        }
        else {
            // An unknown OID resets to just after the header and jumps over header.length content
            // bytes, so its contents are never inspected.
            pos = offset + header.consumed;
            pos += header.length;
        }

        // For recognised OIDs the step is header + OID + optional flag + value as actually
        // decoded, not header.length.
        return pos - offset;
    }

    // 逐项读取分析
    public int parseAll(byte[] data, int offset) throws CryptoException {
        // header.length covers only the content, so the end bound below adds header.consumed back.
        ParseState header = this.reader.decodeSequence(data, offset);
        int contentLength = header.length;
        int pos = offset + header.consumed;
        int parsed;
        // The body runs before the bound is checked, so parseField is called at least once.
        do {
            pos += this.parseField(data, pos);
            // parsed counts from offset: with a 2-byte header and 40 content bytes, the loop stops
            // once 42 bytes are covered.
            parsed = pos - offset;
            // A negative position, which only wrap-around or a negative step can produce, aborts
            // with CryptoException.
            if(pos < 0) {
                throw new CryptoException(BerCodec.unscramble(""));
            }
        }
        while(parsed < header.consumed + contentLength);

        return parsed;
    }
}
