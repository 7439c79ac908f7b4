/*
 * Carries one point of a trajectory with the support of its window. It turns the A/B pair into an
 * angle and into a radius scaled to the corners, and toPolar packs those two into the A and B
 * slots of a new point and keeps C.
 */
package zendavex;

/**
 * A point of a trajectory: A and B are its coordinates in the topology triangle, C the window
 * position (the centre of the window). Each topology sits on a corner of the triangle.
 */
public class Triplet {

    private final double a, b, c;

    /** support of the window the point was computed from */
    private final double support;

    public Triplet(double a, double b, double c) {
        // Points made with three values carry support 0.
        this(a, b, c, 0);
    }

    public Triplet(double a, double b, double c, double support) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.support = support;
    }

    public double getA() { return a; }
    public double getB() { return b; }
    public double getC() { return c; }
    public double getSupport() { return support; }

    /** angle as a fraction of pi, in [-1, 1]: 0 points at topology 1, 2/3 at 2 and -2/3 at 3 */
    public double getPhi() {
        // A is the first argument of atan2, so A = 0 with B > 0 gives 0, the corner of topology 1.
        return Math.atan2(a, b) / Math.PI;
    }

    /** distance from the centre over the distance of a corner, in [0, 1] */
    public double getDistance() {
        // rounding puts a corner just past 1, where colours built from it are refused
        return Math.min(1.0, Math.sqrt(a * a + b * b) / Math.sqrt(2.0 / 3.0));
    }

    public Triplet toPolar() {
        // Built through the three-value constructor, so the polar point has support 0 whatever
        // this point's support was.
        return new Triplet(getPhi(), getDistance(), c);
    }
}
