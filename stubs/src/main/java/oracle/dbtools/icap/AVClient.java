// Stand-in for the ICAP antivirus client library: a small ICAP (RFC 3507) client that sends the
// content to a scanner as an encapsulated HTTP response (RESPMOD) and reads the verdict.
package oracle.dbtools.icap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AVClient {

    /** Outcome of a scan. ERROR: the scanner answered, but not with a verdict. */
    public enum STATUS {
        CLEAN, INFECTED, UNAVAILABLE, ERROR
    }

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 60000;
    private static final int CHUNK = 8192;

    private final String host;
    private final int port;
    private final String service;
    private boolean printInfect;

    public AVClient(String host, int port, String service) {
        this.host = host;
        this.port = port;
        this.service = service;
    }

    /** When set, an infection found is printed with the threat name the scanner gives. */
    public void setPrintInfect(boolean printInfect) {
        this.printInfect = printInfect;
    }

    public STATUS scanfile(String path) throws ICAPUnavailableException, IOException {
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            return scan(in, file.getName(), file.length());
        }
    }

    public STATUS scanInputStream(InputStream in, String fileName, long length)
            throws ICAPUnavailableException, IOException {
        return scan(in, fileName, length);
    }

    private STATUS scan(InputStream in, String fileName, long length) throws ICAPUnavailableException, IOException {
        Socket socket = new Socket();
        try {
            try {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            } catch (IOException e) {
                throw new ICAPUnavailableException("ICAP server not available at " + host + ":" + port, e);
            }
            socket.setSoTimeout(READ_TIMEOUT_MS);
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            sendRequest(out, in, fileName, length);
            return readVerdict(new BufferedInputStream(socket.getInputStream()), fileName);
        } finally {
            socket.close();
        }
    }

    private void sendRequest(OutputStream out, InputStream in, String fileName, long length) throws IOException {
        String name = fileName == null ? "stream" : fileName;
        String reqHdr = "GET /" + URLEncoder.encode(name, StandardCharsets.UTF_8) + " HTTP/1.1\r\n"
                + "Host: " + host + "\r\n\r\n";
        String resHdr = "HTTP/1.1 200 OK\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + (length >= 0 ? "Content-Length: " + length + "\r\n" : "")
                + "\r\n";
        byte[] req = reqHdr.getBytes(StandardCharsets.US_ASCII);
        byte[] res = resHdr.getBytes(StandardCharsets.US_ASCII);
        String icap = "RESPMOD icap://" + host + ":" + port + "/" + service + " ICAP/1.0\r\n"
                + "Host: " + host + "\r\n"
                + "Allow: 204\r\n"
                + "Connection: close\r\n"
                + "Encapsulated: req-hdr=0, res-hdr=" + req.length + ", res-body=" + (req.length + res.length) + "\r\n"
                + "\r\n";
        out.write(icap.getBytes(StandardCharsets.US_ASCII));
        out.write(req);
        out.write(res);

        // The content goes as HTTP chunks, at most length bytes when the length is known.
        long left = length >= 0 ? length : Long.MAX_VALUE;
        byte[] buf = new byte[CHUNK];
        int n;
        while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
            out.write((Integer.toHexString(n) + "\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(buf, 0, n);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            left -= n;
        }
        out.write("0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private STATUS readVerdict(InputStream in, String fileName) throws IOException {
        String statusLine = readLine(in);
        if (statusLine == null) {
            throw new IOException("ICAP server closed the connection without an answer");
        }
        String[] parts = statusLine.split(" ", 3);
        if (parts.length < 2 || !parts[0].startsWith("ICAP/")) {
            throw new IOException("Not an ICAP answer: " + statusLine);
        }
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        switch (parts[1]) {
            case "204":
                return STATUS.CLEAN;
            case "200":
                String threat = headers.get("x-infection-found");
                if (threat == null) {
                    threat = headers.get("x-virus-id");
                }
                if (threat == null) {
                    return STATUS.CLEAN;
                }
                if (printInfect) {
                    System.out.println("Infected: " + fileName + " " + threat);
                }
                return STATUS.INFECTED;
            default:
                return STATUS.ERROR;
        }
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
}
