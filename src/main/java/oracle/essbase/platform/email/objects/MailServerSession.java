/*
 * Pairs a mail Session with its Transport, plus a lock flag that marks the pair as taken. Session
 * and transport are fixed at construction and only the flag changes; reads and writes of the flag
 * are not synchronized here, so any check-then-set across threads must be guarded by the caller.
 */
package oracle.essbase.platform.email.objects;

import javax.mail.Session;
import javax.mail.Transport;

/**
 * A pooled mail session and whether a task currently holds it.
 */
public class MailServerSession {

    private final Session session;
    private boolean locked;
    private final Transport transport;

    public MailServerSession(Session session, boolean locked, Transport transport) {
        this.session = session;
        this.locked = locked;
        this.transport = transport;
    }

    public Session getSession() {
        return session;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public Transport getTransport() {
        return transport;
    }
}
