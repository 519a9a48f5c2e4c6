package roundtrip;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/*
 * SynthesisParameters.java ------------------------------------------------------
 * 
 *  This class contains the interface to the front panel of the wave constructor.
 *  It is organised using a BorderLayout and coordinates the individual panels.
 *  
 *  The panels contain four areas:
 *  	
 *  synthView		\
 *  synthSound		 ) making up the fixed area at the top
 *  synthPresets	/
 *
 *  synthHarmonics  	communicating with the Synthesis Window
 */

/*
 *------------------------------------------------------------------------------
 * Class definition
 *------------------------------------------------------------------------------
 */

final class SynthesisParameters extends JPanel {
  private static final long serialVersionUID = 1L;

  /** Internal variables ......................................................*/
  private FRTmain    ourGUI;
  private SynthesisWindow  synthesis;
  private SynthesisParameters ourWindow; //copy of this window's handle
  
  private SynthPanelView   synthView; // View parameters
  private SynthPanelSound  synthSound; // Sound parameters
  private SynthPanelPresets synthPresets; // Harmonic presets
  private SynthPanelHarmonics synthHarmonics; // Harmonics interface
  
  /*-----------------------------------------------------------------------------
   *	Class Constructor
   */
  SynthesisParameters (FRTmain parentGUI) {
    
    ourGUI = parentGUI; // keep handle to the parent
    ourWindow = this; // keep local handle for creating the components
    
    /*-----------------------------------------------------------------------------
     *	Create the interface element panels
     */
    synthView = new SynthPanelView(); 
    // Each panel receives this object while it is still being constructed. initSynthPanelView only
    // calls getPanelsBorder on it directly, and that needs no fields.
    synthView.initSynthPanelView(ourGUI, ourWindow);
        
    synthSound = new SynthPanelSound();
    synthSound.initSynthPanelSound(ourGUI, ourWindow);
    
    synthPresets = new SynthPanelPresets();
    synthPresets.initSynthPanelPresets(ourGUI, ourWindow);
     
    synthHarmonics = new SynthPanelHarmonics();
    synthHarmonics.initSynthPanelHarmonics(ourGUI, ourWindow);

    // When a synthesis window exists, recalculate it and rebuild the harmonic list.
    if (synthesis != null) {
    	synthesis.recalculate(true, true, isPlayOnRedraw());
    	synthHarmonics.reCreateHarmonicList();
    }

    
    /*-----------------------------------------------------------------------------
     *	Lay out the panel
     *  Use a vertical box for the upper three panels
     *  and put the synthHarmonics panel in the centre.
     */
    Box top = Box.createVerticalBox();
    top.add(synthView);
    top.add(synthSound);
    top.add(synthPresets);
    
    // This first add is superseded: adding the same panel at CENTER below moves it, because a
    // component has only one parent.
    add(synthHarmonics);
    
    setLayout (new BorderLayout());
    add (top, BorderLayout.NORTH);
    add (synthHarmonics, BorderLayout.CENTER);
     
  }
  
  /*---------------------------------------------------------------------
   *	Define functions to act as coordinators between the individual panels
   */
  
  /* Actions to be taken when the redraw button is hit */
  public void reDrawActions() {
	// Creates the window lazily on the first redraw, and again after synthesisClosed has cleared
	// it.
	if (synthesis == null) {
	  createSynthesisWindow();
	}
	// Also turns off the Redraw button that createSynthesisWindow may have just enabled.
	enDisableRedraw(false); //disable to prevent multiple invocations
	enDisableToAnalysis(false); //disable to avoid concurrency problems
    // Stops any playing sound before recalculate may start it again.
    synthesis.getWave().stopSound(); //stop current wave and reset ready for replay
    synthesis.recalculate(true, true, synthSound.isPlayOnRedraw()); //also play sound if requested
    synthesis.repaint();
  }
  
  /*
   * Set up a new synthesis window to receive the most recent values 
   */
  public void createSynthesisWindow() {
		// Overwrites any existing window reference without closing that window.
		enDisableRedraw(true);	
		synthesis = new SynthesisWindow(ourGUI); //start with fresh parameters
  }
  
  public SynthPanelPresets getSynthPresets() {
    return synthPresets;
  }
  
  public SpectrumBinList getHarmonicList() {
	return synthHarmonics.getHarmonicList();
  }
  
  public void setHarmonicsList(SpectrumBinList h) {
	synthHarmonics.setHarmonicsList(h);
  } 
  
  public void addHarmonic() {
	synthHarmonics.addHarmonic();
  }
  
  public void clearPhases() {
	synthHarmonics.clearPhases();
  }
  
  public void spectrumToSynthesis(SpectrumBinList h, double frequency, int nBins) {
	synthHarmonics.spectrumToSynthesis(h, frequency, nBins);
  }
    
  /* Return the Border style used by the interface panels */
  public LineBorder getPanelsBorder() {
    // Returns a new border on each call, so each panel owns its own instance. All of them look the
    // same: a 3-pixel light grey line.
    return new LineBorder(Color.lightGray, 3);
  } 
    
  /*
   *---------------------------------------------------------------------------
   *	Define accessor and mutator functions
   */
  public SynthPanelView getSynthView() {
    return synthView;
  }

  public SynthPanelSound getSynthSound() {
    return synthSound;
  }
  
  public SynthPanelHarmonics getSynthHarmonics() {
    return synthHarmonics;
  }
  
  /**
   * Returns null before the first redraw and after synthesisClosed.
   */
  public SynthesisWindow getSynthesisWindow(){
    return synthesis;
  }
  
  /* View panel items */
  public boolean getDisplayRefFig() {
    return synthView.isDisplayRefFig();
  }
  
  public boolean getDisplayRefVectors() {
	return synthView.isDisplayRefVectors();
  }
  
  public boolean getDisplayRefCircles() {
	  return synthView.isDisplayRefCircles();
  }
  
  public boolean getDisplayConFig() {
	return synthView.isDisplayConFig();
  }
  
  public boolean getDisplayConVerticals() {
	return synthView.isDisplayConVerticals();
  }
  
  public boolean getDisplayConDC() {
	return synthView.isDisplayConDC();
  }
  
  public boolean getDisplayComponents() {
	return synthView.isDisplayComponents();
  }
  
  public boolean getDisplaySpectrum() {
	return synthView.isDisplaySpectrum();
  }
  
  /**
   * The manual value is returned even in automatic mode; check isAutoScale.
   */
  public double getManScale() {
	return synthView.getScaleFactor();
  }
  
  public boolean isAutoScale() {
	return synthView.isAutoScale();
  }
  
  /* Sound panel items */
  public double getFrequency() {
	return synthSound.getFrequency();
  }
  
  public void setFrequency(double freq) {
	synthSound.setFrequency(freq);
  }

  public int getSampleRate() {
	return synthSound.getSampleRate();
  }
  
  public int getSampleSize() {
  return synthSound.getSampleSize();
  }
  
  public void setSampleRate(int rate) {
	synthSound.setSampleRate(rate);
  }

  public double getT60() {
	return synthSound.getT60();
  }
  
  public void setT60(double decay) {
	synthSound.setT60(decay);
  }

  public float getGainDB() {
	return synthSound.getGainDB();
  }
  
  public boolean isAutoRedraw() {
	return synthView.isAutoReDraw();
  }
  
  public void enDisableRedraw(boolean en) {
	synthView.enDisableRedraw(en);
  }
  
  public void enDisableSoundStop(boolean en) {
    synthSound.enDisableSoundStop(en);
  }
  
  /**
   * Maps to enDisableSoundPlay on the sound panel.
   */
  public void enDisableSoundStart(boolean en) {
	synthSound.enDisableSoundPlay(en);
  }
  
  /**
   * Also switches the transfer-to-analysis control, so saving and transfer stay in step.
   */
  public void enDisableSoundSave(boolean en) {
	synthSound.enDisableSoundSave(en);
	synthHarmonics.enDisableToAnalysis(en);
  }
  
  public int getSoundDuration() {
	return synthSound.getSoundDuration();
  }
  
  public void setSoundDuration(int secs) {
	synthSound.setSoundDuration(secs);
  }
  
  public boolean isPlayOnRedraw() {
	return synthSound.isPlayOnRedraw();
  }
  
  public void setAutoScale(String s) {
	synthView.setAutoScale(s);
  }
  
  public void enDisableVolume(boolean x) {
	synthSound.enDisableVolume(x);
  }

  /* Preset panel items */
  public void setNharmonics(int num) {
	synthPresets.setNharmonics(num);
  }
  
  public SynthPanelPresets.Progression getProgression() {
	return synthPresets.getProgression();
  }
  
  public void setProgression(SynthPanelPresets.Progression progIn) {
	synthPresets.setProgression(progIn);
  }
  
  public double getProgressionX() {
	return synthPresets.getProgressionX();
  }
  
  public void setProgressionX(double p) {
	synthPresets.setProgressionX(p);
  }
  
  public boolean isNoiseOn() {
	return synthPresets.isNoiseOn();
  }
  
  public void setNoiseOn(boolean b) {
	synthPresets.setNoiseOn(b);
  }
  
  public double getNoisePeak() {
	 return  synthPresets.getNoisePeak();
  }
  
  public void setNoisePeak(double peak) {
	synthPresets.setNoisePeak(peak);
  }
  
  // Return the sound title from the field
  public String getSoundTitle() {
    return synthSound.getSoundTitle();
  }
  
  /* Redraw button */
  public void focusOnRedraw() {
    synthView.focusOnRedraw();
  }

  /* Send harmonics to analysis */
  public void enDisableToAnalysis(boolean toAn) {
    synthHarmonics.enDisableToAnalysis(toAn);
  }
  
  /* close the synthesis window and zero the dependent variables */
  public void synthesisClosed() {
	// Clearing the handle makes the next reDrawActions open a fresh window, so callers of
	// getSynthesisWindow must expect null. The Redraw button state is left as it is.
	synthesis = null;
    /* Set the sound panel buttons state */
    synthSound.enDisableSoundPlay(false);
    synthSound.enDisableSoundStop(false);
    synthSound.enDisableSoundSave(false);
    /* Set the Transfer to analysis button state */
    synthHarmonics.enDisableToAnalysis(false);
  }
    
}
