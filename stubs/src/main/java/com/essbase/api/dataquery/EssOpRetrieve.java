// Stand-in for the OLAP server API's grid retrieve operation.
package com.essbase.api.dataquery;

public class EssOpRetrieve implements IEssOpRetrieve {
}
