/*
 * Collects static helpers with no shared state apart from a one-pixel image used only to measure
 * fonts. The margin getters and the calibrate methods build their sizes from the same TICK, GAP
 * and PAD constants. The calibrate methods only compute tick positions and label strings, then
 * hand them to drawXAxis or drawYAxis, which do all the drawing. Numbers on the axes go through
 * plainFormat in the default locale, and parseLocalDouble reads text in that locale or in Java's
 * own format.
 */
package roundtrip;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.regex.Pattern;

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
 * Static helpers shared by the panels: number and time formatting, parsing of typed numbers,
 * unit conversions, the least-squares gradient, nice axis ends, the plot margins and the
 * calibrated axes.
 *
 * The margins and the calibrate methods use the same constants (tick length, label gap), so
 * everything an axis draws outside its plot area fits inside the margin its caller leaves for it.
 */
final class Utils {

    /**
     * OMIT0 keeps the tick at zero but gives it a null label, which the draw helpers skip.
     */
    enum AxisOmit0 {
        KEEP0,
        OMIT0
    }

    /** KEEP_NEG mirrors the axis about its origin; OMIT_NEG draws only 0 to top, whatever top's sign. */
    enum AxisOmitNeg {
        KEEP_NEG,
        OMIT_NEG
    }

    /**
     * Read only by calibrateY, where EXTEND_Y_TICKS passes widthPx on as the graticule width and
     * NO_EXTEND_Y_TICKS passes 0.
     */
    enum AxisExtendYticks {
        EXTEND_Y_TICKS,
        NO_EXTEND_Y_TICKS
    }

    /**
     * AXIS_RIGHT flips the side of the ticks, labels and title in drawYAxis and turns the
     * graticule the other way.
     */
    enum AxisLeftRight {
        AXIS_LEFT,
        AXIS_RIGHT
    }

    /**
     * Least-squares line through the points (i, y[i]); the gradient is per index step.
     */
    record Regression(double gradient, double meanX, double meanY) {}

    /** Length of a tick mark in pixels. */
    private static final int TICK = 4;
    /** Gap between a tick, its label and the axis title, in pixels. */
    private static final int GAP = 3;
    /** Spare pixels at the outer edge of a margin. */
    private static final int PAD = 4;
    /** Mantissas of the tick steps. */
    private static final int[] NICE_STEPS = {1, 2, 5};
    /** The fixed small margin. */
    private static final int Y_MARGIN = 10;
    /** Narrowest room kept for y tick labels, e.g. "0.125" fits. */
    private static final String MIN_Y_LABEL = "-0.000";
    /** Margins are measured here, so the same fonts always give the same margin with or without a Graphics. */
    private static final BufferedImage MEASURE_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    /** A number typed the way Java writes doubles, e.g. "1.5", "-2", ".5", "1.0E-4". */
    private static final Pattern PLAIN_NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    /**
     * No instances: every member is static.
     */
    private Utils() {
    }

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
// Statistics and arithmetic

    /**
     * One-pass (Welford) regression of y[i] against the index i, in the same order as the inline
     * version in AnalyPanelInterpolation: with fewer than two points var stays 0 and the gradient
     * is NaN. For example [10, 7, 4, 1] gives gradient -3, meanX 1.5, meanY 5.5.
     */
    static Regression welfordGradient(double[] y) {
        // cov and var are sums of co-moments, not divided by n; the n would cancel in cov / var
        // anyway. An empty array gives 0 / 0 = NaN, with both means 0.
        double meanX = 0, meanY = 0, cov = 0, var = 0;
        for (int i = 0; i < y.length; i++) {
            final int n = i + 1;
            final double dX = i - meanX;
            meanX += dX / n;
            meanY += (y[i] - meanY) / n;
            // dX uses the mean before this point and the y residual uses the mean after it; that
            // product is exactly the increase of the co-moment, so no second pass is needed. For
            // [10, 7] the second step adds 1 * (7 - 8.5) = -1.5.
            cov += dX * (y[i] - meanY);
            var += dX * (i - meanX);
        }
        return new Regression(cov / var, meanX, meanY);
    }

    /**
     * k! as a double: exact up to 22!, +Infinity from 171! on (the Bessel series then ends).
     */
    static double fact(int k) {
        // 170! is the largest factorial below Double.MAX_VALUE, so the loop never overflows; k of
        // 0 or 1 skips the loop and gives 1.0.
        if (k > 170) {
            return Double.POSITIVE_INFINITY;
        }
        double result = 1.0;
        for (int i = 2; i <= k; i++) {
            result *= i;
        }
        return result;
    }

    /**
     * Rounds away from zero to the smallest m * 10^n with m in {1, 2, 4, 5} that is at least |value|,
     * keeping the sign: 0.3 gives 0.4, 32767 gives 40000, -397 gives -400. Multiples of 4 keep the
     * dB floors exact. The result is idempotent, and 0 or a non-finite value gives 1.0 so that
     * callers can divide by it.
     */
    static double getNiceAxisTop(double value) {
        if (value == 0.0 || !Double.isFinite(value)) {
            return 1.0;
        }
        final double abs = Math.abs(value);
        // exp puts the mantissa in [1, 10): 32767 gives exp 4 and mantissa 3.2767, and 0.3 gives
        // exp -1 and mantissa 3.
        final int exp = (int) Math.floor(Math.log10(abs));
        // Powers of ten are exact doubles, so dividing by one gives the double nearest the decimal.
        final double mantissa = exp >= 0 ? abs / Math.pow(10, exp) : abs * Math.pow(10, -exp);
        // Stays 10 when the mantissa is above 5, which moves the result to the next power: 700
        // gives 10 * 10^2 = 1000.
        double nice = 10;
        for (double m : new double[] {1, 2, 4, 5}) {
            // The tolerance keeps a value that is already nice from moving up a step.
            if (m >= mantissa * (1 - 1e-12)) {
                nice = m;
                break;
            }
        }
        double result = exp >= 0 ? nice * Math.pow(10, exp) : nice / Math.pow(10, -exp);
        // Overflow or underflow: 1.7e308, for example, rounds up to 2e308, which is Infinity, so
        // the value itself is returned.
        if (result == 0.0 || !Double.isFinite(result)) {
            result = abs; // beyond the double range; still finite and not 0
        }
        // The search ran on |value|, so the sign is put back here: -397 becomes 400 and then -400.
        return Math.copySign(result, value);
    }

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
// Conversions

    static double convertSamplesToSecs(int samples, int sampleRate) {
        // A rate of 0 or less gives 0 rather than dividing by zero; the cast avoids integer
        // division, so 22050 samples at 44100 Hz give 0.5, not 0.
        if (sampleRate <= 0) {
            return 0.0;
        }
        return samples / (double) sampleRate;
    }

    /**
     * Time spanned by nFrames windows of windowSize samples that start stepSamples apart, e.g.
     * (4, 44100, 1024, 256) gives 1792 / 44100, about 0.0406 s.
     */
    static double convertFramesToSecs(int nFrames, int sampleRate, int windowSize, int stepSamples) {
        if (nFrames <= 0 || sampleRate <= 0) {
            return 0.0;
        }
        // The first window counts in full and each later one adds only its step; stepSamples is
        // widened to double before the product, so many frames cannot overflow int.
        return (windowSize + (nFrames - 1) * (double) stepSamples) / sampleRate;
    }

    /**
     * Volume slider value 0..100 to dB: 100 gives 0 dB, 10 gives -20 dB, 1 gives -40 dB. Never
     * above 0 dB, and 0 gives the floor of -80 dB rather than -Infinity.
     */
    static float convertGainToDB(float gain) {
        final float floorDB = -80f;
        // The negated test also catches NaN and negative gains.
        if (!(gain > 0f)) {
            return floorDB;
        }
        final float dB = (float) (20.0 * Math.log10(gain / 100.0));
        // Clamps both ways: a gain above 100 would give a positive value and becomes 0 dB, and a
        // gain below 0.01 would go past -80 dB, so 0.001 gives -100 and becomes -80.
        return Math.max(floorDB, Math.min(0f, dB));
    }

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
// Formatting and parsing

    /**
     * A time in seconds with its unit: below 1 s in ms ("23.220 ms"), below a minute in s
     * ("1.500 s"), otherwise as m:ss.sss ("1:15.250").
     */
    static String formatShortTime(double seconds) {
        final double abs = Math.abs(seconds);
        // Checked before the ranges, so NaN and infinities print as "NaN s" or "Infinity s".
        if (!Double.isFinite(seconds)) {
            return seconds + " s";
        } else if (abs < 1.0) {
            return String.format("%.3f ms", seconds * 1000.0);
        } else if (abs < 60.0) {
            return String.format("%.3f s", seconds);
        }
        // Rounded to whole ms first, so 59.9996 s past a minute never prints as ":60.000".
        final long ms = Math.round(abs * 1000.0);
        // %06.3f zero-pads the seconds to two digits: 65.25 s gives 65250 ms, minute 1 and 5.25 s,
        // printed "1:05.250". The parts come from |seconds|, so the sign is added once, in front.
        return String.format("%s%d:%06.3f", seconds < 0 ? "-" : "", ms / 60000, (ms % 60000) / 1000.0);
    }

    /**
     * A duration given in milliseconds, with its unit: "12.346 ms", "1.500 s", "2 min 5.000 s".
     */
    static String formatTime(double milliseconds) {
        final double abs = Math.abs(milliseconds);
        if (!(abs >= 1000.0)) { // also NaN
            return String.format("%.3f ms", milliseconds);
        } else if (abs < 60000.0 || !Double.isFinite(milliseconds)) {
            return String.format("%.3f s", milliseconds / 1000.0);
        }
        final long ms = Math.round(abs);
        // For 125000 ms there are 2 whole minutes and 5000 ms left, so the result is "2 min 5.000
        // s".
        return String.format("%s%d min %.3f s", milliseconds < 0 ? "-" : "", ms / 60000, (ms % 60000) / 1000.0);
    }

    /**
     * Up to digits decimals, trailing zeros dropped, no grouping, and thousands as "k":
     * 113.0535 gives "113.054", 22050 gives "22.05k".
     */
    static String niceK(double value, int digits) {
        if (!Double.isFinite(value)) {
            // NaN and infinities print as Java writes them, "NaN" or "Infinity".
            return String.valueOf(value);
        }
        final NumberFormat format = plainFormat(digits);
        // Rounds the shortest decimal form half up, as String.format does, so 113.0535 gives 113.054.
        format.setRoundingMode(RoundingMode.HALF_UP);
        // BigDecimal.valueOf works from Double.toString, so 113.0535 is rounded from those digits
        // rather than from the exact binary value, which may lie on either side.
        final BigDecimal decimal = BigDecimal.valueOf(value);
        if (Math.abs(value) >= 1000.0) {
            // movePointLeft shifts the decimal point exactly: 22050 becomes 22.050, formatted
            // "22.05".
            return format.format(decimal.movePointLeft(3)) + "k";
        }
        return format.format(decimal);
    }

    /**
     * Parses a number typed by the user. Accepts the default locale's format, with or without
     * grouping ("1,000.5" in English, "1.000,5" in German), and Java's own format with '.' ("1.5",
     * "1.0E-4"), which the program also writes into its fields. Text that contains the locale's
     * decimal comma is read the locale's way, so a German "1.5" is 1.5 and not 15.
     *
     * @return the value, or NaN for null, blank, junk such as "12abc", or a non-finite number.
     */
    static double parseLocalDouble(String text) {
        if (text == null) {
            return Double.NaN;
        }
        // Only outer blanks are removed; a blank inside the number parses only where the locale
        // groups with a space.
        String s = text.trim();
        final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        final char decimal = symbols.getDecimalSeparator();
        final char grouping = symbols.getGroupingSeparator();
        double result = Double.NaN;
        // Java form is tried only where it cannot clash with the locale. English "1.5" matches
        // PLAIN_NUMBER here, while English "1,000.5" fails it and goes to the locale branch.
        // German "1.5" has no comma, so it is read here.
        if ((decimal == '.' || s.indexOf(decimal) < 0) && PLAIN_NUMBER.matcher(s).matches()) {
            result = Double.parseDouble(s);
        } else {
            // Locale form: groups of three between grouping separators, then the decimal part.
            if (Character.isSpaceChar(grouping)) {
                // In a locale whose grouping separator is a space character, an ordinary typed
                // space becomes that character so the group pattern below accepts it.
                s = s.replace(' ', grouping); // a typed blank for a no-break space
            }
            // Some locales use a minus sign other than '-'; mapping it keeps the pattern and
            // parseDouble to ASCII.
            s = s.replace(symbols.getMinusSign(), '-');
            final String g = Pattern.quote(String.valueOf(grouping));
            final String d = Pattern.quote(String.valueOf(decimal));
            // The text must be either a 1 to 3 digit lead followed by whole groups of three, or
            // ungrouped digits, each with an optional decimal part, or else a decimal separator
            // followed by digits. German "1.000,5" matches, while "1.00,5" does not and stays NaN.
            if (s.matches("[+-]?(\\d{1,3}(" + g + "\\d{3})+|\\d+)(" + d + "\\d*)?|[+-]?" + d + "\\d+")) {
                // German "1.000,5" loses its '.' and has ',' changed to '.', giving "1000.5".
                result = Double.parseDouble(s.replace(String.valueOf(grouping), "").replace(decimal, '.'));
            }
        }
        // parseDouble turns an out-of-range text such as "1e400" into Infinity, which becomes NaN
        // here like any other rejected text.
        return Double.isFinite(result) ? result : Double.NaN;
    }

    /** "st", "nd", "rd" or "th" for n, by English rules: 1st, 2nd, 3rd, 11th, 12th, 13th, 21st. */
    static String ordinalSuffix(int n) {
        // n % 100 keeps the sign of n and lies in -99..99, so abs cannot overflow; -12 gives 12
        // and "th", 112 gives 12 and "th", 101 gives 1 and "st".
        final int lastTwo = Math.abs(n % 100);
        if (lastTwo >= 11 && lastTwo <= 13) {
            return "th";
        }
        switch (lastTwo % 10) {
        case 1:
            return "st";
        case 2:
            return "nd";
        case 3:
            return "rd";
        default:
            return "th";
        }
    }

    /**
     * Readable text for an unexpected error: the exception, its first stack frames and its cause.
     * The full trace also goes to stderr.
     */
    static String displayError(Throwable t) {
        // The whole trace is printed before the truncation below, so the shortened text never
        // removes anything from stderr.
        t.printStackTrace();
        final StringBuilder text = new StringBuilder();
        Throwable current = t;
        // At most three causes, in case they form a cycle.
        for (int depth = 0; current != null && depth < 4; depth++) {
            // The top exception shows up to 8 frames and each cause up to 3, which keeps the text
            // short.
            text.append(depth == 0 ? "" : "\nCaused by: ").append(current);
            final StackTraceElement[] frames = current.getStackTrace();
            final int shown = Math.min(frames.length, depth == 0 ? 8 : 3);
            for (int i = 0; i < shown; i++) {
                text.append("\n  at ").append(frames[i]);
            }
            if (frames.length > shown) {
                // Tells how many frames were cut: 20 frames at depth 0 print 8, then "... 12
                // more".
                text.append("\n  ... ").append(frames.length - shown).append(" more");
            }
            current = current.getCause();
        }
        return text.toString();
    }

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
// Axis titles

    static String getAmplitudeLabel() {
        return "Amplitude";
    }

    static String getAmplitudeDBLabel() {
        return "Amplitude [dB]";
    }

    static String getAngleLabel() {
        return "Angle [degrees]";
    }

    static String getPhaseLabel() {
        return "Phase [radians]";
    }

    static String getIndexLabel() {
        return "Index";
    }

    static String getFrequencyLabel() {
        return "Frequency";
    }

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
// Margins, in pixels
//
// The Graphics2D argument may be null (before a panel is shown). The fonts are always measured
// in one fixed context, so panels that size the same plot, with or without a Graphics, get the
// same margins (WavePanel and InputPanel must agree on the wave width).

    /** The fixed small margin: top margin, gap under an x-axis title. */
    static int getYmargin() {
        // The same value getXmarginR returns when there is no right axis.
        return Y_MARGIN;
    }

    /**
     * Left margin = the x of a left y axis: room for the ticks, the widest label (at least
     * "-0.000") and the rotated axis title.
     */
    static int getXmarginL(Graphics2D g2d, SettingsFont fonts, String widestLabel) {
        // g2d is not read, because every size comes from measure, so a null Graphics gives the
        // same result. The title's line height counts as width here because the title is drawn
        // rotated.
        final FontMetrics yMetrics = measure(fonts.getYaxesFont());
        final int labelWidth = Math.max(yMetrics.stringWidth(widestLabel), yMetrics.stringWidth(MIN_Y_LABEL));
        return TICK + GAP + labelWidth + GAP + measure(fonts.getAxisLabelsFont()).getHeight() + PAD;
    }

    /**
     * Right margin: room for a right-hand axis's ticks and labels, otherwise the fixed small margin
     * whatever the label (the last time label is kept inside by calibrateXTime).
     */
    static int getXmarginR(Graphics2D g2d, SettingsFont fonts, String widestLabel, boolean rightAxis) {
        if (!rightAxis) {
            // calibrateXint and calibrateXTime push their labels left of xEnd + Y_MARGIN - GAP,
            // which lies inside this margin.
            return Y_MARGIN;
        }
        return TICK + GAP + measure(fonts.getYaxesFont()).stringWidth(widestLabel) + PAD;
    }

    /** Bottom margin under a time axis: tick labels, the title line and the fixed margin below it. */
    static int getYmarginTime(Graphics2D g2d, SettingsFont fonts) {
        // The depth drawXAxis uses for its labels and title, plus the fixed margin under the
        // title.
        return xAxisDepth(fonts) + Y_MARGIN;
    }

    /** Top margin of the input/decay plot: two lines of mark labels above the plot. */
    static int getYmarginMarks(Graphics2D g2d, SettingsFont fonts) {
        return 2 * measure(fonts.getMarksFont()).getHeight() + Y_MARGIN;
    }

    /** Bottom margin under an x axis with tick labels and a title. */
    static int getYmarginBins(Graphics2D g2d, SettingsFont fonts) {
        return xAxisDepth(fonts) + PAD;
    }

    /** Offset from the bin-index axis down to the frequency axis, clearing the bin labels. */
    static int getYbaseFreq(Graphics2D g2d, SettingsFont fonts) {
        // Equals the part of xAxisDepth before the title, so the frequency axis sits where the
        // index axis's title would be.
        return TICK + GAP + measure(fonts.getXaxesFont()).getHeight() + GAP;
    }

    /** Bottom margin of the spectrum: the bin-index axis, then the frequency axis with its title. */
    static int getYmarginBinsFreq(Graphics2D g2d, SettingsFont fonts) {
        return getYbaseFreq(g2d, fonts) + xAxisDepth(fonts) + PAD;
    }

    /** Depth below an x axis of its ticks, labels and title. */
    private static int xAxisDepth(SettingsFont fonts) {
        // Mirrors drawXAxis: labels start TICK + GAP below the line, and the title comes one label
        // height and a GAP further down.
        return TICK + GAP + measure(fonts.getXaxesFont()).getHeight() + GAP
                + measure(fonts.getAxisLabelsFont()).getHeight();
    }

    private static FontMetrics measure(Font font) {
        // Metrics come from a Graphics of the fixed image, never from a panel's, so a panel's
        // rendering hints cannot change the margins; the Graphics is disposed even if measuring
        // throws.
        final Graphics2D g = MEASURE_IMAGE.createGraphics();
        try {
            return g.getFontMetrics(font);
        } finally {
            g.dispose();
        }
    }

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
// Calibrated axes
//
// All draw in g2d's current colour, tick labels in the X axes / Y axes fonts and titles in the
// Axis Labels font, on a copy of g2d, so the caller's font, colour and stroke are untouched.
// A null title draws none. Bad input (zero or non-finite scale, empty range) draws nothing.
// Values map as x = xBase + (v - start) * scale and y = yBase - v * scale, as the callers draw.

    /**
     * Horizontal value axis from start to end with nTicks intervals, ticks pointing down, labels
     * centred under them; KEEP_NEG mirrors it about xBase. OMIT0 drops the label at 0.
     */
    static void calibrateX(Graphics2D g2d, double scale, double start, double end, int xBase, int yBase,
            AxisOmit0 omit0, AxisOmitNeg omitNeg, int nTicks, String label, SettingsFont fonts) {
        // end must exceed start, and an nTicks of 0 or less would divide by zero below.
        if (!validScale(scale) || !Double.isFinite(start) || !(end > start) || !Double.isFinite(end) || nTicks <= 0) {
            return;
        }
        // For example, start 0, end 1 and nTicks 4 give step 0.25, so decimalsFor gives 2 and the
        // labels read 0, 0.25, 0.5, 0.75, 1.
        final double step = (end - start) / nTicks;
        final NumberFormat format = plainFormat(decimalsFor(step));
        final int first = omitNeg == AxisOmitNeg.KEEP_NEG ? -nTicks : 0;
        // KEEP_NEG gives 2 * nTicks + 1 ticks and OMIT_NEG gives nTicks + 1; the array index is i
        // - first.
        final int[] xs = new int[nTicks - first + 1];
        final String[] texts = new String[xs.length];
        for (int i = first; i <= nTicks; i++) {
            // Mirrored ticks sit at the same distance left of xBase as their partners right of it.
            final double offset = Math.abs(i) * step * scale;
            // A negative i mirrors the value: with start 0 and step 0.25, i = -2 gives -0.5, drawn
            // 0.5 * scale pixels left of xBase.
            final double value = i == 0 ? start : Math.signum(i) * (start + Math.abs(i) * step);
            xs[i - first] = xBase + (int) Math.round(i < 0 ? -offset : offset);
            // A value within a billionth of a step of zero counts as zero, so rounding residue
            // never prints as "-0".
            final boolean zero = Math.abs(value) < step * 1e-9;
            texts[i - first] = zero && omit0 == AxisOmit0.OMIT0 ? null : format.format(zero ? 0.0 : value);
        }
        // No right limit, so labels here are never moved left.
        drawXAxis(g2d, xs, texts, xs[0], xs[xs.length - 1], yBase, Integer.MAX_VALUE, label, fonts);
    }

    /**
     * Horizontal axis over integer indices: index k at xBase + (k - startIdx) * scale, labelled
     * startValue + k * deltaValue. The tick step (1, 2, 5 * 10^n indices) is the smallest whose
     * labels do not overlap.
     */
    static void calibrateXint(Graphics2D g2d, double scale, int startIdx, int endIdx, double startValue,
            double deltaValue, int xBase, int yBase, String label, SettingsFont fonts) {
        // Unlike validScale, this rejects a negative scale, because the step search compares
        // positive pixel distances.
        if (!(scale > 0) || !Double.isFinite(scale) || endIdx <= startIdx) {
            return;
        }
        final FontMetrics metrics = g2d.getFontMetrics(fonts.getXaxesFont());
        // long keeps endIdx - startIdx and the tick arithmetic from overflowing near the int
        // limits.
        final long range = (long) endIdx - startIdx;
        // Steps 1, 2, 5, 10, 20, 50 ... until neighbouring labels (the widest at either end) clear.
        long step = 1;
        // i walks the steps 1, 2, 5, 10, 20, 50 ...: i = 3 gives NICE_STEPS[0] * 10 = 10. The
        // search also ends once step reaches the range.
        for (int i = 1; step < range; i++) {
            final int width = Math.max(metrics.stringWidth(indexLabel(startIdx, startValue, deltaValue, step)),
                    metrics.stringWidth(indexLabel(endIdx, startValue, deltaValue, step)));
            // Labels are measured at this step because the decimals from indexLabel depend on it;
            // 4 * GAP is spare room between neighbours.
            if (step * scale >= width + 4 * GAP) {
                break;
            }
            step = NICE_STEPS[i % 3] * (long) Math.pow(10, i / 3);
        }
        // Rounds startIdx up to a multiple of step through floorDiv on the negation: startIdx 7
        // and step 5 give -floorDiv(-7, 5) = 2 steps, so firstTick is 10.
        final long firstTick = -Math.floorDiv(-(long) startIdx, step) * step;
        // With endIdx 23 this gives (23 - 10) / 5 + 1 = 3 ticks, at 10, 15 and 20.
        final int nTicks = firstTick > endIdx ? 0 : (int) ((endIdx - firstTick) / step) + 1;
        final int[] xs = new int[nTicks];
        final String[] texts = new String[nTicks];
        for (int i = 0; i < nTicks; i++) {
            final long k = firstTick + i * step;
            xs[i] = xBase + (int) Math.round((k - startIdx) * scale);
            texts[i] = indexLabel(k, startValue, deltaValue, step);
        }
        final int xEnd = xBase + (int) Math.round(range * scale);
        // Labels may reach past the axis end into the right margin, but they stop GAP short of its
        // Y_MARGIN edge.
        drawXAxis(g2d, xs, texts, xBase, xEnd, yBase, xEnd + Y_MARGIN - GAP, label, fonts);
    }

    /**
     * Time axis of the input/decay plots: pixel p shows (startSample + p * samplesPerPixel) /
     * sampleRate seconds. Labels in seconds without unit, with as many decimals as the tick step
     * (1, 2, 5 * 10^n s) needs. No title; the last label is moved or dropped to stay inside the
     * right margin.
     */
    static void calibrateXTime(Graphics2D g2d, int xBase, int widthPx, int startSample, int samplesPerPixel,
            int sampleRate, int yBase, SettingsFont fonts) {
        if (sampleRate <= 0 || samplesPerPixel <= 0 || widthPx <= 0) {
            // Bad timing input still gets the bare axis line, drawn on a copy; a negative width
            // draws a zero-length line.
            final Graphics2D g = (Graphics2D) g2d.create();
            g.drawLine(xBase, yBase, xBase + Math.max(widthPx, 0), yBase);
            g.dispose();
            return;
        }
        final FontMetrics metrics = g2d.getFontMetrics(fonts.getXaxesFont());
        // For example, 44100 Hz at 441 samples per pixel gives 100 pixels per second.
        final double pxPerSec = sampleRate / (double) samplesPerPixel;
        final double tStart = startSample / (double) sampleRate;
        // The time at the right edge, after the last pixel; the product is taken in double so it
        // cannot overflow int.
        final double tEnd = (startSample + (double) widthPx * samplesPerPixel) / sampleRate;
        // Steps 1, 2, 5 * 10^n s from 1 us up, until a label as wide as the last time fits between ticks.
        double step = 0;
        NumberFormat format = null;
        // i = 0..38 gives exp -6..6 and steps from 1e-6 s to 5e6 s; if none fits, the last one
        // stays.
        for (int i = 0; i <= 38; i++) {
            final int exp = i / 3 - 6;
            // Negative powers are applied by dividing by an exact power of ten, as in
            // getNiceAxisTop.
            step = exp < 0 ? NICE_STEPS[i % 3] / Math.pow(10, -exp) : NICE_STEPS[i % 3] * Math.pow(10, exp);
            format = plainFormat(Math.max(0, -exp));
            // Fixed decimals, so at a 0.02 s step the labels read 0.10 and 0.12 rather than 0.1.
            format.setMinimumFractionDigits(Math.max(0, -exp));
            // The width comes from the label of the last time, tEnd; at 100 pixels per second a
            // 0.2 s step leaves 20 pixels, which is enough only if that label is at most 8 pixels
            // wide.
            if (step * pxPerSec >= metrics.stringWidth(format.format(tEnd)) + 4 * GAP) {
                break;
            }
        }
        // The 1e-9 slack keeps a tick that falls exactly on tStart or tEnd but is computed a hair
        // outside.
        final long first = (long) Math.ceil(tStart / step - 1e-9);
        final long last = (long) Math.floor(tEnd / step + 1e-9);
        // No tick in range gives 0 ticks, so only the line is drawn.
        final int nTicks = (int) Math.max(0, last - first + 1);
        final int[] xs = new int[nTicks];
        final String[] texts = new String[nTicks];
        for (int i = 0; i < nTicks; i++) {
            final double t = (first + i) * step;
            xs[i] = xBase + (int) Math.round((t - tStart) * pxPerSec);
            texts[i] = format.format(t);
        }
        drawXAxis(g2d, xs, texts, xBase, xBase + widthPx, yBase, xBase + widthPx + Y_MARGIN - GAP, null, fonts);
    }

    /**
     * Vertical value axis: ticks at top * i / nTicks (and their negatives with KEEP_NEG), labels
     * beside them, the rotated title outside the labels. top may be negative (dB, OMIT_NEG): the
     * axis then runs from 0 down to top. The axis ends exactly at top; maxPossible is not used,
     * because the callers pass values unrelated to the drawn range there (stale, linear beside dB).
     * EXTEND_Y_TICKS also draws each tick as a faint graticule line widthPx long across the plot.
     */
    static void calibrateY(Graphics2D g2d, double scale, double top, double maxPossible, int xBase, int yBase,
            int widthPx, AxisOmit0 omit0, AxisOmitNeg omitNeg, AxisExtendYticks extend,
            AxisLeftRight leftRight, int nTicks, String label, SettingsFont fonts) {
        // A top of 0 would give no span and a zero step.
        if (!validScale(scale) || !Double.isFinite(top) || top == 0.0 || nTicks <= 0) {
            return;
        }
        // A negative top gives a negative step; decimalsFor gets its magnitude because it takes a
        // logarithm.
        final double step = top / nTicks;
        final NumberFormat format = plainFormat(decimalsFor(Math.abs(step)));
        final int first = omitNeg == AxisOmitNeg.KEEP_NEG ? -nTicks : 0;
        final double[] values = new double[nTicks - first + 1];
        final String[] texts = new String[values.length];
        for (int i = first; i <= nTicks; i++) {
            // For example, top -80, nTicks 4 and OMIT_NEG give 0, -20, -40, -60, -80; with
            // KEEP_NEG, i = -1 gives -1 * (-80 / 4) = 20, the mirror of -20.
            values[i - first] = i == 0 ? 0.0 : Math.signum(i) * (top * Math.abs(i) / nTicks);
            texts[i - first] = i == 0 && omit0 == AxisOmit0.OMIT0 ? null : format.format(values[i - first]);
        }
        // A width of 0 turns the graticule off in drawYAxis.
        drawYAxis(g2d, scale, values, texts, xBase, yBase, extend == AxisExtendYticks.EXTEND_Y_TICKS ? widthPx : 0,
                leftRight == AxisLeftRight.AXIS_RIGHT, label, fonts);
    }

    /**
     * Vertical phase axis in radians: ticks at multiples of pi/2 from -pi (KEEP_NEG) or 0 up to
     * pi, labelled with the pi sign.
     */
    static void calibrateYPhase(Graphics2D g2d, double scale, int xBase, int yBase, AxisOmitNeg omitNeg,
            String label, SettingsFont fonts) {
        if (!validScale(scale)) {
            return;
        }
        final String pi = "\u03c0";
        final double[] values = {-Math.PI, -Math.PI / 2, 0, Math.PI / 2, Math.PI};
        final String[] texts = {"-" + pi, "-" + pi + "/2", "0", pi + "/2", pi};
        // first 2 keeps 0, pi/2 and pi; this axis is always on the left and never draws a
        // graticule.
        final int first = omitNeg == AxisOmitNeg.KEEP_NEG ? 0 : 2;
        drawYAxis(g2d, scale, Arrays.copyOfRange(values, first, 5), Arrays.copyOfRange(texts, first, 5),
                xBase, yBase, 0, false, label, fonts);
    }

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
// Private drawing helpers

    /**
     * Draws the axis line from xLeft to xRight along yBase, a downward tick at each xs[i], and the
     * label texts[i] (null: none) centred under it. Labels run left to right; one that would pass
     * labelRightLimit is moved left, and one that would overlap the previous label is dropped.
     */
    private static void drawXAxis(Graphics2D g2d, int[] xs, String[] texts, int xLeft, int xRight, int yBase,
            int labelRightLimit, String title, SettingsFont fonts) {
        final Graphics2D g = (Graphics2D) g2d.create();
        g.drawLine(xLeft, yBase, xRight, yBase);
        g.setFont(fonts.getXaxesFont());
        FontMetrics metrics = g.getFontMetrics();
        // Label tops start TICK + GAP below the line; drawString needs the baseline, which is one
        // ascent lower.
        final int labelBaseline = yBase + TICK + GAP + metrics.getAscent();
        final int titleTop = yBase + TICK + GAP + metrics.getHeight() + GAP;
        // Half of MIN_VALUE, so lastRight + GAP cannot overflow and the first label always passes
        // the overlap test.
        int lastRight = Integer.MIN_VALUE / 2;
        for (int i = 0; i < xs.length; i++) {
            g.drawLine(xs[i], yBase, xs[i], yBase + TICK);
            if (texts[i] != null) {
                final int width = metrics.stringWidth(texts[i]);
                // Centred under the tick unless that would pass the limit: a width of 30 at x 500
                // with limit 510 gives min(485, 480) = 480.
                final int left = Math.min(xs[i] - width / 2, labelRightLimit - width);
                // lastRight advances only for drawn labels, so a dropped label never blocks the
                // next one.
                if (left >= lastRight + GAP) {
                    g.drawString(texts[i], left, labelBaseline);
                    lastRight = left + width;
                }
            }
        }
        if (title != null) {
            g.setFont(fonts.getAxisLabelsFont());
            metrics = g.getFontMetrics();
            // Centred on the whole axis line, not on the ticks.
            g.drawString(title, (xLeft + xRight) / 2 - metrics.stringWidth(title) / 2, titleTop + metrics.getAscent());
        }
        g.dispose();
    }

    /**
     * Draws the axis line at xBase over the values' span, a tick at each value (left, or right for
     * a right-hand axis), the labels beside the ticks, vertically centred, and the title rotated
     * -90 degrees just outside the widest label. graticuleWidth > 0 adds faint lines across the plot.
     */
    private static void drawYAxis(Graphics2D g2d, double scale, double[] values, String[] texts, int xBase, int yBase,
            int graticuleWidth, boolean right, String title, SettingsFont fonts) {
        final Graphics2D g = (Graphics2D) g2d.create();
        // -1 sends ticks and labels to the left, for a left-hand axis.
        final int dir = right ? 1 : -1;
        int yMin = Integer.MAX_VALUE, yMax = Integer.MIN_VALUE;
        final int[] ys = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // Screen y grows downward, so positive values sit above yBase.
            ys[i] = yBase - (int) Math.round(values[i] * scale);
            yMin = Math.min(yMin, ys[i]);
            yMax = Math.max(yMax, ys[i]);
        }
        // The line spans only the ticks' extent, so an OMIT_NEG axis starts at yBase.
        g.drawLine(xBase, yMin, xBase, yMax);
        if (graticuleWidth > 0) {
            final Color axis = g.getColor();
            // The same colour at a third of its alpha: an opaque axis colour gives alpha 85.
            g.setColor(new Color(axis.getRed(), axis.getGreen(), axis.getBlue(), axis.getAlpha() / 3));
            for (int y : ys) {
                // Runs away from the tick side, across the plot: for a left axis dir is -1, so the
                // line ends at xBase + graticuleWidth.
                g.drawLine(xBase, y, xBase - dir * graticuleWidth, y);
            }
            g.setColor(axis);
        }
        g.setFont(fonts.getYaxesFont());
        FontMetrics metrics = g.getFontMetrics();
        final int labelX = xBase + dir * (TICK + GAP);
        int widest = 0;
        for (int i = 0; i < values.length; i++) {
            g.drawLine(xBase, ys[i], xBase + dir * TICK, ys[i]);
            if (texts[i] != null) {
                final int width = metrics.stringWidth(texts[i]);
                widest = Math.max(widest, width);
                // A left axis aligns its labels on their right ends, GAP clear of the tick; a
                // right axis aligns them on their left ends.
                g.drawString(texts[i], right ? labelX : labelX - width,
                        ys[i] + (metrics.getAscent() - metrics.getDescent()) / 2);
            }
        }
        if (title != null) {
            g.setFont(fonts.getAxisLabelsFont());
            metrics = g.getFontMetrics();
            // Rotated -90 degrees the ascent points left: baseline x so the glyphs end GAP past the labels.
            int baselineX = right ? labelX + widest + GAP + metrics.getAscent()
                    : labelX - widest - GAP - metrics.getDescent();
            baselineX = Math.max(baselineX, metrics.getAscent()); // stay on the panel
            // After rotating -90 degrees the text runs upward from this point; starting at minus
            // half its width centres the title on the middle of the axis line.
            g.translate(baselineX, (yMin + yMax) / 2);
            g.rotate(-Math.PI / 2);
            g.drawString(title, -metrics.stringWidth(title) / 2, 0);
        }
        g.dispose();
    }

    /** Label of index k on an index axis; whole-number values print as integers, others via niceK. */
    private static String indexLabel(long k, double startValue, double deltaValue, long step) {
        final double value = startValue + k * deltaValue;
        // A whole-number start and delta make every label an integer, so the value prints without
        // decimals.
        if (startValue == Math.rint(startValue) && deltaValue == Math.rint(deltaValue)) {
            return String.valueOf((long) value);
        }
        // One decimal more than the step between labels needs, counted in k once labels reach
        // 1000, so a step of 4363.6 Hz reads "4.4k", "8.7k" rather than "4k", "9k".
        final double unit = Math.abs(value) >= 1000.0 ? 1000.0 : 1.0;
        // Clamped to 0..3 below; for example, a label step of 0.5 under 1000 gives ceil(1 -
        // log10(0.5) - 1e-9) = ceil(1.30) = 2 decimals.
        final double decimals = Math.ceil(1 - Math.log10(Math.abs(step * deltaValue) / unit) - 1e-9);
        return niceK(value, (int) Math.min(3, Math.max(0, decimals)));
    }

    /**
     * Decimals for labels spaced step apart: as many as the step needs to be exact, but no more
     * than three significant digits of it (0.25 gives 2, 12.5 gives 1, 0.308625 gives 3).
     */
    private static int decimalsFor(double step) {
        // At most three significant digits: for 12.5 floor(log10) is 1, so significant is 1; at d
        // = 0, 12.5 is not whole, the loop ends and 1 is returned.
        final int significant = Math.max(0, 2 - (int) Math.floor(Math.log10(step)));
        // Steps of 100 or more make significant 0, so the loop is skipped and no decimals are
        // used.
        for (int d = 0; d < significant; d++) {
            final double scaled = step * Math.pow(10, d);
            if (Math.abs(scaled - Math.rint(scaled)) < 1e-9 * scaled) {
                return d;
            }
        }
        // Very small steps are capped at 9 decimals.
        return Math.min(significant, 9);
    }

    /** Default-locale format with up to digits decimals, trailing zeros dropped, no grouping. */
    private static NumberFormat plainFormat(int digits) {
        // Callers change the returned format further, such as the rounding mode in niceK and the
        // minimum decimals in calibrateXTime.
        final NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(Math.max(0, digits));
        return format;
    }

    private static boolean validScale(double scale) {
        // Negative scales pass; only zero and non-finite scales are refused.
        return Double.isFinite(scale) && scale != 0.0;
    }
}
