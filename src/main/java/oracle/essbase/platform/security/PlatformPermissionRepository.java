/*
 * Stores and queries access permissions in three tables: ESSBASE_RESOURCE, ESSBASE_PRINCIPAL and
 * ESSBASE_PERMISSION, where each permission row links one resource id, one principal id and one
 * action string. Write methods put their work in a DBTransaction and read methods in a DBQuery,
 * and each passes that block's connection to the inner ResourceRepository and PrincipalRepository.
 * Those repositories turn a name and type pair into a row id and, when asked to, insert the
 * missing row with an id from the ESSBASE_IDGEN_SEQUENCE sequence. A lookup that finds nothing and
 * may not create returns -1, and callers test for that value before they use the id. Principal
 * types are stored as their display name and mapped back to a PrincipalType when read.
 */
package oracle.essbase.platform.security;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.essbase.platform.db.DBQuery;
import oracle.essbase.platform.db.DBTransaction;
import oracle.essbase.platform.db.EssbaseSeqManager;
import oracle.essbase.platform.security.beans.PermissionAction;
import oracle.essbase.platform.security.beans.PermissionEntry;
import oracle.essbase.platform.security.beans.PrincipalEntry;
import oracle.essbase.platform.security.beans.PrincipalType;
import oracle.essbase.platform.security.beans.ResourceEntry;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.EssDBException;
import oracle.essbase.platform.util.StringUtil;

/**
 * Class to perform CRUD operations on DB for various permission scenarios on
 * resources
 *
 */
public class PlatformPermissionRepository {

  /**
   * Shared by the outer class and both inner repositories; every method logs its entry and exit
   * through it with message keys such as METHOD.ENTERING.ARGUMENTS.
   */
  private static CommonLogger LOGGER = CommonLogger
      .createLogger(PlatformPermissionRepository.class);

  /**
   * Creates resource, principal, permissions entries in db if not already
   * exists.
   * 
   * @param resourceEntry
   * @param permissionEntries
   * @throws EssDBException
   */

  void addPermissions(final ResourceEntry resourceEntry,
      final List<PermissionEntry> permissionEntries) throws EssDBException {
    LOGGER.debug("METHOD.ENTERING.ARGUMENTS",
        new String[] { "addPermissions",
            StringUtil.convertToStringArray(resourceEntry, permissionEntries) });
    // All reads and inserts below go through getConnection() of this one DBTransaction, so the
    // resource, principal and permission rows are written on the same connection when execute()
    // runs process().
    new DBTransaction() {

      @Override
      protected void process() throws EssDBException {
        long dbResourceId;
        ResourceRepository resourceRepository = null;
        PrincipalRepository principalRepository = null;

        resourceRepository = new ResourceRepository(getConnection());
        // Passing true makes the resource row exist before any permission points at it; the
        // returned id is reused for every principal and action.
        dbResourceId = resourceRepository.getIdFromResource(resourceEntry, true);
        long dbPrincipalId;
        for (PermissionEntry permissionEntry : permissionEntries) {
          // A new PrincipalRepository per entry wraps the same connection; true inserts the
          // principal when no row has its name and type.
          principalRepository = new PrincipalRepository(getConnection());
          dbPrincipalId = principalRepository
              .getIdFromPrincipal(permissionEntry.getPrincipalEntry(), true);
          // Each action becomes its own ESSBASE_PERMISSION row, so an entry for principal 12 with
          // {read, write} on resource 7 produces the two rows (7,12,read) and (7,12,write).
          for (String action : permissionEntry.getPermissionActions()) {
            try {
              // Skips an action already stored for this resource and principal, so calling
              // addPermissions again with the same entries adds no duplicate rows; continue moves
              // on to the next action only.
              if (getPermissionByResourcePrincipalAction(getConnection(),
                  dbResourceId, dbPrincipalId, action) != -1) {
                continue;
              }
              PreparedStatement permStmt = getConnection().prepareStatement(
                  ADD_PERMISSION);
              // The permission row takes its own id from the same sequence that resource and
              // principal rows use.
              permStmt.setLong(1, EssbaseSeqManager.next(
                  "ESSBASE_IDGEN_SEQUENCE").longValue());
              permStmt.setLong(2, dbResourceId);
              permStmt.setLong(3, dbPrincipalId);
              permStmt.setString(4, action);
              permStmt.execute();
              permStmt.close();
            } catch (SQLException sqle) {
              throw new EssDBException(sqle);
            }
          }
        }
      }
    }.execute();
    LOGGER.debug("METHOD.EXITING", new String[] { "addPermissions" });
  }

  /**
   * Returns permission id if permission exists for given resourceId
   * 
   * principalId and action, else -1
   * 
   * @param connection
   * @param resourceId
   * @param principalId
   * @param action
   * @return
   * @throws EssDBException
   */
  private long getPermissionByResourcePrincipalAction(
      final Connection connection, final long resourceId,
      final long principalId, final String action) throws EssDBException {

    LOGGER.debug("METHOD.ENTERING.ARGUMENTS",
        new String[] { "getPermissionByResourcePrincipalAction",
            StringUtil.convertToStringArray(String.valueOf(resourceId),
                String.valueOf(principalId), action) });

    // The connection is passed in rather than taken from the query, so the check runs on the
    // connection that addPermissions is writing through.
    return new DBQuery<Long>() {

      @Override
      protected Long process() throws SQLException, EssDBException {
        PreparedStatement ps = null;

        try {
          ps = connection.prepareStatement(GET_PERMISSION_BY_UK);
          ps.setLong(1, resourceId);
          ps.setLong(2, principalId);
          ps.setString(3, action);

          ResultSet rs = ps.executeQuery();

          // Only the first row is read; when there is none, the sentinel -1 is returned, and
          // addPermissions compares against that value.
          if (rs.next()) {
            Long id = rs.getLong(1);
            ps.close();
            LOGGER.debug("METHOD.EXITING.RETURN", new String[] {
                    "getPermissionByResourcePrincipalAction",
                    StringUtil.convertToString(id) });

            return id;
          } else {
            ps.close();
            LOGGER.debug("METHOD.EXITING.RETURN", new String[] {
                    "getPermissionByResourcePrincipalAction",
                    StringUtil.convertToString(-1) });

            return (long) -1;
          }

        } catch (SQLException sqle) {
          throw new EssDBException(sqle);
        } catch (Exception e) {
          throw new EssDBException(e);
        }
      }
    }.execute();
  }

  /**
   * Returns permission entries for given resource.
   * 
   * @param resourceEntry
   * @return
   * @throws EssDBException
   */

  @SuppressWarnings({ "unchecked" })
  List<PermissionEntry> getPermissions(final ResourceEntry resourceEntry)
      throws EssDBException {
    LOGGER.debug("METHOD.ENTERING.ARGUMENTS",
        new String[] { "getPermissions", StringUtil.convertToString(resourceEntry)});
    
    return new DBQuery<List<PermissionEntry>>() {

      @Override
      protected List<PermissionEntry> process() throws SQLException,
          EssDBException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<PermissionEntry> permissionEntries = new ArrayList<PermissionEntry>();

        ResourceRepository resourceRepository = new ResourceRepository(
            getConnection());
        long dbResourceId = resourceRepository.getIdFromResource(resourceEntry,
            false);

        // getIdFromResource was called with false, so -1 means no resource row has this name and
        // type; the empty list is returned before any permission query runs.
        if (dbResourceId == -1) {
          return permissionEntries;
        }

        ps = getConnection().prepareStatement(GET_PERMISSION_BY_RESOURCE);
        ps.setLong(1, dbResourceId);
        rs = ps.executeQuery();

        // Groups the flat (principal id, action) rows by principal so that each principal becomes
        // one PermissionEntry; rows (12,read), (12,write) and (15,read) give 12->{read,write} and
        // 15->{read}. The HashSet also drops a repeated action.
        Map<Long, Set<String>> permissions = new HashMap<Long, Set<String>>();
        while (rs.next()) {
          Long principalId = rs.getLong(1);
          String action = rs.getString(2);
          Set<String> actions = permissions.get(principalId);

          if (actions == null) {
            actions = new HashSet<String>();
            permissions.put(principalId, actions);
          }

          actions.add(action);
        }
        ps.close();

        // Iteration follows HashMap order, so the returned list has no fixed principal order.
        for (Map.Entry<Long, Set<String>> entry : permissions.entrySet()) {
          PrincipalRepository principalRepository = new PrincipalRepository(
              getConnection());
          // Reads the name, class and type for each principal id; if no principal row has that id,
          // the PermissionEntry is built with a null principal.
          PrincipalEntry principalEntry = principalRepository
              .getPrincipalFromId(entry.getKey());
          PermissionEntry permissionEntry = new PermissionEntry(principalEntry,
              entry.getValue());
          permissionEntries.add(permissionEntry);
        }
        LOGGER.debug("METHOD.EXITING.RETURN", new String[] { "isPermissionExist",
                StringUtil.convertToString(permissionEntries) });
        return permissionEntries;
      }
    }.execute();
  }

  /**
   * Update resource for permission.
   * 
   * @param oldResourceEntry
   * @param newResourceEntry
   * @throws EssDBException
   */
  void updatePermissions(final ResourceEntry oldResourceEntry, final ResourceEntry newResourceEntry)
      throws EssDBException {
    LOGGER.debug("METHOD.ENTERING.ARGUMENTS", new String[] { "updatePermissions",
        StringUtil.convertToStringArray(oldResourceEntry, newResourceEntry) });
    new DBTransaction() {

      @Override
      protected void process() throws EssDBException {
          // false: the old resource is only looked up, never created, before its permissions are
          // moved.
          long oldResourceId = new ResourceRepository(getConnection())
              .getIdFromResource(oldResourceEntry, false);

          // true: the target resource row is created when missing, so the update below has an id
          // to point to.
          long newResourceId = new ResourceRepository(getConnection())
              .getIdFromResource(newResourceEntry, true);
        try {
          PreparedStatement ps = getConnection()
              .prepareStatement(UPDATE_PERMISSION);

          // Repoints every permission of the old resource to the new one in one statement and
          // keeps each principal and action; rows with RESOURCEID 7 become RESOURCEID 9.
          ps.setLong(1, newResourceId);
          ps.setLong(2, oldResourceId);
          ps.execute();
          ps.close();

          // The delete runs after the update; if it ran first, the cascade would remove the
          // permission rows before they could be moved.
          new ResourceRepository(getConnection()).delete(oldResourceEntry);

        } catch (SQLException sqle) {
          throw new EssDBException(sqle);
        }
      }
    }.execute();
    LOGGER.debug("METHOD.EXITING", new String[] { "updatePermissions" });
  }

  /**
   * Deletes the given resource.
   */

  void deletePermissions(final ResourceEntry resourceEntry) throws EssDBException {
    LOGGER.debug("METHOD.ENTERING.ARGUMENTS", new String[] { "deletePermissions",
        StringUtil.convertToStringArray(resourceEntry) });
    new DBTransaction() {

      @Override
      protected void process() throws EssDBException {
          // Only the ESSBASE_RESOURCE row is deleted, matched by name and type; the schema's
          // ON DELETE CASCADE removes its ESSBASE_PERMISSION rows.
          new ResourceRepository(getConnection()).delete(resourceEntry);
      }
    }.execute();
    LOGGER.debug("METHOD.EXITING", new String[] { "deletePermissions" });
  }

  /**
   * Returns true if corresponding permission exists which has one of the
   * actions given against any of the principals.
   * 
   * @param resourceEntry
   * @param principalEntryList
   * @param actions
   * @return
   * @throws EssDBException
   */
  boolean isPermissionExist(final ResourceEntry resourceEntry,
      final List<PrincipalEntry> principalEntryList, final String[] actions)
      throws EssDBException {
    LOGGER.debug("METHOD.ENTERING.ARGUMENTS", new String[] { "isPermissionExist",
            StringUtil.convertToStringArray(resourceEntry, principalEntryList, Arrays.toString(actions)) });
    return new DBQuery<Boolean>() {

      @Override
      protected Boolean process() throws SQLException, EssDBException {

        // Resolves the principals to stored ids without creating any; unknown principals are left
        // out of the list.
        StringBuilder principalIds = getPrincipalIdsStr(getConnection(), principalEntryList);
        // No stored principal can hold a permission, and an empty IN list is not valid SQL.
        if (principalIds.length() == 0) {
          return false;
        }
        // With principal ids 11 and 15 and two actions, the statement reads SELECT ID FROM
        // ESSBASE_PERMISSION WHERE RESOURCEID=? AND PRINCIPALID IN (11,15) AND ACTION IN (?,?);
        // the ids are written in as numbers, while the actions stay bind parameters.
        StringBuilder query = new StringBuilder(GET_PERMISSION_PREFIX)
            .append(principalIds)
            .append(")").append(GET_PERMISSION_SUFFIX)
            .append(getActionsStr(actions)).append(")");

        PreparedStatement ps = getConnection().prepareStatement(query.toString());
        // The resource is looked up without being created, so a check never adds a resource row.
        long dbResourceId = new ResourceRepository(getConnection())
            .getIdFromResource(resourceEntry, false);
        System.out.println("isPermissionExist query: " + query.toString() + " Resource id: " + dbResourceId);
        LOGGER.debug("INFO.DBPERMISSION.ISPERMISSIONEXIST.QUERY",
            new String[] { query.toString(), String.valueOf(dbResourceId) });
        ps.setLong(1, dbResourceId);
        // Parameter 1 is the resource id, so action i binds at index i+2; with two actions they
        // take indexes 2 and 3, matching the placeholders from getActionsStr.
        for (int i = 0; i < actions.length; i++) {
          ps.setString(i + 2, actions[i]);
        }
        ResultSet rs = ps.executeQuery();

        // Any one matching row means at least one of the principals holds at least one of the
        // actions on the resource; which one matched is not reported.
        if (rs.next()) {
          ps.close();
          LOGGER.debug("METHOD.EXITING.RETURN", new String[] { "isPermissionExist",
                  StringUtil.convertToString(true) });
          return true;
        }
        ps.close();

        LOGGER.debug("METHOD.EXITING.RETURN", new String[] { "isPermissionExist",
                StringUtil.convertToString(false) });
        return false;
      }
    }.execute();
  }

  /*
   * Builds a comma separated list of bind placeholders, one per action.
   */
  private StringBuilder getActionsStr(String[] actions) {
    LOGGER.debug("METHOD.ENTERING.ARGUMENTS",
        new String[] { "getActionsStr", Arrays.toString(actions) });
    StringBuilder actionsStr = new StringBuilder();

    // One ? per array element, comma separated: three actions give "?,?,?". The count must equal
    // actions.length because isPermissionExist binds each element by position.
    for (String action : actions) {
      if (actionsStr.length() > 0) {
        actionsStr.append(",");
      }
      actionsStr.append("?");
    }
    LOGGER.debug("METHOD.EXITING.RETURN",
        new String[] { "getActionsStr", StringUtil.convertToString(actionsStr) });
    return actionsStr;
  }

  /**
   * Returns the stored ids of the given principals as a comma separated list of numbers, such as
   * "11,15", for the IN clause of isPermissionExist; an empty builder means none of them is
   * stored.
   */
  private StringBuilder getPrincipalIdsStr(Connection connection,
      List<PrincipalEntry> principalEntryList) throws EssDBException {
    LOGGER.debug("METHOD.ENTERING.ARGUMENTS",
        new String[] { "getPrincipalIdsStr", StringUtil.convertToString(principalEntryList) });
    StringBuilder principalIdsStr = new StringBuilder();
    long dbPrincipalId;
    PrincipalRepository principalRepository = null;

    for (PrincipalEntry principalEntry : principalEntryList) {
      principalRepository = new PrincipalRepository(connection);
      // false: this lookup never inserts a principal, and a principal with a null type counts as
      // not found.
      dbPrincipalId = principalRepository.getIdFromPrincipal(principalEntry,
          false);

      if (dbPrincipalId == -1) {
        continue;
      } else {
        if (principalIdsStr.length() > 0) {
          principalIdsStr.append(",");
        }
        principalIdsStr.append(dbPrincipalId);
      }
    }
    LOGGER.debug("METHOD.EXITING.RETURN",
        new String[] { "getPrincipalIdsStr", StringUtil.convertToString(principalIdsStr) });
    return principalIdsStr;
  }

  /**
   * Class for querying/persisting data related to table - ESSBASE_RESOURCE
   * 
   */

  private class ResourceRepository {

    /**
     * Supplied by the enclosing DBTransaction or DBQuery; this repository uses the connection but
     * does not open or close it.
     */
    Connection connection = null;

    private ResourceRepository(Connection connection) {
      this.connection = connection;
    }

    /**
     * Delete corresponding entry from ESSBASE_RESOURCE.
     * 
     * @param resourceEntry
     * @throws EssDBException
     */

    private void delete(final ResourceEntry resourceEntry) throws EssDBException {
      LOGGER.debug("METHOD.ENTERING.ARGUMENTS",
          new String[] { "ResourceRepository->delete", StringUtil.convertToString(resourceEntry) });
      try {
        // Matches by name and type, the same pair GET_RESOURCE looks up, so the resource id is not
        // needed.
        PreparedStatement ps = connection.prepareStatement(DELETE_RESOURCE);
        ps.setString(1, resourceEntry.getName());
        ps.setString(2, resourceEntry.getType());
        ps.execute();
        ps.close();
      } catch (SQLException sqle) {
        throw new EssDBException(sqle);
      }
      LOGGER.debug("METHOD.EXITING", new String[] { "ResourceRepository->delete" });
    }

    /**
     * Return id for associated with given resourceEntry if exist, else if
     * createIfNotExist is true creates entry and returns its id.
     * 
     * @param resourceEntry
     * @param createIfNotExist
     * @return
     * @throws EssDBException
     */

    private synchronized long getIdFromResource(ResourceEntry resourceEntry,
        boolean createIfNotExist) throws EssDBException {
      LOGGER.debug("METHOD.ENTERING.ARGUMENTS",
          new String[] { "ResourceRepository->getIdFromResource",
          StringUtil.convertToStringArray(resourceEntry, String.valueOf(createIfNotExist)) });
      PreparedStatement ps = null;
      try {
        ps = connection.prepareStatement(GET_RESOURCE);
        ps.setString(1, resourceEntry.getName());
        ps.setString(2, resourceEntry.getType());

        ResultSet rs = ps.executeQuery();
        // An existing row wins; its id is returned whether or not createIfNotExist is set.
        if (rs.next()) {
          Long id = rs.getLong(1);
          ps.close();
          LOGGER.debug("METHOD.EXITING.RETURN", new String[] { "getIdFromResource",
          StringUtil.convertToString(id) });
          return id;
        } else {
          ps.close();
          // The id is drawn from the sequence before the insert, so it can be returned without
          // reading the row back.
          if (createIfNotExist) {
            ps = connection.prepareStatement(ADD_RESOURCE);
            Long id = EssbaseSeqManager
                .next("ESSBASE_IDGEN_SEQUENCE");
            ps.setLong(1, id);
            ps.setString(2, resourceEntry.getClassName());
            ps.setString(3, resourceEntry.getName());
            ps.setString(4, resourceEntry.getType());
            ps.execute();
            ps.close();
            LOGGER.debug("METHOD.EXITING.RETURN", new String[] {
                  "ResourceRepository->getIdFromResource", String.valueOf(id) });
            return id;
          } else {
            LOGGER.debug("METHOD.EXITING.RETURN", new String[] {
                  "ResourceRepository->getIdFromResource", String.valueOf(-1) });
            // -1 is the not-found value that every caller in this class checks for.
            return -1;
          }
        }
      } catch (SQLException sqle) {
        throw new EssDBException(sqle);
      } catch (Exception e) {
        throw new EssDBException(e);
      }
    }
  }

  /**
   * Class for querying/persisting data related to table - ESSBASE_PRINCIPAL
   * 
   */

  private class PrincipalRepository {

    Connection connection = null;

    private PrincipalRepository(Connection connection) {
      this.connection = connection;
    }

    /**
     * Return id for associated with given principalEntry if exist, else if
     * createIfNotExist is true creates entry and returns its id.
     * 
     * @param principalEntry
     * @param createIfNotExist
     * @return
     * @throws EssDBException
     */

    private synchronized long getIdFromPrincipal(
        PrincipalEntry principalEntry, boolean createIfNotExist)
        throws EssDBException {
      LOGGER.debug("METHOD.ENTERING.ARGUMENTS", new String[] { "PrincipalRepository->getIdFromPrincipal",
              StringUtil.convertToStringArray(principalEntry, String.valueOf(createIfNotExist)) });
      PreparedStatement ps = null;
      try {
        ps = connection.prepareStatement(GET_PRINCIPAL);
        ps.setString(1, principalEntry.getName());

        // The type is needed for the second parameter through getDisplayName, so a null type
        // returns -1 before the query runs, even when createIfNotExist is true.
        if (principalEntry.getType() == null) {
          ps.close();
          LOGGER.debug("METHOD.EXITING.RETURN", new String[] {
                "PrincipalRepository->getIdFromPrincipal", String.valueOf(-1) });
          return -1;
        }
        // Types are stored and matched by display name, the same string that ADD_PRINCIPAL writes
        // and that getPrincipalFromId maps back to a PrincipalType.
        ps.setString(2, principalEntry.getType().getDisplayName());

        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
          Long id = rs.getLong(1);
          ps.close();
          LOGGER.debug("METHOD.EXITING.RETURN", new String[] { "getIdFromPrincipal",
              StringUtil.convertToString(id)});
          return id;
        } else {
          ps.close();
          if (createIfNotExist) {
            ps = connection.prepareStatement(ADD_PRINCIPAL);
            Long id = EssbaseSeqManager
                .next("ESSBASE_IDGEN_SEQUENCE");
            ps.setLong(1, id);
            ps.setString(2, principalEntry.getClassName());
            ps.setString(3, principalEntry.getName());
            ps.setString(4, principalEntry.getType()
                .getDisplayName());
            ps.execute();
            ps.close();
            LOGGER.debug("METHOD.EXITING.RETURN", new String[] {
                  "PrincipalRepository->getIdFromPrincipal", String.valueOf(id) });
            return id;
          } else {
            LOGGER.debug("METHOD.EXITING.RETURN", new String[] {
                  "PrincipalRepository->getIdFromPrincipal", String.valueOf(-1) });
            return -1;
          }
        }
      } catch (SQLException sqle) {
        throw new EssDBException(sqle);
      } catch (Exception e) {
        throw new EssDBException(e);
      }
    }

    /**
     * Returns PrincipalEntry for given principalId
     * 
     * @param principalId
     * @return
     * @throws EssDBException
     */

    private synchronized PrincipalEntry getPrincipalFromId(long principalId)
        throws EssDBException {
      LOGGER.debug("METHOD.ENTERING.ARGUMENTS", new String[] { "PrincipalRepository->getPrincipalFromId",
              String.valueOf(principalId) });
      PreparedStatement ps = null;
      try {
        ps = connection.prepareStatement(GET_PRINCIPAL_BY_ID);
        ps.setLong(1, principalId);

        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
          // Columns come back as NAME, CLASS, TYPE per GET_PRINCIPAL_BY_ID; name and class feed
          // the constructor, and the type is set afterwards from its stored display name.
          PrincipalEntry principalEntry = new PrincipalEntry(
              rs.getString(1), rs.getString(2), null);
          principalEntry.setType(PrincipalType
              .getPrincipalTypeFromDisplayName(rs.getString(3)));
          ps.close();
          LOGGER.debug("METHOD.EXITING.RETURN",
              new String[] { "PrincipalRepository->getPrincipalFromId",
                  String.valueOf(principalEntry) });
          return principalEntry;
        } else {
          ps.close();
          LOGGER.debug("METHOD.EXITING.RETURN", new String[] {
                  "PrincipalRepository->getPrincipalFromId", "null" });
          // null signals that no principal row has this id.
          return null;
        }

      } catch (SQLException sqle) {
        throw new EssDBException(sqle);
      } catch (Exception e) {
        throw new EssDBException(e);
      }
    }
  }

  /**
   * Resources and principals are each identified by their NAME and TYPE pair; the lookups and the
   * delete all match on it.
   */
  private final String GET_RESOURCE = "SELECT ID FROM ESSBASE_RESOURCE WHERE NAME=? AND TYPE=?";
  private final String ADD_RESOURCE = "INSERT INTO ESSBASE_RESOURCE(ID,CLASS,NAME,TYPE) VALUES(?,?,?,?)";
  private final String DELETE_RESOURCE = "DELETE FROM ESSBASE_RESOURCE WHERE NAME=? AND TYPE=?";
  private final String GET_PRINCIPAL = "SELECT ID FROM ESSBASE_PRINCIPAL WHERE NAME=? AND TYPE=?";
  private final String GET_PRINCIPAL_BY_ID = "SELECT NAME,CLASS,TYPE FROM ESSBASE_PRINCIPAL WHERE ID=?";
  private final String ADD_PRINCIPAL = "INSERT INTO ESSBASE_PRINCIPAL(ID,CLASS,NAME,TYPE) VALUES(?,?,?,?)";
  /**
   * The action is stored as a plain string, one row per resource, principal and action.
   */
  private final String ADD_PERMISSION = "INSERT INTO ESSBASE_PERMISSION(ID,RESOURCEID,PRINCIPALID,ACTION) VALUES(?,?,?,?)";
  /**
   * Moves all permissions of one resource id to another; updatePermissions runs it before the old
   * resource is deleted.
   */
  private final String UPDATE_PERMISSION = "UPDATE ESSBASE_PERMISSION SET RESOURCEID=? WHERE RESOURCEID=?";
  private final String GET_PERMISSION_BY_RESOURCE = "SELECT PRINCIPALID,ACTION FROM ESSBASE_PERMISSION WHERE RESOURCEID=?";


  /**
   * Matches the resource, principal and action triple that addPermissions checks before each
   * insert.
   */
  private final String GET_PERMISSION_BY_UK = "SELECT ID FROM ESSBASE_PERMISSION WHERE RESOURCEID=? AND PRINCIPALID=? AND ACTION=?";

  /**
   * Completed in isPermissionExist: the principal id list and a closing parenthesis follow, then
   * GET_PERMISSION_SUFFIX, the action placeholders and a final parenthesis.
   */
  private final String GET_PERMISSION_PREFIX = "SELECT ID FROM ESSBASE_PERMISSION WHERE RESOURCEID=? AND PRINCIPALID IN (";
  private final String GET_PERMISSION_SUFFIX = " AND ACTION IN (";

  /**
   * Builds sample principals and permission entries, then prints whether group owner holds write
   * or change-permission on resource /shared of type catalogpermission.
   */
  public static void main(String[] args) throws EssDBException {
    PlatformPermissionRepository permissionRepo = new PlatformPermissionRepository();
    List<PermissionEntry> permissionEntries = new ArrayList<PermissionEntry>();

    PrincipalEntry pEntry1 = new PrincipalEntry("sampleuser",
        "weblogic.security.principal.WLSUserImpl", null);
    pEntry1.setType(PrincipalType.USER);
    PrincipalEntry pEntry2 = new PrincipalEntry("admin",
        "weblogic.security.principal.WLSGroupImpl", null);
    pEntry2.setType(PrincipalType.GROUP);

    PrincipalEntry pEntry3 = new PrincipalEntry("owner",
        "weblogic.security.principal.WLSGroupImpl", null);
    pEntry3.setType(PrincipalType.GROUP);

    Set<String> actions1 = new HashSet<String>();
    actions1.add(PermissionAction.READ.getActualActionName());
    actions1.add(PermissionAction.WRITE.getActualActionName());

    Set<String> actions2 = new HashSet<String>();
    actions2.add(PermissionAction.READ.getActualActionName());
    actions2.add(PermissionAction.WRITE.getActualActionName());
    actions2.add(PermissionAction.EXECUTE.getActualActionName());

    PermissionEntry permissionEntry1 = new PermissionEntry(pEntry1, actions2);
    PermissionEntry permissionEntry2 = new PermissionEntry(pEntry2, actions1);
    PermissionEntry permissionEntry3 = new PermissionEntry(pEntry3, actions1);

    permissionEntries.add(permissionEntry1);
    permissionEntries.add(permissionEntry2);
    permissionEntries.add(permissionEntry3);

    System.out.println("permission exist: "+permissionRepo.isPermissionExist(new ResourceEntry("/shared", "catalogpermission"), Arrays.asList(pEntry3), new String[] { PermissionAction.WRITE.getActualActionName(), PermissionAction.CHANGE_PERMISSION.getActualActionName() }));
  }

}
