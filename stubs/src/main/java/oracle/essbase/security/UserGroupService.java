// Stand-in for the security provider's user and group service: search, create, modify and delete
// users and groups, passwords, and group membership, all on the in-memory store.
package oracle.essbase.security;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class UserGroupService {

    private final SecurityStore store;

    UserGroupService(SecurityStore store) {
        this.store = store;
    }

    public UserServiceCapabilities getUserServiceCapabilities() {
        return new UserServiceCapabilities();
    }

    public GroupServiceCapabilities getGroupServiceCapabilities() {
        return new GroupServiceCapabilities();
    }

    /** Users whose name matches the text ('*' as wildcard), in name order, up to the size limit. */
    public ResultSet searchUsers(SearchAttribute attribute, String searchText, SearchOptions options) throws EssbaseSecurityException {
        Pattern pattern = SecurityStore.wildcard(searchText);
        List<User> result = new ArrayList<>();
        synchronized (store) {
            for (SecurityStore.UserRecord user : store.users.values()) {
                if (pattern.matcher(user.name).matches()) {
                    result.add(store.view(user));
                }
            }
        }
        return new ResultSet(limit(result, options));
    }

    /** Groups whose name matches the text ('*' as wildcard), in name order, up to the size limit. */
    public ResultSet searchGroups(SearchAttribute attribute, String searchText, SearchOptions options) throws EssbaseSecurityException {
        Pattern pattern = SecurityStore.wildcard(searchText);
        List<Group> result = new ArrayList<>();
        synchronized (store) {
            for (SecurityStore.GroupRecord group : store.groups.values()) {
                if (pattern.matcher(group.name).matches()) {
                    result.add(store.view(group));
                }
            }
        }
        return new ResultSet(limit(result, options));
    }

    private static List<?> limit(List<?> items, SearchOptions options) {
        int max = options == null ? 0 : options.getSizeLimit();
        return max > 0 && items.size() > max ? items.subList(0, max) : items;
    }

    /** Null when no user has that name. */
    public User findUser(String name) throws EssbaseSecurityException {
        synchronized (store) {
            SecurityStore.UserRecord user = name == null ? null : store.users.get(name);
            return user == null ? null : store.view(user);
        }
    }

    /** Null when no group has that name. */
    public Group findGroup(String name) throws EssbaseSecurityException {
        synchronized (store) {
            SecurityStore.GroupRecord group = name == null ? null : store.groups.get(name);
            return group == null ? null : store.view(group);
        }
    }

    /** Attributes named by UserProfile; NAME and PASSWORD (a char[]) are required. */
    public User createUser(EssbaseSubject actor, List<Attribute> attributes) throws EssbaseSecurityException {
        SecurityStore.UserRecord user = new SecurityStore.UserRecord();
        for (Attribute attribute : attributes) {
            Object value = attribute.getValue();
            switch (String.valueOf(attribute.getName())) {
                case UserProfile.NAME:
                    user.name = text(value);
                    break;
                case UserProfile.PASSWORD:
                    user.password = value instanceof char[] ? ((char[]) value).clone() : value == null ? null : value.toString().toCharArray();
                    break;
                case UserProfile.MAIL:
                    user.mail = text(value);
                    break;
                case UserProfile.DISPLAYNAME:
                    user.displayName = text(value);
                    break;
                default:
                    throw new EssbaseSecurityException("Unknown user attribute: " + attribute.getName());
            }
        }
        if (user.name == null || user.name.trim().isEmpty()) {
            throw new EssbaseSecurityException("A user needs a name");
        }
        if (user.password == null || user.password.length == 0) {
            throw new EssbaseSecurityException("A user needs a password");
        }
        synchronized (store) {
            if (store.users.containsKey(user.name)) {
                throw new EssbaseSecurityException("The user already exists: " + user.name);
            }
            store.users.put(user.name, user);
            return store.view(user);
        }
    }

    /** Attributes named by GroupProfile; NAME is required. */
    public Group createGroup(EssbaseSubject actor, List<Attribute> attributes) throws EssbaseSecurityException {
        SecurityStore.GroupRecord group = new SecurityStore.GroupRecord();
        for (Attribute attribute : attributes) {
            switch (String.valueOf(attribute.getName())) {
                case GroupProfile.NAME:
                    group.name = text(attribute.getValue());
                    break;
                case GroupProfile.DESCRIPTION:
                    group.description = text(attribute.getValue());
                    break;
                default:
                    throw new EssbaseSecurityException("Unknown group attribute: " + attribute.getName());
            }
        }
        if (group.name == null || group.name.trim().isEmpty()) {
            throw new EssbaseSecurityException("A group needs a name");
        }
        synchronized (store) {
            if (store.groups.containsKey(group.name)) {
                throw new EssbaseSecurityException("The group already exists: " + group.name);
            }
            store.groups.put(group.name, group);
            return store.view(group);
        }
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    /** Changes MAIL and DISPLAYNAME; ADD_VALUE needs the attribute to be empty. All or nothing. */
    public void modifyUser(EssbaseSubject actor, User user, List<ModAttribute> changes) throws EssbaseSecurityException {
        synchronized (store) {
            SecurityStore.UserRecord record = store.user(user == null ? null : user.getName());
            String mail = record.mail;
            String displayName = record.displayName;
            for (ModAttribute change : changes) {
                if (UserProfile.MAIL.equals(change.getName())) {
                    mail = apply(mail, change);
                } else if (UserProfile.DISPLAYNAME.equals(change.getName())) {
                    displayName = apply(displayName, change);
                } else {
                    throw new EssbaseSecurityException("Attribute cannot be modified: " + change.getName());
                }
            }
            record.mail = mail;
            record.displayName = displayName;
        }
    }

    /** Changes DESCRIPTION; ADD_VALUE needs the attribute to be empty. */
    public void modifyGroup(EssbaseSubject actor, Group group, List<ModAttribute> changes) throws EssbaseSecurityException {
        synchronized (store) {
            SecurityStore.GroupRecord record = store.group(group == null ? null : group.getName());
            String description = record.description;
            for (ModAttribute change : changes) {
                if (!GroupProfile.DESCRIPTION.equals(change.getName())) {
                    throw new EssbaseSecurityException("Attribute cannot be modified: " + change.getName());
                }
                description = apply(description, change);
            }
            record.description = description;
        }
    }

    private static String apply(String current, ModAttribute change) throws EssbaseSecurityException {
        if (change.getModType() == ModAttribute.ModType.DELETE_VALUE) {
            return null;
        }
        if (change.getModType() == ModAttribute.ModType.ADD_VALUE && current != null && !current.isEmpty()) {
            throw new EssbaseSecurityException("The attribute " + change.getName() + " already has a value");
        }
        return text(change.getValue());
    }

    /** Also drops the user's application-role grants and tokens. */
    public void deleteUser(EssbaseSubject actor, User user) throws EssbaseSecurityException {
        synchronized (store) {
            String name = store.user(user == null ? null : user.getName()).name;
            store.users.remove(name);
            store.grants.removeIf(grant -> !grant.isGroup && grant.principal.equals(name));
            store.tokens.values().removeIf(subject -> subject.getUserName().equals(name));
        }
    }

    /** Also drops the group from every membership and its application-role grants. */
    public void deleteGroup(EssbaseSubject actor, Group group) throws EssbaseSecurityException {
        synchronized (store) {
            String name = store.group(group == null ? null : group.getName()).name;
            store.groups.remove(name);
            for (SecurityStore.UserRecord user : store.users.values()) {
                user.groups.remove(name);
            }
            for (SecurityStore.GroupRecord other : store.groups.values()) {
                other.parents.remove(name);
            }
            store.grants.removeIf(grant -> grant.isGroup && grant.principal.equals(name));
        }
    }

    public void resetPassword(EssbaseSubject actor, User user, char[] newPassword) throws EssbaseSecurityException {
        if (newPassword == null || newPassword.length == 0) {
            throw new EssbaseSecurityException("A user needs a password");
        }
        synchronized (store) {
            store.user(user == null ? null : user.getName()).password = newPassword.clone();
        }
    }

    /** Like resetPassword, but the old password must match. */
    public void changePassword(EssbaseSubject actor, User user, char[] oldPassword, char[] newPassword) throws EssbaseSecurityException {
        synchronized (store) {
            SecurityStore.UserRecord record = store.user(user == null ? null : user.getName());
            if (oldPassword == null || !Arrays.equals(record.password, oldPassword)) {
                throw new EssbaseSecurityException("The old password is wrong");
            }
            resetPassword(actor, user, newPassword);
        }
    }

    /** The member is a User or a Group; adding an existing member changes nothing. */
    public void addMemberToGroup(EssbaseSubject actor, Principal member, Group group) throws EssbaseSecurityException {
        synchronized (store) {
            String target = store.group(group == null ? null : group.getName()).name;
            if (member instanceof User) {
                store.user(member.getName()).groups.add(target);
            } else if (member instanceof Group) {
                SecurityStore.GroupRecord child = store.group(member.getName());
                if (child.name.equals(target) || store.groupsOf(target, true, true).contains(child.name)) {
                    throw new EssbaseSecurityException("Group " + child.name + " cannot be a member of " + target
                                                       + ": the groups would contain each other");
                }
                child.parents.add(target);
            } else {
                throw new EssbaseSecurityException("No user or group given");
            }
        }
    }

    /** The member is a User or a Group; removing one that is not a direct member changes nothing. */
    public void removeMemberFromGroup(EssbaseSubject actor, Principal member, Group group) throws EssbaseSecurityException {
        synchronized (store) {
            String target = store.group(group == null ? null : group.getName()).name;
            if (member instanceof User) {
                store.user(member.getName()).groups.remove(target);
            } else if (member instanceof Group) {
                store.group(member.getName()).parents.remove(target);
            } else {
                throw new EssbaseSecurityException("No user or group given");
            }
        }
    }

    /** The user's groups; with nested, also the groups reached through parent groups. */
    public Collection<Group> getUserMemberOf(User user, boolean nested) throws EssbaseSecurityException {
        synchronized (store) {
            return views(store.groupClosure(store.user(user == null ? null : user.getName()).groups, nested));
        }
    }

    /** The groups this group is a direct member of. */
    public Collection<Group> getGroupMemberOf(Group group) throws EssbaseSecurityException {
        return getGroupMemberOf(group, false);
    }

    /** The group's parent groups; with nested, also their parents, transitively. */
    public Collection<Group> getGroupMemberOf(Group group, boolean nested) throws EssbaseSecurityException {
        synchronized (store) {
            return views(store.groupClosure(store.group(group == null ? null : group.getName()).parents, nested));
        }
    }

    private List<Group> views(Collection<String> names) {
        List<Group> result = new ArrayList<>();
        for (String name : names) {
            result.add(store.view(store.groups.get(name)));
        }
        return result;
    }
}
