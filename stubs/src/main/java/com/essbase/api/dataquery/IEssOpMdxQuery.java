// Stand-in for the OLAP server API's MDX query operation.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public interface IEssOpMdxQuery extends IEssOperation {

    enum EEssMemberIdentifierType {
        NAME
    }

    void setQuery(boolean evaluateForBusiness, boolean withCellValues, String query, boolean withSuppressedData,
            EEssMemberIdentifierType memberIdentifierType) throws EssException;

    void setXMLAMode(boolean xmlaMode);

    void setNeedFormattedCellValue(boolean need);

    void setNeedSmartlistName(boolean need);

    void setNeedFormatString(boolean need);

    void setNeedProcessMissingCells(boolean need);

    void setNeedMeaninglessCells(boolean need);

    void setDataless(boolean dataless);
}
