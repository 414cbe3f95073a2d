/*
 * Calls the registered listeners when the JVM shuts down. Loading this class registers one
 * instance as a runtime shutdown hook. run calls each listener in the static set once, in the
 * set's unspecified iteration order, and then empties the set.
 */
package oracle.essbase.platform.email.utils;

import java.util.HashSet;
import java.util.Set;

import oracle.essbase.platform.util.CommonLogger;

public class TerminationHook extends Thread 
{

	/**
	 * A set, so a listener added twice still gets only one callback.
	 */
	private static Set<TerminationListener> _callBackListnerSet = new HashSet<TerminationListener>();
	private static CommonLogger LOGGER = CommonLogger.createLogger(TerminationHook.class);

	static {
		Runtime.getRuntime().addShutdownHook(new TerminationHook());
	}

	public static void addTerminationHookListener(final TerminationListener terminationListener) {
		
		LOGGER.debug("METHOD.ENTERING", new String[] { "addTerminationHookListener" });
		
		_callBackListnerSet.add(terminationListener);
		LOGGER.debug("METHOD.EXITING", new String[] { "addTerminationHookListener" });
	}
	@Override
	public void run() {
		
		LOGGER.debug("METHOD.ENTERING", new String[] { "RUN ToNotify" });
		for(final TerminationListener terminationHookListner : _callBackListnerSet) {
			
			terminationHookListner.onProcessTerminationListener();
		}
		_callBackListnerSet.clear();
		LOGGER.debug("METHOD.EXITING", new String[] { "RUN" });
	}
}
