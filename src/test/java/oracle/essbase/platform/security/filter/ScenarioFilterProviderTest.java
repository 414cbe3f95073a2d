/*
 * Checks the scenario security filter provider the way the OLAP server loads it, by reflection
 * from the class name in Constants.SCENARIO_SEC_FILTERCLASS. Scenario rows are seeded once into
 * the data source bound by WebAppLauncher. They link each sandbox member of Sample/Basic to an
 * owner, a state, and optional reviewers or approvers. Each test asks the provider for one user's
 * filter rows and compares them, as member=access strings, with the expected set.
 */
package oracle.essbase.platform.security.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import oracle.essbase.dynfilters.external.IEssFilterProvider;
import oracle.essbase.dynfilters.external.IEssFilterRow;
import oracle.essbase.platform.util.Constants;
import oracle.essbase.platform.util.EssbaseInfoProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.host.WebAppLauncher;

/**
 * Filter rows as the OLAP server asks for them: a provider made from its class name.
 */
class ScenarioFilterProviderTest {

    /**
     * Shared by all tests; it is built only after the seed data is in place.
     */
    private static IEssFilterProvider provider;

    @BeforeAll
    static void scenarios() throws Exception {
        try (Connection connection = WebAppLauncher.bindDataSource().getConnection(); Statement sql = connection.createStatement()) {
            sql.executeUpdate("INSERT INTO ESSBASE_SCENARIO_CONNECTION (ID, APP, CUBE) VALUES (501, 'Sample', 'Basic')");
            // Each row is scenario id, owner, state and sandbox member name. All scenarios hang
            // off connection 501 for Sample/Basic.
            String[][] scenarios = {
                {"511", "user1", "1", "sb_own"}, {"512", "user2", "2", "sb_review"}, {"513", "user2", "4", "sb_approve"},
                {"514", "user2", "3", "sb_other"}, {"515", "builder", "1", "sb_builder"}};
            for (String[] scenario : scenarios) {
                sql.executeUpdate("INSERT INTO ESSBASE_SCENARIO (ID, OWNER, STATE) VALUES (" + scenario[0] + ", '" + scenario[1] + "', " + scenario[2] + ")");
                sql.executeUpdate("INSERT INTO ESSBASE_SCENARIO_SANDBOX (ESS_ID, SCENARIO_ID, MEMBER_NAME) VALUES (501, " + scenario[0] + ", '" + scenario[3] + "')");
            }
            // user1 reviews 512 and approves 513, both owned by user2. Scenario 514 has no link to
            // user1.
            sql.executeUpdate("INSERT INTO ESSBASE_SCENARIO_REVIEWERS (SCENARIO_ID, USER_ID) VALUES (512, 'user1')");
            sql.executeUpdate("INSERT INTO ESSBASE_SCENARIO_APPROVERS (SCENARIO_ID, USER_ID) VALUES (513, 'user1')");
        }
        // Instantiated through its no-argument constructor, as from a class name alone.
        provider = (IEssFilterProvider) Class.forName(Constants.SCENARIO_SEC_FILTERCLASS).getDeclaredConstructor().newInstance();
    }

    /**
     * Flattens the provider's rows into member=access strings, so results compare as a set with
     * order and duplicates ignored.
     */
    private static Set<String> rows(String user) {
        Set<String> rows = new HashSet<>();
        Iterator<IEssFilterRow> iterator = provider.getFilterData("localhost", EssbaseInfoProvider.DEFAULT_PORT, "Sample", "Basic", user).iterator();
        while (iterator.hasNext()) {
            IEssFilterRow row = iterator.next();
            rows.add(row.getFilterRow() + "=" + row.getFilterAccess());
        }
        return rows;
    }

    @Test
    void aUserSeesTheSandboxesItOwnsReviewsOrApproves() {
        // Trace for user1: read on Base, write on its own sb_own, read on sb_review as reviewer,
        // and write on sb_approve as approver. Each listed member also gets META_READ, while
        // sb_other and sb_builder produce no row at all.
        assertEquals(Set.of(
                "\"[Sandbox].[Base]\"=META_READ", "\"[Sandbox].[Base]\"=READ",
                "\"[Sandbox].[sb_own]\"=META_READ", "\"[Sandbox].[sb_own]\"=WRITE",
                "\"[Sandbox].[sb_review]\"=META_READ", "\"[Sandbox].[sb_review]\"=READ",
                "\"[Sandbox].[sb_approve]\"=META_READ", "\"[Sandbox].[sb_approve]\"=WRITE"), rows("user1"));
    }

    @Test
    void anAdministratorWritesBaseAndIsShutOutOfOtherSandboxes() {
        Set<String> noAccess = Set.of("\"[Sandbox].[sb_own]\"=NO_ACCESS", "\"[Sandbox].[sb_review]\"=NO_ACCESS",
                "\"[Sandbox].[sb_approve]\"=NO_ACCESS", "\"[Sandbox].[sb_other]\"=NO_ACCESS");

        Set<String> admin = new HashSet<>(noAccess);
        admin.add("\"[Sandbox].[Base]\"=WRITE");
        admin.add("\"[Sandbox].[sb_builder]\"=NO_ACCESS");
        // admin gets write on Base and NO_ACCESS on every sandbox, sb_builder included.
        assertEquals(admin, rows("admin"));

        Set<String> databaseManager = new HashSet<>(noAccess);
        databaseManager.add("\"[Sandbox].[Base]\"=WRITE");
        databaseManager.add("\"[Sandbox].[sb_builder]\"=WRITE");
        // builder's expected rows match admin's except for its own sandbox sb_builder, which is
        // writable.
        assertEquals(databaseManager, rows("builder"));
    }
}
