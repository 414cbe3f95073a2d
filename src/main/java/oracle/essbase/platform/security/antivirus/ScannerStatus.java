/*
 * Outcome of an anti-virus check. Each constant carries a lower-case string that getValue returns.
 */
package oracle.essbase.platform.security.antivirus;

/**
 * Used as return value for AV scanning
 */
public enum ScannerStatus {

    CLEAN("clean"), INFECTED("infected"), UNAVAILABLE("unavailable"), UNKNOWN("unknown"), UNCONFIGURED("unconfigured");

    private String value;

    ScannerStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
