package zendavex;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Displays a trajectory splitpane.
 */
public class HighwayPlot extends JSplitPane implements ActionListener, ChangeListener {

  private HighwayPanel aHWP;
  private JButton autoButton, removeButton;
  private JSpinner beginSpinner, endSpinner, quartetSpinner, deltaSpinner;

  /**
   * Constructor which shows upper and the HighwayPanel for the required
   * quartets and settings etc.  User can set start, end and num quartets
   * from here too.
   *
   * @param theQuartets the QuartetSet to use for this panel
   * @param mainPanel   the tabbed pane (unused)
   */
  public HighwayPlot(QuartetSet theQuartets, JTabbedPane mainPanel) {
    super(JSplitPane.VERTICAL_SPLIT);
    JPanel spinnerPanel = new JPanel(), buttonPanel = new JPanel();

    // create the HighwayPanel with the default set of data
    aHWP = new HighwayPanel(theQuartets);
    // set clamps the quartet count to the data size itself, so the unclamped global value is
    // acceptable here.
    aHWP.set(ZendaVex.getDisplayQuartets(), ZendaVex.getFirstWindow(), ZendaVex.getLastWindow(), ZendaVex.getDeltaThreshold(), ZendaVex.getUseStepwise());


    //set up panel with controls for plot:- start and end,
    //number of quartets to display and delta threshold
    SpinnerNumberModel spinStart = new SpinnerNumberModel(ZendaVex.getFirstWindow(), ZendaVex.getFirstWindow(), ZendaVex.getLastWindow(), 10);
    // Start and end spinners share the same bounds, the first and last windows, and move in steps
    // of 10.
    SpinnerNumberModel spinEnd = new SpinnerNumberModel(ZendaVex.getLastWindow(), ZendaVex.getFirstWindow(), ZendaVex.getLastWindow(), 10);
    // The count must be clamped before building the model, which rejects an initial value above
    // its maximum. The clamp also writes back to the global setting.
    if (ZendaVex.getDisplayQuartets() > theQuartets.size()) ZendaVex.setDisplayQuartets(theQuartets.size());
    SpinnerNumberModel spinQuartets = new SpinnerNumberModel(ZendaVex.getDisplayQuartets(), 1, theQuartets.size(), 1);
    SpinnerNumberModel spinLimit = new SpinnerNumberModel(ZendaVex.getDeltaThreshold(), 0.0, 1.0, 0.05);
    beginSpinner = new JSpinner(spinStart);
    endSpinner = new JSpinner(spinEnd);
    quartetSpinner = new JSpinner(spinQuartets);
    deltaSpinner = new JSpinner(spinLimit);
    deltaSpinner.setPreferredSize(new Dimension(50, 20));
    //register as a listener for any events and attach the same listener to each
    beginSpinner.addChangeListener(this);
    endSpinner.addChangeListener(this);
    quartetSpinner.addChangeListener(this);
    // All four spinners share this listener, and any change re-reads every spinner.
    deltaSpinner.addChangeListener(this);
    //arrange all of the spinner components
    spinnerPanel.add(new JLabel("Display start"));
    spinnerPanel.add(beginSpinner);
    spinnerPanel.add(new JLabel("Display end"));
    spinnerPanel.add(endSpinner);
    spinnerPanel.add(new JLabel("Quartets to display"));
    spinnerPanel.add(quartetSpinner);
    spinnerPanel.add(new JLabel("Delta threshold"));
    spinnerPanel.add(deltaSpinner);

    //arrange the buttons
    autoButton = new JButton("Auto markers");
    autoButton.addActionListener(this);
    buttonPanel.add(autoButton);
    removeButton = new JButton("Clear markers");
    removeButton.addActionListener(this);
    buttonPanel.add(removeButton);

    //add the save button of the panel
    buttonPanel.add(aHWP.getSaveButton());
    //add the label and drop down for colouring quartets
    buttonPanel.add(aHWP.getColorQuartetsLabel());
    buttonPanel.add(aHWP.getColorQuartetsCombo());

    //draw a trajectory immediately on display
    aHWP.redraw();

    //add the panel + highwayplot (scrollable)
    JPanel panel = new JPanel();
    panel.add(aHWP);

    //stick the controls in an upper panel, and the actual plot in the lower panel
    //which can be scrolled
    setTopComponent(new JSplitPane(JSplitPane.VERTICAL_SPLIT, spinnerPanel, buttonPanel));
    setBottomComponent(new JScrollPane(panel));
  }

  public void actionPerformed(ActionEvent evt) {
    // remove all markers from the plot
    if (evt.getSource() == removeButton) {
      aHWP.clearMarkers();
    }
    // do auto marker detection    
    else {
      // Any source other than the clear button, in practice the auto marker button, opens the auto
      // marker preferences.
      aHWP.autoMarkers();
    }
  }

  public void stateChanged(ChangeEvent evt) {
    // The stepwise flag is read from the global setting on each change. A redraw follows because
    // set does not repaint.
    aHWP.set(((Integer) quartetSpinner.getValue()).intValue(),
        ((Integer) beginSpinner.getValue()).intValue(),
        ((Integer) endSpinner.getValue()).intValue(),
        ((Double) deltaSpinner.getValue()).doubleValue(),
        ZendaVex.getUseStepwise());
    aHWP.redraw();
  }
}// end of class
