package roundtrip;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * <p>
 * This is a panel used in the AnalysisWindow to control the STFT video. It
 * allows the position and speed of the video to be adjusted using various
 * buttons.
 * </p>
 */
final class VideoPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	// Display elements
	// ***************************************************************************************

	/** A reference to the video panel. */
	private JPanel ourPanel;

	/** <p> The button to indicate return to the start. </p> */
	private JButton buttonGoToStart = new JButton("<<");

	/** <p> The button to indicate return to the end. </p> */
	private JButton buttonGoToEnd = new JButton(">>");

	// Text for the play buttons
	/** <p> The text marker to indicate that this button will pause the video. </p> */
	private String pause = "\u23F8";
	/** <p> The text marker to indicate that this button will play the video forwards. </p> */
	private String fwd = "\u25BA";
	/** <p> The text marker to indicate that this button will play the video backwards. </p> */
	private String bck = "\u25c0";

	/** <p> The button to play the video backwards. </p> */
	private JButton buttonPlayBck = new JButton(bck);

	/** <p> The button to play the video forwards. </p> */
	private JButton buttonPlayFwd = new JButton(fwd);

	/** <p> The button to indicate step the video backwards one frame. </p> */
	private JButton buttonStepBck = new JButton("<");

	/** <p> The button to indicate step the video forwards one frame. </p> */
	private JButton buttonStepFwd = new JButton(">");

	/** <p> The text marker to indicate that this button will make the video
	 * loop. </p> */
	private String loop = "\u21BA";

	/** <p> The text marker to indicate that this button will make the video
	 * play backwards and forwards continuously. </p> */
	private String bounce = "\u21BA\u21BB";

	/** <p> The button to allow the video to loop. </p> */
	private JButton buttonLoop = new JButton(loop);

	/** <p> The button to allow the video to play backwards and forwards
	 * continuously. </p> */
	private JButton buttonBounce = new JButton(bounce);

	// Tootltip text explanations of the buttons
	/** <p> The tooltip to indicate what the goto start button does. </p>  */
	private String goToStartTip = "Go to the Start of the frames.";

	/** <p> The tooltip to indicate what the goto end button does. </p>  */
	private String goToEndTip = "Go to the End of the frames.";

	/** <p> The tooltip to indicate what the play backwards button does. </p>  */
	private String playBckTip = "Play backwards.";

	/** <p> The tooltip to indicate what the play forwards button does. </p>  */
	private String playFwdTip = "Play forwards.";

	/** <p> The tooltip to indicate what the step backwards one frame button
	 * does. </p>  */
	private String stepBckTip = "Step back to previous frame.";

	/** <p> The tooltip to indicate what the step forwards one frame button
	 * does. </p>  */
	private String stepFwdTip = "Step forward to next frame.";

	/** <p> The tooltip to indicate what the loop button does. </p>  */
	private String loopTip = "Repeatedly play from the beginning.";

	/** <p> The tooltip to indicate what the bounce button does. </p>  */
	private String bounceTip = "Continually play forward from the beginning "
			+ "then backwards from the end.";

	/** <p> The label to label the speed editing field. </p> */
	private JLabel labelSpeed = new JLabel("Speed");

	/** <p> The tooltip to indicate that the speed can be adjusted. </p> */
	private String speedTip = "Adjust the video speed.";

	/** <p> The field to show the speed. </p> */
	private JTextField fieldSpeed = new JTextField(5);

	// Actual program variables
	// ***************************************************************************************

	/** <p> The minimum speed. </p>
	 * <p> The minimum speed is 0.0001. </p> */
	private static double minSpeed = 1D / 10000D;

	/** <p> The maximum speed. </p>
	 * <p> The maximum speed is 1000. </p> */
	private static double maxSpeed = 1000D;

	/** <p> A label to show the frame number and overall time. </p> */
	private JLabel frameLabel = new JLabel();

	/** <p> A number format controller to make sure the speed value is
	 * displayed neatly. </p>
	 */
	private NumberFormat decimalFormat;

	/** <p> A reference to the parent panel. </p> */
	private AnalysisWindow parentPanel;

	/** <p> Determine whether the video is currently playing. </p> */
	private boolean playing = false;

	/** <p> What is the video speed? </p> */
	private double speed;

	/** <p> The default video speed. </p>
	 * <p> The default speed is 0.5. </p> */
	private static final double DEFAULT_SPEED = 0.5d;

	/** <p> This is a layout manager that has centred rows. </p> */
	private FlowLayout flowLayoutCenter = new FlowLayout(FlowLayout.CENTER);

	/** <p> These are the listeners that respond to the buttons. </p> */
	private List<VideoButtonListener> listeners = new ArrayList<>();

	// Code
	// ***************************************************************************************

	/** <p> The default constructor is the only constructor of this class. It
	 * sets up the panel. </p>
	 *
	 * @param parent A reference to the parent panel. */
	VideoPanel(AnalysisWindow parent) {
		parentPanel = parent;

		// The label shows only the frame number until updateFrame adds the times.
		frameLabel.setText("Frame: " + parentPanel.getCurrentVideoFrame());

		// Make sure the speed is displayed neatly
		decimalFormat = NumberFormat.getInstance(Locale.getDefault());
		decimalFormat.setMaximumFractionDigits(6);
		decimalFormat.setMinimumFractionDigits(1);

		// Add tooltips to the buttons
		buttonGoToStart.setToolTipText(goToStartTip);
		buttonGoToEnd.setToolTipText(goToEndTip);
		buttonPlayBck.setToolTipText(playBckTip);
		buttonPlayFwd.setToolTipText(playFwdTip);
		buttonStepBck.setToolTipText(stepBckTip);
		buttonStepFwd.setToolTipText(stepFwdTip);
		buttonLoop.setToolTipText(loopTip);
		buttonBounce.setToolTipText(bounceTip);

		// ...And to the text label and entry fields
		labelSpeed.setToolTipText(speedTip);
		fieldSpeed.setToolTipText(speedTip);

		// ...Then put out the default speed ...
		speed = DEFAULT_SPEED;
		fieldSpeed.setText(decimalFormat.format(speed));

		// ...Left align the entries
		fieldSpeed.setHorizontalAlignment(JTextField.LEFT);

		// ...And make sure they are left justified as the default
		fieldSpeed.setCaretPosition(0);

		// Initialise the nested panel
		ourPanel = new JPanel(flowLayoutCenter);
        // The order of adding is the left-to-right order of the controls.
        ourPanel.add(buttonGoToStart);
        ourPanel.add(buttonPlayBck);
        ourPanel.add(buttonStepBck);
        ourPanel.add(buttonStepFwd);
        ourPanel.add(buttonPlayFwd);
        ourPanel.add(buttonGoToEnd);
        ourPanel.add(buttonLoop);
        ourPanel.add(buttonBounce);
        ourPanel.add(labelSpeed);
        ourPanel.add(fieldSpeed);
        ourPanel.add(frameLabel);

		// Form the border layout for the whole panel and place the nested
		// ourPanel within it
		setLayout(new BorderLayout());
		add(ourPanel, BorderLayout.PAGE_END);

		// Actions to take depending on which button is pushed

		// The button to take to the start of the video
		buttonGoToStart.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The video is stopped and every play button reset before the jump is announced,
				// so no play mode stays active after the jump.
				parentPanel.stopVideo();
				unPauseButtons();
				toDoOnAction("Start");
			}
		});

		// The button to take to the end of the video
		buttonGoToEnd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				parentPanel.stopVideo();
				unPauseButtons();
				toDoOnAction("End");
			}
		});

		// The button to play the video backwards
		buttonPlayBck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// One playing flag serves all play modes. Pressing any play button while something
				// plays therefore stops it rather than switching mode.
				if (!playing) {
					buttonPlayBck.setText(pause);
					playing = true;
					toDoOnAction("Bck");
                } else {
					parentPanel.stopVideo();
					unPauseButtons();
				}
			}
		});

		// The button to play the video forwards
		buttonPlayFwd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!playing) {
					buttonPlayFwd.setText(pause);
					playing = true;
					toDoOnAction("Fwd");
				} else {
					parentPanel.stopVideo();
					unPauseButtons();
				}
			}
		});

		// The button to step the video backwards
		buttonStepBck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				parentPanel.stopVideo();
				unPauseButtons();
				toDoOnAction("StepBck");
			}
		});

		// The button to step the video forwards
		buttonStepFwd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				parentPanel.stopVideo();
				unPauseButtons();
				toDoOnAction("StepFwd");
			}
		});

		// The button to loop the video repeatedly
		buttonLoop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!playing) {
					buttonLoop.setText(pause);
					playing = true;
					toDoOnAction("Loop");
				} else {
					// Stopping clears the flag, so the next press of any play button starts
					// playback again.
					parentPanel.stopVideo();
					playing = false;
				}
			}
		});

		// The button to make the video play forwards then backwards then
		// forwards
		buttonBounce.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!playing) {
					buttonBounce.setText(pause);
					playing = true;
					toDoOnAction("Bounce");
				} else { // Toggle!
					parentPanel.stopVideo();
					playing = false;
				}
			}
		});

		// Checks for what happens when we lose focus to one of the entry
		// fields
		fieldSpeed.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(final FocusEvent event) {
				// The select-all is deferred until the focus change has been fully handled. Run at
				// once, that handling can drop the selection.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						JTextField field = (JTextField) event.getSource();
						field.selectAll();
					}
				});
			}

			@Override
			public void focusLost(FocusEvent event) {
				// Do nothing if we have lost focus but it will temporarily return
				if (event.isTemporary()) {
					return;
				}

				double newSpeed = 1d;
				JTextField field = (JTextField) event.getSource();

				// This listener is attached only to fieldSpeed, so this branch is a guard.
				if (field != fieldSpeed) {
					JOptionPane.showMessageDialog(parentPanel,
							"VideoPanel.focusLost (Speed)\nWrong speed field");
				} else {
					// Attempt to retrieve the value
					newSpeed = Utils.parseLocalDouble(field.getText());
					// NaN is how a parse failure is reported here. The previous speed is kept.
					if (Double.isNaN(newSpeed)) {
						JOptionPane.showMessageDialog(parentPanel,
								"VideoPanel.focusLost " +
								"(Speed)\nInvalid number in speed field");
						return;
					} else if (newSpeed < minSpeed || newSpeed > maxSpeed) {
						JOptionPane.showMessageDialog(parentPanel,
								"VideoPanel.focusLost " +
										"(Speed)\nSpeed must be between "
										+ "0.0001 and 1000");
					} else {
						// Good value so adjust the field and the internal
						// value to match
						fieldSpeed.setText(decimalFormat.format(newSpeed));
						speed = newSpeed;
					}
				}
			}
		});
	}

	/** <p> When a video control button is pressed, trigger the
	 * appropriate action. </p>
	 *
	 * @param button The type of actoin to perform. */
	private void toDoOnAction(String button) {
		// Listeners hear each command in the order they were added.
		for (VideoButtonListener listener : listeners) {
			listener.videoEvent(button);
		}
	}

	/** <p> Adds the master GUI component as a listener. </p>
	 * @param videoListener The GUI to listen to events from the
	 * 	          	        video buttons.  */
	void addListener(VideoButtonListener videoListener) {
		// Duplicates are allowed, so a listener added twice gets every event twice.
		listeners.add(videoListener);
	}

	/** <p> <code>VideoButtonListener</code> is an interface describing a
	 * method to perform actions in response to a video button.  Other
	 * classes can implement this interface, thereby creating an instance
	 * of the interface type, and ready the class to be notified of and act
	 * on video control actions. </p> */
	@FunctionalInterface
	interface VideoButtonListener {

		/** <p> Perform some action in response to a video control
		 * event. </p>
		 *
		 * @param button A description of the video control event
		 *               that has occurred. This will be one of
		 *               <code>Start</code>, <code>End</code>,
		 *               <code>Bck</code>, <code>Fwd</code>,
		 *               <code>StepBck</code>, <code>StepFwd</code>,
		 *               <code>Loop</code> or <code>Bounce</code>.
		 */
		void videoEvent(String button);
    }

    /** <p> Set all the buttons to their unpaused status. </p> */
    public void unPauseButtons() {
		// Clearing playing here means the next play press starts playback rather than stopping it.
		playing = false;
    	buttonPlayFwd.setText(fwd);
        buttonPlayBck.setText(bck);
        buttonLoop.setText(loop);
        buttonBounce.setText(bounce);
    }

    /** <p> Obtains the speed. </p>
     * @return The speed.
     */
    public double getSpeed() {
		return speed;
	}

	/** <p> Sets the desired speed of the animation. </p>
     * <p> The range of possible values is from {@link #minSpeed} to
     * {@link #maxSpeed}. If a value out of range is specified, then the
     * default value of 0.5 is set and a message issued. </p>
     *
     * @param speedValue The desired speed.
     */
	public void setSpeed(double speedValue) {
		// Unlike the speed field, an out-of-range value here resets the speed to the default
		// instead of keeping the old one.
		double newSpeed = DEFAULT_SPEED;
        if (speedValue < minSpeed || speedValue > maxSpeed) {
        	JOptionPane.showMessageDialog(parentPanel,
        			"VideoPanel.setSpeed\nSTFT Video Speed must be between " +
        			"0.0001 and 1000");
        } else
        	newSpeed = speedValue;

        speed = newSpeed;
        fieldSpeed.setText(decimalFormat.format(newSpeed));
	}

	/** <p>This updates the frame information on the panel. </p> */
    public void updateFrame() {
    	// Time in the file counts from sample 0: (frame * step + mark1) / rate. Frame 10, step
    	// 512, mark 4800 and rate 48000 give (5120 + 4800)/48000, about 0.207 s.
    	double timeInFile = parentPanel.getCurrentVideoFrame() *
                parentPanel.getAnalysisParameters().getTransformPanel().
                        getFtStepSamples() +
                parentPanel.getFtInputPanel().getMark1Samples();
        timeInFile = timeInFile / parentPanel.getFtInputPanel().
                getSampleRate();

        // Elapsed time leaves out mark1, so the same frame gives 5120/48000, about 0.107 s,
        // measured from the analysis start.
        double elapsedTime = parentPanel.getCurrentVideoFrame() *
                parentPanel.getAnalysisParameters().getTransformPanel().
                        getFtStepSamples();
        elapsedTime = elapsedTime / parentPanel.getFtInputPanel().
                getSampleRate();

        frameLabel.setText("Frame: " + parentPanel.getCurrentVideoFrame() +
                " From start: " + Utils.formatShortTime(elapsedTime) +
                " in File: " + Utils.formatShortTime(timeInFile));

        // Change the tick marks on the results panel
        if (parentPanel.getAnalysisParameters().getTransformPanel().
                getFTcombine() == AnalyPanelTransform.FTcombine.FT_STFT)
            parentPanel.getAnalysisParameters().getResultsPanel().
                    updateResults();
	}
}
