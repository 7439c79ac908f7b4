/*
 * Scores nucleotide pairs by table lookup: the constructor fills a static 120-by-120 array indexed
 * directly by character codes, and delta reads one cell. Matches score -1.0, and every listed
 * mismatch among a, c, g, t and u scores 1/3, since transitions and transversions weigh the same;
 * pairs never assigned score 0.0.
 */
package zendavex;

/**
 * F81DistanceFunction assumes that all transitions share the same frequency.
 */
class F81DistanceFunction implements DistanceFunction {
  private static final String alphabet = new String("agctu");
  
  private static double[][] matrix;
  
  private static double[][] fastMatrix;
  
  public F81DistanceFunction() {
    double transition = 1.0/3.0;
    double transversion = 1.0/3.0;
    double match = -1.0;
    
    // Character codes of 120 or above, 'x' included, fall outside the table and throw on lookup.
    // The array is static, so each new instance replaces the table that all instances share.
    fastMatrix = new double[120][120];
    fastMatrix['a']['a'] = match;
    fastMatrix['c']['c'] = match;
    fastMatrix['g']['g'] = match;
    fastMatrix['t']['t'] = match;
    
    fastMatrix['a']['g'] = transition;
    fastMatrix['a']['c'] = transversion;
    fastMatrix['a']['t'] = transversion;
    fastMatrix['a']['u'] = transversion;
    
    fastMatrix['g']['a'] = transition;
    fastMatrix['g']['c'] = transversion;
    fastMatrix['g']['t'] = transversion;
    fastMatrix['g']['u'] = transversion;
    
    fastMatrix['c']['a'] = transversion;
    fastMatrix['c']['g'] = transversion;
    fastMatrix['c']['t'] = transition;
    fastMatrix['c']['u'] = transition;
    
    fastMatrix['t']['a'] = transversion;
    fastMatrix['t']['g'] = transversion;
    fastMatrix['t']['c'] = transition;
    fastMatrix['t']['u'] = match;
    
    // The 'u' row becomes the same array object as the 't' row, so u scores like t against every
    // base and u against u is a match.
    fastMatrix['u'] = fastMatrix['t'];
  }
  
  /**
   * Computes the distance d(x,y) between a pair of characters x and y.
   */
  public double delta(char x, char y) {
    return fastMatrix[x][y];
  }
  
  /**
   * Not supported by this distance function.
   */
  public double getExpectedScore() {
    throw new UnsupportedOperationException();
  }
}
