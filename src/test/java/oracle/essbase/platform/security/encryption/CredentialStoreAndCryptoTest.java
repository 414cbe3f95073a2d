/*
 * Tests three pieces that share one wallet: CSFHelper builds a file-based credential wallet from a
 * key file, CSFUtil.getEncryptionKey reads the encryption key back, and the Crypto from
 * CryptoFactory encrypts with that key. The wallet's location follows the
 * oracle.security.jps.config system property, which points at jps-config.xml in the temporary
 * directory. The helper runs in child JVMs, so each call reads the wallet from disk afresh.
 * In-process tests set the property themselves, and it is cleared after each test.
 */
package oracle.essbase.platform.security.encryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The wallet made from a key file, the encryption key read from it, and the crypto using that key.
 */
class CredentialStoreAndCryptoTest {

    /**
     * System property naming the JPS configuration file; the wallet cwallet.sso is expected to
     * appear in the same directory.
     */
    private static final String CONFIG = "oracle.security.jps.config";

    @TempDir
    File dir;

    @AfterEach
    void defaultWallet() {
        // A system property outlives the test that set it, so clearing it here returns later tests
        // to the default configuration.
        System.clearProperty(CONFIG);
    }

    /**
     * Writes a key file in the MapName plus keyN.name/type/value layout, so one generate run
     * covers accepted and rejected keys. It holds a Generic encryption key, a valid Password in
     * user/password form, a Password without a slash, and an entry of the unsupported type Secret.
     */
    private File keyFile(String encryptionKey) throws Exception {
        File keys = new File(dir, "keys.txt");
        Files.write(keys.toPath(), Arrays.asList(
                "MapName=Essbase",
                "key1.name=ENCRYPTION_KEY", "key1.type=Generic", "key1.value=" + encryptionKey,
                "key2.name=dbAdmin", "key2.type=Password", "key2.value=scott/tiger",
                "key3.name=broken", "key3.type=Password", "key3.value=no-slash",
                "key4.name=odd", "key4.type=Secret", "key4.value=x"));
        return keys;
    }

    /**
     * Runs CSFHelper's main in a fresh JVM on the test classpath with the config property set,
     * merging stderr into stdout. It reads all output before waitFor, so a full pipe cannot stall
     * the child, and returns everything the child printed.
     */
    private String helper(String... args) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String[] command = new String[args.length + 5];
        command[0] = java;
        command[1] = "-D" + CONFIG + "=" + new File(dir, "jps-config.xml").getPath();
        command[2] = "-cp";
        command[3] = System.getProperty("java.class.path");
        command[4] = CSFHelper.class.getName();
        System.arraycopy(args, 0, command, 5, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }

    @Test
    void theHelperGeneratesAWalletThatALaterProcessDisplays() throws Exception {
        // With no arguments the helper prints its usage text.
        assertTrue(helper().startsWith("Usage: CsfHelper <command>"));

        String generated = helper("generate", keyFile("first-key").getPath());
        // Rejected keys are reported by their position in the file and skipped; the run does not
        // fail.
        assertTrue(generated.contains("Ignoring key 3 , UserPass should be specified as username/password"), generated);
        assertTrue(generated.contains("Ignoring key 4 , type can be only generic or password"), generated);
        assertTrue(new File(dir, "cwallet.sso").exists());

        // A second generate into the same wallet first clears the map's existing credentials. That
        // is why the later display shows second-key rather than first-key.
        String again = helper("generate", keyFile("second-key").getPath());
        assertTrue(again.contains("Cleared all existing credentials for map Essbase"), again);

        String displayed = helper("display");
        assertTrue(displayed.contains("[Map = Essbase]"), displayed);
        assertTrue(displayed.contains("ENCRYPTION_KEY   =>second-key"), displayed);
        // Password credentials are split at the slash into user and password.
        assertTrue(displayed.contains("dbAdmin   =>[scott,tiger]"), displayed);
        assertFalse(displayed.contains("broken"));
    }

    @Test
    void aMissingKeyFileFailsTheGenerate() {
        System.setProperty(CONFIG, new File(dir, "jps-config.xml").getPath());
        assertThrows(Exception.class, () -> CSFHelper.generateFileBasedCredentialStoreFromInputKeyValueFile(new File(dir, "none.txt").getPath()));
    }

    @Test
    void theEncryptionKeyComesFromTheWalletElseTheDefault() throws Exception {
        System.setProperty(CONFIG, new File(dir, "jps-config.xml").getPath());
        // Before any wallet exists, the key falls back to a built-in default.
        assertEquals("Essbase_Password_Encryption_Key", CSFUtil.getEncryptionKey());
        byte[] underDefault = CryptoFactory.getCrypto().encrypt("db-password");

        CSFHelper.generateFileBasedCredentialStoreFromInputKeyValueFile(keyFile("stored-key").getPath());
        assertEquals("stored-key", CSFUtil.getEncryptionKey());

        Crypto crypto = CryptoFactory.getCrypto();
        byte[] cipher = crypto.encrypt("db-password");
        // The ciphertext differs from the UTF-8 plain bytes, and decrypting it restores the
        // original text.
        assertFalse(Arrays.equals("db-password".getBytes(StandardCharsets.UTF_8), cipher));
        assertEquals("db-password", new String(crypto.decrypt(cipher), StandardCharsets.UTF_8));

        // Ciphertext made under the default key must not decrypt to the same text under the stored
        // key. A decrypt that throws also counts as a mismatch, which is why the fallback value is
        // null.
        String other;
        try {
            other = new String(crypto.decrypt(underDefault), StandardCharsets.UTF_8);
        } catch (Exception e) {
            other = null;
        }
        assertFalse("db-password".equals(other));
    }
}
