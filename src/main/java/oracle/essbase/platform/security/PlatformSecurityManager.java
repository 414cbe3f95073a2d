/*
 * Declares the security operations the platform calls: logging in from a JAAS Subject or from a
 * user name and password, checking and listing the server and application roles of a logged-in
 * EssbaseSubject, listing application role members, getting a token and searching users or groups.
 * Both login methods return the EssbaseSubject that the role and token methods take as input, and
 * PlatformSecurityManagerFactory hands out an implementation of this interface.
 */
package oracle.essbase.platform.security;

import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

import oracle.essbase.platform.security.beans.PrincipalType;
import oracle.essbase.platform.security.session.User;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.essbase.security.EssbaseSubject;
import oracle.essbase.security.roles.ApplicationRole;
import oracle.essbase.security.roles.ServerRole;
import oracle.security.idm.Identity;

public interface PlatformSecurityManager {
  public EssbaseSubject login(Subject subject) throws PlatformSecurityException;

  public EssbaseSubject login(String username, char[] password) throws PlatformSecurityException;

  public boolean isSubjectHavingSpecifiedAppRole(EssbaseSubject essbaseSubject,
      ApplicationRole appRole, String app) throws PlatformSecurityException;

  public boolean isSubjectHavingSpecifiedServerRole(EssbaseSubject essbaseSubject,
      ServerRole serverRole) throws PlatformSecurityException;

  public Set<User> getAppRoleMembersWithMatchingCriteria(ApplicationRole serverRole,
      String app, PrincipalType pType, String startAt) throws PlatformSecurityException;

  public Set<ApplicationRole> getAppRolesFromSubject(EssbaseSubject essbaseSubject,
      String app) throws PlatformSecurityException;

  public Set<ServerRole> getServerRolesFromSubject(EssbaseSubject essbaseSubject) throws PlatformSecurityException;

  public String getTokenFromSubject(EssbaseSubject essbaseSubject) throws PlatformSecurityException;

  public List<Identity> searchUsersOrGroups(String nameFilter, Integer maxResults, boolean inheritedRole) throws PlatformSecurityException;

}
