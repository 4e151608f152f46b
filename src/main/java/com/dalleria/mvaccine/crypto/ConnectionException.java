package com.dalleria.mvaccine.crypto;

public final class ConnectionException extends CryptoException {

    private static final long serialVersionUID = 1L;

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(int code) {
        super(Integer.toString(code));
    }

    public ConnectionException() {
        super();
    }
}
