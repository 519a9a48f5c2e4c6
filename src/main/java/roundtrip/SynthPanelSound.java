package roundtrip;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.FormatterClosedException;
import java.util.IllegalFormatException;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/** Panel in the synthesis tab
 * Display and change options for the sound file created
 */

public class SynthPanelSound extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	private FRTmain	ourGUI;															// Main GUI Frame. Needed for link from inner classes
	private SynthesisParameters	synthParams;											// synthesis parameters, for access to components common to both tabs
	
	// Components for Panel Sound Information
	private JLabel				soundFrequencyLabel		= new JLabel( "Frequency" );				// label for frequency field
	private JTextField			soundFrequencyField		= new JTextField();							// text field holding frequency of the wave
	private String				soundFrequencyTip		= "Set the frequency with which to play the wave as a sound.";	// Tool Tip text for sound frequency
	
	private JLabel				sampleRateLabel			= new JLabel( "Sample rate" );				// label for sample rate field
	private JTextField			sampleRateField			= new JTextField();							// text field holding sample rate of the saved wave
	private String				sampleRateTip			= "Set the sample rate in samples per second for the saved WAV file.";	// Tool Tip text for sample rate
	
	private JLabel				sampleSizeLabel			= new JLabel( "size" );						// label for sample size field
	private Integer[]			sampleSizes				= { 8, 16, 24, 32 };						// allowed values for sample size
	private JComboBox<Integer>	sampleSizeField			= new JComboBox<Integer>(sampleSizes); 		// bit size of the saved wave
	private String				sampleSizeTip			= "Set the sample size in bits for the sound and sending to analysis." +
			" NOTE: sound is full volume above 16 bits!"; 													// Tool Tip text for sample size
	
	private JLabel				durationLabel			= new JLabel( "Duration [s]:" );      		// label for duration field
	private String				durationTip				= "Set the number of seconds for which the sound will be played.";	// Tool Tip text for duration
	private SpinnerModel		durationModel			= new SpinnerNumberModel( 1, 1, 10, 1 );
	private JSpinner 			durationSpinner			= new JSpinner( durationModel );			// Number of seconds the sound played is for.
	
	private JLabel				t60Label				= new JLabel( "Decay: t60:" );      		// label for t60 field
	private JTextField			t60Field				= new JTextField();							// text field holding t60 decay time
	private String				t60Tip					= "Enter the time in seconds to decay to -60dB. Ener 0 for no decay.";	// Tool Tip text for t60
	
	private	JLabel				volumeLabel  			= new JLabel( "Volume:" );					// Label for volume
	private JSlider  			volumeSlider 			= new JSlider( 0, 100, 10 );				// volume in a 0-100 range
	private String				volumeSliderTip			= "Use the slider to change the sound volume.";	// Tool Tip text for volume slider
	
	private JCheckBox			playSoundOnRedraw		= new JCheckBox( "Auto-Play" );				// if checked sound will be played on every redraw
	private String				playSoundonRedrawTip	= "If this is checked the sound will be played every time the graphic is redrawn or the frequency is changed.";
	
	private JButton				buttonSoundPlay			= new JButton( "\u25B6" );					// Sound play							
	private String				buttonSoundPlayTip		= "Click this to play the sound for the selected duration.";	// Text for play button
	private JButton				buttonSoundStop			= new JButton( "\u23F9" );					// Sound Stop											
	private String				buttonSoundStopTip			= "Click this to stop the sound playing.";	// Tool Tip text for stop button
	
	private JLabel				titleLabel				= new JLabel( "Title:" );					// Label for sound description text
	private JTextField			titleField				= new JTextField( 35 );						// sound description text
	private String				titleTip				= "Enter a title text which will be added as metadata to the saved WAV file";	// Tool Tip text for title
	private JButton				buttonSave				= new JButton( "Save" );					// Sound Save
	private String				buttonSaveTip			= "Save the synthesised wave to a sound file .wav.";	// Tool Tip text for save button
	
	private String				newOverwriteDialog		= "New output file already exists. Do you want to overwrite it?";
	
	private FlowLayout			flowLayoutLeft			= new FlowLayout( FlowLayout.LEFT );
	
	private String				currentSaveDir			= "";										// Saves to previously used folder
	
	private double				frequency;													// Fundamental Frequency
	private int					sampleRate;													// sample rate for saving WAV file
	private int					duration;													// duration of sound being played
	private NumberFormat		freqFormat;
	private float				gainDB;														// volume in dB
	private double				t60Time;													// Decay time
	
	SynthPanelSound() {
		super();
	}
	
	void initSynthPanelSound( FRTmain main, SynthesisParameters s ) {
		ourGUI = main;
		synthParams = s;
		
		freqFormat = NumberFormat.getInstance( Locale.getDefault() );
		freqFormat.setMaximumFractionDigits( 5 );
		freqFormat.setMinimumFractionDigits( 1 );
		
		float gain = (float) volumeSlider.getValue();
		gainDB = Utils.convertGainToDB( gain );
		
		// Assign all the tool tip texts
		soundFrequencyLabel.setToolTipText( soundFrequencyTip );
		soundFrequencyField.setToolTipText( soundFrequencyTip );
		sampleRateLabel.setToolTipText( sampleRateTip );
		sampleRateField.setToolTipText( sampleRateTip );
		sampleSizeLabel.setToolTipText( sampleSizeTip );
		sampleSizeField.setToolTipText( sampleSizeTip );
		durationLabel.setToolTipText( durationTip );
		durationSpinner.setToolTipText( durationTip );
		t60Label.setToolTipText( t60Tip );
		t60Field.setToolTipText( t60Tip );
		titleLabel.setToolTipText( titleTip );
		titleField.setToolTipText( titleTip );
		playSoundOnRedraw.setToolTipText( playSoundonRedrawTip );
		buttonSoundPlay.setToolTipText( buttonSoundPlayTip );
		buttonSoundStop.setToolTipText( buttonSoundStopTip );
		buttonSave.setToolTipText( buttonSaveTip );
		volumeSlider.setToolTipText( volumeSliderTip );
		volumeLabel.setToolTipText( volumeSliderTip );
		
		// Sound frequency Panel --------------------------------------------------
		JPanel soundFreqPanel = new JPanel( flowLayoutLeft );
		frequency = 440;
		soundFrequencyField.setColumns( 5 );
		soundFrequencyField.setText( String.format( "%.1f", frequency ) );
		soundFrequencyField.setHorizontalAlignment( JTextField.LEFT );
		soundFrequencyField.setCaretPosition( 0 );
		soundFrequencyField.addFocusListener( new FocusListener() {
			@Override
			public void focusGained( FocusEvent f ) {
				SwingUtilities.invokeLater( new Runnable() {
					@Override
					public void run() {
			            JTextField field = (JTextField) f.getSource();
			            field.selectAll();
					}
			      });
			}
         
			@Override
			public void focusLost( FocusEvent f ) {           
				if (f.isTemporary()) return;
				JTextField field = (JTextField) f.getSource();
				double tmp = 0;
				tmp = Utils.parseLocalDouble( field.getText() );
				if ( Double.isNaN( tmp ) ) {
					JOptionPane.showMessageDialog( ourGUI, 
						"SynthPanelSound.focusLost (frequency)\nInvalid number in frequency field" );
					return;
				}
				if ( tmp < 1 || tmp > 20000 ) {
					JOptionPane.showMessageDialog( ourGUI, 
							"SynthPanelSound.focusLost (frequency)\nFrequency must be between 1Hz and 20kHz." ); 
					return;
				}
				if ( tmp != frequency ) {
					frequency = tmp;
					if(synthParams.getSynthesisWindow() != null) {
						synthParams.getSynthesisWindow().recalculate( false, true, playSoundOnRedraw.isSelected() );
					}
				}
			} });
		sampleRate = 44000;
		sampleRateField.setColumns( 6 );
		sampleRateField.setText( String.valueOf( sampleRate ) );
		sampleRateField.setHorizontalAlignment( JTextField.LEFT );
		sampleRateField.setCaretPosition( 0 );
		sampleRateField.addFocusListener( new FocusListener() {
			@Override
			public  void focusGained( FocusEvent f ) {
				SwingUtilities.invokeLater( new Runnable() {
					@Override
					public void run() {
			            JTextField field = (JTextField) f.getSource();
			            field.selectAll();
					}
			      });
			}
         
			@Override
			public void focusLost( FocusEvent f ) {           
				if (f.isTemporary()) return;
				JTextField field = (JTextField) f.getSource();
				int tmp = 0;
				try { tmp = Integer.parseInt( field.getText() ); }
				catch( NumberFormatException n ) {
					JOptionPane.showMessageDialog( ourGUI, 
						"SynthPanelSound.focusLost (sampleRate)\nInvalid number in sample rate field" );
					return;
				}
				if ( tmp < 2 || tmp > 440000 ) {
					JOptionPane.showMessageDialog( ourGUI, 
							"SynthPanelSound.focusLost (sampleRate)\nSample rate must be between 2 and 440 000." ); 
					return;
				}
				if ( tmp != sampleRate ) {
					sampleRate = tmp;
					if(synthParams.getSynthesisWindow() != null) {
						synthParams.getSynthesisWindow().recalculate( false, true, playSoundOnRedraw.isSelected() );
					}
				}
			} });
		sampleSizeField.setSelectedIndex( 1 );
		((JSpinner.DefaultEditor) durationSpinner.getEditor()).getTextField().addFocusListener( new FocusListener() {
			@Override
			public void focusGained( FocusEvent f ) {
			}
         
			@Override
			public void focusLost( FocusEvent f ) {           
				if (f.isTemporary()) return;
				// The typed text is committed first: the field itself commits only after its listeners.
				try {
					durationSpinner.commitEdit();
				} catch (ParseException p) {
					// Text that is not a duration is reverted by the field; the old value stays.
				}
				int newDuration = (Integer) durationSpinner.getValue();
				if ( newDuration != duration ) {
					duration = newDuration;
					if(synthParams.getSynthesisWindow() != null) {
						synthParams.getSynthesisWindow().recalculate( false, true, playSoundOnRedraw.isSelected() );
					}
				}
			} } );
		duration = 1;
		durationSpinner.setValue( duration );
		soundFreqPanel.add( soundFrequencyLabel );
		soundFreqPanel.add( soundFrequencyField );
		soundFreqPanel.add( sampleRateLabel );
		soundFreqPanel.add( sampleRateField );
		soundFreqPanel.add( sampleSizeLabel );
		soundFreqPanel.add( sampleSizeField );
		soundFreqPanel.add( durationLabel );
		soundFreqPanel.add( durationSpinner );
		
		// Panel for sound decay
		t60Time = 0;
		t60Field.setColumns( 5 );
		t60Field.setText( String.format( "%.1f", t60Time ) );
		t60Field.setHorizontalAlignment( JTextField.LEFT );
		t60Field.setCaretPosition( 0 );
		t60Field.addFocusListener( new FocusListener() {
			@Override
			public void focusGained( FocusEvent f ) {
				SwingUtilities.invokeLater( new Runnable() {
					@Override
					public void run() {
			            JTextField field = (JTextField) f.getSource();
			            field.selectAll();
					}
			      });
			}
			
			@Override
			public void focusLost( FocusEvent f ) {           
				if (f.isTemporary()) return;
				JTextField field = (JTextField) f.getSource();
				double tmp = 0;
				tmp = Utils.parseLocalDouble( field.getText() );
				if ( Double.isNaN( tmp ) ) {
					JOptionPane.showMessageDialog( ourGUI, 
						"SynthPanelSound.focusLost (t60)\nInvalid number in t60 field" );
					return;
				}
				if ( tmp < 0 ) {
					JOptionPane.showMessageDialog( ourGUI, 
							"SynthPanelSound.focusLost (t60)\nt60 must be positive" ); 
					return;
				}
				if ( tmp != t60Time ) {
					t60Time = tmp;
					if(synthParams.getSynthesisWindow() != null) {
						synthParams.getSynthesisWindow().recalculate( false, true, playSoundOnRedraw.isSelected() );
					}
				}
			} } );
		JPanel decayPanel = new JPanel( flowLayoutLeft );
		decayPanel.add( t60Label );
		decayPanel.add( t60Field );
		
		// Panel for Sound Volume -------------------------------------------------
		volumeSlider.setPaintTicks( false );
		volumeSlider.addChangeListener( new VolumeListener() );
		volumeSlider.setPaintLabels( false );
		
		// Panel for Sound Play buttons -------------------------------------------
		JPanel volumePlayPanel = new JPanel( flowLayoutLeft );
		volumePlayPanel.add( volumeLabel );
		volumePlayPanel.add( volumeSlider );
		// Play Checkbox for Play on redraw
		playSoundOnRedraw.setSelected( true );
		volumePlayPanel.add( playSoundOnRedraw );
		// Play button
		buttonSoundPlay.setEnabled( false );
		buttonSoundPlay.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				synthParams.getSynthesisWindow().getWave().asyncPlay();
			} });
		// Stop button
		buttonSoundStop.setEnabled( false );
		buttonSoundStop.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				synthParams.getSynthesisWindow().getWave().stopSound();
			} });
		volumePlayPanel.add( buttonSoundPlay );
		volumePlayPanel.add( buttonSoundStop );
		
		// Panel Sound save button ------------------------------------------------
		// Save button
		buttonSave.setEnabled( false );
		buttonSave.addActionListener( new ActionListener() {
			/** Handles the events pressing the save WAV file button:
			 * - Open a file chooser with a default folder 
			 * - Check for errors
			 * - Save the output Sound String to Wave file
			 * - Check for errors
		     * @param e the action event
		     */
			@Override
			public void actionPerformed( ActionEvent e ) {
				if(synthParams.getSynthesisWindow() == null ) return;
				
				/* Check we have a folder of saved file names which we can use*/
				if ( currentSaveDir.isBlank() ) {
					currentSaveDir = System.getProperty( "user.home" );
				}
				JFileChooser outFileChooser = new JFileChooser( currentSaveDir );
				outFileChooser.setDialogType( JFileChooser.SAVE_DIALOG );
				outFileChooser.setDialogTitle( "Save Sound File" );
				outFileChooser.setApproveButtonText( "Save" );
				outFileChooser.setMultiSelectionEnabled( false );
				FileNameExtensionFilter     filter = 
						new FileNameExtensionFilter( "WAV files", "wav");
				outFileChooser.setFileFilter( filter );
				outFileChooser.setFileHidingEnabled( true );
				outFileChooser.setSelectedFile( new File("newSynthSound.wav" ) );

				int outfolderChoice = outFileChooser.showSaveDialog(ourGUI);
				if (outfolderChoice != JFileChooser.APPROVE_OPTION) 
					return;                       // bail if no file got selected  
				File chosenFolder = outFileChooser.getSelectedFile();
				File saveFile = outFileChooser.getSelectedFile();
				currentSaveDir = chosenFolder.getParent();
				if ( saveFile.exists() ) {
					int newOverwriteSelection = JOptionPane.showConfirmDialog( ourGUI, newOverwriteDialog, 
							"That File Already Exists - overwrite it?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (newOverwriteSelection != JOptionPane.YES_OPTION) {
						return;
					}
				}
				
				// Set up the strings for the tag lists for [1] comment and [2] description
				String hString = "Frequency=";
				hString += synthParams.getSynthesisWindow().getWave().getRealFrequency();
				hString += "Hz. Harmonics";
				for ( int i=0; i < synthParams.getHarmonicList().getSize(); i++ ) {
					SpectrumBin h = synthParams.getHarmonicList().getBinByIndex( i );
					hString += " " + i + ": Freq.=";
					hString += h.getFreqFactor();
					hString += " Ampl.=";
					hString += h.getAmplitudeLin();
					hString += " Phase=";
					hString += h.getPhase();
				}
				hString += '\u0000';
				if ( ( hString.length() & 1 ) != 0 ) {
					hString += '\u0000';
				}
				String dString = titleField.getText() + '\u0000';
				if ( ( dString.length() & 1 ) != 0 ) {
					dString += '\u0000';
				}
				int tagsLength = hString.length() + dString.length() + 28;
				
				// start writing the output file information
				try ( OutputStream out = Files.newOutputStream( Paths.get( saveFile.getAbsolutePath() ) ) ) {
					// write the header
					byte[] sound = synthParams.getSynthesisWindow().getWave().getSound();
					int bytesPSample = synthParams.getSynthesisWindow().getWave().getBytesPerSample();
					int rate = synthParams.getSynthesisWindow().getWave().getSampleRate();
					int channels = 1;
					int bits = bytesPSample * 8;
					int waveChunkSize = 16;
					int pad = sound.length & 1;							// an odd-length chunk is followed by a zero pad byte
					int fileSize = sound.length + pad + tagsLength + 36;		// so far written plus tags
					
					out.write( "RIFF".getBytes() );
					write4ByteValueLE( out, fileSize );					// includes LIST and INFO sections for tags
					
					out.write( "WAVEfmt ".getBytes() );
					write4ByteValueLE( out, waveChunkSize );
					write2ByteValueLE( out, 1 );						// 1 = PCM
					write2ByteValueLE( out, channels );
					write4ByteValueLE( out, rate );
					write4ByteValueLE( out, rate * channels * bytesPSample );
					write2ByteValueLE( out, channels * bytesPSample );	// block alignment (bytes per sample, * number of channels)
					write2ByteValueLE( out, bits );
					
					out.write( "data".getBytes() );
					write4ByteValueLE( out, sound.length );
					out.write( sound );
					out.write( new byte[pad] );
					
					writeTags( out, hString, dString );
					out.flush();
					out.close();
				}
				catch ( IOException ex ) {
					JOptionPane.showMessageDialog( ourGUI, 
							"SynthPanelSound.actionPerformed (save)\nOutput File: IO Exception opening sound file for write" );
				}
			} });
		
		// Panel String for description -------------------------------------------
		JPanel titlePanel = new JPanel( flowLayoutLeft );
		titlePanel.add( titleLabel );
		titlePanel.add( titleField );
		titlePanel.add( buttonSave );

		// Panel Filling up for Buttons -------------------------------------------
		JPanel soundButtonsPanel = new JPanel( flowLayoutLeft );

		// Sound Panel ------------------------------------------------------------
		Box soundPanel = Box.createVerticalBox();
		TitledBorder soundTitle = new TitledBorder( synthParams.getPanelsBorder(), "Sound", 
				TitledBorder.LEFT, TitledBorder.TOP );
		soundPanel.setBorder( soundTitle );
		soundPanel.add( soundFreqPanel );
		soundPanel.add( decayPanel );
		soundPanel.add( volumePlayPanel );
		soundPanel.add( titlePanel );
		soundPanel.add( soundButtonsPanel );

		// assemble on panel ------------------------------------------------------
		setLayout( new BorderLayout() );
		add( soundPanel );
	}
	
	public class VolumeListener implements ChangeListener {
		@Override
		public void stateChanged( ChangeEvent e ) {
			JSlider source = (JSlider)e.getSource(); 
			float gain = (float) ( source.getValue() );
			// Convert from linear to non-linear dB scale
			gainDB = Utils.convertGainToDB( gain );
			// update wave sound
			if(synthParams.getSynthesisWindow() != null) {
				synthParams.getSynthesisWindow().getWave().setSoundGain( gainDB );
			}
		} }
	
	private void write4ByteValueLE( OutputStream out, int in ) {
		byte[] buffer = new byte[4];
		buffer[0] = (byte) (in & 0xff);				// least significant byte first
		buffer[1] = (byte) ((in >> 8) & 0xff);
		buffer[2] = (byte) ((in >> 16) & 0xff);
		buffer[3] = (byte) ((in >> 24) & 0xff);		// most significant byte last
		try {
			out.write(buffer);
		} catch (IOException e) {
			JOptionPane.showMessageDialog( ourGUI, 
					"SynthPanelSound.write4ByteValueBE\nWave File: IO Exception writing 4 bytes - " + e.getMessage() );
		}
	}
	
	private void write2ByteValueLE( OutputStream out, int in ) {
		byte[] buffer = new byte[2];
		buffer[0] = (byte) (in & 0xff);
		buffer[1] = (byte) ((in >> 8) & 0xff);
		try {
			out.write(buffer);
		} catch (IOException e) {
			JOptionPane.showMessageDialog( ourGUI, 
					"SynthPanelSound.write2ByteValueBE\nWave File: IO Exception writing 2 bytes - " + e.getMessage() );
		}
	}
	
	/** Writes the LIST/INFO tags to the output stream
	 * @param out output data stream
	 * @param harmonic  String with tag for [1] - ICMT - Harmonics
	 * @param description String with tag for [2] - INAM - Title
	 */
	private void writeTags( OutputStream out, String harmonic, String description ) {
		int listLength;
		int dStringLength = description.length();
		int hStringLength = harmonic.length();
		
		listLength =	dStringLength + hStringLength + 20;
		try {
			out.write( "LIST".getBytes() );
			write4ByteValueLE( out, listLength );
			out.write( "INFO".getBytes() );
			
			out.write( "INAM".getBytes() );
			write4ByteValueLE( out, dStringLength );
			out.write( description.getBytes( "ISO-8859-1" ) );
			
			out.write( "ICMT".getBytes() );
			write4ByteValueLE( out, hStringLength );
			out.write( harmonic.getBytes( "ISO-8859-1" ) );
		} catch (IOException e) {
			JOptionPane.showMessageDialog( ourGUI, 
					"SynthPanelSound.writeTags\nWave File: IO Exception writing tags - " + e.getMessage() );
		}
	}
	
	/*************************************** Methods to set and get synth sound parameters *************************/
	public void enDisableSoundStop( boolean en ) {
		buttonSoundStop.setEnabled( en );
	}
	
	public void enDisableSoundPlay( boolean en ) {
		buttonSoundPlay.setEnabled( en );
	}
	
	public void enDisableSoundSave( boolean en ) {
		buttonSave.setEnabled( en );
	}
	
	public int getSoundDuration() {
		return (Integer) durationSpinner.getValue();
	}
	
	public void setSoundDuration( int secs ) {
		duration = secs;
		try {
			durationSpinner.setValue( duration );
		} catch (IllegalFormatException f) {
			JOptionPane.showMessageDialog( ourGUI, "SynthPanelSound.setSoundDuration\n" +
					"Illegal format exception in set Duration: " + f.getMessage() );
		} catch (FormatterClosedException c) {
			JOptionPane.showMessageDialog( ourGUI, "SynthPanelSound.setSoundDuration\n" +
					"Formatter closed exception in set Duration:" + c.getMessage() );
		} catch (IllegalArgumentException i) {
			JOptionPane.showMessageDialog( ourGUI, "SynthPanelSound.setSoundDuration\n" +
					"Illegal Argument exception in set Duration:" + i.getMessage() );
		}
		
	}
	
	public void enDisableVolume( boolean x ) {
		volumeSlider.setEnabled( x );
	}
	
	public double getFrequency() { 
		return frequency; 
	}
	
	public void setFrequency( double freq ) { 
		frequency = freq;
		try {
			soundFrequencyField.setText( String.format(  "%.3f", frequency ) );
		} catch (IllegalFormatException f) {
			JOptionPane.showMessageDialog( ourGUI, "SynthPanelSound.setFrequency\n" +
					"Illegal format exception in set Frequency: " + f.getMessage() );
		} catch (FormatterClosedException c) {
			JOptionPane.showMessageDialog( ourGUI, "SynthPanelSound.setFrequency\n" +
					"Formatter closed exception in set Frequency:" + c.getMessage() );
		} catch (IllegalArgumentException i) {
			JOptionPane.showMessageDialog( ourGUI, "SynthPanelSound.setFrequency\n" +
					"Illegal Argument exception in set Frequency:" + i.getMessage() );
		}
	}
	
	public int getSampleRate() {
		return sampleRate;
	}
	
	public void setSampleRate( int rate ) {
		sampleRate = rate;
		try {
			sampleRateField.setText( String.valueOf( rate ) );
		} catch (IllegalFormatException f) {
			JOptionPane.showMessageDialog( ourGUI, "SynthPanelSound.setSampleRate\n" +
					"Illegal format exception in set Sample Rate: " + f.getMessage() );
		} catch (FormatterClosedException c) {
			JOptionPane.showMessageDialog( ourGUI, "SynthPanelSound.setSampleRate\n" +
					"Formatter closed exception in set Sample Rate:" + c.getMessage() );
		} catch (IllegalArgumentException i) {
			JOptionPane.showMessageDialog( ourGUI, "SynthPanelSound.setSampleRate\n" +
					"Illegal Argument exception in set Sample Rate:" + i.getMessage() );
		}
	}
	
	public int getSampleSize() {
		return (int) sampleSizeField.getSelectedItem();
	}
	
	public void setSampleSize( int size ) {
		int result = 0;
		for ( int i = 0; i < sampleSizes.length; i++) { 
			if ( size == sampleSizes[i] ) {
				result = i;
			}
		}
		sampleSizeField.setSelectedIndex( result );
	}
	
	public double getT60() { return t60Time; }
	
	public void setT60( double decay ) { 
		t60Time = decay;
		try {
			t60Field.setText( String.format(  "%.3f", decay ) );
		} catch (IllegalFormatException f) {
			JOptionPane.showMessageDialog( ourGUI, "SynthPanelSound.setT60\n" +
					"Illegal format exception in set Decay T60: " + f.getMessage() );
		} catch (FormatterClosedException c) {
			JOptionPane.showMessageDialog( ourGUI, "SynthPanelSound.setT60\n" +
					"Formatter closed exception in set Decay T60:" + c.getMessage() );
		} catch (IllegalArgumentException i) {
			JOptionPane.showMessageDialog( ourGUI, "SynthPanelSound.setT60\n" +
					"Illegal Argument exception in set Decay T60:" + i.getMessage() );
		}
	}
	
	public int getVolSliderValue() { return volumeSlider.getValue(); }
	
	public void setVolSlider( int val ) { 
		volumeSlider.setValue( val );;
		float gain = (float) val;
		// Convert from linear to non-linear dB scale
		gainDB = Utils.convertGainToDB( gain );
		// update wave sound
		if(synthParams.getSynthesisWindow() != null) {
			synthParams.getSynthesisWindow().getWave().setSoundGain( gainDB );
		}
	}
	
	public float getGainDB() { return gainDB; }
	
	public boolean isPlayOnRedraw() { return playSoundOnRedraw.isSelected(); }
	
	public void setPlayOnRedraw( boolean val ) { playSoundOnRedraw.setSelected( val );; }
	
	public String getSoundTitle() { return titleField.getText(); }
	
	public void setSoundTitle( String description ) {
		titleField.setText( description );
		titleField.setCaretPosition( 0 );
	}
	
}
