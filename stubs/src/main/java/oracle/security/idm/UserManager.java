// Stand-in for the directory's user manager: creates and drops users.
package oracle.security.idm;

public class UserManager {

    private final IdentityStore store;

    UserManager(IdentityStore store) {
        this.store = store;
    }

    /** A new user with the password as its "userpassword"; the name must be new and the password not empty. */
    public User createUser(String name, char[] password) throws IMException {
        if (name == null || name.isEmpty() || password == null || password.length == 0) {
            throw new IMException("a user needs a name and a password");
        }
        synchronized (store) {
            if (store.users.containsKey(name)) {
                throw new IMException("user " + name + " already exists");
            }
            User user = new User(name, password);
            store.users.put(name, user);
            return user;
        }
    }

    /** Removes the user and its role grants. */
    public void dropUser(User user) throws IMException {
        synchronized (store) {
            if (user == null || !store.users.remove(user.getName(), user)) {
                throw new IMException("no such user " + user);
            }
            store.grants.remove(user.getName());
        }
    }

    public boolean isCreateUserSupported() {
        return true;
    }

    public boolean isDropUserSupported() {
        return true;
    }

    public boolean isModifyUserSupported() {
        return true;
    }
}
