package zendavex;

/**
 * F81DistanceFunction assumes that all transitions share the same frequency.
 */
class F81DistanceFunction implements DistanceFunction {
  private static final String alphabet = new String("agctu");
  
  private static double[][] matrix;
  
  private static double[][] fastMatrix;
  
  public F81DistanceFunction() {
    double mismatch = 1.0/3.0;
    double gap = 1.0/3.0;
    double match = -1.0;
    
    // Rows and columns are indexed by char code. Size 120 covers lowercase a to u, other codes
    // below 120 read 0.0, and code 120 or above throws.
    fastMatrix = new double[120][120];
    fastMatrix['a']['a'] = match;
    fastMatrix['c']['c'] = match;
    fastMatrix['g']['g'] = match;
    fastMatrix['t']['t'] = match;
    
    fastMatrix['a']['g'] = mismatch;
    fastMatrix['a']['c'] = gap;
    fastMatrix['a']['t'] = gap;
    fastMatrix['a']['u'] = gap;
    
    fastMatrix['g']['a'] = mismatch;
    fastMatrix['g']['c'] = gap;
    fastMatrix['g']['t'] = gap;
    fastMatrix['g']['u'] = gap;
    
    fastMatrix['c']['a'] = gap;
    fastMatrix['c']['g'] = gap;
    fastMatrix['c']['t'] = mismatch;
    fastMatrix['c']['u'] = mismatch;
    
    fastMatrix['t']['a'] = gap;
    fastMatrix['t']['g'] = gap;
    fastMatrix['t']['c'] = mismatch;
    fastMatrix['t']['u'] = match;
    
    // Row u is the same array as row t, so u scores like t, including u against u as a match.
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
