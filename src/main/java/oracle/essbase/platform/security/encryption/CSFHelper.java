/*
 * Command-line and static helpers around the OPSS credential store: they load a key/value file
 * into one credential map, read maps back as plain values and print them.
 * getCredentialStoreReference first points the oracle.security.jps.config system property at
 * DOMAIN_HOME/config/fmwconfig/jps-config.xml when it is unset, then looks the store up. Each
 * public entry point runs its work inside AccessController.doPrivileged. Generation replaces the
 * named map wholesale, and main's generate command prints the store afterwards.
 */
package oracle.essbase.platform.security.encryption;

import java.io.File;
import java.io.FileReader;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import oracle.security.jps.service.JpsServiceLocator;
import oracle.security.jps.service.credstore.CredStoreException;
import oracle.security.jps.service.credstore.Credential;
import oracle.security.jps.service.credstore.CredentialFactory;
import oracle.security.jps.service.credstore.CredentialMap;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.GenericCredential;
import oracle.security.jps.service.credstore.PasswordCredential;

public class CSFHelper {
  private static final String FMWCONFIG_DIR = "fmwconfig";
  private static final String CONFIG_DIR = "config";
  private static final String JPS_CONFIG_XML = "jps-config.xml";
  private static final String ORACLE_SECURITY_JPS_CONFIG = "oracle.security.jps.config";
  private static final String DOMAIN_HOME = "DOMAIN_HOME";

  /**
   * DOMAIN_HOME comes from the system property, then the environment, then the current directory.
   * The JVM-wide property is set only when every directory and the file exist. Once it is set,
   * later calls skip this block.
   */
  public static CredentialStore getCredentialStoreReference() throws Exception {
    if (System.getProperty(ORACLE_SECURITY_JPS_CONFIG) ==null) {
      String domainHome = System.getProperty(DOMAIN_HOME);
      if (domainHome == null) {
        domainHome = System.getenv(DOMAIN_HOME);
      }
      if (domainHome == null) {
        domainHome = ".";
      }
      File domainHomeDir = new File(domainHome);
      if (domainHomeDir.exists() && domainHomeDir.isDirectory()) {
        File configDir = new File(domainHomeDir, CONFIG_DIR);
        if (configDir != null && configDir.exists() && configDir.isDirectory()) {
          File fmwConfigDir = new File(configDir, FMWCONFIG_DIR);
          if (fmwConfigDir != null && fmwConfigDir.exists() && fmwConfigDir.isDirectory()) {
            File jpsConfigFile = new File(fmwConfigDir, JPS_CONFIG_XML);
            if (jpsConfigFile != null && jpsConfigFile.exists() && jpsConfigFile.isFile()) {
              System.setProperty(ORACLE_SECURITY_JPS_CONFIG, jpsConfigFile.getAbsolutePath());
            }
          }
        }
      }
    }

    // A null lookup result is turned into an Exception rather than returned.
    CredentialStore cs = JpsServiceLocator.getServiceLocator().lookup(CredentialStore.class);
    if (cs == null) {
      throw new Exception("Cannot get credential store.Check jps-config-jse.xml");
    }
    return cs;
  }

  /**
   * Property names are lowercased, so "Mapname" and "mapname" both match. Any failure is printed
   * and thrown to the caller, and the store is persisted only when the loop ends.
   */
  private static void generateFileBasedCredentialStoreFromInputKeyValueFile(CredentialStore cs, String filePath) throws Exception {
    FileReader reader = null;
    try {
      File inputFile = new File(filePath);
      if (!inputFile.exists()) {
        throw new Exception("File " + inputFile.getAbsolutePath() + " does not exist");
      }
      reader = new FileReader(inputFile);
      Properties myprops = new Properties();
      myprops.load(reader);

      // Keys are copied with lowercased names. If two keys differ only by case, whichever
      // Properties iterates last wins.
      Iterator i = myprops.keySet().iterator();
      Properties copiedProps = new java.util.Properties();
      while (i.hasNext()) {
        String key = (String)i.next();
        String value = myprops.getProperty(key);
        copiedProps.put(key.toLowerCase(), value);
      }

      String mapName = copiedProps.getProperty("mapname");
      if (mapName == null || mapName.trim().length() == 0) {
        throw new Exception("Map name cannot be empty");
      }
      // Delete the map if it already exists
      if (cs.containsMap(mapName)) {
        // Removing the map first means entries absent from the file disappear, so regeneration
        // replaces rather than merges.
        cs.deleteCredentialMap(mapName);
        System.out.println("Cleared all existing credentials for map " + mapName);
      }
      // Entries must be numbered contiguously from 1. With key1 and key3 only, the loop stops at
      // the missing key2.name, and key3 is never read.
      int key = 1;
      while (true) {
        String nameKey = "key" + key + ".name";
        String typeKey = "key" + key + ".type";
        String valueKey = "key" + key + ".value";
        String name = copiedProps.getProperty(nameKey);
        if (name == null) {
          // persist is reached only when numbering ends, so a throw earlier in the loop skips it.
          cs.persist();

          break;
        }
        String type = copiedProps.getProperty(typeKey);
        String value = copiedProps.getProperty(valueKey);
        // Skipped entries still advance the counter, so the following numbers are still read.
        if (type == null || type.trim().length() == 0) {
          System.out.println("Ignoring key " + key + " , type is invalid");
        } else {
          String ltype = type.toLowerCase();
          if (value == null || value.trim().length() == 0) {
            System.out.println("Ignoring key " + key + " , value is invalid");
          } else {
            Credential cred = null;
            if (ltype.equalsIgnoreCase("generic")) {
              cred = CredentialFactory.newGenericCredential(value);
            } else if (ltype.equalsIgnoreCase("password")) {
              // "scott/tiger" splits into two parts and is stored. "a/b/c" gives three parts and
              // "user/" gives one, because split drops trailing empties, so both are ignored. A
              // password containing '/' cannot be expressed.
              String[] userPass = value.split("/");
              if (userPass.length != 2) {
                System.out.println("Ignoring key " + key + " , UserPass should be specified as username/password");
              } else {
                cred = CredentialFactory.newPasswordCredential(userPass[0], userPass[1].toCharArray());
              }
            } else {
              System.out.println("Ignoring key " + key + " , type can be only generic or password");
            }
            if (cred != null) {
              cs.setCredential(mapName, name, cred);
            }
          }
        }
        key++;
      }
    } catch (Throwable e) {
      e.printStackTrace();
      throw e;
    } finally {
      // The reader is closed on success and on any thrown error.
      if (reader != null) {
        reader.close();
      }
    }
  }

  /**
   * Checked failures from the inner call reach the caller wrapped in PrivilegedActionException.
   * The success line prints only if nothing threw.
   */
  public static void generateFileBasedCredentialStoreFromInputKeyValueFile(final String filePath) throws Exception {
    AccessController.doPrivileged(new PrivilegedExceptionAction<String>() {
        public String run() throws Exception {
          generateFileBasedCredentialStoreFromInputKeyValueFile(getCredentialStoreReference(), filePath);
          System.out.println("Wallet file " + "cwallet.sso" + " generated successfully");
          return "";
        }
      });
  }

  /**
   * Store errors are caught inside run and printed as "Error:", so this call does not throw for
   * them.
   */
  public static void displayCredentialStore() throws Exception {
    AccessController.doPrivileged(new PrivilegedExceptionAction<String>() {
        public String run() throws Exception {
          try {
          CredentialStore cs = getCredentialStoreReference();
          displayCredentialStore(cs);
          }
          catch (Exception exception) {
            System.out.println("Error:" + exception.getMessage());
          }
          return "";
        }
    });
  }

  /**
   * The inner class fills the captured final map as a side effect. An absent map name returns it
   * empty.
   */
  public static Map<String, Object> getMapKeyValuesFromCredentialStore(final String mapName) throws PrivilegedActionException {
    final HashMap<String, Object> returnMap = new HashMap<String, Object>();
    AccessController.doPrivileged(new PrivilegedExceptionAction<String>() {
      public String run() throws Exception {
        getMapKeyValuesFromCredentialStore(getCredentialStoreReference(), mapName, returnMap);
        return "";
      }
    });
    return returnMap;
  }

  private static void getMapKeyValuesFromCredentialStore(CredentialStore cs, String map,
                                                         Map<String, Object> keyValuePairs) throws CredStoreException, AccessControlException {
    // A missing map leaves keyValuePairs unchanged.
    CredentialMap cm = cs.getCredentialMap(map);
    if (cm == null) {
      return;
    }
    Set<String> keys = cm.keySet();
    Iterator<String> iter = keys.iterator();
    while (iter.hasNext()) {
      String key = iter.next();
      Credential cred = cm.getCredential(key);
      Object credential = cred;
      // A GenericCredential is stored as its held object, and a PasswordCredential as a String[]
      // of {username, password}. Any other credential is stored as the Credential itself.
      if (cred instanceof GenericCredential) {
        credential = ((GenericCredential)cred).getCredential();
      } else if (cred instanceof PasswordCredential) {
        String username = ((PasswordCredential)cred).getName();
        // The password char[] is copied into a String so it can sit in the returned map.
        String password = new String(((PasswordCredential)cred).getPassword());
        credential = new String[] { username, password };
      }
      keyValuePairs.put(key, credential);

    }
  }

  private static void displayCredentialStoreMap(CredentialStore cs, String map) throws CredStoreException,
                                                                                       AccessControlException {
    Map<String, Object> keyValuePairs = new HashMap<String, Object>();
    getMapKeyValuesFromCredentialStore(cs, map, keyValuePairs);
    Iterator iter = keyValuePairs.keySet().iterator();
    System.out.println("[Map = " + map + "]");
    while (iter.hasNext()) {
      String key = (String)iter.next();
      Object obj = keyValuePairs.get(key);
      // A username/password pair prints as "key   =>[user,pass]"; other values print through their
      // toString.
      if (obj instanceof String[]) {
        String[] userPass = (String[])obj;
        System.out.print(key + "   =>[");
        for (int i = 0; i < userPass.length; i++) {
          System.out.print((i == 0 ? "" : (",")) + userPass[i]);
        }
        System.out.println("]");
      } else {
        System.out.println(key + "   =>" + obj);
      }
    }
    // The blank line separates one map's listing from the next.
    System.out.println("");
  }


  /**
   * Every map name in the store is listed, each with all its entries.
   */
  public static void displayCredentialStore(CredentialStore cs) throws CredStoreException,
                                                                                                            AccessControlException {
    System.out.println("Wallet contents are ");
    Set mapsSet = cs.getMapNames();
    Iterator iter = mapsSet.iterator();
    while (iter.hasNext()) {
      String map = (String)iter.next();
      displayCredentialStoreMap(cs, map);
    }
  }

  /**
   * With no arguments, usage help is printed. "generate" needs a file argument, and both commands
   * match case-insensitively. Any other command does nothing.
   */
  public static void main(String args[]) throws Exception {
    if (args.length == 0) {
      System.out.println("Usage: CsfHelper <command>");
      System.out.println("Supported commands are - ");
      System.out.println("generate - Generate cwallet.sso in current directory from specified file name. Ex: CsfHelper generate wallet.txt");
      System.out.println("display - Displays the wallet");
      System.out.println("\n\n\nInput file for generating wallet can contain the following fields:\n" +
                         "Mapname=essbase");
      System.out.println("key1.name=dbJDBCUrl");
      System.out.println("key1.type=Generic");
      System.out.println("key1.value=jdbc:oracle:thin:@localhost:1521:orcl");
      System.out.println("\n..Similar keys like key2.name etc...");
      return;
    }
    String command = args[0];
    if (command.equalsIgnoreCase("generate")) {
      if (args.length < 2) {
        System.out.println("Error: No input file specified.");
        return;
      }
      generateFileBasedCredentialStoreFromInputKeyValueFile(args[1]);
      // The display reads the store again, showing what generation actually stored.
      displayCredentialStore();
    } else if (command.equalsIgnoreCase("display")) {
      displayCredentialStore();
    }
  }

 }
