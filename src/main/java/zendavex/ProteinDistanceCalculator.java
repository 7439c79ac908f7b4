/*
 * Computes a distance for two protein sequences over one window by summing the pair scores from a
 * DistanceFunction. The sum is then normalised by the self scores and the expected score, and the
 * result is log-transformed. Masked columns are skipped when a mask is in use.
 */
package zendavex;

/**
 * DistanceCalculator for protein data: the distance of two windows is -ln((S - E) / (U - E)),
 * with S the summed scores of the pairs, U the mean of their summed self scores and E the
 * expected score of as many sites.
 */
class ProteinDistanceCalculator extends DistanceCalculator {

    private DistanceFunction d;

    public ProteinDistanceCalculator(Taxon[] taxa, DistanceFunction d) {
        super(taxa, PROTEIN);
        this.d = d;
    }

    @Override
    protected double delta(int pos, char[] x, char[] y) {
        double s = 0, u = 0;
        int sites = 0;
        // The window covers pos - w/2 up to pos + w/2, excluding the upper end; with w = 100 and
        // pos = 250, that is columns 200..299.
        for (int i = pos - windowSize / 2; i < pos + windowSize / 2; i++) {
            if (useMask && mask[i])
                continue;
            s += d.delta(x[i], y[i]);
            // Each site adds the mean of the two self scores, so u is the upper bound against
            // which s is normalised.
            u += (d.delta(x[i], x[i]) + d.delta(y[i], y[i])) / 2;
            sites++;
        }
        double e = sites * d.getExpectedScore();
        // When s equals u the distance is 0; as s falls toward e, the ratio shrinks and the
        // distance grows.
        return -Math.log((s - e) / (u - e));
    }
}
