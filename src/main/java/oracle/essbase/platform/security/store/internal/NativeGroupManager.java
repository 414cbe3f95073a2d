/*
 * Carries out group add, delete and edit requests against the security module's UserGroupService,
 * which the constructor takes from the default security provider. Each operation first asks the
 * provider whether that operation is supported and throws a PlatformSecurityException with a
 * message key if it is not. It then acts as the Essbase subject of the current Session. Groups are
 * found in the store by name, and edit rewrites both the description and the set of parent groups.
 * Failures from the service are wrapped in PlatformSecurityException.
 */
package oracle.essbase.platform.security.store.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.essbase.platform.security.session.Session;
import oracle.essbase.platform.security.store.Group;
import oracle.essbase.platform.security.store.GroupManager;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.Constants;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.essbase.platform.util.StringUtil;
import oracle.essbase.security.Attribute;
import oracle.essbase.security.EssbaseSecurityException;
import oracle.essbase.security.EssbaseSecurityProviderFactory;
import oracle.essbase.security.GroupProfile;
import oracle.essbase.security.ModAttribute;
import oracle.essbase.security.UserGroupService;

/**
 * NativeGroupManager is responsible for group related transactions with security module
 *
 */
public class NativeGroupManager implements GroupManager
{
    private static final CommonLogger LOG = CommonLogger.createLogger(NativeGroupManager.class);

    /*
     * UserGroupService is the interface provided by the security module which does all
     * user and group related transactions
     */
    UserGroupService ugs = null;

    /*
     * The constructor instantiating the userGroupService class with the default security
     * provider
     */
    public NativeGroupManager() throws PlatformSecurityException
    {
        try
        {
            // If the provider or its service cannot be obtained, construction fails, so a usable
            // instance always holds a service reference.
            ugs = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getUserGroupService();
        }
        catch (EssbaseSecurityException e)
        {
            LOG.error(e);
            throw new PlatformSecurityException(e);
        }
    }

    /*
     * This method is used to add a new group to a specific security provider
     */
    public Group add(Group group) throws PlatformSecurityException
    {
        LOG.debug("Entering add group: " + group.getName());

        // Support is checked before the name length, so an unsupported provider reports the
        // support error even for an over-long name.
        if (isAddSupported())
        {
            // A name longer than Constants.GROUP_NAME_LIMIT is rejected with the key GROUP.LONG.ID
            // before the service is called.
            if (group.getName().length() > Constants.GROUP_NAME_LIMIT)
            {
                throw new PlatformSecurityException("GROUP.LONG.ID");
            }

            try
            {

                // The caller's Group object is returned unchanged and is not reloaded from the
                // store after creation.
                ugs.createGroup(Session.getSession().getEssbaseSubject(), convertGroupToListAttributes(group));
                LOG.debug("exiting add group");
                return group;
            }
            catch (Exception e)
            {
                // Any failure from the session or the service, runtime exceptions included, is
                // logged and wrapped.
                LOG.error(e);

                throw new PlatformSecurityException(e);

            }
        }
        else
        {
            PlatformSecurityException exception = new PlatformSecurityException("GROUP.ADD.SUPPORT.ERROR");
            LOG.error("GROUP.ADD.SUPPORT.ERROR");
            throw exception;

        }

    }

    /*
     * This method converts the group into the attribute list used to create it
     */
    private List<Attribute> convertGroupToListAttributes(Group group)
    {
        Attribute attribute = null;
        // The name is always the first attribute, and the description is added only when it is
        // non-empty, so an empty description is never sent.
        List<Attribute> attributes = new ArrayList<Attribute>();
        attribute = new Attribute(GroupProfile.NAME, group.getName());
        attributes.add(attribute);
        if (!(StringUtil.isEmptyString(group.getDescription())))
        {
            attribute = new Attribute(GroupProfile.DESCRIPTION, group.getDescription());
            attributes.add(attribute);
        }
        return attributes;
    }

    /*
     * Method used for deleting current group from a specific security provider
     */
    public void delete(Group group) throws PlatformSecurityException
    {
        LOG.debug("Entering delete group: " + group.getName());
        if (isDeleteSupported())
        {

            try
            {
                // The group's name is the lookup key, and a missing group yields null here.
                oracle.essbase.security.Group gr = ugs.findGroup(group.getName());
                if (gr == null)
                {

                    // The GROUP_DNE key is thrown inside the try, so the catch just below rethrows
                    // it as is instead of letting the generic catch wrap it.
                    throw new PlatformSecurityException("GROUP_DNE");
                }
                else
                {
                    ugs.deleteGroup(Session.getSession().getEssbaseSubject(), gr);
                    LOG.debug("exiting delete group");
                }

            }
            catch (PlatformSecurityException e)
            {
                LOG.error(e);
                throw e;
            }

            catch (Exception e)
            {
                LOG.error(e);
                throw new PlatformSecurityException(e);

            }

        }
        else
        {
            PlatformSecurityException exception = new PlatformSecurityException("GROUP.DEL.SUPPORT.ERROR");
            LOG.error("GROUP.DEL.SUPPORT.ERROR");
            throw exception;

        }

    }

    /*
     * Method used for modifying the existing group details
     */
    public Group edit(Group group) throws PlatformSecurityException
    {
        LOG.debug("editing group " + group.getName());

        if (isModifySupported())
        {

            try
            {
                // If no stored group has this name, the conversion below fails on the null result
                // and the outer catch wraps that failure.
                oracle.essbase.security.Group gr = ugs.findGroup(group.getName());
                List<ModAttribute> attributes = convertGroupToModifyListAttributes(gr, group);
                // The service's modify call is made only when the description actually needs an
                // add, delete or replace.
                if (attributes.size() > 0)
                {
                    ugs.modifyGroup(Session.getSession().getEssbaseSubject(), gr, attributes);
                }
                LOG.debug("editing group end ");
                // Update member of groups
                // fetch existing parent groups and remove the group from them
                Collection<oracle.essbase.security.Group> members = ugs.getGroupMemberOf(gr);// exist
                // Looked up again after the description change, and this result serves as the
                // member in both the removal and the addition loops.
                oracle.essbase.security.Group memberGroup = ugs.findGroup(group.getName());

                // The group is removed from every current parent and then added to each listed
                // parent, so its parents end up exactly as group.getGroups() lists them. For
                // example, current parents A and B with requested B and C give removals of A and
                // B, then additions of B and C.
                if (members != null)
                {
                    Iterator<oracle.essbase.security.Group> iters = members.iterator();
                    while(iters.hasNext())
                    {
                        oracle.essbase.security.Group membr = iters.next();
                        ugs.removeMemberFromGroup(Session.getSession().getEssbaseSubject(), memberGroup, membr);
                    }
                }
                // add the selected parentGroups
                if (group.getGroups() != null)
                {
                    for (String pgr : group.getGroups())//member of
                    {
                        oracle.essbase.security.Group groupToAdd = ugs.findGroup(pgr);
                        ugs.addMemberToGroup(Session.getSession().getEssbaseSubject(), memberGroup, groupToAdd);
                    }
                }

                LOG.debug("editing group parent groups end");

            }
            catch (Exception e)
            {
                // generate exception here
                throw new PlatformSecurityException(e);
            }

        }
        else
        {
            PlatformSecurityException exception = new PlatformSecurityException("GROUP.EDIT.SUPPORT.ERROR");
            LOG.error("GROUP.EDIT.SUPPORT.ERROR");
            throw exception;
        }
        // Returns the caller's object rather than the group as stored after the edit.
        return group;
    }

    /*
     * Builds the attribute modifications needed to bring the stored group in line with the given group
     */
    private List<ModAttribute> convertGroupToModifyListAttributes(final oracle.essbase.security.Group gr,
            final Group grp)
    {
        ModAttribute attribute = null;
        List<ModAttribute> attributes = new ArrayList<ModAttribute>();

        // description case
        if (StringUtil.isEmptyString(gr.getDescription()))
        {
            if (StringUtil.isEmptyString(grp.getDescription()))
            {
                // NULL to NULL no modification needed
            }
            else
            {
                // Null to new string
                // add value
                attribute = new ModAttribute(GroupProfile.DESCRIPTION, grp.getDescription(),
                        ModAttribute.ModType.ADD_VALUE);
                attributes.add(attribute);

            }
        }
        else
        {
            if (StringUtil.isEmptyString(grp.getDescription()))
            {
                // string to null
                attribute = new ModAttribute(GroupProfile.DESCRIPTION, grp.getDescription(),
                        ModAttribute.ModType.DELETE_VALUE);
                attributes.add(attribute);
            }
            else
            {
                // add string to different string
                attribute = new ModAttribute(GroupProfile.DESCRIPTION, grp.getDescription(),
                        ModAttribute.ModType.REPLACE_VALUE);
                attributes.add(attribute);
            }
        }
        return attributes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.essbase.platform.security.store.GroupManager#isAddSupported()
     */
    public boolean isAddSupported()
    {
        // The provider's capabilities are queried and logged on every call, and add consults this
        // once per request.
        boolean addSupported = (ugs.getGroupServiceCapabilities().isCreateGroupSupported());
        LOG.debug("addSupported:" + addSupported);
        return addSupported;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.essbase.platform.security.store.GroupManager#isDeleteSupported()
     */
    public boolean isDeleteSupported()
    {
        // delete consults this before any lookup, so an unsupported provider never reaches
        // findGroup.
        boolean delSupported = (ugs.getGroupServiceCapabilities().isDeleteGroupSupported());
        LOG.debug("deleteSupported:" + delSupported);
        return delSupported;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.essbase.platform.security.store.GroupManager#isModifySupported()
     */
    public boolean isModifySupported()
    {
        // edit consults this before looking up the group or touching its memberships.
        boolean editSupported = (ugs.getGroupServiceCapabilities().isModifyGroupSupported());
        LOG.debug("modifySupported:" + editSupported);
        return editSupported;
    }
}
