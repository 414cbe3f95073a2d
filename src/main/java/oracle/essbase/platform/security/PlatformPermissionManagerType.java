/*
 * Choices the factory switches on to pick a permission manager implementation.
 */
package oracle.essbase.platform.security;

public enum PlatformPermissionManagerType {
    OPSS,
    DB
}
