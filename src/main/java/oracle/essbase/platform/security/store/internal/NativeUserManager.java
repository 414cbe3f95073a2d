/*
 * Creates, edits and deletes users in the Essbase user-group service taken from the default
 * security provider, translating the platform User into provider attribute lists. add, delete and
 * edit first ask the service's capabilities whether the operation is allowed. add and delete throw
 * when it is not, while edit then returns the user without changing anything. Writes run under the
 * current Session's Essbase subject, and edit applies profile changes, then an optional password
 * reset, then rebuilds group membership, in that order.
 */
package oracle.essbase.platform.security.store.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.essbase.platform.security.session.Session;
import oracle.essbase.platform.security.store.User;
import oracle.essbase.platform.security.store.UserManager;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.Constants;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.essbase.platform.util.StringUtil;
import oracle.essbase.security.Attribute;
import oracle.essbase.security.EssbaseSecurityException;
import oracle.essbase.security.EssbaseSecurityProviderFactory;
import oracle.essbase.security.Group;
import oracle.essbase.security.ModAttribute;
import oracle.essbase.security.UserGroupService;
import oracle.essbase.security.UserProfile;

public class NativeUserManager implements UserManager {
	private static final CommonLogger LOG = CommonLogger.createLogger(NativeUserManager.class);
	UserGroupService ugs	= null;
    
    public NativeUserManager() throws PlatformSecurityException {
    	try {
			ugs = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getUserGroupService();
		} catch (EssbaseSecurityException e) {
			LOG.error(e);
			throw new PlatformSecurityException(e);
		}
    }

	@Override
	public User add(User user) throws PlatformSecurityException {
		LOG.debug("Entering add user: " + user.getId());
		if(isAddSupported()){
			// Ids longer than Constants.USER_ID_LIMIT are refused before any call to the service.
			if (user.getId().length()>Constants.USER_ID_LIMIT){
				throw new PlatformSecurityException("USER.LONG.ID");
			}
			try {
				ugs.createUser(Session.getSession().getEssbaseSubject(), this.convertUserToListAttributes(user));
				LOG.debug("exiting add user");
			} catch (Exception e) {
				// Catches Exception, so runtime errors from the service are wrapped as well as
				// checked ones.
				LOG.error(e);
				throw new PlatformSecurityException(e);
			}
		} else {
			String errorMsg = "USER.ADD.SUPPORT.ERROR";
			LOG.error(errorMsg);
			throw new PlatformSecurityException(errorMsg);
		}
		// Returns the same object passed in; nothing read back from the service is merged into it.
		return user;
	}
	
	/**
	 * Builds the change list for mail and display name by comparing stored against new values:
	 * stored empty and new non-empty gives ADD_VALUE, stored non-empty and new empty gives
	 * DELETE_VALUE, both non-empty gives REPLACE_VALUE even when equal, and both empty adds
	 * nothing. Example: stored mail empty, new mail set, both display names empty yields a single
	 * ADD_VALUE entry for MAIL.
	 */
	private List<ModAttribute> convertUserToModifyListAttributes(oracle.essbase.security.User ugsUser, User user){
		List<ModAttribute> attrs = new ArrayList<ModAttribute>();
		if (StringUtil.isEmptyString(ugsUser.getMail())){
			if (!StringUtil.isEmptyString(user.getEmail())){
				attrs.add(new ModAttribute(UserProfile.MAIL, user.getEmail(), ModAttribute.ModType.ADD_VALUE));
			}
		} else {
			if (StringUtil.isEmptyString(user.getEmail())){
				attrs.add(new ModAttribute(UserProfile.MAIL, user.getEmail(), ModAttribute.ModType.DELETE_VALUE));
			} else {
				attrs.add(new ModAttribute(UserProfile.MAIL, user.getEmail(), ModAttribute.ModType.REPLACE_VALUE));
			}
		}
		if (StringUtil.isEmptyString(ugsUser.getDisplayName())){
			if (!StringUtil.isEmptyString(user.getName())){
				attrs.add(new ModAttribute(UserProfile.DISPLAYNAME, user.getName(), ModAttribute.ModType.ADD_VALUE));
			}
		} else {
			if (StringUtil.isEmptyString(user.getName())){
				attrs.add(new ModAttribute(UserProfile.DISPLAYNAME, user.getName(), ModAttribute.ModType.DELETE_VALUE));
			} else {
				attrs.add(new ModAttribute(UserProfile.DISPLAYNAME, user.getName(), ModAttribute.ModType.REPLACE_VALUE));
			}
		}
		return attrs;
	}

	/**
	 * Name and password are always included; mail and display name only when non-empty, so blank
	 * optional fields are omitted rather than sent.
	 */
	private List<Attribute> convertUserToListAttributes(User user){
		List<Attribute> attrs = new ArrayList<Attribute>();
		attrs.add(new Attribute(UserProfile.NAME, user.getId()));
		attrs.add(new Attribute(UserProfile.PASSWORD, user.getPassword()));
		if (!StringUtil.isEmptyString(user.getEmail())){
			attrs.add(new Attribute(UserProfile.MAIL, user.getEmail()));
		}
		if (!StringUtil.isEmptyString(user.getName())){
			attrs.add(new Attribute(UserProfile.DISPLAYNAME, user.getName()));
		}
		return attrs;
	}
	
	
	@Override
	public void delete(User user) throws PlatformSecurityException {
		LOG.debug("Entering delete user: " + user.getId());
		if(isDeleteSupported()){
			try {
				// The provider's user object is looked up first because deleteUser takes that
				// object, not an id.
				oracle.essbase.security.User ugsUser = ugs.findUser(user.getId());
				if (ugsUser == null)
					throw new PlatformSecurityException("USER_DNE");
				ugs.deleteUser(Session.getSession().getEssbaseSubject(), ugsUser);
				LOG.debug("exiting delete user");
			} catch (PlatformSecurityException e) {
				LOG.error(e);
				throw e;
			} catch (Exception e) {
				LOG.error(e);
				throw new PlatformSecurityException(e);
			}
		} else{
			String errorMsg = "USER.DEL.SUPPORT.ERROR";
			LOG.error(errorMsg);
			throw new PlatformSecurityException(errorMsg);
		}
	}

	@Override
	public User edit(User user) throws PlatformSecurityException {
		LOG.debug("editing user " + user.getId());
		if(isModifySupported()){
			try {
				// The stored user supplies the current mail and display name for the comparison;
				// modifyUser is skipped when the change list is empty.
				oracle.essbase.security.User ugsUser = ugs.findUser(user.getId());
				List<ModAttribute> modAttrs = this.convertUserToModifyListAttributes(ugsUser, user);
				if (modAttrs.size() > 0){
					ugs.modifyUser(Session.getSession().getEssbaseSubject(), ugsUser, modAttrs);
				}
				//refresh the ugsUser
				LOG.debug("editing user end ");
				// Fetched again so the password reset and group calls act on the user as it stands
				// after modification.
				ugsUser = ugs.findUser(user.getId());
				// The password is a char array; null or zero length leaves the stored password
				// unchanged.
				if (user.getPassword()!=null && user.getPassword().length>0){
					ugs.resetPassword(Session.getSession().getEssbaseSubject(), ugsUser, user.getPassword());
					LOG.debug("change password end ");
				}
				// Membership is replaced wholesale: the user is removed from each group returned
				// here, then added to each named group, so a null group list leaves the user in
				// none of them. A failure partway leaves the steps already done in place.
				Collection<Group> oldGroups	= ugs.getUserMemberOf(ugsUser, true);
				//remove from old groups
				if (oldGroups!=null){
					for (Group g : oldGroups){
						ugs.removeMemberFromGroup(Session.getSession().getEssbaseSubject(), ugsUser, g);
					}
				}
				//add to new groups
				if (user.getGroups()!=null){
					for (String gName : user.getGroups()){
						ugs.addMemberToGroup(Session.getSession().getEssbaseSubject(), ugsUser, ugs.findGroup(gName));
					}
				}
				LOG.debug("editing user groups end");
			} catch (Exception e) {
				throw new PlatformSecurityException(e);
			}

		}
		
		return user;
	}

	@Override
	public boolean isAddSupported() {
    	// The capability checks query the service on every call; nothing is cached.
    	boolean addSupported = ugs.getUserServiceCapabilities().isCreateUserSupported();
    	LOG.debug("addSupported:" + addSupported);
		return addSupported;
	}

	@Override
	public boolean isDeleteSupported() {
    	boolean deleteSupported = ugs.getUserServiceCapabilities().isDeleteUserSupported();
    	LOG.debug("deleteSupported:" + deleteSupported);
		return deleteSupported;
	}

	@Override
	public boolean isModifySupported() {
    	boolean modifySupported = ugs.getUserServiceCapabilities().isModifyUserSupported();
    	LOG.debug("modifySupported:" + modifySupported);
		return modifySupported;
	}

	@Override
	public boolean isChangePasswordSupported() {
    	boolean changePasswordSupported = ugs.getUserServiceCapabilities().isChangePasswordSupported();
    	LOG.debug("changePasswordSupported:" + changePasswordSupported);
		return changePasswordSupported;
	}

}
