/*
 * Draws one channel of input audio as a waveform, either as linear amplitude or, when the panel
 * serves the decay analysis in log mode, as dB values with 0 dB at the top. Two marks bound the
 * analysis window, and there are optional audio and video cursors; in Fourier mode it also draws
 * the zero padding, the FFT expansion, the window function frames and the windowed result. The
 * visible range (start sample, end sample, samples per pixel) comes from the wave panel.
 * paintComponent recomputes margins, scale, mark pixels and the hit rectangles each time, and the
 * mouse and key handlers later test against those rectangles. Handlers move marks in pixels or
 * samples, then markMovedActions pushes the marks to the other panel when marks are synced and
 * refreshes the transform or flags the analysis stale. initInputPanel must run before the panel is
 * painted or clicked, because it sets the GUI, wave panel and raw wave references.
 */
package roundtrip;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

// Panel displaying the input audio waveform together with the analysis marks.

class InputPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Main window; supplies font and colour settings and the analysis parameters window.
	 */
	protected FRTmain ourGUI;
	private JPanel thisPanel;
	/**
	 * Source of the visible time range, magnification and pan limits, and link to the other panel
	 * for mark syncing.
	 */
	private WavePanel wavePanel;
	protected AnalysisParameters analysisParams;

	/**
	 * Samples currently plotted; paintComponent switches between the linear and the log arrays
	 * depending on mode.
	 */
	protected double[] waveSamples;
	private RawWavFile rawWave;
	protected int sampleRate;
	private int frameLength;
	private double absMaxAmplitude;
	/**
	 * Graphics from the most recent paint; still null when initInputPanel first uses it for margin
	 * sizes.
	 */
	protected Graphics2D g2d;

	protected int xMarginL, xMarginR, yMarginBottom, yMarginTop;
	protected int xWaveBase, xWaveWidthPx;
	private int xEndTimeSamples;
	/**
	 * Starts at 1 so the sample to pixel divisions stay defined until initInputPanel copies the
	 * wave panel's value.
	 */
	protected int xStartTimeSamples, samplesPerPixel = 1;
	protected int yAxisBase, yWaveZeroLine, yMarksBottom, yMarksTop;

	/**
	 * Chooses whether this panel feeds the Fourier transform or the decay analysis, which changes
	 * the plot and which running job locks the mouse.
	 */
	enum InputFtDecay {INPUT_FT, INPUT_DECAY};
	private int currentSample;
	/**
	 * Placeholder positions; initInputPanel resets both marks from the loaded file.
	 */
	protected int mark1Samples = 44100;
	protected int mark2Samples = 88200;
	/**
	 * End of the zero padded region, mark2 plus the transform's padding, recomputed on each paint.
	 */
	private int markZeroSamples = 88200;
	/**
	 * A negative value hides this cursor; paintComponent draws it only when it is zero or more.
	 */
	private int audioCursorSamples = -1;
	private int videoCursorSamples = -1;
	protected int mark1Pixels = 0;
	protected int mark2Pixels = 0;
	/**
	 * Pixel positions that moveAudio and moveVideo measure each drag step from.
	 */
	private int audioPixels, videoPixels; // on-screen
	private int markZeroPixels = 0; // used only in FFT

	/**
	 * Hit rectangles rebuilt by each paint; paint sets the mark ones to null when the mark is off
	 * screen, so every handler checks for null first.
	 */
	private Rectangle2D mark1Bounds = new Rectangle2D.Double();
	private Rectangle2D mark2Bounds = new Rectangle2D.Double();
	private Rectangle2D audioBounds = new Rectangle2D.Double();
	private Rectangle2D videoBounds = new Rectangle2D.Double();
	private Rectangle2D mark1LabelBounds = new Rectangle2D.Double();
	private Rectangle2D mark2LabelBounds = new Rectangle2D.Double();
	/**
	 * Width in pixels of the grab strip centred on a mark or cursor line, so 6 gives 3 pixels each
	 * side.
	 */
	private int boundTolerance = 6;

	/**
	 * A dragging flag lasts from mouse press to release; a selected flag picks which mark the
	 * arrow keys move and outlines that mark's label.
	 */
	private boolean mark1Dragging = false;
	private boolean mark2Dragging = false;
	private boolean audioDragging = false;
	private boolean videoDragging = false;
	private boolean mark1Selected = false;
	private boolean mark2Selected = false;

	private int yHeight;
	protected double scale;
	private double niceAxisTop, niceMaxPossAmp;
	private Utils.AxisOmitNeg keepNeg;
	protected FontMetrics metrics;
	private JPopupMenu rMouseMenu = new JPopupMenu();
	private JMenuItem rMouseMark1Here = new JMenuItem("Mark1 here");
	private JMenuItem rMouseMark2Here = new JMenuItem("Mark2 here");
	/**
	 * Pixel where the popup menu was opened, used when one of its items is chosen later.
	 */
	private int rMouseX;
	protected InputFtDecay ftDecay;
	/**
	 * Lowest dB value drawn in log decay mode; anything quieter is clamped to this floor at the
	 * bottom of the plot.
	 */
	protected double niceDBLimit;

	/**
	 * Starts true so the FFT overlays stay hidden until an analysis matches the marks.
	 */
	private boolean anlysisIsStale = true; // at startup & if marks change

	/**
	 * Wires this panel to its GUI, wave panel and mode, reads the loaded wave, builds the popup
	 * and the focus, key and mouse handlers, and sets initial layout guesses so clicks work before
	 * the first paint.
	 */
	void initInputPanel(FRTmain mainGUI, AnalysisWindow an,
			WavePanel wp, InputFtDecay ftD) {
		ourGUI = mainGUI;
		wavePanel = wp;
		ftDecay = ftD;

		thisPanel = this;

		analysisParams = ourGUI.getAnalysisParamsWindow();
		// The raw wave is owned by the read file panel; samples, rate and length all come from it.
		rawWave = analysisParams.getReadFilePanel().getRawWave();
		setAnalysisIsStale(true);

		rMouseMenu.add(rMouseMark1Here);
		// Popup item: put mark1 at the clicked pixel, select it, and refresh the wave panel's pan
		// limits since the marks may now lie elsewhere.
		rMouseMark1Here.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				setMark1FromPixelOnScreen(rMouseX);
				mark1Selected = true;
				mark2Selected = false;
				thisPanel.repaint();
				wavePanel.inputPanLimits();
			}
		});
		rMouseMenu.add(rMouseMark2Here);
		rMouseMark2Here.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				setMark2FromPixelOnScreen(rMouseX);
				mark2Selected = true;
				mark1Selected = false;
				thisPanel.repaint();
				wavePanel.inputPanLimits();
			}
		});

		waveSamples = rawWave.getAudioLin();
		sampleRate = rawWave.getSampleRate();

		frameLength = rawWave.getFrameLength();
		absMaxAmplitude = rawWave.getAbsMaxAmplitude();

		// needed for mouse actions before first repaint.
		xMarginL = Utils.getXmarginL(g2d, ourGUI.getFontSettings(),
				String.valueOf(absMaxAmplitude));
		// Before the first paint the top margin is unknown, so the bottom margin is used for both;
		// paintComponent replaces this estimate.
		yMarginBottom =
				Utils.getYmarginTime(g2d, ourGUI.getFontSettings());
		yHeight = thisPanel.getHeight() - yMarginBottom * 2;
		yWaveZeroLine = yMarginBottom + yHeight / 2;

		xStartTimeSamples = wavePanel.getStartTimeSamples();
		xEndTimeSamples = wavePanel.getEndTimeSamples();
		samplesPerPixel = wavePanel.getSamplesPerPixel();
		// Early pixels per amplitude unit, so half the plot height reaches the file's peak
		// amplitude times the magnification.
		scale = yHeight / 2.0 / rawWave.getAbsMaxAmplitude()
				* wavePanel.getInputYMag();
		xWaveBase = wavePanel.getXWaveBase();
		xWaveWidthPx = wavePanel.getXWaveWidthPx();

		// xMarginR is still 0 here, so until the first paint the plot width runs to the panel's
		// right edge.
		xWaveBase = xMarginL;
		xWaveWidthPx = Math.max(thisPanel.getWidth()
				- xMarginL - xMarginR, 1);

		// xMarginL depends on amp, so not known till after 1st repaint()
		mark1Pixels = xWaveBase;
		mark1Samples = 0;
		mark2Pixels = xWaveBase + xWaveWidthPx;
		// mark2 starts at sample 10, or at the last sample of a shorter file: a 5 sample file
		// gives 4.
		mark2Samples = Math.min(10, rawWave.getFrameLength() - 1);
		// No padding is known yet, so the padded end equals mark2.
		markZeroSamples = mark2Samples;

		// Must be focusable, or the arrow key listener never receives events.
		setFocusable(true);
		addKeyListener(new LeftRightKeys());
		// Losing focus deselects both marks, so arrow keys stop moving them and the label outlines
		// vanish on the next repaint.
		addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent f) {
				mark1Selected = false;
				mark2Selected = false;
				thisPanel.repaint();
			}
			public void focusGained(FocusEvent f) {
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent c) {
				// Ignore clicks while this panel's own analysis runs, or while the other analysis
				// runs with marks synced, since moving a mark would also change that running job's
				// marks.
				if ((ftDecay == InputFtDecay.INPUT_FT) &&
						(analysisParams.getTransformPanel().isFTrunning() ||
						(analysisParams.getDecayPanel().isDecayRunning() && 
						wavePanel.getQuickPanel().isMarkSynced()))) {
					return;
				} else if ((ftDecay == InputFtDecay.INPUT_DECAY) && 
						(analysisParams.getDecayPanel().isDecayRunning() ||
						(analysisParams.getTransformPanel().isFTrunning() &&
						wavePanel.getQuickPanel().isMarkSynced()))) {
					return;
				}
				thisPanel.requestFocusInWindow();
				// Right button opens the popup only over the plot area, and remembers the x for
				// the menu actions.
				if (c.getButton()==MouseEvent.BUTTON3) { // rt button posns popup menu
					if ((xMarginL <= c.getX()) && (c.getX() < (xMarginL + xWaveWidthPx))) {
							rMouseMenu.show(c.getComponent(), c.getX(), c.getY());
							rMouseX = c.getX();
					}
				} else if (c.getButton()==MouseEvent.BUTTON1) { // left button
					// Mark lines are tested before labels and mark1 before mark2, so mark1 wins a
					// click where both overlap.
					if ((mark1Bounds != null) && mark1Bounds.contains(c.getX(), c.getY())) {
						mark1Selected = true;
						mark2Selected = false;
					} else if ((mark2Bounds != null) && mark2Bounds.contains(c.getX(), c.getY())) {
						mark2Selected = true;
						mark1Selected = false;
					} else if ((mark1LabelBounds != null) && mark1LabelBounds.contains(c.getX(), c.getY())) {
						mark1Selected = true;
						mark2Selected = false;
					} else if ((mark2LabelBounds != null) && mark2LabelBounds.contains(c.getX(), c.getY())) {
						mark2Selected = true;
						mark1Selected = false;
					} else if ((audioBounds != null) && analysisParams.getPlaySoundPanel().getAudioState() == 
							AnalyPanelPlaySound.AudioState.PAUSED && audioBounds.contains(c.getX(), c.getY())) {
						mark1Selected = false;
						mark2Selected = false;
					} else {
						mark1Selected = false;
						mark2Selected = false;
					}
					thisPanel.repaint();
				}
			}
			public void mousePressed(MouseEvent c) {
				if ((ftDecay == InputFtDecay.INPUT_FT) &&
						(analysisParams.getTransformPanel().isFTrunning() ||
						(analysisParams.getDecayPanel().isDecayRunning() &&  
						wavePanel.getQuickPanel().isMarkSynced()))) {
					return;
				} else if ((ftDecay == InputFtDecay.INPUT_DECAY) && 
						(analysisParams.getDecayPanel().isDecayRunning() ||
						(analysisParams.getTransformPanel().isFTrunning() &&
						wavePanel.getQuickPanel().isMarkSynced()))) {
					return;
				}
				// Every rectangle that contains the press sets its own flags, so a later match can
				// cancel an earlier one's drag partner flags.
				thisPanel.requestFocusInWindow();
				if ((mark1Bounds != null) &&
						mark1Bounds.contains(c.getX(), c.getY())) {
					mark1Dragging = true;
					mark2Selected = false;
					audioDragging = false;
					videoDragging = false;
				}
				if ((mark2Bounds != null) &&
						mark2Bounds.contains(c.getX(), c.getY())) {
					mark2Dragging = true;
					mark1Selected = false;
					audioDragging = false;
					videoDragging = false;
				}
				// When both lines sit on one pixel only one may drag: at the left edge mark1
				// cannot move left, so mark2 is dragged; elsewhere mark1 is dragged so the pair
				// can open leftwards.
				if (mark1Dragging && mark2Dragging) { // handle lines on top of each other
					if (mark1Pixels == xWaveBase) {
						mark1Dragging = false;
					} else {
						mark2Dragging = false;
					}
				}

				// Pressing a label only selects its mark; dragging starts only from the line
				// itself.
				if ((mark1LabelBounds != null) &&
						mark1LabelBounds.contains(c.getX(), c.getY())) {
					mark1Selected = true;
					mark2Selected = false;
					audioDragging = false;
					videoDragging = false;
				}
				if ((mark2LabelBounds != null) &&
						mark2LabelBounds.contains(c.getX(), c.getY())) {
					mark2Selected = true;
					mark1Selected = false;
					audioDragging = false;
					videoDragging = false;
				}
				// The audio cursor can be grabbed only while playback is paused.
				if ((audioBounds != null) && analysisParams.getPlaySoundPanel().getAudioState() ==
						AnalyPanelPlaySound.AudioState.PAUSED &&
						audioBounds.contains(c.getX(), c.getY())) {
					audioDragging = true;
					mark1Selected = false;
					mark2Selected = false;
					videoDragging = false;
				}
				if ((videoBounds != null) &&
						videoBounds.contains(c.getX(), c.getY())) {
					videoDragging = true;
					mark1Selected = false;
					mark2Selected = false;
					audioDragging = false;
				}
			}
			// Release applies the final position with the current shift state, then leaves the
			// dragged mark selected for arrow key nudging.
			public void mouseReleased(MouseEvent c) {
				if (mark1Dragging) {
					moveMark1(c.getX(), c.isShiftDown());
					mark1Dragging = false;
					mark1Selected = true;
					mark2Selected = false;
					thisPanel.repaint();
				}
				if (mark2Dragging) {
					moveMark2(c.getX(), c.isShiftDown());
					mark2Dragging = false;
					mark2Selected = true;
					mark1Selected = false;
					thisPanel.repaint();
				}
				if (audioDragging && analysisParams.getPlaySoundPanel().getAudioState() ==
						AnalyPanelPlaySound.AudioState.PAUSED) {
					moveAudio(c.getX());
					audioDragging = false;
					mark1Selected = false;
					mark2Selected = false;
					thisPanel.repaint();
				}
				if (videoDragging) {
					moveVideo(c.getX());
					videoDragging = false;
					mark1Selected = false;
					mark2Selected = false;
					thisPanel.repaint();
				}
			}
		});
		addMouseMotionListener(new MouseAdapter() {
			// Each drag event moves whatever is being dragged, so the mark follows the pointer
			// continuously rather than only on release.
			public void mouseDragged(MouseEvent c) {
				thisPanel.requestFocusInWindow();
				wavePanel.inputPanLimits();
				if (mark1Dragging) {
					moveMark1(c.getX(), c.isShiftDown());
					thisPanel.repaint();
				}
				if (mark2Dragging) {
					moveMark2(c.getX(), c.isShiftDown());
					thisPanel.repaint();
				}
				if (audioDragging && analysisParams.getPlaySoundPanel().getAudioState() ==
						AnalyPanelPlaySound.AudioState.PAUSED) {
					moveAudio(c.getX());
					thisPanel.repaint();
				}
				if (videoDragging) {
					moveVideo(c.getX());
					thisPanel.repaint();
				}
			}
		});
	} // initInputPanel()

	/**
	 * Redraws everything from the current wave panel range: margins and y scale first, then axes,
	 * waveform and marks, and in Fourier mode the padding, FFT, cursor and window overlays. It
	 * also stores the mark pixels and hit rectangles that the mouse handlers use.
	 */
	@Override public void paintComponent(Graphics g) {
		super.paintComponent(g);
		String yLabel = "";
		g2d = (Graphics2D) g;
		// Right margin is sized for a fixed sample width string rather than for real values.
		xMarginR = Utils.getXmarginR(g2d, ourGUI.getFontSettings(),
				"88.123", false);
		yMarginTop = Utils.getYmarginMarks(g2d, ourGUI.getFontSettings());
		yMarginBottom = Utils.getYmarginTime(g2d, ourGUI.getFontSettings());
		yHeight = thisPanel.getHeight() - yMarginBottom - yMarginTop;
		absMaxAmplitude = rawWave.getMaxAbsSample();

		// Linear view: zero line in the middle and the axis top rounded from peak amplitude
		// divided by magnification. For example a 200 pixel height with a nice top of 1000 gives
		// scale 0.1, so a sample of 500 sits 50 pixels above the zero line.
		if (ftDecay == InputFtDecay.INPUT_FT || analysisParams.getDecayPanel()
				.getAvgLinLog().equals(AnalyPanelDecay.DecayLinLog.DECAY_LIN)) {
			keepNeg = Utils.AxisOmitNeg.KEEP_NEG;
			waveSamples = rawWave.getAudioLin();
			yWaveZeroLine = yMarginTop + yHeight / 2;
			yAxisBase = yWaveZeroLine;

			niceAxisTop = Utils.getNiceAxisTop(absMaxAmplitude 
					/ wavePanel.getInputYMag());
			scale = (yHeight / 2.) / niceAxisTop;					
			yLabel = Utils.getAmplitudeLabel();

		} else { // decayPanel dB		
			// dB view: 0 dB maps to yAxisBase at the top. Because scale is minus height over
			// niceAxisTop, a value equal to niceAxisTop maps to yAxisBase plus yHeight, the
			// bottom.
			keepNeg = Utils.AxisOmitNeg.OMIT_NEG;
			waveSamples = rawWave.getAudioLog();	
			yAxisBase = yMarginTop;
			yWaveZeroLine = yMarginTop + yHeight; // -dB at bottom

			// Magnification sets the dB floor: 1 gives -400, 51 gives -200 and 100 gives -4,
			// before rounding to a nice value.
			double yMagAsLimit = -((101 - wavePanel.getInputYMag()) * 4);
			niceDBLimit = Utils.getNiceAxisTop(yMagAsLimit);
			niceAxisTop = Utils.getNiceAxisTop(yMagAsLimit);
			scale = - yHeight / niceAxisTop;
			yLabel = Utils.getAmplitudeDBLabel();
		}

		yMarksTop = yMarginTop;
		yMarksBottom = thisPanel.getHeight() - yMarginBottom;
		niceMaxPossAmp = Utils.getNiceAxisTop(rawWave.getMaxAbsSample()); 

		// Returns before anything is drawn, so even the background stays unpainted until samples
		// exist.
		if (waveSamples == null) { // not loaded yet
			return;
		}

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, 
				RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, 
				RenderingHints.VALUE_STROKE_PURE);
		g2d.setColor(ourGUI.getColorSettings().getAnalysisBackground());
		g2d.fillRect(0, 0, this.getWidth(), this.getHeight());

		g2d.setStroke(new BasicStroke((float) 1.)); 
		// Left margin depends on the width of the peak amplitude text, so it can only be measured
		// with this paint's font metrics.
		xMarginL = Utils.getXmarginL(g2d, ourGUI.getFontSettings(),
				String.valueOf(absMaxAmplitude));

		xStartTimeSamples = wavePanel.getStartTimeSamples();
		xEndTimeSamples = wavePanel.getEndTimeSamples();
		samplesPerPixel = wavePanel.getSamplesPerPixel();

		int pad = analysisParams.getTransformPanel().getZeroPadding();
		// The padded end is needed before the waveform loop, which colours samples up to it as
		// windowed.
		markZeroSamples = mark2Samples + pad;

		xWaveBase = xMarginL;
		// Kept at least 1 so the loops and divisions still work when the panel is narrower than
		// its margins.
		xWaveWidthPx = Math.max(thisPanel.getWidth() - xMarginL - xMarginR, 1);
		g2d.setColor(ourGUI.getColorSettings().getAxisColor());

		Utils.calibrateXTime(g2d, xWaveBase, xWaveWidthPx, xStartTimeSamples,
				samplesPerPixel, sampleRate, thisPanel.getHeight() -
				yMarginBottom, ourGUI.getFontSettings());

		g2d.setFont(ourGUI.getFontSettings().getAxisLabelsFont());
		metrics = g2d.getFontMetrics();
		String xLabel = "Time [seconds]"; // x axis label
		g2d.drawString(xLabel, xWaveBase + xWaveWidthPx / 2 - metrics.stringWidth(xLabel) / 2,
				thisPanel.getHeight() - Utils.getYmargin() - metrics.getDescent());	       

		Utils.calibrateY(g2d, scale, niceAxisTop, niceMaxPossAmp, xWaveBase, yAxisBase, xWaveWidthPx, 
				Utils.AxisOmit0.KEEP0, keepNeg, Utils.AxisExtendYticks.EXTEND_Y_TICKS,
				Utils.AxisLeftRight.AXIS_LEFT, 4, yLabel, ourGUI.getFontSettings());	

		// -- draw the waveform
		g2d.setColor(ourGUI.getColorSettings().getSoundColor());
		// Previous point's y, carried between columns for the one sample per pixel line drawing.
		int pixelY1 = yWaveZeroLine;
		int pixelY2 = yWaveZeroLine;
		boolean draw = true;

		currentSample = xStartTimeSamples;
		// Each pixel column covers samplesPerPixel samples from currentSample, and the last column
		// reaches xEndTimeSamples so leftover samples are included; with 4 samples per pixel,
		// column i covers 4 samples starting at xStartTimeSamples + 4i.
		for (int i = 0; i < xWaveWidthPx; i++) {
			int scaledYMax, scaledYMin, maxSample = currentSample + samplesPerPixel; 
			if (i == xWaveWidthPx - 1) {
				maxSample = xEndTimeSamples;
			}
			double pixelYMax = 0;
			double pixelYMin = 0;

			if (ftDecay == InputFtDecay.INPUT_FT || analysisParams.getDecayPanel()
					.getAvgLinLog().equals(AnalyPanelDecay.DecayLinLog.DECAY_LIN)) {
				// Min and max start at 0, so every column's line spans the zero line; a column
				// beyond the data becomes a point on it.
				for (int j = currentSample; j < maxSample && j < waveSamples.length; j++) {
					pixelYMax = Math.max(pixelYMax, waveSamples[j]);
					pixelYMin = Math.min(pixelYMin, waveSamples[j]);
				}
				scaledYMax = yWaveZeroLine - (int) Math.round(pixelYMax * scale);
				scaledYMin = yWaveZeroLine - (int) Math.round(pixelYMin * scale);
			} else { // dB decayPanel graph
				// Infinite starts let any real dB value replace them; the floor clamp below keeps
				// quiet samples at the plot bottom.
				pixelYMax = Double.NEGATIVE_INFINITY;
				pixelYMin = Double.POSITIVE_INFINITY;
				for (int j = currentSample; j < maxSample && j < waveSamples.length; j++) {
					pixelYMax = Math.max(pixelYMax, waveSamples[j]);
					pixelYMin = Math.min(pixelYMin, waveSamples[j]);
				}

				double limitedYMax = Math.max(pixelYMax, niceDBLimit);
				scaledYMax = yAxisBase - (int) Math.round(limitedYMax * scale);
				double limitedYMin = Math.max(pixelYMin, niceDBLimit);
				scaledYMin = yAxisBase - (int) Math.round(limitedYMin * scale);

				// past the end of the samples, collapse the pixel to a single point
				double pAsSample = (double) (xStartTimeSamples + i * samplesPerPixel);
				if (pAsSample >= waveSamples.length) {
					scaledYMin = scaledYMax;
				}
			}

			// Columns whose first sample lies from mark1 to the padded end use the window colour
			// and are drawn only when the original view is on, leaving room for the windowed
			// result.
			if (currentSample >= mark1Samples && currentSample <= markZeroSamples) {
				g2d.setColor(ourGUI.getColorSettings().getSoundWindowColor());
				draw = analysisParams.getViewPanel().isShowOriginal();
			} else {
				g2d.setColor(ourGUI.getColorSettings().getSoundColor());
				draw = true;
			}
			// Zoomed out, each column is a vertical min to max line; at one sample per pixel, a
			// segment joins the previous sample to this one, one pixel to the right.
			if (samplesPerPixel > 1) {
				if (draw) {
					g2d.drawLine(xWaveBase + i, scaledYMax, xWaveBase + i,
							scaledYMin);
				}
			} else {
				if (currentSample < waveSamples.length) {
					if (ftDecay == InputFtDecay.INPUT_FT || analysisParams.getDecayPanel()
							.getAvgLinLog().equals(AnalyPanelDecay.DecayLinLog.DECAY_LIN)) {
						pixelY2 = yWaveZeroLine - (int) Math.round(waveSamples[currentSample]
								* scale);
					} else { // dB decayPanel waveform
						double limitedYMax = Math.max(waveSamples[currentSample], niceDBLimit);
						pixelY2 = yAxisBase - (int) Math.round(limitedYMax * scale);
					}
					if (draw) {
						g2d.drawLine(xWaveBase + i, pixelY1, xWaveBase + i + 1, pixelY2);
					}
					pixelY1 = pixelY2;
				}
			}
			currentSample = currentSample + samplesPerPixel;
		} // for(xWaveWidthPx)

		g2d.setFont(ourGUI.getFontSettings().getMarksFont());
		metrics = g2d.getFontMetrics();

		// - - - - draw mark1...
		mark1Pixels = xWaveBase +
				(int) Math.round((double) (mark1Samples
						- xStartTimeSamples) / samplesPerPixel);
		// Off screen marks get null bounds, so a click cannot grab a mark that is not drawn.
		if ((mark1Pixels >= xWaveBase) &&
				(mark1Pixels <= (xWaveBase + xWaveWidthPx))) {
			g2d.setColor(ourGUI.getColorSettings().getMark1Color());
			g2d.drawLine(mark1Pixels, yMarksTop, mark1Pixels, yMarksBottom);
			long timeSmps = mark1Samples;
			double timeSecs = mark1Samples / (double) sampleRate;
			// Label shows the sample index and the value there: whole units in linear view, two
			// decimals and dB in log view.
			double mark1Y = waveSamples[mark1Samples];
			String timeSmpsStr = String.valueOf(timeSmps);
			String timeSecsStr = String.format("%.6f", timeSecs);
			String yStr = "";
			if (ftDecay == InputFtDecay.INPUT_FT || analysisParams.getDecayPanel()
					.getAvgLinLog().equals(AnalyPanelDecay.DecayLinLog.DECAY_LIN)) {
				yStr = String.format("%.0f", mark1Y);
			} else { // decayPanel
				yStr = String.format("%.2f", mark1Y);
				yStr += "dB";
			}
			String mark1Label = timeSmpsStr + " : " + yStr;

			g2d.setColor(ourGUI.getColorSettings().getMark1ColorFull());
			g2d.drawString(timeSecsStr, mark1Pixels, yMarksTop + metrics.getHeight());
			g2d.drawString(mark1Label, mark1Pixels, yMarksTop + metrics.getHeight() * 2);

			if (mark1Bounds == null) {
				mark1Bounds = new Rectangle2D.Double();
				mark1LabelBounds = new Rectangle2D.Double();
			}
			// Grab strip spans the plot height, centred on the line.
			mark1Bounds.setRect(mark1Pixels - boundTolerance / 2,
					yMarksTop, boundTolerance, yHeight);
			int labelWidth = Math.max(metrics.stringWidth(timeSecsStr),
					metrics.stringWidth(mark1Label));

			// Covers the two label lines drawn to the right of mark1 under the top margin.
			mark1LabelBounds.setRect(mark1Pixels,
					yMarksTop + metrics.getDescent() - 1,
					labelWidth, metrics.getHeight() * 2);
			if (mark1Selected) {
				g2d.draw(mark1LabelBounds);
			}

		} else {
			mark1Bounds = null;
			mark1LabelBounds = null;
		}
		// - - - - draw mark2...
		// floor rather than round, so that the bounds of neighbouring pixels don't overlap
		mark2Pixels = xWaveBase +
				(int) Math.floor((double) (mark2Samples
						- xStartTimeSamples) / samplesPerPixel);

		if ((mark2Pixels >= xWaveBase) &&
				(mark2Pixels <= (xWaveBase + xWaveWidthPx))) {
			// Snaps mark2 to the right edge when it falls inside the last pixel's samples and the
			// view holds at least a full width of samples; with 4 samples per pixel and a view
			// ending at 4000, mark2 above 3997 snaps.
			if (mark2Samples > (xEndTimeSamples - samplesPerPixel + 1) &&
					xEndTimeSamples >= (xWaveWidthPx * samplesPerPixel)) {
				// right-hand side near end of file
				mark2Pixels = xWaveBase + xWaveWidthPx;
			}

			g2d.setColor(ourGUI.getColorSettings().getMark2Color());
			// mark2's line rises one text line higher, and its labels sit above the plot and end
			// at the line, so they do not collide with mark1's labels below.
			g2d.drawLine(mark2Pixels, yMarksTop - metrics.getHeight(), 
					mark2Pixels, yMarksBottom);
			long timeSmps = mark2Samples;
			double timeSecs = mark2Samples / (double) sampleRate;
			double mark2Y = waveSamples[mark2Samples];
			String timeSmpsStr = String.valueOf(timeSmps);
			String timeSecsString = String.format("%.6f", timeSecs);
			String yStr = "";
			if (ftDecay == InputFtDecay.INPUT_FT || analysisParams.getDecayPanel()
					.getAvgLinLog().equals(AnalyPanelDecay.DecayLinLog.DECAY_LIN)) {
				yStr = String.format("%.0f", mark2Y);
			} else { // decayPanel
				yStr = String.format("%.2f", mark2Y);
				yStr += "dB";
			}
			String mark2Label = timeSmpsStr + " : " + yStr;
			g2d.setColor(ourGUI.getColorSettings().getMark2ColorFull());
			g2d.drawString(timeSecsString,
					mark2Pixels - metrics.stringWidth(timeSecsString),
					yMarksTop - metrics.getHeight());
			g2d.drawString(mark2Label,
					mark2Pixels - metrics.stringWidth(mark2Label),
					yMarksTop - metrics.getDescent());

			if (mark2Bounds == null) {
				mark2Bounds = new Rectangle2D.Double();
				mark2LabelBounds = new Rectangle2D.Double();
			}
			mark2Bounds.setRect(mark2Pixels - boundTolerance / 2,
					yMarksTop, boundTolerance, yHeight);
			int labelWidth = Math.max(metrics.stringWidth(timeSecsString),
					metrics.stringWidth(mark2Label));

			mark2LabelBounds.setRect(mark2Pixels,
					yMarksTop + metrics.getDescent() - 1, labelWidth,
					metrics.getHeight() * 2 + 2);
			// This later call sets the final label area: left of the line, two text lines high,
			// above the plot top.
			mark2LabelBounds.setRect(mark2Pixels - metrics.stringWidth(mark2Label),
					yMarksTop - metrics.getHeight() * 2, labelWidth,
					metrics.getHeight() * 2);

			if (mark2Selected) {
				g2d.draw(mark2LabelBounds);
			}
		} else {
			mark2Bounds = null;
			mark2LabelBounds = null;
		}

		// Overlays below are drawn only in Fourier mode.
		if (ftDecay == InputFtDecay.INPUT_FT) {
			markZeroPixels = mark2Pixels;

			// floor rather than round, so that the bounds of neighbouring pixels don't overlap
			markZeroPixels = xWaveBase +
					(int) Math.floor((double) (markZeroSamples - xStartTimeSamples) / samplesPerPixel);

			// marker line at zero-padded portion ...
			if (pad > 0) { 
				if ((((mark2Samples + pad) >= xStartTimeSamples) && 
						((mark2Samples + pad) <= xEndTimeSamples))) {	
					g2d.setColor(ourGUI.getColorSettings().getPaddingColor());
					g2d.drawLine(markZeroPixels, yWaveZeroLine, markZeroPixels, yMarksTop);
				}
			}

			// line along the zero-padded portion at the zero axis...
			if ((pad > 0 && ((mark2Samples + pad) >= xStartTimeSamples) 
					&& ((mark2Samples + pad) <= xEndTimeSamples)) ||
					((mark2Samples >= xStartTimeSamples && mark2Samples <= xEndTimeSamples))) { 
				g2d.setStroke(new BasicStroke(3));
				g2d.setColor(ourGUI.getColorSettings()
						.getFFTFinalColor());
				int zeroStart = Math.max(mark2Pixels, xWaveBase);
				int zeroEnd = Math.min(markZeroPixels, xWaveBase + xWaveWidthPx);
				g2d.drawLine(zeroStart, yWaveZeroLine, zeroEnd, yWaveZeroLine);
				g2d.setStroke(new BasicStroke(1));
			}

			// line marking the region the FFT expands to ...
			if (analysisParams.getTransformPanel().getFTdORf()
					.equals(FourierTransform.FTtype.FFT) &&
					analysisParams.getTransformPanel().getFTrunner()
					!= null && !this.getAnalysisIsStale()) {

				int fftExpandedStart = mark2Samples;
				if (pad > 0) {
					fftExpandedStart += pad;
				}
				int fftExpandedStartPx = xWaveBase + (int) Math.round(
						(double) (fftExpandedStart - xStartTimeSamples) / samplesPerPixel);
				fftExpandedStartPx = Math.max(fftExpandedStartPx, xWaveBase);
				// Expanded range ends at mark1 plus the FFT size, for example 1000 plus 4096 gives
				// 5096, and is clipped to the plot.
				int fftExpandedEnd = mark1Samples + analysisParams.getTransformPanel()
						.getFTrunner().getFFTexpandedSize();
				int fftExpandedEndPx = xWaveBase + (int) Math.round(
						(double) (fftExpandedEnd - xStartTimeSamples) / samplesPerPixel);
				fftExpandedEndPx = Math.min(fftExpandedEndPx, xWaveBase + xWaveWidthPx);

				if (((fftExpandedEnd >= xStartTimeSamples) &&
						(fftExpandedEnd <= xEndTimeSamples)) || 
						((fftExpandedStart >= xStartTimeSamples) &&
								(fftExpandedStart <= xEndTimeSamples))) {

					g2d.setStroke(new BasicStroke(3));
					g2d.setColor(ourGUI.getColorSettings().getFFTexpansionColor());
					g2d.drawLine(fftExpandedStartPx, yWaveZeroLine,
							fftExpandedEndPx, yWaveZeroLine);
					g2d.setStroke(new BasicStroke(1));
				}
			}

			// Cursor pixel uses integer division, so it truncates to the pixel holding that
			// sample; its grab strip is rebuilt with each paint.
			if (audioCursorSamples >= 0) { 
				int cursorPixels = ((audioCursorSamples - xStartTimeSamples) / samplesPerPixel + xWaveBase);
				g2d.setColor(ourGUI.getColorSettings().getAudioCursorColor());
				g2d.drawLine(cursorPixels, yMarksTop - 10, cursorPixels, yMarksBottom );
				audioBounds.setRect(cursorPixels - boundTolerance / 2,
						yMarksTop - 10, boundTolerance, yMarksBottom);
			}

			// draggable video cursor as well as audio:
			if (videoCursorSamples >= 0) {
				int cursorPixels = ((videoCursorSamples - xStartTimeSamples) / samplesPerPixel + xWaveBase);
				g2d.setColor(ourGUI.getColorSettings().getVideoCursorColor());
				g2d.drawLine(cursorPixels, yMarksTop - 10, cursorPixels, yMarksBottom );
				videoBounds.setRect(cursorPixels - boundTolerance / 2,
						yMarksTop - 10, boundTolerance, yMarksBottom);
			}

			// - - - - show frame start times ...
			int nOverlaps = analysisParams.getTransformPanel().getFTnFrames();
			int overlapInc = analysisParams.getTransformPanel().getFtStepSamples();
			// Start of the last frame's mark2 shifted end: mark2 2047, 4 frames and a 512 step
			// give 3583.
			int lastOverlapEnd = mark2Samples + (nOverlaps - 1) * overlapInc;
			// Frames are drawn when part of the frame span is visible, including a span that
			// covers the whole view, and a window function exists.
			if ((((mark1Samples >= xStartTimeSamples) && // portion on selection is displayed
					(mark1Samples <= xEndTimeSamples)) ||
					((lastOverlapEnd >= xStartTimeSamples) &&
							(lastOverlapEnd <= xEndTimeSamples)) ||
					((mark1Samples < xStartTimeSamples) && (lastOverlapEnd > xEndTimeSamples)))
					&& (analysisParams.getTransformPanel().getFFTWindowFunction()) != null) {

				if (analysisParams.getViewPanel().isShowWindow() ||  // window function shape
						(analysisParams.getViewPanel().isShowFrames())) { // draw vertical line showing each windowed frame

					g2d.setColor(ourGUI.getColorSettings().getFFTWindowColor());
					double[] windowFunction = analysisParams.getTransformPanel()
							.getFFTWindowFunction();
					// Window peak reaches half the plot height, drawn mirrored above and below the
					// zero line.
					double windowFunctionYscale = (yHeight / 2.0) / Math.round(analysisParams.getTransformPanel()
							.getFFTWindowFunctionMax());
					// Single mode shows only the first frame; other combine modes show every
					// frame.
					int overlapsToDo = 1;
					if (!analysisParams.getTransformPanel().getFTcombine()
							.equals(AnalyPanelTransform.FTcombine.FT_SINGLE)) {
						overlapsToDo = nOverlaps;
					}

					for (int w = 0; w < overlapsToDo; w++) { // handle 1, 2, or many overlaps
						if (w != 0) { // not the first one
							g2d.setColor(ourGUI.getColorSettings().getFFTOverlapColor());
						}
						// Frame start and end pixels are measured from the plot base; the end is
						// clipped to the plot width.
						int currentOverlapStartSample = mark1Samples + w * overlapInc;
						int currentOverlapStartPixel = (currentOverlapStartSample
								- xStartTimeSamples) / samplesPerPixel;

						int currentOverlapEndSample = mark2Samples + w * overlapInc;
						int currentOverlapEndPixel = Math.min(
								(currentOverlapEndSample - xStartTimeSamples) / samplesPerPixel,
								xWaveWidthPx);

						int yPrev = (int) Math.round(windowFunction[0] * windowFunctionYscale);
						int xPixel = Math.max(currentOverlapStartPixel, 0);

						// A vertical line marks each frame's start when frame display is on.
						if ((analysisParams.getViewPanel().isShowFrames())) { // draw vertical line showing each windowed frame
							g2d.drawLine(xPixel + xWaveBase, yMarginTop - 5, xPixel 
									+ xWaveBase, Utils.getYmargin()); // the vertical line
						}
						// later frames need both isShowFrames() and isShowWindow()
						if (((w == 0) && (analysisParams.getViewPanel().isShowWindow())) ||
								(((w > 0) && (analysisParams.getViewPanel().isShowFrames()))
										&& (analysisParams.getViewPanel().isShowWindow()))) {

							while (xPixel < currentOverlapEndPixel) {
								if (xPixel >= 0) {
									// Window index is the pixel offset from the frame start times
									// samplesPerPixel: 2 samples per pixel and 10 pixels in read
									// window index 20.
									int xSample = (xPixel - currentOverlapStartPixel) * samplesPerPixel;

									int yValue = (int) Math.round(windowFunction[xSample] * windowFunctionYscale);
									g2d.drawLine(xPixel + xWaveBase, yWaveZeroLine + yPrev,
											xPixel + xWaveBase + 1, yWaveZeroLine + yValue);

									g2d.drawLine(xPixel + xWaveBase, yWaveZeroLine - yPrev,
											xPixel + xWaveBase + 1, yWaveZeroLine - yValue);
									yPrev = yValue;
								}
								xPixel += 1;
							}

						}
					}
				}
				// ----------------------------------------------------------

				// - - - - show the windowed wave from mark1 to mark2, not the zero-padded portion
				if (analysisParams.getViewPanel().isShowFinal() &&
						!this.getAnalysisIsStale() &&
						analysisParams.getTransformPanel().getFTrunner()
						.getWindowedWave() != null) {

					int finalStartPixel = Math.max(mark1Pixels, xWaveBase);
					int finalEndPixel = Math.min(mark2Pixels, xWaveBase + xWaveWidthPx);
					int currentFinalSample = 0;
					g2d.setColor(ourGUI.getColorSettings().getFFTFinalColor());
					g2d.setStroke(new BasicStroke());

					int prevFinalXPos = mark1Pixels;
					int scaledFinalY1 = yWaveZeroLine;
					int scaledFinalY2 = 0;

					double windowedWave[] = analysisParams.getTransformPanel()
							.getFTrunner().getWindowedWave();
					// mark1 scrolled off the left edge
					if (mark1Samples < xStartTimeSamples) {
						currentFinalSample = xStartTimeSamples - mark1Samples;
						prevFinalXPos = xWaveBase;
					}

					for (int i = finalStartPixel; i < finalEndPixel; i++) {
						double pixelYMax = 0;
						double pixelYMin = 0;
						// The range is inclusive, so each column also reads the first sample of
						// the next one.
						for (int j = currentFinalSample; j <= (currentFinalSample
								+ samplesPerPixel) && j < windowedWave.length; j++) {
							pixelYMax = Math.max(pixelYMax, windowedWave[j]);
							pixelYMin = Math.min(pixelYMin, windowedWave[j]);
						}
						int scaledYMax = yWaveZeroLine - (int) Math.round(pixelYMax * scale);
						int scaledYMin = yWaveZeroLine - (int) Math.round(pixelYMin * scale);

						if (samplesPerPixel > 1) {
							g2d.drawLine(prevFinalXPos, scaledYMax,
									prevFinalXPos, scaledYMin);

						} else {
							if (currentFinalSample < windowedWave.length) {
								if (i == xWaveWidthPx - 1) {
									scaledFinalY2 = yWaveZeroLine - (int) Math.round(windowedWave[currentFinalSample] * scale);
								} else {
									scaledFinalY2 = yWaveZeroLine - (int) Math.round(windowedWave[currentFinalSample] * scale);
								}
								g2d.drawLine(prevFinalXPos, scaledFinalY1, prevFinalXPos + 1, scaledFinalY2);
								scaledFinalY1 = scaledFinalY2;
							}
						}
						prevFinalXPos++;
						currentFinalSample += samplesPerPixel;
					}
				}
			}
		} // if (ftDecay == InputFtDecay.INPUT_FT)
	} // paintComponent()
	
	/**
	 * Copies samples from start up to but not including end out of whichever array the last paint
	 * chose; Arrays.copyOfRange pads with zeros past the array end and throws when start exceeds
	 * the length or end.
	 */
	public double [] getSubSample(int start, int end) { 
		return Arrays.copyOfRange(waveSamples, start, end);
	}
	
	public int getMark1Samples() { // mark1 is left on input panel
		return mark1Samples;
	}
	
	/**
	 * Sets mark1 from outside and derives its pixel from the last paint's view, truncating; it
	 * neither repaints nor propagates, so callers handle both.
	 */
	public void setMark1Samples(int s) { 
		mark1Samples = s;
		mark1Pixels = (mark1Samples - xStartTimeSamples)
				/ samplesPerPixel + xWaveBase;
	}
	
	public int getMark2Samples() {
		return mark2Samples;
	}
	
	public void setMark2Samples(int s) {
		mark2Samples =  s;
		mark2Pixels = (mark2Samples - xStartTimeSamples)
				/ samplesPerPixel + xWaveBase;
	}
	
	/**
	 * Inclusive sample count between the marks: marks at 100 and 1123 give 1024, never below 0.
	 */
	public int getWindowSize() {
		return Math.max(mark2Samples - mark1Samples + 1, 0);
	}
	
	/**
	 * Nominal bin spacing: 44100 Hz over 1024 samples gives about 43.07 Hz; a zero window size
	 * gives infinity.
	 */
	public double getNomResHz() {
		return sampleRate / (double) getWindowSize();
	}

	public int getSampleRate() {
		return sampleRate;
	}
		
	/**
	 * Window length in seconds: 1024 samples at 44100 Hz is about 0.0232 s.
	 */
	public double getWindowPeriod() {
		return getWindowSize() / (double) sampleRate;
	}

	/**
	 * Takes a sample index; a negative one hides the cursor on the next paint.
	 */
	public void setAudioCursor(int c) {
		audioCursorSamples = c;
		repaint();
	}
	public void setVideoCursor(int c) {
		videoCursorSamples = c;
		repaint();
	}
	// -- private --
	
	private void moveMark1(int newX, boolean shiftDown) {
		int deltaXpx = newX - mark1Pixels;
		if (deltaXpx > 0) { // moving right...
			if (shiftDown) {
				// don't allow user off end of source file
				int fileEndPx = xWaveBase + (frameLength - 1 
						- wavePanel.getStartTimeSamples()) / samplesPerPixel;
				if (mark2Pixels + deltaXpx >= fileEndPx) {
					deltaXpx = fileEndPx - mark2Pixels;
					if (deltaXpx < 0) {
						deltaXpx = 0;
					}
				}
			}
			if ((mark1Pixels + deltaXpx) >= (xWaveBase + xWaveWidthPx)) {
				deltaXpx = (xWaveBase + xWaveWidthPx) - mark1Pixels;
			}
			if (!shiftDown && (mark1Pixels + deltaXpx) >= (mark2Pixels - 1)) {
				deltaXpx = (mark2Pixels - 1) - mark1Pixels;
			}
		} else if (deltaXpx < 0) { // moving left
			if ((mark1Pixels + deltaXpx) < xWaveBase) {
				deltaXpx = -(mark1Pixels - xWaveBase);
			}
		}
		mark1Pixels += deltaXpx;
		mark1Samples = ((mark1Pixels - xWaveBase) * samplesPerPixel)
				+ xStartTimeSamples;
		// Samples past the file end are clamped to the last sample, which matters when the view
		// extends beyond the data.
		if (mark1Samples > (waveSamples.length - 1)) {
			mark1Samples = waveSamples.length - 1;
		}
		if (shiftDown) {
			mark2Pixels += deltaXpx;
			mark2Samples = ((mark2Pixels - xWaveBase) * samplesPerPixel)
					+ xStartTimeSamples;
			if (mark2Samples > (waveSamples.length - 1)) {
				mark2Samples = waveSamples.length - 1;
			}
		}
		markMovedActions();
	}
	
	/**
	 * Mirror of moveMark1: leftward moves stop at the plot base and, without shift, one pixel
	 * after mark1; with shift both marks move and mark1 may not pass sample 0. Rightward moves
	 * stop at the plot's right edge.
	 */
	private void moveMark2(int newX, boolean shiftDown) {
		int deltaXpx = newX - mark2Pixels;
		if (deltaXpx < 0) { // moving left
			if (shiftDown) {
				// Pixel where sample 0 would sit in the current view, left of the base once the
				// view has scrolled.
				int fileStartPx = (xWaveBase 
						- (wavePanel.getStartTimeSamples()) / samplesPerPixel);
				if ((mark1Pixels + deltaXpx) < fileStartPx) {
					deltaXpx = fileStartPx - mark1Pixels;
				}
			}
			if ((mark2Pixels + deltaXpx) < xWaveBase) {
				deltaXpx = xWaveBase - mark2Pixels;
			}
			if (!shiftDown && (mark2Pixels + deltaXpx) <= (mark1Pixels + 1)) {
				deltaXpx = (mark1Pixels + 1) - mark2Pixels;
			}
		} else if (deltaXpx > 0) { // moving right
			if ((mark2Pixels + deltaXpx) > (xWaveBase + xWaveWidthPx)) {
				deltaXpx = (xWaveBase + xWaveWidthPx) - mark2Pixels;
			}
		}
		mark2Pixels += deltaXpx;
		mark2Samples = ((mark2Pixels - xWaveBase) * samplesPerPixel)
				+ xStartTimeSamples;
		if (mark2Samples > (waveSamples.length - 1)) {
			mark2Samples = waveSamples.length - 1;
		}
		if (shiftDown) {
			mark1Pixels += deltaXpx;
			mark1Samples = ((mark1Pixels - xWaveBase) * samplesPerPixel)
					+ xStartTimeSamples;
			if (mark1Samples > (waveSamples.length - 1)) {
				mark1Samples = waveSamples.length - 1;
			}
		}
		markMovedActions();
	}

	/**
	 * Moves the audio cursor within the plot, converts it to a sample clamped to the file, and
	 * tells the play panel to continue from there.
	 */
	private void moveAudio(int newX) {
		int deltaXpx = newX - audioPixels;
		if (deltaXpx < 0) {
			if ((audioPixels + deltaXpx) < xWaveBase) {
				deltaXpx = xWaveBase - audioPixels;
			}
		} else if (deltaXpx > 0) { // moving right
			if ((audioPixels + deltaXpx) > (xWaveBase + xWaveWidthPx)) {
				deltaXpx = (xWaveBase + xWaveWidthPx) - audioPixels;
			}
		}
		audioPixels += deltaXpx;
		audioCursorSamples = ((audioPixels - xWaveBase) * samplesPerPixel)
				+ xStartTimeSamples;
		if (audioCursorSamples > (waveSamples.length - 1)) {
			audioCursorSamples = waveSamples.length - 1;
		}
		analysisParams.getPlaySoundPanel().setSoundFrame(audioCursorSamples);	
	}
	
	private void moveVideo(int newX) {
		int deltaXpx = newX - videoPixels;
		if (deltaXpx < 0) {
			if ((videoPixels + deltaXpx) < xWaveBase) {
				deltaXpx = xWaveBase - videoPixels;
			}
		} else if (deltaXpx > 0) { // moving right
			if ((videoPixels + deltaXpx) > (xWaveBase + xWaveWidthPx)) {
				deltaXpx = (xWaveBase + xWaveWidthPx) - videoPixels;
			}
		}
		videoPixels += deltaXpx;
		videoCursorSamples = ((videoPixels - xWaveBase) * samplesPerPixel)
				+ xStartTimeSamples;
		// The video cursor stays between mark1 and the start of the last frame, and the frame
		// index is the offset divided by the step: mark1 1000, step 512 and cursor 2100 give frame
		// 2.
		int endOfFramesSamples = mark1Samples + (analysisParams.getTransformPanel()
				.getFTnFrames() - 1) * analysisParams.getTransformPanel().getFtStepSamples();
		videoCursorSamples = Math.min(videoCursorSamples, endOfFramesSamples);
		videoCursorSamples = Math.max(videoCursorSamples, mark1Samples);
		int videoFrame = (videoCursorSamples - mark1Samples) / 
				analysisParams.getTransformPanel().getFtStepSamples();
		// The spectrum plot and the analysis window are both set to the chosen frame.
		analysisParams.getAnalysisWindow().getSpectrumPanel()
				.getSpectrumPlotPanel().setFrame(videoFrame);
		analysisParams.getAnalysisWindow().setCurrentVideoFrame(videoFrame);
	}
	
	/**
	 * Keeps mark1 within the plot, at least one pixel left of mark2 and of the right edge, but
	 * never before the plot's start.
	 */
	private void setMark1FromPixelOnScreen(int x) { // right-click mouse menu
		int targetPx = Math.min(x, mark2Pixels - 1);
		targetPx = Math.min(targetPx, xWaveBase + xWaveWidthPx - 1);
		targetPx = Math.max(targetPx, xWaveBase);
		mark1Pixels = targetPx;
		// Screen pixel to sample, the inverse of the paint mapping: pixel base plus 5 at 8 samples
		// per pixel is start plus 40.
		mark1Samples = (targetPx - xWaveBase) * samplesPerPixel
				+ xStartTimeSamples;
		if (mark1Samples > (waveSamples.length - 1)) {
			mark1Samples = waveSamples.length - 1;
		}
		markMovedActions();
	}

	/**
	 * Puts mark2 at the clicked pixel, at least one pixel right of mark1 and of the plot base,
	 * with the sample clamped to the file's last sample.
	 */
	private void setMark2FromPixelOnScreen(int x) { // right-click mouse menu
		int targetPx = Math.max(x, mark1Pixels + 1);
		targetPx = Math.max(targetPx, xWaveBase + 1); // don't clobber mark1 by going < 0
		mark2Pixels = targetPx;
		mark2Samples = (targetPx - xWaveBase) * samplesPerPixel
				+ xStartTimeSamples;
		if (mark2Samples > (waveSamples.length - 1)) {
			mark2Samples = waveSamples.length - 1;
		}
		markMovedActions();
	}

	/**
	 * Arrow keys nudge the selected mark by one sample; shift moves both marks together, keeping
	 * the window size.
	 */
	private final class LeftRightKeys implements KeyListener {

		@Override public void keyPressed(KeyEvent e) { // left/right arrow keys...
			if (e.getKeyCode() == KeyEvent.VK_RIGHT) { // right arrow ...
				if (mark1Selected) {
					if (e.isShiftDown()) {
						// Shift right stops once mark2 is at the file's last sample or mark1
						// reaches the view end.
						if (mark2Samples < frameLength - 1 // don't allow user to go off end of source file
								&& mark1Samples < xEndTimeSamples) {
							mark1Samples++;
							mark2Samples++;
						}
					} else {
						// Without shift, mark1 stays at least one sample before mark2 and before
						// the view end.
						if (mark1Samples + 1 < mark2Samples
								&& mark1Samples + 1 < xEndTimeSamples) {
							mark1Samples++;
						}
						if (mark1Samples > (waveSamples.length - 1)) {
							mark1Samples = waveSamples.length - 1;
						}
					}
				} else if (mark2Selected) {
					if (e.isShiftDown()) {
						if (mark2Samples < xEndTimeSamples) {
							mark1Samples++;
							mark2Samples++;
						}
					} else if (mark2Samples < xEndTimeSamples) {
						mark2Samples++;
					}
				}
			} else if (e.getKeyCode() == KeyEvent.VK_LEFT) { // left arrow
				if (mark1Selected) {
					// Left moves stop at the view start; with shift, mark2 follows mark1.
					if (mark1Samples > xStartTimeSamples) {
						mark1Samples--;
						if (e.isShiftDown()) {
							mark2Samples--;
						}
					}
				} else if (mark2Selected) {
					if (e.isShiftDown()) {
						// Shift left with mark2 selected needs mark1 above 0 and mark2 inside the
						// view.
						if (mark1Samples > 0
								&& mark2Samples > xStartTimeSamples) {
							mark1Samples--;
							mark2Samples--;
						}
					} else if (mark2Samples - 1 > mark1Samples) {
						mark2Samples--;
					}
				}
			}
			// Pixels are rederived from the new samples by truncating division, then the change is
			// propagated and shown, only when a mark was selected.
			if ((e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_LEFT) &&
					(mark1Selected || mark2Selected)) {
				mark1Pixels = (mark1Samples - xStartTimeSamples)
						/ samplesPerPixel + xWaveBase;
				mark2Pixels = (mark2Samples - xStartTimeSamples)
						/ samplesPerPixel + xWaveBase;
				markMovedActions();
				wavePanel.inputPanLimits();
				thisPanel.repaint();
			}
		}
		@Override public void keyReleased(KeyEvent e) {
		}
		@Override public void keyTyped(KeyEvent e) {
		}
	}

	/**
	 * Propagates a mark move. With syncing on, the other panel gets both marks and a repaint, and
	 * its analysis is refreshed: the Fourier side recomputes the window function and frame
	 * parameters, the decay side is flagged stale. The same refresh then applies to this panel's
	 * own mode.
	 */
	protected void markMovedActions() {
		if (wavePanel.getQuickPanel().isMarkSynced()) {
			wavePanel.getOtherPanel().getInputOrDecayPanel().setMark1Samples(mark1Samples);
			wavePanel.getOtherPanel().getInputOrDecayPanel().setMark2Samples(mark2Samples);
			wavePanel.getOtherPanel().getInputOrDecayPanel().repaint();
			if (wavePanel.getOtherPanel().getInputOrDecayPanel().ftDecay == InputFtDecay.INPUT_FT) {
				analysisParams.getTransformPanel().calculateWindowFunction();
				analysisParams.getTransformPanel().updateSTFTParameters();
			} else {
				wavePanel.getOtherPanel().getInputOrDecayPanel().setAnalysisIsStale(true);
			}
		}
		if (ftDecay == InputFtDecay.INPUT_FT) {
			analysisParams.getTransformPanel().calculateWindowFunction();
			analysisParams.getTransformPanel().updateSTFTParameters();
		} else {
			this.setAnalysisIsStale(true);
		}
	}

	public WavePanel getWavePanel() {
		return wavePanel;
	}

	// True while the analysis no longer matches the current marks.

	public boolean getAnalysisIsStale() {
		return anlysisIsStale;
	}

	/**
	 * Mark moves in decay mode set this; while it is true paintComponent hides the FFT expansion
	 * and the final windowed wave.
	 */
	public void setAnalysisIsStale(boolean s) {
		anlysisIsStale = s;
	}

	/**
	 * Graphics from the most recent paint, or null before the first one.
	 */
	public Graphics2D getG2d() {
		return g2d;
	}
	
	/**
	 * The peak from the last paint, or the raw wave's value read by initInputPanel before any
	 * paint.
	 */
	public double getAbsMaxAmp() {
		return absMaxAmplitude;
	}

}
