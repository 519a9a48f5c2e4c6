package roundtrip;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel with Go to... and Zoom... buttons, plus checkboxes to synchronise zoom/pan and marks
 * with the other wave panel.
 */
final class QuickPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JPanel ourPanel;
	
	private JButton buttonGoToStart   = new JButton("<<");
	private JButton buttonGoToMark1   = new JButton("1|<");
	private JButton buttonGoToWindow  = new JButton(">| |<");
	private JButton buttonGoToMark2   = new JButton(">|2");
	private JButton buttonGoToEnd     = new JButton(">>");
	private JButton buttonZoomMin     = new JButton("Min");
	private JButton buttonZoomMinus      = new JButton("-");
	private JButton buttonZoomPlus      = new JButton("+");
	private JButton buttonZoomMax      = new JButton("Max");
	private JLabel syncLabel = new JLabel("Sync:");
	private JCheckBox boxSyncZoom = new JCheckBox("Zoom");
	private JCheckBox boxSyncMarks = new JCheckBox("Marks");
	
	private String goToStartEndTip = "Go to the Start or End of the track.";
	private String goToMarkTip = "Go to the first or second mark.";
	private String goToWindowTip = "Show the time between the marks.";
	private String zoomMaxMinTip = "Set zoom to the maximum or minimum.";
	private String zoomPlusMinusTip = "Zoom in or out by one step.";
	private String syncTip = "Check to synchronise zoom/pan and/or marks between Input and Average and Decay panels. The settings will be sent from here to the other panel.";
	private WavePanel parentPanel;
	
	private FlowLayout flowLayoutCenter	= new FlowLayout(FlowLayout.CENTER);
	
	private List<QuickButtonListener> listeners = new ArrayList<>();


	/**
	 * Constructor.
	 * @param parent - the wave panel that holds this panel.
	 */
	QuickPanel(WavePanel parent){
		this.parentPanel = parent;

		buttonGoToStart.setToolTipText(goToStartEndTip);
		buttonGoToEnd.setToolTipText(goToStartEndTip);
		buttonGoToMark1.setToolTipText(goToMarkTip);
		buttonGoToWindow.setToolTipText(goToWindowTip);
		buttonGoToMark2.setToolTipText(goToMarkTip);

		buttonZoomMax.setToolTipText(zoomMaxMinTip);
		buttonZoomMin.setToolTipText(zoomMaxMinTip);
		buttonZoomPlus.setToolTipText(zoomPlusMinusTip);
		buttonZoomMinus.setToolTipText(zoomPlusMinusTip);
		
		boxSyncZoom.setToolTipText(syncTip);
		boxSyncMarks.setToolTipText(syncTip);

		//Layouts
		ourPanel = new JPanel(flowLayoutCenter);
		ourPanel.add(buttonGoToStart);
		ourPanel.add(buttonGoToMark1);
		ourPanel.add(buttonGoToWindow);
		ourPanel.add(buttonGoToMark2);
		ourPanel.add(buttonGoToEnd);	
		ourPanel.add(new JLabel(" "));
		ourPanel.add(buttonZoomMin);
		ourPanel.add(buttonZoomMinus);
		ourPanel.add(buttonZoomPlus);
		ourPanel.add(buttonZoomMax);
		ourPanel.add(syncLabel);
		ourPanel.add(boxSyncZoom);
		ourPanel.add(boxSyncMarks);

		this.setLayout(new BorderLayout());
		this.add(ourPanel, BorderLayout.PAGE_END);

		// Button action listeners
		buttonGoToStart.addActionListener(new ActionListener(){
			// These strings are the only data passed to listeners, which must match them exactly;
			// renaming one here breaks that action.
			public void actionPerformed(ActionEvent e){ toDoOnAction("Start");} });

		buttonGoToEnd.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){ toDoOnAction("End");} });

		buttonGoToMark1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){ toDoOnAction("Mark1");} });

		buttonGoToWindow.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){ toDoOnAction("Window");} });

		buttonGoToMark2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){ toDoOnAction("Mark2");} });
		
		buttonZoomPlus.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){ toDoOnAction("ZoomIn");} });
		
		buttonZoomMinus.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){ toDoOnAction("ZoomOut");} });
		
		buttonZoomMax.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){ toDoOnAction("ToMax");} });
		
		buttonZoomMin.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){ toDoOnAction("ToMin");} });
		
		boxSyncZoom.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){ 
				// Mirrors the tick into the other panel so both show the same setting. setSelected
				// does not fire an ActionEvent, so the other panel's listener does not run and the
				// two boxes cannot bounce the change back and forth.
				parentPanel.getOtherPanel().getQuickPanel().setZoomSync(boxSyncZoom.isSelected()); 
				// If synced, set the same zoom/pan values in the other panel.
				if(boxSyncZoom.isSelected()) {
					// Copying runs one way only: this panel's zoom and pan overwrite the other
					// panel's, and only when the box is being ticked.
					parentPanel.getOtherPanel().getZoomPanPanel().setSliderValue(parentPanel.getZoomPanPanel().getSliderValue());
					parentPanel.getOtherPanel().getZoomPanPanel().setScrollValue(parentPanel.getZoomPanPanel().getScrollValue()); 	
				}
				} });
		
		boxSyncMarks.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){ 
				parentPanel.getOtherPanel().getQuickPanel().setMarksSync(boxSyncMarks.isSelected()); 
				// Make the other panel's marks the same as this one's, regardless of whether synced.		
				parentPanel.getOtherPanel().getInputOrDecayPanel().setMark1Samples(parentPanel.getInputOrDecayPanel().getMark1Samples());
				parentPanel.getOtherPanel().getInputOrDecayPanel().setMark2Samples(parentPanel.getInputOrDecayPanel().getMark2Samples());
				// Let the other panel react to the moved marks
				parentPanel.getOtherPanel().getInputOrDecayPanel().markMovedActions();
		        parentPanel.getOtherPanel().getInputOrDecayPanel().repaint();
				} });
	}
	
	/**
	 *  What to do on button press, depending on local string value.
	 *  Pass on the information to the registered listeners.
	 */
	private void toDoOnAction(String button){
		// Listeners are called in the order they were added; with none registered a press does
		// nothing.
		for(QuickButtonListener listener : listeners){
			listener.quickEvent(button);
		}
	}
	
	//Create a new add method to accept listeners to button presses
	void addListener(QuickButtonListener l){
        // No duplicate check: adding the same listener twice makes it run twice per press.
        listeners.add(l);
    }
	
    // .. And a nested interface to implement a function.
    @FunctionalInterface
	interface QuickButtonListener{
    	/**
    	 * button is one of the fixed command strings sent by the listeners in the constructor.
    	 */
    	public void quickEvent(String button);
    }

    /**
     * Keep track of whether the two zoom/pan values are synced, i.e. changed the same when changed in one panel.
     * @return - synced status.
     */
	public boolean isZoomSynced() {
		return boxSyncZoom.isSelected();
	}

	/**
	 * Set the flag that says whether to keep zoom/pan values synced between the Input and Decay panels
	 * @param z - true to keep synced.
	 */
	public void setZoomSync(boolean z) {
		boxSyncZoom.setSelected(z);
	}

	/**
     * Keep track of whether the mark values are synced, i.e. changed the same when changed in one panel.
     * @return - synced status.
     */
	public boolean isMarkSynced() {
		return boxSyncMarks.isSelected();
	}

	/**
	 * Set the flag that says whether to keep mark values synced between the Input and Decay panels
	 * @param m - true to keep synced.
	 */
	public void setMarksSync(boolean m) {
		boxSyncMarks.setSelected(m);
	}

} // end class QuickPanel
