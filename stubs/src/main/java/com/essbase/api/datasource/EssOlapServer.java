// Stand-in for the OLAP server API's server connection: open or closed, valid only while its
// sign-on session is signed on.
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;
import com.essbase.api.session.IEssbase;

public class EssOlapServer implements IEssOlapServer {

    private final IEssbase session;
    private final String url;
    private final String loginId;
    private volatile boolean open;

    public EssOlapServer(IEssbase session, String url, String loginId) {
        this.session = session;
        this.url = url;
        this.loginId = loginId;
    }

    @Override
    public void connect() throws EssException {
        if (!session.isSignedOn()) {
            throw new EssException("Cannot connect to " + url + ": not signed on");
        }
        open = true;
    }

    @Override
    public void disconnect() throws EssException {
        open = false;
    }

    @Override
    public boolean isConnected() {
        return open && session.isSignedOn();
    }

    /** True from connect until disconnect, even after the session was signed off. */
    public boolean isOpen() {
        return open;
    }

    @Override
    public String getLoginId() throws EssException {
        checkConnected();
        return loginId;
    }

    @Override
    public SystemInfo getSystemInfo() throws EssException {
        checkConnected();
        return SystemInfo.read();
    }

    private void checkConnected() throws EssException {
        if (!isConnected()) {
            throw new EssException("Not connected to " + url);
        }
    }
}
