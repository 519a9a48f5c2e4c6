package roundtrip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Collect and distribute the panels for changing colours and fonts
 * <p>
 * Methods:
 * Settings(FRTmain mainGUI) -
 * public void exportSettings(AnalysisProperties props) -
 * public int importSettings(AnalysisProperties props) -
 * public SettingsColor getColorSettings()  -
 * public SettingsFont getFontSettings() -
 */
public final class Settings extends JFrame {
	private static final long serialVersionUID = 1L;
	private FlowLayout		flowLayout	= new FlowLayout(FlowLayout.CENTER);
	private JTabbedPane		tabbedPane	= new JTabbedPane();
	private FRTmain ourGUI;
	/**
	 * Gives the anonymous listeners a name for the frame, since "this" inside them refers to the
	 * listener.
	 */
	private Settings ourPanel;
	private JButton buttonExport	= new JButton("Export");
	private String exportTip	= "Export settings to a file.\nThey can also be included in ";
	private JButton buttonImport	= new JButton("Import");
	private String importTip	= "Import settings from a previously exported file.";
	private JButton buttonClose		= new JButton("Close");
	private String closeTip		= "Close the window.";
	private SettingsColor colorSettings;   
	private SettingsFont fontSettings;   
	/**
	 * A blank directory means none has been chosen yet in this session.
	 */
	private String currentExportDir = "";
	private String currentImportDir = "";
	private AnalysisProperties settingsProperties;
	private String newOverwriteDialog = "New output file already exists. Do you want to overwrite it?";
	private String currentPropertiesPath = "";  // path of the last imported settings file

	/**
	 * Constructor
	 * @param mainGUI - the main program window.
	 */
	Settings(final FRTmain mainGUI){
		ourGUI = mainGUI;
		ourPanel = this;

		colorSettings = new SettingsColor(ourGUI);
		fontSettings = new SettingsFont(ourGUI);
		
		//Layout
		JPanel buttonsPanel	= new JPanel(flowLayout);
		buttonsPanel.add(buttonExport);
		buttonsPanel.add(buttonImport);
		buttonsPanel.add(buttonClose);
		
		// Listeners
		buttonClose.setToolTipText(closeTip);
		buttonClose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				ourPanel.setVisible(false);
			}
		});
		// Export action
		buttonExport.setToolTipText(exportTip);
		buttonExport.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The export folder falls back first to the last import folder, then to the user's
				// home folder.
				if(currentExportDir.isBlank()) {
					// Try for the import location, if there is one
					if(currentImportDir.isBlank()) 
						currentExportDir = System.getProperty("user.home");   // start from home folder
					else 
						currentExportDir = currentImportDir;
				}
				// File chooser for export  
				JFileChooser expChooser = new JFileChooser(currentExportDir);
				expChooser.setDialogTitle("Export Settings to File");
				expChooser.setApproveButtonText("Save");
				expChooser.setMultiSelectionEnabled(false);
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Settings files", "config"); 
				expChooser.setFileFilter(filter);
				expChooser.setFileHidingEnabled(true);
				expChooser.setSelectedFile(new File("new_FRTsettings.config"));
				
				// Export button clicked.
				int expChoice = expChooser.showSaveDialog(ourPanel);
				if(expChoice != JFileChooser.APPROVE_OPTION) {   
					return;
				}
				// See if selected file already exists
				File saveFile = expChooser.getSelectedFile();
				// The folder is remembered as soon as a file is chosen, even if the overwrite is
				// then declined.
				currentExportDir = saveFile.getParent();
				if (saveFile.exists()) {
					int newOverwriteSelection = JOptionPane.showConfirmDialog(ourPanel,
						newOverwriteDialog, "That File Already Exists - overwrite it?", 
						JOptionPane.YES_NO_OPTION,  JOptionPane.QUESTION_MESSAGE);  				
					// Only "Yes" continues and overwrites; "No" or closing the dialog cancels.
					if(newOverwriteSelection!=JOptionPane.YES_OPTION) return;
				}
				// Create the configuration file filepath
				 try{   saveFile.createNewFile();
				 } catch (IOException ex) {
					 JOptionPane.showMessageDialog(mainGUI, "Settings.export: IO Exception creating config file " + ex);
					 return; 
				 }
				 String path = saveFile.getAbsolutePath(); 
				 // Open and write the file
				 try (BufferedWriter outBuffer = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(Paths.get(path)), StandardCharsets.UTF_8 ))) {
					 // A fresh properties object for each export, so values read by an earlier
					 // import are not written out again.
					 settingsProperties = new AnalysisProperties(mainGUI);
					 settingsProperties.openWriteFile(outBuffer);
					 exportSettings(settingsProperties);
					 // Must follow exportSettings, which only fills in the values to be written.
					 settingsProperties.writeFile();    // writes the collected data out.
					
					 } catch (IOException ex) {
						 JOptionPane.showMessageDialog(mainGUI, "Settings.export: IO Exception opening or writing config file " + ex);
						 return; 
					 }				
 
			} // end actionPerformed(ActionEvent ev) 
		});  //  end buttonExport.addActionListener()
		
		// Import action
		buttonImport.setToolTipText(importTip);
		buttonImport.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(currentImportDir.isBlank()) {
					// Try for the export location, if there is one
					if(currentExportDir.isBlank())   
						currentImportDir = System.getProperty("user.home");   // start from home folder
					else
						currentImportDir = currentExportDir;
				}
				// File chooser for import
				JFileChooser openChooser = new JFileChooser(currentImportDir);
				openChooser.setDialogTitle("Import Settings from File");
				openChooser.setMultiSelectionEnabled(false);
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Settings files", "config"); 
				openChooser.setFileFilter(filter);

				int openChoice = openChooser.showOpenDialog(ourPanel);   // this settings window is the parent
				// No valid selection made
				if(openChoice != JFileChooser.APPROVE_OPTION) {   // Open button clicked.
					return;
				}
				// A valid file selected
				File chosenOpenFile = openChooser.getSelectedFile();
				currentImportDir = chosenOpenFile.getParent();
				currentPropertiesPath = chosenOpenFile.getAbsolutePath();
				settingsProperties = new AnalysisProperties(mainGUI);
				// Must come before importSettings, which only reads what has already been loaded.
				settingsProperties.readFromFile(currentPropertiesPath);
				int propsCount = 0;
				propsCount = importSettings(settingsProperties);					
				// Make sure the synth window updates itself.
				if(ourGUI.getSynthParams().getSynthesisWindow() != null) {
					ourGUI.getSynthParams().getSynthesisWindow().repaint();
				}
				// And the analysis window, if it is there.
				if(ourGUI.getAnalysisParamsWindow().getAnalysisWindow() != null) {
					ourGUI.getAnalysisParamsWindow().getAnalysisWindow().repaint();
				}
				// Report the number of properties found
				JOptionPane.showMessageDialog(ourPanel, "Imported " + propsCount + " colours and fonts");

			} // end actionPerformed(ActionEvent ev) 
		});  //  end buttonImport.addActionListener()
				
		tabbedPane.addTab("Colours", null, colorSettings, "Colour settings");
		tabbedPane.addTab("Fonts", null, fontSettings, "Font Settings");
		
		//Main Layout
		JPanel overallPanel = new JPanel(new BorderLayout());
		overallPanel.setAlignmentX(CENTER_ALIGNMENT);	
		overallPanel.add(tabbedPane, "Center");
		overallPanel.add(buttonsPanel, "South");
	
		add(overallPanel);
		setTitle("Fourier Round Trip Settings");
		pack();
	}    // end constructor

	
	/**
	 * Export current colors and fonts to the analysis properties. After this, the whole set can 
	 * be written to a file using props.writeFile().
	 * @param props - Reference to AnalysisProperties context
	 */
	public void exportSettings(AnalysisProperties props) {
		// Colors
		for (GraphicsColor c : colorSettings.getColorList()) {
			// Stored as "name;colour;tip", the order importSettings expects in parts 0, 1 and 2.
			String colorString = c.getName() + ";" +  colorSettings.stringFromColor(c.getColor()) + ";" + c.getTip();			
			props.setStringProperty(c.getPropName(), colorString);
		}
		// Fonts		
		for(int i=0 ; i<fontSettings.getNumFonts() ; i++) {
			// Import reads these fields as name, integer style and integer size, split on ";".
			props.setStringProperty(fontSettings.getFontProperty(i), fontSettings.fontToString(i, ";"));
		}
	}

	/**
	 * Import colours and fonts from the analysis properties. Loads the changes into the current colours and fonts.
	 * This will not do anything unless props.readFromFile() has already been done.
	 * @param props - Reference to AnalysisProperties context.
	 * @return - the number of colours and fonts that were imported. 
	 */
	public int importSettings(AnalysisProperties props) {
		int propCount=0;   // Colours and fonts imported.
		String line;
		// Colors - new colors into the color list, original names but new values.
		for(AnalysisProperties.Name prop : AnalysisProperties.Name.values()) {
			// Skip anything that is not a colour property.
			line =props.getStringProperty(prop); 
			if(  ! (prop.toString().startsWith("COLOR_"))    )  {
				continue;
			}
			
			// The -1 limit keeps trailing empty fields, so "Grid;c;" gives three parts with an
			// empty tip.
			String[] parts = line.split(";", -1);  // keep trailing empty strings
			// The first field must match a name already in the colour list.
			int idx = colorSettings.getIndexOfColor(parts[0]); 
			if (idx < 0) {   // Not found in the current list
				JOptionPane.showMessageDialog(ourPanel,
						"Settings.importSettings\nInput File: invalid colour in file " + parts[0] + "\nReading stopped.");
				// Stops at the first unknown name: colours already replaced stay changed and are
				// shown, and no fonts are imported.
				colorSettings.updatePaletteTable();
				colorSettings.repaint();
				return propCount;  
			}
			
			// Make the color as defined, with the new name as in the file.
			Color inColor = colorSettings.colorFromString(parts[1]);
			if(inColor==null){
				JOptionPane.showMessageDialog(ourPanel,
						"Settings.importSettings\nInput File: invalid property in file\nReading stopped.");
				colorSettings.updatePaletteTable();
				colorSettings.repaint();
						return propCount;  
			}
			
			// Colours without a tip are skipped
			if(parts.length < 3 || parts[2] == null || parts[2].equals("")) {
				continue; 
			}
			String tip = parts[2]; 
			GraphicsColor c = new GraphicsColor(prop, parts[0], inColor, tip); 
			// Replaced at the same index, so the list keeps its order and its size.
			colorSettings.getColorList().set(idx, c);     
			propCount++;						
		}
		// Refresh the palette table with the new colours.
		colorSettings.updatePaletteTable(); 
		colorSettings.repaint();   // Updates the colour indicator blobs.
		// Fonts - new font list
		List<Font> importedFonts = new ArrayList<Font>();
		for(AnalysisProperties.Name prop : AnalysisProperties.Name.values()) {
			if(! (prop.toString().startsWith("FONT_"))   )  {
				continue;
			}
			line = props.getStringProperty(prop);

			String[] parts = line.split(";", -1);    // Get the sub-strings
			// Defaults used when parsing fails: style 0 (plain), size 10. If only the size fails,
			// the parsed style is kept.
			int style = 0;
			int size = 10;
			try {
				style = Integer.parseInt(parts[1]);
				size = Integer.parseInt(parts[2]);
			} catch(NumberFormatException f) {
				JOptionPane.showMessageDialog(ourPanel,
						"Settings.importSettings\nInput file: invalid numbers in font style and/or size:" + parts[1] + ", " + parts[2]);
			}	
			// Added even after a number error, using the defaults, so it is still counted.
			Font nextFont = new Font(parts[0], style, size);
			importedFonts.add(nextFont);
			propCount++;
		}
		// Set the local values to the imported ones
		fontSettings.setFontsFromFile(importedFonts);		
		fontSettings.repaint();
		return propCount;

	}   // end importSettings()
	
	
    public SettingsColor getColorSettings() { return colorSettings; }
    public SettingsFont getFontSettings() { return fontSettings; }
   	
} // end class Settings
