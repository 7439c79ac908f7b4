/*
 * Scores each window of a four-sequence quartet by how well each of the three ways of pairing the
 * sequences fits, using a nucleotide distance computed only over the window's sites. processWindow
 * calls getDistanceBetweenTwoAlignments six times, once for each pair of sequences, and sums the
 * two distances of each pairing. It then turns the three sums into support values that it passes
 * to the inherited generateTriplet. The window width, the mask and the useMask flag are inherited
 * state, read on every distance call.
 */
package zendavex;

class TNCalculator extends TrajectoryCalculator {



	public TNCalculator(Taxon[] taxon){
		super(taxon);
	}



	  /**
	   * Sequence arrays are indexed by site, so each must cover the whole window around
	   * windowPosition.
	   */
	  public Triplet processWindow(int windowPosition, char[] array1, char[] array2, char[] array3, char[] array4, Quartet quartet){

	    // The three sums are the pairings 1-2/3-4, 1-3/2-4 and 1-4/2-3, one each for the three
	    // results.
	    double valueA = getDistanceBetweenTwoAlignments(array1, array2, windowPosition) 
	                    +  getDistanceBetweenTwoAlignments(array3, array4, windowPosition);

	    double valueB = getDistanceBetweenTwoAlignments(array1, array3, windowPosition) 
	                    +  getDistanceBetweenTwoAlignments(array2, array4, windowPosition);

	    double valueC = getDistanceBetweenTwoAlignments(array1, array4, windowPosition) 
	                    + getDistanceBetweenTwoAlignments( array3, array2, windowPosition);
	    
	    
	    double max;
	    
	    double valueA1;
	    double valueB1;
	    double valueC1;
	    
	    
	    // The pairing with the smallest sum gets the most support. For example, with sums 0.2, 0.5
	    // and 0.4 the maximum is 0.5, giving 0.15, 0 and 0.05.
	    max = Math.max(valueA, Math.max(valueB, valueC));

	    valueA1 = (max - valueA) / 2;
	    valueB1 = (max - valueB)/ 2;
	    valueC1 = (max - valueC)/ 2;

	    return generateTriplet(windowPosition,valueA1, valueB1 , valueC1);
	  }




	  /** compute the distance between two sequences in the region defined by the position 
	    * windowPosition and the windowSize (number of sites)
	    */
	  private double getDistanceBetweenTwoAlignments(char[] array1, char[] array2, int windowPosition) {

	    int countPurineTransitions = 0;
	    int countPyrimidineTransitions = 0;
	    int countTransversions = 0;
	    
	    char a;
	    char b;
	    
	    int adenineCount = 0;
	    int cytosineCount = 0;
	    int guanineCount = 0;
	    int thymineCount = 0;
	    int sites = 0;
	    
	    // The window covers windowSize/2 sites on each side, with the upper end excluded. With
	    // windowSize 100 or 101 at position 500 it spans sites 450 to 549.
	    for (int i = windowPosition - windowSize / 2; i < windowPosition + windowSize / 2;i++) {
	    
	    	// Masked sites are left out of both the base counts and the site total.
	    	if (useMask && mask[i]){
	    		continue;
	    	}
	    	sites++;
	    	
	      // In DNA or RNA mode, ambiguous codes are resolved at random, so repeated calls on the
	      // same data can give slightly different distances.
	      a = Taxon.resolveCharacter(array1[i]);
	      b = Taxon.resolveCharacter(array2[i]);	      
	      
	      // Each site adds up to two bases to the counts, one per sequence, so base frequencies
	      // below divide by sites*2. Characters other than a, c, g and t are not counted.
	      switch(a){
	      case 'a':
	    	  adenineCount++;
	    	  break;
	      case 'g':
	    	  guanineCount++;
	    	  break;
	      case 'c':
	    	  cytosineCount++;
	    	  break;
	      case 't':
	    	  thymineCount++;
	    	  break;
	      }
	      
	      switch(b){
	      case 'a':
	    	  adenineCount++;
	    	  break;
	      case 'g':
	    	  guanineCount++;
	    	  break;
	      case 'c':
	    	  cytosineCount++;
	    	  break;
	      case 't':
	    	  thymineCount++;
	    	  break;
	      }
	      
	      
	      // Identical characters add nothing. Only c/t and a/g mismatches count as transitions,
	      // and every other mismatch counts as a transversion.
	      if (a != b) {

	        if (a=='c' && b=='t' || a == 't' && b=='c'){
	          countPyrimidineTransitions++;
	        } else if (a=='a' && b=='g' || a == 'g' && b=='a'){
	          countPurineTransitions++;
	        }else{
	          countTransversions++;
	        }

	      }
	    }

	    // Proportions divide by the number of sites the mask leaves in the window.
	    double TC = (double) countPyrimidineTransitions / sites;
	    double AG = (double) countPurineTransitions / sites;
	    double TV = (double) countTransversions / sites;
	    double piG = (double) guanineCount / (sites*2);
	    double piC = (double) cytosineCount / (sites*2);
	    double piA = (double) adenineCount / (sites*2);
	    double piT = (double) thymineCount / (sites*2);
	    double piR =  piA + piG;
	    double piY =  piC + piT;
	    
	    double w1;
	    double w2;
	    double w3;
	    
	    double distance;
	    double distanceRY;
	    double distanceR;
	    double distanceY;
	    
	    
	    // If any of these terms is zero or negative, the log below returns NaN or an infinite
	    // value, and that carries through to the result.
	    w1 = 1 - TV /(2 * piY) - ((TC * piY) / (2 * piT * piC));
	    w2 = 1 - TV / (2 * piR) - ((AG * piR) / (2 * piA * piG));  
	    w3 = 1 - TV/ (2 * piR * piY);


	    // -ln(w3) / 2: the transversion part.
	    distance = -Math.log(1 - TV / (2 * piR * piY)) / 2; 

	    // Each class distance combines the log of its own transition term with the transversion
	    // term, weighted by base frequency.
	    distanceR =( -Math.log(w1) +  piR * Math.log(w3)) / (2 * piY);  
	    distanceY = (-Math.log(w2) + piY * Math.log(w3)) / (2 * piR);  

	    // The final distance weights the transversion part by piR*piY, and each transition part by
	    // the product of its pair's two base frequencies, then scales the sum by 4.
	    distanceRY = ((piR * piY) * distance + (piA * piG) * distanceY + (piC * piT) * distanceR ) *4;  

	    return distanceRY;
	  }

  
  
}
