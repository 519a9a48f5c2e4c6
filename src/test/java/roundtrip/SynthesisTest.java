/*
 * Drives the Synthesis tab on one shared program: a first Redraw is waited on, and before each
 * test the frequency, rate, sample size, duration, decay and noise go back to a known state.
 * Helpers replace the harmonics list or type into its table, then call settle, which waits until
 * Save is enabled and the table's fields match the list. That is taken as the sign that the newest
 * wave and sound are ready. Waves are checked against sum, the list's own series computed in the
 * test. Sounds are read as 16-bit little-endian samples. File tests point TestProgram's chooser at
 * a temporary file and read back what the program wrote.
 */
package roundtrip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Synthesis tab: the wave, its figures and sound, the harmonics table and its files. */
class SynthesisTest {

	static FRTmain gui;
	static SynthesisParameters params;

	@BeforeAll
	static void start() throws Exception {
		gui = TestProgram.start();
		params = gui.getSynthParams();
		// Forces one wave and sound to exist before any test reads them.
		TestProgram.onEdt(() -> TestProgram.button(params, "Redraw").doClick());
		settle();
	}

	@BeforeEach
	void defaults() throws Exception {
		TestProgram.onEdt(() -> {
			// Tests rely on these numbers: 440 Hz at 44000 samples a second is 100 samples a
			// cycle, and one second of 16-bit mono sound is 88000 bytes.
			params.setFrequency(440);
			params.setSampleRate(44000);
			params.getSynthSound().setSampleSize(16);
			params.setSoundDuration(1);
			params.setT60(0);
			params.setNoiseOn(false);
			gui.showSynthesisTab();
		});
		// Drops messages left by earlier tests so each test sees only its own.
		TestProgram.takeMessages();
	}

	static SynthesisedWave wave() {
		return params.getSynthesisWindow().getWave();
	}

	/** Waits for the newest sound and for the table to show the list. */
	static void settle() throws Exception {
		// Save being enabled is taken as the sign that the sound for the newest list exists. The
		// table check keeps a test from reading fields that belong to an older list.
		TestProgram.waitFor(() -> TestProgram.button(params, "Save").isEnabled() && tableShowsList());
	}

	static boolean tableShowsList() {
		SpectrumBinList h = params.getHarmonicList();
		// i runs up to the size inclusive: fields F0 to F(n-1) must exist and F(n) must not, so a
		// stale extra row fails. With two bins, F0 and F1 must exist and F2 must be absent.
		for (int i = 0; i <= h.getSize(); i++) {
			JTextField f = field("F" + i), a = field("A" + i);
			if ((f == null) != (i == h.getSize()))
				return false;
			// The fields show rounded text, so the values are compared within 1e-4 rather than
			// exactly.
			if (f != null && (Math.abs(Double.parseDouble(f.getText()) - h.getBinByIndex(i).getFreqFactor()) > 1e-4
					|| Math.abs(Double.parseDouble(a.getText()) - h.getBinByIndex(i).getAmplitudeLin()) > 1e-4))
				return false;
		}
		return true;
	}

	static JTextField field(String name) {
		// Table fields are found by their component names, "F", "A" or "P" followed by the row.
		return TestProgram.find(params.getSynthHarmonics(), JTextField.class, f -> name.equals(f.getName()));
	}

	/** Replaces the harmonics by {frequency, amplitude, phase} triples, as an import does. */
	static void setHarmonics(double... fap) throws Exception {
		SpectrumBinList h = new SpectrumBinList();
		// Each triple becomes SpectrumBin(frequency, amplitude, 0, 0, phase, 0). The argument
		// count must be a multiple of 3, or fap[i + 1] or fap[i + 2] runs past the end.
		for (int i = 0; i < fap.length; i += 3)
			h.addSpectrumBin(new SpectrumBin(fap[i], fap[i + 1], 0, 0, fap[i + 2], 0));
		TestProgram.onEdt(() -> params.setHarmonicsList(h));
		settle();
	}

	/** Types the text into the table field and moves the focus on. */
	static void edit(String name, String text) throws Exception {
		TestProgram.onEdt(() -> {
			JTextField f = field(name);
			// setText alone does not commit the value. The program's own focus listeners, those in
			// the roundtrip package, are called directly, so no real focus change is needed and
			// Swing's own listeners are left out.
			f.setText(text);
			for (FocusListener l : f.getFocusListeners())
				if (l.getClass().getName().startsWith("roundtrip."))
					l.focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST));
		});
		settle();
	}

	static void click(String text) throws Exception {
		TestProgram.onEdt(() -> TestProgram.find(gui, AbstractButton.class,
				b -> b.getText().replaceAll("[\u2b61\u2b63]", "").equals(text) && b.isShowing()).doClick());
	}

	/** The list's wave at the angle in degrees: DC plus a sin(f theta + phase). */
	static double sum(double theta) {
		double y = 0;
		SpectrumBinList h = params.getHarmonicList();
		for (int k = 0; k < h.getSize(); k++) {
			SpectrumBin b = h.getBinByIndex(k);
			// A frequency factor of 0 is the DC term and adds just its amplitude. The phase is in
			// degrees, the same as theta.
			y += b.getAmplitudeLin() * (b.getFreqFactor() == 0 ? 1
					: Math.sin(Math.toRadians(b.getFreqFactor() * theta + b.getPhase())));
		}
		return y;
	}

	static void assertWaveIsTheList() {
		double[] w = wave().getWave();
		for (int i = 0; i < w.length; i++)
			assertEquals(sum(360.0 * i / w.length), w[i], 1e-9);
	}

	static int sample16(byte[] s, int n) {
		// The low byte is masked to unsigned and the high byte is sign-extended by the shift.
		// Bytes 0xff then 0x7f give 32767.
		return (s[2 * n] & 0xff) | (s[2 * n + 1] << 8);
	}

	// ---------------------------------------------------------------------------------------------
	// Issue 5: the jobs

	@Test
	void oneHarmonicOfAmplitudeOneDrawsTheUnitCircleAndASineSound() throws Exception {
		setHarmonics(1, 1, 0);
		SynthesisedWave w = wave();
		double[] x = w.getFigureX(), y = w.getFigureY(), cx = w.getConstructorX();
		int n = x.length;
		assertEquals(n, w.getWave().length);
		assertEquals(1, w.getMaxAmplitude(), 1e-3);
		assertWaveIsTheList();
		for (int i = 0; i < n; i++) {
			assertEquals(1, x[i] * x[i] + y[i] * y[i], 1e-9);
			// the single vector reaching the wave is the circle's own radius; none at 0 degrees
			assertEquals(i == 0 || 2 * i == n ? Double.NaN : x[i], cx[i], 1e-9);
		}
		// At 30 degrees the first vector is {sqrt(0.75), 0.5, 1}, that is cos 30 and sin 30
		// followed by 1.
		assertArrayEquals(new double[] { Math.sqrt(0.75), 0.5, 1 }, w.getFigureVectors(30)[0], 1e-12);
		SynthesisWindow window = params.getSynthesisWindow();
		// The scale makes the wave's full span, twice the peak, fill the effective height.
		assertEquals(window.getEffectiveHeight() / (2 * w.getMaxAmplitude()), window.getScale(), 1e-9);

		// 440 Hz at 44000 Hz is 100 samples a cycle, peaking at full scale at sample 25
		byte[] s = w.getSound();
		assertEquals(88000, s.length);
		assertEquals(440, w.getRealFrequency(), 1e-12);
		assertEquals(0, sample16(s, 0));
		assertEquals(32767, sample16(s, 25));
		// Sample 43975 is 439 cycles plus 75 samples, three quarters of a cycle, where the sine is
		// at its trough.
		assertEquals(-32767, sample16(s, 43975));
	}

	@Test
	void theConstructorIsLeftOutWhereNoForwardVectorReachesTheWave() throws Exception {
		// Restored at the end of the test, not in a finally, so a failure above leaves it off for
		// later tests.
		TestProgram.onEdt(() -> params.getSynthView().setDisplayConDC(false));
		setHarmonics(1, 1, 0, 0, 0.5, 0);
		SynthesisedWave w = wave();
		assertEquals(0.5, w.getTotalDC(), 1e-12);
		// A unit sine plus 0.5 DC peaks at 1.5.
		assertEquals(1.5, w.getMaxAmplitude(), 1e-3);
		double[] cx = w.getConstructorX(), cy = w.getConstructorY();
		for (int i = 0; i < cx.length; i++) {
			double sin = Math.sin(2 * Math.PI * i / cx.length);
			// No constructor is expected where sin is zero or where cy lies on the other side of
			// the axis from sin. In those columns cx must be NaN, never infinite.
			boolean none = Math.abs(sin) < 1e-9 || cy[i] * sin < 0;
			assertEquals(none, Double.isNaN(cx[i]), "column " + i);
			assertFalse(Double.isInfinite(cx[i]));
		}
		assertArrayEquals(new double[] { 0, 0.5, 0.5 }, w.getFigureVectors(0)[0]);
		TestProgram.onEdt(() -> params.getSynthView().setDisplayConDC(true));
	}

	@Test
	void playStopAndTheVolumeSliderDriveTheClip() throws Exception {
		setHarmonics(1, 1, 0);
		TestProgram.onEdt(() -> {
			// Play is clicked on the event thread, so the clip must already be open when the click
			// returns, with Stop enabled.
			TestProgram.find(params.getSynthSound(), AbstractButton.class, b -> "\u25B6".equals(b.getText())).doClick();
			Clip clip = openClip();
			assertTrue(TestProgram.find(params.getSynthSound(), AbstractButton.class,
					b -> "\u23F9".equals(b.getText())).isEnabled());
			params.getSynthSound().setVolSlider(100);
			FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
			// The clip's gain follows getGainDB but is capped at the control's maximum.
			assertEquals(Math.min(gain.getMaximum(), params.getGainDB()), gain.getValue(), 0.01);
			TestProgram.find(params.getSynthSound(), AbstractButton.class, b -> "\u23F9".equals(b.getText())).doClick();
			assertFalse(clip.isOpen());
			params.getSynthSound().setVolSlider(10);
		});
	}

	static Clip openClip() {
		// Any open Clip on any mixer counts, so another program's open clip could also satisfy
		// this.
		for (Mixer.Info info : AudioSystem.getMixerInfo())
			for (Line line : AudioSystem.getMixer(info).getSourceLines())
				if (line instanceof Clip clip && clip.isOpen())
					return clip;
		throw new AssertionError("no clip open");
	}

	@Test
	void theDecayFadesTheSoundAndNoiseStaysAsAFloor() throws Exception {
		TestProgram.onEdt(() -> params.setT60(0.1));
		setHarmonics(1, 1, 0);
		byte[] s = wave().getSound();
		// -60 dB in 0.1 s: 44 cycles on, the same point of the cycle is a thousandth
		assertTrue(sample16(s, 25) > 30000);
		// 4425 is sample 25 plus 44 cycles of 100 samples, 0.1 s on, where the sound is 60 dB, a
		// thousandth, down. The tolerance of 1 allows for rounding to whole samples.
		assertEquals(sample16(s, 25) / 1000.0, sample16(s, 4425), 1);
		// From 0.909 s on, the decayed sound has rounded to silence.
		for (int n = 40000; n < 44000; n++)
			assertEquals(0, sample16(s, n));

		TestProgram.onEdt(() -> {
			params.setNoiseOn(true);
			// The noise flag is followed by an explicit redraw, and settle waits for the new
			// sound.
			params.reDrawActions();
		});
		settle();
		s = wave().getSound();
		int tail = 0;
		for (int n = 40000; n < 44000; n++)
			tail = Math.max(tail, Math.abs(sample16(s, n)));
		// Above 3000 shows a noise floor survives the decay. Below 32767 shows the floor is not at
		// full scale.
		assertTrue(tail > 3000 && tail < 32767, "noise floor " + tail);
	}

	@Test
	void saveWritesAWavOfTheChosenRateSizeAndLength(@TempDir Path dir) throws Exception {
		// 2 s at 22050 samples a second gives the 44100 frames checked below.
		TestProgram.onEdt(() -> {
			params.setSampleRate(22050);
			params.getSynthSound().setSampleSize(8);
			params.setSoundDuration(2);
			params.reDrawActions();
		});
		settle();
		// a parameter import changes the rate field without remaking the sound
		TestProgram.onEdt(() -> params.setSampleRate(44000));
		File file = dir.resolve("saved.wav").toFile();
		TestProgram.chooserFile = file;
		click("Save");
		AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
		// The file follows the sound as it was made, not the rate field changed after it.
		assertEquals(22050, format.getFormat().getSampleRate());
		assertEquals(8, format.getFormat().getSampleSizeInBits());
		assertEquals(44100, format.getFrameLength());
	}

	@Test
	void sendToAnalysisHandsOverTheSoundAsItWasMade() throws Exception {
		setHarmonics(1, 1, 0);
		TestProgram.onEdt(() -> {
			// Changed after the sound was made and without a redraw, so what is sent must still be
			// 1 s of 16-bit sound at 44000.
			params.getSynthSound().setSampleSize(8);
			params.setSampleRate(22050);
		});
		click("Send to Analysis");
		RawWavFile got = gui.getAnalysisParamsWindow().getReadFilePanel().getRawWave();
		assertEquals(List.of(44000, 16, 44000), List.of(got.getSampleRate(), got.getSampleSize(), got.getFrameLength()));
		assertEquals(32767, got.getAbsMaxAmplitude());
	}

	@Test
	void writeCsvThenReadCsvGivesBackTheHarmonicsAndSettingsInACommaLocale(@TempDir Path dir) throws Exception {
		setHarmonics(1, 1, 30, 2, 0.5, -45, 3, 0.25, 0);
		Locale locale = Locale.getDefault();
		// Germany uses a decimal comma, so writing or reading with locale number formats would
		// break the file. The old locale is restored in finally.
		Locale.setDefault(Locale.GERMANY);
		try {
			TestProgram.chooserFile = dir.resolve("h.csv").toFile();
			TestProgram.onEdt(() -> {
				params.setFrequency(523.25);
				params.setT60(1.5);
				params.setProgressionX(0.75);
				params.setNoisePeak(0.6);
			});
			click("Write CSV");
			TestProgram.onEdt(() -> {
				params.setFrequency(440);
				params.setT60(0);
				params.setProgressionX(0.9);
				params.setNoisePeak(0.8);
			});
			// Zeroes the phases before the read, so the 30 and -45 below can only come back from
			// the file.
			click("0 Phases");
			settle();
			click("Read CSV");
			settle();
		} finally {
			Locale.setDefault(locale);
		}
		// An empty message list shows the read raised no error pane.
		assertEquals(List.of(), TestProgram.takeMessages());
		assertEquals(List.of(523.25, 1.5, 0.75, 0.6), List.of(params.getFrequency(), params.getT60(),
				params.getProgressionX(), params.getNoisePeak()));
		SpectrumBinList h = params.getHarmonicList();
		assertEquals(3, h.getSize());
		assertEquals(List.of(30.0, -45.0, 0.0),
				List.of(h.getBinByIndex(0).getPhase(), h.getBinByIndex(1).getPhase(), h.getBinByIndex(2).getPhase()));
		assertEquals(0.5, h.getBinByIndex(1).getAmplitudeLin());
	}

	// ---------------------------------------------------------------------------------------------
	// Issue 10: the rules the jobs rest on

	@Test
	void tableEditsDeletesAndAddsHitTheHarmonicTheRowShows() throws Exception {
		TestProgram.onEdt(() -> params.setNharmonics(4));
		// With 4 harmonics set, All gives frequency factors 1 to 4 before the edits.
		click("All");
		settle();
		edit("F0", "10");
		edit("A0", "0.7");
		assertWaveIsTheList();
		// The delete button carries its row as its action command. The expected 3, 4, 10 with 0.7
		// on the 10 show the edited harmonic moved to the end of the frequency order.
		TestProgram.onEdt(() -> TestProgram.find(params.getSynthHarmonics(), AbstractButton.class,
				b -> "1".equals(b.getActionCommand())).doClick());
		settle();
		SpectrumBinList h = params.getHarmonicList();
		assertEquals(List.of(3.0, 4.0, 10.0), List.of(h.getBinByIndex(0).getFreqFactor(),
				h.getBinByIndex(1).getFreqFactor(), h.getBinByIndex(2).getFreqFactor()));
		assertEquals(0.7, h.getBinByIndex(2).getAmplitudeLin());
		edit("P0", "45");
		click("Add");
		settle();
		// Add appends one past the highest frequency factor, 10 + 1.
		assertEquals(11, h.getBinByIndex(3).getFreqFactor());
		assertEquals(45, h.getBinByIndex(0).getPhase());
		assertWaveIsTheList();
	}

	@Test
	void theSpectrumAxisFollowsTheBarsWhateverTheSortOrder() throws Exception {
		setHarmonics(1, 1, 0, 2, 0.5, 0, 3, 0.33, 0, 4, 0.25, 0, 5, 0.2, 0);
		BufferedImage byFrequency = spectrum();
		// Sorting by amplitude puts the smallest first, 0.2 of the fifth harmonic.
		click("Amplitude");
		settle();
		assertEquals(0.2, params.getHarmonicList().getBinByIndex(0).getAmplitudeLin());
		BufferedImage byAmplitude = spectrum();
		click("Frequency");
		settle();
		// Only the right half of the panel is compared, pixel by pixel, between the two sort
		// orders.
		for (int x = byFrequency.getWidth() / 2; x < byFrequency.getWidth(); x++)
			for (int y = 0; y < byFrequency.getHeight(); y++)
				assertEquals(byFrequency.getRGB(x, y), byAmplitude.getRGB(x, y), "pixel " + x + "," + y);
	}

	static BufferedImage spectrum() throws Exception {
		return TestProgram.onEdt(() -> {
			ComponentPanel panel = params.getSynthesisWindow().getComponentPanel();
			// Paints on the event thread into an off-screen image of the panel's current size.
			BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
			panel.paint(image.getGraphics());
			return image;
		});
	}

	@Test
	void sendToSynthesisTakesAllBinsForZeroAndNoMoreThanThereAre() throws Exception {
		SpectrumBinList h = new SpectrumBinList();
		for (int k = 0; k < 3; k++)
			h.addSpectrumBin(new SpectrumBin(k, 1.0 / (k + 1), 0, 0, Math.PI / 2, 0));
		// A count of 0 and one above the three bins both take all three; 2 takes two.
		for (int nBins : new int[] { 0, 99, 2 }) {
			TestProgram.onEdt(() -> params.spectrumToSynthesis(h, 100, nBins));
			settle();
			assertEquals(nBins == 2 ? 2 : 3, params.getHarmonicList().getSize());
			assertEquals(90, params.getHarmonicList().getBinByIndex(1).getPhase(), 1e-9);
			// Painting the spectrum after each hand-over checks that it draws without throwing.
			spectrum();
		}
	}

	@Test
	void readCsvReportsBadFilesWithTheirLineNumbersAndKeepsRunning(@TempDir Path dir) throws Exception {
		String head = "sep=,\nDescription,t\nFrequency,440.0,44000\nDuration,1,0.0\n";
		for (String text : List.of("sep=,\nDescription,t\nFrequency,440\n", "sep=,\nDescription,t\n",
				head + "Progression,BOGUS,0.9\nNoise,maybe,0.8\nFrequency,Amplitude,Phase\n1.0,abc,0.0\n",
				head + "Progression,BOGUS,0.9\nNoise,false,0.8\nFrequency,Amplitude,Phase\n// no rows\n")) {
			TestProgram.chooserFile = Files.writeString(dir.resolve("bad.csv"), text).toFile();
			click("Read CSV");
		}
		List<String> messages = TestProgram.takeMessages();
		assertEquals(4, messages.size(), messages.toString());
		assertTrue(messages.get(0).startsWith("SynthImport.readFile\nInput File"));
		assertTrue(messages.get(1).startsWith("SynthImport.readFile\nInput File"));
		assertEquals("SynthImport.readFile\nInvalid progression type BOGUS in line 005\n"
				+ "Noise invalid boolean in line 006\nInvalid number in amplitude in line 008\n", messages.get(2));
		assertEquals("SynthImport.readFile\nInvalid progression type BOGUS in line 005\n", messages.get(3));

		// a file with no rows reads as an empty list, and Add starts it again at harmonic 1
		TestProgram.chooserFile = Files.writeString(dir.resolve("bad.csv"),
				head + "Progression,LINEAR,0.9\nNoise,false,0.8\nFrequency,Amplitude,Phase\n").toFile();
		click("Read CSV");
		settle();
		assertEquals(0, params.getHarmonicList().getSize());
		click("Add");
		settle();
		assertEquals(1, params.getHarmonicList().getBinByIndex(0).getFreqFactor());
	}

	@Test
	void theTrianglePresetGivesPositiveAmplitudesWithTheSignAsPhase() throws Exception {
		TestProgram.onEdt(() -> params.setNharmonics(3));
		// With 3 harmonics the preset gives amplitudes 1, 1/9 and 1/25. The sign of the odd terms
		// is carried as a 180 degree phase.
		click("Triangle");
		settle();
		SpectrumBinList h = params.getHarmonicList();
		for (int k = 0; k < 3; k++) {
			assertEquals(1.0 / ((2 * k + 1) * (2 * k + 1)), h.getBinByIndex(k).getAmplitudeLin(), 1e-12);
			assertEquals(k % 2 == 1 ? 180 : 0, h.getBinByIndex(k).getPhase());
		}
		assertWaveIsTheList();
		// At 90 degrees: sin 90 = 1, 3 × 90 + 180 = 450 gives sin = 1, and 5 × 90 = 450 gives 1,
		// so the three amplitudes add up.
		assertEquals(1 + 1.0 / 9 + 1.0 / 25, sum(90), 1e-12);
		// Rebuilding the list from the table must raise no error pane.
		TestProgram.onEdt(() -> params.getSynthHarmonics().reCreateHarmonicList());
		assertEquals(List.of(), TestProgram.takeMessages());
	}

	@Test
	void choosingAFontItemOrTheDefaultsKeepsTheFontsFace() throws Exception {
		SettingsFont fonts = gui.getFontSettings();
		TestProgram.onEdt(() -> {
			String face = fonts.getYaxesFont().getFontName();
			// The box whose second item is "Y axes" picks which font is being set, and selecting
			// that item must not change the font itself.
			TestProgram.find(fonts, JComboBox.class, b -> "Y axes".equals(b.getItemAt(1))).setSelectedIndex(1);
			assertEquals(face, fonts.getYaxesFont().getFontName());
			TestProgram.button(fonts, "Reset to Defaults").doClick();
			assertEquals(new Font("SansSerif", Font.PLAIN, 10).getFontName(), fonts.getXaxesFont().getFontName());
			assertEquals(10, fonts.getXaxesFont().getSize());
		});
	}

	// ---------------------------------------------------------------------------- issue 16

	@Test
	void theDotAt360StaysOnTheWaveWhenASmallerAxisFontWidensThePlot() throws Exception {
		setHarmonics(1, 1, 0);
		SettingsFont fonts = gui.getFontSettings();
		JSlider angle = TestProgram.find(params.getSynthesisWindow(), JSlider.class, s -> true);
		TestProgram.onEdt(() -> {
			// The dot is placed at 360 degrees and a smaller size is chosen from the box whose
			// first item is "8". The test passes if painting throws nothing, and both changes are
			// undone in finally.
			angle.setValue(360);
			TestProgram.find(fonts, JComboBox.class, b -> "Y axes".equals(b.getItemAt(1))).setSelectedIndex(1);
			TestProgram.find(fonts, JComboBox.class, b -> "8".equals(b.getItemAt(0))).setSelectedIndex(0);
			SynthesisedWavePanel panel = TestProgram.find(params.getSynthesisWindow(), SynthesisedWavePanel.class, p -> true);
			try {
				panel.paint(new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			} finally {
				TestProgram.button(fonts, "Reset to Defaults").doClick();
				angle.setValue(0);
			}
		});
	}

	@Test
	void aTypedDurationIsTakenUpAndAnOddLengthDataChunkIsPadded(@TempDir Path dir) throws Exception {
		TestProgram.onEdt(() -> {
			params.setSampleRate(11025);
			params.getSynthSound().setSampleSize(8);
			params.reDrawActions();
		});
		settle();
		TestProgram.onEdt(() -> {
			JTextField typed = ((JSpinner.DefaultEditor) TestProgram.find(params.getSynthSound(), JSpinner.class, s -> true)
					.getEditor()).getTextField();
			// Typed text in the spinner is committed through the program's own focus listener, as
			// in edit, giving 3 s.
			typed.setText("3");
			for (FocusListener l : typed.getFocusListeners())
				if (l.getClass().getName().startsWith("roundtrip."))
					l.focusLost(new FocusEvent(typed, FocusEvent.FOCUS_LOST));
		});
		settle();
		File file = dir.resolve("odd.wav").toFile();
		TestProgram.chooserFile = file;
		click("Save");
		// the chunks as a strict reader walks them: each starts on an even offset
		byte[] bytes = Files.readAllBytes(file.toPath());
		ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size field counts every byte after its own eight.
		assertEquals(bytes.length - 8, b.getInt(4));
		List<String> chunks = new ArrayList<>();
		// Each step skips the 8-byte chunk header plus the size rounded up to even: a data size of
		// 33075 steps 33076.
		for (int at = 12; at < bytes.length; at += 8 + ((b.getInt(at + 4) + 1) & ~1))
			chunks.add(new String(bytes, at, 4));
		assertEquals(List.of("fmt ", "data", "LIST"), chunks);
		// With a 16-byte fmt chunk, offset 40 is the data size: 3 s × 11025 × 1 byte = 33075, an
		// odd count.
		assertEquals(3 * 11025, b.getInt(40));
		// The pad byte right after the odd data is zero.
		assertEquals(0, bytes[44 + 3 * 11025]);
		assertEquals(3 * 11025, AudioSystem.getAudioFileFormat(file).getFrameLength());
	}

	// ---------------------------------------------------------------------------- issue 23

	@Test
	void theAmplitudeRangesAreTheBinsOwnAfterAddsARemovalAndAPreset() {
		SpectrumBinList h = new SpectrumBinList();
		h.addSpectrumBin(new SpectrumBin(1, 0.5, -6, -3, 0, 0));
		h.addSpectrumBin(new SpectrumBin(2, 0.1, -20, -17, 0, 0));
		h.addSpectrumBin(new SpectrumBin(3, 0.25, -12, -9, 0, 0));
		// After three adds, the minimum linear amplitude comes from the smallest bin (0.1), and
		// the log minimums and maximums come from the bins' own stored values.
		assertEquals(List.of(0.1, -20.0, -17.0, -6.0, -3.0), ranges(h));
		h.removeBinByIndex(1);
		// After removing that bin the minimums come from the remaining bins, with nothing left
		// over from the removed one.
		assertEquals(List.of(0.25, -12.0, -9.0, -6.0, -3.0), ranges(h));
		h.makeSawtooth(2, SynthPanelPresets.Progression.LINEAR, 0.9);
		assertEquals(List.of(0.5, 0.0, 0.0, 0.0, 0.0), ranges(h));
	}

	static List<Double> ranges(SpectrumBinList h) {
		return List.of(h.getMinAmpLin(), h.getMinAmpLogFS(), h.getMinAmpLogRel(), h.getMaxAmpLogFS(), h.getMaxAmpLogRel());
	}

	@Test
	void closingTheOverwriteQuestionKeepsTheFile(@TempDir Path dir) throws Exception {
		// Waits for the current sound so Save is enabled before it is clicked.
		settle();
		File wav = Files.writeString(dir.resolve("kept.wav"), "kept").toFile();
		File csv = Files.writeString(dir.resolve("kept.csv"), "kept").toFile();
		// Closing the question instead of answering it must count as no, and the answer is
		// restored in finally.
		TestProgram.answer = JOptionPane.CLOSED_OPTION;
		try {
			TestProgram.chooserFile = wav;
			click("Save");
			TestProgram.chooserFile = csv;
			click("Write CSV");
		} finally {
			TestProgram.answer = JOptionPane.YES_OPTION;
		}
		// One overwrite question each for the WAV and the CSV.
		assertEquals(2, TestProgram.takeMessages().size());
		// Both files still hold their four bytes "kept".
		assertEquals(List.of(4L, 4L), List.of(wav.length(), csv.length()));
	}

	@Test
	void enterInTheScaleFieldRedrawsWithTheScaleJustTyped() throws Exception {
		setHarmonics(1, 1, 0);
		SynthPanelView view = params.getSynthView();
		JTextField scale = TestProgram.find(view, JTextField.class, f -> "ScaleField".equals(f.getName()));
		TestProgram.onEdt(() -> {
			// Auto redraw is off so only the default button can redraw. The scale field must own
			// the focus before Enter is simulated.
			view.setAutoRedraw(false);
			scale.requestFocus();
		});
		TestProgram.waitFor(scale::isFocusOwner);
		try {
			TestProgram.onEdt(() -> {
				scale.setText("50");
				// Enter in the field presses the default button
				SwingUtilities.getRootPane(scale).getDefaultButton().doClick();
			});
			settle();
			assertEquals(50, params.getSynthesisWindow().getScale());
		} finally {
			// Puts back auto redraw, auto scale and a factor of 100 even if the check failed.
			TestProgram.onEdt(() -> {
				view.setAutoRedraw(true);
				view.setAutoScale(true);
				view.setScaleFactor(100);
			});
		}
	}
}
