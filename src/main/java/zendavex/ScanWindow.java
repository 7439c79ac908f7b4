/*
 * Shows the scan setup window. In scan mode, it hands the chosen resampling and the number of
 * datasets to ZendaVex.scan. In replicate mode, it stores a set range and loads a replicate NEXUS
 * file. One window, kept in thisWindow, is created through init and later receives progress from
 * the static methods; with no window those calls are no-ops, except that the set number is
 * printed. The run settings sit in static fields, so the command line can set them without a
 * window.
 */
package zendavex;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The window where a scan is set up and started and its progress shows: in scan mode for the data
 * loaded, in replicate mode for a NEXUS file of several data sets.
 */
public class ScanWindow extends JFrame implements ActionListener {

    /**
     * This is assigned only by init, not by the constructor, and stays null when the GUI is not
     * shown.
     */
    static ScanWindow thisWindow;

    /**
     * This is the index of the chosen method in whichever list is current, and it is kept across
     * rebuilds of that list.
     */
    private static int methodType = 0;
    /** the range of replicate sets to scan; start -1 scans every set */
    private static int startSet = -1, endSet = -1;
    /** the number of datasets of the run */
    private static int ndatasets = 1;

    private static final String[] DNA_METHODS = {"Statistical geometry",
        "Hamming-weighted statistical geometry", "Jukes-Cantor distance",
        "Kimura 2-parameter distance", "F84 distance", "Tamura-Nei distance"};
    /**
     * Each of these names yields two protein methods, a weighted statistical geometry and a
     * distance.
     */
    private static final String[] MATRICES = {"Between10%", "Between38%", "Within5%", "PIVlogOdds"};

    private JComboBox method, resampling;
    private JSpinner datasets, firstSet, lastSet;
    private JCheckBox writeDatasets, allSets;
    private JLabel fileLabel, status, quartetLabel, setLabel;
    private JProgressBar progress;
    private JPanel modes;
    /** the replicate file, null in scan mode */
    private File file;

    public ScanWindow(Taxon[] taxa, File file) {
        super("Scan");
        method = new JComboBox();
        resampling = new JComboBox(new String[] {"None", "Permutation", "Bootstrap"});
        // Datasets are counted from 1, with 100 as the default.
        datasets = new JSpinner(new SpinnerNumberModel(100, 1, Integer.MAX_VALUE, 1));
        writeDatasets = new JCheckBox("Write resampled datasets to file");
        JPanel scan = new JPanel(new GridLayout(0, 2, 4, 4));
        scan.add(new JLabel("Resampling"));
        scan.add(resampling);
        scan.add(new JLabel("Number of datasets"));
        scan.add(datasets);
        scan.add(writeDatasets);

        fileLabel = new JLabel();
        // All sets are ticked by default, which makes actionPerformed store start set -1.
        allSets = new JCheckBox("All sets", true);
        firstSet = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
        lastSet = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
        JPanel replicates = new JPanel(new GridLayout(0, 2, 4, 4));
        replicates.add(new JLabel("Replicate file"));
        replicates.add(fileLabel);
        replicates.add(allSets);
        replicates.add(new JLabel());
        replicates.add(new JLabel("First set"));
        replicates.add(firstSet);
        replicates.add(new JLabel("Last set"));
        replicates.add(lastSet);

        // Both modes are cards in one panel, so switching modes does not rebuild the window.
        modes = new JPanel(new CardLayout());
        modes.add(scan, "scan");
        modes.add(replicates, "replicates");

        JPanel top = new JPanel(new BorderLayout(4, 4));
        top.add(new JLabel("Method"), BorderLayout.WEST);
        top.add(method, BorderLayout.CENTER);

        JButton start = new JButton("Start");
        start.addActionListener(this);
        status = new JLabel(" ");
        quartetLabel = new JLabel(" ");
        setLabel = new JLabel(" ");
        progress = new JProgressBar();
        JPanel bottom = new JPanel(new GridLayout(0, 1, 4, 4));
        bottom.add(start);
        bottom.add(status);
        bottom.add(quartetLabel);
        bottom.add(setLabel);
        bottom.add(progress);

        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(modes, BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
        // The constructor ends by showing the window in the mode that file calls for.
        show(file);
    }

    /** Shows the window in the mode for file, with the methods of the data now loaded. */
    public void show(File file) {
        this.file = file;
        // The method list is rebuilt first, so it matches the data type of the data now loaded.
        setMethods();
        ((CardLayout) modes.getLayout()).show(modes, file == null ? "scan" : "replicates");
        if (file != null)
            fileLabel.setText(file.getName());
        // Packing after switching cards sizes the window to its contents.
        pack();
        setVisible(true);
    }

    /** Creates the random generator of Taxon, and the window when the GUI is shown. */
    public static void init(Taxon[] taxa) {
        // The DNA/RNA flag is set before setMethods reads it.
        Taxon.setIsDNAorRNA();
        if (ZendaVex.getShowGUI()) {
            // Only the first call builds and shows the window; later calls just refresh its method
            // list.
            if (thisWindow == null)
                thisWindow = new ScanWindow(taxa, null);
            else
                thisWindow.setMethods();
        }
    }

    private void setMethods() {
        String[] names = DNA_METHODS;
        if (!Taxon.isDNAorRNA()) {
            // The protein list has twelve entries: the two generic ones, two for BLOSUM62, four
            // weighted ones at 4..7, and four distances at 8..11. MATRICES[1] gives names[5] and
            // names[9].
            names = new String[12];
            names[0] = DNA_METHODS[0];
            names[1] = DNA_METHODS[1];
            names[2] = "BLOSUM62-weighted statistical geometry";
            names[3] = "BLOSUM62 distance";
            for (int i = 0; i < MATRICES.length; i++) {
                names[4 + i] = MATRICES[i] + "-weighted statistical geometry";
                names[8 + i] = MATRICES[i] + " distance";
            }
        }
        method.setModel(new DefaultComboBoxModel(names));
        // The stored index is clamped to the new list; a protein index of 11 becomes 5 in the
        // six-entry DNA list.
        method.setSelectedIndex(Math.min(methodType, names.length - 1));
    }

    public void actionPerformed(ActionEvent e) {
        // The chosen method is stored before either mode starts, so the scan or the load reads it
        // through getMethodType.
        methodType = method.getSelectedIndex();
        if (file == null) {
            // The counter restarts at 1, so containsMoreDataSets counts this run's datasets from
            // the first one.
            ZendaVex.setDatasetCounter(1);
            startSet = -1; // a replicate run's set range does not carry over to this scan
            int shuffle = resampling.getSelectedIndex();
            // With no resampling, exactly one dataset is scanned, whatever the spinner shows.
            ndatasets = shuffle == 0 ? 1 : (Integer) datasets.getValue();
            ZendaVex.scan(shuffle, writeDatasets.isSelected(), ndatasets);
        } else {
            // Start set -1 means every set is scanned; the last set is stored even then.
            startSet = allSets.isSelected() ? -1 : (Integer) firstSet.getValue();
            endSet = (Integer) lastSet.getValue();
            // Loading the replicate file is what starts the run in this mode.
            NexusIO.loadData(file);
        }
    }

    // progress, reported by the scan threads; nothing shows without a window

    public static void setStatus(String text) {
        if (thisWindow != null)
            thisWindow.status.setText(text);
    }

    public static void setNumberOfQuartets(int quartets) {
        if (thisWindow != null)
            thisWindow.quartetLabel.setText(quartets + " quartets");
    }

    public static void updateProgressMax(int maximum) {
        if (thisWindow != null)
            thisWindow.setProgressBarMax(maximum);
    }

    public static void updateProgress(int value) {
        if (thisWindow != null)
            thisWindow.progress.setValue(value);
    }

    /**
     * Setting a new maximum also resets the bar to 0.
     */
    public void setProgressBarMax(int maximum) {
        progress.setMaximum(maximum);
        progress.setValue(0);
    }

    public static void updateSetNumber(int set) {
        // Without a window, the set number goes to standard output.
        if (thisWindow != null)
            thisWindow.setLabel.setText("Set " + set);
        else
            System.out.println("Set " + set);
    }

    // settings of the run, from the window or the command line

    public static int getMethodType() { return methodType; }
    public static void setMethodType(int type) { methodType = type; }
    public static void setStartDatasetCLI(int set) { startSet = set; }
    public static void setEndDatasetCLI(int set) { endSet = set; }
    public static int getStartSet() { return startSet; }
    public static int getEndSet() { return endSet; }
    public static int getNdatasets() { return ndatasets; }

    /** whether datasets of the run remain to be scanned */
    public static boolean containsMoreDataSets() {
        // With 100 datasets this holds for counters 1..100 and stops at 101; in scan mode without
        // resampling, ndatasets is 1.
        return ZendaVex.getDatasetCounter() <= ndatasets;
    }
}
