// Stand-in for the OLAP server API's member in a query result: a name without properties.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public class EssMdMember implements IEssMdMember {

    private final String name;

    public EssMdMember(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getCountProperties() {
        return 0;
    }

    @Override
    public Object getPropertyValueAny(int index) throws EssException {
        throw new EssException("Member " + name + " has no property " + index);
    }
}
