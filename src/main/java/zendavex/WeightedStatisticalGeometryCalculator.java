/*
 * For each window of four aligned sequences, sums a per-site support value for each of the three
 * ways to split four taxa into two pairs, and returns the totals as a triplet.
 */
package zendavex;

/**
 *
 * Calculates distance quartets according to the "weighted statistical
 * geometry".
 *
 */

public class WeightedStatisticalGeometryCalculator extends TrajectoryCalculator
{
    private DistanceFunction d;

    public WeightedStatisticalGeometryCalculator(Taxon[] t, DistanceFunction d)
    {
        super(t);
        this.d = d;
    }

    public Triplet processWindow(int pos,
                                char[] seq1,
                                char[] seq2,
                                char[] seq3,
                                char[] seq4,
                                Quartet q)
    {
        double c12 = 0.0;
        double c13 = 0.0;
        double c14 = 0.0;

        // Covers the sites from pos-windowSize/2 up to, but not including, pos+windowSize/2. For
        // example, windowSize 10 and pos 50 give sites 45 to 54.
        for(int i=pos-windowSize/2;i<pos+windowSize/2;i++)
        {
            if(useMask && (mask[i]==true))
            {
                continue;
            }

            char a = Taxon.resolveCharacter(seq1[i]);
            char b = Taxon.resolveCharacter(seq2[i]);
            char c = Taxon.resolveCharacter(seq3[i]);
            char e = Taxon.resolveCharacter(seq4[i]);

            double d_ab_ce=d.delta(a,b)+d.delta(c,e);
            double d_ac_be=d.delta(a,c)+d.delta(b,e);
            double d_ae_bc=d.delta(a,e)+d.delta(c,b);

            double max_change=Math.max(d_ab_ce,Math.max(d_ac_be,d_ae_bc));

            // Each split gets half its gap to the largest split sum. For example, sums of 0, 2 and
            // 2 add 1 to c12 and nothing to c13 or c14.
            c12+=(max_change-d_ab_ce)/2;
            c13+=(max_change-d_ac_be)/2;
            c14+=(max_change-d_ae_bc)/2;

        }
        return generateTriplet(pos, c12, c13, c14);
    }
}
