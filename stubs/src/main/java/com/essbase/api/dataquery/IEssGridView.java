// Stand-in for the OLAP server API's grid of string cells.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public interface IEssGridView {

    void setSize(int rows, int columns) throws EssException;

    void setValue(int row, int column, String value) throws EssException;

    String getStringValue(int row, int column) throws EssException;

    int getCountRows() throws EssException;

    int getCountColumns() throws EssException;
}
