/*
 * Builds, once per JVM, a shared About record that holds a product name and description taken from
 * logger messages, plus a version and build read from a properties file under a home directory.
 * getAbout is synchronized and caches the record in a static field, so the file is read only on
 * the first call. Later calls return the same object, even when the file was missing or
 * unreadable. getMWHOME finds the home directory by checking a system property first and then an
 * environment variable of the same name.
 */
package oracle.essbase.platform.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class AboutUtil {
    private static About ABOUT = null;
    private static final String MW_HOME = "BI_ORACLE_HOME";

    public static synchronized About getAbout() {
        if (ABOUT == null) {
            // About is an inner, non-static class, so a throwaway AboutUtil instance is needed to
            // construct it.
            ABOUT = new AboutUtil().new About();
            PlatformLogger logger = CommonLogger.createLogger(AboutUtil.class);
            ABOUT.setName(logger.getMessage("ABOUT.NAME"));
            ABOUT.setDescription(logger.getMessage("ABOUT.DESCRIPTION"));

            // If the home lookup returns null, string concatenation makes the path begin with the
            // text "null", and exists() then decides which branch runs.
            String filePath = getMWHOME() + File.separator + "bi-epm-registry" + File.separator + "baseproperties" + File.separator + "essbase"
                + File.separator + "essbase_registry.properties";
            File propFile = new File(filePath);
            if (propFile.exists()) {
                Properties properties = new Properties();
                try (FileReader reader = new FileReader(propFile)) {
                    properties.load(reader);
                    // getProperty returns null for a missing key, so version or build can stay
                    // null. When the file is missing, both fields stay unset; only a read failure
                    // sets them to empty strings.
                    String version = properties.getProperty("version");
                    ABOUT.setVersion(version);
                    String build = properties.getProperty("GenericBuildNumber");
                    ABOUT.setBuild(build);
                } catch (IOException e) {
                    ABOUT.setVersion("");
                    ABOUT.setBuild("");
                    logger.error("Unable to load the version and build information");
                }
            } else {
                logger.error("Unable to read the registry file");
            }
        }
        return ABOUT;
    }

    private static String getMWHOME() {
        String mwHome = System.getProperty(MW_HOME);
        // An empty system property is treated the same as an unset one.
        if (mwHome == null || mwHome.isEmpty()) {
            mwHome = System.getenv(MW_HOME);
        }
        return mwHome;
    }

    public class About {
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getDescription() {
            return description;
        }
        public void setDescription(String description) {
            this.description = description;
        }
        public String getBuild() {
            return build;
        }
        public void setBuild(String build) {
            this.build = build;
        }
        public String getVersion() {
            return version;
        }
        public void setVersion(String version) {
            this.version = version;
        }

        private String name;
        private String description;
        private String build;
        private String version;
    }

}
