/*
 * Produces a deterministic byte stream by digesting a running counter, a fixed tail and caller-set
 * extraData with Sha1Digest, giving one 20-byte chunk per counter value. generate copies whole
 * chunks and as much of one more as needed. fillBuffer refills the shared buffer and advances
 * counter, so successive calls on one instance continue the sequence. The static zeroFill flag
 * makes every instance return '0' characters instead.
 */
package com.dalleria.mvaccine.crypto;

public final class HexStreamGenerator {

    public static boolean zeroFill = false;
    public byte[] extraData;
    public byte[] buffer;
    public short counter;
    public int chunkSize;

    public HexStreamGenerator() {
        chunkSize = 20;
        extraData = new byte[]{};
        buffer = new byte[chunkSize];
        counter = 0;
    }

    public HexStreamGenerator(short initialValue) {
        chunkSize = 20;
        extraData = new byte[]{};
        buffer = new byte[chunkSize];
        counter = initialValue;
    }

    public byte[] generate(int length) {
        int offset;

        // With zeroFill set, the output is all '0' characters.
        if (zeroFill) {
            byte[] result = new byte[length];
            for (offset = 0; offset < length; offset++) {
                result[offset] = '0';
            }
            return result;
        }

        byte[] output = new byte[length];
        offset = 0;

        while (true) {
            int remaining = length - offset;

            // The last piece takes only the first remaining bytes of a fresh chunk, yet counter
            // still advances: length 45 copies 20, 20 and 5 bytes and raises counter by 3, while
            // length 0 returns an empty array and leaves counter alone.
            if (remaining <= chunkSize) {
                if (remaining > 0) {
                    fillBuffer();
                    System.arraycopy(buffer, 0, output, offset, remaining);
                }
                break;
            }

            fillBuffer();
            System.arraycopy(buffer, 0, output, offset, chunkSize);
            offset += chunkSize;
        }

        return output;
    }

    // Digests the counter as four hex characters, a fixed tail and extraData into buffer.
    void fillBuffer() {
        byte[] block = new byte[10];

        block[0] = (byte) ((counter >> 12) & 0xF);
        block[1] = (byte) ((counter >> 8) & 0xF);
        block[2] = (byte) ((counter >> 4) & 0xF);
        block[3] = (byte) (counter & 0xF);

        for (int i = 0; i < 4; i++) {
            // Turns each nibble into an uppercase hex digit: values below 10 add '0', others add
            // '7' (55) so 10 becomes 'A'; counter 0x01AF gives "01AF".
            block[i] += (block[i] < 0xA ? '0' : '7');
        }

        block[4] = 0xE;
        block[5] = 0x2;
        block[6] = 0x5;
        block[7] = 0xA;
        block[8] = 0xC;
        block[9] = 0xD;

        Sha1Digest digest = new Sha1Digest();
        digest.update(block, 0, block.length);
        digest.update(extraData, 0, extraData.length);
        digest.digestInto(buffer, 0);
        counter++;
    }
}
