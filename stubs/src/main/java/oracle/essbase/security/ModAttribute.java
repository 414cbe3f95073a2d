// Stand-in for the security provider's attribute change used to modify users and groups.
package oracle.essbase.security;

public class ModAttribute extends Attribute {

    public enum ModType {
        ADD_VALUE,
        REPLACE_VALUE,
        DELETE_VALUE
    }

    private final ModType modType;

    public ModAttribute(String name, Object value, ModType modType) {
        super(name, value);
        this.modType = modType;
    }

    public ModType getModType() {
        return modType;
    }
}
