/*
 * Holds a static nucleotide-pair score table built from a transition weight S. Transversions are
 * fixed at 1 and identical pairs at 1-S-2, and setParameters must run before delta, which
 * otherwise finds the table null.
 */
package zendavex;

class KimuraDistanceFunction implements DistanceFunction {
    private final static String alphabet = new String("agctu");
    private static double[][] matrix;
    private static double[][] fastMatrix;


    /**
     * With S = 2, the pairs a/g and c/t score 2, other substitutions score 1 and identical pairs
     * score 1-2-2 = -3.
     */
    public static void setParameters(double S)
    {
        double V=1.0;
        double identity = 1-S-2*V;

        // Indexed by character code, as in the Jukes-Cantor table; codes of 120 and above fall
        // outside it.
        fastMatrix = new double[120][120];

        fastMatrix['a']['a']=identity;
        fastMatrix['c']['c']=identity;
        fastMatrix['g']['g']=identity;
        fastMatrix['t']['t']=identity;

        fastMatrix['a']['g']=S;
        fastMatrix['a']['c']=V;
        fastMatrix['a']['u']=V;
        fastMatrix['a']['t']=V;

        fastMatrix['g']['a']=S;
        fastMatrix['g']['c']=V;
        fastMatrix['g']['u']=V;
        fastMatrix['g']['t']=V;

        fastMatrix['c']['a']=V;
        fastMatrix['c']['g']=V;
        fastMatrix['c']['u']=S;
        fastMatrix['c']['t']=S;

        fastMatrix['t']['a']=V;
        fastMatrix['t']['g']=V;
        fastMatrix['t']['c']=S;
        fastMatrix['t']['u']=identity;

        // Sharing the 't' row makes 'u' score like 't', and writes to either row change both.
        fastMatrix['u']=fastMatrix['t'];
    }

    /*
 * Returns the different value for the character pair of a and b.
     */
    public double delta(char a, char b)
    {
        return fastMatrix[a][b];
    }

    public double getExpectedScore() {
        // Always 0, whatever S is.
        return 0;
    }
}
