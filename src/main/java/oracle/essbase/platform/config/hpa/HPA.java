package oracle.essbase.platform.config.hpa;

/**
 * Performance analyzer settings: whether it runs and its interval.
 */
public class HPA {

    private boolean enabled;
    private long interval;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
