// Stand-in for the OLAP server API's query result: its axes in order.
package com.essbase.api.dataquery;

public class EssMdDataSet implements IEssMdDataSet {

    private final IEssMdAxis[] axes;

    public EssMdDataSet(IEssMdAxis... axes) {
        this.axes = axes;
    }

    @Override
    public IEssMdAxis[] getAllAxes() {
        return axes.clone();
    }
}
