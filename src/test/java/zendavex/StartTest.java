/*
 * Starts the program with the example alignment and the option -n 1, waits until every scan thread
 * has ended, then expects 70 quartets in the latest result and all four result views enabled in
 * the menu.
 */
package zendavex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A null distribution asked for at the start, with the window, in a JVM of its own. */
class StartTest {

    @TempDir
    Path dir;

    @Test
    void nullDistributionRunsOnceTheWindowIsUp() throws Exception {
        ZendaVex.run(new String[] {"-i", Support.example(dir).toString(), "-n", "1"});
        Support.awaitScans();
        assertEquals(70, Support.result().size());
        for (String view : new String[] {"Highway Plot", "Occupancy Plot", "Quartet Mapping", "Taxon Ranking"})
            assertTrue(Support.menuItem(view).isEnabled(), view);
    }
}
