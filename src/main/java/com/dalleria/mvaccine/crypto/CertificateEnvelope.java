/*
 * Parses and builds a private-key info structure with the BER helpers of one shared BerCodec.
 * parse walks an outer sequence, an integer version, an algorithm sequence kept whole, and an
 * octet string holding the key, then takes the random number from the tail of the input.
 * buildKeyInfo lays out the same fields with version 0 and a fixed algorithm identifier,
 * optionally followed by an attribute header and random bytes. The two-argument constructor chains
 * build and parse, so the getters always return parsed values.
 */
package com.dalleria.mvaccine.crypto;

public final class CertificateEnvelope {
   private int version;
   private byte[] algorithmId;
   private byte[] privateKey;
   private byte[] randomNum;
   public BerCodec reader = new BerCodec();

   public void parse(byte[] data) throws CryptoException {
      int offset = 0;
      // Only the outer sequence header is consumed, so the offset moves straight into its content;
      // the declared length is not compared with data.length.
      ParseState seq = this.reader.decodeSequence(data, offset);
      offset += seq.consumed;
      ParseState versionState = this.reader.decodeInteger(data, offset);
      this.version = versionState.intValue;
      offset += versionState.consumed;
      ParseState algorithm = this.reader.decodeSequence(data, offset);
      // The algorithm identifier is copied with its own tag and length bytes: consumed is the
      // header size and length the content size, so a 2-byte header and 13 content bytes copy 15
      // bytes.
      int algorithmLength = algorithm.consumed + algorithm.length;
      this.algorithmId = new byte[algorithmLength];
      System.arraycopy(data, offset, this.algorithmId, 0, algorithmLength);
      offset += algorithmLength;
      ParseState key = this.reader.decodeOctetString(data, offset);
      offset += key.consumed;
      this.privateKey = key.data;
      // The random number is always the last 20 bytes of the whole input, whatever the parsed
      // fields hold, and shorter input makes arraycopy throw; when buildKeyInfo got a null
      // randomNum, these bytes come from the end of the key octet string.
      this.randomNum = new byte[20];
      System.arraycopy(data, data.length - 20, this.randomNum, 0, 20);
   }

   public byte[] getAlgorithmId() {
      return this.algorithmId;
   }

   public byte[] buildKeyInfo(byte[] privateKey, byte[] randomNum) {
      byte[] version = this.reader.encodeUnsignedInt(0);
      byte[] algorithmId = ObjectIds.RSA_PKCS1_ALG;
      // With a null randomNum the header stays null and extraLength stays 0, which is what makes
      // the copy step further down skip both arrays.
      byte[] attributesHeader = null;
      byte[] content = this.reader.encodeOctetString(privateKey);
      int extraLength = 0;
      if (randomNum != null) {
         attributesHeader = ObjectIds.RANDOM_NUM_ATTRIBUTE_HEADER;
         extraLength = attributesHeader.length + randomNum.length;
      }

      byte[] body = new byte[version.length + algorithmId.length + content.length + extraLength];
      int pos = 0;
      System.arraycopy(version, 0, body, pos, version.length);
      pos += version.length;
      System.arraycopy(algorithmId, 0, body, pos, algorithmId.length);
      pos += algorithmId.length;
      System.arraycopy(content, 0, body, pos, content.length);
      pos += content.length;
      if (extraLength != 0) {
         System.arraycopy(attributesHeader, 0, body, pos, attributesHeader.length);
         pos += attributesHeader.length;
         System.arraycopy(randomNum, 0, body, pos, randomNum.length);
         pos += randomNum.length;
      }

      // The concatenated fields are wrapped in one outer sequence, the first thing parse expects.
      return this.reader.encodeSequence(body);
   }

   public CertificateEnvelope() {
   }

   public CertificateEnvelope(byte[] keyInfo) throws CryptoException {
      this.parse(keyInfo);
   }

   public CertificateEnvelope(byte[] privateKey, byte[] randomNum) throws CryptoException {
      this.parse(this.buildKeyInfo(privateKey, randomNum));
   }

   public byte[] getPrivateKey() {
      return this.privateKey;
   }

   public int getVersion() {
      return this.version;
   }

   public byte[] getRandomNum() {
      return this.randomNum;
   }

   // Undoes the alternating two-key XOR applied to string literals, from the end backwards.
   public static String decode(String encoded) {
      // Characters are taken in pairs from the last index down, the last of each pair XORed with
      // 81 and the one before with 77; for length 3, index 2 uses 81, index 1 uses 77 and index 0
      // uses 81.
      int length = encoded.length();
      char[] decoded = new char[length];
      int offset = length - 1;

      while(offset >= 0) {
         char c = encoded.charAt(offset);
         int next = offset - 1;
         decoded[offset] = (char)(c ^ 81);
         if (next < 0) {
            break;
         }

         offset = next - 1;
         decoded[next] = (char)(encoded.charAt(next) ^ 77);
      }

      return new String(decoded);
   }

   /**
    * Both this and decodeText return their argument unchanged.
    */
   public static String errorMessage(String encoded) {
      return encoded;
   }

   public static String decodeText(String encoded) {
      return encoded;
   }
}
