/*
 * Keeps the quartet set a result view draws, one flag per quartet for the taxon or group picked in
 * a combo box, and the size the drawing is saved at. Button and combo events both arrive at
 * actionPerformed. The save button opens a chooser and draws into an EPS context. The combo
 * recomputes the flags and calls the subclass's redraw. Any other source is passed to
 * doActionPerformed.
 */
package zendavex;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jibble.epsgraphics.EpsGraphics2D;

/**
 * Base of the result views: the quartet set, the flags of the quartets coloured by taxon or
 * group, and saving the drawing to EPS.
 */
public abstract class ZendaVexPanel extends JPanel implements ActionListener {

    protected QuartetSet data;
    /**
     * Sized from data at construction and indexed like its quartets, so the set must keep its size
     * for the life of the panel.
     */
    protected boolean[] quartetFlags;

    /** bounds of the drawing, used when it is saved */
    private int width, height;

    private JButton saveButton;
    private JComboBox colorQuartetsCombo;

    public ZendaVexPanel(QuartetSet data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
        quartetFlags = new boolean[data.size()];
    }

    public abstract void redraw();

    /** Draws for the screen; HighwayPanel draws in a thread of its own. */
    public void draw(Graphics2D g) {
        // The two overloads call each other, so a subclass has to override at least one of them.
        draw(g, true);
    }

    protected void draw(Graphics2D g, boolean inThread) {
        draw(g);
    }

    public JButton getSaveButton() {
        // Each call makes a new button, and only the last one returned is recognised in
        // actionPerformed.
        saveButton = new JButton("Save to EPS");
        saveButton.addActionListener(this);
        return saveButton;
    }

    /** Draws the panel to an EPS file, in the calling thread. */
    public void save(String file) {
        try {
            EpsGraphics2D g = IOHandler.getEpsGraphics2D(file, width, height);
            draw(g, false);
            // Flushed before closing so everything drawn reaches the file. Any failure, opening
            // included, ends in an error dialog and is not thrown to the caller.
            g.flush();
            g.close();
        } catch (Exception e) {
            VisRDGUI.displayError("Could not save " + file + ": " + e.getMessage());
        }
    }

    public JLabel getColorQuartetsLabel() {
        return new JLabel(ZendaVex.getClusterQuartets() ? "Colour quartets of group" : "Colour quartets of taxon");
    }

    public JComboBox getColorQuartetsCombo() {
        Object[] labels = ZendaVex.getLabelSet();
        // Entry 0 is none, so combo index k names label k - 1, and none maps to -1.
        Object[] entries = new Object[labels.length + 1];
        entries[0] = "none";
        System.arraycopy(labels, 0, entries, 1, labels.length);
        colorQuartetsCombo = new JComboBox(entries);
        colorQuartetsCombo.addActionListener(this);
        return colorQuartetsCombo;
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == saveButton) {
            JFileChooser chooser = new JFileChooser(ZendaVex.lastOpenFile);
            MyFilter eps = new MyFilter(new String[] {"eps"});
            chooser.setFileFilter(eps);
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
                save(eps.getPath(chooser));
        } else if (source == colorQuartetsCombo) {
            flagQuartets(colorQuartetsCombo.getSelectedIndex() - 1);
            redraw();
        } else {
            doActionPerformed(source);
        }
    }

    public void doActionPerformed(Object source) {
    }

    /** Flags the quartets that hold taxon i, or a taxon of group i; -1 flags none. */
    private void flagQuartets(int i) {
        // With groups, row i + 1 of the taxa matrix lists the group's taxa. Picking the third
        // combo entry gives i = 1 and reads row 2.
        int[] taxa = {i};
        if (i < 0)
            taxa = new int[0];
        else if (ZendaVex.getClusterQuartets())
            taxa = ZendaVex.getTaxaMatrix()[i + 1];
        for (int k = 0; k < data.size(); k++) {
            // Every flag is cleared first, so an empty taxa list, from none, leaves all quartets
            // unflagged.
            quartetFlags[k] = false;
            for (int t : taxa)
                quartetFlags[k] |= data.getQuartet(k).contains(t);
        }
    }
}
