package com.dalleria.mvaccine.crypto;

public final class TlvParser {
    DerReader block;
    public byte[] exponent;
    boolean hasFlagA;
    boolean hasFlagB;
    public byte[] hash;
    public byte[] issuer;
    public byte[] modulus;
    int parsedLength;
    public BerCodec reader;
    public byte[] serial;
    public byte[] signature;
    public byte[] subject;

    public TlvParser(byte[] data, int offset) throws CryptoException {
        super();
        this.reader = new BerCodec();
        this.block = null;
        this.modulus = null;
        this.exponent = null;
        this.signature = null;
        this.hash = null;
        this.subject = null;
        this.issuer = null;
        this.serial = null;
        this.hasFlagA = false;
        this.hasFlagB = false;
        this.parsedLength = this.parseAll(data, offset);
    }

    // 逐项读取分析
    public int parseField(byte[] data, int offset) throws CryptoException {
        ParseState header = this.reader.decodeSequence(data, offset);
        int pos = offset + header.consumed;
        if(this.reader.compare(ObjectIds.AUTHORITY_KEY_ID_OID, 0, data, pos, ObjectIds.AUTHORITY_KEY_ID_OID.length) == 0) {
            pos += ObjectIds.AUTHORITY_KEY_ID_OID.length;
            ParseState field = this.reader.getObjectData(data, pos);
            pos += field.consumed;
            this.modulus = new byte[field.data.length];
            System.arraycopy(field.data, 0, this.modulus, 0, field.data.length);
        }
        else if(this.reader.compare(ObjectIds.SUBJECT_KEY_ID_OID, 0, data, pos, ObjectIds.SUBJECT_KEY_ID_OID.length) == 0) {
            pos += ObjectIds.SUBJECT_KEY_ID_OID.length;
            ParseState field = this.reader.getObjectData(data, pos);
            pos += field.consumed;
            this.exponent = new byte[field.data.length];
            System.arraycopy(field.data, 0, this.exponent, 0, field.data.length);
        }
        else if(this.reader.compare(ObjectIds.KEY_USAGE_OID, 0, data, pos, ObjectIds.KEY_USAGE_OID.length) == 0) {
            pos += ObjectIds.KEY_USAGE_OID.length;
            // 解析标志
            if(data[pos] == 1) {
                ParseState flag = this.reader.innerParse(data, pos);
                this.hasFlagA = flag.booleanValue;
                pos += flag.consumed;
            }

            ParseState field = this.reader.getObjectData(data, pos);
            pos += field.consumed;
            this.signature = new byte[field.data.length];
            System.arraycopy(field.data, 0, this.signature, 0, field.data.length);
        }
        else if(this.reader.compare(ObjectIds.CERTIFICATE_POLICIES_OID, 0, data, pos, ObjectIds.CERTIFICATE_POLICIES_OID.length) == 0) {
            pos += ObjectIds.CERTIFICATE_POLICIES_OID.length;
            // 解析标志
            if(data[pos] == 1) {
                ParseState flag = this.reader.innerParse(data, pos);
                this.hasFlagB = flag.booleanValue;
                pos += flag.consumed;
            }

            ParseState field = this.reader.getObjectData(data, pos);
            pos += field.consumed;
            this.block = new DerReader(field.data);
        }
        else if(this.reader.compare(ObjectIds.SUBJECT_ALT_NAME_OID, 0, data, pos, ObjectIds.SUBJECT_ALT_NAME_OID.length) == 0) {
            pos += ObjectIds.SUBJECT_ALT_NAME_OID.length;
            if(data[pos] == 1) {
                ParseState flag = this.reader.innerParse(data, pos);
                pos += flag.consumed;
            }

            ParseState field = this.reader.getObjectData(data, pos);
            pos += field.consumed;
            this.hash = new byte[field.data.length];
            System.arraycopy(field.data, 0, this.hash, 0, field.data.length);
        }
        else if(this.reader.compare(ObjectIds.CRL_DISTRIBUTION_POINTS_OID, 0, data, pos, ObjectIds.CRL_DISTRIBUTION_POINTS_OID.length) == 0) {
            pos += ObjectIds.CRL_DISTRIBUTION_POINTS_OID.length;
            if(data[pos] == 1) {
                ParseState flag = this.reader.innerParse(data, pos);
                pos += flag.consumed;
            }

            ParseState field = this.reader.getObjectData(data, pos);
            pos += field.consumed;
            this.subject = new byte[field.data.length];
            System.arraycopy(field.data, 0, this.subject, 0, field.data.length);
        }
        else if(this.reader.compare(ObjectIds.AUTHORITY_INFO_ACCESS_OID, 0, data, pos, ObjectIds.AUTHORITY_INFO_ACCESS_OID.length) == 0) {
            pos += ObjectIds.AUTHORITY_INFO_ACCESS_OID.length;
            if(data[pos] == 1) {
                ParseState flag = this.reader.innerParse(data, pos);
                pos += flag.consumed;
            }

            ParseState field = this.reader.getObjectData(data, pos);
            pos += field.consumed;
            this.issuer = new byte[field.data.length];
            System.arraycopy(field.data, 0, this.issuer, 0, field.data.length);
        }
        else if(this.reader.compare(ObjectIds.BASIC_CONSTRAINTS_OID, 0, data, pos, ObjectIds.BASIC_CONSTRAINTS_OID.length) == 0) {
            pos += ObjectIds.BASIC_CONSTRAINTS_OID.length;
            if(data[pos] == 1) {
                ParseState flag = this.reader.innerParse(data, pos);
                pos += flag.consumed;
            }

            ParseState field = this.reader.getObjectData(data, pos);
            pos += field.consumed;
            this.serial = new byte[field.data.length];
            System.arraycopy(field.data, 0, this.serial, 0, field.data.length);
        }
        else {
            pos = offset + header.consumed;
            pos += header.length;
        }

        return pos - offset;
    }

    // 逐项读取分析
    public int parseAll(byte[] data, int offset) throws CryptoException {
        ParseState header = this.reader.decodeSequence(data, offset);
        int contentLength = header.length;
        int pos = offset + header.consumed;
        int parsed;
        do {
            pos += this.parseField(data, pos);
            parsed = pos - offset;
            if(pos < 0) {
                throw new CryptoException(BerCodec.unscramble(""));
            }
        }
        while(parsed < header.consumed + contentLength);

        return parsed;
    }
}
