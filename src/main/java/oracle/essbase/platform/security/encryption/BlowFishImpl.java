/*
 * Encrypts text and decrypts bytes with Blowfish through one helper that builds a fresh Cipher on
 * every call. The key is fetched from CSFUtil on each call and used as its UTF-8 bytes, so data
 * must be decrypted with the same stored key that encrypted it.
 */
package oracle.essbase.platform.security.encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import oracle.essbase.platform.util.PlatformSecurityException;

/**
 * Blowfish encryption with the key kept in the credential store.
 */
public class BlowFishImpl implements Crypto {

    /**
     * Encryption and decryption use the same algorithm string, so their mode and padding always
     * match.
     */
    private static final String ALGORITHM = "Blowfish";

    public byte[] encrypt(String text) throws PlatformSecurityException {
        // The text becomes UTF-8 bytes, so a caller must rebuild the decrypted string with UTF-8
        // too.
        return run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] decrypt(byte[] cipher) throws PlatformSecurityException {
        return run(Cipher.DECRYPT_MODE, cipher);
    }

    private static byte[] run(int mode, byte[] input) throws PlatformSecurityException {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            byte[] key = CSFUtil.getEncryptionKey().getBytes(StandardCharsets.UTF_8);
            cipher.init(mode, new SecretKeySpec(key, ALGORITHM));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            // A missing algorithm, a bad key, or input of the wrong length or padding on decrypt
            // all surface as PlatformSecurityException.
            throw new PlatformSecurityException(e);
        }
    }
}
