/*
 * Exercises loading through the File menu of a running GUI. Each load is chosen in the file dialog
 * and confirmed by the window title, after which the taxon table and the parameter fields must
 * show the new alignment. Bad and missing files must end in the program's error messages. Written
 * resampled sets must load back as a replicate file and scan to the same results, and results
 * files must be numbered by set. All tests share one window and one directory.
 */
package zendavex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The File menu of the main window. */
class LoadTest {

    @TempDir
    static Path dir;
    private static JTable taxa;

    @BeforeAll
    static void start() throws Exception {
        ZendaVex.run(new String[] {"-i", Support.example(dir).toString()});
        // The first table in the main window is the taxon table. It is kept for all tests, and its
        // rows change with each load.
        taxa = Support.find(ZendaVex.getGUI().getContentPane(), JTable.class, t -> true);
    }

    private static void load(Path file) throws Exception {
        Support.choose("Load", file.toFile());
        // The title ending in the file name signals that the load finished. Assertions made before
        // that point could see the old data.
        Support.await(() -> ZendaVex.getGUI().getTitle().endsWith(file.getFileName().toString()));
    }

    @Test
    void loadingAnAlignmentRefreshesTabsAndTitle() throws Exception {
        load(Support.recombinant(dir.resolve("four.fas"), "arndcqeghilkmfpstwyv"));
        assertEquals("ZendaVex 3.0 Analysis of four.fas", ZendaVex.getGUI().getTitle());
        assertEquals(4, taxa.getRowCount());
        ParametersPanel parameters = Support.find(ZendaVex.getGUI().getContentPane(), ParametersPanel.class, p -> true);
        assertEquals("protein", Support.field(parameters, "Data type", JComboBox.class).getSelectedItem());
        assertEquals(950, Support.field(parameters, "Last window centre", JSpinner.class).getValue());

        // a file that stops parsing part way, at a row longer than nchar, loads nothing
        Path bad = Files.writeString(dir.resolve("bad.nex"), "begin data;\ndimensions ntax=4 nchar=4;\nmatrix\n"
                + "p acgt\nq acgt\nr acgt\ns acgta\n;\nend;\n");
        // Parsing stops at row s, whose five characters exceed nchar = 4. An error dialog appears
        // instead of a new title, so load, which waits for the title, is not used here.
        Support.choose("Load", bad.toFile());
        assertEquals("Error: Error while reading file!", Support.dismissMessage());

        // a line of blanks, and a semicolon apart from the dimensions
        Path nexus = Files.writeString(dir.resolve("five.nex"), "#NEXUS\nbegin data;\n \t\ndimensions ntax=5 nchar=1200 ;\nmatrix\n"
                + "p " + "ac".repeat(600) + "\nq " + "ag".repeat(600) + "\nr " + "ct".repeat(600)
                + "\ns " + "gt".repeat(600) + "\nt " + "ca".repeat(600) + "\n;\nend;\n");
        load(nexus);
        assertEquals(5, taxa.getRowCount());
        // Row 4 is the fifth taxon, t, read after the line of blanks was skipped.
        assertEquals("t", taxa.getValueAt(4, 0));
        // Sequences of only a, c, g and t are taken as DNA.
        assertEquals("dna", Support.field(parameters, "Data type", JComboBox.class).getSelectedItem());
        // 1150 lies 50 columns short of nchar = 1200.
        assertEquals(1150, Support.field(parameters, "Last window centre", JSpinner.class).getValue());
    }

    @Test
    void writtenDatasetsLoadBackAsReplicateSets() throws Exception {
        load(Support.example(dir));
        // Bootstrap of three datasets with writing switched on, set on the event thread.
        Support.onEdt(() -> {
            Support.menuItem("Scan...").doClick();
            Support.field(ScanWindow.thisWindow.getContentPane(), "Resampling", JComboBox.class).setSelectedItem("Bootstrap");
            Support.field(ScanWindow.thisWindow.getContentPane(), "Number of datasets", JSpinner.class).setValue(3);
            Support.button(ScanWindow.thisWindow.getContentPane(), JCheckBox.class, "Write resampled datasets to file").setSelected(true);
        });
        // Queued with invokeLater instead of run through onEdt, so the test thread is free to
        // dismiss the message the scan ends with.
        SwingUtilities.invokeLater(() -> Support.button(ScanWindow.thisWindow.getContentPane(), JButton.class, "Start").doClick());
        assertTrue(Support.dismissMessage().endsWith("recombinant-results-1to3.csv saved!"));
        Support.awaitScans();

        // The written sets land beside the example, with -resampled added to its base name.
        Path replicates = dir.resolve("recombinant-resampled.nex");
        load(replicates);
        // Loading a file of several datasets opens it in the scan window, which shows the file's
        // name.
        assertNotNull(Support.find(ScanWindow.thisWindow.getContentPane(), JLabel.class,
                l -> l.isShowing() && l.getText().equals("recombinant-resampled.nex")));
        SwingUtilities.invokeLater(() -> Support.button(ScanWindow.thisWindow.getContentPane(), JButton.class, "Start").doClick());
        // Results are named after the loaded replicate file.
        assertTrue(Support.dismissMessage().endsWith("recombinant-resampled-results-1to3.csv saved!"));
        Support.awaitScans();
        // the written datasets are the ones scanned, and each set is scanned as written
        assertArrayEquals(Support.averages(dir.resolve("recombinant-results-1to3.csv")),
                Support.averages(dir.resolve("recombinant-resampled-results-1to3.csv")));

        // sets 2 to 3 only; a scan of the data afterwards numbers on after every results file
        Support.onEdt(() -> {
            Support.button(ScanWindow.thisWindow.getContentPane(), JCheckBox.class, "All sets").setSelected(false);
            Support.field(ScanWindow.thisWindow.getContentPane(), "First set", JSpinner.class).setValue(2);
            Support.field(ScanWindow.thisWindow.getContentPane(), "Last set", JSpinner.class).setValue(3);
        });
        // Only sets 2 and 3 are scanned, so the file is numbered 2to3.
        SwingUtilities.invokeLater(() -> Support.button(ScanWindow.thisWindow.getContentPane(), JButton.class, "Start").doClick());
        assertTrue(Support.dismissMessage().endsWith("recombinant-resampled-results-2to3.csv saved!"));
        Support.awaitScans();
        load(Support.example(dir));
        Support.onEdt(() -> Support.menuItem("Scan...").doClick());
        SwingUtilities.invokeLater(() -> Support.button(ScanWindow.thisWindow.getContentPane(), JButton.class, "Start").doClick());
        assertTrue(Support.dismissMessage().endsWith("recombinant-results-4to6.csv saved!"));
        Support.awaitScans();
    }

    @Test
    void aMissingFileGivesTheProgramsMessage() throws Exception {
        Support.choose("Load", dir.resolve("missing.fas").toFile());
        assertEquals("Error: Could not load requested file!", Support.dismissMessage());
    }

    @Test
    void dumpWritesTheCharacterData() throws Exception {
        Path dump = Paths.get("char_dump.txt");
        // The dump goes to char_dump.txt in the working directory. Any old copy is deleted first
        // so the read sees only this dump.
        Files.deleteIfExists(dump);
        Support.onEdt(() -> Support.menuItem("Dump character data").doClick());
        String text = Files.readString(dump);
        Files.delete(dump);
        assertTrue(text.startsWith("Taxon '"), text);
        // Each taxon takes two lines, and the file opens with the header of the first taxon.
        assertEquals(ZendaVex.getAllTaxon().length * 2, text.split("\n").length);
    }
}
