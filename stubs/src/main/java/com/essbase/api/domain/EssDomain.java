// Stand-in for the OLAP server API's domain: hands out servers bound to its sign-on session.
package com.essbase.api.domain;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.EssOlapServer;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.session.IEssbase;

public class EssDomain implements IEssDomain {

    private final IEssbase session;
    private final String loginId;

    public EssDomain(IEssbase session, String loginId) {
        this.session = session;
        this.loginId = loginId;
    }

    @Override
    public IEssOlapServer getOlapServer(String url) throws EssException {
        if (!session.isSignedOn()) {
            throw new EssException("Not signed on");
        }
        if (url == null || url.trim().isEmpty()) {
            throw new EssException("Server URL is missing");
        }
        return new EssOlapServer(session, url, loginId);
    }
}
