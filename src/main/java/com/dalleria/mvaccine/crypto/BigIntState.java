/*
 * Decodes a BER SEQUENCE of nine INTEGERs, discarding the first and storing the other eight in
 * declaration order from modulus to coefficient as 32-bit limb arrays with their limb counts. load
 * walks the sequence with a running offset and calls loadInt once per integer. loadInt leaves the
 * limb count in limbs and the bytes it read in encodedLength, and load copies or adds these right
 * after each call. The calls must therefore stay sequential and in this order.
 */
package com.dalleria.mvaccine.crypto;

public final class BigIntState {
    public static final int MAX_LIMBS = 64;
    public int publicExponentLimbs;
    public int exponent1Limbs;
    /**
     * Scratch output of loadInt: the header plus content bytes of the integer just read, which
     * load adds to its offset.
     */
    int encodedLength;
    public int exponent2Limbs;
    public int modulusLimbs;
    public int prime1Limbs;
    public int prime2Limbs;
    int limbs;
    public int privateExponentLimbs;
    public int coefficientLimbs;
    public int[] modulus;
    public int[] publicExponent;
    public int[] privateExponent;
    public int[] prime1;
    public int[] prime2;
    public int[] exponent1;
    public int[] exponent2;
    public int[] coefficient;

    public BigIntState() {
        super();
        // Modulus and private exponent get MAX_LIMBS + 1 slots (65), and the other six get 33.
        modulus = new int[65];
        publicExponent = new int[33];
        privateExponent = new int[65];
        prime1 = new int[33];
        prime2 = new int[33];
        exponent1 = new int[33];
        exponent2 = new int[33];
        coefficient = new int[33];
    }

    public BigIntState(byte[] encoded) throws CryptoException {
        load(encoded);
    }

    public void load(byte[] encoded) throws CryptoException {
        BerCodec codec = new BerCodec();
        if(encoded == null) {
            throw new CryptoException(MultiPrecisionInt.unscramble(""));
        }
        else {
            ParseState header = codec.decodeSequence(encoded, 0);
            // Throws unless the outer sequence ends exactly at the array end, so trailing or
            // truncated bytes are rejected.
            if(header.consumed + 0 + header.length != encoded.length) {
                throw new CryptoException(MultiPrecisionInt.unscramble(""));
            }
            else {
                int pos = 0 + header.consumed;
                // 跳过首个整数
                pos += codec.decodeInteger(encoded, pos).consumed;
                this.modulus = this.loadInt(encoded, pos);
                this.modulusLimbs = this.limbs;
                // Must be read before the next loadInt call overwrites encodedLength.
                pos += this.encodedLength;
                this.publicExponent = this.loadInt(encoded, pos);
                this.publicExponentLimbs = this.limbs;
                pos += this.encodedLength;
                this.privateExponent = this.loadInt(encoded, pos);
                this.privateExponentLimbs = this.limbs;
                pos += this.encodedLength;
                this.prime1 = this.loadInt(encoded, pos);
                this.prime1Limbs = this.limbs;
                pos += this.encodedLength;
                this.prime2 = this.loadInt(encoded, pos);
                this.prime2Limbs = this.limbs;
                pos += this.encodedLength;
                this.exponent1 = this.loadInt(encoded, pos);
                this.exponent1Limbs = this.limbs;
                pos += this.encodedLength;
                this.exponent2 = this.loadInt(encoded, pos);
                this.exponent2Limbs = this.limbs;
                // The last integer is read at pos + encodedLength directly, since no later offset
                // is needed.
                this.coefficient = this.loadInt(encoded, pos + this.encodedLength);
                this.coefficientLimbs = this.limbs;
            }

            return;
        }
    }

    // 读取一个整数, 跳过前导零后转换为 32 位分组
    public int[] loadInt(byte[] encoded, int offset) throws CryptoException {
        ParseState field = new BerCodec().decodeInteger(encoded, offset);
        int end = field.consumed + offset;
        int zeros;
        // Leading zero bytes, such as the sign-padding 0x00 before a high-bit value, are skipped
        // so they add no limbs.
        for(zeros = 0; field.data[zeros] == 0; zeros++) {
        }

        // Rounds up to whole 32-bit limbs: 129 content bytes with one leading zero give (128 + 3)
        // / 4 = 32 limbs. Anything over MAX_LIMBS (256 significant bytes) throws.
        this.limbs = (field.length - zeros + 3) / 4;
        if(this.limbs > MAX_LIMBS) {
            throw new CryptoException(MultiPrecisionInt.unscramble("") + this.limbs);
        }
        else {
            this.encodedLength = end - offset;
            return RsaPaddingCodec.toIntArrayFrom(field.data, zeros);
        }
    }
}
