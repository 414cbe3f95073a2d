/*
 * Names the two kinds of cloud storage container; getName returns each constant's own name text.
 */
package oracle.essbase.platform.util;

/**
 * Type of cloud container
 */
public enum CloudContainerType {
    APPLICATION("APPLICATION"),
    CATALOG("CATALOG");

    private String name;

    private CloudContainerType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
};
