/*
 * Gives the GUI tests their input files, their waits and their way through Swing windows.
 * Alignments are copied or generated on disk; awaitScans and result block until the program's scan
 * threads end and then read the quartet set back from the main window by reflection; find, field
 * and button walk component trees depth first. Clicks run on the event thread through
 * invokeAndWait, except those that open a dialog, which are posted with invokeLater so the test
 * thread stays free to wait for the dialog and answer it. Every timed wait polls every 50 ms up to
 * 600 times, about 30 seconds.
 */
package zendavex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** What the tests share: their alignments, waiting for scans, and finding their way in windows. */
final class Support {

    /** the example alignment, copied into dir so that results land beside it there */
    static Path example(Path dir) throws IOException {
        // The source path is relative, so tests must run from the project root; REPLACE_EXISTING
        // lets a second call into the same dir overwrite the copy instead of throwing.
        return Files.copy(Paths.get("examples/recombinant.fas"), dir.resolve("recombinant.fas"),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** the numbers of a results CSV's "average of X" row */
    static double[] averages(Path csv) throws IOException {
        List<String> lines = Files.readAllLines(csv);
        // Row 0 is the header, so the averages must be on row 1; a file with fewer than two lines
        // throws here instead of failing an assertion.
        assertTrue(lines.get(1).startsWith("average of X,"));
        // skip(1) drops the label cell: "average of X,0,1000000" gives {0.0, 1000000.0}.
        return Arrays.stream(lines.get(1).split(",")).skip(1).mapToDouble(Double::parseDouble).toArray();
    }

    static void assertColumns(Path csv, int columns) throws IOException {
        // Fails on a wrong column count and on any NaN or infinite average.
        double[] values = averages(csv);
        assertEquals(columns, values.length, csv.toString());
        for (double v : values)
            assertTrue(Double.isFinite(v), csv.toString());
    }

    /** Four taxa w, x, y, z of 1000 sites: wx|yz in the first half, wy|xz in the second. */
    static Path recombinant(Path file, String alphabet) throws IOException {
        // Seed 1 makes every call write the same alignment.
        Random random = new Random(1);
        StringBuilder[] rows = {new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder()};
        for (int site = 0; site < 1000; site++) {
            char r1 = alphabet.charAt(random.nextInt(alphabet.length()));
            // The offset 1 + nextInt(n - 1) is never 0 or n, so r2 always differs from r1: with
            // ACGT and r1 = G (index 2), nextInt giving 2 picks (2 + 1 + 2) % 4 = 1, C. A
            // one-letter alphabet makes nextInt(0) throw.
            char r2 = alphabet.charAt((alphabet.indexOf(r1) + 1 + random.nextInt(alphabet.length() - 1)) % alphabet.length());
            boolean informative = random.nextDouble() < 0.4, first = site < 500;
            // At an informative site, about 40% of them, z always takes r2, y takes it in the
            // first half and x in the second, so the split flips from wx|yz to wy|xz at site 500;
            // other sites are constant.
            char[] column = {r1, informative && !first ? r2 : r1, informative && first ? r2 : r1, informative ? r2 : r1};
            // After the column is set, each cell is swapped with 5% chance for a random letter,
            // possibly the same one, as noise on both signals.
            for (int t = 0; t < 4; t++)
                rows[t].append(random.nextDouble() < 0.05 ? alphabet.charAt(random.nextInt(alphabet.length())) : column[t]);
        }
        StringBuilder fasta = new StringBuilder();
        for (int t = 0; t < 4; t++)
            fasta.append('>').append("wxyz".charAt(t)).append('\n').append(rows[t]).append('\n');
        return Files.writeString(file, fasta);
    }

    /** Waits until no scan thread is left: each dataset's scan starts the next before it ends. */
    static void awaitScans() throws InterruptedException {
        // Only threads of the test thread's group and its subgroups are enumerated, so scan
        // threads must start in that tree to be waited for.
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        // The pass repeats until it finds no live ZendaVex thread, since a scan being joined may
        // start the next one after this pass enumerated.
        for (boolean alive = true; alive; ) {
            alive = false;
            // activeCount is only an estimate and enumerate drops threads that don't fit, so ten
            // spare slots are added; unused slots stay null and fail the instanceof.
            Thread[] threads = new Thread[group.activeCount() + 10];
            group.enumerate(threads);
            for (Thread t : threads)
                if (t instanceof ZendaVex && t.isAlive()) {
                    alive = true;
                    t.join();
                }
        }
    }

    /** the quartet set of the latest scan, as the main window holds it */
    static QuartetSet result() throws Exception {
        // data is a static field of VisRDGUI, hence get(null); it is looked up by name, so
        // renaming it breaks this only at run time.
        Field data = VisRDGUI.class.getDeclaredField("data");
        data.setAccessible(true);
        return (QuartetSet) data.get(null);
    }

    static void onEdt(Runnable r) throws Exception {
        // Blocks until r has run on the event thread and rethrows its failure wrapped in
        // InvocationTargetException; it must not be called from the event thread itself.
        SwingUtilities.invokeAndWait(r);
    }

    static JMenuItem menuItem(String text) {
        // The first item in depth-first order whose text matches exactly, or null when none does.
        return find(ZendaVex.getGUI().getJMenuBar(), JMenuItem.class, m -> m.getText().equals(text));
    }

    /** the first component below root, popup menus included, of the type that passes test */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        // A JMenu keeps its items in a popup rather than among its own components, so
        // getMenuComponents is needed to reach them; a match is returned before its children are
        // searched.
        Component[] children = root instanceof JMenu
                ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component c : children) {
            if (type.isInstance(c) && test.test(type.cast(c)))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** the component that follows the label of that text, as forms lay them out in pairs */
    static <T extends Component> T field(Container root, String label, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (c instanceof JLabel && label.equals(((JLabel) c).getText())) {
                Component[] siblings = root.getComponents();
                // Takes the sibling just after the label in the same parent; a label that is the
                // last child there throws, and a sibling of another type throws
                // ClassCastException.
                return type.cast(siblings[Arrays.asList(siblings).indexOf(c) + 1]);
            }
            if (c instanceof Container) {
                T found = field((Container) c, label, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
        return find(root, type, b -> text.equals(b.getText()));
    }

    /** Runs Run > Scan... > Start and waits for the scan. */
    static QuartetSet scan() throws Exception {
        // The click sets up ScanWindow.thisWindow, which start looks up next; invokeAndWait makes
        // sure the click has finished first.
        onEdt(() -> menuItem("Scan...").doClick());
        return start();
    }

    /** Starts the scan set up in the scan window and waits for it. */
    static QuartetSet start() throws Exception {
        JButton start = button(ScanWindow.thisWindow.getContentPane(), JButton.class, "Start");
        onEdt(start::doClick);
        // awaitScans, not a fixed sleep, decides when result is read, so the quartet set is that
        // of this scan.
        awaitScans();
        return result();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 polls 50 ms apart; the check after the loop lets a condition met during the
        // last sleep still pass.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    /** Chooses file in the dialog that the menu item opens. */
    static void choose(String menuItem, File file) throws Exception {
        // Posted with invokeLater: if the click's handler waits on its dialog, invokeAndWait would
        // not return and the test thread could never answer it.
        SwingUtilities.invokeLater(() -> menuItem(menuItem).doClick());
        chooseFile(file);
    }

    /** Chooses file in the file dialog that shows. */
    static void chooseFile(File file) throws Exception {
        // The first showing JDialog that holds a JFileChooser is taken.
        JDialog dialog = awaitWindow(JDialog.class, d -> find(d, JFileChooser.class, c -> true) != null);
        JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            // approveSelection closes the chooser as if its approve button were pressed, so the
            // code that opened it receives the selected file.
            chooser.approveSelection();
        });
    }

    /** waits for a window that passes test to show */
    static <T extends Window> T awaitWindow(Class<T> type, Predicate<T> test) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            // Window.getWindows also lists hidden and disposed windows, so isShowing keeps out
            // those already closed.
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w)))
                    return type.cast(w);
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showed");
    }

    /** waits for a message dialog, closes it and returns its message */
    static String dismissMessage() throws Exception {
        JDialog dialog = awaitWindow(JDialog.class, d -> find(d, JOptionPane.class, p -> true) != null);
        // String.valueOf turns a message that isn't a String, or null, into text.
        String message = String.valueOf(find(dialog, JOptionPane.class, p -> true).getMessage());
        // Disposing closes the dialog without pressing any of its buttons.
        onEdt(dialog::dispose);
        return message;
    }
}
