// Stand-in for the OLAP server API's query result.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public interface IEssMdDataSet {

    IEssMdAxis[] getAllAxes() throws EssException;
}
