// Stand-in for an ICAP antivirus scanner on loopback: answers RESPMOD requests, reporting content
// that holds the EICAR test string as infected and anything else as clean.
package standin.icap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ScannerServer {

    /** The standard antivirus test string; content holding it is reported infected. */
    static final byte[] EICAR = ("X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*")
            .getBytes(StandardCharsets.US_ASCII);
    static final String THREAT = "EICAR-Test-Signature";
    private static final String IS_TAG = "\"standin-1\"";

    private ServerSocket serverSocket;
    private Thread acceptor;

    /** Listens on loopback; port 0 takes a free port (see getPort). */
    public synchronized void start(int port) throws IOException {
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        serverSocket = ss;
        acceptor = new Thread(() -> acceptLoop(ss), "icap-scanner-" + ss.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Closes the listening socket; when it returns, nothing is accepted any more. */
    public synchronized void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
            serverSocket = null;
            try {
                // the socket is released only once the accepting thread has left accept()
                acceptor.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                Thread t = new Thread(() -> handle(s), "icap-scanner-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private static void handle(Socket socket) {
        // The socket is closed after one request and every reply says Connection: close, so each
        // connection carries a single exchange, although ICAP lets one connection carry several.
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            String[] parts = requestLine.split(" ");
            if (parts.length != 3 || !parts[2].startsWith("ICAP/")) {
                reply(out, "400 Bad Request");
                return;
            }
            // Only RESPMOD is answered; OPTIONS and REQMOD get 405 here, whereas the ICAP standard
            // requires every server to answer OPTIONS.
            if (!"RESPMOD".equals(parts[0])) {
                reply(out, "405 Method Not Allowed");
                return;
            }
            Map<String, Integer> encapsulated = parseEncapsulated(headers.get("encapsulated"));
            if (encapsulated == null) {
                reply(out, "400 Bad Request");
                return;
            }
            boolean infected = false;
            Integer bodyOffset = encapsulated.get("res-body");
            if (bodyOffset != null) {
                in.readNBytes(bodyOffset);
                infected = scanChunked(in);
            }
            if (infected) {
                replyInfected(out);
            } else {
                // A clean result is always sent as 204, even when the request carried no Allow:
                // 204 header; a standard ICAP server sends 204 outside a preview only if the
                // client has allowed it.
                reply(out, "204 No Content");
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent something unreadable: nothing to answer
        }
    }

    private static Map<String, Integer> parseEncapsulated(String value) {
        if (value == null) {
            return null;
        }
        Map<String, Integer> result = new HashMap<>();
        for (String entry : value.split(",")) {
            String[] kv = entry.trim().split("=");
            if (kv.length != 2) {
                return null;
            }
            result.put(kv[0].trim(), Integer.valueOf(kv[1].trim()));
        }
        return result;
    }

    /** Reads the chunked body to its end and tells whether it holds the test string. */
    private static boolean scanChunked(InputStream in) throws IOException {
        boolean found = false;
        byte[] window = new byte[0];
        while (true) {
            String sizeLine = readLine(in);
            if (sizeLine == null) {
                throw new IOException("body ended early");
            }
            int semicolon = sizeLine.indexOf(';');
            int size = Integer.parseInt((semicolon >= 0 ? sizeLine.substring(0, semicolon) : sizeLine).trim(), 16);
            // The first zero-size chunk ends the scan. A Preview header is ignored and 100
            // Continue is never sent, so when a client sends only a preview, the scan covers just
            // the preview bytes, unlike a standard server, which can ask for the rest.
            if (size == 0) {
                // trailer lines up to the empty line
                String trailer;
                while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                    // ignored
                }
                return found;
            }
            byte[] chunk = in.readNBytes(size);
            if (chunk.length != size) {
                throw new IOException("body ended early");
            }
            readLine(in);
            if (!found) {
                // The tail of the previous chunk is kept so a string split across chunks is found.
                byte[] data = new byte[window.length + chunk.length];
                System.arraycopy(window, 0, data, 0, window.length);
                System.arraycopy(chunk, 0, data, window.length, chunk.length);
                found = indexOf(data, EICAR) >= 0;
                int keep = Math.min(EICAR.length - 1, data.length);
                window = new byte[keep];
                System.arraycopy(data, data.length - keep, window, 0, keep);
            }
        }
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void reply(OutputStream out, String status) throws IOException {
        String head = "ICAP/1.0 " + status + "\r\n"
                + "ISTag: " + IS_TAG + "\r\n"
                + "Connection: close\r\n"
                + "Encapsulated: null-body=0\r\n"
                + "\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** 200 with the threat in X-Infection-Found and X-Virus-ID, carrying a 403 page instead of the content. */
    private static void replyInfected(OutputStream out) throws IOException {
        byte[] page = ("Virus found: " + THREAT + "\n").getBytes(StandardCharsets.US_ASCII);
        String httpHead = "HTTP/1.1 403 Forbidden\r\n"
                + "Content-Type: text/plain\r\n"
                + "Content-Length: " + page.length + "\r\n"
                + "\r\n";
        String head = "ICAP/1.0 200 OK\r\n"
                + "ISTag: " + IS_TAG + "\r\n"
                + "Connection: close\r\n"
                + "X-Infection-Found: Type=0; Resolution=2; Threat=" + THREAT + ";\r\n"
                + "X-Virus-ID: " + THREAT + "\r\n"
                + "Encapsulated: res-hdr=0, res-body=" + httpHead.length() + "\r\n"
                + "\r\n";
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        msg.write(head.getBytes(StandardCharsets.US_ASCII));
        msg.write(httpHead.getBytes(StandardCharsets.US_ASCII));
        msg.write((Integer.toHexString(page.length) + "\r\n").getBytes(StandardCharsets.US_ASCII));
        msg.write(page);
        msg.write("\r\n0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.write(msg.toByteArray());
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    /** Runs the scanner on loopback; the argument is the port (default 1344). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1344;
        ScannerServer server = new ScannerServer();
        server.start(port);
        System.out.println("ICAP scanner stand-in listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
