// Stand-in for the OLAP server API's axis of a query result.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

import java.util.List;

public class EssMdAxis implements IEssMdAxis {

    private final boolean slicer;
    private final IEssMdMember[] dimensions;
    private final List<IEssMdMember[]> tuples;

    public EssMdAxis(boolean slicer, IEssMdMember[] dimensions, List<IEssMdMember[]> tuples) {
        this.slicer = slicer;
        this.dimensions = dimensions;
        this.tuples = tuples;
    }

    @Override
    public boolean isSlicerAxis() {
        return slicer;
    }

    @Override
    public int getTupleCount() {
        return tuples.size();
    }

    @Override
    public IEssMdMember[] getAllDimensions() {
        return dimensions.clone();
    }

    @Override
    public IEssMdMember[] getAllTupleMembers(int tupleIndex) throws EssException {
        if (tupleIndex < 0 || tupleIndex >= tuples.size()) {
            throw new EssException("No tuple " + tupleIndex + " on this axis");
        }
        return tuples.get(tupleIndex).clone();
    }
}
