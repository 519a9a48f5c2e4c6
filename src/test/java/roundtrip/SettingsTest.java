/*
 * Drives the Settings window through its real controls on one shared program window, started once,
 * and checks the colour and font settings objects behind them. The colour table is found once.
 * Each colour edit double-clicks a table row, which opens a separate editor window, so edit waits
 * for that window to show, acts inside it on the event thread, and then waits for it to close.
 * Export and import go through TestProgram's file-chooser answers, and the import's message is
 * caught from the option pane it shows.
 */
package roundtrip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Program > Settings: the colour table, the colour editor, the font box and the settings export and import. */
class SettingsTest {

	/**
	 * The one program window for every test in the class, so a colour set by one test is still
	 * there for the next.
	 */
	static FRTmain gui;
	static SettingsColor colours;
	static JTable table;

	@BeforeAll
	static void start() throws Exception {
		gui = TestProgram.start();
		colours = gui.getColorSettings();
		// The predicate accepts any table, so the colour table must be the first JTable met in the
		// depth-first search under the settings container.
		table = TestProgram.onEdt(() -> TestProgram.find(gui.getSettings(), JTable.class, t -> true));
	}

	/** Double-clicks the colour's row, then does the action to the editor it opens, once it shows. */
	private static void edit(String name, Consumer<GraphicsColorEditor> action) throws Exception {
		// The row comes from the colour's name, so the click lands on that colour whatever order
		// the table lists them in.
		int row = colours.getIndexOfColor(name);
		// Posted with invokeLater rather than run through onEdt, so the test thread is not held by
		// the click's handling and can go on to poll for the editor window.
		SwingUtilities.invokeLater(() -> {
			table.setRowSelectionInterval(row, row);
			// A click count of 2 makes this a double click. It lands at x 5, two pixels below the
			// top of the row's cell in column 3, on the row that was just selected.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5,
					table.getCellRect(row, 3, true).y + 2, 2, false, MouseEvent.BUTTON1));
		});
		// The action must close the editor with OK, Cancel or a window close, or the second wait
		// fails after 20 s.
		TestProgram.waitFor(() -> editor() != null);
		TestProgram.onEdt(() -> action.accept(editor()));
		TestProgram.waitFor(() -> editor() == null);
	}

	private static GraphicsColorEditor editor() {
		// Closed editors can stay in Window.getWindows(), so only a showing one counts. With no
		// editor showing this returns null, which is what the waits in edit test for.
		return (GraphicsColorEditor) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof GraphicsColorEditor && w.isShowing()).findFirst().orElse(null);
	}

	private static void choose(GraphicsColorEditor editor, Color c) {
		// Takes the first JColorChooser in the editor. Setting its colour stands in for picking
		// one by hand.
		TestProgram.find(editor.getContentPane(), JColorChooser.class, x -> true).setColor(c);
	}

	@Test
	void okAppliesTheEditedColourWithItsAlphaCancelAndClosingLeaveIt() throws Exception {
		// Alpha 128 checks that the editor carries transparency through, not only red, green and
		// blue.
		Color green = new Color(0, 160, 0, 128);
		int row = colours.getIndexOfColor("Wave Color");
		edit("Wave Color", e -> {
			// Before any change, the chooser must open on the colour currently stored for the row.
			assertEquals(colours.getWaveColor(),
					TestProgram.find(e.getContentPane(), JColorChooser.class, x -> true).getColor());
			choose(e, green);
			TestProgram.button(e, "OK").doClick();
		});
		assertEquals(green, colours.getWaveColor());
		// Columns 0 and 1 hold the Color itself and column 2 its hex text in ARGB order: alpha 128
		// is 0x80, red 0x00, green 160 is 0xa0, blue 0x00, giving "0x8000a000".
		assertEquals(List.of(green, green, "0x8000a000"), TestProgram.onEdt(() -> List.of(
				table.getValueAt(row, 0), table.getValueAt(row, 1), table.getValueAt(row, 2))));

		// Both Cancel and a window close are given a chosen blue, so either path would show up if
		// it applied the colour.
		edit("Wave Color", e -> {
			choose(e, Color.BLUE);
			TestProgram.button(e, "Cancel").doClick();
		});
		edit("Wave Color", e -> {
			choose(e, Color.BLUE);
			e.dispatchEvent(new WindowEvent(e, WindowEvent.WINDOW_CLOSING));
		});
		assertEquals(green, colours.getWaveColor());
		assertEquals(green, TestProgram.onEdt(() -> table.getValueAt(row, 0)));
	}

	@Test
	void exportThenImportPutsAChangedColourBack(@TempDir Path dir) throws Exception {
		// Alpha below 16: the hex written has no leading zero ("0xa010203").
		Color faint = new Color(1, 2, 3, 10);
		int idx = colours.getIndexOfColor("Mark1 Color");
		GraphicsColor old = colours.getColorList().get(idx);
		// The list entry is replaced directly, keeping its property name, name and tip, so only
		// the colour changes and the editor is bypassed.
		colours.getColorList().set(idx, new GraphicsColor(old.getPropName(), old.getName(), faint, old.getTip()));
		// The answerer approves every chooser with this one file, so the same path serves both the
		// export and the import.
		TestProgram.chooserFile = new File(dir.toFile(), "colours.config");
		// Clears earlier messages so that only the import's message is left for the last
		// assertion.
		TestProgram.takeMessages();
		TestProgram.onEdt(() -> {
			TestProgram.button(gui.getSettings(), "Export").doClick();
			TestProgram.button(gui.getSettings(), "Reset to Defaults").doClick();
		});
		// Reset must bring back old's colour, so the test expects Mark1 to hold its default value
		// before it starts.
		assertEquals(old.getColor(), colours.getMark1Color());
		TestProgram.onEdt(() -> TestProgram.button(gui.getSettings(), "Import").doClick());
		assertEquals(faint, colours.getMark1Color());
		assertEquals(faint, TestProgram.onEdt(() -> table.getValueAt(idx, 0)));
		assertEquals(List.of("Imported 43 colours and fonts"), TestProgram.takeMessages());
	}

	@Test
	void swatchesShowTheColourAndItsGreyOverTheTableBackgroundWithNoText() throws Exception {
		// Plot Color is opaque red: grey 0.299 * 255 = 76. Analysis Background is (255, 169, 11)
		// at alpha 12: grey 177, shown over white as 177 * 12/255 + 255 * 243/255 = 251.
		List<Object> cells = TestProgram.onEdt(() -> {
			int red = colours.getIndexOfColor("Plot Color");
			int faint = colours.getIndexOfColor("Analysis Background");
			// prepareRenderer returns the component configured as the table would paint it,
			// without painting anything.
			Component swatch = table.prepareRenderer(table.getCellRenderer(red, 0), red, 0);
			return List.of(((JLabel) swatch).getText(), swatch.getBackground(),
					table.prepareRenderer(table.getCellRenderer(red, 1), red, 1).getBackground(),
					table.prepareRenderer(table.getCellRenderer(faint, 1), faint, 1).getBackground());
		});
		// The column 0 swatch has empty text and the raw colour as background. Column 1 shows the
		// grey, which for a translucent colour is blended over white as worked out above.
		assertEquals(List.of("", Color.RED, new Color(76, 76, 76), new Color(251, 251, 251)), cells);
	}

	@Test
	void choosingAnItemOrResetKeepsTheDefaultLogicalFonts() throws Exception {
		SettingsFont fonts = gui.getFontSettings();
		List<Object> kept = TestProgram.onEdt(() -> {
			JComboBox<?> items = TestProgram.find(fonts, JComboBox.class, b -> "X axes".equals(b.getItemAt(0)));
			// Switching the selected item changes only which font the other controls show. The
			// fonts themselves must stay as they were.
			items.setSelectedIndex(7);
			items.setSelectedIndex(1);
			Font messages = fonts.getMessagesFont(), yAxes = fonts.getYaxesFont();
			// Reset is clicked after messages and yAxes have been read, so x axes is checked only
			// after the reset.
			TestProgram.button(fonts, "Reset to Defaults").doClick();
			Font xAxes = fonts.getXaxesFont();
			return List.of(messages.getFamily(), messages.getStyle(), messages.getSize(), yAxes.getFamily(),
					yAxes.getSize(), xAxes.getFamily(), xAxes.getSize());
		});
		assertEquals(List.of("Serif", Font.BOLD, 18, "SansSerif", 10, "SansSerif", 10), kept);
	}
}
