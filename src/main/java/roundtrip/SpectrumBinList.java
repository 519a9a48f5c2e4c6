package roundtrip;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Class SpectrumBinList. A List of frequency domain components of type SpectrumBin objects, intended to emulate a spectral manipulation workspace. Has
 * inner classes PhaseSorterDown, PhaseSorterUp, FreqSorterDown, FreqSorterUp, AmpSorterDown, AmpSorterUp.
 *
 */
class SpectrumBinList {

	/**
	 * Sort order, selecting bin key and direction.
	 *
	 */
	enum SpectrumSortBy {
		/**
		 * UP sorts ascending and DOWN descending; the amplitude sorts compare the linear amplitude
		 * only.
		 */
		FREQUENCYUP, AMPLITUDEUP, PHASEUP, FREQUENCYDOWN, AMPLITUDEDOWN, PHASEDOWN
	}

	/**
	 * A List object containing a List of SpectrumBin objects.
	 */
	private List<SpectrumBin> bins = new ArrayList<>();

	/**
	 * A double containing the lowest and highest frequency values in the List of current bins.
	 */
	private double minFreq, maxFreq;

	/**
	 * A double containing the lowest and highest amplitude values in the List of current bins.
	 */
	private double minAmpLin, maxAmpLin;

	/**
	 * A double containing the lowest and highest amplitude values in the List of current bins.
	 */
	private double minAmpLogFS, maxAmpLogFS;

	/**
	 * A double containing the lowest and highest amplitude values in the List of current bins.
	 */
	private double minAmpLogRel, maxAmpLogRel;

	/**
	 * A List object containing a List of Integers representing peaks in the spectrum.
	 */
	private List<Integer> peaks;

	/**
	 * A List object containing a List of SpectrumInterpolation objects.
	 */
	private List<SpectrumInterpolation> interpolations;

	/**
	 * The gradient of the inharmonicity values.
	 */
	private double inharmonicityGradient;

	/**
	 * Constructor for new instance of class SpectrumBinList.
	 */
	protected SpectrumBinList() {
		// Starting each min at Double.MAX_VALUE lets the first bin's value replace it, and so does
		// -Double.MAX_VALUE for the log maxima, which are at or below zero. Double.MIN_VALUE is the
		// smallest positive double, not the most negative, so maxFreq and maxAmpLin never report
		// less than that tiny positive value.
		bins.clear();
		peaks = new ArrayList<>();
		peaks.clear();
		interpolations = new ArrayList<>();
		interpolations.clear();

		minFreq = Double.MAX_VALUE;
		maxFreq = Double.MIN_VALUE;
		minAmpLin = Double.MAX_VALUE;
		maxAmpLin = Double.MIN_VALUE;
		minAmpLogFS = Double.MAX_VALUE;
		maxAmpLogFS = -Double.MAX_VALUE;
		minAmpLogRel = Double.MAX_VALUE;
		maxAmpLogRel = -Double.MAX_VALUE;
	}

	/**
	 * Method setMinMaxFreq(). Gets min and max frequency of the 'bins' List which is the current spectrum.
	 */
	private void setMinMaxFreq() {
		// Rescans every bin rather than adjusting one value, because the bin just removed or
		// changed may have held the extreme. With no bins the sentinels stay: minFreq
		// Double.MAX_VALUE, maxFreq Double.MIN_VALUE.
		minFreq = Double.MAX_VALUE;
		maxFreq = Double.MIN_VALUE;
		if (!bins.isEmpty()) {
			for (SpectrumBin bin : bins) {
				maxFreq = Math.max(maxFreq, bin.getFreqFactor());
				minFreq = Math.min(minFreq, bin.getFreqFactor());
			}
		}
	}

	/**
	 * Method setMinMaxAmp(). Gets all minimum and maximum amplitudes scaled various ways of the current spectrum.
	 */
	private void setMinMaxAmp() {
		// Only bins are scanned, so amplitude extremes widened earlier by addInterpolation are
		// dropped here. Phase has no tracked range.
		minAmpLin = Double.MAX_VALUE;
		maxAmpLin = Double.MIN_VALUE;
		minAmpLogFS = Double.MAX_VALUE;
		maxAmpLogFS = -Double.MAX_VALUE;
		minAmpLogRel = Double.MAX_VALUE;
		maxAmpLogRel = -Double.MAX_VALUE;

		if (!bins.isEmpty()) {
			for (SpectrumBin bin : bins) {
				minAmpLin = Math.min(minAmpLin, bin.getAmplitudeLin());
				maxAmpLin = Math.max(maxAmpLin, bin.getAmplitudeLin());
				minAmpLogFS = Math.min(minAmpLogFS, bin.getAmplitudeLogFS());
				maxAmpLogFS = Math.max(maxAmpLogFS, bin.getAmplitudeLogFS());
				minAmpLogRel = Math.min(minAmpLogRel, bin.getAmplitudeLogRel());
				maxAmpLogRel = Math.max(maxAmpLogRel, bin.getAmplitudeLogRel());
			}
		}
	}

	/**
	 * Method getSize(). Get the size of the current List in terms of number of SpectrumBin objects holding spectral data.
	 *
	 * @return int containing the size of the List.
	 */
	int getSize() {
		return bins.size();
	}

	/**
	 * Method addSpectrumBin(SpectrumBin bin). Add a SpectrumBin parameter to the current spectrum List, and check min/max frequency and amplitude to
	 * set appropriate fields.
	 *
	 * @param bin
	 *            a SpectrumBin object containing one complex frequency complex value (freq, amp, and phase).
	 */
	void addSpectrumBin(SpectrumBin bin) {
		// Ranges are only widened here; shrinking them needs the full rescan in setMinMaxFreq and
		// setMinMaxAmp.
		bins.add(bin);

		minFreq = Math.min(minFreq, bin.getFreqFactor());
		maxFreq = Math.max(maxFreq, bin.getFreqFactor());

		minAmpLin = Math.min(minAmpLin, bin.getAmplitudeLin());
		maxAmpLin = Math.max(maxAmpLin, bin.getAmplitudeLin());

		minAmpLogFS = Math.min(minAmpLogFS, bin.getAmplitudeLogFS());
		maxAmpLogFS = Math.max(maxAmpLogFS, bin.getAmplitudeLogFS());

		minAmpLogRel = Math.min(minAmpLogRel, bin.getAmplitudeLogRel());
		maxAmpLogRel = Math.max(maxAmpLogRel, bin.getAmplitudeLogRel());
	}

	/**
	 * Method getBinByIndex(int idx).
	 *
	 * @param idx
	 *            int containing the index into the List to retrieve the spectrum bin.
	 * @return SpectrumBin at the index values requested.
	 */
	SpectrumBin getBinByIndex(int idx) {
		return bins.get(idx);
	}

	/**
	 * Method getFrequenciesAsArray(). Return a primitive array of the List of frequencies of the spectrum.
	 *
	 * @return double[] containing the List of frequencies as the SpectrumBin objects' freqFactor field.
	 */
	double[] getFrequenciesAsArray() {
		double[] tmp = new double[bins.size()];
		for (int i = 0; i < bins.size(); i++) {
			tmp[i] = bins.get(i).getFreqFactor();
		}
		return tmp;
	}

	/**
	 * Method getAmplitudesAsArray(SpectrumScale scale). Return a primitive array of the List of amplitude of the spectrum, in the requested scale.
	 *
	 * @param scale
	 *            an enum of type SpectrumScale defining what scale the plot is in.
	 * @return double[] of amplitude values as specified by the SpectrumScale parameter passed.
	 */
	double[] getAmplitudesAsArray(AnalyPanelTransform.SpectrumScale scale) {
		// A scale not listed below leaves an empty array. With no bins the result is empty
		// whatever the scale.
		double[] tmp = new double[bins.size()];
		for (int i = 0; i < bins.size(); i++) {
			switch (scale) {
				case SPECTRUM_LINEAR :
					tmp[i] = bins.get(i).getAmplitudeLin();
					break;
				case SPECTRUM_LOG_FS :
					tmp[i] = bins.get(i).getAmplitudeLogFS();
					break;
				case SPECTRUM_LOG_REL :
					tmp[i] = bins.get(i).getAmplitudeLogRel();
					break;
				default :
					tmp = new double[0];
					break;
			}
		}
		return tmp;
	}

	/**
	 * Method removeBinByIndex(). Removes a single element of the spectrum, specified by index int parameter.
	 *
	 * @param idx
	 *            a valid integer value indicating which bin to remove.
	 */
	void removeBinByIndex(int idx) {
		// idx must lie in 0 to size - 1, or ArrayList throws IndexOutOfBoundsException. Later bins
		// shift down by one, while the stored peak indices are left as they are.
		bins.remove(idx);
		setMinMaxFreq();
		setMinMaxAmp();
	}

	/**
	 * Method clearBinList(). Empty and re-initialize the bin List with sentinel values.
	 */
	void clearBinList() {
		// Peaks and interpolations stay in place; clearPeaks empties those.
		bins.clear();
		minFreq = Double.MAX_VALUE;
		maxFreq = Double.MIN_VALUE;
		minAmpLin = Double.MAX_VALUE;
		maxAmpLin = Double.MIN_VALUE;
		minAmpLogFS = Double.MAX_VALUE;
		maxAmpLogFS = -Double.MAX_VALUE;
		minAmpLogRel = Double.MAX_VALUE;
		maxAmpLogRel = -Double.MAX_VALUE;
	}

	/**
	 * Method clearPeaks(). Empty the peaks list, and clear the interpolationList.
	 */
	void clearPeaks() {
		// Interpolations go with the peaks; clearInterpolations alone keeps the peaks.
		peaks.clear();
		interpolations.clear();
	}

	/**
	 * Method clearInterpolations(). Clear the interpolation list.
	 */
	void clearInterpolations() {
		interpolations.clear();
	}

	// Discrete getters

	double getMinFreq() {
		return minFreq;
	}

	double getMaxFreq() {
		return maxFreq;
	}

	double getMinAmpLin() {
		return minAmpLin;
	}

	double getMaxAmpLin() {
		return maxAmpLin;
	}

	double getMinAmpLogRel() {
		return minAmpLogRel;
	}

	double getMaxAmpLogRel() {
		return maxAmpLogRel;
	}

	void setMinAmpLogRel(double min) {
		minAmpLogRel = min;
	}

	void setMaxAmpLogRel(double max) {
		maxAmpLogRel = max;
	}

	double getMinAmpLogFS() {
		return minAmpLogFS;
	}

	double getMaxAmpLogFS() {
		return maxAmpLogFS;
	}

	int getPeakByIndex(int idx) {
		return peaks.get(idx);
	}

	/**
	 * Method getPeaksAsArray(). Return an array of integers of spectrum peaks. The List 'peaks' contains the discovered peak indices in the FFT.
	 *
	 * @return int[] being the array of peak indices of the FFT.
	 */
	int[] getPeaksAsArray() {
		int[] tmp = new int[peaks.size()];
		for (int i = 0; i < peaks.size(); i++) {
			tmp[i] = this.getPeakByIndex(i);
		}

		return tmp;
	}

	int getNpeaks() {
		return peaks.size();
	}

	double getInterpolatedBinByIndex(int idx) {
		return interpolations.get(idx).interpolatedBin;
	}

	double getInterpolatedAmpLinByIndex(int idx) {
		return interpolations.get(idx).ampLin;
	}

	double getInterpolatedAmpLogFSByIndex(int idx) {
		return interpolations.get(idx).ampLogFS;
	}

	double getInterpolatedAmpLogRelByIndex(int idx) {
		return interpolations.get(idx).ampLogRel;
	}

	double getInharmonicityByIndex(int idx) {
		return interpolations.get(idx).inharmonicity;
	}

	double getInhCentsByIndex(int idx) {
		return interpolations.get(idx).cents;
	}

	/**
	 * Method getInterpolatedBinsAsArray(). Returns a primitive array of the interpolation List of peaks of the spectrum.
	 *
	 * @return double[] being the List of interpolations, as their interpolatedBin value.
	 */
	double[] getInterpolatedBinsAsArray() {
		double[] tmp = new double[interpolations.size()];
		for (int i = 0; i < interpolations.size(); i++) {
			tmp[i] = interpolations.get(i).interpolatedBin;
		}

		return tmp;
	}

	/**
	 * Method getInharmonCentsAsArray(int first). Return array of cents deviation of the interpolated peaks, starting from a given index.
	 *
	 * @param first
	 *            int containing the index of the first valid interpolated peak to calculate measures from.
	 * @return double[] containing the List of interpolations as their cents value, or null if there are fewer than two interpolations.
	 */
	double[] getInharmonCentsAsArray(int first) {
		// Fewer than two interpolations gives null, not an empty array, so callers must check for
		// null. first must lie between 0 and the interpolation count, or Java throws
		// NegativeArraySizeException. For example, with 5 interpolations and first 1 the result
		// holds four values, from indices 1 to 4.
		if (interpolations.size() < 2) {
			return null;
		}
		double[] tmp = new double[interpolations.size() - first];
		for (int i = first; i < interpolations.size(); i++) {
			tmp[i - first] = interpolations.get(i).cents;
		}

		return tmp;
	}

	double getInharmonicityGradient() {
		return inharmonicityGradient;
	}

	void setInharmonicityGradient(double inharmonicityGradient) {
		this.inharmonicityGradient = inharmonicityGradient;
	}

	// Discrete setters

	/**
	 * Method addPeak(int peak). Adds a peak to the peak array.
	 *
	 * @param peak
	 *            an integer with the bin where a peak exists.
	 */
	void addPeak(int peak) {
		peaks.add(peak);
	}

	void setFrequencyOfIndex(int index, double frequency) {
		// get and set hand back the same object, so the change already shows in the list. The
		// frequency range is rescanned because this bin may have been the extreme.
		SpectrumBin bin = bins.get(index);
		bin.setFreqFactor(frequency);
		bins.set(index, bin);
		setMinMaxFreq();
	}

	void setAmplitudeOfIndex(int index, double amplitude) {
		// Only the linear amplitude is set here, yet all three amplitude ranges are rescanned from
		// the bins.
		SpectrumBin bin = bins.get(index);
		bin.setAmplitudeLin(amplitude);
		bins.set(index, bin);
		setMinMaxAmp();
	}

	void setPhaseOfIndex(int index, double phase) {
		// Phase has no tracked range, so no rescan follows.
		SpectrumBin bin = bins.get(index);
		bin.setPhase(phase);
		bins.set(index, bin);
	}

	/**
	 * Method addInterpolation(int peakBin, double interpolatedBin, double lin, double fs, double rel, double inh, double cents). Add a
	 * SpectrumInterpolation object to the List, and update the amplitude min/max fields.
	 *
	 * @param peakBin
	 *            int containing the index of the detected peak in the FFT.
	 * @param interpolatedBin
	 *            double containing the interpolated peak frequency value.
	 * @param lin
	 *            double containing the interpolated peak amplitude value linearly scaled.
	 * @param fs
	 *            double containing the interpolated peak amplitude value defined to full scale.
	 * @param rel
	 *            double containing the interpolated peak amplitude value in relative log scale.
	 * @param inh
	 *            double containing the inharmonicity measurement.
	 * @param cents
	 *            double containing the inharmonicity result expressed in cents deviation from the peak.
	 */
	void addInterpolation(int peakBin, double interpolatedBin, double lin, double fs, double rel, double inh, double cents) {
		// Interpolated peak amplitudes widen the same ranges as the bins. A later removal or
		// amplitude edit rescans bins only and drops them again.
		interpolations.add(new SpectrumInterpolation(peakBin, interpolatedBin, lin, fs, rel, inh, cents));
		minAmpLin = Math.min(minAmpLin, lin);
		maxAmpLin = Math.max(maxAmpLin, lin);
		minAmpLogFS = Math.min(minAmpLogFS, fs);
		maxAmpLogFS = Math.max(maxAmpLogFS, fs);
		minAmpLogRel = Math.min(minAmpLogRel, rel);
		maxAmpLogRel = Math.max(maxAmpLogRel, rel);

	}

	int getNumberOfInterpolations() {
		return interpolations.size();
	}

	SpectrumInterpolation getInterpolationByIndex(int idx) {
		return interpolations.get(idx);
	}

	// Miscellaneous

	/**
	 * Method radToDeg(). Converts phase value of entire current spectrum from radians to degrees.
	 */
	void radToDeg() {
		// Each call multiplies every phase by 180/π again, so π becomes 180 on the first call and
		// about 10313 on a second.
		for (int i = 0; i < bins.size(); i++) {
			SpectrumBin tmp = bins.get(i);
			tmp.setPhase(Math.toDegrees(tmp.getPhase()));
			bins.set(i, tmp);
		}
	}

	/**
	 * Method makeSawtooth(int n, Progression progression, double x). Constructs a sawtooth spectrum in the List from scratch.
	 *
	 * @param n
	 *            int containing number of components.
	 * @param progression
	 *            enum defining harmonic series types: Linear, x^n, or n^x.
	 * @param x
	 *            double containing exponent for series types above.
	 */
	void makeSawtooth(int n, SynthPanelPresets.Progression progression, double x) {
		/* clear out any bins and create a new set */
		clearBinList();

		/* create frequencies linear series */
		for (int i = 1; i <= n; i++) {
			// Frequencies are the harmonic numbers 1 to n. An n of zero or less leaves the list
			// empty.
			double frequency = i;
			// amplitude from the progression and 0.0 phase
			double amplitude = 1.0;
			// LINEAR gives 1, 0.5, 0.333...; X_POWER_N with x = 0.5 gives 1, 0.5, 0.25; N_POWER_X
			// with x = 2 gives 1, 0.25, 0.111... Any other progression keeps every amplitude at
			// 1.0.
			if (progression == SynthPanelPresets.Progression.LINEAR) {
				amplitude = ((1.0 / i));
			} else if (progression == SynthPanelPresets.Progression.X_POWER_N) {
				amplitude = (Math.pow(x, i - 1));
			} else if (progression == SynthPanelPresets.Progression.N_POWER_X) {
				amplitude = 1.0 / Math.pow(i, x);
			}

			SpectrumBin tmp = new SpectrumBin(frequency, amplitude, 0.0, 0.0, 0.0, 0.0);
			addSpectrumBin(tmp);
		}
	}

	/**
	 * Method makeSquare(int n, Progression progression, double x). Constructs a square spectrum in the List from scratch.
	 *
	 * @param n
	 *            int containing number of components.
	 * @param progression
	 *            enum defining harmonic series types: Linear, x^n, or n^x.
	 * @param x
	 *            double containing exponent for series types above.
	 */
	void makeSquare(int n, SynthPanelPresets.Progression progression, double x) {
		/* clear out any bins and create a new set */
		this.clearBinList();

		/* create frequencies linear series */
		// step harmonics by 2
		for (int i = 1; i <= n * 2; i += 2) {
			// Only the odd harmonics 1, 3, ..., 2n - 1 are built, which is still n components.
			double frequency = i;
			// amplitude from the progression and 0.0 phase
			double amplitude = 1.0;
			// The series runs on the harmonic number, not the component count. LINEAR gives 1,
			// 1/3, 1/5, and X_POWER_N with x = 0.5 gives 0.5^0, 0.5^2, 0.5^4 = 1, 0.25, 0.0625.
			if (progression == SynthPanelPresets.Progression.LINEAR) {
				amplitude = ((1.0 / i));
			} else if (progression == SynthPanelPresets.Progression.X_POWER_N) {
				amplitude = (Math.pow(x, i - 1));
			} else if (progression == SynthPanelPresets.Progression.N_POWER_X) {
				amplitude = 1.0 / Math.pow(i, x);
			}

			SpectrumBin tmp = new SpectrumBin(frequency, amplitude, 0.0, 0.0, 0.0, 0.0);
			this.addSpectrumBin(tmp);
		}
	}

	/**
	 * Method makeTriangle(int n). Constructs a triangle spectrum in the List from scratch.
	 *
	 * @param n
	 *            int containing number of components.
	 */
	void makeTriangle(int n) {
		/* clear out any bins and create a new set */
		this.clearBinList();

		/* create frequencies */
		// step harmonics by 2
		for (int i = 1; i <= n * 2; i += 2) {
			double frequency = i;
			// (i + 3) / 2 is integer division, giving 2, 3, 4 for i = 1, 3, 5, so the sign
			// alternates: 1, -1/9, +1/25. A negative sign is given as a phase of 180 degrees.
			double amplitude = 1.0 / (i * i);
			double ph = ((i + 3) / 2 % 2 == 0) ? 0.0 : 180.0;
			SpectrumBin tmp = new SpectrumBin(frequency, amplitude, 0.0, 0.0, ph, 0.0);
			this.addSpectrumBin(tmp);
		}
	}

	/**
	 * Method sortBins.(SpectrumSortBy criterion). Sort the spectrum by the criterion specified.
	 *
	 * @param criterion
	 *            enum of how to sort the spectrum.
	 */
	void sortBins(SpectrumSortBy criterion) {
		// List.sort is stable, so bins with equal keys keep their current order. Only bins are
		// reordered; peak indices and interpolations are untouched. A null criterion throws
		// NullPointerException at the switch.
		switch (criterion) {
			case FREQUENCYUP :
				bins.sort(new FreqSorterUp());
				break;
			case AMPLITUDEUP :
				bins.sort(new AmpSorterUp());
				break;
			case PHASEUP :
				bins.sort(new PhaseSorterUp());
				break;
			case FREQUENCYDOWN :
				bins.sort(new FreqSorterDown());
				break;
			case AMPLITUDEDOWN :
				bins.sort(new AmpSorterDown());
				break;
			case PHASEDOWN :
				bins.sort(new PhaseSorterDown());
				break;
			default :
				break;
		}
	}

	/**
	 * Class PhaseSorterUp. Used by method sortBins.
	 *
	 */
	class PhaseSorterUp implements Comparator<SpectrumBin> {

		@Override
		public int compare(SpectrumBin o1, SpectrumBin o2) {
			// A NaN phase fails every test and falls through to 0, so it ranks equal to any value.
			if (o1.getPhase() < o2.getPhase()) {
				return -1;
			}
			if (o1.getPhase() > o2.getPhase()) {
				return 1;
			}
			if (o1.getPhase() == o2.getPhase()) {
				return 0;
			}
			return 0;
		}
	}

	/**
	 * Class PhaseSorterDown. Used by method sortBins.
	 *
	 */
	class PhaseSorterDown implements Comparator<SpectrumBin> {

		@Override
		public int compare(SpectrumBin o1, SpectrumBin o2) {
			if (o1.getPhase() > o2.getPhase()) {
				return -1;
			}
			if (o1.getPhase() < o2.getPhase()) {
				return 1;
			}
			if (o1.getPhase() == o2.getPhase()) {
				return 0;
			}
			return 0;
		}
	}

	/**
	 * Class FreqSorterUp. Used by method sortBins.
	 *
	 */
	class FreqSorterUp implements Comparator<SpectrumBin> {

		@Override
		public int compare(SpectrumBin o1, SpectrumBin o2) {
			// The same NaN rule as in the phase sorters applies to frequency, and to amplitude in
			// the sorters below.
			if (o1.getFreqFactor() < o2.getFreqFactor()) {
				return -1;
			}
			if (o1.getFreqFactor() > o2.getFreqFactor()) {
				return 1;
			}
			if (o1.getFreqFactor() == o2.getFreqFactor()) {
				return 0;
			}
			return 0;
		}
	}

	/**
	 * Class FreqSorterDown. Used by method sortBins.
	 *
	 */
	class FreqSorterDown implements Comparator<SpectrumBin> {

		@Override
		public int compare(SpectrumBin o1, SpectrumBin o2) {
			if (o1.getFreqFactor() > o2.getFreqFactor()) {
				return -1;
			}
			if (o1.getFreqFactor() < o2.getFreqFactor()) {
				return 1;
			}
			if (o1.getFreqFactor() == o2.getFreqFactor()) {
				return 0;
			}
			return 0;
		}
	}

	/**
	 * Class AmpSorterUp. Used by method sortBins.
	 *
	 */
	class AmpSorterUp implements Comparator<SpectrumBin> {

		@Override
		public int compare(SpectrumBin o1, SpectrumBin o2) {
			if (o1.getAmplitudeLin() < o2.getAmplitudeLin()) {
				return -1;
			}
			if (o1.getAmplitudeLin() > o2.getAmplitudeLin()) {
				return 1;
			}
			if (o1.getAmplitudeLin() == o2.getAmplitudeLin()) {
				return 0;
			}
			return 0;
		}
	}

	/**
	 * Class AmpSorterDown. Used by method sortBins.
	 *
	 */
	class AmpSorterDown implements Comparator<SpectrumBin> {

		@Override
		public int compare(SpectrumBin o1, SpectrumBin o2) {
			if (o1.getAmplitudeLin() > o2.getAmplitudeLin()) {
				return -1;
			}
			if (o1.getAmplitudeLin() < o2.getAmplitudeLin()) {
				return 1;
			}
			if (o1.getAmplitudeLin() == o2.getAmplitudeLin()) {
				return 0;
			}
			return 0;
		}
	}

	/**
	 * Record SpectrumInterpolation. Record holding interpolated peak frequency values.
	 *
	 * @param peakBin
	 *            int containing the index of the detected peak in the FFT.
	 * @param interpolatedBin
	 *            double containing the interpolated peak frequency value.
	 * @param ampLin
	 *            double containing the interpolated peak amplitude value linearly scaled.
	 * @param ampLogFS
	 *            double containing the interpolated peak amplitude value defined to full scale.
	 * @param ampLogRel
	 *            double containing the interpolated peak amplitude value in relative log scale.
	 * @param inharmonicity
	 *            double containing the inharmonicity measurement.
	 * @param cents
	 *            double containing the inharmonicity result expressed in cents deviation from the peak.
	 */
	private record SpectrumInterpolation(int peakBin, double interpolatedBin, double ampLin, double ampLogFS, double ampLogRel, double inharmonicity,
			double cents) {
	}

} /* end class SpectrumBinList */
