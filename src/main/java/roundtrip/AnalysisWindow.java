package roundtrip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * The main window for ForReTracer's analysis.  Shows graphs of the FT input,
 * the set of decays in the input, the FT spectrum, and the FT phase spectrum.
 */
final class AnalysisWindow extends JFrame {
    private static final long serialVersionUID = 1L;
	
    /**
     * Our panel that draws the decay waves.
     */
    private WavePanel decayWavePanel;
    /**
     * Our panel that draws the input for the transform.
     */
    private WavePanel ftWavePanel;
    /**
     * The decay input panel.
     */
    private DecayPanel decayInputPanel;
    /**
     * The FT input panel.
     */
    private InputPanel ftInputPanel;
    
    /**
     * This object.
     */
    private AnalysisWindow thisWindow;
    
    /**
     * The AnalysisParameters object.
     */
    private AnalysisParameters analysisParams;
    /**
     * Our panel that shows the Spectrum.
     */
    private SpectrumPanel spectrumPanel;
    /**
     * Our panel that shows the phase plot.
     */
    private PhasePlotPanel phasePlotPanel;
    /**
     * A panel for zooming or panning the graph on the window.
     */
    private ZoomPanPanel spectrumZoomPanel;
    /**
     * Our panel that plays the video.
     */
    private VideoPanel videoPanel;
    /**
     * Frame currently shown in video panel.
     */
    private volatile int currentVideoFrame;
    /**
     * Standard interval between video frames, in milliseconds.
     */
    private double stdInterval;
    /**
     * Thread to play the video.
     */
    private Thread videoPlayThread;
    /**
     * Whether video playback has been stopped.
     */
    private volatile boolean videoStopped;
    
    /**
     * Our panel that holds the phase plot.
     */
    private JPanel phasePanel;
    
    /**
     * Our main GUI. 
     */
    private FRTmain ourGUI;
    
    /**
     * Border specification for main data panels.
     */
    private LineBorder panelsBorder;
    
    /**
     * The constructor sets location and size, adds the "configure panels"
     * routine to the component listener queue, creates the internal panels,
     * and sets the border style.
     * @param mainGUI The main GUI.
     */
    AnalysisWindow(FRTmain mainGUI) {
        super();
        setTitle("Analysis");
        
        thisWindow = this;
        ourGUI = mainGUI;
        
        analysisParams = ourGUI.getAnalysisParamsWindow();
        
        /*
         *  set size, position, and listeners
         */
        Point newPos = new Point(ourGUI.getAnalysisLastPosition().x, ourGUI.getAnalysisLastPosition().y + 27);
        // The last recorded position is used with its y shifted 27 pixels down; componentMoved
        // stores the position 27 pixels higher, so each new window opens where the last one was.
        setLocation(newPos);
        // The preferred size is set as well as the size because pack() below sizes the frame from
        // its preferred size; without it the window would shrink to fit its contents.
        setPreferredSize(ourGUI.getAnalysisLastSize());
        setSize(ourGUI.getAnalysisLastSize());
        
        panelsBorder = new LineBorder(Color.lightGray, 3);
        
        addWindowListener(new WindowAdapter() {
          @Override
        	public void windowClosing(WindowEvent windowEvent) {
              analysisParams.analWinCloseActions();
          }

          @Override
        	public void windowClosed(WindowEvent windowEvent) {

          }
        });
        
        addComponentListener(new ComponentAdapter() {
        	@Override
        	public void componentResized(ComponentEvent event) {
        	    // The panels are used here without null checks, so they must already exist when a
        	    // resize event is handled. The size is stored first, then pan limits are
        	    // recomputed before the heights are shared out again.
        	    ourGUI.setAnalysisLastSize(thisWindow.getSize());
        	    
			        ftWavePanel.inputPanLimits();
			        
			        decayWavePanel.inputPanLimits();
			        
			        spectrumPanel.spectrumPanLimits();
			        
			        // The false argument means no revalidate is requested from inside the resize
			        // handler.
			        configurePanels(false);
        	}
        	
        	@Override
        	public void componentMoved(ComponentEvent event) {
        	    ourGUI.setAnalysisLastPosition(new Point(thisWindow.getX(), thisWindow.getY() - 27));
        	}
        });

        
        // Both wave panels are built from the same raw wave and differ only in the InputFtDecay
        // mode.
        decayWavePanel = new WavePanel(ourGUI, this, analysisParams.getReadFilePanel().getRawWave(), InputPanel.InputFtDecay.INPUT_DECAY);
        // The cast assumes that INPUT_DECAY mode always yields a DecayPanel.
        decayInputPanel = (DecayPanel)decayWavePanel.getInputOrDecayPanel();
        TitledBorder decayTitle = new TitledBorder(panelsBorder, "Average and Decay", TitledBorder.CENTER, TitledBorder.TOP);
        decayWavePanel.setBorder(decayTitle);

        
        ftWavePanel = new WavePanel(ourGUI, this, analysisParams.getReadFilePanel().getRawWave(), InputPanel.InputFtDecay.INPUT_FT);
        ftInputPanel = ftWavePanel.getInputOrDecayPanel();
        TitledBorder ftWaveTitle = new TitledBorder(panelsBorder, "Input Wave", TitledBorder.CENTER, TitledBorder.TOP);
        ftWavePanel.setBorder(ftWaveTitle);

        spectrumZoomPanel = new ZoomPanPanel(true);
        ZoomPanResponder zoomPanResponder = new ZoomPanResponder();
        spectrumZoomPanel.addListener(zoomPanResponder);
        
        
        // Each wave panel holds a reference to the other, so both links are set after both panels
        // exist.
        decayWavePanel.setOtherPanel(ftWavePanel);
        ftWavePanel.setOtherPanel(decayWavePanel);
        
        spectrumPanel = new SpectrumPanel(ourGUI, spectrumZoomPanel);
        
        TitledBorder spectrumTitle = new TitledBorder(panelsBorder, "Fourier Transform Frequency Spectrum", TitledBorder.CENTER, TitledBorder.TOP);
        
        spectrumPanel.setBorder(spectrumTitle);

        videoPanel = new VideoPanel(thisWindow);
        VideoResponder videoResponder = new VideoResponder();
        videoPanel.addListener(videoResponder);
        
        phasePanel = new JPanel();
        TitledBorder phaseTitle = new TitledBorder(panelsBorder, "Fourier Transform Phase Spectrum", TitledBorder.CENTER, TitledBorder.TOP);
        phasePanel.setBorder(phaseTitle);
        phasePanel.setLayout(new java.awt.BorderLayout());
        
        phasePlotPanel = new PhasePlotPanel(ourGUI);
        phasePlotPanel.setLayout(new java.awt.BorderLayout());

        phasePanel.add(phasePlotPanel);
        
        /*
         *  finish contentPane, pack, and display
         */
        setLayout( new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));
        // With a Y_AXIS BoxLayout, the order of these add calls is the top-to-bottom order on
        // screen.
        add(decayWavePanel);
        add(ftWavePanel);
        add(spectrumPanel);
        add(videoPanel);
        add(phasePanel);
        add(spectrumZoomPanel);
        
        // configurePanels reads the heights of the window, the zoom panel and the video panel,
        // which are only meaningful after pack() has laid them out. That is why it runs after
        // pack.
        spectrumPanel.spectrumPanLimits();
        pack();
        configurePanels(true);
        repaint();
    }
    
    /**
     * Listener for changes to the frequency axis of the spectrum.
     */
    private final class ZoomPanResponder implements ZoomPanPanel.ZoomPanListener {
        /**
         * Something changed the range of the frequency axis. Just
         * do everything that needs to be done when the frequency axis
         * changes.
         */
        @Override
        public void zoomedPanned() {
            // Each panel is touched only if it has been created.
            if (spectrumPanel != null) {
                spectrumPanel.spectrumPanLimits();

                spectrumPanel.revalidate();

                spectrumPanel.repaint();
            }

            if (phasePanel != null) {
                phasePanel.revalidate();

                phasePanel.repaint();
            }
        }
    }
    
    /**
     * Listener for any button click event in the Video panel.
     */
    private final class VideoResponder implements VideoPanel.VideoButtonListener {
        /**
         * Something happened with a button on the Video panel.
         * @param button The name of the button that was pressed.
         */
		@Override
		public void videoEvent(String button) {
		    // The names in these cases must match the strings VideoPanel passes in; any other name
		    // ends up at the default dialog.
		    switch (button) {
		    case "Bounce":
		        // Bounce plays forward and back until stopped. With 10 frames, the forward pass
		        // shows 0..9 and ends at 10, the decrement brings it to 9, and the backward pass
		        // shows 9..0 and ends at -1, which is clamped to 0.
		        videoStopped = false;
		        videoPlayThread = new Thread(new Runnable() {

		            public void run() {

		                while(!videoStopped) {

		                    // Milliseconds per frame equal step samples / sample rate * 1000. For
		                    // example, 441 / 44100 * 1000 = 10 ms, and at speed 2 the sleep is 5
		                    // ms. It is recomputed on every pass, so changes to step or speed take
		                    // effect on the next cycle.
		                    stdInterval = (double)
		                    		(analysisParams.getTransformPanel().getFtStepSamples())
		                            / analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate() * 1000;

		                    long time = (long)(stdInterval / videoPanel.getSpeed());
		                    // The flag is checked again before each half, so a stop during the
		                    // forward pass skips the backward pass.
		                    if (!videoStopped) {
		                        playFwd(time);
		                    }
		                    currentVideoFrame--;
		                    if (!videoStopped) {
		                        playBck(time);
		                    }
		                    // These clamps keep the frame within 0..nFrames-1 whichever half was
		                    // interrupted.
		                    if (currentVideoFrame < 0) {
		                        currentVideoFrame = 0;
		                    }
		                    
		                    if (currentVideoFrame >= analysisParams.getTransformPanel().getFTnFrames()) {
		                    	
		                        currentVideoFrame = analysisParams.getTransformPanel().getFTnFrames() - 1;
		                    
		                    }
		                }
		                videoPanel.unPauseButtons();
		            } // run()
		        });

		        videoPlayThread.start();
		        break;

		    case "Loop":
		        videoStopped = false;
		        videoPlayThread = new Thread(new Runnable() {

		            public void run() {

		                while(!videoStopped) {

		                    stdInterval = (double)
		                    		(analysisParams.getTransformPanel().getFtStepSamples())
		                            / analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate() * 1000;

		                    long time = (long)(stdInterval / videoPanel.getSpeed());

		                    if (!videoStopped) {
		                        playFwd(time);
		                    }
		                    // After each full forward pass the frame is reset to 0, so the next pass
		                    // starts from the beginning. After a stop it goes back one, as in Bounce,
		                    // from where playFwd left it to the frame shown.
		                    if (!videoStopped) {
		                        currentVideoFrame = 0;
		                    } else {
		                        currentVideoFrame--;
		                    }
		                }
		                videoPanel.unPauseButtons();
		                // This runs only after a stop. Clamping leaves a valid frame if the stop
		                // came at the end of a pass.
		                if (currentVideoFrame < 0) {
		                    currentVideoFrame = 0;
		                }


		                if (currentVideoFrame >= analysisParams.getTransformPanel().getFTnFrames()) {
		                      
		                    currentVideoFrame = analysisParams.getTransformPanel().getFTnFrames() - 1;
		                }

		            }
		        });
		        videoPlayThread.start();
		        break;

		    case "Start":
		        // Start, End and the two Step cases run on the calling thread. They set the frame,
		        // the spectrum frame and the input cursor directly.
		        currentVideoFrame = 0;

		        videoPanel.updateFrame();

		        spectrumPanel.getSpectrumPlotPanel().setFrame(currentVideoFrame);
		        setVideoCursor();
		        break;

		    case "StepBck":
		        int prevFrame = currentVideoFrame - 1;
		        if (prevFrame < 0) {
		            prevFrame = 0;
		        }
		        currentVideoFrame = prevFrame;
		        spectrumPanel.getSpectrumPlotPanel().setFrame(currentVideoFrame);
		        setVideoCursor();

		        videoPanel.updateFrame();
		        break;

		    case "Bck":
		        videoStopped = false;
		        videoPlayThread = new Thread(new Runnable() {

		            public void run() {
		                stdInterval = (double)
		                		(analysisParams.getTransformPanel().getFtStepSamples())
		                        / analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate() * 1000;

		                long time = (long)(stdInterval / videoPanel.getSpeed());
		                // A full backward pass ends with the frame at -1, which is clamped to 0
		                // below.
		                playBck(time);
		                videoPanel.unPauseButtons();
		                
		                if (currentVideoFrame < 0) {
		                    currentVideoFrame = 0;
		                }
		            }
		        });
		        
		        videoPlayThread.start();
		        break;

		    case "End":
		        // If there are no frames, this sets the frame to -1.
		        currentVideoFrame = analysisParams.getTransformPanel().getFTnFrames()
		        		- 1;
		        videoPanel.updateFrame();
		        spectrumPanel.getSpectrumPlotPanel().setFrame(currentVideoFrame);
		        setVideoCursor();
		        break;

		    case "StepFwd":
		        int nxt =  currentVideoFrame + 1;
		        // Stepping forward stops at the last frame. With 0 frames, Math.min gives -1.
		        currentVideoFrame = Math.min(nxt, analysisParams.getTransformPanel().getFTnFrames()
		        		- 1);
		        spectrumPanel.getSpectrumPlotPanel().setFrame(currentVideoFrame);
		        setVideoCursor();
		        videoPanel.updateFrame();
		        break;

		    case "Fwd":
		        videoStopped = false;
		        videoPlayThread = new Thread(new Runnable() {

		            public void run() {

		                stdInterval = (double)
		                		(analysisParams.getTransformPanel().getFtStepSamples())
		                            / analysisParams.getAnalysisWindow().getFtInputPanel().getSampleRate() * 1000;

		                long time = (long)(stdInterval / videoPanel.getSpeed());
		                // A full forward pass ends with the frame at nFrames, which is clamped to
		                // the last frame below.
		                playFwd(time);
		                videoPanel.unPauseButtons();


		                if (currentVideoFrame >= analysisParams.getTransformPanel().getFTnFrames()) {
		                    
		                    currentVideoFrame = analysisParams.getTransformPanel().getFTnFrames() - 1;
		                }

		            }
		        });
		        videoPlayThread.start();
		        break;

		    default:
		        // Any button name not listed above only shows this dialog.
		        JOptionPane.showMessageDialog(thisWindow,
		                "AnalysisProperties.videoResponder\nUnexpected button "
		                + button + " in STFT video panel.");

		    } // switch
		} // videoEvent
    }
    
    private void playBck(long time) {
        // Each frame is shown and then decremented, so a pass that is not stopped leaves
        // currentVideoFrame at -1.
        while (currentVideoFrame >= 0) {
            if (videoStopped) {
                break;
            }
            spectrumPanel.getSpectrumPlotPanel().setFrame(currentVideoFrame);
            setVideoCursor();
            videoPanel.updateFrame();

            currentVideoFrame--;
            try {
              // stopVideo interrupts this sleep. The exception is swallowed and the loop then
              // exits on the videoStopped check.
              Thread.sleep(time);

            } catch(InterruptedException e) {

            }

        }
    }

    private void playFwd(long time) {
        // The frame count is read again on every step. A pass that is not stopped leaves
        // currentVideoFrame at nFrames, one past the last frame.
        while (currentVideoFrame < analysisParams.getTransformPanel().getFTnFrames()) {  
            if (videoStopped) {
                break;
            }
            spectrumPanel.getSpectrumPlotPanel().setFrame(currentVideoFrame);

            setVideoCursor();
            videoPanel.updateFrame();	
            currentVideoFrame++;

            try {
              Thread.sleep(time);

            } catch(InterruptedException e) {

            }
        }
    }
    
    /**
     * Arrange the panels based on which views are selected, sharing the
     * available height among the visible ones.
     * @param refresh Whether to revalidate the window afterwards.
     */
    public void configurePanels(boolean refresh) {
	        int panels = 0;

	        // Only the visible panels among input, spectrum, phase and decay are counted, and they
	        // share the height equally.
	        if (analysisParams.getViewPanel().isShowInput()) {
	            if (ftWavePanel != null) {
	            	ftWavePanel.setVisible(true);
	                panels++;
	            }
	        } else {
	            if (ftWavePanel != null) {
	            	ftWavePanel.setVisible(false);
	            }
	        }
	        
	        if (analysisParams.getViewPanel().isShowSpectrum()) {
	            if (spectrumPanel != null) {
	                spectrumPanel.setVisible(true);

	                panels++;

			        // The video panel is shown only when the spectrum is shown and the transform
			        // combine mode is FT_STFT.
			        if (analysisParams.getTransformPanel().getFTcombine() ==  AnalyPanelTransform.FTcombine.FT_STFT) {
			            videoPanel.setVisible(true);
			        } else {
			            videoPanel.setVisible(false);
			        }
	            }
	        } else {
	            if (spectrumPanel != null) {
	                spectrumPanel.setVisible(false);
	            }

	            videoPanel.setVisible(false);
	        }
    
	        if (analysisParams.getViewPanel().isShowPhase()) {
	            if (phasePanel != null) {
	                phasePanel.setVisible(true);

	                panels++;
	            }
	        } else {
	            if (phasePanel != null) {
	                phasePanel.setVisible(false);
	            }
	        }
	        if (analysisParams.getViewPanel().isShowDecay()) {   
            if (decayWavePanel != null) {
            	decayWavePanel.setVisible(true);
                panels++;
            }
        } else {
            if (decayWavePanel != null) {
            	decayWavePanel.setVisible(false);
            }
        }
  
        int spectrumZoomHeight = 0;
        
	    
        // The zoom panel serves both the spectrum and the phase plot, so it is shown if either one
        // is.
        if (analysisParams.getViewPanel().isShowSpectrum() || analysisParams.getViewPanel().isShowPhase()) {
            spectrumZoomPanel.setVisible(true);
            spectrumZoomHeight = spectrumZoomPanel.getHeight();
        } else {
            spectrumZoomPanel.setVisible(false);
        }
        
        int insets = thisWindow.getInsets().top;

        // Example: height 800, top inset 30, zoom panel 40 and video panel 50 leave 680; with 3
        // visible panels each gets 226. Only the top inset is subtracted.
        int availableHeight = thisWindow.getHeight() - insets
                - spectrumZoomHeight;

        if (videoPanel.isVisible()) {
            availableHeight -= videoPanel.getHeight();
        }

        // Math.max avoids dividing by zero when no panel is selected.
        int height = availableHeight / Math.max(panels, 1);

        // All four panels get the same preferred size, hidden ones included, with the width taken
        // from ftWavePanel. Hidden panels take no space in the BoxLayout.
        ftWavePanel.setPreferredSize(new Dimension(
        		ftWavePanel.getWidth(),  height));

        spectrumPanel.setPreferredSize(new Dimension(
        		ftWavePanel.getWidth(),  height));

        phasePanel.setPreferredSize(new Dimension(
        		ftWavePanel.getWidth(),  height));
        
        decayWavePanel.setPreferredSize(new Dimension(
        		ftWavePanel.getWidth(),  height));

        if (refresh) thisWindow.revalidate();

    }
    
    /**
     * Place the input panel's video cursor at the start of the current frame.
     */
    private void setVideoCursor() {
        // The cursor is mark1 + step * frame. For example, 1000 + 256 * 3 = 1768 samples.
        int cursor = getFtInputPanel().getMark1Samples() +
        		analysisParams.getTransformPanel().getFtStepSamples() * currentVideoFrame;
        ftInputPanel.setVideoCursor(cursor);
    }
    
    /**
     * Return the AnalysisParameters object.
     * @return The AnalysisParameters object.
     */
    public AnalysisParameters getAnalysisParameters() {
        return analysisParams;
    }
    
    /**
     * Return a reference to the SpectrumPanel.
     * @return The SpectrumPanel.
     */
    public SpectrumPanel getSpectrumPanel() {
        return spectrumPanel;
    }
    
    /**
     * Return a reference to the PhasePlotPanel.
     * @return The PhasePlotPanel.
     */
    public PhasePlotPanel getPhasePanel() {
        return phasePlotPanel;
    }
    
    /**
     * Return a reference to the spectrumPanel ZoomPanPanel.
     * @return The spectrumPanel ZoomPanPanel.
     */
    public ZoomPanPanel getSpectrumZoomPanel() {
        return spectrumZoomPanel;
    }
    
    /**
     * Return a reference to the ftWavePanel.
     * @return The ftWavePanel.
     */
    public WavePanel getftWavePanel() {
        return ftWavePanel;
    }
    
    /**
     * Return a reference to the ftInputPanel.
     * @return The ftInputPanel.
     */
    public InputPanel getFtInputPanel() {
        return ftInputPanel;
    }
    
    /**
     * Return a reference to the decayInputPanel.
     * @return The decayInputPanel.
     */
    public DecayPanel getDecayInputPanel() {
        return decayInputPanel;
    }
    
    /**
     * Return a reference to the videoPanel.
     * @return The videoPanel.
     */
    public VideoPanel getVideoPanel() {
        return videoPanel;
    }
    
    /**
     * Set the Analysis window's title. This is always "Analysis: " plus the
     * given title.
     * @param title The text to show after "Analysis: ".
     **/
    public void setAnalysisTitle(String title) {
        thisWindow.setTitle("Analysis: " + title);
    }
    
    /**
     * Set the currentVideoFrame number.
     * @param frame The new frame number.
     */
    public void setCurrentVideoFrame(int frame) {
    	// The frame is not clamped here, and neither the spectrum frame nor the input cursor is
    	// moved.
    	currentVideoFrame = frame;
        videoPanel.updateFrame();
        videoPanel.repaint();
        ftInputPanel.repaint();
    }
    
    /**
     * Return the currentVideoFrame number.
     * @return The currentVideoFrame number.
     */
    public int getCurrentVideoFrame() {
    	return currentVideoFrame;
    }
    
    /**
     * Halt the running of the video thread.
     */
    public void stopVideo() {
        // The flag is set before the interrupt so that a thread woken from its sleep sees the stop
        // and leaves its loop. Each play thread then calls unPauseButtons itself.
        videoStopped = true;
        if (videoPlayThread != null) {
            videoPlayThread.interrupt();

        }
    }

} // AnalysisWindow
