/*
 * A Swing panel lets the user choose an odd averaging span, average or RMS smoothing, and linear
 * or log-relative scaling, then runs a decay analysis on a SwingWorker. The analysis covers the
 * samples between the two marks on the decay input panel. The worker smooths the raw wave into
 * avgWave, optionally converts it to dB against the file's peak, and fits a line with
 * Utils.welfordGradient. From that fit it derives a dB-per-second gradient and the time to fall 60
 * dB. Progress passes through the shared soFar field to a property listener, which refreshes the
 * results panel when the worker finishes. initAnalyPanelDecay must run first, because every
 * listener reads analysisParams.
 */
package roundtrip;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.ProgressMonitor;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds both the controls and the latest results, which other panels read back through the package
 * getters.
 */
class AnalyPanelDecay extends JPanel {
  private static final long serialVersionUID = 1L;  
  private JPanel our_panel;
  private AnalysisParameters analysisParams;
  
  /**
   * Runs doDecay off the event thread; done closes the monitor, including after a cancel or an
   * early return.
   */
  private final class DecayWorker extends SwingWorker<Void, Void> {              
    @Override
    public Void doInBackground() {
      doDecay();
      return null;
    }
    @Override
    public void done() {
      decayProgress.close();
    }
  }  
  
  /**
   * Mirrors the Lin / Log Rel. radio group, as reported by getAvgLinLog.
   */
  enum DecayLinLog {
    DECAY_LIN,
    DECAY_LOG
  }
  
  /**
   * Mirrors the Avg. / RMS radio group, as reported by getDecayAvgRMS.
   */
  enum DecayAvgRMS {
    DECAY_AVG,
    DECAY_RMS
  }
  
  private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
  private JLabel decaySpanLabel = new JLabel("Span");
  /**
   * Starts at 1 with a step of 2, so the arrows keep an odd value odd; a typed even value is
   * bumped up by doDecay.
   */
  private JSpinner decaySpanSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100001, 2));
  private String avgSpanTip = "Set the number of samples over which to average the input wave. Must be odd.";
  private JRadioButton decayAvgButton = new JRadioButton("Avg.");
  private String avgAvgButtonTip = "Take the average of the samples in the span";
  private JRadioButton decayRmsButton = new JRadioButton("RMS");
  private String avgRmsButtonTip = "Take the Root Mean Square of the samples in the span";
  private JRadioButton decayLinButton = new JRadioButton("Lin");
  private JRadioButton decayLogRelButton = new JRadioButton("Log Rel.");
  private String inLinTip = "Linear scaling for the input file.";
  private String inLogRelTip = "Logarithmic scaling relative to the maximum amplitude for the input file.";
  private JButton decayDoButton = new JButton("Do Decay");
  private String decayAnalyseTip = "Click to calculate decay rate of the input wave between the marks.";
  
  private ProgressMonitor decayProgress;
  private DecayWorker decayWorker;
  /**
   * Percentage from 0 to 100, written by doDecay on the worker thread and read by
   * WorkPropertyChange.
   */
  private int soFar;
  private boolean decayRunning;  // Becomes true when Do Decay... started.
  private boolean decayStopped;  // True before any analysis, after clearing and when the user cancels

  
  private double[] avgWave;
  private double avgWaveAbsMax;
  /**
   * With -100 dB, expLimit becomes 10^(-5) = 0.00001, the smallest ratio passed to log10, so log
   * values bottom out at -100 dB.
   */
  private double dBLimit = -100.0;
  private double expLimit;
  /**
   * Regression of avgWave against its index; gradient, meanX and meanY are read from it, so it
   * stays null until a run completes.
   */
  private Utils.Regression decayStats;
  private double gradientDB;
  private double timeTo60;
  /**
   * Values of the fitted line at index 0 and at index avgWave.length.
   */
  private double intersectMark1;
  private double intersectMark2;
  
  
  
  void initAnalyPanelDecay(AnalysisParameters ap) {
    this.our_panel = this;
    this.analysisParams = ap;
    // Computed once here from dBLimit; changing dBLimit later does not update it.
    expLimit =  Math.pow(10.0, dBLimit / 20.0);
    decayRunning = false;
    decayStopped = true;
        
    decaySpanLabel.setToolTipText(avgSpanTip);
    decaySpanSpinner.setToolTipText(avgSpanTip);
    decayAvgButton.setToolTipText(avgAvgButtonTip);
    decayRmsButton.setToolTipText(avgRmsButtonTip);  
    decayLinButton.setToolTipText(inLinTip);
    decayLogRelButton.setToolTipText(inLogRelTip);   
    decayDoButton.setToolTipText(decayAnalyseTip);
    
    // Now layout the panel this is where the controls will go
    final TitledBorder decayPanelTitle = new TitledBorder(AnalysisParameters.PANELS_BORDER, "Decay Rate",
        TitledBorder.LEFT, TitledBorder.CENTER);
    this.setBorder(decayPanelTitle);   
    this.setLayout(flowLayoutLeft);
    
    
    // Fixes the spinner editor at 50 pixels wide while keeping its natural height.
    final JComponent decayEd = decaySpanSpinner.getEditor();
    Dimension prefSize = decayEd.getPreferredSize();
    prefSize = new Dimension(50, prefSize.height);
    decayEd.setPreferredSize(prefSize);
    
    // Button group for average or RMS
    final ButtonGroup decayGroup = new ButtonGroup();
    decayGroup.add(decayAvgButton);
    decayGroup.add(decayRmsButton);
    // Avg. and Lin are the defaults, so each group always starts with one button selected.
    decayAvgButton.setSelected(true);
    
    final ButtonGroup decayLogLinGroup = new ButtonGroup();
    decayLogLinGroup.add(decayLinButton);
    decayLogLinGroup.add(decayLogRelButton);
    decayLinButton.setSelected(true);
   
    // And have one listener for them all
    decayLinButton.addActionListener(decayLogLinButtonListener);
    decayLogRelButton.addActionListener(decayLogLinButtonListener);
    
    this.add(decaySpanLabel);
    this.add(decaySpanSpinner);    
    this.add(decayAvgButton);
    this.add(decayRmsButton);
    this.add(decayLinButton);
    this.add(decayLogRelButton);
    this.add(decayDoButton);
    
       
    // Add the listeners near the end
    decaySpanSpinner.addChangeListener(decaySpinnerListener); 
    decayAvgButton.addActionListener(decayAvgRMSListener);
    decayRmsButton.addActionListener(decayAvgRMSListener);   
    
    
    // The monitor is created before execute because doDecay reads decayProgress; its 0..100 range
    // matches the soFar percentages.
    decayDoButton.addActionListener( new ActionListener() {               
      public void actionPerformed(ActionEvent e) {        
        decayDoButton.setEnabled(false); // Stop user launching another task
        decayRunning = true;
        decayProgress = new ProgressMonitor
            (our_panel, "Averaging", "", 0, 100);
        soFar = 0;
        decayProgress.setProgress(soFar);
        decayProgress.setNote(String.format("0 Completed %d%%.\n", soFar));
        // The monitor decides after 100 ms and only pops up if the task looks longer than 500 ms.
        decayProgress.setMillisToDecideToPopup(100);
        decayProgress.setMillisToPopup(500);
               
        decayWorker = new DecayWorker();
        // Each run gets a new worker and listener, so events from an earlier worker do not reach
        // this one.
        decayWorker.addPropertyChangeListener(new WorkPropertyChange());
        decayWorker.execute();
      }
    });
  }

  
  // Invoked when a property of the decay worker changes.
  private final class WorkPropertyChange implements PropertyChangeListener {
    /**
     * Invoked when a property of the decay worker changes.
     */
    public void propertyChange(PropertyChangeEvent event) {
          // SwingWorker fires these for its state changes, such as STARTED and DONE; doDecay never
          // calls setProgress, so the monitor is updated here only on those events.
          decayProgress.setProgress(soFar);
          decayProgress.setNote(String.format("Completed %d%%.\n", soFar));   

          if (decayWorker.isCancelled()) {
            decayWorker.cancel(true);
            decayStopped = true;
            decayRunning = false;            
          }

          // isDone is also true after a cancel, so the results panel is refreshed even when the
          // run stopped early.
          if (decayWorker.isDone()) {
            decayProgress.close();
            // So results panel can access decay data
            analysisParams.getResultsPanel().updateResults();
            analysisParams.getResultsPanel().showResults();
            analysisParams.getAnalysisWindow().repaint();
            
          }
    }
  }

  /**
   * Each of the three control listeners marks the analysis stale and repaints so the display shows
   * a rerun is needed; they do nothing while there is no analysis window.
   */
  private ActionListener decayLogLinButtonListener = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {  
      if (analysisParams.getAnalysisWindow() == null) {
        return;
      } 
      analysisParams.getAnalysisWindow().getDecayInputPanel().setAnalysisIsStale(true);
      analysisParams.getAnalysisWindow().repaint();
    }      
  };
  
  private ActionListener decayAvgRMSListener = new ActionListener() {
    @Override 
    public void actionPerformed(ActionEvent e) {
      if (analysisParams.getAnalysisWindow() != null) {
        analysisParams.getAnalysisWindow().getDecayInputPanel().setAnalysisIsStale(true);
        analysisParams.getAnalysisWindow().repaint();
      }
    }
  };
  
  
  private ChangeListener decaySpinnerListener = new ChangeListener() {
    @Override
    public void stateChanged(ChangeEvent e) { 
      if (analysisParams.getAnalysisWindow() != null) {  
        analysisParams.getAnalysisWindow().getDecayInputPanel().setAnalysisIsStale(true);
        analysisParams.getAnalysisWindow().repaint();
      }
    }
  };
  
  
  /**
   * Clamps the marks to fit the span, smooths each sample, optionally converts to dB, fits a line
   * and stores gradient, intersects and time to 60 dB.
   */
  private void doDecay() {
    // Nothing to analyse without an analysis window
    if (analysisParams.getAnalysisWindow() == null) {
      return;
    }
    // Do nothing if show decay isn't selected (leaves existing wave intact)
    if (!analysisParams.getViewPanel().isShowDecay()) {
      decayRunning = false;
      return;
    }
    decayStopped = false;
    // The spinner model holds Integer values, so the cast unboxes.
    int span = (int)decaySpanSpinner.getValue();
    // Just in case decaySpinner has a value of an even number
    if ((span & 1) != 1) {
      span++;
      decaySpanSpinner.setValue(span);
    }
    // For span 5, halfSpan is 2 and each output averages the samples from i-2 to i+2.
    int halfSpan = span / 2;   

    // Make sure that the span(s) can accomodate the averaging
    if (analysisParams.getAnalysisWindow().getDecayInputPanel().getMark1Samples() -      
        halfSpan < 0) {
      analysisParams.getAnalysisWindow().getDecayInputPanel().setMark1Samples(Math.max
          (analysisParams.getAnalysisWindow().getDecayInputPanel().getMark1Samples(), 
              halfSpan + 1)); // +1 because first value will be inner span (halfSpan) getMark1Samples() - halfSpan
      // Mark 2 follows a Mark 1 moved past it, so at least one value is averaged.
      analysisParams.getAnalysisWindow().getDecayInputPanel().setMark2Samples(Math.max
          (analysisParams.getAnalysisWindow().getDecayInputPanel().getMark2Samples(),
              analysisParams.getAnalysisWindow().getDecayInputPanel().getMark1Samples()));
    }

    // Keeps the last window inside the wave: with 1000 frames and halfSpan 2, mark2 is capped at
    // 997.
    if (analysisParams.getAnalysisWindow().getDecayInputPanel().getMark2Samples() + 
        halfSpan > analysisParams.getReadFilePanel().getRawWave().getFrameLength() - 1) {
      analysisParams.getAnalysisWindow().getDecayInputPanel().setMark2Samples(Math.min
          (analysisParams.getAnalysisWindow().getDecayInputPanel().getMark2Samples(), 
              analysisParams.getReadFilePanel().getRawWave().getFrameLength() - halfSpan - 1));          
    }

    // The loop end is exclusive, so the + 1 includes mark2; the loop therefore covers mark2 -
    // mark1 + 1 samples.
    final int avgEndFrame = analysisParams.getAnalysisWindow().getDecayInputPanel().getMark2Samples() + 1;  // Because the end is excluded, need + 1 for last value into the equation
    final int avgStartFrame = analysisParams.getAnalysisWindow().getDecayInputPanel().getMark1Samples(); 
    
    final double[] waveIn = analysisParams.getReadFilePanel().getRawWave().getAudioLin();
       
    // The new array replaces the old one before it is filled, so getAvgWave can return a partly
    // filled array while a run is in progress.
    avgWave = new double[analysisParams.getAnalysisWindow().getDecayInputPanel().getMark2Samples() - 
                         analysisParams.getAnalysisWindow().getDecayInputPanel().getMark1Samples() + 1];
    avgWaveAbsMax = 0.0;  // This is used to scale
    double tmpAvg;
    int avgIdx = 0;
    final int toDo = avgWave.length;
  
    
    for (int i = avgStartFrame; i < avgEndFrame; i++) {
      // For offset from -halfSpan to + halfSpan inclusive
      tmpAvg = 0.0;
      // Cancellation is checked for every input sample, but soFar only advances once per output
      // value.
      for (int j = -halfSpan; j <= halfSpan; j++) {
        if (decayProgress != null) {
          if (decayProgress.isCanceled()) {
            decayWorker.cancel(true);
            decayStopped = true;
            decayRunning = false; 
            decayDoButton.setEnabled(true);
            return;
          }
          soFar = (avgIdx * 100) / toDo;
          decayProgress.setProgress(soFar);
          decayProgress.setNote(String.format(" Averaging %d%%. Completed\n", soFar));
        }   
        
        // Can be either average or root mean squared.
        if (getDecayAvgRMS() == DecayAvgRMS.DECAY_AVG) {          
          // Average mode sums magnitudes; RMS mode sums squares and takes the square root after
          // dividing by span, which equals the window count 2 * halfSpan + 1.
          tmpAvg += Math.abs(waveIn[i + j]);
        }
        else {
          tmpAvg += (waveIn[i + j] * waveIn[i + j]);
        }        
      }
      if (getDecayAvgRMS() == DecayAvgRMS.DECAY_AVG) {  
        avgWave[avgIdx] = tmpAvg / span;
      }
      else {
        avgWave[avgIdx] = Math.sqrt(tmpAvg / span);
      }
      
      // Record the biggiest averaged amplitude (needed for scaling within avg wave panel, even if drawing in log).
      avgWaveAbsMax = Math.max(avgWaveAbsMax, avgWave[avgIdx]);      
      
      avgIdx++;             
    } 
   
    
    // If showing in log mode, replace the averaged values with dB relative to the maximum amplitude.
    if (getAvgLinLog() == DecayLinLog.DECAY_LOG) {        
      // Progress restarts from 0% for this second pass.
      for (int i = 0; i < avgWave.length; i++) {
        // Check if cancelled
        if (decayProgress != null) {
          if (decayProgress.isCanceled()) {
            decayWorker.cancel(true);
            decayStopped = true;
            decayRunning = false;
            decayDoButton.setEnabled(true);
            return;
          }
          soFar = (i * 100) / toDo;
          decayProgress.setProgress(soFar);
          decayProgress.setNote(String.format(" Log %d%%. Completed\n", soFar));
        }     
        // The reference is the whole file's peak amplitude, not the avgWave maximum: a ratio of
        // 0.5 gives about -6.02 dB, and a ratio of 0 gives -100 dB.
        avgWave[i] = 20.0 * Math.log10(Math.max((Math.abs(avgWave[i]) / 
            analysisParams.getReadFilePanel().getRawWave().getAbsMaxAmplitude()), expLimit));
      }  
      // In log mode the maximum is reported as 0.
      avgWaveAbsMax = 0.0; // Needed so log scales
    }
    
    // The fit gradient is per index step, one sample, so multiplying by the raw wave's sample rate
    // gives units per second.
    decayStats = Utils.welfordGradient(avgWave);
    double gradientPerSec = decayStats.gradient() * analysisParams.getReadFilePanel().getRawWave().getSampleRate();
    // Least-squares intercept: the line passes through (meanX, meanY), so meanY - gradient * meanX
    // is its value at index 0.
    intersectMark1 = decayStats.meanY() - (decayStats.gradient() * decayStats.meanX());
    intersectMark2 = (decayStats.gradient() * avgWave.length) + intersectMark1;
    
    analysisParams.getAnalysisWindow().getDecayInputPanel().setAnalysisIsStale(false);
    // In log mode the values are already dB, so the per-second slope is the dB rate.
    if (getAvgLinLog() == DecayLinLog.DECAY_LOG) {
      // In log mode value is already expressed in dB 
      gradientDB = gradientPerSec;
    }
    else {
      // In lin mode it is a constant ratio so just taking first and last value is sufficient (though average would perhaps iron out fluctations). True value only guarenteed to be independent of gradient under exponential decay.
      final double time = (double)(analysisParams.getAnalysisWindow().getDecayInputPanel().getMark2Samples() -
          analysisParams.getAnalysisWindow().getDecayInputPanel().getMark1Samples()) /
          analysisParams.getAnalysisWindow().getDecayInputPanel().getSampleRate();
      // For example, if last / first is 0.1 over 0.5 s, the result is -20 dB / 0.5 s = -40 dB/s; a
      // zero end value gives infinite or NaN results.
      gradientDB = 20.0 * Math.log10(avgWave[avgWave.length - 1] / avgWave[0]) / time;      
    }
    
    // A decaying gradient such as -40 dB/s gives 1.5 s; a flat gradient gives infinity, and a
    // rising one gives a negative time.
    timeTo60 = 60.0 / (-gradientDB);    
       
    decayStopped = false;
    decayRunning = false;
    // Closes the monitor here as well as in done; closing it twice is harmless.
    decayProgress.close();
    decayDoButton.setEnabled(true); // Set back to true because now work is finished    
  }
  
  
  /**
   * The fields are enabled only when an analysis window exists and show decay is on.
   */
  void enDisableDecayFields() {
    boolean enDis = false;
    if (analysisParams.getAnalysisWindow() != null && analysisParams.getViewPanel().isShowDecay()) {
      enDis = true;
    }
    decaySpanSpinner.setEnabled(enDis);
    decayAvgButton.setEnabled(enDis);
    decayRmsButton.setEnabled(enDis);
    decayLinButton.setEnabled(enDis);
    decayLogRelButton.setEnabled(enDis);
    decayDoButton.setEnabled(enDis);
  }
  
  /**
   * Only avgWave is dropped; the gradient, intersects and time to 60 dB keep their last values.
   */
  void clearDecay() {
    decayStopped = true;
    decayRunning = false;
    avgWave = null;    
  }

  int getDecaySpan() {
    return (int)decaySpanSpinner.getValue();   
  }
  
  void setDecaySpan(int span) {
    decaySpanSpinner.setValue(span);    
  }
  
  /**
   * Null before the first run and after clearDecay.
   */
  double[] getAvgWave() {
    return avgWave;
  }

  /**
   * Zero in log mode, as reset by doDecay.
   */
  double getAvgWaveAbsMax() {
    return avgWaveAbsMax;
  }
  
  /**
   * Throws NullPointerException before the first completed run, because decayStats is still null.
   */
  double getDecayGradient() {
    return decayStats.gradient();
  }

  double getDecayGradientDB() {       
    return gradientDB;
  }
  
  double getTimeTo60() {
    return timeTo60;
  }
  
  double getDecayIntersect1() {
    return intersectMark1;
  }

  double getDecayIntersect2() {
    return intersectMark2;
  }
  
  /**
   * setSelected does not fire action events, so these selectors leave the analysis stale flag
   * untouched.
   */
  void selectDecayAvgButton() {
    decayAvgButton.setSelected(true);
  }
  
  void selectDecayLogButton() {
    decayLogRelButton.setSelected(true);
  }
  
  void selectDecayRMSButton() {
    decayRmsButton.setSelected(true);
  }
  
  
  /**
   * Any state other than Avg. selected is reported as RMS.
   */
  DecayAvgRMS getDecayAvgRMS() {
    if (decayAvgButton.isSelected()) {
      return DecayAvgRMS.DECAY_AVG;
    }
    else {
      return DecayAvgRMS.DECAY_RMS;
    }
  }
  
  void selectDecayLinButton() {
    decayLinButton.setSelected(true);
  }
  

  /**
   * Any state other than Lin selected is reported as log.
   */
  DecayLinLog getAvgLinLog() {
    if (decayLinButton.isSelected()) {
      return DecayLinLog.DECAY_LIN;
    }
    else {
      return DecayLinLog.DECAY_LOG;
    }
  }

  /**
   * True from the Do Decay click until doDecay finishes, cancels or skips because show decay is
   * off.
   */
  boolean isDecayRunning() {
    return decayRunning;
  }

  /**
   * False while a run is active or after one completes; true initially, after clearDecay and after
   * a cancel.
   */
  boolean isDecayStopped() {
    return decayStopped;
  }
  
}
