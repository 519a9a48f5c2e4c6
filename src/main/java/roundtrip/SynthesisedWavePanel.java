package roundtrip;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

import javax.swing.JPanel;

/**
 * <p> This is the panel that displays the wave and the reconstructed figure for
 * the synthesised wave.
 */
class SynthesisedWavePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** A reference to the GUI. */
    private FRTmain ourGUI;

    /** A reference to the main synthesis window. */
    private SynthesisWindow synthesis;

    /** A reference to the list of parameters obtained from the
     * window. */
    private SynthesisParameters ourParams;

    /** This is the string that indicates there are no valid constructors. */
    private String noValidCon = "No valid constructor";

    /** A reference to the 2D graphics engine. */
    private Graphics2D g2d;

    /** A reference to the synthesised wave. */
    private SynthesisedWave waveData;

    /** The base x-index in pixels of the cycle plot. This is the
     * position of the vertical axes, not the origin. */
	private int xWaveBase;

	/** The base y-index in pixels of the cycle plot. This is the
	 * position of the horizontal axes, not the origin. */
	private int yWaveBase;

    /** The width of the cycle plot in pixels. */
	private int xWaveWidth;

    /** The base x-index in pixels of the model figure. */
	private int xFigBase;

	/** The base y-index in pixels of the model figure. */
	private int yFigBase;

	/** The scale factor. */
    private double scale;

    /** The vector angle. */
    private int vectorAngle;

	/** The radius of the plotted points. */
	private double pointRadius = 3.0;

	/** A dash pattern for use in the plots. */
	private static final float[] DASH = { 5f };

    /** <p> Creates an inner panel into which to plot the synthesised
     * wave and the reconstructed figure. </p>
     *
     * @param theGUI A reference to the GUI.
     * @param theWindow A reference to the window. */
    SynthesisedWavePanel (FRTmain theGUI, SynthesisWindow theWindow) {
        ourGUI = theGUI;
        synthesis = theWindow;
    }

    /** <p> Paints the synthesised wave into the panel. </p>
     *
     * @param g The graphics engine. */
    @Override
	public void paintComponent (Graphics g) {
        super.paintComponent(g);
        g2d = (Graphics2D) g;
        
    	// Local data
        ourParams = ourGUI.getSynthParams();
        waveData = synthesis.getWave();
        scale = synthesis.getScale();
        
        // The wave uses the left half of the panel, less a margin on either side
        int xMargin = Utils.getXmarginL(g2d, ourGUI.getFontSettings(), "-8.8");
        // The wave takes the left half of the panel less a margin at each end, so a 800 pixel
        // panel with a 40 pixel margin gives 400 - 80 = 320 pixels.
        xWaveWidth = getWidth()/2 - 2 *xMargin;

        // Set the base positions of the plots
        xWaveBase = xMargin;
        // The horizontal axis sits at mid-height, so positive and negative amplitudes get equal
        // room.
        yWaveBase = getHeight()/2;

        // The figure origin is the centre of the right half, so an 800 pixel panel puts it at x =
        // 600.
        xFigBase = getWidth()*3/4;
        yFigBase = yWaveBase;

        // Set antialiasing
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
        		RenderingHints.VALUE_ANTIALIAS_ON);

        // Handle the background colour
        g2d.setColor(ourGUI.getColorSettings().getSynthesisBackground());
    	// The background is filled before the cancelled check, so a cancelled wave still shows a
    	// cleared panel with only the message.
    	g2d.fillRect(0, 0, getWidth(), getHeight());
    	g2d.setStroke(new BasicStroke(1F));

        // Do some handling of a cancelled wave
        if (waveData.getCancelled()) {
        	g2d.setColor(ourGUI.getColorSettings().getMessageColor());
            g2d.drawString("Wave caclulation was cancelled!", 50, 50);
            return;
        }
        
        // Draw the axes
        g2d.setColor(ourGUI.getColorSettings().getAxisColor());
        g2d.drawLine(xWaveBase, yWaveBase, xWaveBase + xWaveWidth, yWaveBase);

        // There are xWaveWidth/360 pixels per degree, so 320 pixels gives about 0.89 pixels per
        // degree.
        Utils.calibrateX(g2d, xWaveWidth/360.0,
                0.0, 360.0, xWaveBase, yWaveBase,
                Utils.AxisOmit0.KEEP0, Utils.AxisOmitNeg.OMIT_NEG, 4,
                Utils.getAngleLabel(), ourGUI.getFontSettings());

        Utils.calibrateY(g2d, scale,
            waveData.getMaxAmplitude(),
            waveData.getMaxAmplitude(),
            xWaveBase, yWaveBase, xWaveWidth,
            Utils.AxisOmit0.KEEP0,
            Utils.AxisOmitNeg.KEEP_NEG, Utils.AxisExtendYticks.NO_EXTEND_Y_TICKS,
            Utils.AxisLeftRight.AXIS_LEFT, 4,
            Utils.getAmplitudeLabel(), ourGUI.getFontSettings());

        // Temporary variables
        int cycleX1 = xWaveBase;
        int cycleY1 = yWaveBase;
        int cycleX2 = 0;
        int cycleY2 = 0;

        int figX1 = xFigBase;
        int figY1 = yFigBase;
        int figX2 = 0;
        int figY2 = 0;
        
        // Plot the wave
        g2d.setColor(ourGUI.getColorSettings().getWaveColor());
        // Each sample takes one pixel column to the right of the last. The amplitude is subtracted
        // because screen y grows downwards.
        double[] wave = waveData.getWave();
        if (wave == null)
            return;

        for (int i=0; i<wave.length; i++) {
            cycleX2 = xWaveBase + i;
            cycleY2 = yWaveBase -
                (int) Math.round(wave[i] * scale);
            // The first sample only seeds the previous point, so no line is drawn from the axis to
            // it.
            if (i > 0)
                g2d.drawLine(cycleX1, cycleY1, cycleX2, cycleY2);
            cycleX1 = cycleX2;
            cycleY1 = cycleY2;
        }
        
        // Calculate things associated with the dot
        int dotXidx = (int) Math.round((double) xWaveWidth*vectorAngle/360d);
        // An angle of 360 would give column 320, so it is clamped to the last column, 319, and to
        // the last sample of the wave, which may have been computed for another width.
        dotXidx = Math.max(0, Math.min(dotXidx, Math.min(xWaveWidth, wave.length) - 1));
        int dotX = xWaveBase + dotXidx;
        int dotY = yWaveBase - (int)Math.round(wave[dotXidx] * scale);
        Color oldColor = g2d.getColor();
        Font oldFont = g2d.getFont();
        g2d.setColor(ourGUI.getColorSettings().getRefPointColor());
        Ellipse2D circle = new Ellipse2D.Double(dotX - pointRadius , dotY - pointRadius,
        		pointRadius*2, pointRadius*2);
        // The dot is filled and then outlined, so its edge is drawn in the same colour.
        g2d.fill(circle);
        g2d.draw(circle);
        g2d.setColor(oldColor);
        
        boolean plotSound = false;
        if (plotSound) {
	        g2d.setColor(ourGUI.getColorSettings().getSoundColor());
	        byte[] soundWave = waveData.getSound();
	        int soundBytes =
		        (int) Math.round(ourParams.getSampleRate() /
		        		waveData.getRealFrequency());
	        int soundScale = 1;
	
	        for (int i=0; i<=soundBytes; i++) {
	            cycleX2 = xWaveBase + i*360/soundBytes;
	            cycleY2 = yWaveBase - Math.round(soundWave[i] * soundScale);
	            if (i > 0)
	                g2d.drawLine(cycleX1, cycleY1, cycleX2, cycleY2);
	            cycleX1 = cycleX2;
	            cycleY1 = cycleY2;
	        }
        }
        
        // Set up the axes for the figure if either figure is requested
        if (ourParams.getDisplayConFig() || ourParams.getDisplayRefFig()) {
	        g2d.setColor(ourGUI.getColorSettings().getAxisColor());
	        // This rounds the axis top up to a tidy value for the figure's x calibration.
	        double niceMax = Utils.getNiceAxisTop(waveData.getMaxAmplitude());
	
	        // The figure axes use the same scale as the wave, so both figure axes share one scale
	        // and circles stay round.
	        Utils.calibrateX(g2d, synthesis.getScale(), 0.0,
	                niceMax,
	                xFigBase, yFigBase,
	                Utils.AxisOmit0.KEEP0, Utils.AxisOmitNeg.KEEP_NEG, 4, null,
	                ourGUI.getFontSettings());
	
	        Utils.calibrateY(g2d, synthesis.getScale(),
	                waveData.getMaxAmplitude(),
	                waveData.getMaxAmplitude(),
	                xFigBase, yFigBase, xWaveWidth,
	                Utils.AxisOmit0.OMIT0,
	                Utils.AxisOmitNeg.KEEP_NEG, Utils.AxisExtendYticks.NO_EXTEND_Y_TICKS,
	                Utils.AxisLeftRight.AXIS_LEFT, 4, null,
	                ourGUI.getFontSettings());
        }
        
        // Render the reconstructed figure if required
        if (ourParams.getDisplayRefFig()) {
        	g2d.setColor(ourGUI.getColorSettings().getRefFigColor());
	        double[] figureX = waveData.getFigureX();
	        double[] figureY = waveData.getFigureY();
	        
	        for (int i=0; i<figureX.length; i++) {
	            figX2 = xFigBase +
                    (int) Math.round(figureX[i] * scale);
	            figY2 = yFigBase -
                    (int) Math.round(figureY[i] * scale);
	            if (i > 0)
	                g2d.drawLine(figX1, figY1, figX2, figY2);
	            figX1 = figX2;
	            figY1 = figY2;
	        }
	
	        // Actually plot the vector
	        plotVector(vectorAngle);
        }
        
        // Draw the synthesis constructors
        if (ourParams.getDisplayConFig()) {
	        g2d.setColor(ourGUI.getColorSettings().getConFigColor());

            double[] figureX = waveData.getConstructorX();
	        double[] figureY = waveData.getConstructorY();
	       
	        // Constructor entry i belongs to column i of the wave. Its angle is i*360/xWaveWidth,
	        // so with a width of 320, i = 80 gives 90 degrees.
	        for (int i=0; i<figureX.length; i++) {
	            figY2 = yFigBase -
                    (int) Math.round(figureY[i] * scale);
	            figX2 = 0;
	            // A NaN x means there is no constructor at this angle. Integer.MAX_VALUE marks a
	            // point that must not be joined to its neighbours.
	            if (Double.isNaN(figureX[i]))
	            	figX2 = Integer.MAX_VALUE;
	
	            // Generate angle and other variables
	            double angle = (double) i * 360d / xWaveWidth;
	            double ourDCBase = yFigBase;
	
	            // With DC display on, the reference line moves up by the total DC in pixels.
	            if (ourParams.getDisplayConDC())
	            	ourDCBase -= waveData.getTotalDC() * scale;
	
	            int ourDCBaseInt = (int) Math.round(ourDCBase);
	
	            // Only keep points on the good side of the axis
	            if (!(((angle > 0d) && (angle < 180d)) &&
	                (figY2 <= ourDCBaseInt)) &&
	                !(((angle > 180d) && (angle < 360d)) &&
	                (figY2 >= ourDCBaseInt)))
	            	figX2 = Integer.MAX_VALUE;
	            
	            // Only kept points get a real x, so the marker survives for dropped ones.
	            if (figX2 != Integer.MAX_VALUE)
	            	figX2 = xFigBase +
	                    (int) Math.round(figureX[i] * scale);
	
	            // A segment is drawn only when both ends are kept, which leaves gaps where there
	            // is no constructor.
	            if ((figX1 != Integer.MAX_VALUE) &&
	                (figX2 != Integer.MAX_VALUE))
	                g2d.drawLine(figX1, figY1, figX2, figY2);
	
	            figX1 = figX2;
	            figY1 = figY2;
	
	            // This highlights only the column within half a column's angle of the vector. A
	            // width of 320 gives steps of 1.125 degrees and a tolerance of 0.5625 degrees.
	            if ((figX1 != Integer.MAX_VALUE) &&
	                (figX2 != Integer.MAX_VALUE) &&
	                (Math.abs(vectorAngle - angle) <
	                        360d/xWaveWidth/2)) {
	
	                // Draw a highlighting point and its associated lines
	                // The horizontal line will help track the reference point
	                // to this constructor point
	                oldColor = g2d.getColor();
	                oldFont = g2d.getFont();
	                g2d.setColor(ourGUI.getColorSettings().getConPointColor());
	                g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, 
	            			BasicStroke.JOIN_MITER, 10f, DASH, 0f));
	                g2d.drawLine(xFigBase, ourDCBaseInt, figX2, figY2);
	                
	                if (ourParams.getDisplayConVerticals()) {
		                // The vertical line allows closure around a cycle
		                g2d.drawLine(figX2, figY2, figX2, yFigBase);
		
		                // Draw the segment from the reference point to the
		                // constructor
		                g2d.drawLine(dotX, dotY, figX2, figY2);
	                }
	                
	                // Draw the constructor point
	                g2d.setStroke(new BasicStroke(1F));
	                // The stroke is solid again before the point is drawn, so the circle is not
	                // dashed.
	                circle = new Ellipse2D.Double(figX2 - pointRadius , figY2 - pointRadius,
	                		pointRadius*2, pointRadius*2);
	                g2d.fill(circle);
	                g2d.draw(circle);
	                
	                // Reset colour
	                g2d.setColor(oldColor);
	            } else if (Math.abs(vectorAngle - angle) <
	                    360d/xWaveWidth/2) {
	
	                // Draw a line connecting to somewhere to indicate there
	                // is no available constructor
	                int x = xFigBase + (int)Math.round(
	                        scale*Math.cos(Math.toRadians(angle)));
	                // With no constructor, a dashed line one amplitude unit long points at the
	                // current angle from the DC line.
	                int y = ourDCBaseInt - (int)Math.round(
	                        scale*Math.sin(Math.toRadians(angle)));
	                int xString = x;
	
	                // When the line points right, the text is shifted left by its width so it ends
	                // at the line tip.
	                if (x > xFigBase) {
	                    g2d.setFont(ourGUI.getFontSettings().getMessagesFont());
	                    FontMetrics metrics = g2d.getFontMetrics();
	                    xString = xString - metrics.stringWidth(noValidCon);
	                }
	
	                oldColor = g2d.getColor();
	                g2d.setColor(ourGUI.getColorSettings().getConPointColor());
	                g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, 
	        			BasicStroke.JOIN_MITER, 10f, DASH, 0f));
	                g2d.drawLine(xFigBase, ourDCBaseInt, x, y);
                    g2d.setStroke(new BasicStroke(1F));
                    
                    // Put out the text explaining the line
	                g2d.setFont(ourGUI.getFontSettings().getMessagesFont());
	                g2d.drawString(noValidCon, xString, y);
	                g2d.setColor(oldColor);
	                // This restores the font saved before the dot was drawn, since the message
	                // font was set only for this label.
	                g2d.setFont(oldFont);
	            }
	        }
        }
    }
    
    /** <p> Sets the vector angle. </p>
     * @param angle The vector angle. */
    public void setVectorAngle(int angle) {
    	// This does not repaint. The angle is expected in degrees from 0 to 360, because negative
    	// values give a negative wave index in paintComponent.
    	vectorAngle = angle;
    }
    
    /** <p> Plots the Reference Vector in its appropriate place. </p>
     * @param angle The angle through which to calculate. */
    private void plotVector(int angle) {
    	// Each vector is {dx, dy, radius}. The vectors are chained head to tail from the figure
    	// origin, and each circle is centred on the tail of its vector.
    	if (ourParams.getDisplayRefVectors()) {
    		Color tmp = g2d.getColor();
    		g2d.setColor(ourGUI.getColorSettings().getRefFigCircleColor());

    		// Create a new path to display the reconstructed figure
	    	Path2D.Double vectorPath = new Path2D.Double();
	    	vectorPath.moveTo(xFigBase, yFigBase);
	
	    	// Get the vector data
	    	double[][] vectors = waveData.getFigureVectors(angle);
	    	double x = xFigBase, y = yFigBase;
	    	
	    	// Loop through every vector, plotting each in turn
	    	for (double[] vector : vectors) {
    			if (ourParams.getDisplayRefCircles())
    				g2d.draw(new Ellipse2D.Double(x - vector[2] * scale, y - vector[2] * scale,
    						2 * scale * vector[2], 2 * scale * vector[2]));
	        
	    		x += vector[0] * scale;
	    		// Subtracting dy keeps positive y upwards on screen.
	    		y -= vector[1] * scale;
	    		vectorPath.lineTo(x, y);
	    	}
	
	    	g2d.setColor(ourGUI.getColorSettings().getRefFigVectorColor());
	    	g2d.draw(vectorPath);
	    	g2d.setColor(tmp);
	    }
    }
    
    /** <p> Get the cycle width in pixels. </p>
     *
     * @return The cycle width in pixels. */
    public int getWaveWidth() {
    	// This holds the value from the most recent paint and is 0 before the first paint.
    	return xWaveWidth;
    }
    
    /** <p> Get a reference to the Graphics2D device.
     * @return A reference to the 2D device. */
    public Graphics2D getG2d() {
    	// This returns the graphics object from the most recent paint and is null before the first
    	// paint.
    	return g2d;
    }
}
