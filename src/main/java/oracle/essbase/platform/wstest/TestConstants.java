/*
 * Reads test settings from a properties file once, at class load, into a static map and exposes
 * them through getters. The file path comes from the "test.properties.location" system property
 * and is resolved against "current.dir" when that property is set. Load failures are only printed,
 * so a missing file shows up later when a getter finds no value and throws a RuntimeException
 * naming the key. Scenario user names, passwords, role names and paths are fixed constants rather
 * than file settings.
 */
package oracle.essbase.platform.wstest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class TestConstants {

    private static final String ADMIN_USER = "admin.user";
    private static final String  ADMIN_PASSWORD = "admin.password";
    
    
    /**
     * Filled only by the static initializer; the getters read it but never write to it.
     */
    private static Map<String, String> testProperties = new HashMap<String, String>();
	private static String TEST_PROPERTIES_LOCATION = "test.properties.location";
	
   
	private static final String PLATFORM_WS_HOSTPORT = "platform.ws.hostport";
	public static final String ESSPLATFORM_DBURL = "essplatform_dburl";
	
	private static final String ESS_APPLICATION = "ess.application";
	private static final String ESS_CUBE = "ess.cube";
	
	private static final String ESS_SERVER = "ess.server";
	private static final String ESS_PORT = "ess.port";
	private static final String ESS_SANDBOX_DIM = "ess.sandbox.dim";
	
	public static String S_PROVIDER = "Embedded";
	
	
	public static final double DELTA = 0.000000000000001;
	

  //users
  private static final String SCN_OWNER_NAME = "scnowner";
  private static final String SCN_OWNER_PASSWORD = "<password>";
  private static final String SCN_APPROVER1_NAME = "approver1";
  private static final String SCN_APPROVER1_PASSWORD = "<password>";
  private static final String SCN_PARTICIPANT1_NAME = "participant1";
  private static final String SCN_PARTICIPANT1_PASSWORD = "<password>";

  public static final String SCENARIO_OWNER_ROLE = "Scenario Owner";
  public static final String SCENARIO_USER_ROLE = "Scenario User";
  public static final String SERVER_ACCESS_ROLE = "Server Access";
  public static final String FILTER_ROLE = "Filter";
  public static final String CALC_ROLE = "Calc";

  public static String CATALOG_PATH_SEPERATOR = "/";
  public static String ROOT_PATH = "/";
    
  public static String BSOCALC_SCRIPT = "BSOCalcTest.csc";
  
    static {
    	
    	FileInputStream in = null;
    	try {
			// When this property is missing, the exception thrown here is caught below and
			// printed, leaving the map empty.
			String propertiesLocation = System.getProperty(TEST_PROPERTIES_LOCATION);
			System.out.println(TEST_PROPERTIES_LOCATION + ": " + propertiesLocation);
			if (propertiesLocation == null) {
				throw new Exception("Please specify test properties file location in system argument :'" 
				+ TEST_PROPERTIES_LOCATION + "'");
			} else {
				String currentdir = System.getProperty("current.dir");
				System.out.println("current directory: " + currentdir);
				File propertiesFile = null;
				// With current.dir set, a relative location is resolved against it; otherwise it
				// is resolved against the process working directory.
				if (currentdir != null) {
					propertiesFile = new File(currentdir, propertiesLocation);
				} else {
					propertiesFile = new File(propertiesLocation);
				}
	    		
	    		in = new FileInputStream(propertiesFile);
	    		Properties properties = new Properties();
	    		properties.load(in);
	    		in.close();
	    		// Every key from the file is copied into the map as a string, overwriting nothing
	    		// since the map starts empty.
	    		Enumeration enumeration = properties.keys();
	    		while (enumeration.hasMoreElements()) {
	    			String key = (String)enumeration.nextElement();
			    	String value = properties.getProperty(key);
					testProperties.put(key, value);
	    		}
			}
    		
    	} catch (FileNotFoundException e) {
			// Exceptions are printed and swallowed so class loading still succeeds; each
			// file-backed getter then fails on its own.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	
    }
	
	
	
	/**
	 * Each file-backed getter follows the same pattern: it looks up its key and throws when the
	 * key is absent, so it never returns null.
	 */
	public static String getAdminUser() {
		String value = testProperties.get(ADMIN_USER);
		if (value == null)
			throwPropertyNotFoundException(ADMIN_USER);
		return value;
	}
	
	public static String getAdminPassword() {
		String value = testProperties.get(ADMIN_PASSWORD);
		if (value == null)
			throwPropertyNotFoundException(ADMIN_PASSWORD);
		return value;
    }

  /**
   * These scenario user accessors return constants and do not depend on the properties file
   * loading.
   */
  public static String getApprover1Name() {
    return SCN_APPROVER1_NAME;
  }

  public static String getApprover1Password() {
    return SCN_APPROVER1_PASSWORD;
  }

  public static String getParticipant1Name() {
    return SCN_PARTICIPANT1_NAME;
  }

  public static String getParticipant1Password() {
    return SCN_PARTICIPANT1_PASSWORD;
  }

  public static String getOwnerName() {
    return SCN_OWNER_NAME;
  }

  public static String getOwnerPassword() {
    return SCN_OWNER_PASSWORD;
  }


	public static String getEssServer() {
		String value = testProperties.get(ESS_SERVER);
		if (value == null)
			throwPropertyNotFoundException(ESS_SERVER);
		return value;
	}
	
	public static String getEssApplication() {
		String value = testProperties.get(ESS_APPLICATION);
		if (value == null)
			throwPropertyNotFoundException(ESS_APPLICATION);
		return value;
	}
	
	public static int getEssPort() {
		String value = testProperties.get(ESS_PORT);
		if (value == null)
			throwPropertyNotFoundException(ESS_PORT);
		// A present but non-numeric port value makes parseInt throw NumberFormatException instead
		// of the property-not-found exception.
		return Integer.parseInt(value);
	}
	
	public static String getEssCube() {
		String value = testProperties.get(ESS_CUBE);
		if (value == null)
			throwPropertyNotFoundException(ESS_CUBE);
		
		return value;
	}
	
	public static String getEssSandboxDimName() {
		String value = testProperties.get(ESS_SANDBOX_DIM);
		if (value == null)
			throwPropertyNotFoundException(ESS_SANDBOX_DIM);
		
		return value;
	}
	
	
	public static String getPlatformHostPort() {
  		String value = testProperties.get(PLATFORM_WS_HOSTPORT);
  		if (value == null)
			throwPropertyNotFoundException(PLATFORM_WS_HOSTPORT);
  		
  		return value;
	}
	
	public static String getEssPlatformDBUrl() {
  		String value = testProperties.get(ESSPLATFORM_DBURL);
  		if (value == null) {
  			throwPropertyNotFoundException(ESSPLATFORM_DBURL);
  		}
  		return value;
	}
	
	/**
	 * Always throws, so callers use it as the terminating branch for a missing key.
	 */
	private static void throwPropertyNotFoundException(String propName) {
		throw new RuntimeException("'" + propName + "' property not found in test properties file");
	}
}
