/*
 * Exposes role names as plain strings. Server roles come from EssbaseServiceRole, application
 * roles from ApplicationRole, and the default server role is the name of the USER service role.
 */
package oracle.essbase.platform.security;

import java.util.ArrayList;
import java.util.List;

import oracle.essbase.security.roles.ApplicationRole;
import oracle.essbase.security.roles.EssbaseServiceRole;

public class EssbaseRoles {

	/**
	 * @return server roles
	 */
	public static List<String> getServerRoles() {

		// A new list is built on each call, in the enum's declaration order as values() returns
		// it, so callers may modify it freely.
		List<String> serverRoles = new ArrayList<String>();

		for (EssbaseServiceRole essbaseServiceRole : EssbaseServiceRole.values()) {
			serverRoles.add(essbaseServiceRole.getRoleName());
		}

		return serverRoles;
	}

	/**
	 * @return application roles
	 */
	public static List<String> getApplicationRoles() {

		List<String> applicationRoles = new ArrayList<String>();

		for (ApplicationRole applicationRole : ApplicationRole.values()) {
			applicationRoles.add(applicationRole.getRoleName());
		}

		return applicationRoles;
	}

	/**
	 * @return default server role
	 */
	public static String getDefaultServerRole() {
		return EssbaseServiceRole.USER.getRoleName();
	}
}
