/*
 * Static lookups of Essbase registration data. Application and server HSS ids come from the
 * database through anonymous DBQuery subclasses, whose process runs its SQL on getConnection when
 * execute is called, and the ids are kept in static caches. The post-logoff URI comes from the
 * local registry, and the arbor path and discovery URL come from SystemUtils, the discovery URL
 * falling back to the current request's scheme, host and port. Both database getters are
 * synchronized, so their cache reads and writes happen under the class lock.
 */
package oracle.essbase.platform.util;

import com.hyperion.hit.registry.Component;
import com.hyperion.hit.registry.ComponentType;
import com.hyperion.hit.registry.Registry;
import com.hyperion.hit.registry.exceptions.RegistryException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.essbase.platform.db.DBQuery;
import oracle.essbase.security.EssbaseSecurityException;
import oracle.essbase.security.utils.SystemUtils;

/**
 * This program provides the Essbase Information.
 *
 */
public class EssbaseInfoProvider {
	/**
	 * Filled lazily by getPostLogoffUri and stays null until a lookup produces a value.
	 */
	private static String postLogoffUri;
	private static final String POST_LOGOFF_URI = "PostLogoffUri";
	/**
	 * Used only when the registry lookup throws RegistryException.
	 */
	private static final String DEFAULT_POST_LOGOFF_URI = "/oamsso/logout.html?end_url=/essbase/faces/home";
	
	private static CommonLogger LOGGER = CommonLogger
			.createLogger(EssbaseInfoProvider.class);

	public static final String DEFAULT_SERVER = "localhost";
	public static final int DEFAULT_PORT = 1423;

	private EssbaseInfoProvider() {
	}

	// get HSS id of an application
	private static final String GET_HSS_ID = "SELECT APPLICATION_HSS_ID FROM ESSBASE_APPLICATION WHERE UPPER(APPLICATION_NAME)=?";
	/**
	 * The cache key is the upper-cased name, so "Sample" and "SAMPLE" share one entry; a name with
	 * no row returns null and is not cached, so every later call for it queries the database
	 * again.
	 */
	public static synchronized String getAppHSSId(final String appName)
			throws EssDBException {

		LOGGER.debug("EssbaseInfoProvider -> getAppHSSId -> entering. appName: "
				+ appName);

		// app_HSSId_map is declared further down but is already set, because static initializers
		// finish before any static method can run.
		String id = app_HSSId_map.get(appName.toUpperCase());

		if (id != null) {
			LOGGER.debug("EssbaseInfoProvider -> getAppHSSId -> exiting, found HSS id from cache. id: "
					+ id);

			return id;
		}

		try {

			// execute returns the value from process, so the cache write inside process happens
			// while this synchronized method still holds the class lock.
			id = new DBQuery<String>() {
				@Override
				protected String process() throws SQLException {

					PreparedStatement statement = getConnection()
							.prepareStatement(EssbaseInfoProvider.GET_HSS_ID);
					statement.setString(1, appName.toUpperCase());
					ResultSet rs = statement.executeQuery();

					String id = null;

					// Only the first matching row is read and cached.
					if (rs.next()) {
						id = rs.getString(1);
						EssbaseInfoProvider.app_HSSId_map.put(
								appName.toUpperCase(), id);
						
						LOGGER.debug("EssbaseInfoProvider -> getAppHSSId -> exiting, found HSS id from DB. id: "
								+ id);

					}
					LOGGER.debug("EssbaseInfoProvider -> getAppHSSId -> exiting, HSS id doesn't found from cache/DB. id: "
							+ id);

					return id;
				}
			}.execute();
		} catch (EssDBException dbEx) {
			LOGGER.error(dbEx);
			throw dbEx;
		}

		return id;
	}

	// contains application id map, key is application name(upper case), value is
	// app HSS id
	private static Map<String, String> app_HSSId_map = new HashMap<String, String>();

	// query of ESSBASE_GLOBAL, which is used to find Essbase Server HSS id
	private static final String GET_GLOBAL_INFO = "SELECT SSS_NAME,HUB_REG_SEQUENCE_NUM FROM ESSBASE_GLOBAL";

	// Essbase Server App ids
	private static String ESSSERVER_HSS_ID = null;

	/**
	 * %x prints the sequence number in lowercase hex, e.g. name "srv1" and number 255 give
	 * "Analytic Servers:srv1:ff", which APPID_FORMAT wraps into "ESB:Analytic Servers:srv1:ff".
	 */
	private static final String PROJECT_APPID_FORMAT = "Analytic Servers:%s:%x";
	private static final String APPID_FORMAT = "ESB:%s";

	public static synchronized String getEssbaseServerHSSId()
			throws EssDBException {

		LOGGER.debug("EssbaseInfoProvider -> getEssbaseServerHSSId -> entering");

		// Once the id has been built it is returned without touching the database.
		if (!StringUtil.isEmptyString(ESSSERVER_HSS_ID)) {

			LOGGER.debug("EssbaseInfoProvider -> getEssbaseServerHSSId -> exiting, found essbase server HSS id from cache. id: "
					+ ESSSERVER_HSS_ID);

			return ESSSERVER_HSS_ID;
		}

		return new DBQuery<String>() {
			@Override
			protected String process() throws SQLException {

				PreparedStatement statement = getConnection().prepareStatement(
						EssbaseInfoProvider.GET_GLOBAL_INFO);
				ResultSet rs = statement.executeQuery();

				if (rs.next()) {
					String sssName = rs.getString(1);
					// getLong returns 0 for a SQL NULL, which would give a trailing ":0".
					long cId = rs.getLong(2);

					String hssProjectId = String.format(
							EssbaseInfoProvider.PROJECT_APPID_FORMAT, sssName,
							cId);

					EssbaseInfoProvider.ESSSERVER_HSS_ID = String.format(
							EssbaseInfoProvider.APPID_FORMAT, hssProjectId);

					LOGGER.debug("EssbaseInfoProvider -> getEssbaseServerHSSId -> exiting, found essbase server HSS id from DB. id: "
							+ EssbaseInfoProvider.ESSSERVER_HSS_ID);

				} else {
					LOGGER.debug("EssbaseInfoProvider -> getAppHSSId -> exiting, essbase server HSS id doesn't found from cache/DB. id: "
							+ EssbaseInfoProvider.ESSSERVER_HSS_ID);

				}

				// With no row the cached field is left as it was, so the returned value is
				// whatever was stored before and the next call queries again.
				return EssbaseInfoProvider.ESSSERVER_HSS_ID;
			}
		}.execute();

	}

	/**
	 * The registry result is cached in postLogoffUri; if no component is found, or its property is
	 * null, the field stays null, null is returned and the lookup runs again on the next call.
	 */
	public static String getPostLogoffUri() {
		if (postLogoffUri == null) {
			try {
				Iterator<Component> it = Registry.getInstance()
						.lookupLocalHostComponents(
								ComponentType.ESSBASE_SERVER).iterator();
				if (it.hasNext()) {
					postLogoffUri = it.next().getPropertyValue(POST_LOGOFF_URI);
					LOGGER.debug("EssbaseInfoProvider -> getPostLogoffUri -> got value from registry :"
							+ postLogoffUri);
				}

			} catch (RegistryException e) {
				postLogoffUri = DEFAULT_POST_LOGOFF_URI;

				LOGGER.debug("EssbaseInfoProvider -> getPostLogoffUri -> using default value: "
						+ postLogoffUri);
			}
		}
		return postLogoffUri;
	}
	
	/**
	 * Returns null, after logging, when SystemUtils cannot resolve the path.
	 */
	public static String getArborPath() {
		try {
			return SystemUtils.getArborPathDir();
		} catch (EssbaseSecurityException e) {
			LOGGER.error(e);
			return null;
		}
	}
	
	public static String getDiscoveryUrl(HttpServletRequest request) {
		String discoveryUrl = null;
		try {
			discoveryUrl = SystemUtils.getDiscoveryUrl();
		} catch (EssbaseSecurityException e) {
			LOGGER.error(e);
		}
		if (StringUtil.isEmptyString(discoveryUrl)) {
			discoveryUrl = String.format(Constants.ESS_DISCOVERY_URL,
						request.getScheme(),request.getServerName(), request.getServerPort() );
		}
		return discoveryUrl;
	}
}
