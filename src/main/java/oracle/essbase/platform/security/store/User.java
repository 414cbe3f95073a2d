/*
 * Carries a user's identity fields between the identity store and its callers as a mutable bean.
 * The three-argument constructor fills only id, name and email; password, role and groups stay
 * null until they are set. setPassword keeps a reference to the caller's array, so clearing that
 * array afterwards also clears the stored password.
 */
package oracle.essbase.platform.security.store;

import java.util.List;

/**
 * A user as the identity store shows and takes it: login id, display name, mail, password, service
 * role label and the names of the groups it belongs to.
 */
public class User {

    private String id;
    private String name;
    private String email;
    private char[] password;
    private String role;
    private List<String> groups;

    public User() {
    }

    public User(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password) {
        this.password = password;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    @Override
    public String toString() {
        // The password is left out, so logging a User does not print it; groups appears in the
        // list's own toString form.
        return "User [id=" + id + ", name=" + name + ", email=" + email + ", role=" + role + ", groups=" + groups + "]";
    }
}
