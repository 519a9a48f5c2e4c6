package roundtrip;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * Extends <code>JPanel</code> for GUI of analysis/resynth parameters.
 * Provides GUI input for the analysis/resynth parameters
 */

final class AnalysisParameters  extends JPanel{
    
    //  Fields 
	private static final long serialVersionUID = 1L;

	/**	reference to the main GUI	*/
    private FRTmain mainGUI;
    
    /** ref to the analysis window */
    private AnalysisWindow analysis;
    
    /**	reference to FileInfo object		*/
    private FileInfo fileInfoWindow;
    
    /**	the panel called openFile	*/
    private AnalyPanelReadFile readFilePanel;
    /** the panel called view	*/
    private AnalyPanelView viewPanel;
    /** the panel called playSound	*/
    private AnalyPanelPlaySound playSoundPanel;
    /** the panel called cutDecay	*/
    private AnalyPanelDecay decayPanel;
    /** the panel called formantTransform	*/
    private AnalyPanelTransform transformPanel;
    /** the panel called spectrumDisplay	*/
    private AnalyPanelExpSpectrum expSpectrumPanel;
    /** the panel called interpolation */
    private AnalyPanelInterpolation interpolationPanel;
    /** the panel called Results */
    private AnalyPanelResults resultsPanel;
    
    /** the analysis side scroll pane */ 
	JScrollPane overallScrollPane; 
	
    /** default sample rate */
    private static final int DEFAULT_SAMPLE_RATE = 44000;
    /** default window size */
    private static final int DEFAULT_WIN_SIZE = 1000;
    
    /** the line border for all panels*/
    public static final LineBorder PANELS_BORDER = 
    	new LineBorder(Color.lightGray,3);

    

    // Constructor
  /**
   * 	The constructor 
   * @param parentGUI  reference to the main GUI
   */
    public AnalysisParameters(FRTmain parentGUI) {  
    	super();
    	//ref to the main GUI obj
    	mainGUI=parentGUI;
        
        //create subpanels
        readFilePanel = new  AnalyPanelReadFile();
        readFilePanel.initAnalyPanelReadFile( mainGUI,this);
        
        playSoundPanel = new AnalyPanelPlaySound();
        playSoundPanel.initAnalyPanelPlaySound(this);
       
        decayPanel = new AnalyPanelDecay();
        decayPanel.initAnalyPanelDecay(this);
        
        interpolationPanel = new AnalyPanelInterpolation();
        interpolationPanel.initAnalyPanelInterpolation(this);
        
        viewPanel = new AnalyPanelView();
        viewPanel.initAnalyPanelView(this);
        
        transformPanel = new AnalyPanelTransform();
        // The transform and expSpectrum panels also get the main GUI, unlike the other subpanels,
        // which only get this panel.
        transformPanel.initAnalyPanelTransform(this,mainGUI);
       
        expSpectrumPanel = new AnalyPanelExpSpectrum();
        expSpectrumPanel.initAnalyPanelExpSpectrum(this,mainGUI);
        
        resultsPanel = new AnalyPanelResults();
        // Every subpanel must exist before the calls below. enDisAbleButtonsForData touches the
        // play, read-file, transform, decay and expSpectrum panels, so moving them earlier would
        // fail on an unassigned field.
        resultsPanel.initAnalyResults(this);
        
        //buttons will be enabled once source file is loaded
        enDisAbleButtonsForData(false); 
        
        //interpolation fields are only on if both input and output exist
        interpolationPanel.enDisableFields(false);
    
        //layout
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));  
                
        Box top = Box.createVerticalBox();
        
        // The order of these adds is the top-to-bottom order on screen.
        top.add(readFilePanel); //open file panel
        top.add(viewPanel); // view file panel
        top.add(playSoundPanel); //PlaySound panel
        top.add(decayPanel); //cutDecay panel
        top.add(transformPanel); //formantTransform panel
        top.add(expSpectrumPanel); //spectrumDisplay panel
        top.add(interpolationPanel); //interpolation panel
        
        JPanel overallPanel = new JPanel(new BorderLayout());
        overallPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        overallPanel.add(top, BorderLayout.NORTH);
        // NORTH gives the stacked panels their preferred height, and CENTER lets the results panel
        // take whatever space is left.
        overallPanel.add(resultsPanel, BorderLayout.CENTER);
        
        //add the overall scroll pane
		overallScrollPane = new JScrollPane(overallPanel);
		overallScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// With no horizontal bar, the content is held to the viewport width and only scrolls
		// vertically.
		overallScrollPane.
				setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.add(overallScrollPane);

		/** Ensures that scrollbar stays at top after shown */
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// This is queued on the event thread rather than run directly, so it runs after
				// the constructor returns and after events already waiting, and resets any scroll
				// position left by adding the panels.
				overallScrollPane.getVerticalScrollBar().setValue(0);
			}
		});
    }	
    
  // Getters 
    /** Get overall scroll pane */
    public JScrollPane getAnalysisScrollPane(){
    	
    	return overallScrollPane;
    }
    
    /** Resets panels when the analysis window is closed */
    public void analWinCloseActions ()  {
    	//close audio line, not stop as call for all kinds of audio possibilities
    	    playSoundPanel.closeSound();
    	    
    		//buttons will remain disabled w/o source file
    	    enDisAbleButtonsForData(false);
    	    
    	    //ensure interpolation fields stay off
    	    interpolationPanel.enDisableFields(false);
    	    
    	    //allow opening a file again
    	    getReadFilePanel().enDisableOpenFile(true);
    }
    
    /** Resets main panels etc when a new file is opened */
    public void openFileActions () {
       	//stop PlaySound sound,if any
       	    getPlaySoundPanel().stopSound();
       	    
       	//reset decay window panel
       	    getDecayPanel().clearDecay();
       	    // This takes no flag, so it is called after clearDecay and works from the cleared
       	    // state.
       	    getDecayPanel().enDisableDecayFields();
       	    
     	//reset transformPanel
       	    getTransformPanel().resetForNewFile();
       	    
       	//ensure interpolation fields stay off
            getInterpolationPanel().enDisableFields(false);
            
       	//update the results panel
       		getResultsPanel().updateResults();
       		// The results are recalculated first so that showResults displays the new file's
       		// values.
       		getResultsPanel().showResults();
    }
    
    /** Finish off loading a new file, or reset the panels if loading failed */       
   public void postNewLogic( int errors) {
	 //if there are no errors
      if (errors == 0 ) {
        
         //now make a new analysis window with this file
      	analysis = new AnalysisWindow(mainGUI);
      	
      	//set default window function - see Analysis Input Panels
      	getTransformPanel().calculateWindowFunction();
      	
   	   // set the file path 
   	    	getReadFilePanel().updateFilePath();
   	    	
   	    //get the actual channel and pass to PlaySound Panel
   	    	playSoundPanel.setActualChannel(getReadFilePanel()
   	    			            .getRawWave().getChannelActuallyRead());
		//dispose if info window was open
		    if (fileInfoWindow != null)
				fileInfoWindow.dispose();

		//Buttons now initially for data
		    enDisAbleButtonsForData(true);
	    	
	    //REreading allowed as has source file
	    	getReadFilePanel().enDisableReread(true);
	     	
	    //expSpectrum stays disabled until needed
	      	expSpectrumPanel.enDisableExpSpectrum(false);
	      	
	      	
	    //when file loaded disable these
	      	expSpectrumPanel.enDisableToSynth(false);
	      	// This has to come after enDisAbleButtonsForData(true), which switched the stop button
	      	// on. The expSpectrum and send-to-synth disables just above depend on the same order:
	      	// they override what that call enabled, because nothing is playing or synthesising
	      	// right after a load.
	      	playSoundPanel.enDisableStopButton(false);
	    
	      	//interp panel fields need output file to be set
			interpolationPanel.enDisableFields(false);
			
   	    //show analysis window
   	    	analysis.setVisible(true);
   	    	
   	    //show the filename & the chosen channel in title
			analysis.setAnalysisTitle(getReadFilePanel().getFilePath() +
					                   " Channel " + playSoundPanel.getActualChannel() );
			
		//initialize the info label at start point
			analysis.getFtInputPanel().getWavePanel().inputPanLimits();
			// Both wave panels get their label limits, not only the formant input one.
			analysis.getDecayInputPanel().getWavePanel().inputPanLimits();
			
		//stop video at start
		    analysis.stopVideo();
		    // The video stops and rewinds to frame 0 so a new file always starts from the
		    // beginning.
		    analysis.setCurrentVideoFrame(0);

		//update the STFT parameters
		    getTransformPanel().updateSTFTParameters();
			
	 }
     else {	
             //errors loading file 
    	 	if (analysis != null)
  	           analysis.dispose();
    	 	analysis = null;
    		
    	 	// any formant process should be stopped
    		getTransformPanel().resetFTrunner();
    		
    	 	//dispose if info window was open
		    if (fileInfoWindow != null)
		    	fileInfoWindow.dispose();
		    
			//disable all buttons requiring data
			enDisAbleButtonsForData(false);	
			
			// rereading not allowed if no data to reread
			getReadFilePanel().enDisableReread(false);
         }
     
     //applies for all cases ....
     
       //reset the playback cursor
            playSoundPanel.setAudioCursor(-1);  //no time
           //ensure cursors not yet set
            playSoundPanel.setAudioPauseSample(-1);
            
  		//update the results panel
  			getResultsPanel().updateResults();
  			// Both the success and failure paths reach this point with the playback cursor and
  			// pause sample set to -1. Updating before showing means the results reflect the
  			// freshly reset state.
  			getResultsPanel().showResults();
    }
    
    /**
     * Every caller gets the same shared static border instance, not a copy.
     */
    public LineBorder getPanelsBorder() {
    	return PANELS_BORDER;
    }
  
    /**
     * Enables or disables fields and buttons dependent on the presence 
     * of source data.
     * @param enable True ==> enable some buttons/fields, false ==> disable them.
     */
    private void enDisAbleButtonsForData(boolean enable){
        //PlaySound buttons
          //If there is no data, playback disabled
            playSoundPanel.enDisablePlayPauseButton(enable);
            playSoundPanel.enDisableStopButton(enable);

   		//source file info button
          //If there is no data, it is disabled
            getReadFilePanel().enDisableShowInfo(enable); 

		//analyse button
   			getTransformPanel().enDisableAnalyse(enable); 

       //decay fields
          decayPanel.enDisableDecayFields();

       //send to/from synth buttons
        if (enable) //enable, SYNTHESIS can now commence
           getTransformPanel().enDisableSendToSynth();
        else //disable, FT or resynth not in process
           expSpectrumPanel.enDisableToSynth(false); 
        
        //expSpectrum button    
            expSpectrumPanel.enDisableExpSpectrum(enable);

   
    }
    
    /**
     * Calculate and show the duration covered by the STFT frames.
     */
    public void updateDuration() {
    	// These defaults apply only while no analysis window has been created. Once one exists,
    	// its sample rate and window size replace them.
    	int sRate=DEFAULT_SAMPLE_RATE;
    	int winSize = DEFAULT_WIN_SIZE;
    	if (null != analysis) {
    		sRate =  analysis.getFtInputPanel().getSampleRate();
    		winSize =  analysis.getFtInputPanel().getWindowSize();
    		//mark the current analysis as out of date
        	getAnalysisWindow().getFtInputPanel().setAnalysisIsStale(true);
        	// Changing the duration means the shown analysis no longer matches the parameters. It
        	// is flagged stale and repainted so the display says so.
        	getAnalysisWindow().repaint();
    	}
 
    	// The frame count and step size always come from the transform panel. Only the rate and
    	// window size depend on whether an analysis window exists.
    	double secs=Utils.convertFramesToSecs(getTransformPanel().getFTnFrames(),
     			sRate,winSize,getTransformPanel().getFtStepSamples());
    	
    	getTransformPanel().setDuration("covering " + Utils.formatShortTime(secs));
    }
    
    //Getters & Setters
    
    public AnalysisWindow getAnalysisWindow() {
    	// This stays null until postNewLogic sees zero errors, and is null again after a failed
    	// load. Callers such as updateDuration check for null first.
    	return  analysis;
    }
    
    /**
     *  Shows any pop-up dialog box regarding the source file info.
     */
    public void showInfoWindow(FileInfo info) {
    	fileInfoWindow = info;
       	// The reference is kept so postNewLogic can dispose this window when a later load succeeds
       	// or fails.
       	fileInfoWindow.showWindow();
    }
    
    /**	
     * Gets the panel called openFile.
     */    
    public AnalyPanelReadFile getReadFilePanel() {
        return readFilePanel;
    }
    
    /**	
     * Gets the panel called interpolation.
     */    
    public AnalyPanelInterpolation getInterpolationPanel() {
        return interpolationPanel;
    }
    
    /**	
     * Gets the panel called PlaySound.
     */
    public AnalyPanelPlaySound getPlaySoundPanel() {
        return playSoundPanel;
    }
    /**	
     * Gets the panel called view.
     */
    public AnalyPanelView getViewPanel() {
        return viewPanel;
    }

    /**	
     * Gets the panel called cutDecay.
     */    
    public AnalyPanelDecay getDecayPanel() {
        return decayPanel;
    }

    /**	
     * Gets the panel called spectrumDisplay.
     */
    public AnalyPanelExpSpectrum getExpSpectrumPanel() {
        return expSpectrumPanel;
    }
    
    /**	
     * Gets the Param Panel.
     */
    public AnalyPanelImExpParams getImExpPanel() {
        // This panel does not hold the import/export panel. It is fetched from the main GUI on
        // each call.
        return mainGUI.getImExpPanel();
    }
    
    /**	
     * Gets the panel called formantTransform.
     */
    public AnalyPanelTransform getTransformPanel() {
        return transformPanel;
    }
    /**	
     * Gets the panel called Results.
     */
    public AnalyPanelResults getResultsPanel() {
        return resultsPanel;
    }

	
}
