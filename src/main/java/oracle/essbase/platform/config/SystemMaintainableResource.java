/*
 * Pairs a resource name from SystemMaintainableResourceEnum with its limit and its available
 * amount from the Essbase SystemInfo. A value of -1 marks a field that was never set, as after the
 * no-argument constructor.
 */
package oracle.essbase.platform.config;

public class SystemMaintainableResource {

    private int available = -1;
    private int limit = -1;
    private String id;

    public SystemMaintainableResource() {
    }

    public SystemMaintainableResource(SystemMaintainableResourceEnum smre, int limit, int available) {
        this.id = smre.name();
        this.limit = limit;
        this.available = available;
    }

    public int getAvailable() {
        return available;
    }
    public int getLimit() {
        return limit;
    }

    public String getId() {
        return id;
    }
}
