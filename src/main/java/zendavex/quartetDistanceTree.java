package zendavex;

/**
 * Fits a quartet tree to the six pairwise distances of four taxa.
 */

class quartetDistanceTree
{

    private double d12;
    private double d13;
    private double d14;
    private double d23;
    private double d24;
    private double d34;
    private double p12;
    private double p13;
    private double p14;
    private double p23;
    private double p24;
    private double p34;
    private double a;
    private double b;
    private double c;
    private double d;
    private double e;

    public quartetDistanceTree(){
        d12 = d13 = d14 = d23 = d24 = d34 = 0;
        p12 = p13 = p14 = p23 = p24 = p34 = 0;
    }

    /**
     * The tree fitted is always the split 12|34.
     */
    public quartetDistanceTree(    double d12, double d13, double d14,
                            double d23, double d24, double d34)
    {
        this.d12 = d12;
        this.d13 = d13;
        this.d14 = d14;
        this.d23 = d23;
        this.d24 = d24;
        this.d34 = d34;

        // Branch lengths of the tree 12|34
        a = 0.5*d12+0.25*(d13 - d23 + d14 - d24);
        b = d12 - a;
        c = 0.25*(d13 + d23 + d14 + d24) - 0.5*(d12+d34);
        d = 0.5*d34+0.25*(d13 + d23 - d14 - d24);
        e = d34 - d;

        // Since a+b=d12 and d+e=d34, the 12 and 34 residuals are always zero; only the four cross
        // distances carry error.
        p12 = a+b;
        p13 = a+c+d;
        p14 = a+c+e;
        p23 = b+c+d;
        p24 = b+c+e;
        p34 = d+e;
    }

    /**
     * The "weighted" least squares score of the fitted tree
     */

    public double getwLS()
    {
        // Each squared residual is divided by the squared observed distance; a pair at distance
        // zero has no such weight and is left out.
        return (d12 == 0 ? 0 : Math.pow(d12 - p12, 2.0)/Math.pow(d12, 2.0))+
                (d13 == 0 ? 0 : Math.pow(d13 - p13, 2.0)/Math.pow(d13, 2.0))+
                (d14 == 0 ? 0 : Math.pow(d14 - p14, 2.0)/Math.pow(d14, 2.0))+
                (d23 == 0 ? 0 : Math.pow(d23 - p23, 2.0)/Math.pow(d23, 2.0))+
                (d24 == 0 ? 0 : Math.pow(d24 - p24, 2.0)/Math.pow(d24, 2.0))+
                (d34 == 0 ? 0 : Math.pow(d34 - p34, 2.0)/Math.pow(d34, 2.0));
    }

    /**
     * The "balanced minimum evolution" score of the fitted tree
     */

    public double getBme()
    {
        // Each squared residual is weighted by 2^-p. A path length of 1 halves its term, and 3
        // divides it by 8.
        return Math.pow(d12 - p12, 2.0)/Math.pow(2.0, p12)+
                Math.pow(d13 - p13, 2.0)/Math.pow(2.0, p13)+
                Math.pow(d14 - p14, 2.0)/Math.pow(2.0, p14)+
                Math.pow(d23 - p23, 2.0)/Math.pow(2.0, p23)+
                Math.pow(d24 - p24, 2.0)/Math.pow(2.0, p24)+
                Math.pow(d34 - p34, 2.0)/Math.pow(2.0, p34);
    }

    /**
     * Minimum evolution: total tree length, negative branches counted as zero
     */

    public double getMe()
    {
        double t_a = a;
        double t_b = b;
        double t_c = c;
        double t_d = d;
        double t_e = e;

        // Negative branch lengths are clamped to zero. For example, c = -0.1 contributes 0 to the
        // total.
        if(a < 0) t_a = 0;
        if(b < 0) t_b = 0;
        if(c < 0) t_c = 0;
        if(d < 0) t_d = 0;
        if(e < 0) t_e = 0;

        return t_a + t_b + t_c + t_d + t_e;
    }
}
