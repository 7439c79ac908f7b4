/*
 * Writes three bootstrap sets of the example to one Nexus file, then scans them as replicates. The
 * scans run once from the command line with a set range and again through the load path the scan
 * window uses. Each time the number of columns in the numbered results file is checked.
 */
package zendavex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Replicate datasets, in a JVM of their own: a -r run keeps its set range for the process. */
class ReplicatesTest {

    @TempDir
    Path dir;

    /** loads the example and writes three resampled sets of it, as Permutation does */
    private Path replicates(String data) throws Exception {
        ZendaVex.run(new String[] {"-c", "-i", data});
        Taxon[] taxa = ZendaVex.getAllTaxon();
        // Preserved first, so each resampled set is drawn from the original columns and not from
        // the previous set.
        for (Taxon t : taxa)
            t.preserveMatrix();
        for (int dataset = 1; dataset <= 3; dataset++)
            Permutator.permuteSequences(taxa, dataset, true, true);
        Path replicates = dir.resolve("recombinant-resampled.nex");
        assertTrue(NexusIO.containsMultipleDataSets(replicates.toFile()));
        return replicates;
    }

    @Test
    void writtenDatasetsScanAsReplicatesInTheirRange() throws Exception {
        String data = Support.example(dir).toString();
        Path replicates = replicates(data);

        // -bs 2 and -es 3 give the range, so the results file is 2to3 and holds two columns.
        ZendaVex.run(new String[] {"-c", "-i", data, "-r", replicates.toString(), "-bs", "2", "-es", "3"});
        Support.awaitScans();
        Support.assertColumns(dir.resolve("recombinant-resampled-results-2to3.csv"), 2);
    }

    @Test
    void aSecondRunFromTheScanWindowNumbersTheSetsFromOne() throws Exception {
        Path replicates = replicates(Support.example(dir).toString());
        IOHandler.loadFile(replicates.toFile());  // File > Load
        // Start twice in the scan window: all sets, then sets 2 to 3
        ScanWindow.setStartDatasetCLI(-1);
        // A start of -1 scans every set, which gives 1to3 with three columns. The range 2 to 3
        // that follows writes 2to3 with two.
        NexusIO.loadData(replicates.toFile());
        Support.awaitScans();
        Support.assertColumns(dir.resolve("recombinant-resampled-results-1to3.csv"), 3);
        ScanWindow.setStartDatasetCLI(2);
        ScanWindow.setEndDatasetCLI(3);
        NexusIO.loadData(replicates.toFile());
        Support.awaitScans();
        Support.assertColumns(dir.resolve("recombinant-resampled-results-2to3.csv"), 2);
    }
}
