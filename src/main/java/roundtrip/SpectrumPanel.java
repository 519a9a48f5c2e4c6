package roundtrip;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Class SpectrumPanel. Window for the frequency domain plot including the y axis magnification control, using a ZoomPanPanel for the x axis.
 *
 */
final class SpectrumPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Reference to the Analysis Parameters window.
	 */
	private AnalysisParameters analysisParams;

	/**
	 * ZoomPanPanel zoomer pan for x axis.
	 */
	private ZoomPanPanel zoomPanPanel;

	/**
	 * YMagPanel y axis zoom control.
	 */
	private YMagPanel yMagPanel;

	/**
	 * SpectrumPlotPanel plot panel for the spectrum window.
	 */
	private SpectrumPlotPanel plotPanel;

	/**
	 * The number of points displayed in the zoom pan extent or window.
	 */
	private int spectrumPanExtent;

	/**
	 * Constructor for new instance of class SpectrumPanel.
	 *
	 * @param mainGUI
	 *            the main window.
	 * @param zoomPanPanel
	 *            the ZoomPanPanel zoomer pan for x axis.
	 */
	SpectrumPanel(FRTmain mainGUI, ZoomPanPanel zoomPanPanel) {

		// Get the ZoomPanPanel passed for pans/sliders
		this.zoomPanPanel = zoomPanPanel;
		// Get the analysis parameters window
		this.analysisParams = mainGUI.getAnalysisParamsWindow();

		// Create the YMagPanel for the right edge of the plot
		yMagPanel = new YMagPanel();
		// Add a listener for the YMagPanel
		YMagResponder yMagResponder = new YMagResponder();
		// yMagPanel must exist before the plot panel, which receives it. The responder repaints
		// the plot on each y-magnification change.
		yMagPanel.addListener(yMagResponder);

		// Create the plot panel
		plotPanel = new SpectrumPlotPanel(mainGUI, zoomPanPanel, yMagPanel);

		// Add the plot panel and the yMagPanel to the simple BorderLayout
		JPanel spectrumAndYzoom = new JPanel(new BorderLayout());
		spectrumAndYzoom.add(plotPanel, BorderLayout.CENTER);
		yMagPanel.setMaximumSize(new Dimension(25, 2000));
		spectrumAndYzoom.add(yMagPanel, BorderLayout.LINE_END);

		// Set up the panel itself
		setLayout(new BorderLayout());
		// analysisParams is assigned earlier because the pan setup at the end reads the transform
		// result through it.
		add(spectrumAndYzoom, BorderLayout.CENTER);

		// Adjust the frequency domain pan to match the length of the spectrum
		spectrumPanLimits();
	}

	/**
	 * Inner class YMagResponder. Callback class for YMagListener listener call - revalidate.
	 *
	 */
	public class YMagResponder implements YMagPanel.YMagListener {

		@Override
		public void yMagEvent() {
			plotPanel.revalidate();
			plotPanel.repaint();
		}

	}

	/**
	 * Method spectrumPanLimits.(). This method is called to adapt the pan and slider to the current spectrum. If there is no spectrum it does not
	 * change the pan.
	 */
	void spectrumPanLimits() {

		// Check if slider or scroll bar are being adjusted.
		if (zoomPanPanel.isSliderAdjusting() || zoomPanPanel.isScrollAdjusting()) {
			// Skips while either the slider or the scroll bar is being dragged; the change that
			// ends the drag calls this again.
			return;
		}

		// Set the current points in the FT viewer window
		int nFreqs = analysisParams.getTransformPanel().getFTresult()[0].getSize();
		// Only the first transform result sets the length. With one bin or none, the pan and
		// slider are left unchanged.
		if (nFreqs <= 1) {
			return;
		}
		// The slider runs from 1 to nFreqs - 1, so the extent taken from it is at least one point.
		zoomPanPanel.setSliderMax(nFreqs - 1);
		// Slider starts at 1
		zoomPanPanel.setSliderMin(1);

		// Get slider info
		int xMagCurrent = zoomPanPanel.getSliderValue();
		spectrumPanExtent = xMagCurrent;

		// Pan range covers the whole spectrum
		int panScrollStart = 0;
		// Clamping the pan keeps start plus extent within the end: with 1025 bins, extent 256 and
		// pan 900, the pan becomes 768, and 768 + 256 = 1024.
		int panScrollEnd = nFreqs - 1;
		// Keep the current pan position, limited so the extent fits in the range
		int panScrollCurrent = Math.min(zoomPanPanel.getScrollValue(), panScrollEnd - spectrumPanExtent);
		// Each block step moves a third of the extent, with a minimum of 1, so an extent of 1 or 2
		// still moves.
		zoomPanPanel.setScrollBlockIncrement(Math.max(spectrumPanExtent / 3, 1));
		zoomPanPanel.setScrollUnitIncrement(1);

		// Reset pan values
		zoomPanPanel.setScrollValues(panScrollCurrent, spectrumPanExtent, panScrollStart, panScrollEnd);
		zoomPanPanel.repaint();
	}

	/**
	 * Method getSpectrumPlotPanel(). Returns pane for replacing plot.
	 *
	 * @return SpectrumPlotPanel - the plot panel.
	 */
	public SpectrumPlotPanel getSpectrumPlotPanel() {
		return plotPanel;
	}

	/**
	 * Method getSpectrumYMagPanel(). Returns the y magnify panel.
	 *
	 * @return YMagPanel - the y magnify slider.
	 */
	public YMagPanel getSpectrumYMagPanel() {
		return yMagPanel;
	}

} /* end class SpectrumPanel */
