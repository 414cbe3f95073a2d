/*
 * String ids for each limit, used as the case labels in LimitEnum.getByID. Each id must equal the
 * one passed to the matching LimitEnum constant, or the lookup returns null.
 */
package oracle.essbase.platform.config;

/**
 * Holds constants for Unix limits.
 */
public final class LimitConstants {

    public static final String LIMIT_XMX = "limit_xmx";

    public static final String LIMIT_C = "limit_c";
    
    public static final String LIMIT_D = "limit_d";

    public static final String LIMIT_M = "limit_m";
    public static final String LIMIT_N = "limit_n";
    public static final String LIMIT_U = "limit_u";
    public static final String LIMIT_V = "limit_v";
}
