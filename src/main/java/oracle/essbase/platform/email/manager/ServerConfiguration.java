/*
 * Holds one mail server's connection settings as a plain bean that EmailConfigurationManager
 * stores and the mail code reads back. Every field starts as null, and each setter replaces its
 * value without any check, so callers must handle a missing host or port themselves. SMTP entries
 * in the tests set only host, port, user and password.
 */
package oracle.essbase.platform.email.manager;

/**
 * One SMTP or IMAP server's settings, stored as JSON. Folder, messageAction and messageLocation
 * apply to IMAP only.
 */
public class ServerConfiguration {

    private String host;
    /**
     * Port is a boxed Integer, so an unset port reads as null rather than zero.
     */
    private Integer port;
    private String user;
    private String password;
    private String folder;
    /**
     * In the tests this is "archive" or "delete"; messageLocation names the target folder for
     * "archive" and is left null for "delete".
     */
    private String messageAction;
    private String messageLocation;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getMessageAction() {
        return messageAction;
    }

    public void setMessageAction(String messageAction) {
        this.messageAction = messageAction;
    }

    public String getMessageLocation() {
        return messageLocation;
    }

    public void setMessageLocation(String messageLocation) {
        this.messageLocation = messageLocation;
    }
}
