package oracle.essbase.platform.security.encryption;

import java.util.Map;

import oracle.essbase.platform.util.CommonLogger;

/**
 * Bundles certain utility functions that are helpful to obtain key values from
 * the credential store.
 * 
 */
public class CSFUtil {

	private static CommonLogger LOG = CommonLogger.createLogger(CSFUtil.class);

	/**
	 * Obtains the Encryption key from the Credential Store.
	 * 
	 * @return key
	 */
	public static String getEncryptionKey() {
		Object key = null;
		try {
			// Falls back to the built-in constant when the entry is absent or the lookup throws;
			// both paths log the same warning.
			Map<String, Object> keys = CSFHelper.getMapKeyValuesFromCredentialStore("Essbase");
			key = keys.get("ENCRYPTION_KEY");
			if (key == null) {
				key = "Essbase_Password_Encryption_Key";
				LOG.warn("WARN.ENCRYPTION.KEY");
			}
		} catch (Exception e) {
			// return default key.
			key = "Essbase_Password_Encryption_Key";
			LOG.warn("WARN.ENCRYPTION.KEY");
		}
		// Generic credential values come back as Object, hence toString.
		return key.toString();
	}
}
