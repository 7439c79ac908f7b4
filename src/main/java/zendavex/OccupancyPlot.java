/*
 * Draws, on an 800 by 490 panel, one line per topology over the window centres of the scan, rising
 * from share 0 to share 1. Drawing assumes a sorted set. It takes the window positions from the
 * last quartet and counts only the last quartets up to the display limit, so it needs at least one
 * quartet with at least one window. A window's point is placed in one of three classes by its phi
 * value, and each class's share is what the plot shows. The same draw serves both painting and,
 * through ZendaVexPanel, saving.
 */
package zendavex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTabbedPane;

/**
 * Occupancy plot: along the alignment, the share of the displayed quartets whose point lies in
 * each topology's third of the triangle (topology 1 red, 2 green, 3 blue).
 */
public class OccupancyPlot extends ZendaVexPanel {

    /**
     * The plot area starts 50 pixels from the top and 40 from the left, and is 760 wide and 400
     * high.
     */
    private static final int TOP = 50, GRAPH_WIDTH = 760, GRAPH_HEIGHT = 400;
    private static final Color[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    public OccupancyPlot(QuartetSet data, JTabbedPane pane) {
        super(data, 800, 490);
        setPreferredSize(new Dimension(800, 490));
        add(getSaveButton());
    }

    public void redraw() {
        repaint();
    }

    protected void paintComponent(Graphics g) {
        draw((Graphics2D) g);
    }

    public void draw(Graphics2D g) {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 800, 490);

        // No more quartets are counted than the set holds, even when the display limit is larger.
        int quartets = Math.min(ZendaVex.getDisplayQuartets(), data.size());
        // The last quartet's trajectory is taken as the reference for all window centres, which
        // every quartet of the scan shares.
        Triplet[] first = data.getTrajectory(data.size() - 1);
        int windows = first.length;
        int begin = (int) first[0].getC();
        // The width is at least 1, so x() never divides by zero when the first and last centres
        // coincide or when there is a single window.
        int width = Math.max(1, (int) first[windows - 1].getC() - begin);

        // share of the displayed quartets in each topology, per window
        double[][] share = new double[3][windows];
        // The loop walks down from the end of the set, because the last quartets are the ones
        // displayed.
        for (int i = data.size() - 1; i > data.size() - 1 - quartets; i--) {
            Triplet[] trajectory = data.getTrajectory(i);
            for (int k = 0; k < windows; k++) {
                double phi = trajectory[k].getPhi();
                int topology = 0;
                // A phi above 1/3 goes to class 1 (green), a phi below -1/3 to class 2 (blue), and
                // everything in between, including exactly ±1/3, to class 0 (red).
                if (phi > 1.0 / 3)
                    topology = 1;
                else if (phi < -1.0 / 3)
                    topology = 2;
                // Each counted quartet adds 1/quartets to exactly one class, so the three shares
                // of a window add up to 1. For example, with 4 quartets each point adds 0.25.
                share[topology][k] += 1.0 / quartets;
            }
        }

        g.setColor(Color.BLACK);
        for (int i = 0; i < 20; i++) {
            // There are twenty ticks, one every 38 pixels; tick 10 sits at 40 + 380 = 420 and is
            // labelled begin + width/2 under integer division.
            int position = 40 + (GRAPH_WIDTH * i / 20);
            g.drawLine(position, TOP + GRAPH_HEIGHT + 20, position, TOP + GRAPH_HEIGHT);
            g.drawString("" + (begin + (width * i / 20)), position + 3, TOP + GRAPH_HEIGHT + 10);
        }
        for (int i = 0; i <= 10; i++) {
            // The eleven y labels run from 1.0 at y = 50 down to 0.0 at y = 450, every 40 pixels.
            int y = TOP + i * GRAPH_HEIGHT / 10;
            g.drawLine(0, y, 10, y);
            g.drawString("" + (10 - i) / 10.0, 11, y + 10);
        }

        for (int topology = 0; topology < 3; topology++) {
            g.setColor(COLORS[topology]);
            for (int k = 1; k < windows; k++) {
                g.drawLine(x(first[k - 1], begin, width), y(share[topology][k - 1]),
                        x(first[k], begin, width), y(share[topology][k]));
            }
        }
    }

    private static int x(Triplet t, int begin, int width) {
        // This maps a centre linearly into 40..800; with begin 250 and width 2500, a centre of
        // 1500 lands at 40 + 1250 * 760 / 2500 = 420.
        return 40 + ((int) t.getC() - begin) * GRAPH_WIDTH / width;
    }

    private static int y(double share) {
        // A share of 1 maps to y = 50 and a share of 0 to y = 450; a share of 0.25 maps to 50 +
        // 300 = 350.
        return TOP + (int) ((1 - share) * GRAPH_HEIGHT);
    }
}
