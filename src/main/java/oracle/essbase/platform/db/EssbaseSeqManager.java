/*
 * Hands out numbers from named counters stored in the ESSBASE_SEQ table, one row per SEQ_NAME.
 * Each next overload reads the current value through current(Connection, String), writes that
 * value plus one back to the row and returns the value it read. A static map caches the value to
 * hand out next. After a name's first read its row is only updated and never queried again. Every
 * method is static synchronized, so all four share the class lock.
 */
package oracle.essbase.platform.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.EssDBException;

public class EssbaseSeqManager {

    private static CommonLogger LOG = CommonLogger
            .createLogger(EssbaseSeqManager.class);
    /**
     * SEQ_NUM holds the value the next call will return, not the last one returned.
     */
    private static final String UPDATE_SEQ_QUERY = "UPDATE ESSBASE_SEQ SET SEQ_NUM =? WHERE SEQ_NAME = ?";
    private static final String GET_CURRENT_SEQ_QUERY = "SELECT SEQ_NUM FROM ESSBASE_SEQ WHERE SEQ_NAME = ?";

    /**
     * Maps a sequence name to its next value. It is filled on a name's first current call and
     * advanced by each next call.
     */
    private static Map<String, Long> sequenceMap = new HashMap<String, Long>();

    public static synchronized Long next(final String seqName)
            throws EssDBException
    {
        LOG.debug("EssbaseSeqManager -> next() -> start "+seqName);

        DBQuery dbq = new DBQuery<Long>()
        {


            @Override
            protected Long process() throws SQLException, EssDBException {
                // Uses the connection-taking overload so the read runs on this query's connection.
                // A missing row throws EssDBException before any update is made.
                Long seqVal = current(getConnection(),seqName);

                PreparedStatement psStatement = getConnection().prepareStatement(UPDATE_SEQ_QUERY);
                // Example: SEQ_NUM is 41 and nothing is cached, so seqVal is 41, the row becomes
                // 42, the map holds 42 and 41 is returned. The following call returns 42 from the
                // map.
                psStatement.setLong(1, seqVal+1);
                psStatement.setString(2, seqName);

                psStatement.executeUpdate();

                // Keeps the map equal to the row just written, so later calls skip the SELECT.
                sequenceMap.put(seqName, seqVal +1);

                return seqVal;
            }


        };

        LOG.debug("EssbaseSeqManager -> next() -> end "+seqName);
        return (Long)dbq.execute();

    }

    /**
     * Returns the value next would hand out without advancing it. It comes from the map if
     * present, otherwise from the table, and is unboxed to a primitive long.
     */
    public static synchronized long current(final String seqName)
            throws EssDBException {
        LOG.debug("EssbaseSeqManager -> current() -> start"+seqName);
        DBQuery dbq = new DBQuery<Long>() {

            @Override
            protected Long process() throws SQLException, EssDBException {
                Long seqVal = sequenceMap.get(seqName);
                if (seqVal == null) {

                    PreparedStatement psCurrStatement = getConnection()
                            .prepareStatement(GET_CURRENT_SEQ_QUERY);
                    psCurrStatement.setString(1, seqName);

                    ResultSet rs = psCurrStatement.executeQuery();

                    if (rs.next()) {
                        seqVal = rs.getLong(1);
                        sequenceMap.put(seqName, seqVal);
                    } else {
                        // No row exists for this name, so it logs and throws rather than starting
                        // a new counter.
                        LOG.error("ID.SEQ.CURR.ERR");
                        throw new EssDBException(
                                LOG.getMessage("ID.SEQ.CURR.ERR"));
                    }
                }

                return seqVal;
            }

        };
        LOG.debug("EssbaseSeqManager -> current() -> end"+seqName);
        return (Long) dbq.execute();
    }

    /**
     * Same steps as next(String), but on the caller's connection, and the update statement is
     * closed whether or not the update succeeds.
     */
    public static synchronized Long next(final Connection connection, final String seqName)
            throws EssDBException {

        LOG.debug("EssbaseSeqManager -> next() -> start"+seqName);
        DBQuery dbq = new DBQuery<Long>() {

            @Override
            protected Long process() throws SQLException, EssDBException {
                Long seqVal = current(connection,seqName);

                PreparedStatement psStatement = null;
                try
                {
                    psStatement = connection.prepareStatement(UPDATE_SEQ_QUERY);
                    psStatement.setLong(1, seqVal + 1);
                    psStatement.setString(2, seqName);

                    psStatement.executeUpdate();

                    sequenceMap.put(seqName, seqVal + 1);
                }
                finally
                {
                    if(psStatement!=null)
                    {
                        psStatement.close();
                    }
                }

                return seqVal;
            }

            // Overrides DBQuery's postProcess with a no-op for this caller-supplied connection.
            @Override
            protected void postProcess() throws EssDBException {
            }

        };
        LOG.debug("EssbaseSeqManager -> next() -> end"+seqName);
        return (Long) dbq.execute(connection);
    }

    /**
     * Same lookup as current(String), but on the caller's connection. A hit in the map opens no
     * statement.
     */
    public static synchronized long current(final Connection connection, final String seqName)
            throws EssDBException, SQLException
    {
        LOG.debug("EssbaseSeqManager -> current() -> start"+seqName);
        DBQuery dbq = new DBQuery<Long>()
        {
            @Override
            protected Long process() throws SQLException, EssDBException
            {

                Long seqVal = sequenceMap.get(seqName);
                if (seqVal == null)
                {
                    PreparedStatement psCurrStatement = null;
                    ResultSet rs = null;

                    try
                    {
                        psCurrStatement = connection.prepareStatement(GET_CURRENT_SEQ_QUERY);
                        psCurrStatement.setString(1, seqName);

                        rs = psCurrStatement.executeQuery();

                        if (rs.next())
                        {
                            seqVal = rs.getLong(1);
                        } else
                        {
                            LOG.error("ID.SEQ.CURR.ERR");
                            throw new EssDBException(LOG.getMessage("ID.SEQ.CURR.ERR"));
                        }
                    } finally
                    {

                        // The result set is closed before its statement, even when the missing-row
                        // exception is thrown.
                        if (rs != null)
                        {
                            rs.close();
                        }
                        if (psCurrStatement != null)
                        {
                            psCurrStatement.close();
                        }
                    }

                    // Reached only when a row was found, because the else branch throws.
                    sequenceMap.put(seqName, seqVal);
                }

                return seqVal;
            }


            @Override
            protected void postProcess() throws EssDBException
            {
            }
        };
        LOG.debug("EssbaseSeqManager -> current() -> end"+seqName);
        return (Long) dbq.execute(connection);
    }
}
