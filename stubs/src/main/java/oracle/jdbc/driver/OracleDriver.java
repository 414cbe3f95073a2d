// Stand-in for the JDBC driver class that DBConnectionFactory loads: it hands every connection on
// to H2's driver (the URL selects the compatibility mode).
package oracle.jdbc.driver;

public class OracleDriver extends org.h2.Driver {
    static {
        org.h2.Driver.load();
    }
}
