package com.dalleria.mvaccine.crypto;

public final class CryptoException2 extends CryptoException {

    private static final long serialVersionUID = 1L;

    public CryptoException2(String message) {
        super(message);
    }

    public CryptoException2(int code) {
        super(Integer.toString(code));
    }

    public CryptoException2() {
        super();
    }
}
