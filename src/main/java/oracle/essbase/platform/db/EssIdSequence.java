/*
 * Reads the next or current value of the ESSBASE_IDGEN_SEQUENCE database sequence. Each call
 * builds a one-shot DBQuery: execute obtains a connection and runs a single SELECT against DUAL.
 * It returns the first column as a long and then closes the connection, wrapping any SQLException
 * in EssDBException.
 */
package oracle.essbase.platform.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.EssDBException;

public class EssIdSequence {

    private static CommonLogger LOG = CommonLogger.createLogger(EssIdSequence.class);

    /**
     * Oracle syntax: DUAL has one row, so the query returns one sequence value.
     */
    private static final String SELECT_NEXT = "SELECT ESSBASE_IDGEN_SEQUENCE.NEXTVAL FROM DUAL";

    /**
     * Oracle defines CURRVAL only after NEXTVAL has run in the same database session, and
     * current() uses whatever connection preProcess obtains.
     */
    private static final String SELECT_CURRENT = "SELECT ESSBASE_IDGEN_SEQUENCE.CURRVAL FROM DUAL";

    public static long next() throws EssDBException {
        LOG.debug("EssIdSequence -> next() -> start");
        DBQuery<Long> query = new DBQuery<Long>() {

            @Override
            protected Long process() throws SQLException, EssDBException {
                PreparedStatement statement = getConnection().prepareStatement(SELECT_NEXT);
                ResultSet result = statement.executeQuery();
                if (result.next()) {
                    return result.getLong(1);
                }
                LOG.error("ID.SEQ.NEXT.ERR");
                throw new EssDBException(LOG.getMessage("ID.SEQ.NEXT.ERR"));
            }
        };
        // Logged before query.execute runs, so it does not mark the end of the query itself.
        LOG.debug("EssIdSequence -> next() -> end");
        return query.execute();
    }

    public static long current() throws EssDBException {
        LOG.debug("EssIdSequence -> current() -> start");
        DBQuery<Long> query = new DBQuery<Long>() {

            @Override
            protected Long process() throws SQLException, EssDBException {
                PreparedStatement statement = getConnection().prepareStatement(SELECT_CURRENT);
                ResultSet result = statement.executeQuery();
                if (result.next()) {
                    return result.getLong(1);
                }
                LOG.error("ID.SEQ.CURR.ERR");
                throw new EssDBException(LOG.getMessage("ID.SEQ.CURR.ERR"));
            }
        };
        LOG.debug("EssIdSequence -> current() -> end");
        return query.execute();
    }

}
