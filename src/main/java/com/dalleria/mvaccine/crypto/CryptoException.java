/*
 * Checked exception for this package whose message is free text or, through the int constructor,
 * the error code as decimal digits.
 */
package com.dalleria.mvaccine.crypto;

public class CryptoException extends Exception {

    private static final long serialVersionUID = 1L;

    public CryptoException() {
        super();
    }

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(int errorCode) {
        super(Integer.toString(errorCode));
    }
}
