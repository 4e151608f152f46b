// Stand-in for the Kakao SDK v1 sign-in service (not served): the login type.
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK
}
