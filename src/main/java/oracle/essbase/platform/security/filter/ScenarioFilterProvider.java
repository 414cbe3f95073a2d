/*
 * Builds the sandbox security filter for one user on one cube. getFilterData asks
 * ScenarioSandboxProvider for the sandboxes the user is tied to, with their states. It also checks
 * whether the user is a server administrator or the application's database manager. Both results
 * become rows for the Base member and for each sandbox, each row with an access level.
 * Administrators also get a NO_ACCESS row for every other sandbox on the cube. Lookup failures are
 * logged, and the rows built so far are still returned.
 */
package oracle.essbase.platform.security.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import oracle.essbase.dynfilters.external.FilterSecurityLevelExt;
import oracle.essbase.dynfilters.external.IEssExtSecurityFilterData;
import oracle.essbase.dynfilters.external.IEssFilterProvider;
import oracle.essbase.dynfilters.external.IEssFilterRow;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.essbase.platform.util.StringUtil;
import oracle.essbase.security.AuthorizationService;
import oracle.essbase.security.EssbaseSecurityException;
import oracle.essbase.security.EssbaseSecurityProviderFactory;
import oracle.essbase.security.roles.ApplicationRole;
import oracle.essbase.security.roles.ServerRole;

public class ScenarioFilterProvider implements IEssFilterProvider {

    private static CommonLogger LOGGER = CommonLogger.createLogger(ScenarioFilterProvider.class);

    /**
     * If the sandbox lookup throws, hasAdminRole is skipped and the user is handled as a
     * non-administrator; sandboxes stays null, so only the Base rows come out of the first part.
     */
    @Override
    public IEssExtSecurityFilterData getFilterData(String server, Integer port, String app, String cube, String user) {
        LOGGER.debug("METHOD.ENTERING.ARGUMENTS", "getFilterData", StringUtil.convertToStringArray(server, port, app, cube, user));
        // Fetch sandboxes from essbase_scenario_sandbox and essbase_scenario with all status
        Map<String, Integer> sandboxes = null;
        boolean isAdmin = false;
        try {
            sandboxes = ScenarioSandboxProvider.getSandboxes(server, port, app, cube, user);
            isAdmin = hasAdminRole(user, app);
        } catch (Exception e) {
            LOGGER.error(e);
        }
        // prepopulate list of rows
        ArrayList<IEssFilterRow> rows = new ArrayList<IEssFilterRow>();
        // for adding the default readable and writeable scenario member
        if (!isAdmin) {
            // Non-administrators get both META_READ and READ on Base, while administrators get a
            // single WRITE row.
            rows.add(new ScenarioEssFilterRow("Base", FilterSecurityLevelExt.META_READ));
            rows.add(new ScenarioEssFilterRow("Base", FilterSecurityLevelExt.READ));
        } else
            rows.add(new ScenarioEssFilterRow("Base", FilterSecurityLevelExt.WRITE));
        if (sandboxes != null) {
            for (Entry<String, Integer> entry : sandboxes.entrySet()) {
                final String sandbox = entry.getKey();
                int status = entry.getValue();

                // Each sandbox gives a non-administrator two rows, META_READ plus one access row,
                // and gives an administrator one row.
                if (!isAdmin)
                    rows.add(new ScenarioEssFilterRow(sandbox, FilterSecurityLevelExt.META_READ));

                // Only states 1 and 4 give WRITE; any other state, such as 2, gives READ.
                if (status == 1 || status == 4)
                    rows.add(new ScenarioEssFilterRow(sandbox, FilterSecurityLevelExt.WRITE));
                else
                    rows.add(new ScenarioEssFilterRow(sandbox, FilterSecurityLevelExt.READ));
            }
        }
        try {
            if (isAdmin) {
                // fetch distinct sandboxes in all state for a given cube and add them to those which are not created for the admin
                List<String> fetchedSandboxes = ScenarioSandboxProvider.getSandboxesForAdmin(server, port, app, cube, user);
                for (String sandbox : fetchedSandboxes) {
                    // When the first lookup failed, sandboxes is null and every fetched sandbox
                    // gets NO_ACCESS; a name fetched twice yields two rows.
                    if (sandboxes != null && sandboxes.containsKey(sandbox))
                        continue;
                    rows.add(new ScenarioEssFilterRow(sandbox, FilterSecurityLevelExt.NO_ACCESS));
                }
            }
        } catch (Exception e) {
            LOGGER.error(e);
        }

        LOGGER.debug("METHOD.EXITING.RETURN", "getFilterData", StringUtil.convertToString(rows));
        return new ScenarioEssExtSecurityFilterData(rows);
    }

    /**
     * True when the user holds the server ADMINISTRATOR role or the DB_MANAGER role on app. A
     * security failure is logged and rethrown as PlatformSecurityException, which getFilterData
     * then logs.
     */
    private static boolean hasAdminRole(String user, String app) throws PlatformSecurityException {
        LOGGER.debug("METHOD.ENTERING.ARGUMENTS", "hasAdminRole", StringUtil.convertToStringArray(user, app));
        try {
            AuthorizationService service = EssbaseSecurityProviderFactory.getDefaultSecurityProvider().getAuthorizationService();
            if (service.hasServerRole(user, false, ServerRole.ADMINISTRATOR) || service.hasApplicationRole(user, false, app, ApplicationRole.DB_MANAGER)) {
                LOGGER.debug("METHOD.EXITING.RETURN", "hasAdminRole", Boolean.toString(true));
                return true;
            }
        } catch (EssbaseSecurityException e) {
            LOGGER.error(e);
            throw new PlatformSecurityException(e);
        }
        LOGGER.debug("METHOD.EXITING.RETURN", "hasAdminRole", Boolean.toString(false));
        return false;
    }
}
