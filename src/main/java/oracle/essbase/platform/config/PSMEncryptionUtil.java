/*
 * Supplies the paths, RSA key loading, encryption and file appending that PSMDBStore uses to save
 * a database password, plus the managed-service flag that ODBCConfiguration checks. Each setting
 * is read from an environment variable first and falls back to the system property of the same
 * name when the variable is unset or empty. A password is encrypted with a PEM public key read
 * from the SSH_PUB_PATH file, Base64-encoded, and appended as a key=value line to a credentials
 * file under DOMAIN_HOME.
 */
package oracle.essbase.platform.config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PSMEncryptionUtil {

    public static final String PREFIX_PK = "-----BEGIN PUBLIC KEY-----";
    public static final String SUFFX_PK = "-----END PUBLIC KEY-----";

    public static final String SSH_PUB_PATH = "SSH_PUB_PATH";
    public static final String MANAGED_SERVICE = "isManaged";
    public static final String DOMAIN_HOME = "DOMAIN_HOME";

    static String getDomianHome() {
        String value = System.getenv(DOMAIN_HOME);
        if (value == null || value.isEmpty())
            value = System.getProperty(DOMAIN_HOME);
        return value;
    }

    public static String encrypt(String key, PublicKey publicKey)
    throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException,
           BadPaddingException {
        // RSA with OAEP padding (SHA-1 and MGF1) gives a different ciphertext on each call for the
        // same input. The input must fit in one RSA block, or doFinal throws
        // IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] cipherText = cipher.doFinal(key.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(cipherText);
    }

    public static PublicKey getPublicKey(String filename)
    throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] keyBytes = Files.readAllBytes(new File(filename).toPath());
        // The bytes are decoded with the platform default charset. Removing the header, the footer
        // and the line breaks leaves only the Base64 body of an X.509 key. Any other whitespace
        // left in the text makes the basic Base64 decoder throw IllegalArgumentException.
        String temp = new String(keyBytes);
        temp = temp.replace(PREFIX_PK, "");
        temp = temp.replace(SUFFX_PK, "");
        temp = temp.replace("\n", "");
        temp = temp.replace("\r", "");
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.getDecoder().decode(temp.getBytes()));
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(spec);
    }

    public static void appendToFile(String filePath, String key, String value) throws IOException {
        File file = new File(filePath);
        // The file's parent directory must already exist; otherwise createNewFile throws
        // IOException.
        if (!file.exists()) {
            file.createNewFile();
        }
        try (FileWriter fw = new FileWriter(filePath, true);
             BufferedWriter bw = new BufferedWriter(fw);
             PrintWriter out = new PrintWriter(bw)) {
            // A blank line is written first, so an existing last line without a newline is not
            // joined to the new entry. Each call therefore adds a blank line followed by
            // key=value.
            out.println();
            out.println(key + "=" + value);
        }
    }

    public static boolean isManagedService() {
        String value = System.getenv(MANAGED_SERVICE);
        if (value == null || value.isEmpty())
            value = System.getProperty(MANAGED_SERVICE);
        // Only "true", in any letter case, counts. Any other value, or no value, gives false.
        return (value != null && !value.isEmpty() && "true".equalsIgnoreCase(value));
    }

    public static String getPublicKeyPath() {
        String value = System.getenv(SSH_PUB_PATH);
        if (value == null || value.isEmpty())
            value = System.getProperty(SSH_PUB_PATH);
        // Returns null when neither the variable nor the property is set. getPublicKey then fails
        // with NullPointerException on new File(null).
        return value;
    }

    public static String getWalletPath() {
        // With DOMAIN_HOME unset, the path starts with "null".
        return getDomianHome() + File.separator + "bitools" + File.separator + "bin" + File.separator +
               "credentials_admin";
    }

}
