package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

// The RSA arithmetic beside the key jobs, against java.math.BigInteger.
public class MultiPrecisionIntTest {

    @Test
    public void powersMatchBigInteger() {
        Random random = new Random(23);
        // a modulus of three words whose top word lacks its high bit, and one of 32 full words
        for (int bits : new int[]{80, 1024}) {
            // setBit(bits - 1) fixes the length at exactly bits, and setBit(0) makes the modulus
            // odd. 80 bits gives three words with 16 bits in the top one.
            BigInteger modulus = new BigInteger(bits, random).setBit(bits - 1).setBit(0);
            BigInteger exponent = new BigInteger(bits, random).setBit(0);
            // One base fits in a single word. The other is one bit shorter than the modulus, so it
            // is always below it.
            for (BigInteger base : new BigInteger[]{BigInteger.valueOf(0x89ABCDEFL), new BigInteger(bits - 1, random)}) {
                BigInteger expected = base.modPow(exponent, modulus);
                assertEquals(expected, value(new MultiPrecisionInt().powMod(words(base), words(exponent), words(modulus))));
                assertEquals(expected, value(new MultiPrecisionInt().modPowArrays(words(base), words(exponent), words(modulus))));
            }
        }
    }

    @Test
    public void divisionAndArrayFormsMatchBigInteger() {
        BigInteger divisor = new BigInteger("123456789abcdef0123", 16); // three words, the top one without its high bit
        for (BigInteger dividend : new BigInteger[]{divisor.add(BigInteger.TEN), divisor.shiftLeft(200).subtract(BigInteger.ONE)}) {
            int[] dividendWords = words(dividend);
            assertEquals(dividend.mod(divisor), value(new MultiPrecisionInt().remainderArrays(dividendWords, words(divisor))));
            // remainderArrays must leave its dividend words untouched.
            assertArrayEquals(words(dividend), dividendWords);
        }

        BigInteger x = new BigInteger("fedcba9876543210fedcba98", 16);
        BigInteger y = new BigInteger("89abcdef01234567", 16);
        assertEquals(x.multiply(y), value(new MultiPrecisionInt().multiplyAll(words(x), words(y))));
        MultiPrecisionInt ops = new MultiPrecisionInt();
        // addAll returns the word count of the sum it leaves in tempBuf.
        assertEquals(x.add(y), value(Arrays.copyOf(ops.tempBuf, ops.addAll(words(x), words(y)))));
    }

    private static int[] words(BigInteger value) {
        // Little-endian 32-bit words, least significant first. 2^32 becomes {0, 1}, and zero
        // becomes an empty array.
        int[] words = new int[(value.bitLength() + 31) / 32];
        for (int i = 0; i < words.length; i++) {
            words[i] = value.shiftRight(32 * i).intValue();
        }
        return words;
    }

    private static BigInteger value(int[] words) {
        BigInteger value = BigInteger.ZERO;
        for (int i = words.length - 1; i >= 0; i--) {
            // The mask reads each word as unsigned, so 0xFFFFFFFF adds 4294967295 rather than -1.
            value = value.shiftLeft(32).add(BigInteger.valueOf(words[i] & 0xFFFFFFFFL));
        }
        return value;
    }
}
