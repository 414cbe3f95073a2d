// Stand-in for the OLAP server API's axis of a query result: its dimensions and its tuples.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public interface IEssMdAxis {

    boolean isSlicerAxis() throws EssException;

    int getTupleCount() throws EssException;

    IEssMdMember[] getAllDimensions() throws EssException;

    IEssMdMember[] getAllTupleMembers(int tupleIndex) throws EssException;
}
