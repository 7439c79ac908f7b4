/*
 * Builds the main frame of the program: a File menu, a Run menu, and a tabbed pane that starts
 * with a taxon-selection panel and a parameters panel. Loading a file goes through a file chooser
 * and the loader, then refreshes both panels and disables the analysis items. Those items come
 * back on only when handleData receives a non-empty quartet set. Each analysis item first harvests
 * the current panel settings, then opens its result in a new tab. The menu items, panels and data
 * are static, so the static methods can reach them.
 */
package zendavex;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Implements the user interfaceof ZendaVex
 * Displays a menu and stuff
 */

public class VisRDGUI extends JFrame implements ActionListener
{
    /**Menu, about window*/
    private JMenuItem aboutItem,dumpItem;
    /**Menu, select file window*/
    private JMenuItem loadItem;
    /**Menu, exit application*/
    private JMenuItem exitItem;
    /**quartet scan window, opens the quartet scan parameter window*/
    private static JMenuItem scanItem;

    //opItem and trItem should always be disabled until a dataset has been loaded.
    /**Run menu items for the plots, the mapping and the ranking*/
    private static JMenuItem opItem,hwItem,qmItem,trItem;
    /**
     * Each toggle copies its checked state into the shared stepwise setting; it is enabled and
     * disabled together with the plot items.
     */
    private static JCheckBoxMenuItem hwStepwise;

    /**
     * Most recent quartet set passed to handleData; it stays null until then and is handed to
     * every plot and ranking view.
     */
    private static QuartetSet data = null;

    /**panel for visualizing the results.*/
    private CloseableTabbedPane tabbedStructure;

    /**taxonselector panel, shown in tabbedStructure*/
    private static TaxonSelectorPanel taxonSelector;

    /**Panel that displays the parameters as seen by user*/
    private static ParametersPanel parametersPanel;

    /**Cursor shown while the GUI is locked*/
    private static Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

    /**
     * Creates a new instance of VisRDGUI
     */

    public VisRDGUI()
    {
        // Needs at least one taxon; the sequence length is taken from the first taxon alone.
        Taxon[] allTaxon = ZendaVex.getAllTaxon();
        ZendaVex.setSequenceLength(allTaxon[0].getNchar());

        JMenuBar menuBar = new JMenuBar();
        JMenu topMenu = new JMenu("File");
        aboutItem = new JMenuItem("About");
        aboutItem.addActionListener(this);
        topMenu.add(aboutItem);
        dumpItem = new JMenuItem("Dump character data");
        dumpItem.addActionListener(this);
        topMenu.add(dumpItem);
        loadItem = new JMenuItem("Load");
        loadItem.addActionListener(this);
        topMenu.add(loadItem);
        exitItem = new JMenuItem("Exit");
        exitItem.addActionListener(this);
        topMenu.add(exitItem);

        JMenu runMenu = new JMenu("Run");
        scanItem = new JMenuItem("Scan...");
        hwItem = new JMenuItem("Highway Plot");
        hwStepwise = new JCheckBoxMenuItem("Use stepwise color");
        opItem = new JMenuItem("Occupancy Plot");
        qmItem = new JMenuItem("Quartet Mapping");
        trItem = new JMenuItem("Taxon Ranking");

        scanItem.addActionListener(this);
        hwItem.addActionListener(this);
        hwStepwise.addActionListener(this);
        opItem.addActionListener(this);
        qmItem.addActionListener(this);
        trItem.addActionListener(this);
        hwItem.setEnabled(false);
        hwStepwise.setEnabled(false);
        opItem.setEnabled(false);
        qmItem.setEnabled(false);
        trItem.setEnabled(false);

        runMenu.add(scanItem);
        runMenu.addSeparator();
        runMenu.add(hwItem);
        runMenu.add(hwStepwise);
        runMenu.addSeparator();
        runMenu.add(opItem);
        runMenu.addSeparator();
        runMenu.add(qmItem);
        runMenu.addSeparator();
        runMenu.add(trItem);

        menuBar.add(topMenu);
        menuBar.add(runMenu);

        setJMenuBar(menuBar);

        tabbedStructure = new CloseableTabbedPane();
        getContentPane().add(tabbedStructure);

        parametersPanel = new ParametersPanel(allTaxon);

        taxonSelector = new TaxonSelectorPanel();
        taxonSelector.init(allTaxon);

        JScrollPane taxonScroll = new JScrollPane(taxonSelector);

        tabbedStructure.addTab("Quartet selection", taxonScroll, false);

        JScrollPane paramsScroll = new JScrollPane(parametersPanel);

        tabbedStructure.addTab("Method parameters", paramsScroll, false);

        setSize(850,650);
        paramsScroll.revalidate();
        taxonScroll.revalidate();
        tabbedStructure.revalidate();

        // The frame is always built, but it is shown only when the GUI setting is on.
        if(ZendaVex.getShowGUI()){
            setVisible(true);
        }
    }

    /**
     * Handle events in the menubar
     *
     * @param e the actionEvent triggered by one of the menu options
     */

    public void actionPerformed(ActionEvent e)
    {
        // Dispatches on the identity of the menu item that fired, so each branch matches exactly
        // one item.
        if(e.getSource() == aboutItem){
            JOptionPane.showMessageDialog(null,
                "This verion of ZendaVex was written by Alex Doe and is an update" +
                " of the version written by Sam Roe. Contributions" +
                " by Pat Poe and Lee Moe.");
        }else if(e.getSource() == dumpItem){
            IOHandler.dumpCharacterData( ZendaVex.getAllTaxon() );
        }else if(e.getSource() == loadItem){
            doLoadPopup();
        }else if( e.getSource() == exitItem){
            // Ends the JVM at once with status 0, with no confirmation.
            System.exit(0);
        }else if(e.getSource() == hwItem){
            highwayPlot();
        }else if(e.getSource() == hwStepwise){
            // Passes the checked state on each toggle rather than flipping a stored value, so the
            // setting cannot drift from the check mark.
            ZendaVex.setUseStepwise(hwStepwise.isSelected());
        }else if(e.getSource() == qmItem){
            quartetMap();
        }else if(e.getSource() == opItem){
            occupancyPlot();
        }else if(e.getSource() == trItem){
            taxonRanking();
        }else if(e.getSource() == scanItem){
            scan();
        }
    }

    /**Displays a file dialog and loads the selected file.*/

    private void doLoadPopup()
    {
        // The chooser opens in the process's working directory.
        File inputFile = new File(System.getProperty("user.dir"));
        File inputValue = null;
        JFileChooser fileDialog = new JFileChooser(inputFile);

        //Add the FASTA file filter.
        FastaFilter fq = new FastaFilter();
        fileDialog.addChoosableFileFilter(fq);

        NexusFilter nex = new NexusFilter();
        fileDialog.addChoosableFileFilter(nex);
        int retVal = fileDialog.showOpenDialog(null);
        // Cancelling or closing the dialog leaves inputValue null, so it reaches the same error
        // message as a path that is not a regular file.
        if (retVal == JFileChooser.APPROVE_OPTION){
            inputValue = fileDialog.getSelectedFile();
        }
        if( inputValue != null && inputValue.isFile())
        {
            try{
                System.out.println("Loading file " + inputValue.getName() + "...");
                IOHandler.loadFile(inputValue);

                // Runs before the title change, so a failed load or refresh leaves the previous
                // title in place.
                updateDataset();
                System.out.println("File loaded.");
                //Set the main frame title to the loaded filename
                this.setTitle(inputValue.getName());
            }catch(Exception e){
                // Any exception from loading or refreshing ends in this one generic message.
                displayError("Error: Error while reading file!");
            }
        }else{
            displayError("Error: Could not load requested file!");
        }
    }

    /**
     * Every title set on the frame gets the program name in front, e.g. loading "x.fas" gives
     * "<full program name> Analysis of x.fas".
     */
    public void setTitle(String addTitle)
    {
        super.setTitle(ZendaVex.getFullProgramName() + " Analysis of " + addTitle);
    }

    /**
     * Called when new data is loaded
     * Things that needs to be updated: parametersPanel, taxonSelector
     */

    public static void updateDatasets()
    {
        Taxon[] allTaxon = ZendaVex.getAllTaxon();
        ZendaVex.setSequenceLength(allTaxon[0].getNchar());

        //Only update the panels when the file holds a single data set.
        if(!NexusIO.containsMultipleDataSets())
        {
            // The null checks let this static method run before the constructor has created the
            // panels.
            if(taxonSelector != null){
                taxonSelector.init(allTaxon);
            }
            if(parametersPanel != null){
                parametersPanel.update(allTaxon);
            }
        }

    }

    public void updateDataset()
    {
        // The plot items stay off until a new scan result reaches handleData with a non-empty set;
        // the field data itself is not cleared here.
        hwItem.setEnabled(false);
        hwStepwise.setEnabled(false);
        opItem.setEnabled(false);
        trItem.setEnabled(false);
        qmItem.setEnabled(false);

        updateDatasets();

    }

    public void scan()
    {
        // The scan window is built with the current taxa only on the first call; later calls
        // redisplay the existing window.
        if(ScanWindow.thisWindow == null){
            ScanWindow.thisWindow = new ScanWindow( ZendaVex.getAllTaxon(),null);

        }else{
            ScanWindow.thisWindow.show(null);
        }
    }

    public void harvestScanParameters()
    {
        // Gathers the selected taxa, then the selector's parameters, then the parameters panel.
        taxonSelector.harvest();
        taxonSelector.harvestParameters();
        parametersPanel.harvest();
    }

    /**This is called when we get our dataobject back from the thread.*/

    public static void handleData( QuartetSet qs)
    {
        // The set is stored even when it is empty or the GUI is hidden; the items are only enabled
        // when the GUI is shown and the set is non-empty, and an empty set never disables them.
        data = qs;
        if(ZendaVex.getShowGUI() && (data.size() > 0)){
            hwItem.setEnabled(true);
            hwStepwise.setEnabled(true);
            opItem.setEnabled(true);
            trItem.setEnabled(true);
            qmItem.setEnabled(true);
        }
    }

    /**
     * display errorheader
     */

    public static void displayError(String message)
    {
        displayMessage(message, JOptionPane.ERROR_MESSAGE);
    }

    public static void displayMessage(String message, int messageType)
    {
        // Without the GUI, the message goes to standard output with a "Message:" prefix and the
        // message type is ignored.
        if(ZendaVex.getShowGUI()){
            JOptionPane.showMessageDialog(null, message, ZendaVex.getFullProgramName(), messageType);
        }else{
            System.out.println("Message:" + message);
        }
    }

    public void quartetMap()
    {
        // The current settings are harvested before the view is built, so it reflects the latest
        // panel values. Each call adds a new tab, so repeated runs pile up tabs.
        taxonSelector.harvestParameters();
        parametersPanel.harvest();
        QuartetMap qp=new QuartetMap(data,tabbedStructure);
        tabbedStructure.add("Quartet Mapping", qp);
        tabbedStructure.setSelectedComponent(qp);
    }

    public void occupancyPlot()
    {
        taxonSelector.harvestParameters();
        parametersPanel.harvest();
        OccupancyPlot op=new OccupancyPlot(data,tabbedStructure);
        tabbedStructure.add("Occupancy Plot", op);
        tabbedStructure.setSelectedComponent(op);

    }

    public void highwayPlot()
    {
        taxonSelector.harvestParameters();
        parametersPanel.harvest();

        HighwayPlot hp=new HighwayPlot(data,tabbedStructure);

        //Add highwayPlot to panel
        tabbedStructure.add("Highway Plot", hp);
        tabbedStructure.setSelectedComponent(hp);
    }

    public void taxonRanking()
    {
        taxonSelector.harvestParameters();
        parametersPanel.harvest();
        // Unlike the plots, the ranking panel gets every taxon instead of the tabbed pane.
        TaxonRankingPanel pp = new TaxonRankingPanel(data, ZendaVex.getAllTaxon() );
        tabbedStructure.add("Taxon Ranking", pp);
        tabbedStructure.setSelectedComponent(pp);
    }

    public static RankingResults getRankingResults()
    {
        // Computes a ranking from the stored data and every taxon without creating a panel.
        return TaxonRankingPanel.getRankingResults(data, ZendaVex.getAllTaxon(), false);
    }

    /**
     * While locked, only the Scan item is disabled, so a second scan cannot start; the plot items
     * keep their state.
     */
    public void lock(){ setCursor(waitCursor); scanItem.setEnabled(false); }
    public void unlock(){ scanItem.setEnabled(true); setCursor(Cursor.getDefaultCursor() ); }
};
