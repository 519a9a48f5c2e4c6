/*
 * Builds a titled Swing panel with three Include check boxes (settings, synthesis, analysis) and
 * Export and Import buttons that save or restore the program's parameters as key=value lines in a
 * .config file. Export reads values from the settings object, the synthesis view, sound and
 * presets panels, and the analysis panels and open analysis window. It hands each value to an
 * AnalysisProperties writer under a named key, then calls writeFile once at the end. Import first
 * scans the chosen file and counts keys by prefix, asks the user to confirm, then reads the file
 * again through AnalysisProperties and pushes each selected group back into the same panels.
 * Values that belong to the analysis window are written and restored only while that window
 * exists, and imported mark samples and frame peak lists stay in fields that other code reads
 * through the getters.
 */
package roundtrip;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Import/Export all or parts of parameters to/from File. <br>
 * 
 * Act on ReadFile, Synthesis, Analysis, View, Decay...<br>
 * With selectors for Include:	Settings, Synthesis, Analysis<br>
 * Save all state to File, Restore all state from file<br>
 * 
 * Uses AnalysisProperties to write parameter data to Files<br>
 * 
 */
class AnalyPanelImExpParams extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Parent frame, set by initAnalyPanelImExpParams. It supplies the settings object and the
	 * synthesis parameters and is the owner of most dialogs, so both button listeners rely on that
	 * method having run first.
	 */
	private FRTmain mainGUI;
	/**
	 * Holds this panel so the anonymous listeners, where this would mean the listener itself, can
	 * pass the panel as parent of the file choosers and of some error dialogs.
	 */
	private JPanel ourPanel;
	/**
	 * Gives access to every analysis panel (read file, view, play, decay, transform,
	 * interpolation, export spectrum) and to the analysis window, which is null until an analysis
	 * exists.
	 */
	private AnalysisParameters analysisParams;
	/**
	 * Taken from the frame at initialisation; both listeners go through it to reach the synthesis
	 * view, sound and presets panels.
	 */
	private SynthesisParameters synthesisParams;

	/**
	 * One left-aligned FlowLayout instance used by both the check-box row and the button row.
	 */
	private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);

	private JLabel parametersLabel = new JLabel("Include:");

	/**
	 * The three Include boxes are read at the moment Export or Import is pressed. Each one gates
	 * one group of keys, and all three start selected.
	 */
	private JCheckBox incSettings = new JCheckBox("Settings");
	private String incSettingsTip = "<html>Check this to include the settings (colours and fonts) in the parameters export or import.<br>"
			+ "The settings can also be exported independently from the menu Program - Settings.</html>";

	private JCheckBox incSynthesis = new JCheckBox("Synthesis");
	private String incSynthesisTip = "Check this to include the synthesis parameters in the export or import.";

	private JCheckBox incAnalysis = new JCheckBox("Analysis");
	private String incAnalysisTip = "Check this to include the analysis parameters in the export or import.";

	private JButton buttonParamExport = new JButton("Export");
	private String paramExportTip = "Export the selected parameters to a file.";

	private JButton buttonParamImport = new JButton("Import");
	private String paramImportTip = "Import only the selected parameters from a file";

	/**
	 * Last directory used for import. It keeps its initial empty literal until the first import
	 * and is the fallback start location for export.
	 */
	private String currentImportDir = "";
	/**
	 * Start location for the export chooser. After an export it holds the absolute path of the
	 * file just written, and on a first import it also becomes the import start location.
	 */
	private String currentExportDir = "";
	/**
	 * Absolute path of the file most recently chosen for import. It is set before the file is
	 * read, so it changes even when reading later fails. getPropertiesPath returns it, and it
	 * stays empty if nothing was imported.
	 */
	private String currentPropertiesPath = "";

	/**
	 * Replaced by a new AnalysisProperties on every confirmed import and on every export, so it
	 * always belongs to the last file read or written.
	 */
	private AnalysisProperties analysisProperties;

	private String newOverwriteDialog = "New output file already exists. "
			+ "Do you want to overwrite it?";

	/**
	 * Writer for the current export. The export listener opens it and passes it to
	 * analysisProperties.openWriteFile, and each export replaces it.
	 */
	private BufferedWriter outBuffer = null;

	/**
	 * Four mark sample numbers from the last import made while an analysis window was open.
	 * Indexes 0 and 1 are mark 1 and mark 2 of the input panel, and 2 and 3 are mark 1 and mark 2
	 * of the decay panel. They are kept exactly as read from the file, before the clamping applied
	 * to the panels.
	 */
	private int[] marksArray = new int[4];

	/**
	 * Text of each frame entry from the imported bin list, in file order. Only a non-empty
	 * ANALY_INTERP_BIN_LIST value replaces the contents, so other imports leave the previous list
	 * in place.
	 */
	private ArrayList<String> peaksList = new ArrayList<String>();

	/**
	 * Initialise the panel: lay out the selectors and buttons and add the
	 * actionListeners.
	 * 
	 * @param ap  AnalysisParameters object
	 * @param ourGUI parent Frame object
	 */
	void initAnalyPanelImExpParams(AnalysisParameters ap, FRTmain ourGUI) {
		// Must run before either button is used, because both listeners read these fields. The
		// synthesis parameters are fetched from the frame rather than passed in.
		this.mainGUI = ourGUI;
		this.ourPanel = this;
		this.analysisParams = ap;
		this.synthesisParams = ourGUI.getSynthParams();

		// tool tips for the selectors
		incSettings.setToolTipText(incSettingsTip);
		incSynthesis.setToolTipText(incSynthesisTip);
		incAnalysis.setToolTipText(incAnalysisTip);

		// input/output buttons
		buttonParamExport.setToolTipText(paramExportTip);
		buttonParamImport.setToolTipText(paramImportTip);

		// set all selectors to selected
		incSettings.setSelected(true);
		incSynthesis.setSelected(true);
		incAnalysis.setSelected(true);

		// --- Layout elements
		// panel with Include: selectBoxes
		JPanel parameterBoxes = new JPanel(flowLayoutLeft);
		parameterBoxes.add(parametersLabel);
		parameterBoxes.add(incSettings);
		parameterBoxes.add(incSynthesis);
		parameterBoxes.add(incAnalysis);
		parameterBoxes.setAlignmentX(Component.LEFT_ALIGNMENT);

		// panel with export/import Buttons
		JPanel parameterButtons = new JPanel(flowLayoutLeft);
		parameterButtons.add(buttonParamExport);
		parameterButtons.add(buttonParamImport);
		parameterButtons.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Stacks the check-box row above the button row. Both rows are left-aligned so the
		// vertical Box keeps them flush left.
		Box parameterPanel = Box.createVerticalBox();
		parameterPanel.add(parameterBoxes);
		parameterPanel.add(parameterButtons);

		// --- set up TitledBorder for parameterPanel
		TitledBorder parameterTitle;
		// A 3-pixel light grey line with the title at the top left frames the whole panel.
		parameterTitle = new TitledBorder(new LineBorder(Color.lightGray, 3),
				"Ex/Import Parameters",
				TitledBorder.LEFT,
				TitledBorder.TOP);
		this.setBorder(parameterTitle);

		// add the panel
		this.add(parameterPanel);

		//actionPerformed for import button
		buttonParamImport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Locals filled from string keys as the import goes on. windowIdx stays 0 whenever
				// the window function key is absent or names an unknown function, so index 0 of
				// the transform panel's list is then applied.
				int nBinsToExp = 0;
				String wFunction = null;
				int windowIdx = 0;
				String progression = null;
				String temprament = null;
				String linLog = null;
				String singleAvg = null;
				String ftType = null;
				String harmonicsBuffer = null;
				String decayAvg = null;
				String decayLogLin = null;
				String peaksBuffer = null;

				// Picks the chooser's start location on the first import only. It uses the last
				// export location if one exists, otherwise the read-file panel's directory, with
				// the user's home directory as the other branch of the getFileDir check. Later
				// imports reuse the parent directory of the previous import file.
				if (currentImportDir == "") {
					if (currentExportDir == "") {
						if (analysisParams.getReadFilePanel()
								.getFileDir() == "")
							currentImportDir = System
									.getProperty("user.home");
						else currentImportDir = analysisParams
								.getReadFilePanel()
								.getFileDir();
					} else currentImportDir = currentExportDir;
				}
				JFileChooser openChooser = new JFileChooser(currentImportDir);
				openChooser.setDialogTitle("Read parameters from File");

				openChooser.setMultiSelectionEnabled(false);
				// allow only properties files
				FileNameExtensionFilter filter = new FileNameExtensionFilter(
						"Parameter files", "config");
				// The filter lists only files ending in .config, the same extension as the default
				// name Export offers.
				openChooser.setFileFilter(filter);

				int openChoice = openChooser.showOpenDialog(ourPanel);

				// Cancelling or closing the chooser ends the import before any field or panel
				// changes.
				if (openChoice != JFileChooser.APPROVE_OPTION) return;

				File chosenOpenFile = openChooser.getSelectedFile();

				// save file directory for next time
				currentImportDir = chosenOpenFile.getParent();
				// Both the directory and the full path are recorded before any reading, so
				// getPropertiesPath reports this file even if the scan or the import below fails.
				currentPropertiesPath = chosenOpenFile.getAbsolutePath();
				// Counters for a first pass that only sorts keys by prefix; no value is applied
				// yet. For example, a file with 3 COLOR_ lines, 2 FONT_ lines and 40 ANALY_ lines
				// gives nSettings 5, nSynth 0 and nAnaly 40.
				int nColors = 0, nFonts = 0, nSettings = 0,
						nSynth = 0, nAnaly = 0;
				try {
					try (BufferedReader br = Files
							.newBufferedReader(
									Paths.get(currentPropertiesPath),
									StandardCharsets.UTF_8)) {

						// Starts as the empty literal, so the first loop pass counts nothing and
						// only reads the first line. The loop ends when readLine returns null at
						// end of file.
						String line = "";
						while (line != null) {
							if (line != "") {
								// Only the text before the first '=' is examined. A line with no
								// '=' yields its whole text as property[0], which then counts only
								// if it starts with one of the four prefixes.
								String[] property = line.split("=", -1);
								if (property[0].startsWith("COLOR_"))
									nColors++;
								if (property[0].startsWith("FONT_"))
									nFonts++;
								if (property[0].startsWith("SYNTH_"))
									nSynth++;
								if (property[0].startsWith("ANALY_"))
									nAnaly++;
							}
							line = br.readLine();
						}
						// Settings are colour keys plus font keys. Any other prefix, such as the
						// TITLE_ keys that Export writes, is not counted in any group.
						nSettings = nColors + nFonts;
						br.close();

					}
				} catch (Exception ex) {
					// A failure here is reported but does not stop the import. The confirm dialog
					// below still appears with the counts reached so far, all zero if the file
					// never opened.
					JOptionPane.showMessageDialog(mainGUI,
							"AnalyPanelImExpParams.actionPerformed (import)\nCould not open config File: "
									+ ex);
				}
				// With the counts from the example above and all boxes selected, the message lists
				// 5 settings, 0 synthesis parameters and 40 analysis parameters, then adds the
				// line saying Synthesis was selected.
				String msg = "The file " + currentPropertiesPath
						+ " contains:\n" + nSettings + " settings,\n"
						+ nSynth + " synthesis parameters and\n "
						+ nAnaly + " analysis parameters";

				// Each warning flags a selected group that has no keys in the file. That group is
				// skipped further down, because every group's restore is also guarded by its count
				// being above zero.
				if (incSettings.isSelected() && nSettings == 0)
					msg += "\nbut Settings was selected";

				if (incSynthesis.isSelected() && nSynth == 0)
					msg += "\nbut Synthesis was selected";

				if (incAnalysis.isSelected() && nAnaly == 0)
					msg += "\nbut Analysis was selected";

				msg += ".\nContinue import?";

				// No, or closing the dialog, leaves every panel unchanged.
				if (JOptionPane.showConfirmDialog(mainGUI, msg, "Import",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) return;

				// read the property file again and load the parameters
				// from the selected File.
				analysisProperties = new AnalysisProperties(mainGUI);
				// The file is read a second time, now by AnalysisProperties, which provides the
				// typed getters used for every value below. The first pass only produced counts.
				analysisProperties.readFromFile(currentPropertiesPath);

				// read the information from the File into the
				// various parameter panels and fields

				/*
				 * Settings
				 */
				if (incSettings.isSelected()) {
					// Because of the count check, a file without colour or font keys leaves the
					// current settings unchanged even when Settings is selected.
					if (nSettings > 0)
						mainGUI.getSettings().importSettings(analysisProperties);
				}

				/*
				 * Synthesis
				 */
				if (incSynthesis.isSelected()) {
					// Everything down to the installed harmonics list, including presets and
					// progression, sits inside this check. A file with no SYNTH_ keys therefore
					// leaves all synthesis state unchanged.
					if (nSynth > 0) {

						// View flags are restored with one setter per key, in the same order
						// Export writes them.
						synthesisParams.getSynthView().setDisplayRefFig(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.SYNTH_VIEW_REF_FIG));

						synthesisParams.getSynthView()
								.setDisplayRefVectors(analysisProperties
										.getBooleanProperty(AnalysisProperties.Name.SYNTH_VIEW_VECTORS));

						synthesisParams.getSynthView()
								.setDisplayRefCircles(analysisProperties
										.getBooleanProperty(AnalysisProperties.Name.SYNTH_VIEW_CIRCLES));

						synthesisParams.getSynthView().setDisplayConFig(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.SYNTH_VIEW_CON_FIG));

						synthesisParams.getSynthView().setDisplayConVerticals(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.SYNTH_VIEW_VERTICAL));

						synthesisParams.getSynthView().setDisplayConDC(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.SYNTH_VIEW_DC_SHIFT));

						synthesisParams.getSynthView().setDisplayComponents(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.SYNTH_VIEW_COMPONENTS));

						synthesisParams.getSynthView().setDisplaySpectrum(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.SYNTH_VIEW_SPECTRUM));

						// Auto and manual scale are applied as two separate flags, auto first.
						// Files written by Export always hold them as opposites.
						synthesisParams.getSynthView().setAutoScale(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.SYNTH_VIEW_SCALE_AUTO));

						synthesisParams.getSynthView().setManScale(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.SYNTH_VIEW_SCALE_MANUAL));

						synthesisParams.getSynthView().setScaleFactor(
								analysisProperties.getDoubleProperty(
										AnalysisProperties.Name.SYNTH_VIEW_SCALE_FACTOR));

						synthesisParams.getSynthView().setAutoRedraw(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.SYNTH_VIEW_REDRAW_AUTO));

						// Frequency and T60 are read as doubles; sample rate, sample size,
						// duration and volume are read as ints. Each matches the setter type
						// Export used for that key.
						synthesisParams.getSynthSound().setFrequency(
								analysisProperties.getDoubleProperty(
										AnalysisProperties.Name.SYNTH_SOUND_FREQUENCY));

						synthesisParams.getSynthSound().setSampleRate(
								analysisProperties.getIntProperty(
										AnalysisProperties.Name.SYNTH_SOUND_SAMPLE_RATE));

						synthesisParams.getSynthSound().setSampleSize(
								analysisProperties.getIntProperty(
										AnalysisProperties.Name.SYNTH_SOUND_SIZE));

						synthesisParams.getSynthSound().setSoundDuration(
								analysisProperties.getIntProperty(
										AnalysisProperties.Name.SYNTH_SOUND_DURATION));

						synthesisParams.getSynthSound().setT60(
								analysisProperties.getDoubleProperty(
										AnalysisProperties.Name.SYNTH_SOUND_DECAY_T60));

						// set value of the Volume slider
						synthesisParams.getSynthSound().setVolSlider(
								analysisProperties.getIntProperty(
										AnalysisProperties.Name.SYNTH_SOUND_VOLUME));

						synthesisParams.getSynthSound().setPlayOnRedraw(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.SYNTH_SOUND_AUTO_PLAY));

						synthesisParams.getSynthSound().setSoundTitle(
								analysisProperties.getStringProperty(
										AnalysisProperties.Name.SYNTH_SOUND_TITLE));

					/****************************************************
					 * Synthesis Harmonics
					 * ***************************************************/
					// number of harmonics has to be set first
					synthesisParams.getSynthPresets().setNharmonics(
							 analysisProperties
									.getIntProperty(AnalysisProperties.Name.SYNTH_PRESETS_HARMONICS));

					// The stored text must be exactly LINEAR, X_POWER_N or N_POWER_X. Any other
					// non-null value only shows a message and keeps the current progression, and a
					// missing key skips the switch entirely.
					progression = analysisProperties.getStringProperty(
							AnalysisProperties.Name.SYNTH_PRESETS_PROGRESSION);

					if (progression != null) {
						switch (progression) {
						case "LINEAR":
							synthesisParams.getSynthPresets()
									.setProgression(SynthPanelPresets.Progression.LINEAR);
							break;

						case "X_POWER_N":
							synthesisParams.getSynthPresets()
									.setProgression(SynthPanelPresets.Progression.X_POWER_N);
							break;

						case "N_POWER_X":
							synthesisParams.getSynthPresets()
									.setProgression(SynthPanelPresets.Progression.N_POWER_X);
							break;

						default:
							JOptionPane.showMessageDialog(ourPanel,
									"AnalyPanelImExpParams.actionPerformed (import)"
											+ "\nInvalid Progression type in properties  "
											+ analysisProperties
													.getStringProperty(AnalysisProperties.Name.SYNTH_PRESETS_PROGRESSION));
						}
					}

					// Progression exponent, noise switch and noise peak follow the count and
					// progression, and each is applied whatever the progression text was.
					synthesisParams.getSynthPresets().setProgressionX(
							analysisProperties.getDoubleProperty(
									AnalysisProperties.Name.SYNTH_PRESETS_PROGRESSION_X));

					synthesisParams.getSynthPresets().setNoiseOn(
							analysisProperties.getBooleanProperty(
									AnalysisProperties.Name.SYNTH_PRESETS_ADD_NOISE));

					synthesisParams.getSynthPresets().setNoisePeak(
							analysisProperties.getDoubleProperty(
									AnalysisProperties.Name.SYNTH_PRESETS_NOISE_PEAK));

					// The harmonics list is a single string with one harmonic per line. Each line
					// has three fields separated by ';', written as Freq:value, Amp:value and
					// Phase:value.
					harmonicsBuffer = analysisProperties.getStringProperty(
							AnalysisProperties.Name.SYNTH_HARMONICS);
					// A null or empty value keeps the current harmonics list. The empty statement
					// after the condition is the whole do-nothing branch.
					if (harmonicsBuffer == null
							|| harmonicsBuffer.isEmpty()
							|| harmonicsBuffer == ""); // OK do nothing
													// could be '/r' OR absent
					else {

						// The new list is built on its own and installed only when every line
						// parsed, so one bad entry leaves the existing list untouched.
						SpectrumBinList newHarmonics = new SpectrumBinList();
						int errors = 0;

						// A negative limit makes split keep a trailing empty piece after the final
						// newline. The loop stops one short of the end, so the last piece is never
						// parsed. For example, 'Freq:100;Amp:1;Phase:0\n' gives two pieces and one
						// harmonic.
						String[] harmonics = harmonicsBuffer.split("\n", -1);
						// split at \n the list of harmonics
						for (int i = 0; i < harmonics.length - 1; i++) {
							// for each harmonic
							String[] line = harmonics[i].split(";", -1);

							// Each field is a label and a number split at ':', and the label is
							// checked before the number is used. The first wrong label shows a
							// message, counts one error and leaves the loop, which discards the
							// whole list.
							String[] freq = line[0].split(":", -1);
							if (!freq[0].equals("Freq")) {
								JOptionPane.showMessageDialog(mainGUI,
										"AnalyPanelImExpParams.actionPerformed (import)"
												+ "\nProperties File: Frequency expected in harmonics list.");
								errors++;
								break;
							}
							String[] amp = line[1].split(":", -1);
							if (!amp[0].equals("Amp")) {
								JOptionPane.showMessageDialog(mainGUI,
										"AnalyPanelImExpParams.actionPerformed (import)"
												+ "\nProperties File: Amplitude expected in harmonics list.");
								errors++;
								break;
							}
							String[] phase = line[2].split(":", -1);
							if (!phase[0].equals("Phase")) {
								JOptionPane.showMessageDialog(mainGUI,
										"AnalyPanelImExpParams.actionPerformed (import)"
												+ "\nProperties File: Phase expected in harmonics list.");
								errors++;
								break;
							}
							// Always true when reached, because each error breaks out of the loop
							// straight away.
							if (errors == 0) {
								// For example, a line Freq:440.0;Amp:0.5;Phase:0.0 gives frequency
								// 440.0, amplitude 0.5 and phase 0.0 for the new bin.
								double frequency = Double
										.parseDouble(freq[1]);
								double amplitude = Double
										.parseDouble(amp[1]);
								double phaseValue = Double
										.parseDouble(phase[1]);

								// Only frequency, amplitude and phase come from the file. The
								// other three constructor arguments are passed as 0.
								SpectrumBin newBin = new SpectrumBin(frequency, amplitude,
										0., 0., phaseValue, 0.);

								newHarmonics
										.addSpectrumBin(newBin);
							}
						}
						// The synthesis parameters receive the new list as a whole, and only when
						// no line failed.
						if (errors == 0)
							synthesisParams.setHarmonicsList(newHarmonics);
					}
					}
				}

				/*****************************************************
				 * Analysis
				 ****************************************************/
				if (incAnalysis.isSelected()) {
					// As with synthesis, the whole analysis restore, including marks, zoom and
					// video speed, is skipped when the file has no ANALY_ keys.
					if (nAnaly > 0) {
						analysisParams.getReadFilePanel().setChannel(
								analysisProperties.getIntProperty(
										AnalysisProperties.Name.ANALY_INPUT_CHANNEL));

						analysisParams.getViewPanel().setShowDecay(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.ANALY_VIEW_SHOW_DECAY));

						analysisParams.getViewPanel().setShowSpectrum(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.ANALY_VIEW_SHOW_SPECTRUM));

						analysisParams.getViewPanel().setShowCumul(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.ANALY_VIEW_SHOW_CUMUL));

						analysisParams.getViewPanel().setShowPhase(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.ANALY_VIEW_SHOW_PHASE));

						analysisParams.getViewPanel().setShowNotes(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.ANALY_VIEW_SHOW_NOTES));

						analysisParams.getViewPanel().setShowHarmonics(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.ANALY_VIEW_SHOW_HARMONICS));

						// The harmonics-from key is stored as a double and restored as the view
						// panel's fundamental.
						analysisParams.getViewPanel().setFundamental(
								analysisProperties.getDoubleProperty(
										AnalysisProperties.Name.ANALY_VIEW_HARMONICS_FROM));

						temprament = analysisProperties.getStringProperty(
								AnalysisProperties.Name.ANALY_VIEW_TEMPERAMENT);

						// A missing temperament key leaves the current selection. The name text is
						// handed to the view panel as is.
						if (temprament != null)
							analysisParams.getViewPanel()
									.setSelectedTemperament(temprament);

						double freqOfA = analysisProperties.getDoubleProperty(
								AnalysisProperties.Name.ANALY_VIEW_FREQ_OF_A);
						analysisParams.getViewPanel().setFreqA(freqOfA);

						analysisParams.getViewPanel().setShowInput(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.ANALY_VIEW_SHOW_INPUT));

						analysisParams.getViewPanel().setShowWindow(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.ANALY_VIEW_SHOW_WINDOW));

						analysisParams.getViewPanel().setShowFrames(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.ANALY_VIEW_SHOW_FRAMES));

						analysisParams.getViewPanel().setShowOriginal(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.ANALY_VIEW_SHOW_ORIGINAL));

						analysisParams.getViewPanel().setShowFinal(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.ANALY_VIEW_SHOW_FINAL));

						// Play

						analysisParams.getPlaySoundPanel()
								.setFromStartButtonSelected(
										analysisProperties.getBooleanProperty(
												AnalysisProperties.Name.ANALY_PLAY_FROM_START));

						// Each start and end choice for playback (from start, mark 1 or mark 2; to
						// mark 1, mark 2 or end) is restored as its own flag, exactly as Export
						// stored it.
						analysisParams.getPlaySoundPanel()
								.setFromMark1ButtonSelected(
										analysisProperties.getBooleanProperty(
												AnalysisProperties.Name.ANALY_PLAY_FROM_MARK1));

						analysisParams.getPlaySoundPanel()
								.setFromMark2ButtonSelected(
										analysisProperties.getBooleanProperty(
												AnalysisProperties.Name.ANALY_PLAY_FROM_MARK2));

						analysisParams.getPlaySoundPanel()
								.setToMark1ButtonSelected(
										analysisProperties.getBooleanProperty(
												AnalysisProperties.Name.ANALY_PLAY_TO_MARK1));

						analysisParams.getPlaySoundPanel()
								.setToMark2ButtonSelected(
										analysisProperties.getBooleanProperty(
												AnalysisProperties.Name.ANALY_PLAY_TO_MARK2));

						analysisParams.getPlaySoundPanel()
								.setToEndButtonSelected(
										analysisProperties.getBooleanProperty(
												AnalysisProperties.Name.ANALY_PLAY_TO_END));

						analysisParams.getPlaySoundPanel()
								.setPlayLoopBoxSelected(
										analysisProperties.getBooleanProperty(
												AnalysisProperties.Name.ANALY_PLAY_LOOP));

						analysisParams.getPlaySoundPanel()
								.setPlayDuration(
										analysisProperties.getIntProperty(
												AnalysisProperties.Name.ANALY_PLAY_LOOP_TIMES));

						analysisParams.getPlaySoundPanel().setVolume(
								analysisProperties.getIntProperty(
										AnalysisProperties.Name.ANALY_PLAY_VOLUME));
						// Runs after the loop box and loop count are restored, so the loop
						// controls are switched to match the imported loop setting.
						analysisParams.getPlaySoundPanel()
								.enDisableLoop(analysisParams.getPlaySoundPanel().isPlayLoopBoxSelected());

						// Decay
						analysisParams.getDecayPanel().setDecaySpan(
								analysisProperties.getIntProperty(
										AnalysisProperties.Name.ANALY_DECAY_SPAN));

						// Averaging must be DECAY_AVG or DECAY_RMS, and the scale must be
						// DECAY_LIN or DECAY_LOG. Other values only raise a message and keep the
						// current button, and absent keys are skipped.
						decayAvg = analysisProperties.getStringProperty(
								AnalysisProperties.Name.ANALY_DECAY_AVG);

						if (decayAvg != null) {
							switch (decayAvg) {
							// import the average button
							case "DECAY_AVG":
								analysisParams.getDecayPanel()
										.selectDecayAvgButton();
								break;

							case "DECAY_RMS":
								analysisParams.getDecayPanel()
										.selectDecayRMSButton();
								break;

							default:
								JOptionPane.showMessageDialog(ourPanel,
										"AnalyPanelImExpParams.actionPerformed (import)"
												+ "\nInvalid Decay Avg/RMS in properties  "
												+ analysisProperties.getStringProperty(AnalysisProperties.Name.ANALY_DECAY_AVG));
							}
						}

						decayLogLin = analysisProperties.getStringProperty(
								AnalysisProperties.Name.ANALY_DECAY_LIN);

						if (decayLogLin != null) {
							switch (decayLogLin) {
							// import the log button
							case "DECAY_LIN":
								analysisParams.getDecayPanel()
										.selectDecayLinButton();
								break;

							case "DECAY_LOG":
								analysisParams.getDecayPanel()
										.selectDecayLogButton();
								break;

							default:
								JOptionPane.showMessageDialog(ourPanel,
										"AnalyPanelImExpParams.actionPerformed (import)"
												+ "\nInvalid Decay Lin/Log.Rel. in properties  "
												+ analysisProperties.getStringProperty(AnalysisProperties.Name.ANALY_DECAY_LIN));
							}

						}

						// The name is turned into an index in the transform panel's list. An
						// unknown name (negative index) shows a message and falls back to 0, and a
						// missing key also leaves 0.
						wFunction = analysisProperties.getStringProperty(
								AnalysisProperties.Name.ANALY_TRANSFORM_WINDOW_FUNCTION);
						// this is required for loading the window function
						// parameters into the analysis,
						if (wFunction != null) {
							windowIdx = analysisParams.getTransformPanel()
									.getIndexOfWindowFuntion(wFunction);
							if (windowIdx < 0) {
								JOptionPane.showMessageDialog(ourPanel,
										"AnalyPanelImExpParams.actionPerformed (import)"
												+ "\nInvalid window function in properties "
												+ wFunction);
								windowIdx = 0;
							}
						}

						// Transform
						analysisParams.getTransformPanel()
								.setGuassianSigma(analysisProperties
										.getDoubleProperty(AnalysisProperties.Name.ANALY_TRANSFORM_GAUSSIAN_SIGMA));
						// The Gaussian, Dolph, Kaiser, Tukey, exponential and rank parameters are
						// all set before the window function is chosen and computed further down.
						analysisParams.getTransformPanel()
								.setDolphDB(analysisProperties
										.getDoubleProperty(AnalysisProperties.Name.ANALY_TRANSFORM_DOLPH_DB));
						analysisParams.getTransformPanel()
								.setKaiserAlpha(analysisProperties
										.getDoubleProperty(AnalysisProperties.Name.ANALY_TRANSFORM_KAISER_ALPHA));
						analysisParams.getTransformPanel()
								.setTukeyAlpha(analysisProperties
										.getDoubleProperty(AnalysisProperties.Name.ANALY_TRANSFORM_TUKEY_ALPHA));

						analysisParams.getTransformPanel()
								.setExponentialTau(analysisProperties
										.getDoubleProperty(AnalysisProperties.Name.ANALY_TRANSFORM_EXPONENTIAL_TAU));

						// rv1Rank and rv2Rank are stored in the transformPanel
						analysisParams.getTransformPanel()
								.setRv1Rank(analysisProperties
										.getIntProperty(AnalysisProperties.Name.ANALY_TRANSFORM_RV1RANK));

						analysisParams.getTransformPanel()
								.setRv2Rank(analysisProperties
										.getIntProperty(AnalysisProperties.Name.ANALY_TRANSFORM_RV2RANK));

						// sets the value of rv2SideLobe in the transformPanel
						analysisParams.getTransformPanel()
								.setRv2SideLobe(analysisProperties
										.getDoubleProperty(AnalysisProperties.Name.ANALY_TRANSFORM_RV2SIDELOBE));

						// sets the value of rv3Rank in the transformPanel
						analysisParams.getTransformPanel()
								.setRv3Rank(analysisProperties
										.getIntProperty(AnalysisProperties.Name.ANALY_TRANSFORM_RV3RANK));

						// sets the windowFunction from its index
						analysisParams.getTransformPanel().setWindowFunction(
								windowIdx);
						// ftShowWindowParameter, setParameterFields and calculateWindowFunction
						// run after setWindowFunction and after every window parameter setter
						// above. wFunction here is the text read from the file, which may be null
						// when the key is absent.
						analysisParams.getTransformPanel()
								.ftShowWindowParameter(wFunction);

						analysisParams.getTransformPanel()
								.setParameterFields(wFunction);

						analysisParams.getTransformPanel()
								.calculateWindowFunction();

						// A missing transform type keeps the current one. Zero padding and the
						// three CZT values are applied whatever the type turns out to be.
						ftType = analysisProperties.getStringProperty(
								AnalysisProperties.Name.ANALY_TRANSFORM_FT_DFT_FFT_CZT);
						if (ftType != null)
							analysisParams.getTransformPanel()
									.setTransformType(ftType);

						// set the zero padding from the imported parameters
						analysisParams.getTransformPanel().setZeroPadding(
								analysisProperties.getIntProperty(
										AnalysisProperties.Name.ANALY_TRANSFORM_FT_ZERO_PAD));

						// CZT start frequency, end frequency and step are restored as three
						// separate doubles.
						analysisParams.getTransformPanel().setCZTf0(
								analysisProperties.getDoubleProperty(
										AnalysisProperties.Name.ANALY_TRANSFORM_FT_CZT_FO));

						analysisParams.getTransformPanel().setCZTfN(
								analysisProperties.getDoubleProperty(
										AnalysisProperties.Name.ANALY_TRANSFORM_FT_CZT_FN));

						analysisParams.getTransformPanel().setCZTdeltaF(
								analysisProperties.getDoubleProperty(
										AnalysisProperties.Name.ANALY_TRANSFORM_FT_CZT_DF));

						analysisParams.getTransformPanel().setFilterDC(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.ANALY_TRANSFORM_FT_FILTER_DC));

						// Spectrum scale and frame combining are each applied only when their key
						// is present.
						linLog = analysisProperties.getStringProperty(
								AnalysisProperties.Name.ANALY_TRANSFORM_FT_LIN_LOGFS_LOGREL);
						if (linLog != null)
							analysisParams.getTransformPanel()
									.setFTspectrumScale(linLog);

						singleAvg = analysisProperties.getStringProperty(
								AnalysisProperties.Name.ANALY_TRANSFORM_FT_SINGLE_AVG_STFT);
						if (singleAvg != null)
							analysisParams.getTransformPanel()
									.setFTcombine(singleAvg);

						// One int local carries the frame count and then the step size into their
						// setters.
						int tmp = analysisProperties.getIntProperty(
								AnalysisProperties.Name.ANALY_TRANSFORM_FT_FRAMES);

						analysisParams.getTransformPanel()
								.setFTnFrames(tmp);

						tmp = analysisProperties.getIntProperty(
								AnalysisProperties.Name.ANALY_TRANSFORM_FT_STEP);

						analysisParams.getTransformPanel()
								.setFTstepSamples(tmp);

						// Interpolation
						analysisParams.getInterpolationPanel().setStartBin(
								analysisProperties.getIntProperty(
										AnalysisProperties.Name.ANALY_INTERP_START_BIN));

						// Interpolation settings follow one setter per key, in the order Export
						// writes them.
						analysisParams.getInterpolationPanel().setNpeaks(
								analysisProperties.getIntProperty(
										AnalysisProperties.Name.ANALY_INTERP_N_PEAKS));

						analysisParams.getInterpolationPanel().setBinSkip(
								analysisProperties.getIntProperty(
										AnalysisProperties.Name.ANALY_INTERP_N_SKIP));

						analysisParams.getInterpolationPanel().setThresholdField(
								analysisProperties.getDoubleProperty(
										AnalysisProperties.Name.ANALY_INTERP_THRESHOLD));

						analysisParams.getInterpolationPanel().setPeaksAll(
								analysisProperties.getBooleanProperty(
										AnalysisProperties.Name.ANALY_INTERP_PEAKS_ALL));

						analysisParams.getInterpolationPanel()
								.setPeaksHarmonics(
										analysisProperties.getBooleanProperty(
												AnalysisProperties.Name.ANALY_INTERP_PEAKS_HARMONICS));

						analysisParams.getInterpolationPanel()
								.setHarmonicStart(
										analysisProperties.getIntProperty(
												AnalysisProperties.Name.ANALY_INTERP_HARMONICS_START));

						analysisParams.getInterpolationPanel()
								.setInterpolationMethod(
										analysisProperties.getStringProperty(
												AnalysisProperties.Name.ANALY_INTERP_METHOD));

						// make a list of the Frames/Bin lists,
						// available through getPeaksList()

						peaksBuffer = analysisProperties
								.getStringProperty(AnalysisProperties.Name.ANALY_INTERP_BIN_LIST);

						// Each line of the bin list should read 'Frame n Length m:' followed by
						// the frame's text. A null or empty value leaves peaksList as it was.
						if (peaksBuffer == null
								|| peaksBuffer.isEmpty()
								|| peaksBuffer == ""); // OK do nothing // could
														// be
														// '/r' OR absent

						else {
							int errors = 0;
							// The list is cleared only when a non-empty bin list is present. If a
							// header is bad, the loop stops, but entries already added stay in the
							// list.
							peaksList.clear();

							// Unlike the harmonics loop, this loop parses every piece, including
							// the last one.
							String[] frames = peaksBuffer.split("\n", -1);
							for (int i = 0; i < frames.length; i++) {
								// for frames

								String[] parts = frames[i].split(":", -1);

								// The header before the first colon is split on single spaces, so
								// word 0 must be Frame and word 2 must be Length. Word 1 and word
								// 3, the numbers, are not checked or stored.
								String[] header = parts[0].split(" ", -1);

								if (!header[0].equals("Frame")) {
									JOptionPane.showMessageDialog(mainGUI,
											"AnalyPanelImExpParams.actionPerformed (import)"
													+ "\nProperties File: Frame expected in bin list.");
									errors++;
									break;
								}

								if (!header[2].equals("Length")) {
									JOptionPane.showMessageDialog(mainGUI,
											"AnalyPanelImExpParams.actionPerformed (import)"
													+ "\nProperties File: Length expected in bin list.");
									errors++;
									break;
								}
								// Only the text between the first colon and any second colon is
								// kept; for example, 'Frame 2 Length 7:abc' adds 'abc'.
								if (errors == 0)
									peaksList.add(parts[1]);
							}
						}

						// finally, if an analysis window is open,
						// set various components of the window
						// to their imported values (exp Spectrum, Marks etc)
						if (analysisParams.getAnalysisWindow() != null) {
							// Window-dependent values are applied only while an analysis window
							// exists. Without one, these keys are ignored even when present.
							nBinsToExp = analysisProperties
									.getIntProperty(AnalysisProperties.Name.ANALY_MARKS_NUM_BINS_EXPORT);
							analysisParams.getExpSpectrumPanel()
									.setNbinsToExp(nBinsToExp);

							// marksArray keeps the four marks exactly as read, for later reading
							// through getMarksArray, while the panels below receive clamped
							// values. enDisableLoadMarks is then called with true.
							marksArray[0] = analysisProperties
									.getIntProperty(AnalysisProperties.Name.ANALY_MARKS_MARK1_INPUT_SAMPLE);
							marksArray[1] = analysisProperties
									.getIntProperty(AnalysisProperties.Name.ANALY_MARKS_MARK2_INPUT_SAMPLE);
							marksArray[2] = analysisProperties
									.getIntProperty(AnalysisProperties.Name.ANALY_MARKS_MARK1_DECAY_SAMPLE);
							marksArray[3] = analysisProperties
									.getIntProperty(AnalysisProperties.Name.ANALY_MARKS_MARK2_DECAY_SAMPLE);
							analysisParams.getTransformPanel().enDisableLoadMarks(true);
							
							//check that these do not exceed frameLength
							
							analysisParams.getAnalysisWindow().getFtInputPanel()
							.setMark1Samples(Math.min(analysisProperties
									.getIntProperty(AnalysisProperties.Name.ANALY_MARKS_MARK1_INPUT_SAMPLE), 
									analysisParams.getReadFilePanel().getRawWave().getFrameLength()-1));
					
							// Each mark is capped at the last sample index of the raw wave,
							// frameLength - 1. With a frame length of 1000, a stored mark of 1500
							// becomes 999 and a mark of 400 stays 400. The cap applies only from
							// above.
							analysisParams.getAnalysisWindow().getFtInputPanel()
							.setMark2Samples(Math.min(analysisProperties
									.getIntProperty(AnalysisProperties.Name.ANALY_MARKS_MARK2_INPUT_SAMPLE), 
									analysisParams.getReadFilePanel().getRawWave().getFrameLength()-1));
		
							analysisParams.getAnalysisWindow().getDecayInputPanel()
							.setMark1Samples(Math.min(analysisProperties
									.getIntProperty(AnalysisProperties.Name.ANALY_MARKS_MARK1_DECAY_SAMPLE), 
									analysisParams.getReadFilePanel().getRawWave().getFrameLength()-1));

							analysisParams.getAnalysisWindow().getDecayInputPanel()
							.setMark2Samples(Math.min(analysisProperties
									.getIntProperty(AnalysisProperties.Name.ANALY_MARKS_MARK2_DECAY_SAMPLE), 
									analysisParams.getReadFilePanel().getRawWave().getFrameLength()-1));

							// Each wave panel's y magnification comes from its own key, and the x
							// slider and scroll position go through that panel's zoom/pan panel.
							analysisParams.getAnalysisWindow().getFtInputPanel()
									.getWavePanel()
									.setInputYMag(analysisProperties
											.getIntProperty(AnalysisProperties.Name.ANALY_ZOOM_INPUT_YMAG));

							analysisParams.getAnalysisWindow().getFtInputPanel()
									.getWavePanel().getZoomPanPanel()
									.setSliderValue(analysisProperties
											.getIntProperty(AnalysisProperties.Name.ANALY_ZOOM_INPUT_XMAG));

							analysisParams.getAnalysisWindow().getFtInputPanel()
									.getWavePanel().getZoomPanPanel()
									.setScrollValue(analysisProperties
											.getIntProperty(AnalysisProperties.Name.ANALY_ZOOM_INPUT_PAN));

							analysisParams.getAnalysisWindow().getSpectrumPanel()
									.getSpectrumYMagPanel()
									.setSliderValue(analysisProperties
											.getIntProperty(AnalysisProperties.Name.ANALY_ZOOM_SPECTRUM_YMAG));

							// The spectrum x zoom uses setInvSliderValue, while Export stored the
							// value from getSliderValue of the same zoom panel.
							analysisParams.getAnalysisWindow().getSpectrumZoomPanel()
									.setInvSliderValue(analysisProperties
											.getIntProperty(AnalysisProperties.Name.ANALY_ZOOM_SPECTRUM_XMAG));

							analysisParams.getAnalysisWindow().getSpectrumZoomPanel()
									.setScrollValue(analysisProperties
											.getIntProperty(AnalysisProperties.Name.ANALY_ZOOM_SPECTRUM_PAN));

							analysisParams.getAnalysisWindow().getDecayInputPanel()
									.getWavePanel()
									.setInputYMag(analysisProperties
											.getIntProperty(AnalysisProperties.Name.ANALY_ZOOM_DECAY_YMAG));

							analysisParams.getAnalysisWindow().getDecayInputPanel()
									.getWavePanel().getZoomPanPanel()
									.setSliderValue(analysisProperties
											.getIntProperty(AnalysisProperties.Name.ANALY_ZOOM_DECAY_XMAG));

							analysisParams.getAnalysisWindow().getDecayInputPanel()
									.getWavePanel().getZoomPanPanel()
									.setScrollValue(analysisProperties
											.getIntProperty(AnalysisProperties.Name.ANALY_ZOOM_DECAY_PAN));

							// move the markers to the values set above
							analysisParams.getAnalysisWindow().getFtInputPanel()
									.markMovedActions();

							// markMovedActions is called for the decay panel as for the input
							// panel, once both sets of marks and all zoom values are in place.
							analysisParams.getAnalysisWindow().getDecayInputPanel()
									.markMovedActions();

							/*
							 * Sync settings for the input and decay panels
							 */
							analysisParams.getAnalysisWindow().getFtInputPanel()
								.getWavePanel().getQuickPanel()
									.setZoomSync(analysisProperties.getBooleanProperty(
											AnalysisProperties.Name.ANALY_ZOOM_ZOOM_SYNC));
							
							// Import applies the same two sync values to both the input and decay
							// panels, because Export reads them from the input panel alone.
							analysisParams.getAnalysisWindow().getFtInputPanel()
								.getWavePanel().getQuickPanel()
									.setMarksSync(analysisProperties.getBooleanProperty(
											AnalysisProperties.Name.ANALY_ZOOM_MARK_SYNC));

							analysisParams.getAnalysisWindow().getDecayInputPanel()
								.getWavePanel().getQuickPanel()
									.setZoomSync(analysisProperties.getBooleanProperty(
											AnalysisProperties.Name.ANALY_ZOOM_ZOOM_SYNC));
							
							analysisParams.getAnalysisWindow().getDecayInputPanel()
								.getWavePanel().getQuickPanel()
									.setMarksSync(analysisProperties.getBooleanProperty(
											AnalysisProperties.Name.ANALY_ZOOM_MARK_SYNC));
							/**
							 * Video - just set the speed, position will
							 * depend on marks etc
							 */
							analysisParams.getAnalysisWindow().getVideoPanel()
									.setSpeed(analysisProperties
											.getDoubleProperty(
													AnalysisProperties.Name.ANALY_VIDEO_STFT_SPEED));

							// after the zoom settings, mark the analyses
							// stale and reconfigure all the panels
							analysisParams.getAnalysisWindow().getFtInputPanel()
									.setAnalysisIsStale(true);

							// Both input panels are flagged stale before configurePanels(true)
							// runs. Pan limits are then recomputed for the two wave panels and the
							// spectrum before the single repaint of the window.
							analysisParams.getAnalysisWindow().getDecayInputPanel()
									.setAnalysisIsStale(true);

							analysisParams.getAnalysisWindow().configurePanels(true);

							analysisParams.getAnalysisWindow().getFtInputPanel()
									.getWavePanel().inputPanLimits();

							analysisParams.getAnalysisWindow().getDecayInputPanel()
									.getWavePanel().inputPanLimits();

							analysisParams.getAnalysisWindow().getSpectrumPanel()
									.spectrumPanLimits();

							analysisParams.getAnalysisWindow().repaint();
						}
					}
				}
			}
		});

		//actionPerformed for export button
		buttonParamExport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// With Include Analysis set and no analysis window, only panel values can be
				// written; marks, zoom, sync and video speed cannot. Anything but Yes cancels the
				// export.
				if (incAnalysis.isSelected() && analysisParams.getAnalysisWindow() == null) {
					if(JOptionPane.showConfirmDialog(mainGUI,
							"Include Analysis is selected but no analysis has been done - continue Export anyway?",
							"Import",
							JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
						return;
				}
				// Mirror of the import choice. On the first export it uses the last import
				// location, otherwise the read-file panel's directory, with the home directory as
				// the other branch of the getFileDir check.
				if (currentExportDir == "") {
					if (currentImportDir == "") {
						if (analysisParams.getReadFilePanel()
								.getFileDir() == "")
							currentExportDir = System.getProperty("user.home");
						else currentExportDir = analysisParams
								.getReadFilePanel()
								.getFileDir();
					} else
						currentExportDir = currentImportDir;
				}

				// A second pass over the same two fields, falling back to the import location or
				// the home directory.
				if (currentExportDir == "") {
					if (currentImportDir == "")
						currentExportDir = System.getProperty("user.home");
					else currentExportDir = currentImportDir;
				}

				// choose the output file
				JFileChooser outFileChooser = new JFileChooser(currentExportDir);
				// A save dialog with a Save button, one selection and the .config filter. Hidden
				// files are not listed.
				outFileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
				outFileChooser
						.setDialogTitle("Save parameters to File");
				outFileChooser.setApproveButtonText("Save");
				outFileChooser.setMultiSelectionEnabled(false);

				// allow only properties files
				FileNameExtensionFilter filter = new FileNameExtensionFilter(
						"Parameter files", "config");
				outFileChooser.setFileFilter(filter);
				outFileChooser.setFileHidingEnabled(true);
				

				// Default File Name
				outFileChooser.setSelectedFile(new File("newTransform.config"));

				// The chooser opens with newTransform.config as the suggested name, and Cancel
				// returns before any file is touched.
				int outfolderChoice = outFileChooser
						.showSaveDialog(ourPanel);
				if (outfolderChoice != JFileChooser.APPROVE_OPTION) return;

				// currentExportDir receives the selected file's absolute path. This becomes the
				// start location for the next export chooser and, on a first import, for the
				// import chooser.
				File chosenFolder = outFileChooser.getSelectedFile();

				// save file directory for next time
				currentExportDir = chosenFolder.getAbsolutePath();

				// The name the user typed is used as is; no .config suffix is added.
				File saveFile = outFileChooser.getSelectedFile();

				// ask about overwriting if the file already exists
				if (saveFile.exists()) {
					// Asked only when the file already exists on disk.
					int newOverwriteSelection = JOptionPane
							.showConfirmDialog(
									mainGUI,
									newOverwriteDialog,
									"That File Already Exists - overwrite it?",
									JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE);

					// Only an explicit Yes goes on, and the file is written over. No, or closing
					// the dialog, cancels.
					if (newOverwriteSelection != JOptionPane.YES_OPTION)
						return;
				}
				// save File selected - write properties
				// create the writeFile
				try {
					// createNewFile returns false for an existing file, and that result is not
					// used. Files.newOutputStream, opened with its default options, then truncates
					// an existing file before writing.
					saveFile.createNewFile();
					String path = saveFile.getAbsolutePath();
					// UTF-8 output, matching the UTF-8 reader used on import. The writer is
					// wrapped once more in a BufferedWriter and kept in outBuffer, which
					// AnalysisProperties writes through.
					Writer outWriter = new BufferedWriter(
							new OutputStreamWriter(
									Files.newOutputStream(
											Paths.get(path)),
									StandardCharsets.UTF_8));
					outBuffer = new BufferedWriter(outWriter);
				} catch (IOException ex) {
					JOptionPane
							.showMessageDialog(
									mainGUI,
									"AnalyPanelImExpParams.actionPerformed (export)"
											+ "\nProperties File: IO Exception opening or writing properties file.");
					// An open failure ends the export before any AnalysisProperties is created, so
					// nothing is written.
					return;
				}

				// A new AnalysisProperties is bound to the open writer. Values are passed to it
				// key by key below, and writeFile is called once after the last one.
				analysisProperties = new AnalysisProperties(mainGUI);

				analysisProperties.openWriteFile(outBuffer);

				// set the input file path
				analysisProperties.setStringProperty(
						AnalysisProperties.Name.TITLE_INPUT_FILE, analysisParams
								.getReadFilePanel().getFilePath());

				// The two TITLE_ entries, the input file path and the local time formatted as
				// yyyy-MM-dd HH:mm:ss, are written whatever boxes are selected. Import neither
				// counts nor restores them.
				LocalDateTime now = LocalDateTime.now();
				DateTimeFormatter formatter = DateTimeFormatter
						.ofPattern("yyyy-MM-dd HH:mm:ss");
				String formattedNow = now.format(formatter);

				analysisProperties.setStringProperty(
						AnalysisProperties.Name.TITLE_TIMESTAMP, formattedNow);

				/*
				 * Settings
				 */
				if (incSettings.isSelected()) {
					// The settings object writes its own colour and font keys into the same
					// properties.
					mainGUI.getSettings().exportSettings(analysisProperties);
				}

				/*
				 * Synthesis
				 */

				if (incSynthesis.isSelected()) {
					/*
					 * Options for Views : Harmonic waveform, Harmonic circles,
					 * Constructed waveform:
					 */

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.SYNTH_VIEW_REF_FIG,
							synthesisParams.getSynthView()
									.isDisplayRefFig());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.SYNTH_VIEW_VECTORS,
							synthesisParams.getSynthView()
									.isDisplayRefVectors());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.SYNTH_VIEW_CIRCLES,
							synthesisParams.getSynthView()
									.isDisplayRefCircles());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.SYNTH_VIEW_CON_FIG,
							synthesisParams.getSynthView()
									.isDisplayConFig());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.SYNTH_VIEW_VERTICAL,
							synthesisParams.getSynthView()
									.isDisplayConVerticals());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.SYNTH_VIEW_DC_SHIFT,
							synthesisParams.getSynthView()
									.isDisplayConDC());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.SYNTH_VIEW_COMPONENTS,
							synthesisParams.getSynthView()
									.isDisplayComponents());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.SYNTH_VIEW_SPECTRUM,
							synthesisParams.getSynthView()
									.isDisplaySpectrum());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.SYNTH_VIEW_SCALE_AUTO,
							synthesisParams.getSynthView()
									.isAutoScale());

					// Manual scale is stored as the negation of auto scale rather than read from
					// its own control, so the two keys are always opposite.
					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.SYNTH_VIEW_SCALE_MANUAL,
							!synthesisParams.getSynthView()
									.isAutoScale());

					analysisProperties.setDoubleProperty(
							AnalysisProperties.Name.SYNTH_VIEW_SCALE_FACTOR,
							synthesisParams.getSynthView()
									.getScaleFactor());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.SYNTH_VIEW_REDRAW_AUTO,
							synthesisParams.getSynthView()
									.isAutoReDraw());

					/* Synthesis Sound parameters */

					// frequency
					analysisProperties.setDoubleProperty(
							AnalysisProperties.Name.SYNTH_SOUND_FREQUENCY,
							synthesisParams.getSynthSound()
									.getFrequency());

					analysisProperties.setIntProperty(
							AnalysisProperties.Name.SYNTH_SOUND_SAMPLE_RATE,
							synthesisParams.getSynthSound()
									.getSampleRate());

					analysisProperties.setIntProperty(
							AnalysisProperties.Name.SYNTH_SOUND_SIZE,
							synthesisParams.getSynthSound()
									.getSampleSize());

					analysisProperties.setIntProperty(
							AnalysisProperties.Name.SYNTH_SOUND_DURATION,
							synthesisParams.getSynthSound()
									.getSoundDuration());

					// decay
					analysisProperties.setDoubleProperty(
							AnalysisProperties.Name.SYNTH_SOUND_DECAY_T60,
							synthesisParams.getSynthSound().getT60());

					// The volume is taken from the slider value, and import sets it back with
					// setVolSlider.
					analysisProperties.setIntProperty(
							AnalysisProperties.Name.SYNTH_SOUND_VOLUME,
							synthesisParams.getSynthSound()
									.getVolSliderValue());

					// add 'PlayOnRedraw' selector to Export
					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.SYNTH_SOUND_AUTO_PLAY,
							synthesisParams.getSynthSound()
									.isPlayOnRedraw());

					// add 'SoundTitle' to Export results
					analysisProperties.setStringProperty(
							AnalysisProperties.Name.SYNTH_SOUND_TITLE,
							synthesisParams.getSynthSound()
									.getSoundTitle());

					/*
					 * Synthesis Harmonics - write the number of harmonics
					 * followed by the chosen progression
					 */

					analysisProperties.setIntProperty(
							AnalysisProperties.Name.SYNTH_PRESETS_HARMONICS,
							synthesisParams.getSynthPresets()
									.getNharmonics());

					// The progression's string form is stored. Import applies it only if the text
					// is exactly LINEAR, X_POWER_N or N_POWER_X.
					analysisProperties.setStringProperty(
							AnalysisProperties.Name.SYNTH_PRESETS_PROGRESSION,
							synthesisParams.getSynthPresets()
									.getProgression().toString());

					analysisProperties.setDoubleProperty(
							AnalysisProperties.Name.SYNTH_PRESETS_PROGRESSION_X,
							synthesisParams.getSynthPresets()
									.getProgressionX());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.SYNTH_PRESETS_ADD_NOISE,
							synthesisParams.getSynthPresets().isNoiseOn());

					// Written after the progression values, and followed by the full harmonics
					// text that import parses line by line as Freq, Amp and Phase fields.
					analysisProperties.setDoubleProperty(
							AnalysisProperties.Name.SYNTH_PRESETS_NOISE_PEAK,
							synthesisParams.getSynthPresets().getNoisePeak());

					// the list of all synthesis harmonics
					analysisProperties.setStringProperty(
							AnalysisProperties.Name.SYNTH_HARMONICS,
							synthesisParams.getSynthPresets()
									.getAllHarmonics());

				}

				/* Analysis */
				if (incAnalysis.isSelected()) {
					/* general set-up */
					analysisProperties.setIntProperty(
							AnalysisProperties.Name.ANALY_INPUT_CHANNEL,
							analysisParams.getReadFilePanel()
									.getChannel());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_VIEW_SHOW_DECAY,
							analysisParams.getViewPanel().isShowDecay());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_VIEW_SHOW_SPECTRUM,
							analysisParams.getViewPanel().isShowSpectrum());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_VIEW_SHOW_CUMUL,
							analysisParams.getViewPanel().isShowCumul());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_VIEW_SHOW_PHASE,
							analysisParams.getViewPanel().isShowPhase());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_VIEW_SHOW_NOTES,
							analysisParams.getViewPanel().isShowNotes());

					// The temperament is written as text and handed back unchanged to
					// setSelectedTemperament on import.
					analysisProperties.setStringProperty(
							AnalysisProperties.Name.ANALY_VIEW_TEMPERAMENT,
							analysisParams.getViewPanel()
									.getSelectedTemperament());

					analysisProperties.setDoubleProperty(
							AnalysisProperties.Name.ANALY_VIEW_FREQ_OF_A,
							analysisParams.getViewPanel().getFreqA());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_VIEW_SHOW_HARMONICS,
							analysisParams.getViewPanel().isShowHarmonics());

					analysisProperties.setDoubleProperty(
							AnalysisProperties.Name.ANALY_VIEW_HARMONICS_FROM,
							analysisParams.getViewPanel().getFundamental());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_VIEW_SHOW_INPUT,
							analysisParams.getViewPanel().isShowInput());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_VIEW_SHOW_WINDOW,
							analysisParams.getViewPanel().isShowWindow());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_VIEW_SHOW_FRAMES,
							analysisParams.getViewPanel().isShowFrames());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_VIEW_SHOW_ORIGINAL,
							analysisParams.getViewPanel().isShowOriginal());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_VIEW_SHOW_FINAL,
							analysisParams.getViewPanel().isShowFinal());
					// Play

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_PLAY_FROM_START,
							analysisParams.getPlaySoundPanel()
									.isFromStartButtonSelected());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_PLAY_FROM_MARK1,
							analysisParams.getPlaySoundPanel()
									.isFromMark1ButtonSelected());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_PLAY_FROM_MARK2,
							analysisParams.getPlaySoundPanel()
									.isFromMark2ButtonSelected());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_PLAY_TO_MARK1,
							analysisParams.getPlaySoundPanel()
									.isToMark1ButtonSelected());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_PLAY_TO_MARK2,
							analysisParams.getPlaySoundPanel()
									.isToMark2ButtonSelected());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_PLAY_TO_END,
							analysisParams.getPlaySoundPanel()
									.isToEndButtonSelected());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_PLAY_LOOP,
							analysisParams.getPlaySoundPanel()
									.isPlayLoopBoxSelected());

					analysisProperties.setIntProperty(
							AnalysisProperties.Name.ANALY_PLAY_LOOP_TIMES,
							analysisParams.getPlaySoundPanel()
									.getPlayDuration());

					analysisProperties.setIntProperty(
							AnalysisProperties.Name.ANALY_PLAY_VOLUME,
							analysisParams.getPlaySoundPanel().getVolume());

					// Decay

					analysisProperties.setIntProperty(
							AnalysisProperties.Name.ANALY_DECAY_SPAN,
							analysisParams.getDecayPanel().getDecaySpan());

					// Both decay choices are stored as strings. Import accepts DECAY_AVG or
					// DECAY_RMS for averaging and DECAY_LIN or DECAY_LOG for the scale.
					analysisProperties.setStringProperty(
							AnalysisProperties.Name.ANALY_DECAY_AVG,
							analysisParams.getDecayPanel()
									.getDecayAvgRMS().toString());

					analysisProperties.setStringProperty(
							AnalysisProperties.Name.ANALY_DECAY_LIN,
							analysisParams.getDecayPanel()
									.getAvgLinLog().toString());

					/*
					 * Transform Panel All window function parameters ...
					 */
					analysisProperties.setStringProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_WINDOW_FUNCTION,
							analysisParams.getTransformPanel()
									.getFFTWindowFunctionName());

					analysisProperties.setDoubleProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_GAUSSIAN_SIGMA,
							analysisParams.getTransformPanel()
									.getGaussianSigma());

					analysisProperties.setDoubleProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_DOLPH_DB,
							analysisParams.getTransformPanel()
									.getDolphDB());

					analysisProperties.setDoubleProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_KAISER_ALPHA,
							analysisParams.getTransformPanel()
									.getKaiserAlpha());

					analysisProperties.setDoubleProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_TUKEY_ALPHA,
							analysisParams.getTransformPanel()
									.getTukeyAlpha());

					analysisProperties.setDoubleProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_EXPONENTIAL_TAU,
							analysisParams.getTransformPanel()
									.getExponentialTau());

					// window function parameters
					analysisProperties.setIntProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_RV1RANK,
							analysisParams.getTransformPanel().getRv1Rank());

					analysisProperties.setIntProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_RV2RANK,
							analysisParams.getTransformPanel().getRv2Rank());

					analysisProperties.setDoubleProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_RV2SIDELOBE,
							analysisParams.getTransformPanel()
									.getRv2SideLobe());

					analysisProperties.setIntProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_RV3RANK,
							analysisParams.getTransformPanel().getRv3Rank());

					// Transform type, spectrum scale and frame combining are stored as strings;
					// import passes each one back as text when present.
					analysisProperties.setStringProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_FT_DFT_FFT_CZT,
							analysisParams.getTransformPanel().getFTdORf()
							.toString());

					analysisProperties.setIntProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_FT_ZERO_PAD,
							analysisParams
									.getTransformPanel()
									.getZeroPadding());

					analysisProperties.setDoubleProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_FT_CZT_FO,
							analysisParams
									.getTransformPanel()
									.getCZTf0());

					analysisProperties.setDoubleProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_FT_CZT_FN,
							analysisParams
									.getTransformPanel()
									.getCZTfN());

					analysisProperties.setDoubleProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_FT_CZT_DF,
							analysisParams
									.getTransformPanel()
									.getCZTdeltaF());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_FT_FILTER_DC,
							analysisParams
									.getTransformPanel()
									.getFilterDC());

					analysisProperties.setStringProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_FT_LIN_LOGFS_LOGREL,
							analysisParams
									.getTransformPanel()
									.getFtLinLog().toString());

					analysisProperties.setStringProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_FT_SINGLE_AVG_STFT,
							analysisParams
									.getTransformPanel()
									.getFTcombine().toString());

					analysisProperties.setIntProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_FT_FRAMES,
							analysisParams
									.getTransformPanel()
									.getFTnFrames());

					analysisProperties.setIntProperty(
							AnalysisProperties.Name.ANALY_TRANSFORM_FT_STEP,
							analysisParams
									.getTransformPanel()
									.getFtStepSamples());

					/*
					 * Interpolation panel
					 */

					analysisProperties.setIntProperty(
							AnalysisProperties.Name.ANALY_INTERP_START_BIN,
							analysisParams
									.getInterpolationPanel()
									.getStartBin());

					analysisProperties.setIntProperty(
							AnalysisProperties.Name.ANALY_INTERP_N_PEAKS,
							analysisParams
									.getInterpolationPanel()
									.getNpeaks());

					analysisProperties.setIntProperty(
							AnalysisProperties.Name.ANALY_INTERP_N_SKIP,
							analysisParams
									.getInterpolationPanel()
									.getBinSkip());

					analysisProperties.setDoubleProperty(
							AnalysisProperties.Name.ANALY_INTERP_THRESHOLD,
							analysisParams
									.getInterpolationPanel()
									.getThreshold());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_INTERP_PEAKS_ALL,
							analysisParams
									.getInterpolationPanel()
									.getPeaksAll());

					analysisProperties.setBooleanProperty(
							AnalysisProperties.Name.ANALY_INTERP_PEAKS_HARMONICS,
							analysisParams
									.getInterpolationPanel()
									.getPeaksHarmonics());

					analysisProperties.setIntProperty(
							AnalysisProperties.Name.ANALY_INTERP_HARMONICS_START,
							analysisParams
									.getInterpolationPanel()
									.getHarmonicStart());

					// The full peaks text from the interpolation panel. Import splits it into
					// Frame/Length lines and keeps the part after each header in peaksList.
					analysisProperties.setStringProperty(
							AnalysisProperties.Name.ANALY_INTERP_BIN_LIST,
							analysisParams
									.getInterpolationPanel()
									.getAllPeaks());

					analysisProperties.setStringProperty(
							AnalysisProperties.Name.ANALY_INTERP_METHOD,
							analysisParams
									.getInterpolationPanel()
									.getInterpolationMethod());

					// Marks, zoom, pan, sync and video speed exist only in an open analysis
					// window. Without one, these keys are absent from the file, and so are the
					// bins-to-export count and the decay marks.
					if (analysisParams.getAnalysisWindow() != null) {
						analysisProperties.setIntProperty(
								AnalysisProperties.Name.ANALY_MARKS_NUM_BINS_EXPORT,
								analysisParams
										.getExpSpectrumPanel()
										.getNbinsToExp());

						// Mark sample numbers are written as read from the panels. On import they
						// are capped at the raw wave's frame length minus one.
						analysisProperties.setIntProperty(
								AnalysisProperties.Name.ANALY_MARKS_MARK1_INPUT_SAMPLE,
								analysisParams
										.getAnalysisWindow().getFtInputPanel()
										.getMark1Samples());

						analysisProperties.setIntProperty(
								AnalysisProperties.Name.ANALY_MARKS_MARK2_INPUT_SAMPLE,
								analysisParams
										.getAnalysisWindow().getFtInputPanel()
										.getMark2Samples());

						analysisProperties.setIntProperty(
								AnalysisProperties.Name.ANALY_ZOOM_INPUT_YMAG,
								analysisParams
										.getAnalysisWindow().getFtInputPanel()
										.getWavePanel().getInputYMag());

						analysisProperties.setIntProperty(
								AnalysisProperties.Name.ANALY_ZOOM_INPUT_XMAG,
								analysisParams
										.getAnalysisWindow().getFtInputPanel()
										.getWavePanel().getZoomPanPanel()
										.getSliderValue());

						analysisProperties.setIntProperty(
								AnalysisProperties.Name.ANALY_ZOOM_INPUT_PAN,
								analysisParams
										.getAnalysisWindow().getFtInputPanel()
										.getWavePanel().getZoomPanPanel()
										.getScrollValue());

						analysisProperties.setIntProperty(
								AnalysisProperties.Name.ANALY_ZOOM_SPECTRUM_YMAG,
								analysisParams
										.getAnalysisWindow().getSpectrumPanel()
										.getSpectrumYMagPanel().getSliderValue());

						analysisProperties.setIntProperty(
								AnalysisProperties.Name.ANALY_ZOOM_SPECTRUM_XMAG,
								analysisParams
										.getAnalysisWindow()
										.getSpectrumZoomPanel()
										.getSliderValue());

						analysisProperties.setIntProperty(
								AnalysisProperties.Name.ANALY_ZOOM_SPECTRUM_PAN,
								analysisParams
										.getAnalysisWindow()
										.getSpectrumZoomPanel()
										.getScrollValue());

						analysisProperties.setIntProperty(
								AnalysisProperties.Name.ANALY_MARKS_MARK1_DECAY_SAMPLE,
								analysisParams
										.getAnalysisWindow().getDecayInputPanel()
										.getMark1Samples());

						analysisProperties.setIntProperty(
								AnalysisProperties.Name.ANALY_MARKS_MARK2_DECAY_SAMPLE,
								analysisParams
										.getAnalysisWindow().getDecayInputPanel()
										.getMark2Samples());

						analysisProperties.setIntProperty(
								AnalysisProperties.Name.ANALY_ZOOM_DECAY_YMAG,
								analysisParams
										.getAnalysisWindow().getDecayInputPanel()
										.getWavePanel().getInputYMag());

						analysisProperties.setIntProperty(
								AnalysisProperties.Name.ANALY_ZOOM_DECAY_XMAG,
								analysisParams
										.getAnalysisWindow()
										.getDecayInputPanel()
										.getWavePanel().getZoomPanPanel()
										.getSliderValue());

						analysisProperties.setIntProperty(
								AnalysisProperties.Name.ANALY_ZOOM_DECAY_PAN,
								analysisParams
										.getAnalysisWindow()
										.getDecayInputPanel()
										.getWavePanel().getZoomPanPanel()
										.getScrollValue());

						// Both sync flags are read from the input panel only.
						analysisProperties.setBooleanProperty(
								AnalysisProperties.Name.ANALY_ZOOM_ZOOM_SYNC,
								analysisParams
										.getAnalysisWindow()
										.getFtInputPanel()
										.getWavePanel().getQuickPanel()
										.isZoomSynced());

						analysisProperties.setBooleanProperty(
								AnalysisProperties.Name.ANALY_ZOOM_MARK_SYNC,
									analysisParams
										.getAnalysisWindow()
									.getFtInputPanel()
									.getWavePanel().getQuickPanel()
										.isMarkSynced());

						analysisProperties.setDoubleProperty(
								AnalysisProperties.Name.ANALY_VIDEO_STFT_SPEED,
								analysisParams
										.getAnalysisWindow().getVideoPanel()
										.getSpeed());
					}
				}
				// save the analysis to a text File
				analysisProperties.writeFile();

			}
		});

	}

	/**
	 * Enable or disable the 'Import' button. <br>
	 * 
	 * @param enDis true to enable import, false to disable it
	 */
	void enDisableImport(boolean enDis) {
		// Only the Import button is affected. Export and the check boxes stay as they are.
		buttonParamImport.setEnabled(enDis);
	}

	/**
	 * Return the 'currentPropertiesPath', 
	 * <br>the file from which parameters were most recently imported
	 *  
	 * @return path to a /textFile
	 */
	public String getPropertiesPath() {
		// Empty until the first import chooser is approved; after that, the file last chosen, even
		// if its import was declined or failed.
		return currentPropertiesPath;
	}

	/** 
	 * When marks are imported, and there is an open analysis window,
	 * marksArray
	 * holds the sample numbers for mark1 and mark2 in the INPUT and DECAY
	 * panels of the AnalysisWindow 
	 * 
	 * @return the array
	 */
	
	public int[] getMarksArray() {
		// Returns the field itself, not a copy. Callers see values written by later imports, and
		// any change they make reaches this panel too.
		return marksArray;
	}

	/**
	 * When peaks are imported, the string of peaks is saved here.<br>
	 *
	 * @return the 'peaksList' ArrayList
	 */
	public ArrayList<String> getPeaksList() {
		// Returns the live list, which is cleared and refilled in place only when an import
		// carries a non-empty bin list.
		return peaksList;
	}

}
