package zendavex;

/**
 * DistanceFunction defines an interface for a set of distance functions.
 * It allows any function to be used to compute the distance d(x,y) for two
 * characters x and y.
 */
interface DistanceFunction {
  
  /**
   * Computes the distance d(x,y) between a pair of characters x and y.
   */
  public double delta(char x, char y);
  
  /**
   * Returns the expected score for a character against itself (non-gap).
   */
  public double getExpectedScore();
}
