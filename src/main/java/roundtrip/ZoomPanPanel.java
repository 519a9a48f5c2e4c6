/*
 * Builds a one-line strip of a fixed-width zoom JSlider and a pan JScrollBar that takes the
 * remaining width. It merges both models' change events into one zoomedPanned call on every
 * listener. Owners set the slider range and the scroll bar's value, extent, range and increments
 * through the setters, and read the positions back through the getters. Any setter that changes a
 * model also fires the listeners. The inverted flag only changes how the slider value is read and
 * written; it never changes which way the knob moves on screen.
 */
package roundtrip;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSlider;

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
 * A strip with a horizontal zoom slider on the left and a pan scroll bar filling the rest.
 * Every change of the slider or scroll bar model, from the user or from a setter, is passed on
 * to the registered ZoomPanListeners.
 * <p>
 * With invertedSlider false (input and decay panels) the slider value is the raw knob position,
 * 0...SLIDER_MAX. With invertedSlider true (spectrum frequency axis) the value is the mirror of
 * the knob, min + max - knob, i.e. the number of bins shown: on both, moving the knob right
 * zooms in.
 */
final class ZoomPanPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Default range of the wave panels' slider. WavePanel divides by max - bend + 1, so
	 * SLIDER_MAX must stay above SLIDER_BEND - 1.
	 */
	private static final int SLIDER_MAX = 100;
	/**
	 * Returned unchanged by getSliderBend, unlike the slider maximum, which setSliderMax can
	 * change.
	 */
	private static final int SLIDER_BEND = 20;
	private static final int SLIDER_WIDTH = 150;

	private final boolean inverted;
	// The knob starts at the minimum: the whole file, or with inverted, the whole spectrum.
	private JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, SLIDER_MAX, 0);
	private JScrollBar scrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
	private List<ZoomPanListener> listeners = new ArrayList<>();

	/**
	 * Constructor.
	 * @param invertedSlider - true if getSliderValue() reports the mirror of the knob position.
	 */
	ZoomPanPanel(boolean invertedSlider) {
		inverted = invertedSlider;

		// Keeps the slider's own height and fixes its width at SLIDER_WIDTH. With the maximum size
		// set as well, BoxLayout cannot widen the slider, so all spare width goes to the scroll
		// bar.
		Dimension sliderSize = new Dimension(SLIDER_WIDTH, slider.getPreferredSize().height);
		slider.setPreferredSize(sliderSize);
		slider.setMaximumSize(sliderSize);
		slider.setToolTipText("Zoom: move right to zoom in.");
		scrollBar.setToolTipText("Pan: move the view along the axis.");

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(new JLabel(" Zoom "));
		add(slider);
		add(new JLabel(" Pan "));
		add(scrollBar);

		// Model changes fire for setters too, and while dragging; Swing fires nothing when a
		// setter leaves the model unchanged, so nested calls from the listeners settle by
		// themselves.
		slider.addChangeListener(e -> fireZoomedPanned());
		scrollBar.addAdjustmentListener(e -> fireZoomedPanned());
	}

	/**
	 * Tell the registered listeners, in the order added.
	 */
	private void fireZoomedPanned() {
		for (ZoomPanListener listener : listeners) {
			listener.zoomedPanned();
		}
	}

	/**
	 * Add a listener; it is not called here, only on the next change.
	 */
	void addListener(ZoomPanListener l) {
		// No duplicate check: adding the same listener twice makes it run twice per change.
		listeners.add(l);
	}

	// .. And a nested interface to implement a function.
	@FunctionalInterface
	interface ZoomPanListener {
		/**
		 * The slider or scroll bar value, extent or range changed.
		 */
		public void zoomedPanned();
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Slider

	/**
	 * @return the knob position, or with an inverted slider min + max - knob.
	 */
	int getSliderValue() {
		if (inverted) {
			// Mirror within the current range. With min 0 and max 100, a knob at 30 reads 70. With
			// min 10 and max 500, the leftmost knob at 10 reads 500.
			return slider.getMinimum() + slider.getMaximum() - slider.getValue();
		}
		return slider.getValue();
	}

	/**
	 * Put the knob at v; the model clamps it to [min, max].
	 */
	void setSliderValue(int v) {
		slider.setValue(v);
	}

	/**
	 * Put the knob where getSliderValue() returns v, clamped to [min, max].
	 */
	void setInvSliderValue(int v) {
		if (inverted) {
			// Inverse of the mirror in getSliderValue: with min 0 and max 100, v = 70 puts the
			// knob at 30, which getSliderValue reads back as 70.
			slider.setValue(slider.getMinimum() + slider.getMaximum() - v);
		} else {
			slider.setValue(v);
		}
	}

	int getSliderMax() {
		return slider.getMaximum();
	}

	/**
	 * Changing the range can clamp the knob, which fires the listeners. With an inverted slider it
	 * also changes what getSliderValue reports for a knob that has not moved.
	 */
	void setSliderMax(int max) {
		slider.setMaximum(max);
	}

	void setSliderMin(int min) {
		slider.setMinimum(min);
	}

	/**
	 * @return the slider position up to which WavePanel maps positions linearly to samples per
	 * pixel.
	 */
	int getSliderBend() {
		return SLIDER_BEND;
	}

	/**
	 * True while the user is dragging the knob. The listeners are called during the drag as well.
	 */
	boolean isSliderAdjusting() {
		return slider.getValueIsAdjusting();
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Scroll bar

	boolean isScrollAdjusting() {
		return scrollBar.getValueIsAdjusting();
	}

	/**
	 * @return the first visible sample or bin.
	 */
	int getScrollValue() {
		return scrollBar.getValue();
	}

	/**
	 * Set the first visible sample or bin; the model clamps it to [min, max - extent].
	 */
	void setScrollValue(int v) {
		scrollBar.setValue(v);
	}

	/**
	 * Arguments in the order of JScrollBar.setValues.
	 */
	void setScrollValues(int value, int extent, int min, int max) {
		// Sets all four together, so the model checks them as one set and the listeners see one
		// change instead of one per property.
		scrollBar.setValues(value, extent, min, max);
	}

	void setScrollBlockIncrement(int inc) {
		scrollBar.setBlockIncrement(inc);
	}

	void setScrollUnitIncrement(int inc) {
		scrollBar.setUnitIncrement(inc);
	}

	void scrollRepaint() {
		scrollBar.repaint();
	}

	/**
	 * Keep the strip at its preferred height in a BoxLayout.
	 */
	@Override
	public Dimension getMaximumSize() {
		// Unbounded width but the preferred height, so a BoxLayout holding the strip cannot make
		// it taller.
		return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
	}

} // end class ZoomPanPanel
