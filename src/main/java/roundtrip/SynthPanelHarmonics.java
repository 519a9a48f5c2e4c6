package roundtrip;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import roundtrip.SpectrumBinList.SpectrumSortBy;

/**
 * The sub panel that sets the harmonics of the synthesised wave.
 */
public class SynthPanelHarmonics extends JPanel {

	private static final long serialVersionUID = 1L;

	private FRTmain ourGUI;
	private JPanel ourPanel;
	private SynthesisParameters synthParams;

	SynthPanelHarmonics(){}

	// The colums headers and buttons
	private String frequencyHeader = "Frequency";
	private String amplitudeHeader = "Amplitude";
	private String phaseHeader = "Phase";

	// Up and down unicode arrows for sorts
	private String sortUpArrow="\u2b61";
	private String sortDownArrow="\u2b63";

	private JButton buttonFreqHeader = new JButton(frequencyHeader);
	private JButton buttonAmplHeader = new JButton(amplitudeHeader);
	private JButton buttonPhaseHeader = new JButton(phaseHeader);

	// The row of buttons at the top
	private JButton buttonExport=new JButton("Write CSV");
	private String buttonExportTip = "Write the harmonics to a CSV file.";
	private JButton buttonImport=new JButton("Read CSV");
	private String buttonImportTip = "Read the harmonics from a CSV file.";
	private JButton buttonToAnalysis=new JButton("Send to Analysis");
	private String buttonToAnalysisTip = "Send the synthesised wave too the analysis function.";
	private JButton buttonAdd = new JButton("Add");
	private String buttonAddTip = "Add a row to the data below.";
	private JButton buttonClearPhases=new JButton("0 Phases");
	private String buttonClearPhasesTip = "Set all the phases to zero";

	// The Frequency field of each harmonic
	private JTextField [] freqFields;
	private NumberFormat freqFormat;

	// The amplitude field of each harmonic
	private JTextField [] ampFields;
	/**
	 * Amplitudes show five decimals and phases one, both using the default locale's symbols.
	 */
	private DecimalFormat ampFormat = new DecimalFormat("0.00000");

	// The phase field of each harmonic
	private JTextField [] phaseFields;
	private DecimalFormat phaseFormat = new DecimalFormat("0.0");

	private static final int HARMONIC_COLS = 10;

	// The delete button for each harmonic
	private JButton [] deleteButtons;

	// Panels for lists
	private JPanel harmonicsPanel ;
	private JScrollPane hScrollPane;


	// The panel to hold the buttons at the top
	private JPanel buttonsPanel;

	// Flow layout for all the buttons.
	private FlowLayout flowLayoutCenter = new FlowLayout(FlowLayout.CENTER);

	// General number format for parsing the fields
    private NumberFormat genFormat= NumberFormat.getInstance(Locale.getDefault());

	// Where that is is, so it can be returned each time
	private String currentImportDir = "";		// Current directory for import
	private String currentExportDir = "";		// Current directory for export
	private BufferedWriter outBuffer = null;                // CSV file

	// Text for dialogs
	private String newOverwriteDialog = "New output file already exists. Do you want to overwrite it?";
	
	// The harmonic list to synthesise
	private SpectrumBinList harmonics;
	private SpectrumBinList.SpectrumSortBy currentSort;

    private ProgressMonitor progress;
    private CreateHaFieldsWork fieldWorker;
	private int soFar;


	/**
	 * Wires up the panel for the given main window and parameters. It must run once, after
	 * construction and before any other method, because every listener and the table depend on the
	 * fields set here.
	 */
	void initSynthPanelHarmonics(FRTmain main, SynthesisParameters s) {
		ourGUI = main;
		synthParams = s;
		ourPanel = this;

		// Format for the frequency fields
		freqFormat = NumberFormat.getInstance(Locale.getDefault());
		// Frequencies show 1 to 5 fraction digits, for example 3 becomes "3.0" and 2.123456
		// becomes "2.12346".
		freqFormat.setMaximumFractionDigits(5);
		freqFormat.setMinimumFractionDigits(1);

		freqFormat = NumberFormat.getInstance(Locale.getDefault());
		freqFormat.setMaximumFractionDigits(5);
		freqFormat.setMinimumFractionDigits(1);

		// Set up the buttons and tooltips. First the tooltips
		buttonAdd.setToolTipText(buttonAddTip);
		buttonExport.setToolTipText(buttonExportTip);
		buttonImport.setToolTipText(buttonImportTip);
		buttonToAnalysis.setToolTipText(buttonToAnalysisTip);
		buttonClearPhases.setToolTipText(buttonClearPhasesTip);
		buttonFreqHeader.setToolTipText("Sort harmonics by ascending or descending frequency");
		buttonAmplHeader.setToolTipText("Sort harmonics by ascending or descending amplitude");
		buttonPhaseHeader.setToolTipText("Sort harmonics by ascending or descending phase");


		// Initialise the harmonic list as a sawtooth wave
        harmonics = new SpectrumBinList();
        // The panel starts as a sawtooth built from the current progression settings.
        harmonics.makeSawtooth(1, synthParams.getProgression(), synthParams.getProgressionX());
        currentSort = SpectrumBinList.SpectrumSortBy.FREQUENCYUP; 

		// Set up the buttons
        Dimension buttonSize=new Dimension(120,20);
		// The initial sort is frequency ascending, so the arrow on the frequency header matches
		// currentSort.
		buttonFreqHeader.setText(frequencyHeader + sortUpArrow);
		buttonFreqHeader.setPreferredSize(buttonSize);
		buttonFreqHeader.addActionListener(sortButtonsListener);
		buttonAmplHeader.setText(amplitudeHeader);
		buttonAmplHeader.setPreferredSize(buttonSize);
		buttonAmplHeader.addActionListener(sortButtonsListener);
		buttonPhaseHeader.setText(phaseHeader);
		buttonPhaseHeader.setPreferredSize(buttonSize);
		buttonPhaseHeader.addActionListener(sortButtonsListener);

		// Button Actions - Add
		buttonAdd.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				synthParams.addHarmonic();
				
			} 
			
		}
	);  // add one on

		// Button Actions - export the harmonics to a CSV file
	 	buttonExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                // The first time, start in the import directory or the user's home
                if (currentExportDir == ""){
                	if (currentImportDir == "") currentExportDir = System.getProperty("user.home");
                	else currentExportDir = currentImportDir;
                }
                JFileChooser expChooser = new JFileChooser(currentExportDir);
                expChooser.setDialogTitle("Save Synthesis Harmonics List to File");
                expChooser.setDialogType(JFileChooser.SAVE_DIALOG);
                expChooser.setMultiSelectionEnabled(false);
                FileNameExtensionFilter filter =
                        new FileNameExtensionFilter("CSV files", "csv");
                expChooser.setFileFilter(filter);
                expChooser.setFileHidingEnabled(true);
                expChooser.setSelectedFile(new File("newSynthHarmonics.csv"));
                int expChoice = expChooser.showSaveDialog(ourGUI);
                if (expChoice != JFileChooser.APPROVE_OPTION) return;
                File saveFile = expChooser.getSelectedFile();
                // Remembered so the next export starts in the same place.
                currentExportDir = saveFile.getParent();
               	if (saveFile.exists()){
                    int newOverwriteSelection = JOptionPane.showConfirmDialog(ourGUI,
                            newOverwriteDialog,
                            "That File Already Exists - overwrite it?",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
               		// Only an explicit Yes overwrites. No, or closing the dialog, stops the export.
               		if (newOverwriteSelection != JOptionPane.YES_OPTION) return;
               	}
            	try{
            		// Files.newOutputStream below opens with create and truncate by default, so an
            		// existing file is emptied before writing.
            		saveFile.createNewFile();
            		String path = saveFile.getAbsolutePath();
            		Writer outWriter = new BufferedWriter(new OutputStreamWriter(
            				Files.newOutputStream(Paths.get(path)),
            				StandardCharsets.UTF_8));
            		outBuffer = new BufferedWriter(outWriter);
                } catch (IOException ex) {
                	JOptionPane.showMessageDialog(ourGUI, "SynthPanelHarmonics.actionPerformed (export)\nOutput File: IO Exception opening file for write");
            		return;
            	}
            	// OK - start writing
            	try {
            		Locale here = Locale.getDefault();
					char decSep = new DecimalFormatSymbols(
							Locale.getDefault(Locale.Category.FORMAT)).getDecimalSeparator();
            		String sep = ",";
					// When the locale writes decimals with a comma, values are split by semicolons
					// instead, so that "1,5" stays one field rather than becoming two.
					if (",".equals(new String(new char[] {decSep}))) sep = ";";
                    // The leading "sep=" line names the separator for spreadsheet programs that
                    // honour it.
                    outBuffer.write("sep="+sep+"\n");

                    // Write parameters
                    String buffer = synthParams.getSoundTitle();
            		outBuffer.write("Description"+sep+ buffer +"\n");
            		// File layout is key, value, value lines for the parameters, then one column
            		// header line, then one frequency, amplitude, phase row per harmonic.
            		outBuffer.write("Frequency"+sep+String.format(here, "%f", synthParams.getFrequency())+sep+
            				synthParams.getSampleRate()+"\n");
            		outBuffer.write("Duration"+sep+synthParams.getSoundDuration()+sep+
            				String.format(here, "%f", synthParams.getT60())+"\n");
            		outBuffer.write("Progression" +sep+synthParams.getProgression()+sep+
            				String.format(here, "%f", synthParams.getProgressionX())+"\n");
            		outBuffer.write("Noise" +sep+synthParams.isNoiseOn()+sep+String.format(here, "%f", synthParams.getNoisePeak())+"\n");
            		// Write the column headers.
            		outBuffer.write("Frequency"+sep+"Amplitude"+sep+"Phase\n");

            		// Write the data
            		SpectrumBinList freqResults = synthParams.getHarmonicList();
            		for (int i = 0; i < freqResults.getSize(); i++ ){
            			buffer = "";
            			// Values are formatted in the default locale so they match the separator
            			// chosen above, and %f always gives six fraction digits, for example 2 is
            			// written as "2.000000".
            			buffer += String.format(here, "%f",freqResults.getBinByIndex(i).getFreqFactor())+sep;
            			buffer += String.format(here, "%f", freqResults.getBinByIndex(i).getAmplitudeLin())+sep;
        				// The phase is stored in degrees and written as it is.
        				buffer += String.format(here, "%f", freqResults.getBinByIndex(i).getPhase())+"\n";
        				outBuffer.write(buffer);
            		}
        			outBuffer.flush();
        			outBuffer.close();
            	} catch (Exception ex) {
            			ex.printStackTrace();
            			JOptionPane.showMessageDialog(ourGUI, "SynthPanelHarmonics.actionPerformed (export)\nOutput File: IO Exception writing file");
            			try {
            				outBuffer.close();
            			} catch (IOException c) {
            				c.printStackTrace();
            			}
            	}
			}
		}     	
     );

	 	// Button Actions Import - Read the harmonics from a CSV file, overwriting the current set.
	 	buttonImport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                // The first time, start in the export directory or the user's home
                if (currentImportDir == ""){
                	if (currentExportDir == "") currentImportDir = System.getProperty("user.home");
                	else currentImportDir = currentExportDir;
                }
                JFileChooser openChooser = new JFileChooser(currentImportDir);
                openChooser.setDialogTitle("Read Synthesis Harmonics List from File");
                openChooser.setMultiSelectionEnabled(false);
                FileNameExtensionFilter filter =
                        new FileNameExtensionFilter("CSV files", "csv");
                openChooser.setFileFilter(filter);
                int openChoice = openChooser.showOpenDialog(ourGUI);
                if (openChoice != JFileChooser.APPROVE_OPTION) return;

                File chosenOpenFile = openChooser.getSelectedFile();
                currentImportDir = chosenOpenFile.getParent();
                SynthImport fileIn = new SynthImport( ourGUI, chosenOpenFile);
                // The current harmonics are replaced only when the whole file reads successfully.
                if (fileIn.readFile()){
                	SpectrumBinList harmonicsNew = new SpectrumBinList();
                	harmonicsNew = fileIn.getHarmonics();
                	synthParams.setHarmonicsList(harmonicsNew);
                }
			}
		}     	
     );

        // Stays disabled until enDisableToAnalysis(true) is called.
        buttonToAnalysis.setEnabled(false);

        buttonToAnalysis.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        		// Passes the raw synthesised bytes together with the sample rate and sample size
        		// needed to read them.
        		byte[] sound = synthParams.getSynthesisWindow().getWave().getSound();
        		AnalysisParameters analysisParams = ourGUI.getAnalysisParamsWindow();
        		analysisParams.getReadFilePanel().waveFromSynthesis(sound, synthParams.getSynthesisWindow().getWave().getSampleRate(),
        				synthParams.getSynthesisWindow().getWave().getBytesPerSample() * 8);
        	}
        	
        	
        });
 
	 	buttonClearPhases.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                synthParams.clearPhases();
        	}
		}     	
     );

		// Assemble the buttons into their panel
	 	buttonsPanel = new JPanel(flowLayoutCenter);
	 	buttonsPanel.add(buttonExport);
	 	buttonsPanel.add(buttonImport);
	 	buttonsPanel.add(buttonToAnalysis);
	 	buttonsPanel.add(buttonAdd);
	 	buttonsPanel.add(buttonClearPhases);

		// Create the harmonics fields and add the buttons panel
	 	createHaFields();

		return;
	}

	/*
	 * Check that all the frequency, amplitude and phase fields can be parsed as numbers,
	 * Return a list of errors, "" if OK.
	 */
	public String checkHarmonicInputs() {
		// Loops over the list size, so the field arrays must come from the latest rebuild of this
		// same list.
		harmonics = getHarmonicList();
		int size = harmonics.getSize();
		String errors = "";

		for (int i = 0; i < size; i++ ){
			try {
				// NumberFormat.parse reads a leading number and ignores the rest, so "12abc"
				// passes as 12, while empty or non-numeric text fails.
				genFormat.parse(freqFields[i].getText());
			} catch (Exception n1) {
				errors += "Invalid number in frequency "+i+"\n";
			}
			try {
				genFormat.parse(ampFields[i].getText());
			} catch (Exception n1) {
				errors += "Invalid number in amplitude "+i+"\n";
			}
			try {
				genFormat.parse(phaseFields[i].getText());
			} catch (Exception n1) {
				errors += "Invalid number in phase "+i+"\n";
			}
		}
		return errors;
	}


	/*
	 * Create the data in the fields, add to the panel. 
	 */
	public void createHaFields(){
		// The table rows are list indices, so the list takes the table's order here.
		getHarmonicList().sortBins(currentSort);

	 	// Build the fields in a SwingWorker, with a progress monitor
        progress = new ProgressMonitor(ourGUI,
                                          "Creating Harmonics Table",
                                          "", 0, 100);
	 	soFar = 0;
        progress.setProgress(soFar);
        progress.setNote(String.format("Creating Harmonics Table %d%%.\n", soFar));
        progress.setMillisToDecideToPopup(100);
        progress.setMillisToPopup(500);
        progress.setProgress(soFar);
        
        fieldWorker = new CreateHaFieldsWork();
        fieldWorker.addPropertyChangeListener(new WorkPropertyChange());
        // Run on the event thread, not in the background: the work removes and adds Swing
        // components, which only the event thread may do.
        fieldWorker.run();

		return;
	}
	
	/**
	 * Rebuilds the whole table from the current harmonic list and swaps it into the panel,
	 * reporting progress row by row.
	 */
	public class CreateHaFieldsWork extends SwingWorker<Void, Integer> {

		// Main task. Executed in background thread.
        @Override
        public Void doInBackground() {
    		// Initialise
    		harmonics = getHarmonicList();
    		// The list size sets the length of every field array and the harmonic count in the
    		// parameters.
    		int size = harmonics.getSize();
    		// set up the dynamic array of text fields
    		synthParams.setNharmonics(size);
    		freqFields = new JTextField[size];
    		ampFields = new JTextField[size];
    		phaseFields = new JTextField[size];
    		deleteButtons = new JButton[size]; // there will be a column down the right of delete buttons

    		// Create the fields
    		if (harmonicsPanel != null) ourPanel.remove(harmonicsPanel);
    		if (hScrollPane != null) ourPanel.remove(hScrollPane);
    		harmonicsPanel = new JPanel();
    		GridBagLayout harmonicsGrid = new GridBagLayout();
    		GridBagConstraints c = new GridBagConstraints();
    		c.anchor=GridBagConstraints.PAGE_START;
    		c.weightx=0;
    		c.weighty=0;
    		// top & left bottom right spacing
    		c.insets = new Insets(2,2,2,2);
    		harmonicsPanel.setLayout(harmonicsGrid);

    		// The header buttons
    		c.gridx = 1; c.gridy = 0;
    		harmonicsPanel.add(buttonFreqHeader, c);
    		c.gridx = 2; c.gridy = 0;
    		harmonicsPanel.add(buttonAmplHeader, c);
    		c.gridx = 3; c.gridy = 0;
    		harmonicsPanel.add(buttonPhaseHeader, c);
    		Dimension labelSize = new Dimension(40,20);
    		// Widgets in each row
    		for (int i = 0; i < size; i++ ){

    			// Row label
    			JLabel rowLabel =new JLabel(i+":", SwingConstants.RIGHT);
    			rowLabel.setPreferredSize(labelSize);


    			// Text field for frequency
    			freqFields[i] = new JTextField();
    			freqFields[i].setColumns(HARMONIC_COLS);
    			freqFields[i].setText(freqFormat.format(harmonics.getBinByIndex(i).getFreqFactor()));
    			freqFields[i].setHorizontalAlignment(JTextField.LEFT);
    			freqFields[i].setCaretPosition(0);	// Ensure always the left of the field shows
    			freqFields[i].addFocusListener(fieldListener);
    			// The name is the type letter plus the row index, and focusLost splits it apart.
    			// The letters F, A and P must match the cases of that switch.
    			freqFields[i].setName("F"+i);
    			freqFields[i].setToolTipText("The freqency of the "+i+Utils.ordinalSuffix(i)+" overtone, the N in sin(Nx).");

    			// Text field for amplitude
    			ampFields[i] = new JTextField();
    			ampFields[i].setColumns(HARMONIC_COLS);
    			ampFields[i].setText(ampFormat.format(harmonics.getBinByIndex(i).getAmplitudeLin()));
    			ampFields[i].setHorizontalAlignment(JTextField.LEFT);
    			ampFields[i].setCaretPosition(0);	// Ensure always the left of the field shows
    			ampFields[i].addFocusListener(fieldListener);
    			ampFields[i].setName("A"+i);
    			ampFields[i].setToolTipText("The amplitude of the "+i+
    					Utils.ordinalSuffix(i)+" overtone, the 1/N in (1/N)*sin(Nx+P)");

    			// Text field for phase
    			phaseFields[i] = new JTextField();
    			phaseFields[i].setColumns(HARMONIC_COLS);
    			phaseFields[i].setText(phaseFormat.format(harmonics.getBinByIndex(i).getPhase()));
    			phaseFields[i].setHorizontalAlignment(JTextField.LEFT);
    			phaseFields[i].setCaretPosition(0);	// Ensure always the left of the field shows
    			phaseFields[i].addFocusListener(fieldListener);
    			phaseFields[i].setName("P"+i);
    			phaseFields[i].setToolTipText("The phase shift in degrees of the "+i+
    					Utils.ordinalSuffix(i)+" overtone, the P in sin(x+P).");


    			// delete buttons Actions - delete this row
    			deleteButtons[i] = new JButton("Del.");
    			deleteButtons[i].setPreferredSize(new Dimension(60,20));
    			// The action command carries the row index, and hDeleteButtonsListener parses it
    			// back. Indexes are renumbered on every rebuild, so they stay in step with the
    			// list.
    			deleteButtons[i].setActionCommand(String.valueOf(i));
    			deleteButtons[i].addActionListener(hDeleteButtonsListener);
    			deleteButtons[i].setToolTipText("Delete this row.");

    			// Row label
    			c.gridx = 0; c.gridy = i+1;
    			harmonicsPanel.add(rowLabel, c);
    			// Frequency
    			c.gridx = 1; c.gridy = i+1;
    			harmonicsPanel.add(freqFields[i],c);
    			// Amplitude
    			ampFields[i].setPreferredSize(labelSize);
    			c.gridx = 2; c.gridy = i+1;
    			harmonicsPanel.add(ampFields[i],c);
    			// Phase
    			phaseFields[i].setPreferredSize(labelSize);
    			c.gridx = 3; c.gridy = i+1;
    			harmonicsPanel.add(phaseFields[i],c);
    			// And  delete button
    			c.gridx = 4; c.gridy = i+1;
    			harmonicsPanel.add(deleteButtons[i],c);

    			// Alignment glue at bottom right
    			if (i == size-1){
    				c.weightx = 1;
    				c.weighty = 1;
    			}
    			
    			// The actual row creation/progress bar updating
    			if (progress.isCanceled()) return null;
    			// Integer percent of rows done. It never reaches 100 inside the loop; with 4 rows
    			// it gives 0, 25, 50, 75.
    			soFar = (i*100)/size;
    			progress.setNote(String.format("Creating Harmonics Table %d%%.\n", soFar));
    			progress.setProgress(soFar);
                publish(soFar);
    		}
    		
    		// Check no errors and add GUI pane to panel
    		String errors = checkHarmonicInputs();
    		// Any unparsable field stops here, before the new table is shown.
    		if (!errors.equals("")){
    			JOptionPane.showMessageDialog(ourGUI, "SynthPanelHarmonics.CreateHaFieldsWork\nErrors in Harmonics List\n"+errors);
    			return null;
    		}
    		
    		// Update the GUI
    		TitledBorder hListTitle;
    		hListTitle = new TitledBorder( synthParams.getPanelsBorder(), "Harmonics List",
    				TitledBorder.LEFT, TitledBorder.TOP );
    		ourPanel.setBorder(hListTitle);
    		ourPanel.setLayout(new BorderLayout());
    		ourPanel.add(buttonsPanel,BorderLayout.PAGE_START );
    		// Add it top left aligned in the scroll pane.
    		JPanel topAligned = new JPanel(new BorderLayout());
    		topAligned.add(harmonicsPanel,BorderLayout.NORTH);
    		hScrollPane = new JScrollPane(topAligned);
    		hScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    		hScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    		ourPanel.add(hScrollPane,BorderLayout.CENTER);
    		ourPanel.revalidate();
    		
    		return null; 
	}
	
        @Override
        public void process(List<Integer> progUpdate){
    		if (progress.isCanceled() || isDone()) return;
        	progress.setProgress(soFar);
        }
        
        @Override
        public void done() {
    		// Close the progress box when done
			progress.close();
        }

	}
	
	/**
	 * Mirrors worker progress into the monitor and closes it once the work is cancelled or done.
	 */
	public class WorkPropertyChange implements PropertyChangeListener {

		@Override public void propertyChange(PropertyChangeEvent p) {
			progress.setProgress(soFar);
			progress.setNote(String.format("Completed %d%%.\n", soFar));
			if (progress.isCanceled() || fieldWorker.isDone()) {
				progress.close();
			}
		}
	}

	/*
	 * The actions performed when any of the header buttons is pressed,
	 * sorts by freq, ampl or phase, ascending or descending. Then calls createHaFields()
	 * 
	 */
	private ActionListener sortButtonsListener = new ActionListener(){
		public void actionPerformed(ActionEvent e){
			JButton which = (JButton)e.getSource();
			if (which == buttonFreqHeader){
				// Pressing the active column flips its direction, and pressing another column
				// starts ascending. Only the active header shows an arrow.
				if (currentSort==SpectrumSortBy.FREQUENCYUP){
					currentSort=SpectrumSortBy.FREQUENCYDOWN;
					buttonFreqHeader.setText(frequencyHeader + sortDownArrow);
				} else {
					currentSort=SpectrumSortBy.FREQUENCYUP;
					buttonFreqHeader.setText(frequencyHeader + sortUpArrow);
				}
				buttonAmplHeader.setText(amplitudeHeader);
				buttonPhaseHeader.setText(phaseHeader);
			}
			if (which == buttonAmplHeader){
				if (currentSort==SpectrumSortBy.AMPLITUDEUP){
					currentSort=SpectrumSortBy.AMPLITUDEDOWN;
					buttonAmplHeader.setText(amplitudeHeader + sortDownArrow);
				} else {
					currentSort=SpectrumSortBy.AMPLITUDEUP;
					buttonAmplHeader.setText(amplitudeHeader + sortUpArrow);
				}
				buttonFreqHeader.setText(frequencyHeader);
				buttonPhaseHeader.setText(phaseHeader);
			}
			if (which == buttonPhaseHeader){
				if (currentSort==SpectrumSortBy.PHASEUP){
					currentSort=SpectrumSortBy.PHASEDOWN;
					buttonPhaseHeader.setText(phaseHeader + sortDownArrow);
				} else {
					currentSort=SpectrumSortBy.PHASEUP;
					buttonPhaseHeader.setText(phaseHeader + sortUpArrow);
				}
				buttonFreqHeader.setText(frequencyHeader);
				buttonAmplHeader.setText(amplitudeHeader);
			}

			// Sorts the list in place and then rebuilds, so row numbers follow the new order.
			getHarmonicList().sortBins(currentSort);
			createHaFields();
			return;
		}
	};


	/*
	 * The actions performed when any of the delete buttons is pressed
	 */
	private ActionListener hDeleteButtonsListener = new ActionListener(){
		public void actionPerformed(ActionEvent e){
			String cmd = e.getActionCommand();
			// The row index comes from the button's action command set at creation.
			int index = Integer.parseInt(cmd);
			harmonics = getHarmonicList();
			// Don't destroy the base case completely
			if (harmonics.getSize() < 2) return;
			harmonics.removeBinByIndex(index);
			createHaFields();
			if (synthParams.isAutoRedraw()) synthParams.reDrawActions();
			return;
		}
	};


	/*
	 * Rebuild the harmonic list from the fields
	 */
	public void reCreateHarmonicList(){
		// Rebuilds the list only from the fields. A bad or unparsable entry becomes 0 with its own
		// dialog, and the row is kept.
		harmonics.clearBinList();
		for (int i = 0; i < freqFields.length; i++ ){
			Number number=0;
			try {
				number = genFormat.parse(freqFields[i].getText());
			} catch (Exception c) {
				JOptionPane.showMessageDialog(ourPanel, "SynthPanelHarmonics.reCreateHarmonicList\nInvalid number "+freqFields[i].getText()+" in Frequency field " + i);
				number = 0;
			}
			double freq = number.doubleValue();
			try {
				number = genFormat.parse(ampFields[i].getText());
			} catch (Exception c) {
				JOptionPane.showMessageDialog(ourPanel, "SynthPanelHarmonics.reCreateHarmonicList\nInvalid number "+ampFields[i].getText()+" in Amplitude field " + i);
				number = 0;
			}
			// A negative amplitude is also replaced by 0, not rejected.
			if (number.doubleValue() < 0) {
				JOptionPane.showMessageDialog(ourPanel, "SynthPanelHarmonics.reCreateHarmonicList\nInvalid number "+ampFields[i].getText()+" in Amplitude field " + i+
						" Amplitude cannot be negative - use the phase.");
				number = 0;
			}
			double ampLin = number.doubleValue();
			try {
				number = genFormat.parse(phaseFields[i].getText());
			} catch (Exception c) {
				JOptionPane.showMessageDialog(ourPanel, "SynthPanelHarmonics.reCreateHarmonicList\nInvalid number "+phaseFields[i].getText()+" in Phase field " + i);
				number = 0;
			}
			double ph = number.doubleValue();

			harmonics.addSpectrumBin(new SpectrumBin(freq,ampLin,0,0,ph,0));
		}
	}


	/*
	 * Replace the harmonics with the first nBins of an analysis result,
	 * phases converted to degrees, and set the frequency.
	 */
	public void spectrumToSynthesis(SpectrumBinList h, double frequency, int nBins){

		// 0 takes all the bins of h, and no more than those are taken. Phases are converted to
		// degrees only after all bins are copied.
		nBins = (nBins <= 0) ? h.getSize() : Math.min(nBins, h.getSize());
		harmonics.clearBinList();
		for (int i = 0; i < nBins; i++ ){
			SpectrumBin tmp = new SpectrumBin(h.getBinByIndex(i).getFreqFactor()
					, h.getBinByIndex(i).getAmplitudeLin()	,	0,0, h.getBinByIndex(i).getPhase(),0);
			harmonics.addSpectrumBin(tmp);
		}
		harmonics.radToDeg();
		synthParams.setFrequency(frequency);

		// Redraws before the table is rebuilt, and only when auto redraw is on.
		if(synthParams.isAutoRedraw()){
			SynthesisWindow synthWin = synthParams.getSynthesisWindow();
			synthWin.recalculate(true, true, synthParams.isPlayOnRedraw());
		}
		createHaFields();	
		ourGUI.repaint();
		synthParams.getSynthesisWindow().repaint();
		return;
	}





	public SpectrumBinList getHarmonicList(){
		return harmonics;
	}




	/*
	 * Replace the harmonics with a copy of the given list.
	 */
	public void setHarmonicsList(SpectrumBinList h){
		// Builds new bins from frequency, amplitude and phase only, so later edits here do not
		// touch the caller's bins.
		harmonics = new SpectrumBinList();
		for (int i = 0; i < h.getSize(); i++ ){
			SpectrumBin tmp = new SpectrumBin(h.getBinByIndex(i).getFreqFactor()
					, h.getBinByIndex(i).getAmplitudeLin()	,	0,0, h.getBinByIndex(i).getPhase(),0);
			harmonics.addSpectrumBin(tmp);
		}
		createHaFields();	
		if(synthParams.isAutoRedraw()){
			synthParams.reDrawActions();
		}
		return;
	}


	/*
	 * Add a harmonic one above the last frequency in the list.
	 */
	public void addHarmonic(){
		// "Last" follows the current sort order. The new row gets the last frequency plus one and
		// zero amplitude, for example after 7 comes 8; an empty list (read from a CSV file with no
		// rows) gets 1.
		double lastFreq = (harmonics.getSize() == 0) ? 0 : harmonics.getBinByIndex((harmonics.getSize()-1)).getFreqFactor();
		harmonics.addSpectrumBin(new SpectrumBin(lastFreq+1,0,0,0,0,0));

		createHaFields();
		if (synthParams.isAutoRedraw()) synthParams.reDrawActions();
	}

	/**
	 * Zeroes every phase in place, rebuilds the table, and redraws when auto redraw is on.
	 */
	public void clearPhases(){
		for (int i = 0; i < harmonics.getSize(); i++ ){
			SpectrumBin h = harmonics.getBinByIndex(i);
			h.setPhase(0);
		}
		createHaFields();
		if (synthParams.isAutoRedraw()) synthParams.reDrawActions();
	}

	public void enDisableToAnalysis(boolean toAn){
		buttonToAnalysis.setEnabled(toAn);
		return;
	}

	public SpectrumSortBy getCurrentSort(){
		return currentSort;
	}

	/*
	 * The actions performed when any of the fields gains or loses focus
	 */
	private FocusListener fieldListener = new FocusListener(){

		public void focusGained(FocusEvent f){
			// Run when the focus has actually been given over.
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					JTextField field = (JTextField)f.getSource();
					field.selectAll();	
				}
			});
		}

		public void focusLost(FocusEvent f){
			// Temporary losses, such as a popup or another window, do not commit the value. It is
			// committed only when focus moves for good.
			if (f.isTemporary()) return;	// will return to the text area.
			JTextField field = (JTextField)f.getSource();
			String name = field.getName();

			// Fields are named by a type letter followed by the row index.
			if(name==null || name=="" || name.isEmpty()) return;
			// The first character is the type and the rest is the row, for example "A12" gives
			// type "A" and index 12.
			String type = name.substring(0,1);
			int index = 0;
			try {
				index = Integer.parseInt(name.substring(1));
			} catch (NumberFormatException n) {
				JOptionPane.showMessageDialog(ourGUI, "SynthPanelHarmonics.focusLost\nInternal index of field "+name+
						" is invalid - written when fields created.");
				return;
			}

			switch (type) {
			case "F":
				// freq
				Number tmp;
				try {
					tmp = genFormat.parse(field.getText());
				} catch (Exception n) {
					JOptionPane.showMessageDialog(ourGUI,"SynthPanelHarmonics.focusLost\nInvalid number in frequency " + 
							index + "\n");
					// On bad input the list keeps its old value, focus goes back to the field, and
					// no redraw happens.
					field.requestFocus();
					field.selectAll();
					return;
				}
				double freq = tmp.doubleValue();
				harmonics.setFrequencyOfIndex(index, freq);
				break;
			case "A":
				// amp
				try {
					tmp = genFormat.parse(field.getText());
				} catch (Exception n) {
					JOptionPane.showMessageDialog(ourGUI,"SynthPanelHarmonics.focusLost\nInvalid number in amplitude " + 
							index + "\n");
					field.requestFocus();
					field.selectAll();
					return;
				}		
				// Negative amplitudes are refused. A sign flip is expressed as a phase shift
				// instead.
				if (tmp.doubleValue() < 0) {
					JOptionPane.showMessageDialog(ourPanel,"SynthPanelHarmonics.focusLost\nAmplitude " + 
							index + " cannot be negative - use the phase.\n");
					field.requestFocus();
					field.selectAll();
					return;
				}
				double amp = tmp.doubleValue();
				harmonics.setAmplitudeOfIndex(index, amp);
				break;
			case "P":
				// phase
				try {
					tmp = genFormat.parse(field.getText());
				} catch (Exception n) {
					JOptionPane.showMessageDialog(ourGUI,"SynthPanelHarmonics.focusLost\nInvalid number in phase " + 
							index + "\n");
					field.requestFocus();
					field.selectAll();
					return;
				}
				double phase = tmp.doubleValue();
				harmonics.setPhaseOfIndex(index, phase);
				break;
			default:
				JOptionPane.showMessageDialog(ourGUI,"SynthPanelHarmonics.focusLost\nInternal type of field "+name+
						" is invalid - written when fields created.");
				break;
			}
			// Reached only after a value has been stored. Every invalid path returns before this
			// point.
			if (synthParams.isAutoRedraw()) synthParams.reDrawActions();
				
			return;
		}
	};

}
