/*
 * Reads scenario sandbox names from the platform database over JDBC. Each public method first
 * resolves the app and cube to a connection ID with one query, then runs a second query with that
 * ID. One query returns the sandboxes the user owns, reviews or approves, together with their
 * scenario state. The other returns every sandbox on the connection, with no user filter. Each
 * query runs as a DBQuery whose process method does the JDBC work, and connection and naming
 * failures surface as EssDBException.
 */
package oracle.essbase.platform.security.filter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import oracle.essbase.platform.db.DBConnectionFactory;
import oracle.essbase.platform.db.DBQuery;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.EssDBException;
import oracle.essbase.platform.util.StringUtil;

public class ScenarioSandboxProvider {

    /**
     * Entries are logged under the ScenarioFilterProvider class name.
     */
    private static CommonLogger LOGGER = CommonLogger.createLogger(ScenarioFilterProvider.class);

    private static final String SELECT_ID_FOR_CUBE = "SELECT ID FROM ESSBASE_SCENARIO_CONNECTION WHERE APP=? AND CUBE=?";
    /**
     * The user is bound three times, once each for the owner, reviewer and approver checks.
     */
    private static String GET_SANDBOXES = "SELECT SS.MEMBER_NAME,S.STATE FROM ESSBASE_SCENARIO_SANDBOX SS, ESSBASE_SCENARIO S"
            + " WHERE SS.ESS_ID=? AND S.ID=SS.SCENARIO_ID AND (S.OWNER =? OR ? IN (SELECT USER_ID FROM ESSBASE_SCENARIO_REVIEWERS P WHERE P.SCENARIO_ID = S.ID)"
            + " OR  ? IN (SELECT USER_ID FROM ESSBASE_SCENARIO_APPROVERS A WHERE A.SCENARIO_ID=S.ID))";
    /**
     * There is no user condition, so it lists every sandbox row for the connection ID; a name
     * stored more than once comes back more than once.
     */
    private static String GET_SANDBOXES_ADMIN = "SELECT SS.MEMBER_NAME FROM ESSBASE_SCENARIO_SANDBOX SS WHERE SS.ESS_ID = ?";

    private ScenarioSandboxProvider() {

    }

    /**
     * server and port are passed on for logging only; the lookup itself uses app and cube.
     */
    public static List<String> getSandboxesForAdmin(String server, long port, String app, String cube, String user) throws EssDBException {
        return getSandboxesForAdmin(getConnectionId(server, port, app, cube), user);
    }

    public static Map<String, Integer> getSandboxes(String server, long port, String app, String cube, String user) throws EssDBException {
        return getSandboxes(getConnectionId(server, port, app, cube), user);
    }

    /**
     * Takes the ID from the first matching row. When no row matches, -1 is returned and the
     * callers query with it unchanged.
     */
    private static long getConnectionId(final String server, final long port, final String app, final String cube) throws EssDBException {
        LOGGER.debug("METHOD.ENTERING.ARGUMENTS", "getConnectionId", StringUtil.convertToStringArray(server, port, app, cube));
        DBQuery<Long> query = new DBQuery<Long>() {
            @Override
            protected Long process() throws SQLException {
                PreparedStatement pStatement = getConnection().prepareStatement(SELECT_ID_FOR_CUBE);
                pStatement.setString(1, app);
                pStatement.setString(2, cube);
                ResultSet rs = pStatement.executeQuery();
                long id = -1;
                if (rs.next()) {
                    id = rs.getLong(1);
                }
                LOGGER.debug("METHOD.EXITING.RETURN", "getConnectionId", StringUtil.convertToString(id));
                return id;
            }
        };
        return query.execute(getConnection());
    }

    private static Map<String, Integer> getSandboxes(final long essId, final String identity) throws EssDBException {
        LOGGER.debug("METHOD.ENTERING.ARGUMENTS", "getSandboxes", StringUtil.convertToStringArray(essId, identity));
        DBQuery<Map<String, Integer>> query = new DBQuery<Map<String, Integer>>() {
            @Override
            protected Map<String, Integer> process() throws SQLException, EssDBException {
                // Keyed by member name, so when one name comes back with two states, the later
                // row's state is kept.
                Map<String, Integer> sandboxToStateMap = new HashMap<String, Integer>();
                Connection conn = getConnection();
                PreparedStatement stmt = null;

                stmt = conn.prepareStatement(GET_SANDBOXES);
                String user = identity;
                // Parameter 1 is the connection ID, and parameters 2 to 4 are the same user name,
                // matching the placeholders in GET_SANDBOXES.
                stmt.setLong(1, essId);
                stmt.setString(2, user);
                stmt.setString(3, user);
                stmt.setString(4, user);
                ResultSet resultSet = stmt.executeQuery();

                while (resultSet.next()) {
                    sandboxToStateMap.put(resultSet.getString(1), resultSet.getInt(2));
                }
                LOGGER.debug("METHOD.EXITING.RETURN", "getSandboxes", StringUtil.convertToString(sandboxToStateMap));
                return sandboxToStateMap;
            }
        };
        return query.execute(getConnection());
    }

    private static List<String> getSandboxesForAdmin(final long essId, final String identity) throws EssDBException {
        LOGGER.debug("METHOD.ENTERING.ARGUMENTS", "getSandboxesForAdmin", StringUtil.convertToStringArray(essId, identity));
        DBQuery<List<String>> query = new DBQuery<List<String>>() {
            @Override
            protected List<String> process() throws SQLException, EssDBException {
                // Names keep the result set order, with no sorting or de-duplication.
                List<String> fetchedSandboxes = new ArrayList<String>();
                Connection conn = getConnection();
                PreparedStatement stmt = null;

                stmt = conn.prepareStatement(GET_SANDBOXES_ADMIN);
                stmt.setLong(1, essId);
                ResultSet resultSet = stmt.executeQuery();

                while (resultSet.next()) {
                    fetchedSandboxes.add(resultSet.getString(1));
                }
                LOGGER.debug("METHOD.EXITING.RETURN", "getSandboxesForAdmin", StringUtil.convertToString(fetchedSandboxes));
                return fetchedSandboxes;
            }
        };
        return query.execute(getConnection());
    }

    /**
     * Both checked failures from DBConnectionFactory are wrapped in EssDBException, so callers
     * handle a single type.
     */
    private static Connection getConnection() throws EssDBException {
        Connection conn = null;
        try {
            conn = DBConnectionFactory.getConnection();
        } catch (SQLException ex) {
            throw new EssDBException(ex);
        } catch (NamingException ex) {
            throw new EssDBException(ex);
        }
        return conn;
    }
}
