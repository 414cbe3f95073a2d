/*
 * Maps a PlatformSecurityManagerType to a manager: OPSS yields OPSSSecurityManager.getInstance(),
 * null is rejected, and any other type gets null.
 */
package oracle.essbase.platform.security;

public class PlatformSecurityManagerFactory {

  public static PlatformSecurityManager get(PlatformSecurityManagerType type) {
    if (type == null) {
      throw new IllegalArgumentException("security manager type can't be null");
    } else {
      switch (type) {
        case OPSS:
          return OPSSSecurityManager.getInstance();
        default:
          return null;
      }
    }
  }
}
