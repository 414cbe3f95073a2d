/*
 * Reads and replaces the odbc.ini file under the domain config directory as UTF-8 text, only for
 * users with the admin role and only when the deployment is not a managed service. Both methods
 * are static synchronized and check access before touching the file, so callers of this class
 * cannot interleave a read with a write.
 */
package oracle.essbase.platform.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import oracle.essbase.platform.security.session.Session;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.PlatformLogger;
import oracle.essbase.platform.util.PlatformSecurityException;

public class ODBCConfiguration {
	private static PlatformLogger LOG = CommonLogger.createLogger(ODBCConfiguration.class);

    /**
     * The path is resolved once, when the class loads. If the property is unset, the path starts
     * with "null".
     */
    private static final String PATH =
    		System.getProperty("oracle.domain.config.dir") + "/bienv/core/odbc.ini";

    public synchronized static String read() throws IOException, PlatformSecurityException {
        checkAccess();
        try {
            return new String(Files.readAllBytes(Paths.get(PATH)), StandardCharsets.UTF_8);
        }catch (IOException e) {
        	LOG.error(e);
            throw e;
        }
    }

    public synchronized static void write(String content) throws IOException, PlatformSecurityException {
        checkAccess();
        File f = new File(PATH);
        // Before writing, the current file is renamed to odbc.ini.orig after any earlier copy is
        // deleted, so only the most recent previous content is kept.
        File g = new File(PATH + ".orig");
        g.delete();
        f.renameTo(g);
        // A failure to open the file is rethrown as IOException. PrintWriter reports write errors
        // only through checkError, not by throwing.
        try (PrintWriter out = new PrintWriter(f, StandardCharsets.UTF_8.name())) {
            out.print(content);
        } catch (FileNotFoundException | UnsupportedEncodingException e) {
        	LOG.error(e);
            throw new IOException(e);
        }
    }

    private static void checkAccess() throws PlatformSecurityException {
        // The managed-service check comes first, so on a managed service even administrators get
        // ODBC_MANAGED_ERROR.
        if (PSMEncryptionUtil.isManagedService()) {
            throw new PlatformSecurityException("ODBC_MANAGED_ERROR"); //$NON-NLS-1$
        }
        if (!Session.getSession().getUser().hasAdminRole()) {
            throw new PlatformSecurityException("ODBC_PERMISSION_ERROR"); //$NON-NLS-1$
        }
    }

}
