package roundtrip;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Draw a panel with the spectrum
 */

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

class SpectrumPlotPanel extends JPanel{
	private static final long serialVersionUID = 1L;
	private FRTmain ourGUI;
	private SpectrumPlotPanel ourPanel;
	private AnalysisParameters analysisParams;
	private ZoomPanPanel ourZoomPanel;
	private YMagPanel ourYMagPanel;
	private int frame = 0;
	private final static int SPECTRUM_X_GAP = 10;
	private final static int PEAK_CROSS_SIZE = 3;
	private	int spectrumHeight, xSpectrumWidthPx, ySpectrumBase, yAxisBase;
	private String yAxisLabel;
	private int xSpectrumBase;
	private double maxAmplitude, niceMaxAmplitude, niceMaxPossAmp, spectrumYScale, niceDBLimit, yTop;
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * Constructor: remember the main window, the zoom-pan panel, the
	 * vertical magnification panel and the analysis parameters window.
	 * 
	 * @param mainGUI	the main window
	 * @param zPanel	the zoom-pan panel, for the frequency range
	 * @param yPanel	the vertical magnification panel
	 */
	SpectrumPlotPanel(FRTmain mainGUI, ZoomPanPanel zPanel, YMagPanel yPanel){
		this.ourGUI = mainGUI;
		this.ourPanel = this;
		this.ourZoomPanel = zPanel;
		this.ourYMagPanel = yPanel;
		this.analysisParams = mainGUI.getAnalysisParamsWindow();
	}
//	
// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 * 
	 * Needs the analysis results in order to draw. Graphics must
	 * be cast into Graphics2D to get all of the available rending
	 * options like anti-aliasing.
	 */
	@Override
	public
	void paintComponent(Graphics g){
		// The background is painted before the fill so Swing's own painting state is kept.
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		final int yMarginBottom = Utils.getYmarginBinsFreq(g2d, this.ourGUI.getFontSettings());
		int yMarginTop = Utils.getYmargin();
		if(this.analysisParams.getViewPanel().isShowHarmonics())
			yMarginTop += g2d.getFontMetrics(this.ourGUI.getFontSettings().getHarmonicsFont()).getAscent();
		if(this.analysisParams.getViewPanel().isShowNotes())
			yMarginTop += g2d.getFontMetrics(this.ourGUI.getFontSettings().getNotesFont()).getAscent();
		
		// Top margin grows by one line for each of the harmonics and notes labels, so the plot
		// height shrinks accordingly.
		this.spectrumHeight = getHeight() - yMarginBottom - yMarginTop;
		this.ySpectrumBase = getHeight() - yMarginBottom;

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// clear any old display
		g2d.setColor(this.ourGUI.getColorSettings().getAnalysisBackground());
 		g2d.fillRect(0, 0, getWidth(), getHeight());

		// When there is no result for this frame, only the cleared background is shown.
		if(this.frame >= this.analysisParams.getTransformPanel().getFTresult().length) return;
		if((this.analysisParams.getTransformPanel().getFTresult()[this.frame] == null) || 
				(this.analysisParams.getTransformPanel().getFTrunner() == null)) return;

// Set the vertical scaling from the magnification slider
		//		=============================================
		final int yMag = this.ourYMagPanel.getSliderValue();
		double yMagAsLimit = 0;
		final AnalyPanelTransform.SpectrumScale scaling = this.analysisParams.getTransformPanel().getFtLinLog();
		switch(scaling) {
		case SPECTRUM_LINEAR:
// for short-term FTs use the overall max amplitude of all frames,
// otherwise the max amplitude in this frame
			if(this.analysisParams.getTransformPanel().getFTcombine().equals(AnalyPanelTransform.FTcombine.FT_STFT)) 
				this.maxAmplitude = this.analysisParams.getTransformPanel().getFTrunner().getOverallSTFTmaxAmpLin();
			else
				this.maxAmplitude = this.analysisParams.getTransformPanel().getFTresult()[this.frame].getMaxAmpLin();
			// Linear amplitudes rise from the bottom of the plot. The log cases below measure from
			// the top margin instead.
			this.yAxisBase = this.ySpectrumBase;
// get nice values for the max value. Not frequently needed but used for drawing
			this.niceMaxPossAmp = Utils.getNiceAxisTop(this.maxAmplitude);	// the max possible amplitude
			// The magnification divides the top of the axis. For example, a maximum of 0.8 with
			// magnification 4 gives a top near 0.2 before rounding to a nice value.
			this.niceMaxAmplitude = Utils.getNiceAxisTop(this.maxAmplitude / yMag);
			this.spectrumYScale = this.spectrumHeight / this.niceMaxAmplitude;
			this.yTop = this.niceMaxAmplitude;
			this.yAxisLabel = Utils.getAmplitudeLabel();
			break;
		case SPECTRUM_LOG_FS:
			// The lower dB limit falls four dB per slider step below full scale and always sits at
			// least 1 dB below zero. For example, a slider value of 100 gives -1, 50 gives -201
			// and 0 gives -401, before rounding to a nice axis value.
			yMagAsLimit = -((100-yMag)*4) - 1; 	// lower dB limit from the magnification
			this.niceDBLimit = Utils.getNiceAxisTop(yMagAsLimit);
			this.yTop = this.niceDBLimit;
			this.yAxisBase = yMarginTop;
			// dB values are zero or negative here, so the scale maps the distance from 0 dB down
			// to the limit onto the full spectrum height. In log modes 0 dB lies at the top margin
			// and values grow downward.
			this.spectrumYScale = this.spectrumHeight / Utils.getNiceAxisTop(-this.niceDBLimit);
			this.yAxisLabel = Utils.getAmplitudeDBLabel();
			break;
		case SPECTRUM_LOG_REL:
			yMagAsLimit = -((100-yMag)*4) - 1; 	// lower dB limit from the magnification
			this.niceDBLimit = Utils.getNiceAxisTop(yMagAsLimit);
			this.yTop = this.niceDBLimit;
			this.yAxisBase = yMarginTop;
			this.spectrumYScale = this.spectrumHeight / Utils.getNiceAxisTop(-this.niceDBLimit);
			this.yAxisLabel = Utils.getAmplitudeDBLabel();
			break;
		default:JOptionPane.showMessageDialog(this.ourGUI, "SpectrumPlotPanel.paintComponent\n" +
				"SpectrumPanel: Invalid value for spectrum scaling:" + 
				scaling
				+ ". Setting to linear");
				// Only the stored setting is reset here; the rest of this paint still runs with
				// the invalid scaling.
				this.analysisParams.getTransformPanel().setFTspectrumScale(AnalyPanelTransform.SpectrumScale.SPECTRUM_LINEAR.name());
		}
// Find the x axis limits of the operating window
		
		g2d.setStroke(new BasicStroke(1.0f));

		int xMarginL = Utils.getXmarginL(g2d, this.ourGUI.getFontSettings(), String.valueOf(Utils.getNiceAxisTop(this.maxAmplitude)));
		int xMarginR = Utils.getXmarginR(g2d, this.ourGUI.getFontSettings(), "100", this.analysisParams.getViewPanel().isShowCumul());

		this.xSpectrumBase = xMarginL;
		this.xSpectrumWidthPx = getWidth() - xMarginL - xMarginR - SPECTRUM_X_GAP;
		
		// if there is a change *not yet analyzed*, show this with the text "Stale" at the top-left of the panel
		if(this.analysisParams.getAnalysisWindow().getFtInputPanel().getAnalysisIsStale()){
			g2d.setColor(this.ourGUI.getColorSettings().getFFTStalecolor());
			g2d.setFont(this.ourGUI.getFontSettings().getMessagesFont());
			final String staleString = "Stale";
			FontMetrics metrics = g2d.getFontMetrics();
			g2d.drawString(staleString, 0, metrics.getHeight());
		}

		int spectrumX1 = 0, spectrumY2 = 0;

		// stop if there are no spectral data to plot
		final int nFreqs = this.analysisParams.getTransformPanel().getFTresult()[0].getSize();
		if(nFreqs <= 0) return;
// get the zoom-pan range, in bins
		final int panExt = this.ourZoomPanel.getSliderValue();
		final int freqPan = this.ourZoomPanel.getScrollValue();

		// The zoom range runs from the scroll position for panExt bins, with both ends inclusive.
		final int startIdx = freqPan;
		final int endIdx = freqPan + panExt;

// don't draw spectrum if it's under re-calculation
		if(this.analysisParams.getTransformPanel().isFTrunning()) return;
// or if trying to display bins past the end of the spectrum
		if(endIdx >= this.analysisParams.getTransformPanel().getFTresult()[0].getSize()) return;
		
		double endFreq = this.analysisParams.getTransformPanel().getFTresult()[this.frame].getBinByIndex(endIdx).getFreqFactor();
		double xScale = this.xSpectrumWidthPx / (endFreq - this.analysisParams.getTransformPanel().getFTresult()[this.frame].getBinByIndex(startIdx).getFreqFactor());
		
		g2d.setColor(this.ourGUI.getColorSettings().getPlotColor());

		// Pixels per bin. For example, 600 px over 300 bins gives 2 px between bars.
		double spectrumStepPx = (double)this.xSpectrumWidthPx / panExt;
		int idx = startIdx;		// first bin of the spectrum to draw
	// draw the spectrum
		double amplitude = 0, limitedAmplitude = 0;	
		// The loop runs inclusive, giving panExt+1 bars, one for each bin from startIdx to endIdx.
		for(int i=0; i<=panExt; i++) {
			spectrumX1 = this.xSpectrumBase + SPECTRUM_X_GAP + (int)Math.round(i*spectrumStepPx);
			switch(scaling) {
			case SPECTRUM_LINEAR:
				amplitude = this.analysisParams.getTransformPanel().getFTresult()[this.frame].getBinByIndex(idx).getAmplitudeLin();
				spectrumY2 = this.ySpectrumBase - (int)Math.round(amplitude*this.spectrumYScale);
				break;
			case SPECTRUM_LOG_FS:
				amplitude = this.analysisParams.getTransformPanel().getFTresult()[this.frame].getBinByIndex(idx).getAmplitudeLogFS();
				// Clamping to the axis limit keeps quiet bins from drawing below the bottom of the
				// plot area.
				limitedAmplitude = Math.max(amplitude, this.niceDBLimit);
				spectrumY2 = yMarginTop - (int)Math.round(limitedAmplitude*this.spectrumYScale);
				break;
			case SPECTRUM_LOG_REL:
				amplitude = this.analysisParams.getTransformPanel().getFTresult()[this.frame].getBinByIndex(idx).getAmplitudeLogRel();
				limitedAmplitude = Math.max(amplitude, this.niceDBLimit);
				spectrumY2 = yMarginTop - (int)Math.round(limitedAmplitude*this.spectrumYScale);
				break;
			default:JOptionPane.showMessageDialog(this.ourGUI, "SpectrumPlotPanel.paintComponent\n" +
					"SpectrumPanel: Invalid value for spectrum scaling:" + 
					scaling
					+ ". Setting to linear");
					this.analysisParams.getTransformPanel().setFTspectrumScale(AnalyPanelTransform.SpectrumScale.SPECTRUM_LINEAR.name());
			}

// draw a vertical bar showing the level in this frequency bin
			g2d.drawLine(spectrumX1, this.ySpectrumBase, spectrumX1, spectrumY2);
			
			// The index is clamped so it never goes past the last bin.
			idx = Math.min(idx+1, nFreqs-1);		// next bin, never past the last one
		// next bar
		}
		
// draw a cumulative power curve
		if(this.analysisParams.getViewPanel().isShowCumul()){
			g2d.setColor(this.ourGUI.getColorSettings().getSpectrumCumulColor());
			// idx was advanced by the bar loop, so it is reset before the curve is drawn.
			idx = startIdx;		// init for use for cumulative power
// save the coordinates of the first point, the origin at lower left
			int cumulX1 = xSpectrumBase + SPECTRUM_X_GAP, cumulX2 = xSpectrumBase + SPECTRUM_X_GAP;
			int cumulY1 = this.ySpectrumBase, cumulY2 = this.ySpectrumBase;

		// Y-scale for the cumulative spectrum, based on the magnitude of the total power
			double cumulYScale = this.spectrumHeight / 
						this.analysisParams.getTransformPanel().getFTresult()[this.frame].getBinByIndex(nFreqs - 1).getCumulPower();
			
			for(int i=0; i<=panExt; i++) {
// get the X coordinate, convert to pixels
				cumulX2 = xSpectrumBase + SPECTRUM_X_GAP + (int)Math.round(i*spectrumStepPx);

// get the Y coordinate
				double cumul = this.analysisParams.getTransformPanel().getFTresult()[this.frame].getBinByIndex(idx).getCumulPower();
				
				// cumulY should start from 0 and go up
	            cumulY2 = this.ySpectrumBase - (int)Math.round(cumul*cumulYScale);
				// Draw the cumulative spectrum, from left to right, using two points at a time
				g2d.drawLine(cumulX1, cumulY1, cumulX2, cumulY2);
// next bin cumulative power relative
				idx++;
				// Each segment starts where the previous one ended.
				cumulX1 = cumulX2;
				cumulY1 = cumulY2;
			}
			// put ticks for the cumulative curve at the far right
			final int xCumulBase = getWidth() - 
					Utils.getXmarginR(g2d, this.ourGUI.getFontSettings(), "100", this.analysisParams.getViewPanel().isShowCumul());
			Utils.calibrateY(
					g2d, 
					cumulYScale, 
					100, 						// tics
					100, 						// max mag
					xCumulBase, 
					this.ySpectrumBase, 
					0, 
					Utils.AxisOmit0.OMIT0, 	// either keep zero or not
					Utils.AxisOmitNeg.OMIT_NEG, 				// either keep negative numbers or not
					Utils.AxisExtendYticks.NO_EXTEND_Y_TICKS, 
					Utils.AxisLeftRight.AXIS_RIGHT, 
					4, 
					null, 
					this.ourGUI.getFontSettings());
		}
	
	// plot peaks, if they've been found
		g2d.setColor(this.ourGUI.getColorSettings().getSpectrumPeakColor());
		final int[] peaks = this.analysisParams.getTransformPanel().getFTresult()[this.frame].getPeaksAsArray();
		for(int peak : peaks){
// only plot peak if it is within the current zoom-pan range
			if((peak >= startIdx) && (peak <= endIdx)) {
				// The range check above guarantees peak >= startIdx.
				final int relBin = peak - startIdx; 			// will always be positive
				final int x = this.xSpectrumBase + SPECTRUM_X_GAP + (int)Math.round(relBin * xScale);
				// Peak marker: a vertical stroke twice PEAK_CROSS_SIZE tall hanging from the top
				// margin, crossed at mid-height.
				g2d.drawLine(x, yMarginTop+PEAK_CROSS_SIZE*2, x, yMarginTop);
				g2d.drawLine(x-PEAK_CROSS_SIZE, yMarginTop+PEAK_CROSS_SIZE, x+PEAK_CROSS_SIZE, yMarginTop+PEAK_CROSS_SIZE);
			}
		}

		if(this.analysisParams.getViewPanel().isShowInterp()){
			g2d.setColor(this.ourGUI.getColorSettings().getSpectrumInterpolationColor());
			g2d.setFont(this.ourGUI.getFontSettings().getInterpolationsFont());
			NumberFormat tickFormat = NumberFormat.getInstance();
			tickFormat.setMinimumFractionDigits(0);
			tickFormat.setMaximumFractionDigits(2);
			tickFormat.setGroupingUsed(false);
			// Lowest y that interpolation labels may use: one label line below the top margin,
			// plus a notes line when notes are shown.
			int maxInterpY = yMarginTop + g2d.getFontMetrics(this.ourGUI.getFontSettings().getInterpolationsFont()).getHeight();
			if(this.analysisParams.getViewPanel().isShowNotes())
				maxInterpY += g2d.getFontMetrics(this.ourGUI.getFontSettings().getNotesFont()).getHeight();
			
			final double[] interpolatedBins = this.analysisParams.getTransformPanel().getFTresult()[this.frame].getInterpolatedBinsAsArray();
			for(int i=0; i<interpolatedBins.length; i++) {
				final double relBin = interpolatedBins[i] - startIdx;
				if((interpolatedBins[i] >= startIdx) && (interpolatedBins[i] <= endIdx)) {
					double startFreq = 0, freqDelta = this.analysisParams.getTransformPanel().getEffectiveDeltaF();
					if(this.analysisParams.getTransformPanel().getFTdORf() == FourierTransform.FTtype.CZT)
						startFreq = this.analysisParams.getTransformPanel().getCZTf0();
					else
						startFreq = 0f;
					// For example, a CZT start of 100 Hz, a step of 2.5 Hz and interpolated bin
					// 10.4 give 126 Hz.
					final double freq = startFreq + (interpolatedBins[i] * freqDelta);
					final int x = this.xSpectrumBase + SPECTRUM_X_GAP + (int)Math.round(relBin * xScale) + PEAK_CROSS_SIZE;
					double amp = 0, limitedAmp = 0;
					int interpY = 0;
					switch(scaling) {
					case SPECTRUM_LINEAR:
						amp = this.analysisParams.getTransformPanel().getFTresult()[this.frame].getInterpolatedAmpLinByIndex(i);
						interpY = this.yAxisBase - (int)Math.round(amp*this.spectrumYScale);
						// do not let interp text overwrite one also drawn at the top
						interpY = Math.max(maxInterpY, interpY);
						// The frequency is drawn one text line above the amplitude, which sits at
						// the curve height.
						g2d.drawString(Utils.niceK(freq, 3), x, interpY - g2d.getFontMetrics().getHeight());
						g2d.drawString(tickFormat.format(amp), x, interpY);
						break;
					case SPECTRUM_LOG_FS:
						amp = this.analysisParams.getTransformPanel().getFTresult()[this.frame].getInterpolatedAmpLogFSByIndex(i);
						limitedAmp = Math.max(amp, this.niceDBLimit);
						interpY = this.yAxisBase - (int)Math.round(limitedAmp*this.spectrumYScale);
						interpY = Math.max(maxInterpY, interpY);
						g2d.drawString(Utils.niceK(freq, 3), x, interpY - g2d.getFontMetrics().getHeight());
						g2d.drawString(tickFormat.format(limitedAmp), x, interpY);
						break;
					case SPECTRUM_LOG_REL:
						amp = this.analysisParams.getTransformPanel().getFTresult()[this.frame].getInterpolatedAmpLogRelByIndex(i);
						limitedAmp = Math.max(amp, this.niceDBLimit);
						interpY = this.yAxisBase - (int)Math.round(limitedAmp*this.spectrumYScale);
						interpY = Math.max(maxInterpY, interpY);
						g2d.drawString(Utils.niceK(freq, 3), x, interpY - g2d.getFontMetrics().getHeight());
						g2d.drawString(tickFormat.format(limitedAmp), x, interpY);
						break;
					default:JOptionPane.showMessageDialog(this.ourGUI, "SpectrumPlotPanel.paintComponent\n" +
							"SpectrumPanel: Invalid value for spectrum scaling:" + 
							scaling);
					}

					g2d.drawLine(x, this.ySpectrumBase, x, interpY);
				}
			}
		}

	
// draw X-axis ticks and labels on top of the spectrum, from left to right
// draw Y-axis ticks & labels, from bottom to top
		g2d.setColor(this.ourGUI.getColorSettings().getAxisColor());

		Utils.calibrateXint(
				g2d, 
				xScale, 
				startIdx, 
				endIdx, 0, 1,
				xSpectrumBase + SPECTRUM_X_GAP, 
				this.ySpectrumBase, 
				null, 
				this.ourGUI.getFontSettings());

		// This is the same y reference used for the bars: the bottom of the plot for linear, the
		// top margin for log.
		int yAxisBase2 = 0;
		switch(scaling) {
		case SPECTRUM_LINEAR:
			yAxisBase2 = this.yAxisBase;
			break;
		case SPECTRUM_LOG_FS:
			yAxisBase2 = yMarginTop;
			break;
		case SPECTRUM_LOG_REL:
			yAxisBase2 = yMarginTop;
			break;
		default:JOptionPane.showMessageDialog(this.ourGUI, "SpectrumPlotPanel.paintComponent\n" +
				"SpectrumPanel: Invalid value for spectrum scaling:" + 
				scaling);
		}
		// Y axis labels and tic marks
		Utils.calibrateY(
				g2d, 
				this.spectrumYScale, 
				this.yTop, 		// max magnitude
				this.niceMaxPossAmp, 	// leave room on top
				this.xSpectrumBase, 
				yAxisBase2, 
				this.xSpectrumWidthPx, 
				Utils.AxisOmit0.KEEP0, 	// either keep zero or not
				Utils.AxisOmitNeg.OMIT_NEG, 		// either keep negative numbers or not
				Utils.AxisExtendYticks.NO_EXTEND_Y_TICKS, 
				Utils.AxisLeftRight.AXIS_LEFT, 
				4, 
				this.yAxisLabel, 
				this.ourGUI.getFontSettings());

		// get the starting frequency and step size. Add that into the call so we can get 
		// the labels right. The start is the CZT start frequency, otherwise 0
		double startFreq = 0, freqDelta = this.analysisParams.getTransformPanel().getEffectiveDeltaF();
		if(this.analysisParams.getTransformPanel().getFTdORf() == FourierTransform.FTtype.CZT)
			startFreq = this.analysisParams.getTransformPanel().getCZTf0();
		else
			startFreq = 0f;
		
		// The frequency axis is drawn below the bin-index axis, offset by the label height.
		final int freqAxisYBase = this.ySpectrumBase + Utils.getYbaseFreq(g2d, this.ourGUI.getFontSettings());
		Utils.calibrateXint(
				g2d, 
				xScale, 
				startIdx, endIdx, 
				startFreq, freqDelta,
				xSpectrumBase + SPECTRUM_X_GAP, 
				freqAxisYBase,
				Utils.getFrequencyLabel(), 
				this.ourGUI.getFontSettings());
		// label the frequency axis
		FontMetrics metrics = g2d.getFontMetrics(this.ourGUI.getFontSettings().getXaxesFont());
		g2d.setFont(this.ourGUI.getFontSettings().getXaxesFont());	
		// "Hz" is right-aligned so it ends two spaces' width before the start of the plot.
		g2d.drawString("Hz", xSpectrumBase + SPECTRUM_X_GAP - metrics.stringWidth("Hz  "), freqAxisYBase + metrics.getAscent());

	// draw the notes
		if(this.analysisParams.getViewPanel().isShowNotes()){
			metrics = g2d.getFontMetrics(this.ourGUI.getFontSettings().getNotesFont());
			g2d.setColor(this.ourGUI.getColorSettings().getSpectrumNotesColor());	
			g2d.setFont(this.ourGUI.getFontSettings().getNotesFont());
			final Temperaments music = this.analysisParams.getViewPanel().getTemperaments();
			double firstFreq = startFreq + (startIdx * freqDelta);
			double lastFreq = startFreq + (endIdx * freqDelta);
			
			// Starts as an empty box at the origin so the first label always fits.
			Rectangle2D prevBounds = new Rectangle2D.Double(0f, 0f, 0f, 0f);
			Rectangle2D nameBounds = new Rectangle2D.Double(0f, 0f, 0f, 0f);
			Rectangle2D nameBoundsString = new Rectangle2D.Double(0f, 0f, 0f, 0f);
			// calculate the maximum number, using Nyquist frequency
			int nNotes = (int)((Math.log(this.analysisParams.getReadFilePanel().getRawWave().getSampleRate()/2) / Math.log(2)) * 12);
			for(int i=0;i<nNotes;i++){
				Temperaments.ScaleNote note = music.getFrequencyByIndex(i);
				double freq = note.frequency();
				if((freq >= firstFreq) && (freq <= lastFreq)){
					final int y1 = this.ySpectrumBase;
					final int y2 = this.ySpectrumBase - this.spectrumHeight;
					// see if there's room for this note
					nameBoundsString = metrics.getStringBounds(note.name(), g2d);
					int x = (int)Math.round(this.xSpectrumBase + SPECTRUM_X_GAP + ((freq - firstFreq) / freqDelta)*xScale);
					int xString = x - metrics.stringWidth(note.name())/2;
					// bounds for the name, widened by 2 pixels to force separation of names
					nameBounds.setRect(xString, y2, nameBoundsString.getWidth()+2.0f, nameBoundsString.getHeight());
					// A note whose widened label box meets the last drawn label is skipped
					// entirely, line and name. Only drawn labels update prevBounds.
					if(nameBounds.intersects(prevBounds)) continue;
					g2d.drawLine(x, y1, x, y2);
					g2d.drawString(note.name(), xString, y2);
					// A copy is kept because nameBounds is reused for the next note.
					prevBounds = (Rectangle2D)nameBounds.clone();
				}
			}
		}
		
		
// draw harmonics
		if(this.analysisParams.getViewPanel().isShowHarmonics()){
			g2d.setColor(this.ourGUI.getColorSettings().getSpectrumHarmonicsColor());	
			g2d.setFont(this.ourGUI.getFontSettings().getHarmonicsFont());
			metrics = g2d.getFontMetrics(this.ourGUI.getFontSettings().getHarmonicsFont());
			double firstFreq = startFreq + (startIdx * freqDelta);
			double lastFreq = startFreq + (endIdx * freqDelta);
			
			final double fundamental = this.analysisParams.getViewPanel().getFundamental();
			double freq = fundamental;
			int harmonic = 0;

			int y1 = this.ySpectrumBase;
			int y2 = this.ySpectrumBase - this.spectrumHeight;
			// Harmonic labels sit one notes line higher so they do not collide with note names.
			if(this.analysisParams.getViewPanel().isShowNotes())
				y2 -= g2d.getFontMetrics(this.ourGUI.getFontSettings().getNotesFont()).getHeight();
			Rectangle2D prevBounds = new Rectangle2D.Double(0f, 0f, 0f, 0f);
			Rectangle2D nameBounds = new Rectangle2D.Double(0f, 0f, 0f, 0f);
			Rectangle2D nameBoundsString = new Rectangle2D.Double(0f, 0f, 0f, 0f);
			while(freq <= lastFreq){
				if(freq >= firstFreq){
					final int x = (int)Math.round(this.xSpectrumBase + SPECTRUM_X_GAP + ((freq - firstFreq) / freqDelta)*xScale);
					String harmonicName = String.valueOf(harmonic);
					int xString = x - metrics.stringWidth(harmonicName)/2;
					// bounds for harmonic name, save and compare for next
					nameBoundsString = metrics.getStringBounds(harmonicName, g2d);
					// The box is widened by 2 px on each side to force a gap between neighbouring
					// harmonic labels.
					nameBounds.setRect(xString-2, y2, nameBoundsString.getWidth()+4.0f, nameBoundsString.getHeight());
					// Unlike notes, every harmonic keeps its line, and only a label that would
					// overlap the previous one is dropped.
					g2d.drawLine(x, y1, x, y2+2);		// line stops just below the label
					if(!nameBounds.intersects(prevBounds)){
						g2d.drawString(harmonicName, xString, y2);
						prevBounds = (Rectangle2D)nameBounds.clone();
					}
				}
// do next harmonic
				harmonic++;
				// The counter starts at 0 for the fundamental, so label n marks (n+1) times the
				// fundamental. For example, with 100 Hz the labels 0, 1, 2 fall at 100, 200 and
				// 300 Hz.
				freq = (fundamental * (double)(harmonic+1));
			}
		}
		
// update the phase panel too
		if(this.analysisParams.getAnalysisWindow().getPhasePanel() != null) 
			this.analysisParams.getAnalysisWindow().getPhasePanel().repaint();
	}

	/**
	 * Report the location of the X axis of the linear spectrum panel.
	 * 
	 * @return	the xValue, in pixels
	 */
	public int getXspectrumBase() {
		// Holds the value from the most recent paint, and 0 before the first one.
		return this.xSpectrumBase;
	}
	/**
	 * Report the width of the X axis of the linear spectrum panel.
	 * 
	 * @return	the value, in pixels
	 */
	public int getSpectrumPlotWidth() {
		// Holds the value from the most recent paint, and 0 before the first one.
		return this.xSpectrumWidthPx;
	}
	
// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	/**
	 * Plot a single frame. We remember the frame we should
	 * plot, then repaint ourselves to do the work. We also are responsible for
	 * updating the peak frequency values of the interpolation panel.
	 * 
	 * @param f	the STFT frame to plot
	 */
	public void setFrame(int f){
		this.frame=f;
		this.ourPanel.repaint();
		// show this frame's peaks in the interpolation panel, if there is a result for it
		if (f < this.analysisParams.getTransformPanel().getFTresult().length
				&& this.analysisParams.getTransformPanel().getFTresult()[f] != null) {
			this.analysisParams.getInterpolationPanel().
				setPeakFreqsField(this.analysisParams.getTransformPanel().getFTresult()[this.frame].getPeaksAsArray());
		}
		this.analysisParams.getInterpolationPanel().repaint();
	}
	
	/**
	 * Provide the actual frame that is being used for the plot.
	 * 
	 * @return	the frame number, 0...
	 */
	public int getShownFrame(){
		// Only short-term transforms have several frames; otherwise frame 0 is always the one
		// shown.
		if(this.analysisParams.getTransformPanel().getFTcombine().
				equals(AnalyPanelTransform.FTcombine.FT_STFT))
			return this.frame;
		else
			return 0;
	}
    
}
