/*
 * Reads and writes resource limit settings kept as a flat string-to-string JSON map in limits.json
 * under the oracle_home directory, and reports the Essbase server's RAM and disk figures through
 * the current session's connection. getLimits turns the file into one Limit per allowed LimitEnum
 * in a fixed order, stripping the heap size's megabyte suffix and turning "unlimited" into an
 * empty value with the unlimited flag set. submitValues adds the suffix back and merges the map
 * into the file. PSMDBStore shares the same file through readJSON and writeValue, so both read the
 * file before writing to keep each other's keys.
 */
package oracle.essbase.platform.config;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.SystemInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.essbase.platform.security.session.Session;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.PlatformLogger;
import oracle.essbase.platform.util.PlatformSecurityException;
import oracle.essbase.platform.util.StringUtil;

public class LimitManager {

    private static PlatformLogger LOG = CommonLogger.createLogger(LimitManager.class);
    private static final String ORA_HOME = "oracle_home";
    private static final String LIMITS_JSON = "limits.json";
    public static final String UNLIMITED = "unlimited";
    private static final char MB = 'm';

    /**
     * Returns the system limits stored in limits.json, or the allowed
     * limits with empty values if that file does not exist.
     * @return list of limits
     */
    public List<Limit> getLimits() throws PlatformSecurityException {
        LOG.debug("Retriving limits");
        return initLimits();
    }

    public List<SystemMaintainableResource> getSystemMaintainableResources() throws PlatformSecurityException {
        LOG.debug("Get system maintainable resources");
        List<SystemMaintainableResource> list = new ArrayList<>();
        SystemInfo systemInfo = null;
        try {

            // The Essbase API's EssException is wrapped, so callers only see
            // PlatformSecurityException.
            systemInfo = Session.getSession().getEssbaseConnection().getServer().getSystemInfo();

        } catch (EssException e) {
            throw new PlatformSecurityException(e);
        }
        // The list always holds RAM first and then DISK, each with its limit followed by its free
        // amount, in the order the SystemMaintainableResource constructor expects.
        list.add(new SystemMaintainableResource(SystemMaintainableResourceEnum.RAM,
                                                systemInfo.getRamLimit(), systemInfo.getFreeRAM()));
        list.add(new SystemMaintainableResource(SystemMaintainableResourceEnum.DISK,
                                                systemInfo.getApplicationDiskLimit(), systemInfo.getFreeSpaceOnApplicationDisk()));
        return list;
    }

    public boolean checkIfSystemResourceLimitReached() throws PlatformSecurityException {
        SystemInfo systemInfo = null;
        try {
            systemInfo = Session.getSession().getEssbaseConnection().getServer().getSystemInfo();

        } catch (EssException e) {
            throw new PlatformSecurityException(e);
        }
        return systemInfo.isLimitReached();
    }
    /**
     * Stores the given limit values in limits.json, adding the
     * megabyte suffix to the heap size value.
     */
    public void submitValues(Map<String, String> values) throws PlatformSecurityException {
        LOG.debug("Storing limits");
        // The heap value is looked up under the id "limit_xmx" and written back with the 'm'
        // suffix. readValues strips the same suffix with removeSuffix, so clients only see the
        // bare number. The put changes the caller's map.
        String mem = values.get(LimitEnum.LIMIT_XMX.getId());
        mem=StringUtil.addSuffix(mem, MB);
        values.put(LimitEnum.LIMIT_XMX.getId(), mem);
        // The map is merged into the file, so keys missing from it, such as DB_USER from
        // PSMDBStore, are kept.
        Map<String, String> stored = readJSON(getLimitsJSON());
        stored.putAll(values);
        // writeValue replaces the whole file with the merged map, in which submitted values
        // overwrite stored keys of the same name.
        writeValue(getLimitsJSON(), stored);
    }

    static String getOracleHome() {
        // The environment variable is used when it is set and non-empty; otherwise the system
        // property is used. The result may be null, which turns the file path into "null" followed
        // by the separator and limits.json.
        String value = System.getenv(ORA_HOME);
        if (value==null || value.isEmpty())
            value=System.getProperty(ORA_HOME);
        return value;
    }

    static File getLimitsJSON() {
        String oracleHome = getOracleHome();
        return (new File(oracleHome + File.separator + LIMITS_JSON));
    }

    private static List<Limit> initLimits() throws PlatformSecurityException {
    	List<Limit> l = new ArrayList<Limit>();
    	File f = getLimitsJSON();
        // An existing file is read as it is. Only when the file is missing does each allowed limit
        // get an empty value that is not unlimited.
        if (f.exists()) return readValues(f);
        for (LimitEnum le:getAllowedLimits()) {
            l.add(new Limit(le,"",false));
        }
        return l;
    }

    private static LimitEnum[] getAllowedLimits() {
        // This order sets the order of getLimits' result and of readValues' output, with heap size
        // last.
        LimitEnum[] l = {LimitEnum.LIMIT_C, LimitEnum.LIMIT_D, LimitEnum.LIMIT_M, LimitEnum.LIMIT_N,
                LimitEnum.LIMIT_U, LimitEnum.LIMIT_V, LimitEnum.LIMIT_XMX};
        return l;
    }

    static void writeValue(File jsonPath, Map<String, String> values) throws PlatformSecurityException {
        ObjectMapper mapper = new ObjectMapper();
        try {
            ObjectWriter writer = mapper.writerWithDefaultPrettyPrinter();
            // The default pretty printer is used to write the map. Any failure is logged and
            // wrapped in PlatformSecurityException.
            writer.writeValue(jsonPath, values);
        } catch (Exception e) {
            LOG.error(e);
            throw new PlatformSecurityException(e);
        }
    }

    static Map<String, String> readJSON(File jsonPath) throws PlatformSecurityException {
        Map<String, String> values = new LinkedHashMap<>();
        // A missing file gives an empty, mutable LinkedHashMap, so callers can add keys and write
        // the map back.
        if (!jsonPath.exists())return values;
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Passing the LinkedHashMap class makes Jackson return a LinkedHashMap, which keeps
            // the key order of the file.
            return mapper.readValue(jsonPath,values.getClass());
        } catch (Exception e) {
            throw new PlatformSecurityException(e);
        }
    }

    private static List<Limit> readValues(File jsonPath) throws PlatformSecurityException {
        try {
            List<Limit> values = new ArrayList<Limit>();
            Map<String, String>map = readJSON(jsonPath);
            for (LimitEnum le:getAllowedLimits()) {
                String v = map.get(le.getId());
                // Only the heap size carries the megabyte suffix, so only its value is stripped.
                if (le==LimitEnum.LIMIT_XMX) {
                    v=StringUtil.removeSuffix( v, MB);
                }
                // A value of "unlimited", in any letter case, becomes an empty value with the
                // unlimited flag set. For limits other than heap size, a key missing from the file
                // gives a null value with unlimited false.
                boolean unlimited = isUnlimited(v);
                values.add(new Limit(le,(unlimited?"":v),unlimited));
            }
            return values;
        } catch (Exception e) {
            LOG.error(e);
            throw new PlatformSecurityException(e);
        }
    }

    private static boolean isUnlimited(String value) {
        return (UNLIMITED.equalsIgnoreCase(value));
    }

}
