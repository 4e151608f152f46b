package com.dalleria.mvaccine.crypto;

public final class CertificateEnvelope {
   private int version;
   private byte[] certBytes;
   private byte[] publicKey;
   private byte[] signature;
   public BerCodec reader = new BerCodec();

   public void parse(byte[] data) throws CryptoException {
      int offset = 0;
      ParseState seq = this.reader.decodeSequence(data, offset);
      offset += seq.consumed;
      ParseState ver = this.reader.decodeInteger(data, offset);
      this.version = ver.offset;
      offset += ver.consumed;
      ParseState attrs = this.reader.decodeSequence(data, offset);
      int attrsTotal = attrs.consumed + attrs.length;
      this.certBytes = new byte[attrsTotal];
      System.arraycopy(data, offset, this.certBytes, 0, attrsTotal);
      offset += attrsTotal;
      ParseState pubKey = this.reader.decodeOctetString(data, offset);
      offset += pubKey.consumed;
      this.publicKey = pubKey.data;
      this.signature = new byte[20];
      System.arraycopy(data, data.length - 20, this.signature, 0, 20);
   }

   public byte[] getCertBytes() {
      return this.certBytes;
   }

   public byte[] buildSignedAttrs(byte[] data, byte[] signedAttrs) {
      byte[] header = this.reader.encodeUnsignedInt(0);
      byte[] algorithmId = ObjectIds.RSA_PKCS1_ALG;
      byte[] attrsOid = null;
      byte[] content = this.reader.encodeOctetString(data);
      int extraLength = 0;
      if (signedAttrs != null) {
         attrsOid = ObjectIds.RANDOM_NUM_ATTRIBUTE_HEADER;
         extraLength = attrsOid.length + signedAttrs.length;
      }

      byte[] body = new byte[header.length + algorithmId.length + content.length + extraLength];
      int pos = 0;
      System.arraycopy(header, 0, body, pos, header.length);
      pos += header.length;
      System.arraycopy(algorithmId, 0, body, pos, algorithmId.length);
      pos += algorithmId.length;
      System.arraycopy(content, 0, body, pos, content.length);
      pos += content.length;
      if (extraLength != 0) {
         System.arraycopy(attrsOid, 0, body, pos, attrsOid.length);
         pos += attrsOid.length;
         System.arraycopy(signedAttrs, 0, body, pos, signedAttrs.length);
         pos += signedAttrs.length;
      }

      return this.reader.encodeSequence(body);
   }

   public CertificateEnvelope() {
   }

   public CertificateEnvelope(byte[] certData) throws CryptoException {
      this.parse(certData);
   }

   public CertificateEnvelope(byte[] encoded, byte[] signedAttrs) throws CryptoException {
      this.parse(this.buildSignedAttrs(encoded, signedAttrs));
   }

   public byte[] getPublicKey() {
      return this.publicKey;
   }

   public int getVersion() {
      return this.version;
   }

   public byte[] getSignature() {
      return this.signature;
   }

   // Undoes the alternating two-key XOR applied to string literals, from the end backwards.
   public static String decode(String encoded) {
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

   public static String errorMessage(String encoded) {
      return encoded;
   }

   public static String decodeText(String encoded) {
      return encoded;
   }
}
