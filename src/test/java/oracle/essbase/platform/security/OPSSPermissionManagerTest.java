/*
 * Runs the shared permission scenario against the policy store manager and checks that granting
 * again on one resource leaves other resources alone.
 */
package oracle.essbase.platform.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import oracle.essbase.platform.security.beans.PrincipalType;

import org.junit.jupiter.api.Test;

/**
 * Permissions kept in the policy store answer the same runs as those kept in the database.
 */
class OPSSPermissionManagerTest {

    /**
     * Comes from the same factory as the database manager, so only the type argument differs.
     */
    private final PlatformPermissionManager manager = PlatformPermissionManagerFactory.get(PlatformPermissionManagerType.OPSS);

    @Test
    void permissionsAreGrantedReadMigratedCheckedAndRevoked() throws Exception {
        // A separate prefix keeps these grants apart from the database test's grants.
        DBPermissionManagerTest.grantReadMigrateCheckRevoke(manager, "/opss");
    }

    @Test
    void grantingAgainReplacesOnlyThatResource() throws Exception {
        manager.grantPermissions("/opss/a", DBPermissionManagerTest.TYPE, Arrays.asList(DBPermissionManagerTest.entry("ann", PrincipalType.USER, "read")));
        manager.grantPermissions("/opss/b", DBPermissionManagerTest.TYPE, Arrays.asList(DBPermissionManagerTest.entry("ann", PrincipalType.USER, "write")));
        // Replaces ann with bob on /opss/a only; ann's grant on /opss/b must survive.
        manager.grantPermissions("/opss/a", DBPermissionManagerTest.TYPE, Arrays.asList(DBPermissionManagerTest.entry("bob", PrincipalType.USER, "read")));

        assertEquals(java.util.Set.of("user:bob"), DBPermissionManagerTest.byPrincipal(manager.getGrantedPermissions("/opss/a", DBPermissionManagerTest.TYPE)).keySet());
        assertEquals(java.util.Set.of("user:ann"), DBPermissionManagerTest.byPrincipal(manager.getGrantedPermissions("/opss/b", DBPermissionManagerTest.TYPE)).keySet());
    }
}
