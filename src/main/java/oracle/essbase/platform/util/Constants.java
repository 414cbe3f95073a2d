/*
 * Holds the shared values used across the platform utilities: SQL text fragments and wildcard
 * translations, JNDI and system-property names, session and HTTP header keys, URL format strings,
 * error codes and JavaMail property keys. Most values are literals; PERMISSIONS_MECH and
 * ESSPLATFORM_DATASOURCE are computed once from system properties when the class is initialized,
 * so changing those properties later has no effect on them.
 */
package oracle.essbase.platform.util;

import oracle.essbase.platform.security.PlatformPermissionManagerType;
import oracle.essbase.platform.security.PlatformSecurityManagerType;

/**
 * This class contains various constants for Essplatform
 * 
 */
public final class Constants {
	/**
	 * The private constructor keeps the class from being instantiated; every member is read
	 * statically.
	 */
	private Constants() {
	}

	public static final String QUOTE = "'";
	public static final String BASEVALUE = "baseValue";
	public static final String SBVALUE = "sbValue";
	public static final String SANDBOX_BASE_MEMBER = "Base";
	public static final String SCENARIO_DIM_NAME = "Sandbox";
	/**
	 * In Java source "\\*" is the two characters \* which, as a regex, match a literal star; a
	 * bare "*" would be an invalid regex, e.g. replaceAll(WILDCARD_STARCHAR_PATTERN,
	 * DB_WILDCARD_STARCHAR) turns "Sales*" into "Sales%".
	 */
	public static final String WILDCARD_STARCHAR_PATTERN = "\\*";
	public static final String DB_WILDCARD_STARCHAR = "%";
	/**
	 * In SQL LIKE, "_" matches exactly one character while "%" matches any run, e.g. "A_C%"
	 * matches "ABCD" but not "ACD".
	 */
	public static final String DB_MATCH_SINGLECHAR = "_";
	public static final String NULL_TOSTRING = "null";
	public static final String APPLICATION_ID = "ESSBASE";
	/**
	 * Regex counterpart of the user star: ".*" matches any run of characters, so "Sales*" can
	 * become the Java pattern "Sales.*".
	 */
	public static final String WILDCARD_JAVA_ANYCHAR_STRING = ".*";
	/**
	 * The SQL fragments carry their own surrounding spaces so they can be concatenated directly,
	 * e.g. "NAME" + LIKE_WITHSPACE + "?" gives "NAME LIKE ?".
	 */
	public static final String EQUAL_WITHSPACE = " = ";
	public static final String AND_WITHSPACE = " AND ";
	public static final String LIKE_WITHSPACE = " LIKE ";
	public static final String QUESTION_MARK_WITHSPACE = " ? ";
	public static final String WHERE_WITHSPACE = " WHERE ";
	public static final String COMMA_WITHSPACE = " , ";
	public static final String COMMA = ",";
	public static final String COLON_WITHSPACE = " : ";
	/**
	 * The permission class is named as a string, so referring to it needs no compile-time
	 * dependency on that class.
	 */
	public static final String PERMISSION_CLASS = "oracle.security.jps.ResourcePermission";
	public static final String WILDCARD_STARCHAR_STRING = "*";
	public static final String BLANCK_STRING = "";

    /**
     * Fixed to OPSS; unlike PERMISSIONS_MECH it ignores every system property.
     */
    public static final PlatformSecurityManagerType SECURITY_MECH = PlatformSecurityManagerType.OPSS;
	/**
	 * The POLICYSTORE property is compared case-insensitively: "opss" or "OPSS" selects OPSS,
	 * while any other value, or the property being absent (read as "native"), selects DB.
	 */
	public static final PlatformPermissionManagerType PERMISSIONS_MECH =
            (System.getProperty("POLICYSTORE", "native").equalsIgnoreCase("opss")) ?
                    PlatformPermissionManagerType.OPSS : PlatformPermissionManagerType.DB;

    /**
     * JNDI name built at class initialization from the essbase.datasource property; with the
     * property unset the result is "jdbc/essbase_datasource".
     */
    public static final String ESSPLATFORM_DATASOURCE ="jdbc/" +
    		System.getProperty("essbase.datasource",  "essbase_datasource");
	public static final String ESSPLATFORM_DATASOURCE_JVM = "ESSPLATFORM_DATASOURCE";
	public static final String ESSPLATFORM_DBURL = "essplatform_dburl";
	public static final String SESSION_KEY = "sessionID";
	public static final String DOUBLE_QUOTE = "\"";
	public static final String SEMI_COLON = ";";
	public static final String DEFAULT_ENCRYPTION_KEY = "Essbase_Password_Encryption_Key";
	public static final String CDS_CRYPTO_ALGORITHM = "cds.crypto.algorithm";
	public static final String CRED_MAP_NAME = "Essbase";
	public static final String CRED_KEY_NAME = "ENCRYPTION_KEY";
	public static String SCENARIO_SEC_FILTERNAME = "ess_internal_scenario_filter";
	public static String SCENARIO_SEC_FILTERCLASS = "oracle.essbase.platform.security.filter.ScenarioFilterProvider";
	public static final String SCENARIO_DIM_BASE_MEMBER = "Base";

	// ********** ERROR CODES *******************************
	public static final int ERRORCODE_DB_OTL_EMPTY = 1013003;
	public static final int ERRORCODE_INSUFFICIENT_PRIVILEGE = 1051041;
	public static final int ERRORCODE_LIST_SCRIPT_FAILURE = 1051042;
	public static final String AUTHORIZATION_HEADER = "Authorization";
	public static final String BASIC_AUTH = "Basic";
	// ************************************************************************************
	public static final String SERVER_ACCESS_ROLE = "Server Access";
	public static final String HUB_APP = "HUB:1111";
	public static final String ESS_DISCOVERY_URL = "%s://%s:%s/essbase/agent";
	public static final String ESS_URL = "%s://%s:%s/essbase";
	// ************************************************************************************
	public static final String CELLPROPERTIES_DIMENSION_NAME = "CellProperties";
	public static final String CELLPROPERTIES_MEMBER_VALUE = "EssValue";
	public static final String CELLPROPERTIES_MEMBER_STATUS = "EssStatus";
	public static final String CELLPROPERTIES_MEMBER_TID = "EssTID";
	// ************************************************************************************
	public static final String SANDBOX_DIMENSION_NAME = "Sandbox";

	public static final String USER_ROLE = "USER";

	public static final String LOCAL_DEPLOYMENT = "Local";

	public static final int USER_ID_LIMIT = 50;

	public static final int GROUP_NAME_LIMIT = 50;

	public static final String AVCLIENT_CONFIG = "AVCLIENT_CONFIG";

	/**
	 * Constants used when registering an essbase server
	 */
	public static final String EMPTY_HOST = "";
	/**
	 * -1 lies outside the valid TCP port range 0 to 65535, so it cannot be mistaken for a real
	 * port.
	 */
	public static final int EMPTY_PORT = -1;
	public static final String DEFAULT_CLUSTER = "EssbaseCluster";
	public static final String APS_URL = "/essbase/aps";

	// ************************************************************************************
	// ********************* Mail related constants ********************//
	public static final String MAIL_SMTP_TRANSPORT_PROTOCAL = "smtp";
	public static final String MAIL_IMAP_TRANSPORT_PROTOCAL = "imap";
	public static final String MAIL_COMMA_SAPARATOR = ",";
	/**
	 * These keys follow JavaMail's mail.<protocol>.<name> session property naming, so they are
	 * meant as keys in the Properties given to a mail session.
	 */
	public static final String MAIL_SMTP_PASSWORD = "mail.smtp.password";
	public static final String MAIL_SMTP_PORT = "mail.smtp.port";
	public static final String MAIL_SMTP_HOST = "mail.smtp.host";
	public static final String MAIL_SMTP_USER = "mail.smtp.user";
	public static final String MAIL_SMTP_SOCKET_FACTORY_FALLBACK = "mail.smtp.socketFactory.fallback";
	public static final String MAIL_SMTP_AUTH = "mail.smtp.auth";

	public static final String MAIL_SMTP_SSL_ENABLE = "mail.smtp.ssl.enable";
//constants for using SSL protocol
	public static final String MAIL_SMTP_SOCKET_FACTORY_PORT = "mail.smtp.socketFactory.port";
	/**
	 * Class name given as the value of MAIL_SMTP_SOCKET_FACTORY_CLASS so that SMTP connections are
	 * opened through SSL sockets on the port set under MAIL_SMTP_SOCKET_FACTORY_PORT.
	 */
	public static final String MAIL_JAVAX_NET_SSL_SSL_SOCKET_FACTORY = "javax.net.ssl.SSLSocketFactory";
	public static final String MAIL_SMTP_SOCKET_FACTORY_CLASS = "mail.smtp.socketFactory.class";
	
	/**
	 * Value paired with the MAIL_CONTENT_TYPE header name to send HTML bodies encoded as UTF-8.
	 */
	public static final String MAIL_CONTENT_TYPE_TEXT_HTML_CHARSET_UTF_8 = "text/HTML; charset=UTF-8";
	public static final String MAIL_CONTENT_TYPE = "Content-type";
	public static final String MAIL_IMAP_SOCKET_FACTORY_CLASS = "mail.imap.socketFactory.class";
	public static final String MAIL_IMAP_PASSWORD = "mail.imap.password";
	public static final String MAIL_IMAP_USER = "mail.imap.user";
	public static final String MAIL_IMAP_PORT = "mail.imap.port";
	public static final String MAIL_IMAP_HOST = "mail.imap.host";

	public static final String MAIL_IMAP_ACTION = "mailAction";
	// Move incoming mail to this folder.
	public static final String MAIL_IMAP_ACTION_ARCHIVE = "archive";
	// Name of mail folder which archive mail coming to specific folder
	public static final String MAIL_IMAP_BOX_FOLDER = "mailboxfolder";
	public static final String MAIL_IMAP_ARCHIVE_FOLDER_NAME = "archiveFolderName";
	public static final String MAIL_CONNNECTION_POOL_SIZE = "connnectionPoolSize";
	public static final String MAIL_EXTENTION_EML = ".eml";

	// Inbox folder name.
	public static final String MAIL_FOLDER_INBOX = "INBOX";
	public static final String MAIL_CONTENT_TYPE_TEXT_HTML = "text/html";
	public static final String MAIL_EXCEPTION_MSG_MAILPAYLOAD_NULL = "MailPayload is null.";

	// Waiting time to get SMTP response
	public static final String MAIL_SMTP_TIMEOUT = "mail.smtp.timeout";
	/**
	 * 993 is the standard port for IMAP over SSL.
	 */
	public static final int MAIL_DEFAULT_PORT = 993;

}
