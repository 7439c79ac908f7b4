package zendavex;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JFileChooser;

/**
 * <p>Description: ZendaVex runs the scanning algorithm</p>
 */
public class ZendaVex extends Thread {
    /**
     * All scan settings below are static, so every ZendaVex thread reads the same configuration; only
     * the result field is per thread.
     */
    public final static String PROGRAMNAME = "ZendaVex";
    public final static String VERSION = "3.0";
    
    //plot choices
    private static int displayQuartets = 10;    //determines which quartets are drawn on the plot
    /**
     * Overwritten by setDefaultWindowSize unless a step size was given with -s.
     */
    private static int stepSize        = 10;

    private static int windowSize      = 200;   //size of the sliding window in bp
    private static int plotType        = 1;
    private static int firstWindow, lastWindow; //first and last windows based on sequence length
    private static int desiredQuartets;

    private static int varianceType;
    private static int sequenceLength;
    private static boolean useRandomQuartets;
    private static boolean clusterQuartets, useStepwise;
    private static boolean outputQuartetsToFile; // if this is set to true quartets will be written to a file

    /**
     * Once set, these keep later setSequenceLength calls from replacing sizes given on the command
     * line.
     */
    private static boolean stepSizeSpecified = false, windowSizeSpecified = false;
    private static String currentFilename;     // root filename without extension
    private static String currentPathFilename; // path and root filename without extension

    private static boolean showGUI;            // show GUI or run in isolated commandline mode

    private static double deltaThreshold;


    //quartet selection information
    private static int[] includeTaxa; // indecies of included taxa (to allow a decrease in the size of the matrix)
    private static int[] forceTaxa;   // indecies of taxa which must be present in quartets

    /**
     * When filled by the -a option, group i sits at index i + 1 and slot 0 stays null.
     */
    private static int[][] taxaGroup;

    private static Object[] groupNames;     // names of taxa groups

    private static VisRDGUI GUI;            // top-level GUI
    private QuartetSet result; // holds the sorted quartet list

    private static Taxon[] taxon;
    /**
     * Stays 0 unless scan() sets it, so informScanComplete then goes straight to the final branch.
     */
    private static int nDatasets = 0;               // number of resampled datasets
    private static int shuffleChoice = 0;
    /**
     * Counting is 1-based, so informScanComplete runs datasets 1 to nDatasets inclusive.
     */
    private static int datasetCounter;

    public static String getFullProgramName() {
        return PROGRAMNAME + " " + VERSION;
    }


    /** Batch scan run serially in background thread */
    public void run() {
        // GUI is null in command-line mode; with a GUI the parameters are reread at the start of
        // every dataset's scan.
        if (GUI !=null) // if GUI is in use
          GUI.harvestScanParameters(); // get scan parameters from GUI

        // Stays null if generation runs out of memory, which then falls through to the abort
        // message below.
        Quartet[] allQuartets=null;

        try {
            if (ScanWindow.thisWindow!=null)
                ScanWindow.setStatus("Generating quartets");
            allQuartets = QuartetGenerator.generateSet();
            if (ScanWindow.thisWindow!=null)
                ScanWindow.setNumberOfQuartets(allQuartets.length);
           else System.out.println("Processing dataset "+datasetCounter+" of "+nDatasets+". Generating "+allQuartets.length+" quartets");
        } catch (OutOfMemoryError er1) {
            VisRDGUI.displayError("Not enough memory error!\nThis may be solved by restarting with increased heap size (via the -Xmx switch).\nAlternately, reduce the number of quartets that are scanned by either \nexcluding sequences or sampling a smaller number of quartets.");
        }

        // abort when no quartets were generated
        if (allQuartets==null ||  allQuartets.length==0) VisRDGUI.displayError("ZendaVex: No taxa selected, scan aborted.");
        else if ((lastWindow - firstWindow) < windowSize) VisRDGUI.displayError("ZendaVex: Alignment too short for window size, scan aborted.");
        else { // goahead with scan
          // At least one full window must fit between the first and last window centres: 100 to
          // 900 with a window of 200 passes, since 800 >= 200.
          result = new QuartetSet(allQuartets);

          TrajectoryCalculator calculator;
          // Method types 0 and 1 ignore the data type; 2 and above pick a calculator by whether
          // the taxa are nucleotide or protein.
          switch (ScanWindow.getMethodType()) {
              case 0:  // unweighted statistical geometry
                  calculator = new MaximumParsimonyCalculator(taxon);
                  break;
              case 1: // Hamming-weighted statistical geometry
                  calculator = new WeightedStatisticalGeometryCalculator(taxon, new HammingDistanceFunction());
                  break;
              case 2:
                  if (Taxon.isDNAorRNA()) {
                      calculator = new DistanceCalculator(taxon, DistanceCalculator.JC);
                  } else {
                      // protein data
                      calculator = new WeightedStatisticalGeometryCalculator(taxon, new BlosumDistanceFunction());
                  }
                  break;
              default: // All other options
                  // For protein data, type 4 + k uses names[k] with the weighted geometry
                  // calculator, and 4 + names.length + k uses names[k] with the distance
                  // calculator.
                  String[] names = {"Between10%", "Between38%", "Within5%", "PIVlogOdds"} ;

                  if (Taxon.isDNAorRNA()) {
                      calculator = new DistanceCalculator(taxon, ScanWindow.getMethodType());
                      break;
                  }
                  // These options appropriate for non-DNA data only
                  if (ScanWindow.getMethodType() == 3) {
                      calculator = new ProteinDistanceCalculator(taxon, new BlosumDistanceFunction());
                      break;
                  }
                  // Example: type 5 gives i = 1, weighted geometry with "Between38%"; type 9 gives
                  // i = 5, distance with names[1].
                  int i = ScanWindow.getMethodType() - 4;
                  if (i < names.length) {
                      calculator = new WeightedStatisticalGeometryCalculator(taxon, new ProteinMatrix(names[i]));
                  } else {
                      calculator = new ProteinDistanceCalculator(taxon, new ProteinMatrix(names[i - names.length]));
                  }
          }
          System.out.println("START method" + ScanWindow.getMethodType());
          int warnings = 0;  // counted but not reported
          // The scan engine
          try {
              if (ScanWindow.thisWindow!=null) {
               ScanWindow.setStatus("Calculating trajectories");
               ScanWindow.updateProgressMax(result.size());
              } else System.out.println("Calculating trajectories");
              // Updates the progress roughly 200 times in all: 1000 quartets give a step of 5,
              // reported at 5, 10, 15 and so on. Under 200 quartets the step is 0 and only the
              // final update is shown.
              int progressStep=(int) Math.floor(result.size() / 200.0);
              for (int i = 0; i < result.size(); i++) {
                  Quartet q = result.getQuartet(i);
                  // The progressStep > 0 test also keeps the modulo from dividing by zero.
                  if (progressStep>0 && i % progressStep == progressStep-1) {
                      if (ScanWindow.thisWindow!=null)
                        ScanWindow.updateProgress(i + 1);
                      else System.out.println("progess:"+(i+1)+" out of "+result.size());
                   }
                  Triplet[] traj = calculator.calculate(q);
                  if (calculator.getWarning()) warnings++;
                  // Trajectories are kept on the quartet only when quartets are to be drawn;
                  // otherwise only the variance is computed and the trajectory is dropped.
                  if (displayQuartets != 0) {
                      q.setTrajectoryList(traj);
                      q.calculateVariance();
                  }
                  else {
                      q.calculateVariance(traj);
                  }
              }

              if (ScanWindow.thisWindow!=null)
                ScanWindow.setStatus("Sorting quartets");
              else System.out.println("Sorting quartets");
              // Sorting must follow the loop because it uses the variances computed there.
              result.sort();

              if (ScanWindow.thisWindow!=null) {
               ScanWindow.setStatus("Scan completed");
               ScanWindow.updateProgress(result.size()); // to be certain that progress bar is at maximum
              }
              else System.out.println("Scan completed");

              // The result is passed on before the next dataset starts, because informScanComplete
              // below launches a new thread.
              VisRDGUI.handleData(result);

              // if the analysis finished before autodetect, destroy window
              if (getShowGUI() && !NexusIO.containsMultipleDataSets()
                           && !ScanWindow.containsMoreDataSets())
                  ScanWindow.thisWindow.dispose();
              NexusIO.informScanComplete();
              // Chains the next dataset's scan, so datasets run one after another, each in its own
              // thread.
              informScanComplete();
          }
          catch (OutOfMemoryError e) { e.printStackTrace();
                                    VisRDGUI.displayError("Not enough memory error!\nThis may be solved by restarting with increased heap size (via the -Xmx switch).\nAlternately, reduce the number of quartets that are scanned by either \nexcluding sequences or sampling a smaller number of quartets."); }
      }
    }

    //-------------------------------------------------------------------------
    //  Methods that get and set particular values
    //-------------------------------------------------------------------------

    public static boolean getShowGUI()  {return showGUI;}

    /**
     * Example: "dir/seq.fas" gives currentFilename "seq" and currentPathFilename "dir/seq". Only
     * the bare name is lower-cased, not the path.
     */
    public static void setCurrentFile(File file) {
      String s = file.getName();
      int ePos = s.lastIndexOf('.');
      // With no dot, or only a leading dot as in ".fas", the whole name is kept.
      if (ePos<1) ePos=s.length();
      currentFilename = s.substring(0,ePos).toLowerCase();
      // cut the extension of the file name only, not of the directories
      currentPathFilename = file.getPath().substring(0,file.getPath().length()-s.length()+ePos);
      System.out.println("Set current file"+currentPathFilename);
    }

    public static String getCurrentFilename() {return currentFilename;}
    public static String getCurrentPathFilename() {return currentPathFilename;}

    public static boolean getClusterQuartets() {
        return clusterQuartets;
    }
    public static void setClusterQuartets(boolean clusterQuartets) {
        ZendaVex.clusterQuartets = clusterQuartets;
    }

    public static int getDisplayQuartets() {
        return displayQuartets;
    }
    public static void setDisplayQuartets(int disp) {
        displayQuartets = disp;
    }

    public static int getDesiredQuartets() {
        return desiredQuartets;
    }
    public static void setDesiredQuartets(int i) {
        desiredQuartets = i;
    }

    public static boolean getUseRandomQuartets() {
        return useRandomQuartets;
    }
    public static void setUseRandomQuartets(boolean bool) {
        useRandomQuartets = bool;
    }

    public static boolean getUseStepwise() {
        return useStepwise;
    }
    public static void setUseStepwise(boolean b) {
        useStepwise = b;
    }

    public static int getWindowSize() {
        return windowSize;
    }

    public static void setWindowSize(int windowSize1) {
        windowSize = windowSize1;
    }

    public static int getFirstWindow() {
        return firstWindow;
    }
    public static void setFirstWindow(int i) {
        firstWindow = i;
    }

    public static int getLastWindow() {
        return lastWindow;
    }
    public static void setLastWindow(int i) {
        lastWindow = i;
    }

    public static void setTaxon(Taxon[] taxa) {
        taxon = taxa;
    }

    public static Taxon[] getAllTaxon() {
        return taxon;
    }

    public static int[][] getTaxaMatrix() {
        return taxaGroup;
    }

    public static int[] getTaxaGroup(int index) {
        return taxaGroup[index];
    }
    /**
     * The index must be below the size given to setupTaxaGroups.
     */
    public static void setTaxaGroup(int index, int[] array) {
        taxaGroup[index] = array;
    }

    public static boolean getOutputQuartets() {
        return outputQuartetsToFile;
    }
    public static void setOutputQuartets(boolean b) {
        outputQuartetsToFile = b;
    }

    /**
     * Replaces any existing groups with empty slots.
     */
    public static void setupTaxaGroups(int i) {
        taxaGroup = new int[i][];
    }

    public static int[] getIncludeTaxa() {
        return includeTaxa;
    }
    public static void setIncludeTaxa(int[] array) {
        includeTaxa = array;
    }

    public static int[] getForceTaxa() {
        return forceTaxa;
    }
    public static void setForceTaxa(int[] array) {
        forceTaxa = array;
    }

    public static int getPlotType() {
        return plotType;
    }
    public static void setPlotType(int i) {
        plotType = i;
    }

    public static int getStepSize() {
        return stepSize;
    }
    public static void setStepSize(int i) {
        stepSize = i;
    }

    public static double getDeltaThreshold() {
        return deltaThreshold;
    }
    public static void setDeltaThreshold(double d) {
        deltaThreshold = d;
    }

    public static int getVarianceType() {
        return varianceType;
    }
    public static void setVarianceType(int i) {
        varianceType = i;
    }

    public static int getSequenceLength() {
        return sequenceLength;
    }
    /**
     * The window and step defaults depend on the length, so they are recomputed on every change.
     */
    public static void setSequenceLength(int i) {
        sequenceLength = i;
        setDefaultWindowSize();
    }

    public static void setGroupNames(Object[] o) {
        groupNames = o;
    }

    public static Object[]  getGroupNames() {
        return groupNames;
    }

    public static void setDatasetCounter(int c) {
        datasetCounter = c;
    }

    public static int getDatasetCounter() {
        return datasetCounter;
    }

    // shuffle type of the current resampling run, used by DatasetWriter
    static int getShuffleChoice() {
        return shuffleChoice;
    }

    // scan result of this thread, used by ResultHandler
    QuartetSet getResult() {
        return result;
    }


    //-------------------------------------------------------------------------
    //  Main scan procedure for running with GUI  (when scanning in background)
    //-------------------------------------------------------------------------

    /**
    * This is the main method called to run the scan
    *  run parallel in new thread to avoid lockup
    */
    public static void scan(int shuffleType, boolean printToFile, int ndatasets) {
        // shuffleType 0 scans the data unchanged, 1 and 2 permute the sequences before each
        // dataset, and only 2 passes true to the permutator.
        shuffleChoice = shuffleType;
        nDatasets = ndatasets;
        // preserve matrices for shuffleing
        Taxon[] taxon = getAllTaxon();
        // The matrices are preserved before any permutation so that informScanComplete can restore
        // them after the last dataset.
        for (int i = 0; i < taxon.length; ++i)
            taxon[i].preserveMatrix();
        NexusIO.resetRankingResults();
        Permutator.setPrintToFile(printToFile);
        // Starts the first dataset through the same path that chains all the later ones.
        informScanComplete();
    }



    /**
    * Called by ZendaVex when scan takes place. will make a new ZendaVex and trigger off the scan.
    */
    public static void informScanComplete() {
        // Example: with datasetCounter 1 and nDatasets 3, this branch runs three times and the
        // fourth call finishes.
        if (datasetCounter <= nDatasets) {
              System.out.println(datasetCounter+" of "+nDatasets);
            // reshuffle sequences (and spit out alignments)
            if (shuffleChoice == 1)
                Permutator.permuteSequences(getAllTaxon(), datasetCounter, false);
            else if (shuffleChoice == 2)
                Permutator.permuteSequences(getAllTaxon(), datasetCounter, true);
              // The counter is incremented before the thread starts, so the new thread already
              // sees the next number.
              datasetCounter++;
            ZendaVex v = new ZendaVex();
            try { v.start();}
             catch (Exception e) { e.printStackTrace();
                 VisRDGUI.displayError("Error while scanning: "+e.getMessage());
             }
        }
        else {
            // Ranking results are saved here only for a single dataset.
            System.out.println("Scan complete, " + nDatasets + " datasets processed");
            if (!NexusIO.containsMultipleDataSets())
                // print out statistics (when single dataset encountered)
                NexusIO.saveRankingResults();
            // put matrices back
            if (shuffleChoice != 0 && !NexusIO.containsMultipleDataSets()) {
                // Restoring is needed only after shuffling, since only then were the matrices
                // permuted; replicate sets hold the matrices of the set being scanned.
                Taxon[] taxon= getAllTaxon();
                for (int i = 0; i < taxon.length; ++i)
                    taxon[i].restoreMatrix();
            }
        }
    }

    //-------------------------------------------------------------------------
    //  Auxiliary methods
    //-------------------------------------------------------------------------


    /**
     * Gets and returns a list of extnded labels for display on the plots
     * @return an array of labels of the taxa or the groups
     */
    public static Object[] getLabelSet(){
        // Returns a new array, so callers cannot replace entries in groupNames, but the elements
        // themselves are shared.
        Object[] labelSet;
        if (clusterQuartets) {
            labelSet = new Object[groupNames.length];
            for (int i = 0; i < groupNames.length; i++){
                labelSet[i] = groupNames[i];
            }
        } else {
            labelSet = new Object[taxon.length];
            for (int i = 0; i < taxon.length; i++){
                labelSet[i] = taxon[i].getLabel();
            }
        }
        return labelSet;
    }

    public static VisRDGUI getGUI() {return GUI;}


    //-------------------------------------------------------------------------
    //  Calculate default window size
    //-------------------------------------------------------------------------

    public static void setDefaultWindowSize() {
        System.out.println("Set default size:"+sequenceLength);
        System.out.println("Round:"+Math.round(0.000575*sequenceLength));

        // window size scales with the sequence length, rounded to hundreds
        int vrdScanWindowSize = (int) Math.round( 0.000575 * sequenceLength )*100;
        // Example: 3000 sites give round(1.725) = 2, a window of 200 and a step of 40. Fewer than
        // 870 sites round to 0, which gives a window and step of 0.
        if (!windowSizeSpecified)
            windowSize = vrdScanWindowSize;
        if (!stepSizeSpecified)
            stepSize = vrdScanWindowSize/5;
    }

    /**
     * Starts in the working directory and is moved to the last file chosen in the dialog.
     */
    static File lastOpenFile = new File(System.getProperty("user.dir"));


    //-------------------------------------------------------------------------
    //  Start the program at this point
    //-------------------------------------------------------------------------

    public static void main(String[] argv) {
        try {
            run(argv);
        } catch (Exception e) {
            System.out.println("An error occurred while starting the program: " +
                               e.getMessage());
            e.printStackTrace();
        }
    }

    public static void run(String[] argv) throws Exception {
        // Any exception from here on, including a non-numeric option value, reaches main, which
        // prints it.
        Hashtable opts = IOHandler.processArguments(argv);

        // print help for command-line options
        if (opts.get("-h") != null) {
            System.out.println(PROGRAMNAME + " " + VERSION);
            System.out.println(
                "usage: java -jar zendavex.jar [-c   dfhlLnNrtvV19] [-S suffix] [file ...]");
            System.out.println("-c\trun on command-line only");
            System.out.println("-i\tinput file NEXUS/FASTA");
            System.out.println("-a\tauto-assign taxa to groups");
            System.out.println("-s\tstep size");
            System.out.println("-w\twindow size");
            System.out.println("-d\tweighting method, integer 0..5");
            System.out.println("-bs\tposition in alignment to begin scan");
            System.out.println("-es\tposition in alignment to end scan");
            System.out.println("-n\tgenerate a null distribution of specified number of datasets");
            System.out.println(
                "-r\tNEXUS file containing replicate datasets");
            System.out.println("Report bugs to <support@bugtracker.example>");
            System.exit(0);
        }
        // -c turns the GUI off, and nothing is then shown apart from error messages.
        showGUI = opts.get("-c") == null;

        File file=null;
        // get input file
        String infile = (String) opts.get("-i");
        if (infile!=null)  file = new File(infile).getAbsoluteFile();
        else {
         JFileChooser fc = new JFileChooser(lastOpenFile);
         fc.addChoosableFileFilter(new FastaFilter());
         fc.addChoosableFileFilter(new NexusFilter());
         int returnVal = fc.showOpenDialog(null);
         if (returnVal == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
            lastOpenFile = file;
         }
        }
        // Also catches a cancelled dialog and a path that names a directory.
        if (file == null || !file.isFile()) {
            VisRDGUI.displayError("No valid input file given");
            System.exit(0);
        }

        IOHandler.loadFile(file);

        System.out.println("about to load zendavex");

        // initialise scan window to enable reporting of progress.
        ScanWindow.init(taxon);
        // Every taxon is taken to have the first taxon's length, and this must come before the -s
        // and -w options below so that they can override the default.
        setSequenceLength(taxon[0].getNchar());

        VisRDGUI.updateDatasets();
        System.out.println("loaded zendavex");

        /* Group taxa into identical prefixes */
        if (opts.get("-a") != null) {
            ArrayList groups = new ArrayList();
            ArrayList groups_labels = new ArrayList();
            for (int i = 0; i < taxon.length; ++i) {
                // prefix is the first character of the label
                char firstChar = taxon[i].getLabel().charAt(0);
                String prefix = Character.toString(firstChar);
                // match to two letter group prefix if starts with digit
                if (Character.isDigit(firstChar))
                    prefix = taxon[i].getLabel().substring(0, Math.min(2, taxon[i].getLabel().length()));
                // Example: labels "Ax", "Ay" and "3b_1" form groups "A" and "3b"; groups are kept
                // in order of first appearance.
                int groupNumber = groups_labels.indexOf(prefix);
                if (groupNumber == -1) {
                    ArrayList member = new ArrayList();
                    member.add(new Integer(i));
                    groups.add(member);
                    groups_labels.add(prefix);
                } else {
                    ((ArrayList) groups.get(groupNumber)).add(new Integer(i));
                }
            }
            groupNames = new Object[groups_labels.size()];
            for (int i = 0; i < groups_labels.size(); ++i)
                groupNames[i] = groups_labels.get(i);

            // Allocates one extra slot because groups are stored from index 1 on.
            setupTaxaGroups(groups_labels.size() + 1);
            for (int i = 0; i < groups.size(); ++i) {
                ArrayList group = (ArrayList) groups.get(i);
                int[] groupArray = new int[group.size()];
                System.out.print("Group " + groupNames[i] + ": {");
                for (int j = 0; j < group.size(); ++j) {
                    groupArray[j] = ((Integer) group.get(j)).intValue();
                    System.out.print(taxon[groupArray[j]].getLabel() + ",");
                }
                System.out.println("}");
                setTaxaGroup(i + 1, groupArray);
            }
            clusterQuartets = true;
        }


        // options
        String scan = (String) opts.get("-s");
        if (scan != null)
            stepSize = Integer.parseInt(scan);
        // Set after the default has already been applied, so only later length changes keep the
        // given value.
        stepSizeSpecified = scan != null;

        String window = (String) opts.get("-w");
        if (window != null)
            windowSize = Integer.parseInt(window);
        windowSizeSpecified = window != null;

        String method = (String) opts.get("-d");
        if (method != null)
            ScanWindow.setMethodType(Integer.parseInt(method));

        String scanstart = (String) opts.get("-bs");
        if (scanstart != null)
            ScanWindow.setStartDatasetCLI(Integer.parseInt(scanstart));

        String scanend = (String) opts.get("-es");
        if (scanend != null)
            ScanWindow.setEndDatasetCLI(Integer.parseInt(scanend));

        // Set up force and include taxa
        forceTaxa = new int[0];
        includeTaxa = new int[taxon.length];
        // Every taxon is included, so the desired count below covers every four-taxon set: 5
        // taxa give 5*4*3*2/8 = 15, three per set of four.
        for (int i = 0; i < taxon.length; ++i) includeTaxa[i] = i;
        // set up for all quartets
        desiredQuartets = taxon.length * (taxon.length - 1) *
                          (taxon.length - 2) * (taxon.length - 3) / (3 * 2 * 2 * 2);
        // set up firt and last windows
        firstWindow = windowSize/2;
        // Window centres stay half a window from each end, so 1000 sites with a window of 200
        // give centres 100 to 900.
        lastWindow = taxon[0].getNchar()-windowSize/2;

        // dataset counting starts at 1
        datasetCounter = 1;

        String replicateDatasetFile = (String) opts.get("-r");
        // Specify that scan is of bootstrap replicated datasets
        if (replicateDatasetFile != null) {
            // Kimura distance parameters for replicated datasets
            KimuraDistanceFunction.setParameters(4.8);
            file = new File(replicateDatasetFile).getAbsoluteFile();
            // replicate dataset load process
            IOHandler.loadFile(file);
            VisRDGUI.updateDatasets();
            // The replicate file is loaded twice: once as the displayed dataset and once into
            // NexusIO as the replicate set.
            NexusIO.loadData(file);
        }

        // set up visnrd GUI
        if (opts.get("-p") == null && showGUI) {
            // -p suppresses the GUI even when -c is not given, and the title uses the replicate
            // file when -r was given.
            GUI = new VisRDGUI();
            GUI.setTitle(file.getName());
            ScanWindow.init(getAllTaxon());
            GUI.updateDataset();
        }

        // -n starts the scan last, once the windows, the -r handling and the GUI are set up.
        String shuffle = (String) opts.get("-n");
        if (shuffle != null)
            scan(1, false, Integer.parseInt(shuffle));
    }
}
