/*
 * Converts bytes to and from Base64 text in the standard alphabet with '=' padding, through static
 * methods and two lookup tables filled once at class load. encode packs each three input bytes
 * into four characters and pads a final short group. The String and byte[] decode overloads mirror
 * each other: they decode all groups but the last in a loop, then the last one according to its
 * padding. transform forwards to the byte[] decode, and toHex prints bytes as hex text.
 */
package com.dalleria.mvaccine.crypto;

public final class ByteCodec {

    /**
     * Maps each 6-bit value 0..63 to the ASCII character emitted for it.
     */
    private static final byte[] encodeTable = new byte[]{
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
            'w', 'x', 'y', 'z', '0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', '+', '/'
    };

    /**
     * Inverse of encodeTable, indexed by ASCII code; entries for characters outside the alphabet,
     * '=' included, stay 0.
     */
    private static final byte[] decodeTable = new byte[128];

    static {
        int i;
        for (i = 'A'; i <= 'Z'; i++) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (i = 'a'; i <= 'z'; i++) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (i = '0'; i <= '9'; i++) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }

    public ByteCodec() {
    }

    public static byte[] encode(byte[] data) {
        byte[] encoded;
        int remainder = data.length % 3;
        int triplets;
        int head;

        // Four characters per started group of three bytes: 3 bytes give 4, while 4 bytes give
        // (4/3+1)*4 = 8.
        if (remainder == 0) {
            encoded = new byte[data.length * 4 / 3];
        } else {
            encoded = new byte[(data.length / 3 + 1) * 4];
        }

        triplets = data.length - remainder;
        int i = 0;
        int j = 0;

        while (j < triplets) {
            int a = data[j] & 0xFF;
            int b = data[j + 1] & 0xFF;
            int c = data[j + 2] & 0xFF;

            // The 24 bits of a, b and c split into four 6-bit indices; "Man" (77, 97, 110) gives
            // 19 'T', (1232|6)&63 = 22 'W', (388|1)&63 = 5 'F' and 110&63 = 46 'u'.
            encoded[i] = encodeTable[a >>> 2 & 0x3F];
            encoded[i + 1] = encodeTable[(a << 4 | b >>> 4) & 0x3F];
            encoded[i + 2] = encodeTable[(b << 2 | c >>> 6) & 0x3F];
            encoded[i + 3] = encodeTable[c & 0x3F];

            j += 3;
            i += 4;
        }

        switch (remainder) {
            case 1:
                head = data[data.length - 1] & 0xFF;
                encoded[encoded.length - 4] = encodeTable[head >>> 2 & 0x3F];
                // One leftover byte fills two characters, the second with zero low bits: 77 gives
                // 'T' then 1232&63 = 16 'Q', so "M" becomes "TQ==".
                encoded[encoded.length - 3] = encodeTable[head << 4 & 0x3F];
                encoded[encoded.length - 2] = '=';
                encoded[encoded.length - 1] = '=';
                break;
            case 2:
                head = data[data.length - 2] & 0xFF;
                int tail = data[data.length - 1] & 0xFF;
                encoded[encoded.length - 4] = encodeTable[head >>> 2 & 0x3F];
                encoded[encoded.length - 3] = encodeTable[(head << 4 | tail >>> 4) & 0x3F];
                // Two leftover bytes give three characters, the last holding tail's low four bits
                // followed by two zero bits.
                encoded[encoded.length - 2] = encodeTable[tail << 2 & 0x3F];
                encoded[encoded.length - 1] = '=';
                break;
        }

        return encoded;
    }

    /**
     * Expects non-null text of at least two characters made of four-character groups, of which
     * only the last may be padded.
     */
    public static byte[] decode(String encoded) {
        byte[] decoded;
        int i;
        int j;

        if (encoded.charAt(encoded.length() - 2) == '=') {
            // With "==" the last group yields one byte and with a single '=' two, so "TQ==" gives
            // (4/4-1)*3+1 = 1 byte.
            decoded = new byte[(encoded.length() / 4 - 1) * 3 + 1];
        } else if (encoded.charAt(encoded.length() - 1) == '=') {
            decoded = new byte[(encoded.length() / 4 - 1) * 3 + 2];
        } else {
            decoded = new byte[encoded.length() / 4 * 3];
        }

        i = 0;
        j = 0;

        // The strict bound leaves the last group to the padding checks below; a four-character
        // input never enters the loop.
        while (i < encoded.length() - 4) {
            int a = decodeTable[encoded.charAt(i)];
            int b = decodeTable[encoded.charAt(i + 1)];
            int c = decodeTable[encoded.charAt(i + 2)];
            int d = decodeTable[encoded.charAt(i + 3)];

            // The byte cast keeps the low 8 bits, dropping what b<<4 and c<<6 push above bit 7.
            decoded[j] = (byte) (a << 2 | b >> 4);
            decoded[j + 1] = (byte) (b << 4 | c >> 2);
            decoded[j + 2] = (byte) (c << 6 | d);

            i += 4;
            j += 3;
        }

        int a;
        int b;
        int c;

        // Padding is tested again to decide how many bytes the last group writes at the end of
        // decoded, right after the loop's output.
        if (encoded.charAt(encoded.length() - 2) == '=') {
            a = decodeTable[encoded.charAt(encoded.length() - 4)];
            b = decodeTable[encoded.charAt(encoded.length() - 3)];
            decoded[decoded.length - 1] = (byte) (a << 2 | b >> 4);
        } else if (encoded.charAt(encoded.length() - 1) == '=') {
            a = decodeTable[encoded.charAt(encoded.length() - 4)];
            b = decodeTable[encoded.charAt(encoded.length() - 3)];
            c = decodeTable[encoded.charAt(encoded.length() - 2)];
            decoded[decoded.length - 2] = (byte) (a << 2 | b >> 4);
            decoded[decoded.length - 1] = (byte) (b << 4 | c >> 2);
        } else {
            a = decodeTable[encoded.charAt(encoded.length() - 4)];
            b = decodeTable[encoded.charAt(encoded.length() - 3)];
            c = decodeTable[encoded.charAt(encoded.length() - 2)];
            int d = decodeTable[encoded.charAt(encoded.length() - 1)];

            decoded[decoded.length - 3] = (byte) (a << 2 | b >> 4);
            decoded[decoded.length - 2] = (byte) (b << 4 | c >> 2);
            decoded[decoded.length - 1] = (byte) (c << 6 | d);
        }

        return decoded;
    }

    /**
     * Same steps as the String overload; each byte is used directly as an index into decodeTable,
     * so the input must be ASCII.
     */
    public static byte[] decode(byte[] data) {
        byte[] decoded;
        int i;
        int j;

        if (data[data.length - 2] == '=') {
            decoded = new byte[(data.length / 4 - 1) * 3 + 1];
        } else if (data[data.length - 1] == '=') {
            decoded = new byte[(data.length / 4 - 1) * 3 + 2];
        } else {
            decoded = new byte[data.length / 4 * 3];
        }

        i = 0;
        j = 0;

        while (i < data.length - 4) {
            int a = decodeTable[data[i]];
            int b = decodeTable[data[i + 1]];
            int c = decodeTable[data[i + 2]];
            int d = decodeTable[data[i + 3]];

            decoded[j] = (byte) (a << 2 | b >> 4);
            decoded[j + 1] = (byte) (b << 4 | c >> 2);
            decoded[j + 2] = (byte) (c << 6 | d);

            i += 4;
            j += 3;
        }

        int a;
        int b;
        int c;

        if (data[data.length - 2] == '=') {
            a = decodeTable[data[data.length - 4]];
            b = decodeTable[data[data.length - 3]];
            decoded[decoded.length - 1] = (byte) (a << 2 | b >> 4);
        } else if (data[data.length - 1] == '=') {
            a = decodeTable[data[data.length - 4]];
            b = decodeTable[data[data.length - 3]];
            c = decodeTable[data[data.length - 2]];
            decoded[decoded.length - 2] = (byte) (a << 2 | b >> 4);
            decoded[decoded.length - 1] = (byte) (b << 4 | c >> 2);
        } else {
            a = decodeTable[data[data.length - 4]];
            b = decodeTable[data[data.length - 3]];
            c = decodeTable[data[data.length - 2]];
            int d = decodeTable[data[data.length - 1]];

            decoded[decoded.length - 3] = (byte) (a << 2 | b >> 4);
            decoded[decoded.length - 2] = (byte) (b << 4 | c >> 2);
            decoded[decoded.length - 1] = (byte) (c << 6 | d);
        }

        return decoded;
    }

    public static byte[] transform(byte[] data) {
        return decode(data);
    }

    // lowercase hex digits, two per byte
    public static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The & 15 masks undo sign extension, so a byte of -1 yields the nibbles 15 and 15.
            hex.append(IoUtils.digitChar((b >> 4) & 15, 16)).append(IoUtils.digitChar(b & 15, 16));
        }
        return hex.toString();
    }
}
