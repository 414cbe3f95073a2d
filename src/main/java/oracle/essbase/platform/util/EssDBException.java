/*
 * Checked exception for database failures; the SQLException constructor keeps the cause and
 * prefixes its message with the error code, e.g. "17 : x".
 */
package oracle.essbase.platform.util;

import java.sql.SQLException;

public class EssDBException extends Exception {

	public EssDBException() {
		super();
	}

	public EssDBException(String message) {
		super(message);
	}

	public EssDBException(Throwable cause) {
		super(cause);
	}
	
	public EssDBException(SQLException cause) {
		super(cause.getErrorCode() + " : " + cause.getLocalizedMessage(), cause);
	}
}
