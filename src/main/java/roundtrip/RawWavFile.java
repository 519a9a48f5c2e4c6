/*
 * Turns PCM audio bytes into one channel of sample values and keeps them together with their
 * format details. Both entry points, a WAV file read through javax.sound and the synthesiser's
 * bytes, go through decode. decode checks the format, picks out the chosen channel, sign-extends
 * or re-centres each sample, and replaces all fields together only when it succeeds. Errors are
 * shown to the user at once and returned as a count, so a failed read leaves the previous sound in
 * place. The dB view is built lazily, and each successful decode drops it.
 */
package roundtrip;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JOptionPane;

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
 * One channel of a WAV file, or of a synthesised sound, held in memory. The samples are kept as
 * integer sample values in doubles, so a 16-bit file gives values from -32768 to 32767. Only
 * AnalyPanelReadFile creates it; all other classes only read from it.
 */
class RawWavFile {

	/** floor of the log samples: 10^(-100/20), the same -100 dB floor the decay panel uses */
	private static final double LOG_FLOOR = 1e-5;

	/**
	 * Empty until a decode succeeds, so getFrameLength returns 0 before any read.
	 */
	private double[] audioLin = new double[0];
	/** computed on the first call of getAudioLog */
	private double[] audioLog;
	/** actual peak, 1.0 for an all zero channel because callers divide by it */
	private double absMaxAmplitude = 1.0;
	/** full scale for the sample size, 2^(bits-1) */
	private double maxAbsSample = 1.0;
	private int sampleRate;
	private int sampleSize;
	private int channels;
	private int channelActuallyRead;

	RawWavFile() {
	}

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
// Reading

	/**
	 * Reads one channel of a WAV file. A channel outside the file's range reads channel 0.
	 * @return the number of errors, each already shown in a dialog; 0 means success
	 */
	int readWavFile(File f, int requestedChannel, Component dialogParent) {
		final String where = "RawWavFile.readWavFile\n" + f.getName() + ": ";
		// try-with-resources closes the stream even when decoding fails, and the stream yields
		// only the audio data, not the file header.
		try (AudioInputStream ais = AudioSystem.getAudioInputStream(f)) {
			return decode(ais.readAllBytes(), ais.getFormat(), requestedChannel, dialogParent, where);
		} catch (UnsupportedAudioFileException u) {
			return error(dialogParent, where + "Not a readable WAV file: " + u.getMessage());
		} catch (IOException i) {
			return error(dialogParent, where + "IO Exception reading file: " + i.getMessage());
		} catch (OutOfMemoryError o) {
			return error(dialogParent, where + "Not enough memory to read the file");
		} catch (RuntimeException r) {
			// A damaged header can make the file reader throw instead of refusing the file.
			return error(dialogParent, where + "Not a readable WAV file: " + r);
		}
	}

	/**
	 * Reads a synthesised sound: the bytes of a mono little-endian WAV data chunk, 8-bit unsigned
	 * or 16/24/32-bit signed.
	 * @return the number of errors, each already shown in a dialog; 0 means success
	 */
	int readSynthBytes(byte[] pcm, int rate, int bits, Component dialogParent) {
		final String where = "RawWavFile.readSynthBytes\n";
		if (pcm == null || pcm.length == 0) {
			return error(dialogParent, where + "There is no synthesised sound");
		}
		if (bits != 8 && bits != 16 && bits != 24 && bits != 32) {
			return error(dialogParent, where + "Unsupported sample size " + bits + " bits");
		}
		// A sample size that differs from the one the sound was made with shows up here only if
		// the length is not a whole number of samples.
		if (pcm.length % (bits / 8) != 0) {
			return error(dialogParent, where + "The sound (" + pcm.length +
					" bytes) is not a whole number of " + bits + "-bit samples");
		}
		try {
			// 8-bit samples are unsigned and wider ones signed, as in WAV; the final false means
			// little-endian.
			return decode(pcm, new AudioFormat(rate, bits, 1, bits > 8, false), 0, dialogParent, where);
		} catch (OutOfMemoryError o) {
			return error(dialogParent, where + "Not enough memory for the sound");
		}
	}

	/**
	 * Converts the chosen channel of interleaved PCM bytes to sample values and fills the fields.
	 * Unsigned samples are shifted down by 2^(bits-1), so 8-bit 128 becomes 0.
	 */
	private int decode(byte[] bytes, AudioFormat fmt, int requestedChannel, Component dialogParent,
			String where) {
		final AudioFormat.Encoding enc = fmt.getEncoding();
		final boolean signed = AudioFormat.Encoding.PCM_SIGNED.equals(enc);
		final int bits = fmt.getSampleSizeInBits();
		final int nChannels = fmt.getChannels();
		// The sample rate is a float in AudioFormat; an unspecified rate of -1 fails the rate <= 0
		// check below.
		final int rate = Math.round(fmt.getSampleRate());
		if ((!signed && !AudioFormat.Encoding.PCM_UNSIGNED.equals(enc)) ||
				(bits != 8 && bits != 16 && bits != 24 && bits != 32) || nChannels < 1 || rate <= 0) {
			return error(dialogParent, where + "Unsupported format: " + fmt +
					"\nOnly 8, 16, 24 or 32 bit PCM with a sample rate above 0 can be read");
		}
		final int bytesPerSample = bits / 8;
		final int frameSize = nChannels * bytesPerSample;
		// Trailing bytes that do not fill a whole frame are ignored.
		final int frames = bytes.length / frameSize;
		if (frames < 2) {
			return error(dialogParent, where + "Only " + frames + " frame(s) of sound: at least 2 are needed");
		}
		final int channel = (requestedChannel >= 0 && requestedChannel < nChannels) ? requestedChannel : 0;
		final boolean bigEndian = fmt.isBigEndian();
		// Shifting left then arithmetically right by 64 - bits sign-extends the top sample bit.
		final int shift = 64 - bits;
		// Half the range of the sample size, for example 128 for 8-bit. It is the re-centring
		// amount for unsigned samples and is also stored as full scale.
		final long offset = 1L << (bits - 1);
		final double[] lin = new double[frames];
		double peak = 0.0;
		for (int f = 0; f < frames; f++) {
			// Frame f starts at f*frameSize, and the channel's sample sits channel*bytesPerSample
			// into it. For stereo 16-bit, channel 1 of frame 3 starts at byte 14.
			final int start = f * frameSize + channel * bytesPerSample;
			long v = 0;
			for (int k = 0; k < bytesPerSample; k++) {
				// The bytes are assembled most significant first, so for little-endian data the
				// last byte of the sample is taken first.
				v = (v << 8) | (bytes[start + (bigEndian ? k : bytesPerSample - 1 - k)] & 0xFF);
			}
			// For signed 16-bit, the big-endian bytes FF FE give 0xFFFE, and shifting 48 bits left
			// then right gives -2. For unsigned 8-bit, 0 becomes -128 and 255 becomes 127.
			v = signed ? (v << shift) >> shift : v - offset;
			lin[f] = v;
			peak = Math.max(peak, Math.abs(lin[f]));
		}
		audioLin = lin;
		// Clears the cached dB array so that the next getAudioLog rebuilds it from the new
		// samples.
		audioLog = null;
		absMaxAmplitude = (peak > 0.0) ? peak : 1.0;
		maxAbsSample = offset;
		sampleRate = rate;
		sampleSize = bits;
		channels = nChannels;
		channelActuallyRead = channel;
		return 0;
	}

	/** Shows one error and counts it. */
	private static int error(Component dialogParent, String message) {
		// Blocks until the user closes the message.
		JOptionPane.showMessageDialog(dialogParent, message);
		return 1;
	}

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
// Getters

	int getFrameLength() {
		return audioLin.length;
	}

	/** The internal array, not a copy. */
	double[] getAudioLin() {
		return audioLin;
	}

	/**
	 * dB relative to the peak, 0 dB at the peak and floored at -100 dB; a sample at a tenth of
	 * the peak gives -20 dB.
	 */
	double[] getAudioLog() {
		if (audioLog == null) {
			final double[] log = new double[audioLin.length];
			for (int i = 0; i < log.length; i++) {
				// A silent channel has a stored peak of 1.0, so every sample gives 0/1 and reads
				// -100 dB instead of dividing by zero.
				log[i] = 20.0 * Math.log10(Math.max(Math.abs(audioLin[i]) / absMaxAmplitude, LOG_FLOOR));
			}
			audioLog = log;
		}
		return audioLog;
	}

	double getAbsMaxAmplitude() {
		return absMaxAmplitude;
	}

	/** Full scale for the sample size: 128, 32768, 8388608 or 2147483648. */
	double getMaxAbsSample() {
		return maxAbsSample;
	}

	int getSampleRate() {
		return sampleRate;
	}

	int getSampleSize() {
		return sampleSize;
	}

	/** Number of channels in the source, 1 for a synthesised sound. */
	int getChannels() {
		return channels;
	}

	/** The 0-based channel decoded, 0 when the requested one did not exist. */
	int getChannelActuallyRead() {
		return channelActuallyRead;
	}

}
