/*
 * Runs one transform job as a SwingWorker. The constructor captures the wave and the panel
 * settings into finals on the event thread, builds the window and frame 0, and calls execute.
 * doInBackground shares the frames among FrameWorkers, pooled when more than one is possible, each
 * filling its own slots of shared amplitude and phase arrays, then turns them into
 * SpectrumBinLists, with averaged mode replacing element 0. done publishes the result and overall
 * peak, and hands back to the transform panel only if this runner is still the panel's current
 * one. Cancelling interrupts the workers, which check stopRequested between frames and inside the
 * DFT.
 */
package roundtrip;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.DoubleConsumer;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
 * Class FTrunner. Runs one "Do Transform" in the background: takes each frame of the input,
 * removes DC if asked, applies the window function, transforms it (DFT, FFT or CZT) and turns the
 * result into a SpectrumBinList per frame. The frames are shared out over one worker per progress
 * bar. The runner starts itself when constructed, and when it has finished, failed or been
 * cancelled it hands back to the transform panel through ftDoneActions on the event thread.
 * <p>
 * Every bin has its index k as frequency factor. Its linear amplitude is 2|X_k| / sum(w), or
 * |X_k| / sum(w) at 0 Hz and at the Nyquist frequency, so a sine of amplitude A on a bin centre
 * reads A whatever the window and the padding. The phase is in radians referred to a sine
 * starting at the first sample of the frame, and the cumulative power is in percent.
 */
class FTrunner extends SwingWorker<SpectrumBinList[], Void> {

	private final AnalysisParameters analysisParams;
	private final int mark1Samples;
	private final int windowSize;
	private final int nFrames;
	/**
	 * Not clamped: frames may start before sample 0 or run past the end, where windowedFrame reads
	 * zeros.
	 */
	private final int stepSamples;
	private final JProgressBar[] progressBars;
	private final FourierTransform.FTtype ftType;
	private final AnalyPanelTransform.FTcombine ftCombine;

	// Settings captured on the event thread when the run is created
	private final double[] audio;
	private final int sampleRate;
	private final double maxAbsSample;
	private final boolean filterDC;
	/**
	 * Private copy of the window function, of length windowSize.
	 */
	private final double[] window;
	/**
	 * The amplitude scale is 2 / windowSum; a rectangular window of 1024 ones gives 2/1024.
	 */
	private final double windowSum;
	private final double cztF0;
	private final double cztDeltaF;

	/**
	 * The transform length M: window plus zero padding, for the FFT rounded up to a power of two.
	 */
	private final int expandedSize;
	/**
	 * For the DFT and FFT, M / 2 + 1 bins from 0 Hz to the Nyquist frequency; for the CZT, the
	 * panel's point count.
	 */
	private final int nBins;
	private final double[] windowedWave;

	private final int nWorkers;
	private final ExecutorService executor;

	/**
	 * Starts as one empty spectrum per frame and is replaced only in done after a completed run.
	 */
	private volatile SpectrumBinList[] ftResult;
	private volatile double overallSTFTmaxAmpLin = 0.0;

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * Captures the settings of the run and starts it.
	 *
	 * @param analysisParams the analysis parameters, for the transform panel and the raw wave
	 * @param mark1Samples   the first sample of frame 0
	 * @param windowSize     the number of samples in a frame
	 * @param nFrames        the number of frames
	 * @param stepSamples    the step between the starts of successive frames
	 * @param progressBars   one progress bar per worker, 0 to 100
	 * @param ftType         DFT, FFT or CZT
	 * @param ftCombine      single, averaged or short-time transform
	 */
	FTrunner(AnalysisParameters analysisParams, int mark1Samples, int windowSize, int nFrames,
			int stepSamples, JProgressBar[] progressBars, FourierTransform.FTtype ftType,
			AnalyPanelTransform.FTcombine ftCombine) {

		this.analysisParams = analysisParams;
		this.mark1Samples = mark1Samples;
		// A negative size becomes an empty frame, and at least one frame is always run.
		this.windowSize = Math.max(windowSize, 0);
		this.nFrames = Math.max(nFrames, 1);
		this.stepSamples = stepSamples;
		this.progressBars = progressBars;
		this.ftType = ftType;
		this.ftCombine = ftCombine;

		AnalyPanelTransform tp = analysisParams.getTransformPanel();
		audio = analysisParams.getReadFilePanel().getRawWave().getAudioLin();
		sampleRate = analysisParams.getReadFilePanel().getRawWave().getSampleRate();
		maxAbsSample = analysisParams.getReadFilePanel().getRawWave().getMaxAbsSample();
		filterDC = tp.getFilterDC();
		cztF0 = tp.getCZTf0();
		cztDeltaF = tp.getCZTdeltaF();

		// The panel's window function is normally the one just calculated for this size; it keeps
		// an older array when it could not calculate one.
		double[] w = tp.getFFTWindowFunction();
		// An empty frame needs no window function; for any other size a panel array of the wrong
		// length is replaced by a new calculation.
		if (this.windowSize == 0) {
			w = new double[0];
		} else if (w == null || w.length != this.windowSize) {
			w = tp.getWindowFunction().calculateWindowFunction(tp.getFFTWindowFunctionName(), this.windowSize,
					tp.getFFTparameter1Value(), tp.getFFTparameter2Value());
		}
		// Cloned so that a later change to the panel's array does not reach this run.
		window = w.clone();
		double sum = 0.0;
		for (double v : window) {
			sum += v;
		}
		windowSum = sum;

		// At least 1, so M is never 0; e.g. for the DFT 1000 samples with 500 padding gives M 1500
		// and 751 bins.
		int padded = Math.max(this.windowSize + tp.getZeroPadding(), 1);
		switch (ftType) {
			case FFT :
				expandedSize = FourierTransform.nextPowerOf2(padded);
				nBins = expandedSize / 2 + 1;
				break;
			case CZT :
				// Zero padding does not change CZT values; M is only the nominal resolution.
				expandedSize = padded;
				nBins = Math.max(tp.getCZTnF(), 0);
				break;
			default :
				expandedSize = padded;
				nBins = expandedSize / 2 + 1;
				break;
		}

		// Frame 0 is built here, on the event thread, for getWindowedWave.
		windowedWave = windowedFrame(0);

		ftResult = new SpectrumBinList[this.nFrames];
		for (int f = 0; f < this.nFrames; f++) {
			ftResult[f] = new SpectrumBinList();
		}

		// One worker per progress bar but never more than frames; a single worker runs in the
		// SwingWorker thread with no pool.
		nWorkers = Math.max(1, Math.min(progressBars.length, this.nFrames));
		executor = (nWorkers > 1) ? Executors.newFixedThreadPool(nWorkers) : null;

		execute();
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	@Override
	protected SpectrumBinList[] doInBackground() throws Exception {
		double[][] amps = new double[nFrames][];
		double[][] phases = new double[nFrames][];
		try {
			if (executor == null) {
				new FrameWorker(0, amps, phases).call();
			} else {
				List<Future<Void>> futures = new ArrayList<>();
				for (int i = 0; i < nWorkers; i++) {
					futures.add(executor.submit(new FrameWorker(i, amps, phases)));
				}
				for (Future<Void> future : futures) {
					// Waits for each worker; the first failure is thrown out as an
					// ExecutionException and the finally block interrupts the rest.
					future.get();
				}
			}
		} finally {
			if (executor != null) {
				// Always shut down, also after a failure, so the pool threads end with the run.
				executor.shutdownNow();
			}
		}
		// A cancelled run leaves some amps entries null, so no spectra are built.
		if (isCancelled()) {
			return null;
		}

		SpectrumBinList[] result = new SpectrumBinList[nFrames];
		for (int f = 0; f < nFrames; f++) {
			result[f] = buildSpectrum(amps[f], phases[f]);
		}
		if (ftCombine == AnalyPanelTransform.FTcombine.FT_AVERAGED) {
			// Mean linear amplitude over the frames; the phase is that of frame 0.
			double[] mean = new double[nBins];
			for (int f = 0; f < nFrames; f++) {
				for (int k = 0; k < nBins; k++) {
					mean[k] += amps[f][k] / nFrames;
				}
			}
			// Elements 1 onward keep their single-frame spectra.
			result[0] = buildSpectrum(mean, phases[0]);
		}
		return result;
	}

	/**
	 * Takes over on the event thread: keeps the result unless the run was cancelled, reports a
	 * failure, and hands back to the transform panel.
	 */
	@Override
	protected void done() {
		// A cancelled run keeps the empty ftResult and a zero peak; get would throw
		// CancellationException.
		if (!isCancelled()) {
			try {
				SpectrumBinList[] result = get();
				double max = 0.0;
				for (SpectrumBinList list : result) {
					max = Math.max(max, list.getMaxAmpLin());
				}
				ftResult = result;
				overallSTFTmaxAmpLin = max;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				Throwable cause = e.getCause();
				// A failure in a pooled worker arrives wrapped twice, by its Future and by this
				// SwingWorker, so one more level is removed.
				if (cause instanceof ExecutionException && cause.getCause() != null) {
					cause = cause.getCause();
				}
				JOptionPane.showMessageDialog(analysisParams,
						"FTrunner.done\nThe Fourier transform failed: " + cause);
			}
		}
		// A newer runner may have replaced this one in the panel; only the current runner hands
		// back.
		if (analysisParams.getTransformPanel().getFTrunner() == this) {
			analysisParams.getTransformPanel().ftDoneActions();
		}
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * One worker: transforms frames worker, worker + nWorkers, ... and shows its progress on its
	 * own bar.
	 */
	private final class FrameWorker implements Callable<Void> {
		private final int worker;
		private final double[][] amps;
		private final double[][] phases;
		private int lastPercent = -1;

		FrameWorker(int worker, double[][] amps, double[][] phases) {
			this.worker = worker;
			this.amps = amps;
			this.phases = phases;
		}

		@Override
		public Void call() {
			// This worker's share of frames, rounded up: 10 frames over 4 workers gives 3, 3, 2
			// and 2 to workers 0 to 3.
			int count = (nFrames - worker + nWorkers - 1) / nWorkers;
			int done = 0;
			for (int f = worker; f < nFrames && !stopRequested(); f += nWorkers) {
				final double framesDone = done;
				// Progress inside a frame is added to the frames done: 1 of 3 done plus half a
				// frame shows 50%. framesDone is copied because the lambda needs an effectively
				// final value.
				transformFrame(f, amps, phases, fraction -> showProgress((framesDone + fraction) / count));
				done++;
			}
			return null;
		}

		/**
		 * Sets the bar on the event thread, only when the whole percentage changes.
		 */
		private void showProgress(double fraction) {
			int percent = (int) Math.round(100.0 * fraction);
			// Workers without a bar are skipped, and only one update per whole percent is posted
			// to the event queue.
			if (percent != lastPercent && worker < progressBars.length) {
				lastPercent = percent;
				JProgressBar bar = progressBars[worker];
				SwingUtilities.invokeLater(() -> bar.setValue(percent));
			}
		}
	}

	/**
	 * @return true once the run is cancelled or its thread interrupted
	 */
	private boolean stopRequested() {
		return isCancelled() || Thread.currentThread().isInterrupted();
	}

	/**
	 * The samples of frame f, zero beyond the ends of the audio, with DC removed if asked and the
	 * window function applied.
	 */
	private double[] windowedFrame(int f) {
		// Example: mark1 1000 and step 512 put frame 3 at sample 2536; samples outside the audio
		// count as 0.
		int start = mark1Samples + f * stepSamples;
		double[] y = new double[windowSize];
		double mean = 0.0;
		for (int n = 0; n < windowSize; n++) {
			int s = start + n;
			y[n] = (s >= 0 && s < audio.length) ? audio[s] : 0.0;
			mean += y[n];
		}
		// The mean is taken before windowing and is 0 when DC filtering is off or the frame is
		// empty.
		mean = filterDC && windowSize > 0 ? mean / windowSize : 0.0;
		for (int n = 0; n < windowSize; n++) {
			y[n] = (y[n] - mean) * window[n];
		}
		return y;
	}

	/**
	 * Transforms frame f and stores its linear amplitudes and phases in amps[f] and phases[f],
	 * unless the run is stopped on the way.
	 */
	private void transformFrame(int f, double[][] amps, double[][] phases, DoubleConsumer progress) {
		double[] y = windowedFrame(f);
		double[] re;
		double[] im;
		switch (ftType) {
			case FFT :
				re = new double[expandedSize];
				im = new double[expandedSize];
				// The frame fills the start of a zero-filled array of length M, which is the zero
				// padding.
				System.arraycopy(y, 0, re, 0, y.length);
				FourierTransform.fft(re, im);
				break;
			case CZT :
				re = new double[nBins];
				im = new double[nBins];
				// The CZT gets the unpadded frame; its bin k lies at cztF0 + k * cztDeltaF Hz.
				FourierTransform.czt(y, sampleRate, cztF0, cztDeltaF, re, im);
				break;
			default :
				re = new double[nBins];
				im = new double[nBins];
				// The DFT gets M, the stop test and the progress callback, so a long frame can be
				// abandoned and report progress part way.
				FourierTransform.dft(y, expandedSize, re, im, this::stopRequested, progress);
				break;
		}
		// A stopped frame leaves its amps and phases slots null.
		if (stopRequested()) {
			return;
		}

		double[] amp = new double[nBins];
		double[] phase = new double[nBins];
		// A window summing 512 gives a scale of 2/512; a zero sum gives zero amplitudes.
		double scale = (windowSum != 0.0) ? 2.0 / windowSum : 0.0;
		for (int k = 0; k < nBins; k++) {
			boolean edge;
			if (ftType == FourierTransform.FTtype.CZT) {
				double freq = cztF0 + k * cztDeltaF;
				// For the CZT only bins landing exactly on 0 Hz or half the rate, such as 22050 Hz
				// at 44100 Hz, are halved.
				edge = (freq == 0.0 || freq == sampleRate / 2.0);
			} else {
				// For M 1024 the halved bins are k 0 and k 512; an odd M has no Nyquist bin.
				edge = (k == 0 || 2 * k == expandedSize);
			}
			double mag = Math.sqrt(re[k] * re[k] + im[k] * im[k]);
			amp[k] = (edge ? scale / 2.0 : scale) * mag;
			// Zero-magnitude bins keep phase 0 instead of the pi/2 the shift would give.
			if (mag > 0.0) {
				// sine reference: a sine starting at the frame start has phase 0
				double p = Math.atan2(im[k], re[k]) + Math.PI / 2.0;
				// atan2 plus pi/2 lies in [-pi/2, 3pi/2]; values past pi are moved down by 2pi
				// into (-pi, pi].
				phase[k] = (p > Math.PI) ? p - 2.0 * Math.PI : p;
			}
		}
		// Each worker writes only its own frame indices, so the shared arrays need no lock;
		// Future.get makes the writes visible to doInBackground.
		amps[f] = amp;
		phases[f] = phase;
		progress.accept(1.0);
	}

	/**
	 * Builds one spectrum from linear amplitudes and phases, adding Log FS, Log Rel (relative to
	 * this spectrum's largest amplitude) and the cumulative power in percent.
	 */
	private SpectrumBinList buildSpectrum(double[] amp, double[] phase) {
		double max = 0.0;
		double total = 0.0;
		for (double a : amp) {
			max = Math.max(max, a);
			total += a * a;
		}
		SpectrumBinList list = new SpectrumBinList();
		double cumul = 0.0;
		for (int k = 0; k < amp.length; k++) {
			// Cumulative power at bin k is the share of total squared amplitude up to and
			// including k; amplitudes 3 and 4 give 36% then 100%.
			cumul += amp[k] * amp[k];
			list.addSpectrumBin(new SpectrumBin(k, amp[k],
					FourierTransform.toDB(amp[k] / maxAbsSample),
					FourierTransform.toDB(amp[k] / max),
					phase[k],
					(total > 0.0) ? 100.0 * cumul / total : 0.0));
		}
		return list;
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * Asks the run to stop; it hands back through done() at once. May be called more than once.
	 */
	void cancel() {
		// true interrupts the SwingWorker's thread, and shutting down the pool interrupts the
		// pooled workers too.
		super.cancel(true);
		if (executor != null) {
			executor.shutdownNow();
		}
	}

	/**
	 * @return one spectrum per frame; empty spectra until the run has completed, and after a
	 *         cancel or a failure. For an averaged run element 0 holds the average.
	 */
	SpectrumBinList[] getFTResult() {
		return ftResult;
	}

	/**
	 * @return the transform length M
	 */
	int getFFTexpandedSize() {
		return expandedSize;
	}

	/**
	 * @return frame 0 after DC removal and windowing, index 0 at mark1
	 */
	double[] getWindowedWave() {
		return windowedWave;
	}

	/**
	 * @return the largest linear amplitude over all frames, 0 until the run has completed
	 */
	double getOverallSTFTmaxAmpLin() {
		return overallSTFTmaxAmpLin;
	}
}
