/*
 * Stores the database user name in limits.json under DB_USER, sharing that file with LimitManager
 * by reading the whole map and writing it back. The password is RSA-encrypted and appended to the
 * wallet file under USER_DB_PASS. In storeDBDetails the user is written before the password is
 * encrypted, so a failure during encryption leaves the new user saved without a new password line.
 */
package oracle.essbase.platform.config;

import java.util.Map;

import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.PlatformLogger;
import oracle.essbase.platform.util.PlatformSecurityException;

public class PSMDBStore {

    public static final String DB_USER = "DB_USER";
    public static final String KEY_NAME = "USER_DB_PASS";
    private static PlatformLogger LOG = CommonLogger.createLogger(PSMDBStore.class);

    public String getUser() throws PlatformSecurityException {
        try {
            Map<String, String> m = LimitManager.readJSON(LimitManager.getLimitsJSON());
            // Returns null when the file or the key is missing.
            return m.get(DB_USER);
        } catch (PlatformSecurityException e) {
            throw e;
        }
    }

    public void setUser(String user) throws PlatformSecurityException {
        Map<String, String> m = LimitManager.readJSON(LimitManager.getLimitsJSON());
        // A null user is stored as an empty string, so getUser then returns "" rather than null.
        m.put(DB_USER, (user == null ? "" : user));
        LimitManager.writeValue(LimitManager.getLimitsJSON(), m);
    }

    public void storeDBDetails(String newUser, char[] newPass) throws PlatformSecurityException {
        LOG.debug("Storing the DB user details.");
        Map<String, String> m = null;
        try {
            m = LimitManager.readJSON(LimitManager.getLimitsJSON());

            m.put(DB_USER, (newUser == null ? "" : newUser));
            LOG.debug("user:" + newUser);
            LimitManager.writeValue(LimitManager.getLimitsJSON(), m);
            LOG.debug("Wallet Path:" + PSMEncryptionUtil.getWalletPath());
            // newPass must not be null. A null array throws here, and the catch below wraps that
            // exception.
            String encStr = PSMEncryptionUtil.encrypt(new String(newPass),
                                                      PSMEncryptionUtil.getPublicKey(PSMEncryptionUtil.getPublicKeyPath()));
            LOG.debug("Password encrypted");
            // Each call appends a new line rather than replacing the old entry, so the wallet file
            // can hold several USER_DB_PASS lines.
            PSMEncryptionUtil.appendToFile(PSMEncryptionUtil.getWalletPath(), KEY_NAME, encStr);
        } catch (Exception e) {
            LOG.error(e);
            throw new PlatformSecurityException(e);
        }
    }

}
