// Stand-in for the OLAP server API's entry point: one sign-on session per instance.
package com.essbase.api.session;

import com.essbase.api.base.EssException;
import com.essbase.api.domain.IEssDomain;

public interface IEssbase {

    /**
     * Checks the user through the security stand-in. With passwordIsToken the password is a live
     * token of that user; a non-empty loginAsUser must be a known user and becomes the login id.
     */
    IEssDomain signOn(String user, String password, boolean passwordIsToken, String loginAsUser, String url) throws EssException;

    boolean isSignedOn();

    void signOff() throws EssException;

    class Home {

        private Home() {
        }

        public static IEssbase create(String version) throws EssException {
            if (version == null || version.trim().isEmpty()) {
                throw new EssException("API version is missing");
            }
            return new OlapSession();
        }
    }
}
