/*
 * Contract for turning text into cipher bytes and back, reporting failures as
 * PlatformSecurityException.
 */
package oracle.essbase.platform.security.encryption;

import oracle.essbase.platform.util.PlatformSecurityException;

public interface Crypto {
	
	
	public byte[] encrypt(String text) throws PlatformSecurityException;
	
	public byte[] decrypt(byte[] cipher) throws PlatformSecurityException;

}
