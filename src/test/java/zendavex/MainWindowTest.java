/*
 * Checks that the main window's taxon table, grouping and random-quartet options and window
 * parameters decide what a scan of the eight-taxon example produces. All tests share one GUI
 * started once, so the shared settings are put back before each test. The counts asserted are
 * worked out from those defaults.
 */
package zendavex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window's two tabs and the scan window, on the example alignment. */
class MainWindowTest {

    @TempDir
    static Path dir;
    private static JTable taxa;
    private static ParametersPanel parameters;

    @BeforeAll
    static void start() throws Exception {
        ZendaVex.run(new String[] {"-i", Support.example(dir).toString()});
        taxa = Support.find(ZendaVex.getGUI().getContentPane(), JTable.class, t -> true);
        parameters = Support.find(ZendaVex.getGUI().getContentPane(), ParametersPanel.class, p -> true);
    }

    @BeforeEach
    void defaults() throws Exception {
        Support.onEdt(() -> {
            for (int row = 0; row < taxa.getRowCount(); row++) {
                // Column 1 holds the status and column 2 the group, so every taxon starts included
                // and ungrouped.
                taxa.setValueAt(TaxonSelectorPanel.INCLUDED, row, 1);
                taxa.setValueAt("", row, 2);
            }
            checkBox("Cluster quartets by group").setSelected(false);
            checkBox("Random quartets").setSelected(false);
            parameter("Window size").setValue(100);
            parameter("Step size").setValue(20);
            parameter("First window centre").setValue(50);
            // The counts below are worked out from these four values: 100, 20, 50 and 950.
            parameter("Last window centre").setValue(950);
        });
    }

    private static JCheckBox checkBox(String text) {
        return Support.button(ZendaVex.getGUI().getContentPane(), JCheckBox.class, text);
    }

    private static JSpinner parameter(String label) {
        return Support.field(parameters, label, JSpinner.class);
    }

    @Test
    void tabsShowTheDataAndStartScansIt() throws Exception {
        assertEquals(8, taxa.getRowCount());
        for (int row = 0; row < 8; row++) {
            assertEquals("ABCDEFGH".substring(row, row + 1), taxa.getValueAt(row, 0));
            assertEquals(TaxonSelectorPanel.INCLUDED, taxa.getValueAt(row, 1));
        }
        assertEquals("dna", Support.field(parameters, "Data type", JComboBox.class).getSelectedItem());
        assertEquals("Euclidean", Support.field(parameters, "Variance type", JComboBox.class).getSelectedItem());
        assertEquals(10, Support.field(parameters, "Quartets to display", JSpinner.class).getValue());

        QuartetSet result = Support.scan();
        // Eight taxa give C(8,4) = 70 quartets.
        assertEquals(70, result.size());
        // Centres 50 to 950 at step 20 give (950 - 50) / 20 + 1 = 46 points.
        assertEquals(46, result.getTrajectory(0).length);
        assertNotNull(Support.find(ScanWindow.thisWindow.getContentPane(), JLabel.class, l -> l.getText().equals("Scan completed")));
        for (String view : new String[] {"Highway Plot", "Occupancy Plot", "Quartet Mapping", "Taxon Ranking"})
            assertTrue(Support.menuItem(view).isEnabled(), view);
    }

    @Test
    void excludedAndForcedTaxaShapeTheQuartets() throws Exception {
        Support.onEdt(() -> {
            taxa.setValueAt(TaxonSelectorPanel.EXCLUDED, 0, 1);
            taxa.setValueAt(TaxonSelectorPanel.FORCED, 1, 1);
        });
        QuartetSet result = Support.scan();
        // With taxon 0 out and taxon 1 in every quartet, three of the other six remain to choose:
        // C(6,3) = 20.
        assertEquals(20, result.size());
        for (int i = 0; i < result.size(); i++) {
            assertFalse(result.getQuartet(i).contains(0));
            assertTrue(result.getQuartet(i).contains(1));
        }
    }

    @Test
    void groupsClusterTheQuartets() throws Exception {
        Support.onEdt(() -> {
            for (int row = 0; row < 8; row++)
                taxa.setValueAt("g" + row / 2, row, 2);
            checkBox("Cluster quartets by group").setSelected(true);
        });
        QuartetSet result = Support.scan();
        // One taxon from each of four groups of two gives 2^4 = 16 quartets.
        assertEquals(16, result.size());
        for (int i = 0; i < result.size(); i++) {
            Quartet q = result.getQuartet(i);
            // Each taxon sets the bit of its group, and 15 means all four groups appear, one taxon
            // each.
            assertEquals(15, (1 << q.getX() / 2) | (1 << q.getY() / 2) | (1 << q.getU() / 2) | (1 << q.getV() / 2));
        }
    }

    @Test
    void randomQuartetsTakeTheChosenNumber() throws Exception {
        Support.onEdt(() -> {
            checkBox("Random quartets").setSelected(true);
            Support.field(ZendaVex.getGUI().getContentPane(), "Number of random quartets", JSpinner.class).setValue(25);
        });
        assertEquals(25, Support.scan().size());
    }

    @Test
    void windowParametersSetTheTrajectory() throws Exception {
        Support.onEdt(() -> {
            parameter("Window size").setValue(200);
            parameter("Step size").setValue(50);
        });
        // the centres, left at 50 and 950, are kept half a window from each end
        Triplet[] trajectory = Support.scan().getTrajectory(0);
        // With window 200 the centres move to 100 and 900. At step 50 that gives (900 - 100) / 50
        // + 1 = 17 points.
        assertEquals(17, trajectory.length);
        assertEquals(100, trajectory[0].getC());
        assertEquals(900, trajectory[16].getC());
        assertEquals(200, ZendaVex.getWindowSize());
    }

    @Test
    void scanWindowMethodChangesTheScan() throws Exception {
        // Quartet 69 is the last of the 70.
        double parsimony = Support.scan().getQuartet(69).getVariance();
        Support.onEdt(() -> {
            Support.menuItem("Scan...").doClick();
            Support.field(ScanWindow.thisWindow.getContentPane(), "Method", JComboBox.class).setSelectedItem("Jukes-Cantor distance");
        });
        double jukesCantor = Support.start().getQuartet(69).getVariance();
        // Jukes-Cantor distance is method type 2.
        assertEquals(2, ScanWindow.getMethodType());
        assertNotEquals(parsimony, jukesCantor);
        // The method type is static, so it is set back to 0 for the tests that follow.
        ScanWindow.setMethodType(0);
    }
}
