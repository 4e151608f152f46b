package com.dalleria.mvaccine.crypto;

/**
 * 오류 처리에 사용되는 결과 코드 집합.
 */
public interface ErrorCodes {

    // ========== 범용 결과 코드 ==========

    int SUCCESS = 0;

    int ERROR_GENERIC = -1;

    // ========== NO_ERROR 별칭 ==========

    /** {@link #SUCCESS}와 같은 값 */
    int NO_ERROR = 0;

    // ========== 음수 결과 코드 (-100 .. -199) ==========

    int ERROR_100 = -100;

    int ERROR_110 = -110;

    int ERROR_199 = -199;

    // ========== 음수 결과 코드 (-200 .. -300) ==========

    int ERROR_200 = -200;

    int ERROR_201 = -201;

    int ERROR_202 = -202;

    int ERROR_203 = -203;

    int ERROR_204 = -204;

    int ERROR_205 = -205;

    int ERROR_206 = -206;

    int ERROR_207 = -207;

    int ERROR_208 = -208;

    int ERROR_209 = -209;

    int ERROR_210 = -210;

    int ERROR_300 = -300;

    // ========== 음수 결과 코드 (-300 .. -399) ==========

    int ERROR_301 = -301;

    // ========== 음수 결과 코드 (-400 .. -599) ==========

    int ERROR_401 = -401;

    int ERROR_402 = -402;

    int ERROR_403 = -403;

    int ERROR_404 = -404;

    int ERROR_405 = -405;

    int ERROR_501 = -501;

    int ERROR_502 = -502;

    int ERROR_503 = -503;

    int ERROR_504 = -504;

    int ERROR_505 = -505;

    int ERROR_506 = -506;

    int ERROR_507 = -507;

    // ========== 음수 결과 코드 (-101 .. -105) ==========

    int ERROR_101 = -101;

    int ERROR_102 = -102;

    int ERROR_103 = -103;

    int ERROR_104 = -104;

    int ERROR_105 = -105;
}
