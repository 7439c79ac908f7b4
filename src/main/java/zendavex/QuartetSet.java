/*
 * Wraps the scan's quartets and passes through size, trajectory and position lookups by index, so
 * callers depend on the order sort produces. multiplySupportByAlpha pulls points toward the centre
 * in place, at most once. frequencies builds the taxon ranking from the quartets, grouping taxa as
 * ZendaVex's clustering settings say.
 */
package zendavex;

import java.util.Arrays;

/**
 * The quartets of a scan with their trajectories, sorted ascending by variance: the views draw the
 * last, most varying, quartets.
 */
public class QuartetSet {

    private Quartet[] quartets;
    /**
     * This flag makes a second call to multiplySupportByAlpha do nothing, so points are never
     * shrunk twice.
     */
    private boolean scaledByAlpha = false;

    public QuartetSet(Quartet[] quartets) {
        this.quartets = quartets;
    }

    public int size() {
        return quartets.length;
    }

    public Quartet getQuartet(int i) {
        return quartets[i];
    }

    public void sort() {
        // The order is Quartet's natural ordering, and it is applied in place.
        Arrays.sort(quartets);
    }

    public Triplet[] getTrajectory(int i) {
        return quartets[i].getTrajectoryList();
    }

    public int getMaxPosition(int i) {
        return quartets[i].getMaxPosition();
    }

    /**
     * Scales every point towards the centre by the alpha of its window, its support over the
     * largest window support in the set, so that windows with little signal sit near the centre.
     * Only the first call scales.
     */
    public void multiplySupportByAlpha() {
        if (scaledByAlpha)
            return;
        scaledByAlpha = true;
        double maximum = 0;
        for (Quartet q : quartets)
            for (Triplet t : q.getTrajectoryList())
                maximum = Math.max(maximum, t.getSupport());
        // When every support is 0 the points stay as they are, which also avoids dividing by zero.
        if (maximum == 0)
            return;
        for (Quartet q : quartets) {
            Triplet[] trajectory = q.getTrajectoryList();
            for (int k = 0; k < trajectory.length; k++) {
                Triplet t = trajectory[k];
                double alpha = t.getSupport() / maximum;
                // A and B shrink by alpha while the centre and the support are kept; with support
                // 2 and maximum 8, alpha is 0.25, so (0.4, 0.8) becomes (0.1, 0.2).
                trajectory[k] = new Triplet(t.getA() * alpha, t.getB() * alpha, t.getC(), t.getSupport());
            }
        }
    }

    public Rank[] frequencies(int numberOfTaxa, boolean useWeight) {
        // No taxa are left out here.
        return frequencies(numberOfTaxa, useWeight, new int[0]);
    }

    /**
     * Ranks the taxa, or the groups when quartets are clustered, by the mean of what the quartets
     * that hold them give: their index in the sorted set with useWeight, else their variance.
     * Quartets holding a taxon of leftOut are left out. Returned ascending by value.
     */
    public Rank[] frequencies(int numberOfTaxa, boolean useWeight, int[] leftOut) {
        boolean clustered = ZendaVex.getClusterQuartets();
        // rankOf[t] is the rank taxon t counts towards, -1 for none
        int[] rankOf = new int[numberOfTaxa];
        String[] labels;
        if (clustered) {
            int[][] groups = ZendaVex.getTaxaMatrix();
            Arrays.fill(rankOf, -1);
            // Group 0 of the taxa matrix is skipped, and group g counts toward rank g - 1; taxa in
            // no group keep -1 and count toward nothing.
            for (int g = 1; g < groups.length; g++)
                for (int t : groups[g])
                    rankOf[t] = g - 1;
            labels = new String[groups.length - 1];
            for (int g = 0; g < labels.length; g++)
                labels[g] = ZendaVex.getGroupNames()[g].toString();
        } else {
            labels = new String[numberOfTaxa];
            for (int t = 0; t < numberOfTaxa; t++) {
                rankOf[t] = t;
                labels[t] = ZendaVex.getAllTaxon()[t].getLabel();
            }
        }

        double[] sums = new double[labels.length];
        int[] counts = new int[labels.length];
        for (int k = 0; k < quartets.length; k++) {
            Quartet q = quartets[k];
            boolean skip = false;
            // A quartet holding any taxon of leftOut is skipped completely.
            for (int t : leftOut)
                skip |= q.contains(t);
            if (skip)
                continue;
            // k is the quartet's index in the array, so in a sorted set the later, more varying
            // quartets weigh more.
            double value = useWeight ? k : q.getVariance();
            // Each of the four taxa counts separately, so two taxa from the same group add the
            // value to that group twice.
            for (int t : new int[] {q.getX(), q.getY(), q.getU(), q.getV()}) {
                if (rankOf[t] >= 0) {
                    sums[rankOf[t]] += value;
                    counts[rankOf[t]]++;
                }
            }
        }

        Rank[] ranks = new Rank[labels.length];
        for (int r = 0; r < ranks.length; r++)
            ranks[r] = new Rank(labels[r], counts[r] == 0 ? 0 : sums[r] / counts[r], counts[r]);
        Arrays.sort(ranks);
        return ranks;
    }
}
