/*
 * File path helpers. The export and import base directory is read from the shared services
 * component's artifact-path property in the registry, with the instance-home placeholder replaced
 * and backslashes turned into forward slashes. The other helpers split names at the last separator
 * or dot and return "" for missing parts or any exception.
 */
package oracle.essbase.platform.util;

import com.hyperion.hit.registry.Component;
import com.hyperion.hit.registry.ComponentType;
import com.hyperion.hit.registry.Registry;
import com.hyperion.hit.registry.exceptions.RegistryException;

import java.util.Map;

public class FileManagementUtil {

	private static CommonLogger LOGGER = CommonLogger.createLogger(FileManagementUtil.class);
	private static final String DEFAULT_EXPORT_IMPORT_PATH = "./";
	private static final String EPM_ORACLE_INSTANCE = "EPM_ORACLE_INSTANCE";
	private static final String HOME_TAG = "<epm_oracle_instance>";

	/**
	 * Returns null when the component or its property is absent, and "./" only when the registry
	 * throws RegistryException.
	 */
	public static String getExportImportPath() {

		String basePath = null;

		try {
			Registry registry = new Registry();
			Component hss = (Component) registry.lookupWithException(ComponentType.SHARED_SERVICES_PRODUCT
					.toString());
			if (hss != null) {
				Map<String, String> map = hss.getProperties();
				String tempPath = map.get("filesystem.artifact.path");
				// homeCheck is the first character as a string, or null for a missing or empty
				// path.
				String homeCheck = tempPath == null || tempPath.length() <= 0 ? null : "" + tempPath.charAt(0);
				if (null != tempPath) {
					// replace the instance home placeholder with the actual directory
					if ("<".equals(homeCheck) && tempPath.indexOf(HOME_TAG) >= 0)
					{
						// Only the placeholder is replaced, by the instance directory with its
						// backslashes turned into slashes, e.g. "<epm_oracle_instance>/import"
						// with the property "C:\inst" gives "C:/inst/import".
						tempPath = tempPath.replaceFirst(HOME_TAG, System.getProperty(EPM_ORACLE_INSTANCE).trim()
								.replace('\\', '/'));
						map.put("filesystem.artifact.path", tempPath);
					} else {
						// Without a leading placeholder every backslash becomes a slash, e.g.
						// "D:\exp\files" gives "D:/exp/files".
						tempPath = tempPath.replace("\\", "/");
						map.put("filesystem.artifact.path", tempPath);

					}
				}

				basePath = tempPath;
			}
		} catch (RegistryException e) {
			LOGGER.error(e);
			basePath = DEFAULT_EXPORT_IMPORT_PATH;
		}

		return basePath;
	}

	public static String getFileNameFromFullPath(String fullPath) {
		try {
		// A backslash is searched for only when there is no forward slash, so "a\b/c.txt" gives
		// "c.txt" but "a/b\c.txt" gives "b\c.txt".
		int lastForwardSlash = fullPath.lastIndexOf("/");
		if(lastForwardSlash < 0) {
			lastForwardSlash = fullPath.lastIndexOf("\\");
		}
		// e.g. "dir/b.txt" or "/b.txt" gives "b.txt"; with no separator, "b.txt" gives "". Null
		// input also gives "" through the catch.
		if(lastForwardSlash < 0) {
			return "";
		}
		
		return fullPath.substring(lastForwardSlash+1);
		}catch(Exception ex) {
			return "";
		}
	}
	
	public static String getFileExtension(String fileName) {
		try {
		int lastDot = fileName.lastIndexOf(".");

		// lastDot <= 0 covers both no dot and a leading dot, e.g. ".bashrc" gives "", "a.tar.gz"
		// gives "gz", "a." gives "" and null gives "" through the catch.
		if(lastDot <= 0) {
			return "";
		}
		
		return fileName.substring(lastDot+1);
		}catch(Exception ex) {
			return "";
		}
	}

	public static String getFileNameWithoutExtn(String fileName) {
		try {
		int lastDot = fileName.lastIndexOf(".");

		// Everything before the last dot is kept, e.g. "a.tar.gz" gives "a.tar", while a name
		// without a dot such as "readme" gives "" rather than itself.
		if(lastDot <= 0) {
			return "";
		}
		
		return fileName.substring(0,lastDot);
		}catch(Exception ex) {
			return "";
		}
	}
}
