package oracle.essbase.platform.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

import oracle.essbase.platform.util.EssDBException;

/**
 * Runs a single read: take or open a connection, call process, then close the connection.
 */
public abstract class DBQuery<T> {

    private Connection connection;

    /**
     * Method executes implementation specified.
     *
     * @return T returns response from implementation
     * @throws EssDBException
     */
    public final T execute() throws EssDBException {
        // A connection failure is thrown before the try, so postProcess does not run for it.
        preProcess();
        T response = null;
        try {
            response = process();
        } catch (SQLException e) {
            // An EssDBException from process passes through unwrapped; only SQLException is
            // wrapped.
            throw new EssDBException(e);
        } finally {
            // Closes the connection even when the caller supplied it.
            postProcess();
        }
        return response;
    }

    /**
     * Method executes implementation specified with given connection.
     *
     * @param connection that will be used to get results of implementation
     * @return T returns response from implementation
     * @throws EssDBException if any error occurs.
     */
    public final T execute(final Connection connection) throws EssDBException {
        // The given connection is closed when this call returns, so it cannot be reused
        // afterwards.
        this.connection = connection;
        return execute();
    }

    /**
     * Pre-processor method for executing a Query
     *
     * @throws EssDBException
     */
    protected void preProcess() throws EssDBException {
        try {
            if (connection == null) {
                connection = DBConnectionFactory.getConnection();
            }
        } catch (SQLException e) {
            throw new EssDBException(e);
        } catch (NamingException e) {
            throw new EssDBException(e);
        }
    }

    /**
     * method specified in the implementation of this class.
     *
     * @return T returns response from implementation
     * @throws SQLException
     * @throws EssDBException
     */
    protected abstract T process() throws SQLException, EssDBException;

    /**
     * Post processor method for executing a Query
     *
     * @throws EssDBException
     */
    protected void postProcess() throws EssDBException {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            // An exception thrown here replaces any exception already thrown by process.
            throw new EssDBException(e);

        }
    }

    /**
     * Return database connection
     *
     * @return Connection
     */
    public Connection getConnection() {
        return connection;
    }
}
