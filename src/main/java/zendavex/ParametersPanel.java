/*
 * Builds a two-column form with one labelled row per method setting, filled in from the current
 * values in ZendaVex and Taxon. Once a file is loaded, update resets the window fields to suit
 * that alignment. harvest then writes every field back, clamping the window centres to the
 * alignment and changing Taxon's data type. Rows come out in the order addRow is called.
 */
package zendavex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The "Method parameters" tab: the window, the variance, the display and the data type.
 */
public class ParametersPanel extends JPanel {

    /**
     * These spinners all use integer models, except deltaThreshold, whose model holds doubles;
     * harvest casts each value to match.
     */
    private JSpinner windowSize, stepSize, firstWindow, lastWindow, deltaThreshold, displayQuartets;
    private JComboBox varianceType, dataType;
    /**
     * This is the grid row the next addRow will use, so every call adds one row below the last.
     */
    private int row = 0;

    public ParametersPanel(Taxon[] taxa) {
        super(new GridBagLayout());
        windowSize = intSpinner(ZendaVex.getWindowSize());
        addRow("Window size", windowSize);
        stepSize = intSpinner(ZendaVex.getStepSize());
        addRow("Step size", stepSize);
        firstWindow = intSpinner(ZendaVex.getFirstWindow());
        addRow("First window centre", firstWindow);
        lastWindow = intSpinner(ZendaVex.getLastWindow());
        addRow("Last window centre", lastWindow);
        varianceType = new JComboBox(new String[] {"Euclidean", "Path", "Angular"});
        addRow("Variance type", varianceType);
        // The index of the selection is the variance type number itself: 0 Euclidean, 1 Path, 2
        // Angular.
        varianceType.setSelectedIndex(ZendaVex.getVarianceType());
        // The threshold is kept between 0 and 1 and steps by 0.05.
        deltaThreshold = new JSpinner(new SpinnerNumberModel(ZendaVex.getDeltaThreshold(), 0.0, 1.0, 0.05));
        addRow("Delta threshold", deltaThreshold);
        displayQuartets = intSpinner(ZendaVex.getDisplayQuartets());
        addRow("Quartets to display", displayQuartets);
        // The data types offered are the names in Taxon.NAME, and the current one is chosen by its
        // name.
        dataType = new JComboBox(Taxon.NAME);
        addRow("Data type", dataType);
        dataType.setSelectedItem(Taxon.getDataTypeName());
    }

    /** After a new file loads: its window, step and window centres, and its data type. */
    public void update(Taxon[] taxa) {
        windowSize.setValue(ZendaVex.getWindowSize());
        stepSize.setValue(ZendaVex.getStepSize());
        // The centres are placed half a window in from each end; with window 500 and 3000 columns,
        // first 250 and last 2750.
        firstWindow.setValue(ZendaVex.getWindowSize() / 2);
        lastWindow.setValue(taxa[0].getNchar() - ZendaVex.getWindowSize() / 2);
        dataType.setSelectedItem(Taxon.getDataTypeName());
    }

    /** Hands every field to ZendaVex and Taxon. */
    public void harvest() {
        // The window size is stored first, because the clamp below reads it back from ZendaVex.
        ZendaVex.setWindowSize((Integer) windowSize.getValue());
        ZendaVex.setStepSize((Integer) stepSize.getValue());
        // window centres stay half a window from each end of the alignment
        int half = ZendaVex.getWindowSize() / 2;
        // With window 500 and sequence length 3000, a first centre of 100 rises to 250 and a last
        // centre of 2900 falls to 2750.
        ZendaVex.setFirstWindow(Math.max(half, (Integer) firstWindow.getValue()));
        ZendaVex.setLastWindow(Math.min(ZendaVex.getSequenceLength() - half, (Integer) lastWindow.getValue()));
        ZendaVex.setVarianceType(varianceType.getSelectedIndex());
        ZendaVex.setDeltaThreshold((Double) deltaThreshold.getValue());
        ZendaVex.setDisplayQuartets((Integer) displayQuartets.getValue());
        // An invalid data type shows an error, but the remaining settings are still stored and the
        // DNA/RNA flag is still set.
        try {
            Taxon.setDataType((String) dataType.getSelectedItem());
        } catch (Exception e) {
            VisRDGUI.displayError(e.getMessage());
        }
        // This runs after setDataType, so the flag follows whatever data type is now set.
        Taxon.setIsDNAorRNA();
    }

    private static JSpinner intSpinner(int value) {
        // Integer spinners accept any value from 0 up to Integer.MAX_VALUE, in steps of 1.
        return new JSpinner(new SpinnerNumberModel(value, 0, Integer.MAX_VALUE, 1));
    }

    /**
     * The label and the field share one constraints object. The label is added before fill is set,
     * so only the field stretches across the column. Relative gridx places the field right after
     * its label.
     */
    private void addRow(String label, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 8, 4, 8);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = row++;
        add(new JLabel(label), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        add(field, c);
    }
}
