/*
 * Computes SHA-1 digests. Bytes are gathered into 32-bit big-endian words in schedule, and every
 * 16 words compressBlock expands them to 80 and folds them into the five chaining values h0 to h4.
 * finish appends 0x80, zero bytes and the 64-bit message bit length. digestInto then writes h0 to
 * h4 as 20 big-endian bytes and calls reset, so one instance can hash message after message.
 */
package com.dalleria.mvaccine.crypto;

public final class Sha1Digest  {
    private int h1;
    private int h0;
    private int wordIndex;
    private int h3;
    private int h2;
    /**
     * Counts every byte fed in, including the padding bytes that finish adds after it has taken
     * the bit length.
     */
    private long byteCount;
    private int h4;
    private int[] schedule = new int[80];

    /**
     * Holds up to three bytes of an incomplete word; xBufOff is how many are filled.
     */
    private byte[] xBuf = new byte[4];
    private int xBufOff = 0;
    private static final int ROUND4_K = 0xca62c1d6;           /* constant of rounds 60-79 */
    private static final int ROUND3_K = 0x8f1bbcdc;           /* constant of rounds 40-59 */
    private static final int ROUND2_K = 0x6ed9eba1;           /* constant of rounds 20-39 */
    private static final int ROUND1_K = 0x5a827999;           /* constant of rounds 0-19 */
    private static final int DIGEST_LENGTH = 20;


    protected void absorbWord(byte[] byteArray, int offset) { 
         schedule[wordIndex++] = (byteArray[offset] & 0xff) << 24 | (byteArray[offset + 1] & 0xff) << 16 | (byteArray[offset + 2] & 0xff) << 8 | (byteArray[offset + 3] & 0xff);
        if (wordIndex == 16) { 
            compressBlock();
        }
    }

    /**
     * If word 14 is already taken there is no room for the 64-bit length, so the block is
     * compressed and the length goes into a fresh zeroed block. For example, a 56-byte message
     * plus 0x80 and three zeros fills word 14 and leaves wordIndex at 15, which forces the extra
     * block.
     */
    protected void processLength(long bits) {
        if (wordIndex> 14) {
            compressBlock();
        }
        schedule[14] = (int) (bits >>> 32);
        schedule[15] = (int) (bits & 0xffffffff);
    }

    protected void compressBlock() {
        // Expands the 16 message words to 80 by XORing earlier words and rotating the result left
        // by one.
        for (int i = 16; i <= 79; i++) {
        	schedule[i] = rotateLeft(schedule[i - 3] ^ schedule[i - 8] ^ schedule[i - 14] ^ schedule[i - 16], 1);
        }

        int a = h0, b = h1, c= h2, d = h3, e = h4;

        // rounds 0 - 19
        for (int i = 0; i <= 19; i++) {
          int t = rotateLeft(a, 5) + ch(b, c, d) + e + ROUND1_K + schedule[i];

          e = d;
          d = c;
          c = rotateLeft(b, 30);
          b = a;
          a = t;
        }
        // rounds 20 - 39
        for (int i = 20; i <= 39; i++) {
          int t = rotateLeft(a, 5) + parity(b, c, d) + e + ROUND2_K + schedule[i];

          e = d;
          d = c;
          c = rotateLeft(b, 30);
          b = a;
          a = t;
        }
        // rounds 40 - 59
        for (int i = 40; i <= 59; i++) {
          int t = rotateLeft(a, 5) + majority(b, c, d) + e +  ROUND3_K + schedule[i];

          e = d;
          d = c;
          c = rotateLeft(b, 30);
          b = a;
          a = t;
        }
        // rounds 60 - 79
        for (int i = 60; i <= 79; i++) {
          int t = rotateLeft(a, 5)  + parity(b, c, d) + e + ROUND4_K + schedule[i];

          e = d;
          d = c;
          c = rotateLeft(b, 30);
          b = a;
          a = t;
        }

        h0 += a;
        h1 += b;
        h2 += c;
        h3 += d;
        h4 += e;

        // Clearing schedule is needed because processLength relies on the unused words between the
        // padding and word 14 being zero.
        wordIndex = 0;
        for(int i = 0; i != schedule.length; i++) 
            schedule[i] = 0;
   }

    public void update(byte in) {
        xBuf[xBufOff++] = in;
        if (xBufOff == xBuf.length) {
            absorbWord(xBuf, 0);
            xBufOff = 0;
        }
        byteCount++;
    }

    public void update(byte[] in, int inOff, int length) {
        // Completes any partial word first, so the whole-word loop below reads from a word
        // boundary.
        while ((xBufOff != 0) && (length > 0)) {
            update(in[inOff]);
            inOff++;
            length--;
        }
        // Takes whole words straight from in while more than four bytes remain, and the rest go
        // through the single-byte path. For example, with xBufOff 1 and 10 bytes, 3 bytes complete
        // the word, one word of 4 is absorbed directly, and 3 bytes stay buffered.
        while (length> xBuf.length) { 
            absorbWord(in, inOff);
            inOff += xBuf.length;
            length -= xBuf.length;
            byteCount += xBuf.length;
        }
        while (length > 0) {
            update(in[inOff]);
            inOff++;
            length--;
        }
    }

    public void finish() {
        // The bit length is taken before padding, because update also counts the padding bytes.
        long bitLength = (byteCount << 3);
        update((byte) 128);
        while (xBufOff != 0) {
            update((byte)0);
        }
        processLength(bitLength);
        compressBlock();
    }

    private void writeWord(int word, byte[] out, int outOff) {
    	out[outOff] = (byte)(word >>> 24);
    	out[outOff + 1] = (byte)(word >>> 16);
    	out[outOff + 2] = (byte)(word >>> 8);
    	out[outOff + 3] = (byte) word;
    }

     public int digestInto(byte[] out, int outOff) {
        finish();
        writeWord(h0, out, outOff);
        writeWord(h1, out, outOff + 4);
        writeWord(h2, out, outOff + 8);
        writeWord(h3, out, outOff + 12);
        writeWord(h4, out, outOff + 16);
        reset();
        return DIGEST_LENGTH;
    }

    public void reset() {
        byteCount = 0;
        xBufOff = 0;
        for ( int i = 0; i < xBuf.length; i++) {
            xBuf[i] = 0;
        }
        // These are the standard SHA-1 initial values, some written in decimal.
        h0 = 1732584193;
        h1 = 0xefcdab89;
        h2 = 0x98badcfe;
        h3 = 271733878;
        h4 = -1009589776;
        wordIndex = 0;
        for (int i = 0; i != schedule.length; i++) {
            schedule[i] = 0;
        }
    }

    public Sha1Digest() {
        super();
        reset();
    }
    
    public void updateAndDigest(byte[] out, byte[] in) {
    	update(in, 0, in.length);
    	digestInto(out, 0);
    }
	
	/**
	 * Hashes all of in into a new 20-byte array; the instance is reset afterwards by digestInto.
	 */
	public byte[] digest(byte[] in) {
		byte[] out = new byte[DIGEST_LENGTH];
		update(in, 0, in.length);
		digestInto(out, 0);
		return out;
	}
    
    private int ch(int x, int y, int z) {
    	return (x & y) | (~x & z); 
    }

    private int parity(int x, int y, int z) {
    	return x ^ y ^ z;
    }

    private int majority(int x, int y, int z) {
    	return (x & y) | (x & z) | (y & z);
    }

	/**
	 * n must be between 1 and 31; here it is only ever 1, 5 or 30.
	 */
	private int rotateLeft(int x, int n) {
	    return (x << n) | (x >>> (32 - n));
	}
}
