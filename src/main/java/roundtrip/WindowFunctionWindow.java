package roundtrip;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.RenderingHints;
import java.util.FormatterClosedException;
import java.util.IllegalFormatException;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/////////////////////////////////////////
// window to plot window function and its Fourier transform
///////////////////////////////////////////////

final class WindowFunctionWindow extends JFrame {

	private static final long serialVersionUID = 1L;

	private FRTmain ourGUI;
	private JFrame ourFrame;
	private JPanel ourPanel;

	// parameters entered in AnalysisParamsWindow
	private AnalysisParameters analysisParams;

	// margins for plotting
	private int xMargin = 60;

	// width (x) of plot
	private int plotWidth;

	// height (y) of plot, only top half of window, same for both charts, -dB
	// scaled to match linear
	private int plotHeight;

	// window function after calculation
	private double[] windowFunction; // actual samples

	// parameters from analysisParams
	private String function;
	private double windowFunctionMax;
	private double parameter1;
	private String parameterString = "";
	private String parameter1Name;
	private double parameter2;
	private String parameter2String = "";
	private String parameter2Name;
	private double windowFunctionScale;
	private int windowWidth = 5000;

	// ---------- Fourier Transform of window function -----------------------
	private int extendedN = 131072; // for Fourier transform of window function

	// limit of y-axis of frequency chart
	private double dBLimit = -100;

	// limit of frequency axis, in +frequency bins
	private int binLimit = 40;

	// ------ main lobe width results of calculation ----------------------
	// main lobe width in bins, NOT actual frequency
	private double mlWidth;

	// the mlWidth as a formatted string, set in FunctionPanel.paintComponent
	private JLabel mlWidthValue = new JLabel("undefined");

	// ---- other window function results
	// Normalized Equivalent Noise Bandwidth
	private double nenbw;

	// correction factor in dB
	private double enbwCF;

	// maximum side lobe frequency in bins
	private double maxSideLobeF;

	// maximum side lobe level in dB
	private double maxSideLobeValue;

	// summary results window
	private JLabel resultLabel = new JLabel("Ready for a New analysis");

	// ------------------ parameter entry fields -------------------------

	// entry for selecting how many bins to be shown in fftWindow
	private JLabel ftWindowXbinsLabel = new JLabel("X max. bins");
	private SpinnerNumberModel ftWindowXbinsModel = new SpinnerNumberModel(
			40, // default value
			3, // min
			10000, // max
			1 // step
	);

	private JSpinner ftWindowXbinsSpinner = new JSpinner(ftWindowXbinsModel);

	private String ftWindowXbinsTip = "Set the number of frequency bins to be shown on the x-axis.";

	// entry for selecting how many dBs to be shown in fftWindow
	private JLabel ftWindowYdBLabel = new JLabel("Y max. -dB");
	private SpinnerNumberModel ftWindowYdBModel = new SpinnerNumberModel(
			100, // default value
			10, // min value
			10000, // max value
			10 // step size
	);

	private JSpinner ftWindowYdBSpinner = new JSpinner(ftWindowYdBModel);

	private String ftWindowYdBTip = "Set the lower limit of the y-axis in dB.";

	// 'opposite' layout managers for JPanels
	private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);

	private FlowLayout flowLayoutCenter = new FlowLayout(FlowLayout.CENTER);

	// constructor
	WindowFunctionWindow(GraphicsConfiguration gc, FRTmain mainGUI) {
		super(gc);

		ourFrame = this;
		ourGUI = mainGUI;

		// create GUI window and layout
		getContentPane().setLayout(new BoxLayout(getContentPane(),
				BoxLayout.Y_AXIS));
		getContentPane().setLayout(new BorderLayout());

		// the graphics panel
		ourPanel = new FunctionPanel();

		// window function parameters, panel for user input of parameters
		analysisParams = ourGUI.getAnalysisParamsWindow();

		JPanel paramsPanel = new JPanel(flowLayoutCenter); // parameter entry
		ftWindowXbinsLabel.setToolTipText(ftWindowXbinsTip);
		ftWindowXbinsSpinner.setToolTipText(ftWindowXbinsTip);
		ftWindowYdBLabel.setToolTipText(ftWindowYdBTip);
		ftWindowYdBSpinner.setToolTipText(ftWindowYdBTip);

		// parameterListener is a field initializer, so it already exists here even though it is
		// declared below the constructor.
		ftWindowXbinsSpinner.addChangeListener(parameterListener);
		ftWindowYdBSpinner.addChangeListener(parameterListener);

		paramsPanel.add(ftWindowXbinsLabel);
		paramsPanel.add(ftWindowXbinsSpinner);
		paramsPanel.add(ftWindowYdBLabel);
		paramsPanel.add(ftWindowYdBSpinner);

		JPanel resultPanel = new JPanel(flowLayoutLeft);
		resultPanel.add(resultLabel);

		// add parameter entry, graphics panel
		add(paramsPanel, BorderLayout.PAGE_START);
		add(ourPanel, BorderLayout.CENTER);
		add(resultPanel, BorderLayout.PAGE_END); // summary of results
		// xMargin is still its initial 60 here, so the first window is sized for a 511-pixel plot:
		// 511 + 120 = 631 wide. paintComponent later replaces xMargin with a font-based value.
		int sizeX = 511 + xMargin * 2;
		setPreferredSize(new Dimension(sizeX, 610));
		pack(); // *Everything* has to be added before this happens
		setVisible(true);

		// get window function parameters
		function = analysisParams.getTransformPanel().getFFTWindowFunctionName();
		parameter1Name = analysisParams.getTransformPanel()
				.getFFTParameter1Name();
		// parameter1 is read only when the window has a named first parameter; otherwise it stays
		// 0.0. All these values are read once here, so paintComponent keeps using them even if the
		// analysis parameters change later.
		if (parameter1Name.equals("")) {
			parameterString = "";
		} else {
			parameterString = analysisParams.getTransformPanel()
					.getRawFFTWindowParameter1();
			parameter1 = analysisParams.getTransformPanel()
					.getFFTparameter1Value();
		}
		if (function.equals("Rife-Vincent II")) {
			// Only this function reads a second parameter. For all others parameter2 stays 0.0 and
			// the title omits it.
			parameter2Name = analysisParams.getTransformPanel()
					.getFFTParameter2Name();
			parameter2String = analysisParams.getTransformPanel()
					.getRawFFTWindowParameter2();
			parameter2 = analysisParams.getTransformPanel()
					.getFFTparameter2Value();
			parameterString += " " + parameter2Name + " " + parameter2String;
		}
		ourFrame.setTitle("Window Function " + function + " " + parameter1Name
				+ " " + parameterString);
	}

	// ------------------------ parameter change listeners -------------------

	// must set this as a changeListener for each entry field
	private ChangeListener parameterListener = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			// A repaint is enough because paintComponent reads both spinners and recomputes the
			// window, the transform and the results each time.
			ourFrame.repaint();
		}
	};

	// ----------------------- the plotting panel -------------
	@SuppressWarnings("unused")
	private class FunctionPanel extends JPanel {

		FunctionPanel() {
			ourPanel = this;
		}

		private static final long serialVersionUID = 1L;

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);

			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(ourGUI.getColorSettings().getAnalysisBackground());
			g2d.fillRect(0, 0, getWidth(), getHeight());

			// margins
			int yMarginBottom = Utils.getYmarginBins(g2d,
					ourGUI.getFontSettings());
			// Two charts share the panel height, each with its own top and bottom margins, so
			// plotHeight is half of what remains.
			int yMarginTop = Utils.getYmargin();
			xMargin = Utils.getXmarginL(g2d, ourGUI.getFontSettings(), "8.00");

			// set plot width exclusively from panel width
			plotWidth = ourPanel.getWidth() - xMargin - xMargin;

			// avoid error exception in divisions at the end
			if (plotWidth <= 4) {
				// Only the background fill is drawn, and the result label keeps its previous text.
				return;
			}

			// set plot height exclusively from panel height
			plotHeight = (ourPanel.getHeight() - yMarginTop * 2 - yMarginBottom * 2) / 2;

			// bin limits to be shown
			binLimit = (int) ftWindowXbinsSpinner.getValue();
			// The positive spinner value becomes a negative limit, so 100 gives -100.
			dBLimit = -(int) ftWindowYdBSpinner.getValue();

			// width of results depends on width of the on-screen plot
			windowWidth = plotWidth;

			// extend the window to increase the resolution of the transform
			// should be a PREFERENCE setting
			extendedN = windowWidth * 10;

			// round up to next powerOf2
			if (Integer.bitCount(extendedN) != 1) {
				// not a power of 2, round up
				extendedN = Integer.highestOneBit(extendedN) << 1;
			}

			// extendedN was just rounded up, so a 511-pixel plot gives 5110, which becomes 8192.
			// Ten times any width has a factor of 5, so it is never a power of two and is always
			// rounded up. Since windowWidth equals plotWidth, samplesPerPixel is 1 here.
			double samplesPerPixel = ((double) windowWidth) / ((double) plotWidth);

			// window function is calculated for the current window width
			windowFunction = ourGUI
					.getAnalysisParamsWindow()
					.getTransformPanel()
					.getWindowFunction()
					.calculateWindowFunction(function, windowWidth,
							parameter1, parameter2);

			windowFunctionMax = 0.0;
			for (int i = 0; i < windowWidth; i++) {
				windowFunctionMax = Math.max(windowFunction[i],
						windowFunctionMax);
			}

			// windowFunctionMax starts at 0.0, so this maps the largest positive sample to the
			// full plotHeight.
			windowFunctionScale = ((double) plotHeight) / windowFunctionMax;

			// plot window function

			g2d.setColor(ourGUI.getColorSettings().getAxisColor());
			int xBase = xMargin; // left edge at x = 0
			int yBase = plotHeight + yMarginTop; // bottom edge at y = 0

			if (windowFunction.length > 0) {
				// draw axes

				g2d.setColor(ourGUI.getColorSettings().getAxisColor());
				g2d.drawLine(xBase, yBase, xBase + plotWidth, yBase); // draw x
																		// axis
				Utils.calibrateX(g2d, plotWidth,
						0.0,
						1.0,
						xBase, // x pixels
						yBase, // y pixels
						Utils.AxisOmit0.KEEP0, Utils.AxisOmitNeg.OMIT_NEG,
						5, // # digits
						Utils.getIndexLabel(), ourGUI.getFontSettings());
				Utils.calibrateY(g2d, windowFunctionScale, // pixels per unit
						windowFunctionMax, // value at top y
						0.75, // fraction
						xBase, // x pixels
						yBase, // y pixels
						plotWidth, Utils.AxisOmit0.KEEP0,
						Utils.AxisOmitNeg.OMIT_NEG,
						Utils.AxisExtendYticks.NO_EXTEND_Y_TICKS,
						Utils.AxisLeftRight.AXIS_LEFT, 4,
						Utils.getAmplitudeLabel(), ourGUI.getFontSettings());
			}

			// draw plot

			g2d.setColor(ourGUI.getColorSettings().getFFTWindowColor());
			int prevScaledY = (yBase - (int) Math.round(windowFunction[0]
					* windowFunctionScale));

			for (int i = 0; i < plotWidth; i++) {
				int sample = (int) Math.round(i * samplesPerPixel);
				// to prevent ArrayIndexOutOfBoundsException
				sample = Math.min(sample, windowFunction.length - 1);
				int scaledY = yBase
						- (int) Math.round(windowFunction[sample]
								* windowFunctionScale);
				g2d.drawLine(xBase + i, prevScaledY, xBase + i + 1, scaledY);
				prevScaledY = scaledY;
			} // window function

			// --------------------fft of window function ------------------ //

			// calculate Fourier transform of window function,
			// plot its amplitude in dB
			SpectrumBinList windowFT = FourierTransform.simpleLogFFT(
					windowFunction, extendedN);

			// min dB to be shown
			double niceDBLimit = Utils.getNiceAxisTop(dBLimit);

			// calculate scale for dB
			windowFunctionScale = ((double) plotHeight)
					/ Utils.getNiceAxisTop(-niceDBLimit);

			// transform samples per frequency bin of the window
			double samplesPerFreq = ((double) extendedN)
					/ ((double) windowWidth);

			// samples per pixel for plotting
			samplesPerPixel = (((double) binLimit) / ((double) plotWidth))
					* samplesPerFreq * 2.0;

			// x axis limited by binlimit
			// y axis limited by ydBlimit

			g2d.setColor(ourGUI.getColorSettings().getAxisColor());
			xBase = xMargin; // left edge at x = 0
			// The dB chart's yBase is its top edge, one bottom margin and one top margin below the
			// first chart. Values at or below 0 plot downward from here, and the frequency axis is
			// drawn plotHeight lower.
			yBase = plotHeight + yMarginTop * 2 + yMarginBottom;

			// windowFunctionScale is reused here as pixels per dB for the transform chart.
			Utils.calibrateY(g2d, windowFunctionScale, niceDBLimit,
					niceDBLimit, xBase, yBase, plotWidth, Utils.AxisOmit0.KEEP0,
					Utils.AxisOmitNeg.OMIT_NEG,
					Utils.AxisExtendYticks.NO_EXTEND_Y_TICKS,
					Utils.AxisLeftRight.AXIS_LEFT, 4,
					Utils.getAmplitudeDBLabel(), ourGUI.getFontSettings());

			Utils.calibrateX(g2d,
					((double) plotWidth) / 2.0 / ((double) binLimit), 0.0,
					(double) binLimit, xBase + plotWidth / 2, yBase
							+ plotHeight, Utils.AxisOmit0.KEEP0,
					Utils.AxisOmitNeg.KEEP_NEG, 5, "Frequency Offset [bins]",
					ourGUI.getFontSettings());

			int prevLeftX = xBase;
			int prevRightX = xBase + plotWidth;
			// The first segment starts from the last transform sample at both edges. Every value
			// is clamped to dBLimit so the curve never drops below the axis range.
			double limitedY = Math.max(dBLimit, windowFT
					.getBinByIndex(windowFT.getSize() - 1).getAmplitudeLin());
			prevScaledY = yBase
					- (int) Math.round(limitedY * windowFunctionScale);

			g2d.setColor(ourGUI.getColorSettings().getPlotColor());
			// Walks from the outer edges inward and draws the left and right halves together as
			// mirror images, so bin 0 lands at the centre and binLimit at both edges. With
			// binLimit 40, plotWidth 511 and extendedN 8192, samplesPerFreq is about 16.03 and
			// samplesPerPixel about 2.51, so i = 255 reads sample 640, close to bin 40 (about
			// 641).
			for (int i = plotWidth / 2; i >= 0; i--) {
				int sample = (int) Math.round(i * samplesPerPixel);
				// to prevent ArrayIndexOutOfBoundsException
				sample = Math.min(sample, windowFT.getSize() - 1);

				limitedY = Math.max(dBLimit, windowFT.getBinByIndex(sample)
						.getAmplitudeLin());

				int scaledY = yBase
						- (int) Math.round(limitedY * windowFunctionScale);
				g2d.drawLine(prevLeftX, prevScaledY, prevLeftX + 1, scaledY);
				g2d.drawLine(prevRightX, prevScaledY, prevRightX - 1, scaledY);
				prevLeftX++;
				prevRightX--;
				prevScaledY = scaledY;
			}

			// calculate main lobe width in bins
			mlWidth = mainLobeWidth(windowFT, samplesPerFreq);

			// only show three digits
			mlWidthValue.setText(String.format("%.3f", mlWidth));

			// side lobe start in FFT, center to end, need bin offset, not
			// actual frequency; excludes main lobe from max search
			int sideLobes = (int) Math.ceil(mlWidth) * extendedN / windowWidth;

			// search FFT for maximum side lobe, both + and - sides have the
			// same sidelobe values
			int maxSideLobeIdx = sideLobes;
			// sideLobes skips ceil(mlWidth) bins converted to transform samples, multiplying
			// before dividing in integers. With mlWidth 1.5, width 511 and extendedN 8192 this is
			// 2 * 8192 / 511 = 32. The found index is converted back the same way: 32 * 511 / 8192
			// is about 2.0 bins.
			maxSideLobeValue = -Double.MAX_VALUE;
			for (int i = sideLobes; i < windowFT.getSize(); i++) {
				if (windowFT.getBinByIndex(i).getAmplitudeLin() > maxSideLobeValue) {
					maxSideLobeValue = windowFT.getBinByIndex(i)
							.getAmplitudeLin();
					maxSideLobeIdx = i;
				}
			}

			// side lobe frequency in bins
			maxSideLobeF = ((double) maxSideLobeIdx) * windowWidth / extendedN;

			nenbw = calcNenbw(windowFunction);
			enbwCF = enbwCorrection(nenbw);

			// If formatting throws, the dialog is shown and the label is set to this empty string.
			String result = "";
			// output results
			try {
				result = "<html>Window width: "
						+ windowWidth
						+ "   Transform width:"
						+ extendedN
						+ "<br>Main Lobe Width [bins]: "
						+ String.format("%.3f", mlWidth)
						+ "   NENBW: "
						+ String.format("%.3f", nenbw)
						+ " Correction Factor: "
						+ String.format("%.3f", enbwCF)
						+ " dB<br>Max Side Lobe Freq.: "
						+ String.format("%.3f", maxSideLobeF)
						+ "   Max. Side Lobe dB: "
						+ String.format("%.3f", maxSideLobeValue)
						+ "<br></html>";
			} catch (IllegalFormatException f) {
				JOptionPane.showMessageDialog(ourFrame,
						"WindowFunctionWindow.paint\n"
								+ "Illegal format exception in DFT: "
								+ f.getMessage());
			} catch (FormatterClosedException c) {
				JOptionPane.showMessageDialog(ourFrame,
						"WindowFunctionWindow.paint\n"
								+ "Formatter closed exception in DFT:"
								+ c.getMessage());
			}
			// put results into window
			resultLabel.setText(result);

		} // paintComponent

	} // functionPanel

	// ----------------------------------------------------
	// returns main lobe width in bins
	// basic strategy: find first side lobe
	private double mainLobeWidth(SpectrumBinList spectrum, double samplesPerFreq) {

		// samplesPerFreq is transform samples per bin, so the search starts one bin out from the
		// centre and walks outward while the amplitude does not rise. The first rise marks the
		// first side lobe. The result is the last non-rising index converted to bins, or the last
		// index if no rise occurs. The spectrum must hold more than floor(samplesPerFreq) samples.
		int startSample = (int) Math.floor(samplesPerFreq);
		double currentAmp = spectrum.getBinByIndex(startSample)
				.getAmplitudeLin();
		double result = 0.0;

		for (int i = startSample; i < spectrum.getSize(); i++) {
			if (spectrum.getBinByIndex(i).getAmplitudeLin() > currentAmp) {
				break; // done, first sidelobe found
			}
			currentAmp = spectrum.getBinByIndex(i).getAmplitudeLin();
			result = ((double) i) * windowWidth / extendedN;
		}
		return result;
	}// of mainLobeWidth

	// Normalized Equivalent Noise Bandwidth
	private double calcNenbw(double[] window) {
		double s1 = 0.0;
		double s2 = 0.0;
		for (double element : window) {
			s1 = s1 + element;
			s2 = s2 + element * element;
		}
		// NENBW = N * sum(w^2) / (sum w)^2. A rectangular window of ones gives N*N/N^2 = 1; a Hann
		// window gives about 1.5. If the samples sum to zero, this yields Infinity or NaN rather
		// than an exception.
		return (((double) window.length) * s2) / (s1 * s1);
	}// calcNenbw

	// Equivalent Noise Bandwidth in dB
	private double enbwCorrection(double nenbw) {
		// An nenbw of 1 gives 0 dB, and 1.5 gives about 1.76 dB.
		return 10.0 * Math.log10(nenbw);
	} // enbwCorrection

}
