/*
 * Builds a settings tab where the user picks a typeface, size and bold or italic style for each of
 * eight graphic items. The chosen fonts sit in one array whose slots line up with the item names,
 * property names and defaults. The constructor fills that array from the defaults, lists every
 * font the local graphics environment offers, and shows the first item's font in the controls. A
 * shared listener turns each control change into a new Font for the selected item, updates the
 * sample text and repaints the analysis and synthesis windows when they exist. Fonts can also be
 * loaded from a list or reset to defaults, and are read back through getters or as strings joined
 * by a separator.
 */
package roundtrip;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/* =============================================================================================================================
//	Font settings.
================================================================================================================================ */

/**
 * Fonts tab panel.
 */
public final class SettingsFont extends JPanel {
    /** Required. */
    private static final long serialVersionUID = 1L;

    /** Call-back to FRTmain. */
    private FRTmain  ourGUI;
    /** Handle to preferences content pane. */
    private JPanel   ourPanel;

    /** Border around tab contents. */
    private LineBorder contentBorder = new LineBorder(Color.lightGray, 3);

    /** GraphicsEnvironment for fonts. */
    private GraphicsEnvironment graphicsEnvironment = null;
    /** Names of available fonts. */
    private String[] fonts;
    /** Valid font sizes. */
    private static final String[] fontSizes =
        {"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "24", "26", "28", "36", "48", "72"};
    /** Name of items for which fonts can be set. */
    private String[] tfObjects = {"X axes", "Y axes", "Axis Labels", "Marks", "Harmonic numbers", "Note Names", "Interpolations", "Messages"};
    /** The property names of the fonts to be set. */
    private AnalysisProperties.Name[] tfProperties = {
            AnalysisProperties.Name.FONT_X_AXES, AnalysisProperties.Name.FONT_Y_AXES, AnalysisProperties.Name.FONT_AXIS_LABELS,
            AnalysisProperties.Name.FONT_MARKS, AnalysisProperties.Name.FONT_HARMONICS, AnalysisProperties.Name.FONT_NOTES,
            AnalysisProperties.Name.FONT_INTERP, AnalysisProperties.Name.FONT_MESSAGES };
    /** Symbolic names for the indices of the fonts array. */
    private static final int xAxesIdx = 0, yAxesIdx = 1, axisLabelsIdx = 2, marksIdx = 3,
                             harmonicsIdx = 4, notesIdx = 5, interpolationsIdx = 6, msgIdx = 7;
    /** Index into tfObjects of currently selected object (defaults to X axes). */
    private int   tfCurrentObject = 0;
    /** Default fonts. */
    private Font[] tfDefaultFonts = {
            new Font("SansSerif", Font.PLAIN, 10), new Font("SansSerif", Font.PLAIN, 10), new Font("SansSerif", Font.PLAIN, 12),
            new Font("SansSerif", Font.PLAIN, 10), new Font("Serif",     Font.PLAIN, 12), new Font("Serif",     Font.PLAIN, 11),
            new Font("SansSerif", Font.PLAIN, 12), new Font("Serif",     Font.BOLD,  18)  };
    /** User-selected fonts. */
    private Font[] tfCurrentFonts = new Font[8];
    /** Text for font sample. */
    private String tfSampleText = "ABCDEFGHIJKLMNOPQRSTUVWXYZ\nabcdefghijklmnopqrstuvwxyz\n0123456789.";
    /** ComboBox listing fontObjects (referenced by the command handler). */
    private JComboBox<String> generalFontObjectBox = new JComboBox<String>(tfObjects);
    /** ComboBox listing available fonts (referenced by the command handler). */
    private JComboBox<String> generalFontsBox      = new JComboBox<String>();
    /** ComboBox listing available font sizes (referenced by the command handler). */
    private JComboBox<String> generalSizeBox       = new JComboBox<String>(fontSizes);
    /** CheckBox for boldness (referenced by the command handler). */
    private JCheckBox generalBoldBox        = new JCheckBox("Bold");
    /** CheckBox for italicness (referenced by the command handler). */
    private JCheckBox generalItalicBox      = new JCheckBox("Italic");
    /** Text area showing sample. */
    private JTextArea generalFontSample    = new JTextArea(tfSampleText);

    /**
     * Restores every item's font to its default and reselects the first item. Its listener also
     * repaints this panel and any analysis or synthesis window that exists.
     */
    private JButton buttonDefaults = new JButton("Reset to Defaults");
    /** ToolTip string for reset to defaults button. */
    private String defaultsTip = "Reset all the fonts to their default settings.";

    /* ----------------------------------------------- constructor method --------------------------------------------------- */

    @SuppressWarnings("javadoc")
    public SettingsFont(FRTmain mainGUI) {
        // Kept so that the anonymous listeners can reach the main window's parameter objects and
        // this panel.
        ourGUI  = mainGUI;
        ourPanel = this;

        // Each installed font face becomes one entry in the font combo box, named by Font.getName.
        // Later lookups compare against these names and fall back to index 0 when no entry
        // matches.
        graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Font[] allFonts     = graphicsEnvironment.getAllFonts();
        fonts = new String[allFonts.length];
        for (int i = 0; i < allFonts.length; i++) fonts[i] = allFonts[i].getName();
        generalFontsBox.setModel(new DefaultComboBoxModel<String>(fonts));

        JLabel fontsLabel = new JLabel("Font:");
        JLabel styleLabel = new JLabel("Style:");
        JLabel  sizeLabel = new JLabel("Size:");

        // These action commands are the keys that fontsListener switches on, so each string here
        // must match one of its case labels. A command with no matching case shows an error
        // dialog.
        generalFontObjectBox.setActionCommand("ObjectBox");
        generalFontsBox.setActionCommand("FontsBox");
        generalSizeBox.setActionCommand("SizeBox");
        generalBoldBox.setActionCommand("BoldBox");
        generalItalicBox.setActionCommand("ItalicBox");
        // Must run before the lookups below, because tfCurrentFonts holds only nulls
        // until it is filled from the defaults.
        copyFonts(tfDefaultFonts, tfCurrentFonts);

        Box fontsPanel = Box.createVerticalBox();
        TitledBorder fontsTitle = new TitledBorder(contentBorder, "", TitledBorder.LEFT, TitledBorder.TOP);
        fontsPanel.setBorder(fontsTitle);

        // put label and combo in separate panel so text is directly beside it
        JPanel generalObjectPanel = new JPanel();
        JLabel generalObjectLabel = new JLabel     ("Select font for:");
        generalObjectLabel.setToolTipText                    ("Select the graphic item on which the fields below will act");
        generalFontObjectBox.setToolTipText                  ("Select the graphic item on which the fields below will act");
        generalObjectPanel.add(generalObjectLabel);
        generalObjectPanel.add(generalFontObjectBox);

        JPanel generalFontPanel = new JPanel();
        // The controls start out showing item 0 (X axes), which matches the initial value of
        // tfCurrentObject.
        generalFontSample.setFont(tfCurrentFonts[0]);
        generalFontSample.setAlignmentX(0.5f);                                   // centre horizontally
        generalFontPanel.add(fontsLabel);
        generalFontPanel.add(generalFontsBox);
        generalFontPanel.add(sizeLabel);
        generalFontPanel.add(generalSizeBox);
        generalFontPanel.add(styleLabel);
        generalFontPanel.add(generalBoldBox);
        generalFontPanel.add(generalItalicBox);
        generalFontsBox.setToolTipText  ("Select the font for the above graphic item");
        generalSizeBox.setToolTipText   ("Select the size for the above graphic item");
        generalBoldBox.setToolTipText   ("Tick to make the above graphic item bold");
        generalItalicBox.setToolTipText ("Tick to make the above graphic item italic");
        // The selections made here do fire action events, but fontsListener is attached only
        // afterwards, so they cannot rewrite any font. With the defaults, size 10 maps to index 2
        // of fontSizes.
        String tmpFont = tfCurrentFonts[0].getFontName();
        int    tmpFontIdx  = getIndexOfString(fonts, tmpFont);
        generalFontsBox.setSelectedIndex(tmpFontIdx);
        int    tmpSize     = tfCurrentFonts[0].getSize();
        int    tmpSizeIdx  = getIndexOfSize(fontSizes, tmpSize);
        generalSizeBox.setSelectedIndex(tmpSizeIdx);
        generalBoldBox.setSelected(tfCurrentFonts[0].isBold());
        generalItalicBox.setSelected(tfCurrentFonts[0].isItalic());
        // fontsListener is set by a field initializer, so it already exists here even though it is
        // declared below the constructor.
        generalFontObjectBox.addActionListener(fontsListener);
        generalFontsBox.addActionListener(fontsListener);
        generalSizeBox.addActionListener(fontsListener);
        generalBoldBox.addActionListener(fontsListener);
        generalItalicBox.addActionListener(fontsListener);

        fontsPanel.add(generalObjectPanel);
        fontsPanel.add(generalFontPanel);
        fontsPanel.add(generalFontSample);

        buttonDefaults.setToolTipText(defaultsTip);
        // Repaints go to the other windows only when they have been created, since those getters
        // may return null before then.
        buttonDefaults.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                  setFieldsToDefaults();
                  ourPanel.repaint();       // redraw GUI
                  if (ourGUI.getSynthParams().getSynthesisWindow()       != null) ourGUI.getSynthParams().getSynthesisWindow().repaint();
                  if (ourGUI.getAnalysisParamsWindow().getAnalysisWindow() != null) ourGUI.getAnalysisParamsWindow().getAnalysisWindow().repaint();
            }});
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.add(buttonDefaults);

        Box fontsBox = Box.createVerticalBox();
        fontsBox.add(fontsPanel);
        fontsBox.add(buttonsPanel);
        // The whole tab is one vertical box added to this panel, with the titled font controls
        // above the reset button.
        ourPanel.add(fontsBox);
    } // Fonts constructor

    /* ---------------------------------- listener for matching objects with their fonts ---------------------------------- */

    /** Action listener for font box, font size box, style check boxes. */
    private ActionListener fontsListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Each case rebuilds a Font for one item from its stored font plus the single
            // attribute that the control changed. It stores the new font back into tfCurrentFonts
            // and shows it in the sample; fonts are replaced, never modified in place.
            String cmd = e.getActionCommand();
            switch (cmd) {
                case "ObjectBox":
                    // Switching items only loads that item's font into the controls. Setting the
                    // combo box indices below fires further FontsBox and SizeBox events, which
                    // rebuild the same item's font from the selections then shown.
                    tfCurrentObject = generalFontObjectBox.getSelectedIndex();
                    Font tmpFont = tfCurrentFonts[tfCurrentObject];
                    // A lookup that finds no match returns 0, so an unlisted name or size selects
                    // the first entry of its box.
                    int  fontIdx = getIndexOfSelectedFont(generalFontsBox, tmpFont.getFontName());
                    generalFontsBox.setSelectedIndex(fontIdx);
                    int  sizeIdx = getIndexOfSelectedFont(generalSizeBox, String.valueOf(tmpFont.getSize()));
                    generalSizeBox.setSelectedIndex(sizeIdx);
                    setStyleBoxes(tmpFont);
                    generalFontSample.setFont(tmpFont);
                    break;
                case "FontsBox":
                    tmpFont     = tfCurrentFonts[generalFontObjectBox.getSelectedIndex()];
                    int style   = tmpFont.getStyle();
                    int size    = tmpFont.getSize();
                    // Only the face changes; the current style and size carry over, so a bold
                    // 12-point font stays bold and 12 point in the new face.
                    tmpFont     = new Font((String) generalFontsBox.getSelectedItem(), style, size);
                    tfCurrentFonts[generalFontObjectBox.getSelectedIndex()] = tmpFont;
                    generalFontSample.setFont(tmpFont);
                    break;
                case "SizeBox":
                    tmpFont     = tfCurrentFonts[tfCurrentObject];
                    String name = tmpFont.getName();
                    style       = tmpFont.getStyle();
                    // Every entry in fontSizes is a decimal integer string, so parsing an item
                    // taken from this box cannot fail.
                    size        = Integer.parseInt((String) generalSizeBox.getSelectedItem());
                    tmpFont     = new Font(name, style, size);
                    tfCurrentFonts[tfCurrentObject] = tmpFont;
                    generalFontSample.setFont(tmpFont);
                    break;

                // the ItalicBox and BoldBox share the same handling
                case "ItalicBox":
                case "BoldBox":
                    tmpFont     = tfCurrentFonts[tfCurrentObject];
                    name        = tmpFont.getName();
                    size        = tmpFont.getSize();
                    // Style is read from both check boxes rather than toggled, so either box event
                    // applies the full state. With both ticked the result is 1 + 2 = 3, which is
                    // bold italic.
                    style       = getStyleFromBoolean(generalBoldBox.isSelected(), generalItalicBox.isSelected());
                    tmpFont     = new Font(name, style, size);
                    tfCurrentFonts[tfCurrentObject] = tmpFont;
                    generalFontSample.setFont(tmpFont);
                    break;

                default:
                    // Reached only when a component registered with this listener uses an action
                    // command not listed above.
                    JOptionPane.showMessageDialog(ourGUI,
                                    "Preferences.fontsListener\nPreferences Fonts listener called with unexpected action command "+cmd);}
            // Each existing window is revalidated before it is repainted, so layout sized by the
            // old font is recomputed.
            if (ourGUI.getAnalysisParamsWindow().getAnalysisWindow() != null) {
                ourGUI.getAnalysisParamsWindow().getAnalysisWindow().revalidate();
                ourGUI.getAnalysisParamsWindow().getAnalysisWindow().repaint();
            }
            if (ourGUI.getSynthParams().getSynthesisWindow() != null) {
                ourGUI.getSynthParams().getSynthesisWindow().revalidate();
                ourGUI.getSynthParams().getSynthesisWindow().repaint();
 }}};

    /**
     * To string
     * @param sep separator
     * @return representation of fonts
     */
    public String toString(String sep) {
        // Emits one line per item, in index order. For example, with sep "," a bold 18-point font
        // gives Font,<face>,1,18, where the style is the numeric Font style code.
        String result = "";
        for (Font f : tfCurrentFonts) {
            result += "Font" + sep + f.getFontName() + sep + f.getStyle() + sep + f.getSize() + "\n";
        }
        return result;
    }

    /**
     * Make a String representation of a specific font
     * @param i Index into tfCurrentFonts, not into the properties array
     * @param sep separator
     * @return representation of font
     */
    public String fontToString(int i, String sep) {
        // Holds the same fields as one toString line, without the leading Font tag or the trailing
        // newline.
        String result  = tfCurrentFonts[i].getFontName();
        result        += sep + tfCurrentFonts[i].getStyle();
        result        += sep + tfCurrentFonts[i].getSize();
        return result;
    }

    // needed for enumerating fonts
 /** Get number of fonts */
    public int getNumFonts()                      { return tfCurrentFonts.length; }
    /** Get given font property */
    public AnalysisProperties.Name getFontProperty(int idx) { return tfProperties[idx]; }

    /** Set fonts from a list read from file; null entries get the default font. */
    public void setFontsFromFile(List<Font> fontsIn) {
        // The listeners are detached first because setFontFields selects combo box entries. Each
        // such selection fires an action event, which would otherwise rebuild and overwrite a font
        // just loaded.
        generalFontObjectBox.removeActionListener(fontsListener);
        generalFontsBox.removeActionListener(fontsListener);
        generalSizeBox.removeActionListener(fontsListener);
        generalBoldBox.removeActionListener(fontsListener);
        generalItalicBox.removeActionListener(fontsListener);
        // The list is copied by position, so it must hold no more than eight entries or the array
        // store throws. Slots past the end of the list keep their previous fonts, and a null entry
        // falls back to that item's default.
        for(int i=0; i<fontsIn.size(); i++) {
            Font nextFont = fontsIn.get(i);
            if (nextFont != null) tfCurrentFonts[i] = nextFont;
            else tfCurrentFonts[i] = tfDefaultFonts[i];
        }
        // Returns the display to the first item so that the controls match tfCurrentFonts[0] after
        // loading.
        tfCurrentObject = 0;
        setFontFields();
        generalFontObjectBox.addActionListener(fontsListener);
        generalFontsBox.addActionListener(fontsListener);
        generalSizeBox.addActionListener(fontsListener);
        generalBoldBox.addActionListener(fontsListener);
        generalItalicBox.addActionListener(fontsListener);
    }

    /**
     * Helper method for constructing Font styles.
     * @param bold   Bold font
     * @param italic Italic font
     * @return The sum of the coded values of the bold and italic components
     */
    public int getStyleFromBoolean(boolean bold, boolean italic) {
        // Font.PLAIN is 0, BOLD is 1 and ITALIC is 2, so the sum runs from 0 to 3. For example,
        // italic alone yields 2.
        int style   = 0;
        if (bold)   style += Font.BOLD;
        if (italic) style += Font.ITALIC;
        return style;
    }

    // set Bold and Italic boxes according to a given font
    private void setStyleBoxes(Font font) {
        // JCheckBox.setSelected changes state without firing an ActionEvent, so this does not
        // re-enter fontsListener.
        generalBoldBox.setSelected(font.isBold());
        generalItalicBox.setSelected(font.isItalic());
    }

    // set Font parameter fields to current selections
    public void setFontFields() {
        // Pushes the current item's font into every control in turn. The combo box selections fire
        // action events, so while fontsListener is attached it handles them like user choices.
        generalFontObjectBox.setSelectedIndex(tfCurrentObject);
        String tmpFont = tfCurrentFonts[tfCurrentObject].getFontName();
        int    tmpFontIdx = getIndexOfString(fonts, tmpFont);
        generalFontsBox.setSelectedIndex(tmpFontIdx);
        int    tmpSize = tfCurrentFonts[tfCurrentObject].getSize();
        int    tmpSizeIdx = getIndexOfSize(fontSizes, tmpSize);
        generalSizeBox.setSelectedIndex(tmpSizeIdx);
        setStyleBoxes(tfCurrentFonts[tfCurrentObject]);
        generalFontSample.setFont(tfCurrentFonts[tfCurrentObject]);
    }

    // copy one fonts array to another
    private void copyFonts(Font[] from, Font[] to) {
        // Copies as many references as from holds. The Font objects end up shared between arrays,
        // while this class replaces slots rather than altering fonts.
        System.arraycopy(from, 0, to, 0, from.length);
    }

    /**
     * Shared by the reset button and by resetToDefaults. It always leaves item 0 selected.
     */
    private void setFieldsToDefaults() {
        copyFonts(tfDefaultFonts, tfCurrentFonts);
        tfCurrentObject = 0;
        setFontFields();
    }

    /**
     * Compares the box's items to f with equals in a linear search. It returns 0 when nothing
     * matches, which selects the first entry instead of failing.
     */
    private int getIndexOfSelectedFont(JComboBox<String> b, String f) {
        for (int i = 0; i < b.getItemCount(); i++) {
            if (b.getItemAt(i).equals(f)) return i;
        }
        return 0;
    }

    /**
     * Same search over a plain array. A face absent from the installed list yields 0, the first
     * installed font.
     */
    private int getIndexOfString(String[] a, String f) {
        for (int i = 0; i < a.length; i++) {
            if (a[i].equals(f)) return i;
        }
        return 0;
    }

    /**
     * Converts s to decimal text before comparing, so 13 becomes "13" at index 5. A size not in
     * the list, such as 23, maps to index 0, which is shown as "8".
     */
    private int getIndexOfSize(String[] a, int s) {
        String size = String.valueOf(s);
        for (int i = 0; i < a.length; i++) {
            if (a[i].equals(size)) return i;
        }
        return 0;
    }

    /**
     * Sets only the stored font. The controls and sample keep their previous values until
     * setFontFields runs.
     */
    private void setCurrentFont(int idx, Font f) {
        tfCurrentFonts[idx] = f;
    }

    /**
     * Public entry to the defaults reset. Unlike the button, it repaints nothing.
     */
    public void resetToDefaults() {
        setFieldsToDefaults();
    }

    /////////////////////////////////////////////////////////////////////////////
    // Setters and Getters for the fonts
    /////////////////////////////////////////////////////////////////////////////

    public Font getXaxesFont()                  { return tfCurrentFonts[xAxesIdx]; }
    /**
     * Each accessor uses the same fixed slot as tfObjects, tfProperties and tfDefaultFonts, so the
     * index constants must stay in step with those arrays.
     */
    public void setxAxesFont(Font f)            { setCurrentFont(xAxesIdx, f); }
    public Font getYaxesFont()                  { return tfCurrentFonts[yAxesIdx]; }
    public void setYaxesFont(Font f)            { setCurrentFont(yAxesIdx, f); }
    public Font getAxisLabelsFont()             { return tfCurrentFonts[axisLabelsIdx]; }
    public void setAxisLabelsFont(Font f)       { setCurrentFont(axisLabelsIdx, f); }
    public Font getMarksFont()                  { return tfCurrentFonts[marksIdx]; }
    public void setMarksFont(Font f)            { setCurrentFont(marksIdx, f); }
    public Font getHarmonicsFont()              { return tfCurrentFonts[harmonicsIdx]; }
    public void setHarmonicsFont(Font f)        { setCurrentFont(harmonicsIdx, f); }
    public Font getNotesFont()                  { return tfCurrentFonts[notesIdx]; }
    public void setNotesFont(Font f)            { setCurrentFont(notesIdx, f); }
    public Font getInterpolationsFont()         { return tfCurrentFonts[interpolationsIdx]; }
    public void setInterpolationsFont(Font f)   { setCurrentFont(interpolationsIdx, f); }
    public Font getMessagesFont()               { return tfCurrentFonts[msgIdx]; }
    public void setMessagesFont(Font f)         { setCurrentFont(msgIdx, f); }

} // Fonts class

////////////////////////////////////////////////// end FONTS PANELS //////////////////////////////////////////////////////////
