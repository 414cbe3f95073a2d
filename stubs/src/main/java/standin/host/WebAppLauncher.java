// Stand-in for the Java EE host that loads this web application: it runs src/main/webapp in
// embedded Jetty at /essbase, binds the platform data source in JNDI, passes the system
// properties the start-up servlet reads, and authenticates every request with HTTP Basic through
// the JAAS login stand-in, running the rest of the request as the logged-in Subject.
//
// Settings (system properties):
//   standin.http.port    port to listen on (default 9000; 0 picks a free one)
//   standin.db.url       H2 URL of the data source (default jdbc:h2:./essplatform-db in Oracle mode)
//   standin.domain.home  passed on as domain.home (default ./domain)
//   standin.server.name  passed on as weblogic.Name (default essbase_server1)
//   standin.webapp.dir   the web application folder (default src/main/webapp)
package standin.host;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.util.Base64;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import oracle.essbase.platform.util.Constants;
import oracle.security.jps.internal.api.jaas.module.JpsLoginModuleFactory;
import oracle.security.jps.internal.api.jaas.module.JpsLoginModuleType;
import oracle.security.jps.internal.common.callback.JpsCallbackHandler;

import com.zaxxer.hikari.HikariDataSource;

import org.eclipse.jetty.plus.jndi.Resource;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.webapp.WebAppContext;
import org.h2.tools.RunScript;

public class WebAppLauncher {

    private static final String DEFAULT_DB_URL = "jdbc:h2:./essplatform-db;MODE=Oracle;NON_KEYWORDS=VALUE";
    private static final String SCHEMA = "/essplatform-schema.sql";

    private static DataSource dataSource;

    public static void main(String[] args) throws Exception {
        start().join();
    }

    /**
     * Starts the host and returns the running server; its port is that of its first connector.
     */
    public static Server start() throws Exception {
        System.setProperty("domain.home", System.getProperty("standin.domain.home", "./domain"));
        System.setProperty("weblogic.Name", System.getProperty("standin.server.name", "essbase_server1"));
        bindDataSource();

        Server server = new Server(Integer.getInteger("standin.http.port", 9000));
        WebAppContext webapp = new WebAppContext(System.getProperty("standin.webapp.dir", "src/main/webapp"), "/essbase");
        webapp.setClassLoader(WebAppLauncher.class.getClassLoader());
        webapp.setThrowUnavailableOnStartupException(true);
        BasicAuthentication authentication = new BasicAuthentication();
        authentication.setHandler(webapp);
        server.setHandler(authentication);
        server.start();
        return server;
    }

    public static int port(Server server) {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /**
     * Binds a pooled H2 data source, with the platform schema created, under the JNDI name the
     * platform looks up. Later calls return the one already bound. The pool hands a thread the
     * connection it used last, so a sequence's current value follows its next value as on the host.
     */
    public static synchronized DataSource bindDataSource() throws Exception {
        if (dataSource == null) {
            HikariDataSource pool = new HikariDataSource();
            pool.setJdbcUrl(System.getProperty("standin.db.url", DEFAULT_DB_URL));
            try (Connection connection = pool.getConnection();
                 Reader schema = new InputStreamReader(WebAppLauncher.class.getResourceAsStream(SCHEMA), StandardCharsets.UTF_8)) {
                RunScript.execute(connection, schema);
            }
            new Resource(Constants.ESSPLATFORM_DATASOURCE, pool);
            dataSource = pool;
        }
        return dataSource;
    }

    /**
     * Logs each request in with its Basic credentials and runs the rest of it as that Subject;
     * missing or wrong credentials get 401.
     */
    static class BasicAuthentication extends HandlerWrapper {

        @Override
        public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
                throws IOException, ServletException {
            Subject subject = login(request.getHeader("Authorization"));
            if (subject == null) {
                baseRequest.setHandled(true);
                response.setHeader("WWW-Authenticate", "Basic realm=\"essbase\"");
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
            try {
                Subject.doAs(subject, (PrivilegedExceptionAction<Void>) () -> {
                    super.handle(target, baseRequest, request, response);
                    return null;
                });
            } catch (java.security.PrivilegedActionException e) {
                Throwable cause = e.getCause();
                if (cause instanceof IOException) {
                    throw (IOException) cause;
                }
                if (cause instanceof ServletException) {
                    throw (ServletException) cause;
                }
                throw new ServletException(cause);
            }
        }

        private static Subject login(String authorization) {
            if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
                return null;
            }
            try {
                String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = credentials.indexOf(':');
                if (colon < 0) {
                    return null;
                }
                LoginContext context = JpsLoginModuleFactory.getLoginModuleFactory().getLoginContext(
                        JpsLoginModuleType.USER_AUTHENTICATION, new Subject(),
                        new JpsCallbackHandler(credentials.substring(0, colon), credentials.substring(colon + 1).toCharArray()));
                context.login();
                return context.getSubject();
            } catch (LoginException | IllegalArgumentException e) {
                return null;
            }
        }
    }
}
