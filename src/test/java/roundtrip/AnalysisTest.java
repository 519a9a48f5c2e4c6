/*
 * Drives the running program through its Analysis tab from JUnit. It writes small WAV and AIFF
 * files into a temporary folder, opens them and clicks buttons on the Swing event thread. It then
 * checks the decoded samples, window titles, reported text and decay results. One program instance
 * and its panels are shared by all tests, so a channel, open file or view setting left by one test
 * carries into the next. Only loadMarksWaitsForImportedMarksAndAWindow is ordered to run first,
 * because its first check expects Load Marks still disabled. The helpers wrap TestProgram calls
 * for clicking, finding showing windows, reading result text and editing an exported
 * configuration.
 */
package roundtrip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The Analysis tab's input (Open, Reread, Info, synthesis, decay) and the slips mended in it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AnalysisTest {

	static FRTmain gui;
	static AnalysisParameters ap;
	static AnalyPanelReadFile readFile;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		// Started once for the class; the static fields hold the same window and panels for every
		// test.
		gui = TestProgram.start();
		ap = gui.getAnalysisParamsWindow();
		readFile = ap.getReadFilePanel();
	}

	// ---- helpers ----

	static double[] channel(int[][] frames, int c) {
		// Column c of the frames as doubles, the form getAudioLin returns.
		return Arrays.stream(frames).mapToDouble(f -> f[c]).toArray();
	}

	static void click(java.awt.Container root, String text) throws Exception {
		TestProgram.onEdt(() -> TestProgram.button(root, text).doClick());
	}

	static List<Window> showing(Class<?> type) {
		// Windows of the given type that are showing now. Tests compare a list taken before a
		// click with one taken after it to find the window the click opened.
		return Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing())
				.collect(Collectors.toList());
	}

	static String results() throws Exception {
		return TestProgram.onEdt(() -> {
			// Takes the first JEditorPane found in the results panel and returns its whole
			// document text.
			JEditorPane pane = TestProgram.find(ap.getResultsPanel(), JEditorPane.class, p -> true);
			return pane.getDocument().getText(0, pane.getDocument().getLength());
		});
	}

	/** Exports the parameters, then rewrites the keys given as "KEY=value" before importing them. */
	static void exportEditImport(String... lines) throws Exception {
		// Setting TestProgram.chooserFile before each click names the file that Export writes and
		// Import reads.
		File config = dir.resolve("edit.config").toFile();
		TestProgram.chooserFile = config;
		click(gui.getImExpPanel(), "Export");
		List<String> text = Files.readAllLines(config.toPath());
		for (String line : lines)
			text.replaceAll(l -> l.startsWith(line.substring(0, line.indexOf('=') + 1)) ? line : l);
		Files.write(config.toPath(), text);
		click(gui.getImExpPanel(), "Import");
	}

	/** A decaying 400 Hz sine at 8000 Hz: its level falls 20·log10(e^3) = 26.06 dB a second. */
	static File decayingSine(String name, int n) throws Exception {
		return TestProgram.wav(dir.resolve(name).toFile(), 16, 8000,
				TestProgram.frames(n, i -> new int[] {
						(int) Math.round(16000 * Math.exp(-3.0 * i / 8000) * Math.sin(Math.PI * i / 10)) }));
	}

	// ---- issue 6: the jobs ----

	@Test
	void openRereadInfoAndASecondFileReplacingTheWindow() throws Exception {
		int[][] stereo = TestProgram.frames(16, i -> new int[] { 100 * i, -7 * i });
		File f = TestProgram.wav(dir.resolve("stereo16.wav").toFile(), 16, 8000, stereo);
		// Channel 1 holds -7 * i, so its values differ from channel 0 and show which channel was
		// read.
		TestProgram.onEdt(() -> readFile.setChannel(1));
		TestProgram.open(gui, f);
		RawWavFile wave = readFile.getRawWave();
		assertEquals(16, wave.getFrameLength());
		assertEquals(8000, wave.getSampleRate());
		assertArrayEquals(channel(stereo, 1), wave.getAudioLin());
		AnalysisWindow first = ap.getAnalysisWindow();
		assertEquals("Analysis: " + f.getAbsolutePath() + " Channel 1", first.getTitle());
		assertEquals(f.getParent(), readFile.getFileDir());

		// A channel the file lacks reads channel 0.
		TestProgram.onEdt(() -> readFile.setChannel(5));
		click(readFile, "Reread");
		assertArrayEquals(channel(stereo, 0), readFile.getRawWave().getAudioLin());
		assertEquals("Analysis: " + f.getAbsolutePath() + " Channel 0", ap.getAnalysisWindow().getTitle());
		// Reread built a new analysis window and disposed of the old one.
		assertFalse(first.isDisplayable());

		List<Window> before = showing(FileInfo.class);
		click(readFile, "Info");
		// The FileInfo window missing from the earlier list is the one Info just opened.
		Window info = showing(FileInfo.class).stream().filter(w -> !before.contains(w)).findFirst().get();
		String text = TestProgram.onEdt(() -> {
			JEditorPane pane = TestProgram.find((FileInfo) info, JEditorPane.class, p -> true);
			return pane.getDocument().getText(0, pane.getDocument().getLength());
		});
		// Channel 0 peaks at 100 * 15 = 1500, and 20·log10(1500/32768) = -26.79 dBFS.
		assertTrue(text.contains("8000 Hz") && text.contains("1500 (-26.79 dBFS)"), text);

		AnalysisWindow second = ap.getAnalysisWindow();
		TestProgram.open(gui,
				TestProgram.wav(dir.resolve("mono8.wav").toFile(), 8, 8000, TestProgram.frames(4, i -> new int[] { i })));
		assertTrue(ap.getAnalysisWindow().isShowing());
		// Opening a second file disposes of both the previous analysis window and the Info window.
		assertFalse(second.isDisplayable());
		assertFalse(info.isDisplayable());
	}

	@Test
	void decodingRulesUnsignedEightBit24BitAndBigEndian() throws Exception {
		// Channel 1 of each set holds the format's two extremes: -128 and 127 for 8-bit, -8388608
		// and 8388607 for 24-bit, -32768 and 32767 for 16-bit. So the expected maximum absolute
		// sample is 128, 8388608 or 32768.
		int[][] eight = { { -128, 127 }, { 0, -127 }, { 127, -128 }, { 1, -1 } };
		int[][] twentyFour = { { 1, -8388608 }, { 2, 8388607 }, { 3, -1 }, { 4, 65536 } };
		// 258 has two different non-zero bytes, so reading them in the wrong order would give 513
		// and fail the check.
		int[][] bigEndian = { { 0, 258 }, { 0, -2 }, { 0, -32768 }, { 0, 32767 } };
		File aiff = dir.resolve("big.aiff").toFile();
		ByteBuffer be = ByteBuffer.allocate(16);
		for (int[] frame : bigEndian)
			be.putShort((short) frame[0]).putShort((short) frame[1]);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(be.array()),
				new AudioFormat(8000, 16, 2, true, true), 4), AudioFileFormat.Type.AIFF, aiff);
		// Confirms that the written AIFF really stores big-endian samples, so this case tests that
		// byte order.
		assertTrue(AudioSystem.getAudioFileFormat(aiff).getFormat().isBigEndian());
		TestProgram.onEdt(() -> readFile.setChannel(1));
		for (Object[] c : new Object[][] { { TestProgram.wav(dir.resolve("eight.wav").toFile(), 8, 8000, eight), eight, 128.0 },
				{ TestProgram.wav(dir.resolve("t24.wav").toFile(), 24, 8000, twentyFour), twentyFour, 8388608.0 },
				{ aiff, bigEndian, 32768.0 } }) {
			TestProgram.open(gui, (File) c[0]);
			assertArrayEquals(channel((int[][]) c[1], 1), readFile.getRawWave().getAudioLin(), c[0].toString());
			assertEquals(c[2], readFile.getRawWave().getMaxAbsSample());
		}
	}

	@Test
	void anUnreadableFileLeavesTheProgramAsItWas() throws Exception {
		File good = TestProgram.wav(dir.resolve("good.wav").toFile(), 16, 8000,
				TestProgram.frames(8, i -> new int[] { i }));
		TestProgram.open(gui, good);
		RawWavFile wave = readFile.getRawWave();
		// Decay is a toggle, so it is clicked only when the view is off.
		if (!ap.getViewPanel().isShowDecay())
			click(ap.getViewPanel(), "Decay");
		File bad = dir.resolve("bad.wav").toFile();
		Files.writeString(bad.toPath(), "not a wav file\n".repeat(10));
		// Drains the earlier messages so that the first message taken next comes from this open.
		TestProgram.takeMessages();
		TestProgram.open(gui, bad);
		assertTrue(TestProgram.takeMessages().get(0).contains("Not a readable WAV file"));
		// The failed open keeps the previous wave object, path and source.
		assertSame(wave, readFile.getRawWave());
		assertEquals(good.getAbsolutePath(), readFile.getFilePath());
		assertFalse(readFile.isFromSynth());
		// The failed load disposed the window, so nothing may act on it any more.
		assertNull(ap.getAnalysisWindow());
		assertFalse(TestProgram.button(ap.getDecayPanel(), "Do Decay").isEnabled());
	}

	@Test
	void sendToAnalysisLoadsTheSynthesisedSoundAndShowsTheTab() throws Exception {
		SynthesisParameters synth = gui.getSynthParams();
		TestProgram.onEdt(gui::showSynthesisTab);
		if (TestProgram.button(synth, "Auto-Play").isSelected())
			click(synth, "Auto-Play"); // no sound, so no late message from the player
		// The harmonics list is rebuilt in the background, so the button is held, not looked up.
		javax.swing.AbstractButton send = TestProgram.button(synth, "Send to Analysis");
		click(synth, "Odd");
		// Waits until Send to Analysis is enabled after the background rebuild that Odd started.
		TestProgram.waitFor(send::isEnabled);
		TestProgram.onEdt(() -> send.doClick());
		assertTrue(readFile.isFromSynth());
		byte[] sound = synth.getSynthesisWindow().getWave().getSound();
		double[] lin = readFile.getRawWave().getAudioLin();
		assertEquals(sound.length / 2, lin.length);
		assertEquals(synth.getSampleRate(), readFile.getRawWave().getSampleRate());
		for (int i = 0; i < lin.length; i += 997)
			assertEquals((short) ((sound[2 * i + 1] << 8) | (sound[2 * i] & 0xFF)), lin[i]);
		// Index 1 of the first JTabbedPane found must be selected after sending.
		assertEquals(1, (int) TestProgram.onEdt(() -> TestProgram.find(gui, JTabbedPane.class, t -> true).getSelectedIndex()));
		assertTrue(results().contains("From Synthesis"));
		assertEquals("Analysis: From Synthesis Channel 0", ap.getAnalysisWindow().getTitle());
	}

	@Test
	void doDecayFitsTheAveragedCurveWithAvgRmsLinAndLogRel() throws Exception {
		TestProgram.open(gui, decayingSine("decay.wav", 8000));
		if (!ap.getViewPanel().isShowDecay())
			click(ap.getViewPanel(), "Decay");
		AnalyPanelDecay decay = ap.getDecayPanel();
		for (String[] mode : new String[][] { { "Avg.", "Lin" }, { "RMS", "Log Rel." } }) {
			TestProgram.onEdt(() -> {
				// Marks at 500 and 7000 give an averaged wave of 7000 - 500 + 1 = 6501 values.
				ap.getAnalysisWindow().getDecayInputPanel().setMark1Samples(500);
				ap.getAnalysisWindow().getDecayInputPanel().setMark2Samples(7000);
				decay.setDecaySpan(101);
				TestProgram.button(decay, mode[0]).doClick();
				TestProgram.button(decay, mode[1]).doClick();
				TestProgram.button(decay, "Do Decay").doClick();
			});
			// Do Decay runs in the background; the results are read only once it has finished and
			// the button is enabled again.
			TestProgram.waitFor(() -> !decay.isDecayRunning() && TestProgram.button(decay, "Do Decay").isEnabled());
			assertEquals(6501, decay.getAvgWave().length);
			// Both modes must give the sine's decay slope within 0.3 dB per second.
			assertEquals(-26.06, decay.getDecayGradientDB(), 0.3, Arrays.toString(mode));
		}
	}

	@Test
	void theChannelIsKeptByExportAndImport() throws Exception {
		TestProgram.onEdt(() -> readFile.setChannel(1));
		TestProgram.chooserFile = dir.resolve("channel.config").toFile();
		click(gui.getImExpPanel(), "Export");
		// This change to channel 0 is never exported, so Import must bring back channel 1.
		TestProgram.onEdt(() -> readFile.setChannel(0));
		click(gui.getImExpPanel(), "Import");
		assertEquals(1, readFile.getChannel());
	}

	// ---- issue 12: the mended rules ----

	@Test
	@Order(1)
	void loadMarksWaitsForImportedMarksAndAWindow() throws Exception {
		// No marks have been imported yet, so Load Marks must start disabled.
		TestProgram.open(gui, decayingSine("marks.wav", 2000));
		AnalyPanelTransform transform = ap.getTransformPanel();
		assertFalse(TestProgram.button(transform, "Load Marks").isEnabled());
		exportEditImport("ANALY_MARKS_MARK1_INPUT_SAMPLE=100", "ANALY_MARKS_MARK2_INPUT_SAMPLE=200",
				"ANALY_MARKS_MARK1_DECAY_SAMPLE=300", "ANALY_MARKS_MARK2_DECAY_SAMPLE=400");
		InputPanel ft = ap.getAnalysisWindow().getFtInputPanel();
		InputPanel decay = ap.getAnalysisWindow().getDecayInputPanel();
		TestProgram.onEdt(() -> {
			// The marks are first moved away from the imported values, so Load Marks must visibly
			// put them back.
			ft.setMark2Samples(1500);
			decay.setMark1Samples(0);
			TestProgram.button(transform, "Load Marks").doClick();
		});
		assertEquals(List.of(100, 200, 300, 400),
				List.of(ft.getMark1Samples(), ft.getMark2Samples(), decay.getMark1Samples(), decay.getMark2Samples()));
		File bad = dir.resolve("bad2.wav").toFile();
		Files.writeString(bad.toPath(), "x");
		// A one-byte file fails to load and leaves no analysis window.
		TestProgram.open(gui, bad);
		click(transform, "Load Marks"); // no window: nothing to set, and no exception
	}

	@Test
	void anInvalidImportedWindowFunctionIsReportedByName() throws Exception {
		TestProgram.takeMessages();
		exportEditImport("ANALY_TRANSFORM_WINDOW_FUNCTION=Hanning");
		List<String> invalid = TestProgram.takeMessages().stream().filter(m -> m.contains("Invalid"))
				.collect(Collectors.toList());
		assertEquals(1, invalid.size(), invalid.toString());
		// The rejected name must be reported exactly once, at the end of the message.
		assertTrue(invalid.get(0).endsWith("Invalid window function in properties Hanning"));
	}

	@Test
	void everyDecayRunEndsAndLeavesOpenFree() throws Exception {
		TestProgram.open(gui, decayingSine("last.wav", 4800));
		if (!ap.getViewPanel().isShowDecay())
			click(ap.getViewPanel(), "Decay");
		AnalyPanelDecay decay = ap.getDecayPanel();
		// Decay view switched off by an import while Do Decay is enabled: the run does nothing.
		TestProgram.onEdt(() -> {
			ap.getViewPanel().setShowDecay(false);
			// With the decay view off, the run does no work, but it must still end and mark itself
			// stopped.
			TestProgram.button(decay, "Do Decay").doClick();
		});
		TestProgram.waitFor(() -> !decay.isDecayRunning());
		assertTrue(decay.isDecayStopped());
		click(ap.getViewPanel(), "Decay");
		// Mark 2 on the last sample: the span around it must stay inside the wave.
		TestProgram.onEdt(() -> {
			ap.getAnalysisWindow().getDecayInputPanel().setMark2Samples(4799);
			// A span of 3 reaches one sample on either side of mark 2. At 4799, the last of 4800
			// samples, it would pass the end, so mark 2 must end at 4798.
			decay.setDecaySpan(3);
			TestProgram.button(decay, "Do Decay").doClick();
		});
		TestProgram.waitFor(() -> !decay.isDecayRunning() && TestProgram.button(decay, "Do Decay").isEnabled());
		assertEquals(4798, ap.getAnalysisWindow().getDecayInputPanel().getMark2Samples());
	}

	@Test
	void shiftLeftWithMark1AtTheViewsLeftEdgeMovesNeitherMark() throws Exception {
		TestProgram.open(gui, decayingSine("edge.wav", 8000));
		InputPanel ft = ap.getAnalysisWindow().getFtInputPanel();
		TestProgram.onEdt(() -> {
			// Mark 1 at sample 0, the left edge of the whole wave, and mark 2 at 4000.
			ft.setMark1Samples(0);
			ft.setMark2Samples(4000);
			ft.markMovedActions();
		});
		// Select mark 1 by clicking along the panel until Shift+Right moves the pair.
		TestProgram.waitFor(() -> {
			// Clicks along the left third of the panel until one click selects mark 1. Shift+Right
			// then moves both marks one sample right, to 1 and 4001, which ends the loop.
			for (int x = 0; x < ft.getWidth() / 3 && ft.getMark1Samples() == 0; x++) {
				ft.dispatchEvent(new MouseEvent(ft, MouseEvent.MOUSE_CLICKED, 0, 0, x, ft.getHeight() / 2, 1, false,
						MouseEvent.BUTTON1));
				key(ft, KeyEvent.VK_RIGHT);
			}
			return ft.getMark1Samples() == 1;
		});
		assertEquals(4001, ft.getMark2Samples());
		TestProgram.onEdt(() -> {
			// The first Shift+Left returns the pair to 0 and 4000. The second comes with mark 1 at
			// the left edge and must move neither mark.
			key(ft, KeyEvent.VK_LEFT);
			key(ft, KeyEvent.VK_LEFT);
		});
		assertEquals(List.of(0, 4000), List.of(ft.getMark1Samples(), ft.getMark2Samples()));
	}

	static void key(Component c, int code) {
		// A KEY_PRESSED event for the given key with Shift held, timestamped 0.
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	void theWindowSizeRowGivesTheDurationOfTheMarkedWindow() throws Exception {
		TestProgram.open(gui, decayingSine("window.wav", 8000));
		AnalyPanelTransform transform = ap.getTransformPanel();
		TestProgram.onEdt(() -> {
			ap.getAnalysisWindow().getFtInputPanel().setMark1Samples(0);
			ap.getAnalysisWindow().getFtInputPanel().setMark2Samples(999);
			ap.getAnalysisWindow().getFtInputPanel().markMovedActions();
			// No padding and a single FFT over the marked samples 0 to 999, which is 1000 samples.
			transform.setZeroPadding(0);
			transform.setFTcombine("FT_SINGLE");
			transform.setTransformType("FFT");
			TestProgram.button(transform, "Do Transform").doClick();
		});
		TestProgram.waitFor(() -> !transform.isFTrunning() && !transform.isFTstopped());
		String text = results();
		// 1000 samples / 8000 Hz = 0.125 s for the marked window, and 1024 / 8000 = 0.128 s for
		// the 1024-sample row.
		assertTrue(text.contains("1000 samples = " + Utils.formatShortTime(0.125)), text);
		assertTrue(text.contains("1024 samples = " + Utils.formatShortTime(0.128)), text);
	}
}
