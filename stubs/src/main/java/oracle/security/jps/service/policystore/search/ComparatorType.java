// Stand-in for the comparison of a policy-store search criterion; only equality is kept.
package oracle.security.jps.service.policystore.search;

public enum ComparatorType {
    EQUALITY
}
