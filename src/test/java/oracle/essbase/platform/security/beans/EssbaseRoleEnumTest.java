/*
 * Checks two rules of EssbaseRoleEnum: roles compare only against roles of the same level, and
 * getById matches ids without regard to case.
 */
package oracle.essbase.platform.security.beans;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EssbaseRoleEnumTest {

    @Test
    void rolesRankWithinTheirLevelOnly() {
        assertTrue(EssbaseRoleEnum.APP_MANAGER.isWiderOrEqual(EssbaseRoleEnum.DB_ACCESS));
        assertFalse(EssbaseRoleEnum.DB_ACCESS.isWiderOrEqual(EssbaseRoleEnum.APP_MANAGER));
        assertTrue(EssbaseRoleEnum.DB_ACCESS.isSmallerOrEqual(EssbaseRoleEnum.DB_UPDATE));
        assertTrue(EssbaseRoleEnum.SERVER_ACCESS.isSmallerOrEqual(EssbaseRoleEnum.SERVER_ACCESS));

        // Roles of different levels cannot be compared, so both directions report false and
        // neither method is simply the negation of the other.
        assertFalse(EssbaseRoleEnum.SERVER_ADMIN.isWiderOrEqual(EssbaseRoleEnum.APP_MANAGER));
        assertFalse(EssbaseRoleEnum.SERVER_ADMIN.isSmallerOrEqual(EssbaseRoleEnum.APP_MANAGER));
        assertFalse(EssbaseRoleEnum.PROVISION_MANAGER.isWiderOrEqual(EssbaseRoleEnum.SERVICE_ADMIN));
        assertFalse(EssbaseRoleEnum.SERVICE_ADMIN.isWiderOrEqual(EssbaseRoleEnum.PROVISION_MANAGER));
    }

    @Test
    void rolesAreFoundByIdInAnyCase() {
        // Upper-casing a real id shows that the lookup ignores case. An unknown id yields null
        // rather than an exception.
        assertSame(EssbaseRoleEnum.DB_MANAGER, EssbaseRoleEnum.getById(EssbaseRoleEnum.DB_MANAGER.getId().toUpperCase()));
        assertNull(EssbaseRoleEnum.getById("no such role"));
    }
}
