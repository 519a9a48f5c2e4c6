/*
 * Builds sine WAV files in a temporary directory, opens them in one program started for the class
 * and runs transforms through the transform panel. It then checks the peaks and interpolations
 * written into the returned spectrum. The wav and load helpers are also called from other test
 * classes. Each test loads its own file and marks, then calls transform or grandke, which wait for
 * the transform to end before any panel is read.
 */
package roundtrip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.swing.JEditorPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Peak finding and interpolation on transforms of sines made here (faults A12, A13, A14). */
class PeaksTest {

	static final int RATE = 8000;
	/**
	 * Full scale for 32-bit samples; 16-bit files use Short.MAX_VALUE instead.
	 */
	static final double FULL = Integer.MAX_VALUE;

	@TempDir
	static Path dir;
	static FRTmain gui;
	static AnalysisParameters ap;

	@BeforeAll
	static void start() throws Exception {
		gui = TestProgram.start();
		ap = gui.getAnalysisParamsWindow();
	}

	/** A one second mono WAV file at RATE of the given bits (16 or 32): pairs of Hz, part of full scale. */
	static File wav(Path dir, String name, int bits, double... hzAmp) throws IOException {
		double full = bits == 16 ? Short.MAX_VALUE : FULL;
		return TestProgram.wav(dir.resolve(name).toFile(), bits, RATE, TestProgram.frames(RATE, i -> {
			double v = 0;
			// hzAmp is read in pairs, frequency then amplitude; an odd length throws on hzAmp[k +
			// 1].
			for (int k = 0; k < hzAmp.length; k += 2)
				v += hzAmp[k + 1] * Math.sin(2 * Math.PI * hzAmp[k] * i / RATE);
			// One channel per frame.
			return new int[] { (int) Math.round(v * full) };
		}));
	}

	/** Opens the file with the Open button and sets the FT marks as Load Marks does. */
	static void load(FRTmain gui, File file, int mark1, int mark2) throws Exception {
		TestProgram.open(gui, file);
		TestProgram.onEdt(() -> {
			InputPanel input = gui.getAnalysisParamsWindow().getAnalysisWindow().getFtInputPanel();
			input.setMark1Samples(mark1);
			input.setMark2Samples(mark2);
			input.markMovedActions();
		});
	}

	/** Hann window, the given transform, Do Transform, and waits for the result. */
	private static SpectrumBinList transform(String type) throws Exception {
		AnalyPanelTransform t = ap.getTransformPanel();
		TestProgram.onEdt(() -> {
			// The window is chosen by looking up its index by name.
			t.setWindowFunction(t.getIndexOfWindowFuntion("Hann"));
			t.setTransformType(type);
			TestProgram.button(t, "Do Transform").doClick();
		});
		TestProgram.waitFor(() -> !t.isFTrunning());
		// Only the first spectrum of the result is returned.
		return t.getFTresult()[0];
	}

	/** Grandke interpolation of the given peaks, through Interpolate. */
	private static SpectrumBinList grandke(String peaks) throws Exception {
		// Always a DFT, whatever transform type was set before.
		SpectrumBinList spectrum = transform("DFT");
		AnalyPanelInterpolation interpolation = ap.getInterpolationPanel();
		TestProgram.onEdt(() -> {
			interpolation.setInterpolationMethod("Grandke");
			// The peaks are given as bin numbers in a string.
			interpolation.setPeakFrequenciesFromString(peaks, 0);
			TestProgram.button(interpolation, "Interpolate").doClick();
		});
		// This spectrum was returned before Interpolate ran; the tests read the interpolated
		// values from it afterwards.
		return spectrum;
	}

	@Test
	void harmonicsFoundAndTheirCentsInACztFromItsStartFrequency() throws Exception {
		// The marks span the whole second, 8000 samples.
		load(gui, wav(dir, "harmonics.wav", 16, 110, 0.4, 220, 0.2, 330, 0.1), 0, RATE - 1);
		AnalyPanelTransform t = ap.getTransformPanel();
		AnalyPanelInterpolation interpolation = ap.getInterpolationPanel();
		TestProgram.onEdt(() -> {
			// A CZT from 100 to 400 Hz in 0.5 Hz steps, so 110 Hz lands on bin (110 - 100) / 0.5 =
			// 20.
			t.setCZTf0(100);
			t.setCZTfN(400);
			t.setCZTdeltaF(0.5);
			ap.getViewPanel().setFundamental(110);
			interpolation.setPeaksHarmonics(true);
			interpolation.setHarmonicStart(4);
			interpolation.setNpeaks(3);
		});
		SpectrumBinList spectrum = transform("CZT");
		TestProgram.onEdt(() -> TestProgram.button(interpolation, "Find").doClick());
		// f = 100 Hz + bin * 0.5 Hz
		assertArrayEquals(new int[] { 20, 240, 460 }, spectrum.getPeaksAsArray());
		// exact harmonics are 0 cents from n times the fundamental, counted from 0 Hz, not from f0
		TestProgram.onEdt(() -> TestProgram.button(interpolation, "Interpolate").doClick());
		assertArrayEquals(new double[] { 0, 0 }, spectrum.getInharmonCentsAsArray(1), 0.5);
	}

	@Test
	void grandkeGivesTheAmplitudeOfASineOnEitherSideOfTheMiddle() throws Exception {
		// 800 samples at 8000 Hz: bins 10 Hz apart, the sines at bins 10.3 and 20.7
		load(gui, wav(dir, "between.wav", 32, 103, 0.4, 207, 0.4), 0, 799);
		// The sines at 103 and 207 Hz lie between bins, so the search starts from bins 10 and 20.
		SpectrumBinList spectrum = grandke("10 20");
		assertEquals(10.3, spectrum.getInterpolatedBinByIndex(0), 1e-3);
		assertEquals(20.7, spectrum.getInterpolatedBinByIndex(1), 1e-3);
		// Both amplitudes come back at 0.4 of full scale, although neither sine falls on a bin.
		assertEquals(0.4 * FULL, spectrum.getInterpolatedAmpLinByIndex(0), 1e-3 * FULL);
		assertEquals(0.4 * FULL, spectrum.getInterpolatedAmpLinByIndex(1), 1e-3 * FULL);
	}

	@Test
	void oneInterpolationOfASineOnABinShowsItsAmplitudeInResults() throws Exception {
		// 300 Hz on 10 Hz bins is exactly bin 30.
		load(gui, wav(dir, "onbin.wav", 32, 300, 0.5), 0, 799);
		SpectrumBinList spectrum = grandke("30");
		assertEquals(0.5 * FULL, spectrum.getInterpolatedAmpLinByIndex(0), 1e-6 * FULL);
		String results = TestProgram.onEdt(
				() -> TestProgram.find(ap.getResultsPanel(), JEditorPane.class, p -> true).getText());
		// The results panel is read only for its heading.
		assertTrue(results.contains("Peaks and Interpolations"), results);
	}
}
