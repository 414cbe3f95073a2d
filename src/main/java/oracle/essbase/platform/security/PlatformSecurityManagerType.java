package oracle.essbase.platform.security;

/**
 * This class enumerates the types of security manager implementations that one
 * can obtain from the PlatformSecurityManagerFactory.
 */

public enum PlatformSecurityManagerType {
  /**
   * Each constant needs a matching case in PlatformSecurityManagerFactory.get, or get returns null
   * for it.
   */
  OPSS
}
