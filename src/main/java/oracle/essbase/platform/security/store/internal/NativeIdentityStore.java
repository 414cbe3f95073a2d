/*
 * Connects the platform's identity-store interface to the default security provider's user-group
 * and authorization services. The search methods step through a provider ResultSet. They copy each
 * user or group into the platform's own User or Group bean, and on request add its service role
 * and the groups it belongs to. The export methods write every user or group to a CSV file in the
 * JVM temp directory. The import methods read a CSV with the same column layout, create the entry
 * for each row, grant its role, add its memberships, and write a result CSV with one row per input
 * row, whose path they return.
 */
package oracle.essbase.platform.security.store.internal;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import oracle.essbase.platform.security.session.Session;
import oracle.essbase.platform.security.store.GroupManager;
import oracle.essbase.platform.security.store.IdentityStore;
import oracle.essbase.platform.security.store.RoleManager;
import oracle.essbase.platform.security.store.User;
import oracle.essbase.platform.security.store.UserManager;
import oracle.essbase.platform.util.CollectionUtil;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.essbase.platform.util.StringUtil;
import oracle.essbase.security.EssbaseSecurityException;
import oracle.essbase.security.EssbaseSecurityProviderFactory;
import oracle.essbase.security.Group;
import oracle.essbase.security.ResultSet;
import oracle.essbase.security.SearchAttribute;
import oracle.essbase.security.SearchOptions;
import oracle.essbase.security.UserGroupService;
import oracle.essbase.security.roles.EssbaseServiceRole;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;

public class NativeIdentityStore implements IdentityStore {

    private static final CommonLogger LOG = CommonLogger.createLogger(NativeIdentityStore.class);

    /**
     * Column order of user CSV files. importUsers reads fields by these positions (0 is id, 5 is
     * groups), and checkIfUserHeaderRow compares a first row against these names.
     */
    private static final Object[] USER_HEADERS  = {
        "id",
        "name",
        "email",
        "password",
        "role",
        "groups"
    };

    /**
     * Column order of group CSV files. importGroups reads fields by these positions, and
     * checkIfGroupHeaderRow compares a first row against these names.
     */
    private static final Object[] GROUP_HEADERS  = {
        "name",
        "description",
        "role",
        "groups"
    };

    /**
     * {@inheritDoc}
     */
    public List<User> searchUsers(String filter, boolean shouldIncludeRoles, boolean shouldIncludeGroups, int maxResults) throws PlatformSecurityException {

        LOG.debug("Entering searchUsers { pattern:" + filter + ", includeRole:" + shouldIncludeRoles
                                                     + ", includeGroups:" + shouldIncludeGroups + ", limit:" + maxResults + "}");

        List<User> resultUsers = new ArrayList<>();

        ResultSet results = null;
        try {
            UserGroupService userGroupService = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getUserGroupService();
            SearchOptions searchOptions = new SearchOptions();
            // maxResults goes straight to the provider as the size limit, and zero or negative
            // values are not checked here.
            searchOptions.setSizeLimit(maxResults);
            results = userGroupService.searchUsers (SearchAttribute.NAME, filter, searchOptions);

            while (results.hasMore()) {
                oracle.essbase.security.User user = (oracle.essbase.security.User) results.getNext();

                User listUser = new User();
                // The provider's login name becomes the platform id, and its display name becomes
                // the platform name.
                listUser.setId (user.getName());
                listUser.setEmail(user.getMail());
                listUser.setName(user.getDisplayName());
                if (shouldIncludeGroups) {
                    listUser.setGroups(getUserGroups(user));
                }
                if (shouldIncludeRoles) {
                    // The role is looked up by login name with isGroup false, so it stays null
                    // when the user holds no service role.
                    listUser.setRole(getUserGroupRole(user.getName(), false));
                }

                resultUsers.add (listUser);
            }
        }
        catch (Exception e) {
            LOG.error(e);
            throw new PlatformSecurityException(e);
        }
        finally {
            // The result set is closed even when iteration fails part way through.
            if (results != null) {
                results.close();
            }
        }

        LOG.debug("Existing searchUsers");

        return resultUsers;
    }

    /**
     * {@inheritDoc}
     */
    public String exportUsers() throws PlatformSecurityException{
        LOG.debug("Entering exportUsers");

        String baseDirectoryPath = System.getProperty("java.io.tmpdir");
        // The file name carries the current time in milliseconds, and any file already at that
        // path is removed so that createNewFile starts from an empty file.
        File usersCsvFile = new File(baseDirectoryPath + File.separator + "users_" + System.currentTimeMillis() + ".csv");
        if (usersCsvFile.exists()) {
            usersCsvFile.delete();
        }
        FileWriter writer = null;
        CSVPrinter csvPrinter = null;
        ResultSet results = null;

        try {
            usersCsvFile.createNewFile();
            writer = new FileWriter(usersCsvFile);
            csvPrinter = new CSVPrinter(writer, CSVFormat.EXCEL);

            UserGroupService userGroupService = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getUserGroupService();
            SearchOptions searchOptions = new SearchOptions();
            // The pattern "*" with default options asks the provider for all users, and no size
            // limit is set.
            results = userGroupService.searchUsers (SearchAttribute.NAME, "*", searchOptions);

            // The header row is written before any user row, so a later import can recognise it as
            // row 1 and skip it.
            exportUserHeaders(csvPrinter);
            while (results.hasMore()) {
                oracle.essbase.security.User user = (oracle.essbase.security.User) results.getNext();
                exportUser (user, csvPrinter);
            }
        }
        catch (Exception e) {
            LOG.error(e);
            throw new PlatformSecurityException(e);
        }
        finally {
            try {
                // The printer is closed before the writer so that its buffered rows are flushed
                // into the writer first.
                if (csvPrinter != null) {
                    csvPrinter.close();
                }
                if (writer != null) {
                    writer.close();
                }
                if (results != null) {
                    results.close();
                }
            } catch (Exception e) {
                // a failed final flush leaves the file incomplete
                LOG.error(e);
                throw new PlatformSecurityException(e);
            }
        }

        LOG.debug("Exiting exportUsers");
        // Nothing in this class deletes the exported file, so the returned absolute path is the
        // caller's to clean up.
        return usersCsvFile.getAbsolutePath();
    }

    private void exportUser(oracle.essbase.security.User user, CSVPrinter csvPrinter) throws Exception {
        String role = getUserGroupRole (user.getName(), false);
        // Writes one row in USER_HEADERS order. The password column is always empty and a missing
        // role becomes an empty string. A null group list is printed as an empty cell under the
        // EXCEL format.
        csvPrinter.printRecord(user.getName(), user.getDisplayName(), user.getMail(), "", role == null ? "" : role, getCommaSepratedUserGroups(user));
    }

    private void exportUserHeaders(CSVPrinter csvPrinter) throws IOException {
        csvPrinter.printRecord(USER_HEADERS);
    }

    /**
     * Returns true only for a record with exactly six fields that match USER_HEADERS in order,
     * ignoring case. For example, "ID,Name,Email,Password,Role,Groups" matches, but the same names
     * followed by a seventh column do not.
     */
    private boolean checkIfUserHeaderRow(CSVRecord record) throws IOException {
        boolean isValid = true;
        if (record.size() == USER_HEADERS.length) {
            int index = 0;
            for (Object header : USER_HEADERS) {
                if (!header.toString().equalsIgnoreCase(record.get(index++))) {
                    isValid = false;
                    break;
                }
            }
        } else {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Writes one row in GROUP_HEADERS order: the name, the description, the role or an empty
     * string, and the parent groups joined by commas.
     */
    private void exportgroup(Group group, CSVPrinter csvPrinter) throws Exception {
        String role = getUserGroupRole (group.getName(), true);
        csvPrinter.printRecord(group.getName(), group.getDescription(), role == null ? "" : role, getCommaSepratedParentGroups(group));
    }

    private void exportGroupHeaders(CSVPrinter csvPrinter) throws IOException {
        csvPrinter.printRecord(GROUP_HEADERS);
    }

    /**
     * Applies the same test as checkIfUserHeaderRow, against the four group headers.
     */
    private boolean checkIfGroupHeaderRow(CSVRecord record) throws IOException {
        boolean isValid = true;
        if (record.size() == GROUP_HEADERS.length) {
            int index = 0;
            for (Object header : GROUP_HEADERS) {
                if (!header.toString().equalsIgnoreCase(record.get(index++))) {
                    isValid = false;
                    break;
                }
            }
        } else {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Asks the authorization service for the service role held by a user (isGroup false) or a
     * group (isGroup true). Returns the role's name, or null when no role is assigned.
     */
    private String getUserGroupRole(String name, boolean isGroup) throws EssbaseSecurityException {
        EssbaseServiceRole esRole = EssbaseSecurityProviderFactory.getDefaultSecurityProvider()
                .getAuthorizationService().getEssbaseServiceRole(name, isGroup);
        return (esRole != null) ? esRole.getRoleName() : null;
    }

    /**
     * {@inheritDoc}
     */
    public UserManager getUserManager () throws PlatformSecurityException {
        // Each call returns a new manager, and importUsers calls this once per row.
        return new NativeUserManager();
    }

    /**
     * {@inheritDoc}
     */
    public String importUsers(String csvFilePath) throws PlatformSecurityException {

        LOG.debug("Entering importUsers {csv:" + csvFilePath + "}");

        FileReader fileReader = null;

        String baseDirectoryPath = System.getProperty("java.io.tmpdir");
        // The result file gets one row for every input row. Each row holds the key, an INFO or
        // ERROR label and a message, so successes are listed as well as errors.
        File errorCsvFile = new File(baseDirectoryPath + File.separator + "user_errors_" + System.currentTimeMillis() + ".csv");
        if (errorCsvFile.exists()) {
            errorCsvFile.delete();
        }
        FileWriter writer = null;
        CSVPrinter csvPrinter = null;

        try {
            errorCsvFile.createNewFile();
            writer = new FileWriter(errorCsvFile);
            csvPrinter = new CSVPrinter(writer, CSVFormat.EXCEL);

            fileReader = new FileReader(csvFilePath);

            // The input is parsed with the same EXCEL format that exportUsers writes.
            Iterable<CSVRecord> parsedCSV = CSVFormat.EXCEL.parse(fileReader);
            int rowCount = 0;

            UserGroupService userGroupService = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getUserGroupService();
            String id = null;
            String name = null;
            String email = null;
            String password = null;
            // USER is the role used when a row has no fifth column or leaves it empty.
            String role = "USER";
            String groupNames = null;
            String[] groupArray = null;

            for(CSVRecord record : parsedCSV) {
                ++rowCount;
                // A row with fewer than four fields cannot supply id, name, email and password, so
                // nothing is created. The row is reported under its first field, or under its
                // 1-based row number when that field is empty. A header row shorter than four
                // fields also ends up here.
                if (record.size() < 4) {
                    csvPrinter.printRecord("" + (record.size() > 0 && !StringUtil.isEmptyString(record.get(0)) ? record.get(0) : rowCount), getLocaleMessage("USERGROUP.ERROR"), getLocaleMessage("USERGROUP.CSV.ROW.INSUFFICIENT"));
                } else {
                    // Only the first row is tested as a header, so a header-like row further down
                    // is processed as a user.
                    if ((rowCount == 1) && checkIfUserHeaderRow(record)) {
                        continue;
                    }
                    id = record.get(0);
                    name = record.get(1);
                    email = record.get(2);
                    // an empty password (as in an export) gets a random one, for an administrator to replace
                    password = record.get(3) != null && !record.get(3).isEmpty() ? record.get(3) : UUID.randomUUID().toString();
                    // These variables are shared across iterations, so role and groups are reset
                    // for each row. Without the reset, a row without those columns would inherit
                    // the previous row's values.
                    role = "USER";
                    if (record.size() > 4) {
                        role = record.get(4) != null && !record.get(4).isEmpty() ? record.get(4) : "USER";
                    }
                    groupNames = null;
                    groupArray = null;
                    // Group names are split on commas without trimming, so each piece is looked up
                    // exactly as written. For "a,,b" the empty middle piece fails the row. For
                    // "a,b," Java's split drops the trailing empty piece and yields a and b.
                    if ((record.size() > 5) && (record.get(5) != null) && !record.get(5).trim().isEmpty()) {
                        groupNames = record.get(5);
                        groupArray = groupNames.split(",");
                    }

                    User user = new User (id, name, email);
                    user.setPassword (password.toCharArray());
                    user.setRole(role);

                    User addedUser = null;
                    try {
                        // The steps run in order: create the user, grant the role, then add the
                        // memberships. A failure at any step jumps to the catch below.
                        addedUser = getUserManager().add(user);
                        // The role is granted on the platform User built from the row, not on the
                        // object that add returned.
                        getRoleManager().grantRole(user, role);

                        if (groupArray != null && groupArray.length > 0) {
                            Group eGroup = null;
                            for (String groupName : groupArray) {
                                eGroup = null;
                                if (StringUtil.isEmptyString(groupName)) {
                                    throw new PlatformSecurityException("USER.IMPORT.GROUPS.EMPTY");
                                }
                                eGroup = userGroupService.findGroup(groupName);
                                if (eGroup == null) {
                                    throw new PlatformSecurityException("USER.IMPORT.GROUPS.INVALID", groupName);
                                }
                                // For each group, the new user is fetched again from the provider
                                // by id, because addMemberToGroup is given the provider's user
                                // object, not the platform bean.
                                userGroupService.addMemberToGroup(Session.getSession().getEssbaseSubject(), userGroupService.findUser(id), eGroup);
                            }
                        }
                        // A success row is keyed by id, or by the row number when the id field is
                        // empty.
                        csvPrinter.printRecord("" + (StringUtil.isEmptyString(id) ? rowCount : id), getLocaleMessage("USERGROUP.INFO"), getLocaleMessage("USER.CREATE.SUCCESS"));
                    }
                    catch (Exception e) {
                        // If this row's user was created before the failure, it is deleted before
                        // the error row is written. An exception thrown by that delete escapes to
                        // the outer catch and ends the import.
                        if (addedUser != null) {
                            oracle.essbase.security.User user2 = userGroupService.findUser(addedUser.getId());
                            userGroupService.deleteUser(Session.getSession().getEssbaseSubject(), user2);
                        }
                        csvPrinter.printRecord("" + (StringUtil.isEmptyString(id) ? rowCount : id), getLocaleMessage("USERGROUP.ERROR"), getExceptionMessage(e));
                    }
                }
            }
        }
        catch (Exception e) {
            LOG.error(e);
            throw new PlatformSecurityException(e);
        }
        finally {
            if (csvPrinter != null) {
                try {
                    csvPrinter.close();
                } catch(Exception ignore) {}
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch(Exception ignore) {}
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch(Exception ignore) {}
            }
            // Deletion of the input CSV is attempted after the reader is closed, whatever the
            // outcome, so callers should not pass a file they want to keep.
            new File(csvFilePath).delete();
        }

        LOG.debug("Exiting importusers");
        return errorCsvFile.getAbsolutePath();
    }

    /**
     * Prefers the localized message of an EssbaseSecurityException cause, so a wrapped provider
     * failure reports the provider's own text. Otherwise it returns the exception's own message.
     */
    private static String getExceptionMessage(Exception e) {
      String errMsg;
      if (e.getCause() instanceof EssbaseSecurityException) {
          errMsg = e.getCause().getLocalizedMessage();
      } else {
          errMsg = e.getMessage();
      }
      return errMsg;
    }

    private String getLocaleMessage(String key) {
        // Resolves a message key through the logger's message lookup.
        return LOG.getMessage(key);
    }

    /**
     * {@inheritDoc}
     */
    public void resetPassword (String userId, char[] previousPassword, char[] newPassword)  throws PlatformSecurityException {
        try {
          LOG.debug("reset password entering");
          UserGroupService userGroupService = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getUserGroupService();
          // Acts as the current session's subject on the user found by userId, passing both
          // passwords to the provider. Only EssbaseSecurityException is caught and wrapped, so
          // runtime exceptions propagate unchanged.
          userGroupService.changePassword(Session.getSession().getEssbaseSubject(), userGroupService.findUser(userId), previousPassword, newPassword);  
          LOG.debug("reset password exiting");
      } catch (EssbaseSecurityException e) {
          LOG.error(e);
          throw new PlatformSecurityException(e);
      }
    }

    /**
     * {@inheritDoc}
     */
    public RoleManager getRoleManager() throws PlatformSecurityException {
        // Each call returns a new manager, and the import methods call this once per row.
        return new NativeRoleManager();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public User searchUser(String id) throws PlatformSecurityException {
      User resultUser = new User();
        try {
          UserGroupService userGroupService = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getUserGroupService();
          oracle.essbase.security.User user = userGroupService.findUser(id);
          // Returns null when the provider has no user with this id. Unlike searchUsers, a found
          // user always gets both role and groups filled in.
          if (user == null) {
              return null;
          }      
          // The id comes from the argument, not from the provider user's name.
          resultUser.setId(id);
          resultUser.setEmail(user.getMail());
          resultUser.setName(user.getDisplayName());
          resultUser.setRole(getUserGroupRole(user.getName(), false));
          resultUser.setGroups(getUserGroups(user));
          return resultUser;
      } catch (EssbaseSecurityException e) {
          LOG.error(e);
          throw new PlatformSecurityException(e);
      }
    }

    private static List<String> getUserGroups(oracle.essbase.security.User user) throws EssbaseSecurityException {
        UserGroupService userGroupService = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getUserGroupService();
        // Collects the names of the groups returned by getUserMemberOf with its flag set to true.
        // An empty collection gives an empty list.
        Collection<Group> resultGroups = userGroupService.getUserMemberOf(user, true);
        List<String> groups = new ArrayList<>();
        for(Group group : resultGroups) {
          groups.add(group.getName());
        }
        return groups;
    }

    private static String getCommaSepratedUserGroups(oracle.essbase.security.User user) throws EssbaseSecurityException {
        List<String> groups = getUserGroups(user);
        // Returns null rather than an empty string when there are no groups.
        if (CollectionUtil.isCollectionEmpty(groups)) {
            return null;
        }
        // Joins the names with commas and no spaces, so the groups sales and admins give
        // "sales,admins", which importUsers splits back into the same two names.
        StringBuffer sb = new StringBuffer();
        for (String g : groups) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(g);
        }
        return sb.toString();
    }

  
    private static List<String> getParentGroups(Group group) throws EssbaseSecurityException {
        UserGroupService userGroupService = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getUserGroupService();
        // Works like getUserGroups, but for the groups that the given group belongs to.
        Collection<Group> resultGroups = userGroupService.getGroupMemberOf(group, true);
        List<String> groups = new ArrayList<>();
        for(Group g : resultGroups) {
          groups.add (g.getName());
        }
        return groups;
    }

    private static String getCommaSepratedParentGroups(Group group) throws EssbaseSecurityException {
        List<String> groups = getParentGroups(group);
        // Returns null when the group has no parents. Otherwise it joins the parent names with
        // commas, in the same format that importGroups splits.
        if (CollectionUtil.isCollectionEmpty(groups)) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (String g : groups) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(g);
        }
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public List<oracle.essbase.platform.security.store.Group> searchGroups(String pattern, boolean includeRole, boolean includeGroups, int limit) throws PlatformSecurityException {
        LOG.debug("Entering searchGroups { pattern:" + pattern + ", includeRole:" + includeRole + ", includeGroups:" + includeGroups + ", limit:" + limit + "}");

        List<oracle.essbase.platform.security.store.Group> resultGroups = new ArrayList<>();

        ResultSet results = null;
        try {
            UserGroupService userGroupService = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getUserGroupService();
            SearchOptions searchOptions = new SearchOptions();
            // limit goes straight to the provider as the size limit, just as in searchUsers.
            searchOptions.setSizeLimit(limit);

            results = userGroupService.searchGroups (SearchAttribute.NAME, pattern, searchOptions);
            while (results.hasMore()) {
                Group group = (Group) results.getNext();
                oracle.essbase.platform.security.store.Group resultGroup = new oracle.essbase.platform.security.store.Group();
                resultGroup.setName(group.getName());
                resultGroup.setDescription(group.getDescription());
                if (includeGroups) {
                    // Parent groups are only collected when requested, so with includeGroups false
                    // the bean's groups field is not set.
                    resultGroup.setGroups(getParentGroups(group));
                }
                if (includeRole) {
                    resultGroup.setRole(getUserGroupRole(group.getName(), true));
                }
                resultGroups.add (resultGroup);
            }
        }
        catch (Exception e) {
            LOG.error(e);
            throw new PlatformSecurityException(e);
        }
        finally {
            if (results != null) {
                results.close();
            }
        }

        LOG.debug("Existing searchGroups");
        return resultGroups;
    }

    /**
     * {@inheritDoc}
     */
    public String exportGroups() throws PlatformSecurityException{
        LOG.debug("Entering exportGroups");

        String baseDirectoryPath = System.getProperty("java.io.tmpdir");
        // The file is named like the user export, with a groups_ prefix and the current time in
        // milliseconds.
        File groupCsvFile = new File(baseDirectoryPath + File.separator + "groups_" + System.currentTimeMillis() + ".csv");
        if (groupCsvFile.exists()) {
            groupCsvFile.delete();
        }
        FileWriter writer = null;
        CSVPrinter csvPrinter = null;
        ResultSet results = null;

        try {
            groupCsvFile.createNewFile();
            writer = new FileWriter(groupCsvFile);
            csvPrinter = new CSVPrinter(writer, CSVFormat.EXCEL);

            UserGroupService userGroupService = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getUserGroupService();
            SearchOptions searchOptions = new SearchOptions();
            // The pattern "*" with default options asks the provider for all groups.
            results = userGroupService.searchGroups (SearchAttribute.NAME, "*", searchOptions);

            exportGroupHeaders(csvPrinter);
            while (results.hasMore()) {
                Group g = (Group) results.getNext();
                exportgroup (g, csvPrinter);
            }
        }
        catch (Exception e) {
            LOG.error(e);
            throw new PlatformSecurityException(e);
        }
        finally {
            try {
                // As in exportUsers, the printer is closed before the writer so that its buffered
                // rows reach the file.
                if (csvPrinter != null) {
                    csvPrinter.close();
                }
                if (writer != null) {
                    writer.close();
                }
                if (results != null) {
                    results.close();
                }
            } catch (Exception e) {
                // a failed final flush leaves the file incomplete
                LOG.error(e);
                throw new PlatformSecurityException(e);
            }
        }

        LOG.debug("Exiting exportGroups");
        return groupCsvFile.getAbsolutePath();
    }

    /**
     * {@inheritDoc}
     */
    public GroupManager getGroupManager() throws PlatformSecurityException {
        return new NativeGroupManager();
    }

    /**
     * {@inheritDoc}
     */
    public String importGroups(String csvFilePath) throws PlatformSecurityException {

        LOG.debug("Entering importGroups {csv:" + csvFilePath + "}");

        FileReader fileReader = null;

        String baseDirectoryPath = System.getProperty("java.io.tmpdir");
        // As in importUsers, this result file records one INFO or ERROR row for every input row.
        File errorCsvFile = new File(baseDirectoryPath + File.separator + "group_errors_" + System.currentTimeMillis() + ".csv");
        if (errorCsvFile.exists()) {
            errorCsvFile.delete();
        }
        FileWriter writer = null;
        CSVPrinter csvPrinter = null;

        try {
            errorCsvFile.createNewFile();
            writer = new FileWriter(errorCsvFile);
            csvPrinter = new CSVPrinter(writer, CSVFormat.EXCEL);

            fileReader = new FileReader(csvFilePath);

            Iterable<CSVRecord> parsedCSV = CSVFormat.EXCEL.parse(fileReader);
            int rowCount = 0;

            UserGroupService userGroupService = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getUserGroupService();
            String name = null;
            String description = null;
            // USER is the role used when a row has no third column or leaves it empty.
            String role = "USER";
            String parentGroupNames = null;
            String[] parentGroupArray = null;

            for(CSVRecord record : parsedCSV) {
                ++rowCount;
                // A row with fewer than two fields lacks a name or description, so it is reported
                // and skipped.
                if (record.size() < 2) {
                    csvPrinter.printRecord("" + (record.size() > 0 && !StringUtil.isEmptyString(record.get(0)) ? record.get(0) : rowCount), getLocaleMessage("USERGROUP.ERROR"), getLocaleMessage("USERGROUP.CSV.ROW.INSUFFICIENT"));
                    continue;
                } else {
                    // Only the first row is tested against GROUP_HEADERS.
                    if ((rowCount == 1) && checkIfGroupHeaderRow(record)) {
                        continue;
                    }
                    name = record.get(0);
                    description = record.get(1);
                    // The role and parent groups are reset for each row so that values do not
                    // carry over from the previous row.
                    role = "USER";
                    if (record.size() > 2) {
                        role = record.get(2) != null && !record.get(2).isEmpty() ? record.get(2) : "USER";
                    }
                    parentGroupNames = null;
                    parentGroupArray = null;
                    // Parent names are split on commas without trimming, following the same rules
                    // as the user import.
                    if ((record.size() > 3) && (record.get(3) != null) && !record.get(3).trim().isEmpty()) {
                        parentGroupNames = record.get(3);
                        parentGroupArray = parentGroupNames.split(",");
                    }

                    // The role is stored in the bean here and also granted separately below.
                    oracle.essbase.platform.security.store.Group group = new oracle.essbase.platform.security.store.Group(name,description,role);

                    oracle.essbase.platform.security.store.Group addedeGroup = null;
                    try {
                        // The steps run in order: create the group, grant the role, then add it to
                        // each parent. Any failure jumps to the catch below.
                        addedeGroup = getGroupManager().add(group);
                        getRoleManager().grantRole(group, role);
                        if (parentGroupArray != null && parentGroupArray.length > 0) {
                            Group parentGroup = null;
                            for (String parentGroupName : parentGroupArray) {
                                parentGroup = null;
                                if (StringUtil.isEmptyString(parentGroupName)) {
                                    throw new PlatformSecurityException("USER.IMPORT.GROUPS.EMPTY");
                                }
                                parentGroup = userGroupService.findGroup(parentGroupName);
                                if (parentGroup == null) {
                                    throw new PlatformSecurityException("USER.IMPORT.GROUPS.INVALID", parentGroupName);
                                }
                                // For each parent, the new group is fetched again by name from the
                                // provider and added to that parent as a member.
                                userGroupService.addMemberToGroup(Session.getSession().getEssbaseSubject(), userGroupService.findGroup(name), parentGroup);
                            }
                        }
                        csvPrinter.printRecord("" + (StringUtil.isEmptyString(name) ? rowCount : name), getLocaleMessage("USERGROUP.INFO"), getLocaleMessage("GROUP.CREATE.SUCCESS"));
                    }
                    catch (Exception e) {
                        // A group created for this row is deleted again before the error row is
                        // written.
                        if (addedeGroup != null) {
                            Group group2 = userGroupService.findGroup(addedeGroup.getName());
                            userGroupService.deleteGroup(Session.getSession().getEssbaseSubject(), group2);
                        }
                        csvPrinter.printRecord("" + (StringUtil.isEmptyString(name) ? rowCount : name), getLocaleMessage("USERGROUP.ERROR"), getExceptionMessage(e));
                    }
                }
            }
        }
        catch (Exception e) {
            LOG.error(e);
            throw new PlatformSecurityException(e);
        }
        finally {
            if (csvPrinter != null) {
                try {
                    csvPrinter.close();
                } catch(Exception ignore) {}
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch(Exception ignore) {}
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch(Exception ignore) {}
            }
            // As in importUsers, deletion of the input CSV is attempted whatever the outcome.
            new File(csvFilePath).delete();
        }

        LOG.debug("Exiting importGroups");
        return errorCsvFile.getAbsolutePath();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public oracle.essbase.platform.security.store.Group searchGroup(String name) throws PlatformSecurityException {
        oracle.essbase.platform.security.store.Group resultGroup = new oracle.essbase.platform.security.store.Group();
        try {
            UserGroupService userGroupService = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getUserGroupService();
            Group g = userGroupService.findGroup(name);
            // Returns null when the provider has no group with this name. A found group always
            // gets its role and parent groups filled in.
            if (g == null) {
                return null;
            }
            resultGroup.setName(name);
            resultGroup.setDescription(g.getDescription());
            resultGroup.setRole(getUserGroupRole(g.getName(), true));
            resultGroup.setGroups(getParentGroups(g));
        }
        catch (EssbaseSecurityException e) {
            LOG.error(e);
            throw new PlatformSecurityException(e);
        }
        return resultGroup;
    }

}
