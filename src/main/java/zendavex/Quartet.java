package zendavex;

// -------------------------------------------------------
// Store quartet as star phylogeny with trajectory etc.
// -------------------------------------------------------

public class Quartet implements Comparable<Quartet>{

    private int x,y,u,v,maxPosition;
    private double variance,meanX,meanY;
    private Triplet[] trajectories;

    // constants for calculating variances
    public static final int EUCLIDEAN  = 0; 
    public static final int PATH       = 1;
    public static final int ANGULAR    = 2;

    public Quartet(Quartet  q){

	// Copies only the four taxa; variance, means, maxPosition and trajectories start unset.
	this(q.getX(),q.getY(),q.getU(),q.getV());

    }
    public Quartet(int x,int y,int u,int v){  

	this.x = x;
	this.y = y;
	this.u = u;
	this.v = v;
    }

    // accessor methods
    public int getX(){return x;}
    public int getY(){return y;}
    public int getU(){return u;}
    public int getV(){return v;}
    public double getVariance(){return variance;}
    public int getMaxPosition(){return maxPosition;}
    public double getMeanX(){return meanX;}
    public double getMeanY(){return meanY;}
    public Triplet[] getTrajectoryList(){return trajectories;}
    public Triplet getTrajectory(int i){return trajectories[i];}

    // mutator methods
    public void setX(int x){this.x = x;}
    public void setY(int y){this.y = y;}
    public void setU(int u){this.u = u;}
    public void setV(int v){this.v = v;}
    public void setVariance(double variance){this.variance = variance;}
    public void setMaxPosition(int maxPosition){this.maxPosition = maxPosition;}
    public void setMean(double meanX,double meanY){this.meanX = meanX; this.meanY = meanY;}
    public void setTrajectoryList(Triplet[] trajectories){this.trajectories = trajectories;}

    // compare method for sorting
    public int compareTo(Quartet aQuartet){
	// Ascending order of variance.
	return Double.compare(variance,aQuartet.getVariance());
    }

    // function returns whether a specific taxon is in the quartet
    public boolean contains(int t){

	return (x == t) || (y == t) || (u == t) || (v == t);
    }

     // function to create a quartet from four taxa (kept in the given order)
    public static Quartet fromTaxa(int x,int y,int u,int v){

	// No sorting takes place; callers get the taxa in argument order.
	return new Quartet(x,y,u,v);

    }

    // check all taxon numbers are unique
    public boolean isUnique(){
	return  (x != y) && (x != u) && (x != v) && (y != u) && (y != v) && (u != v);
    }

    // method for calculating variance
    public void calculateVariance(){
	calculateVariance(this.trajectories);
    }

    // method for calculating variance
    public void calculateVariance(Triplet[] trajectories){

	// Any value other than the three constants leaves every distance 0, so the variance is 0.
	int method = ZendaVex.getVarianceType();
	double aSum1 = 0.0;
	double aSum2 = 0.0;

	// calculate centroid (midpoint of variance circle)
	for(Triplet t: trajectories){
	    aSum1 += t.getA();
	    aSum2 += t.getB();
	}

	// With no trajectories the means are NaN and the loop below never runs, so variance is 0.
	double aMean1 = aSum1/trajectories.length;
	double aMean2 = aSum2/trajectories.length;
	setMean(aMean1,aMean2);

	// convert mean to polar for path and angular variance measure
	Triplet p = new Triplet(aMean1,aMean2,0);
	p = p.toPolar();

	// The variance is the largest distance from the mean, not a mean of squares. For points (0,0)
	// and (2,0) the mean is (1,0), both Euclidean distances are 1, so the variance is 1 and
	// maxPosition is 0.
	double aRadius = 0.0;
	// calculate a radius (variance)
	for(int i = 0;i < trajectories.length;i++){

	    Triplet aPoint = trajectories[i];

	    double b = 0.0;

	    // use circle variance if not using Euclidean
	    switch(method){

	    case EUCLIDEAN: b = Math.sqrt(((aPoint.getA() - aMean1)*(aPoint.getA() - aMean1))+((aPoint.getB() - aMean2)*(aPoint.getB() - aMean2)));
		break;

	    case PATH: b = Math.abs(aPoint.getA() - p.getA())*aPoint.getB();
		break;

	    case ANGULAR: b = Math.abs(aPoint.getA() - p.getA())*aPoint.getB();
		break;
	    }

	    // Strict comparison keeps the earliest index on ties; if every distance is 0, maxPosition
	    // keeps its previous value.
	    if(b > aRadius){
		maxPosition = i;
		aRadius = b;
	    }
	}

	setVariance(aRadius);

	
    }
}
