/*
 * Provides the spectrum routines as stateless static functions working on separate real and
 * imaginary double arrays. fft works in place and needs a power-of-two length. dft handles any
 * length directly, can be cancelled and reports progress. czt evaluates any evenly spaced set of
 * frequencies by weighting the input with chirps and running fft three times. simpleLogFFT and
 * toDB turn a transform into a dB list of SpectrumBin objects, and nextPowerOf2 sizes the padded
 * buffers.
 */
package roundtrip;

import java.util.function.BooleanSupplier;
import java.util.function.DoubleConsumer;

//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
 * Class FourierTransform. The transform types and the transforms themselves, all static and
 * working on primitive arrays: a radix-2 FFT, a direct DFT of any length and a Chirp-Z transform
 * done as a convolution through the FFT (Bluestein).
 * <p>
 * All transforms use the forward sign, X_k = sum over n of x[n] * e^(-i 2 pi f_k n / fs).
 */
class FourierTransform {

	/**
	 * The transform types. The names are saved and read back as "DFT", "FFT" and "CZT".
	 */
	enum FTtype {
		DFT, FFT, CZT
	}

	/**
	 * Lowest dB value stored, so that no log amplitude is ever -infinity or NaN. It lies just above
	 * the -1000 dB the peak finder starts from.
	 */
	static final double LOG_FLOOR_DB = -999.0;

	private FourierTransform() {
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * Amplitude spectrum in dB of a short data set, used for the window function details. The data
	 * are zero padded to n points, rounded up to a power of two and at least data.length.
	 *
	 * @param data the samples, e.g. a window function
	 * @param n    the transform length wanted
	 * @return a new list of n/2+1 bins, bin i at index i, each holding 20*log10(|X_i|/max|X|) as its
	 *         linear amplitude (and both log amplitudes), so the largest bin reads 0 dB
	 */
	static SpectrumBinList simpleLogFFT(double[] data, int n) {
		// For example, 100 samples with n = 64 give m = nextPowerOf2(100) = 128, and so 65 bins.
		int m = nextPowerOf2(Math.max(n, data.length));
		double[] re = new double[m];
		double[] im = new double[m];
		System.arraycopy(data, 0, re, 0, data.length);
		fft(re, im);

		// Only bins 0..m/2 are kept, because a real input gives a conjugate-symmetric spectrum.
		int nBins = m / 2 + 1;
		double max = 0.0;
		for (int i = 0; i < nBins; i++) {
			// re is reused to hold the magnitudes in its first nBins entries.
			re[i] = Math.sqrt(re[i] * re[i] + im[i] * im[i]);
			max = Math.max(max, re[i]);
		}
		SpectrumBinList result = new SpectrumBinList();
		for (int i = 0; i < nBins; i++) {
			// If every magnitude is 0 then max is 0 and 0/0 is NaN, which toDB turns into the
			// floor.
			double dB = toDB(re[i] / max);
			result.addSpectrumBin(new SpectrumBin(i, dB, dB, dB, 0.0, 0.0));
		}
		return result;
	}

	/**
	 * 20*log10(ratio), floored at LOG_FLOOR_DB. A zero, negative or NaN ratio gives the floor.
	 */
	static double toDB(double ratio) {
		double dB = 20.0 * Math.log10(ratio);
		// The comparison is false for NaN and for the -infinity that a zero ratio gives, so both
		// fall to the floor.
		return (dB > LOG_FLOOR_DB) ? dB : LOG_FLOOR_DB;
	}

	/**
	 * @return the smallest power of two that is at least n (1 for n below 2)
	 */
	static int nextPowerOf2(int n) {
		if (n <= 1) {
			return 1;
		}
		// For example, n = 100 gives highestOneBit(99) = 64, shifted to 128, while n = 128 gives
		// highestOneBit(127) = 64, so 128 maps to itself.
		return Integer.highestOneBit(n - 1) << 1;
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * In-place iterative radix-2 FFT, forward sign.
	 *
	 * @param re real parts, length a power of two
	 * @param im imaginary parts, same length
	 */
	static void fft(double[] re, double[] im) {
		int m = re.length;
		if (m < 2) {
			return;
		}
		// bit-reversed reordering
		for (int i = 1, j = 0; i < m; i++) {
			int bit = m >> 1;
			for (; (j & bit) != 0; bit >>= 1) {
				j ^= bit;
			}
			j ^= bit;
			if (i < j) {
				double t = re[i];
				re[i] = re[j];
				re[j] = t;
				t = im[i];
				im[i] = im[j];
				im[j] = t;
			}
		}
		// Only half a circle is needed, because t = j*step stays below m/2 when j < len/2 and step
		// = m/len.
		double[][] twiddles = unitCircle(m, m / 2);
		double[] cosT = twiddles[0];
		double[] sinT = twiddles[1];
		for (int len = 2; len <= m; len <<= 1) {
			int halfLen = len >> 1;
			int step = m / len;
			for (int i = 0; i < m; i += len) {
				for (int j = 0, t = 0; j < halfLen; j++, t += step) {
					int a = i + j;
					int b = a + halfLen;
					// multiply by e^(-i 2 pi j / len)
					double xr = re[b] * cosT[t] + im[b] * sinT[t];
					double xi = im[b] * cosT[t] - re[b] * sinT[t];
					// b is written before a because both results need the old value of a: b gets a
					// - w*b and a gets a + w*b.
					re[b] = re[a] - xr;
					im[b] = im[a] - xi;
					re[a] += xr;
					im[a] += xi;
				}
			}
		}
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * The cosines and sines of 2 pi i / m for i = 0 .. n-1, computed one by one, not by
	 * recurrence, to keep them exact for large m.
	 */
	private static double[][] unitCircle(int m, int n) {
		double[][] t = new double[2][n];
		for (int i = 0; i < n; i++) {
			double a = 2.0 * Math.PI * i / m;
			t[0][i] = Math.cos(a);
			t[1][i] = Math.sin(a);
		}
		return t;
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * Direct DFT of x zero padded to m points, for bins k = 0 .. re.length-1. Works for any m but
	 * takes x.length * re.length steps, so it checks for cancellation and reports progress once per
	 * bin. On cancellation it returns with the remaining bins unset.
	 *
	 * @param x         the samples, at most m of them
	 * @param m         the transform length
	 * @param re        receives the real parts, one per bin wanted (at most m)
	 * @param im        receives the imaginary parts
	 * @param cancelled true when the caller wants to stop
	 * @param progress  receives the fraction of bins done, 0..1
	 */
	static void dft(double[] x, int m, double[] re, double[] im, BooleanSupplier cancelled, DoubleConsumer progress) {
		// The table covers the full circle because idx can reach any residue below m.
		double[][] twiddles = unitCircle(m, m);
		double[] cosT = twiddles[0];
		double[] sinT = twiddles[1];
		int nBins = re.length;
		for (int k = 0; k < nBins; k++) {
			if (cancelled.getAsBoolean()) {
				return;
			}
			// idx steps through (k * n) mod m without forming the product
			double sr = 0.0, si = 0.0;
			int idx = 0;
			for (int n = 0; n < x.length; n++) {
				sr += x[n] * cosT[idx];
				// The minus gives the forward sign, since x * e^(-ia) has the imaginary part -x
				// sin a.
				si -= x[n] * sinT[idx];
				// k is below m, so a single subtraction keeps idx in range; for m = 10 and k = 7,
				// idx runs 0, 7, 4, 1, 8 and so on.
				idx += k;
				if (idx >= m) {
					idx -= m;
				}
			}
			re[k] = sr;
			im[k] = si;
			progress.accept((k + 1.0) / nBins);
		}
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * Chirp-Z transform on the unit circle: X_k = sum over n of x[n] * e^(-i 2 pi (f0 + k df) n / fs)
	 * for k = 0 .. re.length-1, evaluated as a convolution with a chirp through three FFTs of
	 * length nextPowerOf2(x.length + nF - 1) (Bluestein), using n k = (n^2 + k^2 - (k-n)^2) / 2.
	 *
	 * @param x  the samples
	 * @param fs the sample rate in Hz
	 * @param f0 the first frequency in Hz
	 * @param df the frequency step in Hz
	 * @param re receives the real parts, one per frequency
	 * @param im receives the imaginary parts
	 */
	static void czt(double[] x, double fs, double f0, double df, double[] re, double[] im) {
		int n = x.length;
		int nF = re.length;
		if (nF == 0) {
			return;
		}
		// The linear convolution has n + nF - 1 useful terms; padding to at least that many keeps
		// the circular wrap-around away from the bins that are kept. For example, n = 1000 and nF
		// = 200 give 1199, padded to 2048.
		int l = nextPowerOf2(n + nF - 1);
		double[] ar = new double[l];
		double[] ai = new double[l];
		double[] br = new double[l];
		double[] bi = new double[l];

		// a[n] = x[n] * e^(-i 2 pi f0 n / fs) * e^(-i chirp(n))
		for (int i = 0; i < n; i++) {
			// The chirp supplies pi df i^2 / fs, the i^2/2 share of the split product, and the f0
			// term moves the start frequency.
			double a = 2.0 * Math.PI * f0 * i / fs + chirp(i, fs, df);
			ar[i] = x[i] * Math.cos(a);
			ai[i] = -x[i] * Math.sin(a);
		}
		// b[m] = e^(+i chirp(m)) for m = -(n-1) .. nF-1, negative m wrapped to the end
		for (int m = 0; m < Math.max(n, nF); m++) {
			double c = chirp(m, fs, df);
			double cr = Math.cos(c);
			double ci = Math.sin(c);
			if (m < nF) {
				br[m] = cr;
				bi[m] = ci;
			}
			if (m > 0 && m < n) {
				br[l - m] = cr;
				bi[l - m] = ci;
			}
		}

		fft(ar, ai);
		fft(br, bi);
		// product, conjugated so that a forward FFT gives the (conjugated) inverse
		for (int i = 0; i < l; i++) {
			double tr = ar[i] * br[i] - ai[i] * bi[i];
			double ti = ar[i] * bi[i] + ai[i] * br[i];
			ar[i] = tr;
			ai[i] = -ti;
		}
		fft(ar, ai);

		// X_k = e^(-i chirp(k)) * y[k]
		for (int k = 0; k < nF; k++) {
			// This undoes the conjugation and applies the 1/l scale of the inverse transform.
			double yr = ar[k] / l;
			double yi = -ai[k] / l;
			double c = chirp(k, fs, df);
			double cr = Math.cos(c);
			double ci = Math.sin(c);
			// Multiplies y by e^(-i chirp(k)), that is (yr + i yi)(cr - i ci).
			re[k] = yr * cr + yi * ci;
			im[k] = yi * cr - yr * ci;
		}
	}

	/**
	 * @return the chirp phase pi * df * m^2 / fs in radians
	 */
	private static double chirp(int m, double fs, double df) {
		return Math.PI * df * ((double) m * m) / fs;
	}
}
