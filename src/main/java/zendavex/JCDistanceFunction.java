/*
 * Builds a nucleotide-pair score table for distance calculations. Identical bases score -1, and
 * every listed substitution scores the same positive value, because S and V are equal.
 */
package zendavex;

class JCDistanceFunction implements DistanceFunction{
    private final static String alphabet = new String("agctu");
    private static double[][] matrix;
    private static double[][] fastMatrix;

    /**
     * Each construction rebuilds the static table, which every instance shares.
     */
    public JCDistanceFunction()
    {
        double S = 0.33333333333333333333;
        double V = 0.33333333333333333333;
        double identity = -1;

        // Rows and columns are indexed directly by character code, and 120 slots hold codes up to
        // 119, which covers lowercase 'a' to 'u'. Pairs that are never set score 0.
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

        // The 'u' row is the same array object as the 't' row, so 'u' scores like 't', and a write
        // to either row changes both.
        fastMatrix['u']=fastMatrix['t'];
    }

    /*
 * Returns the different value for the character pair of a and b.
     */
    public double delta(char a, char b)
    {
        // A character code of 120 or more throws ArrayIndexOutOfBoundsException.
        return fastMatrix[a][b];
    }

    /**
     * Not supported by this distance function.
     */
    public double getExpectedScore() {
        throw new UnsupportedOperationException();
    }
}
