/*
 * Exercises the four result views against one scan of the example alignment, made once for the
 * class in a shared static temp directory, so all tests read the same quartet set and may meet
 * files, markers and windows another test left. Each test opens a view from the Run menu, then
 * mostly paints its components into off-screen images and counts pixels of a given colour in fixed
 * regions, waiting through Support.await where the view redraws after a change. The regions assume
 * the views' fixed layouts, such as the highway plot's 40 px left margin and a plot area 900 px
 * wide and 400 px high.
 */
package zendavex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The result views, opened from the Run menu after a scan of the example. */
class ViewsTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void scan() throws Exception {
        ZendaVex.run(new String[] {"-i", Support.example(dir).toString()});
        Support.scan();
    }

    /** Opens the view from the Run menu and returns its tab. */
    @SuppressWarnings("unchecked")
    private static <T extends Component> T open(String view) throws Exception {
        // Found before the click, so the assertion below reads whichever tab the click selected.
        CloseableTabbedPane tabs = Support.find(ZendaVex.getGUI().getContentPane(), CloseableTabbedPane.class, t -> true);
        Support.onEdt(() -> Support.menuItem(view).doClick());
        // validate lays the new tab out; without a size, paint would create an image of width or
        // height 0, which BufferedImage rejects.
        Support.onEdt(ZendaVex.getGUI()::validate);
        assertEquals(view, tabs.getTitleAt(tabs.getSelectedIndex()));
        // Unchecked: a wrong T fails only where the caller stores the result.
        return (T) tabs.getSelectedComponent();
    }

    private static BufferedImage paint(Component c) {
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        try {
            // Painting into an image rather than reading the screen makes the pixels independent
            // of whether the window is visible or covered; checked exceptions are wrapped because
            // paint runs inside Support.await lambdas, which cannot throw them.
            Support.onEdt(() -> c.paint(image.getGraphics()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return image;
    }

    /** the pixels of the image's part x0..x1, y0..y1 whose colour passes test */
    private static int count(BufferedImage image, int x0, int y0, int x1, int y1, IntPredicate test) {
        // Both ends of each range are included; the mask drops the alpha byte getRGB adds, so
        // colours compare as 0xRRGGBB.
        int n = 0;
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                n += test.test(image.getRGB(x, y) & 0xffffff) ? 1 : 0;
        return n;
    }

    /**
     * Any colour with three equal bytes except white: 0x808080 and black 0x000000 pass, 0xffffff
     * and 0xff0000 do not.
     */
    private static final IntPredicate GREY = rgb -> rgb != 0xffffff && (rgb >> 16) == (rgb & 0xff) && ((rgb >> 8) & 0xff) == (rgb & 0xff);
    private static final IntPredicate RED = rgb -> rgb == 0xff0000;

    /** the alignment positions of the marker lines, columns red from top to bottom of the plot */
    private static List<Integer> markers(HighwayPanel panel) {
        BufferedImage image = paint(panel);
        List<Integer> positions = new ArrayList<>();
        // Pixel x is read as position x - 40 + first window, one pixel per position, which holds
        // only while the display start is unchanged; a column counts only when all rows 0 to 399
        // are pure red.
        for (int x = 40; x < 940; x++)
            if (count(image, x, 0, x, 399, RED) == 400)
                positions.add(x - 40 + ZendaVex.getFirstWindow());
        return positions;
    }

    private static void click(Component c, int id, int x) {
        // y is fixed at 200, mid-height, with one click and no modifiers; dispatchEvent hands it
        // straight to the component's listeners, so callers run it on the event thread.
        c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, 200, 1, false));
    }

    @Test
    void highwayPlot() throws Exception {
        HighwayPlot plot = open("Highway Plot");
        HighwayPanel panel = Support.find(plot, HighwayPanel.class, p -> true);
        // at the delta threshold of 0 no segment is drawn; raising it draws the trajectories
        assertEquals(0, count(paint(panel), 45, 2, 935, 398, GREY));
        Support.onEdt(() -> Support.field(plot, "Delta threshold", JSpinner.class).setValue(1.0));
        // The redraw after the spinner change may come later, so the image is repainted on each
        // poll.
        Support.await(() -> count(paint(panel), 45, 2, 935, 398, GREY) > 200);

        Support.onEdt(() -> click(panel, MouseEvent.MOUSE_CLICKED, 490));
        // Click x 490 is expected to give marker 500, so here pixel x is position x + 10; the drag
        // from 100 to 600 below likewise names 110 to 610.
        Support.await(() -> markers(panel).equals(List.of(500)));
        Support.onEdt(() -> Support.button(plot, JButton.class, "Clear markers").doClick());
        Support.await(() -> markers(panel).isEmpty());

        Support.onEdt(() -> Support.find(plot, JComboBox.class, c -> true).setSelectedItem("C"));
        // Choosing taxon C should colour some segments green: a pixel passes when its green byte
        // beats its red one by more than 40, e.g. 0x00c000 (192 against 0).
        Support.await(() -> count(paint(panel), 45, 2, 935, 398, rgb -> ((rgb >> 8) & 0xff) > (rgb >> 16) + 40) > 100);

        Support.onEdt(() -> {
            click(panel, MouseEvent.MOUSE_PRESSED, 100);
            click(panel, MouseEvent.MOUSE_RELEASED, 600);
        });
        JFrame movement = Support.awaitWindow(JFrame.class, f -> f.getTitle().equals("Movement info 110 to 610"));
        // One entry per taxon; 8 taxa give the 70 quartets the start test expects.
        assertEquals(8, Support.find(movement, JList.class, l -> true).getModel().getSize());
        // across the switch at site 500 every displayed quartet moves more than 0.05, none more than 0.9
        assertEquals(10, moved(movement, 0.05));
        assertEquals(0, moved(movement, 0.9));

        Support.onEdt(() -> Support.button(plot, JButton.class, "Auto markers").doClick());
        JFrame prefs = Support.awaitWindow(JFrame.class, f -> f.getTitle().equals("Auto marker preferences"));
        // The preferences window stays open, and the same Start button reruns auto markers at the
        // end.
        Support.onEdt(() -> Support.button(prefs, JButton.class, "Start").doClick());
        Support.await(() -> !markers(panel).isEmpty());
        // one marker, at the centre of the window from which the trajectories jump across site 500
        assertEquals(List.of(490), markers(panel));

        Path eps = dir.resolve("highway");
        // invokeLater, since the click waits on the file chooser that chooseFile answers.
        SwingUtilities.invokeLater(() -> Support.button(plot, JButton.class, "Save to EPS").doClick());
        Support.chooseFile(eps.toFile());
        Path saved = dir.resolve("highway.eps");
        // The name given has no extension and the file appears as highway.eps; the size check
        // waits for more than the header to be written.
        Support.await(() -> Files.exists(saved) && saved.toFile().length() > 1000);
        String text = Files.readString(saved);
        assertTrue(text.startsWith("%!PS-Adobe"));
        assertTrue(text.contains("lineto"));

        // from a later display start each displayed trajectory begins at its own point there
        Support.onEdt(() -> Support.field(plot, "Display start", JSpinner.class).setValue(690));
        QuartetSet data = Support.result();
        for (int i = data.size() - 10; i < data.size(); i++) {
            // In each of the last ten quartets' trajectories, the triplet whose C equals the new
            // display start 690.
            Triplet start = Arrays.stream(data.getTrajectory(i)).filter(t -> t.getC() == 690).findFirst().get();
            // Maps phi from -1..1 onto 0..400 px: -1 gives 0, 0 gives 200, 0.5 gives 300; the cast
            // truncates.
            int y = (int) ((start.getPhi() + 1) * 400 / 2);
            // Any non-white pixel within one row of y on the left edge, x 40, counts as that
            // trajectory's start.
            Support.await(() -> count(paint(panel), 40, y - 1, 40, y + 1, rgb -> rgb != 0xffffff) > 0);
        }

        // from display start 450 a drag out of the axis margin to 610 compares the windows there,
        // either side of site 500, where 7 of the 10 quartets change topology (a turn of 2/3); the
        // auto marker stays at 490, now 72 px into the plot
        Support.onEdt(() -> {
            Support.field(plot, "Display start", JSpinner.class).setValue(450);
            click(panel, MouseEvent.MOUSE_PRESSED, 10);
            // The expected numbers fit 1.8 px per position from start 450: press x 10 lies in the
            // margin and is taken as 450, and release x 328 is 288 px in, 160 positions, hence
            // 610.
            click(panel, MouseEvent.MOUSE_RELEASED, 328);
        });
        JFrame across = Support.awaitWindow(JFrame.class, f -> f.getTitle().equals("Movement info 450 to 610"));
        assertEquals(7, moved(across, 0.5));
        Support.onEdt(() -> {
            // Clearing first means a red column can only come from the rerun of auto markers at
            // the new display start.
            Support.button(plot, JButton.class, "Clear markers").doClick();
            Support.button(prefs, JButton.class, "Start").doClick();
        });
        // Marker 490 is 40 positions past 450, at 1.8 px each 72 px, so column 40 + 72 = 112 must
        // be red from top to bottom.
        Support.await(() -> count(paint(panel), 112, 0, 112, 399, RED) == 400);
    }

    /** the number of quartets the movement window counts as moved at that threshold */
    private static int moved(JFrame movement, double threshold) throws Exception {
        // The label is read right after setValue returns, so it must be updated within that call
        // on the event thread.
        Support.onEdt(() -> Support.field(movement, "Movement threshold: ", JSpinner.class).setValue(threshold));
        JLabel label = Support.find(movement, JLabel.class, l -> l.getText().endsWith("Quartets moved, in which the following taxa are involved:-"));
        // The count is the first word: "10 Quartets moved, ..." gives 10.
        return Integer.parseInt(label.getText().split(" ")[0]);
    }

    @Test
    void occupancyPlot() throws Exception {
        OccupancyPlot plot = open("Occupancy Plot");
        // Each of the three topology colours must fill more than 300 pixels of the plot area.
        BufferedImage image = paint(plot);
        for (int colour : new int[] {0xff0000, 0x00ff00, 0x0000ff})
            assertTrue(count(image, 40, 50, 799, 450, rgb -> rgb == colour) > 300, Integer.toHexString(colour));
        // topology 1 leads before site 500, where C recombines with A, and topology 2 after it
        assertTrue(top(image, 251, 0xff0000) < Math.min(top(image, 251, 0x00ff00), top(image, 251, 0x0000ff)));
        assertTrue(top(image, 673, 0x00ff00) < Math.min(top(image, 673, 0xff0000), top(image, 673, 0x0000ff)));

        Path eps = dir.resolve("occupancy.eps");
        // save is called with a path directly, bypassing the file chooser the button would open.
        plot.save(eps.toString());
        assertTrue(Files.readString(eps).startsWith("%!PS-Adobe"));
        assertNotNull(Support.button(plot, JButton.class, "Save to EPS"));
    }

    /** the highest point of the line of that colour at x */
    private static int top(BufferedImage image, int x, int colour) {
        // A smaller y is higher on screen, so the first match from the top is the highest point;
        // Integer.MAX_VALUE for a missing colour makes the comparisons above fail for it.
        for (int y = 50; y <= 450; y++)
            if ((image.getRGB(x, y) & 0xffffff) == colour)
                return y;
        return Integer.MAX_VALUE;
    }

    @Test
    void quartetMap() throws Exception {
        QuartetMap map = open("Quartet Mapping");
        QuartetMapPanel panel = Support.find(map, QuartetMapPanel.class, p -> true);
        // Exact class match, because spinner editors use JFormattedTextField, a JTextField
        // subclass that an instanceof test would also accept.
        JTextField goTo = Support.find(map, JTextField.class, f -> f.getClass() == JTextField.class);
        // Stopping first keeps the frame fixed while it is painted and compared.
        Support.onEdt(() -> Support.button(map, JButton.class, "Stop animation").doClick());
        Support.onEdt(() -> {
            goTo.setText("950");
            Support.button(map, JButton.class, "Go to window").doClick();
        });
        BufferedImage last = paint(panel);
        // getRGB is not masked here, so opaque red is 0xffff0000.
        assertEquals(0xffff0000, last.getRGB(530, 453));
        assertNotEquals(0xffff0000, last.getRGB(170, 453));

        Support.onEdt(() -> Support.button(map, JButton.class, "Start animation").doClick());
        // Two paints in a row must differ, so the animation has to advance between them.
        assertFalse(Arrays.equals(pixels(paint(panel)), pixels(paint(panel))), "the animation moves on");
        Support.onEdt(() -> Support.button(map, JButton.class, "Stop animation").doClick());
        int[] stopped = pixels(paint(panel));
        assertArrayEquals(stopped, pixels(paint(panel)));

        Support.onEdt(() -> Support.find(map, JComboBox.class, c -> true).setSelectedItem("C"));
        // Choosing taxon C is expected to add black pixels to the map area compared with the frame
        // painted before.
        assertTrue(count(paint(panel), 0, 0, 699, 440, rgb -> rgb == 0) > count(last, 0, 0, 699, 440, rgb -> rgb == 0));

        // saving every window leaves the map on the last one, which it still draws
        Support.onEdt(() -> Support.button(map, JButton.class, "Save all windows to EPS").doClick());
        // The relative paths point into the working directory, not dir, where the saved frames are
        // removed; deleteIfExists tolerates frames that were not written.
        for (int frame = 0; frame < 46; frame++)
            Files.deleteIfExists(Paths.get("recombinant-window" + frame + ".eps"));
        assertEquals(0xffff0000, paint(panel).getRGB(530, 453));

        Support.onEdt(() -> goTo.setText("abc"));
        // invokeLater, since the click shows a message dialog that dismissMessage must find and
        // close.
        SwingUtilities.invokeLater(() -> Support.button(map, JButton.class, "Go to window").doClick());
        assertEquals("Frame number must be a number!", Support.dismissMessage());
    }

    private static int[] pixels(BufferedImage image) {
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    @Test
    void taxonRanking() throws Exception {
        // A results CSV beside the example with two datasets whose averages are 0 and 1000000, in
        // the layout Support.averages reads; the summary below reports it as 2 datasets.
        Files.writeString(dir.resolve("recombinant-results-1to2.csv"), "rep set,1,2\naverage of X,0,1000000\n");
        TaxonRankingPanel ranking = open("Taxon Ranking");
        String summary = ((JLabel) ranking.getComponent(0)).getText();
        assertTrue(summary.matches("Average: [0-9.]+,  P-value:0.5 from 2 datasets. No significant evidence for recombination"), summary);
        // The taxa list is the first JList found; the means list is then the other one.
        JList taxa = Support.find(ranking, JList.class, l -> true);
        assertEquals(8, taxa.getModel().getSize());
        JList means = Support.find(ranking, JList.class, l -> l != taxa);
        // 35 = 7·6·5/6, the quartets among 8 taxa that hold a given taxon; the top taxon stands at
        // 100% of the maximum.
        assertTrue(means.getModel().getElementAt(0).toString().endsWith("based on 35 quartets. 100.00% of the maximum."));

        Support.onEdt(() -> Support.find(ranking, JComboBox.class, c -> true).setSelectedItem("Mean index"));
        // Under Mean index the summary shows only the average, without P-value or verdict.
        assertTrue(((JLabel) ranking.getComponent(0)).getText().matches("Average: [0-9.]+"));
        // the mean index of a taxon in 35 of the 70 quartets lies between 17 and 52
        double top = Double.parseDouble(means.getModel().getElementAt(0).toString().split(" ")[0]);
        assertTrue(top > 17 && top < 52, "" + top);
    }
}
