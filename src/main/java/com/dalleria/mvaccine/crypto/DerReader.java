package com.dalleria.mvaccine.crypto;

public final class DerReader {

    byte[] stringBytes = null;
    byte[] firstFieldBytes = null;
    int totalLength;

    byte[] oidBytes = null;
    public BerCodec berCodec = new BerCodec();

    public int readKeyValue(byte[] bytes, int offset) throws CryptoException {

        ParseState _ParseState = berCodec.decodeSequence(bytes, offset);

        int _headerLength = _ParseState.consumed;
        int position = offset + _headerLength;

        int readFirstField = this.readFirstField(bytes, position);
        position = position + readFirstField;

        int readValue = this.readValue(bytes, position);
        position = position + readValue;

        return position - offset;
    }

    public int readTotalLength(byte[] bytes, int offset) throws CryptoException {
        ParseState _ParseState = berCodec.decodeSequence(bytes, offset);
        int _Length = _ParseState.length;
        int _HeaderLength = _ParseState.consumed;

        int __HeaderLength = offset + _HeaderLength;

        int ret;
        int i = __HeaderLength;

        while (true) {

            int readElementEnd = this.readElementEnd(bytes, i);

            i = i + readElementEnd;

            if ( i < 0 ) {
                throw new CryptoException(MultiPrecisionInt.errorMessage(""));
            }

            ret = i - offset;

            if (ret >= _Length + _HeaderLength) {
                break;
            }
        }

        return ret;
    }

    public DerReader(byte[] certificateChain) throws CryptoException {
        this.totalLength = this.readTotalLength(certificateChain, 0);
    }

    public int readValue(byte[] bytes, int offset) throws CryptoException {

        int tag = 0;
        int ret = 0;

        tag = berCodec.toUnsigned(bytes[offset]);

        if (tag == 22) {
            ParseState _ParseState = berCodec.decodeIa5String(bytes, offset);
            stringBytes = new byte[_ParseState.length];
            System.arraycopy(_ParseState.data, 0, stringBytes, 0, _ParseState.length);
            ret = offset + _ParseState.consumed;

        } else {
            if (tag != 48 ) {
                throw new CryptoException(CertificateEnvelope.errorMessage(""));
            }

            ParseState _ParseState = berCodec.decodeSequence(bytes, offset);
            int i = offset + _ParseState.consumed;
            ret = i + _ParseState.length;
        }

        return ret - offset;
    }

    public int readElementEnd(byte[] bytes, int offset) throws CryptoException {

        int ret = 0;
        ParseState _ParseState = berCodec.decodeSequence(bytes, offset);
        int length = _ParseState.length;
        int _headerLength = _ParseState.consumed;
        int i = offset + _headerLength;

        int readOidBytes = this.readOidBytes(bytes, i);
        int i2 = i + readOidBytes;

        ret = i2 - offset;

        if (ret < length + _headerLength) {
            _ParseState = berCodec.decodeSequence(bytes, i2);
            int i4 = _ParseState.consumed;

            int i5 = i2 + i4;

            // the loop bound combines the inner header length with the outer element length
            while (true) {
                int _readKeyValue = this.readKeyValue(bytes, i5);

                i5 = i5 + _readKeyValue;

                if (i5 < 0 ) {
                    throw new CryptoException(CertificateEnvelope.errorMessage(""));
                }

                ret = i5 - offset;

                if (ret >= i4 + length) {
                    break;
                }
            }
        }

        return ret;
    }

    public int readFirstField(byte[] bytes, int offset) throws CryptoException {

        ParseState _ParseState = berCodec.decodeOid(bytes, offset);
        this.firstFieldBytes = new byte[_ParseState.length];
        System.arraycopy(_ParseState.data, 0, this.firstFieldBytes, 0, _ParseState.length);

        return _ParseState.consumed;
    }

    public int readOidBytes(byte[] bytes, int offset) throws CryptoException {

        ParseState _ParseState = berCodec.decodeOid(bytes, offset);
        oidBytes = new byte[_ParseState.length];
        System.arraycopy(_ParseState.data, 0, oidBytes, 0, _ParseState.length);

        return _ParseState.consumed;
    }
}
