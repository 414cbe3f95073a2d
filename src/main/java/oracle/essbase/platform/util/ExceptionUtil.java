package oracle.essbase.platform.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception helper methods
 * 
 */

public final class ExceptionUtil {
	private static CommonLogger LOGGER = CommonLogger.createLogger(ExceptionUtil.class);
	/**
	 * Returns stack trace associated with the exception.
	 * 
	 * @param ex -
	 *            exception
	 * @return stack trace associated with the exception
	 */
	public static String getStackTrace(Throwable ex) {
		// A null exception gives null rather than an empty string.
		if (ex == null)
			return null;

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		return writer.toString();
	}
	
	/**
	 * The type parameter lets checked exceptions be rethrown as their own type without wrapping.
	 */
	public static <T extends Throwable> void logAndThrow(T th) throws T {
		LOGGER.error(th);
		
		throw th;
	}
	
	public static Throwable getRootCause(Throwable th) {
		Throwable cause = null;
		Throwable result = th;
	
		// Stops at an exception that has no cause or names itself as its cause; th itself is
		// returned when it has no cause.
		while(null != (cause = result.getCause())  && (result != cause) ) {
			result = cause;
		}
	
		return result;
	}	
}
