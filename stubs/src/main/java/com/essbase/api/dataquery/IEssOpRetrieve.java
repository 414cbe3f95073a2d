// Stand-in for the OLAP server API's grid retrieve operation.
package com.essbase.api.dataquery;

public interface IEssOpRetrieve extends IEssOperation {
}
