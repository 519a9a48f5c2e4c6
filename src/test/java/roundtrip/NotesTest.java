/*
 * Checks the note table behind the note names on the spectrum plot, through the view panel of one
 * program started for the class. Note index 105 is A4 at the chosen A; every other note follows
 * from the temperament's offset in cents, and gSharp4 turns such an offset into the expected
 * frequency at index 104. The tests share the view panel, and each one first sets the temperament
 * and A it needs.
 */
package roundtrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The note names over the spectrum: the temperaments, A, and their parameter export and import. */
class NotesTest {

	static FRTmain gui;
	static AnalyPanelView view;

	@BeforeAll
	static void start() throws Exception {
		gui = TestProgram.start();
		view = gui.getAnalysisParamsWindow().getViewPanel();
	}

	/** The frequency of note i as the spectrum plot reads it. */
	private static double note(int i) {
		return view.getTemperaments().getFrequencyByIndex(i).frequency();
	}

	/** G#4 (index 104) in a temperament whose G# lies this many cents from equal, relative to A. */
	private static double gSharp4(double a, double cents) {
		// One equal semitone below A, then scaled by 2^(cents/1200); with 440 and 0 cents this is
		// about 415.30 Hz.
		return a * Math.pow(2, -1 / 12.0) * Math.pow(2, cents / 1200);
	}

	@Test
	void notesHaveA4AtTheSetAOctavesAndSemitonesAndCoverTheIndexesThePlotAsks() throws Exception {
		TestProgram.onEdt(() -> {
			view.setSelectedTemperament("equal");
			view.setFreqA(440);
		});
		Temperaments.ScaleNote lowest = view.getTemperaments().getFrequencyByIndex(0);
		assertEquals("C-4", lowest.name());
		// Index 0 lies 105 semitones below A4: 440 / 2^8.75, about 440 / 430.5 = 1.022 Hz.
		assertEquals(440 / Math.pow(2, 105 / 12.0), lowest.frequency(), 1e-12);
		assertEquals(new Temperaments.ScaleNote("A4", 440.0), view.getTemperaments().getFrequencyByIndex(105));
		assertEquals("A#4", view.getTemperaments().getFrequencyByIndex(106).name());
		assertEquals(Math.pow(2, 1 / 12.0), note(106) / note(105), 1e-12);
		// The plot asks for indexes 0 to 12 * log2(fs / 2) - 1: 172 at 44.1 kHz, just below Nyquist.
		assertTrue(note(172) < 22050 && note(173) > 22050);

		TestProgram.onEdt(() -> {
			view.setSelectedTemperament("meantone");
			view.setFreqA(432);
		});
		assertEquals(432.0, note(105));
		// Meantone G# sits -17.1 cents from equal, relative to A, so A itself stays at 432.
		assertEquals(gSharp4(432, -27.4 + 10.3), note(104), 1e-9);
		// Octaves stay exact ratios of 2 in this temperament too.
		assertEquals(2.0, note(104 + 12) / note(104), 1e-12);
		assertEquals("G#5", view.getTemperaments().getFrequencyByIndex(116).name());
	}

	@Test
	void temperamentChosenBeforeAnyFileIsOpenIsApplied() throws Exception {
		// No file is opened in this class, so the analysis window does not exist yet.
		assertNull(gui.getAnalysisParamsWindow().getAnalysisWindow());
		TestProgram.onEdt(() -> {
			view.setShowNotes(true);
			view.setFreqA(440);
			@SuppressWarnings("unchecked")
			JComboBox<String> box = TestProgram.find(view, JComboBox.class, b -> true);
			// Choosing through the combo box fires its listener as a user would; equal comes
			// first, so that pythagorean is a real change.
			box.setSelectedItem("equal");
			box.setSelectedItem("pythagorean");
		});
		// Pythagorean G# sits 9.7 cents from equal, relative to A.
		assertEquals(gSharp4(440, 15.6 - 5.9), note(104), 1e-9);
	}

	@Test
	void temperamentAndASurviveTheParameterExportAndImport(@TempDir Path dir) throws Exception {
		File file = dir.resolve("notes.config").toFile();
		TestProgram.chooserFile = file;
		TestProgram.onEdt(() -> {
			view.setSelectedTemperament("just");
			view.setFreqA(432.5);
			TestProgram.button(gui.getImExpPanel(), "Export").doClick();
			view.setSelectedTemperament("equal");
			view.setFreqA(440);
			// Both settings were changed after export, so only Import can bring back just and
			// 432.5.
			TestProgram.button(gui.getImExpPanel(), "Import").doClick();
		});
		assertEquals("just", view.getSelectedTemperament());
		assertEquals(432.5, view.getFreqA());
		// Just G# sits 29.3 cents from equal, relative to A.
		assertEquals(gSharp4(432.5, 13.7 + 15.6), note(104), 1e-9);

		// A name the program does not know falls back to equal, and the next export still works.
		String text = Files.readString(file.toPath()).replace("TEMPERAMENT=just", "TEMPERAMENT=kirnberger");
		Files.writeString(file.toPath(), text);
		TestProgram.onEdt(() -> TestProgram.button(gui.getImExpPanel(), "Import").doClick());
		assertEquals("equal", view.getSelectedTemperament());
		// 0 cents is equal temperament, now at the imported A of 432.5.
		assertEquals(gSharp4(432.5, 0), note(104), 1e-9);
		TestProgram.onEdt(() -> TestProgram.button(gui.getImExpPanel(), "Export").doClick());
		assertTrue(Files.readString(file.toPath()).contains("TEMPERAMENT=equal"));
	}
}
