package zendavex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// This class represents a graphical trajectory
public class HighwayPanel extends ZendaVexPanel implements MouseListener {

  // dimension related
  private BufferedImage theImage;

  // trajectory related info
  private int noQuartets, beginIndex, endIndex, graphHeight, graphWidth,
      diaWidth;
  /**
   * Segments whose wrapped change in phi is at or above this value are not drawn, which leaves a
   * gap in the trajectory.
   */
  private double deltaThreshold;
  private boolean useStepwise = false;
  /**
   * Markers hold data coordinates, not pixels. They are converted at draw time, so they follow
   * changes to the displayed range.
   */
  private ArrayList<Integer> markers;
  /**
   * Data coordinate recorded on mouse press and compared on release to tell a drag from a click.
   */
  private int pressPosition = 0;

  // initialise all that is to be initially displayed
  public HighwayPanel(QuartetSet theQuartets) {
    super(theQuartets, 940, 460);

    theQuartets.multiplySupportByAlpha();
    addMouseListener(this);

    // set the size of the panel
    setPreferredSize(new Dimension(940, 460));
    // Minimum and maximum equal the preferred size, so the layout never resizes the panel away
    // from the 940x460 image it paints.
    setMinimumSize(new Dimension(940, 460));
    setMaximumSize(new Dimension(940, 460));

    // create markers
    markers = new ArrayList<Integer>();
    // The plot area is 900x400 inside the image, offset 40 px from the left. Every
    // pixel/coordinate conversion in this class depends on these values.
    graphWidth = 900;
    graphHeight = 400;
    theImage = new BufferedImage(940, 460, BufferedImage.TYPE_INT_ARGB);
  }

  /* ***********************************************************************
      MOUSE LISTENER METHODS
  ************************************************************************ */

  /**
   * Called by the listener on a mouse click.
   *
   * @param evt the object which stores the event data
   */
  public void mouseClicked(MouseEvent evt) {
    // add or remove a graphical marker at the clicked position
    addMarkerGraph(((evt.getX() - 40) * diaWidth / graphWidth) + beginIndex);
  }

  public void mouseEntered(MouseEvent evt) {
  }

  public void mouseExited(MouseEvent evt) {
  }


  /**
   * Store the current mouse position in case this press-release marks
   * the start and end of a movement.
   *
   * @param evt the object which stores the event data
   */
  public void mousePressed(MouseEvent evt) {
    // Pixel to data coordinate: with beginIndex 0 and endIndex 900 (diaWidth 900), x = 490 gives
    // (450 * 900 / 900) + 0 = 450. diaWidth comes from the last draw.
    pressPosition = ((evt.getX() - 40) * diaWidth / graphWidth) + beginIndex;
  }


  /**
   * Method which uses the current mouse position compared to the last
   * recorded position to decide whether a movement has occurred in the data.
   * If so it will display some info.
   *
   * @param evt the object which stores the event data
   */
  public void mouseReleased(MouseEvent evt) {
    int coord = ((evt.getX() - 40) * diaWidth / graphWidth) + beginIndex;
    // A press or release outside the plot area is taken at its nearer end of the displayed range.
    coord = Math.max(beginIndex, Math.min(endIndex, coord));
    pressPosition = Math.max(beginIndex, Math.min(endIndex, pressPosition));
    // A drag covering more than 5 data units opens the movement window. Shorter movements count
    // only as clicks.
    if (Math.abs(coord - pressPosition) > 5) {
      new MovementInfo(pressPosition, coord, beginIndex, endIndex);
    }
  }


  /* ***********************************************************************
      GRAPHICS RELATED METHODS
  ************************************************************************ */

  // paint the buffered image onto the component
  protected void paintComponent(Graphics g) {
    // The image covers the whole panel, so drawing it is the entire paint.
    g.drawImage(theImage, 0, 0, null);
  }

  // draw onto the buffered image and repaint
  public void redraw() {
    draw((Graphics2D) theImage.getGraphics());
    repaint();
  }


  // master draw method: the borders, axis, markings, etc. are all done here
  protected void draw(Graphics2D g, boolean inThread) {
    // set borders and axis etc.
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, 940, 460);
    // diaWidth is recomputed only here. The mouse handlers use the value from the most recent
    // draw.
    diaWidth = endIndex - beginIndex;

    g.setColor(Color.BLUE);
    // Guide lines at one and two thirds of the plot height, y = 266 and y = 133 for height 400.
    g.drawLine(40, graphHeight * 2 / 3, 40 + graphWidth, graphHeight * 2 / 3);
    g.drawLine(40, graphHeight / 3, 40 + graphWidth, graphHeight / 3);

    g.setColor(Color.BLACK);
    for (int i = 0; i < 20; i++) {//the 20 can be changed to change the number of markings
      // 20 ticks 45 px apart. For range 0..1000 they sit at x = 40, 85, 130, ... with labels 0,
      // 50, 100, ...
      int position = 40 + (graphWidth * i / 20);
      int value = beginIndex + (diaWidth * i / 20);
      g.drawLine(position, 440, position, 420);
      g.drawString("" + value, position + 3, 430);
    }

    g.setColor(Color.BLACK);
    String[] yAxisText = {"180", "140", "100", "60", "20", "-20", "-60", "-100", "-140", "-180"};
    for (int i = 0; i < 10; i++) {//the number of markings can also be changed here
      // Ten labels at graphHeight / 9 spacing (44 px for height 400) span the full plot height
      // from 0 to 400.
      g.drawLine(0, i * graphHeight / 9, 10, i * graphHeight / 9);
      g.drawString(yAxisText[i], 11, (i * graphHeight / 9) + 10);
    }

    if (inThread) { // create and start a thread passing on the needed Graphics object
      // The plot is drawn on a separate thread. doDraw calls repaint as it goes, so the partial
      // image shows while drawing continues.
      new Thread() {
        public void run() {
          doDraw(g);
        }
      }.start();
    } else {
      // just go ahead and run without spawning a new Thread
      doDraw(g);
    }
  }


  /**
   * Method which does the actual plotting of the highway plot.
   *
   * @param g the Graphics2D object to write to
   */
  protected void doDraw(Graphics2D g) {
    Triplet[] polarCoords;
    int fpos, grey = 0;
    double value1, value2, deltaVal, transparency = 1.0, distance1, distance2;

    // this draws the highway plot
    //go backwards through quartets: that way the newest ones are drawn on top
    for (int i = data.size() - 1; i > data.size() - 1 - noQuartets; i--) {
      // Every 50 quartets the component repaints, so progress is visible during a threaded draw.
      if (i % 50 == 0) {
        //need this try clause to prevent multi-threading concurrency errors
        try {
          repaint();
        } catch (Exception e) {
        }
      }

      polarCoords = data.getTrajectory(i);
      fpos = data.getMaxPosition(i); //the position in the trajectory drawn in red

      //draw the trajectory using various colours
      Triplet t1 = polarCoords[0];
      value1 = t1.getPhi();
      value2 = 0.0;
      distance1 = t1.getDistance();
      distance2 = 0.0;

      //for every coordinate on a trajectory
      for (int k = 0; k < polarCoords.length; k++) {
        Triplet t2 = polarCoords[k];
        // The loop relies on points being in ascending C order and stops at the first point past
        // endIndex.
        if (t2.getC() > endIndex) {
          break;
        }
        value2 = t2.getPhi();
        distance2 = t2.getDistance();
        if (t2.getC() > beginIndex) {
          // phi wraps on a range of length 2, so the shorter way round is used. 0.9 to -0.9
          // differs by 1.8 directly but only 0.2 across the wrap.
          deltaVal = Math.min(Math.abs(value2 - value1), 2 - Math.abs(value2 - value1));

          //set the colours
          if (!this.useStepwise) {

            // transparency is 1 minus the mean distance of the two points. A mean of 0.8 gives
            // grey level 0.2 with alpha 0.8. Distances must lie in [0, 1], because the float Color
            // constructor rejects components outside that range.
            transparency = 1.0 - ((distance1 + distance2) / 2);
            //highlight the max position of the trajectory
            if (k == fpos) g.setColor(Color.RED);
            else if (quartetFlags[i]) g.setColor(new Color(0, 1, 0, 1.0F - (float) transparency));
            //plots the trajectory in grayscale (distance information from the angular density plot)
            else
              g.setColor(new Color((float) transparency, (float) transparency, (float) transparency, 1.0F - (float) transparency));
          } else {
            if (quartetFlags[i]) g.setColor(Color.GREEN);
            else {
              grey = 0;
              transparency = 255;
              double dist = (distance1 + distance2) / 2;
              // Stepwise mode uses three opaque bands: mean distance above 0.8 is black, above 0.4
              // is grey 180, and anything else is grey 240.
              if (dist > 0.8) grey = 0;
              else if (dist > 0.4) grey = 180;
              else grey = 240;
              g.setColor(new Color(grey, grey, grey, (int) transparency));
            }
          }
          // Only segments with a wrapped change below the threshold are drawn.
          if (deltaVal < deltaThreshold) {
            int x1 = (((int) t1.getC()) - beginIndex) * graphWidth / diaWidth;
            int x2 = (((int) t2.getC()) - beginIndex) * graphWidth / diaWidth;
            // phi -1 maps to y = 0, phi 0 to y = 200 and phi 1 to y = 400, for height 400.
            int y1 = (int) (((value1 + 1) * (graphHeight)) / 2);
            int y2 = (int) (((value2 + 1) * (graphHeight)) / 2);

            // A raw difference under 1 means the short way does not wrap, so one straight line is
            // drawn. Otherwise the segment leaves through one edge and re-enters at the other,
            // split at the interpolated crossing.
            if (Math.abs(value2 - value1) < 1) {
              g.drawLine(40 + x1, y1, 40 + x2, y2);
            } else if (value1 > 0) {
              //on y=1 we want the value x1 + ((graphHeight - 1) - y1) in terms of t
              int xCross = (int) (((double) ((graphHeight - 1) - y1) / ((graphHeight - y1) + y2)) * (x2 - x1)) + x1;
              //x1, -1 to crossing point
              g.drawLine(40 + x1, y1, 40 + xCross, graphHeight - 1);
              //crossing point to x2, 1
              g.drawLine(40 + xCross, 0, 40 + x2, y2);
            } else {//y=-1 occurs 0 + y1 from distance x1 in t
              // Leaving through the top: y1 = 20 and y2 = 380 give 20 / (400 + 20 - 380) = 0.5, so
              // the crossing is halfway between x1 and x2.
              int xCross = (int) (((double) y1 / ((graphHeight + y1) - y2)) * (x2 - x1)) + x1;
              //x1, 1 to crossing point
              g.drawLine(40 + x1, y1, 40 + xCross, 0);
              //crossing point to x2, -1
              g.drawLine(40 + xCross, graphHeight - 1, 40 + x2, y2);
            }
          }
        }
        // The current point becomes the previous point for the next segment.
        t1 = t2;
        value1 = value2;
        distance1 = distance2;
      }
    }
    g.setColor(Color.RED);
    for (int i = 0; i < markers.size(); i++) {
      //draws vertical lines at each marker position to indicate their xcoord in the plot
      int xcoord = 40 + ((markers.get(i).intValue() - beginIndex) * graphWidth / diaWidth);
      g.drawLine(xcoord, 0, xcoord, graphHeight);
    }
    // a threaded draw may end after the last repaint, so the finished image is shown once more
    repaint();
  }


  /**
   * Updates the class with the settings provided.  The number of quartets
   * is limited to between 1 and the size of the data.
   *
   * @param aQuartets             the number of quartets to draw
   * @param aStart                optimisation id for the first window
   * @param anEnd                 optimisation id for the final window
   * @param deltaLimit            the delta threshold
   * @param useStepwiseWindowPlot whether to use stepwise colouring
   */
  public void set(int aQuartets, int aStart, int anEnd, double deltaLimit, boolean useStepwiseWindowPlot) {
    noQuartets = aQuartets;
    beginIndex = aStart;
    endIndex = anEnd;
    deltaThreshold = deltaLimit;
    useStepwise = useStepwiseWindowPlot;

    // The upper clamp runs first, so an empty set still ends with noQuartets = 1. This method does
    // not redraw; callers must.
    if (noQuartets > data.size()) noQuartets = data.size();
    if (noQuartets < 1) noQuartets = 1;
  }


  /**
   * Method which adds the marker and immediately redraws the trajectory to show the change
   * to the user.
   */
  public void addMarkerGraph(int xcoord) {
    //if they clicked near an existing marker then remove it
    for (int i = 0; i < markers.size(); i++) {
      int diff = markers.get(i).intValue() - xcoord;
      // A click within 2 units of an existing marker removes only the first such marker, so
      // clicking the same place toggles it.
      if (diff < 3 && diff > -3) {
        markers.remove(i);
        redraw();
        return;
      }
    }
    //otherwise add this as a new marker
    markers.add(new Integer(xcoord));
    redraw();
  }


  /**
   * Starts the preferences frame for setting the autoMarkers.
   */
  public void autoMarkers() {
    new AutoMarkerPrefs(this);
  }


  /**
   * Clear all markers from the plot and redraw it.
   */
  public void clearMarkers() {
    markers.clear();
    redraw();
  }


  /**
   * Private class which presents preferences for autodetecting movements
   * and markers in the HighwayPanel.
   */
  private class AutoMarkerPrefs extends JFrame implements ActionListener {
    // fields
    private HighwayPanel parent;
    private JButton start;
    private JSpinner deltaSpinner, percentageSpinner;


    /**
     * Constructor which initialises the frame and shows it to the user.
     *
     * @param theParent the HighwayPanel which owns this
     */
    public AutoMarkerPrefs(HighwayPanel theParent) {
      super("Auto marker preferences");

      // set parent (used for redrawing the highway plot)
      this.parent = theParent;

      // set up the interface
      JPanel p = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.fill = GridBagConstraints.BOTH;
      c.weightx = 0;
      c.gridx = 0;
      c.gridy = 0;
      p.add(new JLabel("Movement threshold:"), c);
      c.gridx = 1;
      SpinnerNumberModel deltaModel = new SpinnerNumberModel(.3, 0, 1, .05);
      deltaSpinner = new JSpinner(deltaModel);
      deltaSpinner.setPreferredSize(new Dimension(50, 20));
      p.add(deltaSpinner, c);
      c.gridx = 0;
      c.gridy = 1;
      p.add(new JLabel("% Quartets threshold:"), c);
      c.gridx = 1;
      SpinnerNumberModel percModel = new SpinnerNumberModel(.3, 0, 1, .05);
      percentageSpinner = new JSpinner(percModel);
      percentageSpinner.setPreferredSize(new Dimension(50, 20));
      p.add(percentageSpinner, c);
      c.gridx = 0;
      c.gridy = 2;
      c.gridwidth = 2;
      start = new JButton("Start");
      start.addActionListener(this);
      p.add(start, c);

      // add to the frame
      getContentPane().add(p);

      // show the frame
      pack();
      show();
    }


    /**
     * Actions for the GUI (on button press).
     *
     * @param evt the ActionEvent object with data about the source and what happened
     */
    public void actionPerformed(ActionEvent evt) {
      if (evt.getSource() == start) {
        // get the necessary values from ZendaVex
        int interval = ZendaVex.getStepSize();
        int trajs = ZendaVex.getDisplayQuartets();
        // The length of trajectory 0 is used for every trajectory, so all must be at least this
        // long.
        int size = data.getTrajectory(0).length;

        // get percentage and angle threshold
        double threshold = ((Double) deltaSpinner.getValue()).doubleValue();
        // Required count, truncated. With 200 trajectories and 0.3 it is 60, and at least 61 must
        // move.
        int perc = (int) (trajs * ((Double) percentageSpinner.getValue()).doubleValue());

        // number of markers added by this run
        int newMarkers = 0;

        // number of trajectories moving between two coordinates
        int diff = 0;
        Triplet a, b;
        Triplet[] trajectory;
        Triplet polarA, polarB;

        // loop through coordinates
        for (int index = 0; index < size - 1; index++) {
          // reset difference
          diff = 0;

          // loop through trajectories
          for (int j = data.size() - 1; j > data.size() - 1 - trajs; j--) {
            trajectory = data.getTrajectory(j);
            a = trajectory[index];
            b = trajectory[index + 1];

            polarA = a.toPolar();
            polarB = b.toPolar();

            // A trajectory counts as moving when its wrapped angle change between consecutive
            // points exceeds the threshold.
            if (Math.min(Math.abs(polarB.getA() - polarA.getA()), 2 - Math.abs(polarB.getA() - polarA.getA())) > threshold) {
              diff++;
            }
          }

          // Strictly more than the percentage count is required.
          if (diff > perc) {
            newMarkers++;
            // Markers are alignment positions: the first window plus the trajectory index times
            // the step size.
            markers.add(new Integer(ZendaVex.getFirstWindow() + index * interval));
          }
        }

        // The error appears only when this run added nothing; earlier markers are kept either way.
        if (newMarkers == 0) {
          // no new marker added
          VisRDGUI.displayError("0 new markers determined, try setting lower thresholds.");
        } else {
          parent.redraw();
        }
      }
    }
  }


  /**
   * Class which gives info about quartets whose trajectories move between two points.
   */
  private class MovementInfo extends JFrame implements ChangeListener {
    private final static int DEFAULT_WINDOW_SIZE = 50;
    private Taxon[] taxon;
    private int[] taxaCountForAllQuartets; // how many times a name occurs in the entire group of quartets
    private int quartetsMoved; // number of quartets which meet criteria
    private JLabel quartetCount; //label to display the number of quartets which fit criteria
    private JList taxaResults; //percentages results for each taxon
    private JSpinner startSpinner, endSpinner, deltaSpinner; // spinners for controls


    /**
     * Constructor which calls the super class's constructor and shows the frame.
     */
    public MovementInfo(int start, int end, int min, int max) {
      // create a new title for the frame
      super("Movement info " + start + " to " + end);

      // set up the interface
      JPanel topPanel = new JPanel();
      topPanel.setLayout(new BorderLayout());
      JPanel controlPanel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;
      c.ipady = 10;
      c.weightx = .5;
      c.gridx = 0;
      c.gridy = 0;
      controlPanel.add(new JLabel("Start frame: "), c);
      // start and end must lie within [min, max], because SpinnerNumberModel rejects an initial
      // value outside its bounds.
      startSpinner = new JSpinner(new SpinnerNumberModel(start, min, max, 1));
      startSpinner.addChangeListener(this);
      c.gridx = 1;
      c.gridy = 0;
      controlPanel.add(startSpinner, c);

      c.gridx = 2;
      c.gridy = 0;
      controlPanel.add(new JLabel("End frame: "), c);
      endSpinner = new JSpinner(new SpinnerNumberModel(end, min, max, 1));
      endSpinner.addChangeListener(this);
      c.gridx = 3;
      c.gridy = 0;
      controlPanel.add(endSpinner, c);
      c.gridwidth = 2;
      c.gridx = 0;
      c.gridy = 1;
      controlPanel.add(new JLabel("Movement threshold: "), c);
      deltaSpinner = new JSpinner(new SpinnerNumberModel(.3, 0, 1, .05));
      // A change to any of the three spinners recomputes the whole result list.
      deltaSpinner.addChangeListener(this);
      c.gridx = 2;
      c.gridy = 1;
      controlPanel.add(deltaSpinner, c);

      quartetCount = new JLabel();
      c.weightx = 0;
      c.gridwidth = 4;
      c.gridx = 0;
      c.gridy = 2;
      controlPanel.add(quartetCount, c);

      topPanel.add(controlPanel, "North");

      //set up the center panel, which will be updated dynamically when the user changes
      //an option (use event handling)
      taxaResults = new JList();
      topPanel.add(new JScrollPane(taxaResults), "Center");

      //call the method which will calculate and display the taxa counts/percents
      displayTaxaResults();

      // add to the frame  and show it
      add(topPanel);
      pack();
      show();
    }

    /**
     * Handle any state change from the GUI.
     *
     * @param evt the ChangeEvent object which stores what happened and where it happened
     */
    public void stateChanged(ChangeEvent evt) {
      // display the taxa results for this new state
      displayTaxaResults();
    }

    // display info about changed title of this frame
    private void setTitle(int start, int end) {
      setTitle("Movement info " + start + " to " + end);
    }


    /**
     * Method which gets results when the user requests to change something and then displays them.
     */
    private void displayTaxaResults() {
      // get the data from the controls
      int start = ((Integer) startSpinner.getValue()).intValue();
      int end = ((Integer) endSpinner.getValue()).intValue();
      double angle = ((Double) deltaSpinner.getValue()).doubleValue();
      // The title tracks the current spinner values.
      setTitle(start, end);

      //all taxa
      taxon = ZendaVex.getAllTaxon();

      String[] names = null;
      //calculate number of times name occurs in each quartet
      int[] taxaCount = getTaxaCount(start, end, angle);
      //now count the number of occurances of each name in all of the quartets
      taxaCountForAllQuartets = new int[taxon.length];
      // Totals cover every quartet in the set, not only the displayed ones. They are the
      // denominators for the percentages.
      for (int j = 0; j < data.size(); j++) {
        Quartet q = data.getQuartet(j);
        taxaCountForAllQuartets[q.getX()]++;
        taxaCountForAllQuartets[q.getY()]++;
        taxaCountForAllQuartets[q.getU()]++;
        taxaCountForAllQuartets[q.getV()]++;
      }

      //if the "cluster quartets" button has been pressed, then we do some different calculations!!
      if (ZendaVex.getClusterQuartets()) {
        //get the group names
        Object[] objectNames = ZendaVex.getGroupNames();
        names = new String[objectNames.length];
        for (int i = 0; i < objectNames.length; i++) {
          names[i] = (String) objectNames[i];
        }

        //find which group each taxon belongs to, using the nested list
        int[][] nestedArrays = ZendaVex.getTaxaMatrix();
        // taxaPosition[#] gives you the group that taxon# belongs to.
        int[] taxaPosition = new int[taxon.length];
        // Row 0 is skipped and row j maps to group j - 1. A taxon listed in no row keeps the
        // default 0 and falls into group 0.
        for (int j = 1; j < nestedArrays.length; j++) {
          for (int k = 0; k < nestedArrays[j].length; k++) {
            //if the element at [j][k] is an integer which refers to an index in taxon[], 
            //then we can use this information to put that index into the correct group by looking
            //at which group j indicates 
            taxaPosition[nestedArrays[j][k]] = j - 1;// so for taxon# [j][k], which group number is it?
          }
        }
        //and now we can  get the counts for how many times each group appears in the quartets
        int[] totalGroupCount = new int[nestedArrays.length - 1];
        //have to do this for taxaCount quartets and taxaCountInAllQ
        int[] totalGroupCountForAllQuartets = new int[nestedArrays.length - 1];
        for (int j = 0; j < taxaCount.length; j++) {
          //if taxon j is actually in group number n, then increment the [n]th element of the group count
          totalGroupCount[taxaPosition[j]] += taxaCount[j];
          totalGroupCountForAllQuartets[taxaPosition[j]] += taxaCountForAllQuartets[j];
        }

        //call this group of arrays to simplify code later 
        taxaCount = totalGroupCount;
        // From here on both arrays are indexed by group, so names must have exactly one entry per
        // group.
        taxaCountForAllQuartets = totalGroupCountForAllQuartets;
      } else {
        //need to set the names array
        names = new String[taxon.length];
        for (int i = 0; i < taxon.length; i++) {
          names[i] = taxon[i].getLabel();
        }
      }

      // quartetsMoved is current only because getTaxaCount ran earlier in this method.
      quartetCount.setText(quartetsMoved + " Quartets moved, in which the following taxa are involved:-");

      //now add the text to display the percentages and counts to the window
      TaxonResult[] taxonResults = new TaxonResult[names.length];// one result per taxon or group
      for (int j = 0; j < taxonResults.length; j++) {
        taxonResults[j] = new TaxonResult(names[j], taxaCount[j], taxaCountForAllQuartets[j]);
      }
      //now sort them, with high percentages at the top
      Arrays.sort(taxonResults);
      //now set taxon results in the list
      taxaResults.setListData(taxonResults);

    }


    /**
     * Find number of occurances of each name using the movement in the trajectory,
     * start and end index positions
     */
    private int[] getTaxaCount(int start, int end, double angle) {
      int[] taxaCount = new int[taxon.length];
      //reset the number of quartets moved each time
      quartetsMoved = 0;
      for (int i = data.size() - 1; i > data.size() - 1 - ZendaVex.getDisplayQuartets(); i--) {
        Triplet[] traj1 = data.getTrajectory(i);
        // convert the start and end positions into trajectory indexes
        int beginIndex = (start - ZendaVex.getFirstWindow()) / ZendaVex.getStepSize();
        //are they asking for motion beyond the last point in the traj?
        int endIndex = (end - ZendaVex.getFirstWindow()) / ZendaVex.getStepSize();
        // Frames are converted to indexes as (frame - first window) / step size, since point i
        // sits at the first window plus i steps. With 100 as the first window and step 10, frame
        // 250 gives index 15. The end index is clamped to the last point.
        if (endIndex >= traj1.length) {
          //resets the last index to the last position in the traj
          endIndex = traj1.length - 1;
        }
        Triplet a = traj1[beginIndex];
        Triplet b = traj1[endIndex];

        //convert these triplets to polar form and work out the differences
        //(angle rotated from start to end position)
        a = a.toPolar();
        b = b.toPolar();
        // The same wrapped difference on a range of length 2 as in the highway plot.
        double deltaVal = Math.min(Math.abs(b.getA() - a.getA()), 2 - Math.abs(b.getA() - a.getA()));
        // Quartets whose change exceeds the angle are counted, and each of their four taxa is
        // incremented.
        if (deltaVal > angle) {
          quartetsMoved++;
          Quartet q = data.getQuartet(i);
          taxaCount[q.getX()]++;
          taxaCount[q.getY()]++;
          taxaCount[q.getU()]++;
          taxaCount[q.getV()]++;
        }
      }
      return taxaCount;
    }


    /* ***********************************************************************
        UTILITY INNER CLASS
    ************************************************************************ */

    // utility class for displaying results, ordered by descending percentage
    private class TaxonResult implements Comparable {
      // fields
      private String name; // name of taxon
      private int numberOfQuartets; // number in how many quartets it occurs
      private double percentage; // how many quartets it occurs in ( of total)


      // initialise fields
      public TaxonResult(String aname, int anumOfQuartets, int total) {
        name = aname;
        numberOfQuartets = anumOfQuartets;
        // 12 of 40 quartets gives 30.0. A total of 0 yields NaN or Infinity.
        this.percentage = 100 * ((double) numberOfQuartets / total);
      }

      // method from Comparable interface
      public int compareTo(Object tr) {
        // The arguments are reversed, so sorting is descending by percentage. Double.compare ranks
        // NaN above every number, so NaN entries sort first.
        return Double.compare(((TaxonResult) tr).getPercentage(), percentage);
      }

      // accessors
      public int getNumberOfQuartets() {
        return numberOfQuartets;
      }

      public double getPercentage() {
        return percentage;
      }

      // get a representation of this object: form:
      // name - value (percentage% of all quartets)
      public String toString() {
        String value = Double.toString(percentage);
        // The string is cut, not rounded: 33.3333 shows as "33.33".
        if (value.length() > 5) value = value.substring(0, 5);
        return name + " - " + numberOfQuartets + " (" + value + "% of all quartets)";
      }
    }
  }
}
