// Stand-in for a user of the in-memory directory.
package oracle.security.idm;

import java.security.Principal;

import weblogic.security.principal.WLSUserImpl;

public class User implements Identity {

    private final String name;
    private final UserProfile profile;

    User(String name, char[] password) {
        this.name = name;
        this.profile = new UserProfile(password);
    }

    @Override
    public String getName() {
        return name;
    }

    /** The profile's display name, or null when none is set. */
    @Override
    public String getDisplayName() {
        Property property = profile.getProperty(UserProfile.DISPLAY_NAME);
        return property == null ? null : property.getValues().get(0);
    }

    /** A user principal named after the user; role grants are kept by that name. */
    @Override
    public Principal getPrincipal() {
        return new WLSUserImpl(name);
    }

    public UserProfile getUserProfile() {
        return profile;
    }

    @Override
    public String toString() {
        return name;
    }
}
