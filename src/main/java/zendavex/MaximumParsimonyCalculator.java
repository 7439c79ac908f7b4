/*
 * Scores one window of four aligned sequences. It counts the sites whose bases split the four into
 * two matching pairs, then hands each pairing's share of that count to generateTriplet.
 */
package zendavex;

public class MaximumParsimonyCalculator extends TrajectoryCalculator{

    public MaximumParsimonyCalculator(Taxon[] taxon)
    {
        super(taxon);
    }



    public Triplet processWindow(int pos, char[] a, char[] b, char[] c, char[] d, Quartet q)
    {
        int split[] = new int[15];

        // The window is [pos - windowSize/2, pos + windowSize/2), and masked sites are skipped
        // when useMask is set.
        for(int i = pos-windowSize / 2; i < (pos + windowSize/2); i++)
        {
            if(!useMask || !mask[i])
            {
                char aChar = Taxon.resolveCharacter(a[i]);
                char bChar = Taxon.resolveCharacter(b[i]);
                char cChar = Taxon.resolveCharacter(c[i]);
                char dChar = Taxon.resolveCharacter(d[i]);

                // A site counts only when two different bases are each shared by one pair. All
                // four equal, three equal, or three or four distinct bases match no split.
                if (aChar == bChar && cChar == dChar && aChar != cChar)
                {
                    split[5]++;
                }
                else if(aChar == cChar && bChar == dChar && aChar != bChar)
                {
                    split[6]++;
                }
                else if(aChar == dChar && bChar == cChar && aChar != bChar)
                {
                    split[7]++;
                }
            }
        }

        // Counts of 3, 1 and 0 give 0.75, 0.25 and 0. When no site counted, each share is 0.0/0
        // and becomes NaN.
        return generateTriplet(pos,(double)split[5]/(split[5]+split[6]+split[7]), (double)split[6]/(split[5]+split[6]+split[7]), (double)split[7]/(split[5]+split[6]+split[7]));
    }

}
