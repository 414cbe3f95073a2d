/*
 * Holds one user's login id, display name, full name, email, password characters, set of server
 * roles, and a flag saying whether the password is a token. Every constructor chains into the
 * seven-argument one, filling the fields it omits with null or false. Equality and hashing use
 * only the id, so two users with the same id match whatever their other fields hold. The password
 * and name getters carry XmlTransient, so JAXB binding leaves those properties out.
 */
package oracle.essbase.platform.security.session;

import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

import oracle.essbase.security.roles.ServerRole;

public class User {

    /**
     * equals and hashCode depend on this field alone.
     */
    private String id;                      // UserId - this is login name
    private String name;
    private String fullName;
    private String email;
    /**
     * The array reference passed to the constructor is stored as is, so later changes the caller
     * makes to that array show through getPassword.
     */
    private char[] password;
    private Set<ServerRole> roles;
    /**
     * Stays false unless a constructor that takes it explicitly is used.
     */
    private boolean passwordIsToken;

    public User() {
    }

    /**
     * Creates a new User given all state information.
     *
     * @param id
     * @param name
     * @param password
     * @param fullName
     * @param email
     * @param roles
     */
    public User(String id, String name, char[] password, boolean passwordIsToken, String fullName, String email,
            Set<ServerRole> roles) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.passwordIsToken = passwordIsToken;
        this.fullName = fullName;
        this.email = email;
        this.roles = roles;
    }

    public User(String id, String name, char[] password, String fullName, String email, Set<ServerRole> roles) {
        this(id, name, password, false, fullName, email, roles);
    }

    /**
     * Delegates with passwordIsToken false and roles null, so the name equals the id and every
     * role check returns false.
     */
    public User(String id, char[] password) {
        this(id, password, false, null);
    }

    /**
     * Functionally the same as the constructor {@link #User(String, String, char[], boolean, String, String, Set)}
     * but where the name is the id and the full name and email address is unknown, null is assumed
     * 
     * @param id
     * @param password
     */
    public User(String id, char[] password, boolean passwordIsToken, Set<ServerRole> roles) {

        this(id, id, password, passwordIsToken, null, null, roles);
    }

    /**
     * Builds a user with no password, no full name and no roles, and the token flag is false.
     */
    public User(String id, String name, String email) {

        this(id, name, null, false, null, email, null);
    }

    // ****************************Methods****************************************************

    public String getId() {
        return id;
    }

    @XmlTransient
    public char[] getPassword() {
        return password;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlTransient
    public String getName() {
        return name;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        // The id, password and token flag are left out of this text.
        return "Name: " + this.name + " FullName: " + fullName + " Email: " + email + " Roles: " + roles;
    }

    public boolean hasAdminRole() {
        return hasRole(ServerRole.ADMINISTRATOR);
    }

    public boolean hasAppCreateRole() {
        return hasRole(ServerRole.CREATE_DELETE_APPLICATION);
    }
    
    private boolean hasRole(ServerRole role) {
        // A null role set is treated like an empty one, so the check answers false instead of
        // failing.
        if ((roles != null) && roles.contains(role)) {
            return true;
        } else {
            return false;
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }
        if (!(obj instanceof User)) {
            return false;
        }

        final User other = (User) obj;
        // Two users whose ids are both null count as equal; a null id never equals a non-null one.
        if (id == null ? other.id != null : !id.equals(other.id)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {

        final int startPrime = 1;
        final int nextPrime = 37;
        int result = startPrime;
        final int idCode = (id == null) ? 0 : id.hashCode();

        // The result is 37 * 1 + idCode, so a null id hashes to 37, and users that are equal by id
        // always share a hash.
        result = nextPrime * result + idCode;
        return result;
    }

    public boolean isPasswordToken() {
        return this.passwordIsToken;
    }

}
