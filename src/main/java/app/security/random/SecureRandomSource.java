/*
 * Builds one SHA1PRNG SecureRandom at construction and exposes it directly through a public final
 * field.
 */
package app.security.random;

import app.security.exceptions.CryptoException;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SecureRandomSource implements RandomSource {
    public final SecureRandom random;

    public SecureRandomSource() {
        try {
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm makes construction fail with a CryptoException.
            throw new CryptoException(e);
        }
    }
}
