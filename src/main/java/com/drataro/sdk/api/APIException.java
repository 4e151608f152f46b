package com.drataro.sdk.api;

/**
 * An API failure with its result code (server codes, or 901-905 set by the client).
 */
public class APIException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String code;
    private final String msg;

    public APIException(String code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
