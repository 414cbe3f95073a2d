/*
 * Wraps a list of filter rows and exposes them through one iterator created at construction.
 */
package oracle.essbase.platform.security.filter;

import java.util.ArrayList;
import java.util.Iterator;

import oracle.essbase.dynfilters.external.IEssExtSecurityFilterData;
import oracle.essbase.dynfilters.external.IEssFilterRow;

public class ScenarioEssExtSecurityFilterData implements IEssExtSecurityFilterData {

    private Iterator<IEssFilterRow> iterator;

    public ScenarioEssExtSecurityFilterData(ArrayList<IEssFilterRow> list) {
        // Made once, so every iterator() call returns this same iterator and the rows can be
        // walked through only once.
        iterator = list.iterator();
    }

    @Override
    public Iterator<IEssFilterRow> iterator() {
        return iterator;
    }

}
