/*
 * Classifies principals as USER, GROUP or ROLE, each with an implementing class name and a display
 * name. Three lookups resolve a type: from a principal object by instanceof, from a class name
 * string, or from a display name. Each lookup returns null when nothing matches.
 */
package oracle.essbase.platform.security.beans;

import oracle.security.jps.principals.JpsApplicationRole;
import oracle.security.jps.principals.JpsEnterpriseRole;
import oracle.security.jps.principals.JpsUser;

import weblogic.security.spi.WLSGroup;
import weblogic.security.spi.WLSUser;

public enum PrincipalType 
{
    USER("weblogic.security.principal.WLSUserImpl", "user"),
    GROUP("weblogic.security.principal.WLSGroupImpl", "group"),
    ROLE("oracle.security.jps.service.policystore.ApplicationRole", "role"),
    ;
    
    private String className;
    private String displayName;
    
    private PrincipalType(String className, String displayName)
    {
        this.className = className;
        this.displayName = displayName;
    }
    
    
    /**
     * @return the className
     */
    public String getClassName() {
        return className;
    }
    
    
    /**
     * User checks run first. Enterprise roles and groups both map to GROUP, and application roles
     * map to ROLE. Any other object, including null, returns null.
     */
    public static PrincipalType getPrincipalTypeFromObject(Object obj)
    {
    	 if (obj instanceof JpsUser ||
    		 obj instanceof WLSUser) 
         {
             return USER;
         }
         else if(obj instanceof JpsEnterpriseRole ||
        		 obj instanceof WLSGroup)
         {
             return GROUP;
         }
         else if(obj instanceof JpsApplicationRole)
         {
        	 // TODO - We need support for JpsNamedGroup
             return ROLE;
         }
         else
         {
        	 // TODO - need to handle enterprisePolicy
             // TODO - this can be JpsGrantee also
             // TODO - can be a JpsArcGroup as well ?
             return null;
         }
    }
    
    
    /**
     * className must be non-null. Besides ROLE's own class name, the anonymous-role,
     * authenticated-role and CSSRole class names also map to ROLE. An unrecognized name returns
     * null.
     */
    public static PrincipalType getPrincipalTypeFromClassName(String className)
    {
        if (className.equals(USER.getClassName())) 
        {
            return USER;
        }
        else if(className.equals(GROUP.getClassName()))
        {
            return GROUP;
        }
        else if(className.equals(ROLE.getClassName()) || className.equals("oracle.security.jps.internal.core.principals.JpsAnonymousRoleImpl") || className.equals("oracle.security.jps.internal.core.principals.JpsAuthenticatedRoleImpl") ||
        		// TODO - other roles not handled yet, need to map identityProviderRole.
        		className.equals("oracle.essbase.platform.security.providers.helper.CSSRole"))
        {
        	// TODO - We need support for JpsNamedGroup
            return ROLE;
        }
        else
        {
        	// possible if the app is not deployed
        	return null;
        }
    }
    
    
    /**
     * Exact, case-sensitive match on "user", "group" or "role"; anything else, including null,
     * returns null.
     */
    public static PrincipalType getPrincipalTypeFromDisplayName(String displayName)
    {
        for(PrincipalType principalType: PrincipalType.values())
        {
            if(principalType.displayName.equals(displayName))
            {
                return principalType;
            }
        }
        
        return null;
    }
    
    public String getDisplayName() 
    {
        return displayName;
    }

	
}
