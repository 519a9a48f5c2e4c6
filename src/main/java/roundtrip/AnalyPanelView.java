/*
 * Builds the "View" options panel of an analysis window: check boxes for the diagrams to show, a
 * temperament choice with a reference A frequency for note labels, and a fundamental frequency for
 * harmonic markers. initAnalyPanelView must run once before the panel is used; it lays the
 * controls out in four rows, sets their defaults and wires listeners that reconfigure and/or
 * repaint the analysis window when it exists. The controls that depend on the spectrum are enabled
 * or disabled through enDisableNotesHarmonics and two field helpers. Other code reads and restores
 * the settings through the accessors, and the A value and temperament choice are also pushed into
 * a Temperaments object that others can reach.
 */
package roundtrip;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

// View Panel
class AnalyPanelView extends JPanel {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Set to this panel in initAnalyPanelView so the anonymous listeners have a parent component
	 * for their error dialogs.
	 */
	private JPanel ourPanel;

	private AnalysisParameters analysisParams;
	
	/**
	 * One FlowLayout instance is shared by all four row panels; FlowLayout keeps no per-container
	 * state, so the sharing works.
	 */
	private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
	
	private NumberFormat decimalFormat;
	/**
	 * Parses the A and harmonic fields in the default locale, which matches the locale
	 * String.format uses when it writes them, so a German locale round-trips "440,0".
	 */
	private NumberFormat genFormat;
		
	private JCheckBox showDecayBox = new JCheckBox("Decay");
	private String showDecayBoxTip = "Check to show the average and decay analysis";
	private JCheckBox showSpectrumBox = new JCheckBox("Spectrum");
	private String showSpectrumTip = "Show the spectrum diagram";
	private JCheckBox showCumulBox = new JCheckBox("Cumul.");
	private String showCumulTip = "Check to show the cumulative line spectrum";
	private JCheckBox showInterpBox = new JCheckBox("Interp.");
	private String showInterpTip = "Show the interpolated frequency bins in the spectrum";
	private JCheckBox showPhaseBox = new JCheckBox("Phase");
	private String showPhaseTip = "Show Phase diagram";
	private JCheckBox showNotesBox = new JCheckBox("Notes -");
	private String showNotesTip = "Show the musical notes in the spectrum";
	private JComboBox<String> temperamentBox = new JComboBox<String>();
	private String temperamentTip = "Select the temperament in which to show the frequencies of the notes";
	private JLabel aLabel = new JLabel("A:");
	private JTextField aField = new JTextField();
	private String aTip = "Set the frequency of A for the notes";
	private JLabel aHzLabel = new JLabel("Hz");
	private JCheckBox showHarmonicsBox = new JCheckBox("Harmonics");
	private String showHarmonicsTip = "Check to show the harmonics in the spectrum";
	private JLabel harmonicsFromLabel = new JLabel("from");
	private String harmonicsFromTip = "Set the frequency of the first harmonic (fundamental) in Hz";
	private JTextField harmonicsFromField = new JTextField();
	private JLabel harmonicsHzLabel = new JLabel("Hz");
	private JCheckBox showInputBox = new JCheckBox("Input");
	private String showInputTip = "Show or hide the Input panel";
	private JLabel showInputSeparator = new JLabel("-");
	private JCheckBox showWindowBox = new JCheckBox("Window");
	private String showWindowTip = "Show the window function - if none of window, frames, original and final are selected, the input wave panel will not be shown";
	private JCheckBox showFramesBox = new JCheckBox("Frames");
	private String showFramesTip = "Show the frames of Averaged or STFT";
	private JCheckBox showOriginalBox = new JCheckBox("Original");
	private String showOriginalTip = "Show the original wave - if none of window, original and final are selected, the input wave will not be shown";
	private JCheckBox showFinalBox = new JCheckBox("Final"); 
	private String showFinalTip = "show the final wave after applying the selected window - if none of window, original and final are selected, the input wave will not be shown";

	private static final double DEFAULT_A = 440.0;
	
	/**
	 * Last A value accepted from the field or setFreqA; a rejected entry leaves it unchanged.
	 */
	private double freqA = DEFAULT_A;
	
	private static final double DEFAULT_FUNDAMENTAL = 256.0;
	
	/**
	 * Last fundamental accepted from the harmonics field or setFundamental.
	 */
	private double fundamental = DEFAULT_FUNDAMENTAL;

	private Temperaments ourTemperaments ;

	/**
	 * Must be called once after construction and before the accessors are used, because
	 * ourTemperaments and the real temperament box are created here and the accessors rely on
	 * them.
	 */
	void initAnalyPanelView( AnalysisParameters params ){
		analysisParams = params;
		ourPanel = this;
		genFormat = NumberFormat.getInstance(Locale.getDefault());
		decimalFormat = NumberFormat.getInstance(Locale.getDefault());
		decimalFormat.setMaximumFractionDigits(5);
		decimalFormat.setMinimumFractionDigits(1);
		decimalFormat.setMinimumFractionDigits(0);
		ourTemperaments = new Temperaments();
		// Replaces the empty combo box from the field initializer with one filled with the
		// temperament names; the tooltip, row layout and listener below all refer to this new
		// instance.
		temperamentBox = new JComboBox<String>(ourTemperaments.getTemperamentNames());
		aField.setText(String.format("%.1f", DEFAULT_FUNDAMENTAL));
		harmonicsFromField.setText(String.format("%.1f", DEFAULT_FUNDAMENTAL));
		
		showInputBox.setToolTipText(showInputTip);
		showDecayBox.setToolTipText(showDecayBoxTip);
		showCumulBox.setToolTipText(showCumulTip);	
		showWindowBox.setToolTipText(showWindowTip);
		showFramesBox.setToolTipText(showFramesTip);	
		showOriginalBox.setToolTipText(showOriginalTip);
		showFinalBox.setToolTipText(showFinalTip);
		showSpectrumBox.setToolTipText(showSpectrumTip);
		showInterpBox.setToolTipText(showInterpTip);
		showPhaseBox.setToolTipText(showPhaseTip);
		showNotesBox.setToolTipText(showNotesTip);
		temperamentBox.setToolTipText(temperamentTip);
		aField.setToolTipText(aTip);
		showHarmonicsBox.setToolTipText(showHarmonicsTip);
		harmonicsFromField.setToolTipText(harmonicsFromTip);
		
        // Add in all the boxes
		JPanel viewPanel1 = new JPanel(flowLayoutLeft);
		viewPanel1.add(showDecayBox);
		viewPanel1.add(showSpectrumBox);
		viewPanel1.add(showCumulBox);
		viewPanel1.add(showInterpBox);
		viewPanel1.add(showPhaseBox);
		JPanel viewPanel2 = new JPanel(flowLayoutLeft);
		viewPanel2.add(showNotesBox);
		viewPanel2.add(temperamentBox);
		viewPanel2.add(aLabel);
		viewPanel2.add(aField);
		viewPanel2.add(aHzLabel);
		JPanel viewPanel3 = new JPanel(flowLayoutLeft);
		viewPanel3.add(showHarmonicsBox);
		viewPanel3.add(harmonicsFromLabel);
		viewPanel3.add(harmonicsFromField);
		viewPanel3.add(harmonicsHzLabel);
		JPanel viewPanel4 = new JPanel(flowLayoutLeft);
		viewPanel4.add(showInputBox);
		viewPanel4.add(showInputSeparator);
		viewPanel4.add(showWindowBox);
		viewPanel4.add(showFramesBox);
		viewPanel4.add(showOriginalBox);
		viewPanel4.add(showFinalBox);
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		TitledBorder viewPanelTitle = new TitledBorder(AnalysisParameters.PANELS_BORDER, "View", TitledBorder.LEFT, TitledBorder.TOP );
		setBorder(viewPanelTitle);
		add(viewPanel1);
		add(viewPanel2);
		add(viewPanel3);
		add(viewPanel4);

		// Default view: spectrum with interpolation, plus every input-wave layer; decay,
		// cumulative, phase, notes and harmonics start off.
		showDecayBox.setSelected(false);
		showSpectrumBox.setSelected(true);
		showCumulBox.setSelected(false);
		showInterpBox.setSelected(true);
		showPhaseBox.setSelected(false);
		showNotesBox.setSelected(false);
		showHarmonicsBox.setSelected(false);
		showInputBox.setSelected(true);
		showWindowBox.setSelected(true);
		showFramesBox.setSelected(true);
		showOriginalBox.setSelected(true);
		showFinalBox.setSelected(true);
	
		// Run after the defaults are set, so the enabled states match them; with spectrum on and
		// notes and harmonics off, the note and harmonic fields start disabled.
		enDisableNotesHarmonics(); 	// Other boxes depend on show spectrum
		enDisableNotesFields(showNotesBox.isSelected());
		enDisableHarmonicsFields(showHarmonicsBox.isSelected());
		
		// This and the other check-box listeners skip their work while the analysis window does
		// not exist yet, so a toggle before then only changes the box state, which the window
		// later reads.
		showDecayBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Careful here - configure panels first, then set up for inputPanLimits
				if( analysisParams.getAnalysisWindow() != null ){
					analysisParams.getAnalysisWindow().configurePanels(true);
					analysisParams.getAnalysisWindow()
						.getDecayInputPanel().getWavePanel().inputPanLimits();
					analysisParams.getAnalysisWindow().repaint();
					// After the layout changes, the decay panel re-evaluates which of its own
					// fields apply.
					analysisParams.getDecayPanel().enDisableDecayFields();
				}
			}
		});
		showSpectrumBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if( analysisParams.getAnalysisWindow() != null ){
					analysisParams.getAnalysisWindow().configurePanels(true);
					analysisParams.getAnalysisWindow().repaint();
				}
				// Runs even without an analysis window, so the spectrum-dependent boxes follow
				// this one at all times.
				enDisableNotesHarmonics();
			}
		});
		showCumulBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if( analysisParams.getAnalysisWindow() != null ){	
					analysisParams.getAnalysisWindow().repaint();
				}
			}
		});
		showInterpBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if( analysisParams.getAnalysisWindow() != null ){	
					analysisParams.getAnalysisWindow().repaint();
				}
			}
		});
		// Only reconfigures the panels; unlike the other boxes it does not call repaint here.
		showPhaseBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if( analysisParams.getAnalysisWindow() != null ){
					analysisParams.getAnalysisWindow().configurePanels(true);
				}
			}
		});
		showNotesBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				enDisableNotesFields(showNotesBox.isSelected());
				if( analysisParams.getAnalysisWindow() != null ){	
					analysisParams.getAnalysisWindow().repaint();
				}
			}
		});
		// JComboBox fires this listener on every selection change, including calls to
		// setSelectedIndex from setSelectedTemperament, so ourTemperaments follows the visible
		// choice.
		temperamentBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				ourTemperaments.setTemperament(getSelectedTemperament());
				if( analysisParams.getAnalysisWindow() != null ){	
					analysisParams.getAnalysisWindow().repaint();
				}
			}
		});
		// The field opens with DEFAULT_A formatted to one decimal, e.g. "440.0".
		aField.setText(String.format("%.1f",DEFAULT_A));
		aField.setColumns(4);
		aField.addFocusListener(new FocusListener(){
			// Selection is deferred with invokeLater so it runs after Swing has finished handling
			// the focus change; selecting at once can be undone by the caret placement of the
			// click that gave focus.
			public void focusGained(final FocusEvent f){
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JTextField field = (JTextField)f.getSource();
						field.selectAll();
					}
				});
			}
			public void focusLost(FocusEvent f){
				// Temporary focus loss, such as switching to another window, keeps the text
				// unvalidated until focus truly moves on.
				if( f.isTemporary()) return;
				JTextField field = (JTextField)f.getSource();
				Number tmp = 0;
				boolean f0OK = true;
				double newA = DEFAULT_A;
				try {
					// NumberFormat.parse reads the longest leading number, so "432abc" gives 432
					// while "abc" throws and shows the dialog.
					tmp = genFormat.parse(field.getText());
				}catch (Exception n){
					JOptionPane.showMessageDialog(ourPanel, "Invalid number in A");
					f0OK = false;
				}
				if( f0OK ){
					newA = tmp.doubleValue();
					// A parsed "-3" or "0" is rejected here; freqA and ourTemperaments keep their
					// previous value.
					if( newA <= 0.0 ){
						JOptionPane.showMessageDialog(ourPanel, "A must be greater than 0");
							f0OK = false;
					}
				}
				if( f0OK ){
					freqA = newA;
					ourTemperaments.setA(freqA);
				}
				// The repaint happens whether or not the entry was accepted.
				if( analysisParams.getAnalysisWindow() != null ){	
					analysisParams.getAnalysisWindow().repaint();
				} 
			}		
		});
		showHarmonicsBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				enDisableHarmonicsFields(showHarmonicsBox.isSelected());
				if( analysisParams.getAnalysisWindow() != null ){	
					analysisParams.getAnalysisWindow().repaint();
				}
			}
		});
		harmonicsFromField.setText(String.format("%.1f",DEFAULT_FUNDAMENTAL));
		harmonicsFromField.setColumns(5);
		harmonicsFromField.addFocusListener(new FocusListener(){
			public void focusGained(final FocusEvent f){
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JTextField field = (JTextField)f.getSource();
						field.selectAll();
					}
				});
			}
			public void focusLost(FocusEvent f){
				// Same validation path as the A field: parse with genFormat, reject non-numbers
				// and values of zero or less, and keep the old fundamental on rejection.
				if( f.isTemporary()) return;
				JTextField field = (JTextField)f.getSource();
				Number tmp = 0;
				boolean f0OK = true;
				double newFundamental = DEFAULT_FUNDAMENTAL;
				try {
					tmp = genFormat.parse(field.getText());
				}catch (Exception n){
					JOptionPane.showMessageDialog(ourPanel, "Invalid number in first Harmonic");
					f0OK = false;
				}
				if( f0OK ){
					newFundamental = tmp.doubleValue();
					if( newFundamental <= 0.0 ){
						JOptionPane.showMessageDialog(ourPanel, "First Harmonic must be greater than 0");
							f0OK = false;
					}
				}
				if( f0OK ){
					fundamental = newFundamental;
				}
				if( analysisParams.getAnalysisWindow() != null ){	
					analysisParams.getAnalysisWindow().repaint();
				} 
			}		
		});
		// Input, Window, Frames, Original and Final all perform the same steps on the FT input
		// panel's wave panel, while Decay uses the decay input panel.
		showInputBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Careful here - configure panels first, then set up for inputPanLimits
				if( analysisParams.getAnalysisWindow() != null ){
					analysisParams.getAnalysisWindow().configurePanels(true);
					analysisParams.getAnalysisWindow()
						.getFtInputPanel().getWavePanel().inputPanLimits();
					analysisParams.getAnalysisWindow().repaint();
				}
			}
		});
		showWindowBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Careful here - configure panels first, then set up for inputPanLimits
				if( analysisParams.getAnalysisWindow() != null ){
					analysisParams.getAnalysisWindow().configurePanels(true);
					analysisParams.getAnalysisWindow()
						.getFtInputPanel().getWavePanel().inputPanLimits();
					analysisParams.getAnalysisWindow().repaint();
				}
			}
		});
		showFramesBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Careful here - configure panels first, then set up for inputPanLimits
				if( analysisParams.getAnalysisWindow() != null ){
					analysisParams.getAnalysisWindow().configurePanels(true);
					analysisParams.getAnalysisWindow()
						.getFtInputPanel().getWavePanel().inputPanLimits();
					analysisParams.getAnalysisWindow().repaint();
				}
			}
		});	
		showOriginalBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Careful here - configure panels first, then set up for inputPanLimits
				if( analysisParams.getAnalysisWindow() != null ){
					analysisParams.getAnalysisWindow().configurePanels(true);
					analysisParams.getAnalysisWindow()
						.getFtInputPanel().getWavePanel().inputPanLimits();
					analysisParams.getAnalysisWindow().repaint();
				}
			}
		});
		showFinalBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Careful here - configure panels first, then set up for inputPanLimits
				if( analysisParams.getAnalysisWindow() != null ){
					analysisParams.getAnalysisWindow().configurePanels(true);
					analysisParams.getAnalysisWindow()
						.getFtInputPanel().getWavePanel().inputPanLimits();
					analysisParams.getAnalysisWindow().repaint();
				}
			}
		});
		

	}

	/**
	 * The Cumul., Notes, Harmonics and Interp. boxes only apply when the spectrum is shown.
	 * Example: spectrum unchecked with notes checked gives e = true && false = false, so the
	 * temperament box and A field are disabled while the Notes box keeps its tick.
	 */
	private void enDisableNotesHarmonics(){
		showCumulBox.setEnabled(showSpectrumBox.isSelected());
		showNotesBox.setEnabled(showSpectrumBox.isSelected());
		enDisableNotesFields( showNotesBox.isSelected() && showSpectrumBox.isSelected());
		showHarmonicsBox.setEnabled(showSpectrumBox.isSelected());
		enDisableHarmonicsFields( showHarmonicsBox.isSelected() && showSpectrumBox.isSelected());
		showInterpBox.setEnabled(showSpectrumBox.isSelected());
	}
	/**
	 * Only changes enabled state; the values in the temperament box and A field are kept.
	 */
	private void enDisableNotesFields( boolean e ){
		temperamentBox.setEnabled( e );
		aLabel.setEnabled( e );
		aField.setEnabled( e );
		aHzLabel.setEnabled( e );
	}
	private void enDisableHarmonicsFields( boolean e ){
		harmonicsFromLabel.setEnabled(e);
		harmonicsFromField.setEnabled(e);
		harmonicsHzLabel.setEnabled(e);	
	}
	
	public boolean isShowDecay(){
		return showDecayBox.isSelected();
	}
	/**
	 * setSelected on a check box does not fire its ActionListener, so this and the other plain
	 * setters change no layout and cause no repaint; callers must trigger those themselves.
	 */
	public void setShowDecay( boolean x ){
		showDecayBox.setSelected(x);
	}
	public boolean isShowSpectrum(){
		return showSpectrumBox.isSelected();
	}
	/**
	 * Unlike most setters, this one refreshes the dependent enabled states itself.
	 */
	public void setShowSpectrum( boolean x ){
		showSpectrumBox.setSelected(x);
		enDisableNotesHarmonics();
	}
	public boolean isShowCumul(){
		return showCumulBox.isSelected();
	}
	public void setShowCumul( boolean cum ){
		showCumulBox.setSelected(cum);
	}
	public boolean isShowInterp(){
		return showInterpBox.isSelected();
	}
	public void setShowInterp( boolean x ){
		showInterpBox.setSelected(x);
	}
	public boolean isShowPhase(){
		return showPhaseBox.isSelected();
	}
	public void setShowPhase( boolean x ){
		showPhaseBox.setSelected(x);
	}
	public boolean isShowNotes(){
		return showNotesBox.isSelected();
	}
	/**
	 * Re-runs the full spectrum check rather than enDisableNotesFields alone, so the note fields
	 * stay disabled when the spectrum is hidden.
	 */
	public void setShowNotes( boolean x ){
		showNotesBox.setSelected(x);
		enDisableNotesHarmonics();
	}
	public String getSelectedTemperament(){
		return (String)temperamentBox.getSelectedItem();
	}
	/**
	 * setSelectedIndex also fires the combo box listener, which sets the same temperament before
	 * the explicit call on the next line.
	 */
	public void setSelectedTemperament( String t ){
		temperamentBox.setSelectedIndex(ourTemperaments.getIndexOfTemperament(t));
		ourTemperaments.setTemperament(t);
	}
	public double getFreqA(){
		return freqA;
	}
	/**
	 * Takes freq as given; the greater-than-zero check exists only in the field's focus handler.
	 * The text is rounded to one decimal, e.g. 432.25 shows "432.3" in a US locale while freqA
	 * keeps 432.25 until the field next loses focus and re-parses the text to 432.3.
	 */
	public void setFreqA( double freq ){
		freqA = freq;
		ourTemperaments.setA(freq);
		aField.setText(String.format("%.1f", freq));
	}
	public boolean isShowHarmonics(){
		return showHarmonicsBox.isSelected();
	}
	public void setShowHarmonics( boolean x ){
		showHarmonicsBox.setSelected(x);
		enDisableNotesHarmonics();
	}
	public double getFundamental(){
		return fundamental;
	}
	/**
	 * The text is rounded to one decimal as in setFreqA, while fundamental keeps the exact value
	 * passed in.
	 */
	public void setFundamental( double f ){
		fundamental = f;
		harmonicsFromField.setText(String.format("%.1f", f));
	}
	public boolean isShowInput(){
		return showInputBox.isSelected();
	}
	public void setShowInput( boolean x ){
		showInputBox.setSelected(x);
	}
	public boolean isShowWindow(){
		return showWindowBox.isSelected();
	}
	public void setShowWindow( boolean x ){
		showWindowBox.setSelected(x);
	}
	public boolean isShowFrames(){
		return showFramesBox.isSelected();
	}
	public void setShowFrames( boolean x ){
		showFramesBox.setSelected(x);
	}
	public boolean isShowOriginal(){
		return showOriginalBox.isSelected();
	}
	public void setShowOriginal( boolean x ){
		showOriginalBox.setSelected(x);
	}
	public boolean isShowFinal(){
		return showFinalBox.isSelected();
	}
	public void setShowFinal( boolean x ){
		showFinalBox.setSelected(x);
	}
	/**
	 * Returns the same instance this panel updates, so callers see later changes to the
	 * temperament and A.
	 */
	public Temperaments getTemperaments(){
		return ourTemperaments;
	}

}
