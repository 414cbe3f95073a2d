/*
 * Defines each configurable limit with its string id, display name, description, whether it may be
 * unlimited, and a minimum and maximum. LimitManager builds Limit objects from these constants and
 * keys the limits.json entries by their ids. getByID maps an id string back to its constant
 * through the LimitConstants values.
 */
package oracle.essbase.platform.config;

public enum LimitEnum{

    /*
     * WebLogic Server Heap Size
     */
    LIMIT_XMX("limit_xmx", "Weblogic Heap Size [MB]","WebLogic Server heap memory", false, 1024, Integer.MAX_VALUE),

    /*
     * Core File Size (in blocks)(Minimum:0)(Maximum:2147483647)
     */
    LIMIT_C("limit_c", "Core File Size [Blocks]","Maximum size of core files created", true, 0, Integer.MAX_VALUE),

    /*
     * Data segment size (kbytes)
     */
    LIMIT_D("limit_d", "Data Segment Size [KB]","Maximum size of a process' data segment", true, 0, Integer.MAX_VALUE),

    /*
     * Maximum memory size (kbytes)
     */
    LIMIT_M("limit_m", "Maximum Memory [KB]","Maximum resident set size", true, 0, Integer.MAX_VALUE),

    /*
     * Open files
     */
    LIMIT_N("limit_n", "Open Files","Maximum number of open file descriptors", true, 0, Integer.MAX_VALUE),

    /*
     * Max user processes
     */
    LIMIT_U("limit_u", "User Max Processes","Maximum number of processes available to a single user", true, 16000, Integer.MAX_VALUE),

    /*
     * Virtual memory (kbytes)
     */
    LIMIT_V("limit_v", "Virtual Memory Size [KB]","Maximum amount of virtual memory available to the process", true, 0, Integer.MAX_VALUE);

    private String id;

    private String description;

    private String name;

    /**
     * False only for LIMIT_XMX, so heap size is the one limit that cannot be set to unlimited. The
     * value is copied into Limit.showUnlimited.
     */
    private boolean supportUnlimited;

    /**
     * The bounds are longs, but every constant passes Integer.MAX_VALUE as its maximum. For
     * minimums, LIMIT_U uses 16000, LIMIT_XMX uses 1024, and the rest use 0.
     */
    private long minimum;
    private long maximum;

    private LimitEnum(String id, String name, String description, boolean supportUnlimited, long minimum, long maximum) {
        this.id = id;
        this.name=name;
        this.description=description;
        this.supportUnlimited = supportUnlimited;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /**
     * Each enum constant is a single shared instance, so any setter here changes the value seen by
     * every Limit built from that constant afterwards, for the rest of the process.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSupportUnlimited(boolean supportUnlimited) {
        this.supportUnlimited = supportUnlimited;
    }

    public boolean isSupportUnlimited() {
        return supportUnlimited;
    }

    /**
     * Ids are matched exactly and case-sensitively, and an unknown id returns null. A null id
     * throws NullPointerException, since a switch on a null String does.
     */
    public static LimitEnum getByID(String id) {
        switch (id) {
            case LimitConstants.LIMIT_XMX:
                return LIMIT_XMX;
            case LimitConstants.LIMIT_C:
                return LIMIT_C;
            case LimitConstants.LIMIT_D:
                return LIMIT_D;
            case LimitConstants.LIMIT_M:
                return LIMIT_M;
            case LimitConstants.LIMIT_N:
                return LIMIT_N;
            case LimitConstants.LIMIT_U:
                return LIMIT_U;
            case LimitConstants.LIMIT_V:
                return LIMIT_V;
            default:
                return null;
        }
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

}
