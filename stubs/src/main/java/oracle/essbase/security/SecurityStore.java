// Stand-in for the security provider's data: users, groups, application-role grants and live login
// tokens, kept in memory and first read from a JSON seed file. The services lock this object.
package oracle.essbase.security;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.essbase.security.roles.ApplicationRole;
import oracle.essbase.security.roles.EssbaseServiceRole;
import oracle.essbase.security.roles.ServerRole;

final class SecurityStore {

    static final class UserRecord {
        String name;
        char[] password;
        String displayName;
        String mail;
        EssbaseServiceRole role;
        final Set<String> groups = new LinkedHashSet<>();
    }

    static final class GroupRecord {
        String name;
        String description;
        EssbaseServiceRole role;
        final Set<String> parents = new LinkedHashSet<>();
    }

    static final class Grant {
        final String principal;
        final boolean isGroup;
        final String application;
        final ApplicationRole role;

        Grant(String principal, boolean isGroup, String application, ApplicationRole role) {
            this.principal = principal;
            this.isGroup = isGroup;
            this.application = application;
            this.role = role;
        }
    }

    final Map<String, UserRecord> users = new TreeMap<>();
    final Map<String, GroupRecord> groups = new TreeMap<>();
    final List<Grant> grants = new ArrayList<>();
    final Map<String, EssbaseSubject> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /**
     * Seed layout: {"users": [{"id", "password", "displayName", "mail", "serviceRole", "groups": []}],
     * "groups": [{"name", "description", "serviceRole", "groups": [parent names]}],
     * "grants": [{"user" or "group", "application", "role"}]}. Roles are given by constant name,
     * id or role name.
     */
    static SecurityStore load(File seed) throws EssbaseSecurityException {
        JsonNode root;
        try {
            root = new ObjectMapper().readTree(seed);
        } catch (IOException e) {
            throw new EssbaseSecurityException(e);
        }
        if (root == null || !root.isObject()) {
            throw new EssbaseSecurityException("The security seed " + seed + " holds no JSON object");
        }
        SecurityStore store = new SecurityStore();
        for (JsonNode node : root.path("groups")) {
            GroupRecord group = new GroupRecord();
            group.name = required(node, "name");
            group.description = optional(node, "description");
            group.role = serviceRole(optional(node, "serviceRole"));
            if (store.groups.put(group.name, group) != null) {
                throw new EssbaseSecurityException("Group listed twice in the seed: " + group.name);
            }
        }
        for (JsonNode node : root.path("groups")) {
            GroupRecord group = store.groups.get(required(node, "name"));
            for (JsonNode parent : node.path("groups")) {
                store.group(parent.asText());
                group.parents.add(parent.asText());
            }
        }
        for (JsonNode node : root.path("users")) {
            UserRecord user = new UserRecord();
            user.name = required(node, "id");
            user.password = required(node, "password").toCharArray();
            user.displayName = optional(node, "displayName");
            user.mail = optional(node, "mail");
            user.role = serviceRole(optional(node, "serviceRole"));
            for (JsonNode group : node.path("groups")) {
                store.group(group.asText());
                user.groups.add(group.asText());
            }
            if (store.users.put(user.name, user) != null) {
                throw new EssbaseSecurityException("User listed twice in the seed: " + user.name);
            }
        }
        for (JsonNode node : root.path("grants")) {
            boolean isGroup = node.hasNonNull("group");
            String principal = isGroup ? required(node, "group") : required(node, "user");
            if (isGroup) {
                store.group(principal);
            } else {
                store.user(principal);
            }
            store.grants.add(new Grant(principal, isGroup, required(node, "application"),
                applicationRole(required(node, "role"))));
        }
        return store;
    }

    private static String required(JsonNode node, String field) throws EssbaseSecurityException {
        String value = optional(node, field);
        if (value == null || value.isEmpty()) {
            throw new EssbaseSecurityException("Seed entry without \"" + field + "\": " + node);
        }
        return value;
    }

    private static String optional(JsonNode node, String field) {
        return node.hasNonNull(field) ? node.get(field).asText() : null;
    }

    private static EssbaseServiceRole serviceRole(String text) throws EssbaseSecurityException {
        if (text == null || text.isEmpty()) {
            return null;
        }
        for (EssbaseServiceRole role : EssbaseServiceRole.values()) {
            if (text.equalsIgnoreCase(role.name()) || text.equalsIgnoreCase(role.getId())
                    || text.equalsIgnoreCase(role.getRoleName())) {
                return role;
            }
        }
        throw new EssbaseSecurityException("Unknown service role in the seed: " + text);
    }

    private static ApplicationRole applicationRole(String text) throws EssbaseSecurityException {
        for (ApplicationRole role : ApplicationRole.values()) {
            if (text.equalsIgnoreCase(role.name()) || text.equalsIgnoreCase(role.getId())
                    || text.equalsIgnoreCase(role.getRoleName())) {
                return role;
            }
        }
        throw new EssbaseSecurityException("Unknown application role in the seed: " + text);
    }

    UserRecord user(String name) throws EssbaseSecurityException {
        UserRecord user = name == null ? null : users.get(name);
        if (user == null) {
            throw new EssbaseSecurityException("Unknown user: " + name);
        }
        return user;
    }

    GroupRecord group(String name) throws EssbaseSecurityException {
        GroupRecord group = name == null ? null : groups.get(name);
        if (group == null) {
            throw new EssbaseSecurityException("Unknown group: " + name);
        }
        return group;
    }

    /** The given groups plus, when nested, every group they belong to through parent groups. */
    Set<String> groupClosure(Collection<String> start, boolean nested) {
        Set<String> result = new LinkedHashSet<>(start);
        if (!nested) {
            return result;
        }
        Deque<String> pending = new ArrayDeque<>(start);
        while (!pending.isEmpty()) {
            GroupRecord group = groups.get(pending.pop());
            if (group != null) {
                for (String parent : group.parents) {
                    if (result.add(parent)) {
                        pending.push(parent);
                    }
                }
            }
        }
        return result;
    }

    /** The groups of a user or group principal; empty for an unknown principal. */
    Set<String> groupsOf(String name, boolean isGroup, boolean nested) {
        if (isGroup) {
            GroupRecord group = groups.get(name);
            return group == null ? new LinkedHashSet<>() : groupClosure(group.parents, nested);
        }
        UserRecord user = users.get(name);
        return user == null ? new LinkedHashSet<>() : groupClosure(user.groups, nested);
    }

    private EssbaseServiceRole directRole(String name, boolean isGroup) {
        if (isGroup) {
            GroupRecord group = groups.get(name);
            return group == null ? null : group.role;
        }
        UserRecord user = users.get(name);
        return user == null ? null : user.role;
    }

    /** Server roles from the service roles held directly and, if asked, through groups. */
    Set<ServerRole> serverRoles(String name, boolean isGroup, boolean includeGroups) {
        Set<EssbaseServiceRole> held = EnumSet.noneOf(EssbaseServiceRole.class);
        if (directRole(name, isGroup) != null) {
            held.add(directRole(name, isGroup));
        }
        if (includeGroups) {
            for (String group : groupsOf(name, isGroup, true)) {
                if (groups.get(group).role != null) {
                    held.add(groups.get(group).role);
                }
            }
        }
        Set<ServerRole> result = EnumSet.noneOf(ServerRole.class);
        for (EssbaseServiceRole role : held) {
            switch (role) {
                case SERVICE_ADMINISTRATOR:
                    result.addAll(EnumSet.allOf(ServerRole.class));
                    break;
                case POWER_USER:
                    result.add(ServerRole.CREATE_DELETE_APPLICATION);
                    result.add(ServerRole.SERVER_ACCESS);
                    break;
                default:
                    result.add(ServerRole.SERVER_ACCESS);
            }
        }
        return result;
    }

    /** Application roles granted on the application, directly and, if asked, through groups. */
    Set<ApplicationRole> applicationRoles(String name, boolean isGroup, String application,
                                          boolean includeGroups, boolean nested) {
        Set<String> viaGroups = includeGroups ? groupsOf(name, isGroup, nested) : new LinkedHashSet<>();
        Set<ApplicationRole> result = EnumSet.noneOf(ApplicationRole.class);
        for (Grant grant : grants) {
            if (application != null && grant.application.equalsIgnoreCase(application)
                    && ((grant.isGroup == isGroup && grant.principal.equals(name))
                        || (grant.isGroup && viaGroups.contains(grant.principal)))) {
                result.add(grant.role);
            }
        }
        return result;
    }

    /** Case-insensitive match where '*' stands for any text; null or empty matches everything. */
    static Pattern wildcard(String text) {
        if (text == null || text.isEmpty()) {
            text = "*";
        }
        String[] parts = text.split("\\*", -1);
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    User view(UserRecord user) {
        return new User(user.name, user.displayName, user.mail);
    }

    Group view(GroupRecord group) {
        return new Group(group.name, group.description);
    }

    EssbaseSubject issueToken(String userName) {
        byte[] bytes = new byte[24];
        String token;
        do {
            random.nextBytes(bytes);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        } while (tokens.containsKey(token));
        EssbaseSubject subject = new EssbaseSubject(this, userName, token);
        tokens.put(token, subject);
        return subject;
    }
}
