/*
 * Parses NEXUS text into an array of Taxon objects, using static state shared across calls.
 * loadFile first counts matrix lines: a file with one data set goes straight through loadData,
 * which hands the parsed taxa to ZendaVex. For a file with several sets, continueToLoadFile reads
 * up to each set's "end;", copies that set's matrices into the main taxa and starts a run.
 * informScanComplete then records the run's ranking result and resumes reading from the same open
 * reader. At end of file the collected results are written to a CSV file.
 */
package zendavex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public abstract class NexusIO {
    /**
     * Taxa being filled by the current parse; in multi-set mode each "matrix" line replaces it
     * with a fresh array of the same length.
     */
    private static Taxon[] taxon;

    /**
     * Index of the taxon row the next matrix line fills.
     */
    private static int taxaPointer = 0;
    /**
     * Count of data sets closed by "end;" lines so far, shown by the scan window and checked
     * against its set range.
     */
    private static int setNumber;
    private static int numberOfChars;
    private static StringBuffer allCharData;
    /**
     * Stays open between continueToLoadFile calls so that reading resumes after each scanned set.
     */
    private static BufferedReader br;
    private static String fileLine;
    /**
     * Index into blockName, or UNKNOWN.
     */
    private static int currentBlock;
    private static final int TAXA = 0;
    private static final int CHARACTERS = 1;
    private static final int DATA = 2;
    private static final int UNKNOWN = 99;
    /**
     * The order matches the TAXA, CHARACTERS and DATA constants, which index this array.
     */
    private static final String[] blockName = {"taxa", "characters", "data"};
    /**
     * True from a "matrix" line until a line whose first token is ";".
     */
    private static boolean inMatrix = false;
    private static boolean containsMultipleDataSets;
    /**
     * One entry per scanned set, in reading order.
     */
    private static ArrayList<RankingResults> rankingResults;

    private static final String TEST_FILE = "C:\\Program Files\\JCreatorV3\\MyProjects\\ZendaVex\\Nexus\\BG-old.nex";

    public static void main(String[] args) {
        NexusIO.loadFile(new File(TEST_FILE));
        System.out.println((4.5+3)/3);
    }

    public static boolean containsMultipleDataSets() {
        return containsMultipleDataSets;
    }

    public static void setContainsMultipleDataSets(boolean set) {
        containsMultipleDataSets = set;
    }

    /**
     * Counts lines whose lowercased text ends with "matrix" and returns true as soon as a second
     * one is seen. A read error prints its trace and gives false.
     */
    public static boolean containsMultipleDataSets(File nexusFile) {
        try {
            int          matrices = 0;
            BufferedReader br    = new BufferedReader(new FileReader(nexusFile));
            String       line    = br.readLine();

            while (line != null) {
                if (line.toLowerCase().endsWith("matrix")) {
                    matrices++;
                }
                if (matrices > 1) {
                    br.close();
                    return true;
                }
                line = br.readLine();
            }
            br.close();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With several sets, nothing is parsed here; setNumber restarts and the scan window is created
     * or reshown. That only happens when the GUI is shown, so without it the file is not read.
     */
    public static void loadFile(File file) {

        containsMultipleDataSets = containsMultipleDataSets(file);  // checks for more than one Matrix
        if (containsMultipleDataSets) {
            setNumber = 0;
            if (ZendaVex.getShowGUI() && ScanWindow.thisWindow == null)
                ScanWindow.thisWindow = new ScanWindow(ZendaVex.getAllTaxon(), file);
            else if (ZendaVex.getShowGUI())
                ScanWindow.thisWindow.show(file);
        }
        else  // just load file if false
            loadData(file);
    }

    public static void loadData(File nexusFile)
    {
        // Resets the parse state so that one load does not carry taxa, row positions or set
        // numbers into the next.
        taxon         = null;
        // loadData must open br before continueToLoadFile reads from it.
        setNumber     = 0;
        taxaPointer   = 0;
        inMatrix      = false;
        allCharData   = new StringBuffer();
        try
        {
            br = new BufferedReader(new FileReader(nexusFile));

            resetRankingResults();
            continueToLoadFile();

            // allCharData holds only the first taxon's matrix tokens.
            System.out.println("Fasta: Is DNA/RNA: "+Taxon.inferIsDNAorRNA(allCharData.toString()));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // In multi-set mode the parsed sets go into the existing taxa through scanReplicateTaxa
        // instead.
        if (!containsMultipleDataSets)
            ZendaVex.setTaxon(taxon);
    }

    /**
     * Reads lines from br until end of file, or until a data set ends in multi-set mode. It
     * returns after starting a scan, leaving br open so that a later call can continue from the
     * next line.
     */
    public static void continueToLoadFile()
    {
        try
        {
            System.out.println("continueToLoadFile()...");
            fileLine = br.readLine();
            while(fileLine != null)
            {
                if(fileLine.trim().length() > 0)
                {
                    // Lines are split on single spaces only, and the empty pieces are dropped.
                    // Tabs are not treated as separators, and a line of only blanks is skipped.
                    String[] tok_whiteSpace = fileLine.split(" ");

                    int notEmpty = 0;

                    for(int i=0; i<tok_whiteSpace.length; i++)
                    {
                        tok_whiteSpace[i] = tok_whiteSpace[i].trim();
                        if(tok_whiteSpace[i].length() > 0)
                            notEmpty++;
                    }

                    String[] tok = new String[notEmpty];
                    int ptr =0;

                    for(int i=0; i<tok_whiteSpace.length; i++)
                    {
                        if(tok_whiteSpace[i].length() > 0)
                            tok[ptr++] = tok_whiteSpace[i];
                    }

                    // A "begin" line without a second token throws here, and the outer catch ends
                    // the load.
                    if(tok[0].equalsIgnoreCase("begin"))
                    {
                        System.out.println("Begin block '"+tok[1]+"'");
                        // Drops the last character, the ';', and lowercases what is left, so
                        // "Characters;" becomes "characters". That is then matched to a block by
                        // prefix.
                        String nexusBlock = tok[1].substring(0, tok[1].length()-1).toLowerCase();

                        currentBlock = UNKNOWN;

                        for(int i=0; i<blockName.length; i++)
                        {
                            if(nexusBlock.startsWith( blockName[i] ))
                                currentBlock = i;
                        }

                        if(currentBlock != UNKNOWN)
                            System.out.println("BEGIN BLOCK NAME "+ blockName[currentBlock]);
                    }
                    else
                    {
                        // In multi-set mode any "end;" line, whatever block it closes, ends a set.
                        if(containsMultipleDataSets && tok[0].equalsIgnoreCase("end;"))
                        {
                            int startSet = ScanWindow.getStartSet();
                            int endSet   = ScanWindow.getEndSet();

                            ScanWindow.updateSetNumber(++setNumber);

                            // A start of -1 means no range was chosen, so every set is scanned.
                            if (startSet == -1 || (setNumber >= startSet && setNumber <= endSet))  // skip over sets if start/end values set
                            {
                                scanReplicateTaxa();
                                return;
                            }
                            else {
                                // Each skipped set adds a nested call, which keeps reading from
                                // the same br.
                                continueToLoadFile();
                                return;
                            }
                        }
                        else
                        {
                            processData(tok);
                        }
                    }
                }
                fileLine = br.readLine();
            }
            br.close();

            // Only multi-set mode collects ranking results to save.
            if (containsMultipleDataSets)
                saveRankingResults();
        } catch (Exception e) {
            e.printStackTrace();
            // a file that does not parse loads no taxa, as a FASTA file that fails to read
            taxon = null;
        }
    }

    /**
     * Dispatches one tokenized line that is not a "begin" line.
     */
    private static void processData(String[] tok)
    {
        if(tok[0].equalsIgnoreCase("dimensions"))
        {
            System.out.println("Dimensions:");

            for(int i=0; i<tok.length; i++)
            {
                String p = tok[i].toLowerCase();

                if(p.startsWith("ntax"))
                {
                    // For example "ntax=12;" gives "12".
                    p = getNumericPart(p);
                    System.out.println("Number of taxa:"+p);
                    // Only the first dimensions line that names ntax sizes the array.
                    if(taxon == null)
                        taxon = new Taxon[Integer.parseInt(p)];
                }
                else if(p.startsWith("nchar"))
                {
                    p = getNumericPart(p);
                    System.out.println("Number of chars:"+p);
                    numberOfChars = Integer.parseInt(p);
                }
            }
        }
        else if(tok[0].length() > 8 && tok[0].substring(0, 9).equalsIgnoreCase("matchchar"))
        {
            char m = tok[0].charAt(tok[0].length()-1);
            System.out.println("MatchChar: '"+m+"'");
            Taxon.setMatchChar(m);
        }
        else if(inMatrix && (currentBlock == CHARACTERS || currentBlock == DATA))
        {
            processMatrixData(tok);
        }
        else if (tok[0].equalsIgnoreCase("Matrix"))
        {
            inMatrix = true;
            // Uses the length from the dimensions line, so taxon must already be allocated.
            if (containsMultipleDataSets)
                taxon = new Taxon[taxon.length];
        }
    }

    /**
     * Handles one line inside a matrix: it closes the matrix, skips a comment line, or adds a
     * row's characters to the next taxon in turn.
     */
    private static void processMatrixData(String[] tok)
    {
        if(tok[0].equals(";"))
        {
            inMatrix = false;
        }
        else if(tok[0].equals("["))
        {

        }
        else
        {
            // interleaved matrix: the next block of rows starts again at the first taxon
            if (taxaPointer == taxon.length)
                taxaPointer = 0;

            if(taxon[taxaPointer] == null)
            {
                String str = tok[0];

                // A quoted label such as "'x1'" loses its first and last characters and becomes
                // "x1".
                if (str.charAt(0) == '\'') {
                    str = str.substring(1, str.length()-1);
                }
                // A taxon is created only the first time its row appears, so later interleaved
                // blocks append to the same object.
                taxon[taxaPointer] = new Taxon(str);
                taxon[taxaPointer].initializeCharacterMatrix(numberOfChars);
            }

            for(int i=1; i<tok.length; i++)
            {
                String str = tok[i].toLowerCase();

                // Each token is lowercased before it is appended, and the first taxon is passed
                // along with it.
                taxon[taxaPointer].appendCharToMatrix(str, taxon[0]);

                if(taxaPointer == 0)
                {
                    allCharData.append(str);
                }
            }

            taxaPointer++;
        }
    }

    /**
     * Copies each parsed taxon's matrix onto the taxon in ZendaVex.getAllTaxon() whose label
     * matches, then starts a ZendaVex run.
     */
    private static void scanReplicateTaxa()
    {
        System.out.println("containsMultipleDataSets: End of matrix detected!!");

        Taxon[] all = ZendaVex.getAllTaxon();
        Taxon[] rep = taxon;


        // Taxon counts must match before any matrix is copied.
        if(all.length != rep.length)
        {
            VisRDGUI.displayError("Simulated data contains "+rep.length+" whereas the current data set contains "+all.length+" taxa - scan aborted!");
            return;
        }

        for (int i = 0; i < rep.length; i++)
        {
            boolean found = false;

            for(int j=0; j<all.length; j++)
            {
                if(rep[i].getLabel().equals(all[j].getLabel()))
                {
                    found = true;
                    // Labels are compared with equals. Every taxon carrying the same label
                    // receives the matrix.
                    all[j].setMatrix(rep[i].getMatrix());
                }
            }

            if(!found)
            {
                // Matrices copied before this point stay replaced when the scan is aborted.
                VisRDGUI.displayError("Could not find taxa '"+rep[i].getLabel()+"' in the non-simulated data set - scan aborted!");
                return;
            }
        }

        ZendaVex vis = new ZendaVex();
        try {
            vis.start();
        } catch (Exception e) {
            VisRDGUI.displayError("Error while scanning: " + e.getMessage());
        }
    }

    /**
     * Records the result of the run just finished. In multi-set mode it then resumes parsing from
     * the line after the last "end;".
     */
    public static void informScanComplete()
    {
        System.out.println("Inform scan complete");
        addLatestRankingResult();
        if(containsMultipleDataSets)
        {
            continueToLoadFile();
        }
    }

    /**
     * Creates the list on first use and appends VisRDGUI's current ranking result.
     */
    public static void addLatestRankingResult()
    {

        if (rankingResults == null)
            rankingResults = new ArrayList<RankingResults>();

        rankingResults.add(VisRDGUI.getRankingResults());
    }

    /**
     * Returns the first run of digits. start moves one place per non-digit until a digit appears.
     * For "ntax=12;", start reaches 5, end reaches 6, and the ';' returns substring(5, 7) = "12".
     * The digits must be in the same token as the keyword.
     */
    private static String getNumericPart(String s)
    {
        int start = 0;
        int end = -1;
        for(int i=0; i<s.length(); i++)
        {
            if(Character.isDigit(s.charAt(i)))
                end = i;
            else
            {
                if(end >= start)
                {
                    return  s.substring(start, end+1);
                }
                start = start + 1;
            }
        }

        return   s.substring(start, end+1);
    }

    public static void saveRankingResults()
    {
        try
        {
            if (rankingResults == null  || rankingResults.size() == 1)  // nothing is saved for no result or a single result
                return;

            System.out.println("saveRankingResults()");

            // The suffix is "-all" unless one of the branches below sets a range.
            String t = "-all";

            int startSet = ScanWindow.getStartSet();
            // With a chosen range, the suffix is that range, such as "-3to7".
            if(startSet != -1)
                t = "-"+startSet+"to"+ScanWindow.getEndSet();
            else  // if previously saved a results file, find highest number and start numbering from there
            {
                startSet = 0;
                String path = ZendaVex.getCurrentPathFilename();
                int w = path.length()-1;
                int c = w;

                // Walks back from the end until it finds the last separator; w is then that
                // separator's index. A path with no separator runs c below zero, and the outer
                // catch ends the save.
                while(w == path.length()-1)
                {
                    if(path.charAt(c) == File.separatorChar)
                        w = c;
                    c--;
                }

                String shortFile = path.substring(w+1, path.length());
                String dir = path.substring(0, w);
                File myfile = new File(dir);
                File[] items = myfile.listFiles();

                for(File object : items)
                {
                    String fileName = object.getName();
                    // Looks at files in the same directory that start with the current file name
                    // and end in "csv".
                    if (fileName.startsWith(shortFile) && fileName.substring(fileName.length()-3, fileName.length()).equalsIgnoreCase("csv"))
                    {
                        // fileName.length()-5 is the last character before ".csv". For
                        // "a.nex-results-1to4.csv", the walk back stops at 'o' and num is "4".
                        int x = fileName.length()-5;
                        while (Character.isDigit(fileName.charAt(x)))
                            x--;
                        String num = fileName.substring(x+1, fileName.length()-4);
                        if (num.length() != 0)
                        {
                            int number = Integer.parseInt(num);

                            if (number > startSet)
                                startSet = number;
                        }
                    }
                }

                // if first results file created, startSet = 1 after increment
                startSet++;
                // If the highest existing end is 4 and three results are held, startSet becomes 5
                // and the suffix "-5to7".
                t = "-" + startSet + "to" + (startSet + rankingResults.size()-1);
            }

            String filename = ZendaVex.getCurrentPathFilename()+"-results"+t+".csv";

            System.out.println("Saving results to: ["+filename+"]");

            PrintWriter pw =  new PrintWriter(new BufferedWriter(new FileWriter(filename)));

            pw.print("rep set,");

            for(int i=0; i<rankingResults.size(); i++)
            {
                // The header row numbers columns from startSet, either the chosen range start or
                // the next free number.
                pw.print(i+startSet);
                if (i == rankingResults.size()-1)
                    pw.println();
                else
                    pw.print(',');
            }

            Object labels[] = ZendaVex.getLabelSet();

            // Row 0 holds values for all of X. Row i names labels[i-1] and reads index i from each
            // result, so each result needs labels.length+1 entries.
            for(int i=0; i<=labels.length; i++)
            {
                if(i == 0)
                    pw.print("average of X,");
                else
                    pw.print("average of X -"+labels[i-1]+",");

                for(int j=0; j<rankingResults.size(); j++)
                {
                    pw.print(rankingResults.get(j).getAverage(i));
                    if (j == rankingResults.size()-1)
                        pw.println();
                    else
                        pw.print(',');
                }
            }

            pw.println();
            pw.println();

            // Same layout as the averages block, using variance values.
            for(int i=0; i<=labels.length; i++)
            {
                if(i == 0)
                    pw.print("variance of X,");
                else
                    pw.print("variance of X -"+labels[i-1]+",");

                for(int j=0; j<rankingResults.size(); j++)
                {
                    pw.print(rankingResults.get(j).getVariance(i));
                    if (j == rankingResults.size()-1)
                        pw.println();
                    else
                        pw.print(',');
                }
            }

            pw.println();
            pw.println();

            // Same layout again, using covariance values.
            for(int i=0; i<=labels.length; i++)
            {
                if(i == 0)
                    pw.print("coVariance of X,");
                else
                    pw.print("coVariance of X -"+labels[i-1]+",");

                for(int j=0; j<rankingResults.size(); j++)
                {
                    pw.print(rankingResults.get(j).getCoVariance(i));
                    if (j == rankingResults.size()-1)
                        pw.println();
                    else
                        pw.print(',');
                }
            }

            pw.flush();
            pw.close();

            VisRDGUI.displayMessage(filename + " saved!", JOptionPane.INFORMATION_MESSAGE);

            //save memory
            Runtime.getRuntime().gc();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Clears the list but keeps the object; a null list stays null until addLatestRankingResult
     * creates it.
     */
    public static void resetRankingResults()
    {
        if(rankingResults != null)
            rankingResults.clear();
    }

}
