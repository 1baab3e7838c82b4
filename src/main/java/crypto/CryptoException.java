package crypto;

/**
 * Encryption or decryption failed, for example because the ciphertext was made with another
 * password or is damaged.
 */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
