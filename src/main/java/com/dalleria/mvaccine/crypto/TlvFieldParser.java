package com.dalleria.mvaccine.crypto;

public final class TlvFieldParser {
   public static final int MAX_ENTRIES = 10;
   int version;
   BerCodec reader;
   byte[] encoded;
   byte[] keyBytes;
   byte[][] entries;
   byte[] signature;
   byte[] trailer;
   int entryCount;

   public void encode() throws CryptoException {
      StringBuffer parts = new StringBuffer();
      parts.append(CertificateEnvelope.decode(""));
      parts.append(this.keyBytes == null ? null : new String(this.keyBytes));
      parts.append(',');
      int index = 0;

      while(index < this.entryCount) {
         parts.append(BerCodec.decode(""));
         parts.append(new String(this.entries[index]));
         ++index;
         parts.append(',');
      }

      parts.append(CertificateEnvelope.decode(""));
      parts.append(this.signature == null ? null : new String(this.signature));
      parts.append(',');
      parts.append(BerCodec.decode(""));
      parts.append(this.trailer == null ? null : new String(this.trailer));
      this.encoded = parts.toString().getBytes();
   }

   public TlvFieldParser(byte[] data, int offset) throws CryptoException {
      this.reader = new BerCodec();
      this.encoded = null;
      this.keyBytes = null;
      this.entries = new byte[10][];
      this.signature = null;
      this.trailer = null;
      this.entryCount = 0;
      ParseState seq = this.reader.decodeSequence(data, offset);
      int seqLen = seq.length;
      int contentOffset = offset + seq.consumed;
      int consumed = contentOffset + this.parseFields(data, contentOffset, seqLen) - offset;
      this.setVersion(consumed);
      this.encode();
   }

   // Reads a PrintableString (19) or UTF8String (12) value with a one-byte length.
   public byte[] readBytes(byte[] data, int offset) throws CryptoException {
      byte type = data[offset];
      int pos = offset + 1;
      if (type != 19 && type != 12) {
         throw new CryptoException(CertificateEnvelope.decode(""));
      } else {
         if (pos >= data.length) {
            throw new CryptoException(CertificateEnvelope.decode(""));
         }

         byte len = data[pos];
         ++pos;
         if (len < 0 || len > data.length - pos) {
            throw new CryptoException(CertificateEnvelope.decode(""));
         }

         byte[] result = new byte[len];
         System.arraycopy(data, pos, result, 0, len);
         return result;
      }
   }

   public int parseField(byte[] data, int offset) throws CryptoException {
      int origOff = offset;
      ParseState set = this.reader.decodeSet(data, offset);
      offset += set.consumed;
      int contentEnd = offset + set.length;
      ParseState attrSeq = this.reader.decodeSequence(data, offset);
      offset += attrSeq.consumed;
      int pos;
      if (this.reader.compareRange(ObjectIds.COUNTRY_OID, 0, data, offset, ObjectIds.COUNTRY_OID.length) == 0) {
         offset += ObjectIds.COUNTRY_OID.length;
         this.trailer = this.readBytes(data, offset);
         pos = offset + (this.trailer.length + 2);
      } else if (this.reader.compareRange(ObjectIds.ORGANIZATION_OID, 0, data, offset, ObjectIds.ORGANIZATION_OID.length) == 0) {
         offset += ObjectIds.ORGANIZATION_OID.length;
         this.signature = this.readBytes(data, offset);
         pos = offset + (this.signature.length + 2);
      } else if (this.reader.compareRange(ObjectIds.ORGANIZATIONAL_UNIT_OID, 0, data, offset, ObjectIds.ORGANIZATIONAL_UNIT_OID.length) == 0) {
         offset += ObjectIds.ORGANIZATIONAL_UNIT_OID.length;
         this.entries[this.entryCount] = this.readBytes(data, offset);
         pos = offset + (this.entries[this.entryCount].length + 2);
         ++this.entryCount;
         if (this.entryCount >= MAX_ENTRIES) {
            throw new CryptoException(BerCodec.decode(""));
         }
      } else {
         if (this.reader.compareRange(ObjectIds.COMMON_NAME_OID, 0, data, offset, ObjectIds.COMMON_NAME_OID.length) != 0) {
            return contentEnd - origOff;
         }

         offset += ObjectIds.COMMON_NAME_OID.length;
         this.keyBytes = this.readBytes(data, offset);
         pos = offset + (this.keyBytes.length + 2);
      }

      return pos - origOff;
   }

   public byte[][] getEntries() {
      return this.entries;
   }

   public void setVersion(int version) {
      this.version = version;
   }

   public byte[] getEncoded() {
      return this.encoded;
   }

   public byte[] getTrailer() {
      return this.trailer;
   }

   public byte[] getKeyBytes() {
      return this.keyBytes;
   }

   public int getVersion() {
      return this.version;
   }

   public int parseFields(byte[] data, int offset, int totalLength) throws CryptoException {
      int consumed = 0;

      while(true) {
         consumed += this.parseField(data, offset + consumed);
         if (consumed >= totalLength) {
            return consumed;
         }

         if (consumed < 0) {
            return consumed;
         }
      }
   }

   public byte[] getSignature() {
      return this.signature;
   }
}
