/*
 * One filter row that pairs a quoted sandbox member expression with an access level; both can be
 * replaced after construction.
 */
package oracle.essbase.platform.security.filter;

import oracle.essbase.dynfilters.external.FilterSecurityLevelExt;
import oracle.essbase.dynfilters.external.IEssFilterRow;

public class ScenarioEssFilterRow implements IEssFilterRow {

    private String row;
    private FilterSecurityLevelExt access;

    public ScenarioEssFilterRow(String sandbox, FilterSecurityLevelExt level) {
        // For example, sandbox "Base" gives the text "[Sandbox].[Base]" with the surrounding
        // double quotes included.
        this.row = "\"[Sandbox].[" + sandbox + "]\"";
        this.access = level;
    }

    /**
     * Stores the text as given, without the quoting and bracketing the constructor applies.
     */
    public void setRow(String sandbox) {
        this.row = sandbox;
    }

    public void setAccess(FilterSecurityLevelExt level) {
        this.access = level;
    }

    @Override
    public String getFilterRow() {
        return this.row;
    }

    @Override
    public FilterSecurityLevelExt getFilterAccess() {
        return this.access;
    }

    @Override
    public String toString() {
        // access must be non-null here, since name() is called on it.
        return "Member: " + this.row + " ,Access: " + this.access.name();
    }

}
