/*
 * Tests MDXQueryExecutor's two entry points over an in-memory EssCubeView with two rows. Jan/Cola
 * has a Base of 100 and 120.5 in sandbox sb1, and Feb/Cola has a Base of 80 and no sb1 value.
 * runMdxQuery returns one ordered map per row. getMdxResultValues returns pipe-joined values and
 * types plus a row count.
 */
package oracle.essbase.platform.util.mdx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.essbase.api.dataquery.EssCubeView;

import org.junit.jupiter.api.Test;

/**
 * Sandbox query results over a cube that holds a Base value and sandbox values per row.
 */
class MDXQueryExecutorTest {

    private static final String QUERY = "SELECT {[Sandbox].[Base], [Sandbox].[sb1]} ON COLUMNS, {[Year].Children} ON ROWS FROM Sample.Basic";

    private static EssCubeView cube() {
        return new EssCubeView("Year", "Product")
                .addRow(new String[] {"Jan", "Cola"}, 100.0, Map.of("sb1", 120.5))
                .addRow(new String[] {"Feb", "Cola"}, 80.0, Map.of());
    }

    /**
     * LinkedHashMap keeps insertion order, which the key-order assertion compares. Values are
     * strings, so 100.0 is expected as "100".
     */
    private static Map<String, Object> row(String year, String base, String sandbox) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("Year", year);
        row.put("Product", "Cola");
        row.put("Base", base);
        row.put("sb1ref", sandbox);
        return row;
    }

    @Test
    void eachRowHoldsItsMembersTheBaseAndTheSandboxValue() throws Exception {
        // "sb1ref" is the key under which each row gets its value, and "sb1" is the sandbox whose
        // values fill it.
        List<Map<String, Object>> rows = MDXQueryExecutor.runMdxQuery(cube(), QUERY, "sb1ref", "sb1");
        // Feb has no sb1 value, so its cell reads "#Missing", while 120.5 keeps its decimals.
        assertEquals(Arrays.asList(row("Jan", "100", "120.5"), row("Feb", "80", "#Missing")), rows);
        assertEquals(Arrays.asList("Year", "Product", "Base", "sb1ref"), Arrays.asList(rows.get(0).keySet().toArray()));
    }

    @Test
    void resultValuesAreJoinedWithTheirTypes() throws Exception {
        MDXQueryExecutor.ResultValueInfo info = MDXQueryExecutor.getMdxResultValues(cube(), QUERY, "sb1ref", "sb1");
        // Twelve cells, three rows of four: a header row with two empty member cells and two
        // sandbox headers, then each row's members and two empty value cells. That gives a size of
        // 3.
        assertEquals("||[Sandbox].[sb1]|[Sandbox].[sb1ref]|Jan|Cola|||Feb|Cola||", info.getValsStr());
        assertEquals("7|7|0|0|0|0|||0|0||", info.getTypesStr());
        assertEquals(3, info.getSize());
    }

    @Test
    void withoutRowsAPlaceholderRowNamesTheDimensions() throws Exception {
        // With no rows, one row of dimension names takes the place of data, giving a size of 2.
        MDXQueryExecutor.ResultValueInfo info = MDXQueryExecutor.getMdxResultValues(new EssCubeView("Year", "Product"), QUERY, "sb1ref", "sb1");
        assertEquals("||[Sandbox].[sb1]|[Sandbox].[sb1ref]|Year|Product||", info.getValsStr());
        assertEquals("7|7|0|0|0|0||", info.getTypesStr());
        assertEquals(2, info.getSize());
        // runMdxQuery adds no such row, so a cube without rows yields an empty list.
        assertEquals(0, MDXQueryExecutor.runMdxQuery(new EssCubeView("Year"), QUERY, "sb1ref", "sb1").size());
    }
}
