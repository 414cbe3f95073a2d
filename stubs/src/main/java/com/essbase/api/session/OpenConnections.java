// Stand-in part of the OLAP server API: counts the signed-on sessions of this JVM against the
// cap set by the system property standin.olap.maxConnections (unset = no cap).
package com.essbase.api.session;

import com.essbase.api.base.EssException;

final class OpenConnections {

    /** Native code of the server's "resource limit reached" error. */
    static final int LIMIT_REACHED = 1200448;

    private static int open;

    private OpenConnections() {
    }

    static synchronized void acquire() throws EssException {
        Integer max = Integer.getInteger("standin.olap.maxConnections");
        if (max != null && open >= max) {
            throw new EssException("Resource limit reached: " + open + " of " + max + " connections are open", LIMIT_REACHED);
        }
        open++;
    }

    static synchronized void release() {
        open--;
    }
}
