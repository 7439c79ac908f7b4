/*
 * Computes a quartet's trajectory: one point in the triangle per window centre, from the first to
 * the last centre in steps. Subclasses score the three splits in each window and pass those
 * supports to generateTriplet, which normalises them into a point. It also records a warning and
 * the smallest and largest support. The support bounds are static, so every calculator in a scan
 * shares them, and each new calculator resets them.
 */
package zendavex;

/**
 * Slides a window along the alignment and turns the support of the three splits of a quartet in
 * each window into a point of its trajectory.
 */
public abstract class TrajectoryCalculator {

    private Taxon[] taxa;
    protected int windowSize;
    protected boolean useMask = false;
    /**
     * Subclasses skip the columns marked here while useMask is true.
     */
    protected boolean[] mask;

    /** whether the last calculate met a window with no usable support */
    private boolean warning;

    /** smallest and largest window support of the latest scan */
    private static double minimumSupport, maximumSupport;

    private static final double SQRT_2 = Math.sqrt(2);
    private static final double SQRT_6 = Math.sqrt(6);

    public TrajectoryCalculator(Taxon[] taxa) {
        this.taxa = taxa;
        windowSize = ZendaVex.getWindowSize();
        minimumSupport = Double.POSITIVE_INFINITY;
        maximumSupport = 0;
    }

    /**
     * Supports of the splits x,y|u,v; x,u|y,v and x,v|y,u in the window centred on pos, as a
     * point made by generateTriplet.
     */
    public abstract Triplet processWindow(int pos, char[] x, char[] y, char[] u, char[] v, Quartet q);

    /** The trajectory of a quartet: one point per window centre, first to last window. */
    public Triplet[] calculate(Quartet q) {
        // The warning is cleared on every call, so it only reports on this quartet.
        warning = false;
        int first = ZendaVex.getFirstWindow();
        int step = ZendaVex.getStepSize();
        char[] x = taxa[q.getX()].getMatrix(), y = taxa[q.getY()].getMatrix();
        char[] u = taxa[q.getU()].getMatrix(), v = taxa[q.getV()].getMatrix();
        // The window count is (last - first) / step + 1; with first 250, last 2750 and step 100,
        // that gives 26 centres at 250, 350, …, 2750.
        Triplet[] trajectory = new Triplet[(ZendaVex.getLastWindow() - first) / step + 1];
        for (int i = 0; i < trajectory.length; i++)
            trajectory[i] = processWindow(first + i * step, x, y, u, v, q);
        return trajectory;
    }

    public boolean getWarning() {
        return warning;
    }

    /**
     * Turns the supports of the three splits into a point of the triangle; a window whose sum is
     * not a positive finite number becomes the centre with support 0.
     */
    protected Triplet generateTriplet(int pos, double s1, double s2, double s3) {
        double sum = s1 + s2 + s3;
        Triplet t;
        // A NaN sum also fails this test, because comparisons with NaN are false.
        if (sum > 0 && sum < Double.POSITIVE_INFINITY) {
            double p1 = s1 / sum, p2 = s2 / sum, p3 = s3 / sum;
            // A full first split gives (0, 2/√6), full second and third splits give (±1/√2,
            // -1/√6), and equal thirds give (0, 0). The raw sum is kept as the point's support.
            t = new Triplet((p2 - p3) / SQRT_2, (2 * p1 - p2 - p3) / SQRT_6, pos, sum);
        } else {
            warning = true;
            t = new Triplet(0, 0, pos, 0);
        }
        // Centre points with support 0 count too, so one such window brings the minimum down to 0.
        minimumSupport = Math.min(minimumSupport, t.getSupport());
        maximumSupport = Math.max(maximumSupport, t.getSupport());
        return t;
    }

    /** smallest support over largest support of the latest scan */
    public static double getMinimumAlpha() {
        // This is the ratio of the smallest support to the largest, the same scale
        // multiplySupportByAlpha uses for alpha.
        return minimumSupport / maximumSupport;
    }
}
