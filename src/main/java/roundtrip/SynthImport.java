/*
 * Reads a text file of synth settings and a harmonics table, pushes each header value into the
 * synth parameters held by the main GUI, and collects the table rows into a SpectrumBinList. The
 * first line picks a one-character field separator, and the next five lines are fixed header rows
 * read in order, each checked for its label and parsed with the default-locale number format.
 * Problems are gathered into one error string instead of stopping at the first, and are shown in a
 * dialog at the first data row or at the end. A caller runs readFile and, when it returns true,
 * takes the table from getHarmonics.
 */
package roundtrip;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Import a saved synth file.
 * First line of input file must be sep=x where x is one character
 * (normally "," or ";")
 * 
 * Skips harmonics lines starting with //
 * Recognizes Description line
 * 
 */
class SynthImport {
    private File inFile;
    private BufferedReader in;
    /**
     * Count of lines read so far, shown in messages as three digits, so 7 prints as "007".
     */
    private Integer inLineNo = 0;
    /**
     * One message per problem, each ending in a newline; an empty string means nothing has gone
     * wrong so far, and readFile clears it at the start of each run.
     */
    private String errors = "";

    /**
     * Replaced by the character after "sep=" on the first line of the file.
     */
    private String sep = "|";
    private FRTmain mainGUI;
    private JFrame mainFrame;
    /**
     * Created anew when the table header has been read; stays null if a run fails before that
     * point.
     */
    private SpectrumBinList harmonics;
    /**
     * Decimal and grouping symbols follow the default locale, so "1,5" reads as 1.5 under a locale
     * that uses a comma as decimal mark.
     */
    private NumberFormat genFormat = NumberFormat.getInstance(Locale.getDefault());

    // Regex to find new line escape sequences in the input
    private static String findNewLine = "\\\\n";
    // The value substituted into the GUI object for any that are found.
    private static String replaceNewLine = "\n";

    /**
     * Constructor sets class variables
     *
     * @param parentGUI
     * @param file
     */
    SynthImport(FRTmain parentGUI, File file) {
        mainGUI = parentGUI;
        // Used as the parent window of every message dialog shown by readFile.
        mainFrame = parentGUI.getMainWindow();
        inFile = file;
    }

    /**
     * read file and extract values for parms and harmonics table
     *
     * @return True if success
     */
    boolean readFile() {
        String line = " ", buffer;
        String[] parts;
        int rate, duration;
        double realFreq, freq, ampLin, phase, t60, progX, peak;
        Number partD, progXn;

        inLineNo = 1;
        errors = "";

        // A missing line makes split run on null, and a row with too few fields indexes past the
        // array; both runtime errors land in the catch below with the generic invalid-file
        // message.
        try {
            in = new BufferedReader(new InputStreamReader(Files.newInputStream(Paths.get(inFile.getAbsolutePath())), "UTF8"));

            line = in.readLine();
            if (line == null || line.isEmpty() || !line.startsWith("sep=")) {
                JOptionPane.showMessageDialog(mainFrame, "SynthImport.readFile\nFirst line of input file must be sep=; or sep=, etc.");
                return false;
            }
            // Only the single character after "sep=" is used: "sep=;" gives ";". A line that is
            // just "sep=" throws here and is reported as an invalid file.
            sep = line.substring(4, 5);
            inLineNo++;

            line = in.readLine();  //1: Description
            // Pattern.quote makes the separator literal even for regex characters such as "|", and
            // limit -1 keeps trailing empty fields, so "Frequency;440;" yields three parts, the
            // last empty.
            parts = line.split(Pattern.quote(sep), -1);
            // A wrong label only records an error; the row is still parsed and applied.
            if (!(parts[0].equals("Description"))) {
                errors = errors + "Description missing in line " + String.format("%03d", (inLineNo)) + "\n";
            }
            // Joins every field from index 1 back together with the separator, so a title that
            // itself contains the separator survives: "Description;A;B" gives "A;B".
            buffer = SynthImport.buildText(parts, sep, 1);
            mainGUI.getSynthParams().getSynthSound().setSoundTitle(buffer);
            inLineNo++;

            line = in.readLine();  //2: Frequency, SampleRate
            parts = line.split(Pattern.quote(sep), -1);
            if (!(parts[0].equals("Frequency"))) {
                errors = errors + "Frequency and sample rate missing in line " + String.format("%03d", (inLineNo)) + "\n";
            }
            realFreq = 440.;
            try {
                partD = genFormat.parse(parts[1]);
            } catch (NumberFormatException | ParseException | NullPointerException e) {
                errors = errors + "Frequency invalid value in line " + String.format("%03d", (inLineNo)) + "\n";
                // On a bad number 0 is applied instead, and the recorded error makes the import
                // fail later anyway.
                partD = 0;
            }
            realFreq = partD.doubleValue();
            mainGUI.getSynthParams().setFrequency(realFreq);
            // Kept when the field is not a plain integer; Integer.parseInt ignores the locale and
            // rejects grouping marks.
            rate = 44000;
            try {
                rate = Integer.parseInt(parts[2]);
            } catch (NumberFormatException | NullPointerException e) {
                errors = errors + "Sample rate invalid value in line " + String.format("%03d", (inLineNo)) + "\n";
            }
            mainGUI.getSynthParams().setFrequency(realFreq);
            mainGUI.getSynthParams().setSampleRate(rate);
            inLineNo++;

            line = in.readLine();  //3: Duration, T60
            parts = line.split(Pattern.quote(sep), -1);
            if (!(parts[0].equals("Duration"))) {
                errors = errors + "Duration and Decay missing in line " + String.format("%03d", (inLineNo)) + "\n";
            }
            duration = 1;
            try {
                duration = Integer.parseInt(parts[1]);
            } catch (NumberFormatException | NullPointerException e) {
                errors = errors + "Duration invalid value in line " + String.format("%03d", (inLineNo)) + "\n";
            }
            mainGUI.getSynthParams().setSoundDuration(duration);
            t60 = 0.;
            try {
                partD = genFormat.parse(parts[2]);
            } catch (NumberFormatException | ParseException | NullPointerException e) {
                errors = errors + "Decay T60 invalid value in line " + String.format("%03d", (inLineNo)) + "\n";
                partD = 0;
            }
            t60 = partD.doubleValue();
            mainGUI.getSynthParams().setT60(t60);
            inLineNo++;

            line = in.readLine();  //4: PROGRESSION, progressionType, progressionX
            parts = line.split(Pattern.quote(sep), -1);
            if (!(parts[0].equals("Progression"))) {
                errors = errors + "Progression missing in line " + String.format("%03d", (inLineNo)) + "\n";
            }
            // Names must match exactly and in upper case; anything else leaves LINEAR in place and
            // records an error.
            SynthPanelPresets.Progression progressionIn = SynthPanelPresets.Progression.LINEAR;
            switch (parts[1]) {
                case "LINEAR" -> progressionIn = SynthPanelPresets.Progression.LINEAR;
                case "X_POWER_N" -> progressionIn = SynthPanelPresets.Progression.X_POWER_N;
                case "N_POWER_X" -> progressionIn = SynthPanelPresets.Progression.N_POWER_X;
                default -> errors = errors + "Invalid progression type " + parts[1] + " in line " + String.format("%03d", (inLineNo)) + "\n";
            }
            mainGUI.getSynthParams().setProgression(progressionIn);
            progX = 0.;
            try {
                progXn = genFormat.parse(parts[2]);
            } catch (NumberFormatException | ParseException | NullPointerException e) {
                errors = errors + e + " Progression invalid value in line " + String.format("%03d", (inLineNo)) + "\n";
                progXn = 0;
            }
            progX = progXn.doubleValue();
            mainGUI.getSynthParams().setProgressionX(progX);
            inLineNo++;

            line = in.readLine();  //5: NOISE, noiseOn, noisePeak
            parts = line.split(Pattern.quote(sep), -1);
            if (!(parts[0].equals("Noise"))) {
                errors = errors + "Noise missing in line " + String.format("%03d", (inLineNo)) + "\n";
            }
            // Accepts "true" or "false" in any case; any other text is reported.
            if ((!parts[1].toLowerCase().equals("true"))
                    && (!parts[1].toLowerCase().equals("false"))) {
                errors = errors + "Noise invalid boolean in line " + String.format("%03d", (inLineNo)) + "\n";
            }
            Boolean result = Boolean.valueOf(parts[1]);
            if (result == null) {
                errors = errors + "Noise invalid boolean in line " + String.format("%03d", (inLineNo)) + "\n";
            }
            mainGUI.getSynthParams().setNoiseOn(result);
            peak = 0.;
            try {
                partD = genFormat.parse(parts[2]);
            } catch (NumberFormatException | ParseException | NullPointerException e) {
                errors = errors + "Noise invalid peak value in line " + String.format("%03d", (inLineNo)) + "\n";
            }
            peak = partD.doubleValue();
            mainGUI.getSynthParams().setNoisePeak(peak);
            inLineNo++;

            line = in.readLine();  //6 Column title row for harmonics table
            // The whole line must match exactly, for example "Frequency;Amplitude;Phase" when the
            // separator is ";".
            if (!(line.equals("Frequency" + sep + "Amplitude" + sep + "Phase"))) {
                errors = errors + "Column titles missing or incorrect in line " + String.format("%03d", (inLineNo)) + "\n";
            }

            harmonics = new SpectrumBinList();
            while ((line = in.readLine()) != null) {
                inLineNo++;
                // Blank rows and rows starting with "//" after trimming are skipped but still
                // counted in inLineNo.
                if (line.trim().length() > 0 && !line.trim().startsWith("//")) {
                    parts = line.split(Pattern.quote(sep), -1);
                    // Reset for each row so a failed parse gives 0 rather than the previous row's
                    // value.
                    partD = 0;
                    try {
                        // The broad catch also turns a missing field into an invalid-number
                        // message instead of aborting the whole read.
                        partD = genFormat.parse(parts[0]);
                    } catch (Exception ex) {
                        errors = errors + "Invalid number in frequency in line " + String.format("%03d", (inLineNo)) + "\n";
                    }
                    freq = partD.doubleValue();

                    try {
                        partD = genFormat.parse(parts[1]);
                    } catch (Exception ex) {
                        errors = errors + "Invalid number in amplitude in line " + String.format("%03d", (inLineNo)) + "\n";
                    }
                    ampLin = partD.doubleValue();

                    try {
                        partD = genFormat.parse(parts[2]);
                    } catch (Exception ex) {
                        errors = errors + "Invalid number in phase in line " + String.format("%03d", (inLineNo)) + "\n";
                    }
                    phase = partD.doubleValue();
                    // A row is added only while no error exists; the first row reached with any
                    // error, including one from the header lines, shows all messages and stops the
                    // import.
                    if (errors.equals("")) {
                        // Only frequency, linear amplitude and phase come from the file; the other
                        // three arguments are passed as zero.
                        SpectrumBin newH = new SpectrumBin(freq, ampLin, 0.0, 0.0, phase, 0.0);
                        harmonics.addSpectrumBin(newH);
                    } else {
                        JOptionPane.showMessageDialog(mainFrame, "SynthImport.readFile\n" + errors);
                        return false;
                    }
                }
            }
            // A file with no data rows still reports the errors of its header lines.
            if (!errors.equals("")) {
                JOptionPane.showMessageDialog(mainFrame, "SynthImport.readFile\n" + errors);
                return false;
            }

        } catch (IOException | RuntimeException e) {
            // Reached for read failures and for malformed lines that throw, such as a missing
            // header row.
            JOptionPane.showMessageDialog(mainFrame, "SynthImport.readFile\nInput File: IO Exception reading file, or invalid file");
            return false;
        } finally {
            // Runs on every exit from the try, including the early returns, so the reader is
            // closed whatever happened.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog(mainFrame, "SynthImport.readFile\nInput File: IO Exception closing input file after read error");
                return false;
            }
        }

        try {
            if (in != null) in.close();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(mainFrame, "SynthImport.readFile\nInput File: IO Exception closing input file");
            return false;
        }

        // The display is refreshed only after a fully successful import and only when auto redraw
        // is on.
        if (mainGUI.getSynthParams().isAutoRedraw()) {
            mainGUI.getSynthParams().reDrawActions();
        }
        return true;
    }

    /**
     * Getter returns the completed SpectrumBinList
     *
     * @return
     */
    public SpectrumBinList getHarmonics() {
        // Holds the list from the last readFile; after a failure inside the table it holds the
        // rows added before the error, and it is null if no run reached the table.
        return harmonics;
    }

    /**
     * Function to get the text field content which may have had its embedded
     * newline delimiters replaced by \n.
     *
     * @param parts fields of the input line; escaped newlines in them are replaced
     * @param sep separator put back between the joined fields
     * @param start index of the first field to join
     * @return fixed string
     */
    static private String buildText(String[] parts, String sep, int start) {
        String buffer = "";
        Pattern pattern = Pattern.compile(findNewLine);
        Matcher matcher;
        // Returns an empty string when start is at or beyond the end of parts.
        for (int k = start; k < parts.length; k++) {
            if (k > start) buffer = buffer + sep;
            matcher = pattern.matcher(parts[k]);
            // quoteReplacement keeps the newline literal in the replacement; the changed field is
            // also written back into the caller's array, so "a\nb" with a backslash becomes two
            // lines there too.
            parts[k] = matcher.replaceAll(Matcher.quoteReplacement(replaceNewLine));
            buffer = buffer + parts[k];
        }
        return buffer;
    }
}
