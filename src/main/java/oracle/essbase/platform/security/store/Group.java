package oracle.essbase.platform.security.store;

import java.util.List;

/**
 * A group as the identity store shows and takes it: name, description, service role label and the
 * names of its parent groups.
 */
public class Group {

    private String name;
    private String description;
    private String role;
    private List<String> groups;

    public Group() {
    }

    public Group(String name, String description, String role) {
        this.name = name;
        this.description = description;
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
}
