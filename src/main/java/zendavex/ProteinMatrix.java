package zendavex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

// ------------------------------------------------------------
// Protein matrix for use in distance calculation - parsed from
// a scoring matrix file.
// ------------------------------------------------------------
class ProteinMatrix implements DistanceFunction{

    /**
     * Indexed directly by character code; lowercase letters ('z' is 122) fit below 124. Static, so
     * every instance shares the last loaded matrix.
     */
    private static int[][] aMatrix;  
    private char[] characterMap;

    public static void main(String[] args){
         new ProteinMatrix("Between10%");
         
    }    
    
    public ProteinMatrix(String matrixFile){
  	
  	// Any file loaded replaces the whole table, and characters never named in the file score 0.
  	aMatrix = new int[124][124];
	
	characterMap = new char[24];
	try{
	    BufferedReader reader = new BufferedReader(new FileReader(matrixFile));
	    // -1 marks the header line; after it, the count is the row number, used to look up the row
	    // symbol in characterMap.
	    int aLineNumber = -1;

	    // read in lines
	    for(String aLine = reader.readLine();aLine != null;aLine = reader.readLine()){
	
		// ignore blank lines and comments
		if(aLine.trim().length() > 0 && aLine.charAt(0) != '#'){
			
		    // Header and rows are lowercased, so delta finds scores only for lowercase characters.
		    StringTokenizer aST = new StringTokenizer(aLine.toLowerCase());

		    // add characters to character map
		    if(aLineNumber == -1){
			int i =0;
			while(aST.hasMoreTokens())
			    characterMap[i++] = aST.nextToken().charAt(0);
		    }
		    else{
			int i = 0;
		       	// Skip the row label; the row symbol comes from the header order, not from this
		       	// token.
		       	aST.nextToken();
		
			// add scores to aMatrix
			while(aST.hasMoreTokens()){
	    
			    aMatrix[characterMap[aLineNumber]][characterMap[i]] = Integer.parseInt(aST.nextToken());
			    i++;
			}
		    }

		    aLineNumber++;
		}
	    }
	    reader.close();
	}
	catch(Exception e){
		System.out.println("Exception whilst trying to read protein matrix!");
		printMatrix();
		e.printStackTrace();
	}

	
    }

    // get expected score for matrix
    public double getExpectedScore(){

		// Averages over the first 20 header symbols, 20 x 20 = 400 entries; aMatrix.length is 124,
		// so the cap never applies.
		int range = 20;
		if(aMatrix.length < range)
	    	range = aMatrix.length;
		
		double aScore = 0.0;
		for(int p =0;p < range; p ++){
	    	for(int j =0; j < range; j++)
			aScore += aMatrix[characterMap[p]][characterMap[j]];
		}
	
	return aScore/(range*range);

    }

    // get score for a pair of characters
    public double delta(char point1,char point2){
	return aMatrix[point1][point2];
    }
    
    // print method for debugging
    private void printMatrix(){
	for(int i =0;i < characterMap.length; i++){
	    System.out.print(characterMap[i]+": ");
	    for(int j=0;j < characterMap.length;j++)
		System.out.print(aMatrix[characterMap[i]][characterMap[j]]);
	    System.out.println();
	}
    }
}
