package zendavex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Simple reader for fasta formated proteins and DNA
 *
 */
public abstract class FastaIO {
    
     private final static String EXAMPLE_FILE =
        "C:\\Program Files\\JCreatorV3\\MyProjects\\ZendaVex\\FastA\\example.fsa";
     private final static String TEST_FILE =
        "C:\\Program Files\\JCreatorV3\\MyProjects\\ZendaVex\\FastA\\algae.fsa";
        
    /**
     * Only used when running from command line. Loads the test FastA file.
     */
    public static void main(String[] args) {
        File f = new File(TEST_FILE);//file to be opened for reading
        loadFile(f);
    }
    
    /**
     * Loads the contents of the FastA file to memory
     *
     */
     public static void loadFile(File f) {
        // Stays null if reading fails, and ZendaVex is then given null.
        Taxon[] allTaxon = null;
        try{
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);
            String line = br.readLine();
            String[] splitLine;
            java.util.List allTaxonList = new ArrayList();
            StringBuffer charMatrix = new StringBuffer();
            StringBuffer allChars = new StringBuffer();
            String label;
            Taxon currentTaxon = null;
            while(line != null){
                // A header line starts a new taxon whose label is the text after '>' up to the
                // first space.
                if(line.length() > 0 && line.charAt(0) == '>') {
                    if( charMatrix.length() != 0 ){
                        //store old taxon's matrix
                        currentTaxon.setCharacterMatrix(charMatrix.toString().toLowerCase());
                        charMatrix = new StringBuffer();
                    }
                    splitLine = line.split(" ");
                    label = splitLine[0].substring(1,splitLine[0].length());
                    currentTaxon = new Taxon(label);
                    allTaxonList.add(currentTaxon);
                } else if (currentTaxon != null) {
                    // lines before the first header belong to no taxon and are skipped
                    charMatrix.append(line);
                    allChars.append(line);
                }  
                //append matrix to current taxon
                if (currentTaxon != null)
                    currentTaxon.setCharacterMatrix(charMatrix.toString().toLowerCase());
                line = br.readLine();
            }
            br.close();
            // The result is only printed and is not stored.
            System.out.println("Fasta: Is DNA/RNA: "+ Taxon.inferIsDNAorRNA(allChars.toString().toLowerCase()));
            
            allTaxon = new Taxon[allTaxonList.size()];
            
            for(int i = 0; i < allTaxonList.size(); i++){
                allTaxon[i] = (Taxon)allTaxonList.get(i);
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        }

        ZendaVex.setTaxon(allTaxon);
    }
    
}
