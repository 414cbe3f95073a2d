// Stand-in for the OLAP server API's common type of cube view operations.
package com.essbase.api.dataquery;

public interface IEssOperation {
}
