/*
 * Holds one resource limit in the form exchanged with a client: its id, label, description and
 * bounds copied from a LimitEnum, the entered value as a string, and whether that value is
 * unlimited. The no-argument constructor and the setters allow an instance to be built field by
 * field.
 */
package oracle.essbase.platform.config;

public class Limit {

    private String id;
    private String name;
    private String value;
    private String description;
    /**
     * True when this value is set to unlimited. When LimitManager builds the object in that case,
     * value is an empty string.
     */
    private boolean unlimited;
    private boolean showUnlimited;
    private long minimum;
    private long maximum;
    /*
     * Default constructor
     */
    public Limit() {}
    /**
     * showUnlimited comes from the enum and tells whether this limit may be unlimited at all.
     * unlimited tells whether this particular value is.
     */
    public Limit(LimitEnum le, String value, boolean unlimited) {
        id=le.getId();
        name=le.getName();
        description=le.getDescription();
        showUnlimited=le.isSupportUnlimited();
        this.value=value;
        this.unlimited=unlimited;
        this.minimum=le.getMinimum();
        this.maximum=le.getMaximum();
    }

    public void setMinimum(long minimum) {
		this.minimum = minimum;
	}
	public long getMinimum() {
		return minimum;
	}
	public void setMaximum(long maximum) {
		this.maximum = maximum;
	}

	public long getMaximum() {
		return maximum;
	}

    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getDescription() {
        return description;
    }
    public void setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
    }
    public boolean isUnlimited() {
        return unlimited;
    }
    public void setShowUnlimited(boolean showUnlimited) {
        this.showUnlimited = showUnlimited;
    }
    public boolean isShowUnlimited() {
        return showUnlimited;
    }
}
