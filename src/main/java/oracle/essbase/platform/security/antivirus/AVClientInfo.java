package oracle.essbase.platform.security.antivirus;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Host and port of the anti-virus scanner, stored as JSON.
 */
public class AVClientInfo {

    private String host;
    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Configured when both the host and a port are set.
     */
    @JsonIgnore
    public boolean isValid() {
        return host != null && !host.trim().isEmpty() && port > 0;
    }

    @Override
    public String toString() {
        return "AVClientInfo [host=" + host + ", port=" + port + "]";
    }
}
