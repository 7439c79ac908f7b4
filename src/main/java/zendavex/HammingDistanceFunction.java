/*
 * Scores 0.0 for identical characters and 1.0 otherwise, with an expected self-score of 0.0.
 */
package zendavex;

class HammingDistanceFunction implements DistanceFunction {
  public HammingDistanceFunction() {
    super();
  }
  
  public double delta(char x, char y) {
    if(x == y) {
      return 0.0f;
    }
    return 1.0f;
  }
  
  public double getExpectedScore() {
    return 0.0f;
  }
}
