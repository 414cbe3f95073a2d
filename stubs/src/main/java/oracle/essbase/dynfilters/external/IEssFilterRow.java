// Stand-in for the OLAP server's dynamic filter row: a member expression and its access level.
package oracle.essbase.dynfilters.external;

public interface IEssFilterRow {
    String getFilterRow();

    FilterSecurityLevelExt getFilterAccess();
}
