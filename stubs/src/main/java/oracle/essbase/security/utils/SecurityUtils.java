// Stand-in for the security provider's helpers: the user name of a Subject, and reversible
// encryption (AES/GCM, Base64 text) under the key set by standin.security.key.
package oracle.essbase.security.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.Subject;

import weblogic.security.spi.WLSUser;

public final class SecurityUtils {

    private static final String KEY_SETTING = "standin.security.key";
    private static final String DEFAULT_KEY = "standin-default-security-key";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private SecurityUtils() {
    }

    /** The name of the Subject's user principal; null when there is none. */
    public static String getUserName(Subject subject) {
        if (subject == null) {
            return null;
        }
        for (WLSUser user : subject.getPrincipals(WLSUser.class)) {
            return user.getName();
        }
        return null;
    }

    /** Base64 of a random IV followed by the AES/GCM cipher text of the data. */
    public static String encryptAndEncode(byte[] data) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(data);
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length)
                .put(iv).put(encrypted).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverses encryptAndEncode; text that was not made by it with the same key is refused. */
    public static byte[] decodeAndDecrypt(String text) {
        byte[] bytes = Base64.getDecoder().decode(text);
        if (bytes.length < IV_LENGTH) {
            throw new IllegalArgumentException("Not an encrypted value");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, bytes, 0, IV_LENGTH));
            return cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("The value cannot be decrypted", e);
        }
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        String secret = System.getProperty(KEY_SETTING, DEFAULT_KEY);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
