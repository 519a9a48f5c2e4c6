/*
 * Turns a semitone index into a note name and a frequency under one of a fixed set of
 * temperaments. The selected temperament and the frequency of A are instance state, set by
 * setTemperament and setA and read by every later getFrequencyByIndex call. Names map to rows of
 * the cents table through their shared index.
 */
package roundtrip;

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
 * Note names and frequencies for the "Notes" overlay of the spectrum. The notes form a ladder of
 * semitones: index 0 is C-4 (about 1 Hz when A = 440), index 105 is A4, which always sounds at the
 * frequency of A. Each temperament is a row of deviations from equal temperament in cents, one
 * per pitch class C..B; "equal", the default the settings save, comes first.
 */
class Temperaments {

	/**
	 * One note of the ladder: its short name (e.g. "A4", "C#-1") and its frequency in Hz.
	 */
	record ScaleNote(String name, double frequency) {}

	/**
	 * The display names, which are also the keys saved in the parameter files. Index 0 is the
	 * default.
	 */
	private static final String[] TEMPERAMENT_NAMES = { "equal", "just", "pythagorean", "meantone", "werckmeister" };

	/**
	 * Deviation from equal temperament in cents for C, C#, D ... B, one row per name above.
	 */
	private static final double[][] CENTS = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 11.7, 3.9, 15.6, -13.7, -2.0, -9.8, 2.0, 13.7, -15.6, -3.9, -11.7 },
			{ 0, 13.7, 3.9, -5.9, 7.8, -2.0, 11.7, 2.0, 15.6, 5.9, -3.9, 9.8 },
			{ 0, -24.0, -6.8, 10.3, -13.7, 3.4, -20.5, -3.4, -27.4, -10.3, 6.8, -17.1 },
			{ 0, -9.8, -7.8, -5.9, -9.8, -2.0, -11.7, -3.9, -7.8, -11.7, -3.9, -7.8 } };

	/**
	 * Indexed by pitch class 0..11, in the same order as the columns of CENTS, so one pitch class
	 * picks both the name and the deviation.
	 */
	private static final String[] NOTE_NAMES = { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B" };

	/**
	 * Index of A4 in the ladder that starts at C-4.
	 */
	private static final int A4_INDEX = 105;
	/**
	 * Column of A in NOTE_NAMES and CENTS; subtracting its deviation is what pins A4 to freqA in
	 * every temperament.
	 */
	private static final int PITCH_CLASS_A = 9;
	/**
	 * Octave of index 0: index 105 is 8 * 12 + 9, so it has octave 8 - 4 = 4 and pitch class 9,
	 * giving "A4".
	 */
	private static final int LOWEST_OCTAVE = -4;

	/**
	 * Row of CENTS in use; only ever set from getIndexOfTemperament, so it stays within the rows.
	 */
	private int temperament = 0;
	private double freqA = 440.0;

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * Starts in equal temperament with A = 440 Hz.
	 */
	Temperaments() {
	}

	/**
	 * Returns a copy of the names, in the order of their indexes.
	 */
	public String[] getTemperamentNames() {
		// A copy, so a caller cannot overwrite the static names that define the indexes.
		return TEMPERAMENT_NAMES.clone();
	}

	/**
	 * Returns the index of the name, ignoring case. A null or unknown name gives 0 (equal), never
	 * -1, so the combo box always keeps a selection.
	 */
	public int getIndexOfTemperament(String name) {
		for (int i = 0; i < TEMPERAMENT_NAMES.length; i++) {
			// equalsIgnoreCase returns false for null, so a null name falls through to 0.
			if (TEMPERAMENT_NAMES[i].equalsIgnoreCase(name))
				return i;
		}
		return 0;
	}

	/**
	 * Selects the temperament by name; a null or unknown name selects equal temperament.
	 */
	public void setTemperament(String name) {
		temperament = getIndexOfTemperament(name);
	}

	/**
	 * Sets the frequency of A4 in Hz.
	 */
	public void setA(double freqA) {
		this.freqA = freqA;
	}

	/**
	 * Returns the i-th semitone of the ladder, counted from C-4. The frequency is A shifted by
	 * (i - 105) equal semitones and then by the temperament's deviation for the note relative to
	 * its deviation for A, so A4 always equals A.
	 */
	public ScaleNote getFrequencyByIndex(int i) {
		// floorMod and floorDiv keep a negative index sensible: -1 gives pitch class 11 and octave
		// -5, "B-5".
		int pc = Math.floorMod(i, 12);
		int octave = Math.floorDiv(i, 12) + LOWEST_OCTAVE;
		double[] cents = CENTS[temperament];
		// Example: C4 is index 96, and in equal temperament 440 * 2^(-9/12) is about 261.63 Hz; in
		// just temperament the factor 2^((0 - -15.6) / 1200) raises it to about 264.0 Hz.
		double freq = freqA * Math.pow(2.0, (i - A4_INDEX) / 12.0)
				* Math.pow(2.0, (cents[pc] - cents[PITCH_CLASS_A]) / 1200.0);
		return new ScaleNote(NOTE_NAMES[pc] + octave, freq);
	}
}
