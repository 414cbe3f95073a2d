/*
 * Three static adapters build PrincipalEntry beans from OPSS policy principal entries,
 * identity-store identities or Java Principals. The OPSS and Principal forms derive the type from
 * the class name through PrincipalType.
 */
package oracle.essbase.platform.security.converters;

import java.security.Principal;

import oracle.essbase.platform.security.beans.PrincipalEntry;
import oracle.essbase.platform.security.beans.PrincipalType;
import oracle.security.idm.IMException;
import oracle.security.idm.Identity;

public class PrincipalEntryConverter {
	public PrincipalEntryConverter() {
	}

	public static PrincipalEntry convertOPSSPrincipalEntryToPrincipalEntry(
			oracle.security.jps.service.policystore.info.PrincipalEntry pe) {
		PrincipalEntry pEntry = new PrincipalEntry();
		pEntry.setName(pe.getName());
		pEntry.setClassName(pe.getClassName());
		pEntry.setType(PrincipalType.getPrincipalTypeFromClassName(pe.getClassName()));
		return pEntry;
	}
	
	public static PrincipalEntry convertIdentityToPrincipalEntry(Identity identity) throws IMException{
			// Only the identity's name and display name are passed in. An IMException from either
			// getter propagates to the caller.
			return new PrincipalEntry(identity.getName(), identity.getDisplayName());
	}
	
	public static PrincipalEntry convertSecurityPrincipalToPrincipalEntry(Principal principal){
		// The runtime class of the principal is used, so a subclass yields its own class name and
		// the type that maps from it.
		PrincipalEntry pe = new PrincipalEntry(principal.getName(), principal.getClass().getName(), null);
		pe.setType(PrincipalType.getPrincipalTypeFromClassName(principal.getClass().getName()));
		return pe;
	}
}
