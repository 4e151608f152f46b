/*
 * Unsigned multi-word integer arithmetic, with each number held as an int array of 32-bit words,
 * least significant word first, and a length passed alongside so an array can be longer than its
 * value. The instance fields are shared scratch state. multiplyWithCarry and addWithCarry report
 * through scalar fields, and the array operations leave results in resultBuf (subtract), tempBuf
 * (add), workBuf (Karatsuba steps) or remainderBuf (divide), so a caller must copy a result out
 * before the next call overwrites it, and one instance must not be used from two threads at once.
 * Modular exponentiation works in Montgomery form with R = 2^(32·modulus length). modInverse
 * returns the negated inverse of the modulus's low word and, through divide, leaves R squared mod
 * modulus in remainderBuf, which both exponentiation routines read straight afterwards to move
 * values into Montgomery form before a final reduction moves them out.
 */
package com.dalleria.mvaccine.crypto;

public final class MultiPrecisionInt {
   static final int BUFFER_SIZE = 64;
   public static final int ARRAY_SIZE = 65;
   static final int SIGN_BIT = Integer.MIN_VALUE;
   public static final int MAX_WORDS_PLUS_ONE = 65;
   static final int LOW_16_MASK = '\uffff';
   static final int WORD_BITS = 32;
   static final int ALL_BITS = -1;
   /**
    * Low and high 32 bits of the 64-bit result of the last multiplyWithCarry call.
    */
   int loWord;
   /**
    * sum and result both hold the 32-bit sum of the last addWithCarry call, and carry holds its
    * carry-out, which is 0 or 1.
    */
   int sum;
   int carry;
   int result;
   int highWord;
   /**
    * Output of subtract, valid up to the length that subtract returns.
    */
   int[] resultBuf = new int[65];
   /**
    * Output of add, valid up to the length that add returns.
    */
   int[] tempBuf = new int[65];
   int[] workBuf = new int[131];
   /**
    * Remainder of the last divide, shifted back out of normalised form; right after modInverse it
    * holds R squared mod modulus.
    */
   int[] remainderBuf = new int[66];

   /**
    * Long division of divRes[0..dividend) by divisor[0..divisorLength), producing one quotient
    * word per step against a divisor normalised so its top bit is set. divRes is overwritten and
    * needs two spare words above the dividend. The quotient word for position pos is returned at
    * index pos - divisorLength, and the remainder is left in remainderBuf. After trimming, the
    * divisor needs at least two words, because the estimate reads its second-highest word.
    */
   public int[] divide(int[] divRes, int dividend, int[] divisor, int divisorLength) {
      int[] normDivisor = new int[66];
      int[] workBuffer = new int[131];
      int[] quotient = new int[dividend << 2];
      int[] tempWork = new int[3];
      this.reset();

      // Drops zero top words so that the divisor's top word is nonzero before normalising.
      for(System.arraycopy(divisor, 0, normDivisor, 0, divisorLength); normDivisor[divisorLength - 1] == 0; --divisorLength) {
      }

      // shift the divisor left until its top bit is set
      int shiftBits;
      // Each pass shifts the whole divisor left by one bit, starting from the top word. The bit
      // leaving word i lands in bit 0 of word i+1, which is zero because that word was already
      // shifted in this pass. For example, a top word of 0x00010000 needs 15 passes.
      for(shiftBits = 0; (normDivisor[divisorLength - 1] & Integer.MIN_VALUE) == 0; ++shiftBits) {
         for(int i = divisorLength - 1; i >= 0; --i) {
            if ((normDivisor[i] & Integer.MIN_VALUE) != 0) {
               normDivisor[i + 1] ^= 1;
            }

            normDivisor[i] <<= 1;
         }
      }

      // The dividend is shifted by the same amount, so the quotient does not change. The extra top
      // word catches the bits shifted out, and the remainder is shifted back at the end.
      if (shiftBits > 0) {
         divRes[dividend] = 0;

         for(int i = dividend - 1; i >= 0; --i) {
            divRes[i + 1] |= divRes[i] >>> 32 - shiftBits;
            divRes[i] <<= shiftBits;
         }

         ++dividend;
      }

      while(divRes[dividend - 1] == 0) {
         --dividend;
      }

      // a zero word on top, so that the first quotient word fits in one word
      divRes[dividend] = 0;
      ++dividend;

      if (dividend >= divisorLength) {
         for(int i = 0; i < divisorLength; ++i) {
            workBuffer[i + dividend - divisorLength] = normDivisor[i];
         }
      }

      int[] topWords = new int[3];

      // Each step fixes one quotient word, working down from the top. It estimates the word from
      // two dividend words, corrects the estimate against three words, subtracts the estimate
      // times the divisor from divRes, and adds the divisor back if that result went negative.
      for(int pos = dividend - 1; pos >= divisorLength; --pos) {
         // When the top words are equal, the quotient word is at most 0xFFFFFFFF and would not fit
         // divideWord's result, so that maximum is taken directly.
         if (divRes[pos] == normDivisor[divisorLength - 1]) {
            quotient[pos - divisorLength] = -1;
         } else {
            quotient[pos - divisorLength] = this.divideWord(quotient[pos - divisorLength], divRes[pos], divRes[pos - 1], normDivisor[divisorLength - 1]);
         }

         // tempWork receives the estimate times the top two divisor words, as a three-word number
         // stored low word first.
         this.multiplyWithCarry(quotient[pos - divisorLength], normDivisor[divisorLength - 2], 0);
         tempWork[0] = this.loWord;
         this.multiplyWithCarry(quotient[pos - divisorLength], normDivisor[divisorLength - 1], this.highWord);
         tempWork[1] = this.loWord;
         tempWork[2] = this.highWord;
         System.arraycopy(divRes, pos - 2, topWords, 0, 3);

         // correct the estimated quotient word
         while(this.compareTo(tempWork, 3, topWords, 3) > 0) {
            --quotient[pos - divisorLength];
            this.multiplyWithCarry(quotient[pos - divisorLength], normDivisor[divisorLength - 2], 0);
            tempWork[0] = this.loWord;
            this.multiplyWithCarry(quotient[pos - divisorLength], normDivisor[divisorLength - 1], this.highWord);
            tempWork[1] = this.loWord;
            tempWork[2] = this.highWord;
         }

         workBuffer[pos - divisorLength] = 0;

         // The product goes into workBuffer starting at word pos - divisorLength. Words below that
         // position are still zero, because earlier steps only wrote higher positions.
         for(int i = 0; i < divisorLength; ++i) {
            this.multiplyWithCarry(quotient[pos - divisorLength], normDivisor[i], workBuffer[i + pos - divisorLength]);
            workBuffer[i + pos - divisorLength] = this.loWord;
            workBuffer[i + pos - divisorLength + 1] = this.highWord;
         }

         // Subtraction is done as addition of the complement: each word adds ~workBuffer[i] plus
         // the incoming carry, which starts at 1. The two carries are never both 1, and a final
         // carry of 0 means divRes went below zero.
         int borrow = 1;

         for(int i = 0; i <= pos; ++i) {
            this.addWithCarry(~workBuffer[i], borrow);
            int partial = this.result;
            int partialCarry = this.carry;
            this.addWithCarry(divRes[i], partial);
            divRes[i] = this.result;
            borrow = this.carry + partialCarry;
         }

         // the quotient word was one too large: add the divisor back
         if (borrow == 0) {
            for(int i = 0; i < divisorLength; ++i) {
               workBuffer[i + pos - divisorLength] = normDivisor[i];
            }

            for(int i = 0; i <= pos; ++i) {
               this.addWithCarry(workBuffer[i], borrow);
               int partial = this.result;
               int partialCarry = this.carry;
               this.addWithCarry(divRes[i], partial);
               divRes[i] = this.result;
               borrow = this.carry + partialCarry;
            }

            --quotient[pos - divisorLength];
         }
      }

      // The low divisorLength words of divRes hold the normalised remainder. Shifting right by
      // shiftBits undoes the normalisation, moving each word's low bits into the top of the word
      // below.
      System.arraycopy(divRes, 0, this.remainderBuf, 0, divisorLength);
      if (shiftBits != 0) {
         this.remainderBuf[0] >>>= shiftBits;

         for(int i = 1; i < divisorLength; ++i) {
            this.remainderBuf[i - 1] |= this.remainderBuf[i] << 32 - shiftBits;
            this.remainderBuf[i] >>>= shiftBits;
         }
      }

      return quotient;
   }

   /**
    * Adds two unsigned numbers of any lengths into tempBuf and returns the result length, trimmed
    * of zero top words but never below 1. For example, [0xFFFFFFFF] plus [1] gives tempBuf [0, 1]
    * and returns 2.
    */
   public int add(int[] firstOperand, int firstOperandLength, int[] secondOperand, int secondOperandLength) {
      int carryOut = 0;
      int i = 0;
      this.reset();
      // afterwards firstOperand is the shorter operand and firstOperandLength the larger length
      if (firstOperandLength >= secondOperandLength) {
         // The first branch swaps the arrays and the second swaps the lengths; both arrive at the
         // same arrangement.
         int[] swap = secondOperand;
         secondOperand = firstOperand;
         firstOperand = swap;
      } else {
         int swap = secondOperandLength;
         secondOperandLength = firstOperandLength;
         firstOperandLength = swap;
      }

      int maxLength = firstOperandLength + 1;

      // Each word takes two addWithCarry calls. At most one of the two carries can be 1, so
      // carryOut stays 0 or 1.
      for(; i < secondOperandLength; ++i) {
         this.addWithCarry(firstOperand[i], carryOut);
         int partial = this.result;
         int carryValue = this.carry;
         this.addWithCarry(secondOperand[i], partial);
         this.tempBuf[i] = this.result;
         carryOut = this.carry + carryValue;
      }

      // The longer operand's remaining words only take the carry.
      for(; i < maxLength - 1; ++i) {
         this.addWithCarry(secondOperand[i], carryOut);
         this.tempBuf[i] = this.result;
         carryOut = this.carry;
      }

      if (carryOut != 0) {
         this.tempBuf[maxLength - 1] = carryOut;
      } else {
         this.tempBuf[maxLength - 1] = 0;
      }

      while(this.tempBuf[maxLength - 1] == 0 && maxLength > 1) {
         --maxLength;
      }

      return maxLength;
   }

   /**
    * Computes base^exponent mod modulus by left-to-right binary exponentiation in Montgomery form.
    */
   public int[] modPowBinary(int[] base, int baseLength, int[] exponent, int exponentLength, int[] modulus, int modulusLength) {
      int[] accumulator = new int[66];
      int montInv = this.modInverse(modulus, modulusLength);
      // modInverse has just left R squared mod modulus in remainderBuf. Multiplying the base by it
      // and reducing gives base·R mod modulus, which is the base in Montgomery form.
      int[] power = this.montgomeryReduce(this.multiply(base, baseLength, this.remainderBuf, modulusLength), modulus, montInv, modulusLength);
      System.arraycopy(power, 0, accumulator, 0, modulusLength);

      while(exponent[exponentLength - 1] == 0) {
         --exponentLength;
      }

      int bitPos;
      // Finds the highest set bit of the top word. That bit is already covered by starting the
      // accumulator at the base, so the scan starts one bit lower. The long mask lets bit 31 be
      // tested.
      for(bitPos = 31; (exponent[exponentLength - 1] & 1L << bitPos) == 0L; --bitPos) {
      }

      // Every bit squares the accumulator, and a set bit also multiplies in the base. bitPos is
      // reset to 32 so the next word starts at bit 31. For exponent 5 (binary 101), the
      // accumulator goes base, base², base⁴, base⁵.
      for(int word = exponentLength - 1; word >= 0; bitPos = 32) {
         --bitPos;

         while(bitPos >= 0) {
            accumulator = this.montgomeryReduce(this.multiply(accumulator, modulusLength, accumulator, modulusLength), modulus, montInv, modulusLength);
            if ((exponent[word] & 1L << bitPos) != 0L) {
               accumulator = this.montgomeryReduce(this.multiply(accumulator, modulusLength, power, modulusLength), modulus, montInv, modulusLength);
            }

            --bitPos;
         }

         --word;
      }

      // The accumulator is padded with zeros to a double-length input. One reduction then
      // multiplies by R^-1, taking the result out of Montgomery form.
      for(int i = 0; i < 131; ++i) {
         this.workBuf[i] = 0;
      }

      System.arraycopy(accumulator, 0, this.workBuf, 0, modulusLength);
      return this.montgomeryReduce(this.workBuf, modulus, montInv, modulusLength);
   }

   /**
    * Subtracts the second operand from the first into resultBuf when the first is larger, and
    * returns the trimmed length. Equal operands give one zero word and length 1. A smaller first
    * operand returns -1 and leaves resultBuf as it was. compareTo decides by length first, so both
    * lengths must exclude zero top words for the result to follow the numeric values.
    */
   public int subtract(int[] firstOperand, int firstOperandLength, int[] secondOperand, int secondOperandLength) {
      // Starting the carry at 1 and adding complemented words means each step adds ~y + 1, the
      // two's-complement negation. carryOut 1 means there was no borrow.
      int carryOut = 1;
      int comparisonResult = 0;
      this.reset();
      comparisonResult = this.compareTo(firstOperand, firstOperandLength, secondOperand, secondOperandLength);
      if (comparisonResult == 1) {
         int i;
         for(i = 0; i < secondOperandLength; ++i) {
            this.addWithCarry(~secondOperand[i], carryOut);
            int borrow = this.result;
            int borrowOut = this.carry;
            this.addWithCarry(firstOperand[i], borrow);
            this.resultBuf[i] = this.result;
            carryOut = this.carry + borrowOut;
         }

         // A pending borrow (carryOut 0) takes one from each following word until it meets a
         // nonzero word. For example, [0, 1] minus [1] gives [0xFFFFFFFF, 0], which trims to
         // length 1.
         while(i < firstOperandLength) {
            this.resultBuf[i] = carryOut != 0 ? firstOperand[i] : firstOperand[i] - 1;
            if (carryOut == 0 && firstOperand[i] == 0) {
               carryOut = 0;
            } else {
               carryOut = 1;
            }

            ++i;
         }

         while(this.resultBuf[firstOperandLength - 1] == 0 && firstOperandLength > 1) {
            --firstOperandLength;
         }

         return firstOperandLength;
      } else if (comparisonResult == 0) {
         this.resultBuf[0] = 0;
         return 1;
      } else {
         return -1;
      }
   }

   /**
    * Returns dividend mod divisor as a new array. If the dividend is already smaller, it returns a
    * copy of it; otherwise it returns divisorLength words of the remainder that divide leaves. The
    * division path uses the full array lengths rather than the lengths passed in.
    */
   public int[] remainder(int[] dividend, int dividendLength, int[] divisor, int divisorLength) {
      if (this.compareTo(dividend, dividendLength, divisor, divisorLength) < 0) {
         int[] remainder = new int[dividendLength];
         System.arraycopy(dividend, 0, remainder, 0, dividendLength);
         return remainder;
      } else {
         this.divideArrays(dividend, divisor);
         int[] remainder = new int[divisorLength];
         System.arraycopy(this.remainderBuf, 0, remainder, 0, divisorLength);
         return remainder;
      }
   }

   /**
    * Squares operand[0..length) into a new array of 2·length words. Each cross product
    * operand[j]·operand[i] with j < i is formed once, the total is doubled, and the squares are
    * then added on the even word positions. For example, [3] gives [9, 0].
    */
   public int[] square(int[] operand, int length) {
      int[] product = new int[length * 2];

      this.reset();

      for(int i = 0; i < length * 2; ++i) {
         product[i] = 0;
      }

      // cross products operand[j] * operand[i] with j < i
      for(int i = 1; i < length; ++i) {
         int carryOut = 0;

         for(int j = 0; j < i; ++j) {
            this.multiplyWithCarry(operand[j], operand[i], product[i + j]);
            int lowWord = this.loWord;
            int highWord = this.highWord;
            this.addWithCarry(lowWord, carryOut);
            product[i + j] = this.result;
            carryOut = this.carry + highWord;
         }

         // Stores the row's carry at word 2i, which no earlier row has reached.
         product[i << 1] = carryOut;
      }

      // double the cross products
      for(int i = (length << 1) - 2; i > 0; --i) {
         // The top word is zero before doubling and only receives the carried bit.
         if ((product[i] & Integer.MIN_VALUE) != 0) {
            product[i + 1] ^= 1;
         }

         product[i] <<= 1;
      }

      // add the squares on the diagonal
      int carryOut = 0;

      // Each square covers words 2i and 2i+1; the carry out of word 2i+1 moves on to the next
      // square.
      for(int i = 0; i < length; ++i) {
         this.multiplyWithCarry(operand[i], operand[i], product[i << 1]);
         int lowWord = this.loWord;
         int highWord = this.highWord;
         this.addWithCarry(lowWord, carryOut);
         product[i << 1] = this.result;
         carryOut = this.carry + highWord;
         this.addWithCarry(product[(i << 1) + 1], carryOut);
         product[(i << 1) + 1] = this.result;
         carryOut = this.carry;
      }

      return product;
   }

   /**
    * Copies the dividend with two spare words, because divide writes above the dividend's top, so
    * the caller's array is left unchanged.
    */
   public int[] divideArrays(int[] dividend, int[] divisor) {
      return this.divide(java.util.Arrays.copyOf(dividend, dividend.length + 2), dividend.length, divisor, divisor.length);
   }

   /**
    * Computes multiplicand·multiplier + addend as unsigned values, splitting the 64-bit result
    * into loWord and highWord; the total never exceeds 2^64 - 1. It works on 16-bit halves so that
    * no partial product overflows. For example, 0x10000·0x10000 + 0 gives loWord 0 and highWord 1.
    */
   public void multiplyWithCarry(int multiplicand, int multiplier, int addend) {
      int multiplicandHigh = multiplicand >>> 16;
      multiplicand &= '\uffff';
      int multiplierHigh = multiplier >>> 16;
      multiplier &= '\uffff';
      int product1 = multiplicand * multiplier;
      int product2 = multiplicandHigh * multiplier;
      int product3 = multiplicand * multiplierHigh;
      // low·low is at most 0xFFFE0001, so adding a 16-bit value still fits in 32 unsigned bits.
      product1 = (int)((long)product1 + (long)(addend & '\uffff'));
      int middle = (product1 >>> 16) + (product2 & '\uffff') + (product3 & '\uffff') + (addend >>> 16);
      // XOR acts as OR here, because the shifted middle has zero low 16 bits.
      this.loWord = (product1 & '\uffff') ^ middle << 16;
      this.highWord = (int)((long)(multiplicandHigh * multiplierHigh) + (long)(middle >>> 16) + (long)(product2 >>> 16) + (long)(product3 >>> 16));
   }

   /**
    * Schoolbook product into a new, untrimmed array of firstOperandLength + secondOperandLength
    * words. Each row stores its final carry just above its last word. For example,
    * [0xFFFFFFFF]·[0xFFFFFFFF] gives [1, 0xFFFFFFFE].
    */
   public int[] multiply(int[] firstOperand, int firstOperandLength, int[] secondOperand, int secondOperandLength) {
      int[] result = new int[firstOperandLength + secondOperandLength];
      this.reset();

      for(int i = 0; i < firstOperandLength; ++i) {
         int carryOut = 0;

         for(int j = 0; j < secondOperandLength; ++j) {
            this.multiplyWithCarry(firstOperand[i], secondOperand[j], result[i + j]);
            int lowResult = this.loWord;
            int highResult = this.highWord;
            this.addWithCarry(lowResult, carryOut);
            result[i + j] = this.result;
            // a·b + c + d still fits in 64 bits when all four are 32-bit values, so carryOut fits
            // in one word.
            carryOut = this.carry + highResult;
         }

         result[i + secondOperandLength] = carryOut;
      }

      return result;
   }

   public int[] squareArray(int[] param) {
      return this.square(param, param.length);
   }

   public int[] remainderArrays(int[] dividend, int[] divisor) {
      return this.remainder(dividend, dividend.length, divisor, divisor.length);
   }

   public int[] multiplyAll(int[] first, int[] second) {
      return this.multiply(first, first.length, second, second.length);
   }

   public int subtractAll(int[] x, int[] y) {
      return this.subtract(x, x.length, y, y.length);
   }

   public int addAll(int[] x, int[] y) {
      return this.add(x, x.length, y, y.length);
   }

   /**
    * Returns 1, 0 or -1, comparing as unsigned numbers. A longer length counts as larger without
    * looking at the words. Equal lengths are compared word by word from the top.
    */
   public int compareTo(int[] first, int firstLength, int[] second, int secondLength) {
      byte comparisonResult = 0;
      if (firstLength > secondLength) {
         comparisonResult = 1;
      } else if (firstLength < secondLength) {
         comparisonResult = -1;
      } else {
         for(int i = firstLength - 1; i >= 0; --i) {
            if (((long)first[i] & 4294967295L) > ((long)second[i] & 4294967295L)) {
               comparisonResult = 1;
               break;
            }

            if (((long)first[i] & 4294967295L) < ((long)second[i] & 4294967295L)) {
               comparisonResult = -1;
               break;
            }
         }
      }

      return comparisonResult;
   }

   /**
    * carry is the carry out of bit 31: either both operands have the top bit set, or exactly one
    * does and the sum's top bit is clear. For example, 0xFFFFFFFF + 1 gives result 0 and carry 1.
    */
   public void addWithCarry(int x, int y) {
      this.sum = (int)((long)x & 4294967295L) + (int)((long)y & 4294967295L);
      this.carry = ((x & y) | (x ^ y) & ~this.sum) >>> 31;
      this.result = this.sum;
   }

   /**
    * Clears only the scalar scratch fields; the buffers keep their contents.
    */
   void reset() {
      this.loWord = this.sum = this.carry = this.highWord = this.result = 0;
   }

   /**
    * Returns the number of bytes the value occupies. It trims zero top words, then subtracts the
    * top word's leading zero bytes from 4·length. For example, [0x12345678, 0x0000ABCD] with
    * length 2 gives 6.
    */
   public static int byteLength(int[] words, int length) {
      int top;
      for(top = length - 1; words[length - 1] == 0 && length - 1 >= 0; top = --length - 1) {
      }

      if ((words[top] & -16777216) != 0) {
         return length << 2;
      } else if ((words[top] & 16711680) != 0) {
         return (length << 2) - 1;
      } else {
         return (words[top] & '\uff00') != 0 ? (length << 2) - 2 : (length << 2) - 3;
      }
   }

   public int compareLength(int[] x, int[] y) {
      return this.compareTo(x, x.length, y, y.length);
   }

   /**
    * Returns the Montgomery constant -modulus[0]^-1 mod 2^32. As a side effect it divides R
    * squared by the modulus, leaving R squared mod modulus in remainderBuf. modulus[0] must be odd
    * for the inverse to exist.
    */
   public int modInverse(int[] modulus, int length) {
      int inverseAdditive = 0;
      int[] remainder = new int[131];
      int multiplicativeInverse = 0;
      int inverse = 1;
      int bitValue = 2;

      // inverse of modulus[0] modulo 2^32, built one bit at a time
      for(int bitPos = 2; bitPos <= 32; ++bitPos) {
         // inverse is correct modulo 2^(bitPos-1). If the product modulo 2^bitPos is below
         // bitValue, it is already 1; otherwise adding bitValue corrects it. For modulus[0] = 3,
         // inverse goes 1, 3, 3, 11, and 3·11 = 33, which is 1 mod 16.
         if (((long)(-1 >>> 32 - bitPos) & ((long)(modulus[0] * inverse) & 4294967295L)) < ((long)bitValue & 4294967295L)) {
            multiplicativeInverse = inverse;
         } else {
            multiplicativeInverse = inverse + bitValue;
         }

         bitValue <<= 1;
         inverse = multiplicativeInverse;
      }

      for(int i = 0; i < length * 2; ++i) {
         remainder[i] = 0;
      }

      // A single 1 in word 2·length makes this number R squared.
      remainder[length << 1] = 1;
      int[] quotient = this.divide(remainder, (length << 1) + 1, modulus, length);
      System.arraycopy(quotient, 0, this.workBuf, 0, Math.min(quotient.length, this.workBuf.length));
      inverseAdditive = ~multiplicativeInverse + 1;
      return inverseAdditive;
   }

   /**
    * Returns a²·R^-1 mod m, squaring with 64-bit long arithmetic the same way square does and then
    * reducing in place. The returned array is trimmed, so it can be shorter than length words.
    */
   public int[] montgomerySquare(int[] a, int[] m, int mInverse, int length) {
      int[] p = new int[(a.length << 1) + 1];
      long t = 0L;
      int i;

      // cross products a[i] * a[j] with j < i
      for(i = 1; i < a.length; ++i) {
         t = 0L;

         for(int j = 0; j < i; ++j) {
            long k = (long)a[i] & 4294967295L;
            long g = t + (k * ((long)a[j] & 4294967295L) + ((long)p[i + j] & 4294967295L));
            p[i + j] = (int)(g & 4294967295L);
            t = g >>> 32;
         }

         p[i << 1] = (int)(t & 4294967295L);
      }

      for(i = (a.length - 1) << 1; i > 0; --i) {
         if ((p[i] & Integer.MIN_VALUE) != 0) {
            p[i + 1] ^= 1;
         }

         p[i] <<= 1;
      }

      t = 0L;

      for(i = 0; i < a.length; ++i) {
         long d = ((long)a[i] & 4294967295L) * ((long)a[i] & 4294967295L);
         long h = t + (d + ((long)p[i << 1] & 4294967295L));
         p[i << 1] = (int)(h & 4294967295L);
         long l = (h >>> 32) + ((long)p[(i << 1) + 1] & 4294967295L);
         p[(i << 1) + 1] = (int)(l & 4294967295L);
         t = l >>> 32;
      }

      // Montgomery reduction of the square
      for(i = 0; i < length; ++i) {
         // l makes p[0] + l·m[0] zero mod 2^32, so adding l·m clears the lowest word.
         long l = ((long)p[0] & 4294967295L) * ((long)mInverse & 4294967295L) & 4294967295L;
         long h = ((long)m[0] & 4294967295L) * l + ((long)p[0] & 4294967295L) >>> 32;

         int j;
         // Each word is written to position j-1, shifting the whole number down one word so p[0]
         // is always the next word to clear. After length rounds the value has been divided by R.
         for(j = 1; j < length; h = h >>> 32) {
            h += ((long)m[j] & 4294967295L) * l + ((long)p[j] & 4294967295L);
            p[j - 1] = (int)(h & 4294967295L);
            ++j;
         }

         // Words above the modulus's length only take the carry and move down one place.
         while(j <= (a.length << 1) - i) {
            h += (long)p[j] & 4294967295L;
            p[j - 1] = (int)(h & 4294967295L);
            h = h >>> 32;
            ++j;
         }

         --j;
         p[j] = (int)(h & 4294967295L);
      }

      // Trims zero top words, keeping at least 1. One subtraction of m then brings a value at or
      // above m back into range.
      for(i = length + 1; p[i - 1] == 0 && i > 1; --i) {
      }

      int[] w;
      if (this.compareTo(p, i, m, length) >= 0) {
         i = this.subtract(p, i, m, length);
         w = new int[i];
         System.arraycopy(this.resultBuf, 0, w, 0, i);
      } else {
         w = new int[i];
         System.arraycopy(p, 0, w, 0, i);
      }

      return w;
   }

   /**
    * Returns x·y·R^-1 mod m, interleaving multiplication and reduction. For each word of x it adds
    * x[i]·y and q·m, choosing q so the low word clears, then shifts the accumulator o down one
    * word. y must not be longer than length words. If x is shorter, the remaining rounds only
    * reduce, as though x had zero words there.
    */
   public int[] montgomeryMultiply(int[] x, int[] y, int[] m, int mInverse, int length) {
      int size = length + 1;
      int[] o = new int[size];
      int i;

      for(i = 0; i < x.length; ++i) {
         // temp11 is x[i]·y[0] + o[0], and temp21 is the reduction factor q. result carries two
         // parts: the carry from the q·m sum and the high half of the x·y sum.
         long temp11 = ((long)x[i] & 4294967295L) * ((long)y[0] & 4294967295L) + ((long)o[0] & 4294967295L);
         long temp21 = mInverse * temp11 & 4294967295L;
         long result = (((long)m[0] & 4294967295L) * temp21 + (temp11 & 4294967295L) >>> 32) + (temp11 >>> 32);

         int j;
         for(j = 1; j < y.length; ++j) {
            temp11 = ((long)x[i] & 4294967295L) * ((long)y[j] & 4294967295L) + ((long)o[j] & 4294967295L);
            long temp12 = result + (((long)m[j] & 4294967295L) * temp21 + (temp11 & 4294967295L));
            o[j - 1] = (int)(temp12 & 4294967295L);
            result = (temp12 >>> 32) + (temp11 >>> 32);
         }

         // Words of m beyond y's length only receive the q·m part.
         for(; j < length; ++j) {
            long temp12 = result + (((long)m[j] & 4294967295L) * temp21 + ((long)o[j] & 4294967295L));
            o[j - 1] = (int)(temp12 & 4294967295L);
            result = temp12 >>> 32;
         }

         // The top word absorbs the carry and can spill into o[length].
         result += (long)o[j] & 4294967295L;
         o[j - 1] = (int)(result & 4294967295L);
         o[j] = (int)(result >>> 32 & 4294967295L);
      }

      for(; i < length; ++i) {
         long temp21 = mInverse * ((long)o[0] & 4294967295L) & 4294967295L;
         long result = ((long)m[0] & 4294967295L) * temp21 + ((long)o[0] & 4294967295L) >>> 32;
         int j = 1;

         while(j < length) {
            long temp12 = result + (((long)m[j] & 4294967295L) * temp21 + ((long)o[j] & 4294967295L));
            o[j - 1] = (int)temp12;
            result = temp12 >>> 32;
            ++j;
         }

         result += (long)o[j] & 4294967295L;
         o[j - 1] = (int)result;
         o[j] = (int)(result >>> 32);
      }

      for(i = size; o[i - 1] == 0 && i > 1; --i) {
      }

      if (this.compareTo(o, i, m, length) >= 0) {
         i = this.subtract(o, i, m, length);
         int[] reduced = new int[i];
         System.arraycopy(this.resultBuf, 0, reduced, 0, i);
         return reduced;
      } else {
         int[] product = new int[i];
         System.arraycopy(o, 0, product, 0, i);
         return product;
      }
   }

   /**
    * Computes base^exponent mod modulus in Montgomery form using a sliding window of 4 bits, or 5
    * bits when the exponent has more than 100 set bits. table holds odd powers of the base. Each
    * window costs one square per bit plus one table multiply, and each zero bit between windows
    * costs one square.
    */
   public int[] modPowWindow(int[] base, int baseLength, int[] exponent, int exponentLength, int[] modulus, int modulusLength) {
      int[] result = new int[0];
      int[][] table = new int[64][];
      // bucket[k] holds bit k of the exponent, where k = word·32 + bit.
      byte[] bucket = new byte[exponentLength * 32];
      int bits = 0;

      for(int word = exponentLength - 1; word >= 0; --word) {
         for(int bit = 31; bit >= 0; --bit) {
            if ((exponent[word] & 1 << bit) != 0) {
               ++bits;
               bucket[word * 32 + bit] = 1;
            }
         }
      }

      int i;
      for(i = exponent.length * 32 - 1; bucket[i] == 0 && i > 0; --i) {
      }

      int windowSize;
      if (bits > 100) {
         windowSize = 5;
      } else {
         windowSize = 4;
      }

      int mInverse = this.modInverse(modulus, modulusLength);

      int length;
      // rSquared is the R squared mod modulus that modInverse just left in remainderBuf, trimmed
      // of zero top words.
      for(length = this.remainderBuf.length; this.remainderBuf[length - 1] == 0 && length > 1; --length) {
      }

      int[] rSquared = new int[length];
      System.arraycopy(this.remainderBuf, 0, rSquared, 0, length);
      // Converts the base to base·R with a Montgomery product against R squared. A base longer
      // than the modulus is first reduced, which divides by R, and then multiplied by R squared
      // twice.
      if (this.compareLength(base, modulus) > 0) {
         table[0] = this.montgomeryMultiply(this.montgomeryMultiply(this.montgomeryReduce(base, modulus, mInverse, modulusLength), rSquared, modulus, mInverse, modulusLength), rSquared, modulus, mInverse, modulusLength);
      } else {
         table[0] = this.montgomeryMultiply(base, rSquared, modulus, mInverse, modulusLength);
      }

      // squared is base² in Montgomery form, so table[g] holds base^(2g+1); with 4-bit windows,
      // table[7] is base^15.
      int[] squared = this.montgomerySquare(table[0], modulus, mInverse, modulusLength);
      // Reducing R squared gives R mod modulus, which is the Montgomery form of 1.
      int[] accumulator = this.montgomeryReduce(this.remainderBuf, modulus, mInverse, modulusLength);
      int g = 1;

      while(g < 1 << windowSize - 1) {
         table[g] = this.montgomeryMultiply(table[g - 1], squared, modulus, mInverse, modulusLength);
         ++g;
      }

      while(i >= 0) {
         // A set bit opens a window of up to windowSize bits, fewer near bit 0, collected top bit
         // first into windowBits.
         if (bucket[i] != 0) {
            int span = 1;
            byte windowBits = 1;

            while(span < windowSize) {
               int index = i - span;
               if (index < 0) {
                  break;
               }

               byte next = bucket[index];
               ++span;
               windowBits = (byte)((byte)(windowBits << 1) ^ next);
            }

            // drop trailing zero bits from the window
            for(; (windowBits & 1) == 0; windowBits >>>= 1) {
               --span;
            }

            // For example, bits 1,0,1,0 give windowBits 10 and span 4. Dropping the trailing zero
            // leaves 5 and span 3, so the accumulator is squared three times and multiplied by
            // table[2] = base^5; the dropped zero becomes a plain square on the next pass.
            for(int k = 0; k < span; ++k) {
               accumulator = this.montgomerySquare(accumulator, modulus, mInverse, modulusLength);
            }

            accumulator = this.montgomeryMultiply(accumulator, table[windowBits >>> 1], modulus, mInverse, modulusLength);
            i -= span;
         } else {
            --i;
            accumulator = this.montgomerySquare(accumulator, modulus, mInverse, modulusLength);
         }
      }

      return this.montgomeryReduce(accumulator, modulus, mInverse, modulusLength);
   }

   public int[] modPowArrays(int[] base, int[] exponent, int[] param) {
      return this.modPowBinary(base, base.length, exponent, exponent.length, param, param.length);
   }

   public int modInverseArrayLength(int[] exponent) {
      return this.modInverse(exponent, exponent.length);
   }

   /**
    * Montgomery reduction: returns x·R^-1 mod y as exactly length words, where inv is the value
    * modInverse returns. Only the first 2·length words of x are read.
    */
   public int[] montgomeryReduce(int[] x, int[] y, int inv, int length) {
      int[] t = new int[length * 2 + 1];
      this.reset();
      System.arraycopy(x, 0, t, 0, x.length < length * 2 ? x.length : length * 2);
      int carryOut = 0;

      for(int i = 0; i < length; ++i) {
         // factor makes word i zero mod 2^32 once factor·y is added at word i.
         int factor = t[i] * inv;

         int j;
         for(j = 0; j < length; ++j) {
            this.multiplyWithCarry(y[j], factor, t[i + j]);
            int low = this.loWord;
            int high = this.highWord;
            this.addWithCarry(low, carryOut);
            t[i + j] = this.result;
            carryOut = this.carry + high;
         }

         // The carry runs upward until it is absorbed, which leaves carryOut at 0 for the next
         // round.
         for(; carryOut != 0; carryOut = this.carry) {
            this.addWithCarry(t[i + j], carryOut);
            t[i + j] = this.result;
            ++j;
         }
      }

      // Dividing by R is a shift down by length words; t[length] holds any overflow word.
      int[] u = new int[length + 1];
      System.arraycopy(t, length, u, 0, length + 1);
      System.arraycopy(u, 0, t, 0, length + 1);
      // Subtracts y once, as ~y plus 1, when the shifted value reaches the modulus. Only the low
      // length words are returned.
      if (t[length] != 0 || this.compareTo(t, length, y, length) >= 0) {
         int borrow = 1;

         for(int i = 0; i < length; ++i) {
            this.addWithCarry(~y[i], borrow);
            int partial = this.result;
            int partialCarry = this.carry;
            this.addWithCarry(t[i], partial);
            t[i] = this.result;
            borrow = partialCarry + this.carry;
         }
      }

      u = new int[length];
      System.arraycopy(t, 0, u, 0, u.length);
      return u;
   }

   /**
    * Squares operand[0..length) with one Karatsuba step and leaves the 2·length-word result in
    * workBuf. With a0 as the low half and a1 as the high half, it places a0² at word 0 and a1² at
    * word length. It then adds a0² + a1² - (a0 - a1)², which equals 2·a0·a1, at word halfLength.
    */
   public int karatsubaMultiply(int[] operand, int length) {
      int[] difference = new int[33];
      int[] middle = new int[131];
      int halfLength = length >>> 1;

      for(int i = 0; i < 131; ++i) {
         middle[i] = 0;
      }

      for(int i = 0; i < length * 2; ++i) {
         this.workBuf[i] = 0;
      }

      int[] squared = this.square(operand, halfLength);
      System.arraycopy(squared, 0, this.workBuf, 0, halfLength * 2);
      int[] upper = new int[halfLength];
      System.arraycopy(operand, halfLength, upper, 0, halfLength);
      System.arraycopy(this.square(upper, halfLength), 0, this.workBuf, length, halfLength * 2);
      int count;
      // The difference is taken as |a0 - a1|, because subtract needs the larger operand first; the
      // square is the same either way.
      if (this.compareTo(operand, halfLength, upper, halfLength) >= 0) {
         count = this.subtract(operand, halfLength, upper, halfLength);
         System.arraycopy(this.resultBuf, 0, difference, 0, count);
      } else {
         count = this.subtract(upper, halfLength, operand, halfLength);
         System.arraycopy(this.resultBuf, 0, difference, 0, count);
      }

      int[] shifted = new int[length + halfLength];
      System.arraycopy(this.workBuf, length, shifted, 0, length);
      count = this.add(this.workBuf, length, shifted, length);
      System.arraycopy(this.tempBuf, 0, middle, 0, count);
      System.arraycopy(this.workBuf, halfLength, shifted, 0, length + halfLength);
      count = this.add(shifted, length + halfLength, middle, count);
      System.arraycopy(this.tempBuf, 0, this.workBuf, halfLength, count);
      // Subtracting the squared difference leaves exactly 2·a0·a1 added at word halfLength.
      System.arraycopy(this.square(difference, halfLength), 0, middle, 0, halfLength * 2);
      System.arraycopy(this.workBuf, halfLength, shifted, 0, length + halfLength);
      count = this.subtract(shifted, length + halfLength, middle, halfLength * 2);
      System.arraycopy(this.resultBuf, 0, this.workBuf, halfLength, count);
      return length * 2;
   }

   /**
    * Multiplies x by y, each length words long, with one Karatsuba step into workBuf. x0·y0 goes
    * at word 0 and x1·y1 at word length. The middle term, x0·y0 + x1·y1 - (x0 - x1)(y0 - y1), is
    * added at word halfLength.
    */
   public int karatsubaCombine(int[] x, int[] y, int length) {
      int[] n0x = new int[33];
      int[] n0y = new int[33];
      int[] m00 = new int[131];
      int halfLength = length >>> 1;

      for(int j = 0; j < this.workBuf.length; ++j) {
         this.workBuf[j] = 0;
      }

      // n0x and n0y first hold the high halves, then |x0 - x1| and |y0 - y1|.
      System.arraycopy(x, halfLength, n0x, 0, halfLength);
      System.arraycopy(y, halfLength, n0y, 0, halfLength);
      int[] m11 = this.multiply(n0x, halfLength, n0y, halfLength);
      System.arraycopy(m11, 0, this.workBuf, length, halfLength * 2);
      System.arraycopy(this.multiply(x, halfLength, y, halfLength), 0, this.workBuf, 0, halfLength * 2);

      // signFlip tracks whether the product of the two differences is negative
      int xLength;
      int signFlip;
      if (this.compareTo(x, halfLength, n0x, halfLength) >= 0) {
         xLength = this.subtract(x, halfLength, n0x, halfLength);
         System.arraycopy(this.resultBuf, 0, n0x, 0, xLength);
         signFlip = 0;
      } else {
         xLength = this.subtract(n0x, halfLength, x, halfLength);
         System.arraycopy(this.resultBuf, 0, n0x, 0, xLength);
         signFlip = 1;
      }

      int yLength;
      if (this.compareTo(y, halfLength, n0y, halfLength) >= 0) {
         yLength = this.subtract(y, halfLength, n0y, halfLength);
         System.arraycopy(this.resultBuf, 0, n0y, 0, yLength);
      } else {
         yLength = this.subtract(n0y, halfLength, y, halfLength);
         System.arraycopy(this.resultBuf, 0, n0y, 0, yLength);
         signFlip ^= 1;
      }

      int[] high = new int[length];
      int[] low = new int[length * 2];
      System.arraycopy(this.workBuf, 0, low, 0, length);
      System.arraycopy(this.workBuf, length, high, 0, length);
      int count = this.add(high, length, low, length);
      System.arraycopy(this.tempBuf, 0, m00, 0, count);
      System.arraycopy(this.workBuf, halfLength, low, 0, length + halfLength);
      count = this.add(low, length + halfLength, m00, count);
      System.arraycopy(this.tempBuf, 0, this.workBuf, halfLength, count);
      int[] crossProduct = this.multiply(n0x, xLength, n0y, yLength);
      System.arraycopy(this.workBuf, halfLength, low, 0, length + halfLength);
      // When signFlip is set, (x0 - x1)(y0 - y1) is negative, so subtracting it means adding the
      // product of the absolute values.
      if (signFlip != 0) {
         count = this.add(low, length + halfLength, crossProduct, xLength + yLength);
         System.arraycopy(this.tempBuf, 0, this.workBuf, halfLength, count);
      } else {
         count = this.subtract(low, length + halfLength, crossProduct, xLength + yLength);
         System.arraycopy(this.resultBuf, 0, this.workBuf, halfLength, count);
      }

      return length * 2;
   }

   public int karatsubaSquare(int[] param) {
      return this.karatsubaMultiply(param, param.length);
   }

   /**
    * Divides the 64-bit value high:low by divisor bit by bit and returns the 32-bit quotient; all
    * starting bits of the quotient argument are shifted out. It relies on divisor having its top
    * bit set and on high being below divisor.
    */
   public int divideWord(int quotient, int high, int low, int divisor) {
      // pendingBit records a bit shifted out of high. The remainder is then at least 2^32, which
      // is above any divisor, so the next step subtracts unconditionally.
      boolean pendingBit = false;
      if ((high & Integer.MIN_VALUE) != 0) {
         pendingBit = true;
      } else {
         pendingBit = false;
      }

      for(int i = 1; i <= 32; ++i) {
         high <<= 1;
         int overflow = low >>> 32 - i & 1;
         high ^= overflow;
         quotient <<= 1;
         if (pendingBit) {
            quotient ^= 1;
            high -= divisor;
            pendingBit = false;
         }

         // Only a remainder with its top bit set can reach the normalised divisor; a smaller one
         // will exceed the divisor after the next shift.
         if ((high & Integer.MIN_VALUE) != 0) {
            if (((long)high & 4294967295L) >= ((long)divisor & 4294967295L)) {
               quotient ^= 1;
               high -= divisor;
            } else {
               pendingBit = true;
            }
         }
      }

      return quotient;
   }

   /**
    * XORs each char with one of two constants, alternating backwards from the last char: the last
    * char with 106, the one before with 71, and so on. Applying it twice returns the input.
    */
   public static String xorChars(String source) {
      int sourceLength = source.length();
      char[] buffer = new char[sourceLength];

      while(--sourceLength >= 0) {
         buffer[sourceLength] = (char)(source.charAt(sourceLength) ^ 106);
         if (--sourceLength < 0) {
            break;
         }

         buffer[sourceLength] = (char)(source.charAt(sourceLength) ^ 71);
      }

      return new String(buffer);
   }

   /**
    * Returns its argument unchanged, as decodeString, unscramble and errorMessage also do.
    */
   public static String decode(String encoded) {
      return encoded;
   }

   public static String decodeString(String encoded) {
      return encoded;
   }

   public static String unscramble(String encoded) {
      return encoded;
   }

   public static String errorMessage(String encoded) {
      return encoded;
   }

   public int[] modExpStep(int[] base, int baseLength, int[] exponent, int exponentLength, int[] modulus, int modulusLength) {
      return this.modPowWindow(base, baseLength, exponent, exponentLength, modulus, modulusLength);
   }

   /**
    * Uses the full array lengths, so any zero top words in the inputs are counted.
    */
   public int[] powMod(int[] base, int[] exponent, int[] modulus) {
      return this.modPowWindow(base, base.length, exponent, exponent.length, modulus, modulus.length);
   }
}
