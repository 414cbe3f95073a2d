// Stand-in for the OLAP server's dynamic filter data: the rows a provider returns.
package oracle.essbase.dynfilters.external;

import java.util.Iterator;

public interface IEssExtSecurityFilterData {
    Iterator<IEssFilterRow> iterator();
}
