// Stand-in for the OLAP server API's MDX query operation: keeps the query; the cube view
// stand-in answers it without parsing the MDX, so the output options below change nothing.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public class EssOpMdxQuery implements IEssOpMdxQuery {

    private String query;

    @Override
    public void setQuery(boolean evaluateForBusiness, boolean withCellValues, String query, boolean withSuppressedData,
            EEssMemberIdentifierType memberIdentifierType) throws EssException {
        if (query == null || query.trim().isEmpty()) {
            throw new EssException("The MDX query is empty");
        }
        if (memberIdentifierType != EEssMemberIdentifierType.NAME) {
            throw new EssException("Unsupported member identifier type: " + memberIdentifierType);
        }
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public void setXMLAMode(boolean xmlaMode) {
    }

    @Override
    public void setNeedFormattedCellValue(boolean need) {
    }

    @Override
    public void setNeedSmartlistName(boolean need) {
    }

    @Override
    public void setNeedFormatString(boolean need) {
    }

    @Override
    public void setNeedProcessMissingCells(boolean need) {
    }

    @Override
    public void setNeedMeaninglessCells(boolean need) {
    }

    @Override
    public void setDataless(boolean dataless) {
    }
}
