/*
 * Keeps the program's settings as text in a java.util.Properties keyed by enum constant names,
 * with a second Properties of built-in values behind it as a fallback. Reads look in the live
 * table first and fall through to the defaults. The typed getters parse that text and, when it
 * does not parse, show a Swing dialog and return 0 or false. A file is merged in by readFromFile,
 * and a save needs openWriteFile to hand over a writer, then writeFile to store into it and close
 * it. Only entries loaded or set since construction are written; values still at their defaults
 * stay out of the file and come from setDefaults again next time.
 */
package roundtrip;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.JOptionPane;

//-----------------------------------------------------
class AnalysisProperties
//-----------------------------------------------------

{

  /**
   * Live settings. Everything loaded by readFromFile or written by the setters lands here, and it
   * is the only table writeFile stores. Lookups that miss here fall through to defaults, because
   * the constructor builds this table with defaults as its fallback.
   */
  private Properties ourProperties;
  /**
   * Built-in values filled by setDefaults. Properties.store leaves fallback tables out, so these
   * values never reach a saved file. They stay in effect for every key the live table lacks.
   */
  private Properties defaults = new Properties();// Load with default values

  /**
   * Parent component for every error dialog, and the source of the program version written into
   * the saved file's header comment.
   */
  private FRTmain ourGUI;
  /**
   * Writer handed in by openWriteFile and used once by writeFile, which closes it. It stays null
   * until openWriteFile runs.
   */
  private BufferedWriter ourBuffer;

  /**
   * Property keys are the constant names as toString returns them, so COLOR_AXIS is stored under
   * the key "COLOR_AXIS". Renaming a constant therefore changes the key, and values saved under
   * the old name are still loaded but never found. The trailing "// double" and "// int" notes
   * mark constants whose text is meant for the matching typed getter.
   */
  enum Name{
       /**
        * TITLE_INPUT_FILE and TITLE_TIMESTAMP have no entry in setDefaults, so getStringProperty
        * returns null for them until they are set or loaded.
        */
       TITLE_INPUT_FILE ,
       TITLE_TIMESTAMP ,

  // Colour properties.
      COLOR_SYNTH_BACKGROUND ,
      COLOR_ANALY_BACKGROUND ,
      COLOR_AXIS ,
      COLOR_GRATICULE ,
      COLOR_PLOT ,
      COLOR_WAVE ,
      COLOR_REF_FIG ,
      COLOR_REF_FIG_VECTOR ,
      COLOR_REF_FIG_CIRCLE ,
      COLOR_REF_FIG_POINT ,
      COLOR_CON_FIG ,
      COLOR_CON_FIG_POINT ,
      COLOR_SOUND ,
      COLOR_SOUND_WINDOW ,
      COLOR_MARK1 ,
      COLOR_MARK1_LABEL ,
      COLOR_MARK2 ,
      COLOR_MARK2_LABEL ,
      COLOR_ZERO_PADDING ,
      COLOR_FFT_EXPANSION ,
      COLOR_AUDIO_CURSOR ,
      COLOR_VIDEO_CURSOR ,
      COLOR_MESSAGE ,
      COLOR_FT_WINDOW ,
      COLOR_FT_OVERLAP ,
      COLOR_FT_FINAL ,
      COLOR_FT_STALE ,
      COLOR_AVG_WAVE ,
      COLOR_DECAY_INTERP ,
      COLOR_DECAY_INTERP_FULL ,
      COLOR_SPECTRUM_NOTES ,
      COLOR_SPECTRUM_HARMONICS ,
      COLOR_SPECTRUM_PEAKS ,
      COLOR_SPECTRUM_INTERP ,
      COLOR_SPECTRUM_CUMUL ,
  // Font properties.
      FONT_X_AXES ,
      FONT_Y_AXES ,
      FONT_AXIS_LABELS ,
      FONT_MARKS ,
      FONT_HARMONICS ,
      FONT_NOTES ,
      FONT_INTERP ,
      FONT_MESSAGES ,

  // Synthesiser Properties
      SYNTH_VIEW_REF_FIG ,
      SYNTH_VIEW_VECTORS ,
      SYNTH_VIEW_CIRCLES ,
      SYNTH_VIEW_CON_FIG ,
      SYNTH_VIEW_VERTICAL ,
      SYNTH_VIEW_DC_SHIFT ,
      SYNTH_VIEW_COMPONENTS ,
      SYNTH_VIEW_SPECTRUM ,
      SYNTH_VIEW_SCALE_AUTO ,
      SYNTH_VIEW_SCALE_MANUAL ,
      SYNTH_VIEW_SCALE_FACTOR , // double
      SYNTH_VIEW_REDRAW_AUTO ,
      SYNTH_SOUND_FREQUENCY , // double
      SYNTH_SOUND_SAMPLE_RATE ,
      SYNTH_SOUND_SIZE ,
      SYNTH_SOUND_DURATION , // double
      SYNTH_SOUND_DECAY_T60 , // double
      SYNTH_SOUND_VOLUME ,
      SYNTH_SOUND_AUTO_PLAY ,
      SYNTH_SOUND_TITLE ,
      SYNTH_PRESETS_HARMONICS , // int
      SYNTH_PRESETS_PROGRESSION ,
      SYNTH_PRESETS_PROGRESSION_X , // double
      SYNTH_PRESETS_ADD_NOISE ,
      SYNTH_PRESETS_NOISE_PEAK , // double
      /**
       * SYNTH_HARMONICS has no default either, so reads give null, 0 or false until a value is set
       * or read from a file.
       */
      SYNTH_HARMONICS ,

              // Analyser properties.

      ANALY_INPUT_CHANNEL ,
      /**
       * ANALY_VIEW_SHOW_DECAY is the one view flag with no default, so getBooleanProperty returns
       * false for it until it is set or loaded.
       */
      ANALY_VIEW_SHOW_DECAY ,
      ANALY_VIEW_SHOW_SPECTRUM ,
      ANALY_VIEW_SHOW_CUMUL ,
      ANALY_VIEW_SHOW_PHASE ,
      ANALY_VIEW_SHOW_NOTES ,
      ANALY_VIEW_TEMPERAMENT ,
      ANALY_VIEW_FREQ_OF_A ,
      ANALY_VIEW_SHOW_HARMONICS ,
      ANALY_VIEW_HARMONICS_FROM ,
      ANALY_VIEW_SHOW_INPUT ,
      ANALY_VIEW_SHOW_WINDOW ,
      ANALY_VIEW_SHOW_FRAMES ,
      ANALY_VIEW_SHOW_ORIGINAL ,
      ANALY_VIEW_SHOW_FINAL ,
      ANALY_PLAY_FROM_START ,
      ANALY_PLAY_FROM_MARK1 ,
      ANALY_PLAY_FROM_MARK2 ,
      ANALY_PLAY_TO_MARK1 ,
      ANALY_PLAY_TO_MARK2 ,
      ANALY_PLAY_TO_END ,
      ANALY_PLAY_LOOP ,
      ANALY_PLAY_LOOP_TIMES ,
      ANALY_PLAY_VOLUME ,
      ANALY_DECAY_SPAN , // double
      ANALY_DECAY_AVG ,
      ANALY_DECAY_LIN ,
      ANALY_TRANSFORM_WINDOW_FUNCTION ,
      ANALY_TRANSFORM_GAUSSIAN_SIGMA , // double
      ANALY_TRANSFORM_DOLPH_DB , // double
      ANALY_TRANSFORM_KAISER_ALPHA , // double
      ANALY_TRANSFORM_TUKEY_ALPHA , // double
      ANALY_TRANSFORM_EXPONENTIAL_TAU , // double
      ANALY_TRANSFORM_RV1RANK ,
      ANALY_TRANSFORM_RV2RANK ,
      ANALY_TRANSFORM_RV3RANK ,
      ANALY_TRANSFORM_RV2SIDELOBE , // double
      ANALY_TRANSFORM_FT_DFT_FFT_CZT ,
      ANALY_TRANSFORM_FT_ZERO_PAD , // double
      ANALY_TRANSFORM_FT_CZT_FO , // double
      ANALY_TRANSFORM_FT_CZT_FN , // double
      ANALY_TRANSFORM_FT_CZT_DF , // double
      ANALY_TRANSFORM_FT_FILTER_DC ,
      ANALY_TRANSFORM_FT_LIN_LOGFS_LOGREL ,
      ANALY_TRANSFORM_FT_SINGLE_AVG_STFT ,
      ANALY_TRANSFORM_FT_FRAMES ,
      ANALY_TRANSFORM_FT_STEP ,
      ANALY_INTERP_START_BIN ,
      ANALY_INTERP_N_PEAKS ,
      ANALY_INTERP_N_SKIP ,
      ANALY_INTERP_THRESHOLD ,
      ANALY_INTERP_PEAKS_ALL ,
      ANALY_INTERP_PEAKS_HARMONICS ,
      ANALY_INTERP_HARMONICS_START ,
      ANALY_INTERP_BIN_LIST ,
      ANALY_INTERP_METHOD ,
      ANALY_MARKS_NUM_BINS_EXPORT , // int
      ANALY_MARKS_MARK1_INPUT_SAMPLE , // int
      ANALY_MARKS_MARK2_INPUT_SAMPLE , // int
      ANALY_MARKS_MARK1_DECAY_SAMPLE , // int
      ANALY_MARKS_MARK2_DECAY_SAMPLE , // int
      ANALY_ZOOM_INPUT_YMAG , // double
      ANALY_ZOOM_INPUT_XMAG , // double
      ANALY_ZOOM_INPUT_PAN , // double
      ANALY_ZOOM_SPECTRUM_YMAG , // double
      ANALY_ZOOM_SPECTRUM_XMAG , // double
      ANALY_ZOOM_SPECTRUM_PAN , // double
      ANALY_ZOOM_DECAY_YMAG , // double
      ANALY_ZOOM_DECAY_XMAG , // double
      ANALY_ZOOM_DECAY_PAN , // double
      ANALY_ZOOM_ZOOM_SYNC ,
      ANALY_ZOOM_MARK_SYNC,
      ANALY_VIDEO_STFT_SPEED
  }

//--------------------------------------------------------------------------------------------------------------
  AnalysisProperties(FRTmain mainGUI)
//--------------------------------------------------------------------------------------------------------------
  {
    // Fills the defaults table that is wrapped below. The fallback is held by reference, so any
    // later change to defaults would also show through ourProperties.
    setDefaults();

    // Starts empty, so every key resolves through defaults until setProperty or load puts an entry
    // here.
    ourProperties = new Properties(defaults);
    ourGUI = mainGUI;
  }

//--------------------------------------------------------------------------------------------------------------
  private void setDefaults()
//--------------------------------------------------------------------------------------------------------------
  {
// Colours are "label;0xAARRGGBB;explanation"
// Fonts as "Name;Style;Size"
    defaults.setProperty(Name.COLOR_ANALY_BACKGROUND.toString() , "Analysis Background;0xcffa90b;The background colour of the analysis plots.");
    // None of the descriptions after the second semicolon contains a semicolon, so splitting any
    // colour value on ';' yields exactly the three fields label, number and explanation.
    defaults.setProperty(Name.COLOR_AUDIO_CURSOR.toString() , "Audio Cursor Color;0xffc88436;The colour of the audio cursor showing the position of the sound playing.");
    defaults.setProperty(Name.COLOR_AVG_WAVE.toString() , "Average Wave Color;0xb4009600;The colour of the averaged wave in the decay plot.");
    defaults.setProperty(Name.COLOR_AXIS.toString() , "Axis Color;0xb5000000;The colour of the axes in all plots.");
    defaults.setProperty(Name.COLOR_CON_FIG.toString() , "Constructor Figure Color;0xb4ed7d31;The line colour of the synthesis constructor figure.");
    defaults.setProperty(Name.COLOR_CON_FIG_POINT.toString() , "Constructor Figure Point Color;0xffff0000;The colour of the points on the synthesis constructor figure.");
    defaults.setProperty(Name.COLOR_DECAY_INTERP.toString() , "Decay Interpolation Color;0xb4b400ff;The colour of the decay interpolated line.");
    defaults.setProperty(Name.COLOR_DECAY_INTERP_FULL.toString() , "Decay Interpolation Color Full;0xffb400ff;The colour of the decay plot labels.");
    defaults.setProperty(Name.COLOR_FFT_EXPANSION.toString() , "FFT Expansion Color;0x640000ff;The colour of the padding to expand the analysis window to a power of 2 for an FFT.");
    defaults.setProperty(Name.COLOR_FT_FINAL.toString() , "FT Final Color;0xb4ff8400;The colour of the final analysis wave after applying the window function.");
    defaults.setProperty(Name.COLOR_FT_OVERLAP.toString() , "FT Overlap Color;0xb4006464;The colour of repeated window functions in analysis when averaging or STFT.");
    defaults.setProperty(Name.COLOR_FT_STALE.toString() , "FT Stale Color;0xffff0000;The colour of stale messages in analysis plots.");
    defaults.setProperty(Name.COLOR_FT_WINDOW.toString() , "FT Window Color;0xb4000000;The colour of messages in the plots.");
    defaults.setProperty(Name.COLOR_GRATICULE.toString(), "Axis Graticule Color;0x3c000000;The colour of the graticule lines over the plot axes.");
    defaults.setProperty(Name.COLOR_MARK1.toString() , "Mark1 Color;0x80ff0000;The colour of Mark1.");
    defaults.setProperty(Name.COLOR_MARK1_LABEL.toString() , "Mark1 Label Color;0xffff0000;The colour of Mark1 labels.");
    defaults.setProperty(Name.COLOR_MARK2.toString() , "Mark2 Color;0x800000ff;The colour of Mark2.");
    defaults.setProperty(Name.COLOR_MARK2_LABEL.toString() , "Mark2 Label Color;0xff0000ff;The colour of Mark2 labels.");
    defaults.setProperty(Name.COLOR_MESSAGE.toString() , "Message Color;0xffff3232;The colour of messages in the analysis plots.");
    defaults.setProperty(Name.COLOR_PLOT.toString() , "Plot Color;0xffff0000;The line colour for plots not otherwise defined.");
    defaults.setProperty(Name.COLOR_REF_FIG.toString() , "Reference Figure Color;0x780000ff;The line colour of the synthesis reference figure.");
    defaults.setProperty(Name.COLOR_REF_FIG_CIRCLE.toString() , "Reference Figure Circle Color;0x61009900;The line colour of the synthesis reference figure circles.");
    defaults.setProperty(Name.COLOR_REF_FIG_POINT.toString() , "Reference Figure Point Color;0xb4ed7d31;The colour of points on the synthesis reference figure.");
    defaults.setProperty(Name.COLOR_REF_FIG_VECTOR.toString() , "Reference Figure Vector Color;0xff00cc33;The line colour of the synthesis reference figure vectors.");
    defaults.setProperty(Name.COLOR_SOUND.toString() , "Sound Color;0x78a0b4a0;The colour of the synthesised wave in synthesis or the sound wave in analysis.");
    defaults.setProperty(Name.COLOR_SOUND_WINDOW.toString() , "Sound Window Color;0x7800ff00;The colour of the sound wave within the analysis window.");
    defaults.setProperty(Name.COLOR_SPECTRUM_CUMUL.toString() , "Spectrum Cumulative Color;0xff000000;The colour of the cumulative line spectrum.");
    defaults.setProperty(Name.COLOR_SPECTRUM_HARMONICS.toString() , "Spectrum Harmonics Color;0xd6007800;The colour of the harmonics on the analysis spectrum.");
    defaults.setProperty(Name.COLOR_SPECTRUM_INTERP.toString() , "Spectrum Interpolations Color;0xff0000ff;The colour of the interpolated bins on the analysis spectrum.");
    defaults.setProperty(Name.COLOR_SPECTRUM_NOTES.toString() , "Spectrum Notes Color;0x9a0000ff;The colour of the musical notes on the analysis spectrum.");
    defaults.setProperty(Name.COLOR_SPECTRUM_PEAKS.toString() , "Spectrum Peaks Color;0xffb400ff;The colour of the peak markers on the analysis spectrum.");
    defaults.setProperty(Name.COLOR_SYNTH_BACKGROUND.toString() , "Synthesis Background;0xfffcfcfc;The background colour of the synthesis plots.");
    defaults.setProperty(Name.COLOR_VIDEO_CURSOR.toString() , "Video Cursor Color;0xffc81414;The colour of the video cursor showing the position of STFT spectrum being shown.");
    defaults.setProperty(Name.COLOR_WAVE.toString() , "Wave Color;0xffff0000;The line colour of the input wave in input and decay plots.");
    defaults.setProperty(Name.COLOR_ZERO_PADDING.toString() , "Padding Color;0xb4ff8400;The colour of the zero padding at the end of the analysis window.");
    // Fonts follow "Name;Style;Size" with Style and Size as integers. For example, "Serif;1;18"
    // gives family Serif, style 1 and size 18.
    defaults.setProperty(Name.FONT_AXIS_LABELS.toString() , "SansSerif;0;12");
    defaults.setProperty(Name.FONT_HARMONICS.toString() , "Serif;0;12");
    defaults.setProperty(Name.FONT_INTERP.toString() , "SansSerif;0;12");
    defaults.setProperty(Name.FONT_MARKS.toString() , "SansSerif;0;10"); // axis marks
    defaults.setProperty(Name.FONT_MESSAGES.toString() , "Serif;1;18");
    defaults.setProperty(Name.FONT_NOTES.toString() , "Serif;0;11");
    defaults.setProperty(Name.FONT_X_AXES.toString() , "SansSerif;0;10");
    defaults.setProperty(Name.FONT_Y_AXES.toString() , "SansSerif;0;10");
    // Boolean defaults are the exact lowercase words "true" and "false", the only spellings
    // getBooleanProperty accepts without a dialog.
    defaults.setProperty(Name.SYNTH_VIEW_REF_FIG.toString() , "true");
    defaults.setProperty(Name.SYNTH_VIEW_VECTORS.toString() , "true");
    defaults.setProperty(Name.SYNTH_VIEW_CIRCLES.toString() , "false");
    defaults.setProperty(Name.SYNTH_VIEW_CON_FIG.toString() , "false");
    defaults.setProperty(Name.SYNTH_VIEW_VERTICAL.toString() , "true");
    defaults.setProperty(Name.SYNTH_VIEW_DC_SHIFT.toString() , "true");
    defaults.setProperty(Name.SYNTH_VIEW_COMPONENTS.toString() , "true");
    defaults.setProperty(Name.SYNTH_VIEW_SPECTRUM.toString() , "true");
    defaults.setProperty(Name.SYNTH_VIEW_SCALE_AUTO.toString() , "true");
    defaults.setProperty(Name.SYNTH_VIEW_SCALE_MANUAL.toString() , "false");
    // Values marked double in the enum may be any text Double.parseDouble reads. Both "100.0" here
    // and the bare "1" for SYNTH_SOUND_DURATION work.
    defaults.setProperty(Name.SYNTH_VIEW_SCALE_FACTOR.toString() , "100.0");
    defaults.setProperty(Name.SYNTH_VIEW_REDRAW_AUTO.toString() , "true");
    defaults.setProperty(Name.SYNTH_SOUND_FREQUENCY.toString() , "440.0");
    // Integer-looking defaults such as "44000" and "16" can be read by either getIntProperty or
    // getDoubleProperty. A value rewritten by setDoubleProperty, such as "44000.0", would no
    // longer parse as an int.
    defaults.setProperty(Name.SYNTH_SOUND_SAMPLE_RATE.toString() , "44000");
    defaults.setProperty(Name.SYNTH_SOUND_SIZE.toString() , "16");
    defaults.setProperty(Name.SYNTH_SOUND_DURATION.toString() , "1");
    defaults.setProperty(Name.SYNTH_SOUND_DECAY_T60.toString() , "0");
    defaults.setProperty(Name.SYNTH_SOUND_VOLUME.toString() , "20");
    defaults.setProperty(Name.SYNTH_SOUND_AUTO_PLAY.toString() , "true");
    defaults.setProperty(Name.SYNTH_SOUND_TITLE.toString() , "untitled");
    defaults.setProperty(Name.SYNTH_PRESETS_HARMONICS.toString() , "1");
    // Enumerated choices like "LINEAR", "DECAY_AVG" and "DFT" are plain text read through
    // getStringProperty. Nothing in this class checks them against a list of allowed values.
    defaults.setProperty(Name.SYNTH_PRESETS_PROGRESSION.toString() , "LINEAR");
    defaults.setProperty(Name.SYNTH_PRESETS_PROGRESSION_X.toString() , "0.9");
    defaults.setProperty(Name.SYNTH_PRESETS_ADD_NOISE.toString() , "false");
    defaults.setProperty(Name.SYNTH_PRESETS_NOISE_PEAK.toString() , "0.8");
    defaults.setProperty(Name.ANALY_INPUT_CHANNEL.toString() , "0");
    defaults.setProperty(Name.ANALY_DECAY_AVG.toString(), "DECAY_AVG");
    defaults.setProperty(Name.ANALY_DECAY_LIN.toString(), "DECAY_LIN");
    defaults.setProperty(Name.ANALY_ZOOM_DECAY_PAN.toString(), "0");
    defaults.setProperty(Name.ANALY_DECAY_SPAN.toString() , "1");
    defaults.setProperty(Name.ANALY_ZOOM_DECAY_XMAG.toString(), "0");
    defaults.setProperty(Name.ANALY_ZOOM_DECAY_YMAG.toString(), "1");
    defaults.setProperty(Name.ANALY_TRANSFORM_DOLPH_DB.toString() , "60.0");
    defaults.setProperty(Name.ANALY_TRANSFORM_EXPONENTIAL_TAU.toString() , "0.5");
    defaults.setProperty(Name.ANALY_VIEW_FREQ_OF_A.toString() , "440.0");
    defaults.setProperty(Name.ANALY_TRANSFORM_FT_CZT_DF.toString() , "1.0");
    defaults.setProperty(Name.ANALY_TRANSFORM_FT_CZT_FN.toString() , "110.0");
    defaults.setProperty(Name.ANALY_TRANSFORM_FT_CZT_FO.toString() , "100.0");
    defaults.setProperty(Name.ANALY_TRANSFORM_FT_DFT_FFT_CZT.toString(), "DFT");
    defaults.setProperty(Name.ANALY_TRANSFORM_FT_FILTER_DC.toString() , "false");
    defaults.setProperty(Name.ANALY_TRANSFORM_FT_FRAMES.toString() , "1");
    defaults.setProperty(Name.ANALY_TRANSFORM_FT_LIN_LOGFS_LOGREL.toString(), "SPECTRUM_LINEAR");
    defaults.setProperty(Name.ANALY_TRANSFORM_FT_SINGLE_AVG_STFT.toString() , "FT_SINGLE");
    defaults.setProperty(Name.ANALY_TRANSFORM_FT_STEP.toString() , "50");
    // Properties store and load round-trip this text unchanged, spaces and parentheses included.
    defaults.setProperty(Name.ANALY_TRANSFORM_WINDOW_FUNCTION.toString(), "Rectangle (none)");
    defaults.setProperty(Name.ANALY_TRANSFORM_FT_ZERO_PAD.toString() , "0");
    defaults.setProperty(Name.ANALY_TRANSFORM_GAUSSIAN_SIGMA.toString() , "0.5");
    defaults.setProperty(Name.ANALY_VIEW_HARMONICS_FROM.toString() , "256.0");
    defaults.setProperty(Name.ANALY_ZOOM_INPUT_PAN.toString(), "0");
    defaults.setProperty(Name.ANALY_ZOOM_INPUT_XMAG.toString(), "0");
    defaults.setProperty(Name.ANALY_ZOOM_INPUT_YMAG.toString(), "1");
    // The Java literal puts a real backslash before the colon, so the stored value keeps that
    // backslash. store writes the backslash as \\ and the colon as \:, and load turns both back,
    // so the value survives a save and reload unchanged.
    defaults.setProperty(Name.ANALY_INTERP_BIN_LIST.toString() , "Frame 0 Length 1\\: 1");
    defaults.setProperty(Name.ANALY_INTERP_HARMONICS_START.toString() , "1");
    defaults.setProperty(Name.ANALY_INTERP_METHOD.toString(), "Quadratic");
    defaults.setProperty(Name.ANALY_INTERP_N_PEAKS.toString() , "5");
    defaults.setProperty(Name.ANALY_INTERP_N_SKIP.toString() , "0");
    defaults.setProperty(Name.ANALY_INTERP_PEAKS_ALL.toString() , "true");
    defaults.setProperty(Name.ANALY_INTERP_PEAKS_HARMONICS.toString() , "false");
    defaults.setProperty(Name.ANALY_INTERP_START_BIN.toString() , "1");
    defaults.setProperty(Name.ANALY_INTERP_THRESHOLD.toString() , "0.0");
    defaults.setProperty(Name.ANALY_TRANSFORM_KAISER_ALPHA.toString() , "3.0");
    defaults.setProperty(Name.ANALY_ZOOM_MARK_SYNC.toString() , "false");
    // Mark positions and the export bin count are marked int in the enum, so their defaults are
    // plain integers; for example, "10" parses to 10 with no decimal point to trip
    // Integer.parseInt.
    defaults.setProperty(Name.ANALY_MARKS_MARK1_DECAY_SAMPLE.toString() , "0");
    defaults.setProperty(Name.ANALY_MARKS_MARK1_INPUT_SAMPLE.toString() , "0");
    defaults.setProperty(Name.ANALY_MARKS_MARK2_DECAY_SAMPLE.toString() , "10");
    defaults.setProperty(Name.ANALY_MARKS_MARK2_INPUT_SAMPLE.toString() , "10");
    defaults.setProperty(Name.ANALY_MARKS_NUM_BINS_EXPORT.toString() , "50");
    defaults.setProperty(Name.ANALY_PLAY_FROM_MARK1.toString() , "false");
    defaults.setProperty(Name.ANALY_PLAY_FROM_MARK2.toString() , "false");
    defaults.setProperty(Name.ANALY_PLAY_FROM_START.toString() , "true");
    defaults.setProperty(Name.ANALY_PLAY_LOOP_TIMES.toString() , "10");
    defaults.setProperty(Name.ANALY_PLAY_LOOP.toString() , "false");
    defaults.setProperty(Name.ANALY_PLAY_TO_END.toString() , "true");
    defaults.setProperty(Name.ANALY_PLAY_TO_MARK1.toString() , "false");
    defaults.setProperty(Name.ANALY_PLAY_TO_MARK2.toString() , "false");
    defaults.setProperty(Name.ANALY_PLAY_VOLUME.toString() , "10");
    defaults.setProperty(Name.ANALY_TRANSFORM_RV1RANK.toString() , "1");
    defaults.setProperty(Name.ANALY_TRANSFORM_RV2RANK.toString() , "1");
    defaults.setProperty(Name.ANALY_TRANSFORM_RV2SIDELOBE.toString() , "60.0");
    defaults.setProperty(Name.ANALY_TRANSFORM_RV3RANK.toString() , "1");
    defaults.setProperty(Name.ANALY_VIEW_SHOW_CUMUL.toString() , "false");
    defaults.setProperty(Name.ANALY_VIEW_SHOW_FINAL.toString() , "true");
    defaults.setProperty(Name.ANALY_VIEW_SHOW_FRAMES.toString() , "true");
    defaults.setProperty(Name.ANALY_VIEW_SHOW_HARMONICS.toString() , "false");
    defaults.setProperty(Name.ANALY_VIEW_SHOW_INPUT.toString() , "true");
    defaults.setProperty(Name.ANALY_VIEW_SHOW_NOTES.toString() , "false");
    defaults.setProperty(Name.ANALY_VIEW_SHOW_ORIGINAL.toString() , "true");
    defaults.setProperty(Name.ANALY_VIEW_SHOW_PHASE.toString() , "false");
    defaults.setProperty(Name.ANALY_VIEW_SHOW_SPECTRUM.toString() , "true");
    defaults.setProperty(Name.ANALY_VIEW_SHOW_WINDOW.toString() , "true");
    defaults.setProperty(Name.ANALY_ZOOM_SPECTRUM_PAN.toString(), "0");
    defaults.setProperty(Name.ANALY_ZOOM_SPECTRUM_XMAG.toString(), "0");
    defaults.setProperty(Name.ANALY_ZOOM_SPECTRUM_YMAG.toString(), "1");
    defaults.setProperty(Name.ANALY_VIDEO_STFT_SPEED.toString(), "0.5");
    defaults.setProperty(Name.ANALY_VIEW_TEMPERAMENT.toString() , "equal");
    defaults.setProperty(Name.ANALY_TRANSFORM_TUKEY_ALPHA.toString() , "0.5");
    defaults.setProperty(Name.ANALY_ZOOM_ZOOM_SYNC.toString() , "false");

  }

//--------------------------------------------------------------------------------------------------------------
  void readFromFile(String inFile)
//--------------------------------------------------------------------------------------------------------------
//Read the properties from a file
  {
    // Any IOException from opening, reading or closing the stream ends in the dialog. The method
    // then returns normally, so callers carry on with whatever values are present.
    try {

      // try-with-resources closes the file stream even when load throws.
      try(InputStream inStream = Files.newInputStream(Paths.get(inFile)))
      {
        // Merges the file into the live table. Each key in the file replaces the current value,
        // keys absent from the file keep their earlier values, and keys not named by any constant
        // are kept too and written back out by writeFile. The InputStream overload reads the bytes
        // as ISO 8859-1.
        ourProperties.load(inStream);
      }
    } catch (IOException ex) {
      // The dialog is the only report of the failure; nothing is thrown to the caller.
      JOptionPane.showMessageDialog(ourGUI , "AnalysisProperties.readFromFile\n" +
          "Properties File: IO Exception" + ex + " opening or reading properties file.");
    }

  }

  //--------------------------------------------------------------------------------------------------------------
  void openWriteFile(BufferedWriter outFile) {
    // Set the writer to write properties to.
    ourBuffer = outFile;

  }

  //--------------------------------------------------------------------------------------------------------------
  void writeFile() {
    // Write properties to the file, then close it.

    try (BufferedWriter closing = ourBuffer) {

      // store writes this comment line, then a timestamp comment, then only the entries of
      // ourProperties, never those of the defaults table. A setting still at its default is
      // therefore left out of the file and taken from setDefaults again after the next read.
      // openWriteFile must have supplied a fresh writer since the last save.
      ourProperties.store(ourBuffer, "Written by FRT version " + ourGUI.getProgramVersion());

      ourBuffer.flush();
      // The try closes the writer the caller handed over, even if store or flush throws, so each
      // save needs a fresh openWriteFile. Writing again to the closed writer raises an IOException
      // and ends in the dialog.

    } catch (IOException ex) {
      JOptionPane.showMessageDialog(ourGUI , "AnalysisProperties.writeFile\nProperties File: IO Exception " + ex + " opening or writing properties file.");
    }

  }
//--------------------------------------------------------------------------------------------------------------
  void setStringProperty(Name name , String value)
//--------------------------------------------------------------------------------------------------------------

  {
    // Properties rejects a null value with a NullPointerException, so value must not be null.
    // Setting a value equal to its default still adds an entry, which writeFile then saves.
    ourProperties.setProperty(name.toString() , value);
  }

  //--------------------------------------------------------------------------------------------------------------
  String getStringProperty(Name name) {
    // Returns the live entry if there is one, otherwise the default, otherwise null, as for
    // TITLE_INPUT_FILE before it is set.
    return ourProperties.getProperty(name.toString());
  }

  //--------------------------------------------------------------------------------------------------------------
  void setDoubleProperty(Name name , double value) {
    // String.valueOf gives text that Double.parseDouble reads back exactly. For example, 0.9
    // becomes "0.9", 1.0E-4 stays "1.0E-4" and NaN becomes "NaN".
    ourProperties.setProperty(name.toString() , String.valueOf(value));
  }

  //--------------------------------------------------------------------------------------------------------------
  double getDoubleProperty(Name name) {

    // A null name, a key with no value and an unparsable value all yield 0, so a caller cannot
    // tell a stored zero from a missing or broken one.
    if (name == null) return 0;

    String valueString = ourProperties.getProperty(name.toString());
    if (valueString == null) return 0;

    double value = 0;
    try {
      // parseDouble trims surrounding whitespace, so a value ending in a space in the file, such
      // as "440.0 ", still parses to 440.0. Text like "abc" throws and leaves value at 0.
      value = Double.parseDouble(valueString);
    } catch (NumberFormatException n) {
      // After the dialog is dismissed, the method carries on and returns the 0 set above. The bad
      // text stays in the table, so each later read shows the dialog again.
      JOptionPane.showMessageDialog(ourGUI , "AnalysisProperties.setDoubleProperty\nInvalid number in properties Name " + name + " value " + valueString);
    }

    return value;
  }

  //--------------------------------------------------------------------------------------------------------------
  void setIntProperty(Name name , int value) {
    // Stores the decimal text, so 50 becomes "50". The same key read with getDoubleProperty gives
    // 50.0.
    ourProperties.setProperty(name.toString() , String.valueOf(value));
  }

  //--------------------------------------------------------------------------------------------------------------
  int getIntProperty(Name name) {

    // Same fallback as getDoubleProperty: a null name or no value gives 0 without a dialog.
    if (name == null) return 0;

    String valueString = ourProperties.getProperty(name.toString());
    if (valueString == null) return 0;

    int value = 0;
    try {
      // Integer.parseInt neither trims nor accepts a decimal point. So "50 " with a trailing
      // space, "10.0" and an out-of-range "3000000000" all throw and give 0 after the dialog,
      // while "-5" parses to -5.
      value = Integer.parseInt(valueString);
    } catch (NumberFormatException n) {
      JOptionPane.showMessageDialog(ourGUI , "AnalysisProperties.setIntProperty\nInvalid number in properties Name " + name + " value " + valueString);
    }

    return value;
  }

  //--------------------------------------------------------------------------------------------------------------
  void setBooleanProperty(Name name , boolean value) {
    // Always writes the lowercase words, which getBooleanProperty reads back without a dialog.
    ourProperties.setProperty(name.toString() , value ? "true" : "false");
  }

  //--------------------------------------------------------------------------------------------------------------
  boolean getBooleanProperty(Name name) {

    // A null name or a key with no value gives false silently, which cannot be told apart from a
    // stored "false".
    if (name == null) return false;

    String valueString = ourProperties.getProperty(name.toString());
    if (valueString == null) return false;

    // Only the exact lowercase words pass this check. Anything else shows the dialog but is still
    // parsed below.
    if (!(valueString.equals("true") || valueString.equals("false"))) {
      JOptionPane.showMessageDialog(ourGUI , "AnalysisProperties.setBooleanProperty\nInvalid boolean value in properties Name " + name + " value " + valueString);
    }
    // parseBoolean ignores case, so "TRUE" or "True" returns true after the dialog, while "yes",
    // "1" or an empty string returns false.
    return Boolean.parseBoolean(valueString);
  }

} // AnalysisProperties class
