/*
 * Keeps logged-in server sessions in a static map keyed by a random int ID, and binds one of them
 * to the current thread for each request. create logs the subject in, requires at least one server
 * role and registers the session. associate looks the ID up, pings idle pooled connections, and
 * sets the thread's session and optional run-as user; getSession then serves code on that thread.
 * Each session pools Essbase connections that threads borrow with getEssbaseConnection and hand
 * back with releaseRequestConnections, waiting on the session monitor when the pool is full.
 * destroy disconnects the pool, closes Closeable attributes, releases the login and drops the map
 * entry.
 */
package oracle.essbase.platform.security.session;

import com.essbase.api.base.EssException;
import com.essbase.server.framework.RegistryInterfacer;

import java.io.Closeable;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.security.auth.Subject;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import oracle.essbase.platform.security.PlatformSecurityManager;
import oracle.essbase.platform.security.PlatformSecurityManagerFactory;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.Constants;
import oracle.essbase.platform.util.EssbaseConnection;
import oracle.essbase.platform.util.EssbaseInfoProvider;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.essbase.platform.util.PlatformUnauthorizedAccessException;
import oracle.essbase.security.EssbaseSubject;
import oracle.essbase.security.roles.ApplicationRole;
import oracle.essbase.security.roles.ServerRole;
import oracle.essbase.security.utils.SecurityUtils;

import org.apache.commons.lang.StringUtils;

public class Session {
    /**
     * Maps session ID to session for every live login; entries are added in loadSession and
     * removed only by destroy.
     */
    private static final Map<Integer, Session> sessionMap = new ConcurrentHashMap<Integer, Session>();
    /**
     * Source of session IDs; getSessionId draws again until it finds one not already in
     * sessionMap.
     */
    private static final SecureRandom sessionIdRandom = new SecureRandom();
    /**
     * Starts as null on each thread, so getSession throws and isAssociated is false until
     * associate runs on that thread.
     */
    private static ThreadLocal<Session> threadSession = new ThreadLocal<Session>() {
        @Override
        protected Session initialValue() {
            return null;
        }
    };

    /**
     * Set by associate(int, String) on every request: the run-as user, or null when the request
     * names none. disassociate() clears only the session, not this value.
     */
    private static ThreadLocal<String> loginAsThreadLocal = new ThreadLocal<String>() {
        @Override
        protected String initialValue() {
            return null;
        }
    };

    /**
     * Chosen once when the class loads, from Constants.SECURITY_MECH, and shared by every session.
     */
    private static PlatformSecurityManager platformSecurityManager = PlatformSecurityManagerFactory.get(Constants.SECURITY_MECH);

    private User user;

    private int id;

    private Subject subject;

    private static CommonLogger LOGGER = CommonLogger.createLogger(Session.class);

    /**
     * Copy-on-write, so the loops that remove entries while iterating walk a snapshot and raise no
     * ConcurrentModificationException.
     */
    private List<EssbaseConnection> connectionPool = new CopyOnWriteArrayList<EssbaseConnection>();

    /**
     * Checked only when reusing the pool; connections for login-as requests are added without this
     * check, so the pool can grow past 10.
     */
    private int CONNECTIONPOOL_MAX_SIZE = 10;

    private String discoveryUrl = null;

    private String essbaseUrl = null;

    private EssbaseSubject essbaseSubject;

    public EssbaseSubject getEssbaseSubject() {
        return essbaseSubject;
    }

    public void setEssbaseSubject(EssbaseSubject essbaseSubject) {
        this.essbaseSubject = essbaseSubject;
    }

    /**
     * Free-form per-session values; destroy closes each one that implements Closeable.
     */
    private Map<String, Object> attributes = new HashMap<String, Object>();

    private Session() {

    }

    /**
     * The returned ID is what later requests pass to associate and destroy.
     */
    public static int create(Subject subject, HttpServletRequest request) throws PlatformSecurityException, PlatformUnauthorizedAccessException {
        return loadSession(subject, request);
    }

    private static int loadSession(Subject subject, HttpServletRequest request) throws PlatformSecurityException, PlatformUnauthorizedAccessException {
        // Login comes first; if getUserRoles then finds no roles, it throws and no session is
        // created or registered.
        EssbaseSubject essbaseSubject = platformSecurityManager.login(subject);
        Set<ServerRole> serverRoles = Session.getUserRoles(essbaseSubject);
        Session session = new Session();

        session.discoveryUrl = (request != null) ? EssbaseInfoProvider.getDiscoveryUrl(request) : null;
        session.essbaseUrl = (request != null) ? String.format("%s://%s:%s/essbase", request.getScheme(), request.getServerName(), request.getServerPort()) : null;
        session.subject = subject;
        session.essbaseSubject = essbaseSubject;
        String userName = SecurityUtils.getUserName(subject);
        // The login token, not a password, is stored as the user's credential, which is why the
        // token flag is true.
        session.setUser(new User(userName, essbaseSubject.getToken().toCharArray(), true, serverRoles));
        // the ID is drawn and put under the same lock, so two logins cannot draw the same one
        synchronized (Session.class) {
            session.id = getSessionId(userName);

            sessionMap.put(session.id, session);
        }
        return session.id;
    }

    // Logs the subject in again and reloads the user's token and roles.
    private void refreshSession() throws PlatformSecurityException {
        // Replaces the subject and user, releasing the previous login. The session ID and the
        // pooled connections are kept.
        EssbaseSubject previous = essbaseSubject;
        // The new login is made before the old one is released, so if login throws, the session
        // keeps its previous subject and user unchanged.
        essbaseSubject = platformSecurityManager.login(subject);
        previous.release();
        Set<ServerRole> serverRoles = Session.getUserRoles(essbaseSubject);
        setUser(new User(SecurityUtils.getUserName(subject), essbaseSubject.getToken().toCharArray(), true, serverRoles));
    }

    /**
     * Errors from the security manager are logged and handled as an empty role set, which ends in
     * PlatformUnauthorizedAccessException.
     */
    private static Set<ServerRole> getUserRoles(EssbaseSubject essbaseSubject) throws PlatformSecurityException, PlatformUnauthorizedAccessException {
        Set<ServerRole> serverRoles = null;
        try {
            serverRoles = platformSecurityManager.getServerRolesFromSubject(essbaseSubject);
        } catch (Exception e) {
            LOGGER.error("Following error occured while getting roles");
            LOGGER.error(e);
        }
        if (serverRoles == null || serverRoles.isEmpty())
            throw new PlatformUnauthorizedAccessException("USER.ROLE.EMPTY");
        return serverRoles;
    }

    public static Session getSession() throws PlatformSecurityException {
        // Throws rather than returning null when no session is bound to this thread.
        if (threadSession.get() == null)
            throw new PlatformSecurityException("SESSION.NOT.FOUND");
        return threadSession.get();
    }

    public static boolean isAssociated() {
        if (threadSession.get() == null)
            return false;
        return true;
    }

    /**
     * An unknown ID throws before anything is bound; the thread's run-as value is left as it was.
     */
    public static void associate(int sessionId) throws PlatformSecurityException {
        Session session = getSession(sessionId);
        keepAgentAlive(session);
        threadSession.set(session);
    }

    public static void associate(int sessionId, String loginAs) throws PlatformSecurityException {
        associate(sessionId);
        // An empty name is stored as null, so later checks see either null or a non-empty name.
        loginAsThreadLocal.set(StringUtils.isEmpty(loginAs) ? null : loginAs);
    }

    /**
     * Only unlocked foreground connections are checked. Each one is reconnected if needed and then
     * asked for its login ID; one that throws EssException is logged and dropped from the pool.
     * Background connections and those held by a request are skipped.
     */
    private static void keepAgentAlive(Session session) throws PlatformSecurityException {
        if (session.connectionPool.size() == 0)
            return;
        for (EssbaseConnection connection : session.connectionPool) {
            synchronized (session) {
                try {
                    if (!connection.isBackground() && !connection.isLocked()) {
                        if (!connection.getServer().isConnected())
                            connection.getServer().connect();
                        connection.getServer().getLoginId();
                    }
                } catch (EssException e) {
                    LOGGER.error(e);
                    session.connectionPool.remove(connection);
                }
            }
        }
    }

    /**
     * Binds the given session directly, with no map lookup and no connection check.
     */
    public static void associate(Session session) throws PlatformSecurityException {
        threadSession.set(session);
    }

    public static void disassociate() {
        // remove() drops the value, so the next get() on this thread returns the initial null
        // again.
        threadSession.remove();
    }

    /**
     * Throws with the ID in the message when the ID is not registered.
     */
    public static Session getSession(int sessionId) throws PlatformSecurityException {
        Session session = sessionMap.get(sessionId);
        if (session == null) {
            throw new PlatformSecurityException("SESSION.NOT.FOUND.FOR.ID", String.valueOf(sessionId));
        }
        return session;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    /**
     * An unknown ID does nothing. Connections are disconnected first. Closeable attributes are
     * closed next, with each IOException logged so the rest still close. Then the login is
     * released and the entry removed; threads already bound keep their reference.
     */
    public static void destroy(int sessionId) {
        Session session = sessionMap.get(sessionId);
        if (session != null) {
            for (EssbaseConnection connection : session.connectionPool)
                connection.disconnect();

            // close the session attributes that hold resources
            for (String name : session.getAttributeNames()) {
                Object attribute = session.getAttribute(name);
                if (attribute instanceof Closeable) {
                    try {
                        ((Closeable) attribute).close();
                    } catch (IOException e) {
                        LOGGER.error(e);
                    }
                }
            }
            if (session.getEssbaseSubject() != null)
                session.getEssbaseSubject().release();

            sessionMap.remove(sessionId);
        }
    }

    public boolean isAdminSession() {
        // Based on the roles loaded at login or at the last refresh.
        return user.hasAdminRole();
    }

    /**
     * Administrators always pass; others need APP_MANAGER on appName, as checked by the security
     * manager against the current subject.
     */
    public boolean isUserAppManager(String appName) throws PlatformSecurityException {
        if (isAdminSession()) {
            return true;
        }
        return platformSecurityManager.isSubjectHavingSpecifiedAppRole(essbaseSubject, ApplicationRole.APP_MANAGER, appName);
    }

    public boolean isAppCreator() {
        return user.hasAppCreateRole();
    }

    /**
     * Same pattern, using the DB_MANAGER role.
     */
    public boolean isUserDbManager(String appName) throws PlatformSecurityException {
        if (isAdminSession()) {
            return true;
        }
        return platformSecurityManager.isSubjectHavingSpecifiedAppRole(essbaseSubject, ApplicationRole.DB_MANAGER, appName);
    }

    /**
     * Same pattern, using the DB_UPDATE role.
     */
    public boolean hasCalcAccess(String appName) throws PlatformSecurityException {
        if (isAdminSession()) {
            return true;
        }
        return platformSecurityManager.isSubjectHavingSpecifiedAppRole(essbaseSubject, ApplicationRole.DB_UPDATE, appName);
    }

    public boolean hasWriteAccess(String appName) throws PlatformSecurityException {
        // As of now calc access check is enough.
        return hasCalcAccess(appName);
    }

    public boolean isUserProvisioningManager(String appName) throws PlatformSecurityException {
        // need to check permission for Security admin
        return isUserAppManager(appName);
    }

    /**
     * The name argument is not used. Locks Session.class, the same lock loadSession holds, so the
     * draw and the map insert happen together; IDs can be zero or negative.
     */
    private synchronized static int getSessionId(String name) {
        int sessionId;
        do {
            sessionId = sessionIdRandom.nextInt();
        } while (sessionMap.containsKey(sessionId));
        return sessionId;
    }

    public Subject getSubject() {
        return subject;
    }

    /**
     * Same as getEssbaseConnection(false), so a connection this thread already holds may be
     * returned.
     */
    public synchronized EssbaseConnection getEssbaseConnection() throws EssException {
        return getEssbaseConnection(false);
    }

    /**
     * Method to get an EssbaseConnection against a given session.
     * If noReuse is set, a connection already locked by the current thread is not handed out again.
     */
    public synchronized EssbaseConnection getEssbaseConnection(boolean noReuse) throws EssException {
        // no pooled connection yet, or a login-as request: create a new connection
        if (connectionPool.size() == 0 || !StringUtils.isEmpty(loginAsThreadLocal.get())) {
            // A login-as request always gets a fresh connection carrying the run-as name, even
            // when the pool is full.
            EssbaseConnection connection = createEssConnection(user.getId(), String.valueOf(user.getPassword()), user.isPasswordToken(), loginAsThreadLocal.get(), discoveryUrl);
            // Locking marks the connection as held; its getLockedBy value is later matched against
            // the current thread's ID.
            connection.lock();
            connectionPool.add(connection);
            return connection;
        } else {
            // try and get existing connection from pool
            EssbaseConnection connection = getExistingConnectionFromPool(noReuse);
            if (connection != null) {
                return connection;
            }
            // we did not find the freed connection from the pool. this shall then be a new connection
            if (connectionPool.size() < CONNECTIONPOOL_MAX_SIZE) {
                // There is room below the limit, so a new connection is made for this thread.
                connection = createEssConnection(user.getId(), String.valueOf(user.getPassword()), user.isPasswordToken(), loginAsThreadLocal.get(), discoveryUrl);
                connection.lock();
                connectionPool.add(connection);
                return connection;
            }
            // we have reached maximum connection size and no connection has been freed up. lets get needy
            LOGGER.info("Session -> getEssbaseConnection. thread id:" + Thread.currentThread().getId() + ". connection pool is full");
            // Loops until a connection frees up or leaves the pool. wait() releases the session monitor so
            // releaseRequestConnections can run and call notifyAll. An interrupt ends the wait: the
            // thread keeps its interrupt status and the caller gets an EssException.
            for (;;) {
                connection = getExistingConnectionFromPool(noReuse);
                if (connection != null)
                    return connection;
                // a finished login-as request may have left room in the pool
                if (connectionPool.size() < CONNECTIONPOOL_MAX_SIZE)
                    return getEssbaseConnection(noReuse);

                try {
                    LOGGER.info("Session -> getEssbaseConnection. thread id:" + Thread.currentThread().getId() + " is going in wait state");
                    // Waits for a notifyAll from releaseRequestConnections. The loop then tries
                    // again, since a woken thread can still find no free connection.
                    wait();
                } catch (InterruptedException e) {
                    LOGGER.error(e);
                    Thread.currentThread().interrupt();
                    throw new EssException(e);
                }
                LOGGER.info("Session -> getEssbaseConnection. thread id:" + Thread.currentThread().getId() + " notified");
            }
        }
    }

    /**
     * Scans in pool order. With force false, a connection locked by this thread is returned again;
     * otherwise the first unlocked one is locked. For example, a pool of [A held by thread 7, B
     * free] gives A to thread 7 with force false and B with force true. Either way, connect is
     * called before returning.
     */
    private synchronized EssbaseConnection getExistingConnectionFromPool(boolean force) throws EssException {
        for (EssbaseConnection connection : connectionPool) {
            if (!force && connection.isLocked() && connection.getLockedBy().equals(String.valueOf(Thread.currentThread().getId()))) {
                connection.connect();
                return connection;
            }
            if (!connection.isLocked()) {
                connection.lock();
                connection.connect();
                return connection;
            }
        }
        return null;
    }

    /**
     * One retry only: if the first attempt fails, the session is refreshed and the connection is
     * built again with the refreshed user's credentials. A second failure propagates as is. The
     * run-as name and discovery URL are kept.
     */
    private EssbaseConnection createEssConnection(String id, String passwd, boolean isPasswordToken, String loginAsId, String discoveryUrl) throws EssException {
        EssbaseConnection connection = null;
        try {
            connection = new EssbaseConnection(id, passwd, isPasswordToken, loginAsId, discoveryUrl);
        } catch (EssException e) {
            // the session might have died: refresh it and retry with the new credentials
            try {
                refreshSession();
            } catch (PlatformSecurityException e1) {
                throw new EssException(e1);
            }
            User user = getUser();
            connection = new EssbaseConnection(user.getId(), String.valueOf(user.getPassword()), user.isPasswordToken(), loginAsId, discoveryUrl);
        }
        return connection;
    }

    /**
     * Not added to the pool and not locked, so the caller owns it; the background flag also marks
     * it for keepAgentAlive to skip.
     */
    public EssbaseConnection getBackgroundEssbaseConnection() throws EssException {
        EssbaseConnection connection = createEssConnection(user.getId(), String.valueOf(user.getPassword()), user.isPasswordToken(), loginAsThreadLocal.get(), discoveryUrl);
        connection.setBackgroud(true);
        return connection;
    }

    /**
     * Holds the session monitor throughout and calls notifyAll once per connection it frees,
     * waking threads blocked in getEssbaseConnection.
     */
    public synchronized void releaseRequestConnections() {
        for (EssbaseConnection connection : connectionPool) {
            // Only connections locked by the current thread are touched. Under login-as they belong
            // to this request alone: they are disconnected and leave the pool instead of being released.
            if (connection.isLocked() && connection.getLockedBy().equals(String.valueOf(Thread.currentThread().getId()))) {
                if (loginAsThreadLocal.get() != null) {
                    connection.disconnect();
                    connectionPool.remove(connection);
                } else
                    connection.release();
                // broadcast waiting threads
                notifyAll();
            }
        }
    }

    public String getDiscoveryUrl() {
        return discoveryUrl;
    }

    public String getEssbaseUrl() {
        return essbaseUrl;
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public void removeAttribute(String key) {
        attributes.remove(key);
    }

    public void setAttribute(String key, Object attribute) {
        attributes.put(key, attribute);
    }

    public Set<String> getAttributeNames() {
        return attributes.keySet();
    }

    /**
     * Returns the first registered cluster name, or "EssbaseCluster" when the lookup fails or
     * returns none.
     */
    public static String getClusterName() {

        String[] clusterNames = null;
        try {
            clusterNames = RegistryInterfacer.getClusterNames();
        } catch (EssException e) {
            LOGGER.error(e);
        }
        if (clusterNames != null && clusterNames.length > 0) {
            return clusterNames[0];
        }
        return "EssbaseCluster";
    }

    public static final String SESSION_EXPIRY_COOKIE = "sessionExpiry";

    public static Cookie getSessionExpiryCookie(long expiry) {
        // The value is the expiry number as decimal text, so 1800 gives "1800".
        Cookie cookie = new Cookie(SESSION_EXPIRY_COOKIE, expiry + "");
        // Path "/" makes the cookie visible to every path on the host; no max age is set, so the
        // servlet default applies.
        cookie.setPath("/");
        return cookie;
    }
}
