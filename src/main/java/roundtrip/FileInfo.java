/*
 * Builds a read-only HTML table that describes the loaded sound: where it came from, its channel
 * layout, sample rate, sample size, length, duration and peak level. The constructor only records
 * the main window, the RawWavFile object that the read panel holds at that moment and a source
 * label. All layout and computation happen later in showWindow, which lays out the window and
 * places it beside the main window.
 */
package roundtrip;

import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
 * Window showing the format, length and peak of the loaded source. It takes a snapshot of the
 * source when built and shows it only through showWindow, which AnalysisParameters calls.
 */
class FileInfo extends JFrame {

	private static final long serialVersionUID = 1L;

	private FRTmain mainGUI;
	private RawWavFile wave;
	private String source;

	FileInfo(FRTmain ourGUI, AnalyPanelReadFile readFilePanel) {
		mainGUI = ourGUI;
		wave = readFilePanel.getRawWave();
		// For a synthesised sound this label replaces the file path, because there is no path to
		// show.
		source = readFilePanel.isFromSynth() ? "From Synthesis" : readFilePanel.getFilePath();
	}

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	/**
	 * Shows the information beside the main window. The window is not modal.
	 */
	void showWindow() {
		setTitle("File Info");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// The cast makes the division floating point rather than integer; for example 96000 frames
		// at 48000 Hz give 2.000 s.
		final double seconds = (double)wave.getFrameLength() / wave.getSampleRate();
		// Peak relative to full scale: half of full scale gives -6.02 dBFS.
		final double dBFS = 20.0 * Math.log10(wave.getAbsMaxAmplitude() / wave.getMaxAbsSample());
		StringBuilder html = new StringBuilder("<html><body><table>");
		// The pane renders the table as markup, so a '<' in a file name would otherwise open a
		// tag; the ampersand is replaced first so the entities added afterwards are not escaped a
		// second time.
		addRow(html, "Source", source.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		addRow(html, "Channels in source", String.valueOf(wave.getChannels()));
		addRow(html, "Channel read", String.valueOf(wave.getChannelActuallyRead()));
		addRow(html, "Sample rate", wave.getSampleRate() + " Hz");
		addRow(html, "Sample size", wave.getSampleSize() + " bits");
		addRow(html, "Frames", String.valueOf(wave.getFrameLength()));
		addRow(html, "Duration", String.format("%.3f s", seconds));
		addRow(html, "Peak", String.format("%.0f (%.2f dBFS)", wave.getAbsMaxAmplitude(), dBFS));
		addRow(html, "Full scale", String.format("%.0f", wave.getMaxAbsSample()));
		html.append("</table></body></html>");

		JEditorPane infoPane = new JEditorPane("text/html", html.toString());
		infoPane.setEditable(false);
		JScrollPane infoScrollPane = new JScrollPane(infoPane);
		infoScrollPane.setPreferredSize(new Dimension(450, 300));
		add(infoScrollPane);
		setSize(450, 300);
		// The window opens 80 pixels right of and below the main window's top-left corner.
		setLocation(mainGUI.getMainWindow().getX() + 80, mainGUI.getMainWindow().getY() + 80);
		setVisible(true);
	}

	/**
	 * The value goes into the row as markup, unescaped, so the caller must escape any text that
	 * can hold HTML characters.
	 */
	private static void addRow(StringBuilder html, String name, String value) {
		html.append("<tr><td>").append(name).append("</td><td>").append(value).append("</td></tr>\n");
	}

}
