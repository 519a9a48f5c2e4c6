package roundtrip;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Peak finding and interpolation panel. Peaks are stored as integer bin indices in each
 * SpectrumBinList frame of the transform result. Any change to a peak-finding setting clears peaks
 * and interpolations, so results from old settings are not shown.
 */
class AnalyPanelInterpolation extends JPanel {

    private static final long     serialVersionUID       = 1L;  // stop annoying warning
    private JPanel                ourPanel;
    private AnalysisParameters    analysisParams;

    // all the interpolation panel controls
    private FlowLayout            flowLayoutLeft         = new FlowLayout(FlowLayout.LEFT);

    private NumberFormat          genFormat = NumberFormat.getInstance(Locale.getDefault());  // for converting user input text to numbers
    
    private JLabel                startBinLabel          = new JLabel("Start Bin");
    private SpinnerNumberModel    startBinModel          = new SpinnerNumberModel(1, 1, 1000, 1);
    private JSpinner              startBinSpinner        = new JSpinner(startBinModel);
    private String                startBinTip            = "Set the bin from which to start finding peaks.";
    private JLabel                nPeaksLabel            = new JLabel("No. Peaks");
    private SpinnerNumberModel    nPeaksModel            = new SpinnerNumberModel(5, 1, 1000, 1);
    private JSpinner              nPeaksSpinner          = new JSpinner(nPeaksModel);
    private String                nPeaksTip              = "<html>Select the number of peaks to find and interpolate in the "
                                                         + " spectrum.<br>This will be set to the number of peaks actually found.</html>";
    private JLabel                nPeaksFoundLabel       = new JLabel("0");      
    private String                nPeaksFoundTip         = "<html>This shows the number of peaks actually found,<br>or the number resulting "
                                                         + "from editing the Peak Bins field.</html>";
    private JLabel                binSkipLabel           = new JLabel("Skip");
    private SpinnerNumberModel    binSkipModel           = new SpinnerNumberModel(0, 0, 1000, 1);
    private JSpinner              binSkipSpinner         = new JSpinner(binSkipModel);
    private String                binSkipTip             = "<html>Select the number bins to step over before finding the "
                                                         + "next peak.<br>Use this to ensure that the adjacent amplitude(s) "
                                                         + "are skipped if they are larger than that of the next frequency.</html>";
    private JLabel                thresholdLabel         = new JLabel("Threshold");
    private JTextField            thresholdField         = new JTextField(5);
    private double                threshold              = 0.0;                
    private String                thresholdTip           = "<html>The minimum amplitude for recognising a peak.<br>Set this in the appropriate linear or log (dB) units.</html>";
                                                         
    private JRadioButton          peaksAllButton         = new JRadioButton("All");
    private String                peaksAllButtonTip      = "Find all peaks";
    private JRadioButton          peaksHarmonicsButton   = new JRadioButton("Harmonics");
    private String                peaksHarmonicsButtonTip = "Find peaks at harmonics only, starting from given number of "
                                                          + "bins to left of harmonic";
    private JLabel                harmonicsStartLabel1   = new JLabel("Start at -");
    private SpinnerNumberModel    harmonicStartModel     = new SpinnerNumberModel(1, 1, 1000, 1);
    private JSpinner              harmonicStartSpinner   = new JSpinner(harmonicStartModel);
    private String                harmonicStartTip       = "Number of bins to left of harmonic to start peak finding";
    private JLabel                harmonicsStartLabel2   = new JLabel("Bins");
    private JButton               findButton             = new JButton("Find");
    private String                findButtonTip          = "Click to find the peaks";

    private JLabel                peakFreqsLabel         = new JLabel("Peak Bins frame");
    private JLabel                peakFrameLabel         = new JLabel("0");
    private String                peakFrameLabelTip      = "This shows the current STFT frame for which the Peak Bins are displayed.";
    private JTextField            freqsField             = new JTextField(25);
    private String                peakFreqsTip           = "The peak frequencies from find appear here and can be edited.";
    private JButton               peakFreqsAllButton     = new JButton(">All");
    private String                peakFreqsAllTip        = "Apply the list of peak bins to all frames of the STFT";
    private JButton               loadPeaksButton        = new JButton("Load Peaks");
    private String                loadPeaksButtonTip     = "Load the peak bins list from the last import.";

    private JLabel                methodLabel            = new JLabel("Method");
    private JComboBox< String>    interpolationMethod    = new JComboBox< String>();
    private String                interpolationMethodTip = "Select the interpolation method.";
    private JButton               interpolateButton      = new JButton("Interpolate");
    private String                interpolateButtonTip   = "Click this to start the interpolation."
                                                         + " The result will be shown in the spectrum.";
    private String[]              methodNames            = {"Quadratic", "Jain", "Grandke"};
    private Utils.Regression      totInharmonicity;
    
    
    // welford one-pass regression
    double meanX  = 0.0;      // icrementally updated mean of x, cents numbers 0, 1, 2, .... NOT the bin frequency!
    /**
     * Shared regression state. The interpolate loops reset it per frame, and addInharmonicity
     * updates it once per peak; the frame's gradient is cov / var.
     */
    double meanY  = 0.0;      // incrementally updated mean of y, cents
    double dX     = 0.0;      // x - meanX, saved for the var signed update
    double cov    = 0.0;      // welford covariance, ungormalised
    double var    = 0.0;      // welford variance, ungormalised: the gradient is cov/var
    int    regressionN = 0;   // count of number of values processed
    
    
    /**
     * Builds and wires the panel. analysisParams must be set here before any listener can fire,
     * since every listener reads the transform result through it.
     */
    void initAnalyPanelInterpolation(AnalysisParameters ap) {

        ourPanel       = this;
        analysisParams = ap;
    
        // set control tooltips  
        peaksAllButton.setToolTipText(peaksAllButtonTip);
        startBinLabel.setToolTipText(startBinTip);
        startBinSpinner.setToolTipText(startBinTip);
        nPeaksLabel.setToolTipText(nPeaksTip);
        nPeaksSpinner.setToolTipText(nPeaksTip);
        nPeaksFoundLabel.setToolTipText(nPeaksFoundTip);
        binSkipLabel.setToolTipText(binSkipTip);
        binSkipSpinner.setToolTipText(binSkipTip);
        thresholdLabel.setToolTipText(thresholdTip);
        thresholdField.setToolTipText(thresholdTip);
        peaksHarmonicsButton.setToolTipText(peaksHarmonicsButtonTip);
        harmonicStartSpinner.setToolTipText(harmonicStartTip);
        findButton.setToolTipText(findButtonTip);
        peakFreqsLabel.setToolTipText(peakFreqsTip);
        peakFrameLabel.setToolTipText(peakFrameLabelTip);
        freqsField.setToolTipText(peakFreqsTip);
        peakFreqsAllButton.setToolTipText(peakFreqsAllTip);
        loadPeaksButton.setToolTipText(loadPeaksButtonTip);
        methodLabel.setToolTipText(interpolationMethodTip);
        interpolationMethod.setToolTipText(interpolationMethodTip);
        interpolateButton.setToolTipText(interpolateButtonTip);
    
        // scale any spinners to smaller than then default width
        int         spinnerWidth    = 35;
        JComponent  editor          = startBinSpinner.getEditor();
        Dimension   prefSize        = editor.getPreferredSize();
        prefSize                    = new Dimension(spinnerWidth, prefSize.height);
        editor.setPreferredSize(prefSize);
        
        editor                      = nPeaksSpinner.getEditor ();
        prefSize                    = editor.getPreferredSize ();
        prefSize                    = new Dimension (spinnerWidth, prefSize.height);
        editor.setPreferredSize(prefSize);
        
        editor                      = binSkipSpinner.getEditor ();
        prefSize                    = editor.getPreferredSize ();
        prefSize                    = new Dimension (spinnerWidth, prefSize.height);
        editor.setPreferredSize(prefSize);
            
        // set up two-way option button and non-standard, non-actionlisteners first
        for (String name : methodNames) interpolationMethod.addItem(name); 
        
        // add listeners - actionListeners complete the various update actions
        startBinSpinner.addChangeListener(spinnerListener); 
        nPeaksSpinner.addChangeListener(spinnerListener);
        binSkipSpinner.addChangeListener(spinnerListener);
        thresholdField.addFocusListener(thresholdListener);

        ButtonGroup harmonicsGroup = new ButtonGroup();  
        harmonicsGroup.add(peaksAllButton);
        harmonicsGroup.add(peaksHarmonicsButton);     
        peaksAllButton.setSelected(true);
        peaksAllButton.addActionListener(peakTypeListener);    
        peaksHarmonicsButton.addActionListener(peakTypeListener);        
        harmonicStartSpinner.addChangeListener(spinnerListener);         
        findButton.addActionListener(findListener);
        
        freqsField.addFocusListener(freqsListener);         
        peakFreqsAllButton.addActionListener(allFramesListener);
        loadPeaksButton.addActionListener(loadPeaksListener);
            
        interpolationMethod.addActionListener(methodListener); 
        interpolateButton.addActionListener(interpolateListener);
        
        // Sets both the displayed and the stored threshold to 0.0 before the panel is laid out.
        setThresholdField(0.0);            
        

        // and build the panel
        JPanel panel1 = new JPanel(flowLayoutLeft);
        panel1.add(peaksAllButton);
        panel1.add(startBinLabel);
        panel1.add(startBinSpinner);
        panel1.add(nPeaksLabel);
        panel1.add(nPeaksSpinner);
        panel1.add(nPeaksFoundLabel);       
        panel1.add(binSkipLabel);
        panel1.add(binSkipSpinner);
        panel1.add(thresholdLabel);
        panel1.add(thresholdField);
    
        JPanel panel2 = new JPanel(flowLayoutLeft);
        panel2.add(peaksHarmonicsButton);
        panel2.add(harmonicsStartLabel1);
        panel2.add(harmonicStartSpinner);
        panel2.add(harmonicsStartLabel2);
        
        JPanel panel3 = new JPanel(flowLayoutLeft);
        panel3.add(findButton);
        panel3.add(peakFreqsLabel);
        panel3.add(peakFrameLabel);
        panel3.add(freqsField);
        panel3.add(peakFreqsAllButton);
    
        JPanel panel4 = new JPanel(flowLayoutLeft);
        panel4.add(loadPeaksButton);
        panel4.add(methodLabel);
        panel4.add(interpolationMethod);
        panel4.add(interpolateButton);
    
        // and build the panel
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        TitledBorder interpolationPanelTitle = 
                new TitledBorder(AnalysisParameters.PANELS_BORDER, "Peaks and Interpolation", 
                        TitledBorder.LEFT, 
                        TitledBorder.TOP);
        setBorder(interpolationPanelTitle);    
        add(panel1);        
        add(panel2);        
        add(panel3);      
        add(panel4);     
    }

    /**
     * 
     *  public void enDisableFields()
     *  <p>
     *  Disables or enables all the controls in this panel.   
     *  
     * @param e (boolean) enable flag - true = enable, false = disable
     */
    public void enDisableFields(boolean e) {  
        startBinSpinner.setEnabled(e);
        nPeaksSpinner.setEnabled(e);
        binSkipSpinner.setEnabled(e);
        thresholdField.setEnabled(e);
        harmonicStartSpinner.setEnabled(e); 
        findButton.setEnabled(e);
        freqsField.setEnabled(e);
        peakFreqsAllButton.setEnabled(e 	// ensure all peaks button only enabled if STFT method, even if panel otherwise enabled
        		&& analysisParams.getTransformPanel().getFTcombine().equals(AnalyPanelTransform.FTcombine.FT_STFT)); 
        interpolationMethod.setEnabled(e);
        interpolateButton.setEnabled(e);
        loadPeaksButton.setEnabled(e);
    }
    
    /**
     * private ChangeListener spinnerListener 
     * <p>
     * any of the peak finding spinners changed:
     *  -> clear all peaks and interpolations
     */
    private ChangeListener spinnerListener = new ChangeListener(){
        // Any spinner change discards both the peaks and the interpolations derived from them.
        public void stateChanged(ChangeEvent e){
            clearAllPeaks();
            clearAllInterpolations();
        }
    };

    /**
     * threshold field -> focusLost -> convert text to double number
     *
     * all changes -> clear all interpolations     
     */
    private FocusListener thresholdListener = new FocusListener(){
        public void focusGained(final FocusEvent f) {
            // The selection is queued until Swing has finished handling the focus event.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JTextField field = (JTextField)f.getSource(); // select all text at focus gained
                    field.selectAll();
                }
            });
        }
        public void focusLost(FocusEvent f) {
            Number  tmp = 0;
            boolean tmpOK = true;
            // NumberFormat.parse reads the leading number in the default locale and ignores
            // trailing text, so "3.5dB" gives 3.5.
            try {
                tmp = genFormat.parse(thresholdField.getText());
            }
            catch(Exception ex)  {
                JOptionPane.showMessageDialog(ourPanel, 
                    "AnalyPanelInterpolation.focusLost"
                    + "\nInvalid number in Threshold");
                tmpOK = false;
            }
            // On a parse failure the previous threshold is kept, and the field is rewritten to
            // show it.
            if(tmpOK) {
                threshold = tmp.doubleValue();
            }
            // Shows one decimal while the stored value keeps full precision. The next focus loss
            // re-reads this rounded text.
            thresholdField.setText(String.format("%.1f", threshold));
            clearAllInterpolations();
        }
    };
    
    /**
     * peak finding buttons -> enable/disable controls as appropriate
     *
     * peak frequency looping action
     */
    private ActionListener peakTypeListener = new ActionListener() {
        // Harmonic mode sets its own search start from the harmonic positions, so start bin and
        // skip are disabled. Only this branch turns on the harmonic display; selecting All leaves
        // it as it is.
        public void actionPerformed(ActionEvent e) {     
            if (e.getSource().equals(peaksHarmonicsButton)) {
                analysisParams.getViewPanel().setShowHarmonics(true);
                startBinSpinner.setEnabled(false);
                nPeaksSpinner.setEnabled(true);
                binSkipSpinner.setEnabled(false);
                thresholdField.setEnabled(true);
                harmonicStartSpinner.setEnabled(true);
            }
            else {
                startBinSpinner.setEnabled(true);
                nPeaksSpinner.setEnabled(true);
                binSkipSpinner.setEnabled(true);
                thresholdField.setEnabled(true);
                harmonicStartSpinner.setEnabled(false);     
            }
            clearAllPeaks();
            clearAllInterpolations();
        }  
    };   
            
    /**
     * frequency/bin find button -> update the freqs field with array
     *
     * peak frequency looping action
     */
    private ActionListener findListener = new ActionListener() {

        // Hill-climbing peak search. It climbs while amplitudes do not fall, and records the bin
        // before the first fall if that summit exceeds the threshold. In STFT mode every frame is
        // searched, otherwise only frame 0. The field then shows the frame currently on screen.
        public void actionPerformed(ActionEvent e) {
            
            double  fundamentalFreq     = 0.0;
            double  freqDelta           = analysisParams.getTransformPanel().getEffectiveDeltaF();
            double  currentHarmonicBin  = 0.0;          // when using harmonics, this is the calculated bin for *nth harmonic*
            int     currentHarmonic     = 0;            // harmonic number
            int     binIdx;
            
            if(peaksHarmonicsButton.isSelected()) {             // peak finding at harmonics only
                fundamentalFreq = analysisParams.getViewPanel().getFundamental();
                // Example: with deltaF 10 Hz, a fundamental below 20 Hz triggers this question.
                if(fundamentalFreq < freqDelta * 2) {           // harmonics need to be at least 2 bins apart
                    if(JOptionPane.showConfirmDialog(ourPanel,
                        "The fundamental frequency of the harmonics must be at least twice the spectrum resolution"
                        + "\nso that there is at least one spectrum bin between harmonics - continue?",
                        "Find Peaks",
                        JOptionPane.YES_NO_OPTION,                    
                        JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                        return;
                    };    
                }
                currentHarmonicBin = fundamentalFreq / freqDelta;   // real bins are not necessarily integer          
            }
        
            boolean goingUp = true;
            int peakIdx = 0;
            double startFreq = 0.0;
            // startFreq is subtracted from the harmonic frequencies before they are divided by the
            // bin spacing. It stays 0 unless the transform is a CZT.
            if(analysisParams.getTransformPanel().getFTdORf() == FourierTransform.FTtype.CZT) {
                startFreq = analysisParams.getTransformPanel().getCZTf0();
            }
            // The starting level is meant to lie below any amplitude so the first bin always
            // counts as rising. In linear units that is 0; -1000 is used for dB.
            double peakStartAmp;        // initialise to pretty big above/away from peak amp with correct units
            // The threshold is compared in the same linear or log units chosen here.
            if(analysisParams.getTransformPanel().getFtLinLog().equals(AnalyPanelTransform.SpectrumScale.SPECTRUM_LINEAR)) {
                peakStartAmp = 0.0;
            }
            else {
                peakStartAmp = -1000;   // log
            }
    
            SpectrumBinList[] spectra = analysisParams.getTransformPanel().getFTresult(); 
            
            int nSpectra = 1;
            if(analysisParams.getTransformPanel().getFTcombine().equals(AnalyPanelTransform.FTcombine.FT_STFT)) {
            	nSpectra = spectra.length;
            }
            for(int i = 0; i < nSpectra; i++) {
                double[] spectrum = spectra[i].getAmplitudesAsArray(analysisParams.getTransformPanel().getFtLinLog());
                spectra[i].clearPeaks();
            
                if(peaksAllButton.isSelected()) {
	                binIdx = getStartBin();                     // initialise unconditionally
                }
                else {
                	currentHarmonic      = 1;
                    // Example: fundamental 440 Hz, deltaF 10 Hz, startFreq 0 and harmonic start 1.
                    // Harmonic 1 is at bin 44.0, so the search begins at bin 43. After a peak is
                    // found, harmonic 2 is at bin 88.0 and the search resumes at bin 87.
                    currentHarmonicBin   = (fundamentalFreq * currentHarmonic - startFreq) / freqDelta;
                    // go a bit to the left, but ensure not < 0
                    binIdx               = Math.max(0, (int) Math.floor(currentHarmonicBin) - getHarmonicStart());
                }
                
                peakIdx = 0;
            	goingUp = true;
            	double currentPeakAmplitude = peakStartAmp;
            	
                // The loop stops at the requested count or one bin before the end of the spectrum,
                // so fewer peaks than requested may be found. The label then shows the actual
                // count.
                while((peakIdx < getNpeaks())
                	&& binIdx < spectrum.length - 1) {                  // NB spectrum.length depends on T/F/CZT
                    // Using >= keeps climbing across a flat top, so a plateau records its last
                    // bin.
                    if(spectrum[binIdx] >= currentPeakAmplitude) {
                        goingUp = true;
                        currentPeakAmplitude = spectrum[binIdx];
                    }
                    else {
                        if(goingUp) {                   // now past a summit - keep last peak
                            goingUp = false;
                            if(currentPeakAmplitude > threshold) {  // found a valid peak
                                // The current bin is the first one lower than the summit, so the
                                // summit is the bin before it.
                                spectra[i].addPeak(binIdx-1);
                                peakIdx++;
                    
                                // In All mode, with skip 0, a summit at bin 20 seen from bin 21
                                // makes bin 22 the new baseline, and scanning resumes at 23. If
                                // the summit is below the threshold, the baseline is bin 21
                                // instead.
                                if(peaksAllButton.isSelected()) {
                                	binIdx++;
                                }
                                else {
                                	currentHarmonic++;
                                    currentHarmonicBin = (fundamentalFreq * currentHarmonic - startFreq) / freqDelta;
                                    binIdx = Math.max(0, (int) Math.floor(currentHarmonicBin) 
                                                    - getHarmonicStart());    // = 0 if <= harmonicStart for very low frequencies
                                	// Clamped so the reset at the end of this branch indexes
                                	// inside the spectrum.
                                	binIdx = Math.min(binIdx, spectrum.length - 1);		// keep in bounds of spectrum result array
                                }
                            }      
                            if (peaksAllButton.isSelected()) {
                                binIdx = Math.min(binIdx + (getBinSkip()),
                                					spectrum.length - 1);  // use outer valley but ensure not off the end giving zero amp to next loop
                            	binIdx = Math.min(binIdx, spectrum.length - 1);		// keep in bounds of spectrum result array
                            }
                        }
                        // Restarts the comparison from this bin, so a descent is followed downward
                        // until the next rise. In harmonic mode after a peak, this bin is the
                        // start of the next harmonic's window.
                        currentPeakAmplitude = spectrum[binIdx];
                    }
                    binIdx++;
                }
            }
        
            // Only the shown frame's peaks go to the field and label; the other frames keep theirs
            // inside the transform result.
            int frame =  analysisParams.getAnalysisWindow().getSpectrumPanel().getSpectrumPlotPanel().getShownFrame(); 
            nPeaksFoundLabel.setText(String.valueOf(spectra[frame].getNpeaks()));
            int[] peaks = new int[spectra[frame].getNpeaks()];
            for(int i = 0; i < peaks.length; i++) {
                peaks[i] = spectra[frame].getPeakByIndex(i);
            }
            setPeakFreqsField(peaks);
            clearAllInterpolations();
        }
    };  
    
    /**
     * freqs/Bins field - focus lost -> update peaks in spectrum
     */
    private FocusListener freqsListener = new FocusListener() {

        public void focusGained(FocusEvent f) {       
        }
        
        public void focusLost(FocusEvent f) {  
            SpectrumBinList[]   spectra;
            spectra = analysisParams.getTransformPanel().getFTresult();
            
            int frame =  analysisParams.getAnalysisWindow().getSpectrumPanel().getSpectrumPlotPanel().getShownFrame(); 
            int[] peaks = getPeakFrequenciesArray(freqsField.getText());
            
            // Sorted so that peak 0 is the lowest bin, which addInharmonicity uses as the
            // fundamental. Invalid text comes back as {1}, which leaves the frame with a single
            // peak at bin 1.
            Arrays.sort(peaks);                            
            spectra[frame].clearPeaks();
            for(int peak : peaks) {
                spectra[frame].addPeak(peak);
            }
            setPeakFreqsField(peaks);
            nPeaksFoundLabel.setText(String.valueOf(peaks.length));
            clearAllInterpolations();
        }
    };
    

    /**
     * applies current frame list of peaks to all frames in STFT
     */
    private ActionListener allFramesListener = new ActionListener() {
        // Copies the sorted field list into every frame. The field itself is not rewritten.
        public void actionPerformed(ActionEvent e) {
            SpectrumBinList[] spectra = analysisParams.getTransformPanel().getFTresult();  
            int[] peaks = getPeakFrequenciesArray(freqsField.getText());
            Arrays.sort(peaks);       
            for(SpectrumBinList spectrum : spectra) {                    // redundant redo frame of interest
            	spectrum.clearPeaks();
            	for(int peak : peaks) {
                    spectrum.addPeak(peak) ;                        
                }
            }
            clearAllInterpolations(); 
        }
    };
            
    /**
     * listener for Load peaks import button: import a peaks list 
     *     does: load file, clear previous peaks, update peak frequencies
     */  
    private ActionListener loadPeaksListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            ArrayList<String> peaksList = analysisParams.getImExpPanel().getPeaksList();
            
            // Imported line i goes to frame i. A list with more lines than there are frame
            // results is rejected as a whole.
            if(peaksList.size() > analysisParams.getTransformPanel().getFTresult().length) {
                JOptionPane.showMessageDialog(ourPanel, 
                "AnalyPanelInterpolation.actionPerformed (loadPeaks)"
                + "\nImported peak bins list contains more frames than the transform"
                + " - peaks not loaded.");
                return;
            }

            for(int i = 0; i < peaksList.size(); i++) {
                // Each call also rewrites the peaks field; the update below then shows the list
                // for the current video frame.
                analysisParams.getInterpolationPanel().setPeakFrequenciesFromString(peaksList.get(i), i);
            }
            analysisParams.getInterpolationPanel().updatePeakFreqsField();
            clearAllInterpolations();
        }
    };
    
    /**
     * interpolation method changed -> clear all interpolations
     */
    private ActionListener methodListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            clearAllInterpolations();
       }
    };
    
    
    /**
     * interpolate button - interpolate for all peaks in spectrum
     */
    private ActionListener interpolateListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            SpectrumBinList[]   spectra;
            spectra = analysisParams.getTransformPanel().getFTresult();
                    
            int nSpectra = 1;
            if(analysisParams.getTransformPanel().getFTcombine().equals(AnalyPanelTransform.FTcombine.FT_STFT)) {
            	nSpectra = spectra.length;
            }
            double      interpolatedBin         = 0.0;
            double      interpolatedAmpLin      = 0.0;
            double      interpolatedAmpLogFS    = 0.0;
            double      interpolatedAmpLogRel   = 0.0;
            
            
            
            switch(getInterpolationMethod()) {
            case "Quadratic":       
		            for(int i = 0; i < nSpectra; i++) {
		            	spectra[i].clearInterpolations();
                        
		                // The Welford accumulators are instance fields shared by every frame, so
		                // they are zeroed before each frame's peaks are fed to addInharmonicity.
		                meanX  = 0.0;      					// reset!
                        meanY  = 0.0;
                        dX     = 0.0;
                        cov    = 0.0; 
                        var    = 0.0;
                        regressionN = 0;  
                        
		                for(int j = 0; j < spectra[i].getPeaksAsArray().length; j++) {
		                    int midBin   = spectra[i].getPeaksAsArray()[j];
		                    int leftBin  = midBin;
		                    // At bin 0 the left neighbour falls back to midBin itself, and at the
		                    // last bin the right one does.
		                    if(midBin != 0) {
		                        leftBin = midBin - 1;
                            }
		                    int rightBin = midBin;
		                    if(rightBin < spectra[i].getSize() - 1) {
		                        rightBin = midBin + 1;
                            }
		    						
		                    double leftAmp  = spectra[i].getBinByIndex(leftBin).getAmplitudeLin();       // by index only for raw peaks - not interpolated   
		                    double midAmp   = spectra[i].getBinByIndex(midBin).getAmplitudeLin();
		                    double rightAmp = spectra[i].getBinByIndex(rightBin).getAmplitudeLin();
		    
		                    // Vertex of the parabola through the three linear amplitudes, as a bin
		                    // offset from midBin. Example: left 2, mid 3, right 1 gives 1 / -3 /
		                    // 2, about -0.167, so the peak sits at midBin - 0.167 with amplitude 3
		                    // + 0.167 / 4, about 3.042.
		                    double offset = (leftAmp - rightAmp) / (leftAmp - 2 * midAmp + rightAmp) / 2; 
		                    interpolatedBin = midBin + offset;
		                    interpolatedAmpLin = midAmp - offset * (leftAmp - rightAmp) / 4;
		                    // Full-scale dB relative to the largest absolute sample of the raw
		                    // wave.
		                    interpolatedAmpLogFS = 20 * Math.log10(interpolatedAmpLin 
		                                    / analysisParams.getReadFilePanel().getRawWave().getMaxAbsSample());
		
		                    // dB relative to this frame's largest linear amplitude, so the frame
		                    // maximum reads 0 dB.
		                    interpolatedAmpLogRel = 20 * Math.log10(interpolatedAmpLin 
		                                                    / spectra[i].getMaxAmpLin());

		                    addInharmonicity(spectra[i], j, interpolatedBin, interpolatedAmpLin, 
		                    		interpolatedAmpLogFS, interpolatedAmpLogRel);
		                }
                        // With fewer than two peaks, cov and var both stay 0, and the double
                        // division gives NaN rather than throwing.
                        double gradient = cov / var;
                        spectra[i].setInharmonicityGradient(gradient);		                    
		            }
		            break;
	       
	            case "Jain":
		            for(int i = 0; i < nSpectra; i++) {
		            	spectra[i].clearInterpolations();

		                meanX  = 0.0;      					// reset!
                        meanY  = 0.0;
                        dX     = 0.0;
                        cov    = 0.0; 
                        var    = 0.0;
                        regressionN = 0;  

		                for(int j = 0; j < spectra[i].getPeaksAsArray().length; j++) {
		                    int midBin   = spectra[i].getPeaksAsArray()[j];
		                    int leftBin  = midBin;
		                    if(midBin != 0) {
		                        leftBin = midBin - 1;
                            }
		                    int rightBin = midBin;
		                    if(rightBin < spectra[i].getSize() - 1){
		                        rightBin = midBin + 1;
                            }
		    
		                    double leftAmp  = spectra[i].getBinByIndex(leftBin).getAmplitudeLin();       // by index only for raw peaks - not interpolated  
		                    double midAmp   = spectra[i].getBinByIndex(midBin).getAmplitudeLin();
		                    double rightAmp = spectra[i].getBinByIndex(rightBin).getAmplitudeLin();
		                    
		                    // alpha compares the larger neighbour with the middle bin: right /
		                    // mid, or mid / left when left is larger. Example: left 1, mid 4,
		                    // right 2 gives alpha 0.5 and delta 1/3, so the peak is at midBin +
		                    // 0.333 with amplitude (pi / 3) * 4 / sin(pi / 3), about 4.837.
		                    double alpha = Math.abs(rightAmp) / Math.abs(midAmp);
		                    if(leftAmp > rightAmp) {
		                        alpha = Math.abs(midAmp) / Math.abs(leftAmp);
                            }
		                    double delta = alpha / (1 + alpha);
		                    // When left is larger, the offset is counted from the left bin (midBin
		                    // - 1), and the amplitude below uses 1 - delta in place of delta.
		                    if(leftAmp > rightAmp) {
		                        interpolatedBin = midBin - 1 + delta;
                            }
		                    else {
		                        interpolatedBin = midBin + delta;
                            }
		                    if(leftAmp > rightAmp) {
		                        interpolatedAmpLin = Math.PI * (1 - delta) * Math.abs(midAmp) 
		                                            / Math.abs(Math.sin(Math.PI * (1 - delta)));
		                    }
		                    else {
		                        interpolatedAmpLin = Math.PI * delta * Math.abs(midAmp) / 
		                        						Math.abs(Math.sin(Math.PI * delta));
		                    }
		                    interpolatedAmpLogFS = 20 * Math.log10(interpolatedAmpLin 
		                                        / analysisParams.getReadFilePanel().getRawWave().getMaxAbsSample());
		                    interpolatedAmpLogRel = 20 * Math.log10(interpolatedAmpLin 
		                                        / spectra[i].getMaxAmpLin());
                            
		                    addInharmonicity(spectra[i], j, interpolatedBin, interpolatedAmpLin, 
		                    		interpolatedAmpLogFS, interpolatedAmpLogRel);
		                }
                        double gradient = cov / var;
                        spectra[i].setInharmonicityGradient(gradient);		                    
		            }	
		            break;

                case "Grandke":
		        	
		            if(!(analysisParams.getTransformPanel().getFFTWindowFunctionName().equals("Hann"))
		            		&& !(analysisParams.getTransformPanel().getFFTWindowFunctionName().equals("Rife-Vincent I")
		                            && analysisParams.getTransformPanel().getFFTparameter1Value() == 1))
		        	{
		            	int result = JOptionPane.showConfirmDialog(ourPanel, 
		            	"Grandke Interpolation is only correct if the Fourier transform was performed with a Hann window.. Continue anyway?",
		                "Warning",
		                JOptionPane.YES_NO_OPTION);
		            
		            	if(result != JOptionPane.YES_OPTION) return;
		        	}
		            for(int i = 0; i < nSpectra; i++) {
		            	spectra[i].clearInterpolations();

		                meanX  = 0.0;      					// reset!
                        meanY  = 0.0;
                        dX     = 0.0;
                        cov    = 0.0; 
                        var    = 0.0;
                        regressionN = 0;  

		                for(int j = 0; j < spectra[i].getPeaksAsArray().length; j++) {
		                    int midBin   = spectra[i].getPeaksAsArray()[j];
		                    int rightBin = midBin;
		                    if(rightBin < spectra[i].getSize() - 1) {
		                        rightBin = midBin + 1;
                            }
		    
		                    double midAmp   = spectra[i].getBinByIndex(midBin).getAmplitudeLin();              // by index only for raw peaks - not interpolated  
		                    double rightAmp = spectra[i].getBinByIndex(rightBin).getAmplitudeLin();
		    
		                    double alpha = Math.abs(rightAmp / midAmp);
		                    // Example values: alpha 0.5 gives delta 0, alpha 1 gives delta 0.5.
		                    // alpha below 0.5 gives a negative delta, which places the estimate
		                    // left of midBin.
		                    double delta = (2 * alpha - 1) / (alpha + 1);                   // exactly zero for freq /integral/ exactly at midBin
		                    // Near delta 0, both pi * delta and sin(pi * delta) go to zero; this
		                    // branch skips that 0/0 and uses the limit midAmp directly.
		                    if(Math.abs(delta) < 0.000000001) {                                      
		                    	interpolatedBin = midBin;
		                    	interpolatedAmpLin = midAmp;                            
		                    }
		                    else {
		                        interpolatedBin = midBin + delta;
		                        if(midAmp > rightAmp) {
		                            interpolatedAmpLin = (Math.PI * delta * (1 - delta) 
		                                    / Math.sin(Math.PI * delta)) * (1 + delta) * midAmp; 
		                        }
		                        else {
		                            interpolatedAmpLin = (Math.PI * delta * (1 - delta) 
		                                    / Math.sin(Math.PI * delta)) * (2 - delta) * rightAmp;
		                        }
		                    }
		                    interpolatedAmpLogFS = 20 * Math.log10(interpolatedAmpLin 
		                    									/ analysisParams.getReadFilePanel().getRawWave().getMaxAbsSample());
		                    interpolatedAmpLogRel = 20 * Math.log10(interpolatedAmpLin 
		                                                        / spectra[i].getMaxAmpLin());
		                    
		                    addInharmonicity(spectra[i], j, interpolatedBin, interpolatedAmpLin, 
		                    		interpolatedAmpLogFS, interpolatedAmpLogRel);
		                }
                        double gradient = cov / var;
                        spectra[i].setInharmonicityGradient(gradient);
		            }
		            break;
		        	
		        default: 	
		        	JOptionPane.showMessageDialog(ourPanel, 
		        			"AnalyPanelInterpolation.actionPerformed (interpolate)"
		            		+ "\nInterpolation method \"" 
		            		+ getInterpolationMethod() 
		            		+ "\" not implemented.");
            }      	
            // The total inharmonicity always comes from frame 0. Index 0 is skipped because its
            // cents are 0 by definition.
            double[] inharms = spectra[0].getInharmonCentsAsArray(1);   // skip entry [0]
            if(inharms == null) {                                       // no inharmonicity calculated
                totInharmonicity = null;
            }
            else {       
                totInharmonicity = Utils.welfordGradient(inharms);
            }
            analysisParams.getResultsPanel().updateResults();       
            if(analysisParams.getAnalysisWindow() != null) {
                analysisParams.getAnalysisWindow().getSpectrumPanel().repaint();
            }
        }
    };
    
    /**
     * update a peaks inteprolation data
     * inharmonicity calculated wrt first peaks interpolated bin!
     * preceding peaks must exist!
     * 
     * @param spectrum the spectrum for the context
     * @param peakIdx the peaks index in the spectrum
     * @param fnBin the interpolated peak's bin
     * @param interpolatedAmpLin
     * @param interpolatedAmpLogFS
     * @param interpolatedAmpLogRel
     */
    private void addInharmonicity(SpectrumBinList spectrum, int peakIdx, double fnBin, 
                                        double interpolatedAmpLin, double interpolatedAmpLogFS, double interpolatedAmpLogRel) {

        double inharmonicity  = 0.0; 
        double cents          = 0.0;
        // Peak 0 is the reference and keeps inharmonicity and cents at 0. Peak index j is treated
        // as harmonic j + 1, so the peak list is read as consecutive harmonics starting at the
        // fundamental.
        if(peakIdx != 0) {                      // skip first otherwise we get 1 from b/b. That would still be correct but let's calc the 2nd onwards inharmonicities as a cleaner intellectual model
            double  freqScaling = (peakIdx + 1);                                            // n == 2, 3, 4 for 2nd, 3rd, 4th harmonic freqs
            // This reads back interpolation 0 of this frame, so peak 0 must already have been
            // added; the interpolate loops clear the interpolations and then call this with j = 0
            // first.
            double  f0Bin = spectrum.getInterpolatedBinByIndex(0);   // freq in bin terms
            double  fnFromZero = fnBin;
            // A CZT's bin 0 lies at f0, not at 0 Hz, so both bins are moved to count from 0 Hz.
            if(analysisParams.getTransformPanel().getFTdORf() == FourierTransform.FTtype.CZT) {
                double binOffset = analysisParams.getTransformPanel().getCZTf0() / analysisParams.getTransformPanel().getCZTdeltaF();
                f0Bin += binOffset;
                fnFromZero += binOffset;
            }
            // Example: f0Bin 10 and the second peak (n = 2) at 20.2 give (20.2 / 20)^2 - 1 =
            // 0.0201, divided by 4 is 0.005025, and cents = 1200 * log2(1.01), about 17.2.
            inharmonicity = ((fnFromZero / (freqScaling * f0Bin)) * (fnFromZero / (freqScaling * f0Bin)) - 1) 
                            / (freqScaling * freqScaling); 
            cents = (1200 * Math.log(fnFromZero / (f0Bin * (peakIdx+1)))) / Math.log(2);
        }
        spectrum.addInterpolation(peakIdx, fnBin, interpolatedAmpLin, interpolatedAmpLogFS, 
                    interpolatedAmpLogRel, inharmonicity, cents);
              
        // welford one-pass regression
        regressionN++;
        // Welford update of the slope of cents against peak index. dX is taken before meanX moves,
        // var uses the updated meanX, and meanY is updated before cov uses it; changing this order
        // breaks the sums. Example with cents 0, 2, 4 at peaks 0, 1, 2: cov goes 0, 1, 4 and var
        // goes 0, 0.5, 2, so the gradient cov / var is 2 cents per peak.
        dX    = peakIdx - meanX;
        meanX += dX / regressionN;                          // incremental welford mean of x
        meanY += (cents - meanY) / regressionN;             // incremental welford mean y
        cov   += dX * (cents - meanY);                      // welford ungormalised (co)variance
        var   += dX * (peakIdx - meanX);                    // signed accumulator of welford ungormalised variance
     
    }
    
    /**
     * clear all peaks in the array (To avoid using stale peaks)
     * ensure all interpolations are erased too!!
     */
    private void clearAllPeaks() {
        SpectrumBinList[]   spectra;
        spectra = analysisParams.getTransformPanel().getFTresult();
        if(spectra == null) {
            return; 
        }
        // All frames are cleared regardless of STFT mode. The first null frame stops the loop, and
        // the field reset and repaint below are then skipped.
        int nSpectra = spectra.length;
        for(int i = 0; i < nSpectra; i++) {
            if(spectra[i] == null) {
                return;
            }
            spectra[i].clearPeaks();
        }
        freqsField.setText("");
        
        analysisParams.getResultsPanel().updateResults();       
        if(analysisParams.getAnalysisWindow() != null) {
            analysisParams.getAnalysisWindow().getSpectrumPanel().repaint();
        }
    }
    
    /**
     * clear all interpolations in the array 
     * for the appropriate scope (one frame or all frames)
     */
    private void clearAllInterpolations() {
        SpectrumBinList[]   spectra;
        spectra = analysisParams.getTransformPanel().getFTresult();
        if(spectra == null) return;

        // Only frame 0 is cleared unless the transform is an STFT, matching the scope of the find
        // and interpolate loops.
        int nSpectra = 1;           // 1 frame for true transform, many for STFT
        if(analysisParams.getTransformPanel().getFTcombine().equals(AnalyPanelTransform.FTcombine.FT_STFT)) {
        	nSpectra = spectra.length;
        }
        // The first null frame stops the loop before the results panel is refreshed.
        for(int i = 0; i < nSpectra; i++) {
            if(spectra[i] == null) return;
            spectra[i].clearInterpolations();
        }
        
        /** clear results panel output!! */
        analysisParams.getResultsPanel().updateResults();  
        if(analysisParams.getAnalysisWindow() != null) {
            analysisParams.getAnalysisWindow().getSpectrumPanel().repaint();
        }
    }
    
    /**
     *  method for interpolationProcess to read GUI components
     *   
     * @return the user start bin
     */
    public int  getStartBin() {return (int)startBinSpinner.getValue();}
    
    /**
     *  method for interpolationProcess to write GUI components
     *   
     * @param start
     */
    public void setStartBin(int start) {startBinSpinner.setValue(start);} 
    
    /**
     * method for interpolationProcess to read GUI components
     *
     * @return the number of peaks to find
     */
    public int getNpeaks() {return (int)nPeaksSpinner.getValue();}
    
    /**
     * method for interpolationProcess to set the number of peaks to find
     * @param n the number of peaks to find
     */
    public void setNpeaks(int n) {nPeaksSpinner.setValue(n);}
    
    /**
     *  getPeaksAll buttton clicked?
     * @return true = All, false = Harmonics
     */
    public boolean getPeaksAll() {return peaksAllButton.isSelected();}
    
    /**
     *  set the peaksAll button
     * @param value
     */
    public void setPeaksAll(boolean value) {peaksAllButton.setSelected(value);}
    
    /**
     * getPeaksHarmonics radiobutton clicked?
     * @return true = Harmonics, false = All
     */
    public boolean getPeaksHarmonics() {return peaksHarmonicsButton.isSelected();}

    /**
     *  set the peaksHarmonics button
     * @param value
     */
    public void setPeaksHarmonics(boolean value) {peaksHarmonicsButton.setSelected(value);}        

    /**
     * method for interpolationProcess to read GUI components
     * 
     * @return the number of bins before harmonic position from which to start finding harmonic peak
     */
    public int  getHarmonicStart() {return (int)harmonicStartSpinner.getValue();}

    /**
     *  method for interpolationProcess to write GUI components
     * @param n  number of bins before harmonic position from which to start finding harmonic peak 
     */
    public void setHarmonicStart(int n) {harmonicStartSpinner.setValue(n);}
    
    /**
     * method for ~ to write the NpeaksFoundLabel
     * 
     * @param f 
     */
    public void setNpeaksFound(int f) {nPeaksFoundLabel.setText(String.valueOf(f));}

    /**
     * get peak bins array from user input string
     * assume string contains numbers separated by one or more spaces
     * 
     * @param list 
     * @return the array, or {1} on any error or empty input
     */
    private int[] getPeakFrequenciesArray(String list) {
        // Empty input or any bad entry returns {1}, so callers then store a single peak at bin 1.
        int[]   badResult = {1};
        String  clean = list.trim();            // catch tab, CR, LF also? warning trim only takes off ascii white space
        clean = clean.replaceAll("\\s+", " ");  // regex to replace any whitespace block with 1 space
        if((clean == "") || clean.isEmpty() || clean.isBlank()) {
            return badResult;
        }
        // After trimming and collapsing whitespace there are no empty parts to split off.
        String[] parts = clean.split(" ",-1);   // split on spaces and maximum pattern matching
        int[]    result = new int[parts.length];
        try {
            for(int i = 0; i < parts.length; i++) {
                int x = Integer.parseInt(parts[i]);
                // This is checked once per number, so empty input returns before reaching it.
                if (analysisParams.getTransformPanel().isFTstopped()) {  
                    JOptionPane.showMessageDialog(null,
                        "AnalyPanelInterpolation.getPeakFrequenciesArray"
                        + "\nCannot update peak frequencies if no transform done.");
                    return badResult;
                }
                // Valid bins run from 1 to size - 1 of frame 0; for example, 1024 bins accept 1 to
                // 1023. If frame 0 has size 0, every value passes.
                if (analysisParams.getTransformPanel().getFTresult()[0].getSize() > 0 
                		&& (x < 1 || x > analysisParams.getTransformPanel().getFTresult()[0].getSize()-1)) {
                    JOptionPane.showMessageDialog(null,
                        "AnalyPanelInterpolation.getPeakFrequenciesArray"
                        + "\nPeak number in getPeakFrequencies must be between 1 and one less than spectrum size: " 
                        + freqsField.getText());
                    return badResult;
                }
                result[i] = x;
            }
        } catch (NumberFormatException | NullPointerException e) {
            JOptionPane.showMessageDialog(null,
                "AnalyPanelInterpolation.getPeakFrequenciesArray"
                + "\nInvalid number in getPeakFrequencies: " 
                + freqsField.getText());
            return badResult;
        }
        return result;
    }
    
    /**
     * get all STFT peaks as a single string for export
     * @return one line of peaks per spectrum frame
     */
    public String getAllPeaks() {
        SpectrumBinList[] ft;
        String            peaksBuffer = "";
        
        ft = analysisParams.getTransformPanel().getFTresult();
        for(int i = 0; i < ft.length; i++) {
            if(ft[i] != null) {
                int[] peaks = ft[i].getPeaksAsArray();
                // Example line: "Frame 0 Length 3: 30 60 90 ", with a trailing space. Lines are
                // joined by \n, with none after the last frame; null frames are skipped.
                peaksBuffer += "Frame " + String.valueOf(i) + " Length " + String.valueOf(peaks.length) + ": ";
                for(int j = 0; j < peaks.length; j++) {
                    peaksBuffer += String.valueOf(peaks[j] + " ");     // string with trailing space!
                }
                if(i < ft.length - 1) {
                    peaksBuffer += "\n";                               // no trailing CR (end of file!)
                }
            }
        }
        return peaksBuffer;
    }
    
    /**
     * method for parameterFilePanels and ~ to read the peak frequencies field
     * returns clean numbers as single spaced single string <<  extra spaces removed
     * 
     * @return the string
     */
    public String getPeakFrequenciesString() {
        // Collapses each whitespace run to a single space, so the text can be split on single
        // spaces later.
        String clean = freqsField.getText().trim();     // catch tab, CR, LF also? warning trim only takes off ascii white space
        clean = clean.replaceAll("\\s+", " ");          // regex to replace any whitespace block with 1 space
        return clean;
    }

    /**
     * method for parameterFilePanels and ~ to write the peak frequencies field
     * peaks in bins!
     * 
     * @param p the array containing the peak frequencies
     */
    public void setPeakFreqsField(int[] p) {

        String result = "";
        for(int element: p) {
            result += String.valueOf(element) + " ";
        }
        // trim drops the trailing space added after the last bin.
        freqsField.setText(result.trim());
        nPeaksFoundLabel.setText(String.valueOf(p.length));
        // The frame label is updated only when an analysis window exists.
        if(analysisParams.getAnalysisWindow() != null) {
            peakFrameLabel.setText(String.valueOf(analysisParams.getAnalysisWindow().getCurrentVideoFrame()));
        }
    }
    
    /**
     * update the peak frequencies list in the GUI for the current shown video frame
     */
    public void updatePeakFreqsField(){
        if(analysisParams.getAnalysisWindow() != null) {
            // The current video frame is used directly as the index into the transform result.
            int frame =  analysisParams.getAnalysisWindow().getCurrentVideoFrame();
            setPeakFreqsField(analysisParams.getTransformPanel().getFTresult()[frame].getPeaksAsArray());
        }
    }
	
    /**
     * set peak frequencies from a string of the format e.g 30 60 90 120 150 (space seperated)
     * that comes from a parameter file
     *
     * @param list
     * @param frame
     */
    public void setPeakFrequenciesFromString(String list, int frame) {
        if(list == null) {
            return;
        }
        // The field is updated even when no analysis window or transform result exists.
        setPeakFreqsField(getPeakFrequenciesArray(list));

        if(analysisParams.getAnalysisWindow() == null || analysisParams.getTransformPanel().getFTresult() == null) {
            return;
        }
        SpectrumBinList[] spectra;
        spectra = analysisParams.getTransformPanel().getFTresult();
        
        if(spectra[frame] == null) {                       // STFT itself can be null when it exists
            return;
        }
        
        // Re-parsing the field gives the spectrum the same validated list the field shows,
        // including the {1} fallback, sorted so peak 0 is lowest.
        int[] peaks = getPeakFrequenciesArray(freqsField.getText());
        
        Arrays.sort(peaks);                            
        spectra[frame].clearPeaks();
        for(int peak : peaks) {
            spectra[frame].addPeak(peak);
        }
    }
    
    /**
     *  method for parameterFilePanels and ~ to read the interpolation method
     * @return the interpolation method
     */
    public String getInterpolationMethod() {return (String) interpolationMethod.getSelectedItem();}
    
    /**
     * method for parameterFilePanels and ~ to set the interpolation method
     * needed by ~ to read parameter file
     *
     * @param m
     * @return true if successful
     */
    public boolean setInterpolationMethod(String m) {
        if(m == null) {
            return false;
        }
        for(int i = 0; i < methodNames.length; i++) {
            if(methodNames[i].equals(m)) {
                // The index matches because the combo box is built from methodNames in the same
                // order.
                interpolationMethod.setSelectedIndex(i);
                return true;
            }
        }
        JOptionPane.showMessageDialog(null,
             "AnalyPanelInterpolation.setInterpolationMethod"
             + "\nInvalid method in setInterpolationMethod(): " 
             + m);
        return false;
    }
    
    /**
     *  method for interpolationProcess and ~ to read GUI components, esp for parameter writer
     *  
     * @return the bin skip parameter
     */
    public int  getBinSkip() {return (int)binSkipSpinner.getValue();}
    
    /**
     * method for interpolationProcess and parameter reader ~ to write the bin skip parameter
     * 
     * @param n
     */
    public void setBinSkip(int n) {binSkipSpinner.setValue(n);}   

    /**
     *  method for parameterFilePanels and ~ to read the global threshold field
     * @return the threshold
     */
    public double getThreshold() {return threshold;}
    
    /**
     * method for parameterFilePanels and ~ to field from parameter file
     * @param t
     */
    public void setThresholdField(double t) {
        // The field shows one decimal, but threshold stores t exactly.
        thresholdField.setText(String.format("%.1f", t));
        threshold = t;
    }
    
    /**
     * get the total inharmonicity - created by the Welford total welfordReg in interpolateListener
     * 
     * @return the total welfordReg inharmonicity
     */
    public Utils.Regression getTotalInharmonicity() {  
        // Null until an interpolation has produced inharmonicity values for frame 0.
        return totInharmonicity;
    }
}
