/*
 * Drives the play panel's buttons on a 440 Hz tone loaded once with the marks at 1000 and 2999.
 * Progress is judged by the frames the sound line has taken, read from the panel's private line
 * field. Before each test the line is closed, the range is set to Mark1 to Mark2 with no loop, and
 * pending messages are cleared, so counts and messages belong to that test alone. Tests wait for
 * the stopped state before reading the count.
 */
package roundtrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.sound.sampled.SourceDataLine;
import javax.swing.AbstractButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import roundtrip.AnalyPanelPlaySound.AudioState;

/**
 * The Play Sound panel on a loaded one second wave at 8000 Hz with Mark1 at 1000 and Mark2 at
 * 2999. The null sound device takes frames at once, so the frames written count, not time.
 */
class PlaySoundTest {

	/**
	 * Inclusive, so Mark1 to Mark2 is 2000 frames.
	 */
	static final int MARK1 = 1000, MARK2 = 2999;
	static FRTmain gui;
	static AnalyPanelPlaySound play;
	static AbstractButton playPause, stop;

	@BeforeAll
	static void load(@TempDir Path dir) throws Exception {
		gui = TestProgram.start();
		play = gui.getAnalysisParamsWindow().getPlaySoundPanel();
		PeaksTest.load(gui, PeaksTest.wav(dir, "tone.wav", 16, 440, 0.5), MARK1, MARK2);
		// The buttons are found by their play/pause and stop symbols.
		playPause = TestProgram.button(play, "\u25B6");
		stop = TestProgram.button(play, "\u23F9");
	}

	/** Each test starts on a newly opened line, Mark1 to Mark2, no loop. */
	@BeforeEach
	void mark1ToMark2() throws Exception {
		TestProgram.onEdt(() -> {
			// Closing means the next play opens a new line, whose frame position starts from zero.
			play.closeSound();
			play.setFromMark1ButtonSelected(true);
			play.setToMark2ButtonSelected(true);
			play.setPlayLoopBoxSelected(false);
		});
		TestProgram.takeMessages();
	}

	/** Frames written to the line since it was opened. */
	private static long written() throws Exception {
		Field line = AnalyPanelPlaySound.class.getDeclaredField("line");
		// line is private, so it is read by reflection.
		line.setAccessible(true);
		return TestProgram.onEdt(() -> ((SourceDataLine) line.get(play)).getLongFramePosition());
	}

	private static void waitForEnd() throws Exception {
		TestProgram.waitFor(() -> play.getAudioState() == AudioState.STOPPED);
	}

	@Test
	void playFromMark1ToMark2WritesThatStretch() throws Exception {
		assertEquals(AudioState.PLAYING, TestProgram.onEdt(() -> {
			playPause.doClick();
			return play.getAudioState();
		}));
		waitForEnd();
		// 2999 - 1000 + 1 = 2000 frames.
		assertEquals(MARK2 - MARK1 + 1, written());
		assertFalse(stop.isEnabled());
	}

	@Test
	void pauseThenResumeFromWhereTheCursorWasDragged() throws Exception {
		TestProgram.onEdt(() -> {
			playPause.doClick();
			// The second click pauses.
			playPause.doClick();
		});
		assertEquals(AudioState.PAUSED, play.getAudioState());
		TestProgram.onEdt(() -> play.setSoundFrame(2500)); // as InputPanel does after the drag
		// The count at the pause is subtracted, so only the resumed part is measured.
		long paused = written();
		TestProgram.onEdt(() -> playPause.doClick());
		waitForEnd();
		// 2999 - 2500 + 1 = 500 frames.
		assertEquals(MARK2 - 2500 + 1, written() - paused);
	}

	@Test
	void loopRepeatsTheStretchForTheDuration() throws Exception {
		TestProgram.onEdt(() -> {
			play.setToEndButtonSelected(true); // 7000 frames a pass: the fourth is cut short
			play.setPlayLoopBoxSelected(true);
			play.setPlayDuration(3);
			playPause.doClick();
		});
		waitForEnd();
		// 3 s at 8000 Hz is 24000 frames: three passes of 7000, then 3000 of the fourth.
		assertEquals(3 * PeaksTest.RATE, written());
	}

	@Test
	void stopFromEachStateLeavesItStopped() throws Exception {
		// Stopping an already stopped line must leave it stopped.
		TestProgram.onEdt(() -> play.stopSound());
		assertEquals(AudioState.STOPPED, play.getAudioState());
		TestProgram.onEdt(() -> {
			playPause.doClick();
			// Stop from playing.
			stop.doClick();
		});
		assertEquals(AudioState.STOPPED, play.getAudioState());
		TestProgram.onEdt(() -> {
			playPause.doClick();
			playPause.doClick();
			// Stop from paused, after the second play click.
			stop.doClick();
		});
		assertEquals(AudioState.STOPPED, play.getAudioState());
		assertEquals("\u25B6", playPause.getText());
		assertFalse(stop.isEnabled());
	}

	@Test
	void fromNotBeforeToGivesAMessageAndPlaysNothing() throws Exception {
		TestProgram.onEdt(() -> {
			play.setFromMark2ButtonSelected(true);
			// From Mark2 to Mark1 runs backwards.
			play.setToMark1ButtonSelected(true);
			playPause.doClick();
			// From Mark1 to Mark1 is empty, so it is refused too.
			play.setFromMark1ButtonSelected(true);
			playPause.doClick();
		});
		assertEquals(AudioState.STOPPED, play.getAudioState());
		assertEquals(2, TestProgram.takeMessages().stream().filter(m -> m.contains("Nothing to play")).count());
	}
}
