/*
 * Exercises PSMDBStore, which keeps a database user name alongside the limits and writes the
 * password RSA-encrypted as a KEY_NAME=value line in credentials_admin. Each test builds its own
 * home with a bitools/bin folder and a fresh key pair, then points oracle_home, DOMAIN_HOME and
 * SSH_PUB_PATH at it. Because the test keeps the private key, it can decrypt whatever was stored.
 */
package oracle.essbase.platform.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PSMDBStoreTest {

    @TempDir
    File home;

    private KeyPair keys;

    @BeforeEach
    void settings() throws Exception {
        System.setProperty("oracle_home", home.getPath());
        System.setProperty("DOMAIN_HOME", home.getPath());
        new File(home, "bitools/bin").mkdirs();

        // The private half stays in the test so it can decrypt the wallet line.
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        File publicKey = new File(home, "key.pub");
        // The file is the class's own header line, then the X.509-encoded public key in MIME
        // Base64 (wrapped at 76 characters), then its footer.
        String pem = PSMEncryptionUtil.PREFIX_PK + "\n" + Base64.getMimeEncoder().encodeToString(keys.getPublic().getEncoded())
                + "\n" + PSMEncryptionUtil.SUFFX_PK + "\n";
        Files.write(publicKey.toPath(), pem.getBytes(StandardCharsets.US_ASCII));
        System.setProperty("SSH_PUB_PATH", publicKey.getPath());
    }

    @Test
    void theUserGoesToTheLimitsAndThePasswordEncryptedToTheWallet() throws Exception {
        PSMDBStore store = new PSMDBStore();
        // Limits are written first to show that storing the user leaves limit_n at 1024.
        new LimitManager().submitValues(new java.util.HashMap<>(java.util.Map.of("limit_n", "1024")));

        store.storeDBDetails("dbadmin", "s3cret".toCharArray());

        assertEquals("dbadmin", store.getUser());
        assertEquals("1024", LimitManager.readJSON(LimitManager.getLimitsJSON()).get("limit_n"));
        List<String> wallet = Files.readAllLines(new File(home, "bitools/bin/credentials_admin").toPath());
        // The password entry is expected on the file's last line.
        String line = wallet.get(wallet.size() - 1);
        assertTrue(line.startsWith(PSMDBStore.KEY_NAME + "="));

        // This transformation matches the padding the store encrypts with; any other would fail to
        // decrypt.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        // The value after the equals sign is standard Base64; the +1 skips the equals sign itself.
        byte[] password = cipher.doFinal(Base64.getDecoder().decode(line.substring(PSMDBStore.KEY_NAME.length() + 1)));
        assertEquals("s3cret", new String(password, StandardCharsets.UTF_8));
    }

    @Test
    void theUserAloneCanBeChangedLeavingTheWallet() throws Exception {
        PSMDBStore store = new PSMDBStore();
        store.setUser("reporting");
        assertEquals("reporting", store.getUser());
        // Setting the user alone writes no credentials file.
        assertTrue(!new File(home, "bitools/bin/credentials_admin").exists());
    }

    @Test
    void savingTheLimitsKeepsTheStoredUser() throws Exception {
        new PSMDBStore().storeDBDetails("auditor", "s3cret".toCharArray());
        // Submitting limits rewrites limits.json, yet the user stored before that survives; 2048
        // is stored as 2048m.
        new LimitManager().submitValues(new java.util.HashMap<>(java.util.Map.of("limit_xmx", "2048")));

        assertEquals("auditor", new PSMDBStore().getUser());
        assertEquals("2048m", LimitManager.readJSON(LimitManager.getLimitsJSON()).get("limit_xmx"));
    }
}
