/*
 * Builds a row of controls that send the first transform result's spectrum bins out of the
 * analysis side, either to a CSV file or to the synthesis window. Both actions read the bin count
 * in expToSynthBins. The text field updates that count when it loses focus, and setNbinsToExp sets
 * it from other code. The CSV action picks a file, writes a header block and then writes one
 * frequency, amplitude and phase row per bin. The synthesis action hands a bin list, a base
 * frequency and a count to the synthesis parameters and then brings that tab forward.
 */
package roundtrip;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.FormatterClosedException;
import java.util.IllegalFormatException;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Panel holding the CSV button, the synthesis button and the bin-count field;
 * initAnalyPanelExpSpectrum must run before use because it stores the parameters, attaches the
 * listeners and adds the components.
 */
class AnalyPanelExpSpectrum extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the parent of file and confirm dialogs, and as the source of synthesis parameters
	 * and tab switching.
	 */
	private FRTmain mainGUI;
	/**
	 * Holds this panel so dialogs inside the anonymous listeners can use it as their parent, since
	 * `this` there is the listener.
	 */
	private JPanel ourPanel;
	private AnalysisParameters analysisParams;

	private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);

	private JButton buttonSpectrumCSV = new JButton("Write CSV");
	private String spectrumCSVtip = "Write the first n bins to a CSV file.";

	private JButton buttonToSynth = new JButton("Send to Synthesis");
	private String toSynthTip = "Send the first n bins to the synthesis function";

	private JTextField expToSynthNum = new JTextField(3);
	private JLabel expToSynthNumLabel = new JLabel("No. of Bins");
	private String expToSynthNumTip = "Set the number of bins to export or send to synthesis - 0 includes all.";

	private String newOverwriteDialog = "New output file already exists. Do you want to overwrite it?";

	/**
	 * Writer for the CSV export in progress, opened and closed within each button press.
	 */
	private BufferedWriter outBuffer;

	/**
	 * Bins to export or send; 0 means all available bins in the CSV export.
	 */
	private int expToSynthBins = DEFAULT_EXP_BINS;
	private static final int DEFAULT_EXP_BINS = 50;



	//Initialize
	//==========
	public void initAnalyPanelExpSpectrum(AnalysisParameters ap, FRTmain ourGUI) {

		mainGUI = ourGUI;
		ourPanel = this;
		analysisParams = ap;

		buttonSpectrumCSV.setToolTipText(spectrumCSVtip);
		buttonToSynth.setToolTipText(toSynthTip);
		expToSynthNum.setToolTipText(expToSynthNumTip);

		buttonSpectrumCSV.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

			    File chosenFolder;
			    String outfolderPath = System.getProperty("user.home"); //default on this computer

			    // Create a JFileChooser to select the output file
				JFileChooser outFileChooser = new JFileChooser(outfolderPath);
				outFileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
				outFileChooser.setDialogTitle("Save spectrum to File");
				outFileChooser.setApproveButtonText("Save");
				outFileChooser.setMultiSelectionEnabled(false);

				FileNameExtensionFilter filter = new FileNameExtensionFilter("csv files", "csv");
				outFileChooser.setFileFilter(filter);

				outFileChooser.setFileHidingEnabled(true);
				outFileChooser.setSelectedFile(new File("newSpectrum.csv"));

				// Cancelling or closing the chooser ends the export before any file is touched.
				final int outfolderChoice = outFileChooser.showSaveDialog(mainGUI);
				if (outfolderChoice != JFileChooser.APPROVE_OPTION) return;

				chosenFolder = outFileChooser.getSelectedFile();
				outfolderPath = chosenFolder.getAbsolutePath();

			    // Configure the output file
			    File saveFile = outFileChooser.getSelectedFile();

    	    	if (saveFile.exists()) {
    	    	   final int newOverwriteSelection = JOptionPane.showConfirmDialog(mainGUI, newOverwriteDialog, "That File Already Exists - overwrite it?",
    	    	      JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
    	    	   // Only an explicit Yes overwrites. No, or closing the dialog, cancels.
    	    	   if (newOverwriteSelection != JOptionPane.YES_OPTION) return;
    	    	}

			    // Open the output file
    	    	try {
    	            saveFile.createNewFile();

    	            // Writing with UTF-8 charset
    	            String path = saveFile.getAbsolutePath();
    	            // Encodes the CSV as UTF-8 whatever the platform default charset is.
    	            Writer outWriter = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(Paths.get(path)), StandardCharsets.UTF_8));
    	            outBuffer = new BufferedWriter(outWriter);

    	    	} catch (IOException ex) {
    				JOptionPane.showMessageDialog(mainGUI, "AnalyPanelExpSpectrum.actionPerformed\nSpectrum Output CSV File: IO Exception opening file for write");
    				return;
    	    	}


    	    	try{
    	    		Locale here = Locale.getDefault();
    	    		// French locale uses comma instead of "." for decimal separator.
    	    		// This means it is better to use semicolon as a field separator
    	    		// than to use a comma as it makes fields hard to read.
    	    		// This is announced by putting sep=; in the first line of the file.
    	    		// First we choose the separator character
    	    		String sep = ",";
    	    		// The separator is picked from the decimal separator of the format locale:
    	    		// with a comma decimal such as 0,5, fields use ';' and the first line reads
    	    		// "sep=;", otherwise ',' and "sep=,".
    	    		char decSep = new DecimalFormatSymbols(Locale.getDefault(Locale.Category.FORMAT)).getDecimalSeparator();
    	    		if (",".equals(new String(new char[] { decSep }))) {
    	    			sep = ";";
    	    		}
    	    		outBuffer.write("sep=" + sep +"\n");
    	    		// Write the title
    	            LocalDateTime now = LocalDateTime.now();
    	            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    	            String formattedNow = now.format(formatter);
    	            String title = analysisParams.getAnalysisWindow().getTitle() + " " + formattedNow;
    	    		outBuffer.write("Description" + sep + title +"\n");
    	    		// Start frequency and nominal resolution; 0 bins requested means all bins
    	    		int availableBins = analysisParams.getTransformPanel().getFreqResults0().getSize();
    	    		// Clamps the requested count to the bins available: with 1024 bins, 0 gives
    	    		// 1024, 50 gives 50 and 2000 gives 1024.
    	    		int nBins = (expToSynthBins == 0) ? availableBins : Math.min(expToSynthBins,availableBins);
    	    		String freq;
    	    		// A CZT bin k lies at f0 + k * delta F: the fundamental is delta F and the
    	    		// factor is shifted by f0 / delta F.
    	    		double factorShift = 0.0;
    	    		// For a CZT, the base frequency is delta F and each factor is shifted by f0 /
    	    		// delta F. With f0 = 100 Hz and delta F = 2 Hz the shift is 50, so bin factor
    	    		// 3 is written as 53, and 53 × 2 = 106 Hz = 100 + 3 × 2.
    	    		if (analysisParams.getTransformPanel().getFTdORf() == FourierTransform.FTtype.CZT) {
    	    			freq = String.format(here, "%f", analysisParams.getTransformPanel().getCZTdeltaF());
    	    			factorShift = analysisParams.getTransformPanel().getCZTf0() / analysisParams.getTransformPanel().getCZTdeltaF();
    	    		} else {
    	    			// Otherwise the base frequency is the sample rate divided by the expanded
    	    			// FFT size, for example 44100 / 4096, written as 10.766602.
    	    			freq = String.format(here, "%f",	(double) analysisParams.getReadFilePanel().getRawWave().getSampleRate()
					    		/ analysisParams.getTransformPanel().getFTrunner().getFFTexpandedSize());
    	    		}
					// The Frequency row holds the base frequency and the input panel's sample
					// rate.
					outBuffer.write("Frequency" + sep + freq + sep
		    				+ analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate() + "\n");
					outBuffer.write("Duration" + sep + "1" + sep + String.format(here, "%f", 0.0) + "\n");
					outBuffer.write("Progression" + sep + "LINEAR" + sep + String.format(here, "%f", 0.9) + "\n");
	    			// Noise is not used
	    			outBuffer.write("Noise" + sep + "false" + sep + "0\n");
					// Write the headers for frequency amplitude and phase
					outBuffer.write("Frequency" + sep + "Amplitude" + sep + "Phase\n");

		    		// Numbers are formatted with the default locale, so their decimal mark matches
		    		// the separator choice above.
		    		for (int i = 0; i < nBins; i++) {
		    			String buffer = "";
		    			try {
			    			// The factor times the base frequency on the Frequency row gives the
			    			// bin's frequency in Hz.
			    			buffer += String.format(here, "%f", analysisParams.getTransformPanel().getFreqResults0().getBinByIndex(i).getFreqFactor() + factorShift) + sep;
			    			buffer += String.format(here, "%f", analysisParams.getTransformPanel().getFreqResults0().getBinByIndex(i).getAmplitudeLin()) + sep;
			    			// Phase is written in degrees after converting with Math.toDegrees.
			    			buffer += String.format(here, "%f", Math.toDegrees(analysisParams.getTransformPanel().getFreqResults0().getBinByIndex(i).getPhase())) + "\n";
		    			} catch (IllegalFormatException f) {
		    				JOptionPane.showMessageDialog(ourPanel, "AnalyPanelExpSpectrum.actionPerformed\nIllegal format exception in DFT: " + f.getMessage());
		    			} catch (FormatterClosedException c) {
		    				JOptionPane.showMessageDialog(ourPanel, "AnalyPanelExpSpectrum.actionPerformed\nFormatter closed exception in DFT:" + c.getMessage());
		    			}
		    			// Nothing here adds a separator, because each row already ends with its
		    			// own newline.
		    			outBuffer.write(buffer);
		    		}
					// Now we flush and close the file
		    		outBuffer.flush();
					outBuffer.close();
    	    	} catch (Exception ex) {
	    	         // Any failure while writing shows the exception text, then the writer is
	    	         // closed and a failure on that close is ignored.
	    	         JOptionPane.showMessageDialog(mainGUI, "AnalyPanelExpSpectrum.actionPerformed\nSpectrum Output CSV File: " + ex);
	    	         try {
	    	             outBuffer.close();
	    	         } catch (IOException c) {
	    	         }
	    	    }
				return;
			}
		});


		buttonToSynth.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				//Initialize the synthesis window if not already done
				if (mainGUI.getSynthParams().getSynthesisWindow() == null) {
					// The synthesis window is created on first use, so the calls on it further
					// down find it present.
					mainGUI.getSynthParams().createSynthesisWindow();
				}

				double freq;
				int nBins;
				// Outside the CZT case the transform's own bin list is passed as it is.
				SpectrumBinList bins = analysisParams.getTransformPanel().getFreqResults0();
				if (analysisParams.getTransformPanel().getFTdORf() == FourierTransform.FTtype.CZT) {
					// Bin k lies at f0 + k * delta F: sent as factor f0 / delta F + k of delta F.
					freq = analysisParams.getTransformPanel().getCZTdeltaF();
					// In the CZT case the count comes from the CZT bin setting rather than the
					// field, and a new list is built. Each factor is shifted by f0 / delta F and
					// the bin's linear amplitude and phase are passed on with zeros in the other
					// constructor positions.
					nBins = analysisParams.getTransformPanel().getCZTnF();
					bins = new SpectrumBinList();
					for (int i = 0; i < analysisParams.getTransformPanel().getFreqResults0().getSize(); i++) {
						SpectrumBin bin = analysisParams.getTransformPanel().getFreqResults0().getBinByIndex(i);
						bins.addSpectrumBin(new SpectrumBin(analysisParams.getTransformPanel().getCZTf0() / freq + bin.getFreqFactor(),
								bin.getAmplitudeLin(), 0, 0, bin.getPhase(), 0));
					}
				} else {
					freq = analysisParams.getTransformPanel().getEffectiveDeltaF();
					// In the FFT case the base is the effective delta F and the count is the
					// field's value.
					nBins = expToSynthBins;
				}
				mainGUI.getSynthParams().spectrumToSynthesis(
						bins,
						//freq and no. of bins requested
						freq, nBins);
				// Show tab
				mainGUI.showSynthesisTab();
			    // Raising and repainting are queued so they run after the tab switch has been
			    // handled on the event thread.
			    EventQueue.invokeLater(new Runnable() {
			        @Override
			        public void run() {
			        	mainGUI.getSynthParams().getSynthesisWindow().toFront();
			        	mainGUI.getSynthParams().getSynthesisWindow().repaint();
			        }
			    });
			}
		});

		// The next set of code looks after the "First n bins to synthesis" field
		expToSynthBins = DEFAULT_EXP_BINS;
		expToSynthNum.setColumns(4);
		expToSynthNum.setText(String.valueOf(expToSynthBins));
		expToSynthNum.setHorizontalAlignment(JTextField.LEFT);
		expToSynthNum.setCaretPosition(0);

		expToSynthNum.addFocusListener(new FocusListener(){
			@Override
			public void focusGained(final FocusEvent f) {
				// Select all once the focus change has been processed
		        SwingUtilities.invokeLater(new Runnable() {
		            public void run() {
		              JTextField field = (JTextField)f.getSource();
		              field.selectAll();
		            }
		          });
		    }
			@Override
		    public void focusLost(FocusEvent f) {
		        // Temporary focus loss, such as to a popup, skips validation until focus truly
		        // leaves.
		        if (f.isTemporary()) return;
		        JTextField field = (JTextField)f.getSource();
		        int tmp;
		        try {
		        	tmp = Integer.parseInt(field.getText());
		        } catch (NumberFormatException n) {
			        // On text that is not a number the stored count keeps its previous value.
			        JOptionPane.showMessageDialog(ourPanel, "AnalyPanelExpSpectrum.focusLost\nInvalid number in First n bins to synthesis field");
			        return;
		        }
		        // The count must lie in 0 to sample rate / 2, for example 0 to 22050 at 44100 Hz;
		        // values outside that range leave the stored count unchanged.
		        if ((tmp < 0) || tmp > (analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate()/2)) {
		    		JOptionPane.showMessageDialog(ourPanel, "AnalyPanelExpSpectrum.focusLost\nFirst n bins to synthesis must be between 0 and sample rate / 2 = "
		    				+ analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate()/2);
		    		return;
		        }
        		// Register the end result if it has changed
        		if (tmp != expToSynthBins) {
        			expToSynthBins = tmp;
        		}
        		return;
			}
		});

		// Now we can set the layout in place
		setLayout(flowLayoutLeft);
		add(buttonSpectrumCSV);
		add(buttonToSynth);
		add(expToSynthNumLabel);
		add(expToSynthNum);
	}

	/**
	 * Turns the synthesis button, the count field and its label on or off together.
	 */
	void enDisableToSynth(boolean edDis) {
		buttonToSynth.setEnabled(edDis);
		expToSynthNum.setEnabled(edDis);
		expToSynthNumLabel.setEnabled(edDis);
	}

	void enDisableExpSpectrum(boolean edDis) {
		buttonSpectrumCSV.setEnabled(edDis);
	}

	//Called from other routines
	//==========================

	public int getNbinsToExp() {
		return expToSynthBins;
	}

	/**
	 * Stores the count without range checks and shows it in the field, which is read back the next
	 * time the field loses focus.
	 */
	public void setNbinsToExp(int nBins) {
		expToSynthBins = nBins;
		expToSynthNum.setText(String.valueOf(expToSynthBins));
	}

}
