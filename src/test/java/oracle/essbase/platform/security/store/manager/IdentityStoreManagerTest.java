/*
 * Tests IdentityStoreManager's administration of users and groups, which acts for the user of the
 * session bound to the current thread. An admin session is created once and associated before each
 * test. Tests needing another caller bind a different session themselves. The tests cover add,
 * read, edit, search and delete for users and groups, CSV export, and CSV import with a per-row
 * result file. They also cover length and role checks, a user's own password change, and the
 * refusals a plain user meets.
 */
package oracle.essbase.platform.security.store.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import oracle.essbase.platform.security.EssbaseLoginModule;
import oracle.essbase.platform.security.session.Session;
import oracle.essbase.platform.security.store.Group;
import oracle.essbase.platform.security.store.User;
import oracle.essbase.platform.security.store.internal.NativeGroupManager;
import oracle.essbase.platform.util.PlatformSecurityException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Users and groups through IdentityStoreManager, with the session of the calling user associated.
 */
class IdentityStoreManagerTest {

    /**
     * Created once for the class. It is re-associated before each test because some tests bind
     * other sessions to the thread.
     */
    private static int adminSession;
    private final IdentityStoreManager manager = new IdentityStoreManager();

    @BeforeAll
    static void login() throws Exception {
        adminSession = Session.create(EssbaseLoginModule.login("admin", "admin-pw"), null);
    }

    @BeforeEach
    void actAsAdministrator() throws Exception {
        Session.associate(adminSession);
    }

    /**
     * Builds a User with a role name and an optional password, where null stays null. Null fields
     * exercise the defaults that addUser and editUser apply.
     */
    private static User user(String id, String name, String email, String password, String role) {
        User user = new User(id, name, email);
        user.setPassword(password == null ? null : password.toCharArray());
        user.setRole(role);
        return user;
    }

    /**
     * Sorts the ids so search results compare regardless of the order the store returns them.
     */
    private static List<String> ids(List<User> users) {
        return users.stream().map(User::getId).sorted().collect(Collectors.toList());
    }

    @Test
    void anAdministratorManagesUsersThatCanThenLogIn() throws Exception {
        manager.addUser(user("mgr_ann", "Ann", "ann@example.com", "ann-pw1", "Power User"));
        // No role is given, and the store records the role User, as the getUser check below shows.
        manager.addUser(user("mgr_bob", "Bob", null, "bob-pw1", null));

        User ann = manager.getUser("mgr_ann");
        assertEquals("Ann", ann.getName());
        assertEquals("ann@example.com", ann.getEmail());
        assertEquals("Power User", ann.getRole());
        assertEquals("User", manager.getUser("mgr_bob").getRole());
        assertEquals(Arrays.asList("mgr_ann", "mgr_bob"), ids(manager.searchUsers("mgr_*", 10)));
        // The second argument caps the result count: two users match mgr_*, but only one is
        // returned.
        assertEquals(1, manager.searchUsers("mgr_*", 1).size());

        // A freshly added Power User can log in at once and is an application creator but not an
        // administrator.
        Session annSession = Session.getSession(Session.create(EssbaseLoginModule.login("mgr_ann", "ann-pw1"), null));
        assertTrue(annSession.isAppCreator());
        assertFalse(annSession.isAdminSession());

        // One edit changes name, mail, password, role and groups. Afterwards the old password
        // fails and the new one logs in to an administrator session.
        User edited = user("mgr_bob", "Robert", "bob@example.com", "bob-pw2", "Service Administrator");
        edited.setGroups(Collections.singletonList("staff"));
        manager.editUser(edited);
        User bob = manager.getUser("mgr_bob");
        assertEquals("Robert", bob.getName());
        assertEquals("bob@example.com", bob.getEmail());
        assertEquals("Service Administrator", bob.getRole());
        assertEquals(Collections.singletonList("staff"), bob.getGroups());
        assertThrows(PlatformSecurityException.class, () -> EssbaseLoginModule.login("mgr_bob", "bob-pw1"));
        assertTrue(Session.getSession(Session.create(EssbaseLoginModule.login("mgr_bob", "bob-pw2"), null)).isAdminSession());

        manager.deleteUser(new User("mgr_bob", null, null));
        assertNull(manager.getUser("mgr_bob"));
        // Deleting a user that no longer exists throws rather than being ignored.
        assertThrows(PlatformSecurityException.class, () -> manager.deleteUser(new User("mgr_bob", null, null)));
    }

    @Test
    void anEditSendsOnlyTheChangesOfMailAndName() throws Exception {
        manager.addUser(user("iu_cat", null, "cat@example.com", "cat-pw1", null));

        // A null mail on edit clears the stored mail. A null password leaves the old one working,
        // as the login below shows.
        manager.editUser(user("iu_cat", "Cat", null, null, "User"));
        User cat = manager.getUser("iu_cat");
        assertEquals("Cat", cat.getName());
        assertNull(cat.getEmail());
        EssbaseLoginModule.login("iu_cat", "cat-pw1");

        // An empty name clears the name and a new mail replaces the old one. A null role on edit
        // leaves getRole null, whereas addUser turns a null role into User.
        manager.editUser(user("iu_cat", "", "cat@example.org", "", null));
        cat = manager.getUser("iu_cat");
        assertNull(cat.getName());
        assertEquals("cat@example.org", cat.getEmail());
        assertNull(cat.getRole());
    }

    @Test
    void anAdministratorManagesGroups() throws Exception {
        manager.addGroup(new Group("ig_parent", "Parent", null));
        // An empty description is accepted. A null role on add defaults to User, as with users.
        manager.addGroup(new Group("ig_child", "", "Power User"));
        assertEquals("User", manager.getGroup("ig_parent").getRole());

        Group child = new Group("ig_child", "Child group", "Power User");
        child.setGroups(Collections.singletonList("ig_parent"));
        manager.editGroup(child);
        Group read = manager.getGroup("ig_child");
        assertEquals("Child group", read.getDescription());
        assertEquals("Power User", read.getRole());
        assertEquals(Collections.singletonList("ig_parent"), read.getGroups());
        assertEquals(Arrays.asList("ig_child", "ig_parent"),
                manager.searchGroups("ig_*", 10).stream().map(Group::getName).sorted().collect(Collectors.toList()));

        // An edit with a null description and no groups clears both: the description reads back
        // null and the parent membership is dropped.
        manager.editGroup(new Group("ig_child", null, "User"));
        read = manager.getGroup("ig_child");
        assertNull(read.getDescription());
        assertTrue(read.getGroups().isEmpty());
        // A manager whose store reports no modify support refuses edit with a fixed message.
        NativeGroupManager readOnly = new NativeGroupManager() {
            @Override
            public boolean isModifySupported() {
                return false;
            }
        };
        assertEquals("The identity store does not support editing groups.",
                assertThrows(PlatformSecurityException.class, () -> readOnly.edit(child)).getMessage());

        manager.deleteGroup(new Group("ig_child", null, null));
        assertNull(manager.getGroup("ig_child"));
        PlatformSecurityException missing = assertThrows(PlatformSecurityException.class, () -> manager.deleteGroup(new Group("ig_child", null, null)));
        assertEquals("The group does not exist.", missing.getMessage());
    }

    @Test
    void longNamesAndUnknownRolesAreRefused() throws Exception {
        // 51 characters, one past the 50-character limit that applies to both user ids and group
        // names.
        String longId = String.join("", Collections.nCopies(51, "x"));
        assertEquals("The user id cannot be longer than 50 characters.",
                assertThrows(PlatformSecurityException.class, () -> manager.addUser(user(longId, null, null, "pw-1", null))).getMessage());
        assertEquals("The group name cannot be longer than 50 characters.",
                assertThrows(PlatformSecurityException.class, () -> manager.addGroup(new Group(longId, null, null))).getMessage());

        manager.addUser(user("iu_dan", null, null, "dan-pw1", null));
        // A role name that matches no known role is refused on edit.
        assertEquals("The role does not exist.",
                assertThrows(PlatformSecurityException.class, () -> manager.editUser(user("iu_dan", null, null, null, "Owner"))).getMessage());
        assertEquals("The user does not exist.",
                assertThrows(PlatformSecurityException.class, () -> manager.deleteUser(new User("iu_nobody", null, null))).getMessage());
    }

    @Test
    void usersAreExportedAndImportedAsCsv() throws Exception {
        manager.addUser(user("iu_eve", "Eve", "eve@example.com", "eve-pw1", "Power User"));
        // exportUsers returns the path of a CSV file in which the password column is written
        // empty.
        List<String> exported = Files.readAllLines(new File(manager.exportUsers()).toPath());
        assertEquals("id,name,email,password,role,groups", exported.get(0));
        assertTrue(exported.contains("iu_eve,Eve,eve@example.com,,Power User,"), exported.toString());

        File csv = File.createTempFile("users", ".csv");
        // The rows trace the import rules. A full row succeeds, and a row with three of six
        // columns is rejected. Empty password, role and groups still create the user, with role
        // User and no login by welcome1. A quoted groups field is split on the comma, and one
        // unknown group rejects the whole row.
        Files.write(csv.toPath(), Arrays.asList(
                "id,name,email,password,role,groups",
                "iu_fay,Fay,fay@example.com,fay-pw1,Power User,staff",
                "iu_gus,Gus,gus@example.com",
                "iu_hal,Hal,,,,",
                "iu_ivy,Ivy,,ivy-pw1,User,\"staff,nosuchgroup\""));
        List<String> result = Files.readAllLines(new File(manager.importUsers(csv.getPath())).toPath());

        // The result file has one line per data row, in input order, giving the id, Info or Error,
        // and the message.
        assertEquals(Arrays.asList(
                "iu_fay,Info,User created.",
                "iu_gus,Error,The row has too few columns.",
                "iu_hal,Info,User created.",
                "iu_ivy,Error,The group nosuchgroup does not exist."), result);
        // Import deletes the input file after reading it.
        assertFalse(csv.exists());
        assertEquals(Collections.singletonList("staff"), manager.getUser("iu_fay").getGroups());
        assertEquals("User", manager.getUser("iu_hal").getRole());
        assertThrows(PlatformSecurityException.class, () -> EssbaseLoginModule.login("iu_hal", "welcome1"));
        assertNull(manager.getUser("iu_ivy"));
    }

    @Test
    void groupsAreExportedAndImportedAsCsv() throws Exception {
        manager.addGroup(new Group("ig_exported", "Exported", "Power User"));
        List<String> exported = Files.readAllLines(new File(manager.exportGroups()).toPath());
        assertEquals("name,description,role,groups", exported.get(0));
        assertTrue(exported.contains("ig_exported,Exported,Power User,"), exported.toString());

        File csv = File.createTempFile("groups", ".csv");
        // Group rows follow the same rules: an empty role defaults to User, a one-column row is
        // too short, and an unknown parent group rejects the row.
        Files.write(csv.toPath(), Arrays.asList(
                "name,description,role,groups",
                "ig_new,New group,,staff",
                "ig_short",
                "ig_bad,Bad parent,User,nosuchgroup"));
        List<String> result = Files.readAllLines(new File(manager.importGroups(csv.getPath())).toPath());

        assertEquals(Arrays.asList(
                "ig_new,Info,Group created.",
                "ig_short,Error,The row has too few columns.",
                "ig_bad,Error,The group nosuchgroup does not exist."), result);
        assertEquals("User", manager.getGroup("ig_new").getRole());
        assertEquals(Collections.singletonList("staff"), manager.getGroup("ig_new").getGroups());
        assertNull(manager.getGroup("ig_bad"));
    }

    @Test
    void aUserChangesItsOwnPassword() throws Exception {
        manager.addUser(user("iu_joe", null, null, "joe-pw1", null));
        // Binds iu_joe's own session, so resetPassword acts on that user and checks the old
        // password first.
        Session.associate(Session.create(EssbaseLoginModule.login("iu_joe", "joe-pw1"), null));

        assertThrows(PlatformSecurityException.class, () -> manager.resetPassword("wrong".toCharArray(), "joe-pw2".toCharArray()));
        manager.resetPassword("joe-pw1".toCharArray(), "joe-pw2".toCharArray());
        EssbaseLoginModule.login("iu_joe", "joe-pw2");
    }

    @Test
    void aPlainUserMayOnlyReadItself() throws Exception {
        // Under a plain user's session, reading itself is allowed. Reading another user,
        // searching, adding a group and exporting all fail with the same message.
        Session.associate(Session.create(EssbaseLoginModule.login("user1", "user1-pw"), null));

        assertEquals("user1", manager.getUser("user1").getId());
        String refused = "You are not authorized to perform this operation.";
        assertEquals(refused, assertThrows(PlatformSecurityException.class, () -> manager.getUser("user2")).getMessage());
        assertEquals(refused, assertThrows(PlatformSecurityException.class, () -> manager.searchUsers("*", 10)).getMessage());
        assertEquals(refused, assertThrows(PlatformSecurityException.class, () -> manager.addGroup(new Group("ig_no", null, null))).getMessage());
        assertEquals(refused, assertThrows(PlatformSecurityException.class, () -> manager.exportUsers()).getMessage());
    }
}
