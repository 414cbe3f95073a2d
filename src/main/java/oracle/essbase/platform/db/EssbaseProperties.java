/*
 * Stores string properties as BLOBs in ESSBASE_PLATFORM_OBJECTS, keyed by user ID and by property
 * key in the TYPE column. A null or empty user is mapped to the shared user "NA". set and delete
 * run in a DBTransaction, so set's delete and insert commit or roll back together; get runs in a
 * DBQuery. The typed getters and setters convert through strings, and each getter returns a fixed
 * fallback when the stored value is empty.
 */
package oracle.essbase.platform.db;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.EssDBException;

import org.apache.commons.lang.StringUtils;

public class EssbaseProperties {

    /**
     * Callers such as HPAConfig pass a null user, which correctUser turns into this value, so
     * their settings share one user ID.
     */
    private static final String EMPTY_USER = "NA";
    private static final CommonLogger LOG = CommonLogger.createLogger(EssbaseProperties.class);
    private static final String SELECT = "SELECT VALUE FROM ESSBASE_PLATFORM_OBJECTS WHERE USER_ID=? AND TYPE = ? ";
    private static final String DELETE = "DELETE FROM ESSBASE_PLATFORM_OBJECTS WHERE USER_ID=? AND TYPE = ? ";
    private static final String INSERT = "INSERT INTO ESSBASE_PLATFORM_OBJECTS (USER_ID,TYPE,VALUE) VALUES (?, ?, ?)";

    public static void set(String usr, final String key, final String value)
            throws EssDBException {
        final String user = correctUser(usr);
        throwIfKeyIsEmpty(key);
        DBTransaction transaction = new DBTransaction() {
            @Override
            protected void process() throws SQLException {
                Connection conn = getConnection();
                // Removing the existing row first makes set an upsert; without it, repeated sets
                // would leave several rows for get to choose among.
                deleteEntry(conn, user, key);
                PreparedStatement statement = conn.prepareStatement(INSERT);
                statement.setString(1, user);
                statement.setString(2, key);
                Blob blob = conn.createBlob();
                // BLOB positions are 1-based. getBytes uses the platform default charset, which
                // get also uses to decode. A null value throws NullPointerException here, and
                // DBTransaction rolls back the delete.
                blob.setBytes(1, value.getBytes());
                statement.setObject(3, blob);
                statement.executeUpdate();
            }
        };
        transaction.execute();
    }

    private static String correctUser(String user){
        return StringUtils.isEmpty(user)?EMPTY_USER:user;
    }

    public static String get(String usr, final String key) throws EssDBException {
        final String user = correctUser(usr);
        throwIfKeyIsEmpty(key);
        LOG.debug("EssbaseProperties -> get -> start" + " with  " + "user: " + usr + "; " +
                "key:" + key);
        DBQuery<String> query = new DBQuery<String>() {
            @Override
            protected String process() throws SQLException, EssDBException {
                // Stays empty when no row matches, so a missing key reads as "", which the typed
                // getters and HPAConfig treat as unset.
                String value = "";
                PreparedStatement statement = getConnection().prepareStatement(SELECT);
                statement.setString(1, user);
                statement.setString(2, key);
                ResultSet rs = statement.executeQuery();
                // If several rows match, each overwrites value, so the last row returned wins.
                while (rs.next()) {
                    // Get as a BLOB
                    Blob valueBlob = rs.getBlob(1);
                    try {
                        value = new String(valueBlob.getBytes(1, (int) valueBlob.length()));
                    } catch (Exception e) {
                        throw new EssDBException(e);
                    }
                }
                return value;
            }
        };
        String result = query.execute();
        LOG.debug("EssbaseProperties -> get -> end ");
        return result;
    }

    public static void delete(String usr, final String key) throws EssDBException {
        final String user = correctUser(usr);
        throwIfKeyIsEmpty(key);
        DBTransaction transaction = new DBTransaction() {
            @Override
            protected void process() throws SQLException {
                deleteEntry(getConnection(), user, key);
            }
        };
        transaction.execute();
    }

    private static void deleteEntry(Connection connection, String user, String key)
            throws SQLException {
        PreparedStatement statement = connection.prepareStatement(DELETE);
        statement.setString(1, user);
        statement.setString(2, key);
        statement.executeUpdate();
    }

    private static void throwIfKeyIsEmpty(String key) {
        if (StringUtils.isEmpty(key)) {
            // Thrown unchecked, before any connection is opened.
            throw new IllegalArgumentException(LOG.getMessage("ESS_PROP_INVALID_KEY"));
        }
    }

    public static boolean getBoolean(String usr, final String key)
            throws EssDBException {
        final String value = get(usr, key);
        // An empty value gives false, and so does any text other than "true", such as "yes".
        return (!StringUtils.isEmpty(value)) ? Boolean.valueOf(value).booleanValue() : false;
    }

    public static int getInt(String usr, final String key) throws EssDBException {
        final String value = get(usr, key);
        // An empty value gives -1, which cannot be told apart from a stored "-1"; non-numeric text
        // throws NumberFormatException. "42" gives 42.
        return (!StringUtils.isEmpty(value)) ? Integer.valueOf(value).intValue() : -1;
    }

    public static long getLong(String usr, final String key) throws EssDBException {
        final String value = get(usr, key);
        return (!StringUtils.isEmpty(value)) ? Long.valueOf(value).longValue() : -1;
    }

    public static double getDouble(String usr, final String key) throws EssDBException {
        final String value = get(usr, key);
        return (!StringUtils.isEmpty(value)) ? Double.valueOf(value).doubleValue() : -1;
    }

    public static void setBoolean(String usr, final String key, final boolean value)
            throws EssDBException {
        set(usr, key, String.valueOf(value));
    }

    public static void setInt(String usr, final String key, final int value)
            throws EssDBException {
        set(usr, key, String.valueOf(value));
    }

    public static void setLong(String usr, final String key, final long value)
            throws EssDBException {
        set(usr, key, String.valueOf(value));
    }

    /**
     * Stores String.valueOf output, so setDouble with 1 writes "1.0" and setBoolean with true
     * writes "true".
     */
    public static void setDouble(String usr, final String key, final double value)
            throws EssDBException {
        set(usr, key, String.valueOf(value));
    }
}
