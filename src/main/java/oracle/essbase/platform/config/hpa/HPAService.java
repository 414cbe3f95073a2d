package oracle.essbase.platform.config.hpa;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import oracle.essbase.platform.security.session.Session;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.EssDBException;
import oracle.essbase.platform.util.PlatformLogger;
import oracle.essbase.platform.util.PlatformSecurityException;

import org.apache.commons.io.FileUtils;

/**
 * This class exposes methods for interacting with performance analyzer (HPA) metrics.
 *
 */
public class HPAService {

    private static PlatformLogger LOG = CommonLogger.createLogger(HPAService.class);
    private static final String METADATA_FILE = "List.csv";

    /**
     * For example <domain home>/servers/<server name>/logs/essbase/HPA.
     */
    public static String getOutputPath() {
        return getInputPath() + File.separator + "HPA";
    }

    public static String getInputPath() {
        // Both come from JVM system properties. If one is unset, string concatenation puts the
        // text "null" into the path.
        String wlsDomain = System.getProperty("domain.home");
        String wlsSystemPropertyName = System.getProperty("weblogic.Name");
        return wlsDomain + File.separator + "servers" + File.separator + wlsSystemPropertyName + File.separator + "logs"
                + File.separator + "essbase";
    }

    /**
     * @return HPA presenting current performance analyzer config.
     * @throws PlatformSecurityException if user has no administrator permissions.
     * @throws EssDBException            if there are problems during fetching config from DB.
     */
    public static HPA getConfig() throws PlatformSecurityException, EssDBException {
        checkAdminAccess();
        return HPAConfig.get();
    }

    /**
     * @param hpa that is used for updating performance analyzer config.
     * @throws PlatformSecurityException if user has no administrator permissions.
     * @throws EssDBException            if there are problems during updating config into DB.
     */
    public static void setConfig(HPA hpa) throws PlatformSecurityException, EssDBException {
        checkAdminAccess();
        HPAConfig.store(hpa);
    }

    /**
     * @return default HPA validations
     * @throws PlatformSecurityException
     * @throws EssDBException
     */
    public static HPAValidation getDefaults() throws PlatformSecurityException, EssDBException {
        checkAdminAccess();
        return HPAConfig.getDefaultSettings();
    }


    /**
     * Every public method that reads config or files calls this first. The two path getters do
     * not.
     */
    private static void checkAdminAccess() throws PlatformSecurityException {
        if (!Session.getSession().isAdminSession()) {
            LOG.error("HPA_ACCESS_ERROR");
            throw new PlatformSecurityException("HPA_ACCESS_ERROR");
        }
    }

    /**
     * @return list of files located in <domain home>/servers/<server name>/logs/essbase/HPA folder
     * @throws PlatformSecurityException if user has no administrator permissions.
     */
    public static List<File> getCSVFiles() throws PlatformSecurityException {
        checkAdminAccess();
        List<File> fileList = new ArrayList<File>();

        File path = new File(HPAService.getOutputPath());
        // A missing folder gives an empty list, not an error. listFiles returns null when the path
        // is not a readable directory.
        if (path.exists()) {
            File[] list = path.listFiles();
            if (list != null) {
                for (File childFile : list) {
                    // Skips subfolders and any file whose name ends with List.csv, so only
                    // top-level metric files are listed.
                    if (!childFile.isDirectory() && !childFile.getName().endsWith(METADATA_FILE)) {
                        fileList.add(childFile);
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * @param fileName of the file located in <domain home>/servers/<server name>/logs/essbase/HPA folder
     * @return streamed file from <domain home>/servers/<server name>/logs/essbase/HPA
     * @throws IOException if issue during file streaming occurs
     * @throws PlatformSecurityException if user has no administrator permissions.
     */
    public static InputStream getFileContent(String fileName) throws IOException, PlatformSecurityException {
        checkAdminAccess();
        String fullFilePath = HPAService.getOutputPath();
        // fileName may contain separators or "..". The canonical parent check below rejects
        // anything that does not resolve directly inside the folder, such as "../x.csv" or
        // "sub/x.csv".
        File file = new File(fullFilePath + File.separator + fileName);
        // only files directly inside the output folder may be read
        if (file.exists()
                && new File(fullFilePath).getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
            // The caller owns this stream and must close it.
            return new FileInputStream(file);
        } else {
            throw new IOException(LOG.getMessage("HPA_FILE_ERROR"));
        }
    }

    /**
     * Deletes all files from <domain home>/servers/<server name>/logs/essbase/HPA.
     *
     * @throws IOException if issue during file deleting occurs
     * @throws PlatformSecurityException if user has no administrator permissions.
     */
    public static void deleteFiles() throws IOException, PlatformSecurityException {
        checkAdminAccess();
        String path = HPAService.getOutputPath();
        // Removes everything inside the folder, including subfolders and List.csv, but keeps the
        // folder itself.
        FileUtils.cleanDirectory(new File(path));
    }
}
