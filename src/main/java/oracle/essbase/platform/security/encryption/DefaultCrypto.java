/*
 * Implements Crypto without any algorithm. Both methods always throw a PlatformSecurityException
 * carrying the logger's formatted message for one fixed key, so callers never receive bytes from
 * this class.
 */
package oracle.essbase.platform.security.encryption;

import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.PlatformSecurityException;

public class DefaultCrypto implements Crypto {
	
	private static CommonLogger LOG = CommonLogger.createLogger(DefaultCrypto.class);
	
	public byte[] encrypt(String text) throws PlatformSecurityException{
		throw new PlatformSecurityException(LOG
				.getFormattedMessage("EXCEPTION.CRYPTOGRAPHY.ALGORITHM"));
	}
	
	public byte[] decrypt(byte[] blowFishCipher) throws PlatformSecurityException
	{
		throw new PlatformSecurityException(LOG
				.getFormattedMessage("EXCEPTION.CRYPTOGRAPHY.ALGORITHM"));
	}

}
