/*
 * Turns a list of harmonics into both a picture and a sound for one synthesis window. waveRenew
 * copies the harmonic values into arrays, rebuilds the display arrays on the calling thread and
 * starts a SoundWorker that computes the PCM bytes in the background. A generation counter ensures
 * that only the newest worker's result is kept and enables the sound buttons. asyncPlay feeds
 * those bytes to a Clip, and stopSound closes the clip when playback ends or when a new sound or
 * new play replaces it. The getters return the last arrays that were published, for drawing.
 */
package roundtrip;

import java.beans.PropertyChangeEvent;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
 * The wave built from the synthesis harmonics, one per SynthesisWindow. It holds what the window
 * draws (one fundamental cycle over the given number of pixel columns: the wave, the reference
 * figure traced by the chained harmonic vectors, and the constructor figure) and the sound bytes
 * (mono, little-endian PCM as in a WAV data chunk, 8-bit unsigned), which it plays through a Clip.
 * Harmonic phases are in degrees; a frequency factor of 0 is a DC term whose phase is ignored.
 * Everything here runs on the EDT except the sound computation, which runs in a SwingWorker.
 */
final class SynthesisedWave {

  private FRTmain ourGUI; // set by the first waveRenew

  // Display: the harmonics snapshot and the arrays made from it, always replaced together
  private double[] figFreq = new double[0];
  private double[] figAmp = new double[0];
  private double[] figPhase = new double[0];
  private double[] wave;
  private double[] figureX;
  private double[] figureY;
  private double[] constructorX;
  private double[] constructorY;
  private double maxAmplitude = 1.0;
  private double totalDC;
  /**
   * Set only when the user cancels the sound computation from the progress monitor; cleared at the
   * start of each waveRenew.
   */
  private boolean cancelled;

  // Sound: the bytes and what they were made with
  private byte[] sound;
  /**
   * bytesPerSample, soundRate and realFrequency are set together with sound in done, so they
   * describe the held bytes even after the settings have changed.
   */
  private int bytesPerSample;
  private int soundRate;
  private double realFrequency;

  private SoundWorker soundWorker;
  private int generation; // only the newest worker publishes
  private Clip clip; // the playing clip, null when silent

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  SynthesisedWave() {
  }

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  /**
   * Recomputes the display arrays (doWave) synchronously and the sound (doSound) in a worker,
   * playing it when ready if play is set. The harmonics are copied here, so later edits of the
   * list do not reach work in progress. waveWidth is the number of columns for 360 degrees; when
   * it is not positive the previous display arrays are kept.
   */
  void waveRenew(FRTmain gui, SpectrumBinList harmonics, double frequency, int waveWidth,
      boolean doWave, boolean doSound, boolean play) {
    ourGUI = gui;
    // Cleared first so that a cancel flag from an earlier run does not carry over to the new
    // request.
    cancelled = false;
    SynthesisParameters params = gui.getSynthParams();
    int nH = harmonics.getSize();
    double[] f = new double[nH];
    double[] a = new double[nH];
    double[] ph = new double[nH];
    for (int k = 0; k < nH; k++) {
      SpectrumBin b = harmonics.getBinByIndex(k);
      f[k] = b.getFreqFactor();
      a[k] = b.getAmplitudeLin();
      ph[k] = b.getPhase();
    }

    if (doWave) {
      // makeDisplay replaces every display array at once, so the window never mixes arrays from
      // two runs.
      if (waveWidth > 0)
        makeDisplay(f, a, ph, waveWidth, params.getDisplayConDC());
      SynthesisWindow window = params.getSynthesisWindow();
      if (window != null && window.getWave() == this) {
        // +-maxAmplitude fills the usable height around the mid-height axis
        double autoScale = window.getEffectiveHeight() / (2.0 * maxAmplitude);
        window.setScale(params.isAutoScale() ? autoScale : params.getManScale());
        // The computed auto scale is shown even when the manual scale is the one in use.
        params.setAutoScale(String.format("%.8f", autoScale));
        window.clearInitialising();
        window.repaint();
      }
    }

    if (doSound) {
      // The playing clip is stopped because its bytes are about to be replaced.
      stopSound();
      params.enDisableSoundStart(false);
      params.enDisableSoundSave(false); // also Send to Analysis: no stale bytes meanwhile
      generation++; // before cancel, which runs the old done() at once
      if (soundWorker != null && !soundWorker.isDone())
        soundWorker.cancel(true);
      soundWorker = new SoundWorker(f, a, ph, frequency, params, play);
      // Property change events are delivered on the EDT, where the ProgressMonitor may be updated.
      soundWorker.addPropertyChangeListener(soundWorker::progressChanged);
      soundWorker.execute();
    } else {
      // With no sound run, no done() follows to enable Redraw, so it is enabled here instead.
      params.enDisableRedraw(true);
    }
  }

  /**
   * Fills the per-column arrays for one fundamental cycle over n columns and publishes them with
   * their snapshot. The reference figure is the tip of the chained vectors (a cos, a sin); the
   * constructor is the single vector at the fundamental angle from the origin (0, dcBase) whose tip
   * has the wave's height, NaN where it does not exist or would point backwards.
   */
  private void makeDisplay(double[] f, double[] a, double[] ph, int n, boolean showDC) {
    double[] w = new double[n];
    double[] fx = new double[n];
    double[] cx = new double[n];
    double dc = 0;
    // The sum of all DC terms is the constant offset of the wave.
    for (int k = 0; k < f.length; k++)
      if (f[k] == 0)
        dc += a[k];
    double max = 0;
    for (int i = 0; i < n; i++) {
      // theta is the fundamental angle in degrees at column i; harmonic k turns f[k] times as
      // fast.
      double theta = 360.0 * i / n;
      for (int k = 0; k < f.length; k++) {
        if (f[k] == 0) {
          w[i] += a[k];
        } else {
          // Only non-DC terms reach this line, so a DC term's phase never enters the wave or the
          // figure.
          double psi = Math.toRadians(f[k] * theta + ph[k]);
          w[i] += a[k] * Math.sin(psi);
          fx[i] += a[k] * Math.cos(psi);
        }
      }
      max = Math.max(max, Math.abs(w[i]));
    }
    double base = showDC ? dc : 0;
    for (int i = 0; i < n; i++) {
      double rad = Math.toRadians(360.0 * i / n);
      double s = Math.sin(rad);
      double h = w[i] - base;
      // A vector at angle rad with height h has length h/sin, so its x is h cos/sin. It is
      // undefined near sin = 0 and when h and sin differ in sign. For example, h = 1 at 30 degrees
      // gives x = 0.866/0.5 = 1.732.
      cx[i] = (Math.abs(s) < 1e-9 || h * s < 0) ? Double.NaN : h * Math.cos(rad) / s;
    }
    figFreq = f;
    figAmp = a;
    figPhase = ph;
    wave = w;
    figureX = fx;
    // The figure and the constructor share the wave array as their y values, because both tips sit
    // at the wave's height.
    figureY = w;
    constructorX = cx;
    constructorY = w;
    totalDC = dc;
    // A flat zero wave would otherwise make the auto scale divide by zero.
    maxAmplitude = (max == 0) ? 1.0 : max;
  }

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  /**
   * Computes the sound bytes off the EDT. The fundamental is rounded to a whole number of samples
   * per cycle (realFrequency). Each harmonic adds a sin(2 pi f n / perCycle + phase); the decay
   * 10^(-3t/T60) then applies, uniform noise in +-noisePeak is added as a constant floor, and the
   * result is normalised to its peak and written at the chosen sample size.
   */
  private final class SoundWorker extends SwingWorker<byte[], Void> {
    private final double[] f, a, ph;
    /**
     * Read when the worker is built, after waveRenew has already incremented generation, so the
     * worker records the call that started it.
     */
    private final int gen = generation;
    private final boolean play;
    private final int rate, bits, duration;
    private final double t60, noisePeak;
    private final int perCycle; // samples in one fundamental cycle
    private final ProgressMonitor progress;
    private boolean userCancelled;

    SoundWorker(double[] f, double[] a, double[] ph, double frequency, SynthesisParameters params,
        boolean play) {
      this.f = f;
      this.a = a;
      this.ph = ph;
      this.play = play;
      rate = params.getSampleRate();
      bits = params.getSampleSize();
      duration = params.getSoundDuration();
      t60 = params.getT60();
      noisePeak = params.isNoiseOn() ? params.getNoisePeak() : 0;
      // frequency is at least 1 Hz, so perCycle is at most rate; the bounds also cover 0 and NaN
      perCycle = (int) Math.max(1, Math.min(rate, Math.round(rate / frequency)));
      progress = new ProgressMonitor(ourGUI, "Synthesising sound", "", 0, 100);
      progress.setMillisToDecideToPopup(100);
      progress.setMillisToPopup(500);
    }

    @Override
    public byte[] doInBackground() {
      int nSamples = rate * duration;
      double[] s = new double[nSamples];
      // Integer frequency factors repeat every cycle: one cycle from sine tables, then tiled
      boolean periodic = true;
      for (double fk : f)
        periodic &= fk == Math.rint(fk) && Math.abs(fk) < 1e9;
      // A single non-integer factor sends every harmonic through the direct sine path. In periodic
      // mode only the first cycle is computed, and the copy loop below fills the rest.
      int len = periodic ? Math.min(perCycle, nSamples) : nSamples;
      double[] sinT = new double[periodic ? perCycle : 0];
      double[] cosT = new double[sinT.length];
      for (int m = 0; m < sinT.length; m++) {
        sinT[m] = Math.sin(2 * Math.PI * m / perCycle);
        cosT[m] = Math.cos(2 * Math.PI * m / perCycle);
      }
      for (int k = 0; k < f.length; k++) {
        if (isCancelled())
          return null;
        // The harmonics take progress from 0 to 90 percent; the last 10 percent covers decay,
        // noise and conversion.
        setProgress(k * 90 / f.length);
        if (f[k] == 0) {
          for (int n = 0; n < len; n++)
            s[n] += a[k];
        } else if (periodic) {
          // a sin(x + p) is expanded to a cos p sin x + a sin p cos x, so that the tables supply
          // sin x and cos x.
          double c = a[k] * Math.cos(Math.toRadians(ph[k]));
          double d = a[k] * Math.sin(Math.toRadians(ph[k]));
          long fk = (long) f[k];
          for (int n = 0; n < len; n++) {
            // fk*n mod perCycle is the table index for the angle 2 pi fk n / perCycle; floorMod
            // keeps it non-negative for negative factors.
            int m = (int) Math.floorMod(fk * n, (long) perCycle);
            s[n] += c * sinT[m] + d * cosT[m]; // a sin(x + phase)
          }
        } else {
          double step = 2 * Math.PI * f[k] / perCycle;
          double p = Math.toRadians(ph[k]);
          for (int n = 0; n < len; n++)
            s[n] += a[k] * Math.sin(step * n + p);
        }
      }
      // Each sample copies the one len places earlier, tiling the first cycle. When every sample
      // was computed directly, len equals nSamples and this loop does nothing.
      for (int n = len; n < nSamples; n++)
        s[n] = s[n - len];
      setProgress(90);

      Random random = new Random();
      double peak = 0;
      for (int n = 0; n < nSamples; n++) {
        if (t60 > 0)
          s[n] *= Math.pow(10, -3.0 * n / rate / t60);
        if (noisePeak > 0)
          s[n] += noisePeak * (2 * random.nextDouble() - 1);
        peak = Math.max(peak, Math.abs(s[n]));
      }
      if (isCancelled())
        return null;

      int bps = bits / 8;
      long full = (1L << (bits - 1)) - 1; // 127, 32767, 8388607, 2147483647
      byte[] out = new byte[nSamples * bps];
      for (int n = 0; n < nSamples; n++) {
        // Normalising to the peak makes the loudest sample reach full scale; an all-zero signal
        // stays silent.
        double v = (peak == 0) ? 0 : Math.max(-1, Math.min(1, s[n] / peak));
        long q = Math.round(v * full);
        if (bps == 1) {
          // 8-bit WAV data is unsigned, so the value is moved up by 128: -127 becomes 1 and 0
          // becomes 128.
          out[n] = (byte) (q + 128);
        } else {
          for (int b = 0; b < bps; b++)
            out[n * bps + b] = (byte) (q >> (8 * b));
        }
      }
      return out;
    }

    /** On the EDT: moves the monitor on, and cancels the work when the user asks to. */
    void progressChanged(PropertyChangeEvent e) {
      // Skips other bound properties such as state, and any progress that arrives after the worker
      // has finished.
      if (!"progress".equals(e.getPropertyName()) || isDone())
        return;
      progress.setProgress((Integer) e.getNewValue());
      if (progress.isCanceled()) {
        userCancelled = true;
        cancel(true);
      }
    }

    @Override
    public void done() {
      progress.close();
      if (gen != generation)
        return; // superseded by a newer call
      SynthesisParameters params = ourGUI.getSynthParams();
      SynthesisWindow window = params.getSynthesisWindow();
      boolean ours = window != null && window.getWave() == SynthesisedWave.this;
      params.enDisableRedraw(true);
      // Only a cancel from the progress monitor drops the held sound and marks the wave as
      // cancelled for the window to show.
      if (isCancelled()) {
        if (userCancelled) {
          cancelled = true;
          sound = null;
          if (ours)
            window.repaint();
        }
        return;
      }
      try {
        // get does not wait here, because done runs only after doInBackground has finished.
        byte[] bytes = get();
        sound = bytes;
        bytesPerSample = bits / 8;
        soundRate = rate;
        realFrequency = rate / (double) perCycle;
      } catch (ExecutionException | InterruptedException x) {
        JOptionPane.showMessageDialog(ourGUI, "SynthesisedWave.done\nThe sound could not be made:\n"
            + Utils.displayError(x.getCause() != null ? x.getCause() : x));
        return;
      }
      // The sound buttons are enabled, and play is honoured, only while this wave is still the one
      // shown in the window.
      if (ours) {
        params.enDisableSoundStart(true);
        params.enDisableSoundSave(true);
        if (play)
          asyncPlay();
      }
    }
  }

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  /**
   * Plays the held sound once from the start through a Clip and returns at once. The Stop button
   * is on while it plays; the volume slider is on only where the line has a master gain.
   */
  void asyncPlay() {
    if (sound == null)
      return;
    stopSound();
    SynthesisParameters params = ourGUI.getSynthParams();
    int bits = bytesPerSample * 8;
    AudioFormat format = new AudioFormat(soundRate, bits, 1, bits > 8, false);
    Clip c = null;
    try {
      // The format is rebuilt from the stored size and rate, so it matches the held bytes.
      c = (Clip) AudioSystem.getLine(new DataLine.Info(Clip.class, format));
      c.open(format, sound, 0, sound.length);
      boolean hasGain = c.isControlSupported(FloatControl.Type.MASTER_GAIN);
      params.enDisableVolume(hasGain);
      // clip is assigned before setSoundGain because that method works on the field.
      clip = c;
      setSoundGain(params.getGainDB());
      final Clip ourClip = c;
      // The STOP comes on a sound thread; the clip is closed on the EDT, unless replaced by then
      c.addLineListener(e -> {
        if (e.getType() == LineEvent.Type.STOP)
          SwingUtilities.invokeLater(() -> {
            if (clip == ourClip)
              stopSound();
          });
      });
      c.start();
      params.enDisableSoundStop(true);
    } catch (LineUnavailableException | RuntimeException e) {
      // A clip that was obtained but failed later is closed so that its line is released.
      if (c != null)
        c.close();
      clip = null;
      JOptionPane.showMessageDialog(ourGUI, "SynthesisedWave.asyncPlay\nThe sound cannot be played: " + e);
    }
  }

  /** Stops and closes any playing clip, ready to play again from the start. */
  void stopSound() {
    if (clip != null) {
      Clip c = clip;
      // The field is cleared before stop, so the callback queued by the STOP event finds a
      // different clip and does nothing.
      clip = null;
      c.stop();
      // flush discards any buffered data, so the next play starts clean.
      c.flush();
      c.close();
    }
    if (ourGUI != null)
      ourGUI.getSynthParams().enDisableSoundStop(false);
  }

  /** Applies the gain in dB to the playing clip, within the range its control allows. */
  void setSoundGain(float gainDB) {
    if (clip != null && clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
      FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
      // For example, a control ranging from -80 to 6 dB turns a requested 10 dB into 6 dB.
      gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), gainDB)));
    }
  }

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  boolean getCancelled() {
    return cancelled;
  }

  double[] getWave() {
    return wave;
  }

  double getMaxAmplitude() {
    return maxAmplitude;
  }

  double[] getFigureX() {
    return figureX;
  }

  double[] getFigureY() {
    return figureY;
  }

  /**
   * The harmonic vectors at the given angle in degrees, in list order, as {dx, dy, radius} from
   * the snapshot the figure was drawn with. A DC term points straight up (or down).
   */
  double[][] getFigureVectors(int angle) {
    // Uses the snapshot taken in makeDisplay, not the current list, so the vectors match the
    // figure as drawn.
    double[][] v = new double[figFreq.length][3];
    for (int k = 0; k < figFreq.length; k++) {
      // The same angle formula as makeDisplay, with the given angle in place of the column angle.
      double psi = Math.toRadians(figFreq[k] * angle + figPhase[k]);
      v[k][0] = (figFreq[k] == 0) ? 0 : figAmp[k] * Math.cos(psi);
      v[k][1] = (figFreq[k] == 0) ? figAmp[k] : figAmp[k] * Math.sin(psi);
      // The radius is the magnitude, so a negative amplitude still draws a circle of positive
      // size.
      v[k][2] = Math.abs(figAmp[k]);
    }
    return v;
  }

  double[] getConstructorX() {
    return constructorX;
  }

  double[] getConstructorY() {
    return constructorY;
  }

  double getTotalDC() {
    return totalDC;
  }

  /** The fundamental of the held sound: the sample rate over a whole number of samples. */
  double getRealFrequency() {
    return realFrequency;
  }

  byte[] getSound() {
    return sound;
  }

  /** The sample rate that the held sound was made with, not the field's current value. */
  int getSampleRate() {
    return soundRate;
  }

  /** The sample size in bytes that the held sound was made with, not the box's current value. */
  int getBytesPerSample() {
    return bytesPerSample;
  }
}
