package roundtrip;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Displays one input (FT) or decay waveform with horizontal zoom/pan, vertical magnify and quick
 * buttons. It can mirror zoom and mark moves onto a paired panel set by setOtherPanel().
 */
final class WavePanel extends JPanel {

private static final long serialVersionUID = 1L;
private FRTmain ourGUI;
private InputPanel inputOrDecayPanel;
private WavePanel thisPanel;
private AnalysisParameters analysisParams;
private InputPanel.InputFtDecay ftOrDecay; // is the Plot FT or Decay?
private WavePanel otherPanel;
private ZoomPanPanel zoomPanPanel;
private QuickPanel quickPanel;
private YMagPanel yMagPanel;
private Box statusBox;
private int xMarginR;
private int xMarginL;
private int xWaveBase;
private int xWaveWidthPx;
private int samplesPerPixel = 1;
private int frameLength;
private int viewRangeSamples;
private int startTimeSamples;
private int endTimeSamples;
private JLabel statusLine = new JLabel("", SwingConstants.LEFT);



WavePanel(FRTmain mainGUI, 
            AnalysisWindow analysis, 
            RawWavFile wave, 
            InputPanel.InputFtDecay inFT) {   // Constructor
    
    
    ourGUI = mainGUI;
    thisPanel = this;
    ftOrDecay = inFT;
    
    zoomPanPanel = new ZoomPanPanel(false);
    Responder zoomPanResponder = new Responder();
    zoomPanPanel.addListener(zoomPanResponder);  
    
    quickPanel = new QuickPanel(thisPanel);
    QuickResponder quickResponder = new QuickResponder();
    quickPanel.addListener(quickResponder);
    
    yMagPanel = new YMagPanel();
    YMagResponder yMagResponder = new YMagResponder();
    yMagPanel.addListener(yMagResponder);
    

    // DecayPanel is used as an InputPanel, so every later call goes through the InputPanel type
    // whichever plot this is.
    if (inFT == InputPanel.InputFtDecay.INPUT_FT) {
        inputOrDecayPanel = new InputPanel();
        inputOrDecayPanel.initInputPanel(mainGUI, analysis, thisPanel, ftOrDecay);
    } else {
        inputOrDecayPanel = new DecayPanel();
        inputOrDecayPanel.initInputPanel(mainGUI, analysis, thisPanel, ftOrDecay);  
    }
    analysisParams = mainGUI.getAnalysisParamsWindow();                     
    JPanel inputAndYzoom = new JPanel(new BorderLayout());                   
    inputAndYzoom.add(inputOrDecayPanel, BorderLayout.CENTER);               
    // Caps the y-zoom strip at 25 px wide so the plot keeps most of the width.
    yMagPanel.setMaximumSize(new Dimension(25, 2000));
    inputAndYzoom.add(yMagPanel, BorderLayout.LINE_END); // add y-zoom
    
    statusBox = Box.createHorizontalBox();
    statusBox.add(statusLine);
    
    Box fixedBox = Box.createVerticalBox();
    fixedBox.add(quickPanel);
    fixedBox.add(zoomPanPanel);
    fixedBox.add(statusBox);                                        
            
    this.setLayout(new BorderLayout());
    this.add(inputAndYzoom, BorderLayout.CENTER);
    this.add(fixedBox, BorderLayout.PAGE_END);
    
    
    // Must stay after inputOrDecayPanel and analysisParams are assigned, because inputPanLimits()
    // reads both. otherPanel is not needed here.
    inputPanLimits();    // actually *sets* scroll limits 
            
            
} // end WavePanel Constructor

 
/**            
 * Inner class Responder implements ZoomPanListener 
 * to the zoomPan GUI objects, updates InputPanel..<br>
 * 
 */
public class Responder implements ZoomPanPanel.ZoomPanListener {

    @Override
    public void zoomedPanned() {
        
        inputPanLimits();
        inputOrDecayPanel.revalidate();  // Tell the system to trigger redraw   
        inputOrDecayPanel.repaint();
        
        // Needs setOtherPanel() to have been called first, or syncing throws a
        // NullPointerException.
        if (quickPanel.isZoomSynced() == true) {
            // Copies the raw slider and scroll values, then lets the other panel re-derive its own
            // limits from them.
            otherPanel.getZoomPanPanel().setSliderValue(zoomPanPanel.getSliderValue());
            otherPanel.getZoomPanPanel().setScrollValue(zoomPanPanel.getScrollValue());
            otherPanel.inputPanLimits();
            otherPanel.revalidate();
            otherPanel.repaint();
        } // end if
        
    }  // end zoomedPanned()

} // end WavePanel Responder


/**            
 * Inner class YMagResponder implements YMagListener 
 * to the YMagPanel GUI object, updates InputPanel..
 */
public class YMagResponder implements YMagPanel.YMagListener {

    @Override
    public void yMagEvent() {
        inputOrDecayPanel.revalidate();  // Tell the system to trigger redraw   
        inputOrDecayPanel.repaint();               
    }
} // end YMagResponder


/**
 * Inner class: QuickResponder implements QuickButtonListener 
 * to the QuickArea GUI objects, updates zoomPan controls
 * also synchronizes other wavePanel zoom / pan.
 */
public class QuickResponder implements QuickPanel.QuickButtonListener { 

    @Override
    public void quickEvent(String button) {
        switch (button) {

            case "Start":           
                goToStart();
                if (quickPanel.isZoomSynced() == true) {
                    otherPanel.goToStart();}
                break;

            case "ZoomOut":
                // With zoom synced, the Responder copies the new slider value to the other panel.
                zoomOut();
                break;

            case "ZoomIn":
                zoomIn();
                break;

            case "Mark1":               
                goToMark1();
                if (quickPanel.isMarkSynced() == true) {otherPanel.goToMark1();}
                break;


            case "Window":
                goToWindow();
                if (quickPanel.isMarkSynced() == true) {otherPanel.goToWindow();}
                break;

            case "Mark2": 
                goToMark2();
                if (quickPanel.isMarkSynced() == true) {otherPanel.goToMark2();}
                break;

            case "ToMin": 
                zoomToMin();
                if (quickPanel.isZoomSynced() == true) {otherPanel.zoomToMin();}
                break; 

            case "ToMax":
                zoomToMax();
                if (quickPanel.isZoomSynced() == true) {otherPanel.zoomToMax();}                    
                break;

            case "End":
                goToEnd();
                if (quickPanel.isZoomSynced() == true) {otherPanel.goToEnd();}
                break;

            // Button strings must match QuickPanel's labels exactly; anything else only shows this
            // dialog.
            default:
                JOptionPane.showMessageDialog(thisPanel, 
                "WavePanel.QuickResponder\nUnexpected button in quick panel.");
                break;
        } // end switch

    } // end public void quickEvent(String button)
} // end public class QuickResponder




/**
 * Sets GUI's limits for start and end time range
 * according to zoom (samples per pixel) slider
 * settings and scaling.
 * Set zoomPan scroll bar, update status line,
 * (does not revalidate or repaint input/decay panel).
 * Ensure start and end time arraylist indices
 * do not go out of bounds.
 * Called from (1) WavePanel constructor (after
 * initializing input panel stuff) and (2) pan
 * responder methods.
 */
public void inputPanLimits() {
    
    // Before the panel is displayable, getGraphics() returns null, as on the call from the
    // constructor.
    Graphics g = thisPanel.getGraphics(); // get the thisPanel Graphics object
    Graphics2D g2d = (Graphics2D)g;
    xMarginL = Utils.getXmarginL(g2d, ourGUI.getFontSettings(),
           String.valueOf(inputOrDecayPanel.getAbsMaxAmp()));
    xMarginR = Utils.getXmarginR(g2d, ourGUI.getFontSettings(), "100", 
           false);  // get the width of right-side margin, as InputPanel does (Cumul. is spectrum-only)
    xWaveBase = xMarginL;
    // Kept at least 1 so the division below never divides by zero before layout gives the panel a
    // width.
    xWaveWidthPx = Math.max(inputOrDecayPanel.getWidth() - xMarginL - xMarginR, 1);
    frameLength = analysisParams.getReadFilePanel().getRawWave().getFrameLength(); 
    // Coarsest zoom that fits the whole frame, e.g. 100000 samples over 800 px gives 125 samples
    // per pixel.
    int maxZoomInt = (int)Math.ceil((double)frameLength / xWaveWidthPx);
    
    // Linear up to the bend, then scaled so the slider minimum reaches maxZoomInt
    int bend = zoomPanPanel.getSliderBend();
    // Inverts the slider so its maximum gives sliderPos 1, i.e. one sample per pixel. Slider value
    // 0 gives sliderPos sliderMax + 1.
    int sliderPos = zoomPanPanel.getSliderMax() - zoomPanPanel.getSliderValue() + 1;					
    if(sliderPos <= bend) {
        samplesPerPixel = sliderPos;  
    }else {
        // Multiplying before dividing keeps integer precision. Requires getSliderMax() > bend - 1,
        // or this divides by zero. E.g. bend 20, sliderMax 100, maxZoomInt 125: slider value 0
        // gives sliderPos 101, and 20 + 81*105/81 = 125.
        samplesPerPixel = bend + (sliderPos - bend) * (maxZoomInt - bend) / 
                (zoomPanPanel.getSliderMax() - bend + 1);
    } // end else
        
    // The view never spans more than the frame, even when the zoom times the width would.
    viewRangeSamples = Math.min(xWaveWidthPx * samplesPerPixel, frameLength);
    int panScrollVisible = viewRangeSamples;
    int panScrollEnd = frameLength;
    int panScrollStart = 0; 
    // A page click moves a third of the visible range.
    zoomPanPanel.setScrollBlockIncrement(panScrollVisible/3);
    zoomPanPanel.setScrollUnitIncrement(1);
    // Keeps the visible block inside the frame, so scroll values past the end, as set by
    // goToEnd(), end up at frameLength - visible.
    int panScrollCurrent = Math.min(zoomPanPanel.getScrollValue(),
            panScrollEnd - panScrollVisible);
    zoomPanPanel.setScrollValues(panScrollCurrent, panScrollVisible,
            panScrollStart, panScrollEnd);
    zoomPanPanel.repaint();
    // Now, *which values* for start and end time?
    startTimeSamples = zoomPanPanel.getScrollValue();
    // The start is clamped again in case the scroll bar adjusted the value it was given.
    startTimeSamples = Math.min(startTimeSamples,frameLength - viewRangeSamples);
    endTimeSamples = startTimeSamples + viewRangeSamples;
    // The end is a sample index, so it never passes the last sample, frameLength - 1.
    endTimeSamples = Math.min(endTimeSamples, frameLength - 1);
    
    if (ftOrDecay == InputPanel.InputFtDecay.INPUT_FT) {
            statusLine.setText("Samples/Pixel: " + samplesPerPixel + "; Window: " +
                inputOrDecayPanel.getWindowSize() + " samples = " + 
                Utils.formatShortTime(inputOrDecayPanel.getWindowPeriod()) + 
                 "; Nominal Resolution: " + 
                        String.format("%.3f", inputOrDecayPanel.getNomResHz()) + " Hz");
    } else {
         statusLine.setText("Samples/Pixel: " + samplesPerPixel + "; Window: " +
                inputOrDecayPanel.getWindowSize() + " samples = " + 
                Utils.formatShortTime(inputOrDecayPanel.getWindowPeriod()));
    } // end else
} // end inputPanLimits()

/**
 * Sets the scroll value to zero,
 * calls inputPanLimits(), then 
 * revalidates and repaints 
 * the InputPanel.
 */
private void goToStart() {
    startTimeSamples = 0;
    zoomPanPanel.setScrollValue(0);
    inputPanLimits();
    inputOrDecayPanel.revalidate();
    inputOrDecayPanel.repaint();
    zoomPanPanel.scrollRepaint();
} // end goToStart()

/**
 * Sets the scroll value to max,
 * calls inputPanLimits(), then 
 * revalidates and repaints 
 * the InputPanel.
 */
private void goToEnd() {
    startTimeSamples = frameLength - viewRangeSamples;
    // Passes the full frame length on purpose; inputPanLimits() pulls it back to the last full
    // view.
    zoomPanPanel.setScrollValue(analysisParams.getReadFilePanel().getRawWave().getFrameLength());
    inputPanLimits();
    inputOrDecayPanel.revalidate();
    inputOrDecayPanel.repaint();
    zoomPanPanel.scrollRepaint();
} // end goToEnd()

/**
 * Sets the scroll value to Mark 1,
 * calls inputPanLimits(), then 
 * revalidates and repaints 
 * the InputPanel.
 */
private void goToMark1() {
    int mark1Samples = inputOrDecayPanel.getMark1Samples();
    startTimeSamples = mark1Samples;
    startTimeSamples = Math.max(startTimeSamples, 0);
    // Starts one pixel's worth of samples before Mark 1 so the mark sits just inside the left
    // edge.
    zoomPanPanel.setScrollValue(startTimeSamples - samplesPerPixel);
    inputPanLimits(); 
    inputOrDecayPanel.revalidate();
    inputOrDecayPanel.repaint();
    zoomPanPanel.scrollRepaint();
} // end goToMark1()


/**  
 * Sets zoom magnification and scroll
 * location to show the marked
 * window, or as near as the zoom
 * controls can get; then calls 
 * inputPanLimits(), then 
 * repaints the zoomPan panel.
 * 
 * Note that, because of slider resolution issues,
 * the entire window length may not be obtainable;
 * this method will show the end closest to Mark 1.
 */
private void goToWindow() {
    int mark1Samples = inputOrDecayPanel.getMark1Samples();
    int windowEnd = inputOrDecayPanel.getMark2Samples();
    int maxZoomInt = (int)Math.ceil((double)frameLength / xWaveWidthPx);  // max zoom from inputPanLimits()
    int sliderMax = zoomPanPanel.getSliderMax();
    int bend = zoomPanPanel.getSliderBend();
    // Inclusive sample count, e.g. marks 1000 and 2599 over 800 px give 1600 / 800 = 2.0 samples
    // per pixel.
    double newSamplesPerPixel = 
            (double)(windowEnd - mark1Samples + 1) / xWaveWidthPx;
    int newSliderValue = 1;
    if (newSamplesPerPixel <= bend) {
        // Inverse of the linear part in inputPanLimits(). Rounding up keeps the whole window on
        // screen, e.g. 2.0 gives slider value sliderMax - 1, i.e. 2 samples per pixel.
        newSliderValue = sliderMax + 1 - 
                (int)Math.ceil(newSamplesPerPixel);
    }else {
        // Same slope as the scaled part of the mapping in inputPanLimits(), used here to go from
        // samples per pixel back to a slider value.
        double gradient = ((double) maxZoomInt - bend) / (sliderMax - bend + 1);
        newSliderValue = sliderMax + 0 - 
                ((int)(Math.ceil(newSamplesPerPixel - bend) / gradient) + bend);
    } // end else

    zoomPanPanel.setSliderValue(newSliderValue);

    int newViewRangeSamples = windowEnd - mark1Samples;
    newViewRangeSamples = (int)Math.ceil(xWaveWidthPx * newSamplesPerPixel);
    // The view starts at Mark 1, clamped so it never goes below sample 0.
    int newStartTimeSamples = Math.max(mark1Samples, 0);     
    zoomPanPanel.setScrollValues(newStartTimeSamples,
    newViewRangeSamples,0, frameLength);
    // Re-derives samplesPerPixel from the slider actually set and clamps the scroll, so the view
    // may differ slightly from the window asked for.
    inputPanLimits();
    zoomPanPanel.repaint();  

} // end goToWindow() 

/**
 * Sets the scroll value so that Mark 2 is midway 
 * across the plot (start clamped at zero),
 * calls inputPanLimits(), then 
 * revalidates and repaints 
 * the InputPanel.
 */
private void goToMark2() {
    int mark2Samples = inputOrDecayPanel.getMark2Samples(); 
    // Half the current view before Mark 2 centres it. The start is clamped at 0, so marks near the
    // beginning sit left of centre.
    startTimeSamples = mark2Samples - viewRangeSamples / 2;
    startTimeSamples = Math.max(startTimeSamples, 0);
    zoomPanPanel.setScrollValue(startTimeSamples); 
    inputPanLimits();
    inputOrDecayPanel.revalidate();
    inputOrDecayPanel.repaint();
    zoomPanPanel.scrollRepaint();
} // end goToMark2()


/**
 * Sets the scroll location so that a given sample
 * is centred across the plot, calls inputPanLimits(), then 
 * revalidates and repaints the InputPanel.
 */
public void goToSample(int sample) {
    startTimeSamples = sample - viewRangeSamples / 2;
    startTimeSamples = Math.max(startTimeSamples, 0);
    zoomPanPanel.setScrollValue(startTimeSamples); 
    inputPanLimits();
    inputOrDecayPanel.revalidate();
    inputOrDecayPanel.repaint();
    zoomPanPanel.scrollRepaint();
} // end goToSample()


/**
 * Increments the horizontal magnification (slider)
 * control.
 */
private void zoomIn() {
    // Clamped to sliderMax, which is one sample per pixel; further presses do nothing.
    zoomPanPanel.setSliderValue(Math.min(zoomPanPanel.getSliderValue() + 1,
            zoomPanPanel.getSliderMax()));
} // end zoomIn()

/**
 * Decrements the horizontal magnification (slider)
 * control.
 */
private void zoomOut() {
    // Clamped at 0, the coarsest zoom.
    zoomPanPanel.setSliderValue(Math.max(zoomPanPanel.getSliderValue() - 1, 0));
} // end zoomOut()

/** 
 * Sets the horizontal magnification to maximum, 
 * i.e. one sample per pixel.
 */
private void zoomToMax() { 
    // Slider maximum maps to sliderPos 1, i.e. one sample per pixel.
    zoomPanPanel.setSliderValue(zoomPanPanel.getSliderMax());
    inputPanLimits();
} // end zoomToMax()

/**
 * Sets the horizontal magnification to minimum,
 * set the view start time to zero.
 */
private void zoomToMin() {
    // Slider 0 selects the coarsest zoom; the scroll resets so the view starts at sample 0.
    zoomPanPanel.setSliderValue(0);
    zoomPanPanel.setScrollValue(0);
    inputPanLimits(); 
} // end zoomToMin()

/**
 * Returns value of vertical magnify control
 * in input or decay panel.
 */
public int getInputYMag() {
    return yMagPanel.getSliderValue();
} // end getInputYMag()

    /**
 * Sets value of vertical magnify control
 * in input or decay panel.
 */
public void setInputYMag(int value) {
    yMagPanel.setSliderValue(value);
} // end setInputYMag()

/**
 * Returns the InputPanel
 * object.
 */
public InputPanel getInputOrDecayPanel() {
    return inputOrDecayPanel;
} // end getInputOrDecayPanel()

/**
 * Returns the +ive x value of
 * the origin (time zero) of 
 * the plot, i.e in pixels
 * relative to origin of panel 
 * at top left.  (Excludes left
 * margin.)
 */
public int getXWaveBase() {
    return xWaveBase;
} // end getXWaveBase()

/**
 * Returns the width of the displayed wave, 
 * based on the input or decay panel's current width and
 * the left and right margins of the axes.
 */
public int getXWaveWidthPx() {
    return xWaveWidthPx;
} // end getXWaveWidthPx()

/**
 * Returns start of the displayed sample x axis range.
 */
public int getStartTimeSamples() {
    return startTimeSamples;
} // end getStartTimeSamples()

/**
 * Returns end of the displayed (sample or chunk)
 * x axis range.
 */
public int getEndTimeSamples() {
    return endTimeSamples;
} // end getEndTimeSamples()

/**
 * Returns the samplesPerPixel
 */
public int getSamplesPerPixel() {
    return samplesPerPixel;
} // end getSamplesPerPixel()   

/**
 * Returns quick area panel.
 */
public QuickPanel getQuickPanel() {   
    return quickPanel;
} // end getQuickPanel()

/**
 * Returns the ZoomPan panel.
 */
public ZoomPanPanel getZoomPanPanel() {   
    return zoomPanPanel;
} // end getZoomPanPanel()

/**
 * Returns the 'other' wave panel, i.e. not this one!
 */
public WavePanel getOtherPanel() {   
    return otherPanel;
} // end getOtherPanel()

/**
 * Sets the 'other' wave panel.
 */
public void setOtherPanel(WavePanel otherPanel) {   
    this.otherPanel = otherPanel;
} // end setOtherPanel()


} // end class WavePanel
// --------------------------------- end code ---------------------------------
