// Stand-in for the OLAP server API's view of one cube: runs queries and grid retrieves.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public interface IEssCubeView {

    IEssOpMdxQuery createIEssOpMdxQuery() throws EssException;

    IEssOpRetrieve createIEssOpRetrieve() throws EssException;

    void performOperation(IEssOperation operation) throws EssException;

    IEssMdDataSet getMdDataSet() throws EssException;

    IEssGridView getGridView() throws EssException;
}
