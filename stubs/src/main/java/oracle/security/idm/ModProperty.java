// Stand-in for a change to a directory user's profile property; only removal of a value is kept.
package oracle.security.idm;

public class ModProperty {

    public static final int REMOVE = 2;

    final String name;
    final Object value;
    final int operation;

    public ModProperty(String name, Object value, int operation) {
        this.name = name;
        this.value = value;
        this.operation = operation;
    }
}
