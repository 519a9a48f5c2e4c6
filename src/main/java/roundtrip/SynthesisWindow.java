/*
 * A frame that shows the synthesised wave and an angle slider in its top half and the
 * component-wave panel in its bottom half. The constructor sizes and places itself from values
 * kept by the main GUI, builds both panels at half its preferred height each, shows itself, and
 * only then creates the wave object. After clearInitialising is called, each resize runs
 * recalculate, which measures half the window width less font-based margins and hands it, with the
 * harmonic list and frequency, to the wave's waveRenew. Closing stores the size and a shifted
 * position back in the main GUI for the next opening.
 */
package roundtrip;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SynthesisWindow extends JFrame {
    private static final long serialVersionUID = 1L;

    private FRTmain ourGUI; // get back to the GUI
    private SynthesisParameters synthesisParams; // get the parameters
    /**
     * Lets the anonymous listeners reach the frame, since inside them this refers to the adapter.
     */
    private SynthesisWindow thisSynth;

    private SynthesisedWavePanel drawing;
    private ComponentPanel components; // the bottom half panel with component sliders etc
    private double scale;
    private SynthesisedWave theWave;
    /**
     * Stays true until clearInitialising is called, so resize events fired by pack and setVisible
     * do not call recalculate while theWave is still null.
     */
    private boolean initialising = true;

    private LineBorder panelsBorder;
    private Box waveAndSlider = Box.createVerticalBox();
    /**
     * Angle in degrees from 0 to 360, starting at 0.
     */
    private JSlider angleSlider = new JSlider(0, 360, 0);

    private String angleSliderTip = "<html>Use the slider to traverse the result wave and "
            + "the figure.<br>The figure is generated from the vectors (angle and length) of the component " + "waves.</html>";

    private Graphics2D g2d;

    // --------------------------------------------------------------------------------
    SynthesisWindow(FRTmain main) {
        setTitle("Synthesis"); // set the title for the window
        ourGUI = main; // get reference to main
        thisSynth = this; // get reference to this

        synthesisParams = ourGUI.getSynthParams(); // get reference to synthesisParameters object from ourGUI

        setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        panelsBorder = new LineBorder(Color.lightGray, 3);

        // The saved position is kept 27 pixels higher than the window, so reopening adds them back
        // and the window comes back where it was.
        Point newPos = new Point(ourGUI.getSynthLastPosition().x, ourGUI.getSynthLastPosition().y + 27);
        setLocation(newPos);
        // The stored size becomes the preferred size, and each panel later takes half of its
        // height.
        setPreferredSize(ourGUI.getSynthLastSize());

        try {
            Toolkit tk = Toolkit.getDefaultToolkit();
            // When the toolkit supports it, dynamic layout is turned off, so the window is not
            // laid out again continuously while it is being dragged larger or smaller.
            boolean dls = (boolean) tk.getDesktopProperty("awt.dynamicLayoutSupported");
            if (dls) {
                tk.setDynamicLayout(false);
            }
            else {
                JOptionPane.showMessageDialog(ourGUI,
                        "SynthesisedWindow\nSetting dynamic layout is not supported, so window resizing might have poor performance.");
            }
        } catch (HeadlessException h) {
            JOptionPane.showMessageDialog(ourGUI, "SynthesisedWindow\nHeadless Exception " + h);
        }

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) { // called when the  button is pushed
                // The parameters object is told first, then the size and a position 27 pixels
                // higher are saved, undoing the 27 added when the window opens.
                ourGUI.getSynthParams().synthesisClosed();
                ourGUI.setSynthLastSize(thisSynth.getSize());
                ourGUI.setSynthLastPosition(new Point(thisSynth.getX(), thisSynth.getY() - 27));
            }

            @Override
            public void windowClosed(WindowEvent e) {

                // Saves again here, so a window closed by dispose rather than the close button
                // still records where it was.
                ourGUI.setSynthLastSize(thisSynth.getSize());
                ourGUI.setSynthLastPosition(new Point(thisSynth.getX(), thisSynth.getY() - 27));
            }
        });

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent ce) {
                if (!initialising)
                    recalculate(true, false, false);
            }
        });

        drawing = new SynthesisedWavePanel(ourGUI, this);
        drawing.setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height / 2));

        TitledBorder topTitle = new TitledBorder(panelsBorder, "Resultant Wave and Figures", TitledBorder.CENTER, TitledBorder.TOP);
        drawing.setBorder(topTitle);

        // --- add the slider, titles on a panel
        waveAndSlider = Box.createVerticalBox(); // put slider in
        waveAndSlider.add(drawing);
        // Labels are painted at major ticks, so 0, 10, ... 360 gives 37 labels.
        angleSlider.setMajorTickSpacing(10); // position the ticks under the slider
        angleSlider.setMinorTickSpacing(1); // position of all the minor ticks
        angleSlider.setPaintTicks(true);
        angleSlider.setPaintLabels(true);
        angleSlider.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        angleSlider.addChangeListener(new SliderListener()); // react to slider motions
        angleSlider.setToolTipText(angleSliderTip);
        waveAndSlider.add(angleSlider);
        add(waveAndSlider);

        // --- bottom: create the component slider
        components = new ComponentPanel(ourGUI, thisSynth);
        components.setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height / 2));

        TitledBorder bottomTitle = new TitledBorder(panelsBorder, "Component Waves and Spectrum", TitledBorder.CENTER, TitledBorder.TOP);
        components.setBorder(bottomTitle);
        g2d = (Graphics2D) thisSynth.getGraphics();
        add(components);

        pack();
        setVisible(true);
        // Created only after the window is visible, which is why resizes are held back by the
        // initialising flag.
        theWave = new SynthesisedWave(); // the displayed wave
    }

    public void setComponentSpectrumVisible(Boolean v) {
        components.setVisible(v);
        components.repaint();
    }

    // --------------------------------------------------------------------------------
    public class SliderListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JSlider source = (JSlider) e.getSource();
            int angle = source.getValue();

            // The slider value of 0 to 360 becomes the angle the wave panel draws its vectors at.
            drawing.setVectorAngle(angle);
            drawing.repaint();
        }
    }

    // --------------------------------------------------------------------------------
    void recalculate(boolean doWave, boolean doSound, boolean play) {
        // A fresh graphics context is taken only to measure font margins and is disposed straight
        // after.
        g2d = (Graphics2D) thisSynth.getGraphics();

        // Half the width, less the left margin for the text "-8.8" counted twice to leave space on
        // the right; for example a width of 800 and a margin of 30 gives 400 - 60 = 340.
        int waveWidth = (thisSynth.getWidth() / 2) - Utils.getXmarginL(g2d, ourGUI.getFontSettings(), "-8.8") * 2;
        g2d.dispose();
        // leave space on the right as well

        theWave.waveRenew(ourGUI, synthesisParams.getHarmonicList(), synthesisParams.getFrequency(),
                waveWidth, doWave, doSound, play);
    } // end of recalculate

    public ComponentPanel getComponentPanel() {
        return components;
    }

    public SynthesisedWave getWave() {
        return theWave;
    }

    public void clearInitialising() {
        // Must be called by the owner once setup is done, otherwise resizing never recomputes the
        // wave.
        initialising = false;
    }

    public int getEffectiveHeight() {
        // get the available height to test for painting size
        // subtract out the titles above and below the wave;

        g2d = (Graphics2D) thisSynth.getGraphics();
        // Half the window height less three time-axis margins and the slider's height; for example
        // 600, 20 and 50 give 300 - 60 - 50 = 190.
        int result = (this.getHeight() / 2 - (3 * Utils.getYmarginTime(g2d, ourGUI.getFontSettings()))) - angleSlider.getHeight();
        g2d.dispose();
        return result;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double s) {
        // Only stored here and handed back by getScale.
        scale = s;
    }

} // end of SynthesisWindow
