/*
 * Tests the database permission manager: granting, reading, checking, migrating and revoking
 * permissions on resource paths, plus checks on the repository behind it. The shared run
 * grantReadMigrateCheckRevoke is also called by the policy store test, so both managers must give
 * the same answers. Each run uses its own path prefix so runs do not see each other's rows. The
 * last test routes the repository through a JDBC driver whose connections record statements still
 * open when the connection closes.
 */
package oracle.essbase.platform.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.x500.X500Principal;
import javax.sql.DataSource;

import oracle.essbase.platform.security.beans.PermissionEntry;
import oracle.essbase.platform.security.beans.PrincipalEntry;
import oracle.essbase.platform.security.beans.PrincipalType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.host.WebAppLauncher;
import weblogic.security.principal.WLSGroupImpl;
import weblogic.security.principal.WLSUserImpl;

/**
 * Permissions kept in the database.
 */
class DBPermissionManagerTest {

    /**
     * The permission type used for every grant; one check uses a different type to show that
     * permissions are kept apart by type.
     */
    static final String TYPE = "catalogpermission";

    /**
     * Gets the database implementation from the factory, so the tests go through the same lookup
     * as callers do.
     */
    private final PlatformPermissionManager manager = PlatformPermissionManagerFactory.get(PlatformPermissionManagerType.DB);

    /**
     * Binds the data source once for the class before the manager first touches the database.
     */
    @BeforeAll
    static void database() throws Exception {
        WebAppLauncher.bindDataSource();
    }

    /**
     * Builds a grant for one principal: the principal carries its type's class name and its type,
     * and the actions become a set, so repeated actions collapse.
     */
    static PermissionEntry entry(String name, PrincipalType type, String... actions) {
        PrincipalEntry principal = new PrincipalEntry(name, type.getClassName(), null);
        principal.setType(type);
        return new PermissionEntry(principal, new HashSet<>(Arrays.asList(actions)));
    }

    /**
     * Keys each entry by type display name and principal name, for example "user:bob", so results
     * can be compared without depending on order; a later entry with the same key overwrites an
     * earlier one.
     */
    static Map<String, Set<String>> byPrincipal(List<PermissionEntry> entries) {
        Map<String, Set<String>> map = new HashMap<>();
        for (PermissionEntry entry : entries) {
            map.put(entry.getPrincipalEntry().getType().getDisplayName() + ":" + entry.getPrincipalEntry().getName(), entry.getPermissionActions());
        }
        return map;
    }

    /**
     * Builds a subject with one user principal and any number of group principals, the shape the
     * permission checks match against.
     */
    static Subject subject(String user, String... groups) {
        Subject subject = new Subject();
        subject.getPrincipals().add(new WLSUserImpl(user));
        for (String group : groups) {
            subject.getPrincipals().add(new WLSGroupImpl(group));
        }
        return subject;
    }

    /** The runs both managers must answer alike. */
    static void grantReadMigrateCheckRevoke(PlatformPermissionManager manager, String prefix) throws Exception {
        String folder = prefix + "/shared/reports";
        manager.grantPermissions(folder, TYPE, Arrays.asList(entry("ann", PrincipalType.USER, "read")));
        // This second grant on the same folder replaces the first, so ann's read is gone
        // afterwards, as the assertions on the key set and on ann show.
        manager.grantPermissions(folder, TYPE, Arrays.asList(
                entry("bob", PrincipalType.USER, "read", "write"),
                entry("sales", PrincipalType.GROUP, "read", "execute")));

        Map<String, Set<String>> granted = byPrincipal(manager.getGrantedPermissions(folder, TYPE));
        assertEquals(Set.of("user:bob", "group:sales"), granted.keySet());
        assertEquals(Set.of("read", "write"), granted.get("user:bob"));
        assertEquals(Set.of("read", "execute"), granted.get("group:sales"));

        // The check passes if the subject holds any one of the listed actions: bob lacks delete
        // but holds write.
        assertTrue(manager.checkIfSubjectHasSpecifiedPermissionAction(subject("bob"), folder, TYPE, "delete", "write"));
        // cid has no grant of its own and gets execute only through membership in the sales group.
        assertTrue(manager.checkIfSubjectHasSpecifiedPermissionAction(subject("cid", "sales"), folder, TYPE, "execute"));
        assertFalse(manager.checkIfSubjectHasSpecifiedPermissionAction(subject("cid", "sales"), folder, TYPE, "write"));
        assertFalse(manager.checkIfSubjectHasSpecifiedPermissionAction(subject("ann"), folder, TYPE, "read"));
        // The same folder with a different permission type has no grants.
        assertFalse(manager.checkIfSubjectHasSpecifiedPermissionAction(subject("bob"), folder, "otherpermission", "read"));

        String moved = prefix + "/shared/archive";
        // Migration moves every grant to the new path and leaves none on the old one; the moved
        // grants must equal the map read before.
        manager.migratePermissions(folder, moved, TYPE);
        assertTrue(manager.getGrantedPermissions(folder, TYPE).isEmpty());
        assertEquals(granted, byPrincipal(manager.getGrantedPermissions(moved, TYPE)));
        assertTrue(manager.checkIfSubjectHasSpecifiedPermissionAction(subject("bob"), moved, TYPE, "write"));

        // Revoking removes all grants, so bob's write check fails afterwards.
        manager.revokeAllPermissions(moved, TYPE);
        assertTrue(manager.getGrantedPermissions(moved, TYPE).isEmpty());
        assertFalse(manager.checkIfSubjectHasSpecifiedPermissionAction(subject("bob"), moved, TYPE, "write"));
    }

    @Test
    void permissionsAreGrantedReadMigratedCheckedAndRevoked() throws Exception {
        grantReadMigrateCheckRevoke(manager, "/db");

        // After the run no permission row may point at a resource id that has no resource row.
        try (Connection connection = WebAppLauncher.bindDataSource().getConnection(); Statement sql = connection.createStatement();
                ResultSet orphans = sql.executeQuery("SELECT COUNT(*) FROM ESSBASE_PERMISSION WHERE RESOURCEID NOT IN (SELECT ID FROM ESSBASE_RESOURCE)")) {
            orphans.next();
            assertEquals(0, orphans.getInt(1));
        }
    }

    @Test
    void aSubjectThatWasNeverGrantedAnythingHasNoPermission() throws Exception {
        manager.grantPermissions("/db/open", TYPE, Arrays.asList(entry("bob", PrincipalType.USER, "read")));
        // Neither the user name nor the group matches the only grant, so the check is false.
        assertFalse(manager.checkIfSubjectHasSpecifiedPermissionAction(subject("stranger", "strangers"), "/db/open", TYPE, "read"));
    }

    @Test
    void theRepositoryChecksItsSampleFromTheCommandLine() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes sure all printed text reaches the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            PlatformPermissionRepository.main(new String[0]);
        } finally {
            // Restoring stdout in finally keeps later tests' output visible even if main throws.
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("permission exist: false"), printed.toString());
    }

    /**
     * Through essplatform_dburl "jdbc:counted:" the repository gets the test pool's connections,
     * and each of its statements still open when its connection closes is noted.
     */
    @Test
    void theRepositoryClosesEachStatementBeforeItsConnection() throws Exception {
        DataSource pool = WebAppLauncher.bindDataSource();
        List<String> leaked = new ArrayList<>();
        // Extends the H2 driver and overrides connect to answer only the counted URL.
        Driver counted = new org.h2.Driver() {
            @Override
            public Connection connect(String url, Properties info) throws SQLException {
                if (!url.equals("jdbc:counted:")) {
                    // Returning null follows the JDBC driver rule for URLs that a driver does not
                    // accept, so DriverManager goes on to other drivers.
                    return null;
                }
                Connection connection = pool.getConnection();
                // Remembers each prepared statement of this connection together with its SQL text,
                // which serves as the label in the leak list.
                Map<Statement, String> statements = new HashMap<>();
                return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
                    // Runs before the call is passed on, because closing the real connection also
                    // closes its statements and would hide any that were left open.
                    for (Map.Entry<Statement, String> statement : statements.entrySet()) {
                        if (method.getName().equals("close") && !statement.getKey().isClosed()) {
                            leaked.add(statement.getValue());
                        }
                    }
                    // Passes every call through to the pooled connection, so the repository
                    // behaves as it does without the proxy.
                    Object result = method.invoke(connection, args);
                    // The sequence's statements are EssbaseSeqManager's, not the repository's.
                    if (method.getName().equals("prepareStatement") && !args[0].toString().contains("ESSBASE_SEQ")) {
                        // Only prepareStatement is tracked, so statements made with
                        // createStatement are not counted.
                        statements.put((Statement) result, args[0].toString());
                    }
                    return result;
                });
            }
        };
        DriverManager.registerDriver(counted);
        System.setProperty("essplatform_dburl", "jdbc:counted:");
        try {
            grantReadMigrateCheckRevoke(manager, "/counted");
            // A grant made through the counted connections that the typeless check below reads.
            manager.grantPermissions("/counted/typeless", TYPE, Arrays.asList(entry("dan", PrincipalType.USER, "read")));
            Subject typeless = new Subject();
            // A principal that is neither a user nor a group principal, so the check must find no
            // match while still going through the counted connections.
            typeless.getPrincipals().add(new X500Principal("CN=dan"));
            assertFalse(manager.checkIfSubjectHasSpecifiedPermissionAction(typeless, "/counted/typeless", TYPE, "read"));
        } finally {
            // Clearing the property and removing the driver in finally returns later tests to the
            // normal connection path even if an assertion fails.
            System.clearProperty("essplatform_dburl");
            DriverManager.deregisterDriver(counted);
        }
        // Comparing with an empty list prints the SQL of any leaked statement when the test fails.
        assertEquals(List.of(), leaked);
    }
}
