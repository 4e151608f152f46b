package com.dalleria.mvaccine.crypto;

/**
 * ASN.1 BER (Basic Encoding Rules) TLV 인코더/디코더.
 */
public final class BerCodec {

    public static final byte TAG_BOOLEAN = 0x01;
    public static final byte TAG_INTEGER = 0x02;
    public static final byte TAG_BIT_STRING = 0x03;
    public static final byte TAG_OCTET_STRING = 0x04;
    public static final byte TAG_NULL = 0x05;
    public static final byte TAG_OID = 0x06;
    public static final byte TAG_UTF8_STRING = 0x0C;
    public static final byte TAG_PRINTABLE_STRING = 0x13;
    public static final byte TAG_IA5_STRING = 0x16;
    public static final byte TAG_UTC_TIME = 0x17;
    public static final byte TAG_GENERALIZED_TIME = 0x18;
    public static final byte TAG_SEQUENCE = 0x30;
    public static final byte TAG_SET = 0x31;
    public static final byte TAG_CONTEXT_SPECIFIC_0 = (byte)0xA0;

    public int compareBytes(byte[] left, byte[] right) {
        if(left.length != right.length) {
            return left.length - right.length;
        }

        for(int index = 0; index < left.length; ++index) {
            if(left[index] != right[index]) {
                return index + 1;
            }
        }

        return 0;
    }

    public int compareRange(byte[] left, int leftOffset, byte[] right, int rightOffset, int count) {
        for(int index = 0; index < count; ++index) {
            if(left[leftOffset + index] != right[rightOffset + index]) {
                return index + 1;
            }
        }

        return 0;
    }

    public int compare(byte[] left, int leftOffset, byte[] right, int rightOffset, int count) {
        return compareRange(left, leftOffset, right, rightOffset, count);
    }

    public int matches(byte[] left, byte[] right) {
        return compareBytes(left, right);
    }

    public ParseState innerParse(byte[] buffer, int offset) throws CryptoException {
        return decodeBoolean(buffer, offset);
    }

    public ParseState getObjectData(byte[] buffer, int offset) throws CryptoException {
        return decodeOctetString(buffer, offset);
    }

    public ParseState decodeBoolean(byte[] buffer, int offset) throws CryptoException {
        ParseState state = new ParseState();

        if(buffer[offset] != TAG_BOOLEAN) {
            throw new CryptoException(CertificateEnvelope.decode(""));
        } else {
            int position = offset + 1;
            if(buffer[position] != 1) {
                throw new CryptoException(SecretStore.decode(""));
            } else {
                ++position;
                if(buffer[position] == 0) {
                    state.booleanValue = false;
                } else {
                    state.booleanValue = true;
                }

                ++position;
                state.consumed = position - offset;
                return state;
            }
        }
    }

    public ParseState decodeBitString(byte[] buffer, int offset) throws CryptoException {
        if(buffer[offset] != TAG_BIT_STRING) {
            throw new CryptoException(CertificateEnvelope.decode(""));
        } else {
            int position = offset + 1;
            ParseState state = this.decodeLength(buffer, position);
            position += state.consumed;
            if(state.length < 1) {
                throw new CryptoException(CertificateEnvelope.decode(""));
            }
            this.checkBounds(buffer, position, state.length);
            // 첫 바이트는 사용하지 않는 비트 수
            state.unusedBits = buffer[position];
            ++position;
            --state.length;
            state.data = new byte[state.length];
            System.arraycopy(buffer, position, state.data, 0, state.length);
            position += state.length;
            state.consumed = position - offset;
            return state;
        }
    }

    public ParseState decodeContextTag(byte[] buffer, int offset) throws CryptoException {
        int tag = toUnsigned(buffer[offset]);
        ++offset;
        if((tag >>> 6) != 2) {
            throw new CryptoException(SecretStore.decode(""));
        }

        // primitive(0x80) / constructed(0xA0) 기준으로 태그 번호 계산
        int tagNumber;
        if((tag >>> 5) == 4) {
            tagNumber = tag - 128;
        } else {
            tagNumber = tag - 160;
        }

        ParseState state = this.decodeLength(buffer, offset);
        ++state.consumed;
        state.tagNumber = tagNumber;
        return state;
    }

    public byte[] encodeContext(byte[] content, byte tagNumber) {
        return encodeTlv((byte)(tagNumber + 128), content);
    }

    public byte[] encodeOctetString(byte[] content) {
        return encodeTlv(TAG_OCTET_STRING, content);
    }

    public byte[] encodeSequence(byte[] content) {
        return encodeTlv(TAG_SEQUENCE, content);
    }

    public byte[] encodeSet(byte[] content) {
        return encodeTlv(TAG_SET, content);
    }

    public byte[] encodeTlv(byte tag, byte[] content) {
        return encodeTlvWithLength(tag, content, content.length);
    }

    public byte[] encodeUnsignedInt(int value) {
        byte[] valueBytes = IoUtils.toBytes(value);
        if(value == 0) {
            return new byte[]{TAG_INTEGER, 1, 0};
        } else {
            int leadingZeros = 0;

            // a zero byte stays before a byte with its high bit set, so that the INTEGER is not negative
            while(leadingZeros < 3 && valueBytes[leadingZeros] == 0 && valueBytes[leadingZeros + 1] >= 0) {
                ++leadingZeros;
            }

            byte[] encoded = new byte[6 - leadingZeros];
            encoded[0] = TAG_INTEGER;
            int contentLength = 4 - leadingZeros;
            encoded[1] = (byte)contentLength;
            System.arraycopy(valueBytes, leadingZeros, encoded, 2, contentLength);
            return encoded;
        }
    }

    public ParseState decodeIa5String(byte[] buffer, int offset) throws CryptoException {
        if(buffer[offset] != TAG_IA5_STRING) {
            throw new CryptoException(SecretStore.decode(""));
        } else {
            int position = offset + 1;
            ParseState state = this.decodeLength(buffer, position);
            position += state.consumed;
            this.checkBounds(buffer, position, state.length);
            state.data = new byte[state.length];
            System.arraycopy(buffer, position, state.data, 0, state.length);
            position += state.length;
            state.consumed = position - offset;
            return state;
        }
    }

    public int toUnsigned(byte value) {
        return value & 255;
    }

    private void checkBounds(byte[] buffer, int position, int length) throws CryptoException {
        if(length < 0 || position < 0 || position > buffer.length || length > buffer.length - position) {
            throw new CryptoException(CertificateEnvelope.decode(""));
        }
    }

    public ParseState decodeInteger(byte[] buffer, int offset) throws CryptoException {
        if(buffer[offset] != TAG_INTEGER) {
            throw new CryptoException(SecretStore.decode(""));
        } else {
            int position = offset + 1;
            ParseState state = this.decodeLength(buffer, position);
            position += state.consumed;
            this.checkBounds(buffer, position, state.length);
            state.data = new byte[state.length];
            System.arraycopy(buffer, position, state.data, 0, state.length);

            for(int index = 1; index <= state.length; ++position) {
                state.intValue += (buffer[position] & 255) << (state.length - index) * 8;
                ++index;
            }

            state.consumed = position - offset;
            return state;
        }
    }

    public ParseState decodeLength(byte[] buffer, int offset) {
        ParseState state = new ParseState();
        int position;
        // 단형식, 0x81(1바이트 길이), 그 외 2바이트 길이
        if(toUnsigned(buffer[offset]) < 128) {
            state.length = toUnsigned(buffer[offset]);
            position = offset + 1;
        } else if(toUnsigned(buffer[offset]) == 129) {
            int next = offset + 1;
            state.length = toUnsigned(buffer[next]);
            position = next + 1;
        } else {
            int next = offset + 1;
            int high = toUnsigned(buffer[next]);
            ++next;
            state.length = high * 256;
            state.length += toUnsigned(buffer[next]);
            position = next + 1;
        }

        state.consumed = position - offset;
        return state;
    }

    public ParseState decodeOctetString(byte[] buffer, int offset) throws CryptoException {
        if(buffer[offset] != TAG_OCTET_STRING) {
            throw new CryptoException(CertificateEnvelope.decode(""));
        } else {
            int position = offset + 1;
            ParseState state = this.decodeLength(buffer, position);
            position += state.consumed;
            this.checkBounds(buffer, position, state.length);
            state.data = new byte[state.length];
            System.arraycopy(buffer, position, state.data, 0, state.length);
            position += state.length;
            state.consumed = position - offset;
            return state;
        }
    }

    public ParseState decodeOid(byte[] buffer, int offset) throws CryptoException {
        if(buffer[offset] != TAG_OID) {
            throw new CryptoException(SecretStore.decode(""));
        } else {
            int position = offset + 1;
            ParseState state = this.decodeLength(buffer, position);
            position += state.consumed;
            this.checkBounds(buffer, position, state.length);
            state.data = new byte[state.length];
            System.arraycopy(buffer, position, state.data, 0, state.length);
            position += state.length;
            state.consumed = position - offset;
            return state;
        }
    }

    public ParseState decodeSequence(byte[] buffer, int offset) throws CryptoException {
        if(buffer[offset] != TAG_SEQUENCE) {
            throw new CryptoException(CertificateEnvelope.decode(""));
        } else {
            ParseState state = this.decodeLength(buffer, offset + 1);
            ++state.consumed;
            return state;
        }
    }

    public ParseState decodeSet(byte[] buffer, int offset) throws CryptoException {
        if(buffer[offset] != TAG_SET) {
            throw new CryptoException(CertificateEnvelope.decode(""));
        } else {
            ParseState state = this.decodeLength(buffer, offset + 1);
            ++state.consumed;
            return state;
        }
    }

    public ParseState intToNode(int value) {
        ParseState node;
        if(value >= 128 && value < 256) {
            node = new ParseState();
            node.length = 2;
            node.data = new byte[2];
            node.data[0] = -127;
            node.data[1] = (byte)(value % 256);
            return node;
        } else if(value >= 256) {
            node = new ParseState();
            node.length = 3;
            node.data = new byte[3];
            node.data[0] = -126;
            node.data[1] = (byte)(value / 256);
            node.data[2] = (byte)(value % 256);
            return node;
        } else {
            node = new ParseState();
            node.length = 1;
            node.data = new byte[1];
            node.data[0] = (byte)(value % 256);
            return node;
        }
    }

    public byte[] encodeTlvWithLength(byte tag, byte[] content, int length) {
        byte headerLength;
        byte[] encoded;
        if(length >= 128 && length < 256) {
            encoded = new byte[length + 3];
            encoded[0] = tag;
            encoded[1] = -127;
            encoded[2] = (byte)(length % 256);
            headerLength = 3;
        } else if(length >= 256) {
            encoded = new byte[length + 4];
            encoded[0] = tag;
            encoded[1] = -126;
            encoded[2] = (byte)(length / 256);
            encoded[3] = (byte)(length % 256);
            headerLength = 4;
        } else {
            encoded = new byte[length + 2];
            encoded[0] = tag;
            encoded[1] = (byte)(length % 256);
            headerLength = 2;
        }

        System.arraycopy(content, 0, encoded, headerLength, length);
        return encoded;
    }

    public byte[] wrapWithTag(byte[] content, byte tagNumber) {
        return encodeTlv((byte)(tagNumber - 96), content);
    }

    public static String decode(String encoded) {
        int length = encoded.length();
        char[] chars = new char[length];
        int index = length - 1;

        while(index >= 0) {
            char current = encoded.charAt(index);
            int previous = index - 1;
            chars[index] = (char)(current ^ 0x79);
            if(previous < 0) {
                break;
            }

            index = previous - 1;
            chars[previous] = (char)(encoded.charAt(previous) ^ 0x5f);
        }

        return new String(chars);
    }

    public static String decodeString(String encoded) {
        return encoded;
    }

    public static String decodeText(String encoded) {
        return encoded;
    }

    public static String unscramble(String encoded) {
        return encoded;
    }
}
