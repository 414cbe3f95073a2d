/*
 * Wraps one signed-on Essbase API session and its OLAP server connection. The constructor stores
 * the credentials and discovery URL, creates the API home and calls connect, which signs on to
 * obtain the domain and then looks up and connects the server by URL. lock and release mark the
 * connection as owned by one thread, keyed by thread id, and disconnect closes the server and
 * signs off, logging failures instead of throwing them.
 */
package oracle.essbase.platform.util;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.EssOlapServer;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.domain.IEssDomain;
import com.essbase.api.session.IEssbase;

public class EssbaseConnection {

	private static final CommonLogger LOG = CommonLogger.createLogger(EssbaseConnection.class);
	private IEssOlapServer essServer;
	private IEssbase ess;
	private IEssDomain domain;
	/**
	 * While locked is true, lockedBy holds the owning thread's id as a string; lock relies on that
	 * pairing because it dereferences lockedBy whenever locked is set.
	 */
	private boolean locked;
	private boolean background;
	private String lockedBy;
	private String user;
	private String password;
	private String userAs;
	/**
	 * Passed straight to signOn, so password may hold a token rather than a plain password when
	 * this is true.
	 */
	private boolean passwordAsToken;
	private int port;
	private static final String DEFAULT_HOST = "localhost";
	private static final String DEFAULT_PORT = "1423";
	/**
	 * Null until connect defaults it to "localhost:1423", so after construction it is never null.
	 */
	private String discoveryUrl;
	
	public EssbaseConnection(String user,String password,boolean passwordAsToken, String userAs, String discoveryUrl) throws EssException {
		LOG.debug("EssbaseConnection() " + "user=" + user + ", userAs=" + userAs);
		this.user = user;
		this.password = password;
		this.passwordAsToken = passwordAsToken;
		this.userAs = userAs;
		this.discoveryUrl = discoveryUrl;
		// The API home must exist before connect, which first asks it whether it is already signed
		// on; an EssException from connect propagates out of the constructor.
		ess = IEssbase.Home.create("12.2.1.1");		
		connect();
		LOG.debug("EssbaseConnection() end");		
	}
	
	@Override
	protected void finalize() throws Throwable {
	}
	
	public void setServer(IEssOlapServer essServer) {
		this.essServer = essServer;
	}
	public IEssOlapServer getServer() {
		return this.essServer;
	}
	public void setEss(IEssbase ess) {
		this.ess = ess;
	}
	public IEssbase getEss() {
		return this.ess;
	}
	public void setDomain(IEssDomain domain) {
		this.domain = domain;
	}
	public IEssDomain getDomain() {
		return this.domain;
	}
	public void disconnect() {
		LOG.debug("EssbaseConnection -> disconnect() -> start");
		try {
			// The cast requires the server returned by getOlapServer to be the concrete
			// EssOlapServer; isOpen is checked as well as isConnected before disconnecting.
			if (essServer != null && essServer.isConnected() && ((EssOlapServer)essServer).isOpen()) {
				essServer.disconnect();
			}
		    // Sign-off runs only for a signed-on session; an EssException from either step is
		    // logged and swallowed, so callers cannot tell whether disconnect succeeded.
		    if (ess != null && ess.isSignedOn()) {
			    ess.signOff();	
		    }
		}
		catch(EssException ex) {
			LOG.error(ex);
		}
		LOG.debug("EssbaseConnection -> disconnect() -> end");
	}
	
	public void lock() {		
		// Reentrant for the owner: a second call from the same thread passes and rewrites lockedBy
		// with the same id, while any other thread gets a RuntimeException, e.g. thread 12 locking
		// a connection held by thread 7 fails.
		if (locked && !lockedBy.equals(String.valueOf(Thread.currentThread().getId()))) {
			LOG.debug("EssbaseConnection -> lock. thread id: " + Thread.currentThread().getId() + ". already locked by thread with id: " + lockedBy);
			throw new RuntimeException(LOG.getMessage("SESSION.ESSBASECONNECTIONPOOL.ALREADY.LOCKED"));
		}
		locked = true;
		lockedBy = String.valueOf(Thread.currentThread().getId());
	}
	
	/**
	 * Clears ownership unconditionally, whichever thread calls it.
	 */
	public void release() {
		locked = false;
		lockedBy = null;
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	/**
	 * Only stores a flag read back by isBackground; it does not change how this class connects,
	 * locks or disconnects.
	 */
	public void setBackgroud(boolean background) {
		this.background = background;
	}
	
	public boolean isBackground() {
		return background;
	}
	
	/**
	 * Order matters: sign on if needed, default the URL to "localhost:1423", create the server
	 * once, and if it has dropped, sign the old session off and rebuild the whole session (new
	 * IEssbase, sign-on, server) rather than reconnecting the old one.
	 */
	public void connect() throws EssException {		
		if (!ess.isSignedOn()) {
			// domain is assigned only at sign-on, so when ess is already signed on the domain from
			// the earlier sign-on is reused.
			domain = ess.signOn(user, password, passwordAsToken, userAs, "Embedded");	
		}
		if (discoveryUrl == null) {
			discoveryUrl = DEFAULT_HOST + ":" + DEFAULT_PORT;
		}
		if(essServer == null) {
			essServer = domain.getOlapServer(discoveryUrl);	//class com.essbase.api.datasource.EssOlapServer	
			essServer.connect();
		} 
		// Right after a fresh connect this check normally passes; a later call to connect is where
		// a dropped server is detected and the session is rebuilt.
		if(!essServer.isConnected()) { 
			if(((EssOlapServer)essServer).isOpen()) {
				essServer.disconnect();	
			}
			// signs the old session off; a failure is only logged
			disconnect();
			ess = IEssbase.Home.create("12.2.1.1");
			domain = ess.signOn(user, password, passwordAsToken, userAs, "Embedded");
			essServer = domain.getOlapServer(discoveryUrl);	//class com.essbase.api.datasource.EssOlapServer	
			essServer.connect();
		}
	}
	
	public String getServerName() {
		return discoveryUrl;
	}
	
	public String getServerKey() {
		String serverKey;
		
		if (discoveryUrl == null || discoveryUrl.trim().startsWith("http://") ||
				discoveryUrl.trim().startsWith("https://")) {
			// managed-native
			serverKey = Constants.LOCAL_DEPLOYMENT;
		} else {			
			serverKey = discoveryUrl;
		}

		return serverKey;
	}
	
	public String getLockedBy() {
		return lockedBy;
	}
}
