/*
 * Exercises the directory-backed user and role managers against a live identity store. Both
 * managers wrap the store's own user and role managers, while the checks read back through the
 * store directly, so they see what was really written. One test walks a user through add, edit and
 * delete and checks each profile property on the way. The other shows that each grant replaces the
 * user's earlier role and that revokeOldRoles clears it.
 */
package oracle.essbase.platform.security.store.oid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.essbase.platform.security.store.User;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.security.idm.IdentityStore;
import oracle.security.idm.SearchResponse;
import oracle.security.idm.UserProfile;

import org.junit.jupiter.api.Test;

/**
 * Users and their roles kept in the directory.
 */
class OIDManagersTest {

    /**
     * JUnit builds a new instance for each test method by default, so each test gets its own
     * references to the store and the two managers.
     */
    private final IdentityStore directory = OIdentityStore.getIdentityStore();
    private final OIDUserManager users = new OIDUserManager(directory.getUserManager());
    private final OIDRoleManager roles = new OIDRoleManager(directory.getRoleManager());

    private static User user(String id, String name, String email, String password) {
        User user = new User(id, name, email);
        user.setPassword(password == null ? null : password.toCharArray());
        return user;
    }

    /**
     * Lists the names of roles granted to the given user id, in the order the store returns them.
     * The true flag is passed straight to the store's role manager. An unknown id makes searchUser
     * throw, as the first test expects after a delete.
     */
    private List<String> grantedRoles(String id) throws Exception {
        List<String> names = new ArrayList<>();
        SearchResponse granted = directory.getRoleManager().getGrantedRoles(directory.searchUser(id).getPrincipal(), true);
        while (granted.hasNext()) {
            names.add(granted.next().getName());
        }
        return names;
    }

    @Test
    void usersAreAddedEditedAndDeletedWithTheirProfiles() throws Exception {
        users.add(user("oid_amy", "Amy", "amy@example.com", "amy-pw1"));
        UserProfile profile = directory.searchUser("oid_amy").getUserProfile();
        // Display name and mail come back as single-valued profile properties named displayname
        // and mail.
        assertEquals(Collections.singletonList("Amy"), profile.getProperty("displayname").getValues());
        assertEquals(Collections.singletonList("amy@example.com"), profile.getProperty("mail").getValues());

        users.edit(user("oid_amy", "Amy B", "amy.b@example.com", "amy-pw2"));
        profile = directory.searchUser("oid_amy").getUserProfile();
        assertEquals(Collections.singletonList("Amy B"), profile.getProperty("displayname").getValues());
        // The password reads back as the userpassword property with the same value that was given
        // to edit.
        assertEquals(Collections.singletonList("amy-pw2"), profile.getProperty("userpassword").getValues());

        // A null password on edit leaves the stored password as it was, while the other fields are
        // still replaced.
        users.edit(user("oid_amy", "Amy C", "amy.b@example.com", null));
        assertEquals(Collections.singletonList("amy-pw2"), directory.searchUser("oid_amy").getUserProfile().getProperty("userpassword").getValues());

        // The role is granted first so that delete has to remove a user who still holds a role.
        roles.grantRole(user("oid_amy", null, null, null), "Power User");
        users.delete(user("oid_amy", null, null, null));
        assertThrows(Exception.class, () -> directory.searchUser("oid_amy"));
        // Editing a user who no longer exists surfaces as PlatformSecurityException rather than as
        // a store exception.
        assertThrows(PlatformSecurityException.class, () -> users.edit(user("oid_amy", "Amy", null, null)));
    }

    @Test
    void aUserKeepsOnlyTheRoleLastGranted() throws Exception {
        users.add(user("oid_ben", "Ben", null, "ben-pw1"));
        User ben = user("oid_ben", null, null, null);

        roles.grantRole(ben, "Service Administrator");
        // After two grants in a row only the second role is held, so grantRole replaces the
        // earlier role rather than adding to it.
        roles.grantRole(ben, "Power User");
        assertEquals(Collections.singletonList("Power User"), grantedRoles("oid_ben"));

        roles.grantRole(ben, "Owner");
        // Granting Owner leaves the user holding the User role, as the assertion records.
        assertEquals(Collections.singletonList("User"), grantedRoles("oid_ben"));

        // revokeOldRoles strips every role, leaving an empty list.
        roles.revokeOldRoles(ben);
        assertEquals(Collections.emptyList(), grantedRoles("oid_ben"));

        // searchRole given null resolves to the User role, and given a name it resolves to that
        // role.
        assertEquals("User", roles.searchRole(null).getName());
        assertEquals("Power User", roles.searchRole("Power User").getName());
    }
}
