/*
 * For each window centred at position 250 only, computes an HKY-style distance between the
 * quartet's X and Y sequences and appends a row with their two labels and that distance to
 * first-window.csv. Every call, that one included, returns a Triplet whose three scores are 0.0.
 * Base frequencies and transition and transversion proportions come only from the unmasked columns
 * of these two sequences.
 */
package zendavex;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes HKY distances of the window at position 250 to a CSV file and
 * returns empty Triplets.
 */
class HKYCalculator  extends TrajectoryCalculator {
    private PrintWriter pw;
    
    /**
     * Constructor that opens the CSV output file.
     *
     * @param taxons a Taxon array
     */
    public HKYCalculator(Taxon[] taxons) {
        super(taxons);
        // If opening the file throws, the exception is swallowed and pw stays null, so the println
        // at position 250 would throw NullPointerException.
        try{ 
            // flushes every row as it is written, since nothing closes the writer
            pw = new PrintWriter(
                    new FileWriter("first-window.csv"), true);
        } 
        catch(Exception
                e){} 
    }
    
    @Override
    public Triplet processWindow(int pos, char[] charVectorX,
        char[] charVectorY, char[] charVectorU, char[] charVectorV, Quartet quartet) {
        
        if(pos == 250){
            Taxon[] allTaxon = ZendaVex.getAllTaxon(); 
            double distance = getDistanceBetweenTwoAlignments(charVectorX, 
                                            charVectorY, pos);
            // Labels come from the global taxon array, indexed by the quartet's X and Y.
            pw.println(allTaxon[quartet.getX()].getLabel()+","+allTaxon[quartet.getY()].getLabel()
                    +","+distance);
        }
        return generateTriplet(pos, 0.0, 0.0, 0.0);
        
        
    }
    
    private double getDistanceBetweenTwoAlignments(char[] alignx, char[] aligny, int pos){
        int numP1 = 0;
        int numP2 = 0;
        char x;
        char y;
        
        int aCount = 0;
        int cCount = 0;
        int gCount = 0;
        int tCount = 0;
        int sites = 0;
        
        // The window runs from pos - windowSize/2 up to but not including pos + windowSize/2. For
        // example, pos 250 with size 100 covers columns 200 to 299, and an odd size covers one
        // column fewer than windowSize.
        for(int i = pos - windowSize / 2; i < pos + windowSize / 2; i++){
            if(useMask && mask[i])
                continue;
            sites++;
            
            x = Taxon.resolveCharacter(alignx[i]);
            y = Taxon.resolveCharacter(aligny[i]);
            
            switch(x){
                case 'a': aCount++; break;
                case 'g': gCount++; break;
                case 'c': cCount++; break;
                case 't': tCount++; break;
            }
            switch(y){
                case 'a': aCount++; break;
                case 'g': gCount++; break;
                case 'c': cCount++; break;
                case 't': tCount++; break;
            }
            
            // Transitions, a/g and c/t, count toward p1. Every other mismatch, including any
            // non-nucleotide character, counts toward p2.
            if(x != y){
                if(x == 'a' && y == 'g'){ 
                    numP1++;
                }
                else if(x == 'g' && y == 'a'){
                    numP1++;
                }
                else if(x == 'c' && y == 't'){
                    numP1++;
                }
                else if(x == 't' && y == 'c'){
                    numP1++;
                }
                else{
                    numP2++;
                }
            }
            
        }
        
        // If every column in the window is masked, sites is 0 and these proportions become NaN.
        double p1 = (double)numP1 / sites;
        double p2 = (double)numP2 / sites;
        
        // E.g. 100 unmasked columns with 50 g's across both sequences gives 0.25.
        double freqG = (double)gCount / (sites*2);
        double freqC = (double)cCount / (sites*2);
        double freqA = (double)aCount / (sites*2);
        double freqT = (double)tCount / (sites*2);
        
        // For example, all four frequencies at 0.25 give 0.0625/0.5 + 0.0625/0.5 = 0.25.
        double k = freqC*freqT/(freqC+freqT)+freqA*freqG/(freqA+freqG);
        
        // When the mismatch proportions are large enough to push a log argument to zero or below,
        // the result is infinity or NaN rather than an exception.
        return -2*k*Math.log(
                1- 1/(2*k)*p1-(k-freqC*freqT-freqA*freqG)/(2*k*(freqC+freqT)*(freqA+freqG))*p2)
            +2*(k-freqC*freqT-freqA*freqG-(freqC+freqT)*(freqA+freqG))*Math.log
                (1-1/(2*(freqC+freqT)*(freqA+freqG))*p2
        );
    }
    
    
}
