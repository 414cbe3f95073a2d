package oracle.essbase.platform.security;

public class PlatformPermissionManagerFactory {
    public PlatformPermissionManagerFactory() {
        super();
    }
    
    /**
     * Get the corresponding PlatformPermissionManager based on the type
     * @param type PlatformPermissionManagerType
     * @return the permission manager based on type
     */
    public static PlatformPermissionManager get(PlatformPermissionManagerType type) {
        // A null type is rejected here with a clear message; switching on a null enum would
        // otherwise throw a NullPointerException.
        if (type == null) { 
            throw new IllegalArgumentException("permission manager type can't be null");
        }
        
        switch(type) {
          case OPSS: return OPSSPermissionManager.getInstance();
          case DB: return DBPermissionManager.getInstance();
          // Unreachable with the current constants; a new constant without its own case makes this
          // return null.
          default: return null;
        }
    }
}
