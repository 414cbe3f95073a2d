/*
 * Hands out random ints from one shared SecureRandom; values may be negative and may repeat.
 */
package oracle.essbase.platform.security.session;

import java.security.SecureRandom;
import java.util.Random;

public class IDGenerator {
    private static Random random = new SecureRandom();

    public static int next() {
        return random.nextInt();
    }
}
