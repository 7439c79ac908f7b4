/*
 * Shows a table of the taxa where each row is marked included, forced or excluded and may carry a
 * group name. It also has options for clustering by group and for random quartets. init fills the
 * table from the loaded taxa and the groups held by ZendaVex. harvest writes the selections and
 * groups back. harvestParameters counts the quartets the generators should make, using the same
 * rows. Groups are rebuilt from the Group column each time, numbered in order of first appearance.
 */
package zendavex;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;

/**
 * The "Quartet selection" tab: which taxa the quartets are made of, and how.
 */
public class TaxonSelectorPanel extends JPanel {

    /**
     * These strings serve both as the editor's choices and as the values rows are matched against.
     */
    static final String INCLUDED = "included", FORCED = "forced", EXCLUDED = "excluded";
    /**
     * Column 0 holds the taxon name.
     */
    private static final int SELECTION = 1, GROUP = 2;

    private DefaultTableModel model;
    private JTable table;
    private JCheckBox clusterBox, randomBox;
    private JSpinner randomSpinner;

    public TaxonSelectorPanel() {
        super(new BorderLayout());
        model = new DefaultTableModel(new Object[] {"Taxon", "Selection", "Group"}, 0) {
            public boolean isCellEditable(int row, int column) {
                // Taxon names cannot be edited; the selection and group can.
                return column != 0;
            }
        };
        table = new JTable(model);
        // A cell still being edited is committed when focus leaves the table, so harvest reads the
        // value that was typed.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.getColumnModel().getColumn(SELECTION).setCellEditor(
                new DefaultCellEditor(new JComboBox(new String[] {INCLUDED, FORCED, EXCLUDED})));

        JPanel options = new JPanel();
        clusterBox = new JCheckBox("Cluster quartets by group");
        randomBox = new JCheckBox("Random quartets");
        randomSpinner = new JSpinner(new SpinnerNumberModel(1000, 1, Integer.MAX_VALUE, 100));
        options.add(clusterBox);
        options.add(randomBox);
        options.add(new JLabel("Number of random quartets"));
        options.add(randomSpinner);
        add(options, BorderLayout.NORTH);

        JPanel rows = new JPanel(new BorderLayout());
        rows.add(table.getTableHeader(), BorderLayout.NORTH);
        rows.add(table, BorderLayout.CENTER);
        add(rows, BorderLayout.CENTER);
    }

    /** One row per taxon, included, with the group ZendaVex holds for it. */
    public void init(Taxon[] taxa) {
        String[] groups = new String[taxa.length];
        Arrays.fill(groups, "");
        int[][] matrix = ZendaVex.getTaxaMatrix();
        // Group g of the matrix takes name g - 1, group 0 is skipped, and any taxon index past the
        // table is ignored.
        if (matrix != null && ZendaVex.getGroupNames() != null)
            for (int g = 1; g < matrix.length; g++)
                for (int t : matrix[g])
                    if (t < taxa.length)
                        groups[t] = ZendaVex.getGroupNames()[g - 1].toString();
        // The table is cleared, so reloading data leaves no rows from earlier taxa.
        model.setRowCount(0);
        for (int i = 0; i < taxa.length; i++)
            model.addRow(new Object[] {taxa[i].getLabel(), INCLUDED, groups[i]});
        clusterBox.setSelected(ZendaVex.getClusterQuartets());
    }

    /** Hands the selection and the groups to ZendaVex. */
    public void harvest() {
        ZendaVex.setIncludeTaxa(rows(INCLUDED));
        ZendaVex.setForceTaxa(rows(FORCED));
        if (clusterBox.isSelected()) {
            ArrayList<String> names = new ArrayList<String>();
            ArrayList<ArrayList<Integer>> members = new ArrayList<ArrayList<Integer>>();
            groups(names, members);
            // Slot 0 is left out and the groups fill slots 1..n, matching the layout frequencies
            // and init read.
            ZendaVex.setupTaxaGroups(names.size() + 1);
            for (int g = 0; g < members.size(); g++)
                ZendaVex.setTaxaGroup(g + 1, toArray(members.get(g)));
            ZendaVex.setGroupNames(names.toArray());
        }
        // This is stored last, after the groups, and is also stored when clustering is off.
        ZendaVex.setClusterQuartets(clusterBox.isSelected());
    }

    /** Random quartets, and how many quartets the generators are to make. */
    public void harvestParameters() {
        ZendaVex.setUseRandomQuartets(randomBox.isSelected());
        long quartets;
        if (randomBox.isSelected()) {
            // For random quartets the count is simply the spinner value.
            quartets = (Integer) randomSpinner.getValue();
        } else if (clusterBox.isSelected()) {
            // the sum over every four groups of the product of their sizes
            long[] sums = {1, 0, 0, 0, 0};
            ArrayList<ArrayList<Integer>> members = new ArrayList<ArrayList<Integer>>();
            groups(new ArrayList<String>(), members);
            for (ArrayList<Integer> group : members)
                for (int j = 4; j > 0; j--)
                    sums[j] += sums[j - 1] * group.size();
            quartets = sums[4];
        } else {
            // This is the number of ways to fill the places forced taxa leave among included taxa,
            // C(included, 4 - forced).
            int included = rows(INCLUDED).length, missing = 4 - rows(FORCED).length;
            quartets = missing < 0 ? 0 : 1;
            for (int j = 0; j < missing; j++)
                quartets = quartets * (included - j) / (j + 1);
        }
        // The long result is narrowed to an int here.
        ZendaVex.setDesiredQuartets((int) quartets);
    }

    private int[] rows(String selection) {
        ArrayList<Integer> rows = new ArrayList<Integer>();
        for (int i = 0; i < model.getRowCount(); i++)
            if (selection.equals(model.getValueAt(i, SELECTION)))
                rows.add(i);
        return toArray(rows);
    }

    private static int[] toArray(ArrayList<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++)
            array[i] = list.get(i);
        return array;
    }

    /** Fills names with each distinct group name and members with its taxa, excluded taxa left out. */
    private void groups(ArrayList<String> names, ArrayList<ArrayList<Integer>> members) {
        for (int i = 0; i < model.getRowCount(); i++) {
            String name = String.valueOf(model.getValueAt(i, GROUP)).trim();
            // An empty name means the taxon has no group, and excluded taxa never join a group.
            if (!name.isEmpty() && !EXCLUDED.equals(model.getValueAt(i, SELECTION))) {
                // Group indices follow the order in which names first appear in the table.
                int group = names.indexOf(name);
                if (group == -1) {
                    group = names.size();
                    names.add(name);
                    members.add(new ArrayList<Integer>());
                }
                members.get(group).add(i);
            }
        }
    }
}
