package roundtrip;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * SynthPanelView.java -------------------------------------------------
 * 
 * This class contains methods to handle the "View" panel of the synthesis window
 * user interface. In particular: scaling factor, reference and constructed
 * function representation options.
 * 
 */

public class SynthPanelView extends JPanel {
  private static final long serialVersionUID = 1L;

  /* Our own handles */
  private FRTmain mainGUI; // main window
  private JPanel ourPanel;
  private SynthesisParameters synthParams;

  /* Display options */
  private JCheckBox displayRefFig = new JCheckBox("Reference Figure");
  private String displayRefFigTip = "Select whether to display the Reference Figure.";
  private JCheckBox displayRefVectors = new JCheckBox("Show Vectors");
  private String displayRefVectorsTip = "Select whether to display the vectors of the harmonics.";
  private JCheckBox displayRefCircles = new JCheckBox("Show Circles");
  private String displayRefCirclesTip = "Select whether to display the circles of the harmonics.";
  private JCheckBox displayConFig = new JCheckBox("Constructor Figure");
  private String displayConFigTip = "Select whether to display the Constructor Figure";
  private JCheckBox displayConVerticals = new JCheckBox("Show Vertical");
  private String displayConVertTip = "Select to display vertical height from constructor to wave";
  private JCheckBox displayConDC = new JCheckBox("Show DC as shift");
  private String displayConDCTip = "Select to apply DC as a vertical shift to the constructor figure";
  private JCheckBox displayComponents = new JCheckBox("Components");
  private String displayComponentsTip = "Select to display the component waves";
  private JCheckBox displaySpectrum = new JCheckBox("Spectrum");
  private String displaySpectrumTip = "Select to display the spectrum";
  private JLabel scaleLabel = new JLabel("Scale");
  private JLabel scaleFactorLabel = new JLabel("Scaling Factor:");
  private JTextField scaleFactorField = new JTextField();
  private String scaleTip = "Set the scaling factor manually if the automatic value is not good enough.";
  private JRadioButton scaleManButton = new JRadioButton("Manual");
  private String scaleManTip = "Use the manual scaling factor."; 
  private JRadioButton scaleAutButton = new JRadioButton("Automatic");
  private String scaleAutTip = "Use the automatically calculated scaling factor.";
  private ButtonGroup scaleGroup = new ButtonGroup();  
  private JLabel autScaleLabel = new JLabel("not set"); 
  private String autScaleTip = "This is the automatically calculated scaling factor.";
  private JButton buttonRedraw = new JButton("Redraw");
  private String buttonRedrawTip = "Redraw the diagrams with the current parameters.";
  private JCheckBox autoRedraw = new JCheckBox("Auto");
  private String autoRedrawTip = "Select to auatomatically redraw the graphic whenever a parameter is changed.";
  
  /* Layout and drawing */
  private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
  /**
   * Parses with the same default locale that freqFormat formats with, so text written into the
   * field parses back, grouping separators included.
   */
  private NumberFormat genFormat = NumberFormat.getInstance(Locale.getDefault());
  private NumberFormat freqFormat; // Formatter for numbers (1 to 5 fraction digits)
  
  /* Other values */
  private double calcScale; // Automatically calculated scaling factor
  private double manScale;

  /**
   * SynthPanelView -- Class constructor
   * 
   */
  SynthPanelView() {
  }

  /**
   * initSynthPanelView -- set up the initial values of the synthesis view panel
   * 
   */
  void initSynthPanelView (FRTmain main, SynthesisParameters s) {
    mainGUI = main; // keep the application's window handle
    synthParams = s;
    // Lets the anonymous listeners use this panel as the dialog parent, since inside them this
    // refers to the listener.
    ourPanel = this; // for use in anonymous classes
    
    freqFormat = NumberFormat.getInstance(Locale.getDefault());
    // With the minimum of one digit below, 100 shows as 100.0 and 0.1234567 as 0.12346.
    freqFormat.setMaximumFractionDigits(5); // limit the number of decimal places
    freqFormat.setMinimumFractionDigits(1);
    
    // Make redraw the default button
    SwingUtilities.getRootPane(mainGUI).setDefaultButton(buttonRedraw);
    
    /* Set the tool tips */
    displayRefFig.setToolTipText(displayRefFigTip);
    displayRefVectors.setToolTipText(displayRefVectorsTip);
    displayRefCircles.setToolTipText(displayRefCirclesTip);
    displayConFig.setToolTipText(displayConFigTip);
    displayConVerticals.setToolTipText(displayConVertTip);
    displayConDC.setToolTipText(displayConDCTip);
    displayComponents.setToolTipText(displayComponentsTip);
    displaySpectrum.setToolTipText(displaySpectrumTip);
    scaleFactorLabel.setToolTipText(scaleTip);
    scaleFactorField.setToolTipText(scaleTip);
    scaleManButton.setToolTipText(scaleManTip);
    scaleAutButton.setToolTipText(scaleAutTip);
    autScaleLabel.setToolTipText(autScaleTip);
    buttonRedraw.setToolTipText(buttonRedrawTip);
    autoRedraw.setToolTipText(autoRedrawTip);
    
    /* buttonRedraw is enabled from the start */
    buttonRedraw.setEnabled(true);
       
    //-------------------------------------------------------
    // Set up the scaling factor interface
    
    // scalePanel contains: scaleLabel, scaleAutButton, autScaleLabel, scaleManButton, scaleFactorLabel, scaleFactorField
    JPanel scalePanel = new JPanel(flowLayoutLeft);
    
    // Must be set before the field text below is formatted from it.
    manScale = 100.0d; // default value for the manual scaling factor
 
    // Set up the scaling factor text field
    scaleFactorField.setColumns(5);
    scaleFactorField.setText(freqFormat.format(manScale));
    
    // Automatic and manual scaling radio buttons
    scaleGroup.add(scaleManButton); // set up the buttons
    scaleGroup.add(scaleAutButton);
    scaleAutButton.setSelected(true); // default: automatic scaling
    
    // Add focus listeners for the radio buttons and the text field
    scaleFactorField.addFocusListener(scaleListener);
    scaleFactorField.setName("ScaleField");
    scaleAutButton.addFocusListener(scaleListener);
    scaleAutButton.setName("ScaleAut");
    scaleManButton.addFocusListener(scaleListener);
    scaleManButton.setName("ScaleMan");
    
    // Add the user interface items to the panel
    scalePanel.add(scaleLabel);
    scalePanel.add (scaleAutButton);
    // calcScale is still 0 here, so the label shows 0.00000000 in the default locale until
    // setAutoScale(String) replaces it.
    autScaleLabel.setText(String.format("%.8f",calcScale));
    scalePanel.add (autScaleLabel);
    scalePanel.add (scaleManButton);
    scalePanel.add (scaleFactorLabel);
    scalePanel.add (scaleFactorField);
        
    //-------------------------------------------------------
    // Display preferences
    
    // Table to put the CheckBoxes on
    JPanel figuresPanel = new JPanel();
    // Filled row by row. The add order below puts the reference options in the first column, the
    // constructor options in the second, and components and spectrum in the third. The ninth cell
    // stays empty.
    figuresPanel.setLayout(new GridLayout(3,3));
           
    // Add the Check Boxes
    figuresPanel.add(displayRefFig);
    figuresPanel.add(displayConFig);
    figuresPanel.add(displayComponents);
    figuresPanel.add(displayRefVectors);
    figuresPanel.add(displayConVerticals);
    figuresPanel.add(displaySpectrum);
    figuresPanel.add(displayRefCircles);
    figuresPanel.add(displayConDC);
    
    // Set the defaults
    displayRefFig.setSelected(true);
    displayRefVectors.setSelected(true);
    displayRefCircles.setSelected(false);
	displayConFig.setSelected(false);
    displayConVerticals.setSelected(true);
    // Matches displayConFig starting unselected; its listener keeps these two in step afterwards.
    displayConVerticals.setEnabled(false); // needs to have DisplayConFig selected
    displayConDC.setSelected(true);
    displayConDC.setEnabled(false); // needs to have DisplayConFig selected
    displayComponents.setSelected(true);
    displaySpectrum.setSelected(true);
    autoRedraw.setSelected(true);
    
    /*----------------------------------------------------------------
     * Define the actionListener classes for the figure display panel
     */
    
    // Display Reference Wave Figure
    displayRefFig.addActionListener(new ActionListener(){
      public void actionPerformed (ActionEvent e) {
        if (displayRefFig.isSelected() ) {
          displayRefVectors.setEnabled(true);
          if (displayRefVectors.isSelected())
            displayRefCircles.setEnabled(true); 
          else
            displayRefCircles.setEnabled(false);
        } else {
          displayRefVectors.setEnabled(false);
          displayRefCircles.setEnabled(false);
        }
        if (autoRedraw.isSelected())
          synthParams.reDrawActions();
      }
    });
    
    // Display Reference Wave Vectors
    displayRefVectors.addActionListener(new ActionListener(){
      public void actionPerformed (ActionEvent e) {
        // Vectors can only be clicked while the reference figure is selected, so checking vectors
        // alone is enough here.
        if (displayRefVectors.isSelected() )
          displayRefCircles.setEnabled(true);
        else
          displayRefCircles.setEnabled(false);
        if (autoRedraw.isSelected())
          synthParams.reDrawActions();
      }
    });
    
    // Display Reference Wave Vector Circles
    displayRefCircles.addActionListener(new ActionListener(){
      public void actionPerformed (ActionEvent e) {
        if (autoRedraw.isSelected())
          synthParams.reDrawActions();
      }
    });

    // Display Constructor Figure
    displayConFig.addActionListener(new ActionListener(){
      public void actionPerformed (ActionEvent e) {
        // Verticals and DC shift are usable only while the constructor figure is shown.
        if (displayConFig.isSelected() ) {
          displayConVerticals.setEnabled(true);
          displayConDC.setEnabled(true);
        } else {
          displayConVerticals.setEnabled(false);
          displayConDC.setEnabled(false);
        }
        if (autoRedraw.isSelected())
          synthParams.reDrawActions();
      }
    });
    
    // Display Constructor Figure Verticals
    displayConVerticals.addActionListener(new ActionListener(){
      public void actionPerformed (ActionEvent e) {
        if (autoRedraw.isSelected())
          synthParams.reDrawActions();
      }
    });
    
    // Display Constructor DC as a vertical shift
    displayConDC.addActionListener(new ActionListener(){
      public void actionPerformed (ActionEvent e) {
        if (autoRedraw.isSelected())
          synthParams.reDrawActions();
      }
    });
    
    // Display Components and Spectrum
    displayComponents.addActionListener(componentSpectrumListener);
    displaySpectrum.addActionListener(componentSpectrumListener);
     
    //-------------------------------------------------------
    // Redraw Button and Auto Check Box
    
    // redrawPanel contains: buttonRedraw, autoRedraw
    JPanel redrawPanel = new JPanel(flowLayoutLeft);
    
    // Set up the Redraw button and automatic redraw checkbox
    buttonRedraw.setPreferredSize(new Dimension(80, 20));
    buttonRedraw.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Takes focus from the scale field so that its edit ends and scaleListener checks it.
          // The focus change is queued (Enter fires this default button while a field still has
          // the focus), so the redraw is queued after it and uses the value just typed.
          buttonRedraw.requestFocus();
          SwingUtilities.invokeLater(() -> synthParams.reDrawActions());
        }		
    });
    redrawPanel.add(buttonRedraw);
    redrawPanel.add(autoRedraw);
    
    //-------------------------------------------------------
    // Set up the display panel
    
    Box displayPanel = Box.createVerticalBox();
    
    // Frame the display panel with a titled border
    final TitledBorder displayTitle = new TitledBorder(synthParams.getPanelsBorder(), "View", TitledBorder.LEFT, TitledBorder.TOP);
    displayPanel.setBorder(displayTitle);

    // Add the individual display panels to the vertical box panel
    displayPanel.add(figuresPanel);
    displayPanel.add(scalePanel);
    displayPanel.add(redrawPanel);

    // Set the layout and add the completed panel
    setLayout(new BorderLayout());
    add(displayPanel);
    
  }

  // ------------------------------------------------------------------------------
  // Define the focus listener class for the scaling items
  // On focus selects the item, when focus is lost it checks a new value
  
  private FocusListener scaleListener = new FocusListener() {
    public void focusGained (final FocusEvent f) {
      // Manual scaling
      if (f.getSource() == scaleFactorField) {
        // Focusing the text field switches to manual scaling before anything is typed.
        scaleManButton.setSelected(true);
        SwingUtilities.invokeLater(new Runnable() { //use invokeLater to allow text to be added to component
          public void run(){
            JTextField field = (JTextField)(f.getSource());
            field.selectAll(); //facilitates replacing data in field
          }
        });
      }
    }
    public void focusLost(FocusEvent f) {
      // Temporary losses, such as switching to another window, are ignored so they neither
      // validate the value nor trigger a recalculation.
      if (f.isTemporary()) return;
      
      /* Action when the scaling factor changes */
      if (f.getSource() == scaleFactorField) {
        boolean scaleOK = true;
        // Initial values satisfy definite assignment; tmp is read only when parsing succeeded.
        Number tmp = 0; double newScale= 0d;
        
        try{
          // NumberFormat.parse reads the leading number and ignores trailing text, so "12abc"
          // gives 12. An empty or non-numeric field throws and leaves manScale unchanged.
          tmp = genFormat.parse(scaleFactorField.getText());
        } catch(Exception n) {
          JOptionPane.showMessageDialog(ourPanel, "SynthPanelView.foucusLost\nInvalid number in Scaling Factor");
          scaleOK = false;
        }
        if (scaleOK){ //check for acceptable range
          newScale= tmp.doubleValue();
          // Only a lower bound is enforced. A rejected value keeps the previous manScale while the
          // field still shows the typed text.
          if(newScale < 0.1d) {
            JOptionPane.showMessageDialog(ourPanel, "SynthPanelView.foucusLost\nScaling Factor cannot be less than 0.1");
            scaleOK = false;
          }
        }
        // The accepted value is not written back through freqFormat, so the field keeps the user's
        // own spelling of it.
        if (scaleOK) manScale = newScale;
      }

      // Handle recalculate, respecting auto redraw configuration
      // but don't go overboard with the calculation depth
      if (synthParams.getSynthesisWindow() != null && autoRedraw.isSelected()) 
    	  synthParams.getSynthesisWindow().recalculate(true, false, false);
      }
  }; 
  
  /* 
   * enableComponentSpectrum -- enable the component and spectrum displays
   * and sub-windows when either of the checkboxes is selected.
   */
  private ActionListener componentSpectrumListener = new ActionListener(){
    public void actionPerformed (ActionEvent e) {  
      // Show or hide the component and spectrum displays if a synthesis window exists
      if (synthParams.getSynthesisWindow() != null) {
    	// Hides the shared component/spectrum display only when both boxes are clear. No redraw is
    	// triggered, and nothing happens while there is no synthesis window.
    	if (!displayComponents.isSelected() && !displaySpectrum.isSelected()) {
          synthParams.getSynthesisWindow().setComponentSpectrumVisible(false);
    	} else {
    	  synthParams.getSynthesisWindow().setComponentSpectrumVisible(true);
    	}
      }
    }
  };
    
  /*
  * -------------------------------------------------------------------
  * Accessor and mutator functions
  * 
  */
  
  /* Display check boxes on the synthesis panel */
  
  public boolean isDisplayRefFig() {
    return displayRefFig.isSelected();
  }

  /**
   * setSelected does not fire ActionListeners. These setters therefore leave the enabled state of
   * dependent check boxes and the component/spectrum display unchanged, and trigger no redraw.
   */
  public void setDisplayRefFig(boolean val) {
    displayRefFig.setSelected(val);    
  }
  
  public boolean isDisplayRefVectors() {
    return displayRefVectors.isSelected();
  }

  public void setDisplayRefVectors(boolean val) {
    displayRefVectors.setSelected(val);    
  }
  
  public boolean isDisplayRefCircles() {
    return displayRefCircles.isSelected();
  }

  public void setDisplayRefCircles(boolean val) {
    displayRefCircles.setSelected(val);    
  }

  public boolean isDisplayConFig() {
    return displayConFig.isSelected();
  }
  
  public void setDisplayConFig(boolean val) {
    displayConFig.setSelected(val);    
  }

  public boolean isDisplayConVerticals() {
    return displayConVerticals.isSelected();
  }
  
  public void setDisplayConVerticals(boolean val) {
    displayConVerticals.setSelected(val);    
  }
  
  public boolean isDisplayConDC() {
    return displayConDC.isSelected();
  }

  public void setDisplayConDC(boolean val) {
    displayConDC.setSelected(val);    
  }
  
  public boolean isDisplayComponents() {
    return displayComponents.isSelected();
  }
  
  public void setDisplayComponents(boolean val) {
    displayComponents.setSelected(val);        
  }
  
  public boolean isDisplaySpectrum() {
    return displaySpectrum.isSelected();
  }
  
  public void setDisplaySpectrum(boolean val) {
    displaySpectrum.setSelected(val);    
  }
  
  /* ---------------------------------------------------- */
  /* Scale factor and its numeric representation          */
  
  public double getScaleFactor() {
    // Returns the manual value even when automatic scaling is selected; callers check isAutoScale
    // first.
    return manScale;
  }
 
  // Update the scale factor text field
  public void setScaleFactor(double val) {
    // No range check here, so values below the 0.1 minimum enforced for the field can be set. The
    // field rounds to at most five decimals, so 2.1234567 shows as 2.12346.
    manScale = val;
    scaleFactorField.setText(freqFormat.format(manScale));
  }
  
  // The Auto Scale radio button
  public boolean isAutoScale() {
    return scaleAutButton.isSelected();
  }
  
  /**
   * Inside scaleGroup, passing false does not deselect a selected button, because the group keeps
   * one selected. Call setManScale(true) to switch to manual.
   */
  public void setAutoScale(boolean val) {
    scaleAutButton.setSelected(val);
  }
  
  // The manual scaling radio button
  public void setManScale(boolean val) {
    scaleManButton.setSelected(val);       
  }
  
  // Update the calculated scale factor label
  public void setAutoScale(String s) {
    autScaleLabel.setText(s);    
  }
  
  /* Redraw button */
  public void focusOnRedraw() {
    buttonRedraw.requestFocusInWindow();
  }

  /* Auto redraw checkbox */
  public boolean isAutoReDraw() {
    return autoRedraw.isSelected();
  }

  public void setAutoRedraw(boolean val) {
    autoRedraw.setSelected(val);
  }

  public void enDisableRedraw(boolean redraw) {
    buttonRedraw.setEnabled(redraw);
  }
  
}
