package oracle.essbase.platform.db;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.essbase.platform.util.Constants;

public class EssPlatformDataSource {

    /**
     * Set by the private constructor and cached for the life of the JVM.
     */
    private static DataSource dataSource;

    /**
     * Private constructor for instantiating the data source.
     *
     * @throws NamingException
     */
    private EssPlatformDataSource() throws NamingException {
        InitialContext initialCtx = new InitialContext();

        // Get the data source.
        dataSource = (DataSource) initialCtx.lookup(Constants.ESSPLATFORM_DATASOURCE);
    }

    /**
     * Create/return the data source instance for the platform services.
     *
     * @return DataSource
     * @throws NamingException
     */
    public static synchronized DataSource getDataSource() throws NamingException {
        // Synchronized so concurrent first calls do a single JNDI lookup. A failed lookup leaves
        // this null, so the next call tries again.
        if (dataSource == null) {
            new EssPlatformDataSource();
        }
        return dataSource;
    }
}
