// Stand-in for the OLAP server API's sign-on session: checks the user through the security
// provider stand-in and holds one slot of the JVM-wide connection cap while signed on.
package com.essbase.api.session;

import com.essbase.api.base.EssException;
import com.essbase.api.domain.EssDomain;
import com.essbase.api.domain.IEssDomain;

import oracle.essbase.security.EssbaseSecurityException;
import oracle.essbase.security.EssbaseSecurityProviderFactory;
import oracle.essbase.security.EssbaseSubject;

/**
 * The url argument is ignored in this stub, which checks the user against the in-process security
 * provider and contacts no server, unlike the Essbase Java API, where signOn uses that URL to
 * choose how it connects.
 */
class OlapSession implements IEssbase {

    private boolean signedOn;
    /** The subject this session's password sign-on created; its token is released at sign-off. */
    private EssbaseSubject ownSubject;

    @Override
    public synchronized IEssDomain signOn(String user, String password, boolean passwordIsToken, String loginAsUser,
            String url) throws EssException {
        if (signedOn) {
            throw new EssException("Already signed on");
        }
        EssbaseSubject subject;
        try {
            if (passwordIsToken) {
                // The token's subject belongs to whoever logged in; it is not released here.
                subject = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getAuthenticationService()
                        .authenticateToken(password);
                if (!subject.getUserName().equals(user)) {
                    throw new EssException("The token does not belong to user " + user);
                }
            } else {
                subject = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getAuthenticationService()
                        .authenticateUser(user, password == null ? null : password.toCharArray());
            }
        } catch (EssbaseSecurityException e) {
            throw new EssException(e);
        }
        EssbaseSubject created = passwordIsToken ? null : subject;
        try {
            boolean loginAs = loginAsUser != null && !loginAsUser.isEmpty();
            if (loginAs && EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getUserGroupService()
                    .findUser(loginAsUser) == null) {
                throw new EssException("Unknown login-as user: " + loginAsUser);
            }
            OpenConnections.acquire();
            signedOn = true;
            ownSubject = created;
            return new EssDomain(this, loginAs ? loginAsUser : user);
        } catch (EssbaseSecurityException e) {
            throw new EssException(e);
        } finally {
            if (!signedOn && created != null) {
                created.release();
            }
        }
    }

    @Override
    public synchronized boolean isSignedOn() {
        return signedOn;
    }

    @Override
    public synchronized void signOff() throws EssException {
        if (!signedOn) {
            return;
        }
        signedOn = false;
        OpenConnections.release();
        if (ownSubject != null) {
            ownSubject.release();
            ownSubject = null;
        }
    }
}
