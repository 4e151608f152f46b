package com.dalleria.mvaccine.crypto;

public interface NpkiPaths {

    String CROSS_CERT_ROOT_PATH = "/sdcard/NPKI/CrossCert";
    String TRADE_SIGN_RELATIVE_PATH = "NPKI/TradeSign";
    String TRADE_SIGN_PATH = "/sdcard/NPKI/TradeSign";
    String YESSIGN_USER_PATH = "/sdcard/NPKI/yessign/USER";
    String KICA_PATH = "/sdcard/NPKI/KICA";
    String YESSIGN_RELATIVE_PATH = "NPKI/yessign";
    String NPKI_ROOT_PATH = "/sdcard/NPKI";
    String SIGN_KOREA_PATH = "/sdcard/NPKI/SignKorea";
    String YESSIGN_PATH = "/sdcard/NPKI/yessign";
    String TRADE_SIGN_NAME = "TradeSign";
    String SIGN_KOREA_USER_PATH = "/sdcard/NPKI/SignKorea/USER";
    String USER_DIR_NAME = "USER";
    String KISA_NAME = "KISA";
    String NCA_SIGN_USER_PATH = "/sdcard/NPKI/NCASign/USER";
    String SIGN_KOREA_NAME = "SignKorea";
    String KICA_NAME = "KICA";
    String EMPTY_STRING_A = "";
    String EMPTY_STRING_B = "";
    String SIGN_KOREA_RELATIVE_PATH = "NPKI/SignKorea";
    String CROSS_CERT_USER_PATH = "/sdcard/NPKI/CrossCert/USER";
    String TRADE_SIGN_USER_PATH = "/sdcard/NPKI/TradeSign/USER";
    String KISA_PATH = "/sdcard/NPKI/KISA";
    String CROSS_CERT_NAME = "CrossCert";
    String CROSS_CERT_RELATIVE_PATH = "NPKI/CrossCert";
    String EMPTY_STRING_C = "";
    String YESSIGN_NAME = "yessign";
    String KICA_USER_PATH = "/sdcard/NPKI/KICA/USER";
    String EMPTY_STRING_D = "";
    String EMPTY_STRING_E = "";
    String EMPTY_STRING_F = "";
}
