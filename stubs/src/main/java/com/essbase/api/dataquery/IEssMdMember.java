// Stand-in for the OLAP server API's member in a query result.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public interface IEssMdMember {

    String getName() throws EssException;

    int getCountProperties() throws EssException;

    Object getPropertyValueAny(int index) throws EssException;
}
