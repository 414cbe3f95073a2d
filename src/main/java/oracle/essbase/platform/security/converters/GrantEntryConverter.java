/*
 * Merges OPSS grant entries into one PermissionEntry per distinct principal, whose actions are the
 * union from every grant naming that principal. For each grant, the comma-separated action strings
 * of its permission entries are collected into one set. Each grantee principal is then converted
 * by PrincipalEntryConverter and used as a HashMap key, so merging depends on PrincipalEntry's
 * equals and hashCode.
 */
package oracle.essbase.platform.security.converters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.essbase.platform.security.beans.PermissionEntry;
import oracle.essbase.platform.security.beans.PrincipalEntry;
import oracle.security.jps.service.policystore.info.GrantEntry;

public class GrantEntryConverter {
	public GrantEntryConverter() {

	}

	public static List<PermissionEntry> convertOPSSGrantEntriesToPermissionEntries(List<GrantEntry> grantEntries) {
		Map<PrincipalEntry, Set<String>> principalsActionMap = new HashMap<PrincipalEntry, Set<String>>();
		for (GrantEntry ge : grantEntries) {
			Set<String> actions = new HashSet<String>(4);
			// Read actions from permission entries
			for (oracle.security.jps.service.policystore.info.PermissionEntry pe : ge.getPermissionEntries()) {
				actions.addAll(PermissionEntry.convertToSetFromCommaSeperatedString(pe.getActions()));
			}
			for (oracle.security.jps.service.policystore.info.PrincipalEntry pe : ge.getGranteeEntry()
					.getPrincipalEntries()) {
				PrincipalEntry convertedPE = PrincipalEntryConverter.convertOPSSPrincipalEntryToPrincipalEntry(pe);
				Set<String> currentActions = principalsActionMap.get(convertedPE);
				if (currentActions == null) {
					// Each principal gets its own copy of the set, because later grants add to it.
					// Example: grant A gives read to P1 and P2, and grant B gives write to P1.
					// This yields P1 {read, write} and P2 {read}. A shared set would also give
					// write to P2.
					principalsActionMap.put(convertedPE, (HashSet<String>) ((HashSet<String>) actions).clone());
				} else {
					currentActions.addAll(actions);
				}
			}
		}
		// The output order follows HashMap iteration, not the order of the input grants.
		List<PermissionEntry> peSet = new ArrayList<PermissionEntry>(principalsActionMap.size());
		for (Map.Entry<PrincipalEntry, Set<String>> entry : principalsActionMap.entrySet()) {
			PrincipalEntry pe = entry.getKey();
			Set<String> actions = entry.getValue();
			peSet.add(new PermissionEntry(pe, actions));
		}
		return peSet;
	}
}
