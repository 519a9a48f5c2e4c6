/*
 * Plays a section of the loaded wave through a one-channel 16-bit Java Sound line and keeps a
 * cursor on the FT input panel in step with it. Play from STOPPED fixes the section (audio, scale,
 * rate, From/To and loop budget) in fields. startRun then opens or reuses the line and starts a
 * Player daemon thread, which copies that section into its own finals and writes chunks to the
 * line. A Swing Timer on the EDT turns the line's frame position into a sample through
 * cursorSample. Pause and stop both end the thread through haltPlayer, and a finished Player posts
 * runEnded to the EDT, which ignores any thread that is no longer the current one.
 */
package roundtrip;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
 * Play Sound panel of the analysis tab.
 * Plays the loaded wave between the chosen marks through a SourceDataLine, once or looped for a
 * duration, and moves the audio cursor of the FT input panel while it plays.
 * Play while playing pauses; the paused cursor can be dragged and Play resumes from there.
 */
class AnalyPanelPlaySound extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Playback states; InputPanel lets the audio cursor be dragged only when PAUSED */
	enum AudioState {
		STOPPED,
		PLAYING,
		PAUSED
	}

	/**
	 * Gives access to the other panels and the analysis window; it is set in
	 * initAnalyPanelPlaySound, which must run before any playback method.
	 */
	private AnalysisParameters analysisParams;

	private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);

	private JLabel fromLabel = new JLabel("From:");
	private JRadioButton fromStartButton = new JRadioButton("Start");
	private JRadioButton fromMark1Button = new JRadioButton("Mark1");
	private JRadioButton fromMark2Button = new JRadioButton("Mark2");
	private String fromTip = "Select where the sound starts playing";
	private JLabel toLabel = new JLabel("To:");
	private JRadioButton toMark1Button = new JRadioButton("Mark1");
	private JRadioButton toMark2Button = new JRadioButton("Mark2");
	private JRadioButton toEndButton = new JRadioButton("End");
	private String toTip = "Select where the sound stops playing";
	private JCheckBox loopBox = new JCheckBox("Loop");
	private String loopTip = "Check to repeat the selection for the duration set";
	private JLabel durationLabel = new JLabel("Duration [s]:");
	/**
	 * Default 10 s, range 1 to 600 in steps of 1; setPlayDuration clamps to the same range.
	 */
	private JSpinner durationSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 600, 1));
	private String durationTip = "Set the number of seconds for which the selection is repeated";
	private JLabel volumeLabel = new JLabel("Volume:");
	/**
	 * Range 0 to 100 with default 10; applyGain turns the value into dB through
	 * Utils.convertGainToDB.
	 */
	private JSlider volumeSlider = new JSlider(0, 100, 10);
	private String volumeTip = "Use the slider to change the sound volume";
	private JButton playPauseButton = new JButton(PLAY_TEXT);
	private String playPauseTip = "Click to play the selection, click again to pause or resume";
	private JButton stopButton = new JButton("\u23F9");
	private String stopTip = "Click to stop the sound playing";
	private JLabel channelLabel = new JLabel("Channel: \u2013");

	private static final String PLAY_TEXT = "\u25B6";
	private static final String PAUSE_TEXT = "\u23F8";
	/** frames written per chunk: about 1/20 s */
	private static final int CHUNK_DIVISOR = 20;
	/** longest wait for the player thread to finish, ms */
	private static final long JOIN_MILLIS = 500;

	/**
	 * Written only by startRun, pauseSound and stopSound; getAudioState exposes it to other
	 * panels.
	 */
	private volatile AudioState audioState = AudioState.STOPPED;
	/**
	 * Only stored and shown here; nothing in this class uses it for playback.
	 */
	private int actualChannel = 0;
	/**
	 * Resume position in samples, -1 when there is none; set by pauseSound, setSoundFrame and
	 * setAudioPauseSample and cleared by stopSound.
	 */
	private int pauseSample = -1;

	/** the open line, reused until closeSound or a change of sample rate */
	private SourceDataLine line;
	/** the thread writing the current run, null when none */
	private Player player;
	/** moves the audio cursor while playing */
	private Timer cursorTimer;

	// The play section, fixed when Play is pressed from STOPPED
	private double[] audio;
	/**
	 * Maps the largest absolute sample to 32767 so the loudest sample fills the 16-bit range; e.g.
	 * a peak of 0.5 gives 65534.
	 */
	private double scale;
	private int sampleRate;
	/**
	 * Inclusive frame range of the section, with 0 <= from < to <= last frame once playSound has
	 * accepted it.
	 */
	private int from, to;
	/**
	 * Copied from the Loop box at Play, so changing the box while playing or paused has no effect
	 * until the next Play from STOPPED.
	 */
	private boolean looping;
	/** frames still to be played in a loop */
	private long framesLeft;
	// The current run: started at runStart when the line was at linePosAtRunStart
	private int runStart;
	/**
	 * Subtracted from line.getLongFramePosition() to count only the frames played in this run,
	 * since the same line serves several runs.
	 */
	private long linePosAtRunStart;

	AnalyPanelPlaySound() {
		super();
	}

	/**
	 * Builds the controls with the defaults of AnalysisProperties. Only stores the reference: the
	 * other panels and the analysis window do not exist yet.
	 */
	void initAnalyPanelPlaySound(AnalysisParameters ap) {
		analysisParams = ap;

		fromLabel.setToolTipText(fromTip);
		fromStartButton.setToolTipText(fromTip);
		fromMark1Button.setToolTipText(fromTip);
		fromMark2Button.setToolTipText(fromTip);
		toLabel.setToolTipText(toTip);
		toMark1Button.setToolTipText(toTip);
		toMark2Button.setToolTipText(toTip);
		toEndButton.setToolTipText(toTip);
		loopBox.setToolTipText(loopTip);
		durationLabel.setToolTipText(durationTip);
		durationSpinner.setToolTipText(durationTip);
		volumeLabel.setToolTipText(volumeTip);
		volumeSlider.setToolTipText(volumeTip);
		playPauseButton.setToolTipText(playPauseTip);
		stopButton.setToolTipText(stopTip);

		// Each group keeps its three buttons exclusive; Start and End are the defaults, which play
		// the whole wave.
		ButtonGroup fromGroup = new ButtonGroup();
		fromGroup.add(fromStartButton);
		fromGroup.add(fromMark1Button);
		fromGroup.add(fromMark2Button);
		fromStartButton.setSelected(true);
		ButtonGroup toGroup = new ButtonGroup();
		toGroup.add(toMark1Button);
		toGroup.add(toMark2Button);
		toGroup.add(toEndButton);
		toEndButton.setSelected(true);

		// The box only enables the duration controls; its state is read at the next Play.
		loopBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enDisableLoop(loopBox.isSelected());
			}
		});
		// Keeps the slider's natural height but fixes its width at 120 pixels.
		volumeSlider.setPreferredSize(new Dimension(120,
				volumeSlider.getPreferredSize().height));
		// The volume acts at once, even while playing; applyGain does nothing when no line is
		// open.
		volumeSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				applyGain();
			}
		});
		// A single button cycles: PLAYING pauses, PAUSED resumes from pauseSample, and STOPPED
		// starts a new section.
		playPauseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (audioState == AudioState.PLAYING) {
					pauseSound();
				} else if (audioState == AudioState.PAUSED) {
					resumeSound();
				} else {
					playSound();
				}
			}
		});
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopSound();
			}
		});
		// Every 40 ms on the EDT moves the cursor to the sample the line has reached; startRun
		// starts it and pause and stop stop it.
		cursorTimer = new Timer(40, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (audioState == AudioState.PLAYING && line != null) {
					setAudioCursor(cursorSample(line.getLongFramePosition() - linePosAtRunStart));
				}
			}
		});

		JPanel playPanel1 = new JPanel(flowLayoutLeft);
		playPanel1.add(fromLabel);
		playPanel1.add(fromStartButton);
		playPanel1.add(fromMark1Button);
		playPanel1.add(fromMark2Button);
		JPanel playPanel2 = new JPanel(flowLayoutLeft);
		playPanel2.add(toLabel);
		playPanel2.add(toMark1Button);
		playPanel2.add(toMark2Button);
		playPanel2.add(toEndButton);
		JPanel playPanel3 = new JPanel(flowLayoutLeft);
		playPanel3.add(loopBox);
		playPanel3.add(durationLabel);
		playPanel3.add(durationSpinner);
		JPanel playPanel4 = new JPanel(flowLayoutLeft);
		playPanel4.add(volumeLabel);
		playPanel4.add(volumeSlider);
		playPanel4.add(playPauseButton);
		playPanel4.add(stopButton);
		playPanel4.add(channelLabel);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(new TitledBorder(AnalysisParameters.PANELS_BORDER, "Play Sound",
				TitledBorder.LEFT, TitledBorder.TOP));
		add(playPanel1);
		add(playPanel2);
		add(playPanel3);
		add(playPanel4);

		// Duration starts disabled to match the unticked Loop box; Play and Stop stay off until
		// enDisablePlayPauseButton and enDisableStopButton turn them on.
		enDisableLoop(false);
		playPauseButton.setEnabled(false);
		stopButton.setEnabled(false);
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Playback control, all on the EDT

	/**
	 * Play from STOPPED: takes the section from the From/To buttons and the FT input marks.
	 */
	private void playSound() {
		// Without a window or a wave there is nothing to play or to show a cursor on, so Play does
		// nothing.
		AnalysisWindow window = analysisParams.getAnalysisWindow();
		RawWavFile wave = analysisParams.getReadFilePanel().getRawWave();
		if (window == null || wave == null) {
			return;
		}
		// Example: with a 48000-frame wave last is 47999; From Mark1 at 1000 and To End give from
		// 1000 and to 47999. Marks are clamped into 0..last.
		int last = wave.getFrameLength() - 1;
		int m1 = window.getFtInputPanel().getMark1Samples();
		int m2 = window.getFtInputPanel().getMark2Samples();
		from = Math.max(0, fromMark1Button.isSelected() ? m1 : fromMark2Button.isSelected() ? m2 : 0);
		to = Math.min(last, toMark1Button.isSelected() ? m1 : toMark2Button.isSelected() ? m2 : last);
		// Equal ends are rejected too, so the section holds at least two frames and to - from + 1
		// in cursorSample is at least 2.
		if (from >= to) {
			JOptionPane.showMessageDialog(this,
					"AnalyPanelPlaySound.playSound\nNothing to play: start is not before end");
			return;
		}
		audio = wave.getAudioLin();
		scale = 32767.0 / wave.getMaxAbsSample();
		sampleRate = wave.getSampleRate();
		looping = loopBox.isSelected();
		// The loop budget is counted in frames: 10 s at 44100 Hz gives 441000 frames, shared by
		// the first run and every resume. Without loop the budget is unlimited and the run ends at
		// To.
		framesLeft = looping ? (long) getPlayDuration() * sampleRate : Long.MAX_VALUE;
		startRun(from);
	}

	/**
	 * Pause: the cursor stays at the frame reached, where InputPanel lets it be dragged.
	 */
	private void pauseSound() {
		// Read before haltPlayer stops and flushes the line, so the pause point is the frame
		// reached when Pause was clicked.
		long played = line.getLongFramePosition() - linePosAtRunStart;
		int sample = cursorSample(played);
		haltPlayer();
		if (looping) {
			// Only a loop has a finite budget, and it shrinks by the frames heard: 441000 less
			// 100000 played leaves 341000 for the resume.
			framesLeft = Math.max(0, framesLeft - played);
		}
		cursorTimer.stop();
		// In PAUSED, InputPanel lets the cursor be dragged, and setSoundFrame then moves
		// pauseSample.
		audioState = AudioState.PAUSED;
		pauseSample = sample;
		setAudioCursor(sample);
		playPauseButton.setText(PLAY_TEXT);
		// Stop stays enabled while paused so the pause can be ended without resuming.
		stopButton.setEnabled(true);
	}

	/**
	 * Resume from the pause sample, with the loop time that was left.
	 */
	private void resumeSound() {
		// A dragged cursor before From is accepted, but one at or past To, no pause position or a
		// spent loop budget ends the play instead of resuming.
		if (pauseSample < 0 || pauseSample >= to || framesLeft <= 0) {
			stopSound(); // nothing left: end of play
			return;
		}
		startRun(pauseSample);
	}

	/**
	 * Opens the line if needed and starts a player thread at frame start.
	 */
	private void startRun(int start) {
		// 16-bit signed little-endian mono at the section's rate, matching the bytes Player
		// writes.
		AudioFormat format = new AudioFormat(sampleRate, 16, 1, true, false);
		try {
			// A line open in another format, such as one left from a wave with another rate, is
			// closed and replaced; a matching one is reused.
			if (line != null && !line.getFormat().matches(format)) {
				line.close();
				line = null;
			}
			if (line == null) {
				line = AudioSystem.getSourceDataLine(format);
				line.open(format);
			}
			// Applied on every run so that a newly opened line also gets the slider's volume.
			applyGain();
			line.start();
		} catch (LineUnavailableException | RuntimeException e) {
			JOptionPane.showMessageDialog(this,
					"AnalyPanelPlaySound.startRun\nNo sound output available:\n" + e.getMessage());
			closeSound();
			return;
		}
		runStart = start;
		// Taken after start and before the thread writes, so the frames counted for this run start
		// at zero.
		linePosAtRunStart = line.getLongFramePosition();
		// framesLeft is the remaining loop budget, or Long.MAX_VALUE without loop.
		player = new Player(line, start, framesLeft);
		player.start();
		audioState = AudioState.PLAYING;
		playPauseButton.setText(PAUSE_TEXT);
		stopButton.setEnabled(true);
		cursorTimer.start();
	}

	/**
	 * Stops the player thread and the line and waits briefly for the thread to end, so the wave
	 * is no longer read when this returns. The line stays open.
	 */
	private void haltPlayer() {
		// The field is cleared first, so when this thread's runEnded arrives on the EDT it no
		// longer matches player and does nothing.
		Player p = player;
		player = null;
		if (p != null) {
			// The flag ends the write loop after the current chunk and makes the thread skip
			// drain.
			p.halted = true;
		}
		if (line != null) {
			// Stop and flush discard the queued sound at once, so nothing more is heard after a
			// pause or stop.
			line.stop();
			line.flush();
		}
		if (p != null) {
			try {
				// Waits at most 500 ms; a thread still running after that is no longer the current
				// player.
				p.join(JOIN_MILLIS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// drop what the thread may have written after the first flush
			if (line != null) {
				line.flush();
			}
		}
	}

	/**
	 * Called on the EDT when a player thread ends. Only the current run counts: a run halted by
	 * pause or stop has already been dealt with.
	 */
	private void runEnded(Player p, Exception error) {
		// A halted Player still posts runEnded; haltPlayer has already set player to null or to a
		// newer run, so this test drops it.
		if (p != player) {
			return;
		}
		if (error != null) {
			JOptionPane.showMessageDialog(this,
					"AnalyPanelPlaySound.runEnded\nError playing the sound:\n" + error.getMessage());
		}
		// A run that reached To or spent its loop budget ends here, which hides the cursor and
		// resets the buttons.
		stopSound();
	}

	/**
	 * The sample shown by the cursor after played frames of the current run. A loop goes back to
	 * From after To.
	 */
	private int cursorSample(long played) {
		// Example: from 100, to 199, resumed at runStart 150 gives firstLength 50; after 30 frames
		// the cursor is at 180, and after 130 frames the loop has wrapped to 100 + (130 - 50) %
		// 100 = 180.
		long firstLength = to - runStart + 1;
		long sample = runStart + played;
		if (looping && played >= firstLength) {
			sample = from + (played - firstLength) % (to - from + 1);
		}
		// Without loop the cursor stops at To however many frames the line reports.
		return (int) Math.max(0, Math.min(sample, to));
	}

	/**
	 * Sets the slider's volume as master gain of the open line.
	 */
	private void applyGain() {
		// On a line without a master-gain control the slider has no effect.
		if (line != null && line.isOpen() && line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
			FloatControl gain = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
			float gainDB = Utils.convertGainToDB(volumeSlider.getValue());
			// The dB value is clamped to the control's range, since FloatControl.setValue throws
			// for values outside it.
			gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), gainDB)));
		}
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * Writes the section to the line in chunks of about 1/20 s, from its start frame to To, then
	 * again from From while a loop has frames left. The end counts frames written, not time, as
	 * a device may take the sound faster than real time.
	 */
	private final class Player extends Thread {
		// copies of the section, so a late thread never sees the next one
		private final SourceDataLine ourLine;
		private final double[] ourAudio = audio;
		private final double ourScale = scale;
		/**
		 * At least one frame per chunk, so rates under 20 Hz still progress; 44100 Hz gives 2205
		 * frames, or 4410 bytes.
		 */
		private final int ourFrom = from, ourTo = to, chunk = Math.max(1, sampleRate / CHUNK_DIVISOR);
		private final boolean ourLooping = looping;
		private final int start;
		private final long budget;
		private volatile boolean halted = false;

		Player(SourceDataLine l, int startFrame, long frames) {
			super("AnalyPanelPlaySound player");
			// A daemon thread does not keep the JVM running if it is still writing when the
			// application exits.
			setDaemon(true);
			ourLine = l;
			start = startFrame;
			budget = frames;
		}

		@Override
		public void run() {
			Exception error = null;
			try {
				byte[] buffer = new byte[2 * chunk];
				int pos = start;
				long left = budget;
				while (!halted) {
					// Bounded by the chunk size, the frames up to To inclusive and the budget: pos
					// 990 with To 999 gives 10. It is 0 or less when the budget is spent or,
					// without loop, pos has passed To, which ends the run.
					int n = (int) Math.min(Math.min(chunk, ourTo - pos + 1), left);
					if (n <= 0) {
						break;
					}
					for (int i = 0; i < n; i++) {
						// Each sample is scaled, rounded and clamped to the short range before it
						// is split into two bytes.
						long s = Math.round(ourAudio[pos + i] * ourScale);
						s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
						buffer[2 * i] = (byte) s; // little-endian
						buffer[2 * i + 1] = (byte) (s >> 8);
					}
					// In blocking mode write returns only once the line has taken all the bytes,
					// which paces this loop to the playback.
					ourLine.write(buffer, 0, 2 * n);
					pos += n;
					left -= n;
					// Wraps only for a loop; otherwise pos stays past To and the next n ends the
					// run.
					if (pos > ourTo && ourLooping) {
						pos = ourFrom;
					}
				}
				// After a normal end drain waits until the queued sound has played, so runEnded
				// does not cut it off; a halted run has been flushed and skips it.
				if (!halted) {
					ourLine.drain();
				}
			} catch (Exception e) {
				error = e;
			}
			final Exception ended = error;
			// runEnded touches Swing and the player field, so it is posted to the EDT.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					runEnded(Player.this, ended);
				}
			});
		}
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Called by AnalysisParameters and InputPanel

	/**
	 * Stops the sound and closes the line; it is opened again on the next Play.
	 */
	void closeSound() {
		// stopSound runs first, so the player is halted and the line stopped before it is closed.
		stopSound();
		if (line != null) {
			line.close();
			line = null;
		}
	}

	/**
	 * Stops any playback, hides the cursor and forgets the pause position. Safe in every state.
	 */
	void stopSound() {
		haltPlayer();
		if (cursorTimer != null) {
			cursorTimer.stop();
		}
		audioState = AudioState.STOPPED;
		pauseSample = -1;
		setAudioCursor(-1);
		playPauseButton.setText(PLAY_TEXT);
		stopButton.setEnabled(false);
	}

	void setActualChannel(int channel) {
		actualChannel = channel;
		channelLabel.setText("Channel: " + channel);
	}

	int getActualChannel() {
		return actualChannel;
	}

	void enDisablePlayPauseButton(boolean enable) {
		playPauseButton.setEnabled(enable);
	}

	void enDisableStopButton(boolean enable) {
		stopButton.setEnabled(enable);
	}

	/**
	 * Shows the cursor at sample on the FT input panel; -1 hides it.
	 */
	void setAudioCursor(int sample) {
		// With no analysis window the call does nothing.
		if (analysisParams.getAnalysisWindow() != null) {
			analysisParams.getAnalysisWindow().getFtInputPanel().setAudioCursor(sample);
		}
	}

	/**
	 * Sets where a paused sound resumes; -1 for none.
	 */
	void setAudioPauseSample(int sample) {
		pauseSample = sample;
	}

	AudioState getAudioState() {
		return audioState;
	}

	/**
	 * The frame the paused cursor was dragged to becomes the resume position.
	 */
	void setSoundFrame(int frame) {
		RawWavFile wave = analysisParams.getReadFilePanel().getRawWave();
		int last = (wave == null) ? 0 : wave.getFrameLength() - 1;
		// A drag past the wave's end is clamped: 50000 on a 48000-frame wave becomes 47999, which
		// resumeSound turns into a stop if it is not before To. Without a wave the position
		// becomes 0.
		pauseSample = Math.max(0, Math.min(frame, last));
	}

	boolean isFromStartButtonSelected() {
		return fromStartButton.isSelected();
	}

	void setFromStartButtonSelected(boolean b) {
		fromStartButton.setSelected(b);
	}

	boolean isFromMark1ButtonSelected() {
		return fromMark1Button.isSelected();
	}

	void setFromMark1ButtonSelected(boolean b) {
		fromMark1Button.setSelected(b);
	}

	boolean isFromMark2ButtonSelected() {
		return fromMark2Button.isSelected();
	}

	void setFromMark2ButtonSelected(boolean b) {
		fromMark2Button.setSelected(b);
	}

	boolean isToMark1ButtonSelected() {
		return toMark1Button.isSelected();
	}

	void setToMark1ButtonSelected(boolean b) {
		toMark1Button.setSelected(b);
	}

	boolean isToMark2ButtonSelected() {
		return toMark2Button.isSelected();
	}

	void setToMark2ButtonSelected(boolean b) {
		toMark2Button.setSelected(b);
	}

	boolean isToEndButtonSelected() {
		return toEndButton.isSelected();
	}

	void setToEndButtonSelected(boolean b) {
		toEndButton.setSelected(b);
	}

	boolean isPlayLoopBoxSelected() {
		return loopBox.isSelected();
	}

	/**
	 * Does not fire the listener: the caller calls enDisableLoop afterwards.
	 */
	void setPlayLoopBoxSelected(boolean b) {
		loopBox.setSelected(b);
	}

	/** Loop duration in seconds */
	int getPlayDuration() {
		// Read through Number, so the cast does not depend on the boxed type the model holds.
		return ((Number) durationSpinner.getValue()).intValue();
	}

	void setPlayDuration(int seconds) {
		// Clamped to the same 1..600 range as the spinner's model.
		durationSpinner.setValue(Math.max(1, Math.min(600, seconds)));
	}

	int getVolume() {
		return volumeSlider.getValue();
	}

	/**
	 * Moves the slider; its listener applies the gain to an open line.
	 */
	void setVolume(int volume) {
		// Clamped to the slider's 0..100 range.
		volumeSlider.setValue(Math.max(0, Math.min(100, volume)));
	}

	void enDisableLoop(boolean enable) {
		durationLabel.setEnabled(enable);
		durationSpinner.setEnabled(enable);
	}
}
