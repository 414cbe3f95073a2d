// Stand-in for the OLAP server API's domain, handed out by a sign-on.
package com.essbase.api.domain;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssOlapServer;

public interface IEssDomain {

    IEssOlapServer getOlapServer(String url) throws EssException;
}
