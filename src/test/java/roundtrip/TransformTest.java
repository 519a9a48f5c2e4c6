/*
 * Drives the analysis program's transform panel end to end through JUnit on one program instance,
 * started once and shared by every test, with sine WAV files generated into a temporary directory.
 * The helpers form a chain: load opens a file and resets the panel, transform runs a job and waits
 * until the worker reports it is done, type commits a text field the way leaving it would, and
 * assertSine checks the sine's bin. Every Swing action runs through TestProgram.onEdt on the event
 * thread, while waits poll from the test thread. Each test calls load first, so marks, combine
 * mode, window, padding and scale left by an earlier test do not leak into it.
 */
package roundtrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 8: Do Transform (DFT, FFT, CZT; single, averaged, STFT; cancel) on sines made here, and the
 * rules it rests on. Issue 11: the transform, window, export and send slips, as mended. Issue 15:
 * steps that ended the program, and the frequencies a CZT spectrum is written and sent at.
 * Issue 20: a closed overwrite question keeps the file.
 */
class TransformTest {

	/**
	 * At 8000 Hz one 250 Hz cycle is exactly 32 samples, so a step of 320 samples is 10 whole
	 * cycles and an FFT of 1024 puts the sine on bin 32 (8000 / 1024 = 7.8125 Hz, and 250 / 7.8125
	 * = 32).
	 */
	static final int RATE = 8000;
	/** The sine: 250 Hz, 16000 sample units; at sample 100 it is at 45 degrees. */
	static final double HZ = 250, A = 16000;

	/**
	 * A static TempDir is created once for the whole class, so every file the tests write stays in
	 * the same directory until the class ends.
	 */
	@TempDir
	static Path dir;
	/**
	 * One program window serves all tests, which is why each test resets the panel through load
	 * before it runs a transform.
	 */
	static FRTmain gui;
	static AnalysisParameters ap;
	static AnalyPanelTransform t;
	static File sine;

	/**
	 * Runs once before any test; the transform panel is reached through the analysis parameters
	 * window, so the assignments must keep this order.
	 */
	@BeforeAll
	static void start() throws Exception {
		gui = TestProgram.start();
		ap = gui.getAnalysisParamsWindow();
		t = ap.getTransformPanel();
		// 8000 samples at RATE is one second of the sine, which several tests use as their
		// frame-count limit.
		sine = wav("sine.wav", RATE);
	}

	/** A 16-bit mono WAV file at RATE of n samples of the sine. */
	static File wav(String name, int n) throws Exception {
		// Sample i is round(16000 sin(2π·250·i / 8000)), which repeats every 32 samples and peaks
		// at 16000, within the 16-bit range.
		return TestProgram.wav(dir.resolve(name).toFile(), 16, RATE,
				TestProgram.frames(n, i -> new int[] { (int) Math.round(A * Math.sin(2 * Math.PI * HZ * i / RATE)) }));
	}

	/** Opens the file with Open... and sets the FT marks; Single, Rectangle, no padding, Lin. */
	static void load(File file, int mark1, int mark2) throws Exception {
		TestProgram.open(gui, file);
		TestProgram.onEdt(() -> {
			InputPanel input = ap.getAnalysisWindow().getFtInputPanel();
			input.setMark1Samples(mark1);
			input.setMark2Samples(mark2);
			// Runs only after both marks are set, so it acts on the final range and never on a
			// half-moved pair.
			input.markMovedActions();
			t.setFTcombine("FT_SINGLE");
			// Index 0 is the rectangle window named in the Javadoc.
			t.setWindowFunction(0);
			t.setZeroPadding(0);
			// The button is clicked rather than set, so its listeners run exactly as they would
			// for a user.
			TestProgram.button(t, "Lin").doClick();
		});
	}

	/** Do Transform of the given type; waits for the hand-back and returns frame 0. */
	static SpectrumBinList transform(String type) throws Exception {
		TestProgram.onEdt(() -> {
			t.setTransformType(type);
			TestProgram.button(t, "Do Transform").doClick();
		});
		// Polls from the test thread; the result array is read only once the worker no longer
		// reports that it is running.
		TestProgram.waitFor(() -> !t.isFTrunning());
		// Only frame 0 is returned; averaged and STFT tests read the other frames through
		// getFTresult themselves.
		return t.getFTresult()[0];
	}

	/** Types the text into the transform panel's field with this tool tip and leaves the field. */
	static void type(String tip, String text) throws Exception {
		TestProgram.onEdt(() -> {
			// The field is found by its tool tip, so a change to that text makes find fail here.
			JTextField field = TestProgram.find(t, JTextField.class, f -> tip.equals(f.getToolTipText()));
			field.setText(text);
			// setText alone fires no focus event, so each focus listener is called by hand with
			// FOCUS_LOST to run the field's check and commit.
			for (FocusListener l : field.getFocusListeners())
				l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
		});
	}

	/**
	 * Tool tip of the frames field, used both to type into it and to find it again.
	 */
	static final String FRAMES = "Set the number of analysis frames for averaging or STFT";

	/** The sine's bin: its index, amplitude, phase (sine reference), both logs and the cumulation. */
	static void assertSine(SpectrumBinList s, int bin, int size) {
		// A real input gives N/2 + 1 bins: 800 samples give 401 and 1024 give 513.
		assertEquals(size, s.getSize());
		SpectrumBin b = s.getBinByIndex(bin);
		assertEquals(bin, b.getFreqFactor());
		assertEquals(A, b.getAmplitudeLin(), 0.5);
		// The phase is in radians here; frame 0 starts at sample 100, where the sine stands at
		// π/4.
		assertEquals(Math.PI / 4, b.getPhase(), 1e-3);
		assertEquals(20 * Math.log10(A / ap.getReadFilePanel().getRawWave().getMaxAbsSample()), b.getAmplitudeLogFS(), 1e-3);
		// The sine is the strongest bin, so its level relative to the peak is 0 dB.
		assertEquals(0, b.getAmplitudeLogRel(), 1e-9);
		// The cumulated power reaches 100 at the last bin, so it is a percentage of the whole.
		assertEquals(100, s.getBinByIndex(size - 1).getCumulPower(), 1e-9);
	}

	// ---------------------------------------------------------------------------- issue 8: jobs

	@Test
	void theSineReadsItsAmplitudeAndPhaseAtItsBinInDftFftAndCzt() throws Exception {
		// marks 100..899: N = 800, Hann; DFT bins 10 Hz apart, the FFT expands to 1024 (7.8125 Hz)
		load(sine, 100, 899);
		TestProgram.onEdt(() -> {
			// Hann replaces the rectangle set by load; assertSine still expects the full amplitude
			// A on the bin.
			t.setWindowFunction(t.getIndexOfWindowFuntion("Hann"));
			t.setCZTf0(240);
			// 240..260 Hz in 1 Hz steps gives 21 bins, and 250 Hz is bin 10.
			t.setCZTfN(260);
			t.setCZTdeltaF(1);
		});
		assertSine(transform("DFT"), 25, 401);
		assertSine(transform("FFT"), 32, 513);
		// 800 samples are expanded to the next power of two, 1024.
		assertEquals(1024, t.getFTrunner().getFFTexpandedSize());
		assertEquals(7.8125, t.getEffectiveDeltaF());
		assertSine(transform("CZT"), 10, 21);
	}

	@Test
	void averagedAndStftGiveOneSpectrumPerFrame() throws Exception {
		load(sine, 100, 899);
		TestProgram.onEdt(() -> {
			t.setFTcombine("FT_AVERAGED");
			t.setFTnFrames(3);
			// 320 samples are 10 cycles, so frames start at samples 100, 420 and 740, all at the
			// same phase, and the last one ends at 1539, well inside the file.
			t.setFTstepSamples(320);
		});
		// every frame starts a whole number of cycles later, so the average is the sine itself
		assertSine(transform("FFT"), 32, 513);
		// The averaged result still keeps one entry per frame, even though transform returned only
		// frame 0.
		assertEquals(3, t.getFTresult().length);
		TestProgram.onEdt(() -> {
			t.setFTcombine("FT_STFT");
			// The step of 320 set above stays, so the four frames start at samples 100, 420, 740
			// and 1060, each at the 45 degree phase.
			t.setFTnFrames(4);
		});
		transform("FFT");
		assertEquals(4, t.getFTresult().length);
		for (SpectrumBinList frame : t.getFTresult())
			assertSine(frame, 32, 513);
		// All frames are equal, so the overall STFT maximum matches any single frame, here the
		// last.
		assertEquals(t.getFTresult()[3].getMaxAmpLin(), t.getFTrunner().getOverallSTFTmaxAmpLin(), 1);
	}

	@Test
	void cancelStopsALongDftAndLeavesThePanelUsable() throws Exception {
		// 10 s: a DFT of all 80000 samples takes seconds
		load(wav("long.wav", 10 * RATE), 0, 10 * RATE - 1);
		AbstractButton cancel = null;
		// Run twice so a transform started after a cancel can be cancelled again.
		for (int run = 0; run < 2; run++) {
			TestProgram.onEdt(() -> {
				t.setTransformType("DFT");
				TestProgram.button(t, "Do Transform").doClick();
			});
			JProgressBar bar = TestProgram.onEdt(() -> TestProgram.find(ap.getResultsPanel(), JProgressBar.class, b -> true));
			// Waits for the first progress so Cancel lands while the DFT is working, not before it
			// starts.
			TestProgram.waitFor(() -> bar.getValue() > 0);
			cancel = TestProgram.onEdt(() -> TestProgram.button(ap.getResultsPanel(), "Cancel"));
			// A local copy is needed because the lambda can capture only an effectively final
			// variable.
			AbstractButton c = cancel;
			TestProgram.onEdt(() -> c.doClick());
			TestProgram.waitFor(() -> TestProgram.button(t, "Do Transform").isEnabled());
			assertTrue(t.getFTrunner().isCancelled());
			assertFalse(t.isFTrunning());
			assertTrue(TestProgram.onEdt(() -> TestProgram.button(ap.getReadFilePanel(), "Open...").isEnabled()));
			// A cancelled run leaves frame 0 as an empty spectrum rather than a stale one.
			assertEquals(0, t.getFTresult()[0].getSize());
			assertTrue(TestProgram.onEdt(() -> TestProgram.find(ap.getResultsPanel(), JEditorPane.class, p -> true)
					.getText().contains("FT cancelled")));
		}
		// one Cancel listener however many runs (A21)
		assertEquals(1, cancel.getActionListeners().length);
		// After two cancels an FFT still completes: 80000 samples expand to 131072, giving 131072
		// / 2 + 1 = 65537 bins.
		assertEquals(65537, transform("FFT").getSize());
	}

	// ---------------------------------------------------------------------------- issue 8: rules

	@Test
	void expandedSizeCztRangeAndWindowSum() throws Exception {
		// 400 samples; with 200 of zero padding the DFT is 600 long, while the FFT rounds 600 up
		// to 1024.
		load(sine, 100, 499);
		TestProgram.onEdt(() -> t.setZeroPadding(200));
		transform("DFT");
		assertEquals(600, t.getFTrunner().getFFTexpandedSize());
		transform("FFT");
		assertEquals(1024, t.getFTrunner().getFFTexpandedSize());
		TestProgram.onEdt(() -> t.setZeroPadding(0));
		// Without padding the 400 samples round up to 512, which gives 257 bins.
		assertEquals(257, transform("FFT").getSize());
		// f0 240, fN 260 in steps of 3 Hz: 8 steps, the last at 261 Hz
		TestProgram.onEdt(() -> {
			t.setCZTf0(240);
			t.setCZTfN(260);
			t.setCZTdeltaF(3);
		});
		assertEquals(8, transform("CZT").getSize());
		assertEquals(8, t.getCZTnF());
		// every window reads the sine on its bin centre (25 of 800 samples) with its amplitude
		load(sine, 100, 899);
		// Each window must come within A / 200 = 80 units of the amplitude, that is 0.5 %, and a
		// failure is reported with the window's name.
		for (int w = 0; w < WindowFunction.windowNames.length; w++) {
			// A copy of the loop variable so the lambda can capture it.
			int index = w;
			TestProgram.onEdt(() -> t.setWindowFunction(index));
			assertEquals(A, transform("DFT").getBinByIndex(25).getAmplitudeLin(), A / 200, WindowFunction.windowNames[w]);
		}
	}

	@Test
	void detailsSpectrumAndLogFloors() {
		// the Details spectrum of a Hann window: 0 dB at the peak, side lobes at -31.5 dB
		double[] hann = new WindowFunction().calculateWindowFunction("Hann", 511, 0, 0);
		// Zero-padded to 8192 points, giving 4097 bins whose amplitudes are in dB relative to the
		// peak.
		SpectrumBinList details = FourierTransform.simpleLogFFT(hann, 8192);
		assertEquals(4097, details.getSize());
		assertEquals(0, details.getBinByIndex(0).getAmplitudeLin(), 1e-12);
		// Starting from the floor lets Math.max settle on the largest level in the range.
		double sideLobe = FourierTransform.LOG_FLOOR_DB;
		// Integer division gives bins 33 to 47, which lie between the Hann zeros at 2/511 and
		// 3/511 of 8192 (about 32.1 and 48.1), so they span the first side lobe.
		for (int i = 8192 * 2 / 511 + 1; i < 8192 * 3 / 511; i++)
			sideLobe = Math.max(sideLobe, details.getBinByIndex(i).getAmplitudeLin());
		assertEquals(-31.5, sideLobe, 0.1);
		// no log is ever -infinity or NaN: zero, and zero over zero, give the floor
		assertEquals(FourierTransform.LOG_FLOOR_DB, FourierTransform.toDB(0));
		// Four zeros padded to 8 give zero over zero at bin 0, and the floor comes back in place
		// of NaN.
		assertEquals(FourierTransform.LOG_FLOOR_DB, FourierTransform.simpleLogFFT(new double[4], 8).getBinByIndex(0).getAmplitudeLin());
	}

	// ---------------------------------------------------------------------------- issue 11

	@Test
	void spectrumCsvReadsBackIntoSynthesisAndSendUsesTheBinSpacing() throws Exception {
		load(sine, 100, 899);
		transform("FFT");
		File csv = dir.resolve("spectrum.csv").toFile();
		// The file chooser in TestProgram returns this file instead of asking.
		TestProgram.chooserFile = csv;
		TestProgram.onEdt(() -> TestProgram.button(ap.getExpSpectrumPanel(), "Write CSV").doClick());
		List<String> lines = Files.readAllLines(csv.toPath());
		// The header line without its first four characters is used as the field separator,
		// building the expected rows for frequency, duration and progression.
		String f = String.join(lines.get(0).substring(4), "Frequency", "%f", "8000\n") + String.join(lines.get(0).substring(4),
				"Duration", "1", "%f\n") + String.join(lines.get(0).substring(4), "Progression", "LINEAR", "%f");
		// Rows 2 to 4 must match exactly: base frequency 7.8125 (the FFT bin spacing), start 0.0
		// and duration 0.9.
		assertEquals(List.of(String.format(f, 7.8125, 0.0, 0.9).split("\n")), lines.subList(2, 5));
		// Clears earlier messages so the check below sees only those from Read CSV.
		TestProgram.takeMessages();
		TestProgram.onEdt(() -> TestProgram.button(gui.getSynthParams().getSynthHarmonics(), "Read CSV").doClick());
		assertTrue(TestProgram.takeMessages().stream().noneMatch(m -> m.contains("missing")));
		SpectrumBinList read = gui.getSynthParams().getHarmonicList();
		assertEquals(7.8125, gui.getSynthParams().getFrequency());
		assertEquals(50, read.getSize());
		assertEquals(A, read.getBinByIndex(32).getAmplitudeLin(), 0.5);
		// The synthesis side holds the phase in degrees, 45, where the spectrum held π/4 radians.
		assertEquals(45, read.getBinByIndex(32).getPhase(), 0.1);
		// zero padding 800: bins fs / 1600 = 5 Hz apart, and the sine is sent as partial 50
		TestProgram.onEdt(() -> {
			// 800 + 800 = 1600 points, so bins are 8000 / 1600 = 5 Hz apart and 250 Hz is bin 50.
			t.setZeroPadding(800);
			// 60 exported bins keep bin 50 inside the sent list.
			ap.getExpSpectrumPanel().setNbinsToExp(60);
		});
		transform("DFT");
		// the table is built on the event thread, at once
		assertNotNull(TestProgram.onEdt(() -> {
			TestProgram.button(ap.getExpSpectrumPanel(), "Send to Synthesis").doClick();
			return TestProgram.find(gui.getSynthParams().getSynthHarmonics(), JTextField.class, x -> "A50".equals(x.getName()));
		}));
		assertEquals(5.0, gui.getSynthParams().getFrequency());
		assertEquals(A, gui.getSynthParams().getHarmonicList().getBinByIndex(50).getAmplitudeLin(), 0.5);
	}

	@Test
	void framesKeepAtLeastOneFrameThatFitsAndEveryResultIsFilled() throws Exception {
		// 8000 samples, window 400 from 1000, step 50: the 133rd frame ends on the last sample
		load(sine, 1000, 1399);
		TestProgram.onEdt(() -> {
			t.setFTcombine("FT_STFT");
			t.setFTstepSamples(50);
			t.setFTnFrames(4);
		});
		transform("FFT");
		// 200 is more than fits, so the count is cut to 133.
		type(FRAMES, "200");
		assertEquals(133, t.getFTnFrames());
		assertEquals(133, t.getFTresult().length);
		for (SpectrumBinList frame : t.getFTresult())
			assertNotNull(frame);
		// Find over the emptied frames, then the 133 frames are accepted and transformed
		TestProgram.onEdt(() -> TestProgram.button(ap.getInterpolationPanel(), "Find").doClick());
		transform("FFT");
		assertEquals(133, t.getFTresult().length);
		// The last frame, index 132, is a 512-point FFT of 257 bins.
		assertEquals(257, t.getFTresult()[132].getSize());
		// the window is the whole file: one frame, not none
		load(sine, 0, RATE - 1);
		TestProgram.onEdt(() -> t.setFTcombine("FT_AVERAGED"));
		type(FRAMES, "4");
		assertEquals(1, t.getFTnFrames());
		assertEquals(1, t.getFTresult().length);
	}

	@Test
	void videoAndLoadPeaksStayWithinTheResults() throws Exception {
		load(sine, 100, 899);
		// A single transform, so the result holds one frame.
		transform("FFT");
		TestProgram.onEdt(() -> {
			// as an import of 3 STFT frames leaves them after a single transform
			t.setFTcombine("FT_STFT");
			t.setFTnFrames(3);
			ap.getAnalysisWindow().getSpectrumPanel().getSpectrumPlotPanel().setFrame(2);
			ap.getImExpPanel().getPeaksList().clear();
			// Three peak rows, one per STFT frame, against a result that has only one.
			ap.getImExpPanel().getPeaksList().addAll(List.of(" 32", " 32", " 32"));
		});
		TestProgram.takeMessages();
		TestProgram.onEdt(() -> TestProgram.button(ap.getInterpolationPanel(), "Load Peaks").doClick());
		// Load Peaks refuses and reports it rather than reading frames past the result.
		assertTrue(TestProgram.takeMessages().get(0).contains("more frames than the transform"));
	}

	@Test
	void sendToSynthesisFollowsTheScaleAndAnImportedScaleIsUsed() throws Exception {
		load(sine, 100, 899);
		// Send is enabled only for the linear scale with a current transform; each click below
		// checks one case.
		AbstractButton send = TestProgram.button(ap.getExpSpectrumPanel(), "Send to Synthesis");
		TestProgram.onEdt(() -> TestProgram.button(t, "Log FS").doClick());
		assertFalse(send.isEnabled());
		// Lin without a fresh analysis
		TestProgram.onEdt(() -> TestProgram.button(t, "Lin").doClick());
		assertFalse(send.isEnabled());
		transform("FFT");
		assertTrue(send.isEnabled());
		TestProgram.onEdt(() -> TestProgram.button(t, "Log Rel.").doClick());
		assertFalse(send.isEnabled());
		// The scale can also be set by enum name, as an import does.
		TestProgram.onEdt(() -> t.setFTspectrumScale("SPECTRUM_LOG_FS"));
		assertEquals(AnalyPanelTransform.SpectrumScale.SPECTRUM_LOG_FS, t.getFtLinLog());
		TestProgram.onEdt(() -> t.setFTspectrumScale("SPECTRUM_LINEAR"));
		assertEquals(AnalyPanelTransform.SpectrumScale.SPECTRUM_LINEAR, t.getFtLinLog());
	}

	@Test
	void singleBeforeAnyFileLeavesTheFramesDisabled() throws Exception {
		// A new program with no file opened, separate from the shared one.
		FRTmain fresh = TestProgram.start();
		AnalyPanelTransform panel = fresh.getAnalysisParamsWindow().getTransformPanel();
		TestProgram.onEdt(() -> {
			TestProgram.button(panel, "Averaged").doClick();
			TestProgram.button(panel, "Single").doClick();
		});
		// After Averaged and then Single, the frames field stays disabled even though no file was
		// ever loaded.
		assertFalse(TestProgram.find(panel, JTextField.class, f -> FRAMES.equals(f.getToolTipText())).isEnabled());
	}

	@Test
	void windowShapesAndParametersAreCheckedAndSaved() throws Exception {
		WindowFunction wf = new WindowFunction();
		double[] gauss = wf.calculateWindowFunction("Gaussian", 8, 0.5, 0);
		// An 8-point Gaussian is symmetric end to end and around its middle.
		assertEquals(gauss[0], gauss[7], 1e-12);
		assertEquals(gauss[3], gauss[4], 1e-12);
		// A 2-point Gaussian with parameter 0.5 has the end value exp(-2).
		assertEquals(Math.exp(-2), wf.calculateWindowFunction("Gaussian", 2, 0.5, 0)[0], 1e-12);
		assertEquals(0, wf.calculateWindowFunction("Flat-Top-HFT116D", 512, 0, 0)[0], 1e-12);
		load(sine, 100, 899);
		// Exponential tau 0 is refused and falls back to 0.5
		TestProgram.onEdt(() -> t.setWindowFunction(t.getIndexOfWindowFuntion("Exponential")));
		TestProgram.takeMessages();
		// Tau 0 is not accepted: a message is shown and tau goes back to 0.5.
		type("The tau value controls the time constant", "0");
		assertTrue(TestProgram.takeMessages().get(0).contains("Invalid value in Exponential"));
		assertEquals(0.5, t.getExponentialTau());
		// CZT delta f 0 is refused
		TestProgram.onEdt(() -> {
			// A CZT with delta f 0 is refused at the click, so no job starts.
			t.setCZTdeltaF(0);
			t.setTransformType("CZT");
			TestProgram.button(t, "Do Transform").doClick();
		});
		assertTrue(TestProgram.takeMessages().get(0).contains("delta F must be greater than 0"));
		assertFalse(t.isFTrunning());
		// a Rife-Vincent III rank is exported as set
		TestProgram.onEdt(() -> t.setWindowFunction(t.getIndexOfWindowFuntion("Rife-Vincent III")));
		type("The rank of Rife-Vincent class III window - an integer between 2 and 4.", "3");
		File config = dir.resolve("rv3.config").toFile();
		TestProgram.chooserFile = config;
		TestProgram.onEdt(() -> TestProgram.button(gui.getImExpPanel(), "Export").doClick());
		// The exported configuration holds the rank as a key=value line.
		assertTrue(Files.readAllLines(config.toPath()).contains("ANALY_TRANSFORM_RV3RANK=3"));
	}

	// ---------------------------------------------------------------------------- issue 15

	@Test
	void fewerFramesAtALaterFrameMark1HereAtTheStartAndAWideDecaySpanEndNormally() throws Exception {
		// 400-sample window, step 400, 10 frames: the last one ends at 3999, inside the file.
		load(sine, 0, 399);
		TestProgram.onEdt(() -> {
			t.setFTcombine("FT_STFT");
			t.setFTstepSamples(400);
			t.setFTnFrames(10);
		});
		transform("FFT");
		// >> jumps to the last frame, 9.
		TestProgram.onEdt(() -> TestProgram.button(ap.getAnalysisWindow().getVideoPanel(), ">>").doClick());
		assertEquals(9, ap.getAnalysisWindow().getSpectrumPanel().getSpectrumPlotPanel().getShownFrame());
		// The count drops to 3 while frame 9 is shown, then Find runs on the shortened set.
		type(FRAMES, "3");
		TestProgram.onEdt(() -> TestProgram.button(ap.getInterpolationPanel(), "Find").doClick());
		// With frames no longer matching the result, Send stays disabled.
		assertFalse(TestProgram.button(ap.getExpSpectrumPanel(), "Send to Synthesis").isEnabled());

		// a freshly opened long file: Mark2 (sample 10) is in the first pixel column
		TestProgram.open(gui, wav("marks.wav", 10 * RATE));
		InputPanel ft = ap.getAnalysisWindow().getFtInputPanel();
		TestProgram.onEdt(() -> {
			// A right-button click in the middle of the input panel opens its popup menu.
			ft.dispatchEvent(new MouseEvent(ft, MouseEvent.MOUSE_CLICKED, 0, 0, ft.getWidth() / 2, ft.getHeight() / 2, 1,
					false, MouseEvent.BUTTON3));
			// The open popup is the first element of the current menu selection path.
			JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			TestProgram.button(menu, "Mark1 here").doClick();
		});
		// The click was in mid-panel, yet Mark1 lands on sample 0.
		assertEquals(0, ft.getMark1Samples());

		// decay marks 0..10 and a span of 441: Mark1 moves to 221 and Mark2 with it
		AnalyPanelDecay decay = ap.getDecayPanel();
		TestProgram.onEdt(() -> {
			TestProgram.button(ap.getViewPanel(), "Decay").doClick();
			decay.setDecaySpan(441);
			TestProgram.button(decay, "Do Decay").doClick();
		});
		// Waits for both the worker flag and the button, so the result is read only after the
		// panel has been re-enabled.
		TestProgram.waitFor(() -> !decay.isDecayRunning() && TestProgram.button(decay, "Do Decay").isEnabled());
		assertEquals(1, decay.getAvgWave().length);
		// Switches the view back so later tests start from the transform view.
		TestProgram.onEdt(() -> TestProgram.button(ap.getViewPanel(), "Decay").doClick());
	}

	@Test
	void aCztSpectrumIsWrittenAndSentAtItsOwnFrequencies() throws Exception {
		// CZT 230..300 Hz in 1 Hz steps: the 250 Hz sine is bin 20, factor 250 of 1 Hz
		load(sine, 100, 899);
		TestProgram.onEdt(() -> {
			// 230..300 Hz in 1 Hz steps gives 71 bins; 250 Hz is bin 20.
			t.setCZTf0(230);
			t.setCZTfN(300);
			t.setCZTdeltaF(1);
		});
		transform("CZT");
		// The same file serves the Write CSV and the Read CSV that follows it.
		TestProgram.chooserFile = dir.resolve("czt.csv").toFile();
		TestProgram.onEdt(() -> {
			TestProgram.button(ap.getExpSpectrumPanel(), "Write CSV").doClick();
			TestProgram.button(gui.getSynthParams().getSynthHarmonics(), "Read CSV").doClick();
		});
		// The first pass checks what Read CSV loaded; the second sends the spectrum directly and
		// checks the same bin again.
		for (String way : List.of("Read CSV", "Send to Synthesis")) {
			if (way.startsWith("Send"))
				TestProgram.onEdt(() -> TestProgram.button(ap.getExpSpectrumPanel(), way).doClick());
			SpectrumBinList h = gui.getSynthParams().getHarmonicList();
			// Frequency factor times base frequency must give 250 Hz, whichever way the spectrum
			// arrived.
			assertEquals(250, h.getBinByIndex(20).getFreqFactor() * gui.getSynthParams().getFrequency(), 1e-6, way);
			assertEquals(A, h.getBinByIndex(20).getAmplitudeLin(), 0.5, way);
		}
	}

	// ---------------------------------------------------------------------------- issue 20

	@Test
	void closingTheOverwriteQuestionKeepsTheSpectrumFile() throws Exception {
		load(sine, 100, 899);
		transform("FFT");
		File csv = Files.writeString(dir.resolve("kept.csv"), "kept").toFile();
		TestProgram.chooserFile = csv;
		// CLOSED_OPTION answers the overwrite question as if its window had been closed.
		TestProgram.answer = JOptionPane.CLOSED_OPTION;
		// The finally block puts Yes back so other tests that write over a file are not left with
		// this answer.
		try {
			TestProgram.onEdt(() -> TestProgram.button(ap.getExpSpectrumPanel(), "Write CSV").doClick());
		} finally {
			TestProgram.answer = JOptionPane.YES_OPTION;
		}
		assertEquals("kept", Files.readString(csv.toPath()));
	}
}
