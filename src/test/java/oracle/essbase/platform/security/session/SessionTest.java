/*
 * Tests Session, which turns a logged-in Subject into a numbered platform session, binds it to a
 * thread through associate, and hands out pooled OLAP connections per request. getSession with no
 * argument reads the thread binding, so work needing it runs on pool threads via onThread or an
 * explicit submit, as requests would. The tests cover binding, concurrent creation, and the pool
 * limit where an eleventh connection waits. They also cover run-as connections for another user,
 * background connections, release through RequestListener, sign-on after failure, and destroy.
 */
package oracle.essbase.platform.security.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.security.auth.Subject;

import com.essbase.api.base.EssException;
import com.essbase.api.session.IEssbase;

import oracle.essbase.platform.RequestListener;
import oracle.essbase.platform.security.EssbaseLoginModule;
import oracle.essbase.platform.util.EssbaseConnection;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.essbase.platform.util.PlatformUnauthorizedAccessException;
import oracle.essbase.security.EssbaseSecurityException;
import oracle.essbase.security.EssbaseSecurityProviderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Platform sessions and their pool of OLAP connections. Work that binds a session to a thread runs
 * on threads of its own, as requests do.
 */
class SessionTest {

    /**
     * Created per test instance; shutdownNow after each test interrupts any task still blocked
     * waiting for a connection.
     */
    private final ExecutorService threads = Executors.newCachedThreadPool();

    @AfterEach
    void stopThreads() {
        threads.shutdownNow();
    }

    /**
     * Logs in through EssbaseLoginModule and creates a session from the resulting Subject,
     * returning its id. The second argument is null throughout these tests.
     */
    private static int create(String user, String password) throws Exception {
        return Session.create(EssbaseLoginModule.login(user, password), null);
    }

    /**
     * Associates the session on a pool thread before running the work, then waits at most ten
     * seconds. A hang therefore ends in a TimeoutException instead of blocking the test.
     */
    private <T> T onThread(int sessionId, Callable<T> work) throws Exception {
        return threads.submit(() -> {
            Session.associate(sessionId);
            return work.call();
        }).get(10, TimeUnit.SECONDS);
    }

    @Test
    void aSessionIsBuiltFromTheSubjectAndBoundToTheThread() throws Exception {
        int id = create("user1", "user1-pw");
        Session session = onThread(id, Session::getSession);

        assertEquals("user1", session.getUser().getId());
        assertTrue(session.getUser().isPasswordToken());
        assertFalse(session.isAdminSession());
        assertTrue(session.hasCalcAccess("Sample"));
        assertFalse(session.isUserDbManager("Sample"));
        assertTrue(onThread(create("admin", "admin-pw"), () -> Session.getSession().isUserDbManager("Sample")));
        // A thread that never called associate has no session bound, so getSession throws there.
        Thread unbound = new Thread(() -> assertThrows(PlatformSecurityException.class, Session::getSession));
        unbound.start();
        unbound.join();
    }

    @Test
    void concurrentLoginsKeepEverySession() throws Exception {
        // One Subject is reused for 20000 creations across 16 threads. Every returned id must
        // still resolve and be destroyable, which fails if concurrent creation loses a session.
        Subject subject = EssbaseLoginModule.login("user1", "user1-pw");
        ExecutorService logins = Executors.newFixedThreadPool(16);
        List<Future<Integer>> ids = new ArrayList<>();
        for (int i = 0; i < 20000; i++) {
            ids.add(logins.submit(() -> Session.create(subject, null)));
        }
        logins.shutdown();
        for (Future<Integer> id : ids) {
            Session.getSession(id.get());
            Session.destroy(id.get());
        }
    }

    @Test
    void aUserWithoutRolesGetsNoSession() {
        // A user with no role gets PlatformUnauthorizedAccessException instead of a session id.
        assertThrows(PlatformUnauthorizedAccessException.class, () -> create("norole", "norole-pw"));
    }

    @Test
    void theRequestListenerReleasesTheConnectionForTheNextRequest() throws Exception {
        int id = create("user1", "user1-pw");
        EssbaseConnection first = onThread(id, () -> {
            EssbaseConnection connection = Session.getSession().getEssbaseConnection();
            // requestDestroyed, given a null event, releases the connections the current request
            // holds. The connection is left unlocked but stays signed on as user1.
            new RequestListener().requestDestroyed(null);
            return connection;
        });
        assertFalse(first.isLocked());
        assertEquals("user1", first.getServer().getLoginId());

        EssbaseConnection second = onThread(id, () -> Session.getSession().getEssbaseConnection());
        // The next request on the session receives that same pooled connection, now locked again.
        assertSame(first, second);
        assertTrue(second.isLocked());
    }

    @Test
    void theEleventhConnectionWaitsUntilARequestReleasesItsOwn() throws Exception {
        int id = create("user1", "user1-pw");
        List<EssbaseConnection> held = new ArrayList<>();
        CountDownLatch taken = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // One request takes ten connections, all distinct, and holds them until release is counted
        // down, then releases them in one call.
        threads.submit(() -> {
            Session.associate(id);
            for (int i = 0; i < 10; i++) {
                held.add(Session.getSession().getEssbaseConnection(true));
            }
            taken.countDown();
            release.await();
            Session.getSession().releaseRequestConnections();
            return null;
        });
        assertTrue(taken.await(10, TimeUnit.SECONDS));
        assertEquals(10, held.stream().distinct().count());

        Future<EssbaseConnection> waiter = threads.submit(() -> {
            Session.associate(id);
            return Session.getSession().getEssbaseConnection();
        });
        // With ten connections held, an eleventh request blocks rather than failing, which the 500
        // ms timeout shows.
        assertThrows(TimeoutException.class, () -> waiter.get(500, TimeUnit.MILLISECONDS));
        // A request thread that is already interrupted gets an EssException instead of waiting.
        // Thread.interrupted returning true shows the interrupt flag is still set afterwards, and
        // that call also clears it.
        Future<Boolean> interrupted = threads.submit(() -> {
            Session.associate(id);
            Thread.currentThread().interrupt();
            assertThrows(EssException.class, () -> Session.getSession().getEssbaseConnection());
            return Thread.interrupted();
        });
        assertTrue(interrupted.get(10, TimeUnit.SECONDS));

        release.countDown();
        // Once the first request releases its connections, the blocked waiter receives one of the
        // ten it held rather than a new one.
        assertTrue(held.contains(waiter.get(10, TimeUnit.SECONDS)));
    }

    @Test
    void aLoginAsRequestGetsAFreshConnectionSignedOnAsThatUser() throws Exception {
        int id = create("admin", "admin-pw");
        List<EssbaseConnection> connections = new ArrayList<>();
        String loginId = threads.submit(() -> {
            // Associating with a second user id makes this request act as user2 on the admin
            // session. Each getEssbaseConnection then signs on a distinct connection as user2, and
            // releasing disconnects it.
            Session.associate(id, "user2");
            connections.add(Session.getSession().getEssbaseConnection());
            connections.add(Session.getSession().getEssbaseConnection());
            String signedOnAs = connections.get(0).getServer().getLoginId();
            Session.getSession().releaseRequestConnections();
            return signedOnAs;
        }).get(10, TimeUnit.SECONDS);

        assertEquals("user2", loginId);
        assertNotSame(connections.get(0), connections.get(1));
        assertFalse(connections.get(0).getServer().isConnected());
    }

    @Test
    void aRequestWithoutTheHeaderRunsAsItsOwnSessionUser() throws Exception {
        int admin = create("admin", "admin-pw");
        int user1 = create("user1", "user1-pw");
        String loginId = threads.submit(() -> {
            // After a run-as request, associating another session with a null user must run as
            // that session's own user, not the user2 left over on this thread.
            Session.associate(admin, "user2");
            Session.getSession().getEssbaseConnection();
            Session.getSession().releaseRequestConnections();
            Session.associate(user1, null);
            return Session.getSession().getEssbaseConnection().getServer().getLoginId();
        }).get(10, TimeUnit.SECONDS);
        assertEquals("user1", loginId);
    }

    @Test
    void runAsConnectionsLeaveThePoolWhenTheirRequestEnds() throws Exception {
        int id = create("power", "power-pw");
        // Eleven run-as requests, one more than the ten connections a session held above. If their
        // connections stayed in the pool, the final request for power's own connection would wait
        // and time out.
        for (int i = 0; i < 11; i++) {
            Thread request = new Thread(() -> {
                try {
                    Session.associate(id, "user2");
                    Session.getSession().getEssbaseConnection();
                    Session.getSession().releaseRequestConnections();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            request.start();
            request.join();
        }
        assertEquals("power", onThread(id, () -> Session.getSession().getEssbaseConnection().getServer().getLoginId()));
    }

    @Test
    void aRefreshAfterAFailedSignOnReleasesThePreviousLogin() throws Exception {
        int id = create("user1", "user1-pw");
        String token = Session.getSession(id).getEssbaseSubject().getToken();
        // A maximum of zero connections on the OLAP server makes sign-on fail. The finally block
        // restores the limit even if the assertion fails.
        System.setProperty("standin.olap.maxConnections", "0");
        try {
            assertThrows(EssException.class, () -> Session.getSession(id).getEssbaseConnection());
        } finally {
            System.clearProperty("standin.olap.maxConnections");
        }
        // After the failed attempt, the token from the session's earlier login no longer
        // authenticates. A later request still signs on again as user1.
        assertThrows(EssbaseSecurityException.class, () -> EssbaseSecurityProviderFactory.getDefaultSecurityProvider()
                .getAuthenticationService().authenticateToken(token));
        assertEquals("user1", onThread(id, () -> Session.getSession().getEssbaseConnection().getServer().getLoginId()));
    }

    @Test
    void aBackgroundConnectionStaysOutOfThePool() throws Exception {
        int id = create("user1", "user1-pw");
        // A background connection is flagged as such and is not locked. It is also not the
        // connection the pool hands to a request.
        EssbaseConnection background = onThread(id, () -> Session.getSession().getBackgroundEssbaseConnection());
        assertTrue(background.isBackground());
        assertFalse(background.isLocked());
        assertNotSame(background, onThread(id, () -> Session.getSession().getEssbaseConnection()));
    }

    @Test
    void destroyDisconnectsClosesAttributesAndForgetsTheSession() throws Exception {
        int id = create("user1", "user1-pw");
        boolean[] closed = new boolean[1];
        EssbaseConnection connection = onThread(id, () -> {
            // A Closeable attribute that records being closed, so the test can see destroy close
            // session attributes.
            Session.getSession().setAttribute(SessionAttributeKeys.SMARTVIEW_SESSION, (Closeable) () -> closed[0] = true);
            return Session.getSession().getEssbaseConnection();
        });

        Session.destroy(id);

        assertTrue(closed[0]);
        assertFalse(connection.getServer().isConnected());
        assertThrows(PlatformSecurityException.class, () -> Session.getSession(id));
    }

    @Test
    void aDroppedConnectionSignsItsOldSessionOffBeforeSigningOnAgain() throws Exception {
        // Built directly, outside any session; disconnecting its server simulates a dropped link.
        EssbaseConnection connection = new EssbaseConnection("user1", "user1-pw", false, null, null);
        IEssbase old = connection.getEss();
        connection.getServer().disconnect();

        // connect must sign the old IEssbase instance off before signing on again, as the old
        // handle shows afterwards.
        connection.connect();

        assertFalse(old.isSignedOn());
        assertTrue(connection.getServer().isConnected());
        connection.disconnect();
    }
}
