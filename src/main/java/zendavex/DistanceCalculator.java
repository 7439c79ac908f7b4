package zendavex;

/**
 * Calculates Triplets for a TreeTrajectory based on delta score calculations.
 */
class DistanceCalculator extends TrajectoryCalculator {
    
    /**
     * Indicates that this calculator use JC distances.
     */
    public static final int JC = 2;
    
    /**
     * Indicates that this calculator use K2P distances.
     */
    public static final int K2P = 3;
    
    /**
     * Indicates that this calculator use F84 distances.
     */
    public static final int F84 = 4;
    
    /**
     * Indicates that this calculator use TN distances.
     */
    public static final int TN = 5;
    
    /**
     * Indicates that this calculator use protein distances.
     * @TODO Need to define protein delta function.
     */
    public static final int PROTEIN = 6;
    
    /**
     * One of JC, K2P, F84 or TN selects the formula in delta. Any other value, PROTEIN included,
     * makes delta return 0.
     */
    private int type;
    
    /**
     * Set by processWindow from the current quartet window and read by delta for F84 and TN, so
     * they must be filled before the delta calls. Each window overwrites them.
     */
    private double gFrequency;
    private double cFrequency;
    private double aFrequency;
    private double tFrequency;
    
    private static final boolean useWholeAlignmentForFrequencies = false;
    
    private double alpha = 0.5;
    private static final boolean USE_LEAST_SQUARED = false;
    
    /**
     * Constructor that initializes this calculator's type and window's size.
     *
     * @param taxons a Taxon array
     * @param type the type of calculator
     */
    public DistanceCalculator(Taxon[] taxons, int type) {
        super(taxons);
        this.type = type;
        // The window size is read once, when the calculator is built.
        windowSize = ZendaVex.getWindowSize();
    }
    
    /**
     * Helper method to calculateTriplet.  Stores counts of each base relationship
     * to obtain distance scores of X, Y, and Z between taxa.
     *
     * @see TrajectoryCalculator#calculateTriplet
     */
    @Override
    public Triplet processWindow(int pos, char[] charVectorX,
        char[] charVectorY, char[] charVectorU, char[] charVectorV, Quartet quartet) {
            
    
            int aCount = 0;
            int cCount = 0;
            int gCount = 0;
            int tCount = 0;
            int sites = 0;
            
            
            //Calculate the A/C/G/T frequency of 
            //this alignments, i.e. of X/Y/U/V
            for(int i = pos - windowSize / 2; i < pos + windowSize / 2; i++) {
                // A masked column is skipped for all four taxa together.
                if(useMask && mask[i])
                    continue;
                sites++;
                
                char[] base = new char[4];
                
                base[0] = Taxon.resolveCharacter(charVectorX[i]);
                base[1] = Taxon.resolveCharacter(charVectorY[i]);
                base[2] = Taxon.resolveCharacter(charVectorU[i]);
                base[3] = Taxon.resolveCharacter(charVectorV[i]);
        
                // Characters that resolve to anything other than a, c, g or t add to no count.
                for(int j = 0; j < base.length; j++){
                    switch(base[j]){
                        case 'a': aCount++; break;
                        case 'g': gCount++; break;
                        case 'c': cCount++; break;
                        case 't': tCount++; break;
                    }
                }
            }
        
            // The denominator is four bases per unmasked column of the window. E.g. 100 columns
            // with 80 g's gives a gFrequency of 0.2.
            gFrequency = (double)gCount / (sites * 4);
            cFrequency = (double)cCount / (sites * 4);
            aFrequency = (double)aCount / (sites * 4);
            tFrequency = (double)tCount / (sites * 4);
            
            // Pairs are taken in the order XY, XU, XV, YU, YV, UV, which is the index order 0 to 5
            // that the three trees below rely on.
            char[][] charVectors = {charVectorX, charVectorY, charVectorU, charVectorV};
            double[] distances = new double[6];
            int indexCount = 0;
            for(int i = 0; i < charVectors.length; i++){
                for(int j = i+1; j < charVectors.length; j++){
                    distances[indexCount++] = delta(pos, charVectors[i], charVectors[j]);
                }
            }
        
            // Each tree receives the same six distances in a different order, so changing the pair
            // order above changes which topology each weight refers to.
            quartetDistanceTree treeW = new quartetDistanceTree(distances[0],distances[1],distances[2],distances[3],distances[4],distances[5]);
            quartetDistanceTree treeX = new quartetDistanceTree(distances[1],distances[0],distances[2],distances[3],distances[5],distances[4]);
            quartetDistanceTree treeY = new quartetDistanceTree(distances[2],distances[0],distances[1],distances[4],distances[5],distances[3]);
               
            // Each weight is the reciprocal of one tree's getMe value over the sum of all three
            // reciprocals. The weights therefore sum to 1, and a smaller getMe gets more weight.
            // E.g. values 1, 2 and 4 give 0.571, 0.286 and 0.143.
            return generateTriplet(pos, (1/treeW.getMe())/((1/treeW.getMe())+(1/treeX.getMe())+(1/treeY.getMe())),(1/treeX.getMe())/((1/treeW.getMe())+(1/treeX.getMe())+(1/treeY.getMe())), (1/treeY.getMe())/((1/treeW.getMe())+(1/treeX.getMe())+(1/treeY.getMe())));


    }
    
    /**
     * Returns appropriate distance score for two windows of length W of
     * taxa seqX and seqY.
     *
     * @param pos centre of the windows compared
     * @param seqX first eleemnt of pair of windows to be compared
     * @param seqY second element of pair of windows to be compared
     * @return returns a distance score based on type chosen in this calculators
     *          constructor
     */
    protected double delta(int pos, char[] seqX, char[] seqY) {
        
        char x, y;
        
        int numAG = 0;
        int numCT = 0;
        int numTV = 0;
        int sites = 0;
        
        // Uses the same window bounds and mask as processWindow, so the distances and the base
        // frequencies describe the same columns.
        for(int i = pos - windowSize / 2; i < pos + windowSize / 2; i++) {
            if(useMask && mask[i])
                continue;
            sites++;
            
            x = Taxon.resolveCharacter(seqX[i]);
            y = Taxon.resolveCharacter(seqY[i]);
            
            // A mismatch counts as a transition only for a/g or c/t. Any other mismatch, including
            // one with a character outside a, c, g and t, counts as a transversion.
            if(x != y) {
                if((x == 'a' && y == 'g') || (x == 'g' && y == 'a')) {
                    numAG++;
                } else if((x == 'c' && y == 't') || (x == 't' && y == 'c')) {
                    numCT++;
                } else {
                    numTV++;
                }
            }
        }
        
        //Calculate the proportion of the difference's type to the number
        //of unmasked columns of the window observed.
        double p1 = (double)numAG / sites;
        double p2 = (double)numCT / sites;
        double q = (double)numTV / sites;
        // p is the total transition proportion. K2P and F84 use it, while TN needs the two parts
        // separately.
        double p = p1 + p2;
        
        //call and return the appropriate function based upon the type of this
        //DistanceCalculator
        switch(type) {
        case JC:
            
            // JC sees only the total mismatch proportion.
            return getJCdistance(p+q);
        case K2P:
            
            return getK2Pdistance(p, q);
        case F84:
            
            // Reads the frequencies stored by the latest processWindow call.
            return getF84distance(p, q, aFrequency, cFrequency, gFrequency, tFrequency);
        case TN:
            
            return getTNdistance(p1, p2, q, aFrequency, cFrequency, gFrequency, tFrequency);
        default:
            
            return 0;
        }
    }

    /**
     * Calculates the Jukes-Cantor distance.
     *
     * @param p proportion of different nucleotides
     * @return the Jukes-Cantor distance between two taxa
     */
    private static double getJCdistance(double p) {
        // At p = 0.75 the log argument is 0 and the distance is infinite. Above that the result is
        // NaN. E.g. p = 0.1 gives about 0.107.
        return -(3.0/4) * Math.log(1 - p * (4.0/3));
    }
    
    /**
     * Calculates the Jukes-Cantor distance with Gamma correction
     *
     * @param p proportion of different nucleotides
     * @param a the gamma shape parameter
     * @return the Jukes-Cantor gamma distance between two taxa
     */
    private static double getJCgdistance(double p, double a) {
        // As a grows, this approaches the plain Jukes-Cantor distance.
        return ((3.0/4) * a) * (Math.pow(1 - p * (4.0/3), -1/a) - 1);
    }

    /**
     * Calculates the Kimura 2-Paramater distance.
     *
     * @param p1 proportion of transitions
     * @param p2 proportion of transversions
     * @return the Kimura 2-Paramater distance between two taxa
     */
    private static double getK2Pdistance(double p1, double p2) {
        // E.g. p1 = 0.1 and p2 = 0.05 give 0.144 + 0.026 = 0.170. The result is infinite or NaN
        // once 1 - 2*p1 - p2 or 1 - 2*p2 is not positive.
        return 
            -(1.0/2) * Math.log(1 - 2*p1 - p2)
            -(1.0/4) * Math.log(1 - 2*p2);
    }
    
    /**
     * Calculates the Kimura 2-Parameter distance with Gamma correction
     *
     * @param p1 proportion of transitions
     * @param p2 proportion of transversions
     * @param a the gamma shape parameter
     * @return the Kimura 2-Parameter gamma distance between two taxa
     */
    private static double getK2Pgdistance(double p1, double p2, double a) {
        return ((1.0/2) * a) * ( Math.pow(1 - 2*p1 - p2, -(1/a))
                             + (1.0/2) * Math.pow(1 - 2*p2, -(1/a))
                             - 3.0/2 );
    }

    /**
     * Calculates the Felsenstein 1984 distance.
     *
     * @param p proportion of transitions
     * @param q proportion of transversions
     * @param fA frequency of base A
     * @param fC frequency of base C
     * @param fG frequency of base G
     * @param fT frequency of base T
     * @return the Felsenstein 1984 distance between a pair of taxa
     */
    private static double getF84distance(double p, double q,
                                    double fA, double fC, double fG, double fT) {
        // With all four frequencies at 0.25, k is 0.25, products is 0.125 and
        // purinesTimesPyrimidines is 0.25. A window with no purines or no pyrimidines divides zero
        // by zero here.
        double k = fC*fT/(fC+fT)+fA*fG/(fA+fG);
        double products = fC*fT+fA*fG;
        double purinesTimesPyrimidines = (fA+fG)*(fC+fT);
        
        return -2*k*Math.log(
                1 - p/(2*k) - (k-products)*q/(2*k*purinesTimesPyrimidines))
            +2*(k-products-purinesTimesPyrimidines)*Math.log
                (1 - q/(2*purinesTimesPyrimidines)
        );
    }

    /**
     * Calculates the Felsenstein 1984 distance with Gamma correction.
     *
     * @param p proportion of transitions
     * @param q proportion of transversions
     * @param fA frequency of base A
     * @param fC frequency of base C
     * @param fG frequency of base G
     * @param fT frequency of base T
     * @param a the a value we're using.
     * @return the Felsenstein 1984 distance between a pair of taxa
     */
    private static double getF84gdistance(double p, double q,
                                    double fA, double fC, double fG, double fT, double a) {
            double purines = fA+fG;
            double pyrimidines = fC+fT;
            
            double componentA = (2*(fC*fT+fA*fG)
                    + 2*(fT*fC*purines/pyrimidines + fA*fG*pyrimidines/purines)*(1-q/(2*pyrimidines*purines)) - p)
                    / (2*fC*fT/pyrimidines + 2*fA*fG/purines);
            double componentB = 1-q/(2*pyrimidines*purines);
            
            double gammaA = -(a*(1-Math.pow(componentA, -1.0/a)));
            double gammaB = -(a*(1-Math.pow(componentB, -1.0/a)));
            double halfA = 0.5*gammaA;
            double halfB = 0.5*gammaB;
            double ratio = halfA/halfB;
            
            return 4*halfB*(fC*fT*(1+ratio/pyrimidines) + fA*fG*(1+ratio/purines) + pyrimidines*purines);
    }

    /**
     * Calculates the Tamura/Nei distance between two taxa.
     * 
     * @param p1 proportion of AG transitions
     * @param p2 proportion of CT transitions
     * @param q proportion of transversions
     * @param fA frequency of base A
     * @param fC frequency of base C
     * @param fG frequency of base G
     * @param fT frequency of base T
     * @return the Tamura/Nei distance between a pair of taxa
     */
    private static double getTNdistance(double p1, double p2, double q,
                                    double fA, double fC, double fG, double fT) {
        // A zero product fA*fG or fT*fC, e.g. a window with no g, makes the divisions below
        // infinite and the distance NaN or infinite.
        double k1 = fA + fG;
        double k2 = fC + fT;
        
        return -2 * ((fA*fG)/(k1))*Math.log(1-1/(2*fA*fG)*k1*p1-1/(2*k1)*q)
            +-2 * (fT*fC)/(k2)*Math.log
                (1-1/(2*fT*fC)*k2*p2-1/(2*k2)*q)
            +-2*(k1*k2-fA*fG*k2/(k1)-fT*fC*k1/(k2))*Math.log
                (1-1/(2*k1*k2)*q
        );
    }

    /**
     * Calculates the Tamura/Nei distance between two taxa, with Gamma correction.
     *
     * @param p1 proportion of AG transitions
     * @param p2 proportion of CT transitions
     * @param q proportion of transversions
     * @param fA frequency of base A
     * @param fC frequency of base C
     * @param fG frequency of base G
     * @param fT frequency of base T
     * @param a the a value we're using.
     * @return the Tamura/Nei distance between a pair of taxa
     */
    private static double getTNgdistance(double p1, double p2, double q,
                                    double fA, double fC, double fG, double fT, double a) {
        double k1 = fA + fG;
        double k2 = fC + fT;
        
        return((fA*fG)/(k1)*Math.pow(1-1/(2*fA*fG)*k1*p1-1/(2*k1)*q, -1.0/a)
            +(fT*fC)/(k2)*Math.pow
                (1-1/(2*fT*fC)*k2*p2-1/(2*k2)*q, -1.0/a)
            +(k1*k2-fA*fG*k2/(k1)-fT*fC*k1/(k2))*Math.pow
                (1-1/(2*k1*k2)*q, -1.0/a
        ) + (-fA*fG - fT*fC - k1*k2))*2*a;
    }
    
    
  
}
