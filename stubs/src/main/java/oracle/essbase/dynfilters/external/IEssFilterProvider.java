// Stand-in for the OLAP server's dynamic filter plug-in interface: the server asks a provider,
// made from its class name, for a user's filter rows.
package oracle.essbase.dynfilters.external;

public interface IEssFilterProvider {
    IEssExtSecurityFilterData getFilterData(String server, Integer port, String app, String cube, String user);
}
