/*
 * Wraps a vertical JSlider running from 1 to 100. Each change of its model becomes a yMagEvent on
 * every registered listener, in the order they were added, whether the change came from a drag or
 * from setSliderValue. Listeners read the new value back with getSliderValue.
 */
package roundtrip;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSlider;

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
 * A vertical magnification slider for the right edge of a plot, 1 (no magnification, bottom)
 * to 100 (top). Every change of the value, from the user or from setSliderValue(), is passed on
 * to the registered YMagListeners.
 */
final class YMagPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	// The minimum must stay 1: the plots divide by the value.
	private JSlider slider = new JSlider(JSlider.VERTICAL, 1, 100, 1);
	/**
	 * Listeners in the order they were added. There is no duplicate check, so a listener added
	 * twice runs twice per change.
	 */
	private List<YMagListener> listeners = new ArrayList<>();

	/**
	 * Constructor. A plain slider with no labels keeps the preferred width under the 25 px the
	 * callers allow.
	 */
	YMagPanel() {
		setLayout(new BorderLayout());
		slider.setToolTipText("Vertical magnification");
		add(slider, BorderLayout.CENTER);
		// Fires on every model change, during a drag as well, and passes no value: each listener
		// asks getSliderValue.
		slider.addChangeListener(e -> {
			for (YMagListener listener : listeners) {
				listener.yMagEvent();
			}
		});
	}

	/**
	 * Add a listener; it is not called here, only on the next change.
	 */
	void addListener(YMagListener l) {
		listeners.add(l);
	}

	// .. And a nested interface to implement a function.
	@FunctionalInterface
	interface YMagListener {
		/**
		 * The magnification changed.
		 */
		public void yMagEvent();
	}

	/**
	 * @return the magnification, 1...100.
	 */
	int getSliderValue() {
		return slider.getValue();
	}

	/**
	 * Set the magnification; the model clamps it to 1...100.
	 */
	void setSliderValue(int v) {
		slider.setValue(v);
	}

} // end class YMagPanel
