package oracle.essbase.platform.config.hpa;

/**
 * One setting in hpa.json: its default as text and, for numbers, its allowed range.
 */
public class HPAProperty {

    private String defaultValue;
    private long min;
    private long max;

    public String getDefault() {
        return defaultValue;
    }

    public void setDefault(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public long getMin() {
        return min;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }
}
