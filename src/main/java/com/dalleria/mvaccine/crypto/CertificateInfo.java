package com.dalleria.mvaccine.crypto;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class CertificateInfo extends ByteReader {

    private String policyName;
    private String issuerName;
    private String serialNumber;
    private String label;
    private boolean enabled;
    private String subjectName;
    private boolean valid;
    private int validityStatus;

    public int getValidityStatus() {
        String text = new String(this.validTo);
        int year = Integer.parseInt(SecretStore.decode("") + text.substring(0, 2));
        int month = Integer.parseInt(text.substring(2, 4)) - 1;
        int day = Integer.parseInt(text.substring(4, 6));
        int hour = Integer.parseInt(text.substring(6, 8));
        int minute = Integer.parseInt(text.substring(8, 10));
        int second = Integer.parseInt(text.substring(10, 12));
        GregorianCalendar calendar = new GregorianCalendar(year, month, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        long remaining = calendar.getTimeInMillis() - new GregorianCalendar().getTimeInMillis();

        if(remaining >= 0L) {
            // 31일 넘게 남았으면 1, 그 이내면 0
            if(remaining > 2678400000L) {
                this.validityStatus = 1;
            } else {
                this.validityStatus = 0;
            }
        } else {
            this.validityStatus = -1;
        }

        return this.validityStatus;
    }

    public boolean isValid() {
        String text = new String(this.validTo);
        int year = Integer.parseInt(SocketClient.decode("") + text.substring(0, 2));
        int month = Integer.parseInt(text.substring(2, 4)) - 1;
        int day = Integer.parseInt(text.substring(4, 6));
        int hour = Integer.parseInt(text.substring(6, 8));
        int minute = Integer.parseInt(text.substring(8, 10));
        int second = Integer.parseInt(text.substring(10, 12));
        GregorianCalendar calendar = new GregorianCalendar(year, month, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        this.valid = calendar.after(new GregorianCalendar());
        return this.valid;
    }

    public CertificateInfo(byte[] encoded, String label) throws CryptoException {
        super(encoded);
        this.label = label;
    }

    public String getSerialNumber() throws UnsupportedEncodingException {
        this.serialNumber = super.getSerialString();
        return this.serialNumber;
    }

    public String getSubjectName() {
        this.subjectName = super.readSubjectName();
        return this.subjectName;
    }

    public String getPolicyName() throws CryptoException {
        this.policyName = super.readPolicyName();
        return this.policyName;
    }

    public String getIssuerName() throws UnsupportedEncodingException {
        this.issuerName = super.formatIssuerName();
        return this.issuerName;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
