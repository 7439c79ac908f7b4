/*
 * Holds one label along with the mean value and the number of quartet memberships behind it.
 * Ordering compares values alone, so Arrays.sort puts the lowest value first and leaves labels out
 * of the comparison.
 */
package zendavex;

/** One taxon's or group's row of the taxon ranking. */
public class Rank implements Comparable<Rank> {

    private final String label;
    private final double value;
    private final int quartetCount;

    public Rank(String label, double value, int quartetCount) {
        this.label = label;
        this.value = value;
        this.quartetCount = quartetCount;
    }

    public String getLabel() { return label; }
    public double getValue() { return value; }
    public int getQuartetCount() { return quartetCount; }

    /** ascending by value */
    public int compareTo(Rank other) {
        // Equal values compare as 0 whatever their labels, so their relative order comes from the
        // sort.
        return Double.compare(value, other.getValue());
    }
}
