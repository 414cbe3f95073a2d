// Stand-in for the OLAP server API's cube view, over an in-memory cube that the caller builds:
// dimension names, then rows of member names with a Base value and per-sandbox values.
// An MDX query (not parsed) answers with the cell axis "baseValue", "sbValue" and a row axis of
// all rows; a retrieve fills each grid row's value columns from the [Sandbox].[Base] or
// [Sandbox].[<name>] member in header row 0, "#Missing" where the cube has no value.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EssCubeView implements IEssCubeView {

    public static final String BASE = "Base";
    public static final String MISSING = "#Missing";
    private static final String SANDBOX_PREFIX = "[Sandbox].[";

    private final String[] dimensions;
    private final List<Row> rows = new ArrayList<>();
    private final EssGridView gridView = new EssGridView();
    private IEssMdDataSet dataSet;

    public EssCubeView(String... dimensionNames) {
        if (dimensionNames.length == 0) {
            throw new IllegalArgumentException("A cube needs at least one dimension");
        }
        this.dimensions = dimensionNames.clone();
    }

    /**
     * Adds a row: one member per dimension, its Base value and its value in each sandbox (by
     * sandbox name). A null value is a missing cell.
     */
    public synchronized EssCubeView addRow(String[] members, Double baseValue, Map<String, Double> sandboxValues) {
        if (members.length != dimensions.length) {
            throw new IllegalArgumentException("Expected " + dimensions.length + " members, got " + members.length);
        }
        Map<String, Double> values = new HashMap<>(sandboxValues == null ? Map.of() : sandboxValues);
        values.put(BASE, baseValue);
        rows.add(new Row(members.clone(), values));
        return this;
    }

    @Override
    public IEssOpMdxQuery createIEssOpMdxQuery() {
        return new EssOpMdxQuery();
    }

    @Override
    public IEssOpRetrieve createIEssOpRetrieve() {
        return new EssOpRetrieve();
    }

    @Override
    public synchronized void performOperation(IEssOperation operation) throws EssException {
        if (operation instanceof EssOpMdxQuery) {
            if (((EssOpMdxQuery) operation).getQuery() == null) {
                throw new EssException("No MDX query was set");
            }
            // The query text is checked only for null here, so every MDX string yields the same
            // two axes built from the rows added in memory; the real cube view sends the query to
            // the server and returns its answer.
            dataSet = query();
        } else if (operation instanceof EssOpRetrieve) {
            retrieve();
        } else {
            throw new EssException("Unsupported operation: " + operation);
        }
    }

    @Override
    public synchronized IEssMdDataSet getMdDataSet() throws EssException {
        if (dataSet == null) {
            throw new EssException("No MDX query was performed");
        }
        return dataSet;
    }

    @Override
    public IEssGridView getGridView() {
        return gridView;
    }

    private IEssMdDataSet query() {
        List<IEssMdMember[]> cellTuples = new ArrayList<>();
        cellTuples.add(new IEssMdMember[] {new EssMdMember("baseValue")});
        cellTuples.add(new IEssMdMember[] {new EssMdMember("sbValue")});
        IEssMdAxis cellAxis = new EssMdAxis(false, new IEssMdMember[] {new EssMdMember("Sandbox")}, cellTuples);

        IEssMdMember[] rowDimensions = new IEssMdMember[dimensions.length];
        for (int i = 0; i < dimensions.length; i++) {
            rowDimensions[i] = new EssMdMember(dimensions[i]);
        }
        List<IEssMdMember[]> rowTuples = new ArrayList<>();
        for (Row row : rows) {
            IEssMdMember[] tuple = new IEssMdMember[row.members.length];
            for (int i = 0; i < tuple.length; i++) {
                tuple[i] = new EssMdMember(row.members[i]);
            }
            rowTuples.add(tuple);
        }
        return new EssMdDataSet(cellAxis, new EssMdAxis(false, rowDimensions, rowTuples));
    }

    private void retrieve() throws EssException {
        int n = dimensions.length;
        int columns = gridView.getCountColumns();
        if (gridView.getCountRows() > 0 && columns < n) {
            throw new EssException("The grid has " + columns + " columns for " + n + " dimensions");
        }
        for (int r = 1; r < gridView.getCountRows(); r++) {
            String[] members = new String[n];
            for (int c = 0; c < n; c++) {
                members[c] = gridView.getStringValue(r, c);
            }
            Row row = find(members);
            for (int c = n; c < columns; c++) {
                String sandbox = sandboxName(gridView.getStringValue(0, c));
                if (sandbox != null) {
                    Double value = row == null ? null : row.values.get(sandbox);
                    gridView.setValue(r, c, format(value));
                }
            }
        }
    }

    private Row find(String[] members) {
        for (Row row : rows) {
            if (Arrays.equals(row.members, members)) {
                return row;
            }
        }
        return null;
    }

    /** "[Sandbox].[sb1]" gives "sb1"; anything else gives null. */
    private static String sandboxName(String header) {
        if (header == null || !header.startsWith(SANDBOX_PREFIX) || !header.endsWith("]")) {
            return null;
        }
        return header.substring(SANDBOX_PREFIX.length(), header.length() - 1);
    }

    private static String format(Double value) {
        return value == null ? MISSING : BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static final class Row {
        final String[] members;
        final Map<String, Double> values;

        Row(String[] members, Map<String, Double> values) {
            this.members = members;
            this.values = values;
        }
    }
}
