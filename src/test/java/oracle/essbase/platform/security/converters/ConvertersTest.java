/*
 * Tests the conversion of OPSS policy-store grants and principals into the platform's
 * PermissionEntry and PrincipalEntry beans, and the PrincipalType lookups that conversion relies
 * on. The first test writes two grants for one user to the ESSBASE application policy and reads
 * them back with a grant search. It expects the converter to fold them into one entry whose
 * actions are the union of both grants. The second test maps principal class names, display names
 * and principal objects onto PrincipalType.
 */
package oracle.essbase.platform.security.converters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import oracle.essbase.platform.security.beans.PermissionEntry;
import oracle.essbase.platform.security.beans.PrincipalEntry;
import oracle.essbase.platform.security.beans.PrincipalType;
import oracle.security.jps.internal.policystore.info.PrincipalEntryImpl;
import oracle.security.jps.service.policystore.ApplicationPolicy;
import oracle.security.jps.service.policystore.BindingPolicyStoreFactory;
import oracle.security.jps.service.policystore.entitymanager.GrantManager;
import oracle.security.jps.service.policystore.info.GrantEntry;
import oracle.security.jps.service.policystore.info.InfoFactory;
import oracle.security.jps.service.policystore.search.ComparatorType;
import oracle.security.jps.service.policystore.search.GrantSearchQuery;
import oracle.security.jps.search.SearchQuery;

import org.junit.jupiter.api.Test;

import weblogic.security.principal.WLSGroupImpl;

class ConvertersTest {

    /**
     * Class name that PrincipalType maps to USER; it is used both to build the OPSS principal and
     * to check that lookup.
     */
    private static final String USER = "weblogic.security.principal.WLSUserImpl";

    @Test
    void grantsOfOnePrincipalMergeIntoOneEntry() throws Exception {
        ApplicationPolicy policy = BindingPolicyStoreFactory.getInstance().getApplicationPolicy("ESSBASE");
        List<PrincipalEntryImpl> zoe = Collections.singletonList(new PrincipalEntryImpl(USER, "zoe", null, "ESSBASE", null));
        // Two separate grants for the same principal on the same resource type and name: one
        // grants read, the other the comma list write,execute.
        policy.grant(zoe, null, Collections.singletonList(InfoFactory.newPermissionEntry("merge", "oracle.security.jps.ResourcePermission", "/m", "read")));
        policy.grant(zoe, null, Collections.singletonList(InfoFactory.newPermissionEntry("merge", "oracle.security.jps.ResourcePermission", "/m", "write,execute")));

        // Combines an exact match on resource name /m with an exact match on resource type merge,
        // so the search targets the grants written above.
        GrantSearchQuery query = new GrantSearchQuery(Arrays.asList(
                new GrantSearchQuery(GrantSearchQuery.SEARCH_PROPERTY.RESOURCE_NAME, false, ComparatorType.EQUALITY, "/m", SearchQuery.MATCHER.EXACT),
                new GrantSearchQuery(GrantSearchQuery.SEARCH_PROPERTY.RESOURCETYPE_NAME, false, ComparatorType.EQUALITY, "merge", SearchQuery.MATCHER.EXACT)),
                false, false);
        List<GrantEntry> grants = ((GrantManager) policy.getEntityManager(GrantManager.class)).getGrants(query);

        // The converter merges grants by principal, so two OPSS grants yield one entry. It also
        // splits the action string write,execute, so the actions form the set read, write,
        // execute.
        List<PermissionEntry> entries = GrantEntryConverter.convertOPSSGrantEntriesToPermissionEntries(grants);
        assertEquals(1, entries.size());
        assertEquals("zoe", entries.get(0).getPrincipalEntry().getName());
        assertSame(PrincipalType.USER, entries.get(0).getPrincipalEntry().getType());
        assertEquals(Set.of("read", "write", "execute"), entries.get(0).getPermissionActions());
    }

    @Test
    void principalTypesFollowClassNamesAndDisplayNames() {
        assertSame(PrincipalType.USER, PrincipalType.getPrincipalTypeFromClassName(USER));
        assertSame(PrincipalType.GROUP, PrincipalType.getPrincipalTypeFromClassName("weblogic.security.principal.WLSGroupImpl"));
        assertSame(PrincipalType.ROLE, PrincipalType.getPrincipalTypeFromClassName("oracle.security.jps.internal.core.principals.JpsAuthenticatedRoleImpl"));
        // A class name that is no known principal type gives null, not an exception.
        assertNull(PrincipalType.getPrincipalTypeFromClassName("java.lang.String"));

        assertSame(PrincipalType.GROUP, PrincipalType.getPrincipalTypeFromDisplayName("group"));
        // Display-name lookup is case-sensitive: group matches but Group does not.
        assertNull(PrincipalType.getPrincipalTypeFromDisplayName("Group"));
        assertSame(PrincipalType.GROUP, PrincipalType.getPrincipalTypeFromObject(new WLSGroupImpl("g")));

        // The converted entry takes its type from the principal object's class and keeps the
        // principal's name, here sales.
        PrincipalEntry converted = PrincipalEntryConverter.convertSecurityPrincipalToPrincipalEntry(new WLSGroupImpl("sales"));
        assertSame(PrincipalType.GROUP, converted.getType());
        assertEquals("sales", converted.getName());
    }
}
