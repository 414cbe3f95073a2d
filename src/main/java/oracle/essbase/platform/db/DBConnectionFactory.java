package oracle.essbase.platform.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.essbase.platform.util.CommonLogger;

/**
 * Each call returns a new connection that the caller must close; DBQuery and DBTransaction close
 * theirs in postProcess.
 */
public class DBConnectionFactory {

    private static CommonLogger LOGGER = CommonLogger.createLogger(DBConnectionFactory.class);

    /**
     * Return database connection
     *
     * @return database connection
     * @throws SQLException
     * @throws NamingException
     */
    public static Connection getConnection() throws SQLException, NamingException {
        Connection connection = null;
        String url = System.getProperty("essplatform_dburl");
        // When the essplatform_dburl system property is set, a direct JDBC connection is used
        // instead of the JNDI data source.
        if (url != null) {
            try {
                connection = getConnectionFromUrl(url);
            } catch (ClassNotFoundException ex) {
                LOGGER.error(ex);
                throw new SQLException(ex);
            }
        } else {
            DataSource dataSource = EssPlatformDataSource.getDataSource();
            connection = dataSource.getConnection();
        }
        return connection;
    }

    /**
     * Return databse connection for specified url
     *
     * @param url used to get connection
     * @return connection object for db
     * @throws ClassNotFoundException class not found
     * @throws SQLException SQL exception
     */
    private static Connection getConnectionFromUrl(String url)
            throws ClassNotFoundException, SQLException {
        // Loads the Oracle driver so DriverManager can resolve the URL. A missing driver reaches
        // callers as SQLException.
        Class.forName("oracle.jdbc.driver.OracleDriver");
        LOGGER.debug("DBConnectionFactory -> " + "getConnectionFromUrl()");
        return DriverManager.getConnection(url);
    }
}
