/*
 * Holds the startup SQL that sets every ESSBASE_PLATFORM_JOBS row with status code 100 to code 400
 * and message FAILED.
 */
package oracle.essbase.platform.servlet;

public class Constants
{
    public static final String CLEAN_JOBS    = "UPDATE ESSBASE_PLATFORM_JOBS "
                                              + "SET JOB_STATUS_CODE = 400 , "
                                              + "JOB_STATUS_MESSAGE='FAILED' "
                                              + "WHERE JOB_STATUS_CODE=100 ";
}
