/*
 * Stores one line of a spectrum as six plain numbers that the analysis and synthesis code fill in
 * and read back. The constructor takes all values at once. Only the frequency factor, the linear
 * amplitude and the phase can change afterwards. The log amplitudes and the cumulative power keep
 * whatever the constructor received, so they can disagree with an edited linear amplitude.
 */
package roundtrip;

//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
 * Class SpectrumBin. One spectral line: a frequency factor with its amplitude on three scales, its
 * phase and the cumulative power up to it.
 * <p>
 * For an analysis result the frequency factor is the bin index k, the linear amplitude is in
 * sample units, the two log amplitudes are in dB, the phase is in radians and the cumulative power
 * in percent. For the synthesiser's harmonics the frequency factor is the multiple of the
 * fundamental and the phase is in degrees; their log amplitudes and cumulative power are 0.
 */
class SpectrumBin {

	/**
	 * A double, so that a synthesis harmonic can be a non-integer multiple of the fundamental.
	 */
	private double freqFactor;
	private double amplitudeLin;
	private double amplitudeLogFS;
	private double amplitudeLogRel;
	private double phase;
	private double cumulPower;

	/**
	 * Constructor for a new spectral line. The values are stored as given; nothing is derived.
	 *
	 * @param freqFactor      the bin index, or the multiple of the fundamental
	 * @param amplitudeLin    the linear amplitude
	 * @param amplitudeLogFS  the amplitude in dB relative to full scale
	 * @param amplitudeLogRel the amplitude in dB relative to the largest amplitude of the spectrum
	 * @param phase           the phase
	 * @param cumulPower      the cumulative power up to and including this line, in percent
	 */
	SpectrumBin(double freqFactor, double amplitudeLin, double amplitudeLogFS, double amplitudeLogRel,
			double phase, double cumulPower) {
		this.freqFactor = freqFactor;
		this.amplitudeLin = amplitudeLin;
		this.amplitudeLogFS = amplitudeLogFS;
		this.amplitudeLogRel = amplitudeLogRel;
		this.phase = phase;
		this.cumulPower = cumulPower;
	}

	double getFreqFactor() {
		return freqFactor;
	}

	void setFreqFactor(double freqFactor) {
		this.freqFactor = freqFactor;
	}

	double getAmplitudeLin() {
		return amplitudeLin;
	}

	/**
	 * Sets the linear amplitude only; the log amplitudes are left as they are.
	 */
	void setAmplitudeLin(double amplitudeLin) {
		this.amplitudeLin = amplitudeLin;
	}

	double getAmplitudeLogFS() {
		return amplitudeLogFS;
	}

	double getAmplitudeLogRel() {
		return amplitudeLogRel;
	}

	double getPhase() {
		return phase;
	}

	/**
	 * No unit conversion is done, so the caller must keep to radians or degrees as the context
	 * requires.
	 */
	void setPhase(double phase) {
		this.phase = phase;
	}

	double getCumulPower() {
		return cumulPower;
	}
}
