/*
 * Makes sure each non-OPTIONS request has a platform session tied to its HTTP session. The
 * authenticated Subject is read from the access-control context. A platform session is created
 * through Session.create when the HTTP session has no sessionID attribute, or when the stored
 * session belongs to a different user. The new numeric id is then stored under sessionID, the
 * attribute AssociatePlatformSessionFilter reads. Security failures during creation answer 403 and
 * stop the chain, while other failures become ServletException. isLoggedInWithDifferentUser both
 * detects a user switch and tears down the old session, so it must run before a new id is stored.
 */
package oracle.essbase.platform.servletfilter;

import java.io.IOException;
import java.security.AccessController;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.security.auth.Subject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.essbase.platform.security.session.Session;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.essbase.platform.util.PlatformUnauthorizedAccessException;
import oracle.essbase.security.utils.SecurityUtils;

public class PlatformSessionCreatorFilter implements Filter
{
    private FilterConfig _filterConfig = null;

    // initialize logger
    private static final CommonLogger LOGGER         = CommonLogger
                                                             .createLogger(PlatformSessionCreatorFilter.class);

    @Override
    public void init(FilterConfig filterConfig)
    {
        _filterConfig = filterConfig;
    }

    /**
     * The request continues down the chain only when no error was sent; each path that sends 403
     * returns first.
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain filterChain) throws IOException,
            ServletException, PlatformUnauthorizedAccessException
    {

        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;

        // if its options request , session need not be created from under
        // here. As options request only prefligh request from the browser.
        if (!httpRequest.getMethod().toLowerCase().equals("options")) {
            // getSession() creates an HTTP session when none exists, so even a first request has
            // one to hold the id.
            HttpSession oldSession = httpRequest.getSession();           

            // When sessionID is absent, the left operand is true and isLoggedInWithDifferentUser
            // is skipped. When it is present, the helper runs, and if it returns true it has
            // already destroyed the old session and removed the attribute, so a fresh id is stored
            // below. Example: a stored session for user A with a Subject for user B gives true,
            // while the same user gives false and the request passes through unchanged.
            try {
                // Build the PlatformSession only if no platform session id is stored yet
                // or the current user differs from the user of the stored session
                if ((oldSession != null && oldSession
                        .getAttribute("sessionID") == null) || isLoggedInWithDifferentUser(oldSession)) {
                    LOGGER.debug("PlatformSessionCreatorFilter->" +
                            "doFilter, fetching subject");

                    // Getting authentic user detail from the subject obj.
                    Subject subj = Subject.getSubject(AccessController.getContext());

                    // Without an authenticated Subject no session can be built; this
                    // ServletException is outside the inner try and is not caught by the outer
                    // handler, so it reaches the container.
                    if (subj == null) {
                        LOGGER.info("PlatformSessionCreatorFilter->" + "subject is null");
                        throw new ServletException(
            new PlatformSecurityException("SESSION.NOT.FOUND"));
                    }

                    /* create the platform session from the subject */
                    try {
                        LOGGER.debug("PlatformSessionCreatorFilter->" +
                                "doFilter, creating new session from subject");
                        // The returned int is autoboxed to Integer when stored, which matches the
                        // Integer cast used when sessionID is read back.
                        int sessionId = Session.create(subj, httpRequest);
                        LOGGER.debug("PlatformSessionCreatorFilter->" +
                                "doFilter, new session created with id: " + sessionId);
                        /*
                         * store the platform session id in the HTTP session
                         */
                        oldSession.setAttribute(
                                "sessionID", sessionId);

                    } catch (PlatformUnauthorizedAccessException pe) {
                        // The unauthorized case is checked before the general
                        // PlatformSecurityException case and answers 403 with its own message.
                        LOGGER.info("PlatformSessionCreatorFilter->" +
                                "creating new session from request failed with following" +
                                " unauthorized error");
                        LOGGER.error(pe);
                        httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN,pe.getMessage()); 
                        return;
                    } catch (PlatformSecurityException pe) {
                        LOGGER.info("PlatformSessionCreatorFilter->" +
                                "creating new session from request failed with following" +
                                " PlatformSecurityException error");
                        LOGGER.error(pe);
                        // Sends the cause's message when a cause exists, otherwise the exception's
                        // own message.
                        httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN,pe.getCause() != null ? pe.getCause().getMessage() : pe.getMessage()); 
                        return;
                    } catch (Throwable t) {
                        LOGGER.info("PlatformSessionCreatorFilter->" +
                                "creating new session from request failed with following " +
                                "runtime error");
                        LOGGER.error(t);
                        // Any other failure, runtime errors included, is rethrown as
                        // ServletException and no 403 is sent.
                        throw new ServletException(t);
                    }
                }
            } catch (PlatformSecurityException pe) {
                // Reached when the session check throws PlatformSecurityException; it is answered
                // with 403 in the same way as the creation errors.
                LOGGER.info("PlatformSessionCreatorFilter->" +
                        "Error occurred while invoking isLoggedInWithDifferentUser");
                LOGGER.error(pe);
                httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN,pe.getCause() != null ? pe.getCause().getMessage() : pe.getMessage()); 
                return;
            }
        }
        // OPTIONS requests, requests already bound to a session of the same user, and requests
        // whose session was just created all continue here.
        filterChain.doFilter(request, response);
    }

    @Override
    public void destroy()
    {
        _filterConfig = null;
    }

    /**
     * Returns true only when the stored id maps to a live platform session whose user id differs,
     * by case-sensitive equals, from the Subject's user name. A missing HTTP session, Subject,
     * user name, stored id or live session each gives false.
     */
    private static boolean isLoggedInWithDifferentUser(HttpSession oldSession) throws PlatformSecurityException
    {
        Subject subj = Subject.getSubject(AccessController.getContext());

        if (oldSession == null || subj == null) {
            return false;
        }

        String userName = SecurityUtils.getUserName(subj);
        if (userName == null) {
            return false;
        }

        Object oldSessID = oldSession.getAttribute("sessionID");
        if (oldSessID != null) {
            // The attribute is cast to Integer, the type doFilter stores there.
            Session existingSession = Session.getSession((Integer) oldSessID);
            if (existingSession != null &&
                    !existingSession.getUser().getId().equals(userName)) {
                // the current session is logged in using different user
                // than the existing session
                LOGGER.info("PlatformSessionCreatorFilter->" +
                        "Loggedin into same session using different user. current user:" +
                        userName + ", Existing session user:" +
                        existingSession.getUser().getId());
                // Destroy the old platform session asynchronously
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                // Capture the old session id for the asynchronous destroy
                final Object sessionID = oldSessID;
                // The destroy runs on a new single-thread executor so the request does not wait
                // for it; the lambda uses the id copied into a final local.
                executorService.submit(() -> {
                    Session.destroy((Integer) sessionID);
                    LOGGER.info("PlatformSessionCreatorFilter->" +
                            "Session with id:" + sessionID + " is destroyed");
                });
                // shutdown lets the already submitted destroy finish and then lets the thread end,
                // so the executor does not outlive its one task.
                executorService.shutdown();
                // The attribute is removed right away, possibly before the destroy has run, so the
                // caller sees no stored id and stores the new one.
                oldSession.removeAttribute("sessionID");

                return true;
            }
        }

        return false;
    }
}
