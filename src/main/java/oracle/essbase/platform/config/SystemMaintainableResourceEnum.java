/*
 * Names the two server resources, RAM and DISK, that LimitManager reports.
 */
package oracle.essbase.platform.config;

public enum SystemMaintainableResourceEnum {

    DISK,
    RAM;
}
