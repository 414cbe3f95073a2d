// Stand-in for the OLAP server's filter access levels.
package oracle.essbase.dynfilters.external;

public enum FilterSecurityLevelExt {
    NO_ACCESS, META_READ, READ, WRITE
}
