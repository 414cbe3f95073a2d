/*
 * Drives the deployed web app over real HTTP to check the session filters and the request
 * listener. Basic credentials on each request create or reuse a platform session tied to the
 * host's HTTP session. The tests inspect that session by reading the JSESSIONID cookie and looking
 * it up inside Jetty. One server is shared by all tests. A system property caps connections and is
 * cleared after each test, so a cap never carries into the next one. Each CookieManager acts as
 * one browser, and clients never follow redirects.
 */
package oracle.essbase.platform.servletfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import oracle.essbase.platform.security.session.Session;
import oracle.essbase.platform.util.PlatformSecurityException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.host.WebAppLauncher;

/**
 * The two filters and the request listener as the host runs them, over HTTP.
 */
class PlatformSessionFiltersTest {

    /**
     * Connection limit read on the server side from this system property. The tests set it to 0 so
     * that new non-administrator connections exceed it.
     */
    private static final String CAP = "standin.olap.maxConnections";
    private static Server server;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        server = WebAppLauncher.start();
        // Every request path is appended to this context root.
        base = "http://localhost:" + WebAppLauncher.port(server) + "/essbase";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @AfterEach
    void removeCap() {
        System.clearProperty(CAP);
    }

    private static HttpClient client(CookieManager cookies) {
        // Redirects are left unfollowed so a test can assert on the 302 and its Location header.
        return HttpClient.newBuilder().cookieHandler(cookies).followRedirects(HttpClient.Redirect.NEVER).build();
    }

    /**
     * Builds and sends a GET. A null user sends no Authorization header, and a null accept sends
     * no Accept header.
     */
    private static HttpResponse<String> get(HttpClient client, String path, String user, String password, String accept)
            throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
        if (user != null) {
            // Example: admin and admin-pw become admin:admin-pw, which is UTF-8 encoded and then
            // Base64 encoded into the Basic header value.
            String credentials = user + ":" + password;
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        if (accept != null) {
            request.header("Accept", accept);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpCookie cookie(CookieManager cookies, String name) {
        // Returns the first stored cookie with that name, whatever its domain or path, or null if
        // none was set.
        return cookies.getCookieStore().getCookies().stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
    }

    /** The platform session id kept in the host's HTTP session of these cookies. */
    private static int platformSessionId(CookieManager cookies) {
        // Reaches into the running web-app context, because the platform session id is kept only
        // as the sessionID attribute of the server-side HTTP session.
        SessionHandler sessions = server.getChildHandlerByClass(WebAppContext.class).getSessionHandler();
        // getId maps the JSESSIONID cookie value to the id that the session handler stores its
        // sessions under.
        String id = sessions.getSessionIdManager().getId(cookie(cookies, "JSESSIONID").getValue());
        // If no platform session id was stored yet, the cast and the unboxing fail, so this only
        // works after a request has been served on these cookies.
        return (Integer) sessions.getSession(id).getAttribute("sessionID");
    }

    @Test
    void eachUserGetsAPlatformSessionAndTheExpiryCookie() throws Exception {
        // Runs the same checks for an administrator and for an ordinary user, each with a cookie
        // store of its own.
        for (String[] user : new String[][] {{"admin", "admin-pw"}, {"user1", "user1-pw"}}) {
            CookieManager cookies = new CookieManager();
            long before = System.currentTimeMillis();
            get(client(cookies), "/rest/v1/applications", user[0], user[1], null);

            HttpCookie expiry = cookie(cookies, Session.SESSION_EXPIRY_COOKIE);
            assertEquals("/", expiry.getPath());
            // The expiry cookie holds an epoch time in milliseconds at least one hour after the
            // moment just before the request; 3600 * 1000 is that hour.
            assertTrue(Long.parseLong(expiry.getValue()) >= before + 3600 * 1000);
            assertNotNull(cookie(cookies, "JSESSIONID"));
            // The platform session found through the HTTP session belongs to the user who
            // authenticated.
            assertEquals(user[0], Session.getSession(platformSessionId(cookies)).getUser().getId());
        }
    }

    @Test
    void aUserWithoutRolesIsForbiddenAndTheNextUserOfTheHttpSessionIsServed() throws Exception {
        HttpClient client = client(new CookieManager());
        // A 404, not 403 or 503, shows that the filters let the request through to a path with no
        // handler.
        assertEquals(404, get(client, "/rest/v1/applications", "user1", "user1-pw", null).statusCode());
        // Same client, so the same HTTP session, now presenting a user who has no role.
        HttpResponse<String> response = get(client, "/", "norole", "norole-pw", null);
        assertEquals(403, response.statusCode());
        assertTrue(response.body().contains("The user has no role on this server."));
        // A refused user leaves the HTTP session usable, and the next user on it is served.
        assertEquals(404, get(client, "/rest/v1/applications", "power", "power-pw", null).statusCode());
    }

    @Test
    void theSwaggerDocumentIsRedirected() throws Exception {
        HttpResponse<String> response = get(client(new CookieManager()), "/rest/doc/swagger.json", "admin", "admin-pw", null);
        assertEquals(302, response.statusCode());
        // Only the tail of Location is checked, so the redirect may be absolute or relative.
        assertTrue(response.headers().firstValue("Location").get().endsWith("/essbase/v1/swagger.json"));
    }

    @Test
    void aNonAdministratorIsRefusedWhenTheServerLimitIsReached() throws Exception {
        // With a cap of 0, any new connection by a non-administrator is over the limit.
        System.setProperty(CAP, "0");

        // Asking for JSON gets the error back as a JSON body that carries the error code.
        HttpResponse<String> json = get(client(new CookieManager()), "/rest/v1/applications", "user1", "user1-pw", "application/json");
        assertEquals(503, json.statusCode());
        assertTrue(json.headers().firstValue("Content-Type").get().startsWith("application/json"));
        assertTrue(json.body().contains("\"code\" : 1200448"));
        assertTrue(json.body().contains("The server has reached its resource limit."));

        // With no Accept header, as with application/xml, the error body is XML.
        for (String accept : new String[] {null, "application/xml"}) {
            HttpResponse<String> xml = get(client(new CookieManager()), "/rest/v1/applications", "user2", "user2-pw", accept);
            assertEquals(503, xml.statusCode());
            assertTrue(xml.body().contains("<code>1200448</code>"), xml.body());
        }

        // A UI path gets the same 503, with the message in the page body instead of a structured
        // error.
        HttpResponse<String> page = get(client(new CookieManager()), "/ui/home", "user1", "user1-pw", null);
        assertEquals(503, page.statusCode());
        assertTrue(page.body().contains("The server has reached its resource limit."));

        // An administrator is still served while the cap is 0.
        assertEquals(404, get(client(new CookieManager()), "/rest/v1/applications", "admin", "admin-pw", null).statusCode());
    }

    @Test
    void aNonAdministratorKeepsUsingItsReleasedConnection() throws Exception {
        CookieManager cookies = new CookieManager();
        HttpClient client = client(cookies);
        // This first request, made before any cap is set, gets the session its connection.
        assertEquals(404, get(client, "/rest/v1/applications", "user1", "user1-pw", null).statusCode());

        // With the cap now at 0, the same session is still served on three more requests. So the
        // cap does not turn away a session that obtained its connection before the cap was set.
        System.setProperty(CAP, "0");
        for (int i = 0; i < 3; i++) {
            assertEquals(404, get(client, "/rest/v1/applications", "user1", "user1-pw", null).statusCode());
        }
    }

    @Test
    void anotherUserInTheSameHttpSessionGetsANewPlatformSession() throws Exception {
        CookieManager cookies = new CookieManager();
        HttpClient client = client(cookies);
        get(client, "/", "user1", "user1-pw", null);
        // The first user's platform session id, read before the second user replaces it.
        int firstId = platformSessionId(cookies);

        get(client, "/", "admin", "admin-pw", null);
        int secondId = platformSessionId(cookies);
        // A different user on the same HTTP session gets a new platform session instead of reusing
        // the first one.
        assertNotEquals(firstId, secondId);
        assertEquals("admin", Session.getSession(secondId).getUser().getId());

        // the old platform session is destroyed in the background
        for (int i = 0; i < 250 && exists(firstId); i++) {
            // Polls up to 250 times at 20 ms, about five seconds, before the final check.
            Thread.sleep(20);
        }
        assertThrows(PlatformSecurityException.class, () -> Session.getSession(firstId));
    }

    /**
     * Returns true while Session.getSession finds the id. Its not-found exception is the only
     * signal used.
     */
    private static boolean exists(int sessionId) {
        try {
            Session.getSession(sessionId);
            return true;
        } catch (PlatformSecurityException e) {
            return false;
        }
    }
}
