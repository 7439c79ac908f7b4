/*
 * Builds the array of quartets, each a group of four taxon numbers, that the rest of the program
 * works on, following the settings held by ZendaVex. generateSet is the entry point: it sizes the
 * static result array to the desired quartet count, resets quartetPointer, and calls one of four
 * fillers depending on the random and cluster flags. Each filler writes quartets at quartetPointer
 * and advances it. The exhaustive fillers then shrink result to the number actually written. The
 * random fillers leave it at the desired count. The fillers rely on generateSet having reset both
 * static fields first.
 */
package zendavex;

import java.util.Random;

// ------------------------------------------------------------------------
// Class to handle the generation of quartets in various ways (cluster,no
// cluster, random etc.)
// ------------------------------------------------------------------------
public class QuartetGenerator{

    /**
     * Shared output of the last generateSet call; cluster and nonCluster replace it with a trimmed
     * copy.
     */
    private static Quartet[] result;
    /**
     * Next free slot in result, which is also the number of quartets written so far.
     */
    private static int quartetPointer;

    /**
     * Counts how many quartets the cluster loops produce for a fixed set of row sizes. Row 0 is
     * skipped, so with rows 1 to 4 holding 104, 84, 6 and 25 taxa it prints 104*84*6*25 = 1310400.
     */
    public static void main(String[] args){
    	int[][] taxa = new int[5][];
    	taxa[0] = new int[3];
    	taxa[1] = new int[104];
    	taxa[2] = new int[84];
    	taxa[3] = new int[6];
    	taxa[4] = new int[25];
    	int count = 0;
    	for(int i = 1;i < taxa.length-3;i++){
    	    for(int j = 0;j < taxa[i].length;j++){
    		for(int k = i+1;k < taxa.length-2;k++){
    		    for(int l = 0;l < taxa[k].length; l++){
    			for(int m = k+1;m < taxa.length -1;m++){
    			    for(int n = 0;n < taxa[m].length;n++){
    				for(int o = m+1;o < taxa.length;o++){
    				    for(int p = 0;p < taxa[o].length; p++){
    					count++;
    				    }
    				}
    			    }
    			}
    		    }
    		}
    	    }
    	}
    	System.out.println("count:"+count);

    }
    // Method for generating the quartet matrix
    public static Quartet[] generateSet(){

        // Both counters start fresh, so each generateSet call discards the previous result.
        result = new Quartet[ZendaVex.getDesiredQuartets()];
        quartetPointer = 0;
        if(ZendaVex.getUseRandomQuartets())
            if(ZendaVex.getClusterQuartets())
                randomCluster();
            else
                randomNonCluster();

        else
            if(ZendaVex.getClusterQuartets())
                cluster();
            else
                nonCluster();

        return result;

    }

    // method for generating cluster quartets

    // currently this method does not allow forcing of taxa
    public static void cluster(){

            // Each row of the taxa matrix is one cluster of taxon numbers.
            int[][] taxa = ZendaVex.getTaxaMatrix();                

            // The four row indices strictly increase and start at 1, so every quartet takes one
            // taxon from each of four different clusters and row 0 never contributes.
            for(int i = 1;i < taxa.length-3;i++){
                for(int j = 0;j < taxa[i].length;j++){

                    for(int k = i+1;k < taxa.length-2;k++){
                        for(int l = 0;l < taxa[k].length; l++){

                            for(int m = k+1;m < taxa.length -1;m++){
                                for(int n = 0;n < taxa[m].length;n++){

                                    for(int o = m+1;o < taxa.length;o++){
                                        for(int p = 0;p < taxa[o].length; p++){

                                            Quartet aQuartet = Quartet.fromTaxa(taxa[i][j],taxa[k][l],taxa[m][n],taxa[o][p]);

                                            result[quartetPointer++] = aQuartet;

                                        }
                                    }
                                }   
                            }
                        }
                    }
                }
            }

            // Copies only the filled slots, so the returned length equals the number of
            // combinations written.
            Quartet[] trimmed = new Quartet[quartetPointer];

            for(int j = 0;j < quartetPointer;j++)
                trimmed[j] = result[j];

            result = trimmed;

    }

    // method for generating randomly chosen cluster quartets

    public static void randomCluster(){

            int count = ZendaVex.getDesiredQuartets();
            // Seeded from the clock, so repeated runs give different quartets.
            Random aRandom = new Random(System.currentTimeMillis());
            int[][] taxa = ZendaVex.getTaxaMatrix();  

            // pick four distinct clusters and a random taxon from each
            for(int i = 0; i < count;i++){

                // Gives a row index from 1 to taxa.length-1, so row 0 is never drawn, as in
                // cluster.
                int cluster1 = aRandom.nextInt(taxa.length - 1)+ 1;
                int cluster2 = cluster1;
                int cluster3 = cluster1;
                int cluster4 = cluster1;

                // These redraw loops keep the four clusters distinct. They can only finish when at
                // least four rows exist besides row 0.
                while(cluster2 == cluster1)
                    cluster2 = aRandom.nextInt(taxa.length - 1) + 1;

                while(cluster3 == cluster1 || cluster3 == cluster2)
                    cluster3 = aRandom.nextInt(taxa.length - 1) + 1;

                while(cluster4 == cluster1 || cluster4 == cluster2 || cluster4 == cluster3)
                    cluster4 = aRandom.nextInt(taxa.length - 1) + 1;

                Quartet aQuartet = Quartet.fromTaxa(taxa[cluster1][aRandom.nextInt(taxa[cluster1].length)],taxa[cluster2][aRandom.nextInt(taxa[cluster2].length)],taxa[cluster3][aRandom.nextInt(taxa[cluster3].length)],taxa[cluster4][aRandom.nextInt(taxa[cluster4].length)]);

                result[quartetPointer++] = aQuartet;


            }

    }

    // method for generating non cluster quartets

    static void nonCluster(){

        // Forced taxa appear in every quartet. The remaining places are filled from the included
        // taxa.
        int[] forceTaxa = ZendaVex.getForceTaxa();
        int[] includeTaxa = ZendaVex.getIncludeTaxa();

        // roll through non cluster quartets - for ones we are forcing 1,2,3 or 4 taxa
        if(forceTaxa.length == 0)
            for(int i = 0;i < includeTaxa.length-3;i++){
                // Strictly increasing indices give each unordered choice of four taxa once: with 6
                // included taxa that is 15 quartets.
                for(int j = i+1;j < includeTaxa.length-2;j++){
                    for(int k = j+1;k < includeTaxa.length-1;k++){
                        for(int l = k+1;l < includeTaxa.length;l++){
                            Quartet aQuartet = Quartet.fromTaxa(includeTaxa[i],includeTaxa[j],includeTaxa[k],includeTaxa[l]);

                            result[quartetPointer++] = aQuartet;

                        }
                    }
                }
            }
        else if(forceTaxa.length == 1)
            for(int i = 0;i < includeTaxa.length-2;i++){
                // With one forced taxon, three included taxa are chosen and the forced taxon goes
                // last. Six included taxa give C(6,3) = 20 quartets.
                for(int j = i+1;j < includeTaxa.length-1;j++){
                    for(int k = j+1;k < includeTaxa.length;k++){

                        Quartet aQuartet = Quartet.fromTaxa(includeTaxa[i],includeTaxa[j],includeTaxa[k],forceTaxa[0]);

                        result[quartetPointer++] = aQuartet;

                    }
                }
            }
        else if(forceTaxa.length == 2)
            for(int i = 0;i < includeTaxa.length-1;i++){
                // Two included taxa are chosen per quartet, so six included taxa give C(6,2) = 15
                // quartets.
                for(int j = i+1;j < includeTaxa.length;j++){

                    Quartet aQuartet = Quartet.fromTaxa(includeTaxa[i],includeTaxa[j],forceTaxa[0],forceTaxa[1]);

                    result[quartetPointer++] = aQuartet;

                }
            }
        else if(forceTaxa.length == 3)
            for(int i = 0;i < includeTaxa.length;i++){

                    Quartet aQuartet = Quartet.fromTaxa(includeTaxa[i],forceTaxa[0],forceTaxa[1],forceTaxa[2]);

                    result[quartetPointer++] = aQuartet;

            }
        else if(forceTaxa.length == 4){
            // With four forced taxa, exactly one quartet is produced. A forced count above four
            // leaves the branches unmatched and the result empty.
            Quartet aQuartet = Quartet.fromTaxa(forceTaxa[0],forceTaxa[1],forceTaxa[2],forceTaxa[3]);

            result[quartetPointer++] = aQuartet;

        }

        // Trims result to the quartets actually written, as in cluster.
        Quartet[] trimmed = new Quartet[quartetPointer];

        for(int j = 0;j < quartetPointer;j++)
            trimmed[j] = result[j];

        result = trimmed;           
        
    }

    // method for generating random non cluster quartets

    static void randomNonCluster(){

        int[] forceTaxa = ZendaVex.getForceTaxa();
        int[] includeTaxa = ZendaVex.getIncludeTaxa();

        // Random indices are drawn into includeTaxa and mapped to taxon numbers afterwards.
        int upper = includeTaxa.length;
        int count = ZendaVex.getDesiredQuartets();

        Random aRandom = new Random(System.currentTimeMillis());

        // generate randomly chosen taxa
        if(forceTaxa.length == 0)
            while(quartetPointer < count){

                // get quartet
                Quartet tempQuartet = new Quartet(aRandom.nextInt(upper),aRandom.nextInt(upper),aRandom.nextInt(upper),aRandom.nextInt(upper));

                // get valid quartet
                while(!tempQuartet.isUnique()){

                    // Draws again until all four indices differ, which requires at least four
                    // included taxa.
                    tempQuartet = new Quartet(aRandom.nextInt(upper),aRandom.nextInt(upper),aRandom.nextInt(upper),aRandom.nextInt(upper));

                }

                // get quartet as actual tree numbers
                Quartet aQuartet = Quartet.fromTaxa(includeTaxa[tempQuartet.getX()],includeTaxa[tempQuartet.getY()],includeTaxa[tempQuartet.getU()],includeTaxa[tempQuartet.getV()]);

                // Each loop runs until quartetPointer reaches the desired count. Since result has
                // exactly that length, it ends full and is not trimmed.
                result[quartetPointer++] = aQuartet;

            }
        else if(forceTaxa.length == 1)
            while(quartetPointer < count){
                // get quartet
                Quartet tempQuartet = new Quartet(aRandom.nextInt(upper),aRandom.nextInt(upper),aRandom.nextInt(upper),aRandom.nextInt(upper));

                // get valid quartet
                while(!tempQuartet.isUnique()){

                    // All four indices must differ, even though the X index is then replaced by
                    // the forced taxon.
                    tempQuartet = new Quartet(aRandom.nextInt(upper),aRandom.nextInt(upper),aRandom.nextInt(upper),aRandom.nextInt(upper));

                }

                // get quartet as actual tree numbers
                Quartet aQuartet = Quartet.fromTaxa(forceTaxa[0],includeTaxa[tempQuartet.getY()],includeTaxa[tempQuartet.getU()],includeTaxa[tempQuartet.getV()]);

                // Unlike nonCluster, the random branches put the forced taxa first.
                result[quartetPointer++] = aQuartet;

            }
        else if(forceTaxa.length == 2)
            while(quartetPointer < count){
                // get quartet
                Quartet tempQuartet = new Quartet(aRandom.nextInt(upper),aRandom.nextInt(upper),aRandom.nextInt(upper),aRandom.nextInt(upper));

                // get valid quartet
                while(!tempQuartet.isUnique()){

                    // Only the U and V indices are used, but all four must still be distinct.
                    tempQuartet = new Quartet(aRandom.nextInt(upper),aRandom.nextInt(upper),aRandom.nextInt(upper),aRandom.nextInt(upper));

                }

                // get quartet as actual tree numbers
                Quartet aQuartet = Quartet.fromTaxa(forceTaxa[0],forceTaxa[1],includeTaxa[tempQuartet.getU()],includeTaxa[tempQuartet.getV()]);

                result[quartetPointer++] = aQuartet;

            }
        else if(forceTaxa.length == 3)
            while(quartetPointer < count){
                // A single index is drawn with no uniqueness check, so the same included taxon can
                // recur across quartets.
                int x = aRandom.nextInt(upper);

                Quartet aQuartet = Quartet.fromTaxa(forceTaxa[0],forceTaxa[1],forceTaxa[2],includeTaxa[x]);

                result[quartetPointer++] = aQuartet;

            }
        else if(forceTaxa.length == 4)
            while(quartetPointer < count){

                // Every slot receives the same four forced taxa, so the result holds count
                // identical quartets.
                Quartet aQuartet = Quartet.fromTaxa(forceTaxa[0],forceTaxa[1],forceTaxa[2],forceTaxa[3]);

                result[quartetPointer++] = aQuartet;

            }
    }

}
