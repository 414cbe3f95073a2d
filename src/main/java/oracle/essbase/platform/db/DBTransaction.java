/*
 * Runs a subclass's process inside one manual-commit transaction. execute calls preProcess, which
 * takes the given connection or a new one from DBConnectionFactory and turns auto-commit off. It
 * then calls process, and finally postProcess, which commits, or rolls back when the rollback flag
 * is set, and closes the connection.
 */
package oracle.essbase.platform.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

import oracle.essbase.platform.util.EssDBException;

public abstract class DBTransaction {

    /**
     * Protected, so a subclass's process can set it to make postProcess roll back instead of
     * commit without throwing.
     */
    protected boolean rollback = false;
    private Connection connection;

    public final void execute() throws EssDBException {
        preProcess();
        try {
            // An EssDBException, SQLException or RuntimeException from process sets rollback, so
            // its partial work is undone.
            process();
        } catch (EssDBException | RuntimeException e) {
            rollback = true;
            throw e;
        } catch (SQLException e) {
            rollback = true;
            throw new EssDBException(e);
        } finally {
            postProcess();
        }
    }

    /**
     * postProcess closes the connection passed in here, so the caller must not use it after this
     * returns.
     */
    public final void execute(Connection connection) throws EssDBException {
        this.connection = connection;
        execute();
    }


    protected void preProcess() throws EssDBException {
        try {
            if (connection == null) {
                connection = DBConnectionFactory.getConnection();
            }
            // With auto-commit off, nothing process writes is kept until postProcess calls commit.
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            // postProcess does not run after a failed preProcess, so the connection is closed here.
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException closing) {
                    e.addSuppressed(closing);
                }
            }
            throw new EssDBException(e);
        } catch (NamingException e) {
            throw new EssDBException(e);
        }
    }


    protected abstract void process() throws SQLException, EssDBException;

    protected void postProcess() throws EssDBException {
        try {
            if (connection != null) {
                try {
                    if (rollback) {
                        connection.rollback();
                    } else {
                        connection.commit();
                    }
                } finally {
                    // In a finally so the connection is closed even when commit or rollback
                    // throws.
                    connection.close();
                }
            }
        } catch (SQLException e) {
            throw new EssDBException(e);
        }
    }

    public Connection getConnection() {
        return connection;
    }
}
