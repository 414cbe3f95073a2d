/*
 * Runs this class's main in a child JVM with the same class path and checks its output for the
 * line that the registered termination listener prints as the process exits.
 */
package oracle.essbase.platform.email.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class TerminationHookTest {

    /** Registers a listener and lets the process end. */
    public static void main(String[] args) {
        TerminationHook.addTerminationHookListener(() -> System.out.println("listener called at exit"));
    }

    @Test
    void listenersAreCalledWhenTheProcessEnds() throws Exception {
        // Uses the launcher from the running JVM's own home, so the child runs on the same Java
        // version.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), TerminationHookTest.class.getName())
                .redirectErrorStream(true).start();
        // Reads all output until the stream ends before waiting, so the child never blocks on a
        // full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Exit code 0 shows that main returned normally and that the listener did not break
        // shutdown.
        assertEquals(0, process.waitFor());
        assertTrue(output.contains("listener called at exit"), output);
    }
}
