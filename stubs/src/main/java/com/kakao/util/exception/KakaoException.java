// Stand-in for the Kakao SDK v1 sign-in service (not served): a failed login.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
