/*
 * A settings panel keeps the plot colours in one list of named entries and shows them in a
 * read-only four-column table: colour swatch, greyscale swatch, hex ARGB string, and display name.
 * Double-clicking a row opens a colour editor dialog. An accepted result replaces that list entry
 * and updates the row in place. The reset button rebuilds the list from the defaults in
 * initColorList and refills the table. Drawing code reads colours through the getters, which index
 * the current list by int positions fixed in initColorList. So initColorList must run before
 * updatePaletteTable or any getter, and after each change the synthesis and analysis windows are
 * repainted if they exist.
 */
package roundtrip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

final class SettingsColor extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Each of the first three columns gets the same min, max and preferred width, so the user
	 * cannot resize them. With AUTO_RESIZE_LAST_COLUMN, the Name column takes whatever width is
	 * left.
	 */
	private static final int COL_0_WIDTH = 70;
	private static final int COL_1_WIDTH = 70;
	private static final int COL_2_WIDTH = 90;
	private DefaultTableModel paletteTableModel = null;

	private JTable paletteTable = null;
	private JScrollPane paletteScroll;
	/**
	 * Used only as the outer line of the table panel's titled border, whose title is empty.
	 */
	private LineBorder tlPanelsBorder = new LineBorder(Color.lightGray, 3);
	private JPanel ourPanel;
	private FRTmain ourGUI;

	// Arraylist & integer-references for each color
	private int synthesisBackground;
	/**
	 * Each int holds the position in colorList of one entry, assigned right after that entry is
	 * added in initColorList; every getter relies on these positions matching the insertion order.
	 */
	private int analysisBackground;
	private int axisColor;
	private int axisGraticuleColor;
	private int plotColor;
	private int waveColor;
	private int refFigColor;
	private int conFigColor;
	private int refFigVectorColor;
	private int refFigCircleColor;

	private int refPointColor;
	private int conPointColor;
	private int soundColor;
	private int soundWindowColor;
	private int mark1Color;
	private int mark1ColorFull;
	private int mark2Color;
	private int mark2ColorFull;
	private int paddingColor;
	private int fftExpansionColor;
	private int audioCursorColor;
	private int videoCursorColor;
	private int messageColor;
	private int fftWindowColor;
	private int fftOverlapColor;
	private int fftFinalColor;
	private int ftStaleColor;
	private int avgWaveColor;
	private int decayInterpolationColor;
	private int decayInterpolationColorFull;

	private int spectrumNotesColor;
	private int spectrumHarmonicsColor;
	private int spectrumPeakColor;
	private int spectrumInterpolationColor;
	private int spectrumCumulColor;

	/**
	 * Replaced by a brand-new list on every initColorList call; editActions changes entries with
	 * set at the same index so the int positions stay valid.
	 */
	private List<GraphicsColor> colorList;
	
	private JButton buttonDefaults = new  JButton("Reset to Defaults");
	private String defaultstip = "Reset all the colours to their original values - you might want to export them first!";

SettingsColor(FRTmain mainGUI) {
		ourGUI = mainGUI;
		ourPanel  = this;
		initColorList();
		final String[] paletteHeader = new String[] { "Color", "GreyScale", "Hex", "Name" };
		// The model starts with zero rows and four columns. Cells refuse in-table editing, so
		// colours change only through the double-click dialog; the model's own setValueAt calls in
		// editActions still apply.
		paletteTableModel = new DefaultTableModel(0, 4) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		paletteTableModel.setColumnIdentifiers(paletteHeader);

		paletteTable = new JTable(paletteTableModel) {
			private static final long serialVersionUID = 1L;
			// The selected row gets a 1-pixel red line top and bottom. Both the highlight and
			// plain borders carry the same 1-pixel left/right padding, so cell content does not
			// shift when the selection moves.
			private Border outside = new MatteBorder(1, 0, 1, 0, Color.RED);
			private Border inside = new EmptyBorder(0, 1, 0, 1);
			private Border highlight = new CompoundBorder(outside, inside);
			private Border noHighlight = new EmptyBorder(0, 1, 0, 1);

			@Override
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
				// The cast to JComponent requires every renderer used in this table to return a
				// JComponent.
				Component c = super.prepareRenderer(renderer, row, column);
				JComponent jc = (JComponent) c;
				if (isRowSelected(row)) {
					jc.setBorder(highlight);
				} else {
					jc.setBorder(noHighlight);
				}
				return c;
			}

			// The table row index is used directly as a colorList index, which holds because
			// updatePaletteTable adds rows in list order and the table is not sorted. Outside any
			// row, rowAtPoint gives -1 and no tip is shown.
			public String getToolTipText(MouseEvent e) {
				String tip = null;
				Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);

				try {
					if (rowIndex >= 0)
						tip = colorList.get(rowIndex).getTip();
				} catch (RuntimeException e1) {
					// no tip if the mouse is over an empty line
				}

				return tip;
			}
		};

		// Single selection lets editActions treat getSelectedRow as the one row being edited.
		paletteTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		paletteTable.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));

		// Columns 0 and 1 both hold the same Color object; only their renderers differ.
		paletteTable.getColumnModel().getColumn(0).setCellRenderer(new UtilTableColorRenderer());
		paletteTable.getColumnModel().getColumn(1).setCellRenderer(new UtilTableGreyRenderer());

		paletteTable.getColumnModel().getColumn(0).setMinWidth(COL_0_WIDTH);
		paletteTable.getColumnModel().getColumn(0).setMaxWidth(COL_0_WIDTH);
		paletteTable.getColumnModel().getColumn(0).setPreferredWidth(COL_0_WIDTH);
		paletteTable.getColumnModel().getColumn(1).setMinWidth(COL_1_WIDTH);
		paletteTable.getColumnModel().getColumn(1).setMaxWidth(COL_1_WIDTH);
		paletteTable.getColumnModel().getColumn(1).setPreferredWidth(COL_1_WIDTH);
		paletteTable.getColumnModel().getColumn(2).setMinWidth(COL_2_WIDTH);
		paletteTable.getColumnModel().getColumn(2).setMaxWidth(COL_2_WIDTH);
		paletteTable.getColumnModel().getColumn(2).setPreferredWidth(COL_2_WIDTH);
		paletteScroll = new JScrollPane(paletteTable);
		paletteScroll.setPreferredSize(new Dimension(600, 450));
		// Must follow initColorList in the constructor, since it reads colorList to build the
		// rows.
		updatePaletteTable();

		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(paletteScroll, BorderLayout.CENTER);
		TitledBorder tlColorTitle = new TitledBorder(tlPanelsBorder, "", TitledBorder.LEFT, TitledBorder.TOP);
		tablePanel.setBorder(tlColorTitle);
		paletteTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);


		// The first click of a double-click selects the row, so editActions can read the row
		// through getSelectedRow.
		paletteTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() == 2)
					editActions();
			}
		});

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.add(buttonDefaults);
		buttonDefaults.setToolTipText(defaultstip);
		buttonDefaults.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Discards every edit by building a fresh default list; any reference obtained
				// earlier from getColorList still points at the old list. The table is rebuilt
				// before repainting, so this panel and the plot windows draw the defaults.
				initColorList(); // reset
				updatePaletteTable(); // display
				ourPanel.repaint(); // repaint this panel

				// The windows are checked for null because they may not have been opened yet;
				// repainting makes them fetch colours again through the getters.
				if (ourGUI.getSynthParams().getSynthesisWindow() != null)
					ourGUI.getSynthParams().getSynthesisWindow().repaint();

				if (ourGUI.getAnalysisParamsWindow().getAnalysisWindow() != null)
					ourGUI.getAnalysisParamsWindow().getAnalysisWindow().repaint();
			}
		});

		Box colorsPanel = Box.createVerticalBox();
		colorsPanel.add(tablePanel);
		colorsPanel.add(buttonsPanel);

		add(colorsPanel);
	}

	/**
	 * Reads the current colour and name from the selected row, then finds the list entry by name
	 * rather than by row number. The name check shows a diagnostic dialog if the row and the entry
	 * found by name disagree.
	 */
	private void editActions() {
		Color oldColor = (Color) paletteTable.getValueAt(paletteTable.getSelectedRow(), 0);
		String oldColorName = (String) paletteTable.getValueAt(paletteTable.getSelectedRow(), 3);
		int oldColorIdx = getIndexOfColor(oldColorName);
		if (!oldColorName.equals(colorList.get(oldColorIdx).getName()))
			JOptionPane.showMessageDialog(ourPanel,
					"SettingsColor.editActions\n" + "Name difference in  colors " + oldColorName + " "
							+ colorList.get(oldColorIdx).getName());
				
		// The editor starts from the list's colour for this entry. Only a result equal to "OK" is
		// accepted; a null or any other result restores the row's old values.
		GraphicsColorEditor editor = new GraphicsColorEditor(ourGUI, oldColorName, colorList.get(oldColorIdx).getColor());
		if ((editor.getResult() != null) && editor.getResult().equals("OK")) {
			Color newColor = editor.getResultColor();
			// Color.equals compares the full ARGB value, alpha included. For example, with the
			// default synthesis background (252,252,252,255), choosing exactly that colour shows
			// the warning, but (252,252,252,254) does not. Only the synthesis background is
			// compared, and the colour is kept either way.
			if (newColor.equals(getSynthesisBackground()))
				JOptionPane.showMessageDialog(ourPanel, "SettingsColor.editActions\n"
						+ "New color " + oldColorName + " is the same as the graphics background, so will not be visible.");
	
			// A new GraphicsColor keeps the entry's property name, display name and tip, and only
			// the colour changes. It is stored at the same index so that the int position fields
			// still find it.
			colorList.set(oldColorIdx, new GraphicsColor(colorList.get(oldColorIdx).getPropName(), oldColorName, newColor, colorList.get(oldColorIdx).getTip()));;
			// The three colour-derived columns are updated; the Name column is left unchanged.
			paletteTable.setValueAt(newColor, paletteTable.getSelectedRow(), 0);
			paletteTable.setValueAt(newColor, paletteTable.getSelectedRow(), 1);
			paletteTable.setValueAt(stringFromColor(newColor), paletteTable.getSelectedRow(), 2);		
		} else {
			paletteTable.setValueAt(oldColor, paletteTable.getSelectedRow(), 0);
			paletteTable.setValueAt(oldColor, paletteTable.getSelectedRow(), 1);
			paletteTable.setValueAt(stringFromColor(oldColor), paletteTable.getSelectedRow(), 2);			
		}
		this.repaint();
		// Repainting the open plot windows makes them pick up the new colour through the getters.
		if (ourGUI.getSynthParams().getSynthesisWindow() != null)
			ourGUI.getSynthParams().getSynthesisWindow().repaint();

		if (ourGUI.getAnalysisParamsWindow().getAnalysisWindow() != null)
				ourGUI.getAnalysisParamsWindow().getAnalysisWindow().repaint();
	}

	/**
	 * Clears the model and then adds one row per list entry in list order, so row i always shows
	 * colorList entry i.
	 */
	public void updatePaletteTable() {
		paletteTableModel.setRowCount(0);
		for (GraphicsColor c : colorList) {
			paletteTableModel.addRow(new Object[] { c.getColor(), c.getColor(), stringFromColor(c.getColor()), c.getName() });
		}
	}

	/**
	 * The order of the adds defines the indices: 35 entries at positions 0 through 34, each
	 * followed by the assignment of its position field. Inserting or reordering an entry means
	 * renumbering every field after it. Each entry holds a property key, a display name, a default
	 * Color given as red, green, blue, alpha (0 to 255) and a tooltip.
	 */
	private void initColorList() {
		colorList = new ArrayList<GraphicsColor>();

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_SYNTH_BACKGROUND,"Synthesis Background", new Color(252, 252, 252, 255), "The background colour of the synthesis plots."));
		synthesisBackground = 0;

		// Alpha 12 out of 255 makes this default background almost fully transparent over whatever
		// lies beneath the plot.
		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_ANALY_BACKGROUND, "Analysis Background",new Color(255, 169, 11, 12), "The background colour of the analysis plots."));
		analysisBackground = 1;

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_AXIS, "Axis Color", new Color(0, 0, 0, 181), "The colour of the axes in all plots."));
		axisColor = 2;

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_GRATICULE, "Axis Graticule Color", new Color(0, 0, 0, 60), "The colour of the graticule lines over the plot axes."));
		axisGraticuleColor = 3;

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_PLOT, "Plot Color", new Color(255, 0, 0, 255), "The line colour for plots not otherwise defined."));
		plotColor = 4;

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_WAVE, "Wave Color", new Color(255, 0, 0, 255),"The line colour of the input wave in input and decay plots."));
		waveColor = 5;

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_REF_FIG, "Reference Figure Color", new Color(0, 0, 255, 120),"The line colour of the synthesis reference figure."));
		refFigColor = 6;

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_REF_FIG_VECTOR, "Reference Figure Vector Color", new Color(0, 204, 51, 255),"The line colour of the synthesis reference figure vectors."));
		refFigVectorColor = 7;

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_REF_FIG_CIRCLE, "Reference Figure Circle Color", new Color(0, 153, 0, 97),"The line colour of the synthesis reference figure circles."));
		refFigCircleColor = 8;

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_REF_FIG_POINT, "Reference Figure Point Color", new Color(237, 125, 49, 180),"The colour of points on the synthesis reference figure."));
		refPointColor = 9;

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_CON_FIG, "Constructor Figure Color", new Color(237, 125, 49, 180),"The line colour of the synthesis constructor figure."));
		conFigColor = 10;

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_CON_FIG_POINT, "Constructor Figure Point Color", new Color(255, 0, 0, 255),"The colour of the points on the synthesis constructor figure."));
		conPointColor = 11;

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_SOUND, "Sound Color", new Color(160, 180, 160, 120),"The colour of the synthesised wave in synthesis or the sound wave in analysis."));
		soundColor = 12;

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_SOUND_WINDOW, "Sound Window Color", new Color(0, 255, 0, 120),"The colour of the sound wave within the analysis window."));
		soundWindowColor = 13;

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_MARK1, "Mark1 Color", new Color(255, 0, 0, 128),"The colour of Mark1."));
		mark1Color = 14;

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_MARK1_LABEL, "Mark1 Label Color", new Color(255, 0, 0, 255),"The colour of Mark1 labels."));
		mark1ColorFull = 15;

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_MARK2, "Mark2 Color", new Color(0, 0, 255, 128), "The colour of Mark2."));
		mark2Color = 16;

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_MARK2_LABEL, "Mark2 Label Color", new Color(0, 0, 255, 255),"The colour of Mark2 labels."));
		mark2ColorFull = 17;
		
		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_ZERO_PADDING, "Padding Color", new Color(255, 132, 0, 180),"The colour of the zero padding at the end of the analysis window."));
		paddingColor = 18;
		
		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_FFT_EXPANSION, "FFT Expansion Color", new Color(0, 0, 255, 100),"The colour of the padding to expand the analysis window to a power of 2 for an FFT."));
		fftExpansionColor = 19;
		
		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_AUDIO_CURSOR, "Audio Cursor Color", new Color(200, 132, 54, 255),"The colour of the audio cursor showing the position of the sound playing."));
		audioCursorColor= 20;
		
		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_VIDEO_CURSOR, "Video Cursor Color", new Color(200, 20, 20, 255),"The colour of the video cursor showing the position of STFT spectrum being shown."));
		videoCursorColor= 21;
		
		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_MESSAGE, "Message Color", new Color(255, 50, 50, 255),"The colour of messages in the analysis plots.")); 
		messageColor = 22;
		
		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_FT_WINDOW, "FT Window Color", new Color(0, 0, 0, 180),"The colour of messages in the plots.")); 
		fftWindowColor = 23;
		
		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_FT_OVERLAP, "FT Overlap Color", new Color(0, 100, 100, 180),"The colour of repeated window functions in analysis when averaging or STFT.")); 
		fftOverlapColor = 24;
		
		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_FT_FINAL, "FT Final Color", new Color(255, 132, 0, 180),"The colour of the final analysis wave after applying the window function.")); 
		fftFinalColor = 25;
		
		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_FT_STALE, "FT Stale Color", new Color(255, 0, 0, 255),"The colour of stale messages in analysis plots.")); 
		ftStaleColor= 26;
		
		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_AVG_WAVE, "Average Wave Color", new Color(0, 150, 0, 180),"The colour of the averaged wave in the decay plot.")); 
		avgWaveColor = 27;
		
		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_DECAY_INTERP, "Decay Interpolation Color", new Color(180, 0,255, 180),"The colour of the decay interpolated line.")); 
		decayInterpolationColor= 28;
		
		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_DECAY_INTERP_FULL, "Decay Interpolation Color Full", new Color(180, 0, 255, 255),"The colour of the decay plot labels.")); 
		decayInterpolationColorFull = 29;
		
		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_SPECTRUM_NOTES,"Spectrum Notes Color", new  Color(0, 0, 255, 154),"The colour of the musical notes on the analysis spectrum.")); 
		spectrumNotesColor = 30;
		
		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_SPECTRUM_HARMONICS,"Spectrum Harmonics Color", new  Color(0, 120, 0, 125),"The colour of the harmonics on the analysis spectrum.")); 
		spectrumHarmonicsColor = 31;
		
		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_SPECTRUM_PEAKS,"Spectrum Peaks Color", new  Color(180, 0, 255, 255),"The colour of the peak markers on the analysis spectrum.")); 
		spectrumPeakColor = 32;
		
		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_SPECTRUM_INTERP,"Spectrum Interpolations Color", new  Color(0, 0, 255, 255),"The colour of the interpolated bins on the analysis spectrum.")); 
		spectrumInterpolationColor = 33;

		colorList.add(new GraphicsColor(AnalysisProperties.Name.COLOR_SPECTRUM_CUMUL,"Spectrum Cumulative Color", new  Color(0, 0,0, 255),"The colour of the cumulative line spectrum.")); 
		spectrumCumulColor= 34;
	}

	/**
	 * Linear search by display name; returns the first match, or null if no entry has that name.
	 */
	public GraphicsColor getColorByName(String name) {
		for (GraphicsColor element : colorList) {
			if (element.getName().equals(name))
				return element;
		}
		return null;
	}

	/**
	 * Same search as getColorByName, but returns the position, or -1 when the name is absent.
	 */
	public int getIndexOfColor(String name) {
		for (int i = 0; i < colorList.size(); i++) {
			if (colorList.get(i).getName().equals(name))
				return i;
		}
		return -1;
	}

	/**
	 * getRGB packs alpha, red, green and blue into one int, and toHexString prints it unsigned
	 * without leading zeros. For example, (255,0,0,255) gives "0xffff0000", and (255,169,11,12)
	 * gives 0x0CFFA90B, printed as "0xcffa90b" with only seven digits.
	 */
	public String stringFromColor(Color c) {
		String hex = Integer.toHexString(c.getRGB());
		return "0x" + hex;
	}

	/**
	 * Long.decode accepts the "0x" prefix produced by stringFromColor, and parsing into a long
	 * means values above Integer.MAX_VALUE, such as "0xffff0000", still decode. Any parse failure
	 * returns null instead of a colour.
	 */
	public Color colorFromString(String in) {
		Long colorIn;
		try {
			colorIn = Long.decode(in);
		} catch (Exception numerFormatException) {
			return null;
		}

		// Each channel is masked out and shifted down to 0 to 255. Tracing "0xcffa90b"
		// (0x0CFFA90B) gives blue 0x0B=11, green 0xA9=169, red 0xFF=255 and alpha 0x0C=12, so it
		// reverses stringFromColor.
		Long blue = colorIn & 0x000000FF;
		int blueInt = blue.intValue();
		Long green = colorIn & 0x0000FF00;
		green = green >> 8;
		int greenInt = green.intValue();
		Long red = colorIn & 0x00FF0000;
		red = red >> 16;
		int redInt = red.intValue();
		Long alpha = colorIn;
		// Alpha is shifted first and then masked to 8 bits, so any bits above the low 32 of the
		// long are dropped.
		alpha = alpha >> 24;
		alpha = alpha & 0x000000FF;
		int alphaInt = alpha.intValue();

		return new Color(redInt, greenInt, blueInt, alphaInt);
	}

	/**
	 * Returns the live list, not a copy, so callers see later edits in editActions. After a reset,
	 * though, this panel holds a different list.
	 */
	public List<GraphicsColor> getColorList() {
		return colorList;
	}

	/**
	 * Every getter reads the current list at its stored position, so it reflects edits and resets
	 * at once without any caching.
	 */
	public Color getSynthesisBackground() {
		return colorList.get(synthesisBackground).getColor();
	}
	
	public Color getAnalysisBackground() {
		return colorList.get(analysisBackground).getColor();
	}
	public Color getAxisColor() {
		return colorList.get(axisColor).getColor();
	}
	
	public Color getAxisGraticuleColor() {
		return colorList.get(axisGraticuleColor).getColor();
	}

	public Color getPlotColor() {
		return colorList.get(plotColor).getColor();
	}

	public Color getWaveColor() {
		return colorList.get(waveColor).getColor();
	}

	public Color getRefFigColor() {
		return colorList.get(refFigColor).getColor();
	}

	public Color getConFigColor() {
		return colorList.get(conFigColor).getColor();
	}

	public Color getRefFigVectorColor() {
		return colorList.get(refFigVectorColor).getColor();
	}

	public Color getRefFigCircleColor() {
		return colorList.get(refFigCircleColor).getColor();
	}

	public Color getRefPointColor() {
		return colorList.get(refPointColor).getColor();
	} 
	
	public Color getConPointColor() {
		return colorList.get(conPointColor).getColor();
	}

	public Color getSoundColor() {
		return colorList. get(soundColor).getColor();
	}

	public Color getSoundWindowColor() {
		return colorList.get(soundWindowColor).getColor();
	}

	public Color getMark1Color() {
		return colorList.get(mark1Color).getColor();
	}	
	public Color getMark1ColorFull() {
		return colorList.get(mark1ColorFull).getColor();
	}	
	
	public Color getMark2Color() {
		return colorList.get(mark2Color).getColor();
	}	
	
	public Color getPaddingColor() {
		return colorList.get(paddingColor).getColor();
	}	
	
	public Color getFFTexpansionColor() {
		return colorList.get(fftExpansionColor).getColor();
	}	
	
	public Color getMark2ColorFull() {
		return colorList.get(mark2ColorFull).getColor();
	}	

	public Color getAudioCursorColor() {
		return colorList.get(audioCursorColor).getColor();
	}	
	
	public Color getVideoCursorColor() {
		return colorList.get(videoCursorColor).getColor();
	}	
	
	public Color getMessageColor() {
		return colorList.get(messageColor).getColor();
	}	
	public Color getFFTWindowColor() {
		return colorList.get(fftWindowColor).getColor();
	}	
	
	public Color getFFTOverlapColor() {
		return colorList.get(fftOverlapColor).getColor();
	}
	public Color getFFTFinalColor() {
		return colorList.get(fftFinalColor).getColor();
	}
	/**
	 * Reads ftStaleColor, position 26.
	 */
	public Color getFFTStalecolor() {
		return colorList.get(ftStaleColor).getColor();
	}	
	
	public Color getAvgWaveColor() {
		return colorList.get(avgWaveColor).getColor();
	}	
	
	public Color getDecayInterpolationColor() {
		return colorList.get(decayInterpolationColor).getColor();
	}
	
	public Color getDecayInterpolationColorFull() {
		return colorList.get(decayInterpolationColorFull).getColor();
	}
	
	public Color getSpectrumNotesColor() {
		return colorList.get(spectrumNotesColor).getColor();
	}	
	
	public Color getSpectrumHarmonicsColor() {
		return colorList.get(spectrumHarmonicsColor).getColor();
	}
	
	public Color getSpectrumPeakColor() {
		return colorList.get(spectrumPeakColor).getColor();
	}
	
	public Color getSpectrumInterpolationColor() {
		return colorList.get(spectrumInterpolationColor).getColor();
	}
	
	/**
	 * Position 34, the last entry added by initColorList.
	 */
	public Color getSpectrumCumulColor() {
		return colorList.get(spectrumCumulColor).getColor();
	}
}
