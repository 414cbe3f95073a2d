/*
 * Callback that TerminationHook invokes once at JVM shutdown for each registered listener.
 */
package oracle.essbase.platform.email.utils;

import java.util.EventListener;

public interface TerminationListener extends EventListener {
	void onProcessTerminationListener();
}
