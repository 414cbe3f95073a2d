package oracle.essbase.platform.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientProperties;

/**
 * Cloud Storage client
 * <p>
 * Example of using:
 * <p>
 * CloudStorageUtil instance = CloudStorageUtil.getInstance(CloudContainerType.APPLICATION);
 * instance.sendToCloudStorage("C:/cloud/test", "/");
 * instance.downloadFromCloudStorage("C:/cloud/test1", "/test");
 */
public class CloudStorageUtil {
    private static CommonLogger LOGGER = CommonLogger.createLogger(CloudStorageUtil.class);
    /*
     * Remote URL from which attribute can be retrieved
     */
    private static final String remoteAttributesURL = "http://192.0.0.192/latest/attributes";
    /*
     * remote paths for storage container and storage user
     */
    private final static String CONTAINER_PATH = "/userdata/analyticsStorageContainerURL";
    private final static String STORAGE_USER_PATH = "/userdata/analyticsStorageUser";
    private final static String U01_APP_PATH = "/storage_map/app/mountpoint";
    private final static String PATH_TO_DECRYPT = "/oracle/tools/paas/bin/esscs_install/esscs_install/installScripts/psm/decrypt.sh";
    private final static String PATH_TO_PROPERTIES = "/bin/cloudstorage.props";
    private final static String IS_MANAGED_VAR = "isManaged";
    private final static String OAC_PUBLIC_IP = "OAC_PUBLIC_IP";
    private final static String IS_MANAGED_ATT = "true";
    private final static int THREE_SECOND = 3000;

    /**
     * One instance per container type, built lazily by getInstance.
     */
    private final static Map<CloudContainerType, CloudStorageUtil> INSTANCES = new ConcurrentHashMap<>();
    private final String USERNAME;
    private final String PASSWORD;
    // example of storage URI: https://<domain>.storage.oraclecloud.com/v1/Storage-<domain>/test_storage
    private final String URI;
    private final String STORAGE_DOMAIN_ID;
    private final boolean IS_MANAGED;
    private String containerName;

    /**
     * Determines container, username and password from corresponding remote attributes if it can be found
     * Or determines it from the file .../bin/cloudstorage.props
     * Create the URI from these parameters
     */
    private CloudStorageUtil(CloudContainerType cloudContainerType) {
        // Remote attributes are used only when OAC_PUBLIC_IP is set and the storage user and
        // container attributes can be fetched. Otherwise the properties file under the arbor path
        // is read.
        boolean oac =System.getenv(OAC_PUBLIC_IP) != null;
        String storageUser = null;
        String storageContainer = null;
        if (oac) {
            storageUser = getStorageUser();
            storageContainer = storageUser != null ? getStorageContainer() : null;
            oac = storageContainer != null;
        }

        String managedVar = System.getenv(IS_MANAGED_VAR);
        // Managed mode needs the variable to equal exactly "true". It switches to Basic
        // authentication, keeps the configured URI unchanged and skips container creation.
        IS_MANAGED = managedVar != null && managedVar.equals(IS_MANAGED_ATT);


        String containerTmp;
        containerName = cloudContainerType.getName();
        if (oac) {
            USERNAME = storageUser;
            try {
                PASSWORD = getStoragePassword();
            } catch (IOException e) {
                LOGGER.error(e);
                throw new IllegalArgumentException(e);
            }
            // if true cloud storage was got from OAC environment
            containerTmp = storageContainer;
        } else {
            String hostname = "localhost";
            try {
                hostname = InetAddress.getLocalHost().getCanonicalHostName();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            // Each host gets its own container, e.g. APPLICATION_myhost.
            containerName = containerName + "_" + hostname;

            // if true cloud storage was got from properties file
            String arborPath = EssbaseInfoProvider.getArborPath();
            final File propertyFile = new File(arborPath + PATH_TO_PROPERTIES);
            if (!propertyFile.exists()) {
                // Without the file no instance can be built. The exception message is the file's
                // absolute path.
                throw new IllegalArgumentException(propertyFile.getAbsolutePath());
            }
            Properties prop = new Properties();
            try (InputStream input = new FileInputStream(propertyFile)) {
                prop.load(input);
                // Keys are prefixed with the enum constant name, e.g. APPLICATION.USERNAME,
                // APPLICATION.PASSWORD and APPLICATION.URI.
                USERNAME = prop.getProperty(cloudContainerType.name() + ".USERNAME");
                PASSWORD = prop.getProperty(cloudContainerType.name() + ".PASSWORD");
                containerTmp = prop.getProperty(cloudContainerType.name() + ".URI");
            } catch (IOException e) {
                LOGGER.error(e);
                throw new IllegalArgumentException(e);
            }
        }

        // A value without "/v1/" makes splits[1] throw ArrayIndexOutOfBoundsException.
        String[] splits = containerTmp.split("/v1/");

        // e.g. Storage-<domain>
        STORAGE_DOMAIN_ID = splits[1].split("/")[0];
        if (!IS_MANAGED) {
            URI = splits[0] + "/v1/" + STORAGE_DOMAIN_ID + "/" + containerName;
        } else {
            URI = containerTmp;
        }
    }

    /**
     * Get Cloud Storage util instance of the same cloud storage
     */
    public static CloudStorageUtil getInstance(CloudContainerType cloudContainerType) {
        CloudStorageUtil instance = INSTANCES.get(cloudContainerType);
        if (instance == null) {
            // Double-checked creation. The second lookup inside the lock stops two threads from
            // building two instances for one type. ConcurrentHashMap makes the unlocked first read
            // safe to publish.
            synchronized (CONTAINER_PATH) {
                instance = INSTANCES.get(cloudContainerType);
                if (instance == null) {
                    instance = new CloudStorageUtil(cloudContainerType);
                    // The instance is cached before the container is created. A failed creation is
                    // only logged, and the instance is still returned.
                    INSTANCES.put(cloudContainerType, instance);
                    try {
                        instance.createContaner();
                    } catch (IOException e) {
                        LOGGER.error(e);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Returns the response body, or null on a non-200 status or a client processing failure.
     * Connect and read timeouts are 3000 ms each.
     */
    private static String getAttribute(String path) {
        Client client = ClientBuilder.newClient();
        client.property(ClientProperties.CONNECT_TIMEOUT, THREE_SECOND);
        client.property(ClientProperties.READ_TIMEOUT, THREE_SECOND);
        WebTarget target = client.target(remoteAttributesURL + path);
        Response response;
        try {
            response = target.request().get();
            if (response.getStatus() != Response.Status.OK.getStatusCode()) {
                return null;
            }
            return response.readEntity(String.class);
        } catch (ProcessingException e) {
            e.printStackTrace();
        } finally {
            client.close();
        }
        return null;
    }

    private static String getStorageContainer() {
        return getAttribute(CONTAINER_PATH);
    }

    private static String getStorageUser() {
        return getAttribute(STORAGE_USER_PATH);
    }

    private static String getDistHome() {
        return getAttribute(U01_APP_PATH);
    }

    private static String getStoragePassword() throws IOException {
        String distHome = getDistHome();
        // Only the first line the script writes to stdout is taken as the password.
        Process process = new ProcessBuilder(distHome + PATH_TO_DECRYPT, "2").start();
        try (BufferedReader reader =
                     new BufferedReader(new InputStreamReader(process.getInputStream()))) {

            String line;
            if ((line = reader.readLine()) != null) {
                return line;
            }
        }
        // Stderr is read only when stdout ended without a line; its lines are logged and null is
        // returned.
        try (BufferedReader reader =
                     new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                LOGGER.error(line);
            }
        }
        return null;
    }

    /**
     * Chech if any of parameters is null
     *
     * @param o
     */
    private void checkNullParameters(Object... o) {
        // Numbering is zero-based: a null third argument gives "Parameter number 2 is null".
        int i = 0;
        for (Object obj : o) {
            if (null == obj) {
                throw new IllegalArgumentException("Parameter number " + i + " is null");
            }
            i++;
        }
    }


    /**
     * Get authentication header in reqiered format
     *
     * @throws IOException
     */
    private String getXAuthToken() throws IOException {
        // Managed mode sends Basic credentials directly. Otherwise a fresh token is requested from
        // the storage host on every call, and null is returned on a non-200 reply.
        if (IS_MANAGED) {
            return getBasicAuthentication();
        } else {
            // Identity is "<domain id>:<username>", e.g. "Storage-d:user1".
            String userPass = STORAGE_DOMAIN_ID + ':' + USERNAME;
            Client client = ClientBuilder.newClient();

            URL url = new URL(URI);

            WebTarget service = client.target(url.getProtocol() + "://" + url.getHost() + "/auth/v1.0");
            Response response = service.request()
                    .header("X-Storage-User", userPass).header("X-Storage-Pass", PASSWORD).get();
            // Status and headers stay readable once the client and its connections are closed.
            client.close();
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                return response.getHeaderString("X-Auth-Token");
            } else {
                LOGGER.error("Cloud Storage cannot autenticate");
            }
        }
        return null;
    }

    /**
     * return Basic authentication base on user name and password
     */
    private String getBasicAuthentication() {
        String authStringEnc;
        String authString = USERNAME + ":" + PASSWORD;
        Base64.Encoder base64Enc = Base64.getEncoder();
        // getBytes uses the platform default charset. Example: "u:p" becomes "Basic dTpw".
        authStringEnc = base64Enc.encodeToString(authString.getBytes());
        authStringEnc = "Basic " + authStringEnc;
        return authStringEnc;
    }

    /**
     * Create container on the cloud, if it doesn't exist
     *
     * @throws IOException if any error occurs
     */
    private void createContaner() throws IOException {
        // The managed URI points at an existing container, so nothing is created.
        if (IS_MANAGED) {
            return;
        }
        String auth = getXAuthToken();
        Client client = ClientBuilder.newClient();
        Response response = client.target(URI).request().header(getAuthenticationHeaderName(), auth).put(Entity.text(""));
        int status = response.getStatus();
        client.close();
        // 201 means created and 202 means it already exists. Any other status is logged, not
        // thrown.
        if (status == Response.Status.CREATED.getStatusCode()) {
            LOGGER.debug("Container was created: " + URI);
        } else if (status == Response.Status.ACCEPTED.getStatusCode()) {
            LOGGER.debug("Container already exist: " + URI);
        } else {
            LOGGER.error("Error during creation of the container: " + URI + "\n" + status);
        }
    }

    /**
     * Must match the value from getXAuthToken: Authorization for Basic, X-Auth-Token for a token.
     */
    private String getAuthenticationHeaderName() {
        String header;
        if (IS_MANAGED) {
            header = "Authorization";
        } else {
            header = "X-Auth-Token";
        }
        return header;
    }

    /**
     * Send file to cloud storage
     * <p>
     * This method works on top of such CURL request:
     * <p>
     * curl -X PUT -T [filename] -H "X-Auth-Token: [X-auth-token]"
     * [destUrl]
     *
     * @param filePath the path to file on disk
     * @param dest          Cloud Storage URL of target object
     * @throws FileNotFoundException if filePath doesn't lead to a file
     * @throws IOException           if any error occurs
     */
    public void sendToCloudStorage(String filePath, String dest) throws IOException {
        LOGGER.debug("start send to cloud");
        checkNullParameters(filePath);
        File file = new File(filePath);
        if (file.exists() && file.canRead()) {
            // dest is concatenated as is, so it needs its own slashes. URI ".../c", dest "/dir/"
            // and file a.txt give ".../c/dir/a.txt".
            String destUrl = URI + dest + file.getName();
            String auth = getXAuthToken();
            Client client = ClientBuilder.newClient();
            Response response = client.target(destUrl).request()
                    .header(getAuthenticationHeaderName(), auth)
                    .put(Entity.entity(file, MediaType.APPLICATION_OCTET_STREAM));
            client.close();

            // Only 201 counts as a successful upload.
            if (response.getStatus() != Response.Status.CREATED.getStatusCode()) {
                String message = "Unable to upload file " + filePath + " to Cloud Storage";
                LOGGER.error(message + " Status code is: " + response.getStatus());
                throw new IOException(message);
            }
            LOGGER.debug("File have been uploaded to cload storage " + filePath);
        } else {
            throw new FileNotFoundException(filePath);
        }
    }

    /**
     * Download file from cloud storage to disk
     * <p>
     * This method works on top of such CURL request:
     * <p>
     * curl -o [filename] -s -X GET -D - -H "X-Auth-Token: [X-auth-token]"
     * [sourceUrl]
     *
     * @param filePath the path to file on disk
     * @param src          Cloud Storage URL of source object
     * @throws IOException if any error occurs
     */
    public void downloadFromCloudStorage(String filePath, String src) throws IOException {
        checkNullParameters(filePath);
        File file = new File(filePath);
        // The object name is the local file name appended to src, mirroring the upload path.
        String destUrl = URI + src + file.getName();
        String auth = getXAuthToken();
        Client client = ClientBuilder.newClient();
        final Invocation.Builder request = client.target(destUrl).request();
        Response response = request.header(getAuthenticationHeaderName(), auth).get();
        int status = response.getStatus();
        if (status != Response.Status.OK.getStatusCode()) {
            client.close();
            String message = "Unable to download file " + filePath + " from Cloud Storage";
            LOGGER.error(message + " Status code is: " + status);
            throw new IOException(message);
        }
        LOGGER.debug("File have been found in cload storage" + filePath);

        try {
            File folder = new File(file.getPath());
            if (!folder.exists()) {
                Files.createDirectories(folder.toPath());
            }

            // An existing local file is overwritten.
            Files.copy((InputStream) response.getEntity(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            client.close();
        }
    }

    /**
     * Send file from buffer to cloud storage
     *
     * @param buff            stream with data
     * @param containerObject name of object in storage
     * @throws IOException           if any error occurs
     */
    public void sendToCloudStorage(InputStream buff, String containerObject) throws IOException {
        LOGGER.info("Uploading file to Oracle Storage");
        // containerObject is appended directly to URI, so it must carry its leading slash.
        String destUrl = URI + containerObject;
        Client client = ClientBuilder.newClient();
        Invocation.Builder request = client.target(destUrl).request();
        String auth = getXAuthToken();
        Response response = request.header(getAuthenticationHeaderName(), auth)
                .put(Entity.entity(buff, MediaType.APPLICATION_OCTET_STREAM));
        int status = response.getStatus();
        client.close();
        if (status != Response.Status.CREATED.getStatusCode()) {
            String message = "Unable to upload file " + containerObject + " to Cloud Storage";
            LOGGER.error(message + " Status code is: " + status);
            throw new IOException(message);
        }
        LOGGER.debug("File have been uploaded to cload storage " + containerObject);
    }

    /**
     * Download file from cloud storage via buffer
     *
     * @param containerObject name of object in storage
     * @throws IOException if any error occurs
     */
    public InputStream downloadFromCloudStorage(String containerObject) throws IOException {
        String destUrl = URI + containerObject;
        Client client = ClientBuilder.newClient();
        WebTarget target = client.target(destUrl);
        String auth = getXAuthToken();
        final Invocation.Builder request = target.request();
        Response response = request.header(getAuthenticationHeaderName(), auth).get();
        int status = response.getStatus();
        if (status != Response.Status.OK.getStatusCode()) {
            client.close();
            String message = "Unable to download file " + containerObject + " from Cloud Storage";
            LOGGER.error(message + " Status code is: " + status);
            throw new IOException(message);
        }
        LOGGER.debug("File have been found in cload storage" + containerObject);
        // The caller owns the returned stream and must read and close it; closing it closes the
        // client too.
        return new FilterInputStream((InputStream) response.getEntity()) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    client.close();
                }
            }
        };
    }

    /**
     * Delete file from cloud storage
     *
     * @param containerObject name of object in storage
     * @throws IOException if any error occurs
     */
    public void deleteFromCloudStorage(String containerObject) throws IOException {
        String destUrl = URI + containerObject;
        Client client = ClientBuilder.newClient();
        WebTarget target = client.target(destUrl);
        String auth = getXAuthToken();
        final Invocation.Builder request = target.request();
        Response response = request.header(getAuthenticationHeaderName(), auth).delete();
        int status = response.getStatus();
        client.close();
        // Both 204 and 200 are accepted as a successful delete.
        if (status != Response.Status.NO_CONTENT.getStatusCode() && status != Response.Status.OK.getStatusCode()) {
            String message = "Unable to delete file " + containerObject + " from Cloud Storage";
            LOGGER.error(message + " Status code is: " + status);
            throw new IOException(message);
        }
        LOGGER.debug("File have been deleted from cload storage" + containerObject);
    }

    /**
     * Copies source object to the destination
     *
     * @param src Source of object
     * @param dst Destination of object
     * @throws IOException if any error occurs
     */
    public void copyObjectsInCloudStorage(String src, String dst) throws IOException {
        String destUrl = URI + src;
        Client client = ClientBuilder.newClient();
        WebTarget target = client.target(destUrl);
        String auth = getXAuthToken();
        final Invocation.Builder request = target.request();
        // The COPY destination is containerName + dst, relative to the container name rather than
        // the full URI: dst "/b.txt" gives "APPLICATION_myhost/b.txt".
        Response response = request.header(getAuthenticationHeaderName(), auth).header("Destination", containerName + dst).method("COPY");
        int status = response.getStatus();
        client.close();
        if (status != Response.Status.CREATED.getStatusCode()) {
            String message = "Unable to copy file " + src + " to Cloud Storage " + dst;
            LOGGER.error(message + " Status code is: " + status);
            throw new IOException(message);
        }
        LOGGER.debug("File have been copied to cload storage " + dst);
    }
}
