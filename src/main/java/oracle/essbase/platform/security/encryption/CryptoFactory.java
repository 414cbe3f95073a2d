/*
 * Each call loads a fixed class name reflectively and returns a new instance cast to Crypto.
 */
package oracle.essbase.platform.security.encryption;

public class CryptoFactory {
	
	public static Crypto getCrypto() throws ClassNotFoundException, InstantiationException, IllegalAccessException{
		
		return (Crypto) Class.forName("oracle.essbase.platform.security.encryption.BlowFishImpl").newInstance();
		
	}
	
	
	

}
