/*
 * Tests the security manager from the configured security mechanism: login by name and password or
 * from an existing subject, server roles, application roles per application, role member search
 * with name patterns, and user or group search. The expected users, groups and grants are fixed
 * test data, so the assertions also document which principal holds which role.
 */
package oracle.essbase.platform.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.stream.Collectors;

import oracle.essbase.platform.security.beans.PrincipalType;
import oracle.essbase.platform.security.session.User;
import oracle.essbase.platform.util.Constants;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.essbase.security.EssbaseSubject;
import oracle.essbase.security.roles.ApplicationRole;
import oracle.essbase.security.roles.ServerRole;
import oracle.security.idm.Identity;

import org.junit.jupiter.api.Test;

class OPSSSecurityManagerTest {

    /**
     * The implementation is chosen by the configured mechanism constant, so these tests cover
     * whichever one the factory returns for it.
     */
    private final PlatformSecurityManager manager = PlatformSecurityManagerFactory.get(Constants.SECURITY_MECH);

    @Test
    void logsInByNameAndPasswordOrBySubject() throws Exception {
        // The password is passed as a char array; a token must be available from the resulting
        // subject.
        EssbaseSubject subject = manager.login("user1", "user1-pw".toCharArray());
        assertNotNull(manager.getTokenFromSubject(subject));
        assertThrows(PlatformSecurityException.class, () -> manager.login("user1", "wrong".toCharArray()));

        // Wraps a subject from the login module and must give it a token as well.
        EssbaseSubject fromJaas = manager.login(EssbaseLoginModule.login("builder", "builder-pw"));
        assertNotNull(fromJaas.getToken());
    }

    @Test
    void serverRolesComeFromTheServiceRoleDirectlyOrThroughGroups() throws Exception {
        // user1 holds only basic server access, with no other server role.
        assertEquals(Set.of(ServerRole.SERVER_ACCESS), manager.getServerRolesFromSubject(manager.login("user1", "user1-pw".toCharArray())));

        EssbaseSubject builder = manager.login("builder", "builder-pw".toCharArray());
        // builder holds the create and delete application role but not the administrator role.
        assertTrue(manager.isSubjectHavingSpecifiedServerRole(builder, ServerRole.CREATE_DELETE_APPLICATION));
        assertFalse(manager.isSubjectHavingSpecifiedServerRole(builder, ServerRole.ADMINISTRATOR));

        EssbaseSubject boss = manager.login("boss", "boss-pw".toCharArray());
        assertTrue(manager.getServerRolesFromSubject(boss).contains(ServerRole.ADMINISTRATOR));
    }

    @Test
    void applicationRolesComeFromGrantsDirectlyOrThroughGroups() throws Exception {
        EssbaseSubject user1 = manager.login("user1", "user1-pw".toCharArray());
        // Application roles are held per application: user1 can update Sample but not Other, and
        // does not manage Sample.
        assertTrue(manager.isSubjectHavingSpecifiedAppRole(user1, ApplicationRole.DB_UPDATE, "Sample"));
        assertFalse(manager.isSubjectHavingSpecifiedAppRole(user1, ApplicationRole.DB_MANAGER, "Sample"));
        assertFalse(manager.isSubjectHavingSpecifiedAppRole(user1, ApplicationRole.DB_UPDATE, "Other"));

        EssbaseSubject builder = manager.login("builder", "builder-pw".toCharArray());
        // builder has exactly the manager role on Sample, with no other role there.
        assertEquals(Set.of(ApplicationRole.DB_MANAGER), manager.getAppRolesFromSubject(builder, "Sample"));
    }

    @Test
    void roleMembersAreTheMatchingHoldersAndTheAdministrators() throws Exception {
        // The last argument is a name pattern; with "*" the result must include the administrators
        // as well as user1.
        Set<String> members = manager.getAppRoleMembersWithMatchingCriteria(ApplicationRole.DB_UPDATE, "Sample",
                PrincipalType.USER, "*").stream().map(User::getId).collect(Collectors.toSet());
        assertTrue(members.containsAll(Set.of("user1", "admin", "boss")), members.toString());
        assertFalse(members.contains("user2"));

        // "ad*" matches by prefix, so only admin is left.
        Set<String> matching = manager.getAppRoleMembersWithMatchingCriteria(ApplicationRole.DB_UPDATE, "Sample",
                PrincipalType.USER, "ad*").stream().map(User::getId).collect(Collectors.toSet());
        assertEquals(Set.of("admin"), matching);
        // Asking for group members of the manager role throws instead of returning an empty set.
        assertThrows(PlatformSecurityException.class, () -> manager.getAppRoleMembersWithMatchingCriteria(
                ApplicationRole.DB_MANAGER, "Sample", PrincipalType.GROUP, "*"));
    }

    @Test
    void searchesUsersOrGroupsAndAnswersNullForAnEmptyCriterion() throws Exception {
        // The third argument picks groups when true and users when false; "user*" finds the users
        // but not admin.
        Set<String> users = manager.searchUsersOrGroups("user*", 10, false).stream().map(Identity::getName).collect(Collectors.toSet());
        assertTrue(users.containsAll(Set.of("user1", "user2")));
        assertFalse(users.contains("admin"));

        Set<String> groups = manager.searchUsersOrGroups("*s", 10, true).stream().map(Identity::getName).collect(Collectors.toSet());
        assertTrue(groups.containsAll(Set.of("builders", "admins")));
        // The second argument caps the result size: one result even though several groups match
        // "*".
        assertEquals(1, manager.searchUsersOrGroups("*", 1, true).size());

        // A blank criterion returns null rather than an empty list.
        assertNull(manager.searchUsersOrGroups(" ", 10, false));
    }
}
