/*
 * Releases the connections the current session holds for a request once the servlet container
 * finishes that request. A PlatformSecurityException from the release is logged rather than
 * rethrown, so it does not reach the container.
 */
package oracle.essbase.platform;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

import oracle.essbase.platform.security.session.Session;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.PlatformSecurityException;

/**
 * Servlet request listener that releases the session's request
 * connections at the end of each request.
 */
public class RequestListener implements ServletRequestListener {
    private static CommonLogger LOGGER = CommonLogger.createLogger(RequestListener.class);

    @Override
    public void requestDestroyed(ServletRequestEvent event) {
        try {
            // The check keeps requests with no session from reaching getSession and
            // releaseRequestConnections.
            if (Session.isAssociated()) {
                Session.getSession().releaseRequestConnections();
            }
        } catch (PlatformSecurityException e) {
            // Log the error
            LOGGER.debug("Unable to release essbase connections");
            LOGGER.error(e);
        }
    }

    /**
     * Nothing is needed at request start, because connections are only released when the request
     * ends.
     */
    @Override
    public void requestInitialized(ServletRequestEvent event) {
    }

}
