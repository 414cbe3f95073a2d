// Stand-in for the security provider's attribute (name and value) used to create users and groups.
package oracle.essbase.security;

public class Attribute {

    private final String name;
    private final Object value;

    public Attribute(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
