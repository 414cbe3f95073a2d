// Stand-in for a directory user's profile: named properties with lists of values. The password
// is the property "userpassword" ("password" names it too); names ignore case.
package oracle.security.idm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserProfile {

    static final String PASSWORD = "userpassword";
    static final String DISPLAY_NAME = "displayname";
    static final String MAIL = "mail";

    private final Map<String, List<String>> properties = new HashMap<>();

    UserProfile(char[] password) {
        set(PASSWORD, new String(password));
    }

    /** The property's current values, or null when the user has none. */
    public synchronized Property getProperty(String name) {
        List<String> values = properties.get(attribute(name));
        return values == null ? null : new Property(values);
    }

    public void setDisplayName(String displayName) {
        set(DISPLAY_NAME, displayName);
    }

    public void setBusinessEmail(String email) {
        set(MAIL, email);
    }

    /** Removes the given value from the property; fails when the property does not hold it. */
    public synchronized void setProperty(ModProperty change) throws IMException {
        if (change.operation != ModProperty.REMOVE) {
            throw new IMException("unsupported property change " + change.operation);
        }
        List<String> values = properties.get(attribute(change.name));
        if (values == null || !values.remove(String.valueOf(change.value))) {
            throw new IMException("property " + change.name + " does not hold the value to remove");
        }
        if (values.isEmpty()) {
            properties.remove(attribute(change.name));
        }
    }

    /** Sets a new password; when an old password is given it must be the current one. */
    public synchronized void setPassword(char[] oldPassword, char[] newPassword) throws IMException {
        List<String> current = properties.get(PASSWORD);
        if (oldPassword != null && (current == null || !current.contains(new String(oldPassword)))) {
            throw new IMException("the old password does not match");
        }
        if (newPassword == null || newPassword.length == 0) {
            throw new IMException("the new password is empty");
        }
        set(PASSWORD, new String(newPassword));
    }

    private synchronized void set(String name, String value) {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, new ArrayList<>(List.of(value)));
        }
    }

    private static String attribute(String name) {
        String attribute = name.toLowerCase(Locale.ROOT);
        return attribute.equals("password") ? PASSWORD : attribute;
    }
}
