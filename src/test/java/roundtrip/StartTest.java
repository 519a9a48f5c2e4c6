/*
 * Starts its own program window once and checks what the launch builds, that each Help menu item
 * opens a new page with real content, that Extract Manual writes a PDF file, and that parameters
 * exported to a file come back on import. Menu items are clicked by their text through clickMenu.
 * Dialogs and file choosers are answered by TestProgram's background thread, and the messages it
 * records carry the manual's path.
 */
package roundtrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program's start, its Help menu and the parameter export and import. */
class StartTest {

	static FRTmain gui;

	@BeforeAll
	static void start() throws Exception {
		gui = TestProgram.start();
	}

	@Test
	void mainBuildsTheWindowWithBothTabs() throws Exception {
		JTabbedPane tabs = TestProgram.onEdt(() -> TestProgram.find(gui, JTabbedPane.class, t -> true));
		assertEquals("Fourier Round Trip 11.00", gui.getTitle());
		// The two tabs must come in this order, Synthesis at index 0.
		assertEquals(List.of("Synthesis", "Analysis"), List.of(tabs.getTitleAt(0), tabs.getTitleAt(1)));
		assertTrue(gui.getImExpPanel().isShowing());
	}

	@Test
	void eachHelpPageAndTheManualResolve() throws Exception {
		TestProgram.takeMessages();
		for (String item : List.of("About", "Release Notes", "Help")) {
			// Frames are snapshotted before each click so the page it opens is told apart from
			// those that earlier items opened.
			List<Frame> before = Arrays.asList(Frame.getFrames());
			TestProgram.onEdt(() -> clickMenu(item));
			// A page counts as loaded once one of its JEditorPanes holds more than 100 characters,
			// so an empty or failed page never passes.
			TestProgram.waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> !before.contains(f)
					&& f instanceof JFrame page && page.isShowing()
					&& TestProgram.find(page, JEditorPane.class, p -> p.getDocument().getLength() > 100) != null));
		}
		TestProgram.onEdt(() -> clickMenu("Extract Manual"));
		// Taken straight after the click with no wait, so the pane with the path must already have
		// been answered by the time the click returns.
		List<String> messages = TestProgram.takeMessages();
		String copied = messages.stream().filter(m -> m.startsWith("Manual copied to ")).findFirst()
				.orElseThrow(() -> new AssertionError(messages.toString()));
		// 17 is the length of "Manual copied to ". The path runs up to the first newline, so the
		// message must have a line break after it.
		Path manual = Path.of(copied.substring(17, copied.indexOf('\n')));
		assertTrue(manual.endsWith("Fourier Round Trip_11.00.pdf"));
		// ISO-8859-1 maps every byte to one char, so binary PDF content decodes without error, and
		// only the "%PDF-" header is checked.
		assertTrue(new String(Files.readAllBytes(manual), "ISO-8859-1").startsWith("%PDF-"));
	}

	/**
	 * Clicks every item with exactly this text in each top-level menu. Items inside submenus are
	 * not searched.
	 */
	private static void clickMenu(String item) {
		for (int m = 0; m < gui.getJMenuBar().getMenuCount(); m++)
			for (int i = 0; i < gui.getJMenuBar().getMenu(m).getItemCount(); i++) {
				JMenuItem menuItem = gui.getJMenuBar().getMenu(m).getItem(i);
				if (menuItem.getText().equals(item))
					menuItem.doClick();
			}
	}

	@Test
	void exportThenImportPutsTheParametersBack(@TempDir Path dir) throws Exception {
		File file = dir.resolve("round.config").toFile();
		SynthPanelSound sound = gui.getSynthParams().getSynthSound();
		AnalyPanelTransform transform = gui.getAnalysisParamsWindow().getTransformPanel();
		// Values unlikely to be defaults, set on both tabs, so the round trip covers both the
		// synthesis and the analysis parameters.
		TestProgram.onEdt(() -> {
			sound.setFrequency(523.25);
			transform.setZeroPadding(100);
		});
		TestProgram.chooserFile = file;
		TestProgram.onEdt(() -> TestProgram.button(gui.getImExpPanel(), "Export").doClick());
		assertTrue(file.length() > 0);
		// The values are changed back before Import in the same event-thread call, so the
		// assertions below can pass only if the import restored the exported values.
		TestProgram.onEdt(() -> {
			sound.setFrequency(440);
			transform.setZeroPadding(0);
			TestProgram.button(gui.getImExpPanel(), "Import").doClick();
		});
		assertEquals(523.25, sound.getFrequency());
		assertEquals(100, transform.getZeroPadding());
	}
}
