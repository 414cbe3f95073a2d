// Stand-in for the security provider's search attributes.
package oracle.essbase.security;

public enum SearchAttribute {
    NAME
}
