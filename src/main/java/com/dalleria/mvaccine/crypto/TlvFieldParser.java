/*
 * Parses a distinguished name: a sequence of sets, each holding one attribute whose identifier is
 * matched against fixed country, organization, organizational-unit and common-name OIDs and whose
 * string value is kept. The constructor reads the sequence header, lets parseFields loop
 * parseField over the content, records the bytes consumed from the starting offset, and then calls
 * encode to build a comma-separated text form. Fields stay null when their attribute is absent,
 * and organizational units accumulate in a fixed array counted by unitCount.
 */
package com.dalleria.mvaccine.crypto;

public final class TlvFieldParser {
   public static final int MAX_UNITS = 10;
   int encodedLength;
   BerCodec reader;
   byte[] encoded;
   byte[] commonName;
   byte[][] organizationalUnits;
   byte[] organization;
   byte[] country;
   int unitCount;

   public void encode() throws CryptoException {
      // Output order is common name, each organizational unit, organization, then country, each
      // after a label; a null field appends the text "null", as StringBuffer does for a null
      // String.
      StringBuffer parts = new StringBuffer();
      parts.append(CertificateEnvelope.decode(""));
      parts.append(this.commonName == null ? null : new String(this.commonName));
      parts.append(',');
      int index = 0;

      while(index < this.unitCount) {
         parts.append(BerCodec.decode(""));
         parts.append(new String(this.organizationalUnits[index]));
         ++index;
         parts.append(',');
      }

      parts.append(CertificateEnvelope.decode(""));
      parts.append(this.organization == null ? null : new String(this.organization));
      parts.append(',');
      parts.append(BerCodec.decode(""));
      parts.append(this.country == null ? null : new String(this.country));
      // getBytes uses the platform default charset.
      this.encoded = parts.toString().getBytes();
   }

   public TlvFieldParser(byte[] data, int offset) throws CryptoException {
      this.reader = new BerCodec();
      this.encoded = null;
      this.commonName = null;
      this.organizationalUnits = new byte[MAX_UNITS][];
      this.organization = null;
      this.country = null;
      this.unitCount = 0;
      ParseState seq = this.reader.decodeSequence(data, offset);
      int seqLen = seq.length;
      int contentOffset = offset + seq.consumed;
      // The recorded length runs from offset to the end of the last field: offset 10, a 2-byte
      // header and 40 content bytes give 42.
      int consumed = contentOffset + this.parseFields(data, contentOffset, seqLen) - offset;
      this.setEncodedLength(consumed);
      this.encode();
   }

   // Reads a PrintableString (19) or UTF8String (12) value with a one-byte length.
   public byte[] readBytes(byte[] data, int offset) throws CryptoException {
      byte type = data[offset];
      int pos = offset + 1;
      if (type != BerCodec.TAG_PRINTABLE_STRING && type != BerCodec.TAG_UTF8_STRING) {
         throw new CryptoException(CertificateEnvelope.decode(""));
      } else {
         if (pos >= data.length) {
            throw new CryptoException(CertificateEnvelope.decode(""));
         }

         // Only one-byte lengths are accepted; a length byte with its high bit set is negative in
         // Java and is rejected, so values over 127 bytes fail.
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
         this.country = this.readBytes(data, offset);
         // The + 2 skips the string's tag and length bytes, so pos ends just after the value.
         pos = offset + (this.country.length + 2);
      } else if (this.reader.compareRange(ObjectIds.ORGANIZATION_OID, 0, data, offset, ObjectIds.ORGANIZATION_OID.length) == 0) {
         offset += ObjectIds.ORGANIZATION_OID.length;
         this.organization = this.readBytes(data, offset);
         pos = offset + (this.organization.length + 2);
      } else if (this.reader.compareRange(ObjectIds.ORGANIZATIONAL_UNIT_OID, 0, data, offset, ObjectIds.ORGANIZATIONAL_UNIT_OID.length) == 0) {
         offset += ObjectIds.ORGANIZATIONAL_UNIT_OID.length;
         this.organizationalUnits[this.unitCount] = this.readBytes(data, offset);
         pos = offset + (this.organizationalUnits[this.unitCount].length + 2);
         ++this.unitCount;
         // The limit is checked after storing and counting, so a tenth unit fills the last slot
         // and then throws; at most nine units are accepted.
         if (this.unitCount >= MAX_UNITS) {
            throw new CryptoException(BerCodec.decode(""));
         }
      } else {
         // An unrecognised attribute is skipped by returning the whole set's size, header plus
         // content, so parsing resumes at the next set.
         if (this.reader.compareRange(ObjectIds.COMMON_NAME_OID, 0, data, offset, ObjectIds.COMMON_NAME_OID.length) != 0) {
            return contentEnd - origOff;
         }

         offset += ObjectIds.COMMON_NAME_OID.length;
         this.commonName = this.readBytes(data, offset);
         pos = offset + (this.commonName.length + 2);
      }

      return pos - origOff;
   }

   public byte[][] getOrganizationalUnits() {
      return this.organizationalUnits;
   }

   public void setEncodedLength(int encodedLength) {
      this.encodedLength = encodedLength;
   }

   public byte[] getEncoded() {
      return this.encoded;
   }

   public byte[] getCountry() {
      return this.country;
   }

   public byte[] getCommonName() {
      return this.commonName;
   }

   public int getEncodedLength() {
      return this.encodedLength;
   }

   public int parseFields(byte[] data, int offset, int totalLength) throws CryptoException {
      int consumed = 0;

      while(true) {
         consumed += this.parseField(data, offset + consumed);
         // The loop ends once the summed field sizes reach or pass totalLength; the negative check
         // returns early if a field size drove the sum below zero.
         if (consumed >= totalLength) {
            return consumed;
         }

         if (consumed < 0) {
            return consumed;
         }
      }
   }

   public byte[] getOrganization() {
      return this.organization;
   }
}
