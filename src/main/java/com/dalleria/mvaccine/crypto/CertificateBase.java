/*
 * Parses a DER-encoded X.509 certificate with a BerCodec and stores its parts in fields. parse
 * reads the outer SEQUENCE header, then parseTbsCertificate calls the field parsers in a fixed
 * order: version, serial, algorithm, issuer, validity, subject, public key, then up to three
 * optional context-tagged blocks. Each parser returns the bytes it consumed, and the caller adds
 * that to its running offset. The signature algorithm is then skipped and the signature BIT STRING
 * stored. Validity times are rewritten with a nine-hour shift, and checkValidity compares them
 * with today's date.
 */
package com.dalleria.mvaccine.crypto;

import java.util.Calendar;

public class CertificateBase {
    public static final String EMPTY_TEXT = "";
    public static final String BLANK_TEXT = "";
    public static final String NO_TEXT = "";
    public byte[] issuerUniqueId;
    /**
     * One codec per instance, created in both constructors before any parsing.
     */
    public BerCodec codec;
    /**
     * Raw DER bytes of the subject Name copied from the input. issuerBytes holds the issuer's
     * bytes the same way.
     */
    byte[] subjectBytes;
    TlvFieldParser subject;
    TlvParser extensions;
    public String signatureAlgorithm;
    public byte[] subjectUniqueId;
    byte[] signatureValue;
    public byte[] publicKey;
    public byte[] encodedSerial;
    public byte[] serialBytes;
    public int serialValue;
    byte[] issuerBytes;
    TlvFieldParser issuer;
    /**
     * Encoded version integer plus one.
     */
    public int version;
    /**
     * Holds 13 ASCII bytes in YYMMDDhhmmssZ form after normalizeTime.
     */
    public byte[] validFrom;
    public byte[] validTo;

    /**
     * Only codec and the empty algorithm name are set, so parse must run before any field is read.
     */
    public CertificateBase() {
        this.serialBytes = null;
        this.encodedSerial = null;
        this.signatureAlgorithm = "";
        this.issuer = null;
        this.subject = null;
        this.issuerBytes = null;
        this.subjectBytes = null;
        this.validFrom = null;
        this.validTo = null;
        this.publicKey = null;
        this.issuerUniqueId = null;
        this.subjectUniqueId = null;
        this.extensions = null;
        this.signatureValue = null;
        this.codec = new BerCodec();
    }

    public CertificateBase(byte[] encoded) throws CryptoException {
        this.serialBytes = null;
        this.encodedSerial = null;
        this.signatureAlgorithm = "";
        this.issuer = null;
        this.subject = null;
        this.issuerBytes = null;
        this.subjectBytes = null;
        this.validFrom = null;
        this.validTo = null;
        this.publicKey = null;
        this.issuerUniqueId = null;
        this.subjectUniqueId = null;
        this.extensions = null;
        this.signatureValue = null;
        this.codec = new BerCodec();
        parse(encoded);
    }

    // Shifts a YYMMDDhhmmss time by nine hours and re-encodes it with a trailing 'Z'.
    private byte[] normalizeTime(byte[] utcTime) {
        String text = new String(utcTime);
        StringBuilder builder = new StringBuilder(BerCodec.decodeString(""));
        int yearCarry = 0;
        // The year is parsed from the decoded prefix followed by the first two characters, then
        // each later field from its fixed two-character slot.
        int year = Integer.parseInt(builder.append(text.substring(0, 2)).toString());
        int month = Integer.parseInt(text.substring(2, 4));
        int day = Integer.parseInt(text.substring(4, 6));
        int hour = Integer.parseInt(text.substring(6, 8));
        int minute = Integer.parseInt(text.substring(8, 10));
        int second = Integer.parseInt(text.substring(10, 12));
        // Example: hour 20 becomes 29, which wraps to 5 with a one-day carry.
        int shiftedHour = hour + 9;
        int dayCarry;
        if (shiftedHour >= 24) {
            shiftedHour -= 24;
            dayCarry = 1;
        } else {
            dayCarry = 0;
        }
        // lastDay is 31 for months 1, 3, 5, 7, 8, 10 and 12 and 30 for the other non-February
        // months. For February it keeps 29 when the two-digit year is divisible by 4 (year 00 also
        // passes the 400 test) and is set to 28 otherwise.
        int lastDay = 29;
        if (month != 1 && month != 3 && month != 5 && month != 7 && month != 8 && month != 10
                && month != 12) {
            if (month == 2) {
                int yearMod4 = year % 4;
                if (yearMod4 != 0 || year % 100 != 0 || year % 400 != 0) {
                    if (yearMod4 == 0 && year % 100 == 0) {
                        lastDay = 28;
                    } else if (yearMod4 != 0) {
                        lastDay = 28;
                    }
                }
            } else {
                lastDay = 30;
            }
        } else {
            lastDay = 31;
        }
        // A carry past the month end sets the day to the overflow, always 1, and moves to the next
        // month. Example: 31 December at 20:00 becomes day 1 of month 13, then month 1 with a year
        // carry.
        int newDay = day + dayCarry;
        int overflow = newDay - lastDay;
        int monthCarry;
        if (overflow > 0) {
            newDay = overflow;
            monthCarry = 1;
        } else {
            monthCarry = 0;
        }
        int newMonth = monthCarry + month;
        if (newMonth - 12 > 0) {
            newMonth = 1;
            yearCarry = 1;
        }
        // The year is kept modulo 100, so 99 plus a carry becomes "00". Every part is zero-padded
        // to two digits, which keeps the result at 13 bytes.
        String yearText = Integer.toString((year + yearCarry) % 100);
        String yearPart = yearText.length() == 1 ? new StringBuilder(String.valueOf('0')).append(yearText).toString() : yearText;
        String monthText = Integer.toString(newMonth);
        String monthPart = monthText.length() == 1 ? new StringBuilder(String.valueOf('0')).append(monthText).toString() : monthText;
        String dayText = Integer.toString(newDay);
        String dayPart = dayText.length() == 1 ? new StringBuilder(String.valueOf('0')).append(dayText).toString() : dayText;
        String hourText = Integer.toString(shiftedHour);
        String hourPart = hourText.length() == 1 ? new StringBuilder(String.valueOf('0')).append(hourText).toString() : hourText;
        String minuteText = Integer.toString(minute);
        String minutePart = minuteText.length() == 1 ? new StringBuilder(String.valueOf('0')).append(minuteText).toString() : minuteText;
        String secondText = Integer.toString(second);
        String secondPart = secondText.length() == 1 ? new StringBuilder(String.valueOf('0')).append(secondText).toString() : secondText;
        return new StringBuilder(String.valueOf(yearPart)).append(monthPart).append(dayPart).append(hourPart).append(minutePart).append(secondPart)
                .append('Z').toString().getBytes();
    }

    /**
     * Reads YYMMDD from both stored times as 20YY and compares year, then month, then day against
     * the local date from Calendar. Calendar.MONTH is zero-based, hence the +1. Returns 1 when
     * validFrom <= today <= validTo, both ends inclusive, and 0 otherwise. Example: 240101 to
     * 241231 on 2024-06-15 gives 1.
     */
    public int checkValidity() {
        byte[] validFrom = this.validFrom;
        int fromYear = (validFrom[0] - 48) * 10 + validFrom[1] - 48 + 2000;
        int fromMonth = (validFrom[2] - 48) * 10 + validFrom[3] - 48;
        int fromDay = (validFrom[4] - 48) * 10 + validFrom[5] - 48;
        byte[] validTo = this.validTo;
        int toYear = (validTo[0] - 48) * 10 + validTo[1] - 48 + 2000;
        int toMonth = (validTo[2] - 48) * 10 + validTo[3] - 48;
        int toDay = (validTo[4] - 48) * 10 + validTo[5] - 48;
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH) + 1;
        int day = instance.get(Calendar.DAY_OF_MONTH);
        return ((year > fromYear || (year == fromYear && (month > fromMonth || (month == fromMonth && day >= fromDay)))) && (year < toYear || (year == toYear && (month < toMonth || (month == toMonth && day <= toDay))))) ? 1 : 0;
    }

    /**
     * decodeSequence's consumed is the header size and length the content size, as
     * skipAlgorithmId's consumed + length shows. Adding consumed therefore steps into the
     * certificate's contents.
     */
    public void parse(byte[] encoded) throws CryptoException {
        int offset = codec.decodeSequence(encoded, 0).consumed + 0;
        int next = offset + parseTbsCertificate(encoded, offset);
        parseSignatureValue(encoded, next + skipSignatureAlgorithm(encoded, next));
    }

    /**
     * Copies the octet-string contents. The returned value reduces to state.consumed.
     */
    public int readIssuerUniqueId(byte[] encoded, int offset) throws CryptoException {
        ParseState state = this.codec.decodeOctetString(encoded, offset);
        this.issuerUniqueId = new byte[state.length];
        System.arraycopy(state.data, 0, this.issuerUniqueId, 0, state.length);
        return (state.consumed + offset) - offset;
    }

    /**
     * Keeps both the decoded Name and a verbatim copy of its encoding, which getSubjectBytes
     * returns.
     */
    public int parseSubject(byte[] encoded, int offset) throws CryptoException {
        this.subject = new TlvFieldParser(encoded, offset);
        int length = this.subject.getEncodedLength();
        this.subjectBytes = new byte[length];
        System.arraycopy(encoded, offset, this.subjectBytes, 0, length);
        return this.subject.getEncodedLength();
    }

    /**
     * Dispatches on the context tag number: [1] goes to the issuer unique id, [2] to the subject
     * unique id, [3] to a TlvParser for extensions, and any other number throws. The count
     * returned includes the tag header.
     */
    public int parseExtensions(byte[] encoded, int offset) throws CryptoException {
        ParseState decodeContextTag = this.codec.decodeContextTag(encoded, offset);
        int next = decodeContextTag.consumed + offset;
        int end;
        if (decodeContextTag.tagNumber == 1) {
            end = next + readIssuerUniqueId(encoded, next);
        } else if (decodeContextTag.tagNumber == 2) {
            end = next + readSubjectUniqueId(encoded, next);
        } else {
            if (decodeContextTag.tagNumber != 3) {
                throw new CryptoException(MultiPrecisionInt.decodeString(""));
            }
            this.extensions = new TlvParser(encoded, next);
            end = next + this.extensions.parsedLength;
        }
        return end - offset;
    }

    public int readSubjectUniqueId(byte[] encoded, int offset) throws CryptoException {
        ParseState state = this.codec.decodeOctetString(encoded, offset);
        this.subjectUniqueId = new byte[state.length];
        System.arraycopy(state.data, 0, this.subjectUniqueId, 0, state.length);
        return (state.consumed + offset) - offset;
    }

    public int parseSignatureValue(byte[] encoded, int offset) throws CryptoException {
        ParseState state = this.codec.decodeBitString(encoded, offset);
        this.signatureValue = new byte[state.length];
        System.arraycopy(state.data, 0, this.signatureValue, 0, state.length);
        return (state.consumed + offset) - offset;
    }

    /**
     * After the SubjectPublicKeyInfo SEQUENCE header, the bytes of RSA_ENCRYPTION_ALG must appear
     * verbatim or parsing fails. The BIT STRING after them becomes publicKey, and the returned
     * count covers the header, the algorithm bytes and the BIT STRING.
     */
    public int parsePublicKeyField(byte[] encoded, int offset) throws CryptoException {
        int next = this.codec.decodeSequence(encoded, offset).consumed + offset;
        if (this.codec.compareRange(ObjectIds.RSA_ENCRYPTION_ALG, 0, encoded, next, ObjectIds.RSA_ENCRYPTION_ALG.length) != 0) {
            throw new CryptoException(BerCodec.decodeString(""));
        }
        int keyOffset = next + ObjectIds.RSA_ENCRYPTION_ALG.length;
        ParseState state = this.codec.decodeBitString(encoded, keyOffset);
        this.publicKey = new byte[state.length];
        System.arraycopy(state.data, 0, this.publicKey, 0, state.length);
        return keyOffset + state.consumed - offset;
    }

    /**
     * Stores the decoded data and int value, plus the whole INTEGER encoding (tag, length and
     * content) in encodedSerial.
     */
    public int parseSerialField(byte[] encoded, int offset) throws CryptoException {
        ParseState decodeInteger = this.codec.decodeInteger(encoded, offset);
        this.serialBytes = decodeInteger.data;
        this.serialValue = decodeInteger.intValue;
        int length = (decodeInteger.consumed + offset) - offset;
        this.encodedSerial = new byte[length];
        System.arraycopy(encoded, offset, this.encodedSerial, 0, length);
        return length;
    }

    /**
     * Every step returns its consumed size, so the order of these calls must follow the DER field
     * order. The optional block is read up to three times, as long as fewer than length bytes have
     * been consumed since offset.
     */
    public int parseTbsCertificate(byte[] encoded, int offset) throws CryptoException {
        ParseState decodeSequence = this.codec.decodeSequence(encoded, offset);
        int position = decodeSequence.consumed + offset;
        int length = decodeSequence.length;
        position += parseVersionField(encoded, position);
        position += parseSerialField(encoded, position);
        position += skipAlgorithmId(encoded, position);
        position += parseIssuer(encoded, position);
        position += parseValidity(encoded, position);
        position += parseSubject(encoded, position);
        position += parsePublicKeyField(encoded, position);
        if ((position - offset) < length) {
            position += parseExtensions(encoded, position);
        }
        if ((position - offset) < length) {
            position += parseExtensions(encoded, position);
        }
        if ((position - offset) < length) {
            position += parseExtensions(encoded, position);
        }
        return position - offset;
    }

    public int parseIssuer(byte[] encoded, int offset) throws CryptoException {
        this.issuer = new TlvFieldParser(encoded, offset);
        int length = this.issuer.getEncodedLength();
        this.issuerBytes = new byte[length];
        System.arraycopy(encoded, offset, this.issuerBytes, 0, length);
        return this.issuer.getEncodedLength();
    }

    /**
     * Each time is skipped as normalized length + 2 (tag plus a one-byte length). That matches the
     * encoded size only when the encoded content is 13 bytes, the same as normalizeTime's output.
     */
    public int parseValidity(byte[] encoded, int offset) throws CryptoException {
        int next = this.codec.decodeSequence(encoded, offset).consumed + offset;
        this.validFrom = normalizeTime(readUtcTimeBytes(encoded, next));
        int toOffset = next + (this.validFrom.length + 2);
        this.validTo = normalizeTime(readUtcTimeBytes(encoded, toOffset));
        return toOffset + (this.validTo.length + 2) - offset;
    }

    /**
     * Compares the bytes at offset with three known algorithm-identifier encodings and returns the
     * length of the one that matches. Otherwise it skips one whole SEQUENCE (header + content).
     * signatureAlgorithm is reset in every branch.
     */
    public int skipAlgorithmId(byte[] encoded, int offset) throws CryptoException {
        if (this.codec.compareRange(ObjectIds.SHA1_WITH_RSA_ALG, 0, encoded, offset, ObjectIds.SHA1_WITH_RSA_ALG.length) == 0) {
            this.signatureAlgorithm = "";
            return ObjectIds.SHA1_WITH_RSA_ALG.length;
        } else if (this.codec.compareRange(ObjectIds.SHA256_WITH_RSA_ALG, 0, encoded, offset, ObjectIds.SHA256_WITH_RSA_ALG.length) == 0) {
            this.signatureAlgorithm = "";
            return ObjectIds.SHA256_WITH_RSA_ALG.length;
        } else if (this.codec.compareRange(ObjectIds.MD5_WITH_RSA_ALG, 0, encoded, offset, ObjectIds.MD5_WITH_RSA_ALG.length) == 0) {
            this.signatureAlgorithm = "";
            return ObjectIds.MD5_WITH_RSA_ALG.length;
        } else {
            this.signatureAlgorithm = "";
            ParseState decodeSequence = this.codec.decodeSequence(encoded, offset);
            return decodeSequence.consumed + decodeSequence.length;
        }
    }

    /**
     * Requires the explicit [0] tag, which must be present here. The INTEGER inside it is stored
     * plus one.
     */
    public int parseVersionField(byte[] encoded, int offset) throws CryptoException {
        ParseState decodeContextTag = this.codec.decodeContextTag(encoded, offset);
        if (decodeContextTag.tagNumber != 0) {
            throw new CryptoException(MultiPrecisionInt.decodeString(""));
        }
        int next = decodeContextTag.consumed + offset;
        ParseState decodeInteger = this.codec.decodeInteger(encoded, next);
        this.version = decodeInteger.intValue + 1;
        return next + decodeInteger.consumed - offset;
    }

    /**
     * Only the SHA1 encoding is matched byte for byte. Anything else is skipped as one SEQUENCE.
     */
    public int skipSignatureAlgorithm(byte[] encoded, int offset) throws CryptoException {
        if (this.codec.compareRange(ObjectIds.SHA1_WITH_RSA_ALG, 0, encoded, offset, ObjectIds.SHA1_WITH_RSA_ALG.length) == 0) {
            return ObjectIds.SHA1_WITH_RSA_ALG.length;
        }
        ParseState decodeSequence = this.codec.decodeSequence(encoded, offset);
        return decodeSequence.consumed + decodeSequence.length;
    }

    public byte[] readUtcTimeBytes(byte[] encoded, int offset) throws CryptoException {
        byte tag = encoded[offset];
        int next = offset + 1;
        // 23 is the ASN.1 UTCTime tag
        if (tag != BerCodec.TAG_UTC_TIME) {
            throw new CryptoException(MultiPrecisionInt.decodeString(""));
        }
        // The length is one signed byte, so only short-form lengths up to 127 work. Values of 128
        // or more become negative and make the array allocation throw.
        byte length = encoded[next];
        next++;
        byte[] time = new byte[length];
        System.arraycopy(encoded, next, time, 0, length);
        return time;
    }
}
