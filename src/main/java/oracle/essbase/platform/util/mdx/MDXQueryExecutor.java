/*
 * Runs an MDX query through a cube view and turns the resulting axes into one of two shapes: a
 * list of row maps with retrieved base and sandbox values, or a pipe-delimited pair of value and
 * type strings. Both public entry points first run the query operation built by getOpsForMdx, then
 * read the cube view's data set. The first axis is taken as the slicer only when it reports itself
 * as one; the next axis is the cell axis and the one after it the row axis. The value-string path
 * reads members only, while the map path performs a grid retrieve to fill in the last two columns.
 */
package oracle.essbase.platform.util.mdx;

import com.essbase.api.base.EssException;
import com.essbase.api.dataquery.IEssCubeView;
import com.essbase.api.dataquery.IEssGridView;
import com.essbase.api.dataquery.IEssMdAxis;
import com.essbase.api.dataquery.IEssMdDataSet;
import com.essbase.api.dataquery.IEssMdMember;
import com.essbase.api.dataquery.IEssOpMdxQuery;
import com.essbase.api.dataquery.IEssOpRetrieve;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.StringUtil;

import org.apache.commons.lang.StringEscapeUtils;

public class MDXQueryExecutor {
  private static final CommonLogger LOGGER = CommonLogger.createLogger(MDXQueryExecutor.class);

  /**
   * Cells in the strings built by getResultValueInfo are joined with this separator, and the type
   * string uses the same layout so both split into matching cells; the two type codes mark
   * caption-blank cells and member cells.
   */
  private static final String CELL_SEP = "|";
  private static final String TYPE_BLANK = "7";
  private static final String TYPE_DIMMEM = "0";

  private MDXQueryExecutor() {
  }

  /**
   * Runs the mdx query and returns one map per result row, keyed by dimension names
   * plus the base and sandbox value columns.
   */
  public static List<Map<String, Object>> runMdxQuery(IEssCubeView cubeView, String mdxQueryStr, String sandboxRef, String sandboxName)
      throws EssException {
    LOGGER.debug("METHOD.ENTERING.ARGUMENTS", new String[]{"runMdxQuery", StringUtil.convertToString(mdxQueryStr)});
    // The query must run before the data set is read, because getResultData takes its axes from
    // this same cube view.
    cubeView.performOperation(getOpsForMdx(cubeView, mdxQueryStr));
    List<Map<String, Object>> resMatrix = getResultData(cubeView, cubeView.getMdDataSet(), sandboxRef, sandboxName);
    LOGGER.debug("METHOD.EXITING.RETURN", new String[]{"runMdxQuery", StringUtil.convertToString(resMatrix)});
    return resMatrix;
  }

  /**
   * Builds the flat value and type strings for the query's row members without retrieving any cell
   * values; the result's size counts the caption row as well.
   */
  public static ResultValueInfo getMdxResultValues(IEssCubeView cubeView, String mdxQueryStr, String sandboxRef, String sandboxName)
      throws EssException {
    LOGGER.debug("METHOD.ENTERING.ARGUMENTS", new String[]{"getMdxResultValues", StringUtil.convertToStringArray(mdxQueryStr, sandboxRef, sandboxName)});
    cubeView.performOperation(getOpsForMdx(cubeView, mdxQueryStr));
    ResultValueInfo basicResultValues = getResultValueInfo(cubeView.getMdDataSet(), sandboxRef, sandboxName);
    LOGGER.debug("METHOD.EXITING.RETURN", new String[]{"getMdxResultValues"});
    return basicResultValues;
  }

  /**
   * Members are identified by name, suppressed data is excluded, and formatted values and
   * smartlist names are requested; no other method in the document changes these settings.
   */
  private static IEssOpMdxQuery getOpsForMdx(IEssCubeView cubeView, String mdxQueryStr)
      throws EssException {
    boolean bEvaluateForBusiness = false;
    boolean bWithCellVals = true;
    boolean bWithSuppressedData = false;
    IEssOpMdxQuery opMdxQuery = cubeView.createIEssOpMdxQuery();
    opMdxQuery.setQuery(bEvaluateForBusiness, bWithCellVals, mdxQueryStr, bWithSuppressedData, IEssOpMdxQuery.EEssMemberIdentifierType.NAME);
    opMdxQuery.setXMLAMode(false);
    opMdxQuery.setNeedFormattedCellValue(true);
    opMdxQuery.setNeedSmartlistName(true);
    opMdxQuery.setNeedFormatString(false);
    opMdxQuery.setNeedProcessMissingCells(true);
    opMdxQuery.setNeedMeaninglessCells(false);
    opMdxQuery.setDataless(true);
    return opMdxQuery;
  }

  /**
   * Joins the tuple's members with ", " using getUniqeName, so a one-member tuple gives just that
   * member's name, which getResultData relies on to match the "baseValue" and "sbValue" cell
   * tuples.
   */
  private static String getTupleStr(IEssMdMember[] aTupleMem)
      throws EssException {
    LOGGER.debug("METHOD.ENTERING", new String[]{"getTupleStr"});
    StringBuilder aTupleMemStr = new StringBuilder();
    for (int j = 0; j < aTupleMem.length; j++) {
      if (aTupleMemStr.length() > 0) {
        aTupleMemStr.append(", ");
      }
      aTupleMemStr.append(getUniqeName(aTupleMem[j]));
    }
    LOGGER.debug("METHOD.EXITING.RETURN", new String[]{"getTupleStr", StringUtil.convertToString(aTupleMemStr)});
    return aTupleMemStr.toString();
  }

  /**
   * Emits a caption row followed by one row per row-axis tuple, each N+2 cells wide for N row
   * dimensions. For example, with dimensions A and B and one tuple (a1, b1), the values are
   * "||[Sandbox].[sb]|[Sandbox].[ref]|a1|b1||", the types are "7|7|0|0|0|0||", and the size is 2.
   * Member names are XML-escaped.
   */
  private static ResultValueInfo getResultValueInfo(IEssMdDataSet dataSet, String sandboxRef, String sandboxName)
      throws EssException {
    LOGGER.debug("METHOD.ENTERING", new String[]{"getResultValueInfo"});
    IEssMdAxis axis[] = dataSet.getAllAxes();
    IEssMdAxis aSlicerAxis = null;
    IEssMdAxis aCellAxis = null;
    IEssMdAxis aRowAxis = null;
    IEssMdAxis aColAxis = null;
    int i = 0;
    int rowCnt = 0, colCnt = 0;

    // An axis array that does not start with a slicer has the cell axis at index 0 instead of 1.
    if (axis[i].isSlicerAxis()) {
      aSlicerAxis = axis[i];
      i++;
    }

    aCellAxis = axis[i];
    int cellCnt = aCellAxis.getTupleCount();
    i++;

    // The row axis is optional here, and rowCnt stays 0 when it is absent.
    if (i < axis.length) {
      aRowAxis = axis[i];
      rowCnt = aRowAxis.getTupleCount();
      i++;
    }

    if (i < axis.length) {
      aColAxis = axis[i];
    }

    StringBuilder sbRetByPassVals = new StringBuilder();
    StringBuilder sbTypes = new StringBuilder();
    //caption
    int dataRows = 1;
    // The caption row begins with one blank cell per row dimension, so the two sandbox captions
    // line up above the last two data columns.
    for (IEssMdMember m : aRowAxis.getAllDimensions()) {
      sbRetByPassVals.append(CELL_SEP);
      sbTypes.append(TYPE_BLANK).append(CELL_SEP);
    }
    sbRetByPassVals.append("[Sandbox].[" + sandboxName + "]").append(CELL_SEP).append("[Sandbox].[" + sandboxRef + "]");
    sbTypes.append(TYPE_DIMMEM).append(CELL_SEP).append(TYPE_DIMMEM);

    List<String> captions = null;
    // With no row tuples, a single row holding the dimension names and two empty value cells is
    // written, so the result still has two rows.
    if (rowCnt == 0) {
      LOGGER.debug("MDXQueryExecutor -> getResultValueInfo -> no changes made for sandbox: " + sandboxRef);
      for (IEssMdMember m : aRowAxis.getAllDimensions()) {
        sbRetByPassVals.append(CELL_SEP).append(StringEscapeUtils.escapeXml(m.getName()));
        sbTypes.append(CELL_SEP).append(TYPE_DIMMEM);
      }
      sbRetByPassVals.append(CELL_SEP).append(CELL_SEP);
      sbTypes.append(CELL_SEP).append(CELL_SEP);
      dataRows = 2;
    } else {
      //data
      for (int x = 0; x < rowCnt; ++x) {
        // Each row adds one cell per member followed by two empty value cells, keeping every row
        // as wide as the caption row.
        IEssMdMember[] aRowMem = aRowAxis.getAllTupleMembers(x);
        //row header
        for (int j = 0; j < aRowMem.length; j++) {
          sbRetByPassVals.append(CELL_SEP).append(StringEscapeUtils.escapeXml(getUniqeName(aRowMem[j])));
          sbTypes.append(CELL_SEP).append(TYPE_DIMMEM);
        }
        sbRetByPassVals.append(CELL_SEP).append(CELL_SEP);
        sbTypes.append(CELL_SEP).append(CELL_SEP);
        dataRows++;
      }
    }
    LOGGER.debug("METHOD.EXITING", new String[]{"getResultValueInfo"});
    return new ResultValueInfo(sbRetByPassVals.toString(), sbTypes.toString(), dataRows);
  }

  /**
   * Uses the member's first property value when one exists and its text is non-empty; otherwise it
   * falls back to the member name.
   */
  private static String getUniqeName(IEssMdMember axsMem)
      throws EssException {
    if (axsMem.getCountProperties() > 0 && axsMem.getPropertyValueAny(0) != null) {
      String propValue = axsMem.getPropertyValueAny(0).toString();
      return propValue.isEmpty() ? axsMem.getName() : propValue;
    } else {
      return axsMem.getName();
    }
  }

  /**
   * Lays out a grid that is rowCnt+1 rows high and (row dimensions + cell tuples) wide. Row 0
   * holds the value-column headers, and rows 1 and below hold the row members. After a retrieve,
   * the last two grid columns are copied into each row map.
   */
  private static List<Map<String, Object>> getResultData(IEssCubeView cubeView, IEssMdDataSet dataSet, String sandboxRef, String sandboxName)
      throws EssException {
    LOGGER.debug("METHOD.ENTERING", new String[]{"getResultData"});
    IEssMdAxis axes[] = dataSet.getAllAxes();
    IEssMdAxis aSlicerAxis = null;
    IEssMdAxis aCellAxis = null;
    IEssMdAxis aRowAxis = null;
    IEssMdAxis aColAxis = null;
    int i = 0, j;
    int rowCnt = 0, colCnt = 0;
    // The slicer is skipped as in getResultValueInfo, and the next two axes become the cell axis
    // and the row axis.
    if (axes[i].isSlicerAxis()) {
      aSlicerAxis = axes[i++];
    }

    aCellAxis = axes[i++];
    int cnt = aCellAxis.getTupleCount();

    if (i < axes.length) {
      aRowAxis = axes[i++];
      rowCnt = aRowAxis.getTupleCount();
      colCnt = aRowAxis.getAllDimensions().length;
    }

    if (i < axes.length) {
      aColAxis = axes[i];
    }

    // For example, 2 row dimensions, 2 cell tuples and 3 row tuples give a 4-by-4 grid in which
    // columns 0 and 1 are members and columns 2 and 3 are values.
    IEssGridView gridView = cubeView.getGridView();
    String val;

    //set the GridView rows and columns
    gridView.setSize(rowCnt + 1, colCnt + cnt);

    //get column captions
    //captions is a List of String objects,
    //that contains reference names for all dimensions as well
    //as for two columns with computed values of base and sandbox
    List<String> captions = new ArrayList<>();
    // The first captions are dimension names in axis order, so index j matches member j of each
    // row tuple.
    for (IEssMdMember mdm : aRowAxis.getAllDimensions()) {
      captions.add(mdm.getName());
    }
    StringBuilder sb = null;

    // Only the "baseValue" and "sbValue" tuples get grid headers; the base caption becomes
    // "[Sandbox].[Base]" and the sandbox caption becomes sandboxRef, while other tuples keep their
    // joined name as caption.
    for (j = 0; j < cnt; j++) {
      val = getTupleStr(aCellAxis.getAllTupleMembers(j));
      //substitute name of the Base member to be uniquely identified
      if ("baseValue".equals(val)) {
        val = "[Sandbox].[Base]";
        gridView.setValue(0, colCnt + j, val);
        //substitute name of the sandbox member to be uniquely identified
      } else if ("sbValue".equals(val)) {
        val = sandboxRef;
        gridView.setValue(0, colCnt + j, "[Sandbox].[" + sandboxName + "]");
      }
      captions.add(val);
    }

    int page = 0;
    int startRow = (page * (cnt * rowCnt));

    //set row headers in grid
    List<Map<String, Object>> rows = new ArrayList<>();
    // Each row map is keyed by dimension name in insertion order, and the same member name is
    // written to grid row x+1, leaving row 0 for headers.
    for (int x = 0; x < rowCnt; ++x) {
      Map<String, Object> row = new LinkedHashMap<>();
      IEssMdMember[] aRowMem = aRowAxis.getAllTupleMembers(x);
      for (j = 0; j < aRowMem.length; j++) {
        row.put(captions.get(j), getUniqeName(aRowMem[j]));
        gridView.setValue(x + 1, j, getUniqeName(aRowMem[j]));
      }
      rows.add(row);
    }

    //retrieve values and copy them from grid into rows
    if (rows.size() > 0) {
      // The retrieve runs only when there is at least one row, so an empty query returns an empty
      // list without touching the grid values.
      IEssOpRetrieve opRetrieve = cubeView.createIEssOpRetrieve();
      cubeView.performOperation(opRetrieve);
      setValuesFrom(rows, gridView, sandboxRef);
    }
    LOGGER.debug("METHOD.EXITING", new String[]{"getResultData"});
    return rows;
  }

  /**
   * Grid row i maps to list entry i-1 because row 0 is the header row. The second-to-last column
   * is stored under "Base" and the last under sandboxRef, so the two value columns must come last
   * in the grid.
   */
  private static void setValuesFrom(List<Map<String, Object>> rows, IEssGridView gridView, String sandboxRef)
      throws EssException {

    for (int i = 1; i < gridView.getCountRows(); i++) {
      rows.get(i - 1).put("Base", trim(gridView.getStringValue(i, gridView.getCountColumns() - 2)));
      rows.get(i - 1).put(sandboxRef, trim(gridView.getStringValue(i, gridView.getCountColumns() - 1)));
    }
  }

  /**
   * Returns null for null input rather than throwing, so missing grid values stay null in the row
   * maps.
   */
  private static String trim(String string) {
    return string == null ? null : string.trim();
  }

  /**
   * Holds the delimited value and type strings together with the row count, caption row included.
   */
  public static class ResultValueInfo {
    private final String valsStr;
    private final String typesStr;
    private final int size;

    public ResultValueInfo(String valsStr, String typesStr, int size) {
      this.valsStr = valsStr;
      this.typesStr = typesStr;
      this.size = size;
    }

    public String getTypesStr() {
      return typesStr;
    }

    public int getSize() {
      return size;
    }

    public String getValsStr() {
      return valsStr;
    }
  }
}
