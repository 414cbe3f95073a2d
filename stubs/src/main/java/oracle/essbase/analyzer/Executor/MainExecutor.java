// Stand-in for the performance analyzer's executor: it only logs the folders and the interval
// it was started with and returns.
package oracle.essbase.analyzer.Executor;

import java.util.Arrays;
import java.util.logging.Logger;

public class MainExecutor {

    public static void main(String[] args) {
        Logger.getLogger(MainExecutor.class.getName()).info("Performance analyzer started with " + Arrays.toString(args));
    }
}
