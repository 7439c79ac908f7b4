package zendavex;

class KimuraCalculator extends TrajectoryCalculator{

    public KimuraCalculator(Taxon[] taxon)
    {
        super(taxon);
    }

    public Triplet processWindow(int pos, char[] a, char[] b, char[] c, char[] d, Quartet q)
    {
        double ab_cd,conAB_CD;
        double ac_bd,conAC_BD;
        double ad_bc,conAD_BC;
        double max;

        // Distance sums for the three ways of pairing the four sequences: ab|cd, ac|bd and ad|bc.
        ab_cd = getDistanceBetweenTwoAlignments(a,b,pos)+getDistanceBetweenTwoAlignments(c,d,pos);
        ac_bd = getDistanceBetweenTwoAlignments(a,c,pos)+getDistanceBetweenTwoAlignments(b,d,pos);
        ad_bc = getDistanceBetweenTwoAlignments(a,d,pos)+getDistanceBetweenTwoAlignments(c,b,pos);

        max = Math.max(ab_cd, Math.max(ac_bd, ad_bc));

        // Each value is half the gap to the largest sum, so the largest pairing always scores 0.
        // For example, sums 0.4, 0.6 and 1.0 give 0.3, 0.2 and 0.
        conAB_CD = (max-ab_cd)/2.0;
        conAC_BD = (max-ac_bd)/2.0;
        conAD_BC = (max-ad_bc)/2.0;

        return generateTriplet(pos, conAB_CD, conAC_BD, conAD_BC);
    }


    /*
 * Computes the distance(Kimura 2-parameter) between two alignments.
     * If use a sliding window, the length of sequence is a initially input window size.
     */
    private double getDistanceBetweenTwoAlignments(char[] a, char[] b, int pos)
    {
        int transitions=0;
        int transversions=0;
        int sites=0;
        char x,y;

        // The window covers [pos - windowSize/2, pos + windowSize/2). For an odd windowSize of
        // 5 at pos 10, that is sites 8 to 11. The caller must keep pos at least windowSize/2
        // away from both ends of the arrays.
        for(int i = pos-windowSize / 2; i < (pos + windowSize/2); i++)
        {
            if(!useMask || !mask[i] )
            {
                sites++;
                x = Taxon.resolveCharacter(a[i]);
                y = Taxon.resolveCharacter(b[i]);

                // Prints unexpected resolved characters. Those characters still take part in the
                // counts below.
                if( x != 'g' && x != 'c' &&  x != 'a' && x !='t')
                    System.out.println("["+x+"]");

                if(x != y)
                {
                    if(x == 'a' && y == 'g')
                        transitions++;
                    else if(x == 'g' && y == 'a')
                        transitions++;
                    else if(x == 'c' && y == 't')
                        transitions++;
                    else if(x == 't' && y == 'c')
                        transitions++;
                    else
                        transversions++;
                }
            }
        }

        // Both rates divide by the number of sites the mask leaves in the window.
        double p = (double)transitions/sites;
        double q = (double)transversions/sites;

        // Needs 1-2p-q > 0 and 1-2q > 0; otherwise the result is infinite or NaN. For example,
        // p=0.1 and q=0.05 give 0.5*ln(1/0.75) + 0.25*ln(1/0.9) ≈ 0.170.
        return 0.5 * Math.log(1/(1-2*p-q)) + 0.25 * Math.log(1/(1-2*q));
    }

}
