/*
 * Unchecked wrapper that keeps the underlying failure as its cause.
 */
package app.security.exceptions;

/**
 * Thrown when a cryptographic facility the app needs is missing.
 */
public class CryptoException extends RuntimeException {
    public CryptoException(Throwable cause) {
        super(cause);
    }
}
