/*
 * Collects the database table and sequence names used by platform services as string constants.
 */
package oracle.essbase.platform.db;

/**
 * Declared final, so it cannot be subclassed; callers use the constants statically.
 */
public final class DBTableName {

    public static final String CATALOG_ENTITIES = "ESSBASE_CATALOG_ENTITIES";

    public static final String CATALOG_ENTITYCONTENT = "ESSBASE_CATALOG_ENTITYCONTENT";

    public static final String CATALOG_ENTITYTYPE = "ESSBASE_CATALOG_ENTITYTYPE";

    public static final String CATALOG_SETTINGS = "ESSBASE_CATALOG_SETTINGS";

    public static final String SCENARIO_CONNECTION = "ESSBASE_SCENARIO_CONNECTION";

    public static final String SCENARIO = "ESSBASE_SCENARIO";

    public static final String SCENARIO_APPROVERS = "ESSBASE_SCENARIO_APPROVERS";

    public static final String SCENARIO_COMMENTS = "ESSBASE_SCENARIO_COMMENTS";

    public static final String SCENARIO_KPI = "ESSBASE_SCENARIO_KPI";

    public static final String SCENARIO_REVIEWERS = "ESSBASE_SCENARIO_REVIEWERS";

    public static final String SCENARIO_SANDBOX = "ESSBASE_SCENARIO_SANDBOX";

    public static final String SCENARIO_SCRIPTS = "ESSBASE_SCENARIO_SCRIPTS";

    public static final String SCENARIO_TASKS = "ESSBASE_SCENARIO_TASKS";

    public static final String SCENARIO_TEMPLATE = "ESSBASE_SCENARIO_TEMPLATE";

    public static final String SCENARIO_SCRIPTTYPE = "ESSBASE_SCENARIO_SCRIPTTYPE";

    /**
     * Used as a sequence: EssIdSequence selects NEXTVAL and CURRVAL from ESSBASE_IDGEN_SEQUENCE,
     * writing the name directly into its SQL.
     */
    public static final String IDGEN_SEQUENCE = "ESSBASE_IDGEN_SEQUENCE";

    public static final String SCENARIO_SEQUENCE = "ESSBASE_SCENARIO_SEQUENCE";

    public static final String ESSBASE_PLATFORM_JOBS_SEQ = "ESSBASE_PLATFORM_JOBS_SEQ";

    /**
     * EssbaseProperties keeps its user and key properties in this table, spelling the name out in
     * its SQL rather than using this constant.
     */
    public static final String ESSBASE_PLATFORM_OBJECTS = "ESSBASE_PLATFORM_OBJECTS";

    public static final String ESSBASE_PLATFORM_JOBS = "ESSBASE_PLATFORM_JOBS";
}
