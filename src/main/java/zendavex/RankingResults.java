/*
 * Stores three parallel arrays of statistics, one slot per case, all sized when constructed.
 * setValues fills one slot, and the getters read it back by the same index.
 */
package zendavex;

/**
 * Statistics of a taxon ranking: slot 0 over all ranks, slot i with taxon or group i left out.
 */
public class RankingResults {

    private final double[] average, variance, coVariance;

    public RankingResults(int size) {
        average = new double[size];
        variance = new double[size];
        coVariance = new double[size];
    }

    /**
     * The index must be below the size given to the constructor.
     */
    public void setValues(int i, double average, double variance, double coVariance) {
        this.average[i] = average;
        this.variance[i] = variance;
        this.coVariance[i] = coVariance;
    }

    public double getAverage(int i) { return average[i]; }
    public double getVariance(int i) { return variance[i]; }
    public double getCoVariance(int i) { return coVariance[i]; }
}
