// Stand-in for the base of the policy store's search queries.
package oracle.security.jps.search;

public abstract class SearchQuery {

    /** How a value is matched; only exact matching is kept. */
    public enum MATCHER {
        EXACT
    }
}
