// Stand-in for the cloud object store on loopback (Swift-style paths /auth/v1.0 and
// /v1/<account>/<container>/<object>), keeping objects as files under a folder.
package standin.objectstore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Settings (system properties, read by the no-argument constructor):
 * standin.objectstore.user (default "storageuser"), standin.objectstore.password (default
 * "storagepass"), standin.objectstore.dir (default ${java.io.tmpdir}/standin-objectstore).
 * Objects are kept as files at dir/account/container/object.
 * Calls on objects and containers need either an X-Auth-Token that GET /auth/v1.0 issued for the
 * account in the path, or an Authorization: Basic header carrying user:password.
 */
public class ObjectStoreServer {

    public static final String DEFAULT_USER = "storageuser";
    public static final String DEFAULT_PASSWORD = "storagepass";

    private final Path root;
    private final String user;
    private final String password;
    /** token -> account it was issued for */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private HttpServer objectServer;
    private HttpServer authServer;

    public ObjectStoreServer() {
        this(Paths.get(System.getProperty("standin.objectstore.dir",
                        Paths.get(System.getProperty("java.io.tmpdir"), "standin-objectstore").toString())),
                System.getProperty("standin.objectstore.user", DEFAULT_USER),
                System.getProperty("standin.objectstore.password", DEFAULT_PASSWORD));
    }

    public ObjectStoreServer(Path root, String user, String password) {
        this.root = root.toAbsolutePath().normalize();
        this.user = user;
        this.password = password;
    }

    /**
     * Listens on loopback at objectPort (0 takes a free port), and also at authPort when it is not
     * negative: the client asks for its token at the storage host without a port, i.e. port 80.
     * Both ports answer every call.
     */
    public synchronized void start(int objectPort, int authPort) throws IOException {
        Files.createDirectories(root);
        objectServer = listen(objectPort);
        if (authPort >= 0) {
            try {
                authServer = listen(authPort);
            } catch (IOException e) {
                objectServer.stop(0);
                objectServer = null;
                throw e;
            }
        }
    }

    private HttpServer listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server;
    }

    public synchronized int getPort() {
        return objectServer.getAddress().getPort();
    }

    /** The auth port, or -1 when none was opened. */
    public synchronized int getAuthPort() {
        return authServer == null ? -1 : authServer.getAddress().getPort();
    }

    public synchronized void stop() {
        if (objectServer != null) {
            objectServer.stop(0);
            objectServer = null;
        }
        if (authServer != null) {
            authServer.stop(0);
            authServer = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/auth/v1.0")) {
                authenticate(ex, method);
                return;
            }
            if (!path.startsWith("/v1/")) {
                send(ex, 404);
                return;
            }
            String[] seg = path.substring(4).split("/", 3);
            String account = seg[0];
            String container = seg.length > 1 ? seg[1] : "";
            String object = seg.length > 2 ? seg[2] : "";
            if (account.isEmpty() || container.isEmpty()) {
                send(ex, 404);
                return;
            }
            if (!authorized(ex, account)) {
                send(ex, 401);
                return;
            }
            Path accountDir = root.resolve(account).normalize();
            Path containerDir = accountDir.resolve(container).normalize();
            if (!accountDir.getParent().equals(root) || !containerDir.getParent().equals(accountDir)) {
                send(ex, 400);
                return;
            }
            if (object.isEmpty()) {
                // Any method but PUT on a container path answers 405 in this stub, whereas Swift
                // lists the container's objects on GET, gives its metadata on HEAD and removes an
                // empty container on DELETE.
                if (!method.equals("PUT")) {
                    send(ex, 405);
                    return;
                }
                // 201 for a new container, 202 when it exists already
                boolean exists = Files.isDirectory(containerDir);
                Files.createDirectories(containerDir);
                send(ex, exists ? 202 : 201);
                return;
            }
            Path file = objectPath(containerDir, object);
            if (file == null) {
                send(ex, 400);
                return;
            }
            switch (method) {
                case "PUT":
                    if (!Files.isDirectory(containerDir)) {
                        send(ex, 404);
                        return;
                    }
                    Files.createDirectories(file.getParent());
                    try (InputStream in = ex.getRequestBody()) {
                        // Only the request body is stored here; Content-Type, X-Object-Meta
                        // headers and any ETag sent with the upload are ignored, unlike Swift,
                        // which keeps them with the object and checks the ETag.
                        Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
                    }
                    send(ex, 201);
                    return;
                case "GET":
                    if (!Files.isRegularFile(file)) {
                        send(ex, 404);
                        return;
                    }
                    // Every object comes back as application/octet-stream with no ETag or
                    // Last-Modified header, unlike Swift, which returns the Content-Type stored at
                    // upload along with those headers.
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    ex.sendResponseHeaders(200, Files.size(file));
                    try (OutputStream out = ex.getResponseBody()) {
                        Files.copy(file, out);
                    }
                    return;
                case "DELETE":
                    send(ex, Files.isRegularFile(file) && Files.deleteIfExists(file) ? 204 : 404);
                    return;
                case "COPY":
                    copy(ex, accountDir, file);
                    return;
                // HEAD and POST on an object land here and get 405, where Swift answers HEAD with
                // the object's headers and POST by replacing its metadata.
                default:
                    send(ex, 405);
            }
        } finally {
            ex.close();
        }
    }

    /** GET /auth/v1.0 with X-Storage-User "account:user" and X-Storage-Pass. */
    private void authenticate(HttpExchange ex, String method) throws IOException {
        if (!method.equals("GET")) {
            send(ex, 405);
            return;
        }
        String storageUser = ex.getRequestHeaders().getFirst("X-Storage-User");
        String pass = ex.getRequestHeaders().getFirst("X-Storage-Pass");
        int colon = storageUser == null ? -1 : storageUser.indexOf(':');
        if (colon <= 0 || !storageUser.substring(colon + 1).equals(user) || !password.equals(pass)) {
            send(ex, 401);
            return;
        }
        String token = "AUTH_tk" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, storageUser.substring(0, colon));
        // Only X-Auth-Token is returned; Swift's v1.0 auth also sends X-Storage-Url, so a client
        // of this stub has to build the /v1/account path itself.
        ex.getResponseHeaders().set("X-Auth-Token", token);
        send(ex, 200);
    }

    private boolean authorized(HttpExchange ex, String account) {
        String token = ex.getRequestHeaders().getFirst("X-Auth-Token");
        if (token != null && account.equals(tokens.get(token))) {
            return true;
        }
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            try {
                String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                        StandardCharsets.UTF_8);
                return decoded.equals(user + ":" + password);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return false;
    }

    /** COPY with Destination "container/object" (a leading slash is allowed), in the same account. */
    private void copy(HttpExchange ex, Path accountDir, Path source) throws IOException {
        String destination = ex.getRequestHeaders().getFirst("Destination");
        if (destination == null) {
            send(ex, 412);
            return;
        }
        String[] seg = (destination.startsWith("/") ? destination.substring(1) : destination).split("/", 2);
        if (seg.length < 2 || seg[0].isEmpty() || seg[1].isEmpty()) {
            send(ex, 412);
            return;
        }
        Path destContainer = accountDir.resolve(seg[0]).normalize();
        Path target = destContainer.getParent().equals(accountDir) ? objectPath(destContainer, seg[1]) : null;
        if (target == null) {
            send(ex, 400);
            return;
        }
        if (!Files.isRegularFile(source) || !Files.isDirectory(destContainer)) {
            send(ex, 404);
            return;
        }
        Files.createDirectories(target.getParent());
        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
        send(ex, 201);
    }

    /** The file of an object, or null when the name would lead outside its container. */
    private static Path objectPath(Path containerDir, String object) {
        Path file = containerDir.resolve(object).normalize();
        return file.startsWith(containerDir) && !file.equals(containerDir) ? file : null;
    }

    private static void send(HttpExchange ex, int status) throws IOException {
        ex.sendResponseHeaders(status, -1);
    }

    /**
     * Runs the store on loopback. Arguments: object port (default 8089), auth port (default 80;
     * -1 for none). Settings as in the class comment.
     */
    public static void main(String[] args) throws Exception {
        int objectPort = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        int authPort = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        ObjectStoreServer server = new ObjectStoreServer();
        server.start(objectPort, authPort);
        System.out.println("Object store stand-in on 127.0.0.1:" + server.getPort()
                + (server.getAuthPort() >= 0 ? " (auth also on " + server.getAuthPort() + ")" : "")
                + ", folder " + server.root);
    }
}
