package com.eltenor.appiron.android;

public class AppIronException extends Exception {

    /**
     * Set by the thrower; kept apart from the message.
     */
    private final int code;

    public AppIronException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
