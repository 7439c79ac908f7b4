/*
 * Covers resampling: null-distribution runs and their numbered results files, permutation and
 * bootstrap of columns, the taxon and group ranking, groups taken from labels, and the P-value
 * summary of the ranking panel. Several tests change static settings such as clustering and the
 * taxon list, and switch clustering back off when done.
 */
package zendavex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Null distributions, resampling and the taxon ranking. */
class ResamplingTest {

    @TempDir
    Path dir;

    @Test
    void nullDistributionWritesNumberedResults() throws Exception {
        String data = Support.example(dir).toString();
        ZendaVex.run(new String[] {"-c", "-i", data, "-n", "3"});
        Support.awaitScans();
        Support.assertColumns(dir.resolve("recombinant-results-1to3.csv"), 3);

        // A second run over the same data numbers its sets on from 4.
        ZendaVex.run(new String[] {"-c", "-i", data, "-n", "3"});
        Support.awaitScans();
        Support.assertColumns(dir.resolve("recombinant-results-4to6.csv"), 3);
    }

    /** one taxon whose columns are all different, and a second in step with it */
    private static Taxon[] numberedColumns() {
        Taxon[] taxa = {new Taxon("a"), new Taxon("b")};
        char[] a = new char[1000], b = new char[1000];
        for (int i = 0; i < a.length; i++) {
            // Every column holds a character of its own, and b keeps the same offset from a, so
            // each column can be followed through resampling.
            a[i] = (char) (1000 + i);
            b[i] = (char) (5000 + i);
        }
        taxa[0].setMatrix(a);
        taxa[1].setMatrix(b);
        for (Taxon t : taxa)
            t.preserveMatrix();
        return taxa;
    }

    @Test
    void permutationKeepsEveryColumnOnceInOneOrder() {
        Taxon[] taxa = numberedColumns();
        // Permutation, with nothing written.
        Permutator.permuteSequences(taxa, 1, false, false);
        char[] a = taxa[0].getMatrix(), sorted = a.clone();
        Arrays.sort(sorted);
        assertFalse(Arrays.equals(a, sorted), "columns in a new order");
        for (int i = 0; i < a.length; i++) {
            // The sorted columns must be exactly 1000 to 1999, each once.
            assertEquals(1000 + i, sorted[i]);
            // b must move with a, column for column.
            assertEquals(a[i] - 1000, taxa[1].getMatrix()[i] - 5000);
        }
    }

    @Test
    void bootstrapDrawsFromTheOriginalColumns() {
        Taxon[] taxa = numberedColumns();
        for (int dataset = 1; dataset <= 20; dataset++)
            Permutator.permuteSequences(taxa, dataset, true, false);
        // drawing from the previous dataset would leave few distinct columns after 20 rounds
        long distinct = new String(taxa[0].getMatrix()).chars().distinct().count();
        // A bootstrap of 1000 columns keeps about 1000 × (1 − 1/e) ≈ 632 distinct ones, and the
        // bounds leave room around that.
        assertTrue(distinct > 550 && distinct < 720, distinct + " distinct columns");
        for (int i = 0; i < 1000; i++)
            assertEquals(taxa[0].getMatrix()[i] - 1000, taxa[1].getMatrix()[i] - 5000);
    }

    /** six taxa, four quartets in the sorted order of their variances 1 to 4 */
    private static QuartetSet quartets() {
        Taxon[] taxa = new Taxon[6];
        for (int i = 0; i < taxa.length; i++)
            taxa[i] = new Taxon("t" + i);
        ZendaVex.setTaxon(taxa);
        // With variances 1 to 4, t0 is in q0 and q2, so its average is (1 + 3) / 2 = 2.00. t2 is
        // in all four: (1 + 2 + 3 + 4) / 4 = 2.50. t3 is in q0, q1 and q3: (1 + 2 + 4) / 3 = 2.33.
        Quartet[] q = {new Quartet(0, 2, 3, 4), new Quartet(1, 2, 3, 5), new Quartet(0, 2, 4, 5), new Quartet(2, 3, 4, 5)};
        for (int i = 0; i < q.length; i++)
            q[i].setVariance(i + 1);
        return new QuartetSet(q);
    }

    private static String ranking(Rank[] ranks) {
        StringBuilder s = new StringBuilder();
        for (Rank r : ranks)
            s.append(String.format("%s=%.2f/%d ", r.getLabel(), r.getValue(), r.getQuartetCount()));
        return s.toString().trim();
    }

    @Test
    void rankingLeavesOutTaxaAndRanksGroups() {
        QuartetSet set = quartets();
        ZendaVex.setClusterQuartets(false);
        assertEquals("t0=2.00/2 t1=2.00/1 t3=2.33/3 t2=2.50/4 t4=2.67/3 t5=3.00/3", ranking(set.frequencies(6, false)));
        // An excluded taxon still gets a row, with value 0 and count 0, which sorts first.
        assertEquals("t0=0.00/0 t1=1.00/1 t2=2.00/2 t3=2.00/2 t5=2.00/2 t4=3.00/1",
                ranking(set.frequencies(6, true, new int[] {0})));

        ZendaVex.setupTaxaGroups(6);
        // Groups are numbered from 1 here, while the names array starts at 0.
        ZendaVex.setTaxaGroup(1, new int[] {0, 1});
        for (int g = 2; g <= 5; g++)
            ZendaVex.setTaxaGroup(g, new int[] {g});
        ZendaVex.setGroupNames(new Object[] {"g1", "g2", "g3", "g4", "g5"});
        ZendaVex.setClusterQuartets(true);
        // g1 covers t0 and t1, so q0, q1 and q2 count once each: (1 + 2 + 3) / 3 = 2.00 over 3.
        assertEquals("g1=2.00/3 g3=2.33/3 g2=2.50/4 g4=2.67/3 g5=3.00/3", ranking(set.frequencies(6, false)));
        assertEquals("g1=0.00/0 g2=3.00/1 g3=3.00/1 g4=3.00/1 g5=3.00/1",
                ranking(set.frequencies(6, true, new int[] {0, 1})));
        // Clustering is static, so it is switched off for the tests that follow.
        ZendaVex.setClusterQuartets(false);
    }

    @Test
    void autoGroupsTakeTwoCharactersOfALabelStartingWithADigit() throws Exception {
        StringBuilder fasta = new StringBuilder();
        for (String label : new String[] {"1", "21a", "21b", "Ca", "Cb", "D"})
            fasta.append('>').append(label).append("\nacgtacgt\n");
        ZendaVex.run(new String[] {"-c", "-a", "-i", Files.writeString(dir.resolve("groups.fas"), fasta).toString()});
        // A label starting with a digit gives its first two characters, or all of it when shorter.
        // Any other label gives its first character.
        assertArrayEquals(new Object[] {"1", "21", "C", "D"}, ZendaVex.getGroupNames());
        // Group 2 holds taxa 1 and 2, the two labels starting 21.
        assertArrayEquals(new int[] {1, 2}, ZendaVex.getTaxaGroup(2));
        ZendaVex.setClusterQuartets(false);
    }

    @Test
    void rankingSummaryGivesThePValueOfTheResultsBesideTheData() throws Exception {
        String data = Support.example(dir).toString();
        ZendaVex.run(new String[] {"-c", "-i", data, "-n", "3"});
        Support.awaitScans();
        NexusIO.resetRankingResults();
        ZendaVex scan = new ZendaVex();
        // The original data is rescanned in this thread after the three null sets.
        scan.run();

        TaxonRankingPanel panel = new TaxonRankingPanel(scan.getResult(), ZendaVex.getAllTaxon());
        String summary = ((JLabel) panel.getComponent(0)).getText();
        Matcher m = Pattern.compile("Average: (\\S+),  P-value:(\\S+) from 3 datasets\\. (.*)").matcher(summary);
        assertTrue(m.matches(), summary);
        double average = Double.parseDouble(m.group(1));
        double greater = Arrays.stream(Support.averages(dir.resolve("recombinant-results-1to3.csv"))).filter(v -> v > average).count();
        // The P-value is the share of the three null averages above the data's average. For
        // example, one of three above gives 1/3.
        assertEquals(greater / 3, Double.parseDouble(m.group(2)));
        // Evidence is reported only when no null average exceeds the data's.
        assertEquals(greater == 0 ? "Evidence for recombination!" : "No significant evidence for recombination", m.group(3));
    }
}
