/*
 * Drives the trajectory calculators directly and through whole scans. A recombinant alignment must
 * carry the first quartet from topology 1 to topology 2 under every DNA and protein method. A
 * window without informative columns must sit at the centre, and alpha scaling must apply only
 * once. The distance formulas must agree and honour the mask, and the protein matrix reader must
 * cope with blank lines and a missing file.
 */
package zendavex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The scan engine, as ZendaVex picks its calculator by method type. */
class EngineTest {

    @TempDir
    Path dir;

    /** Scans the loaded alignment in the calling thread with the given method. */
    private static QuartetSet scan(int method) {
        // Method type and ranking results are static, so they are set and cleared before every
        // scan. run is called directly, so the result is ready when it returns.
        ScanWindow.setMethodType(method);
        NexusIO.resetRankingResults();
        ZendaVex scan = new ZendaVex();
        scan.run();
        return scan.getResult();
    }

    /** The quartet's point moves from the corner of wx|yz to that of wy|xz. */
    private static void assertRecombinant(QuartetSet result, String what) {
        Triplet[] trajectory = result.getTrajectory(0);
        // The tolerance is 1/3, half the 2/3 gap between neighbouring corners, so it tells the two
        // corners apart.
        assertEquals(0, trajectory[0].getPhi(), 1.0 / 3, what + " starts at topology 1");
        assertEquals(2.0 / 3, trajectory[trajectory.length - 1].getPhi(), 1.0 / 3, what + " ends at topology 2");
        assertEquals(50, trajectory[0].getC(), what);
        assertEquals(950, trajectory[trajectory.length - 1].getC(), what);
    }

    @Test
    void everyCalculatorFamilyFollowsTheRecombination() throws Exception {
        ZendaVex.run(new String[] {"-c", "-i", Support.recombinant(dir.resolve("dna.fas"), "acgt").toString()});
        for (int method = 0; method <= 5; method++)
            assertRecombinant(scan(method), "DNA method " + method);

        ZendaVex.run(new String[] {"-c", "-i", Support.recombinant(dir.resolve("protein.fas"), "arndcqeghilkmfpstwyv").toString()});
        // The twenty amino-acid letters must switch the data type away from DNA before the protein
        // methods run.
        assertFalse(Taxon.isDNAorRNA());
        for (int method : new int[] {2, 3, 4, 8})
            assertRecombinant(scan(method), "protein method " + method);
    }

    @Test
    void windowWithoutSupportSitsAtTheCentreAndWarns() {
        // Four identical sequences give no column that favours one topology over another.
        Taxon[] taxa = new Taxon[4];
        for (int i = 0; i < 4; i++) {
            taxa[i] = new Taxon("t" + i);
            taxa[i].setCharacterMatrix("acgtacgtacgtacgtacgt");
        }
        // Centres 5, 10 and 15 at step 5 give the three points checked below.
        ZendaVex.setWindowSize(10);
        ZendaVex.setFirstWindow(5);
        ZendaVex.setLastWindow(15);
        ZendaVex.setStepSize(5);
        TrajectoryCalculator calculator = new MaximumParsimonyCalculator(taxa);
        Triplet[] trajectory = calculator.calculate(new Quartet(0, 1, 2, 3));

        assertTrue(calculator.getWarning());
        assertEquals(3, trajectory.length);
        for (Triplet t : trajectory) {
            assertEquals(0, t.getDistance());
            assertEquals(0, t.getSupport());
        }
    }

    @Test
    void alphaScalingHappensOnce() throws Exception {
        ZendaVex.run(new String[] {"-c", "-i", Support.example(dir).toString()});
        QuartetSet result = scan(1);
        Triplet[] trajectory = result.getTrajectory(result.size() - 1);
        // Distances are copied out before scaling and read back through getTrajectory afterwards,
        // so the check holds whether scaling changes the points in place or replaces them.
        double[] before = new double[trajectory.length];
        for (int k = 0; k < before.length; k++)
            before[k] = trajectory[k].getDistance();

        result.multiplySupportByAlpha();
        double[] once = new double[trajectory.length];
        boolean scaled = false;
        for (int k = 0; k < once.length; k++) {
            once[k] = result.getTrajectory(result.size() - 1)[k].getDistance();
            // 1e-12 allows for rounding where a point does not move, while a drop of more than
            // 1e-6 counts as real scaling.
            assertTrue(once[k] <= before[k] + 1e-12);
            scaled |= once[k] < before[k] - 1e-6;
        }
        assertTrue(scaled, "windows with less than the largest support move to the centre");

        // A second call must leave every distance exactly as the first call left it.
        result.multiplySupportByAlpha();
        for (int k = 0; k < once.length; k++)
            assertEquals(once[k], result.getTrajectory(result.size() - 1)[k].getDistance());
    }

    /**
     * Every DNA distance of s and t, from the window 240..249 as it stands, and from 240..259 with
     * 250..259 masked: there s and t differ in every column. The window holds one a/g, one c/t
     * and one a/c difference.
     */
    @Test
    void distanceCalculatorsAgreeAndSkipMaskedColumns() throws Exception {
        // Outside 240..249 every column pairs a with c, a transversion, so an unmasked wider
        // window would change every distance.
        char[] s = new char[500], t = new char[500];
        Arrays.fill(s, 'a');
        Arrays.fill(t, 'c');
        "acgtacgtac".getChars(0, 10, s, 240);
        "gcgtatgtaa".getChars(0, 10, t, 240);
        ZendaVex.setWindowSize(10);
        double[] expected = new double[6];
        // expected is indexed by the type constants, which the masked loop below reuses to compare
        // type for type.
        for (int type = DistanceCalculator.K2P; type <= DistanceCalculator.TN; type++) {
            DistanceCalculator c = new DistanceCalculator(null, type);
            c.processWindow(245, s, s, t, t, null);
            // For K2P this is -1/2 ln(1 - 2P - Q) - 1/4 ln(1 - 2Q) with P = 0.2 and Q = 0.1, so
            // the logarithms are of 0.5 and 0.8.
            expected[type] = c.delta(245, s, t);
        }
        // transitions 0.2 and transversions 0.1
        assertEquals(-0.5 * Math.log(0.5) - 0.25 * Math.log(0.8), expected[DistanceCalculator.K2P], 1e-12);

        ZendaVex.setWindowSize(20);
        boolean[] mask = new boolean[500];
        Arrays.fill(mask, 250, 260, true);
        // The labels matter because the HKY row names the pair by label, which gives s,t for
        // indices 0 and 1.
        ZendaVex.setTaxon(new Taxon[] {new Taxon("s"), new Taxon("t"), new Taxon("u"), new Taxon("v")});
        TrajectoryCalculator kimura = new KimuraCalculator(null), tn = new TNCalculator(null), hky = new HKYCalculator(null);
        for (TrajectoryCalculator c : new TrajectoryCalculator[] {kimura, tn, hky}) {
            c.useMask = true;
            c.mask = mask;
        }
        for (int type = DistanceCalculator.K2P; type <= DistanceCalculator.TN; type++) {
            DistanceCalculator c = new DistanceCalculator(null, type);
            c.useMask = true;
            c.mask = mask;
            c.processWindow(250, s, s, t, t, null);
            assertEquals(expected[type], c.delta(250, s, t), 1e-12, "type " + type);
        }
        // with s, s, t, t the pairing of s with t gets the whole support: the distance of s and t
        assertEquals(expected[DistanceCalculator.K2P], kimura.processWindow(250, s, s, t, t, null).getSupport(), 1e-12);
        assertEquals(expected[DistanceCalculator.TN], tn.processWindow(250, s, s, t, t, null).getSupport(), 1e-12);
        // HKY is checked through the file it writes for its first window, in the working
        // directory. The file is deleted after reading so a later run cannot read a stale row.
        hky.processWindow(250, s, t, s, t, new Quartet(0, 1, 2, 3));
        Path csv = Paths.get("first-window.csv");
        String row = Files.readString(csv);
        Files.delete(csv);
        assertTrue(row.startsWith("s,t,"), row);
        // substring(4) drops the leading s,t, and what remains must equal the F84 distance.
        assertEquals(expected[DistanceCalculator.F84], Double.parseDouble(row.trim().substring(4)), 1e-12);
    }

    @Test
    void weightedLeastSquaresLeavesOutPairsAtDistanceZero() {
        // taxa 1 and 2 alike, as are 3 and 4: the tree 12|34 fits every distance
        assertEquals(0, new quartetDistanceTree(0, 0.2, 0.2, 0.2, 0.2, 0).getwLS());
    }

    @Test
    void proteinMatrixSkipsBlankLinesAndReportsAMissingFile() throws Exception {
        // A comment line, an indented header, blank lines between rows, and entries split by
        // varying spaces.
        Path file = Files.writeString(dir.resolve("matrix"), "# two symbols\n  A  R\n\nA  4 -1\n\nR -1  5\n");
        ProteinMatrix matrix = new ProteinMatrix(file.toString());
        // Lower-case lookups must find the upper-case header symbols.
        assertEquals(-1, matrix.delta('a', 'r'));
        assertEquals(5, matrix.delta('r', 'r'));
        // A missing file must be reported without an exception reaching the caller.
        assertDoesNotThrow(() -> new ProteinMatrix(dir.resolve("missing").toString()));
    }
}
