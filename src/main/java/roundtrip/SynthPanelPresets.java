/*
 * A Swing panel where the user sets a harmonic count, picks a preset wave shape and an amplitude
 * progression, and switches on noise with a peak value. Each preset button clears the shared
 * harmonic list in synthParams, refills it from the spinner and the current progression, rebuilds
 * the harmonic editing fields, and then redraws only when auto-redraw is on. The progression and
 * its x value live in this panel, and the button handlers read them back through getProgression
 * and getProgressionX. The constructor does nothing, so initSynthPanelPresets must run before any
 * listener fires, because every handler uses synthParams and ourGUI.
 */
package roundtrip;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * UI panel containing input fields for synthesis presets, including number of harmonics, a specific progression for their amplitude, and noise
 */
public class SynthPanelPresets extends JPanel {

	/* bookkeeping */
	private static final long serialVersionUID = 1L;

	private FRTmain ourGUI;
	private SynthesisParameters synthParams;

	/* number of harmonics input */
	private JLabel harmonicsLabel = new JLabel("Harmonics:");

	/**
	 * Starts at 1, with a range of 1 to 10000 and a step of 1; its values are Integers, which is
	 * why the handlers can cast getValue() to Integer.
	 */
	private SpinnerModel harmonicsModel = new SpinnerNumberModel(1, 1, 10000, 1);

	private JSpinner harmonicsSpinner = new JSpinner(harmonicsModel);

	private String harmonicsTip = "Set the number of harmonics to generate. (The first overtone is the second harmonic.)";

	/* preset wave choices */
	private JButton buttonPopulateSt = new JButton("All"); // sawtooth
	private String buttonPopulateStTip = "Generate a wave with all harmonics with the selected amplitude progression>";

	private JButton buttonPopulateSq = new JButton("Odd"); // square
	private String buttonPopulateSqTip = "Generate a wave iwth odd harmonics with the selected amplitude progresson";

	private JButton buttonPopulateTr = new JButton("Triangle"); // triangle
	private String buttonPopulateTrTip = "<html>Generate the data for an approximation to a trangular wave with the selected number of harmonics<br>"
			+ "1*sin(x) - (1/3**2)*sin(3x) + (1/5**2)*sin(5x) - ...</html>";

	/* progression choice */
	private JLabel progressionLabel = new JLabel("Progression:");

	private JRadioButton linButton = new JRadioButton("1/n");
	private String buttonLinTip = "Select for a 1/n progression of nth harmonic amplitudes. Note: this does not auto-redraw.";

	private JRadioButton nPowerXButton = new JRadioButton("1/n**x");
	private String buttonNpowerXtip = "Select for 1/n**x progression of nth harmonic amplitudes. Note: this does not auto-redraw.";

	private JRadioButton xPowerNButton = new JRadioButton("x**n");
	private String buttonXpowerNtip = "Select for x**n progression of nth harmonic amplitudes. Note: this does not auto-redraw..";

	private ButtonGroup progressionGroup = new ButtonGroup();

	private JLabel progressionXlabel = new JLabel("x:");

	private JTextField progressionXfield = new JTextField();
	private String progressionXtip = "Enter the value for x in the x**n harmonic progression.";

	/**
	 * The three amplitude progressions offered by the radio buttons; the All and Odd handlers pass
	 * the chosen one to makeSawtooth and makeSquare.
	 */
	enum Progression {
		LINEAR, X_POWER_N, N_POWER_X
	};

	/**
	 * Kept in step with the radio buttons by progressionActions; it starts as LINEAR to match the
	 * default selection.
	 */
	private Progression currentProgression;
	private double progressionX; // value of x for x**n progression

	/* noise */
	private JCheckBox noiseOn = new JCheckBox("Add Noise");

	private JLabel noiseLabel = new JLabel("Peak");

	private String noiseTip = "Check the box to add white noise and enter the positive peak value.";

	private JTextField noisePeakField = new JTextField();

	/* others */
	private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
	private NumberFormat freqFormat;

	/**
	 * Holds the last accepted noise value; it changes only on a valid focus loss or through
	 * setNoisePeak.
	 */
	private double noisePeak;

	/**
	 * Leaves every field at its default; initSynthPanelPresets must run before any listener fires,
	 * since they all use synthParams.
	 */
	SynthPanelPresets() {
	} // constructor

	/**
	 * Initializes the panel
	 * 
	 * @param main FRTmain object (for access to commonly used methods)
	 * @param s    SynthesisParameters (for access to def'd variables)
	 */
	void initSynthPanelPresets(FRTmain main, SynthesisParameters s) {

		ourGUI = main;
		synthParams = s;

		freqFormat = NumberFormat.getInstance(Locale.getDefault());
		freqFormat.setMaximumFractionDigits(5);
		freqFormat.setMinimumFractionDigits(1);

		// Starts at the model's minimum, so a preset pressed straight away builds one harmonic.
		harmonicsSpinner.setValue(1);

		linButton.setSelected(true); // defaults to linear
		currentProgression = Progression.LINEAR;

		// The x field stays disabled until a non-linear progression is chosen, so this value
		// matters only for the power progressions.
		progressionX = 0.9; // default value for x for x**n progression

		/* set up tool tips */
		harmonicsLabel.setToolTipText(harmonicsTip);
		harmonicsSpinner.setToolTipText(harmonicsTip);
		buttonPopulateSt.setToolTipText(buttonPopulateStTip);
		buttonPopulateSq.setToolTipText(buttonPopulateSqTip);
		buttonPopulateTr.setToolTipText(buttonPopulateTrTip);

		linButton.setToolTipText(buttonLinTip);
		nPowerXButton.setToolTipText(buttonNpowerXtip);
		xPowerNButton.setToolTipText(buttonXpowerNtip);
		progressionXfield.setToolTipText(progressionXtip);

		noiseOn.setToolTipText(noiseTip);
		noiseLabel.setToolTipText(noiseTip);
		noisePeakField.setToolTipText(noiseTip);

		// First row: the harmonic count followed by the three preset buttons, aligned left.
		JPanel presetsShapesPanel = new JPanel(flowLayoutLeft);

		presetsShapesPanel.add(harmonicsLabel);
		presetsShapesPanel.add(harmonicsSpinner);
		presetsShapesPanel.add(buttonPopulateSt);
		presetsShapesPanel.add(buttonPopulateSq);
		presetsShapesPanel.add(buttonPopulateTr);

		/* add action listeners to the buttons used for populating the harmonics array */

		buttonPopulateSt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// The order is clear, refill, rebuild fields, then redraw; createHaFields must
				// come after the refill so the editing fields match the new list.
				synthParams.getHarmonicList().clearBinList(); // clear in case there's something there

				synthParams.getHarmonicList().makeSawtooth((Integer) harmonicsSpinner.getValue(), getProgression(),
						getProgressionX());

				/* redraw spinner fields and frequency parameters */
				synthParams.getSynthHarmonics().createHaFields(); // redraw the spinners/harmonics
				if (synthParams.isAutoRedraw()) {
					synthParams.reDrawActions();
				}
			}
		});

		buttonPopulateSq.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				synthParams.getHarmonicList().clearBinList(); // clear in case there's something there

				synthParams.getHarmonicList().makeSquare((Integer) harmonicsSpinner.getValue(), getProgression(),
						getProgressionX());

				/* redraw spinner fields and frequency parameters */
				synthParams.getSynthHarmonics().createHaFields(); // redraw the spinners/harmonics
				if (synthParams.isAutoRedraw()) {
					synthParams.reDrawActions();
				}
			}
		});

		buttonPopulateTr.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				synthParams.getHarmonicList().clearBinList(); // clear in case there's something there

				// Takes only a count, so the progression radio buttons cannot affect it;
				// progressionActions disables this button whenever a non-linear progression is
				// selected.
				synthParams.getHarmonicList().makeTriangle((Integer) harmonicsSpinner.getValue());
				// odd harmonics only; progression variation doesn't work here

				/* redraw spinner fields and frequency parameters */
				synthParams.getSynthHarmonics().createHaFields(); // redraw the spinners/harmonics
				if (synthParams.isAutoRedraw()) {
					synthParams.reDrawActions();
				}
			}
		});

		/* setup radio button group for progression choice and its text field */

		progressionGroup.add(linButton);
		progressionGroup.add(nPowerXButton);
		progressionGroup.add(xPowerNButton);

		linButton.addActionListener(progressionListener);
		xPowerNButton.addActionListener(progressionListener);
		nPowerXButton.addActionListener(progressionListener);

		progressionXfield.setColumns(5);
		// Disabled because the default progression is linear, which does not use x.
		progressionXfield.setEnabled(false);
		// One decimal place, so the default 0.9 shows as "0.9".
		progressionXfield.setText(String.format("%.1f", progressionX));
		progressionXfield.setHorizontalAlignment(SwingConstants.LEFT);
		progressionXfield.setCaretPosition(0);

		progressionXfield.addFocusListener(new FocusListener() {

			public void focusGained(final FocusEvent f) {
				// The select-all is deferred with invokeLater so it runs after focus handling
				// finishes; otherwise caret placement from the mouse click could undo the
				// selection.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JTextField field = (JTextField) f.getSource();
						field.selectAll();
					}
				});
			}

			@Override
			public void focusLost(FocusEvent f) {
				// Showing the error dialog below takes focus away temporarily, so skipping
				// temporary losses keeps the handler from running again because of its own dialog.
				if (f.isTemporary()) {
					return; // avoid possible loop
				}
				JTextField field = (JTextField) f.getSource();
				double tmp = 0;
				/* check the data entry */
				tmp = Utils.parseLocalDouble(field.getText());
				// NaN is taken as a parse failure; progressionX keeps its old value, but the field
				// keeps the bad text.
				if (Double.isNaN(tmp)) {
					JOptionPane.showMessageDialog(ourGUI,
							"SynthPanelPresets.focusLost (progressionX)\nInvalid number in progression x field");
					return;
				} else if ((tmp < 0.01) || (tmp > 10.0)) {
					JOptionPane.showMessageDialog(ourGUI,
							"SynthPanelPresets.focusLost (progressionX)\nx must be between 0.01 and 10.");
					return;
				} else if (tmp != progressionX) {
					progressionX = tmp;
					if (synthParams.getSynthesisWindow() != null) {
						synthParams.getSynthesisWindow().recalculate(true, true, synthParams.isPlayOnRedraw());
					}
				}
				// Reached for valid values, changed or not, but never after an invalid entry,
				// because those branches return first.
				if (synthParams.isAutoRedraw()) {
					synthParams.reDrawActions();
				}
			}
		});

		// Noise starts off, with the peak field and its label greyed out to match.
		noiseOn.setSelected(false);
		noisePeakField.setColumns(5);
		noisePeakField.setEnabled(false);
		noiseLabel.setEnabled(false);

		noiseOn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The peak field and label follow the checkbox, so a peak can be edited only while
				// noise is on.
				noisePeakField.setEnabled(noiseOn.isSelected());
				noiseLabel.setEnabled(noiseOn.isSelected());
				if (synthParams.isAutoRedraw()) {
					synthParams.reDrawActions();
				}
			}
		});

		// Default peak of 0.8, shown as "0.8" through the same one-decimal format as the x field.
		noisePeak = 0.8; // default setting
		noisePeakField.setText(String.format("%.1f", noisePeak));
		noisePeakField.setHorizontalAlignment(SwingConstants.LEFT);
		noisePeakField.setCaretPosition(0);

		noisePeakField.addFocusListener(new FocusListener() {

			public void focusGained(final FocusEvent f) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JTextField field = (JTextField) f.getSource();
						field.selectAll();
					}
				});
			}

			@Override
			public void focusLost(FocusEvent f) {
				if (f.isTemporary()) {
					return; // avoid possible loop
				}
				JTextField field = (JTextField) f.getSource();
				double tmp = 0;
				/* check the data entry */
				tmp = Utils.parseLocalDouble(field.getText());
				if (Double.isNaN(tmp)) {
					JOptionPane.showMessageDialog(ourGUI,
							"SynthPanelPresets.focusLost (noisePeak)\nInvalid number in Noise Peak field");
					// Unlike the x field, focus goes back to this field with its text selected, so
					// the user has to correct it; zero is accepted.
					field.requestFocus();
					field.selectAll();
					return;
				} else if (tmp < 0.0) {
					JOptionPane.showMessageDialog(ourGUI,
							"SynthPanelPresets.focusLost (noisePeak)\nNoise Peak cannot be less than 0.");
					field.requestFocus();
					field.selectAll();
					return;
				} else if (tmp != noisePeak) {
					noisePeak = tmp;
					if (synthParams.getSynthesisWindow() != null) {
						if (synthParams.isAutoRedraw()) {
							synthParams.getSynthesisWindow().recalculate(true, true, synthParams.isPlayOnRedraw());
						}
					}
				}
			}
		});

		// Second row: the progression choice and its x field, then the noise controls, all sharing
		// the left-aligned FlowLayout.
		JPanel progressionNoisePanel = new JPanel(flowLayoutLeft);
		progressionNoisePanel.add(progressionLabel);
		progressionNoisePanel.add(linButton);
		progressionNoisePanel.add(nPowerXButton);
		progressionNoisePanel.add(xPowerNButton);
		progressionNoisePanel.add(progressionXlabel);
		progressionNoisePanel.add(progressionXfield);

		progressionNoisePanel.add(noiseOn);
		progressionNoisePanel.add(noiseLabel);
		progressionNoisePanel.add(noisePeakField);

		// A vertical box stacks the two rows inside a "Presets" border, which uses the border
		// style supplied by synthParams.
		Box presetsPanel = Box.createVerticalBox();
		TitledBorder presetsTitle = new TitledBorder(synthParams.getPanelsBorder(), "Presets", TitledBorder.LEFT,
				TitledBorder.TOP);
		presetsPanel.setBorder(presetsTitle);
		presetsPanel.add(presetsShapesPanel);
		presetsPanel.add(progressionNoisePanel);

		// BorderLayout puts the single added box in the center, so it fills the panel.
		setLayout(new BorderLayout());
		add(presetsPanel);
	} // initSynthPanelPresets

	/**
	 * Listener for progression choice buttons
	 */
	private ActionListener progressionListener = new ActionListener() { // anonymous listener

		@Override
		public void actionPerformed(ActionEvent e) {
			// Every radio button shares this listener; progressionActions reads the button states
			// rather than the event source, so it does not matter which button fired.
			progressionActions();
		}
	}; // listener

	/**
	 * Updates the current progression and manages gray-out of edit fields etc
	 */
	private void progressionActions() {
		// The ButtonGroup keeps at most one button selected, so the else branch is reached only
		// when none is selected.
		if (linButton.isSelected()) {
			currentProgression = Progression.LINEAR;
			progressionXfield.setEnabled(false);
			buttonPopulateTr.setEnabled(true);
		} else if (xPowerNButton.isSelected()) {
			currentProgression = Progression.X_POWER_N;
			progressionXfield.setEnabled(true);
			buttonPopulateTr.setEnabled(false);
		} else if (nPowerXButton.isSelected()) {
			currentProgression = Progression.N_POWER_X;
			progressionXfield.setEnabled(true);
			buttonPopulateTr.setEnabled(false);
		} else {
			JOptionPane.showMessageDialog(ourGUI,
					"SynthPanelPresets.progressionActions\nInvalid Progression type in progression actions");
		}
	}

	public Progression getProgression() {
		return currentProgression;
	}

	/**
	 * After selecting the matching button, progressionActions runs so the x field and the Triangle
	 * button get the right enabled state; a null argument throws at the switch.
	 */
	public void setProgression(Progression progIn) {
		currentProgression = progIn;
		switch (progIn) {
		case LINEAR:
			linButton.setSelected(true);
			break;
		case X_POWER_N:
			xPowerNButton.setSelected(true);
			break;
		case N_POWER_X:
			nPowerXButton.setSelected(true);
			break;
		default:
			JOptionPane.showMessageDialog(ourGUI,
					"SynthPanelPresets.setProgression\nInvalid Progression type in set progression");
		}
		progressionActions();
	}

	public double getProgressionX() {
		return progressionX;
	}

	/**
	 * Sets the text with String.valueOf, so 0.9 shows as "0.9"; it does not apply the 0.01 to 10
	 * range that focus loss applies.
	 */
	public void setProgressionX(double p) {
		progressionXfield.setText(String.valueOf(p));
		progressionX = p;
	}

	public boolean isNoiseOn() {
		return noiseOn.isSelected();
	}

	/**
	 * setSelected does not fire the checkbox's action listener, so the field and label are enabled
	 * here directly, and no redraw follows.
	 */
	public void setNoiseOn(boolean b) {
		noiseOn.setSelected(b);
		noisePeakField.setEnabled(b);
		noiseLabel.setEnabled(b);
	}

	public double getNoisePeak() {
		return noisePeak;
	}

	/**
	 * Sets the value and the text without range checks or a redraw.
	 */
	public void setNoisePeak(double peak) {
		noisePeak = peak;
		noisePeakField.setText(String.valueOf(peak));
	}

	public int getNharmonics() {
		// The spinner value is an Integer, which the cast unboxes.
		return (int) harmonicsSpinner.getValue();
	}

	public void setNharmonics(int size) {
		harmonicsSpinner.setValue(size);
	}

	/* assemble string with all the harmonics data for use in printing */
	public String getAllHarmonics() {

		// Walks indexes from 0 to size-1 and skips null bins, writing one line per bin; a bin with
		// factor 2.0, amplitude 0.5 and phase 0.0 gives "Freq:2.0;Amp:0.5;Phase:0.0", and an empty
		// list gives "".
		SpectrumBinList list = synthParams.getHarmonicList();
		SpectrumBin bin;
		String harmonicsBuffer = "";

		for (int i = 0; i < list.getSize(); i++) {
			if (list.getBinByIndex(i) != null) {
				bin = list.getBinByIndex(i);
				harmonicsBuffer = harmonicsBuffer + "Freq:" + String.valueOf(bin.getFreqFactor()) + ";" + "Amp:"
						+ String.valueOf(bin.getAmplitudeLin()) + ";" + "Phase:" + String.valueOf(bin.getPhase())
						+ "\n";
			}
		}
		return harmonicsBuffer;
	} // getAllHarmonics

} // SynthPanelPresets class
