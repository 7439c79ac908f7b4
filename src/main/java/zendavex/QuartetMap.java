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
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// --------------------------------------------------------------------
// The whole class for the quartet map, hosts the panel and the controls
// for them.
// --------------------------------------------------------------------

public class QuartetMap extends JPanel implements ActionListener, ChangeListener {

    private QuartetMapPanel aQMP;
    private QuartetSet data;
    private JButton goToButton;
    private JTextField saveField, goToField;
    private JSpinner beginSpinner,endSpinner,quartetSpinner;
    
    // constructor method
    public QuartetMap(QuartetSet data, JTabbedPane aTP){
		
		this.data = data;
	
		// multiply support by alpha before creating the QuartetMapPanel
		this.data.multiplySupportByAlpha();
	
		JPanel top = new JPanel();		
		JPanel bottom = new JPanel();
	
		// add quartetmappanel with the data
		aQMP = new QuartetMapPanel(data);
	
		// spinner models corresponding to display options
		SpinnerNumberModel beginModel = new SpinnerNumberModel(ZendaVex.getFirstWindow(), ZendaVex.getFirstWindow(),ZendaVex.getLastWindow(),10);
		// Both window spinners share the first..last window range and step by 10.
		SpinnerNumberModel endModel = new SpinnerNumberModel(ZendaVex.getLastWindow(), ZendaVex.getFirstWindow(),ZendaVex.getLastWindow(),10);
		// Clamp first, because SpinnerNumberModel throws IllegalArgumentException when the value
		// exceeds its maximum.
		if(ZendaVex.getDisplayQuartets() > data.size())
			ZendaVex.setDisplayQuartets(data.size());

		SpinnerNumberModel quartetModel = new SpinnerNumberModel(ZendaVex.getDisplayQuartets(), 0,data.size(),1);
	
		beginSpinner = new JSpinner(beginModel);
		endSpinner = new JSpinner(endModel);
		quartetSpinner = new JSpinner(quartetModel);
	
		// Listeners are attached after the models are built, so construction triggers no reset
		// until the explicit call at the end.
		beginSpinner.addChangeListener(this);
		endSpinner.addChangeListener(this);
		quartetSpinner.addChangeListener(this);
	
		// add controls/buttons for display range, animation, quartets to draw and save to eps file
		top.add(new JLabel("Display start"));
		top.add(beginSpinner);
		top.add(new JLabel("Display end"));
		top.add(endSpinner);
		top.add(new JLabel("Quartets to display"));
		top.add(quartetSpinner);
		top.add(aQMP.getSaveButton());
	
		bottom.add(aQMP.getStartButton());
		bottom.add(aQMP.getStopButton());	
		bottom.add(aQMP.getSaveAllFrames());	
	
		goToButton = new JButton("Go to window");
		bottom.add(goToButton);
	
		goToField = new JTextField("0");
		goToField.setPreferredSize(new Dimension(35,20));
		bottom.add(goToField);
	
		bottom.add(aQMP.getColorQuartetsLabel());
		bottom.add(aQMP.getColorQuartetsCombo());
	
		goToButton.addActionListener(this);
	
		JPanel aPanel = new JPanel();
		aPanel.add(aQMP);
	
		JSplitPane quartetSP = new JSplitPane(JSplitPane.VERTICAL_SPLIT,top,bottom);
		add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, quartetSP,new JScrollPane(aPanel)));
	
		reset();
    
    }

    // method to deal with controls and action events from GUI
    public void actionPerformed(ActionEvent event){

		// control for jump to position button
		if(event.getSource() == goToButton){
	    	try{
				// The number is a window position, matched against trajectory positions by goTo,
				// not a frame index.
				int index = Integer.parseInt(goToField.getText());
				aQMP.goTo(index);
	    	}
	    	catch(NumberFormatException n){
		
				VisRDGUI.displayError("Frame number must be a number!");
				goToField.setText("0");
	    	}
		} 		
    }

    // method to announce change in quartetsettings
    public void stateChanged(ChangeEvent aCE){

		reset();
    }

    // method to redraw data
    public void reset(){

		// The models were built from int values, so the spinners hold Integer and these casts
		// hold.
		aQMP.reset((Integer)quartetSpinner.getValue(),(Integer)beginSpinner.getValue(),(Integer)endSpinner.getValue());
    }

}
