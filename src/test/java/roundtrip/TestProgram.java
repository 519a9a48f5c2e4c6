/*
 * Runs the program under test without a person: a daemon thread polls every 40 ms on the event
 * thread and answers whatever option panes or file choosers are showing. It uses the shared answer
 * and chooserFile fields, which tests set before the click that opens a dialog, and records each
 * pane's message for takeMessages. onEdt and waitFor move work and checks onto the event thread,
 * so Swing state is read only there, and find walks component trees depth first. wav and frames
 * build small PCM files, which open loads through the Analysis tab's chooser.
 */
package roundtrip;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program as FRTmain.main builds it, runs code on the event thread, and
 * answers every JOptionPane the program shows, keeping its message, and every file chooser; writes
 * WAV files and opens them in the Analysis tab.
 */
final class TestProgram {

	/** The messages of the option panes answered so far. */
	static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

	/** The value given to the next option panes (YES_OPTION and OK_OPTION are both 0). */
	static volatile int answer = JOptionPane.YES_OPTION;

	/** The file that the next file choosers approve; null cancels them. */
	static volatile File chooserFile;

	static {
		// Each poll runs through invokeAndWait, so polls never pile up. Any exception,
		// interruption included, ends the loop for good.
		Thread answerer = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(40);
					SwingUtilities.invokeAndWait(TestProgram::answerDialogs);
				} catch (Exception e) {
					return;
				}
			}
		}, "dialog answerer");
		// A daemon thread, so it does not keep the JVM alive after the tests end.
		answerer.setDaemon(true);
		answerer.start();
	}

	private TestProgram() {
	}

	private static void answerDialogs() {
		for (Window w : Window.getWindows()) {
			// An option pane is recognised when it is the first component of a showing dialog's
			// content pane.
			if (w instanceof JDialog d && d.isShowing()
					&& d.getContentPane().getComponentCount() > 0
					&& d.getContentPane().getComponent(0) instanceof JOptionPane pane) {
				messages.add(String.valueOf(pane.getMessage()));
				// Setting the value closes a pane's dialog and makes that the result of the
				// program's call. 0 stands for both YES and OK.
				pane.setValue(answer);
			} else if (w instanceof JDialog d && d.isShowing()) {
				// Any other showing dialog is searched for a file chooser. Dialogs without one are
				// left alone.
				JFileChooser chooser = find(d.getContentPane(), JFileChooser.class, c -> true);
				if (chooser == null)
					continue;
				if (chooserFile == null) {
					chooser.cancelSelection();
				} else {
					// Every chooser gets the same file, so one setting serves both a save and a
					// later open.
					chooser.setSelectedFile(chooserFile);
					chooser.approveSelection();
				}
			}
		}
	}

	/** Starts a new program through FRTmain.main and returns its main window. */
	static FRTmain start() throws Exception {
		// Frames that existed before are noted so the window this call creates is told apart from
		// those of earlier starts.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		FRTmain.main(new String[0]);
		waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof FRTmain && !before.contains(f)
				&& f.isShowing()));
		// No isShowing check is needed here: the wait above has proved such a frame exists.
		return onEdt(() -> (FRTmain) Arrays.stream(Frame.getFrames())
				.filter(f -> f instanceof FRTmain && !before.contains(f)).findFirst().get());
	}

	/** Runs the code on the event thread and returns its result. */
	static <T> T onEdt(Callable<T> code) throws Exception {
		// One-element arrays carry the result and the exception out of the lambda, which cannot
		// assign locals.
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = code.call();
			} catch (Exception e) {
				// Exceptions are caught on the event thread and rethrown on the caller's. Errors
				// such as failed assertions reach the caller wrapped by invokeAndWait in
				// InvocationTargetException, so the test still fails.
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Runs the code on the event thread. */
	static void onEdt(Runnable code) throws Exception {
		onEdt(() -> {
			code.run();
			return null;
		});
	}

	/** Waits up to 20 s for the condition, checked on the event thread. */
	static void waitFor(BooleanSupplier condition) throws Exception {
		// The condition is checked before the deadline, so one met on the last poll still returns.
		// Between polls the test thread sleeps 20 ms, leaving the event thread free.
		long end = System.currentTimeMillis() + 20000;
		while (!onEdt(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in 20 s");
			Thread.sleep(20);
		}
	}

	/** The first component of the type under root that passes the test, or null. */
	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		// Pre-order depth first: a matching child wins over its own descendants and over later
		// siblings. Separate windows are not part of the tree and are never searched.
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			T inner = child instanceof Container container ? find(container, type, test) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}

	/** The button under root with this text. */
	static AbstractButton button(Container root, String text) {
		// The text must match exactly. This returns null when nothing matches, so a caller's
		// doClick would then throw NullPointerException.
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Takes the messages answered so far, leaving the list empty. */
	static List<String> takeMessages() {
		// Copy and clear happen under the list's own lock, so a message added by the answerer in
		// between is neither lost nor taken twice.
		synchronized (messages) {
			List<String> taken = new ArrayList<>(messages);
			messages.clear();
			return taken;
		}
	}

	/** A WAV file of the samples, frames[f][channel], 8-bit written unsigned, others little-endian. */
	static File wav(File file, int bits, int rate, int[][] frames) throws IOException {
		// The channel count comes from the first frame, so frames must not be empty.
		int bytes = bits / 8, channels = frames[0].length;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int[] frame : frames)
			for (int v : frame)
				for (int b = 0; b < bytes; b++)
					data.write(bits == 8 ? v + 128 : v >> (8 * b));
		ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// The 44-byte header: RIFF size 36 + data, a 16-byte fmt chunk with format 1 (PCM), the
		// channels, the rate, the byte rate and the block align, then the data size. 16-bit mono
		// at 8000 Hz gives a byte rate of 16000 and a block align of 2.
		h.put("RIFF".getBytes()).putInt(36 + data.size()).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * bytes)
				.putShort((short) (channels * bytes)).putShort((short) bits).put("data".getBytes()).putInt(data.size());
		Files.write(file.toPath(), h.array());
		// The header is written first and the samples appended, so an earlier file at the path is
		// replaced.
		Files.write(file.toPath(), data.toByteArray(), StandardOpenOption.APPEND);
		return file;
	}

	/** n frames, frame i made by the function. */
	static int[][] frames(int n, IntFunction<int[]> frame) {
		int[][] frames = new int[n][];
		for (int i = 0; i < n; i++)
			frames[i] = frame.apply(i);
		return frames;
	}

	/** Opens the file with the Analysis tab's Open... button. */
	static void open(FRTmain gui, File file) throws Exception {
		// The chooser file is set before the click, so the answerer approves the chooser the
		// button opens with this file.
		chooserFile = file;
		onEdt(() -> button(gui.getAnalysisParamsWindow().getReadFilePanel(), "Open...").doClick());
	}
}
