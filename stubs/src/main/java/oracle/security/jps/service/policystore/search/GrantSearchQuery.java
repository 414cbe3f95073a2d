// Stand-in for a policy-store grant search: one criterion on a permission's resource name or
// resource type name, or a list of queries that must all match.
package oracle.security.jps.service.policystore.search;

import java.util.List;
import java.util.Objects;

import oracle.security.jps.search.SearchQuery;
import oracle.security.jps.service.policystore.info.PermissionEntry;

public class GrantSearchQuery extends SearchQuery {

    public enum SEARCH_PROPERTY {
        RESOURCE_NAME, RESOURCETYPE_NAME
    }

    private final SEARCH_PROPERTY property;
    private final Object value;
    private final List<GrantSearchQuery> parts;

    /** One criterion; with only EQUALITY and EXACT there is one way to match. The flag must be false. */
    public GrantSearchQuery(SEARCH_PROPERTY property, boolean flag, ComparatorType comparator, Object value,
            SearchQuery.MATCHER matcher) {
        requireFalse(flag);
        this.property = property;
        this.value = value;
        this.parts = null;
    }

    /** All queries of the list must match (AND). Both flags must be false. */
    public GrantSearchQuery(List<GrantSearchQuery> parts, boolean flag1, boolean flag2) {
        requireFalse(flag1 || flag2);
        this.property = null;
        this.value = null;
        this.parts = List.copyOf(parts);
    }

    private static void requireFalse(boolean flag) {
        if (flag) {
            throw new UnsupportedOperationException("only false flags are supported by this policy store");
        }
    }

    /** Whether a permission entry of a grant satisfies this query. */
    public boolean matches(PermissionEntry entry) {
        if (parts != null) {
            return parts.stream().allMatch(part -> part.matches(entry));
        }
        String actual = property == SEARCH_PROPERTY.RESOURCE_NAME ? entry.getResourceName() : entry.getResourceTypeName();
        return Objects.equals(value, actual);
    }
}
