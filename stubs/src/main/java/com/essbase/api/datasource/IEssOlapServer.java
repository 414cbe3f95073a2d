// Stand-in for the OLAP server API's server connection.
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;

public interface IEssOlapServer {

    void connect() throws EssException;

    void disconnect() throws EssException;

    /** True while the connection is open and its sign-on session is still signed on. */
    boolean isConnected();

    /** The signed-on user, or the login-as user when one was given. */
    String getLoginId() throws EssException;

    SystemInfo getSystemInfo() throws EssException;
}
