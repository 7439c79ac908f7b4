package zendavex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The scan engine, as ZendaVex picks its calculator by method type. */
class EngineTest {

    @TempDir
    Path dir;

    /** Scans the loaded alignment in the calling thread with the given method. */
    private static QuartetSet scan(int method) {
        ScanWindow.setMethodType(method);
        NexusIO.resetRankingResults();
        ZendaVex scan = new ZendaVex();
        scan.run();
        return scan.getResult();
    }

    /** The quartet's point moves from the corner of wx|yz to that of wy|xz. */
    private static void assertRecombinant(QuartetSet result, String what) {
        Triplet[] trajectory = result.getTrajectory(0);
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
        assertFalse(Taxon.isDNAorRNA());
        for (int method : new int[] {2, 3, 4, 8})
            assertRecombinant(scan(method), "protein method " + method);
    }

    @Test
    void windowWithoutSupportSitsAtTheCentreAndWarns() {
        Taxon[] taxa = new Taxon[4];
        for (int i = 0; i < 4; i++) {
            taxa[i] = new Taxon("t" + i);
            taxa[i].setCharacterMatrix("acgtacgtacgtacgtacgt");
        }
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
        double[] before = new double[trajectory.length];
        for (int k = 0; k < before.length; k++)
            before[k] = trajectory[k].getDistance();

        result.multiplySupportByAlpha();
        double[] once = new double[trajectory.length];
        boolean scaled = false;
        for (int k = 0; k < once.length; k++) {
            once[k] = result.getTrajectory(result.size() - 1)[k].getDistance();
            assertTrue(once[k] <= before[k] + 1e-12);
            scaled |= once[k] < before[k] - 1e-6;
        }
        assertTrue(scaled, "windows with less than the largest support move to the centre");

        result.multiplySupportByAlpha();
        for (int k = 0; k < once.length; k++)
            assertEquals(once[k], result.getTrajectory(result.size() - 1)[k].getDistance());
    }
}
