/*
 * Lists roles, each with an id taken from the imported role classes, a display key, and a (level,
 * subLevel, appRole) position used to compare roles. Two roles compare only when they share the
 * same level and appRole flag. Within that group, a smaller subLevel means a wider role.
 */
package oracle.essbase.platform.security.beans;

import oracle.essbase.security.roles.ApplicationRole;
import oracle.essbase.security.roles.EssbaseServiceRole;
import oracle.essbase.security.roles.ServerRole;

public enum EssbaseRoleEnum 
{
	APP_MANAGER(ApplicationRole.APP_MANAGER.getId(), "ROLE.APP_MANAGER", 0, 0, true),	
	DB_MANAGER(ApplicationRole.DB_MANAGER.getId(), "ROLE.DB_MANAGER", 0, 1, true),	
	DB_UPDATE(ApplicationRole.DB_UPDATE.getId(), "ROLE.CALC", 0, 2, true),	
	DB_ACCESS(ApplicationRole.DB_ACCESS.getId(), "ROLE.READ", 0, 3, true),
	
	SERVER_ADMIN(ServerRole.ADMINISTRATOR.getId(), "ROLE.SERVER_ADMIN", 1, 0, false),
	SERVER_APPCREATE(ServerRole.CREATE_DELETE_APPLICATION.getId(), "ROLE.SERVER_APPCREATE", 1, 1, false),
	SERVER_ACCESS(ServerRole.SERVER_ACCESS.getId(), "ROLE.SERVER_ACCESS", 1, 2, false),
	
	PROVISION_MANAGER(ServerRole.PROVISIONING_MANAGER.getId(), "ROLE.PROVISION_MANAGER", 2, 0, true),
	SERVICE_ADMIN(EssbaseServiceRole.SERVICE_ADMINISTRATOR.getId(), "ROLE.SERVICE_ADMIN", 2, 0, false),
	SERVICE_POWERUSER(EssbaseServiceRole.POWER_USER.getId(), "ROLE.SERVICE_POWERUSER", 2, 1, false),
	SERVICE_USER(EssbaseServiceRole.USER.getId(), "ROLE.SERVICE_USER", 2, 2, false);
	
	private final String id;
	private final String displayKey;
	private final int level;
	private final int subLevel;
	private final boolean appRole;
	
	private EssbaseRoleEnum(String id, String displayKey, int level, int subLevel, boolean appRole) 
	{
		this.id = id;
		this.displayKey = displayKey;
		this.appRole = appRole;
		this.level=level;
		this.subLevel=subLevel;
	}
	
	/**
	 * Matches ids ignoring case. Returns null when nothing matches, including when roleId is null.
	 */
	public static EssbaseRoleEnum getById(String roleId)
	{
		EssbaseRoleEnum[] roles=values();
		
		for(EssbaseRoleEnum role:roles)
		{
			if(role.getId().equalsIgnoreCase(roleId))
				return role;
		}
		
		return null;
	}
	
	public String getId() 
	{
		return id;
	}
	
	public String getDisplayKey() 
	{
		return displayKey;
	}
	
	public boolean isAppRole() 
	{
		return appRole;
	}
	
	/**
	 * Example: DB_MANAGER (0,1,app) against DB_ACCESS (0,3,app) gives true, since 1 <= 3.
	 * PROVISION_MANAGER and SERVICE_ADMIN both sit at (2,0) but differ in appRole, so this method
	 * and isSmallerOrEqual both give false for them. Roles from different groups are never
	 * comparable.
	 */
	public boolean isWiderOrEqual(EssbaseRoleEnum essbaseRoleEnum)
	{
		return this.isAppRole()==essbaseRoleEnum.isAppRole() && (this.level==essbaseRoleEnum.level) && (this.subLevel<=essbaseRoleEnum.subLevel);
	}	
	
	/**
	 * Mirror of isWiderOrEqual; two roles at the same position make both methods return true.
	 */
	public boolean isSmallerOrEqual(EssbaseRoleEnum essbaseRoleEnum)
	{
		return this.isAppRole()==essbaseRoleEnum.isAppRole() && this.level==essbaseRoleEnum.level && this.subLevel>=essbaseRoleEnum.subLevel;
	}

	public int getLevel() {
		return level;
	}

	public int getSubLevel() {
		return subLevel;
	}

}
