// Stand-in for the OLAP server API's grid: a resizable table of string cells.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public class EssGridView implements IEssGridView {

    private String[][] cells = new String[0][0];

    @Override
    public synchronized void setSize(int rows, int columns) throws EssException {
        if (rows < 0 || columns < 0) {
            throw new EssException("Bad grid size " + rows + "x" + columns);
        }
        cells = new String[rows][columns];
    }

    @Override
    public synchronized void setValue(int row, int column, String value) throws EssException {
        check(row, column);
        cells[row][column] = value;
    }

    @Override
    public synchronized String getStringValue(int row, int column) throws EssException {
        check(row, column);
        return cells[row][column];
    }

    @Override
    public synchronized int getCountRows() {
        return cells.length;
    }

    @Override
    public synchronized int getCountColumns() {
        return cells.length == 0 ? 0 : cells[0].length;
    }

    private void check(int row, int column) throws EssException {
        if (row < 0 || row >= cells.length || column < 0 || column >= cells[row].length) {
            throw new EssException("No grid cell " + row + "," + column);
        }
    }
}
