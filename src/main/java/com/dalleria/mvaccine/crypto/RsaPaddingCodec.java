/*
 * Formats, checks and computes RSA blocks of block types 1 and 2 from PKCS#1 v1.5, running the
 * arithmetic through MultiPrecisionInt on little-endian 32-bit word arrays converted from
 * big-endian bytes by toIntArray and toByteArray. Signing builds a SHA-1 DigestInfo block and
 * applies the private operation; verifyPublic applies the public operation to a signature and
 * compares it with a freshly built block. Encryption pads with non-zero random bytes and applies
 * the public operation, while privateOpBytes applies the private operation and stripPadding.
 * Padded blocks are one byte shorter than the modulus, leaving the leading zero byte implicit.
 */
package com.dalleria.mvaccine.crypto;

public final class RsaPaddingCodec {
   public static final int MAX_PADDED_SIZE = 64;

   // Builds a block-type-1 padded SHA-1 DigestInfo of the data.
   public byte[] encodeDigestBlock(byte[] data, int size) throws CryptoException {
      byte[] id = new byte[]{(byte)48, (byte)33, (byte)48, (byte)9, (byte)6, (byte)5, (byte)43, (byte)14, (byte)3, (byte)2, (byte)26, (byte)5, (byte)0, (byte)4, (byte)20};
      Sha1Digest digest = new Sha1Digest();
      byte[] hash = new byte[20];
      digest.update(data, 0, data.length);
      digest.digestInto(hash, 0);
      byte[] digestInfo = new byte[id.length + 20];
      System.arraycopy(id, 0, digestInfo, 0, id.length);
      System.arraycopy(hash, 0, digestInfo, id.length, 20);
      // The DigestInfo is the 15-byte prefix plus the 20-byte hash, 35 bytes, and at least 10 more
      // bytes are required, so any size below 45 is rejected.
      if (size < digestInfo.length + 10) {
         throw new CryptoException(ErrorStrings.decode("") + size);
      } else {
         // Layout is type byte 1, 0xFF padding, a zero separator, then the DigestInfo; size 127
         // gives 127 - 35 - 2 = 90 padding bytes.
         byte[] padding = new byte[size - digestInfo.length - 2];

         for(int i = 0; i < padding.length; ++i) {
            padding[i] = -1;
         }

         byte[] result = new byte[size];
         result[0] = 1;
         System.arraycopy(padding, 0, result, 1, padding.length);
         result[padding.length + 1] = 0;
         System.arraycopy(digestInfo, 0, result, padding.length + 1 + 1, digestInfo.length);
         return result;
      }
   }

   public byte[] stripPadding(byte[] block) throws CryptoException {
      if (block.length < 10) {
         throw new CryptoException(ErrorStrings.decode(""));
      } else {
         // A block starting with 2 is scanned from index 1; for any other first byte, index 1 must
         // be zero and the scan starts at index 2.
         int offset = 1;
         byte type = block[0];
         if (type != 2) {
            offset = 1 + 1;
            if (block[1] != 0) {
               throw new CryptoException(BerCodec.decode("") + block[0]);
            }
         }

         // Skip the padding up to and including the zero separator.
         while(offset < block.length && block[offset++] != 0) {
         }

         // The loop leaves offset just past the first zero byte; if no zero was found, the last
         // byte read is non-zero and the block is rejected.
         if (block[offset - 1] != 0) {
            throw new CryptoException(ErrorStrings.decode(""));
         } else if (offset < 8) {
            throw new CryptoException(BerCodec.decode(""));
         } else {
            byte[] result = new byte[block.length - offset];
            System.arraycopy(block, offset, result, 0, block.length - offset);
            return result;
         }
      }
   }

   public int[] privateOp(BigIntState key, int[] input) throws CryptoException {
      MultiPrecisionInt ops = new MultiPrecisionInt();
      // Inputs wider than BigIntState.MAX_LIMBS words are refused before any arithmetic.
      if (input.length > BigIntState.MAX_LIMBS) {
         throw new CryptoException(BerCodec.decode("") + input.length);
      } else if (key.exponent1Limbs != 0 && key.exponent2Limbs != 0 && key.coefficientLimbs != 0) {
         // One exponentiation per modulus, then the results are recombined.
         int[] input1 = new int[input.length];
         System.arraycopy(input, 0, input1, 0, input.length);
         int[] m1 = ops.remainder(input1, input1.length, key.prime1, key.prime1Limbs);
         m1 = ops.modExpStep(m1, m1.length, key.exponent1, key.exponent1Limbs, key.prime1, key.prime1Limbs);
         System.arraycopy(input, 0, input1, 0, input.length);
         int[] m2 = ops.remainder(input1, input1.length, key.prime2, key.prime2Limbs);
         m2 = ops.modExpStep(m2, m2.length, key.exponent2, key.exponent2Limbs, key.prime2, key.prime2Limbs);
         // Computing m1 + p1 - m2 keeps the difference non-negative when m2 exceeds m1; the code
         // reads the sum from ops.tempBuf and the difference from ops.resultBuf, so these calls
         // must stay in this order.
         int sumLen = ops.add(m1, m1.length, key.prime1, key.prime1Limbs);
         int diffLen = ops.subtract(ops.tempBuf, sumLen, m2, m2.length);
         // A single subtraction of p1 applies only when the difference is strictly greater than
         // p1.
         if (ops.compareTo(ops.resultBuf, diffLen, key.prime1, key.prime1Limbs) > 0) {
            diffLen = ops.subtract(ops.resultBuf, diffLen, key.prime1, key.prime1Limbs);
         }

         // h = ((diff * coefficient) mod p1) * p2, and the final value m2 + h is read out of
         // ops.tempBuf into a fresh array.
         int[] h = ops.multiply(ops.resultBuf, diffLen, key.coefficient, key.coefficientLimbs);
         h = ops.remainder(h, h.length, key.prime1, key.prime1Limbs);
         h = ops.multiply(h, h.length, key.prime2, key.prime2Limbs);
         int resultLen = ops.add(m2, m2.length, h, h.length);
         int[] output = new int[resultLen];
         System.arraycopy(ops.tempBuf, 0, output, 0, resultLen);
         return output;
      } else {
         // If any of the exponent or coefficient limb counts is zero, one exponentiation with the
         // private exponent over the whole modulus is used instead.
         return ops.powMod(input, key.privateExponent, key.modulus);
      }
   }

   // Block-type-2 padding with non-zero random bytes.
   public byte[] padRandom(byte[] data, int size) throws CryptoException {
      int length = data.length;
      // At least 10 bytes of overhead are required, so size 127 accepts up to 117 data bytes and
      // then pads with 127 - 117 - 2 = 8 random bytes.
      if (length > size - 10) {
         throw new CryptoException(BerCodec.decode("") + length + ErrorStrings.decode("") + size);
      } else {
         int padLength = size - length - 2;
         HexStreamGenerator generator = new HexStreamGenerator((short) 1);
         byte[] padding = generator.generate(padLength);

         for(int i = 0; i < padLength; ++i) {
            // Zero bytes are redrawn one at a time until non-zero, because a zero inside the
            // padding would be read as the separator by stripPadding.
            if (padding[i] == 0) {
               do {
                  padding[i] = generator.generate(1)[0];
               } while(padding[i] == 0);
            }
         }

         byte[] result = new byte[size];
         result[0] = 2;
         System.arraycopy(padding, 0, result, 1, padLength);
         result[1 + padLength] = 0;
         System.arraycopy(data, 0, result, 1 + padLength + 1, length);
         return result;
      }
   }

   public int verifyPublic(BigNumber key, byte[] data, byte[] signature) throws CryptoException {
      // The signature must be exactly the modulus size; the recovered value is written as keyLen -
      // 1 bytes to match the size of the freshly encoded block, and the compareBytes result is
      // returned as is.
      int keyLen = MultiPrecisionInt.byteLength(key.modulus, key.modulusWords);
      if (signature.length != keyLen) {
         throw new CryptoException(ErrorStrings.decode(""));
      } else {
         int[] publicResult = this.checkedPublicOp(key, toIntArray(signature));
         byte[] publicBytes = toByteArray(publicResult, keyLen - 1);
         byte[] expectedBlock = this.encodeDigestBlock(data, keyLen - 1);
         return (new BerCodec()).compareBytes(publicBytes, expectedBlock);
      }
   }

   public int[] publicOp(BigNumber key, int[] input) throws CryptoException {
      MultiPrecisionInt ops = new MultiPrecisionInt();
      if (input.length > key.modulusWords) {
         throw new CryptoException(BerCodec.decode("") + input.length + ErrorStrings.decode("") + key.modulusWords);
      } else {
         return ops.modExpStep(input, input.length, key.exponent, key.exponent.length, key.modulus, key.modulus.length);
      }
   }

   public byte[] privateOpBytes(BigIntState key, byte[] data) throws CryptoException {
      int keyLen = MultiPrecisionInt.byteLength(key.modulus, key.modulusLimbs);
      if (keyLen != data.length) {
         throw new CryptoException(BerCodec.decode(""));
      } else {
         int[] result = this.privateOp(key, toIntArray(data));
         // The result is written one byte short of the modulus, so stripPadding finds the type
         // byte at index 0.
         byte[] bytes = toByteArray(result, keyLen - 1);
         return this.stripPadding(bytes);
      }
   }

   public byte[] publicOpPadded(BigNumber key, byte[] data) throws CryptoException {
      int keyLen = MultiPrecisionInt.byteLength(key.modulus, key.modulusWords);
      // Padding to keyLen - 1 bytes keeps the value below the modulus, while the output is written
      // at the full keyLen bytes.
      byte[] padded = this.padRandom(data, keyLen - 1);
      int[] result = this.publicOp(key, toIntArray(padded));
      return toByteArray(result, keyLen);
   }

   public byte[] signBytes(BigIntState key, byte[] digest) throws CryptoException {
      int keyLen = MultiPrecisionInt.byteLength(key.modulus, key.modulusLimbs);
      // The digest argument is hashed again with SHA-1 inside encodeDigestBlock rather than
      // embedded as it is.
      byte[] encoded = this.encodeDigestBlock(digest, keyLen - 1);
      int[] result = this.checkedPrivateOp(key, toIntArray(encoded));
      return toByteArray(result, keyLen);
   }

   public int[] checkedPrivateOp(BigIntState key, int[] input) throws CryptoException {
      if (input.length > BigIntState.MAX_LIMBS) {
         throw new CryptoException(BerCodec.decode("") + input.length);
      } else {
         return this.privateOp(key, input);
      }
   }

   public int verifyDigest(byte[] publicKey, byte[] data, byte[] signature) throws CryptoException {
      return this.verifyPublic(new BigNumber(publicKey), data, signature);
   }

   public static int verifyPkcs1(byte[] signature, byte[] message, byte[] keyInfo) throws Exception {
      ByteReader reader = new ByteReader(keyInfo);
      byte[] keyBytes = reader.getPublicKey();
      // The native call receives each buffer with its length and a hash type chosen from the key's
      // signature algorithm name; negative results become exceptions and any other value is
      // returned.
      int hashType = 2;
      if (!reader.signatureAlgorithm.equals("")) {
         if (reader.signatureAlgorithm.equals("")) {
            hashType = 20;
         } else {
            hashType = 0;
         }
      }

      int result = KSNative.nativePkcs1Verify(signature, signature.length, keyBytes, keyBytes.length, message, message.length, hashType);
      if (result < 0) {
         throw new Exception(ErrorStrings.decode("") + result);
      } else {
         return result;
      }
   }

   // Writes little-endian 32-bit words as a big-endian byte array.
   public static byte[] toByteArray(int[] words, int byteCount) {
      // Byte offset 0 is the least significant byte, taken from words[offset >>> 2] at shift
      // (offset & 3) * 8; offset 5 reads bits 8 to 15 of words[1] into result[byteCount - 6]. A
      // byteCount that is too small drops high bytes, and one past the word array throws.
      byte[] result = new byte[byteCount];

      for(int offset = 0; offset < byteCount; ++offset) {
         int idx = byteCount - offset - 1;
         result[idx] = (byte)(words[offset >>> 2] >>> ((offset & 3) << 3) & 255);
      }

      return result;
   }

   public int[] checkedPublicOp(BigNumber key, int[] input) throws CryptoException {
      if (input.length > key.modulusWords) {
         throw new CryptoException(ErrorStrings.decode(""));
      } else {
         return this.publicOp(key, input);
      }
   }

   // Packs a big-endian byte array into little-endian 32-bit words.
   public static int[] toIntArray(byte[] data) {
      // The word count rounds up, so 5 bytes give 2 words; the last input byte lands in the low
      // bits of word 0, and XOR into the zeroed array acts as OR since each bit is written once.
      int[] result = new int[(data.length + 3) / 4];

      for(int offset = 0; offset < data.length; ++offset) {
         int idx = offset >>> 2;
         result[idx] ^= (data[data.length - offset - 1] & 255) << (offset & 3) * 8;
      }

      return result;
   }

   public static int[] toIntArrayFrom(byte[] data, int start) {
      // Only the bytes from index start to the end are packed; the first start bytes are ignored.
      int[] result = new int[(data.length - start + 3) / 4];

      for(int offset = 0; offset < data.length - start; ++offset) {
         int idx = offset >>> 2;
         result[idx] ^= (data[data.length - offset - 1] & 255) << (offset & 3) * 8;
      }

      return result;
   }
}
