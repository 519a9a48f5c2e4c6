package roundtrip;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Plot the phase spectrum. Only drawn when "Show Phase" is selected in the view panel.
 * <p>
 * Methods: public void paintComponent(final Graphics g).
 */
class PhasePlotPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private FRTmain ourGUI;
	private AnalysisParameters analysisParams;
	/**
	 * Horizontal gap in pixels between the shared plot base and the first phase bar; the axis
	 * calibration uses the same offset so labels line up with the bars.
	 */
	private static final int PHASE_X_FIRST_LINE = 10; // Offset of first freq line from the plot base
	private int phaseHeight;

	/**
	 * Constructor, gets main GUI and analysis window.
	 */
	PhasePlotPanel(FRTmain mainGUI){
		this.ourGUI = mainGUI;
		this.analysisParams = mainGUI.getAnalysisParamsWindow();
	}
	
	/**
	 * Method to draw the phase plot. Called from the repaint() method. 
	 * @param g - graphics environment passed from the repaint() call.
	 */
	@Override
	public void paintComponent(final Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d=(Graphics2D) g;
		
		int yMargin =Utils.getYmargin();
		// Drawable height after removing the margin at both top and bottom; the phase range is
		// scaled to fit this.
		phaseHeight = getHeight() - (2 * yMargin);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Background full window size
		g2d.setColor(ourGUI.getColorSettings().getAnalysisBackground());
		g2d.fillRect(0,  0,  getWidth(), getHeight());

		// Check there is something to show.
		if((analysisParams.getTransformPanel().getFTresult()[0] == null) || (analysisParams.getTransformPanel().getFTrunner() == null))
			return; 

		// Indicate if stale!
		if(analysisParams.getAnalysisWindow().getFtInputPanel().getAnalysisIsStale()) {
			g2d.setColor(ourGUI.getColorSettings().getFFTStalecolor());
			g2d.setFont(ourGUI.getFontSettings().getMessagesFont());
			String staleString = "Stale";
			FontMetrics metrics = g2d.getFontMetrics();
			g2d.drawString(staleString, 0, metrics.getHeight());
		} 

		// Set before the early return so any later drawing uses the same one-pixel width.
		g2d.setStroke(new BasicStroke(1.0f));
			
		// The background and the "Stale" note are still drawn when phase is hidden, so the panel
		// never shows old content.
		if(!analysisParams.getViewPanel().isShowPhase()) { return; }
		
		// Number of frequency bins, assume first chan is correct for this
		int nFreqs = analysisParams.getTransformPanel().getFTresult()[0].getSize();
		if(nFreqs == 0)
			return;

		// Get total plot width
		int xPhaseWidthPx = analysisParams.getAnalysisWindow().getSpectrumPanel().getSpectrumPlotPanel().getSpectrumPlotWidth();

		// Get the number of frequencies for the zoom/pan
		int panExt = analysisParams.getAnalysisWindow().getSpectrumZoomPanel().getSliderValue();
		// Start index for panning 
		int freqPan = analysisParams.getAnalysisWindow().getSpectrumZoomPanel().getScrollValue();

		// Both ends are held at the last bin, as the loop below holds idx, so a pan window that runs
		// past the end (the pan limits wait while the zoom or pan is dragged) never reads beyond it.
		int startIdx = Math.min(freqPan, nFreqs - 1);
		int endIdx = Math.min(freqPan + panExt, nFreqs - 1);
		double startFreq = analysisParams.getTransformPanel().getFTresult()[0].getBinByIndex(startIdx).getFreqFactor();
		double endFreq = analysisParams.getTransformPanel().getFTresult()[0].getBinByIndex(endIdx).getFreqFactor();

		// Pixels per frequency unit across the visible span, e.g. 800 px over factors 0 to 100
		// gives 8 px per unit.
		double xScale  = (double)xPhaseWidthPx / (endFreq - startFreq);  // Pixels per frequency unit
		// Pixels per bin, e.g. 800 px for 200 visible bins gives 4 px between bars.
		double phaseStepPx = (double)xPhaseWidthPx / (double)panExt;  // Horizontal pixels per bin
		// Vertical centre of the plot area, so positive phase draws upwards and negative downwards
		// from here.
		int yPhaseBase = phaseHeight/2 + yMargin;  // Base of phase plot in pixels		
		
		// Base of the plot in pixels, shared with the spectrum plot
		int xPhaseBase = analysisParams.getAnalysisWindow().getSpectrumPanel().getSpectrumPlotPanel().getXspectrumBase();
		int phaseXstart = PHASE_X_FIRST_LINE;

		// Maps plus or minus pi to half the plot height, e.g. phaseHeight 400 gives about 63.66 px
		// per radian, so pi reaches 200 px above or below the centre.
		double phaseScale = (double)phaseHeight / Math.PI / 2.0;
		// Draw the phase plot
		int phaseX1 = 0;
		g2d.setColor(ourGUI.getColorSettings().getPlotColor());
		// i positions the bar on screen and idx chooses the bin; they are kept apart so clamping
		// idx never moves the bars.
		for(int i = 0, idx = startIdx  ; i < panExt ; i++) {
			double phase = analysisParams.getTransformPanel().getFTresult()[0].getBinByIndex(idx).getPhase();
			// Each x is rounded from i times the step, not summed, so rounding errors do not build
			// up across the plot.
			phaseX1 = xPhaseBase + phaseXstart  + (int)Math.round(i * phaseStepPx);
			// Subtracted because screen y grows downwards.
			int phaseY2 = yPhaseBase - (int)Math.round(phase * phaseScale);			
			g2d.drawLine(phaseX1, yPhaseBase,  phaseX1, phaseY2);

			// Held at the last bin, so a pan window that runs past the end repeats the final bin
			// instead of reading beyond it.
			idx = Math.min(idx + 1, nFreqs-1);			
		}
		// Draw axes lines, +-pi, labels etc.
		if(nFreqs > 0) {
			// Draw axes, graticules, labels etc.
			g2d.setColor(ourGUI.getColorSettings().getAxisColor());
			Utils.calibrateXint(g2d, xScale, startIdx, endIdx, 0.0, 1.0, xPhaseBase + phaseXstart, yPhaseBase,
					  null, ourGUI.getFontSettings());
			Utils.calibrateYPhase(g2d, phaseScale, xPhaseBase,  yPhaseBase,  Utils.AxisOmitNeg.KEEP_NEG,
								 Utils.getPhaseLabel(), ourGUI.getFontSettings());
			// Graticule lines at plus and minus PI
			int pi = (int)Math.round(Math.PI * phaseScale);
			g2d.setColor(ourGUI.getColorSettings().getAxisGraticuleColor());
			g2d.drawLine(xPhaseBase, yPhaseBase+pi, xPhaseBase + phaseXstart  + xPhaseWidthPx, yPhaseBase + pi);
			g2d.drawLine(xPhaseBase, yPhaseBase-pi, xPhaseBase + phaseXstart  + xPhaseWidthPx, yPhaseBase - pi);
				
		}
		
	}  // PhasePlotPanel.paintComponent() 


}  // end class PhasePlotPanel
