/*
 * Draws two views of the synthesis harmonics: on the left each harmonic traced as its own curve
 * over one 0 to 360 degree cycle, and on the right a bar spectrum of the same harmonics.
 * paintComponent fills the background and reads the harmonic list and the vertical scale from the
 * synthesis window. It then draws each view only when its display flag is set, handing the right
 * half to plotSpectrum. Both views use the same scale and maximum amplitude, so curve and bar
 * heights correspond.
 */
package roundtrip;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * The bottom-left panel of the Harmonic Synthesis window, to show the harmonics
 * and resulting wave summed result as components and spectrum.
 */
class ComponentPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Reference to main GUI.
     */
    private FRTmain ourGUI;
    /**
     * Reference to Synthesis Window, for scaling parameters.
     */
    private SynthesisWindow synthesis;


    /**
     * Create a Synthesis (bottom-left) panel. Mostly just save references.
     *
     * @param mainGUI Main GUI module reference
     * @param s       Synthesis Window for scaling information
     */
    ComponentPanel(FRTmain mainGUI, SynthesisWindow s) {
        // Both references are stored unchecked and dereferenced on every repaint, so they must be
        // non-null before the panel is first painted.
        ourGUI = mainGUI;
        synthesis = s;
    }

    /**
     * Paint the synthesis panel lower left.
     *
     * @param g System-provided graphics context
     */
    @Override
    public void paintComponent(Graphics g) {

        super.paintComponent(g);


        Graphics2D g2d = (Graphics2D) g;
        int componentX1;
        int componentY1;
        int componentX2;
        int componentY2;
        int xComponentBase;
        int yComponentBase;
        int xComponentWidth;
        int i;

        double freq = 1;
        double amp = 1;
        double phase = 0;
        double angle;
        double maxFreq;

        // Pixels per amplitude unit, shared by the component curves and the spectrum bars.
        double scale = synthesis.getScale();

        int xSpectrumBase;
        int ySpectrumBase;

        SpectrumBinList ourHarmonics = ourGUI.getSynthParams().getHarmonicList();
        int numHarmonics = ourHarmonics.getSize();

        double dAngle;
        int j;

        // The horizontal centre line is the zero level for both views.
        yComponentBase = getHeight() / 2;

        //get size of widest expected y-Axis label
        int xMargin = Utils.getXmarginL(g2d, ourGUI.getFontSettings(), "-8.8");

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(ourGUI.getColorSettings().getSynthesisBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());

        g2d.setStroke(new BasicStroke(1));

        // component = Basis Function plot
        xComponentBase = xMargin;
        // The left half minus a margin on each side, e.g. panel width 800 and margin 30 give 400 -
        // 60 = 340 pixels.
        xComponentWidth = getWidth() / 2 - (xMargin * 2);

        // spectrum = Bar Chart (if present)
        xSpectrumBase = getWidth() / 2 + xMargin;
        // The spectrum bars rise from the same centre line as the component curves.
        ySpectrumBase = yComponentBase;

        // if Reference Component (Basis Function) Display selected
        if (ourGUI.getSynthParams().getDisplayComponents()) {

            g2d.setColor(ourGUI.getColorSettings().getAxisColor());
            // X-axis
            g2d.drawLine(xComponentBase, yComponentBase,
                    xComponentBase + xComponentWidth, yComponentBase);
            // The horizontal scale is pixels per degree, so the axis labels span exactly one 360
            // degree cycle.
            Utils.calibrateX(g2d, (double) xComponentWidth / 360.0, 0, 360.0,
                    xComponentBase, yComponentBase,
                    Utils.AxisOmit0.KEEP0, Utils.AxisOmitNeg.OMIT_NEG, 4, Utils.getAngleLabel(),
                    ourGUI.getFontSettings());
            Utils.calibrateY(g2d, scale, synthesis.getWave().getMaxAmplitude(), synthesis.getWave().getMaxAmplitude(),
                    xComponentBase, yComponentBase, xComponentWidth,
                    Utils.AxisOmit0.KEEP0, Utils.AxisOmitNeg.KEEP_NEG,
                    Utils.AxisExtendYticks.NO_EXTEND_Y_TICKS, Utils.AxisLeftRight.AXIS_LEFT,
                    4, Utils.getAmplitudeLabel(), ourGUI.getFontSettings());

            // draw Component (Basis Function) Plots
            g2d.setColor(ourGUI.getColorSettings().getPlotColor());

            componentX2 = 0;
            componentY2 = 0;

            maxFreq = 0.0;

            for (j = 0; j < numHarmonics; j++) {

                freq = ourHarmonics.getBinByIndex(j).getFreqFactor();
                maxFreq = Math.max(maxFreq, freq);
                amp = ourHarmonics.getBinByIndex(j).getAmplitudeLin();
                phase = ourHarmonics.getBinByIndex(j).getPhase();

                componentX1 = xComponentBase;
                componentY1 = yComponentBase;
                angle = 0.0;
                // Degrees per pixel, e.g. 360 / 340 ≈ 1.059, so i from 0 to 340 inclusive walks
                // angle from 0 to 360.
                dAngle = 360.0 / xComponentWidth;

                for (i = 0; i <= xComponentWidth; i++) {
                    double componentResultY;
                    // A zero frequency is drawn as a flat line at the bin amplitude, not as
                    // sin(phase) times amp.
                    if (freq == 0.0) {
                        componentResultY = amp;
                    } else {
                        // Phase is in degrees and added after scaling by frequency, e.g. freq 2,
                        // phase 90, angle 45 gives sin(180°) = 0.
                        componentResultY = Math.sin(Math.toRadians(angle * freq + phase)) * amp;
                    }

                    componentX2 = xComponentBase + i;
                    // Subtracting moves positive values upward, because screen y grows downward.
                    componentY2 = yComponentBase - (int) Math.round((componentResultY * scale));

                    // The first point only seeds the previous position, so one line segment joins
                    // each pair of neighbouring pixels.
                    if (i > 0) {
                        g2d.drawLine(componentX1, componentY1, componentX2, componentY2);
                    }

                    componentX1 = componentX2;
                    componentY1 = componentY2;
                    angle += dAngle;

                }

            }


        }

        // Display Spectrum
        if (ourGUI.getSynthParams().getDisplaySpectrum()) {
            // Same width as the component plot, so both halves are symmetric.
            int spectrumWidth = getWidth() / 2 - xMargin * 2;
            plotSpectrum(g2d, spectrumWidth, xSpectrumBase, ySpectrumBase, ourHarmonics, scale,
                    synthesis.getWave().getMaxAmplitude());
        }

    }

    /**
     * Draws one vertical bar per harmonic, placed at its frequency and with height amplitude times
     * scale, above or below the baseline.
     */
    private void plotSpectrum(Graphics2D g2d, int widthPx,
                              int xBase, int yBase,
                              SpectrumBinList harmonics, double scale, double maxAmp) {

        int nFreqs;

        int spectrumY2;
        int xPos;

        g2d.setColor(ourGUI.getColorSettings().getAxisColor());

        g2d.setFont(ourGUI.getFontSettings().getXaxesFont());
        //draw X (spectrum) axis
        g2d.drawLine(xBase, yBase, xBase + widthPx, yBase);

        nFreqs = harmonics.getSize();

        double minFreq = Math.floor(harmonics.getMinFreq());
        // force 0 to be present always
        if (minFreq > 0.0) {
            minFreq = 0.0;
        }
        double maxFreq = Math.ceil(harmonics.getMaxFreq());

        // With minFreq 0 and maxFreq 5 over 340 pixels, each frequency unit spans 68 pixels.
        double pixelsPerHz = widthPx / (maxFreq - minFreq);
        // Pixel position of frequency 0; since minFreq is never above 0, with minFreq -2 at 68
        // pixels per unit this lies 136 pixels right of xBase.
        double xBase2 = xBase - minFreq * pixelsPerHz;

        xPos = xBase;
        int nXticks = nFreqs;
        // One tick per bin up to 10 bins; more bins fall back to 5 ticks so the labels stay
        // readable.
        if (nFreqs > 10) nXticks = 5;

        // The x labels run from 0 to the top frequency, on the scale the bars use.
        Utils.calibrateX(g2d, pixelsPerHz, 0, maxFreq,
                (int) Math.round(xBase2), yBase,
                Utils.AxisOmit0.KEEP0, Utils.AxisOmitNeg.OMIT_NEG,
                nXticks,
                "Frequency", ourGUI.getFontSettings());
        // The amplitude axis sits at the frequency-0 pixel, and zero and negative labels are left
        // off.
        Utils.calibrateY(g2d, scale, maxAmp, maxAmp,
                (int) Math.round(xBase2), yBase, widthPx,
                Utils.AxisOmit0.OMIT0, Utils.AxisOmitNeg.OMIT_NEG,
                Utils.AxisExtendYticks.NO_EXTEND_Y_TICKS, Utils.AxisLeftRight.AXIS_LEFT,
                4, null, ourGUI.getFontSettings());
        g2d.setColor(ourGUI.getColorSettings().getPlotColor());

        double result;

        //Draw frequency bins lines
        xPos = (int) Math.round(xBase2);
        for (int i = 0; i < nFreqs; i++) {

            //The pixel position of this bin, offset so that frequency 0 lies at xBase2
            xPos = (int) Math.round(xBase2 + harmonics.getBinByIndex(i).getFreqFactor() * pixelsPerHz);

            double ampl = harmonics.getBinByIndex(i).getAmplitudeLin();

            // Bar height in pixels, e.g. amplitude 0.5 with scale 100 gives 50 pixels.
            result = ampl * scale;


            spectrumY2 = yBase - (int) Math.round(result);


            // A negative amplitude makes spectrumY2 fall below yBase, so the bar is drawn
            // downward.
            g2d.drawLine(xPos, yBase, xPos, spectrumY2);


        }


    }
}
