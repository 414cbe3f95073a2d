package oracle.essbase.platform.security.store;

import oracle.essbase.platform.util.PlatformSecurityException;

/**
 * GroupManager adds, deletes and modifies groups
 * and tells which of these operations are supported
 *
 */
public interface GroupManager {
    /**
     * NativeGroupManager checks the matching isXxxSupported method first and throws when it is
     * false.
     */
    public Group add(Group group) throws PlatformSecurityException;
    public void delete(Group group)throws PlatformSecurityException;
    public Group edit(Group group)throws PlatformSecurityException;

    /**
     * These report what the underlying provider allows.
     */
    public boolean isAddSupported();
    public boolean isDeleteSupported();
    public boolean isModifySupported();
}
