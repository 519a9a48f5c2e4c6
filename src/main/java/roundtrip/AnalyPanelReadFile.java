/*
 * Loads the sound to analyse, either one channel of a WAV file through RawWavFile.readWavFile or
 * bytes sent from synthesis through readSynthBytes, and keeps enough of that source to read it
 * again. Every load goes through loadSource, which disposes the old analysis window, calls
 * openFileActions, reads into a new RawWavFile and keeps it only when there were no errors. It
 * then hands the error count to postNewLogic. The path shown is committed separately in
 * updateFilePath after a success. Open, Reread and loads from synthesis are refused while a
 * transform or decay is running.
 */
package roundtrip;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
 * The "Open File" panel of the Analysis tab. It reads one channel of a WAV file, or takes a sound
 * sent from synthesis, and hands it to the analysis panels through AnalysisParameters
 * (openFileActions, then postNewLogic). initAnalyPanelReadFile must run before use.
 */
class AnalyPanelReadFile extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Parent for the dialogs and the chooser, and the target of showAnalysisTab.
	 */
	private FRTmain mainGUI;
	private AnalysisParameters analysisParams;

	private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);

	private JButton buttonOpen = new JButton("Open...");
	private String openTip = "Open a WAV file to analyse.";
	private JButton buttonReread = new JButton("Reread");
	private String rereadTip = "Read the current source again, using the channel set.";
	private JButton buttonInfo = new JButton("Info");
	private String infoTip = "Show the format, length and peak of the source.";
	private JLabel channelLabel = new JLabel("Channel");
	/**
	 * The entry is parsed only when the field loses focus for good.
	 */
	private JTextField channelField = new JTextField(3);
	private String channelTip = "Channel to read (0 = first)";
	/**
	 * Read-only display of the committed source, set by updateFilePath.
	 */
	private JTextField pathField = new JTextField(20);

	private static final String FROM_SYNTHESIS = "From Synthesis";

	/** The wave analysed. Null until the first successful load and never null again after it. */
	private RawWavFile rawWave;
	/**
	 * Tells Reread whether to use sourceFile or synthSound; both may hold values after loads of
	 * each kind.
	 */
	private boolean fromSynth;
	/** the file of the last successful file load, for Reread */
	private File sourceFile;
	/** the sound of the last successful load from synthesis, for Reread */
	private byte[] synthSound;
	/**
	 * Rate in Hz and sample size in bits of synthSound, passed back unchanged on Reread.
	 */
	private int synthRate;
	private int synthBits;

	/** The callers test these against the literal "", so they start as it and are never null. */
	private String filePath = "";
	private String fileDir = "";
	/** the channel requested for the next read, 0-based */
	private int channel = 0;
	/**
	 * Kept only so the previous Info window can be disposed before the next one opens.
	 */
	private FileInfo infoWindow;



	//Initialize
	//==========
	void initAnalyPanelReadFile(FRTmain ourGUI, AnalysisParameters ap) {
		// Only stores the references: the other panels and the main GUI's fields do not exist yet.
		mainGUI = ourGUI;
		analysisParams = ap;

		buttonOpen.setToolTipText(openTip);
		buttonReread.setToolTipText(rereadTip);
		buttonInfo.setToolTipText(infoTip);
		channelLabel.setToolTipText(channelTip);
		channelField.setToolTipText(channelTip);
		channelField.setText(String.valueOf(channel));
		pathField.setEditable(false);

		buttonOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (isBusy()) return;
				// The first chooser opens in the user's home folder, later ones in the last folder
				// chosen or loaded.
				JFileChooser openChooser = new JFileChooser(fileDir.isEmpty() ?
						System.getProperty("user.home") : fileDir);
				openChooser.setDialogTitle("Open WAV File to Analyse");
				openChooser.setMultiSelectionEnabled(false);
				openChooser.setFileFilter(new FileNameExtensionFilter("WAV files", "wav"));
				// Cancel or a dialog error changes nothing.
				if (openChooser.showOpenDialog(mainGUI) != JFileChooser.APPROVE_OPTION) return;

				File chosenFile = openChooser.getSelectedFile();
				// The next chooser opens here even if this file cannot be read.
				if (chosenFile.getParent() != null) fileDir = chosenFile.getParent();
				// Rate and bits are unused for a file; the channel currently set is read.
				loadSource(chosenFile, null, 0, 0);
			}
		});

		buttonReread.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (isBusy()) return;
				// Reads the last successful source of its kind again; a file is read with the
				// channel now set, which is how a channel change takes effect.
				loadSource(fromSynth ? null : sourceFile, synthSound, synthRate, synthBits);
			}
		});

		buttonInfo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// AnalysisParameters keeps only the latest window, so the previous one goes here.
				if (infoWindow != null) infoWindow.dispose();
				infoWindow = new FileInfo(mainGUI, AnalyPanelReadFile.this);
				analysisParams.showInfoWindow(infoWindow);
			}
		});

		channelField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent f) {
				// A temporary focus loss, such as to another window, leaves the text to be
				// committed later.
				if (f.isTemporary()) return;
				int tmp;
				try {
					tmp = Integer.parseInt(channelField.getText().trim());
				} catch (NumberFormatException n) {
					JOptionPane.showMessageDialog(mainGUI, "AnalyPanelReadFile.focusLost\nInvalid number in Channel field");
					// A non-number falls back to the current channel, which setChannel writes back
					// into the field.
					tmp = channel;
				}
				// A rejected entry shows the previous channel again.
				setChannel(tmp);
			}
		});

		// Both need a loaded wave; other code enables them through enDisableOpenFile and
		// enDisableShowInfo.
		buttonReread.setEnabled(false);
		buttonInfo.setEnabled(false);

		// Now we can set the layout in place: the buttons above, the source path below them.
		final TitledBorder openPanelTitle = new TitledBorder(AnalysisParameters.PANELS_BORDER, "Open File",
				TitledBorder.LEFT, TitledBorder.TOP);
		setBorder(openPanelTitle);
		setLayout(new BorderLayout());
		JPanel buttonRow = new JPanel(flowLayoutLeft);
		buttonRow.add(buttonOpen);
		buttonRow.add(buttonReread);
		buttonRow.add(buttonInfo);
		buttonRow.add(channelLabel);
		buttonRow.add(channelField);
		add(buttonRow, BorderLayout.NORTH);
		add(pathField, BorderLayout.CENTER);
	}

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
// Loading

	/**
	 * True, after a message, while the transform or the decay is working on the current wave in
	 * the background.
	 */
	private boolean isBusy() {
		// Checked before anything else, so the window and wave a background job is using are left
		// untouched.
		if (analysisParams.getTransformPanel().isFTrunning() ||
				analysisParams.getDecayPanel().isDecayRunning()) {
			JOptionPane.showMessageDialog(mainGUI, "AnalyPanelReadFile.isBusy\n" +
					"Wait for the running transform or decay to finish, or cancel it, before loading");
			return true;
		}
		return false;
	}

	/**
	 * Loads a file, or the synthesised sound when file is null, and runs the AnalysisParameters
	 * sequence. A failed read keeps the previous wave, source and path.
	 * @return the number of errors, 0 on success
	 */
	private int loadSource(File file, byte[] sound, int rate, int bits) {
		// AnalysisParameters replaces its window without disposing the old one, so it is done
		// here. dispose does not fire windowClosing, so the panels are not reset by it.
		AnalysisWindow oldWindow = analysisParams.getAnalysisWindow();
		if (oldWindow != null) {
			oldWindow.stopVideo();
			oldWindow.dispose();
		}
		// Runs before the read and whatever its outcome.
		analysisParams.openFileActions();

		// A new object, so a failed read leaves rawWave as it was.
		RawWavFile newWave = new RawWavFile();
		final int errors = (file == null) ? newWave.readSynthBytes(sound, rate, bits, mainGUI) :
			newWave.readWavFile(file, channel, mainGUI);
		// The wave must be in place before postNewLogic, which builds the new analysis window on it.
		if (errors == 0) {
			rawWave = newWave;
			fromSynth = (file == null);
			if (fromSynth) {
				synthSound = sound;
				synthRate = rate;
				synthBits = bits;
			} else {
				// Replaced only on success, so Reread after a failed Open reads the previous file
				// again.
				sourceFile = file;
			}
		}
		// Called whatever the count; what follows an error is left to postNewLogic.
		analysisParams.postNewLogic(errors);
		return errors;
	}

	/**
	 * Loads a sound sent from synthesis (sampleSize in bits) and shows it on the Analysis tab.
	 */
	void waveFromSynthesis(byte[] sound, int sampleRate, int sampleSize) {
		if (isBusy()) return;
		// Only a successful load switches to the Analysis tab.
		if (loadSource(null, sound, sampleRate, sampleSize) == 0) {
			mainGUI.showAnalysisTab();
			// Deferred so the tab switch is processed before the window is raised.
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (analysisParams.getAnalysisWindow() != null) {
						analysisParams.getAnalysisWindow().toFront();
					}
				}
			});
		}
	}

	/**
	 * Commits the source of the wave just loaded; called by postNewLogic on success only.
	 */
	void updateFilePath() {
		if (fromSynth) {
			filePath = FROM_SYNTHESIS;
		} else {
			// For a file the path is absolute and fileDir follows it, so the next Open starts in
			// that folder.
			filePath = sourceFile.getAbsolutePath();
			if (sourceFile.getAbsoluteFile().getParent() != null) {
				fileDir = sourceFile.getAbsoluteFile().getParent();
			}
		}
		pathField.setText(filePath);
		pathField.setToolTipText(filePath);
		// The caret at 0 shows the start of a long path rather than its end.
		pathField.setCaretPosition(0);
	}

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
// Enable / disable

	/**
	 * Reread follows Open, so no reread can replace the wave under a running transform.
	 */
	void enDisableOpenFile(boolean enable) {
		buttonOpen.setEnabled(enable);
		// Reread also needs a previous successful load; with rawWave null it stays off whatever
		// enable is.
		buttonReread.setEnabled(enable && rawWave != null);
	}

	void enDisableReread(boolean enable) {
		buttonReread.setEnabled(enable);
	}

	void enDisableShowInfo(boolean enable) {
		buttonInfo.setEnabled(enable);
	}

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
// Getters & Setters

	RawWavFile getRawWave() {
		return rawWave;
	}

	/** The absolute path, "From Synthesis", or "" before the first load. */
	String getFilePath() {
		return filePath;
	}

	/** The folder of the last file loaded or chosen, or the literal "" before any. */
	String getFileDir() {
		return fileDir;
	}

	int getChannel() {
		return channel;
	}

	/**
	 * Sets the channel for the next Open or Reread; negative values become 0. Nothing is reread.
	 */
	void setChannel(int newChannel) {
		channel = Math.max(newChannel, 0);
		// The field is rewritten so it always shows the channel actually kept.
		channelField.setText(String.valueOf(channel));
	}

	boolean isFromSynth() {
		return fromSynth;
	}

}
