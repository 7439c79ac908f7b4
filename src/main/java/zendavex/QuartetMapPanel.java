package zendavex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JButton;

// -------------------------------------------------------
// Panel handling the paintComponent on the quartet map
// -------------------------------------------------------

public class QuartetMapPanel extends ZendaVexPanel {

    private JButton stopButton, startButton,saveAllFrames;
    private int noQuartets,currentFrame,firstFrame,lastFrame;
    private boolean move;

    // review option flag (unused)
    public static final boolean REVIEW_QUARTET = false;

    public QuartetMapPanel(QuartetSet data){

		super(data,700,550);
           setPreferredSize(new Dimension(700,550));

		System.out.println("ALPHA:"+TrajectoryCalculator.getMinimumAlpha());
    }

    public void reset(int noQuartets,int begin,int end){

	
		this.noQuartets = noQuartets;
	
		// Clamp so the draw loop never indexes below 0.
		if(this.noQuartets > data.size())
	    	this.noQuartets = data.size();
	
		// get first and last frame
		Triplet[] aList = data.getTrajectory(0);
	
		// get first and last frames in specified windows
		for(int i = 0;i < aList.length;i++){

	    Triplet aPoint = aList[i];

	    // First frame whose position is at or above begin; if none is found, firstFrame keeps
	    // its previous value.
	    if(aPoint.getC() >= begin){
				firstFrame = i;
				break;
	    }
		}
	
		// Stops at 1, so frame 0 is never chosen as lastFrame here.
		for(int i = aList.length-1;i > 0;i--){

	    	Triplet aPoint = aList[i];
		
	    	if(aPoint.getC() <= end){
				lastFrame = i;
				break;
	    	}
		}
	
		this.currentFrame = firstFrame;
		move = true;

    }

    // method for moving directly to a position
    public void goTo(int frame){

		Triplet[] aList = data.getTrajectory(0);
		int last = 0;

		// get frames in specified windows
		for(int i = 0;i < aList.length;i++){

	    	Triplet aPoint = aList[i];

	    	// set current frame if we've found the window,or if we have an 
	    	// interval containing the window
	    	if((int)aPoint.getC() == frame){
				currentFrame = i;
				break;
	    	}
	    	else if(frame > last  && frame < (int)aPoint.getC()){

				currentFrame = i;
				break;
	    	}
		
	    	last = (int)aPoint.getC();
		}
	
		// Stops the animation so the jump is what stays on screen.
		move = false;
		repaint();


    }

     public void doActionPerformed(Object o){

		if(o == startButton){
	    	move = true;
	    	repaint();
		}
		else if(o == stopButton)
	    	move = false;
		// saveallframes button
		else if(o == saveAllFrames){

	    	move = false;
	    	// Save to this filename template
	    	String aName = ZendaVex.getCurrentFilename();
	
	    	// currentFrame is the loop variable, so each save draws that frame; saving starts at
	    	// frame 0, not firstFrame.
	    	for(currentFrame = 0;currentFrame <= lastFrame;currentFrame++)
				save(aName + "-window"+currentFrame+".eps");
	    	// the loop ends one past lastFrame, which may be past the trajectory's end
	    	currentFrame = lastFrame;
		}
    }

    public JButton getSaveAllFrames(){

		// Each getter makes a new button and replaces the field; doActionPerformed matches by
		// identity, so only the latest button from each getter responds.
		saveAllFrames = new JButton("Save all windows to EPS");
		saveAllFrames.addActionListener(this);

		return saveAllFrames;
    }

    public JButton getStartButton(){

		startButton = new JButton("Start animation");
		startButton.addActionListener(this);

		return startButton;
    }

    public JButton getStopButton(){

		stopButton = new JButton("Stop animation");
		stopButton.addActionListener(this);

		return stopButton;
    }


    // override of parent method
    protected void paintComponent(Graphics g){

        draw((Graphics2D)g);

    }

    public void redraw(){
		repaint();
    }
    public void draw(Graphics2D g2){
		long t = System.currentTimeMillis();
		// clear previous frame
		g2.setColor(Color.WHITE);
		g2.fillRect(0,0,700,550);

		// draw the data
		for(int i = data.size()-1;i >  data.size()-1 -noQuartets;i--){

	    	Triplet aPoint = data.getTrajectory(i)[currentFrame];
	    	paintTriplet(g2,aPoint,quartetFlags[i]);
		}

		// ------------------------------------------------
		// draw the key indicating the phase angles
		// ------------------------------------------------
		g2.setColor(Color.BLACK);
		// Half the base of the key triangle, 105*sqrt(3), about 181 px.
		int offX = (int)(105*Math.sqrt(3));

		g2.drawLine(350,95,350-offX,405);
		g2.drawLine(350-offX,405,350+offX,405);
		g2.drawLine(350,95,350+offX,405);

		// --------------------------------------------------
		// finally draw line for specificed window data
		// -------------------------------------------------

		int aWindowSize = ZendaVex.getWindowSize();
		// The bar spans half a window beyond each end. With windows 0 to 1000, window size 200 and
		// current window 500, the red mark runs from x=316 to x=383 on the 150..550 bar.
		int aFirstWindow = ZendaVex.getFirstWindow() - (aWindowSize/2);
		int aLastWindow = ZendaVex.getLastWindow() + (aWindowSize/2);

		Triplet[] aList = data.getTrajectory(0);
		int aCurrentWindow = (int)aList[currentFrame].getC();

		// draw line
		g2.setColor(Color.BLUE);
		g2.drawLine(150,450,550,450);

		// draw position indicator
		int positionMin = 150 + (((aCurrentWindow - aFirstWindow) - (aWindowSize/2))*400/(aLastWindow - aFirstWindow));
		int positionMax = 150 + (((aCurrentWindow - aFirstWindow) + (aWindowSize/2))*400/(aLastWindow - aFirstWindow));

		g2.setColor(Color.RED);
		g2.drawLine(positionMin,453,positionMax,453);

		// Painting sleeps to cap the rate at about 10 frames per second, then queues the next
		// frame, wrapping to firstFrame.
		if(move){
	    	// if took less than 100 msecs to draw sleep for remainder, and let other 
	    	// threads catch up
	    	long elapsed = System.currentTimeMillis()-t;
	    	if (elapsed<100)
				try{
		    		Thread.sleep(100-elapsed);
				}
				catch(InterruptedException i){}

	    	currentFrame++;
	
	    	if(currentFrame > lastFrame)
				currentFrame = firstFrame;
	
	    	repaint();
		}
    }

    private void paintTriplet(Graphics2D g,Triplet aPoint,boolean flagged){

		Triplet aPolar = aPoint.toPolar();

		// convert points to angles for plotting
		float r= (float)(1 - aPolar.getB());
		float b= r;
		float gr= r;
	
		double ONE_THIRD = (1.0/3.0);
	
		// An angle within plus or minus 1/3 sets red to full, above it green, below it blue; the
		// other channels fade as the radius grows.
		if(aPolar.getA() <= ONE_THIRD && aPolar.getA() >= -(ONE_THIRD))
	    	r = 1.0f;
		else if(aPolar.getA() > ONE_THIRD)
	    	gr = 1.0f;
		else if(aPolar.getA() < -(ONE_THIRD))
	    	b = 1.0f;

		if(flagged){
	    g.setColor(Color.BLACK);
	}
	else g.setColor(new Color(r,gr,b));
	
		// plot position uses the original (non-polar) coordinates
		double SQRT_15 = Math.sqrt(1.5);
		double SQRT_6 = Math.sqrt(6);
		// Centred at (350,300), with scales of 100*sqrt(6) horizontally and 200*sqrt(1.5)
		// vertically; each point is a 5 px dot.
		g.fillOval(350 - (int)(aPoint.getA()*100*SQRT_6),300 - (int)(aPoint.getB()*200*SQRT_15),5,5);

		}


}
