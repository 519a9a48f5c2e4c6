package roundtrip;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>
 * Contains the display elements and options for the Fourier Transform.
 */
class AnalyPanelTransform extends JPanel {

	private static final long serialVersionUID = 1L;

	private FRTmain mainGUI;

	private JPanel ourPanel;

	private AnalysisParameters analysisParams;

	/**
	 * Indicates the current spectrum scale status
	 */
	enum SpectrumScale {
		SPECTRUM_LINEAR,
		SPECTRUM_LOG_FS,
		SPECTRUM_LOG_REL
	}

	// Fourier transforms combinations
	/**
	 * FT types - single transform, averaged or short-time Fourier transform
	 */
	enum FTcombine {
		FT_SINGLE,
		FT_AVERAGED,
		FT_STFT
	}

	private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);

	private NumberFormat genFormat = NumberFormat.getInstance(Locale.getDefault());

	private JLabel functionLabel = new JLabel("Window:");

	private JComboBox<String> ftWindowBox = new JComboBox<String>(WindowFunction.windowNames);
	private String ftWindowBoxTip = "Select the window function for smoothing";

	// Local labels for the parameter fields (along with common parameter fields below)
	private JLabel ftParameter1Label = new JLabel("none");
	private String ftParameter1LabelTip = "Parameter for window function";

	private JLabel ftParameter2Label = new JLabel("none");

	private JTextField ftParameter1Field = new JTextField();
	private String ftParameter1FieldTip = "Parameter 1 for window function";

	private JTextField ftParameter2Field = new JTextField();

	private String ftGaussianParameterTip = "The sigma value controls the width of the Gaussian window function";
	private String ftDolphParameterTip = "The negative decibels of the sidelobe levels from the mainlobe peak";
	private String ftKaiserParameterTip = "The alpha value controls shape of the Kaiser-Bessel window function";
	private String ftTukeyParameterTip = "The alpha value controls the shape of the Tukey window function - 0 = rectangle, 1 = Hann";
	private String ftExponentialParameterTip = "The tau value controls the time constant";
	
	private String ftRV1Parameter1Tip = "The rank of Rife-Vincent class I window - an integer between 0 and 6";
	private String ftRV2Parameter2Tip = "Rife-Vincent class II desired side-lobe dB";
	private String ftRV2ParameterTip = "The rank of Rife-Vincent class II window - an integer between 1 and 10.";
	private String ftRV3ParameterTip = "The rank of Rife-Vincent class III window - an integer between 2 and 4.";

	private JButton ftWindowDetailButton = new JButton("Details");
	private String ftWindowDetailButtonTip = "Show details of the window function in a separate pop-up";

	/**
	 * Option to select Discrete Fourier Transform - selects whether the Discrete Fourier Transform (DFT)
	 * should be used for frequency analysis.
	 * DFT works for any number of points, not necessarily 2^N points of FFT.
	 */
	private JRadioButton dftButton = new JRadioButton("DFT");
	private String dftButtonTip = "Analyse with Discrete Fourier Transform";

	/**
	 * Option to select Fast Fourier Transform - selects whether the Fast Fourier Transform (FFT)
	 * should be used for frequency analysis.
	 * This is much quicker then DFT for large files, but requires that the number of points is a 2^N
	 * (where N is an integer) and will increase the FFT result window to the next higher power of 2.
	 * E.g. a window size of 400 will be expanded to include 112 zeroes at the end of the window to increase
	 * it to 512 (= 2^9).
	 * The default is DFT, select this alternative if the file is large.
	 */
	private JRadioButton fftButton = new JRadioButton("FFT");
	private String fftButtonTip = "Analyse with Fast Fourier Transform - Window size will be increased to a power of 2";

	// choose Chirp-Z Transform
	private JRadioButton cztButton = new JRadioButton("CZT");
	private String cztButtonTip = "Analyse with Chirp-Z Transform - set parameters below";

	private JLabel zeroPadLabel = new JLabel("Zero pad");

	/**
	 * Whole numbers from 0 upwards, in steps of 1.
	 */
	private SpinnerNumberModel zeroPadModel = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
	private JSpinner zeroPadSpinner = new JSpinner(zeroPadModel);
	private String zeroPadTip = "Set the number of zero amplitude samples to add to the end of the window.";

	// Chirp-Z Transform (CZT) settings
	private JPanel cztPanel = new JPanel(flowLayoutLeft);
	private JLabel f0Label = new JLabel("f\u2080");
	private JTextField f0Field = new JTextField(5);
	private String f0Tip = "Enter the starting frequency for the Chirp-Z transform in Hz";

	private JLabel fNLabel = new JLabel("f\u2099");
	private JTextField fMaxField = new JTextField(5);
	private String fMaxtip = "Enter the end frequency for the Chirp-Z transform in Hz";

	private JLabel deltaFLabel = new JLabel("\u0394f");
	private JTextField deltaField = new JTextField(5);
	private String deltaFtip = "Enter the frequency step for the Chirp-Z transform in Hz";

	private JLabel cztStepsLabel = new JLabel("= x steps");
	private String cztStepsTip = "This shows the resulting number of frequency steps";

	// spectrum log/lin scaling
	private JCheckBox ftFilterDCbox = new JCheckBox("Filter DC");
	private String ftFilterDCTip = "Check to filter out DC before doing Fourier Transform";

	private JRadioButton ftLinButton = new JRadioButton("Lin");
	private String ftLinButtonTip = "Show spectrum on linear amplitude scale";

	private JRadioButton ftLogFSButton = new JRadioButton("Log FS");
	private String ftLogAbsButtonTip = "Show spectrum on a decibels full scale, i.e. relative to the maximum possible amplitude for the sample size";

	private JRadioButton ftLogRelButton = new JRadioButton("Log Rel.");
	private String ftLogRelButtonTip = "Show the spectrum on a logarithmic dB scale relative to the maximum amplitude of the file";

	// Frame type options
	// first type
	private JRadioButton ftSingleButton = new JRadioButton("Single");
	private String ftSingleTip = "Selects a single Fourier Transform (DFT or FFT)";

	// second type
	private JRadioButton ftAveragedButton = new JRadioButton("Averaged");
	private String ftAveragedtip = "Selects an average of multiple overlapping DFTs or FFTs. Set the number of Frames and the Step between frames";

	// third type
	private JRadioButton ftStftButton = new JRadioButton("STFT");
	private String ftSftTip = "Selects a Short Time Fourier Transform. Set the number of Frames and the Step between frames";

	// last row of options and buttons
	// frames duration
	private JPanel ftFramesPanel = new JPanel(flowLayoutLeft);

	private JLabel nFramesLabel = new JLabel("Frames:");

	private JTextField nFramesField = new JTextField(5);
	private String nFramesTip = "Set the number of analysis frames for averaging or STFT";

	private JLabel stepLabel = new JLabel("Step:");

	private JTextField stepSamplesField = new JTextField(5);
	private String stepTip = "Set the step size, the number of samples between one frame and the next";

	private JLabel durationLabel = new JLabel("");
	private String durationLabelTip = "This shows the overall duration analysed by the averaged or STFT transforms.";

	// buttons
	private JButton buttonLoadMarks = new JButton("Load Marks");
	private String loadMarksTip = "Load the marks from the last import";

	private JButton buttonAnalyse = new JButton("Do Transform");
	private String analyseTip = "Start the analysis";

	private JButton cancelButton = new JButton("Cancel");
	private String cancelTip = "Cancel the currently running transform.";
	private JLabel calcLabel = new JLabel("Calculating");

	// controlling variables
	private boolean ftRunning;

	/**
	 * True at start, after a cancel and after a new file; false only after a successful transform.
	 */
	private boolean ftStopped;

	/**
	 * One spectrum list per frame, indexed by frame number.
	 */
	private SpectrumBinList freqResults[];

	private FTrunner ourFTrunner;

	// The FFT window function values, calculated by the WindowFunction class
	private double windowFunction[];

	// Maximum of the windowFunction - used for presenting the windowFunction
	private double windowFunctionMax;

	// Variables to store parameter values for the FFT window functions
	private double ftWindowParameter1 = 0.5; // generic

	private double ftWindowParameter2 = 60.0;  // generic

	// parameters of the individual window functions
	private double gaussianSigma = WindowFunction.DEFAULT_GAUSSIAN_SIGMA;
	private double dolphDB = WindowFunction.DEFAULT_DOLPH_DB;
	private double kaiserAlpha = WindowFunction.DEFAULT_KAISER_ALPHA;
	private double tukeyAlpha = WindowFunction.DEFAULT_TUKEY_ALPHA;
	private double exponentialTau = WindowFunction.DEFAULT_EXPONENTIAL_TAU;

	private int rv1Rank = 1;
	private int rv2Rank = 1;
	private int rv3Rank = 2;
	private double rv2SideLobe = WindowFunction.DEFAULT_RV2_SIDELOBE;

	private WindowFunctionWindow infoWindow;

	private long mainStart;

	private double ftElapsedTime;

	private JProgressBar[] ftProgressBars;

	/**
	 * Number of processors that may be used for concurrent transforms
	 */
	private int nAvailProcessors;
	private int nUsedProcessors;

	private FourierTransform.FTtype dFTfFTcZT;

	// Chirp-Z Transform (CZT) settings
	private double cztF0 = DEFAULT_CZT_F0;
	private double cztFmax = DEFAULT_CZT_F_MAX;
	private double cztDeltaF = DEFAULT_CZT_DELTA_F;
	private int cztSteps = DEFAULT_CZT_N_STEPS;

	private AnalyPanelTransform.FTcombine currentFTcombine;

	private AnalyPanelTransform.SpectrumScale currentSpectrumScale;

	private int ftStepSamples;
	/**
	 * ftNframes is the count entered for averaged or STFT runs; nFrames is the count in effect,
	 * which is 1 for a single transform.
	 */
	private int ftNframes = 1;
	private int nFrames = 1;

	/**
	 * Starts true so that the first result resets zoom and pan.
	 */
	private boolean resetZoomPan = true;

	private final static int DEFAULT_STEP_SAMPLES = 50;
	private final static int DEFAULT_N_FRAMES = 2;

	// Chirp-Z Transform (CZT) settings
	private final static double DEFAULT_CZT_F0 = 100.0;

	private final static double DEFAULT_CZT_DELTA_F = 1.0;

	private final static int DEFAULT_CZT_N_STEPS = 100;

	private final static double DEFAULT_CZT_F_MAX = 110.0;

	private WindowFunction ourWindowFunction;

	/**
	 * Listens to text fields for FT step and number of frames
	 */
	private FocusListener stftFieldListener = new FocusListener() {

		@Override
		public void focusGained(FocusEvent f) {
			// The selectAll is deferred to a later event so that it runs after focus handling is
			// complete, instead of being undone by the caret placed by the click that gave focus.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					JTextField field = (JTextField) f.getSource();
					field.selectAll();
				}
			});
		}

		@Override
		public void focusLost(FocusEvent f) {
			// A temporary loss of focus, such as a switch to another window, skips validation. The
			// value is checked when focus leaves for good.
			if (f.isTemporary()) {
				return;
			}

			JTextField field = (JTextField) f.getSource();

			if (field == stepSamplesField) {
				int tmp = DEFAULT_STEP_SAMPLES;
				boolean stepOK = true;

				try {
					tmp = Integer.parseInt(field.getText());
				} catch (NumberFormatException e) {
					JOptionPane.showMessageDialog(mainGUI,
							"AnalyPanelTransform.focusLost (stftField)\nInvalid number in step Samples field");
					stepOK = false;
				}

				if (stepOK && tmp < 1) {
					JOptionPane.showMessageDialog(mainGUI,
							"AnalyPanelTransform.focusLost (stftField)\nStep Samples must be at least 1");
					stepOK = false;
				}

				// On bad input the previous step value stays in effect; the field text is left as
				// typed.
				if (stepOK) {
					ftStepSamples = tmp;
				}

			} else if (field == nFramesField) {
				int tmp = DEFAULT_N_FRAMES;
				boolean framesOK = true;

				try {
					tmp = Integer.parseInt(field.getText());
				} catch (NumberFormatException e) {
					JOptionPane.showMessageDialog(mainGUI,
							"AnalyPanelTransform.focusLost (stftField)\nInvalid number in duration Frames field");
					framesOK = false;
				}

				if (framesOK ) {
					// One frame is chosen with the Single option, so the Frames field accepts only
					// 2 or more.
					if (tmp < 2) {
						JOptionPane.showMessageDialog(mainGUI,
								"AnalyPanelTransform.focusLost (stftField)\nFrames must be at least 2");
						framesOK = false;
					}

					if (framesOK) {
						ftNframes = tmp;
					}
				}	

			} else {
				JOptionPane.showMessageDialog(mainGUI,
						"AnalyPanelTransform.focusLost (stftField)\nFocus listener on non-existent field");
			}

			// check the last frame does not go beyond the end of the file

			if (analysisParams.getAnalysisWindow() != null) {
				// Frames must fit in the file: the last frame starts at mark1 + (frames - 1) *
				// step and runs for one window. For example, mark1 = 1000, 10 frames, step 50 and
				// window 400 reach 1000 + 450 + 400 = 1850, which is more than a file of 1800
				// samples holds.
				if (analysisParams.getAnalysisWindow().getFtInputPanel().getMark1Samples()
						+ (( ftNframes - 1) * ftStepSamples)
						+ analysisParams.getAnalysisWindow().getFtInputPanel().getWindowSize()
						> analysisParams.getReadFilePanel().getRawWave().getFrameLength()) {
					// The frame count is cut to (length - mark1 - window) / step, rounded down,
					// plus one. With the numbers above this gives (1800 - 1000 - 400) / 50 + 1 = 9,
					// and the last frame then ends at 1000 + 400 + 400 - 1 = 1799.
					ftNframes = Math.max(1, (int) (((double) analysisParams.getReadFilePanel().getRawWave().getFrameLength()
							- analysisParams.getAnalysisWindow().getFtInputPanel().getMark1Samples()
							- (analysisParams.getAnalysisWindow().getFtInputPanel().getWindowSize()))
							/ ftStepSamples) + 1);
					nFramesField.setText(String.valueOf(ftNframes));
					nFrames = ftNframes;
					JOptionPane.showMessageDialog(mainGUI,
							"AnalyPanelTransform.focusLost (stftField)\nThe selected frames go beyond the end of the file.\n The number of frames has been reduced to make it fit");
				}
			}

			// Changing the frame setup drops the old results: one empty list per frame.
			nFrames = ftNframes;
			freqResults = new SpectrumBinList[nFrames];
			for (int i = 0; i < nFrames; i++) freqResults[i] = new SpectrumBinList();
			// Recomputes the displayed duration for the new frame setup.
			analysisParams.updateDuration();
			if (analysisParams.getAnalysisWindow() != null) {
				analysisParams.getAnalysisWindow().setCurrentVideoFrame(0);
				analysisParams.getAnalysisWindow().getSpectrumPanel().getSpectrumPlotPanel().setFrame(0);
				analysisParams.getAnalysisWindow().getFtInputPanel().setAnalysisIsStale(true);
				enDisableSendToSynth();
				analysisParams.getAnalysisWindow().repaint();
			}
		}
	};

	/**
	 * Listens to radio buttons for type of FT used - DFT; FFT or CZT
	 */
	private ActionListener ftTypeButtonListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {

			if (e.getSource() == dftButton) {
				changeFTtype(FourierTransform.FTtype.DFT);
			} else if (e.getSource() == fftButton) {
				changeFTtype(FourierTransform.FTtype.FFT);
			} else if (e.getSource() == cztButton) {
				changeFTtype(FourierTransform.FTtype.CZT);
			} else {
				JOptionPane.showMessageDialog(mainGUI,
						"AnalyPanelTransform.actionPerformed\nDDFT/FFT/CZT Type action listener on non-existent field");
			}
		}
	};

	/**
	 * Listens to the CZT text fields for f0, fN and delta F
	 */
	private FocusListener cztFieldListener = new FocusListener() {

		@Override
		public void focusGained(FocusEvent f) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					JTextField field = (JTextField) f.getSource();
					field.selectAll();
				}
			});
		}

		@Override
		public void focusLost(FocusEvent f) {
			if (f.isTemporary()) {
				return;
			}

			JTextField field = (JTextField) f.getSource();

			// genFormat follows the default locale, so the decimal separator is locale dependent.
			// Empty or non-numeric text makes the value fall back to the default rather than keep
			// the previous one.
			if (field == f0Field) {
				double newF0 = DEFAULT_CZT_F0;
				Number tmp;
				try {
					tmp = genFormat.parse(field.getText());
					newF0 = tmp.doubleValue();
				} catch (Exception n) {
					JOptionPane.showMessageDialog(mainGUI,
							"AnalyPanelTransform.focusLost (cztField)\nInvalid number " + n + " " + field.getText() + " in CZT f0");
				}
				cztF0 = newF0;
			} else if (field == deltaField) {
				double newDeltaF = DEFAULT_CZT_DELTA_F;
				Number tmp;
				try {
					tmp = genFormat.parse(field.getText());
					newDeltaF = tmp.doubleValue();
				} catch (Exception n) {
					JOptionPane.showMessageDialog(mainGUI,
							"AnalyPanelTransform.focusLost (cztField)\nInvalid number " + n + " " + field.getText() + " in CZT delta F");
				}
				cztDeltaF = newDeltaF;
			} else if (field == fMaxField) {
				double newFmax = DEFAULT_CZT_F_MAX;
				try {
					Number tmp = genFormat.parse(field.getText());
					newFmax = tmp.doubleValue();
				} catch (Exception e) {
					JOptionPane.showMessageDialog(mainGUI,
							"AnalyPanelTransform.focusLost (cztField)\nInvalid number " + e + " " + field.getText() + " in CZT fN field");
				}
				cztFmax = newFmax;
			} else {
				JOptionPane.showMessageDialog(mainGUI,
						"AnalyPanelTransform.focusLost (cztField)\nFocus listener on non-existent field");
			}
			// The step count is recomputed after every CZT field edit, valid or not.
			cztParameterActions();
		}
	};

	/**
	 * Listens to radio buttons for type of FT combine used - single, averaged or STFT
	 */
	private ActionListener ftCombineButtonListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {

			// The mode is read from the selected button rather than the event source.
			if (ftSingleButton.isSelected()) {
				currentFTcombine = FTcombine.FT_SINGLE;
				nFrames = 1;
				freqResults = new SpectrumBinList[nFrames];
				freqResults[0] = new SpectrumBinList();
				// Single mode has only frame 0, so the video frame is reset to it.
				if (analysisParams.getAnalysisWindow() != null) analysisParams.getAnalysisWindow().setCurrentVideoFrame(0);
				enDisableFrames(false);
			} else if (ftAveragedButton.isSelected()) {
				currentFTcombine = FTcombine.FT_AVERAGED;
				nFrames = ftNframes;
				enDisableFrames(true);
			} else {
				currentFTcombine = FTcombine.FT_STFT;
				nFrames = ftNframes;
				enDisableFrames(true);
			}

			if (analysisParams.getAnalysisWindow() != null) {
				analysisParams.getAnalysisWindow().getFtInputPanel().setAnalysisIsStale(true);
				analysisParams.getAnalysisWindow().repaint();
			}
		}
	};

	/**
	 * Listens to the linear/log scale options for the spectrum
	 */
	private ActionListener ftLogLinButtonListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {

			setFtLinLog();
			if (analysisParams.getAnalysisWindow() != null) {
				analysisParams.getResultsPanel().updateResults();
				analysisParams.getAnalysisWindow().repaint();
				enDisableSendToSynth();
			}

		}
	};

	/**
	 * Listens to the Fourier Transform window function combo box
	 */
	private ActionListener ftWindowBoxListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {

			JComboBox<?> which = (JComboBox<?>) e.getSource();
			String winFunction = (String) which.getSelectedItem();

			ftShowWindowParameter(winFunction);
			setParameterFields(winFunction);
			which.transferFocus();
			// This must run after setParameterFields, which loads the generic parameters for the
			// newly selected function.
			calculateWindowFunction();
		}
	};

	/**
	 * Listens to both FFT window function parameter text fields
	 */
	private FocusListener ftParameterFieldListener = new FocusListener() {

		@Override
		public void focusGained(FocusEvent f) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					JTextField field = (JTextField) f.getSource();
					field.selectAll();
				}
			});
		}

		@Override
		public void focusLost(FocusEvent f) {
			if (f.isTemporary()) {
				return;
			}

			// The window function is recalculated only for valid values; on invalid values
			// validateParameter has already restored the fields.
			if (validateParameter((String) ftWindowBox.getSelectedItem())) {
				calculateWindowFunction();
			}
		}
	};

	/**
	 * Initialises all the fields in the Transform Panel 
	 * 
	 * @param ap the AnalysisParameters of the program for access to other classes and methods
	 * @param ourGUI pointer to the FRT-GUI for modal dialogs and setting title bar text etc
	 */
	void initAnalyPanelTransform(AnalysisParameters ap, FRTmain ourGUI) {

		this.mainGUI = ourGUI;
		this.ourPanel = this;
		this.analysisParams = ap;

		ftWindowBox.setToolTipText(ftWindowBoxTip);
		ftParameter1Label.setToolTipText(ftParameter1LabelTip);
		ftParameter1Field.setToolTipText(ftParameter1FieldTip);
		ftWindowDetailButton.setToolTipText(ftWindowDetailButtonTip);

		ftSingleButton.setToolTipText(ftSingleTip);
		ftAveragedButton.setToolTipText(ftAveragedtip);
		ftStftButton.setToolTipText(ftSftTip);

		dftButton.setToolTipText(dftButtonTip);
		fftButton.setToolTipText(fftButtonTip);
		cztButton.setToolTipText(cztButtonTip);
		zeroPadLabel.setToolTipText(zeroPadTip);
		zeroPadSpinner.setToolTipText(zeroPadTip);
		// The "#" pattern shows whole numbers without grouping separators.
		zeroPadSpinner.setEditor(new JSpinner.NumberEditor(zeroPadSpinner,"#"));

		f0Label.setToolTipText(f0Tip);
		f0Field.setToolTipText(f0Tip);
		fMaxField.setToolTipText(fMaxtip);
		deltaField.setToolTipText(deltaFtip);
		cztStepsLabel.setToolTipText(cztStepsTip);

		ftFilterDCbox.setToolTipText(ftFilterDCTip);
		ftLinButton.setToolTipText(ftLinButtonTip);
		ftLogFSButton.setToolTipText(ftLogAbsButtonTip);
		ftLogRelButton.setToolTipText(ftLogRelButtonTip);

		buttonLoadMarks.setToolTipText(loadMarksTip);
		// Enabled by the first import that fills the marks.
		buttonLoadMarks.setEnabled(false);
		buttonAnalyse.setToolTipText(analyseTip);

		nFramesLabel.setToolTipText(nFramesTip);
		nFramesField.setToolTipText(nFramesTip);
		stepLabel.setToolTipText(stepTip);
		stepSamplesField.setToolTipText(stepTip);
		durationLabel.setToolTipText(durationLabelTip);

		cancelButton.setToolTipText(cancelTip);

		freqResults = new SpectrumBinList[nFrames];
		for (int i = 0; i < nFrames; i++) {
			freqResults[i] = new SpectrumBinList();
			// Each frame starts with one placeholder bin, so the result lists are not empty before
			// the first transform. nFrames is still 1 here.
			SpectrumBin dBin = new SpectrumBin(1.0, 1.0, 0.0, 0.0, 0.0, 0.0);
			freqResults[i].addSpectrumBin(dBin);
		}

		// limit the processors used to two less than available, but at least 1
		nAvailProcessors = Math.max(Runtime.getRuntime().availableProcessors() - 2, 1); 

		// This selection is made before the combo box listener is attached, so it only fixes which
		// function the initial window below uses.
		ftWindowBox.setSelectedIndex(0);

		// start with default parameter vales
		ftParameter1Field.setText(String.format("%.1f", ftWindowParameter1));
		ftParameter2Field.setText(String.format("%.1f", ftWindowParameter2));

		// generate an initial default window function

		ourWindowFunction = new WindowFunction();
		// A placeholder window of fixed width with fixed parameters. calculateWindowFunction
		// replaces it once the analysis window supplies a real window size.
		int windowWidth = 5000;  // arbitrary
		double param1 = 1.0;
		double param2 = 60;
		windowFunction = ourWindowFunction.calculateWindowFunction((String) ftWindowBox.getSelectedItem(), windowWidth, param1, param2);

		ftRunning = false;
		ftStopped = true;

		JPanel wfParameterPanel1 = new JPanel(flowLayoutLeft);
		wfParameterPanel1.add(ftParameter1Label);
		wfParameterPanel1.add(ftParameter1Field);
		ftParameter1Label.setVisible(false);
		ftParameter1Field.setVisible(false);
		ftParameter1Field.setColumns(5);
		ftParameter1Field.setText("1");

		JPanel wfParameterPanel2 = new JPanel(flowLayoutLeft);
		wfParameterPanel2.add(ftParameter2Label);
		wfParameterPanel2.add(ftParameter2Field);
		ftParameter2Label.setVisible(false);
		ftParameter2Field.setVisible(false);
		ftParameter2Field.setColumns(5);
		ftParameter2Field.setText("1");

		// Package the two parameter fields into a vertical box
		Box parameterBox = Box.createVerticalBox();
		parameterBox.add(wfParameterPanel1);
		parameterBox.add(wfParameterPanel2);

		JPanel windowFunctionPanel = new JPanel(flowLayoutLeft);

		ftWindowBox.addActionListener(ftWindowBoxListener);
		ftWindowBox.setSelectedIndex(0);

		windowFunctionPanel.add(functionLabel);
		windowFunctionPanel.add(ftWindowBox);
		windowFunctionPanel.add(parameterBox);
		windowFunctionPanel.add(ftWindowDetailButton);

		ftParameter1Field.addFocusListener(ftParameterFieldListener);
		ftParameter2Field.addFocusListener(ftParameterFieldListener);

		// Listener for the "Details" button - shows details of the window function in a separate pop-up
		ftWindowDetailButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				GraphicsDevice gd;
				GraphicsConfiguration gc = null;
				Insets insets;
				int newX;
				int newY;

				// find the bounds of all the screens together
				GraphicsEnvironment g = GraphicsEnvironment.getLocalGraphicsEnvironment();
				GraphicsDevice[] devices = g.getScreenDevices();

				Rectangle virtualBounds = new Rectangle();
				// The union of every configuration's bounds gives the extent of the whole desktop
				// across all screens.
				for (GraphicsDevice device : devices) {
					GraphicsConfiguration[] configs = device.getConfigurations();
					for (GraphicsConfiguration config : configs)
						virtualBounds = virtualBounds.union(config.getBounds());
				}

				newX = 20;
				newY = 20;

				gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
				gc = gd.getDefaultConfiguration();

				// Each new details window cascades 20 pixels from the previous one on that
				// window's screen; a window at (100, 200) puts the next at (120, 220).
				if (infoWindow != null) {
					newX = infoWindow.getX()  + 20;
					newY = infoWindow.getY()  + 20;
					gc = infoWindow.getGraphicsConfiguration();
				}

				// Every click creates a new window; infoWindow then refers to the newest, which
				// the next click cascades from.
				infoWindow = new WindowFunctionWindow(gc, mainGUI);

				insets = getToolkit().getScreenInsets(gc);

				// When the window would pass the usable desktop height, it moves back near the
				// top, and likewise for the width.
				if (infoWindow.getSize().getHeight() + newY > virtualBounds.height - insets.bottom - insets.top) {
					newY = 40;   // wrap to top
				}
				if (infoWindow.getSize().getWidth() + newX > virtualBounds.width - insets.left - insets.right) {
					newX = 40;   // wrap to left
				}
				// The vertical position is offset from the top of the chosen screen; the
				// horizontal position is used as it is.
				infoWindow.setLocation(newX, gc.getBounds().y + newY);
			}
		});

		// FFT analysis options panel

		JPanel dftFftPanel = new JPanel(flowLayoutLeft);
		ButtonGroup ftGroup = new ButtonGroup();
		ftGroup.add(dftButton);
		ftGroup.add(fftButton);
		ftGroup.add(cztButton);

		dftButton.setSelected(true);
		// initial settings
		dFTfFTcZT = FourierTransform.FTtype.DFT;
		enDisableCZT(false);
		ftFilterDCbox.setSelected(false);

		dftButton.addActionListener(ftTypeButtonListener);
		fftButton.addActionListener(ftTypeButtonListener);
		cztButton.addActionListener(ftTypeButtonListener);

		dftFftPanel.add(dftButton);
		dftFftPanel.add(fftButton);
		dftFftPanel.add(cztButton);
		dftFftPanel.add(zeroPadLabel);
		dftFftPanel.add(zeroPadSpinner);
		zeroPadSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (analysisParams.getAnalysisWindow() != null) {
					analysisParams.getAnalysisWindow().getFtInputPanel().setAnalysisIsStale(true);
					analysisParams.getAnalysisWindow().repaint();
				}
			}
		});

		cztF0 = DEFAULT_CZT_F0;
		f0Field.setText(String.format("%.1f", cztF0));
		f0Field.addFocusListener(cztFieldListener);

		cztDeltaF = DEFAULT_CZT_DELTA_F;
		deltaField.setText(String.format("%.1f", cztDeltaF));
		deltaField.addFocusListener(cztFieldListener);

		cztFmax = DEFAULT_CZT_F_MAX;
		fMaxField.setText(String.format("%.1f", cztFmax));
		fMaxField.addFocusListener(cztFieldListener);

		cztSteps = DEFAULT_CZT_N_STEPS;
		// This replaces DEFAULT_CZT_N_STEPS with the count derived from f0, fN and delta F. The
		// defaults 100, 110 and 1.0 give 11.
		cztSteps = calculateCZTsteps();

		cztStepsLabel.setText("=" + String.valueOf(cztSteps) + " steps");

		cztPanel.add(f0Label);
		cztPanel.add(f0Field);
		cztPanel.add(fNLabel);
		cztPanel.add(fMaxField);
		cztPanel.add(deltaFLabel);
		cztPanel.add(deltaField);
		cztPanel.add(cztStepsLabel);

		//	spectrum scaling options panel
		JPanel ftScalingPanel = new JPanel(flowLayoutLeft);
		ButtonGroup linLogGroup = new ButtonGroup();
		linLogGroup.add(ftLinButton);
		linLogGroup.add(ftLogFSButton);
		linLogGroup.add(ftLogRelButton);
		ftLinButton.addActionListener(ftLogLinButtonListener);
		ftLogFSButton.addActionListener(ftLogLinButtonListener);
		ftLogRelButton.addActionListener(ftLogLinButtonListener);
		ftLinButton.setSelected(true);
		setFtLinLog();

		ftScalingPanel.add(ftFilterDCbox);
		ftScalingPanel.add(ftLinButton);
		ftScalingPanel.add(ftLogFSButton);
		ftScalingPanel.add(ftLogRelButton);

		// FTCombine single; averaged; STFT
		JPanel ftCombinePanel = new JPanel(flowLayoutLeft);
		ButtonGroup ftCombineGroup = new ButtonGroup();
		ftCombineGroup.add(ftSingleButton);
		ftCombineGroup.add(ftAveragedButton);
		ftCombineGroup.add(ftStftButton);
		ftSingleButton.setSelected(true);

		// initial settings
		currentFTcombine = FTcombine.FT_SINGLE;
		enDisableFrames(false);

		ftSingleButton.addActionListener(ftCombineButtonListener);
		ftAveragedButton.addActionListener(ftCombineButtonListener);
		ftStftButton.addActionListener(ftCombineButtonListener);

		ftCombinePanel.add(ftSingleButton);
		ftCombinePanel.add(ftAveragedButton);
		ftCombinePanel.add(ftStftButton);

		// Fourier Transform various frames
		ftFramesPanel.add(nFramesLabel);
		ftFramesPanel.add(nFramesField);
		ftFramesPanel.add(stepLabel);
		ftFramesPanel.add(stepSamplesField);
		ftFramesPanel.add(durationLabel);

		ftNframes = DEFAULT_N_FRAMES;

		nFramesField.setText(String.valueOf(ftNframes));
		nFramesField.setHorizontalAlignment(JTextField.LEFT);
		nFramesField.setCaretPosition(0);
		nFramesField.addFocusListener(stftFieldListener);

		ftStepSamples = DEFAULT_STEP_SAMPLES;
		stepSamplesField.setText(String.valueOf(ftStepSamples));
		stepSamplesField.setHorizontalAlignment(JTextField.LEFT);
		stepSamplesField.setCaretPosition(0);
		stepSamplesField.addFocusListener(stftFieldListener);

		JPanel buttonsPanel1 = new JPanel(flowLayoutLeft);
		buttonsPanel1.add(buttonLoadMarks);
		buttonsPanel1.add(buttonAnalyse);

		buttonLoadMarks.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// The marks array holds FT mark 1 and 2 at indexes 0 and 1, and decay mark 1 and 2
				// at indexes 2 and 3. Each is clamped to the last sample, e.g. 50000 in a
				// 48000-sample file becomes 47999.
				if (analysisParams.getAnalysisWindow() == null) return;
				int[] marks = analysisParams.getImExpPanel().getMarksArray();
				analysisParams.getAnalysisWindow().getFtInputPanel()
				.setMark1Samples(Math.min(marks[0], analysisParams.getReadFilePanel().getRawWave().getFrameLength() - 1));
				analysisParams.getAnalysisWindow().getFtInputPanel()
				.setMark2Samples(Math.min(marks[1], analysisParams.getReadFilePanel().getRawWave().getFrameLength() - 1));
				// Both marks are set before markMovedActions so the panel updates once with the
				// new pair.
				analysisParams.getAnalysisWindow().getFtInputPanel().markMovedActions();
				analysisParams.getAnalysisWindow().getDecayInputPanel()
				.setMark1Samples(Math.min(marks[2], analysisParams.getReadFilePanel().getRawWave().getFrameLength() - 1));
				analysisParams.getAnalysisWindow().getDecayInputPanel()
				.setMark2Samples(Math.min(marks[3], analysisParams.getReadFilePanel().getRawWave().getFrameLength() - 1));
				analysisParams.getAnalysisWindow().getDecayInputPanel().markMovedActions();
			}
		});

		buttonAnalyse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doTransformActions();
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ourFTrunner.cancel();
				ftRunning = false;
				ftStopped = true;
				analysisParams.getExpSpectrumPanel().enDisableToSynth(false);
				analysisParams.getExpSpectrumPanel().enDisableExpSpectrum(false);
				analysisParams.getInterpolationPanel().enDisableFields(false);

				analysisParams.getAnalysisWindow().getFtInputPanel().setAnalysisIsStale(true);
				analysisParams.getResultsPanel().updateResults();
			}
		});

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		TitledBorder ftPanelTitle = new TitledBorder(AnalysisParameters.PANELS_BORDER, "Fourier Transform", TitledBorder.LEFT,
				TitledBorder.CENTER);

		setBorder(ftPanelTitle);

		add(windowFunctionPanel);
		add(dftFftPanel);
		add(cztPanel);

		add(ftScalingPanel);
		add(ftCombinePanel);
		add(ftFramesPanel);
		add(buttonsPanel1);
	}

	/**
	 * Do the transform actions
	 * <ul>
	 * <li>verifies the transform parameters
	 * <li>sets the state variables ftRunning
	 * <li>creates an FTrunner thread to process the frame of points
	 * <li>sets up progress bars in the results panel for each processor 
	 * </ul>
	 */
	private void doTransformActions() {

		// check CZT settings can be used
		if (dFTfFTcZT.equals(FourierTransform.FTtype.CZT)) {
			// The CZT settings are checked before any state changes, so a rejected CZT leaves
			// ftRunning false and the previous results in place.
			if (!validateCZT()) {
				return;
			}
		}

		// set up global fields to define the analysis done
		nFrames = 1;
		nUsedProcessors = 1;

		ftRunning = true;
		// The current scale setting is captured when the transform starts.
		setFtLinLog();

		switch (currentFTcombine) {
		// create an array of frames for non-single cases
		case FT_SINGLE:
			nFrames = 1;
			nUsedProcessors = 1;
			break;

		case FT_AVERAGED:
			nFrames = ftNframes;
			// One worker per frame, capped at the available processors. With 6 available, 4 frames
			// use 4 processors and 20 frames use 6.
			nUsedProcessors = Math.min(nAvailProcessors, nFrames);
			break;

		case FT_STFT:
			nFrames = ftNframes;
			nUsedProcessors = Math.min(nAvailProcessors, nFrames);
			break;
		default:
			JOptionPane.showMessageDialog(ourPanel,
					"AnalyPanelTransform.doTransformActions\nUnknown FT Combine in doTransform()");
		}

		// Check that the end of the last FFT window is not too near the end of the file
		if (!currentFTcombine.equals(FTcombine.FT_SINGLE)) {
			// Same end-of-file rule as the Frames field, but here the run is refused instead of
			// the frames being reduced. Single transforms skip this check.
			if (analysisParams.getAnalysisWindow().getFtInputPanel().getMark1Samples()
					+ ((nFrames - 1) * ftStepSamples)
					+ analysisParams.getAnalysisWindow().getFtInputPanel().getWindowSize()
					> analysisParams.getReadFilePanel().getRawWave().getFrameLength()) {
				JOptionPane.showMessageDialog(mainGUI,
						"AnalyPanelTransform.doTransformActions\nThe selected frames go beyond the end of the file.\n Reduce the window size, reduce the number of frames, or shift the window backwards.");
				// Nothing has been disabled yet, so clearing ftRunning is all that is needed to
				// leave the panel usable.
				ftRunning = false;
				return;
			}
		}

		// A fresh, empty list for every frame; the runner fills them.
		freqResults = new SpectrumBinList[nFrames];
		for (int i = 0; i < nFrames; i++) {
			freqResults[i] = new SpectrumBinList();
		}

		// The timer starts before the window function is computed, so the reported elapsed time
		// includes that step.
		mainStart = System.nanoTime();

		// initialises the window function to the window size
		calculateWindowFunction();

		// disable the menus and buttons while transforms are being done
		analysisParams.getReadFilePanel().enDisableOpenFile(false);
		buttonAnalyse.setEnabled(false);
		analysisParams.getExpSpectrumPanel().enDisableToSynth(false);
		analysisParams.getExpSpectrumPanel().enDisableExpSpectrum(false);
		analysisParams.getInterpolationPanel().enDisableFields(false);

		ftProgressBars = new JProgressBar[nUsedProcessors];
		JPanel ftProgressPanel = new JPanel();

		ftProgressPanel.setLayout(new BoxLayout(ftProgressPanel, BoxLayout.Y_AXIS));
		cancelButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		ftProgressPanel.add(cancelButton);

		JPanel cancelPanel = new JPanel(flowLayoutLeft);
		cancelPanel.add(calcLabel);

		JLabel processorsLabel = new JLabel();
		processorsLabel.setText("using " + nUsedProcessors + " of " + Runtime.getRuntime().availableProcessors() + " processors");
		cancelPanel.add(processorsLabel);

		// A Swing component has only one parent, so this moves the cancel button out of
		// ftProgressPanel into the row with the calculating label.
		cancelPanel.add(cancelButton);

		ftProgressPanel.add(cancelPanel);

		// One progress bar per worker, ranging from 0 to 100. Only the width is fixed at 200
		// pixels; the preferred height is kept.
		for (int i = 0; i < nUsedProcessors; i++) {
			JProgressBar tmpPB = new JProgressBar(0, 100);
			tmpPB.setValue(0);
			tmpPB.setStringPainted(true);
			Dimension prefSize = tmpPB.getPreferredSize();
			prefSize.width = 200;
			tmpPB.setPreferredSize(prefSize);
			ftProgressBars[i] = tmpPB;

			JPanel tmpPBpanel = new JPanel(flowLayoutLeft);
			JLabel tmpPBlabel = new JLabel("Processor " + String.format("%3d", i + 1));
			tmpPBpanel.add(tmpPBlabel);
			tmpPBpanel.add(tmpPB);
			ftProgressPanel.add(tmpPBpanel);
		}

		analysisParams.getResultsPanel().showFTprogress(ftProgressPanel);

		// start the frequency transforms
		ourFTrunner = new FTrunner(analysisParams,
				analysisParams.getAnalysisWindow().getFtInputPanel().getMark1Samples(),
				analysisParams.getAnalysisWindow().getFtInputPanel().getWindowSize(), nFrames,
				ftStepSamples, ftProgressBars, dFTfFTcZT, currentFTcombine);
	}

	/**
	 * Called from the FTrunner to take over after the FT transforms have been completed
	 * <ul>
	 * <li>sets up spectra and results panels for displaying results
	 * <li>enables or disables menu items which are not usable without an FT transform etc
	 * </ul>
	 */
	public void ftDoneActions() {

		freqResults = ourFTrunner.getFTResult();
		// Analyse, Open File and the marks come back after every run, also after a cancel or an
		// empty result; the other controls come back only after a successful run.
		buttonAnalyse.setEnabled(true);
		ftRunning = false;
		ftStopped = true;
		analysisParams.getReadFilePanel().enDisableOpenFile(true);

		// The null check comes before indexing freqResults[0]. A run counts as successful only if
		// it was not cancelled and the first frame has at least one bin.
		if (!ourFTrunner.isCancelled() && freqResults != null && freqResults[0].getSize() > 0) {

			// update the video frame position scroller
			analysisParams.getAnalysisWindow().setCurrentVideoFrame(0);
			analysisParams.getAnalysisWindow().getSpectrumPanel().getSpectrumPlotPanel().setFrame(0);
			analysisParams.getAnalysisWindow().getVideoPanel().updateFrame();

			// resetZoomPan is true on the first result and after a change of transform type, so
			// zoom and pan reset only then.
			if (resetZoomPan) {
				analysisParams.getAnalysisWindow().getSpectrumPanel().spectrumPanLimits();
				// reset the scrollers
				analysisParams.getAnalysisWindow().getSpectrumZoomPanel().setSliderValue(0);
				analysisParams.getAnalysisWindow().getSpectrumZoomPanel().setScrollValue(0);
				resetZoomPan = false;
			}

			analysisParams.getAnalysisWindow().getSpectrumPanel().spectrumPanLimits();
			analysisParams.getAnalysisWindow().configurePanels(true);
			analysisParams.getAnalysisWindow().repaint();

			long mainEnd = System.nanoTime();
			long mainElapsedl = mainEnd - mainStart;
			// Nanoseconds to milliseconds: 1,500,000,000 ns becomes 1500.0 ms.
			ftElapsedTime = mainElapsedl / 1000000.;

			ftStopped = false;
			analysisParams.getExpSpectrumPanel().enDisableExpSpectrum(true);
			analysisParams.getInterpolationPanel().enDisableFields(true);

			analysisParams.getAnalysisWindow().getFtInputPanel().setAnalysisIsStale(false);
			enDisableSendToSynth();
		}
		// The results panel is refreshed in every case, including a cancelled or empty run.
		analysisParams.getResultsPanel().updateResults();
		analysisParams.getResultsPanel().showResults();
	}

	/**
	 * Actions done each time a Chirp-Z Transform parameter is changed.
	 *	recalculates the cztSteps
	 */
	private void cztParameterActions() {

		cztSteps = calculateCZTsteps();
		cztStepsLabel.setText("=" + String.valueOf(cztSteps)  + " steps");

	}

	/**
	 * Called just before using a CZT
	 * <ul>
	 * <li>Make sure that the parameters for the CZT are available
	 * <li>show warning if invalid
	 * </ul>
	 * 
	 * @return	true if OK to go ahead and do the CZT
	 */
	private boolean validateCZT() {

		// Negative values, and a delta F of 0, are reset to their defaults, so the next attempt
		// uses them. An fN that is too small or not above f0 is left for the user to change.
		if (cztF0 < 0) {
			JOptionPane.showMessageDialog(mainGUI, "AnalyPanelTransform.validateCZT\nCZT f0 cannot be less than 0.0");
			cztF0 = DEFAULT_CZT_F0;
			return false;
		}
		if (cztDeltaF <= 0) {
			JOptionPane.showMessageDialog(mainGUI, "AnalyPanelTransform.validateCZT\nCZT delta F must be greater than 0.0");
			cztDeltaF = DEFAULT_CZT_DELTA_F;
			return false;
		}
		if (cztFmax < 0) {
			JOptionPane.showMessageDialog(mainGUI, "AnalyPanelTransform.validateCZT\nCZT fN cannot be less than 0.0");
			cztFmax = DEFAULT_CZT_F_MAX;
			return false;
		}
		// By this point fN is not negative, so this rejects only values from 0 up to but not
		// including 0.1.
		if (cztFmax < 0.1) {
			JOptionPane.showMessageDialog(mainGUI, "AnalyPanelTransform.validateCZT\nCZT fN must be at least 0.1");
			return false;
		}
		if (cztFmax <= cztF0) {
			JOptionPane.showMessageDialog(mainGUI, "AnalyPanelTransform.validateCZT\nCZT fN must be at greater than f0");
			return false;
		}
		if (analysisParams.getAnalysisWindow() != null) {
			// Only checked when an analysis window exists. At a 44100 Hz sample rate the limit is
			// 22050 Hz.
			if (cztFmax > analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate() / 2) {
				JOptionPane.showMessageDialog(mainGUI, "AnalyPanelTransform.validateCZT\nThe maximum frequency is greater than the Nyquist frequency "
						+ analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate() / 2 + "Hz and would give aliasing.");
				// fN is clamped to the Nyquist frequency, with its steps, but this attempt is still
				// refused; a second attempt passes this check with the clamped value.
				setCZTfN(analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate() / 2);
				return false;
			}
		}

		return true;
	}

	/**
	 * Makes sure the window function parameter is valid, shows a message if not and sets to the default
	 * 
	 * @param function name of the window function method as a string
	 * @return true if valid parameter for function
	 */
	private boolean validateParameter(String function) {

		double param1 = Utils.parseLocalDouble(ftParameter1Field.getText());
		double param2 = Utils.parseLocalDouble(ftParameter2Field.getText());
		boolean result = true;

		switch (function) {
		case "Rife-Vincent I":
			// rank of the window from 1 to 10 (both inclusive)

			int minParam = WindowFunction.RV1_RANK_MIN;
			int maxParam = WindowFunction.RV1_RANK_MAX;
			// The rank must be a whole number in range: 2.5 fails because (int) 2.5 is 2, which is
			// not 2.5.
			if (param1 < minParam || param1 > maxParam || param1 != (int) param1) {
				JOptionPane.showMessageDialog(mainGUI,
						"AnalyPanelTransform.validateParameter\nAnalysis: Invalid value in Rife-Vincent I window function parameter "
								+ param1 + " - must be an integer between " + minParam + " and " + maxParam);
				result = false;
				param1 = 1.0;
			}
			rv1Rank = (int) param1;
			break;
		case "Rife-Vincent II":
			// rank of the window from 1 to 10 (both inclusive)

			minParam = WindowFunction.RV2_RANK_MIN;
			maxParam = WindowFunction.RV2_RANK_MAX;
			if (param1 < minParam || param1 > maxParam || param1 != (int) param1) {
				JOptionPane.showMessageDialog(mainGUI,
						"AnalyPanelTransform.validateParameter\nAnalysis: Invalid value in Rife-Vincent II window function parameter "
								+ param1 + "- must be an integer between " + minParam + " and " + maxParam );
				result = false;
				param1 = 1.0;
			}
			rv2Rank = (int) param1;
			if (Double.isNaN(param2) || param2 < WindowFunction.RV2_SIDELOBE_MIN || param2 > WindowFunction.RV2_SIDELOBE_MAX) {
				JOptionPane.showMessageDialog(mainGUI,
						"AnalyPanelTransform.validateParameter\nAnalysis: Invalid value in Rife-Vincent I window function sidelobe parameter "
								+ param2 + " - must be between " + minParam + " and " + maxParam);
				result = false;
				param2 = WindowFunction.DEFAULT_RV2_SIDELOBE;
			}
			rv2SideLobe = param2;
			break;
		case "Rife-Vincent III":
			// rank of the window from 2 to 4 (both inclusive)

			minParam = WindowFunction.RV3_RANK_MIN;
			maxParam = WindowFunction.RV3_RANK_MAX;
			if (param1 < minParam || param1 > maxParam || param1 != (int) param1) {
				JOptionPane.showMessageDialog(mainGUI,
						"AnalyPanelTransform.validateParameter\nAnalysis: Invalid value in Rife-Vincent III window function parameter "
								+ param1 + " - must be an integer between " + minParam + " and " + maxParam);
				result = false;
				param1 = 2.0;
			}
			rv3Rank = (int) param1;
			break;
		case "Dolph-Chebyshev":
			// Only NaN and exactly zero are rejected; any other value, including a negative one,
			// is stored.
			if (Double.isNaN(param1) || param1 == 0.) {
				JOptionPane.showMessageDialog(mainGUI,
						"AnalyPanelTransform.validateParameter\nAnalysis: Invalid value in Dolph-Chebyshev window function parameter " + param1);
				result = false;
				param1 = WindowFunction.DEFAULT_DOLPH_DB;
			}
			dolphDB = param1;
			break;
		case "Kaiser-Bessel":
			if (Double.isNaN(param1) || param1 == 0.) {
				JOptionPane.showMessageDialog(mainGUI,
						"AnalyPanelTransform.validateParameter\nAnalysis: Invalid value in Kaiser-Bessel window function parameter " + param1);
				result = false;
				param1 = WindowFunction.DEFAULT_KAISER_ALPHA;
			}
			kaiserAlpha = param1;
			break;
		case "Tukey":
			if (Double.isNaN(param1) || param1 < WindowFunction.TUKEY_ALPHA_MIN || param1 > WindowFunction.TUKEY_ALPHA_MAX) {
				JOptionPane.showMessageDialog(mainGUI,
						"AnalyPanelTransform.validateParameter\nAnalysis: Invalid value in Tukey window function parameter " + param1);
				result = false;
				param1 = WindowFunction.DEFAULT_TUKEY_ALPHA;
			}
			tukeyAlpha = param1;
			break;
		case "Gaussian":

			if (Double.isNaN(param1) || param1 == 0.) {
				JOptionPane.showMessageDialog(mainGUI,
						"AnalyPanelTransform.validateParameter\nAnalysis: Invalid value in Gaussian window function parameter " + param1);
				result = false;
				param1 = WindowFunction.DEFAULT_GAUSSIAN_SIGMA;
			}
			gaussianSigma = param1;
			break;
		case "Exponential":

			if (Double.isNaN(param1) || param1 <= WindowFunction.EXPONENTIAL_TAU_MIN || param1 > WindowFunction.EXPONENTIAL_TAU_MAX) {
				JOptionPane.showMessageDialog(mainGUI,
						"AnalyPanelTransform.validateParameter\nAnalysis: Invalid value in Exponential window function parameter " + param1);
				result = false;
				param1 = WindowFunction.DEFAULT_EXPONENTIAL_TAU;
			}
			exponentialTau = param1;
			break;
		default:  // nothing to validate
			break;
		}
		// Both generic parameters are always overwritten, even for functions that use one or none.
		// param2 keeps whatever the second field parsed to unless Rife-Vincent II reset it.
		ftWindowParameter1 = param1;
		ftWindowParameter2 = param2;
		if (!result) {
			// On a rejected value the fields are rewritten from the stored per-function values, so
			// they show the default that was applied.
			setParameterFields(function);
		}
		return result;

	}

	/**
	 * Sets the correct default parameter values in the parameter fields of the window function panel if a new function is selected
	 * 
	 * @param function is the current function selected
	 */
	public void setParameterFields(String function) {

		// Copies the stored per-function values into the fields and into the generic parameters.
		// Only Rife-Vincent II sets parameter 2; unknown names change nothing.
		switch (function) {

		case "Rife-Vincent I":
			ftParameter1Field.setText(String.valueOf(rv1Rank));
			ftWindowParameter1 = rv1Rank;
			break;
			
		case "Rife-Vincent II":
			ftParameter1Field.setText(String.valueOf(rv2Rank));
			ftWindowParameter1 = rv2Rank;
			ftParameter2Field.setText(String.valueOf(rv2SideLobe));
			ftWindowParameter2 = rv2SideLobe;
			break;
			
		case "Rife-Vincent III":
			ftParameter1Field.setText(String.valueOf(rv3Rank));
			ftWindowParameter1 = rv3Rank;
			break;

		case "Dolph-Chebyshev":
			ftParameter1Field.setText(String.format("%.1f", dolphDB));
			ftWindowParameter1 = dolphDB;
			break;

		case "Kaiser-Bessel":
			ftParameter1Field.setText(String.format("%.1f", kaiserAlpha));
			ftWindowParameter1 = kaiserAlpha;
			break;

		case "Tukey":
			ftParameter1Field.setText(String.format("%.1f", tukeyAlpha));
			ftWindowParameter1 = tukeyAlpha;
			break;

		case "Gaussian":
			ftParameter1Field.setText(String.format("%.1f", gaussianSigma));
			ftWindowParameter1 = gaussianSigma;
			break;

		case "Exponential":
			ftParameter1Field.setText(String.format("%.1f", exponentialTau));
			ftWindowParameter1 = exponentialTau;
			break;

		default:  // nothing to do
			break;
		}
	}

	/**
	 * Displays the window function parameter labels and fields used by the selected function
	 * 
	 * @param function is the selected analysis window function 
	 */
	public void ftShowWindowParameter(String function) {

		switch (function) {

		case "Rife-Vincent I":
			ftParameter1Label.setText("Rank");
			ftParameter1Label.setToolTipText(ftRV1Parameter1Tip);
			ftParameter1Label.setVisible(true);
			ftParameter1Field.setText(String.valueOf(rv1Rank));
			ftParameter1Field.setToolTipText(ftRV1Parameter1Tip);
			ftParameter1Field.setVisible(true);

			ftParameter2Label.setVisible(false);
			ftParameter2Field.setVisible(false);

			break;

		case "Rife-Vincent II":
			ftParameter1Label.setText("Rank");
			ftParameter1Label.setToolTipText(ftRV2ParameterTip);
			ftParameter1Label.setVisible(true);
			ftParameter1Field.setText(String.valueOf(rv2Rank));
			ftParameter1Field.setToolTipText(ftRV2ParameterTip);
			ftParameter1Field.setVisible(true);

			ftParameter2Label.setText("Sidelobe -dB");
			ftParameter2Label.setToolTipText(ftRV2Parameter2Tip);
			ftParameter2Label.setVisible(true);
			ftParameter2Field.setText(String.valueOf(rv2SideLobe));
			ftParameter2Field.setToolTipText(ftRV2Parameter2Tip);
			ftParameter2Field.setVisible(true);

			break;
			
		case "Rife-Vincent III":
			ftParameter1Label.setText("Rank");
			ftParameter1Label.setToolTipText(ftRV3ParameterTip);
			ftParameter1Label.setVisible(true);
			ftParameter1Field.setText(String.valueOf(rv3Rank));
			ftParameter1Field.setToolTipText(ftRV3ParameterTip);
			ftParameter1Field.setVisible(true);

			ftParameter2Label.setVisible(false);
			ftParameter2Field.setVisible(false);

			break;
		case "Dolph-Chebyshev":
			ftParameter1Label.setText("Sidelobe -dB");
			ftParameter1Label.setVisible(true);
			ftParameter1Label.setToolTipText(ftDolphParameterTip);
			ftParameter1Field.setText(String.format("%.1f", dolphDB));
			ftParameter1Field.setToolTipText(ftDolphParameterTip);
			ftParameter1Field.setVisible(true);

			ftParameter2Label.setVisible(false);
			ftParameter2Field.setVisible(false);

			break;

		case "Kaiser-Bessel":
			ftParameter1Label.setText("Alpha");
			ftParameter1Label.setToolTipText(ftKaiserParameterTip);
			ftParameter1Label.setVisible(true);
			ftParameter1Field.setText(String.format("%.1f", kaiserAlpha));
			ftParameter1Field.setToolTipText(ftKaiserParameterTip);
			ftParameter1Field.setVisible(true);

			ftParameter2Label.setVisible(false);
			ftParameter2Field.setVisible(false);

			break;

		case "Tukey":
			ftParameter1Label.setText("Alpha");
			ftParameter1Label.setToolTipText(ftTukeyParameterTip);
			ftParameter1Label.setVisible(true);
			ftParameter1Field.setText(String.format("%.1f", tukeyAlpha));
			ftParameter1Field.setToolTipText(ftTukeyParameterTip);
			ftParameter1Field.setVisible(true);

			ftParameter2Label.setVisible(false);
			ftParameter2Field.setVisible(false);

			break;

		case "Gaussian":
			ftParameter1Label.setText("Sigma");
			ftParameter1Label.setToolTipText(ftGaussianParameterTip);
			ftParameter1Label.setVisible(true);
			ftParameter1Field.setText(String.format("%.1f", gaussianSigma));
			ftParameter1Field.setToolTipText(ftGaussianParameterTip);
			ftParameter1Field.setVisible(true);

			ftParameter2Label.setVisible(false);
			ftParameter2Field.setVisible(false);

			break;

		case "Exponential":
			ftParameter1Label.setText("Tau");
			ftParameter1Label.setToolTipText(ftExponentialParameterTip);
			ftParameter1Label.setVisible(true);
			ftParameter1Field.setText(String.format("%.1f", exponentialTau));
			ftParameter1Field.setToolTipText(ftExponentialParameterTip);
			ftParameter1Field.setVisible(true);

			ftParameter2Label.setVisible(false);
			ftParameter2Field.setVisible(false);

			break;

		default:
			// functions without parameters
			ftParameter1Label.setText("");
			ftParameter2Label.setText("");
			ftParameter1Label.setVisible(false);
			ftParameter1Field.setVisible(false);
			ftParameter2Label.setVisible(false);
			ftParameter2Field.setVisible(false);

			break;
		}
	}

	/**
	 * Changes the type of Fourier Transform to be used
	 * 
	 * @param newFT sets dFTfFTcZT to be DFT, FFT or CZT
	 */
	private void changeFTtype(FourierTransform.FTtype newFT) {

		// resetZoomPan is set only when the type really changes. Results are dropped only when
		// switching between CZT and DFT/FFT, because these produce bins on different frequency
		// grids (see getEffectiveDeltaF).
		if (newFT == FourierTransform.FTtype.DFT) {
			if (dFTfFTcZT != FourierTransform.FTtype.DFT) {
				resetZoomPan = true;
			}
			if (dFTfFTcZT == FourierTransform.FTtype.CZT) {
				freqResults =  new SpectrumBinList[nFrames]; 
				for (int i = 0; i < nFrames; i++) freqResults[i] = new SpectrumBinList();
			}
			dFTfFTcZT = FourierTransform.FTtype.DFT;
			enDisableCZT(false);
		} else if (newFT == FourierTransform.FTtype.FFT) {
			if (dFTfFTcZT != FourierTransform.FTtype.FFT) {
				resetZoomPan = true;
			}
			if (dFTfFTcZT == FourierTransform.FTtype.CZT) {
				freqResults =  new SpectrumBinList[nFrames]; 
				for (int i = 0; i < nFrames; i++) freqResults[i] = new SpectrumBinList();
			}
			dFTfFTcZT = FourierTransform.FTtype.FFT;
			enDisableCZT(false);
		} else if (newFT == FourierTransform.FTtype.CZT) {
			if (dFTfFTcZT != FourierTransform.FTtype.CZT) {
				resetZoomPan = true;
			}
			if (dFTfFTcZT == FourierTransform.FTtype.DFT || dFTfFTcZT == FourierTransform.FTtype.FFT) {
				freqResults =  new SpectrumBinList[nFrames]; 
				for (int i = 0; i < nFrames; i++) freqResults[i] = new SpectrumBinList();
			}
			if (newFT == FourierTransform.FTtype.CZT) {
				dFTfFTcZT = FourierTransform.FTtype.CZT;
			}
			enDisableCZT(true);
		} else {
			JOptionPane.showMessageDialog(mainGUI,
					"AnalyPanelTransform.changeFTtype\nNew DFT/FFT/CZT Type on non-existent type");
			return;
		}
		if (analysisParams.getAnalysisWindow() != null) {
			analysisParams.getAnalysisWindow().getFtInputPanel().setAnalysisIsStale(true);
			enDisableSendToSynth();
			analysisParams.getAnalysisWindow().repaint();
		}
	}

	/**
	 * Used to get a default set of transform settings when a new file is loaded
	 */
	public void resetForNewFile() {

		resetFTrunner();
		// The array has nFrames entries, each an empty list.
		freqResults = new SpectrumBinList[nFrames]; 
		for (int i = 0; i < nFrames; i++) freqResults[i] = new SpectrumBinList();

		// Cleared so no window from the previous file is kept if the recalculation returns early.
		windowFunction = null;
		setWindowFunction(0);
		calculateWindowFunction();

		ftParameter1Label.setVisible(false);
		ftParameter1Field.setVisible(false);

		ftStopped = true;
	}

	/**
	 * Updates the duration shown for the averaged or STFT transforms
	 */
	void updateSTFTParameters() {
		analysisParams.updateDuration();
	}

	/**
	 * Enables or disables the Analyse button
	 * 
	 * @param enDis true to enable the button
	 */
	void enDisableAnalyse(boolean enDis) {
		buttonAnalyse.setEnabled(enDis);
	}

	void enDisableLoadMarks(boolean enDis) {
		buttonLoadMarks.setEnabled(enDis);
	}

	/**
	 * Disables the "To Synthesiser" button (in the export panel) if the window is not "fresh" or if the FT is not linear
	 */
	void enDisableSendToSynth() {

		// Sending to the synthesiser needs a linear scale and a current analysis.
		if (!ftLinButton.isSelected() || analysisParams.getAnalysisWindow().getFtInputPanel().getAnalysisIsStale()) {
			analysisParams.getExpSpectrumPanel().enDisableToSynth(false);
		} else {
			analysisParams.getExpSpectrumPanel().enDisableToSynth(true);
		}
	}

	/**
	 * Calculates the number of nF steps from the CZT parameters f0, fN and deltaF<br>
	 * nF = ceil((fN - f0) / deltaF) + 1
	 * <p>
	 * The +1 comes from f0 always being included in the results.<br>
	 * Always round up to include fN in results.
	 *  
	 * @return the int value of nF
	 */
	private int calculateCZTsteps() {

		// Worked example: f0 = 100, fN = 110 and delta F = 1 give ceil(10) + 1 = 11 steps. With
		// delta F = 3 they give ceil(3.33) + 1 = 5 steps (100, 103, 106, 109, 112), so the last
		// step can overshoot fN.
		return ((int) Math.ceil((cztFmax - cztF0) / cztDeltaF)) + 1;
	}

	/**
	 * Disable or enable the CZT fields according to whether it is being used or not
	 * 
	 * @param e true to enable the fields
	 */
	private void enDisableCZT(boolean e) {
		f0Label.setEnabled(e);
		f0Field.setEnabled(e);
		fNLabel.setEnabled(e);
		fMaxField.setEnabled(e);
		deltaFLabel.setEnabled(e);
		deltaField.setEnabled(e);
		cztStepsLabel.setEnabled(e);
	}

	/**
	 * Disable or enable the FT frames fields according to whether it is being used or not
	 * 
	 * @param e true to enable the fields
	 */
	private void enDisableFrames(boolean e) {
		nFramesLabel.setEnabled(e);
		nFramesField.setEnabled(e);
		stepLabel.setEnabled(e);
		stepSamplesField.setEnabled(e);
		durationLabel.setEnabled(e);
	}

	/**
	 * Is the Fourier Transform currently running
	 * 
	 * @return true if the FT is running
	 */
	public boolean isFTrunning() {
		return ftRunning;
	}

	/**
	 * Is the Fourier Transform currently stopped
	 * 
	 * @return the ftStopped
	 */
	public boolean isFTstopped() {
		return ftStopped;
	}

	/**
	 * Used by menu items and other FFT results to get the last FFT result
	 * 
	 * @return	the last array from doTransform()
	 */
	public SpectrumBinList[] getFTresult() {

		return freqResults;
	}

	/**
	 * 
	 * @return the window function last calculated
	 */
	public double[] getFFTWindowFunction() {
		return windowFunction;
	}

	public String getFFTWindowFunctionName() {
		return (String) ftWindowBox.getSelectedItem();
	}

	/**
	 * Exact, case-sensitive match; -1 means the name is not in the list.
	 */
	int getIndexOfWindowFuntion(String name) {
		for (int i = 0; i < WindowFunction.windowNames.length; i++) {
			if (name.equals(WindowFunction.windowNames[i])) {
				return i;
			}
		}
		return -1;
	}

	public double getFFTWindowFunctionMax() {
		return windowFunctionMax;
	}

	/**
	 * Gets the window parameter name 1, if used
	 */
	public String getFFTParameter1Name() {
		// Empty when the function has no first parameter, because its field is hidden.
		String result = "";
		if (ftParameter1Field.isVisible()) {
			result = ftParameter1Label.getText();
		}
		return result;
	}

	/**
	 * Gets the window parameter name 2, if used
	 */
	public String getFFTParameter2Name() {
		String result = "";
		if (ftParameter2Field.isVisible()) {
			result = ftParameter2Label.getText();
		}
		return result;
	}

	/**
	 * Gets the raw window function parameter 1, if used
	 */
	public String getRawFFTWindowParameter1() {
		String result = "";
		if (ftParameter1Field.isVisible()) {
			result = ftParameter1Field.getText();
		}
		return result;
	}

	/**
	 * Gets the raw window function parameter 2, if used
	 */
	public String getRawFFTWindowParameter2() {
		String result = "";
		if (ftParameter2Field.isVisible()) {
			result = ftParameter2Field.getText();
		}
		return result;
	}

	/**
	 * Gets the FFT window function parameter 1 as a double
	 */
	public double getFFTparameter1Value() {
		return ftWindowParameter1;
	}

	/**
	 * Gets the FFT window function parameter 2 as a double
	 */
	public double getFFTparameter2Value() {
		return ftWindowParameter2;
	}

	/**
	 * Sets the radio button type of FT to be used to "FFT" or "DFT" or "CZT"
	 * and enables/disables the correct radio buttons
	 * 
	 * @param ftType is the new FT type in the properties
	 */
	public void setTransformType(String ftType) {

		// changeFTtype is called directly because setSelected does not fire the button's action
		// listener.
		switch (ftType) {
		case "DFT":
			dftButton.setSelected(true);
			nFrames = 1;
			enDisableCZT(false);
			changeFTtype(FourierTransform.FTtype.DFT);
			break;
		case "FFT":
			fftButton.setSelected(true);
			nFrames = ftNframes;
			enDisableCZT(false);
			changeFTtype(FourierTransform.FTtype.FFT);
			break;
		case "CZT":
			cztButton.setSelected(true);
			nFrames = ftNframes;
			enDisableCZT(true);
			changeFTtype(FourierTransform.FTtype.CZT);
			break;
		default:
			JOptionPane.showMessageDialog(mainGUI, "AnalyPanelTransform.setTransformType\nInvalid FT type in  " + ftType);
		}
	}

	/**
	 * Gets the type of FFT being done, either DFT or FFT or CZT, depending on which option is selected
	 * 
	 * @return the selected FT type
	 */
	public FourierTransform.FTtype getFTdORf() {
		return dFTfFTcZT;
	}

	/**
	 * Gets the type of FTcombine selected, either SINGLE / AVERAGED / STFT, depending on which option is selected
	 * 
	 * @return the selected FTcombine
	 */
	public AnalyPanelTransform.FTcombine getFTcombine() {
		return currentFTcombine;
	}

	/**
	 * Sets the FTcombine to SINGLE / AVERAGED / STFT
	 */
	public void setFTcombine(String singleAvg) {

		// The strings match the enum constant names, e.g. "FT_AVERAGED". nFrames is not changed
		// here.
		if (singleAvg.equals(FTcombine.FT_SINGLE.toString())) {
			ftSingleButton.setSelected(true);
			currentFTcombine = FTcombine.FT_SINGLE;
			enDisableFrames(false);
		} else if (singleAvg.equals(FTcombine.FT_AVERAGED.toString())) {
			ftAveragedButton.setSelected(true);
			currentFTcombine = FTcombine.FT_AVERAGED;
			enDisableFrames(true);
		} else if (singleAvg.equals(FTcombine.FT_STFT.toString())) {
			ftStftButton.setSelected(true);
			currentFTcombine = FTcombine.FT_STFT;
			enDisableFrames(true);
		} else {
			JOptionPane.showMessageDialog(mainGUI,
					"AnalyPanelTransform.setFTcombine\nInvalid Single / Averaged / STFT in properties  " + singleAvg);
		}

	}

	/**
	 * @return the ftStepSamples
	 */
	public int getFtStepSamples() {
		return ftStepSamples;
	}

	/**
	 * Sets the step between FFT frames and update Step Samples field
	 * 
	 * @param step	the number of samples to step between FFT frames
	 */
	public void setFTstepSamples(int step) {
		// No minimum is checked here, unlike the Step field.
		ftStepSamples = step;
		stepSamplesField.setText(String.valueOf(step));
		analysisParams.updateDuration();
	}

	/**
	 * @return the nFrames
	 */
	public int getFTnFrames() {
		return nFrames;
	}

	/**
	 * Sets the number of frames for averaged FFT or STFT and updates the Frames field
	 * 
	 * @param n	the number of frames to average over 
	 */
	public void setFTnFrames(int n) {
		// Sets both the entered and the in-effect frame count; no minimum or end-of-file check is
		// applied, unlike the Frames field.
		nFrames = n;
		ftNframes = n;
		nFramesField.setText(String.valueOf(n));
		analysisParams.updateDuration();
	}

	/**
	 * Set the duration time (as a String) for display
	 * 
	 * @param duration is the length of time covered by the FT
	 */
	public void setDuration(String duration) {
		durationLabel.setText(duration);
	}

	/**
	 * @return the zeroPadding
	 */
	public int getZeroPadding() {
		// The model was built from int values, so it holds Integers and the cast unboxes them.
		return (int) zeroPadSpinner.getValue();

	}

	/**
	 * Set the number of zeroes to add to FFT frames
	 * 
	 * @param pad	the amount of zero padding to do
	 */
	public void setZeroPadding(int pad) {
		zeroPadSpinner.setValue(pad);
	}

	/**
	 * @return the starting frequency f0 for the CZT transform in Hz
	 */
	public double getCZTf0() {

		return cztF0;
	}

	/**
	 * Sets the CZT starting frequency and update fields
	 * 
	 * @param f0 the starting frequency in Hz
	 */
	public void setCZTf0(double f0) {
		cztF0 = f0;
		f0Field.setText(String.format("%.1f", cztF0));
		cztParameterActions();
	}

	/**
	 * @return the f0 frequency for the CZT transform in Samples
	 */
	public int getCZTf0Samples() {
		// The period of f0 in samples, rounded: 44100 Hz / 100 Hz gives 441.
		return (int) Math.round((double) analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate() / cztF0);
	}

	/**
	 * @return the fmax frequency for the CZT transform in Hz
	 */
	public double getCZTfN() {

		return cztFmax;
	}

	/**
	 * Sets the CZT maximum frequency and update fields
	 * 
	 * @param fMax the maximum frequency in Hz
	 */
	public void setCZTfN(double fMax) {
		cztFmax = fMax;
		fMaxField.setText(String.format("%.1f", fMax));
		cztParameterActions();
	}

	/**
	 * @return the frequency step of the current transform in Hz
	 */
	public double getEffectiveDeltaF() {

		if (dFTfFTcZT.equals(FourierTransform.FTtype.CZT)) {
			return getCZTdeltaF();
		} 
		// For DFT and FFT the bin spacing is the sample rate divided by the runner's expanded
		// size, e.g. 44100 / 512 ≈ 86.1 Hz.
		return (double) analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate()
				/ (double) analysisParams.getTransformPanel().getFTrunner().getFFTexpandedSize();
	}

	/**
	 * @return the deltaF frequency for the CZT transform in Hz
	 */
	public double getCZTdeltaF() {

		return cztDeltaF;
	}

	/**
	 * Sets the CZT frequency step and update fields
	 * 
	 * @param delta the frequency step in Hz
	 */
	public void setCZTdeltaF(double delta) {
		cztDeltaF = delta;
		deltaField.setText(String.format("%.1f", delta));
		cztParameterActions();
	}

	/**
	 * @return the nF step number of frequency points for the CZT transform
	 */
	public int getCZTnF() {

		return cztSteps;
	}

	/**
	 * @return the selected state of the show FFT details button
	 */
	public boolean getFFTWindowDetail() {
		boolean result = false;
		if (ftWindowDetailButton.isSelected()) {
			result = true;
		}
		return result;	
	}

	/**
	 * @return the Gaussian window function sigma
	 */
	public double getGaussianSigma() {
		return gaussianSigma;
	}

	/**
	 * @return the Dolph-Chebyshev window function dB sidelobe height
	 */
	public double getDolphDB() {
		return dolphDB;
	}

	/**
	 * @return the kaiserAlpha
	 */
	public double getKaiserAlpha() {
		return kaiserAlpha;
	}

	/**
	 * @return the tukeyAlpha
	 */
	public double getTukeyAlpha() {
		return tukeyAlpha;
	}

	/**
	 * @return the exponentialTau
	 */
	public double getExponentialTau() {
		return exponentialTau;
	}

	/**
	 * @return the Rife-Vincent class I rank
	 */
	public int getRv1Rank() {
		return rv1Rank;
	}

	/**
	 * @return the Rife-Vincent class II rank
	 */
	public int getRv2Rank() {
		return rv2Rank;
	}

	/**
	 * @return the Rife-Vincent class III rank
	 */
	public int getRv3Rank() {
		return rv3Rank;
	}

	/**
	 * @return the Rife-Vincent class II sidelobe height
	 */
	public double getRv2SideLobe() {
		return rv2SideLobe;
	}

	/**
	 * @param dolphDB the dolphDB to set
	 */
	public void setDolphDB(double dolphDB) {
		this.dolphDB = dolphDB;
	}

	/**
	 * @param kaiserAlpha the kaiserAlpha to set
	 */
	public void setKaiserAlpha(double kaiserAlpha) {
		this.kaiserAlpha = kaiserAlpha;
	}

	/**
	 * @param tukeyAlpha the tukeyAlpha to set
	 */
	public void setTukeyAlpha(double tukeyAlpha) {
		this.tukeyAlpha = tukeyAlpha;
	}

	/**
	 * @param exponentialTau the exponentialTau to set
	 */
	public void setExponentialTau(double exponentialTau) {
		this.exponentialTau = exponentialTau;
	}

	/**
	 * @param rv1Rank the rv1Rank to set
	 */
	public void setRv1Rank(int rv1Rank) {
		this.rv1Rank = rv1Rank;
	}

	/**
	 * @param rv2Rank the rv2Rank to set
	 */
	public void setRv2Rank(int rv2Rank) {
		this.rv2Rank = rv2Rank;
	}

	/**
	 * @param rv3Rank the rv3Rank to set
	 */
	public void setRv3Rank(int rv3Rank) {
		this.rv3Rank = rv3Rank;
	}

	/**
	 * @param rv2SideLobe the rv2SideLobe to set
	 */
	public void setRv2SideLobe(double rv2SideLobe) {
		this.rv2SideLobe = rv2SideLobe;
	}

	public void setGuassianSigma(double s) {
		gaussianSigma = s;
	}

	/**
	 * @return the results of the first frame
	 */
	public SpectrumBinList getFreqResults0() {
		return freqResults[0];
	}

	/**
	 * Gets the results of a frame, or of the last frame if the index is too large
	 * 
	 * @param idx the frame index
	 * @return the results of the frame
	 */
	public SpectrumBinList getFreqResultsByIndex(int idx) {
		// An index past the end gives the last frame: with 4 frames, index 7 returns frame 3.
		int idxResult = freqResults.length - 1;
		if (idx < freqResults.length) {
			idxResult = idx;
		}
		return freqResults[idxResult];
	}

	/**
	 * Sets the window function used for future FFTs
	 * 
	 * @param winIdx is index of the current function
	 */
	public void setWindowFunction(int winIdx) {
		ftWindowBox.setSelectedIndex(winIdx);
	}

	/**
	 * Gets the window function object from the transform panel
	 * 
	 * @return the WindowFunction object used to calculate the window functions
	 */
	public WindowFunction getWindowFunction() {
		return ourWindowFunction;
	}

	/**
	 * Used to calculate or recalculate the FFT window function and its maximum,
	 * and marks the analysis as stale
	 */
	void calculateWindowFunction() {

		// Without an analysis window or with a zero window size, the previous window function and
		// maximum are kept.
		if (analysisParams.getAnalysisWindow() == null) {
			return;
		}

		int newWindowSize = analysisParams.getAnalysisWindow().getFtInputPanel().getWindowSize();

		if (newWindowSize == 0) {
			return;
		}

		windowFunction = ourWindowFunction.calculateWindowFunction((String) ftWindowBox.getSelectedItem(), newWindowSize, ftWindowParameter1,
				ftWindowParameter2);

		// The maximum starts at 0, so it is never negative. Only the first newWindowSize values
		// are scanned.
		windowFunctionMax = 0.0;
		for (int i = 0; i < newWindowSize; i++) {
			if (windowFunction[i] > windowFunctionMax) {
				windowFunctionMax = windowFunction[i];
			}
		}

		analysisParams.getAnalysisWindow().getFtInputPanel().setAnalysisIsStale(true);
		analysisParams.getAnalysisWindow().repaint();
	}

	/**
	 * @return the ourFTrunner
	 */
	public FTrunner getFTrunner() {
		return ourFTrunner;
	}

	/**
	 * Used when file read and want a final reset
	 */
	void resetFTrunner() {

		ourFTrunner = null;

	}

	/**
	 * @return true if the DC is filtered out from the audio content before FT
	 */
	public boolean getFilterDC() {
		return ftFilterDCbox.isSelected();
	}

	/**
	 * Sets the swing checkbox for whether to filter the DC offset out from the audio content before FT
	 */
	public void setFilterDC(boolean dc) {
		ftFilterDCbox.setSelected(dc);
	}

	/**
	 * Sets the enum currentSpectrumScale for future use
	 */
	private void setFtLinLog() {

		if (ftLinButton.isSelected()) {
			currentSpectrumScale = SpectrumScale.SPECTRUM_LINEAR;
		} else if (ftLogFSButton.isSelected()) {
			currentSpectrumScale = SpectrumScale.SPECTRUM_LOG_FS;
		} else {
			currentSpectrumScale = SpectrumScale.SPECTRUM_LOG_REL;
		}
	}

	/**
	 *
	 * @return the elapsed time for the Fourier transform in milliseconds
	 */
	public double getFTelapsedTime() {
		return ftElapsedTime;
	}

	/**
	 * Gets the current spectrum scale
	 * 
	 * @return the enum current spectrum scale
	 */
	public SpectrumScale getFtLinLog() {
		return currentSpectrumScale;
	}

	/**
	 * Sets the currentSpectrumScale from a String lin / log dBFS / log dB Rel
	 * 
	 * @param linLog	the String for the current enum
	 */
	public void setFTspectrumScale(String linLog) {

		// The strings are the SpectrumScale constant names. setSelected fires no action event, so
		// setFtLinLog is called to take over the selected scale.
		switch (linLog) {
		case "SPECTRUM_LINEAR":
			ftLinButton.setSelected(true);
			break;
		case "SPECTRUM_LOG_FS":
			ftLogFSButton.setSelected(true);
			break;
		case "SPECTRUM_LOG_REL":
			ftLogRelButton.setSelected(true);
			break;
		default:
			JOptionPane.showMessageDialog(mainGUI,
					"AnalyPanelTransform.setFTspectrumScale\nInvalid Lin / Log FS / Log Rel in properties  " + linLog);
			break;
		}
		setFtLinLog();
	}
}
