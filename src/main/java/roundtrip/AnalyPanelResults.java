/*
 * Builds an HTML summary of the current analysis and shows it in a read-only JEditorPane inside
 * this titled panel. initAnalyResults has to run first, because it stores the AnalysisParameters
 * through which every other panel's state is read. updateResults then reads the data source,
 * transform, interpolation and decay settings, writes a new HTML string into htmlResult, and calls
 * showResults, which builds a fresh pane from that string and swaps it in. showFTprogress swaps
 * the pane out for a progress panel while a transform runs, and binToFreq turns interpolated bin
 * positions into Hz for the peak table.
 */
package roundtrip;

import java.text.NumberFormat;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import roundtrip.AnalyPanelDecay.DecayLinLog;
import roundtrip.AnalyPanelTransform.FTcombine;
import roundtrip.FourierTransform.FTtype;

/**
 * Panel summarising the results of the Fourier and Decay analyses.
 */

class AnalyPanelResults extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Always refers to this panel once initAnalyResults has run; initEditorPane copies its
	 * background and the lin/log error dialog uses it as parent, so it must be set before
	 * initEditorPane is called.
	 */
	private JPanel ourPanel;
	private AnalysisParameters analysisParams;
	
	/**
	 * Replaced by a new instance on every showResults call, so references to an older pane stop
	 * being shown.
	 */
	private JEditorPane htmlPane;
	/**
	 * Holds the placeholder until updateResults overwrites it; initEditorPane reads it each time a
	 * pane is rebuilt, so it always holds the last report built.
	 */
	private String htmlResult = "<html>No Decay or Fourier Transform done yet.</html>";
	/**
	 * The head, styles and body strings are joined in that order by updateResults, which writes
	 * the closing head tag between styles and body itself.
	 */
	private final String head = "<html><head><meta charset=\"UTF-8\">";
	private final String body = "<body style=\"font-size:12pt;\">\n";
	private final String styles = "<style type=\"text/css\">\n" +
		    "h1{font-size:24pt; font-family: serif; margin: 12pt 6pt 0px 0px; padding: 0px 0px 0px 0px; }\n" +
		    "h2{font-size:18pt; font-family: serif;}\n" +
		    "h3{font-size:14pt; font-family: serif;}\n" +
		    "table tr {padding-top: 0; margin-top: 0;}\n" + 
		    "table td, th {padding-left: 1px; padding-right: 5px; padding-top: 1px; padding-bottom: 1px;}\n" +  
		    "table {border-collapse: collapse;}\n" +
	 	    "body {font-family: sans-serif;}\n" +
		    "</style>\n"; 
    private final String resultTip = "The result of the Fourier and Decay analyses will be summarised here.";
    private final String d3 = "%.3f";
	    
    /**
     * Must be called once before any other method, since updateResults, showFTprogress and
     * binToFreq all dereference analysisParams and initEditorPane reads ourPanel.
     */
    void initAnalyResults(AnalysisParameters ap){
    	ourPanel = this;
    	analysisParams = ap;
    	TitledBorder resultsPanelTitle;
    	resultsPanelTitle = new TitledBorder(AnalysisParameters.PANELS_BORDER, "Results",
    										TitledBorder.LEFT, TitledBorder.TOP);
    	setBorder( resultsPanelTitle);
    	initEditorPane();
    	htmlPane.setToolTipText(resultTip);
    	add(htmlPane);
    }
    
    /**
     * Builds a new pane from htmlResult rather than changing the text of the existing one; the old
     * pane is dropped when showResults clears the panel.
     */
    private void initEditorPane(){
		htmlPane = new JEditorPane("text/html", htmlResult);  	
    	htmlPane.setBackground(ourPanel.getBackground());
    	htmlPane.setEditable(false);
    	htmlPane.setCaretPosition(htmlPane.getDocument().getLength()); // scroll to bottom
    	htmlPane.setEditable(false);
    }

    /**
     * The new pane is created before removeAll so it already holds the latest htmlResult;
     * revalidate is needed because the set of child components changed.
     */
    void showResults(){
		initEditorPane();
		removeAll();  
		add( htmlPane );
		revalidate();
    }
  
    /**
     * Replaces the results pane with the given progress panel until showResults or updateResults
     * puts a results pane back.
     */
    void showFTprogress(JPanel ftProgress){
    	removeAll();  
		add( ftProgress );
		revalidate();
		analysisParams.validate();
		// The analysis panel is laid out at once, so the scroll bar maximum already includes the
		// newly added progress panel. Setting the value to that maximum scrolls the analysis view
		// to the bottom.
		int height = analysisParams.getAnalysisScrollPane().getVerticalScrollBar().getMaximum();
		analysisParams .getAnalysisScrollPane().getVerticalScrollBar().setValue(height);		
		revalidate();
		analysisParams.revalidate();
    }
    
    /**
     * The report is rebuilt from scratch on each call, so it always reflects the panels' current
     * state rather than adding to an earlier report.
     */
    void updateResults(){
    	// Up to three decimals, trailing zeros dropped and no grouping: 1234.5 prints as 1234.5,
    	// not 1,234.500; the decimal separator follows the default locale.
    	NumberFormat ampFormat = NumberFormat.getInstance();
    	ampFormat.setMinimumFractionDigits(0); // show no decimals place if not needed
    	ampFormat.setMaximumFractionDigits(3);
    	ampFormat.setGroupingUsed(false);
    	
    	NumberFormat binFormat = NumberFormat.getInstance();
    	binFormat.setMinimumFractionDigits(0); // show no decimals place if not needed
    	binFormat.setMaximumFractionDigits(3);
    	binFormat.setGroupingUsed(false);
    	
    	StringBuilder htmlBuffer = new StringBuilder();
    	htmlBuffer.append( head );
    	htmlBuffer.append( styles ); // cascading style sheet
    	htmlBuffer.append( "</head>\n");
     	htmlBuffer.append( body ); // sets 12 point font
    	// Without a loaded wave, the body holds only this message, and the transform and decay
    	// sections are skipped.
    	if( analysisParams.getReadFilePanel().getRawWave() == null){
    		htmlBuffer.append( "Nothing done yet" );
    	} else {
    		htmlBuffer.append("<h1>Data Source</h1>\n");
    		htmlBuffer.append("<table>");
    		htmlBuffer.append("<tr><td>").append("Source").append("</td><td>");
    		if(analysisParams.getReadFilePanel().isFromSynth()) {
    			htmlBuffer.append(" From Synthesis");
    		} else {
    			htmlBuffer.append("Input file " + analysisParams.getReadFilePanel().getFilePath());
    		}
    		htmlBuffer.append("</td></tr>\n");
    		htmlBuffer.append("<tr><td>Channel</td>").append(analysisParams.getPlaySoundPanel().getActualChannel()+"</td></tr>\n");
    		htmlBuffer.append("<tr><td>Sample Rate</td>").append(analysisParams.getReadFilePanel().getRawWave().getSampleRate()+" Samples/Second</td></tr>\n");
    		htmlBuffer.append("<tr><td>Sample Size</td>").append(analysisParams.getReadFilePanel().getRawWave().getSampleSize()+" Bits</td></tr>\n");
    		htmlBuffer.append("<tr><td>Parameters from</td><td>");
			// An empty properties path means no parameter file was imported, so the report says
			// the defaults were used.
			if( ! analysisParams.getImExpPanel().getPropertiesPath().equals("")){
    			htmlBuffer.append(analysisParams.getImExpPanel().getPropertiesPath()+".");
    		} else {
    			htmlBuffer.append("defaults.");
    		}
    		htmlBuffer.append("</td></tr>");
    		htmlBuffer.append("</table>\n");
    		htmlBuffer.append("<h1>Transform</h1>\n");
    		// nothing done yet? otherwise
    		if(analysisParams.getTransformPanel().isFTstopped() ) {
    			htmlBuffer.append("FT cancelled or not started.");
    		} else {
       			// If the type is none of these three, no title is written, but the line break
       			// after it still is.
       			if(analysisParams.getTransformPanel().getFTdORf()== FTtype.FFT){
    				htmlBuffer.append("FAST FOURIER TRANSFORM");
    			} else if(analysisParams.getTransformPanel().getFTdORf()== FTtype.DFT){
    				htmlBuffer.append("DISCRETE FOURIER TRANSFORM");  				
    			} else if(analysisParams.getTransformPanel().getFTdORf()== FTtype.CZT){
    				htmlBuffer.append("CHIRP Z-TRANSFORM");
    			}
    			if(analysisParams.getTransformPanel().getFTcombine() == FTcombine.FT_AVERAGED){
    				htmlBuffer.append(" - AVERAGED");
    			}    			 
    			if(analysisParams.getTransformPanel().getFTcombine() == FTcombine.FT_STFT){
    				htmlBuffer.append(" - SHORT TERM FT ANIMATION");
    			}
    			htmlBuffer.append("<br>\n");

    			// Frequency resolution, the expanded-window row and the frames-to-seconds figure
    			// use this expanded size, not the marked window size.
    			int expandedWindowWidth = analysisParams.getTransformPanel().getFTrunner().getFFTexpandedSize();
    			// Duration of the window between the marks in seconds. For example, 1000 samples at
    			// 44100 Hz gives about 0.0227 s.
    			double windowDuration =  analysisParams.getAnalysisWindow().getFtInputPanel().getWindowPeriod();
    			htmlBuffer.append("<table>")
    				.append("<tr><td>Window size</td>")
    				.append("<td>"+ analysisParams.getAnalysisWindow().getFtInputPanel().getWindowSize()+" samples = "+
    						Utils.formatShortTime(windowDuration)+"</td></tr>\n")
    				.append("<tr><td>From sample</td>")
    				.append("<td>"+analysisParams.getAnalysisWindow().getFtInputPanel().getMark1Samples() + " = ")
    				.append(Utils.formatShortTime(
    						Utils.convertSamplesToSecs(analysisParams.getAnalysisWindow().getFtInputPanel().getMark1Samples(),
    												   analysisParams.getReadFilePanel().getRawWave().getSampleRate())))
    				.append("</td></tr>\n");
    			// For example, a 1000-sample window with 24 samples of zero padding gives 1024
    			// samples, about 0.0232 s at 44100 Hz; the row appears only when the padding is
    			// positive.
    			int paddedSize = analysisParams.getAnalysisWindow().getFtInputPanel().getWindowSize() + analysisParams.getTransformPanel().getZeroPadding();
    			if(analysisParams.getTransformPanel().getZeroPadding()>0){
    				htmlBuffer.append("<tr><td>Padded Window</td>")
    					.append("<td>"+ paddedSize+" samples = "+
    					Utils.formatShortTime(Utils.convertSamplesToSecs(paddedSize, 
    							analysisParams.getReadFilePanel().getRawWave().getSampleRate()))).append("</td></tr>\n");
    			}
    			// Although the label names CZT too, this row is only written for the FFT type.
    			if(analysisParams.getTransformPanel().getFTdORf() == FTtype.FFT){
    				htmlBuffer.append("<tr><td>FFT/CZT Expanded Window</td>")
    				.append("<td>"+expandedWindowWidth+" samples = ")
    				.append(Utils.formatShortTime(
    						Utils.convertSamplesToSecs(expandedWindowWidth, analysisParams.getReadFilePanel().getRawWave().getSampleRate())))
    				.append("</td></tr>\n");
    			}

    			htmlBuffer.append("<tr><td>Window Function")
    			.append("</td><td>"+analysisParams.getTransformPanel().getFFTWindowFunctionName()+"</td></tr>\n");
    			// Parameter rows are written only when the window function names a parameter; an
    			// empty name means the function takes none.
    			if(! analysisParams.getTransformPanel().getFFTParameter1Name().equals("")){
    				htmlBuffer.append("<tr><td>"+analysisParams.getTransformPanel().getFFTParameter1Name()+"</td>")
    				.append("<td>"+analysisParams.getTransformPanel().getRawFFTWindowParameter1()+"</td></tr>\n");
    			}
    			if(! analysisParams.getTransformPanel().getFFTParameter2Name().equals("") ){
    				htmlBuffer.append("<tr><td>"+analysisParams.getTransformPanel().getFFTParameter2Name()+"</td>")
    				.append("<td>"+analysisParams.getTransformPanel().getRawFFTWindowParameter2()+"</td></tr>\n");
    			}
    			// Overlap is (window − step) × 100 / window in double arithmetic, for example
    			// (1024 − 256) × 100 / 1024 = 75.000 %.
    			if( analysisParams.getTransformPanel().getFTcombine() == FTcombine.FT_AVERAGED ||
    				analysisParams.getTransformPanel().getFTcombine() == FTcombine.FT_STFT){
    				int windowWidth = analysisParams.getAnalysisWindow().getFtInputPanel().getWindowSize();
    				htmlBuffer.append("<tr><td>Frames</td>")
    				.append("<td>"+analysisParams.getTransformPanel().getFTnFrames()+"</td></tr>\n")
    				.append("<tr><td>Step Size</td>")
    				.append("<td>"+analysisParams.getTransformPanel().getFtStepSamples()+" Samples</td></tr>\n")
    				.append("<tr><td>Overlap</td>")
    				.append("<td>"+String.format("%.3f", ( ((double) windowWidth - analysisParams.getTransformPanel().getFtStepSamples()) * 100) /windowWidth )+" %</td></tr>\n")
    				.append("<tr><td>covering</td>")
    				.append("<td>"+
    						Utils.formatShortTime(
    								Utils.convertFramesToSecs(analysisParams.getTransformPanel().getFTnFrames(), 
    										analysisParams.getReadFilePanel().getRawWave().getSampleRate(), 
    										expandedWindowWidth,
    										analysisParams.getTransformPanel().getFtStepSamples())
    						)+"</td></tr>\n");
    			}
    			// Resolution is the sample rate over the expanded size: 44100 / 4096 gives 10.767
    			// Hz.
    			htmlBuffer.append("<tr><td>Frequency resolution</td>")
    				.append("<td>"+String.format("%.3f",
    						(double) analysisParams.getReadFilePanel().getRawWave().getSampleRate() / expandedWindowWidth )+" Hz")
    				.append("</td></tr>\n");
    			if(analysisParams.getViewPanel().isShowNotes()){
    				htmlBuffer.append("<tr><td>Notes temperament</td>")
    				.append("<td>"+analysisParams.getViewPanel().getSelectedTemperament()+"</td></tr>\n")
    				.append("<tr><td>A = </td>")
    				.append("<td>"+analysisParams.getViewPanel().getFreqA()+" Hz")
    				.append("</td></tr>\n");
    			}
    			if(analysisParams.getViewPanel().isShowHarmonics()){
    				htmlBuffer.append("<tr><td>Harmonics from</td>")
    				.append("<td>"+analysisParams.getViewPanel().getFundamental()+" Hz")
    				.append("</td></tr>\n");
    			}
    			if(analysisParams.getTransformPanel().getFTdORf() == FTtype.CZT){
    				htmlBuffer.append("<tr><td>CZT Starting Frequency</td>")
    				.append("<td>"+Utils.niceK(analysisParams.getTransformPanel().getCZTf0(),3)+" Hz</td></tr>\n")
    				.append("<tr><td>CZT End Freq.</td>")
    				.append("<td>"+Utils.niceK(analysisParams.getTransformPanel().getCZTfN(),3)+" Hz</td></tr>\n")
    				.append("<tr><td>CZT Delta Freq.</td>")
    				.append("<td>"+Utils.niceK(analysisParams.getTransformPanel().getCZTdeltaF(),3)+" Hz</td></tr>\n")
    				.append("<tr><td>CZT Steps</td>")
    				.append("<td>"+analysisParams.getTransformPanel().getCZTnF()+"</td></tr>\n");
    			}

    			// The DC filter setting appears in the report as either On or Off.
    			String dc = "Off";
    			if(analysisParams.getTransformPanel().getFilterDC()) dc="On";
    			htmlBuffer.append("<tr><td>Filter DC </td><td>"+dc+"</td></tr>\n");
    			
    			htmlBuffer.append("<tr><td>Processing Time</td>")
    				.append("<td>"+ Utils.formatTime(analysisParams.getTransformPanel().getFTelapsedTime()))
    				.append("</table>\n");

    			// In STFT mode the peaks come from the frame currently shown in the animation;
    			// otherwise they come from the first result, index 0.
    			int currentFrame = 0;
    			SpectrumBinList spectrum;
				if(analysisParams.getTransformPanel().getFTcombine() == FTcombine.FT_STFT){
    				currentFrame = analysisParams.getAnalysisWindow().getCurrentVideoFrame();
    				spectrum = analysisParams.getTransformPanel().getFreqResultsByIndex(currentFrame);
    			} else {
    				spectrum = analysisParams.getTransformPanel().getFreqResultsByIndex(0);
    			}
    			// Peak settings and the peak table are written only when a spectrum exists and
    			// holds at least one interpolated peak.
    			if( spectrum!=null && spectrum.getNumberOfInterpolations()>0){
    				// then we can copy the results of the interpolations
    				htmlBuffer.append("<h1>Peaks and Interpolations</h1>\n")
    				.append("<table>")
    				.append("<tr><td>No. of Peaks</td>")
    				.append("<td>"+analysisParams.getInterpolationPanel().getNpeaks()+"</td></tr>\n")

    				.append("<tr><td>Start Bin</td>")
    				.append("<td>"+analysisParams.getInterpolationPanel().getStartBin()+"</td></tr>\n")

    				.append("<tr><td>Bins Skipped</td>")
    				.append("<td>"+analysisParams.getInterpolationPanel().getBinSkip()+"</td></tr>\n")

    				.append("<tr><td>Threshold</td>")
    				.append("<td>"+analysisParams.getInterpolationPanel().getThreshold()+"</td></tr>\n")

    				.append("<tr><td>Interpolation Method</td>")
    				.append("<td>"+analysisParams.getInterpolationPanel().getInterpolationMethod()+"</td></tr>\n");
    				// The harmonic start is printed with a leading minus sign and the unit bins.
    				if(analysisParams.getInterpolationPanel().getPeaksHarmonics()){
    					htmlBuffer.append("<tr><td>From Harmonics</td>")
    					.append("<td>-"+analysisParams.getInterpolationPanel().getHarmonicStart()+" bins</td></tr>\n");
    				}
    				if(analysisParams.getTransformPanel().getFTcombine() == FTcombine.FT_STFT) {
    					htmlBuffer.append("<tr><td>STFT Frame</td>")
    					.append("<td>"+currentFrame+"</td></tr>\n");
    				}
    				
    				htmlBuffer.append("</table>\n");
    				
    				htmlBuffer.append("<table border=\"1\">");
    				htmlBuffer.append("<tr><th>Bin</th><th>Freq.</th><th>Amplitude</th><th>Inharmonicity*10^6</th><th>Cents</tr></th>\n");
    				
    				// Each row shows the interpolated bin to up to three decimals, its frequency
    				// through binToFreq, and the amplitude in the current lin/log mode.
    				for(int i=0; i<spectrum.getNumberOfInterpolations(); i++){
    					htmlBuffer.append("<tr>")
    						.append("<td>"+binFormat.format(spectrum.getInterpolatedBinByIndex(i))+"</td>")
    						.append("<td>"+Utils.niceK(binToFreq(spectrum.getInterpolatedBinByIndex(i)),3)+" Hz</td>");
    					// For an unknown lin/log mode, a modal dialog is shown for each row and
    					// that amplitude cell is left empty, but building the report carries on.
    					switch( analysisParams.getTransformPanel().getFtLinLog()){
    					case SPECTRUM_LINEAR:
    						htmlBuffer.append("<td>"+ ampFormat.format(
    								spectrum.getInterpolatedAmpLinByIndex(i))); // no units on linear plot
    						break;
    					case SPECTRUM_LOG_FS:
    						htmlBuffer.append("<td>"+ ampFormat.format(
    								spectrum.getInterpolatedAmpLogFSByIndex(i))+ " dB FS");
    						break;
    					case SPECTRUM_LOG_REL:
    						htmlBuffer.append("<td>"+ ampFormat.format(
    								spectrum.getInterpolatedAmpLogRelByIndex(i)) + " dB Rel");
    						break;
    					default:
    						JOptionPane.showMessageDialog( ourPanel, 
    								getClass().getSimpleName() + " Invalid Lin/Log in interpolation.");
    					}
    					double inh = spectrum.getInharmonicityByIndex(i);
    					double cents = spectrum.getInhCentsByIndex(i);

    					htmlBuffer.append("</td><td>");
    					// Row 0 is treated as the fundamental, so both inharmonicity columns show
    					// a dash there.
    					if(i==0){
    						htmlBuffer.append("-"); // no inharmonicity for fundamental
    					} else {
    						// Inharmonicity is scaled by one million and rounded to a whole
    						// number, so 0.000123 prints as 123.
    						htmlBuffer.append((int) Math.round(inh * 1000000)); // * by ten to power of six
    					}
    					
    					htmlBuffer.append("</td><td>");
    					if(i==0){
    						htmlBuffer.append("-"); // no inharmonicity for fundamental
    					} else {
    						htmlBuffer.append(String.format("%.3f", cents)); // 3 decimal places
    					}
    					htmlBuffer.append("</td>");
    					htmlBuffer.append("</tr>\n");
    				}
    				// calculation of inharmonicity coefficient gradient
    				String gradient = "-";
    					// The gradient uses the same three-decimal format as amplitudes; the
    					// colspan of 4 plus this cell gives the five columns of the header row.
    					gradient = ampFormat.format( 
    									spectrum.getInharmonicityGradient());
    				htmlBuffer.append("<tr><td colspan=\"4\">").append("Inharmonicity Coefficient:<br>Only valid if peaks are harmonics!")
    					.append("</td><td>").append(gradient).append("</td>");
    				htmlBuffer.append("</table>\n");
    				
    			}
    			// end of report on analysis window

    		}

    		// The decay section is written whenever a wave is loaded, whatever state the transform
    		// is in.
    		htmlBuffer.append("<h1>Decay</h1>\n");
    		if(analysisParams.getDecayPanel().isDecayStopped()){
    			htmlBuffer.append("Decay cancelled or not started.");
    		} else {
        		// The unit is dB only for log averaging; in linear mode the averages and
        		// intersects are printed with no unit.
        		String units = "";
        		if( analysisParams.getDecayPanel().getAvgLinLog() == DecayLinLog.DECAY_LOG){
        			units = " dB";
        		}
        		// The Mark1 and Mark2 averages are the first and last elements of the averaged
        		// wave, so an empty array would throw ArrayIndexOutOfBoundsException here.
        		htmlBuffer.append("<table>")
        		.append("<tr><td>Decay Rate</td>").append("<td>").append(String.format("%.3f",analysisParams.getDecayPanel().getDecayGradientDB()))
        			.append(" dB/Second</td></tr>\n")
        		.append("<tr><td>Time to -60dB</td>").append("<td>").append(String.format("%.3f",analysisParams.getDecayPanel().getTimeTo60()))
        			.append("Seconds</td></tr>\n")
        		.append("<tr><td>Mark1 Avg.</td>")
        			.append("<td>").append(String.format("%.3f",analysisParams.getDecayPanel().getAvgWave()[0])).append(units)
        			.append("</td></tr>\n")
        		.append("<tr><td>Mark2 Avg.</td>")
        			.append("<td>").append(String.format("%.3f",analysisParams.getDecayPanel().getAvgWave()[analysisParams.getDecayPanel().getAvgWave().length-1])).append(units)
        			.append("</td></tr>\n")
        		.append("<tr><td>Mark1 Intersect</td>")
    				.append("<td>").append(String.format("%.3f",analysisParams.getDecayPanel().getDecayIntersect1())).append(units)
    				.append("</td></tr>\n")
        		.append("<tr><td>Mark2 Intersect</td>")
    				.append("<td>").append(String.format("%.3f",analysisParams.getDecayPanel().getDecayIntersect2())).append(units) 
    				.append("</td></tr>\n")
    			.append("</table>");
    		}

    	}
    	htmlBuffer.append("</body></html>");
    	// The finished report is stored before showResults, because showResults builds the new
    	// pane from htmlResult.
    	htmlResult = htmlBuffer.toString();
    	showResults();
    }

    /**
     * Frequency is start + bin × delta, with start 0 except for the CZT, which starts at its f0.
     * For example, with the FFT, bin 10.5 and a delta of 10.767 Hz give about 113.05 Hz; with the
     * CZT, f0 = 100 Hz and a delta of 0.5 Hz give 105.25 Hz.
     */
    private double binToFreq(double bin){
		double freqDelta = analysisParams.getTransformPanel().getEffectiveDeltaF();
		double startFreq =0;
		if( analysisParams.getTransformPanel().getFTdORf() == FTtype.CZT){
			startFreq = analysisParams.getTransformPanel().getCZTf0();
		} 
		return startFreq + ( bin * freqDelta ); 
    }
    
}
