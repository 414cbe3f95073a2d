// Stand-in for the ODL logging library's levels, mapped onto java.util.logging values.
package oracle.core.ojdl.logging;

import java.util.logging.Level;

public class ODLLevel extends Level {

    private static final long serialVersionUID = 1L;

    public static final ODLLevel TRACE = new ODLLevel("TRACE", Level.FINE.intValue());
    public static final ODLLevel NOTIFICATION = new ODLLevel("NOTIFICATION", Level.INFO.intValue());
    public static final ODLLevel WARNING = new ODLLevel("WARNING", Level.WARNING.intValue());
    public static final ODLLevel ERROR = new ODLLevel("ERROR", Level.SEVERE.intValue());
    public static final ODLLevel INCIDENT_ERROR = new ODLLevel("INCIDENT_ERROR", Level.SEVERE.intValue() + 100);

    protected ODLLevel(String name, int value) {
        super(name, value);
    }
}
