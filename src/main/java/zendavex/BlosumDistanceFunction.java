/*
 * Negates the scores and the expected score of the BLOSUM62 matrix loaded by ProteinMatrix, so
 * that pairs that score higher come out as smaller distances.
 */
package zendavex;

/**
 * BLOSUM62 from the file BLOSUM62 in the working directory. BLOSUM scores similarity, so as a
 * distance the score is negated: more similar pairs are nearer.
 */
class BlosumDistanceFunction extends ProteinMatrix {

    public BlosumDistanceFunction() {
        super("BLOSUM62");
    }

    public double delta(char x, char y) {
        return -super.delta(x, y);
    }

    public double getExpectedScore() {
        // The expected score is negated as well, so it stays on the same sign scale as the scores
        // delta returns.
        return -super.getExpectedScore();
    }
}
