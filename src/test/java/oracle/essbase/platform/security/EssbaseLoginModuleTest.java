/*
 * Tests the login module's static login against known users and passwords and the fixed role name
 * lists.
 */
package oracle.essbase.platform.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.Principal;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.security.auth.Subject;

import oracle.essbase.platform.util.PlatformSecurityException;

import org.junit.jupiter.api.Test;

import weblogic.security.principal.WLSGroupImpl;
import weblogic.security.principal.WLSUserImpl;

class EssbaseLoginModuleTest {

    @Test
    void aRightPasswordGivesTheUserAndItsGroups() throws Exception {
        Subject subject = EssbaseLoginModule.login("builder", "builder-pw");
        // The user principal is kept apart from the group principals by principal class.
        assertEquals(Set.of("builder"), names(subject, WLSUserImpl.class));
        assertEquals(Set.of("builders", "staff"), names(subject, WLSGroupImpl.class));
    }

    @Test
    void aWrongPasswordFails() {
        assertThrows(PlatformSecurityException.class, () -> EssbaseLoginModule.login("builder", "wrong"));
        // A null password is refused in the same way as a wrong one, with the same exception type.
        assertThrows(PlatformSecurityException.class, () -> EssbaseLoginModule.login("builder", null));
    }

    @Test
    void roleNamesAreListed() {
        assertEquals(List.of("Service Administrator", "Power User", "User"), EssbaseRoles.getServerRoles());
        assertEquals("User", EssbaseRoles.getDefaultServerRole());
        // Only the number of application roles is checked, not their names.
        assertEquals(4, EssbaseRoles.getApplicationRoles().size());
    }

    private static Set<String> names(Subject subject, Class<? extends Principal> type) {
        return subject.getPrincipals(type).stream().map(Principal::getName).collect(Collectors.toSet());
    }
}
