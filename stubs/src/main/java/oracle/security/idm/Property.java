// Stand-in for a property of a directory user's profile: a name and its values.
package oracle.security.idm;

import java.util.List;

public class Property {

    private final List<String> values;

    Property(List<String> values) {
        this.values = List.copyOf(values);
    }

    public List<String> getValues() {
        return values;
    }
}
