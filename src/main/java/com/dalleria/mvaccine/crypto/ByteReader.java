/*
 * Reads the fields of a parsed X.509 certificate held by CertificateBase and returns them as
 * display strings or raw byte arrays. Name output goes through formatName, which joins the common
 * name, the organizational units, the organization and the country of a TlvFieldParser. The
 * subject and issuer variants differ only in which parsed name they pass and which delimiter they
 * supply. Validity dates come from the validFrom/validTo bytes stored by the parser and can be
 * reshaped by formatGeneralizedTime. The public separator field is shared state that the
 * argument-less variants pass on as the name argument.
 */
package com.dalleria.mvaccine.crypto;

import java.io.UnsupportedEncodingException;

public class ByteReader extends CertificateBase {
    /**
     * Passed as the name argument by formatSubjectName(), formatIssuerName(), getCommonName() and
     * joinSubjectUnitsTrimmed().
     */
    public String separator = "";

    /**
     * Leaves every parsed field null, so accessors that dereference subject, issuer or extensions
     * throw NullPointerException on an instance built this way.
     */
    public ByteReader() {}

    /**
     * Parses the encoding at once through CertificateBase.parse; any CryptoException from
     * malformed input reaches the caller.
     */
    public ByteReader(byte[] encoded) throws CryptoException {
        super(encoded);
    }

    public String formatSubjectName() throws UnsupportedEncodingException {
        return formatName(subject, separator, BerCodec.decodeString(""));
    }

    /**
     * Output order is prefix + CN + delimiter, then each unit from index unitCount-1 down to 0
     * with its own prefix and trailing delimiter, then organization + delimiter, then country with
     * no trailing delimiter. Example: units U0 and U1 come out as CN, U1, U0, O, C. With unitCount
     * 0 the unit section is empty. Byte arrays are turned into text with the platform default
     * charset.
     */
    public String formatName(TlvFieldParser field, String name, String delimiter) throws UnsupportedEncodingException {
        String stringBuffer;
        String empty = new String();
        String commonNamePart = new StringBuilder(BerCodec.decodeString("")).append(commonNameOf(field, name)).append(delimiter).toString();
        stringBuffer = new StringBuilder(String.valueOf(empty)).append(commonNamePart).toString();
        for (int i = field.unitCount - 1; i >= 0; i--) {
            stringBuffer = new StringBuilder(String.valueOf(stringBuffer))
                    .append(new StringBuilder(BigNumber.decodeString(""))
                            .append(new String(field.organizationalUnits[i]))
                            .append(delimiter).toString())
                    .toString();
        }
        return new StringBuilder(String.valueOf(stringBuffer))
                .append(new StringBuilder(BerCodec.decodeString("")).append(new String(field.organization)).append(delimiter).toString())
                .append(new StringBuilder(BigNumber.decodeString("")).append(new String(field.country)).toString())
                .toString();
    }

    public String formatIssuerName(String name) throws UnsupportedEncodingException {
        return formatName(issuer, name, BigNumber.decodeString(""));
    }

    public String formatSubjectName(String name, String delimiter) throws UnsupportedEncodingException {
        return formatName(subject, name, delimiter);
    }

    public String formatSubjectNameWithPrefix(String name) throws UnsupportedEncodingException {
        return formatName(subject, name, BerCodec.decodeString(""));
    }

    public String formatIssuerName(String delimiter, String name) throws UnsupportedEncodingException {
        return formatName(issuer, name, delimiter);
    }

    public String formatIssuerName() throws UnsupportedEncodingException {
        return formatName(issuer, separator, BigNumber.decodeString(""));
    }

    /**
     * Reads the first eight ASCII digits as YY, MM, DD and hh. Years above 50 become 19YY, the
     * rest 20YY. Nine hours are added, and a result past 23 moves the date one day forward,
     * rolling the month and year when needed. Only year, month and day are emitted. Example:
     * "2312312000" gives hour 29, so day 32 becomes day 1 of month 13, which becomes month 1 of
     * 2024.
     */
    public String formatGeneralizedTime(String time, String mode) {
        String result = "";
        byte[] bytes = time.getBytes();
        int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        if (time != null) {
            int year = (bytes[0] - 48) * 10 + bytes[1] - 48;
            int month = (bytes[2] - 48) * 10 + bytes[3] - 48;
            int day = (bytes[4] - 48) * 10 + bytes[5] - 48;
            int hour = (bytes[6] - 48) * 10 + bytes[7] - 48;
            if (year > 50) {
                year += 1900;
            } else {
                year += 2000;
            }
            // February gets 29 days whenever the four-digit year is divisible by 4.
            daysInMonth[1] = year % 4 == 0 ? 29 : 28;
            hour += 9;
            if (hour > 23) {
                day++;
            }
            if (day > daysInMonth[month - 1]) {
                day = 1;
                month++;
            }
            // The year advances only when the day rollover has pushed month to 13.
            int resultYear = month > 12 ? year + 1 : year;
            if (month > 12) {
                month = 1;
            }
            String yearText = new Integer(resultYear).toString();
            String yearMonth;
            // Single-digit and two-digit months take different separator strings. The code pads
            // neither month nor day with zeros.
            if (month < 10) {
                yearMonth = new StringBuilder(String.valueOf(yearText)).append(BigNumber.decodeString("")).append(month).toString();
            } else {
                yearMonth = new StringBuilder(String.valueOf(yearText)).append(BerCodec.decodeString("")).append(month).toString();
            }
            if (day < 10) {
                return new StringBuilder(String.valueOf(yearMonth)).append(BigNumber.decodeString("")).append(day)
                        .toString();
            }
            result = new StringBuilder(String.valueOf(yearMonth)).append(BerCodec.decodeString("")).append(day).toString();
        }
        return result;
    }

    public String joinSubjectUnits(String name) throws UnsupportedEncodingException {
        return joinUnits(subject, name, BigNumber.decodeString(""));
    }

    public String organizationOf(TlvFieldParser field) throws UnsupportedEncodingException {
        return new String(field.organization);
    }

    /**
     * Returns 0 only when IoUtils.equalBytes reports that validTo matches the default-charset
     * bytes of the BerCodec string, and 1 otherwise.
     */
    public int compareWithValidTo() {
        return IoUtils.equalBytes(BerCodec.decodeString("").getBytes(), validTo) ? 0 : 1;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public BigNumber toBigNumber() throws CryptoException {
        return new BigNumber(publicKey);
    }

    public byte[] getSubjectKeyId() {
        return extensions.subjectKeyId;
    }

    /**
     * Takes the last 20 bytes of the subject key identifier. A shorter identifier makes arraycopy
     * throw IndexOutOfBoundsException, and a certificate parsed without an extensions block makes
     * extensions null.
     */
    public byte[] getFingerprint() {
        byte[] subjectKeyId = getSubjectKeyId();
        byte[] fingerprint = new byte[20];
        System.arraycopy(subjectKeyId, subjectKeyId.length - 20, fingerprint, 0, 20);
        return fingerprint;
    }

    public byte[] getSubjectBytes() {
        return subjectBytes;
    }

    public byte[] getIssuerBytes() {
        return issuerBytes;
    }

    public byte[] getEncodedSerial() {
        return encodedSerial;
    }

    /**
     * Format 0 returns the normalized YYMMDDhhmmssZ text. Formats 1 and 2 pass it through
     * formatGeneralizedTime with different mode strings. Any other value yields an empty string.
     */
    public String getValidFromString(int format) {
        String str = "";
        if (format == 0) {
            return new String(validFrom);
        }
        if (format == 1) {
            return formatGeneralizedTime(new String(validFrom), BerCodec.decodeString(""));
        }
        return format == 2 ? formatGeneralizedTime(new String(validFrom), BigNumber.decodeString("")) : str;
    }

    public String getValidToString(int format) {
        String str = "";
        if (format == 0) {
            return new String(validTo);
        }
        if (format == 1) {
            return formatGeneralizedTime(new String(validTo), BerCodec.decodeString(""));
        }
        return format == 2 ? formatGeneralizedTime(new String(validTo), BigNumber.decodeString("")) : str;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public byte[] getCommonNameBytes(TlvFieldParser field) throws UnsupportedEncodingException {
        return field.commonName;
    }

    public String getSeparator() {
        return this.separator;
    }

    /**
     * Slices YY, MM and DD from the normalized validTo text, which is always 13 characters, and
     * places separator strings around them. Example: "240315..." yields the pieces "24", "03" and
     * "15".
     */
    public String formatValidToDate() {
        String validToString = getValidToString(0);
        return new StringBuilder(BigNumber.decodeString("")).append(validToString.substring(0, 2)).append(BerCodec.decodeString("")).append(validToString.substring(2, 4)).append(BigNumber.decodeString("")).append(validToString.substring(4, 6)).append(BerCodec.decodeString("")).toString();
    }

    public String formatValidFromDate() {
        String validFromString = getValidFromString(0);
        return new StringBuilder(BigNumber.decodeString("")).append(validFromString.substring(0, 2)).append(BerCodec.decodeString("")).append(validFromString.substring(2, 4)).append(BigNumber.decodeString("")).append(validFromString.substring(4, 6)).append(BerCodec.decodeString("")).toString();
    }

    public String getCommonName(String name) throws UnsupportedEncodingException {
        return commonNameOf(subject, name);
    }

    public String getOrganization() throws UnsupportedEncodingException {
        return organizationOf(subject);
    }

    public String getCommonName() throws UnsupportedEncodingException {
        return commonNameOf(subject, separator);
    }

    /**
     * Decodes the common-name bytes with the platform default charset. getCommonNameTrimmed
     * decodes them through IoUtils.decodeUtf8 instead.
     */
    public String commonNameOf(TlvFieldParser field, String name) throws UnsupportedEncodingException {
        return new String(field.commonName);
    }

    public String getValidFrom(int format) {
        return getValidFromString(format);
    }

    public String getValidTo(int format) {
        return getValidToString(format);
    }

    public String getPublicKeyString() {
        return ByteCodec.toHex(publicKey);
    }

    public String getSerialString() {
        return ByteCodec.toHex(serialBytes);
    }

    /**
     * The version field was already incremented during parsing, so an encoded value of 2 reads
     * here as 3.
     */
    public String getVersion() {
        return new String(new StringBuilder(BigNumber.decodeString("")).append(version).toString());
    }

    public String getSerialValueString() {
        return new String("" + serialValue);
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    /**
     * Compares the certificate policy OID against POLICY_OID_1 through POLICY_OID_15 in order. It
     * returns the label for the first one that BerCodec.matches reports as 0, or a fallback label
     * when none match. It needs an extensions block to have been parsed.
     */
    public String readPolicyName() throws CryptoException {
        BerCodec berCodec = new BerCodec();
        byte[] oid = extensions.policies.policyOid;
        if (berCodec.matches(oid, ObjectIds.POLICY_OID_1) == 0) {
            return new String(BerCodec.decodeString(""));
        }
        if (berCodec.matches(oid, ObjectIds.POLICY_OID_2) == 0) {
            return new String(BigNumber.decodeString(""));
        }
        if (berCodec.matches(oid, ObjectIds.POLICY_OID_3) == 0) {
            return new String(BerCodec.decodeString(""));
        }
        if (berCodec.matches(oid, ObjectIds.POLICY_OID_4) == 0) {
            return new String(BigNumber.decodeString(""));
        }
        if (berCodec.matches(oid, ObjectIds.POLICY_OID_5) == 0) {
            return new String(BerCodec.decodeString(""));
        }
        if (berCodec.matches(oid, ObjectIds.POLICY_OID_6) == 0) {
            return new String(BigNumber.decodeString(""));
        }
        if (berCodec.matches(oid, ObjectIds.POLICY_OID_7) == 0) {
            return new String(BerCodec.decodeString(""));
        }
        if (berCodec.matches(oid, ObjectIds.POLICY_OID_8) == 0) {
            return new String(BigNumber.decodeString(""));
        }
        if (berCodec.matches(oid, ObjectIds.POLICY_OID_9) == 0) {
            return new String(BerCodec.decodeString(""));
        }
        if (berCodec.matches(oid, ObjectIds.POLICY_OID_10) == 0) {
            return new String(BigNumber.decodeString(""));
        }
        if (berCodec.matches(oid, ObjectIds.POLICY_OID_11) == 0) {
            return new String(BerCodec.decodeString(""));
        }
        if (berCodec.matches(oid, ObjectIds.POLICY_OID_12) == 0) {
            return new String(BigNumber.decodeString(""));
        }
        if (berCodec.matches(oid, ObjectIds.POLICY_OID_13) == 0) {
            return new String(BerCodec.decodeString(""));
        }
        if (berCodec.matches(oid, ObjectIds.POLICY_OID_14) == 0) {
            return new String(BigNumber.decodeString(""));
        }
        if (berCodec.matches(oid, ObjectIds.POLICY_OID_15) == 0) {
            return new String(BerCodec.decodeString(""));
        }
        return new String(BigNumber.decodeString(""));
    }

    public String getPolicyOidHex() {
        return ByteCodec.toHex(extensions.policies.policyOid);
    }

    public String getIssuerOrganization() throws UnsupportedEncodingException {
        return organizationOf(issuer);
    }

    public String joinUnits(String name, String delimiter) throws UnsupportedEncodingException {
        return joinUnits(subject, name, delimiter);
    }

    /**
     * Walks the units from the last index to the first, adding prefix + unit + delimiter for each.
     * It returns an empty string when unitCount is 0.
     */
    public String joinUnits(TlvFieldParser field, String name, String delimiter) throws UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer();
        for (int i = field.unitCount - 1; i >= 0; i--) {
            buffer.append(new StringBuilder(BerCodec.decodeString("")).append(new String(field.organizationalUnits[i])).append(delimiter).toString());
        }
        return buffer.toString();
    }

    /**
     * With no subject units the joined string is empty, and the substring below throws
     * StringIndexOutOfBoundsException. Cutting one character removes the whole delimiter only if
     * the delimiter is one character long.
     */
    public String joinSubjectUnitsTrimmed() throws UnsupportedEncodingException {
        String joined = joinUnits(subject, separator, BerCodec.decodeString(""));
        // drop the trailing delimiter
        return joined.substring(0, joined.length() - 1);
    }

    /**
     * Cuts the decoded common name at the first occurrence of the marker string, or keeps the
     * whole name if the marker is absent.
     */
    public String getCommonNameTrimmed() throws UnsupportedEncodingException {
        byte[] nameBytes = getCommonNameBytes(subject);
        char[] chars = IoUtils.decodeUtf8(nameBytes, nameBytes.length);
        String commonName = new String(chars);
        int indexOf = commonName.indexOf(BigNumber.decodeString(""));
        return indexOf < 0 ? commonName.substring(0) : commonName.substring(0, indexOf);
    }

    /**
     * Returns the same array reference as getPublicKey, so changes a caller makes to it change the
     * stored key.
     */
    public byte[] readPayload() {
        return publicKey;
    }

    /**
     * Turns an encoding failure into a null result instead of a checked exception.
     */
    public String readSubjectName() {
        try {
            return formatSubjectName();
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
