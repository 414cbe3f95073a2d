/*
 * Checks that both sequence sources hand out consecutive ids from the bound data source. For
 * EssIdSequence, current equals the last value next returned.
 */
package oracle.essbase.platform.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.host.WebAppLauncher;

class SequencesTest {

    @BeforeAll
    static void database() throws Exception {
        WebAppLauncher.bindDataSource();
    }

    @Test
    void theIdSequenceGivesNextThenCurrent() throws Exception {
        long next = EssIdSequence.next();
        assertEquals(next, EssIdSequence.current());
        assertEquals(next + 1, EssIdSequence.next());
    }

    @Test
    void theSequenceTableHandsOutConsecutiveNumbers() throws Exception {
        long first = EssbaseSeqManager.next("ESSBASE_IDGEN_SEQUENCE");
        long second = EssbaseSeqManager.next("ESSBASE_IDGEN_SEQUENCE");
        assertEquals(first + 1, second);
        // For the sequence table, current is one past the last next, unlike EssIdSequence.
        assertEquals(second + 1, EssbaseSeqManager.current("ESSBASE_IDGEN_SEQUENCE"));
    }
}
