/*
 * Tests the analysis windows of one running program that has a single file open, a 2000-sample
 * exponential decay, and tests some Utils helpers directly. The static gui and analysis fields,
 * and the program's own state, carry over from test to test. Marks, view toggles and zoom
 * positions left by one test are still set in the next, so each test first sets the marks it needs
 * with setMarks. Background work such as the transform or the decay fit is awaited with
 * TestProgram.waitFor before its results are read. Tests that format numbers fix the default
 * locale and restore it in finally.
 */
package roundtrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Plot axes, number parsing, time formats, the decay regression and the zoom controls. */
class AxesZoomTest {

	/**
	 * Sample rate of the generated file: 2000 samples last 0.25 s.
	 */
	static final int RATE = 8000;
	/**
	 * At RATE this is 80 samples per e-fold, so sample 199, where the decay test puts mark 2,
	 * holds about 16000 * e^-2.49, roughly 1330.
	 */
	static final double TAU = 0.01; // decay time constant of the test file, in seconds

	/**
	 * Set once in startAndOpen and read by every test.
	 */
	static FRTmain gui;
	static AnalysisParameters analysis;

	/**
	 * Static, so JUnit makes one directory for the whole class; both decay.wav and zoom.config are
	 * written to it.
	 */
	@TempDir
	static Path dir;

	/** Starts the program and opens a WAV file of 2000 positive samples decaying as exp(-t / TAU). */
	@BeforeAll
	static void startAndOpen() throws Exception {
		gui = TestProgram.start();
		analysis = gui.getAnalysisParamsWindow();
		// 16-bit mono at RATE, starting at 16000 and shrinking by a factor e^(-1/80) per sample.
		TestProgram.open(gui, TestProgram.wav(dir.resolve("decay.wav").toFile(), 16, RATE,
				TestProgram.frames(2000, i -> new int[] { (int) Math.round(16000 * Math.exp(-i / (TAU * RATE))) })));
		// Later tests reach into the analysis window's panels, so setup does not return until that
		// window exists and is showing.
		TestProgram.waitFor(() -> analysis.getAnalysisWindow() != null && analysis.getAnalysisWindow().isShowing());
	}

	/** Puts mark 1 at the start and mark 2 at the sample, as a drag of the marks does. */
	private static void setMarks(InputPanel panel, int mark2) {
		panel.setMark1Samples(0);
		panel.setMark2Samples(mark2);
		// Both marks are set before markMovedActions, so the follow-up runs once on the final
		// pair.
		panel.markMovedActions();
	}

	@Test
	void niceAxisTopKeepsTheSignIsNeverZeroAndIsIdempotent() {
		// Mixes magnitudes below and above 1, large and tiny values, and both signs.
		for (double v : new double[] { 0.3, 0.8, 32767, -397, -201, -1, 1e-7, -0.0123 }) {
			double top = Utils.getNiceAxisTop(v);
			// The top must keep the sign and must not be smaller in magnitude than the value.
			assertTrue(Math.signum(top) == Math.signum(v) && Math.abs(top) >= Math.abs(v), v + " -> " + top);
			assertEquals(top, Utils.getNiceAxisTop(top), "idempotent for " + v);
			assertEquals(-top, Utils.getNiceAxisTop(-v));
		}
		assertEquals(List.of(0.4, 40000.0, -400.0), List.of(Utils.getNiceAxisTop(0.3),
				Utils.getNiceAxisTop(32767), Utils.getNiceAxisTop(-397)));
		// Zero, NaN and infinity have no finite nonzero top to round to, so each gives the default
		// 1.0.
		for (double v : new double[] { 0, Double.NaN, Double.POSITIVE_INFINITY })
			assertEquals(1.0, Utils.getNiceAxisTop(v));
	}

	@Test
	void frequencyFieldReadsEnglishAndGermanNumbersAndReportsJunk() throws Exception {
		SynthPanelSound sound = gui.getSynthParams().getSynthSound();
		// The first text field found in the synth sound panel is taken as the frequency field.
		JTextField field = TestProgram.onEdt(() -> TestProgram.find(sound, JTextField.class, f -> true));
		// Saved because the test changes the default locale and later tests format numbers with
		// it.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.US);
			// Under US rules ',' groups thousands and '.' is the decimal point; the next line
			// shows that spaces around the text and an exponent are accepted.
			assertEquals(1000.5, typeFrequency(field, "1,000.5"));
			assertEquals(1.0E3, typeFrequency(field, " 1.0E3 "));
			// Drains earlier messages so the next check sees only those raised by the junk inputs.
			TestProgram.takeMessages();
			for (String junk : List.of("12abc", "", "1,5", "1.2.3")) {
				// Each rejected string leaves the frequency at 1000.0, set by " 1.0E3 ", and
				// raises exactly one message, including for the empty string.
				assertEquals(1000.0, typeFrequency(field, junk), junk);
				assertEquals(List.of("SynthPanelSound.focusLost (frequency)\nInvalid number in frequency field"),
						TestProgram.takeMessages(), junk);
			}
			// Under German rules the roles swap: '.' groups thousands and ',' is the decimal
			// point.
			Locale.setDefault(Locale.GERMANY);
			assertEquals(1000.5, typeFrequency(field, "1.000,5"));
			// A dot that does not group three digits is still read as a decimal point.
			assertEquals(440.5, typeFrequency(field, "440.5"));
			assertEquals(440.25, typeFrequency(field, "440,25"));
			// "4,4,0" is rejected, so the frequency stays at 440.25 from the line before.
			assertEquals(440.25, typeFrequency(field, "4,4,0"));
			// Over all the German inputs, only "4,4,0" raised a message.
			assertEquals(1, TestProgram.takeMessages().size());
		} finally {
			Locale.setDefault(before);
		}
	}

	/** Types the text into the field, leaves it as a user would, and returns the frequency now in effect. */
	private static double typeFrequency(JTextField field, String text) throws Exception {
		return TestProgram.onEdt(() -> {
			field.setText(text);
			// Only the program's own listeners are called, so Swing's focus handlers are left
			// alone; calling focusLost directly does not need real keyboard focus.
			for (FocusListener l : field.getFocusListeners())
				if (l.getClass().getName().startsWith("roundtrip."))
					l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
			// Reads back from the sound, not the field, so a rejected entry shows up as the old
			// value.
			return gui.getSynthParams().getSynthSound().getFrequency();
		});
	}

	@Test
	void doDecayFitsTheLineThroughTheDecibels() throws Exception {
		AnalyPanelDecay decay = analysis.getDecayPanel();
		TestProgram.onEdt(() -> {
			// The Decay button toggles, and the view may already be on from an earlier test, so it
			// is clicked only when the view is off.
			if (!analysis.getViewPanel().isShowDecay())
				TestProgram.button(analysis.getViewPanel(), "Decay").doClick();
			// Fits over samples 0 to 199, where the level falls from 16000 to about 1330.
			setMarks(analysis.getAnalysisWindow().getDecayInputPanel(), 199);
			decay.setDecaySpan(1);
			decay.selectDecayAvgButton();
			decay.selectDecayLogButton();
			TestProgram.button(decay, "Do Decay").doClick();
		});
		// Waits both for the run to end and for the button to come back on, so the results are
		// complete.
		TestProgram.waitFor(() -> !decay.isDecayRunning() && TestProgram.button(decay, "Do Decay").isEnabled());
		// 20 log10(e) / TAU dB per second; the level falls as a straight line in dB.
		assertEquals(-20 * Math.log10(Math.E) / TAU, decay.getDecayGradientDB(), 0.05);
		// An exact exponential is a straight line in dB with no scatter, so the fitted line starts
		// at the first averaged point.
		assertEquals(decay.getAvgWave()[0], decay.getDecayIntersect1(), 0.01);
		Utils.Regression one = Utils.welfordGradient(new double[] { 5 });
		// With one point there is no slope, so the gradient is NaN while the mean is the point
		// itself.
		assertTrue(Double.isNaN(one.gradient()) && one.meanY() == 5, one.toString());
		// Values 10, 7, 4, 1 at x = 0..3 fall by 3 per step; mean x is 1.5 and mean y is 5.5.
		assertEquals(new Utils.Regression(-3, 1.5, 5.5), Utils.welfordGradient(new double[] { 10, 7, 4, 1 }));
	}

	@Test
	void timesCarryTheirUnits() throws Exception {
		AnalysisWindow window = analysis.getAnalysisWindow();
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.US);
			String[] texts = TestProgram.onEdt(() -> {
				// Marks 0 to 1023 make a 1024-sample window.
				setMarks(window.getFtInputPanel(), 1023);
				// Recomputes the wave panel's limits so its Samples/Pixel label reflects the new
				// marks.
				window.getftWavePanel().inputPanLimits();
				analysis.getTransformPanel().setFTnFrames(4);
				analysis.getTransformPanel().setFTstepSamples(256);
				return new String[] {
						TestProgram.find(analysis, JLabel.class, l -> l.getText().startsWith("covering")).getText(),
						TestProgram.find(window.getftWavePanel(), JLabel.class,
								l -> l.getText().startsWith("Samples/Pixel")).getText() };
			});
			// 1024 + 3 * 256 samples at 8000 Hz
			assertEquals("covering 224.000 ms", texts[0]);
			// 1024 samples / 8000 Hz = 0.128 s.
			assertTrue(texts[1].contains("Window: 1024 samples = 128.000 ms;"), texts[1]);
			// formatShortTime takes seconds: 75.25 s is 1 min 15.25 s, shown as m:ss.fff, and
			// -0.0005 s is shown in ms.
			assertEquals(List.of("1.500 s", "1:15.250", "-0.500 ms"), List.of(Utils.formatShortTime(1.5),
					Utils.formatShortTime(75.25), Utils.formatShortTime(-0.0005)));
			// formatTime takes milliseconds, as the transform's elapsed time is kept
			assertEquals(List.of("12.346 ms", "1.500 s", "2 min 5.000 s"), List.of(Utils.formatTime(12.3456),
					Utils.formatTime(1500), Utils.formatTime(125000)));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	void spectrumZoomSliderIsInvertedSurvivesExportAndImportAndHoldsThePanWhileDragged() throws Exception {
		ZoomPanPanel zoom = analysis.getAnalysisWindow().getSpectrumZoomPanel();
		TestProgram.onEdt(() -> {
			// Marks 0 to 255 give 256 samples to transform.
			setMarks(analysis.getAnalysisWindow().getFtInputPanel(), 255);
			TestProgram.button(analysis, "Do Transform").doClick();
		});
		// Requires a result as well as the end of the run, so the slider has already been reset
		// when it is read.
		TestProgram.waitFor(() -> !analysis.getTransformPanel().isFTrunning()
				&& analysis.getTransformPanel().getFTresult() != null);
		// after a transform the knob is reset to the left: the whole spectrum, 128 bins
		assertEquals(List.of(128, 128), TestProgram.onEdt(() -> List.of(zoom.getSliderValue(), zoom.getSliderMax())));
		File file = dir.resolve("zoom.config").toFile();
		TestProgram.chooserFile = file;
		int value = TestProgram.onEdt(() -> {
			// The inverted setter takes the number of bins shown; with 10 the knob reads 10.
			zoom.setInvSliderValue(10);
			TestProgram.button(gui.getImExpPanel(), "Export").doClick();
			// Moved away to 0 so that only Import can bring it back to 10.
			zoom.setSliderValue(0);
			TestProgram.button(gui.getImExpPanel(), "Import").doClick();
			return zoom.getSliderValue();
		});
		assertEquals(10, value);
		// 10 bins panned to the end, then the knob dragged fully out: the pan waits for the drag's
		// end, and the phase plot meanwhile draws a pan window running past the last bin
		List<Integer> pans = TestProgram.onEdt(() -> {
			JSlider knob = TestProgram.find(zoom, JSlider.class, s -> true);
			// Turns the Phase view on so its panel draws; the click after the drag turns it off
			// again.
			TestProgram.button(analysis.getViewPanel(), "Phase").doClick();
			// 1000 is past the range, so the pan clamps to its end: 128 - 10 = 118 for a 10-bin
			// window.
			zoom.setScrollValue(1000);
			// From here the slider counts as mid-drag, so the zoom change below leaves the pan at
			// 118.
			knob.setValueIsAdjusting(true);
			zoom.setInvSliderValue(128);
			List<Integer> p = new ArrayList<>(List.of(zoom.getScrollValue()));
			// Paints into an off-screen 800x300 image, so the phase plot draws with the pan past
			// the last bin and must not throw.
			analysis.getAnalysisWindow().getPhasePanel()
					.paint(new BufferedImage(800, 300, BufferedImage.TYPE_INT_RGB).createGraphics());
			// Ending the drag applies the pending pan: with all 128 bins shown, the pan goes to 0.
			knob.setValueIsAdjusting(false);
			p.add(zoom.getScrollValue());
			TestProgram.button(analysis.getViewPanel(), "Phase").doClick();
			return p;
		});
		assertEquals(List.of(118, 0), pans);
	}

	@Test
	void zoomPanPanelTellsItsListenersOfEachChange() {
		// A panel on its own, outside the program, so only this test's calls reach it.
		ZoomPanPanel zoom = new ZoomPanPanel(true);
		List<String> told = new ArrayList<>();
		zoom.addListener(() -> told.add(zoom.getSliderValue() + "/" + zoom.getScrollValue()));
		// Neither constructing the panel nor adding a listener fires.
		assertEquals(List.of(), told);
		zoom.setSliderMax(50);
		zoom.setSliderMin(1);
		zoom.setSliderValue(0);
		zoom.setInvSliderValue(20);
		// 99 is past the maximum of 50, so it is clamped and reported as 50.
		zoom.setInvSliderValue(99);
		// Scroll value 3 with an extent of 20 in 0..50.
		zoom.setScrollValues(3, 20, 0, 50);
		// 100 is clamped to 50 - 20 = 30, the last position at which the extent still fits.
		zoom.setScrollValue(100);
		// range changes fire too; the unchanged knob (0 clamps to the minimum it is at) does not
		assertEquals(List.of("50/0", "50/0", "20/0", "50/0", "50/3", "50/30"), told);
	}

	@Test
	void syncedZoomPlusAndMinusMoveEachPanelOneStep() throws Exception {
		WavePanel input = analysis.getAnalysisWindow().getftWavePanel();
		WavePanel decay = input.getOtherPanel();
		List<Integer> values = TestProgram.onEdt(() -> {
			// Sync is turned off first, so Min moves each panel on its own to its lowest value, 0.
			input.getQuickPanel().setZoomSync(false);
			TestProgram.button(input.getQuickPanel(), "Min").doClick();
			TestProgram.button(decay.getQuickPanel(), "Min").doClick();
			TestProgram.button(input.getQuickPanel(), "Zoom").doClick();
			TestProgram.button(input.getQuickPanel(), "+").doClick();
			List<Integer> v = new ArrayList<>(List.of(input.getZoomPanPanel().getSliderValue(),
					decay.getZoomPanPanel().getSliderValue()));
			TestProgram.button(decay.getQuickPanel(), "+").doClick();
			TestProgram.button(decay.getQuickPanel(), "-").doClick();
			TestProgram.button(decay.getQuickPanel(), "-").doClick();
			v.addAll(List.of(input.getZoomPanPanel().getSliderValue(), decay.getZoomPanPanel().getSliderValue()));
			return v;
		});
		// After Zoom, one + on the input panel moves both panels to 1; +, -, - on the other panel
		// then ends both back at 0.
		assertEquals(List.of(1, 1, 0, 0), values);
	}

	@Test
	void inputViewKeepsItsWidthWhenCumulIsTicked() throws Exception {
		WavePanel input = analysis.getAnalysisWindow().getftWavePanel();
		List<Integer> widths = TestProgram.onEdt(() -> {
			List<Integer> w = new ArrayList<>();
			// Ticked twice, so the box ends as it began, and the width is measured in both states.
			for (int i = 0; i < 2; i++) {
				TestProgram.button(analysis.getViewPanel(), "Cumul.").doClick();
				// Recomputes the limits before the width is read.
				input.inputPanLimits();
				w.add(input.getXWaveWidthPx());
			}
			return w;
		});
		// the InputPanel draws the wave over the same width, with its right margin for no axis
		assertEquals(widths.get(0), widths.get(1));
	}
}
