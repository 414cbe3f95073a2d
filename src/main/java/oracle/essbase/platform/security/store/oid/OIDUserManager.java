/*
 * Adapts an identity-management user manager to the platform UserManager contract. Each of add,
 * edit and delete first checks the matching capability flag of the wrapped manager and throws
 * PlatformSecurityException with a resolved message key when it is unsupported. Add creates the
 * user from id and password and then fills email and display name on its profile. Edit looks the
 * user up through the shared identity store, updates the same profile fields and optionally the
 * password. Delete revokes the user's roles through an OIDRoleManager before dropping the user.
 * Add and edit return the User object they were given.
 */
package oracle.essbase.platform.security.store.oid;

import java.util.List;

import oracle.essbase.platform.security.store.User;
import oracle.essbase.platform.security.store.UserManager;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.security.idm.IMException;
import oracle.security.idm.ModProperty;
import oracle.security.idm.Property;
import oracle.security.idm.UserProfile;

public class OIDUserManager implements UserManager
{
    /**
     * Wrapped manager used for create, drop and the capability flags; lookups go through
     * OIdentityStore.
     */
    private oracle.security.idm.UserManager userManager;
    private final static CommonLogger LOG = CommonLogger.createLogger(OIDUserManager.class);
    
    public OIDUserManager(oracle.security.idm.UserManager userManager)
    {
        this.userManager = userManager;
    }

    @Override
    public User add(User user) throws PlatformSecurityException
    {
        LOG.debug("Entering add user: " + user.getId());
        // The capability is checked before any call to the store, so an unsupported add touches
        // nothing.
        if (this.isAddSupported())
        {
            try
            {
                // Holds the newly created user; the profile is set only after creation, so a
                // failing profile setter leaves a created user with incomplete details.
                oracle.security.idm.User existingUser = userManager.createUser(
                        user.getId(), user.getPassword());
                UserProfile userProfile = existingUser.getUserProfile();
                userProfile.setBusinessEmail(user.getEmail());
                userProfile.setDisplayName(user.getName());
                LOG.debug("exiting add user");
                return user;
            }
            catch (IMException e)
            {
                LOG.error(e);
                throw new PlatformSecurityException(e);
            }
        }
        else
        {
            // The message key itself is logged, while the thrown exception carries the text
            // resolved through LOG.getMessage.
            LOG.error("USER.ADD.SUPPORT.ERROR");
            throw new PlatformSecurityException(
                LOG.getMessage("USER.ADD.SUPPORT.ERROR"));
        }
    }

    @Override
    public void delete(User user) throws PlatformSecurityException
    {
        LOG.debug("start Deleting user " + user);
        if (this.isDeleteSupported())
        {
            try
            {
                // Looked up before the roles are revoked; revokeOldRoles performs its own lookup
                // by the same id.
                oracle.security.idm.User existingUser = OIdentityStore.getIdentityStore().searchUser(user.getId());
                // revoke the user's roles before dropping the user
                OIDRoleManager rm = new OIDRoleManager(OIdentityStore.getIdentityStore().getRoleManager());
                // A PlatformSecurityException from the revoke is not caught here, so it propagates
                // and the drop below never runs.
                rm.revokeOldRoles(user);
                userManager.dropUser(existingUser);
            }
            catch (IMException e)
            {
                LOG.error(e);
                throw new PlatformSecurityException(e);
            }
            LOG.debug("end Deleting user " + user);
        }
        else
        {
            LOG.error("USER.DEL.SUPPORT.ERROR");
            throw new PlatformSecurityException(LOG.getMessage("USER.DEL.SUPPORT.ERROR"));
        }
    }

    @Override
    public User edit(User user) throws PlatformSecurityException
    {        
        LOG.debug("editing user " + user.getId());
        if (this.isModifySupported())
        {
        try
        {
            oracle.security.idm.IdentityStore identityStore = OIdentityStore
                    .getIdentityStore();
            oracle.security.idm.User existingUser = identityStore
                    .searchUser(user.getId());
            UserProfile userProfile = existingUser.getUserProfile();
            userProfile.setBusinessEmail(user.getEmail());
            userProfile.setDisplayName(user.getName());
            // The password is changed last, after the profile fields; a null or empty array leaves
            // the password untouched.
            resetPassword(existingUser, user.getPassword());
            LOG.debug("editing user end ");
            return user;
        }
        catch (IMException e)
        {
            throw new PlatformSecurityException(e);
        }
      }
      else
      {
        LOG.error("USER.EDIT.SUPPORT.ERROR");
        throw new PlatformSecurityException(LOG.getMessage("USER.EDIT.SUPPORT.ERROR"));
      }
    }

    /**
     * Only a non-empty array changes anything. The first current value of the userpassword
     * property is removed under the name PASSWORD, then the new password is set with a null old
     * value. The property must already have at least one value, since element 0 is read.
     */
    @SuppressWarnings("unchecked")
    private static void resetPassword(oracle.security.idm.User user,
            char[] change) throws IMException
    {
        if (change != null && change.length > 0)
        {
            UserProfile userProfile = user.getUserProfile();
            Property property = userProfile
                    .getProperty("userpassword");
            List<String> propertyValList = property.getValues();
            /*
             * remove the old password value before setting the new one
             */
            userProfile.setProperty(new ModProperty("PASSWORD",
                    propertyValList.get(0), ModProperty.REMOVE));
            userProfile.setPassword(null, change);
        }
    }

    @Override
    public boolean isAddSupported()
    {
        return userManager.isCreateUserSupported();
    }

    @Override
    public boolean isDeleteSupported()
    {
        return userManager.isDropUserSupported();
    }

    @Override
    public boolean isModifySupported()
    {
        return userManager.isModifyUserSupported();
    }

    /**
     * Uses the same flag as isModifySupported, so password change is reported as supported exactly
     * when user modification is.
     */
    @Override
    public boolean isChangePasswordSupported()
    {
        return userManager.isModifyUserSupported();
    }

}
