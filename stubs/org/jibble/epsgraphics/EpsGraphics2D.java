// Stand-in for org.jibble.epsgraphics.EpsGraphics2D, which Maven Central does not serve: it hands on to net.sf.epsgraphics.
package org.jibble.epsgraphics;

import java.io.IOException;
import java.io.OutputStream;

import net.sf.epsgraphics.ColorMode;
import net.sf.epsgraphics.EpsGraphics;

public class EpsGraphics2D extends EpsGraphics {

    public EpsGraphics2D(String title, OutputStream outputStream, int minX, int minY, int maxX, int maxY)
            throws IOException {
        super(title, outputStream, minX, minY, maxX, maxY, ColorMode.COLOR_RGB);
    }
}
