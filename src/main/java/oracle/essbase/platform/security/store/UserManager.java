package oracle.essbase.platform.security.store;

import oracle.essbase.platform.util.PlatformSecurityException;

/**
 * UserManager adds, deletes and modifies users
 * and tells which of these operations are supported
 * 
 *
 */
public interface UserManager
{

    /**
     * NativeGroupManager, the group counterpart, checks the matching isXxxSupported flag before
     * acting.
     */
    public User add(User user) throws PlatformSecurityException;

    public void delete(User user) throws PlatformSecurityException;

    public User edit(User user) throws PlatformSecurityException;

    public boolean isAddSupported();

    public boolean isDeleteSupported();

    public boolean isModifySupported();

    /**
     * This flag is separate from the modify flag.
     */
    public boolean isChangePasswordSupported();
}
