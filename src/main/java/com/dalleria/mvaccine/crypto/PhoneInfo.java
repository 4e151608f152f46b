package com.dalleria.mvaccine.crypto;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 전화번호 및 이동통신사 정보 관리 (싱글톤 유틸리티).
 * TelephonyManager를 통해 네트워크 사업자 정보 수집.
 */
public final class PhoneInfo {

    private static PhoneInfo instance = null;
    public static final int STATUS_FAILURE = 0;
    public static final int STATUS_SUCCESS = 1;
    public static byte carrierCode = 0;
    private static String phoneNumber = null;

    public static void load(Context context) {
        TelephonyManager telephony = (TelephonyManager)context.getSystemService(BigNumber.decode(""));
        phoneNumber = telephony.getLine1Number();
        if(phoneNumber == null) {
            phoneNumber = "00000000000";
        } else if(phoneNumber.equals(CertificateEnvelope.decode(""))) {
            phoneNumber = "00000000000";
        } else if(phoneNumber.equals(BigNumber.decode(""))) {
            phoneNumber = "00000000000";
        }

        if(phoneNumber.startsWith(CertificateEnvelope.decode(""))) {
            phoneNumber = phoneNumber.replace(BigNumber.decode(""), CertificateEnvelope.decode(""));
        }

        String operatorName = telephony.getNetworkOperatorName();
        if(operatorName.indexOf(BigNumber.decode("")) != -1) {
            carrierCode = (byte)83;
        } else if(operatorName.indexOf(CertificateEnvelope.decode("")) == -1
                && (operatorName.indexOf(BigNumber.decode("")) != -1
                || operatorName.indexOf(CertificateEnvelope.decode("")) == -1)) {
            if(operatorName.indexOf(BigNumber.decode("")) != -1) {
                carrierCode = (byte)76;
            } else {
                carrierCode = (byte)76;
            }
        } else {
            carrierCode = (byte)75;
        }

        LogStub.logInfo(CertificateEnvelope.decode("") + carrierCode + BigNumber.decode("") + phoneNumber + CertificateEnvelope.decode("") + telephony.getNetworkOperator() + BigNumber.decode("") + telephony.getNetworkOperatorName() + CertificateEnvelope.decode(""));
    }

    public static void load(String number, Context context) {
        TelephonyManager telephony = (TelephonyManager)context.getSystemService(CertificateEnvelope.decode(""));
        String operatorName = telephony.getNetworkOperatorName();
        if(operatorName.indexOf(BigNumber.decode("")) != -1) {
            carrierCode = (byte)83;
        } else if(operatorName.indexOf(CertificateEnvelope.decode("")) == -1
                && (operatorName.indexOf(BigNumber.decode("")) != -1
                || operatorName.indexOf(CertificateEnvelope.decode("")) == -1)) {
            if(operatorName.indexOf(BigNumber.decode("")) != -1) {
                carrierCode = (byte)76;
            } else {
                carrierCode = (byte)76;
            }
        } else {
            carrierCode = (byte)75;
        }

        phoneNumber = number;
        LogStub.logInfo(CertificateEnvelope.decode("") + carrierCode + BigNumber.decode("") + phoneNumber + CertificateEnvelope.decode(""));
    }

    public static byte getCarrierCode() {
        return carrierCode;
    }

    public static PhoneInfo getInstance() {
        if(instance == null) {
            instance = new PhoneInfo();
        }

        return instance;
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    public static int getStatusCode() {
        return 0;
    }

    public static byte getDefaultCarrierCode() {
        return (byte)75;
    }
}
